package org.cyvitix.fate_tensura_addon.ability.skill.unique.babbage;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.babbage.ObstinateSkill;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.race.servant.babbage.BabbageRace;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleEvents;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager;
import org.jetbrains.annotations.Nullable;

/**
 * Dimension of Steam — Babbage's unique skill.
 *
 * <p>Below the final stage, a press pays the evolution cost and evolves to the next stage.
 * At the final stage, a long hold opens a steam Reality Marble; inside it, a press fires a
 * homing steam missile and a shift-press closes the Marble.
 */
public class DimensionOfSteamSkill extends Skill {
    /** Magic cost of evolution (indexed by current stage), and of opening a Marble. */
    public static final double[] EVOLVE_COST = {250_000, 500_000, 1_000_000, 2_000_000};
    public static final double MARBLE_COST = 200_000;
    public static final int CHANNEL_TICKS = 80;      // 4 s to open a Marble
    public static final int MARBLE_SECONDS = 180;
    public static final int SPAWN_INTERVAL_TICKS = 80; // 4 s
    public static final int MAX_SPAWNED = 8;

    /** Homing steam missile fired inside the Marble. */
    public static final double MISSILE_COST = 2000;
    public static final int MISSILE_COOLDOWN = 2; // seconds
    public static final float MISSILE_DAMAGE = 150f;
    public static final double MISSILE_RADIUS = 3.5;

    private static final String MISSILE_KEY = "fate_steam_missile_ready";
    private static final String OPENED_KEY = "fate_steam_opened";
    private static final String OPENED_AT_KEY = "fate_steam_opened_at";
    /** Ticks after opening a Marble during which presses are ignored, so a fresh Marble
     *  is not closed or fired from immediately. */
    public static final int CLOSE_GRACE_TICKS = 60;

