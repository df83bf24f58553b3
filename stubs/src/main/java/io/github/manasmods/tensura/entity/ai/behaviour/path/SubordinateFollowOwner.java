// Stand-in for the host class io.github.manasmods.tensura.entity.ai.behaviour.path.SubordinateFollowOwner: only the members this project calls.
package io.github.manasmods.tensura.entity.ai.behaviour.path;

public class SubordinateFollowOwner<T> {
}
