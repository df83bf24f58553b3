/*
 * Adds nothing to the last ascension race and inherits all of its behaviour.
 */
package org.cyvitix.fate_tensura_addon.race.servant.altriacaster;

public class AvalonAltriaCasterRace extends LastAscensionAltriaCasterRace {
}
