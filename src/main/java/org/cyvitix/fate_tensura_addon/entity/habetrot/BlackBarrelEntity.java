/*
 * Runs a scripted turret effect that is driven entirely by its own tick count on the server. The
 * sequence is a charge glow, a flash, an unfold, a muzzle glint, a red reticle that shrinks over
 * the target, one damaging shot, a fading beam and impact pillars, after which the entity removes
 * itself. spawn places it beside the owner, records the target and the two values later passed to
 * BlackBarrel.strike, and roots the owner by zeroing movement speed and jump strength. The root is
 * lifted at RETRACT, or when the entity ends early. The aim point follows the target until LOCK
 * and then stays fixed, so the shot lands where the reticle closed.
 */
package org.cyvitix.fate_tensura_addon.entity.habetrot;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobukatsu.NobukatsuAllies;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.habetrot.BlackBarrel;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

public class BlackBarrelEntity extends Entity {

    /**
     * Phase marks are compared against tickCount in tick, mostly as half-open ranges such as
     * [GLOW, FLASH). Each mark should stay below the next one, or its range becomes empty.
     */
    public static final int GLOW = 30;
    public static final int FLASH = 50;
    public static final int BOX = 70;
    public static final int UNFOLDED = 125;
    public static final int GLINT = 148;
    public static final int RETICLE = 160;
    public static final int LOCK = 185;
    public static final int FIRE = 198;
    public static final int IMPACT = 250;
    public static final int RETRACT = 285;
    public static final int END = 305;

    public static final float SCALE = 1.25F;
    /**
     * With SCALE 1.25, the barrel is 7.34375 long from axle to muzzle, and the axle sits 1.71875
     * above the entity's position.
     */
    public static final float LENGTH = 5.875F * SCALE;
    public static final float AXLE = 1.375F * SCALE;
    /**
     * BEAM is how far each victim's box is inflated for the hit test. RANGE caps how far past the
     * muzzle the ray is traced.
     */
    public static final float BEAM = 1.6F;
    public static final double RANGE = 96.0;

