// Stand-in for the host class io.github.manasmods.tensura.registry.block.TensuraBlocks: only the members this project calls.
package io.github.manasmods.tensura.registry.block;

public class TensuraBlocks {
}
