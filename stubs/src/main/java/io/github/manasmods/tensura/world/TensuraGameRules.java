// Stand-in for the host class io.github.manasmods.tensura.world.TensuraGameRules: only the members this project calls.
package io.github.manasmods.tensura.world;

public class TensuraGameRules {
}
