/*
 * Keeps per-caster shadow pools and caster–victim feasts in two static UUID-keyed collections
 * shared by every level. `raise` adds a pool at radius zero, and each `tick` call that finds the
 * caster grows it toward a cap. Every second that call also charges upkeep, and it withdraws the
 * pool once the skill is off, the caster has died or energy runs out. Every 20 ticks each feast
 * whose caster and victim are both loaded gets one bite while the victim stays alive and inside
 * the pool. `withdraw` clears the caster's feasts and syncs radius zero, and `eaten` ends every
 * feast on a consumed victim.
 */
package org.cyvitix.fate_tensura_addon.magus.curse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/// ## Shadows
///
/// Shadow pools raised by the Cursed Boundary Layer, and the feasts that devour
/// beings standing inside them.
///
/// Entries handling:
/// - [#spread(LivingEntity)]
/// - [#devouring(LivingEntity,LivingEntity)]
/// - [#feasting(LivingEntity)]
/// - [#toggleFeast(LivingEntity,LivingEntity)]
/// - [#inShadow(LivingEntity,LivingEntity)]
/// - [#eaten(LivingEntity,LivingEntity)]
/// - [#stopFeasts(LivingEntity)]
/// - [#devourer(LivingEntity)]
///
public final class Shadows {

    private Shadows() {}

    /**
     * With GROWTH 0.25 per tick, a pool reaches 12 after 48 growing ticks, and the mastered cap of
     * 18 after 72.
     */
    public static final float MAX_RADIUS = 12.0f;
    public static final float MAX_RADIUS_MASTERED = 18.0f;
    public static final float GROWTH = 0.25f;

    /**
     * The radius starts at 0 and is only ever changed by `tick`.
     */
    public static final class Pool {
        final UUID caster;
        float radius;

        Pool(UUID caster) {
            this.caster = caster;
        }
    }

    /**
     * Record equality over both UUIDs is what the `FEASTS.contains` and `FEASTS.remove` calls in
     * `tick` rely on.
     */
    private record Feast(UUID caster, UUID victim) {}

    private static final Map<UUID, Pool> POOLS = new HashMap<>();
    private static final List<Feast> FEASTS = new ArrayList<>();

    //  ---------------------------------------------------------------- pools

    public static boolean spread(LivingEntity caster) {
        return POOLS.containsKey(caster.getUUID());
    }

    public static void raise(LivingEntity caster) {
        // A repeat raise keeps the existing pool and its grown radius.
        POOLS.putIfAbsent(caster.getUUID(), new Pool(caster.getUUID()));
    }

    public static void withdraw(LivingEntity caster) {
        // Feasts are cleared and radius 0 is synced only when a pool actually existed.
        if (POOLS.remove(caster.getUUID()) != null) {
            FEASTS.removeIf(f -> f.caster.equals(caster.getUUID()));
            sync(caster, 0.0f);
        }
    }

    public static float radius(LivingEntity caster) {
        var p = POOLS.get(caster.getUUID());
        // A missing pool reads as 0, which `inShadow` treats as no shadow at all.
        return p == null ? 0.0f : p.radius;
    }

    /// Is this being standing in the caster's shadows?
    public static boolean inShadow(LivingEntity caster, LivingEntity e) {
        var r = radius(caster);
        if (r <= 0.0f) {
            return false;
        }
        // The test is a horizontal circle plus a vertical band. With r=12, a being 9 blocks east
        // and 8 south gives 81+64=145 > 144, so it is outside.
        var dx = e.getX() - caster.getX();
        var dz = e.getZ() - caster.getZ();
        return dx * dx + dz * dz <= r * r && Math.abs(e.getY() - caster.getY()) < 4.0;
    }

    //  ----------------------------------------------------------------- feasts

    public static boolean devouring(LivingEntity caster, LivingEntity victim) {
        for (var f : FEASTS) {
            if (f.caster.equals(caster.getUUID()) && f.victim.equals(victim.getUUID())) {
                return true;
            }
        }
        return false;
    }

    public static boolean feasting(LivingEntity caster) {
        for (var f : FEASTS) {
            if (f.caster.equals(caster.getUUID())) {
                return true;
            }
        }
        return false;
    }

    public static void stopFeasts(LivingEntity caster) {
        FEASTS.removeIf(f -> f.caster.equals(caster.getUUID()));
    }

    public static void feast(LivingEntity caster, LivingEntity victim) {
        if (!devouring(caster, victim)) {
            FEASTS.add(new Feast(caster.getUUID(), victim.getUUID()));
        }
    }

    /// Toggle: feed on this one, or call the shadows back. Returns true when feeding starts.
    public static boolean toggleFeast(LivingEntity caster, LivingEntity victim) {
        // `removeIf` reports whether a matching pair existed, so a second toggle on the same
        // victim ends the feast. This method does not check that a pool exists.
        if (FEASTS.removeIf(f -> f.caster.equals(caster.getUUID()) && f.victim.equals(victim.getUUID()))) {
            return false;
        }
        FEASTS.add(new Feast(caster.getUUID(), victim.getUUID()));
        return true;
    }

