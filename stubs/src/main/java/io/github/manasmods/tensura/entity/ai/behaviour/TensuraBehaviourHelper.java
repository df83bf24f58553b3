// Stand-in for the host class io.github.manasmods.tensura.entity.ai.behaviour.TensuraBehaviourHelper: only the members this project calls.
package io.github.manasmods.tensura.entity.ai.behaviour;

public class TensuraBehaviourHelper {
}
