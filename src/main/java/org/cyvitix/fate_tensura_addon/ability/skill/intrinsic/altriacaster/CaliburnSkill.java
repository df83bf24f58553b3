/*
 * Marks an ally, or the caster, as chosen by writing two game-time deadlines into the target's
 * persistent data: a buff end under UNTIL and a shorter shield end under SHIELD. onPressed picks
 * the target by a short raycast, checks energy, and calls choose. choose writes both deadlines,
 * records the target in the weak CHOSEN map and draws a particle sword. The static hooks read that
 * shared state. outgoing scales damage by a chosen attacker, shield consumes the one-hit shield
 * once, and sweep prunes CHOSEN and draws a ring at each remaining entity's feet.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;

/** Caliburn: chooses the ally being looked at (or yourself when sneaking or
 *  when no ally is in sight). While chosen: +50% damage from Tensura magic and
 *  magecraft, +50% against threats to humanity, and a one-hit shield for the
 *  first few seconds. */
public class CaliburnSkill extends EmiyaSkill {
    /**
     * Takes the skill id so a subclass can register the same behaviour under its own id.
     */
    protected CaliburnSkill(String id) {
        super(id, Skill.SkillType.INTRINSIC);
    }

    public CaliburnSkill() {
        this("caliburn");
    }
    /**
     * Energy cost per use, which creative players skip. RANGE is the raycast reach in blocks.
     * Durations and the cooldown are in seconds.
     */
    public static final double COST = 30_000;
    public static final double RANGE = 16;
    public static final float SPELL_BONUS = 1.5f;
    public static final float THREAT_BONUS = 1.5f;
    public static final int SECONDS = 30;
    public static final int SECONDS_MASTERED = 45;
    public static final int SHIELD_SECONDS = 5;    // how long the one-hit shield lasts
    public static final int COOLDOWN = 60;
    public static final String UNTIL = "fate_caliburn_until"; // persistent-data key: game time the choosing ends
    public static final String SHIELD = "fate_caliburn_shield";