    public DimensionOfSteamSkill() {
        super(Skill.SkillType.UNIQUE);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/dimension_of_steam.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.dimension_of_steam");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.dimension_of_steam.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int targetMasteryLevel) {
        return 0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /** Cost of the next evolution, or of opening a Marble once fully evolved. */
    public static double baseCost(LivingEntity entity) {
        int s = BabbageRace.stage(entity);
        // Stages 0 to 3 index EVOLVE_COST; stage 4 and above, and any negative stage, fall through
        // to MARBLE_COST.
        return (s >= 0 && s < 4) ? EVOLVE_COST[s] : MARBLE_COST;
    }

    /** The base cost reduced by the energy banked by Obstinate. */
    public static double currentCost(LivingEntity entity) {
        // Clamped at zero: with 600,000 banked, the 500,000 evolution from stage 1 costs 0, and a
        // 100,000 bank makes it 400,000.
        return Math.max(0, baseCost(entity) - ObstinateSkill.banked(entity));
    }

    /** The steam Marble {@code entity} owns, or null if they have no active steam Marble in the Realm. */
    @Nullable
    public static RealityMarbleManager.Marble steamMarble(LivingEntity entity) {
        // Marbles exist only in the Reality Marble dimension, so a client level or any other
        // dimension yields null.
        if (!(entity.level() instanceof ServerLevel sl) || sl.dimension() != RealityMarble.DIMENSION) return null;
        RealityMarbleManager.Marble m = RealityMarbleManager.get(sl.getServer()).getByOwner(entity.getUUID());
        return (m != null && "steam".equals(m.theme)) ? m : null;
    }

    /** Pays the current cost; returns false if the entity lacks the energy. */
    private static boolean pay(LivingEntity entity) {
        double cost = currentCost(entity);
        // A cost of zero skips the energy check entirely, so a full Obstinate bank always
        // succeeds.
        if (cost > 0 && EnergyHelper.isOutOfEnergy(entity, 0, cost)) return false;
        ObstinateSkill.spend(entity);
        return true;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Every press clears the flag so that a following hold can channel a Marble; the branches
        // below set it again when the press itself did the work.
        instance.getOrCreateTag().putBoolean(OPENED_KEY, false);
        int stage = BabbageRace.stage(entity);
        if (stage < 0) return;

        // Below the final stage a press evolves to the next stage.
        if (stage < 4) {
            if (!pay(entity)) return;
            if (BabbageRace.evolve(entity)) {
                instance.addMasteryPoint(entity);
                // Steam burst marking the evolution.
                level.sendParticles(ParticleTypes.CLOUD, entity.getX(), entity.getY(0.5), entity.getZ(), 80, 1.2, 1.2, 1.2, 0.1);
                level.sendParticles(ParticleTypes.FLASH, entity.getX(), entity.getY(0.6), entity.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
                level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 1.2f, 0.5f);
                level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 2.0f, 0.6f);
                message(entity, "fate_tensura_addon.skill.dimension_of_steam.evolved");
            }
            // Also set when paying or evolving fails, so a press below the final stage never ends
            // in the "broken" message on release.
            instance.getOrCreateTag().putBoolean(OPENED_KEY, true); // keeps hold/release from treating this as a Marble channel
            instance.markDirty();
            return;
        }

        // Final stage inside the own steam Marble: press fires a missile, shift-press closes it.
        if (steamMarble(entity) != null) {
            // Set inside the Marble so that holding the key there cannot channel a second Marble.
            instance.getOrCreateTag().putBoolean(OPENED_KEY, true);
            // A fresh Marble can't be closed in the same breath.
            if (level.getGameTime() - instance.getOrCreateTag().getLong(OPENED_AT_KEY) < CLOSE_GRACE_TICKS)
                return;
            // Shift-press closes the Marble early.
            if (entity.isShiftKeyDown()) {
                RealityMarbleEvents.requestClose(entity.getUUID());
                message(entity, "fate_tensura_addon.skill.dimension_of_steam.closed");
            } else {
                fireMissile(instance, entity, level);
            }
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int ticksHeld, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return false;
        if (instance.getOrCreateTag().getBoolean(OPENED_KEY)) return false;
        // Only the final stage opens a Marble — by a long hold.
        if (BabbageRace.stage(entity) < 4) return false; // still evolving, not a Marble
        if (ticksHeld % 4 == 0) {
            // The ring widens with the channel: radius 1 at tick 0, 2.5 at tick 40 and 4 at tick
            // 80. Ten puffs sit 36° apart and turn 0.1 rad per tick, redrawn every 4 ticks.
            double r = 1.0 + 3.0 * ticksHeld / CHANNEL_TICKS;
            for (int i = 0; i < 10; i++) {
                double ang = ((float) (Math.PI * 2) * i / 10f) + ticksHeld * 0.1;
                level.sendParticles(ParticleTypes.CLOUD, entity.getX() + Math.cos(ang) * r, entity.getY() + 0.2,
                        entity.getZ() + Math.sin(ang) * r, 1, 0, 0.05, 0, 0.01);
            }
        }
        if (ticksHeld < CHANNEL_TICKS) return true; // keep channelling

        // Channel complete: pay and open the steam Marble.
        instance.getOrCreateTag().putBoolean(OPENED_KEY, true);
        instance.markDirty();
        // The flag is already set, so a failed payment still ends the hold without the "broken"
        // message on release.
        if (!pay(entity)) return false;
        // MARBLE_SECONDS is converted to ticks here: 180 s is 3600 ticks.
        if (RealityMarbleManager.get(level.getServer()).open(level, entity, "steam", MARBLE_SECONDS * 20)) {
            // Recorded only on a successful open. An unset value reads as 0, so the grace check in
            // onPressed passes once the game time is past 60.
            instance.getOrCreateTag().putLong(OPENED_AT_KEY, level.getGameTime());
            instance.addMasteryPoint(entity);
            message(entity, "fate_tensura_addon.skill.dimension_of_steam.opened");
        }
        return false;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int ticksHeld, int keyNumber, int mode) {
        if (entity.level().isClientSide()) return;
        boolean opened = instance.getOrCreateTag().getBoolean(OPENED_KEY);
        if (opened) return;
        // Released before the Marble channel completed.
        if (BabbageRace.stage(entity) >= 4)
            message(entity, "fate_tensura_addon.skill.dimension_of_steam.broken");
    }

    // -------- Homing steam missiles --------

    private void fireMissile(ManasSkillInstance instance, LivingEntity owner, ServerLevel level) {
        long now = level.getGameTime();
        // The cooldown is stored as the game time it ends at; an unset key reads 0 and never
        // blocks.
        if (instance.getOrCreateTag().getLong(MISSILE_KEY) > now) return;
        if (EnergyHelper.isOutOfEnergy(owner, 0, MISSILE_COST)) return;
        // 40 ticks matches MISSILE_COOLDOWN of 2 s. The cooldown starts before aiming, so a shot
        // with no target still uses it.
        instance.getOrCreateTag().putLong(MISSILE_KEY, now + 40L); // 2s cooldown
        instance.addMasteryPoint(owner);
        instance.markDirty();
        LivingEntity target = aim(owner, level);
        Vec3 start = owner.getEyePosition().add(0, 0.6, 0);
        MISSILES.add(new Missile(level, owner.getUUID(), target == null ? null : target.getUUID(),
                new Vec3[]{start}, new Vec3[]{owner.getLookAngle().add(0, 0.3, 0).normalize().scale(0.9)}, new int[]{0}));
        level.playSound(null, owner.getX(), owner.getY(), owner.getZ(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 1.2f, 0.5f);
        level.playSound(null, owner.getX(), owner.getY(), owner.getZ(), SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 1.2f, 0.6f);
    }

    /** Non-friendly entity closest to the line of sight, within 30° of the gaze and 48 blocks. */
    @Nullable
    private static LivingEntity aim(LivingEntity owner, ServerLevel level) {
        Vec3 eye = owner.getEyePosition();
        Vec3 look = owner.getLookAngle();
        LivingEntity best = null;
        // Only entities within 30° of the gaze qualify (dot above about 0.866). The one with the
        // largest dot, the smallest angle, wins, not the nearest.
        double bestDot = Math.cos(Math.toRadians(30));
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, owner.getBoundingBox().inflate(48),
                e -> e != owner && e.isAlive() && !ArquebusVolley.isFriendly(owner, e))) {
            Vec3 to = e.position().add(0, e.getBbHeight() * 0.5, 0).subtract(eye);
            double d = to.length();
            // Skipping near-zero distances avoids dividing by zero. The 48 limit trims the corners
            // of the cubic search box to a sphere around the eye.
            if (d < 0.001 || d > 48) continue;
            double dot = to.scale(1 / d).dot(look);
            if (dot > bestDot) {
                bestDot = dot;
                best = e;
            }
        }
        return best;
    }

