/*
 * Fires an instant sun beam at the hostile living entity nearest the caster's line of sight, with
 * two modes. On the server, onPressed checks in order that Kundala is unlocked, the mode's
 * cooldown, a target from aim, and the mode's energy cost. It then draws the beam, damages and
 * ignites the target, and in mode 1 also detonates around it. nextMode allows switching to mode 1
 * only at Karna stage 4. After a shot, a single cooldown is set for every mode.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.karna;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.KarnaFire;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.race.servant.karna.KarnaRace;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.jetbrains.annotations.Nullable;

/**
 * Brahmastra: an instant sun beam at the target closest to the caster's line of sight.
 *  - Mode 0 — Brahmastra: beam dealing {@link #DAMAGE} and setting the target on fire.
 *  - Mode 1 — Kundala (needs Karna stage 4): stronger beam plus an explosion at the target.
 * Cooldown is 600 s for every mode, 300 s once mastered.
 */
public class BrahmastraSkill extends Skill {

    /** Maximum targeting distance. */
    public static final double RANGE = 96.0;
    /**
     * Half-angle of the aim cone. aim compares against cos(25°), about 0.906, as the minimum dot
     * product.
     */
    public static final double AIM_DEGREES = 25.0;

    public static final double COST = 100_000.0;
    /**
     * Each mode has its own cost, chosen in onPressed from the mode.
     */
    public static final double KUNDALA_COST = 300_000.0;
    public static final float DAMAGE = 600f;
    public static final float KUNDALA_DAMAGE = 900f;
    public static final double KUNDALA_RADIUS = 10.0;
    public static final float KUNDALA_BLAST = 400f;
    public static final int COOLDOWN_SECONDS = 600; // halved once mastered