    /**
     * RGB components from 0 to 1, used as particle colours.
     */
    private static final org.joml.Vector3f GOLD = new org.joml.Vector3f(1.0f, 0.86f, 0.42f);
    private static final org.joml.Vector3f WHITE = new org.joml.Vector3f(0.97f, 0.98f, 1.0f);

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, net.minecraft.world.entity.LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, net.minecraft.world.entity.LivingEntity entity,
                          int keyNumber, int mode) {
        // The cooldown is checked before the raycast and energy check, so a press on cooldown
        // costs nothing.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode))
            return;
        // Who you choose: the ally you're looking at, or yourself.
        LivingEntity target = entity;
        // Sneaking skips the raycast, leaving the caster as the target.
        if (!entity.isShiftKeyDown()) {
            net.minecraft.world.phys.Vec3 eye = entity.getEyePosition();
            net.minecraft.world.phys.Vec3 end = eye.add(entity.getLookAngle().scale(RANGE));
            // Casts a 16-block segment from the eyes along the look direction, searching a box
            // around it grown by one block. It accepts only living entities other than the caster
            // that are allied in either direction. The last argument is a squared distance: 256 is
            // 16², which matches RANGE.
            net.minecraft.world.phys.EntityHitResult hit = net.minecraft.world.entity.projectile.ProjectileUtil
                    .getEntityHitResult(entity, eye, end,
                            new net.minecraft.world.phys.AABB(eye, end).inflate(1.0),
                            e -> e instanceof LivingEntity l && l != entity
                                    && (l.isAlliedTo(entity) || entity.isAlliedTo(l)),
                            256.0);
            // With no allied hit, the target falls back to the caster.
            if (hit != null && hit.getEntity() instanceof LivingEntity ally)
                target = ally;
        }
        // Creative players bypass the energy check. Anyone else out of energy returns before any
        // effect or cooldown.
        if (!(entity instanceof ServerPlayer p && p.getAbilities().instabuild)
                && EnergyHelper.isOutOfEnergy(entity, 0, COST))
            return;
        // Mastery lengthens the buff from 30 to 45 seconds and halves the cooldown from 60 to 30.
        int span = instance.isMastered(entity) ? SECONDS_MASTERED : SECONDS;
        choose(level, target, span);
        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN / 2 : COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        message(entity, "fate_tensura_addon.skill.caliburn.chosen", net.minecraft.ChatFormatting.GOLD,
                target.getDisplayName());
        // The target gets its own message only when it is someone other than the caster.
        if (target != entity)
            message(target, "fate_tensura_addon.skill.caliburn.you",
                    net.minecraft.ChatFormatting.GOLD, entity.getDisplayName());
    }

    /** Choose {@code target}: draw the sword over them, start the buff and the
     *  one-hit shield. */
    public static void choose(ServerLevel level, LivingEntity target, int seconds) {
        // Deadlines are in ticks, 20 per second. Choosing at game time 1000 for 30 seconds gives
        // UNTIL = 1600 and SHIELD = 1100. Choosing again overwrites both, which also renews a
        // spent shield.
        long now = level.getGameTime();
        target.getPersistentData().putLong(UNTIL, now + seconds * 20L);
        target.getPersistentData().putLong(SHIELD, now + SHIELD_SECONDS * 20L);
        // Registers the target for the rings drawn by sweep. The map holds no timing of its own.
        CHOSEN.put(target, Boolean.TRUE);
        net.minecraft.world.phys.Vec3 top = target.position().add(0, target.getBbHeight() + 0.3, 0);
        var blade = new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
                org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.FATE_GLOW.get(), WHITE, 0.45f);
        var gold = new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
                org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.FATE_GLOW.get(), GOLD, 0.4f);
        // About 27 blade points rise from 1.2 to roughly 4.3 above the head. The crossguard sits
        // at 4.5 and the hilt at 4.6 to 5.4, so the sword hangs point-down over the target.
        for (double s = 0; s < 3.2; s += 0.12) {           // the blade
            level.sendParticles(blade, top.x, top.y + 1.2 + s, top.z, 1, 0.02, 0, 0.02, 0);
        }
        for (double cx = -0.6; cx <= 0.6; cx += 0.1) {     // the gold crossguard
            level.sendParticles(gold, top.x + cx, top.y + 4.5, top.z, 1, 0, 0, 0, 0);
        }
        for (double gyy = 4.6; gyy < 5.4; gyy += 0.1) {    // the hilt
            level.sendParticles(gold, top.x, top.y + gyy, top.z, 1, 0, 0, 0, 0);
        }
        level.sendParticles(gold, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                30, 0.4, 0.6, 0.4, 0.05);
        level.playSound(null, target.blockPosition(), net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_RESONATE,
                net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 1.2f);
        level.playSound(null, target.blockPosition(), net.minecraft.sounds.SoundEvents.BEACON_POWER_SELECT,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 1.4f);
    }

    /** True while this one is chosen. */
    public static boolean chosen(LivingEntity entity) {
        // A missing key reads as 0, so an entity never chosen is never chosen here. The buff ends
        // on the first tick where game time reaches UNTIL.
        return entity.getPersistentData().getLong(UNTIL) > entity.level().getGameTime();
    }

    /** The damage read: {@code +50%} on Tensura magic and magecraft, and
     *  {@code +50%} against threats to humanity — all while chosen. */
    public static float outgoing(LivingEntity attacker, LivingEntity target,
                                 net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Attackers that are not chosen pass their damage through unchanged.
        if (!chosen(attacker))
            return amount;
        // Only a TensuraDamageSource can carry the ability instance. Any other source gets no
        // spell bonus.
        ManasSkillInstance ability = source instanceof io.github.manasmods.tensura.damage.TensuraDamageSource t
                ? t.tensura$getAbilityInstance()
                : null;
        // The two bonuses multiply together. A chosen attacker hitting a threat to humanity with
        // magic turns 10 damage into 10 × 1.5 × 1.5 = 22.5.
        if (ability != null
                && ((Object) ability.getSkill() instanceof io.github.manasmods.tensura.ability.magic.Magic
                        || ability.getSkill() instanceof org.cyvitix.fate_tensura_addon.magus.Magecraft))
            amount *= SPELL_BONUS;
        if (org.cyvitix.fate_tensura_addon.trait.FateTraits.has(target,
                org.cyvitix.fate_tensura_addon.trait.FateTrait.THREAT_TO_HUMANITY))
            amount *= THREAT_BONUS;
        return amount;
    }

    /** Spends the chosen one's shield if it is still active: true if it
     *  blocked the hit. */
    public static boolean shield(LivingEntity target) {
        // The shield is inactive when its deadline has passed or the key is absent, which reads as
        // 0.
        long until = target.getPersistentData().getLong(SHIELD);
        if (until <= target.level().getGameTime())
            return false;
        // Removing the key lets the shield absorb one hit only. Later hits inside the five-second
        // window are not blocked.
        target.getPersistentData().remove(SHIELD);
        // The particles and sounds play only on the server side, but the shield is spent either
        // way.
        if (target.level() instanceof ServerLevel level) {
            level.sendParticles(new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
                    org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.FATE_GLOW.get(), GOLD, 0.5f),
                    target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 24, 0.5, 0.6, 0.5, 0.06);
            level.playSound(null, target.blockPosition(), net.minecraft.sounds.SoundEvents.SHIELD_BLOCK,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 1.4f);
            level.playSound(null, target.blockPosition(), net.minecraft.sounds.SoundEvents.AMETHYST_CLUSTER_BREAK,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 1.2f);
        }
        return true;
    }

    /** Entities currently chosen, for the ring at their feet. Weak keys let
     *  dropped entities go; the tag decides the rest. */
    private static final java.util.Map<LivingEntity, Boolean> CHOSEN = new java.util.WeakHashMap<>();

    /** Drops expired or removed entries and draws a faint ring for the rest. */
    public static void sweep(long now) {
        // Pruning comes first, so rings are drawn only for entities still inside their window as
        // measured by the given time. A removed entity is dropped even before its deadline.
        CHOSEN.keySet().removeIf(e -> e.isRemoved() || e.getPersistentData().getLong(UNTIL) <= now);
        for (LivingEntity e : CHOSEN.keySet()) {
            if (!(e.level() instanceof ServerLevel level))
                continue;
            var opt = new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
                    org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.FATE_GLOW.get(), GOLD, 0.2f);
            // Sixteen points spaced 22.5 degrees apart form a circle of radius 0.7, drawn 0.1
            // above the feet.
            for (int k = 0; k < 16; k++) {
                double a = k * Math.PI / 8;
                level.sendParticles(opt, e.getX() + Math.cos(a) * 0.7, e.getY() + 0.1,
                        e.getZ() + Math.sin(a) * 0.7, 1, 0, 0, 0, 0);
            }
        }
    }
}
