/*
 * Archer Arjuna at stage 2, where Clairvoyance can be replaced by its Bowman form.
 */
package org.cyvitix.fate_tensura_addon.race.servant.arjuna;

public class ArcherSecondArjunaRace extends ArjunaRace {
    @Override
    public Path path() {
        return Path.ARCHER;
    }

    @Override
    public int stage() {
        return 2;
    }
}
