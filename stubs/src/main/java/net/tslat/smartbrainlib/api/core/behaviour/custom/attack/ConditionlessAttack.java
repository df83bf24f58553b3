// Stand-in for the host class net.tslat.smartbrainlib.api.core.behaviour.custom.attack.ConditionlessAttack: only the members this project calls.
package net.tslat.smartbrainlib.api.core.behaviour.custom.attack;

public class ConditionlessAttack<T> {
}
