// Stand-in for Minecraft's Tier: the material grade of a tool or weapon.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public interface Tier {
    /** Durability of a tool of this tier. */
    int getUses();

    /** How fast a tool of this tier digs the blocks it is made for (a hand digs at 1). */
    float getSpeed();

    /** Attack damage a weapon of this tier adds. */
    float getAttackDamageBonus();

    /** The blocks a tool of this tier is too weak to harvest. */
    TagKey<Block> getIncorrectBlocksForDrops();
}
