// Stand-in for the host class io.github.manasmods.tensura.entity.magic.spike.MagicSpikeEntity: only the members this project calls.
package io.github.manasmods.tensura.entity.magic.spike;

public class MagicSpikeEntity {
}
