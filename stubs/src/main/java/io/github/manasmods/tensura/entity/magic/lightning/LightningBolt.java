// Stand-in for the host class io.github.manasmods.tensura.entity.magic.lightning.LightningBolt: only the members this project calls.
package io.github.manasmods.tensura.entity.magic.lightning;

public class LightningBolt {
}