    private static final ResourceLocation ROOT = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "black_barrel_root");

    private static final Vector3f PINK = new Vector3f(1.0F, 0.45F, 0.65F);
    private static final Vector3f RED = new Vector3f(1.0F, 0.15F, 0.12F);
    private static final Vector3f WHITE = new Vector3f(1.0F, 0.95F, 0.97F);

    /**
     * This is the owner's entity id, and it is the only synced value; -1 means no owner. firing
     * matches barrels to owners through it.
     */
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.defineId(BlackBarrelEntity.class, EntityDataSerializers.INT);
    /**
     * Target, damage inputs and aim live only on the server instance and are set in spawn.
     */
    private int targetId = -1;
    private float base;
    private int unspool;
    /**
     * Mid-height point of the target's box, refreshed each tick before LOCK.
     */
    private Vec3 aim;

    public BlackBarrelEntity(EntityType<? extends BlackBarrelEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public static BlackBarrelEntity spawn(ServerLevel level, LivingEntity owner, LivingEntity target, float base, int unspool) {
        BlackBarrelEntity barrel = new BlackBarrelEntity(AllEntities.BLACK_BARREL.get(), level);
        // The look vector is flattened to horizontal, and right is its perpendicular. For example,
        // looking along +z gives right = (-1, 0, 0), so the barrel lands 1.4 to that side and 0.9
        // ahead.
        Vec3 look = owner.getLookAngle().multiply(1.0, 0.0, 1.0).normalize();
        Vec3 right = new Vec3(-look.z, 0.0, look.x);
        barrel.setPos(owner.position().add(right.scale(1.4)).add(look.scale(0.9)));
        barrel.entityData.set(OWNER, owner.getId());
        barrel.targetId = target.getId();
        barrel.base = base;
        barrel.unspool = unspool;
        barrel.aim = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
        // Snapping sets the starting rotation to face the target instead of turning from zero.
        barrel.face(barrel.aim, true);
        level.addFreshEntity(barrel);
        // The owner stays rooted until tick clears it at RETRACT or on early removal.
        root(owner, true);
        return barrel;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override public boolean isPickable() { return false; }
    @Override public boolean shouldRenderAtSqrDistance(double distanceSqr) { return distanceSqr < 256.0 * 256.0; }

    public Vec3 axle() { return this.position().add(0.0, AXLE, 0.0); }

    public Vec3 muzzle() {
        // A unit direction from the current pitch and yaw is scaled by LENGTH from the axle pivot.
        return this.axle().add(Vec3.directionFromRotation(this.getXRot(), this.getYRot()).scale(LENGTH));
    }

    private void face(Vec3 at, boolean snap) {
        Vec3 toward = at.subtract(this.axle());
        // Yaw uses the convention where 0 faces +z. For example, toward = (0, 0, 1) gives atan2 =
        // 90°, and 90 - 90 = 0.
        float yaw = (float) (Mth.atan2(toward.z, toward.x) * (180.0F / Mth.PI)) - 90.0F;
        // Pitch is negated because negative pitch points up. It is clamped so the barrel tilts at
        // most 30° up and 15° down.
        float pitch = Mth.clamp(-(float) (Mth.atan2(toward.y, Math.sqrt(toward.x * toward.x + toward.z * toward.z)) * (180.0F / Mth.PI)), -30.0F, 15.0F);
        if (snap) {
            this.setYRot(yaw);
            this.setXRot(pitch);
        } else {
            // When not snapping, the barrel turns at most 4° of yaw and 1.5° of pitch per tick,
            // which makes a fast target hard to keep centred.
            this.setYRot(Mth.approachDegrees(this.getYRot(), yaw, 4.0F));
            this.setXRot(Mth.approachDegrees(this.getXRot(), pitch, 1.5F));
        }
        // The previous-tick rotation is set equal to the new rotation.
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    @Override
    public void tick() {
        super.tick();
        // All timeline logic runs on the server; clients only receive the synced owner id and the
        // particles.
        if (!(this.level() instanceof ServerLevel level)) return;
        LivingEntity owner = level.getEntity(this.entityData.get(OWNER)) instanceof LivingEntity living ? living : null;
        int age = this.tickCount;

        // The barrel ends when its owner is missing, dead, or in another level, or when the
        // timeline passes END.
        if (owner == null || !owner.isAlive() || owner.level() != level || age > END) {
            if (owner != null) root(owner, false);
            else
                for (ServerLevel other : level.getServer().getAllLevels())
                    if (other.getEntity(this.entityData.get(OWNER)) instanceof LivingEntity away) root(away, false);
            this.discard();
            return;
        }

        Entity trackedRaw = level.getEntity(this.targetId);
        // After LOCK, or once the target dies or unloads, aim keeps its last value.
        if (age < LOCK && trackedRaw instanceof LivingEntity tracked && tracked.isAlive()) {
            this.aim = tracked.position().add(0.0, tracked.getBbHeight() * 0.5, 0.0);
        }

        // The barrel turns toward aim from the unfold until the retract begins.
        if (age >= BOX && age < RETRACT) this.face(this.aim, false);

        Vec3 axle = this.axle();

        // Pink sparks appear every other tick from 30 through 48.
        if (age >= GLOW && age < FLASH && age % 2 == 0)
            glow(level, PINK, 0.6F, axle, 6, 0.6, 0.05);
        if (age == FLASH) {
            glow(level, WHITE, 1.6F, axle, 60, 1.6, 0.25);
            level.playSound(null, this.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.0F, 1.4F);
        }
        if (age > FLASH && age < BOX)
            glow(level, WHITE, 1.2F, axle, 10, 1.4, 0.1);
        if (age == UNFOLDED)
            level.playSound(null, this.blockPosition(), SoundEvents.IRON_DOOR_CLOSE, SoundSource.PLAYERS, 2.0F, 0.5F);

        if (age == GLINT)
            glow(level, WHITE, 2.0F, this.muzzle(), 12, 0.2, 0.0);
        // Muzzle arcs appear every third tick from 150 through 195.
        if (age >= GLINT && age < FIRE && age % 3 == 0)
            this.arcs(level, this.muzzle());

        if (age >= RETICLE && age < FIRE)
            this.reticle(level, this.aim, age);
        // The lock cue plays at the aim point rather than at the barrel.
        if (age == LOCK)
            level.playSound(null, BlockPosAt(this.aim), SoundEvents.NOTE_BLOCK_BIT.value(), SoundSource.PLAYERS, 3.0F, 2.0F);

        // Damage is applied on this single tick only.
        if (age == FIRE)
            this.fire(level, owner);
        // The beam runs on ticks 199 to 227, so it receives ages 1 to 29 and its fade never
        // reaches zero.
        if (age > FIRE && age < FIRE + 30)
            this.beam(level, this.muzzle(), this.end(), age - FIRE);

        // The pillars get indices 0 to 39. Only index 0 plays the explosion sound.
        if (age >= IMPACT && age < IMPACT + 40)
            this.pillars(level, this.end(), age - IMPACT);

        // The owner is freed at RETRACT, although the entity itself lives on until END.
        if (age == RETRACT) root(owner, false);
    }

    private static BlockPos BlockPosAt(Vec3 point) {
        return net.minecraft.core.BlockPos.containing(point);
    }

    /** Ray end: where the ray past the mark meets terrain, or the mark itself when terrain is hit before it. */
    public Vec3 end() {
        Vec3 from = this.muzzle();
        Vec3 dir = this.aim.subtract(from).normalize();
        Vec3 far = from.add(dir.scale(RANGE));
        BlockHitResult hit = this.level().clip(new net.minecraft.world.level.ClipContext(
                from, far, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        // A miss uses the full 96-block point. The distance comparison then keeps the mark
        // whenever terrain stops the ray short of it. For example, with the mark 10 away, a wall
        // at 4 yields the mark, while ground at 30 yields the ground.
        Vec3 ground = hit.getType() == HitResult.Type.MISS ? far : hit.getLocation();
        return from.distanceTo(ground) < from.distanceTo(this.aim) ? this.aim : ground;
    }

    private void fire(ServerLevel level, LivingEntity owner) {
        Vec3 from = this.muzzle();
        Vec3 to = this.end();
        level.playSound(null, this.blockPosition(), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 4.0F, 0.6F);
        level.playSound(null, BlockPosAt(to), net.minecraft.sounds.SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 4.0F, 0.8F);
        glow(level, WHITE, 2.5F, from, 40, 0.8, 0.3);
        // A coarse box around the whole segment, widened by BEAM + 1, prefilters candidates. It
        // leaves out the owner, dead entities and the owner's allies.
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(from, to).inflate(BEAM + 1.0),
                e -> e != owner && e.isAlive() && !NobukatsuAllies.ally(owner, e))) {
            // The precise test requires the segment to cross the victim's box inflated by 1.6, or
            // the muzzle to sit inside that box.
            if (victim.getBoundingBox().inflate(BEAM).clip(from, to).isEmpty()
                    && !victim.getBoundingBox().inflate(BEAM).contains(from))
                continue;
            // Creative and spectator players are skipped before strike is called.
            if (victim instanceof ServerPlayer player && (player.isCreative() || player.isSpectator()))
                continue;
            BlackBarrel.strike(level, owner, victim, this.base, this.unspool);
            glow(level, RED, 1.4F, victim.position().add(0.0, victim.getBbHeight() * 0.5, 0.0), 30, 0.5, 0.2);
        }
    }

    /**
     * Particles are sent separately to each player within 192 blocks with the long-distance flag
     * on. n sets the count, and spread sets the random offset on each axis.
     */
    private static void glow(ServerLevel level, Vector3f color, float scale, Vec3 at, int n, double spread, double speed) {
        FateColoredParticleOptions options = new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), color, scale);
        for (ServerPlayer player : level.players())
            if (player.distanceToSqr(at) < 192.0 * 192.0)
                level.sendParticles(player, options, true, at.x, at.y, at.z, n, spread, spread, spread, speed);
    }

    private static void soft(ServerLevel level, Vector3f color, float scale, Vec3 at, double vx, double vy, double vz) {
        FateColoredParticleOptions options = new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), color, scale);
        for (ServerPlayer player : level.players())
            if (player.distanceToSqr(at) < 192.0 * 192.0)
                level.sendParticles(player, options, true, at.x, at.y, at.z, 0, vx, vy, vz, 1.0);
    }

    private void arcs(ServerLevel level, Vec3 m) {
        for (int i = 0; i < 6; i++) {
            // Each offset is within ±0.8 on every axis around the muzzle.
            Vec3 point = m.add((this.random.nextDouble() - 0.5) * 1.6,
                    (this.random.nextDouble() - 0.5) * 1.6, (this.random.nextDouble() - 0.5) * 1.6);
            soft(level, this.random.nextBoolean() ? PINK : WHITE, 0.35F, point, 0.0, 0.0, 0.0);
        }
    }

    private void reticle(ServerLevel level, Vec3 at, int t) {
        // The radius shrinks linearly from 4 to 1.2 across RETICLE to LOCK. For example, at t =
        // 172 the fraction is 12/25 = 0.48, giving 4 - 2.8 × 0.48 ≈ 2.66.
        double radius = t < LOCK ? Mth.lerp((t - RETICLE) / (double) (LOCK - RETICLE), 4.0, 1.2) : 1.2;
        int n = 28;
        for (int i = 0; i < n; i++) {
            // The 28 ring points rotate by 0.05 radians per tick. The ring is flat at aim height.
            double angle = Math.PI * 2.0 * i / n + t * 0.05;
            soft(level, RED, t < LOCK ? 0.35F : 0.5F, at.add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius), 0.0, 0.0, 0.0);
        }
        if (t >= LOCK)
            for (int i = -4; i <= 4; i++) {
                soft(level, RED, 0.3F, at.add(i * 0.4, 0.0, 0.0), 0.0, 0.0, 0.0);
                soft(level, RED, 0.3F, at.add(0.0, 0.0, i * 0.4), 0.0, 0.0, 0.0);
            }
    }

    private void beam(ServerLevel level, Vec3 from, Vec3 to, int age) {
        Vec3 d = to.subtract(from);
        double len = d.length();
        Vec3 dir = d.normalize();
        // The fade falls from about 0.97 to 0.03. For example, at age 15 it is 0.5, which gives a
        // core particle size of 1.4 × 0.5 + 0.3 = 1.0.
        float fade = 1.0F - age / 30.0F;
        // A core particle is placed every 0.9 blocks, and on about half the steps an extra pink or
        // red spark is added nearby.
        for (double s = 0.0; s < len; s += 0.9) {
            Vec3 p = from.add(dir.scale(s));
            soft(level, WHITE, 1.4F * fade + 0.3F, p, 0.0, 0.0, 0.0);
            if (this.random.nextInt(2) == 0)
                soft(level, this.random.nextBoolean() ? PINK : RED, 2.0F * fade + 0.4F,
                        p.add((this.random.nextDouble() - 0.5) * 1.6,
                                (this.random.nextDouble() - 0.5) * 1.6, (this.random.nextDouble() - 0.5) * 1.6),
                        0.0, 0.0, 0.0);
        }
        // A burst plays at the ray end only for ages 1 to 11.
        if (age < 12)
            glow(level, PINK, 2.0F, to, 20, 1.5, 0.3);
    }

    private void pillars(ServerLevel level, Vec3 at, int age) {
        if (age == 0)
            level.playSound(null, BlockPosAt(at), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 4.0F, 0.5F);
        int n = 5;
        for (int k = 0; k < n; k++) {
            double angle = k * Math.PI * 2.0 / n + 0.3;
            // The first column sits at the centre, and the other four are 3 blocks out at 72°
            // steps. Each column emits 3 particles per tick rising at 0.5 to 0.9.
            double radius = k == 0 ? 0.0 : 3.0;
            Vec3 base = at.add(Math.cos(angle) * radius, -0.5, Math.sin(angle) * radius);
            for (int j = 0; j < 3; j++) {
                soft(level, j == 0 ? WHITE : (this.random.nextBoolean() ? PINK : RED), 1.6F,
                        base.add((this.random.nextDouble() - 0.5) * 1.2, this.random.nextDouble() * 2.0,
                                (this.random.nextDouble() - 0.5) * 1.2),
                        0.0, 0.5 + this.random.nextDouble() * 0.4, 0.0);
            }
        }
    }

    public static void root(LivingEntity owner, boolean on) {
        for (AttributeInstance attribute : new AttributeInstance[] {
                owner.getAttribute(Attributes.MOVEMENT_SPEED),
                owner.getAttribute(Attributes.JUMP_STRENGTH) }) {
            if (attribute == null) continue;
            if (on)
                attribute.addOrUpdateTransientModifier(new AttributeModifier(ROOT, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            else
                attribute.removeModifier(ROOT);
        }
    }

    public static boolean firing(LivingEntity owner) {
        // This is false on the client. On the server it is true when any barrel whose synced owner
        // matches lies within 8 blocks of the owner's box.
        if (!(owner.level() instanceof ServerLevel level)) return false;
        for (BlackBarrelEntity barrel : level.getEntitiesOfClass(BlackBarrelEntity.class, owner.getBoundingBox().inflate(8.0)))
            if (barrel.entityData.get(OWNER) == owner.getId())
                return true;
        return false;
    }
}
