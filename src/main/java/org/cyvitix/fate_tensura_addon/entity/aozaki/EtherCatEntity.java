package org.cyvitix.fate_tensura_addon.entity.aozaki;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.aozaki.ProjectorCaseBlockEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.util.SafeBrains;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A flame-cat shaped out of ether. It flies without gravity, hunts its target by dashing
 * through it and burning what it touches, and otherwise circles its post. It can be tied to
 * a projector case block or to an entity, and fades when that anchor is gone.
 */
public class EtherCatEntity extends PathfinderMob {

    // ═════════════════════════════════════════════════════════════════
    //  SYNCHED SIZE
    // ═════════════════════════════════════════════════════════════════

    /** Size multiplier for the hitbox; 1.0 = base size. */
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(EtherCatEntity.class, EntityDataSerializers.FLOAT);

    // ═════════════════════════════════════════════════════════════════
    //  FLAME
    // ═════════════════════════════════════════════════════════════════

    /** The flame colour while idle. */
    private static final Vector3f FLAME = new Vector3f(1.0f, 0.30f, 0.15f);

    /** The brighter flame colour while it has a target. */
    private static final Vector3f EMBER = new Vector3f(1.0f, 0.65f, 0.20f);

    // ═════════════════════════════════════════════════════════════════
    //  INTENT (SERVER REASONING)
    // ═════════════════════════════════════════════════════════════════

    /** Speed and steering, named so nothing in the flight or fight reads as a bare number. */
    public static final double CRUISE     = 0.8;   // per-tick pace while it has a target
    public static final double IDLE       = 0.3;   // per-tick pace circling its post
    public static final double TURN       = 0.18;  // heading blend per tick on the open loop
    public static final double TURN_NEAR  = 0.6;   // …and up close, where it snaps to a line
    public static final double NEAR       = 6.0;   // "up close" — inside this, commit to the line
    public static final int    REBURN     = 15;    // ticks before the same foe can burn again

    /** The maker, and the anchor: a case BlockPos or an entity. Either anchor pins the cat to a
     *  home it circles and returns to; with neither it roams free. */
    @Nullable private UUID maker;
    @Nullable private UUID anchorEntity;
    @Nullable private BlockPos anchorBlock;
    private double leash = 16;
    /**
     * -1 means no time limit.
     */
    private int life = -1;

    /** Its heading, smoothed so the turns bank rather than snap. */
    private Vec3 heading = new Vec3(0, 0, 1);

    /** Set once the cat has come within reach of its target; the heading is held until the
     *  target is well behind, so it dashes straight through instead of circling. */
    private boolean passing;

    /** When the cat last burned each foe — the dash through is one pass, not a re-scorch
     *  every tick while the bodies overlap. */
    private final Map<UUID, Integer> struck = new HashMap<>();

    private static final String PUPPET_CAT = "fate_puppet_cat";

