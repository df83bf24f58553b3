package org.cyvitix.fate_tensura_addon.morgan;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/** Who counts as a sinner: evil, hostile, or stained by a recent kill of something harmless. */
public final class Sins {
    private Sins() {}

    /** How long a kill's stain lasts, in ticks. */
    public static final long STAIN_TICKS = 20L * 60 * 60;
    private static final String UNTIL = "fate_sin_until";

    /** Tensura's hostile-monster entity tag. */
    public static final TagKey<EntityType<?>> TENSURA_HOSTILE =
            TagKey.create(Registries.ENTITY_TYPE,
                    ResourceLocation.fromNamespaceAndPath("tensura", "hostile_monster"));

    /** Hostile mobs and Tensura's hostile monsters, unless tamed. */
    public static boolean monster(LivingEntity e) {
        // A tamed animal never counts, even if it is an Enemy or carries the tag.
        if (e instanceof TamableAnimal tame && tame.isTame()) return false;
        return e instanceof Enemy || e.getType().is(TENSURA_HOSTILE);
    }

    private static boolean harmless(LivingEntity e) {
        return e instanceof Player || e instanceof AbstractVillager
                || (e instanceof Mob && !monster(e));
    }

    /**
     * A living killer of a player, villager or non-hostile mob is stained for {@link #STAIN_TICKS}.
     */
    public static void onDeath(LivingEntity dead, Entity killer) {
        // Self-kills and non-living killers leave no stain.
        if (!(killer instanceof LivingEntity sin) || sin == dead || !harmless(dead)) return;
        // Overwritten, so each new kill restarts the hour rather than adding to it.
        sin.getPersistentData().putLong(UNTIL, sin.level().getGameTime() + STAIN_TICKS);
    }

    /**
     * Evil by trait, hostile, or stained by a recent kill.
     */
    public static boolean sinner(LivingEntity e) {
        // A missing stain reads as 0, so an entity that never killed is not a sinner by this test.
        return FateTraits.has(e, FateTrait.EVIL) || monster(e)
                || e.getPersistentData().getLong(UNTIL) > e.level().getGameTime();
    }
}
