package org.cyvitix.fate_tensura_addon.magus.curse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo.FoxWeddingSkill;
import org.cyvitix.fate_tensura_addon.race.servant.tamamo.TamamoRace;
import org.jetbrains.annotations.Nullable;

/// ## Amaterasu
///
/// Blessing zones raised through the Eightfold Blessings, scaled by the owner's tails,
/// and the mirror that strikes back at the owner's foes.
///
/// Entries handling:
/// - [#tails(LivingEntity)]
/// - [#release(ServerLevel,LivingEntity)]
/// - [#blessing(LivingEntity)]
/// - [#tick(ServerLevel)]
/// - [#spare(LivingEntity)]
/// - [#mirrorTick(ServerLevel,LivingEntity)]
/// - [#holds(LivingEntity)]
///
public final class Amaterasu {

    /**
     * 20 ticks a second, so a zone lasts 1200 ticks, one minute.
     */
    public static final int DURATION = 20 * 60;
    public static final int STRIKE_INTERVAL = 30;
    public static final double STRIKE_RANGE = 4.0;

    /// An active release around its owner.
    public record Zone(UUID owner, ServerLevel level, Vec3 centre, double radius, int tails, long until) {
        public boolean contains(LivingEntity e) {
            // Compares squared distances, so no square root is taken. The level check keeps a zone
            // from matching beings at the same coordinates in another dimension.
            return e.level() == this.level && e.position().distanceToSqr(this.centre) <= this.radius * this.radius;
        }
    }

    private static final Map<UUID, Zone> ZONES = new HashMap<>();

    private Amaterasu() {}

    /// Tails raised: one more than the race stage, at least one.
    public static int tails(LivingEntity entity) {
        // Stage 0 gives one tail; a negative stage is still clamped to one.
        return Math.max(1, TamamoRace.stage(entity) + 1);
    }

    public static double radius(int tails) {
        // Example: one tail gives radius 8 and nine tails give 24.
        return 6.0 + 2.0 * tails;
    }

    public static boolean holds(LivingEntity entity) {
        return io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(entity)
                .getSkill(org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill.EIGHTFOLD_BLESSINGS.get()).isPresent();
    }