    public BrahmastraSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Mode 0 is Brahmastra and mode 1 is Kundala.
        return 2;
    }

    /**
     * At stage 4 or higher this toggles 0 to 1 and 1 to 0 through 1 - mode. Below stage 4 it
     * always returns 0, and the reverse flag is ignored.
     */
    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Kundala mode is only available from stage 4.
        return KarnaRace.stage(entity) >= 4 ? 1 - mode : 0;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return mode == 1 ? "brahmastra_kundala" : "brahmastra";
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity,
                          int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        boolean kundala = mode == 1;
        // Rechecked here because nextMode guards only switching; the press is rejected without any
        // message.
        if (kundala && KarnaRace.stage(entity) < 4) {
            return; // Kundala mode requires stage 4
        }
        // Checks only the pressed mode's cooldown, but setCoolDowns below sets the cooldown for
        // all modes.
        if (instance.onCoolDown(mode)) {
            message(entity, Component.translatable("fate_tensura_addon.skill.brahmastra.cooldown"));
            return;
        }
        // The target is chosen before the energy check, so a press with nothing in the cone spends
        // no energy.
        LivingEntity target = aim(entity, level);
        if (target == null) {
            message(entity, Component.translatable("fate_tensura_addon.skill.brahmastra.no_target"));
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, kundala ? KUNDALA_COST : COST)) {
            return;
        }

        DamageSource source = KarnaFire.source(entity, this);
        // Aims at the middle of the target's bounding box height.
        Vec3 strikePoint = target.position().add(0, target.getBbHeight() * 0.5, 0);
        // The beam only draws particles; the damage below is applied directly to the target.
        beam(level, entity.getEyePosition(), strikePoint, kundala);

        // Clear i-frames so the shot connects.
        target.invulnerableTime = 0;
        // 900 in Kundala mode, 600 otherwise.
        target.hurt(source, kundala ? KUNDALA_DAMAGE : DAMAGE);
        target.igniteForSeconds(10f);
        if (kundala) {
            // The blast is centred on the target's feet, so a target still alive takes it at
            // distance 0, the full 400, on top of the 900 from the beam.
            explode(level, entity, target.position(), source);
        }

        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 3f, 0.5f);
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 3f, 0.5f);

        // Cooldown applies to every mode; halved once mastered.
        instance.setCoolDowns(instance.isMastered(entity) ? 300 : COOLDOWN_SECONDS);
        // Mastery is gained only for successful shots, after all checks pass.
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /** Living target closest to the caster's line of sight, within {@link #AIM_DEGREES} and {@link #RANGE}. */
    @Nullable
    private static LivingEntity aim(LivingEntity caster, ServerLevel level) {
        Vec3 eye = caster.getEyePosition();
        Vec3 look = caster.getLookAngle();
        // bestDot starts at this threshold, so only candidates strictly inside the cone can be
        // picked.
        double minCos = Math.cos(Math.toRadians(AIM_DEGREES));
        LivingEntity best = null;
        double bestDot = minCos;
        // The inflated bounding box is a cube; the distance check below trims it to RANGE.
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class,
                caster.getBoundingBox().inflate(RANGE),
                e -> e != caster && e.isAlive()
                        && !ArquebusVolley.isFriendly(caster, e))) {
            Vec3 to = candidate.position().add(0, candidate.getBbHeight() * 0.5, 0).subtract(eye);
            double dist = to.length();
            // A candidate almost exactly at the eye is skipped, which keeps the division below
            // from running with a near-zero distance.
            if (dist > RANGE || dist < 0.001) {
                continue;
            }
            // The highest dot wins, meaning the smallest angle rather than the nearest distance. A
            // target 10° off axis (dot ≈ 0.985) beats a closer one 20° off (≈ 0.940).
            double dot = to.scale(1.0 / dist).dot(look);
            if (dot > bestDot) {
                bestDot = dot;
                best = candidate;
            }
        }
        return best;
    }

    /** Sun beam particles from the caster to the strike point, plus a flash on each end. */
    private static void beam(ServerLevel level, Vec3 from, Vec3 to, boolean kundala) {
        FateColoredParticleOptions core = new FateColoredParticleOptions(
                AllParticles.FATE_GLOW.get(), KarnaFire.SUN, kundala ? 1.3f : 1.0f);
        FateColoredParticleOptions corona = new FateColoredParticleOptions(
                AllParticles.FATE_GLOW_SOFT.get(), KarnaFire.FLAME, kundala ? 1.8f : 1.4f);
        Vec3 step = to.subtract(from);
        // Two points per block and at least 8 segments: a 40-block beam gives 80 segments, so 81
        // points including both ends.
        int points = (int) Math.max(8, step.length() * 2);
        for (int i = 0; i <= points; i++) {
            Vec3 p = from.add(step.scale((double) i / points));
            level.sendParticles(core, p.x, p.y, p.z, 2, 0.08, 0.08, 0.08, 0.0);
            // The wider corona is drawn on every other point.
            if (i % 2 == 0) {
                level.sendParticles(corona, p.x, p.y, p.z, 1, 0.3, 0.3, 0.3, 0.0);
            }
            if (i % 3 == 0) { // some normal burning particles to make it more fiery and visible
                level.sendParticles(ParticleTypes.FLAME, p.x, p.y, p.z, 1, 0.2, 0.2, 0.2, 0.01);
            }
        }
        level.sendParticles(ParticleTypes.FLASH, from.x, from.y, from.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.FLASH, to.x, to.y, to.z, 1, 0, 0, 0, 0);
    }

    /** Kundala detonation: damage and fire around the target point. */
    private static void explode(ServerLevel level, LivingEntity caster, Vec3 centre, DamageSource source) {
        // Cube query trimmed to a 10-block sphere; the caster and friendly entities are excluded.
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(centre, centre).inflate(KUNDALA_RADIUS),
                e -> e != caster && e.isAlive()
                        && !ArquebusVolley.isFriendly(caster, e)
                        && e.position().distanceTo(centre) <= KUNDALA_RADIUS)) {
            // A victim at 5 blocks takes 400*(1-0.5*5/10)=300; one at the 10-block edge takes 200.
            float dmg = (float) (KUNDALA_BLAST * (1.0 - 0.5 * victim.position().distanceTo(centre) / KUNDALA_RADIUS));
            // Keep the detonation connecting through any residual i-frames on a nearby target.
            victim.invulnerableTime = 0;
            // Damage falls off to half at the edge of the radius.
            victim.hurt(source, dmg);
            victim.igniteForSeconds(10f);
        }
        // Particles are raised one block above the centre.
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, centre.x, centre.y + 1, centre.z,
                4, 3.0, 1.0, 3.0, 0);
        level.sendParticles(ParticleTypes.FLAME, centre.x, centre.y + 1, centre.z,
                400, KUNDALA_RADIUS * 0.45, 2, KUNDALA_RADIUS * 0.45, 0.2);
        FateColoredParticleOptions sun = new FateColoredParticleOptions(
                AllParticles.FATE_GLOW_SOFT.get(), KarnaFire.SUN, 1.8f);
        level.sendParticles(sun, centre.x, centre.y + 1, centre.z, 80, KUNDALA_RADIUS * 0.4, 2, KUNDALA_RADIUS * 0.4, 0.2);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 5f, 0.5f);
    }

    /**
     * text is copied before styling so that withStyle works on a new mutable copy.
     */
    private static void message(LivingEntity entity, Component text) {
        if (entity instanceof Player player) {
            player.displayClientMessage(text.copy().withStyle(ChatFormatting.GOLD), true);
        }
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/unique/brahmastra.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.brahmastra");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.brahmastra.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    /**
     * Nothing runs per tick; every effect happens inside onPressed.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
