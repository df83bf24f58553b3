// Stand-in for the host class net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetWalkTargetToAttackTarget: only the members this project calls.
package net.tslat.smartbrainlib.api.core.behaviour.custom.path;

public class SetWalkTargetToAttackTarget<T> {
}
