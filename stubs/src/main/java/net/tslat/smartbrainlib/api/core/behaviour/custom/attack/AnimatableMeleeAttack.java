// Stand-in for the host class net.tslat.smartbrainlib.api.core.behaviour.custom.attack.AnimatableMeleeAttack: only the members this project calls.
package net.tslat.smartbrainlib.api.core.behaviour.custom.attack;

public class AnimatableMeleeAttack<T> {
}