    /// Raise the zone around the caster.
    public static void release(ServerLevel level, LivingEntity owner) {
        var tails = tails(owner);
        var zone = new Zone(owner.getUUID(), level, owner.position(), radius(tails), tails,
                level.getGameTime() + DURATION);
        // One zone per owner. Releasing again replaces it, recentring the zone and restarting its
        // timer.
        ZONES.put(owner.getUUID(), zone);

        // Eight tails and over: the sun is set to noon.
        if (tails >= 8) {
            // Rounds down to the start of the current day, then adds 6000 (noon). Example: 30500
            // becomes 24000 + 6000 = 30000, so time can run backwards.
            level.setDayTime(level.getDayTime() - level.getDayTime() % 24000L + 6000L);
        }

        // With no excluded player, everyone within 128 blocks of the centre gets the ritual
        // packet.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersNear(level, null,
                zone.centre.x, zone.centre.y, zone.centre.z, 128.0,
                        new org.cyvitix.fate_tensura_addon.network.TamamoPayloads.Ritual(
                                owner.getId(), zone.centre.x, zone.centre.y, zone.centre.z,
                                (float) zone.radius, DURATION));
    }

    /// The zone blessing this entity: its own, or an ally's from six tails on.
    @Nullable
    public static Zone blessing(LivingEntity e) {
        // The owner's own zone wins over any ally's zone; an owner standing outside it falls
        // through to the allies' zones.
        var own = ZONES.get(e.getUUID());
        if (own != null && own.contains(e)) {
            return own;
        }
        // Iteration order is the map's, so when several zones match, which one is returned is
        // unspecified.
        for (var z : ZONES.values()) {
            // From six tails, allies standing inside share the owner's zone.
            if (z.tails() >= 6 && z.contains(e) && z.level().getEntity(z.owner()) instanceof LivingEntity owner
                    && FoxWeddingSkill.allyLike(owner, e)) {
                return z;
            }
        }
        return null;
    }

    /// Whether this entity stands in a blessing zone (server side only).
    public static boolean free(LivingEntity e) {
        return !e.level().isClientSide() && blessing(e) != null;
    }

    /// Server tick: drop expired zones and, once a second, aid the owner and allies
    /// inside each zone.
    public static void tick(ServerLevel level) {
        var now = level.getGameTime();
        // Expiry runs every tick, before the once-a-second gate. Only zones of this level are
        // removed; zones elsewhere expire on their own level's tick.
        ZONES.values().removeIf(z -> z.level() == level && now >= z.until());

        if (now % 20L != 0L) {
            return;
        }

        for (var zone : ZONES.values()) {
            // A zone whose owner is not loaded here is kept but aids no one.
            if (zone.level() != level || !(level.getEntity(zone.owner()) instanceof LivingEntity owner)) {
                continue;
            }
            // The search box is 16 blocks tall, so even with a spherical contains test, beings
            // more than 8 blocks above or below the centre are never aided.
            for (var e : level.getEntitiesOfClass(LivingEntity.class, net.minecraft.world.phys.AABB.ofSize(zone.centre, zone.radius * 2, 16, zone.radius * 2),
                    e -> zone.contains(e) && (e == owner || FoxWeddingSkill.allyLike(owner, e)))) {
                // Seven tails: skill cooldowns run faster.
                if (zone.tails() >= 7) {
                    // Runs once a second and takes one tick off each cooldown: about 21 ticks of
                    // cooldown per second instead of 20.
                    hasten(e);
                }
                // Eight tails: regeneration.
                if (zone.tails() >= 8) {
                    // Regeneration II for 40 ticks, refreshed every 20, so it does not lapse while
                    // inside. Shown as ambient, with no particles but an icon.
                    e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.REGENERATION, 40, 1, true, false, true));
                }
            }
            level.sendParticles(org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.WEDDING_GLINT.get(),
                    zone.centre.x, zone.centre.y + 0.5, zone.centre.z,
                    6, zone.radius * 0.5, 0.3, zone.radius * 0.5, 0.01);
        }
    }

    /// Shorten every running skill cooldown by one tick.
    private static void hasten(LivingEntity e) {
        for (var instance : io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(e).getLearnedSkills()) {
            // A skill reporting zero modes still has mode 0 checked.
            for (var mode = 0; mode < java.lang.Math.max(1, instance.getSkill().getModes(instance)); mode++) {
                var left = instance.getCoolDown(mode);
                if (left > 0) {
                    instance.setCoolDown(left - 1, mode);
                }
            }
        }
    }

    /// Nine tails: a blessed being about to die is restored to half health.
    /// Returns true when the death was stayed.
    public static boolean spare(LivingEntity dying) {
        var z = blessing(dying);
        if (z == null || z.tails() < 9) {
            return false;
        }
        // Returning true tells the caller the death was stayed.
        dying.setHealth(dying.getMaxHealth() * 0.5F);
        if (dying.level() instanceof ServerLevel level) {
            level.sendParticles(org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.WEDDING_GLINT.get(),
                    dying.getX(), dying.getY(0.5), dying.getZ(), 60, 0.4, 0.8, 0.4, 0.1);
        }
        return true;
    }

    /// --- The mirror —————————————————

    /// Every 30 ticks the mirror strikes the nearest foe within four blocks.
    ///
    /// Amount: 6 plus the square root of the owner's max magicule, divided by 40.
    public static float mirrorDamage(LivingEntity owner) {
        // Only the square root is divided. Example: a max magicule of 10000 gives 6 + 100 / 40 =
        // 8.5.
        return (float) (6.0 + Math.sqrt(io.github.manasmods.tensura.util.EnergyHelper.getMaxMagicule(owner)) / 40.0);
    }

    public static void mirrorTick(ServerLevel level, LivingEntity owner) {
        // The phase follows the owner's own tick count, not game time.
        if (owner.tickCount % STRIKE_INTERVAL != 0) {
            return;
        }
        LivingEntity foe = null;
        // Starting at STRIKE_RANGE squared means only foes strictly closer than STRIKE_RANGE can be
        // picked, though the inflated box also reaches its corners.
        var best = STRIKE_RANGE * STRIKE_RANGE;
        for (var e : level.getEntitiesOfClass(LivingEntity.class, owner.getBoundingBox().inflate(STRIKE_RANGE), e -> {
            if (e == owner || !e.isAlive() || !foe(owner, e)) {
                return false;
            }
            return true;
        })) {
            var d = e.distanceToSqr(owner);
            if (d < best) {
                best = d;
                foe = e;
            }
        }
        if (foe != null) {
            strike(level, owner, foe);
        }
    }

    /// Mirror's foes: mobs targeting the owner, or non-allies the owner struck
    /// in the last five seconds.
    public static boolean foe(LivingEntity owner, LivingEntity e) {
        // A mob targeting the owner counts as a foe even when ally-like, because this test runs
        // before the ally check.
        if (e instanceof net.minecraft.world.entity.Mob m && m.getTarget() == owner) {
            return true;
        }
        if (FoxWeddingSkill.allyLike(owner, e)) {
            return false;
        }
        // 100 ticks is five seconds.
        return owner.getLastHurtMob() == e && owner.tickCount - owner.getLastHurtMobTimestamp() < 100;
    }

    public static void strike(ServerLevel level, LivingEntity owner, LivingEntity target) {
        target.hurt(level.damageSources().indirectMagic(owner, owner), mirrorDamage(owner));
        // Flattened to the horizontal plane, so knockback carries no vertical part.
        var away = target.position().subtract(owner.position()).multiply(1, 0, 1).normalize();
        // knockback pushes against the given direction, so passing the negated vector drives the
        // target away from the owner.
        target.knockback(0.5, -away.x, -away.z);
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(owner,
                new org.cyvitix.fate_tensura_addon.network.TamamoPayloads.MirrorStrike(owner.getId(), target.getId()));
    }

    /// Announce the mirror to trackers.
    public static void syncMirror(LivingEntity owner) {
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(owner,
                new org.cyvitix.fate_tensura_addon.network.TamamoPayloads.Mirror(owner.getId()));
    }

    /// Snapshot of the active zones.
    public static List<Zone> zones() {
        // A copy, so callers can neither change the map nor trip over removals made in tick.
        return new ArrayList<>(ZONES.values());
    }
}