    /** Steers active missiles toward their targets each tick and detonates on contact. */
    public static void tickMissiles(ServerLevel level) {
        Iterator<Missile> it = MISSILES.iterator();
        while (it.hasNext()) {
            Missile m = it.next();
            // MISSILES is shared by all levels, so each call advances only the missiles fired in
            // its own level.
            if (m.level() != level) continue;
            Entity ownerEntity = level.getEntity(m.owner());
            LivingEntity owner = ownerEntity instanceof LivingEntity l ? l : null;
            Entity targetEntity = m.target() == null ? null : level.getEntity(m.target());
            Vec3 pos = m.position()[0];
            Vec3 vel = m.velocity()[0];
            if (targetEntity != null && targetEntity.isAlive()) {
                Vec3 want = targetEntity.position().add(0, targetEntity.getBbHeight() * 0.5, 0).subtract(pos).normalize().scale(1.4);
                // Each tick, velocity moves a quarter of the way toward 1.4 blocks per tick aimed
                // at the target's mid-height.
                vel = vel.add(want.subtract(vel).scale(0.25)); // gentle homing
            }
            Vec3 next = pos.add(vel);
            m.age()[0]++;
            level.sendParticles(ParticleTypes.CLOUD, next.x, next.y, next.z, 3, 0.1, 0.1, 0.1, 0.01);
            level.sendParticles(ParticleTypes.SMOKE, next.x, next.y, next.z, 2, 0.05, 0.05, 0.05, 0.0);

            boolean hit = !level.getBlockState(BlockPos.containing(next)).isAir()
                    || (targetEntity != null && targetEntity.getBoundingBox().inflate(0.6).contains(next));
            // A missile lives at most 121 ticks. A timed-out missile still detonates, but one
            // whose owner is gone is dropped without a blast.
            if (hit || m.age()[0] > 120 || owner == null) {
                if (owner != null) blast(level, owner, next);
                it.remove();
                continue;
            }
            // Written back only for surviving missiles. The one-element arrays let the record's
            // state change in place.
            m.position()[0] = next;
            m.velocity()[0] = vel;
        }
    }

    private static final List<Missile> MISSILES = new ArrayList<>();

    private static void blast(ServerLevel level, LivingEntity owner, Vec3 at) {
        for (LivingEntity v : level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(MISSILE_RADIUS),
                e -> e != owner && e.isAlive() && !ArquebusVolley.isFriendly(owner, e))) {
            // Clearing invulnerability lets each missile deal its damage even when another blast
            // hit the victim moments earlier.
            v.invulnerableTime = 0;
            v.hurt(owner.damageSources().explosion(owner, owner), MISSILE_DAMAGE);
            Vec3 away = v.position().subtract(at).normalize();
            v.push(away.x, 0.5, away.z);
            // Marks the victim so the knockback from push reaches the client.
            v.hurtMarked = true;
        }
        level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y, at.z, 3, 1.0, 0.5, 1.0, 0.0);
        level.sendParticles(ParticleTypes.CLOUD, at.x, at.y, at.z, 40, 1.5, 1.0, 1.5, 0.08);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5f, 1.1f);
    }

    /** An in-flight steam missile. */
    private record Missile(ServerLevel level, UUID owner, @Nullable UUID target, Vec3[] position, Vec3[] velocity, int[] age) {}

    private static void message(LivingEntity entity, String key) {
        if (entity instanceof Player player)
            player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.GOLD), true);
    }
}