    /// Grows the pools and charges their upkeep; once a second, feeds every feast.
    public static void tick(ServerLevel level) {
        var now = level.getGameTime();

        // Pools grow while the skill is on and are withdrawn once it is off.
        for (var p : new ArrayList<>(POOLS.values())) {
            if (level.getEntity(p.caster) instanceof LivingEntity caster) {
                var instance = io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(caster)
                        .getSkill(org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.CURSED_BOUNDARY_LAYER.get())
                        .orElse(null);
                if (!caster.isAlive() || instance == null || !instance.isToggled()) {
                    withdraw(caster);
                    continue;
                }
                // The cap is re-read every tick. Growth only stops below it and never shrinks a
                // larger radius.
                var max = instance.isMastered(caster) ? MAX_RADIUS_MASTERED : MAX_RADIUS;
                if (p.radius < max) {
                    // The last step is clamped, for example 11.9 + 0.25 → 12.0.
                    p.radius = Math.min(max, p.radius + GROWTH);
                }
                // The raised shadows cost upkeep each second, waived for creative
                // players and inside a blessing zone.
                if (now % 20L == 0L) {
                    // For example, a cost multiplier of 1.5 gives an upkeep of 450 per second.
                    var upkeep = 300.0 * ((org.cyvitix.fate_tensura_addon.ability.magecraft.curse
                            .CursedBoundaryLayerSkill) instance.getSkill()).affinity(caster, 0).costMultiplier;
                    // The energy check runs only when neither the creative waiver nor a blessing
                    // zone applies.
                    if (!(caster instanceof Player player && player.getAbilities().instabuild)
                            && !Amaterasu.free(caster)
                            && io.github.manasmods.tensura.util.EnergyHelper.isOutOfEnergy(caster, 0, upkeep)) {
                        // The skill is switched off and both the instance and the storage are
                        // marked dirty, so the next `tick` call would not find it toggled.
                        instance.setToggled(false);
                        instance.markDirty();
                        io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(caster).markDirty();
                        withdraw(caster);
                        continue;
                    }
                }
                // Syncing every 10 ticks means clients see the radius rise in 2.5-block steps.
                if (now % 10L == 0L) {
                    sync(caster, p.radius);
                }
                continue;
            }
            // The owner is not loaded in this level: the pool is kept only while
            // they are an online player.
            if (level.getServer().getPlayerList().getPlayer(p.caster) == null) {
                POOLS.remove(p.caster);
            }
        }

        // Feasts are processed once a second, on ticks divisible by 20.
        if (now % 20L != 0L) {
            return;
        }
        // One shadow bite per second for each feast.
        for (var f : new ArrayList<>(FEASTS)) {
            if (!FEASTS.contains(f)) {
                continue;
            }
            // A feast whose caster or victim is not loaded in this level is neither bitten nor
            // removed here.
            if (level.getEntity(f.caster) instanceof LivingEntity caster
                    && level.getEntity(f.victim) instanceof LivingEntity victim) {
                var instance = io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(caster)
                        .getSkill(org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.CURSED_BOUNDARY_LAYER.get()).orElse(null);
                // A withdrawn pool makes `inShadow` false, so the feast ends here too.
                if (instance == null || !victim.isAlive() || !inShadow(caster, victim)) {
                    FEASTS.remove(f);
                    continue;
                }
                // The effect lasts 40 ticks and is only added when absent. With bites 20 ticks
                // apart, a bound victim stays bound.
                if (!victim.hasEffect(org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.SHADOW_BOUND)) {
                    victim.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.SHADOW_BOUND,
                            40, 0, false, false, true), caster);
                }
                ((org.cyvitix.fate_tensura_addon.ability.magecraft.curse.CursedBoundaryLayerSkill)
                        instance.getSkill()).devourBite(instance, caster, victim);
                // Devour ribbons for the bite.
                ribbons(caster, victim, 2, 30);
            }
        }
    }

    /// Called once `victim` has been eaten: ends its feasts and grants the caster
    /// 2% of the victim's max EP.
    public static void eaten(LivingEntity caster, LivingEntity victim) {
        // Ends the victim's feasts under every caster, not just this one.
        FEASTS.removeIf(f -> f.victim.equals(victim.getUUID()));
        // For example, a victim with a max EP of 50000 grants the caster 1000.
        io.github.manasmods.tensura.util.EnergyHelper.increaseMaxEP(caster,
                io.github.manasmods.tensura.util.EnergyHelper.getMaxEP(victim) * 0.02);
        var existence = io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(caster);
        if (existence != null) {
            existence.markDirty();
        }
    }

    public static void sync(LivingEntity caster, float radius) {
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(caster,
                new org.cyvitix.fate_tensura_addon.network.TamamoPayloads.ShadowPool(caster.getId(), radius));
    }

    /// Send ribbons from caster to target to everyone tracking the target.
    public static void ribbons(LivingEntity caster, LivingEntity target, int kind, int ticks) {
        // The packet goes to the players tracking the target, not the caster.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
                new org.cyvitix.fate_tensura_addon.network.TamamoPayloads.Ribbon(caster.getId(), target.getId(), kind, ticks));
    }

    /// The caster currently devouring this being, or null.
    @Nullable
    public static UUID devourer(LivingEntity victim) {
        // If several casters feast on one victim, the earliest feast added wins.
        for (var f : FEASTS) {
            if (f.victim.equals(victim.getUUID())) {
                return f.caster;
            }
        }
        return null;
    }
}
