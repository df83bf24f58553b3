// Stand-in for the host class io.github.manasmods.tensura.block.HipokuteGrass: only the members this project calls.
package io.github.manasmods.tensura.block;

public class HipokuteGrass {
}
