/*
 * Runs a three-stride dash and triple thrust for a caster, with at most one run per caster held in
 * RUNS. onPressed checks the blade, target, cooldown and energy, then start stores a Run, roots
 * the caster and plays the cast sound. The per-level tick reads each run's age in ticks and, on
 * exact ticks, fires strides and the final thrust, drifting the caster between them, then unroots
 * and drops the run. immune and active let other code query a live run. Because beats are matched
 * with ==, tick must run every game tick or a beat is skipped.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.okita;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita.AbsoluteBladeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita.ShukuchiSkill;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

/**
 * Mumyou Sandanzuki.
 *
 * <p>Cast at a creature up to {@value #RANGE} blocks away while holding the blade. The caster is rooted and
 * drifts toward the target, taking three strides at the ticks in {@link #STEPS}, then at tick {@value #THRUST}
 * hits the target three times with the {@link #DAMAGE} type and reappears behind it. The caster is immune for
 * a short window after each stride and just before the thrust. If the caster starts too close, or the target
 * closes in before the last stride, the thrust is weakened.
 */
public class MumyouSandanzukiSkill extends EmiyaSkill {
    /**
     * Also the cancel limit: tick drops the run once caster and target are more than 1.25 times
     * this apart, 80 blocks.
     */
    public static final double RANGE = 64.0;

    /**
     * Each of the three hits deals BASE plus PER_ATTACK times the caster's attack damage; with
     * attack damage 10 that is 120 + 80 = 200 per hit, or 100 when weakened.
     */
    public static final double BASE = 120.0;
    public static final double PER_ATTACK = 8.0;

    /** Ticks of the three strides, counted from the cast. */
    public static final int[] STEPS = {20, 68, 101};
    /**
     * The run is removed on this tick, so the immunity from tick 167 lasts five ticks (167 to
     * 171).
     */
    public static final int THRUST = 171;
    /**
     * A stride at tick 20 gives immunity for ticks 20 to 31.
     */
    public static final int IMMUNE = 12;

    /**
     * Drift speed per tick is DRIFT_SHARE of the horizontal distance beyond DRIFT_STOP, spread
     * over the ticks to the next beat and clamped to [DRIFT_MIN, DRIFT]; inside DRIFT_STOP no
     * drift velocity is set.
     */
    public static final double DRIFT = 0.3;
    public static final double DRIFT_MIN = 0.06;
    public static final double DRIFT_SHARE = 0.4;
    public static final double DRIFT_STOP = 3.5;

    /** Starting closer than this to the target weakens the thrust by {@link #WEAKENED}. */
    public static final double TOO_CLOSE = 5.0;
    /**
     * Also shrinks the star burst value sent at the thrust.
     */
    public static final double WEAKENED = 0.5;

