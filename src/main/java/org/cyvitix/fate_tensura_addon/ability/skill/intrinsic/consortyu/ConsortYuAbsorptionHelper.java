/*
 * Holds the shared absorption logic for the Consort Yu skills. consume destructively scans the
 * area: grass becomes sand, plants become air, and vanilla animals are killed, each adding one to
 * a count. applyBonus turns that count into flat attribute modifiers and records an expiry game
 * time in persistent data. clearBonus undoes both. The two parallel attribute tables must stay in
 * the same order, because modifier ids are built from the name at the same index.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class ConsortYuAbsorptionHelper {
    /**
     * 600 ticks is 30 seconds at the standard 20 ticks per second.
     */
    private static final int BUFF_DURATION_TICKS = 600;
    private static final double MAX_SPEED_JUMP_BONUS = 0.02;
    /**
     * Public so other code can read or clear the expiry stored in the entity's persistent data.
     * clearBonus removes it.
     */
    public static final String EXPIRY_KEY = "fate_consort_yu_absorption_expiry";

    private ConsortYuAbsorptionHelper() {
    }

    /**
     * Scans a horizontal disc of the given radius, five layers thick (two below to two above the
     * centre), and returns the total number of blocks and animals consumed. With radius 10, r is
     * 10, and the offset dx=6, dz=8 is kept because 36+64=100 does not exceed 100.
     */
    public static int consume(ServerLevel level, BlockPos center, double radius) {
        int count = 0;
        int r = (int) Math.ceil(radius);
        double radiusSq = radius * radius;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // Drops the corners of the square so that only columns inside the circle are
                // touched.
                if (dx * dx + dz * dz > radiusSq) continue;
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(pos);
                    Block block = state.getBlock();
                    // Grass is tested before the plant check, so a grass block turns into sand
                    // instead of being removed.
                    if (block == Blocks.GRASS_BLOCK) {
                        level.setBlockAndUpdate(pos, Blocks.SAND.defaultBlockState());
                        count++;
                    } else if (isPlant(state)) {
                        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                        count++;
                    }
                }
            }
        }
        // Animals are found in a square box, not a circle, that reaches 4 blocks up and down, so
        // it catches animals slightly outside the block disc.
        List<Animal> animals = level.getEntitiesOfClass(Animal.class, new AABB(
                center.getX() - radius, center.getY() - 4, center.getZ() - radius,
                center.getX() + radius, center.getY() + 4, center.getZ() + radius));
        for (Animal animal : animals) {
            if (!isVanillaAnimal(animal)) continue;
            // Each killed animal adds one to the count, the same weight as a single block.
            animal.kill();
            count++;
        }
        return count;
    }

    /**
     * A block counts as a plant if it is tagged as a flower, sapling or crop, or is any bush or
     * leaves block.
     */
    private static boolean isPlant(BlockState state) {
        return state.is(BlockTags.FLOWERS)
                || state.is(BlockTags.SAPLINGS)
                || state.is(BlockTags.CROPS)
                || state.getBlock() instanceof BushBlock
                || state.getBlock() instanceof LeavesBlock;
    }

    /**
     * Only entity types registered under the "minecraft" namespace qualify, so modded animals are
     * left alive.
     */
    private static boolean isVanillaAnimal(Animal animal) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(animal.getType());
        return id != null && "minecraft".equals(id.getNamespace());
    }

    /**
     * Applies the cumulative bonus to every stat we have an attribute for.
     * {@link Attributes#MOVEMENT_SPEED} and {@link Attributes#JUMP_STRENGTH} are
     * capped at {@value #MAX_SPEED_JUMP_BONUS} per absorption event regardless of target count.
     * Also stamps {@link #EXPIRY_KEY} on the entity with the game time at which the buff expires.
     */
    public static void applyBonus(LivingEntity entity, int targetCount, double perTargetBonus) {
        // The magnitude grows linearly with the count. For example, 10 targets at 0.01 give 0.1 to
        // each stat.
        double magnitude = targetCount * perTargetBonus;
        for (int i = 0; i < BUFF_ATTRIBUTES.size(); i++) {
            AttributeInstance attribute = entity.getAttribute(BUFF_ATTRIBUTES.get(i));
            if (attribute == null) continue;
            // Speed and jump are matched by their name entry, so renaming an entry in
            // BUFF_ATTRIBUTE_NAMES would silently remove the cap.
            boolean isSpeedOrJump = BUFF_ATTRIBUTE_NAMES[i].equals("movement_speed")
                    || BUFF_ATTRIBUTE_NAMES[i].equals("jump_strength");
            // For example, a magnitude of 0.2 becomes 0.02 for speed and jump, but stays 0.2 for
            // the other stats.
            double value = isSpeedOrJump ? Math.min(magnitude, MAX_SPEED_JUMP_BONUS) : magnitude;
            // The id is fixed for each stat, so a new absorption replaces the previous value
            // instead of adding to it. Transient modifiers are not saved with the entity.
            attribute.addOrUpdateTransientModifier(new AttributeModifier(
                    modifierId(BUFF_ATTRIBUTE_NAMES[i]), value,
                    AttributeModifier.Operation.ADD_VALUE));
        }
        // Records the expiry as the current game time plus 600, overwriting any earlier expiry.
        entity.getPersistentData().putLong(EXPIRY_KEY, entity.level().getGameTime() + BUFF_DURATION_TICKS);
    }

    /**
     * Removes the modifiers by the same per-stat ids that applyBonus uses. Stats the entity lacks
     * are skipped.
     */
    public static void clearBonus(LivingEntity entity) {
        for (int i = 0; i < BUFF_ATTRIBUTES.size(); i++) {
            AttributeInstance attribute = entity.getAttribute(BUFF_ATTRIBUTES.get(i));
            if (attribute == null) continue;
            attribute.removeModifier(modifierId(BUFF_ATTRIBUTE_NAMES[i]));
        }
        CompoundTag tag = entity.getPersistentData();
        if (tag.contains(EXPIRY_KEY)) {
            tag.remove(EXPIRY_KEY);
        }
    }

    /**
     * Builds one id per stat name, which ties each modifier to its attribute's entry in the name
     * table.
     */
    private static ResourceLocation modifierId(String statName) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "consort_yu_absorption_" + statName);
    }

    /**
     * Read only inside methods, so declaring it after them does not matter for static
     * initialisation.
     */
    private static final List<Holder<Attribute>> BUFF_ATTRIBUTES = List.of(
            Attributes.MOVEMENT_SPEED,
            Attributes.ATTACK_DAMAGE,
            Attributes.ATTACK_SPEED,
            Attributes.JUMP_STRENGTH,
            Attributes.MAX_HEALTH,
            Attributes.KNOCKBACK_RESISTANCE,
            Attributes.ARMOR
    );

    /**
     * Must match BUFF_ATTRIBUTES index for index and in length, because both are walked with the
     * same index.
     */
    private static final String[] BUFF_ATTRIBUTE_NAMES = {
            "movement_speed",
            "attack_damage",
            "attack_speed",
            "jump_strength",
            "max_health",
            "knockback_resistance",
            "armor"
    };
}