    public EtherCatEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.setPersistenceRequired();
        this.noPhysics = true; // passes through blocks
    }

    // ═════════════════════════════════════════════════════════════════
    //  ATTRIBUTES / CREATION
    // ═════════════════════════════════════════════════════════════════

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40)
                .add(Attributes.ATTACK_DAMAGE, 10)
                .add(Attributes.MOVEMENT_SPEED, 0.38)
                .add(Attributes.FOLLOW_RANGE, 32)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /**
     * Spawn one at {@code at} with the given size and attack damage. Returns {@code null} if
     * the entity could not be created.
     */
    public static EtherCatEntity cast(ServerLevel level, @Nullable UUID maker, Vec3 at, float size, double damage) {
        EtherCatEntity cat = AllEntities.ETHER_CAT.get().create(level);
        if (cat == null) return null;
        cat.maker = maker;
        cat.entityData.set(SIZE, size);
        cat.refreshDimensions();
        var baseAtk = cat.getAttribute(Attributes.ATTACK_DAMAGE);
        if (baseAtk != null) baseAtk.setBaseValue(damage);
        // Random yaw at spawn; tick() turns it to the heading on the first server tick.
        cat.moveTo(at.x, at.y, at.z, level.random.nextFloat() * 360f, 0f);
        level.addFreshEntity(cat);
        // A hiss and an ignition on arrival.
        level.playSound(null, at.x, at.y, at.z, SoundEvents.CAT_HISS,
                SoundSource.HOSTILE, 1.5f, 0.5f);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.FIRECHARGE_USE,
                SoundSource.HOSTILE, 1.0f, 0.6f);
        return cat;
    }

    /** Tie it to a projector case: it hunts within {@code near} blocks of the case and fades
     *  when the case is gone. */
    public EtherCatEntity tieTo(BlockPos block, double near) {
        // Stored as an immutable copy so a mutable position passed in cannot move the anchor
        // later.
        this.anchorBlock = block.immutable();
        this.leash = near;
        return this;
    }

    /** Tie it to an entity and let it last {@code forTicks}; it fades when the entity is gone
     *  or the time runs out. */
    public EtherCatEntity tieTo(Entity host, double near, int forTicks) {
        // The host is kept by UUID and looked up each tick; an unresolved UUID counts as gone.
        this.anchorEntity = host.getUUID();
        this.leash = near;
        this.life = forTicks;
        return this;
    }

    public float size() {
        return this.entityData.get(SIZE);
    }

    // ═════════════════════════════════════════════════════════════════
    //  SYNCED DATA / SIZE DIMENSIONS
    // ═════════════════════════════════════════════════════════════════

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SIZE, 1.0f);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients rebuild the hitbox when a new size arrives.
        if (SIZE.equals(key)) this.refreshDimensions();
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Size scales both width and height; size 2 doubles the base hitbox.
        return super.getDefaultDimensions(pose).scale(this.size());
    }

    // ═════════════════════════════════════════════════════════════════
    //  BRAIN
    // ═════════════════════════════════════════════════════════════════

    @Override
    protected void registerGoals() {
        // No goals: the hunt is decided and steered per-tick in tick().
    }

    // ═════════════════════════════════════════════════════════════════
    //  HOVER
    // ═════════════════════════════════════════════════════════════════

    @Override
    public boolean isNoGravity() {
        // Always true, so setNoGravity(false) has no effect on this entity.
        return true;
    }

    @Override
    public boolean causeFallDamage(float distance, float damageMultiplier, DamageSource source) {
        return false;
    }

    // ═════════════════════════════════════════════════════════════════
    //  INVULNERABILITY
    // ═════════════════════════════════════════════════════════════════

    /** Physical blows, falls and fire pass through the flame without harm. */
    private static boolean physical(DamageSource source) {
        return source.is(DamageTypeTags.IS_PROJECTILE)
                || source.is(DamageTypes.MOB_ATTACK) || source.is(DamageTypes.PLAYER_ATTACK)
                || source.is(DamageTypes.MOB_ATTACK_NO_AGGRO)
                || source.is(TagKey.create(Registries.DAMAGE_TYPE,
                        ResourceLocation.fromNamespaceAndPath("tensura", "is_physical")))
                || source.is(DamageTypeTags.IS_FALL)
                || source.is(DamageTypeTags.IS_FIRE); // fire can't hurt fire
    }

    // ═════════════════════════════════════════════════════════════════
    //  SURVIVAL
    // ═════════════════════════════════════════════════════════════════

    private boolean anchored() {
        return anchorBlock != null || anchorEntity != null;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage that bypasses invulnerability skips the physical filter entirely.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return super.hurt(source, amount);
        if (physical(source)) {
            // The extinguish sound plays only on the server and only when an attacker entity is
            // present.
            if (!this.level().isClientSide() && source.getEntity() != null) {
                this.level().playSound(null, this.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                        SoundSource.HOSTILE, 0.5f, 1.5f);
            }
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public void setHealth(float health) {
        // Lethal damage leaves an anchored cat at 1 health, so it never dies while tied; fade()
        // clears both anchors first so its own removal is not held back by this floor.
        if (anchored() && !isRemoved()) health = Math.max(1.0f, health); // an anchored cat only goes by fading
        super.setHealth(health);
    }

    // ═════════════════════════════════════════════════════════════════
    //  INTERACTION
    // ═════════════════════════════════════════════════════════════════

    /** Allied with its maker, the maker's other cats, and anything the maker owns. */
    @Override
    public boolean isAlliedTo(Entity other) {
        // Cats with no maker get no alliance from this method beyond the default.
        if (maker != null) {
            if (other.getUUID().equals(maker)) return true;
            if (other instanceof EtherCatEntity cat && maker.equals(cat.maker)) return true;
        }
        if (maker != null && other instanceof OwnableEntity own
                && maker.equals(own.getOwnerUUID())) return true;
        return super.isAlliedTo(other);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return !isAlliedTo(target)
                && !(target instanceof Player p && (p.isCreative() || p.isSpectator()))
                && super.canAttack(target);
    }

    // ═════════════════════════════════════════════════════════════════
    //  FLIGHT + FIRE
    // ═════════════════════════════════════════════════════════════════

    @Override
    public void tick() {
        super.tick();
        // Everything below is server-only; clients just render the synced motion and size.
        if (!(level() instanceof ServerLevel level)) return;
        float s = this.size();

        // The body burns: flames off it all the time, twice as often while hunting.
        boolean hunting = this.getTarget() != null;
        if (this.tickCount % (hunting ? 2 : 4) == 0) {
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), hunting ? EMBER : FLAME, 0.5f * s),
                    this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ(), 1,
                    this.getBbWidth() * 0.3, this.getBbHeight() * 0.2, this.getBbWidth() * 0.3, 0.01);
        }

        // The tie: a case-tied cat lives while the projector case stands, an entity-tied cat
        // while its host lives and its time lasts. Past twice the leash it is pulled home.
        Vec3 home = null;
        if (anchorBlock != null) {
            if (!(level.getBlockEntity(anchorBlock) instanceof ProjectorCaseBlockEntity)) {
                fade(); // projector gone
                return;
            }
            // Home is the bottom-centre of the block above the case.
            home = Vec3.atBottomCenterOf(anchorBlock.above());
        } else if (anchorEntity != null) {
            Entity host = level.getEntity(anchorEntity);
            if (host == null || !host.isAlive()) { fade(); return; }
            home = host.position();
        }
        // life is -1 unless tied to an entity, so only an entity-tied cat times out; with forTicks
        // 300 it fades on the 300th server tick. A forTicks of 0 or less never times out.
        if (life > 0 && --life == 0) { fade(); return; }
        LivingEntity target = this.getTarget();
        // Rechecked every tick, so a target that turns creative or becomes allied is dropped. With
        // the default leash of 16, a target more than 20 blocks from home is let go.
        if (target != null && (!target.isAlive() || !canAttack(target)
                || (home != null && target.position().distanceTo(home) > leash + 4))) {
            this.setTarget(null); // fled the leash, died, or can no longer be attacked
            target = null;
        }

        Vec3 centre = this.position().add(0, this.getBbHeight() * 0.5, 0);
        Vec3 want;
        double pace;
        if (target != null) {
            // Chase the centre of the target's box.
            want = target.getBoundingBox().getCenter().subtract(centre);
            pace = CRUISE;
            burn(level);
        } else {
            // IDLE: a lazy circle around its post at eye height.
            Vec3 post = home != null ? home.add(0, 1.5, 0) : centre;
            // Horizontal offset from the post to the cat. When the cat sits on the post it falls
            // back to +x so normalize() has a non-zero vector.
            Vec3 post2c = centre.subtract(post).multiply(1, 0, 1);
            if (post2c.lengthSqr() < 0.01) post2c = new Vec3(1, 0, 0);
            Vec3 perp = new Vec3(-post2c.z, 0, post2c.x).normalize();
            // Aims at a point 3 blocks out on the cat's own radius, pushed 2 blocks sideways, so
            // the cat keeps sliding around the post. With no home the post is the cat's own
            // centre, so want is always (3, 0, 2) and it drifts steadily that way.
            want = post.add(post2c.normalize().scale(3.0)).subtract(centre).add(perp.scale(2.0));
            pace = IDLE;
        }

        // Within reach of the target the heading is held so the cat dashes straight through;
        // it steers again once the target is more than four blocks past reach.
        double rush = target != null ? getBbWidth() * 0.5 + target.getBbWidth() * 0.5 + 1.0 : 0;
        if (target == null) passing = false;
        else if (!passing && want.length() < rush) passing = true;
        else if (passing && want.length() > rush + 4.0) passing = false;
        double blend = target != null && want.length() < NEAR + getBbWidth() ? TURN_NEAR : TURN;
        // A near-zero want would normalise to garbage, so the old heading is kept.
        if (!passing && want.lengthSqr() > 1.0E-4) {
            Vec3 toward = want.normalize();
            // When the target is more than 120° behind (dot below -0.5) and close, the heading
            // snaps to it. Blending two nearly opposite vectors would pass close to zero length
            // before normalising.
            heading = toward.dot(heading) < -0.5 && blend == TURN_NEAR
                    ? toward : heading.add(toward.subtract(heading).scale(blend)).normalize();
        }
        this.setDeltaMovement(heading.scale(pace));
        // Marks the velocity as changed so the new motion reaches clients every tick.
        this.hasImpulse = true;

        // Nose where it travels; pitch follows the dive.
        this.setYRot((float) (Math.atan2(-heading.x, heading.z) * 180.0 / Math.PI));
        this.setYHeadRot(this.getYRot());
        this.yBodyRot = this.getYRot();
        // Clamped because asin returns NaN outside [-1, 1] and rounding can push the normalised y
        // slightly past 1. It is negated because positive pitch looks down.
        this.setXRot((float) (-Math.asin(Math.max(-1, Math.min(1, heading.y))) * 180.0 / Math.PI));

        // Strayed past twice the leash: teleport back home.
        if (home != null && this.position().distanceTo(home) > leash * 2) {
            this.teleportTo(home.x, home.y + 1.0, home.z);
        }
    }

    /** One pass of heat — the dash through burns each foe once, not every tick. */
    private void burn(ServerLevel level) {
        // At size 1 the burn box reaches 0.7 blocks past the hitbox.
        AABB box = getBoundingBox().inflate(0.4 + 0.3 * size());
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Entries are pruned only here, which runs only while hunting. A foe becomes eligible
        // again 16 ticks after its last burn, since the test is strictly greater than REBURN.
        struck.values().removeIf(t -> this.tickCount - t > REBURN);
        // Strike, ignite, and shove the foe along the flight line.
        for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != this && e.isAlive() && canAttack(e) && !struck.containsKey(e.getUUID()))) {
            // Recorded before hurt(), so the foe counts as struck even if the hit is refused.
            struck.put(foe.getUUID(), tickCount);
            foe.hurt(damageSources().mobAttack(this), damage);
            foe.igniteForSeconds(5);
            Vec3 shove = heading.scale(0.5);
            // The sideways shove follows the heading at half strength, with a fixed 0.2 upward
            // lift.
            foe.push(shove.x, 0.2, shove.z);
        }
    }

    /** Vanish as ether (timeout or anchor gone). */
    public void fade() {
        if (level() instanceof ServerLevel level) {
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), FLAME, 1.0f),
                    this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ(), 8,
                    this.getBbWidth() * 0.5, this.getBbHeight() * 0.4, this.getBbWidth() * 0.5, 0.06);
            level.playSound(null, this.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.HOSTILE, 1.0f, 0.6f);
        }
        // Clearing the anchors lifts the health floor in setHealth before the cat is discarded.
        this.anchorBlock = null;
        this.anchorEntity = null; // let the removal go through
        this.discard();
    }

    /** Whether it is moving fast, as in a dash. */
    public boolean dashing() {
        // Idle pace 0.3 gives a squared speed of 0.09 and cruise 0.8 gives 0.64, so 0.3 falls
        // between the two.
        return getDeltaMovement().lengthSqr() > 0.3; // faster than the idle pace
    }

    // Not pushable, never despawned, never saved.
    @Override
    public boolean isPushable() { return false; }
    @Override
    public boolean removeWhenFarAway(double distSq) { return false; }
    @Override
    public boolean shouldBeSaved() { return false; }

    // ═════════════════════════════════════════════════════════════════
    //  PUPPET CASTING
    // ═════════════════════════════════════════════════════════════════

    /**
     * Lets a puppet cast a cat at its foe once a second check: if its cat is still alive it is
     * pointed at the foe, otherwise a new one is cast once the cooldown has passed. The cat is
     * tied to the puppet for 300 ticks and owned by the puppet's owner.
     */
    public static void puppetProjects(ServerLevel level, LivingEntity puppet) {
        // Runs at most once per second of the puppet's own ticks.
        if (puppet.tickCount % 20 != 0) return;
        LivingEntity prey = puppet instanceof LesserPuppetEntity doll
                ? doll.foe(20)
                : SafeBrains.target(puppet);
        if (prey == null || !prey.isAlive()) return;
        if (puppet.distanceTo(prey) > 20 || !puppet.hasLineOfSight(prey)) return;

        CompoundTag data = puppet.getPersistentData();
        if (data.hasUUID(PUPPET_CAT)
                && level.getEntity(data.getUUID(PUPPET_CAT)) instanceof EtherCatEntity mine && mine.isAlive()) {
            // An existing cat keeps its current target and only takes the puppet's foe when idle.
            if (mine.getTarget() == null) mine.setTarget(prey); // the existing cat joins the hunt
            return;
        }
        // The cooldown is 500 ticks from the last cast. A cat that lives its full 300 ticks leaves
        // about 200 more before the next one, checked in 20-tick steps.
        if (level.getGameTime() < data.getLong("fate_puppet_cat_ready")) {
            return; // still on cooldown
        }

        UUID maker = puppet instanceof OwnableEntity own && own.getOwnerUUID() != null
                ? own.getOwnerUUID() : puppet.getUUID();
        // A small cat, size 1 with 6 damage, spawned 1 block above the puppet's feet.
        EtherCatEntity cat = cast(level, maker, puppet.position().add(0, 1.0, 0), 1.0f, 6);
        if (cat == null) return;
        cat.tieTo(puppet, 20.0, 300); // watches the puppet, gone in 15s
        cat.setTarget(prey);
        data.putUUID(PUPPET_CAT, cat.getUUID());
        data.putLong("fate_puppet_cat_ready", level.getGameTime() + 500L);
    }

    // ═════════════════════════════════════════════════════════════════
    //  SAVE DATA
    // ═════════════════════════════════════════════════════════════════

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the maker and the block anchor are written. A reloaded cat has the default leash of
        // 16, no entity anchor and no time limit.
        if (maker != null) tag.putUUID("Maker", maker);
        if (anchorBlock != null) tag.put("AnchorBlock", NbtUtils.writeBlockPos(anchorBlock));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.maker = tag.hasUUID("Maker") ? tag.getUUID("Maker") : null;
        // A missing key leaves the cat without a block anchor.
        this.anchorBlock = NbtUtils.readBlockPos(tag, "AnchorBlock").orElse(null);
    }
}