    /**
     * Looked up with getHolderOrThrow at thrust time, so this damage type must be present in the
     * level's registry.
     */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "mumyou_sandanzuki"));

    /**
     * Fixed ids let root remove exactly the modifiers it added before adding or when clearing.
     */
    private static final ResourceLocation ROOT_ID = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "mumyou_root");
    private static final ResourceLocation STEP_ID = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "mumyou_step");

    /**
     * Per-cast state: start is the game time of the cast, lastTargetPos is refreshed every tick to
     * detect the target closing in, and weakened may be set at the cast or later but never
     * cleared.
     */
    private static final class Run {
        final LivingEntity target;
        final long start;
        Vec3 lastTargetPos;
        boolean weakened;

        Run(LivingEntity entity, LivingEntity target) {
            this.target = target;
            this.start = entity.level().getGameTime();
            this.lastTargetPos = target.position();
            this.weakened = entity.distanceTo(target) < TOO_CLOSE;
        }
    }

    /**
     * Weak keys let an unloaded caster's run be dropped without cleanup; onPressed refuses a
     * second cast while a key is present.
     */
    private static final Map<LivingEntity, Run> RUNS = new WeakHashMap<>();

    public MumyouSandanzukiSkill() {
        super("mumyou_sandanzuki", Skill.SkillType.UNIQUE);
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return instance.isMastered(entity) ? 20000.0 : 30000.0;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // The blade and target checks come before the energy check, so a failed cast there costs
        // nothing and sets no cooldown.
        if (!(entity.level() instanceof ServerLevel) || instance.onCoolDown(mode) || RUNS.containsKey(entity))
            // One run at a time.
            return;

        if (!AbsoluteBladeSkill.isBlade(entity.getMainHandItem())) {
            message(entity, "fate_tensura_addon.skill.mumyou_sandanzuki.no_blade", ChatFormatting.RED);
            return;
        }
        LivingEntity target = ShukuchiSkill.lookedAt(entity, RANGE);
        if (target == null) {
            message(entity, "fate_tensura_addon.skill.mumyou_sandanzuki.no_target", ChatFormatting.RED);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        start(entity, target);

        // Cooldown is 100 once mastered, 150 otherwise, and is only set after the run has started.
        instance.setCoolDown((instance.isMastered(entity) ? 100 : 150), mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /**
     * Skips every check of onPressed; put replaces any run the caster already has.
     */
    public static void start(LivingEntity entity, LivingEntity target) {
        RUNS.put(entity, new Run(entity, target));
        root(entity, true);
        entity.level().playSound(null, entity, AllSounds.MUMYOU_SANDANZUKI.get(),
                SoundSource.PLAYERS, 3.0F, 1.0F);
    }

    public static boolean active(LivingEntity entity) {
        return RUNS.containsKey(entity);
    }

    // Immune for IMMUNE ticks after each stride and through the last ticks before the thrust.
    public static boolean immune(LivingEntity entity) {
        Run run = RUNS.get(entity);
        if (run == null) return false;

        // With STEPS {20, 68, 101} and IMMUNE 12 the windows are ticks 20–31, 68–79 and 101–112,
        // then 167 until the run ends.
        long t = entity.level().getGameTime() - run.start;
        for (int step : STEPS) {
            if (t >= step && t < step + IMMUNE) return true;
        }
        return t >= 167L;
    }

    /**
     * Entries whose caster is in another level are skipped, so each level's call handles only its
     * own casters.
     */
    public static void tick(ServerLevel level) {
        if (RUNS.isEmpty()) return;

        Iterator<Map.Entry<LivingEntity, Run>> it = RUNS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<LivingEntity, Run> e = it.next();
            LivingEntity entity = e.getKey();
            Run run = e.getValue();
            if (entity.level() != level) continue;

            // Cancel when either side died, the target left the level or they drifted too far apart.
            LivingEntity target = run.target;
            long t = level.getGameTime() - run.start;
            if (!entity.isAlive() || !target.isAlive()
                    || target.level() != level
                    || entity.distanceTo(target) > RANGE * 1.25) {
                root(entity, false);
                it.remove();
                continue;
            }

            // approached compares the caster's distance to the target's previous position with the
            // current distance, so only the target's own movement of more than 0.05 blocks toward
            // the caster counts.
            double d = entity.distanceTo(target);
            // Whether the target moved toward the caster since the last tick.
            boolean approached = entity.position().distanceTo(run.lastTargetPos) - d > 0.05;
            // Updated only after approached is computed, otherwise the comparison would always see
            // zero movement.
            run.lastTargetPos = target.position();

            // A target closing in before the last stride weakens the thrust.
            if (t < STEPS[2] && !run.weakened && d < TOO_CLOSE && approached) {
                run.weakened = true;
                message(entity, "fate_tensura_addon.skill.mumyou_sandanzuki.weakened",
                        ChatFormatting.GOLD);
            }

            // On a stride tick the teleport happens first and advance then drifts from the new
            // position.
            for (int i = 0; i < STEPS.length; i++) {
                if (t == STEPS[i]) stride(level, entity, target, i);
            }
            if (t < THRUST) advance(level, entity, target, t);
            // Removing the run here also ends immunity and lets a new cast start.
            if (t == THRUST) {
                thrust(level, entity, target, run.weakened);
                root(entity, false);
                it.remove();
            }
        }
    }

    // Drifts toward the target, paced by the distance left and the ticks until the next beat.
    private static void advance(ServerLevel level, LivingEntity entity, LivingEntity target, long t) {
        // Resetting fall distance each tick keeps drifting and hops from building fall damage.
        entity.fallDistance = 0.0F;

        Vec3 to = target.position().subtract(entity.position()).multiply(1.0, 0.0, 1.0);
        // next is the first beat still ahead; at t = 30 it is 68, after tick 101 it is THRUST.
        int next = THRUST;
        for (int step : STEPS) {
            if (step > t) {
                next = step;
                break;
            }
        }
        // At 20 blocks and t = 30: 0.4 × (20 − 3.5) / 38 ≈ 0.174 blocks per tick; at 5 blocks and
        // t = 150: 0.4 × 1.5 / 21 ≈ 0.029, raised to the 0.06 floor.
        double speed = Math.max(DRIFT_MIN,
                Math.min(DRIFT, DRIFT_SHARE * (to.length() - DRIFT_STOP)
                        / Math.max(1, next - t)));
        if (to.length() > DRIFT_STOP) {

            Vec3 v = to.normalize().scale(speed);
            // Keeping the current vertical speed lets gravity and earlier hops continue.
            double vy = entity.getDeltaMovement().y;

            // Hop when a block is ahead and there is room above it.
            Vec3 ahead = to.normalize().scale(0.6);
            // A hop is triggered when the box shifted 0.6 blocks ahead collides but the same box
            // raised 2.2 blocks is free.
            if (entity.onGround()
                    && !level.noCollision(entity, entity.getBoundingBox().move(ahead.x, 0.0, ahead.z))
                    && level.noCollision(entity, entity.getBoundingBox().move(ahead.x, 2.2, ahead.z))) {
                vy = 0.62;
            }

            entity.setDeltaMovement(v.x, vy, v.z);
            // Marks the entity so the new velocity is sent to clients.
            entity.hurtMarked = true;
        }

        if (t % 3 == 0) {
            level.sendParticles(AllParticles.MUMYOU_GLINT.get(), entity.getX(), entity.getY(0.5),
                    entity.getZ(), 2, 0.3, 0.5, 0.3, 0.0);
        }
        // Denser glints after the last stride.
        if (t >= STEPS[2] && t % 4 == 0) {
            level.sendParticles(AllParticles.MUMYOU_GLINT.get(), entity.getX(), entity.getY(0.6),
                    entity.getZ(), 4, 0.5, 0.5, 0.5, 0.0);
        }
    }

    private static void stride(ServerLevel level, LivingEntity entity, LivingEntity target, int i) {
        Vec3 from = entity.position();
        Vec3 goal = before(entity, target);

        // The last stride reaches the goal; the earlier ones cover an even share of what is left.
        Vec3 to = i == 2 ? goal : from.lerp(goal, 1.0 / (3 - i));
        // Effects use the position before the teleport so the trail starts where the caster stood.
        trail(level, from, to);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES,
                from.x, from.y + 1.0, from.z, 12, 0.4, 0.6, 0.4, 0.0);
        level.playSound(null, from.x, from.y, from.z, SoundEvents.BREEZE_JUMP,
                SoundSource.PLAYERS, 1.0F, 1.2F + 0.2F * i);

        // The destination is lifted out of blocks first, and the caster is turned to face the
        // target's eyes.
        move(entity, clear(level, entity, to), target.getEyePosition());
    }

    private static void thrust(ServerLevel level, LivingEntity entity, LivingEntity target,
                               boolean weakened) {

        // The aim point sits 60% up the target's height and is where every slash line meets.
        Vec3 point = target.position().add(0.0, target.getBbHeight() * 0.6, 0.0);

        Vec3 through = target.position().subtract(entity.position()).multiply(1.0, 0.0, 1.0);
        // If the caster is directly above or on the target, the horizontal look direction stands
        // in for the thrust direction.
        if (through.lengthSqr() < 1.0E-4) through = entity.getLookAngle().multiply(1.0, 0.0, 1.0);
        through = through.normalize();

        Vec3 from = entity.position();
        // Landing distance is both half-widths plus 1.5; two entities of width 0.6 put the caster
        // 2.1 blocks past the target's centre.
        Vec3 behind = target.position().add(through.scale(target.getBbWidth() / 2.0
                + entity.getBbWidth() / 2.0 + 1.5));

        entity.swing(InteractionHand.MAIN_HAND, true);
        float each = (float) ((BASE + PER_ATTACK * entity.getAttributeValue(Attributes.ATTACK_DAMAGE))
                * (weakened ? WEAKENED : 1.0));

        // Three hits, each clearing the target's invulnerability frames and bypassing dodge.
        for (int i = 0; i < 3; i++) {
            // A new source per hit carries its own dodge bypass flag; the cast only works if the
            // DamageSource object also implements TensuraDamageSource.
            DamageSource source = new DamageSource(
                    level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                            .getHolderOrThrow(DAMAGE), entity, entity);

            ((TensuraDamageSource) source).tensura$setDodgeBypass();
            target.invulnerableTime = 0;
            target.hurt(source, each);
        }
        // Cleared again so the frames started by the third hit do not block the next damage the
        // target takes.
        target.invulnerableTime = 0;

        // Three slash lines converging on the target.
        Vec3 start = from.add(0.0, entity.getBbHeight() * 0.6, 0.0);
        Vec3 end = behind.add(0.0, entity.getBbHeight() * 0.6, 0.0);
        // side is horizontal and perpendicular to the thrust; the three lines start offset by
        // −0.35, 0 and 0.35 along it and by −0.12, 0 and 0.12 in height.
        Vec3 side = through.cross(new Vec3(0.0, 1.0, 0.0)).normalize();
        for (int k = -1; k <= 1; k++) {
            Vec3 off = side.scale(k * 0.35).add(0.0, k * 0.12, 0.0);
            Vec3 a = start.add(off);
            Vec3 b = point;
            // With a count of zero the offset arguments are sent as the particle's motion, so each
            // slash is aimed from its start at the aim point.
            level.sendParticles(AllParticles.MUMYOU_SLASH.get(), a.x, a.y, a.z, 0,
                    b.x - a.x, b.y - a.y, b.z - a.z, 1.0);
        }
        // The exit line past the target
        level.sendParticles(AllParticles.MUMYOU_SLASH.get(), point.x, point.y, point.z, 0,
                end.x - point.x, end.y - point.y, end.z - point.z, 1.0);

        level.sendParticles(AllParticles.MUMYOU_STAR.get(), point.x, point.y, point.z, 0,
                weakened ? 1.8 : 3.2, 0.0, 0.0, 1.0);

        level.sendParticles(AllParticles.MUMYOU_GLINT.get(), point.x, point.y, point.z,
                30, 0.4, 0.4, 0.4, 0.0);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, point.x, point.y, point.z,
                20, 0.8, 0.6, 0.8, 0.0);
        level.playSound(null, point.x, point.y, point.z, SoundEvents.TRIDENT_HIT,
                SoundSource.PLAYERS, 1.5F, 1.4F);
        level.playSound(null, point.x, point.y, point.z, SoundEvents.PLAYER_ATTACK_CRIT,
                SoundSource.PLAYERS, 1.5F, 0.8F);

        // Land behind the target, looking onward along the thrust.
        behind = clear(level, entity, behind);
        move(entity, behind, behind.add(through.scale(4.0))
                .add(0.0, entity.getEyeHeight(), 0.0));
    }

    /**
     * Draws one slash along the stride and glints at n evenly spaced points from the start up to
     * just short of the end, two per block with at least four; a 10-block stride gets 20.
     */
    private static void trail(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 a = from.add(0.0, 1.0, 0.0);
        Vec3 d = to.subtract(from);
        level.sendParticles(AllParticles.MUMYOU_SLASH.get(), a.x, a.y, a.z, 0,
                d.x, d.y, d.z, 1.0);

        int n = (int) Math.max(4, d.length() * 2);
        for (int k = 0; k < n; k++) {
            Vec3 p = from.lerp(to, k / (double) n);
            level.sendParticles(AllParticles.MUMYOU_GLINT.get(), p.x, p.y + 1.0, p.z,
                    1, 0.2, 0.4, 0.2, 0.0);
        }
    }

    // Raise the position in half-block steps, up to three blocks, until the entity fits.
    private static Vec3 clear(ServerLevel level, LivingEntity entity, Vec3 pos) {
        // Tries seven heights from 0 to 3 blocks; if none fits, the unchanged position is
        // returned.
        for (int up = 0; up <= 6; up++) {
            Vec3 p = pos.add(0.0, up * 0.5, 0.0);
            if (level.noCollision(entity,
                    entity.getDimensions(entity.getPose()).makeBoundingBox(p))) {
                return p;
            }
        }
        return pos;
    }

    // The spot just in front of the target, on the caster's side.
    private static Vec3 before(LivingEntity entity, LivingEntity target) {
        // Direction from target to caster, flattened; if they coincide, the reverse of the
        // caster's look stands in.
        Vec3 away = entity.position().subtract(target.position()).multiply(1.0, 0.0, 1.0);
        if (away.lengthSqr() < 1.0E-4)
            away = entity.getLookAngle().reverse().multiply(1.0, 0.0, 1.0);

        // The spot sits both half-widths plus 0.8 blocks from the target's centre.
        return target.position().add(away.normalize().scale(target.getBbWidth() / 2.0
                + entity.getBbWidth() / 2.0 + 0.8));
    }

    private static void move(LivingEntity entity, Vec3 pos, Vec3 lookAt) {
        Vec3 look = lookAt.subtract(pos.add(0.0, entity.getEyeHeight(), 0.0));

        // Yaw and pitch are measured from the eye height at the new position, using Minecraft's
        // convention where yaw 0 faces +Z.
        float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        float pitch = (float) -Math.toDegrees(
                Math.atan2(look.y, Math.sqrt(look.x * look.x + look.z * look.z)));
        entity.fallDistance = 0.0F;
        // Velocity is cleared so drift does not carry the caster off the landing spot.
        entity.setDeltaMovement(Vec3.ZERO);

        if (entity instanceof ServerPlayer player) {
            // Players are moved through their connection so the client follows.
            player.connection.teleport(pos.x, pos.y, pos.z, yaw, pitch);
        } else {
            // Other entities are placed directly, with the head yaw set to match the body.
            entity.moveTo(pos.x, pos.y, pos.z, yaw, pitch);
            entity.setYHeadRot(yaw);
        }
    }

    /**
     * An ADD_MULTIPLIED_TOTAL of −1 multiplies the final value by zero, so movement speed and jump
     * strength drop to 0 while rooted.
     */
    private static void root(LivingEntity entity, boolean on) {
        for (Holder<Attribute> attribute : List.of(Attributes.MOVEMENT_SPEED,
                Attributes.JUMP_STRENGTH)) {
            AttributeInstance instance = entity.getAttribute(attribute);
            if (instance == null)
                continue;
            // Removing first keeps at most one root modifier per attribute, however often root is
            // called.
            instance.removeModifier(ROOT_ID);
            if (on)
                instance.addTransientModifier(new AttributeModifier(ROOT_ID, -1.0,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }

        // Extra step height lets the drift climb single blocks while walking and jumping are rooted.
        AttributeInstance step = entity.getAttribute(Attributes.STEP_HEIGHT);
        // Step height gets +1 while rooted and the bonus is removed along with the root.
        if (step != null) {
            step.removeModifier(STEP_ID);
            if (on)
                step.addTransientModifier(new AttributeModifier(STEP_ID, 1.0,
                        AttributeModifier.Operation.ADD_VALUE));
        }
    }
}
