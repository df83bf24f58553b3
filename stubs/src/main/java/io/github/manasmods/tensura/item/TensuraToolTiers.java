// Stand-in for Tensura's TensuraToolTiers: Tensura's tool materials, weakest first. Their dig speeds are the
// stand-in's own picks (Tensura's can't be had): diamond's and netherite's for the two lower magisteels, then
// one more per tier; like netherite, none is too weak to harvest a block.
package io.github.manasmods.tensura.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.block.Block;

public enum TensuraToolTiers implements Tier {
    LOW_MAGISTEEL(1561, 8.0F, 3.5F),
    HIGH_MAGISTEEL(2031, 9.0F, 4.5F),
    PURE_MAGISTEEL(3000, 10.0F, 6.0F),
    HIHIIROKANE(4500, 11.0F, 7.0F);

    private final int uses;
    private final float speed;
    private final float damage;

    TensuraToolTiers(int uses, float speed, float damage) {
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
    }

    @Override
    public int getUses() { return uses; }

    @Override
    public float getSpeed() { return speed; }

    @Override
    public float getAttackDamageBonus() { return damage; }

    @Override
    public TagKey<Block> getIncorrectBlocksForDrops() { return BlockTags.INCORRECT_FOR_NETHERITE_TOOL; }
}
