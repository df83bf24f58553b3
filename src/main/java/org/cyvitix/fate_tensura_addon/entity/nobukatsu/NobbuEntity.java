/*
 * A pathfinding mob whose behaviour hangs on a synced variant ordinal. setVariant stores that
 * ordinal and rescales health, attack, scale, speed and gravity. On the server, tick branches by
 * variant; on the client it only draws bomber fuse particles. The factories rogue and bomber bind
 * a new nobbu to a victim UUID with a life timer, while finalizeSpawn rolls a weighted variant for
 * natural spawns. Each tick resolves the victim, counts life down to a vanish or blast, and
 * hitting any nobbu calls rally, which points nearby non-bomber nobbu at the attacker.
 */
package org.cyvitix.fate_tensura_addon.entity.nobukatsu;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.ChachaAura;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.jetbrains.annotations.Nullable;

/// A small homunculus that comes in several variants (ufo, tank, bomber, kabuki, …).
/// Rogues and bombers are summoned around Nobukatsu; others spawn naturally.
public class NobbuEntity extends PathfinderMob {

    /**
     * Holds the NobbuVariant ordinal, synced to clients; it is always read back through byId, so
     * an out-of-range number wraps instead of throwing.
     */
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.defineId(NobbuEntity.class, EntityDataSerializers.INT);

    /// Ticks until a rogue vanishes.
    public static final int ROGUE_LIFE = 20 * 60;

    /// Ticks until a bomber detonates on its own.
    public static final int BOMBER_FUSE = 60;

    /// Blast radius (blocks) / how far a struck nobbu calls the others in.
    public static final double BOMB_RADIUS = 3.0;
    /**
     * Radius in blocks that rally searches around a struck nobbu for others to send at the
     * attacker.
     */
    public static final double RALLY = 24.0;

    /// UFO idle height above the floor it hovers over.
    public static final double HOVER = 1.8;

    /// Damage dealt by a bomber's blast.
    public static final float BOMB_DAMAGE = 6.0f;

    /**
     * UUID that tick resolves through victim(level) and locks onto each tick; rally overwrites it
     * with the attacker.
     */
    @Nullable
    private UUID victim;
    /**
     * Set only by bomber; explode uses it both as the damage's causing entity and to pick who is
     * hit through ChachaAura.foe.
     */
    @Nullable
    private UUID sender;
    /**
     * Remaining ticks; -1 means no timer, so nobbu from finalizeSpawn live on, while rogue and
     * bomber set a positive count that tick runs down.
     */
    private int life = -1;
    /**
     * Counts bomber ticks up to BOMBER_FUSE, so a bomber blows up 60 ticks after it starts ticking
     * unless it reaches its target first.
     */
    private int fuse;
    /**
     * Sensha ticks since its last arrow, counted only while it has a target.
     */
    private int shot;
    /**
     * explode can be reached from tick and from die, so this flag keeps the blast and its damage
     * to a single run.
     */
    private boolean exploded;

    public NobbuEntity(EntityType<? extends NobbuEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Defaults for every nobbu; setVariant then overwrites health, attack and scale, and the speed
     * of tanks and bombers.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(VARIANT, 0);
    }

    public NobbuVariant variant() {
        return NobbuVariant.byId(entityData.get(VARIANT));
    }

    /**
     * Attributes go first so that setHealth fills up to the new maximum, e.g. BIG starts at 60
     * health. Only SENSHA (0.20) and BOMBER (0.36) change speed; other variants keep the current
     * base, 0.30 on a fresh entity.
     */
    public void setVariant(NobbuVariant variant) {
        entityData.set(VARIANT, variant.ordinal());
        setBase(Attributes.MAX_HEALTH, variant.health);
        setBase(Attributes.ATTACK_DAMAGE, variant.attack);
        setBase(Attributes.SCALE, variant.scale);
        if (variant == NobbuVariant.SENSHA) setBase(Attributes.MOVEMENT_SPEED, 0.20);
        if (variant == NobbuVariant.BOMBER) setBase(Attributes.MOVEMENT_SPEED, 0.36);
        setNoGravity(variant == NobbuVariant.UFO);
        setHealth(getMaxHealth());
    }

    /**
     * Attributes the entity lacks are skipped silently instead of failing.
     */
    private void setBase(Holder<Attribute> attribute, double value) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance != null) instance.setBaseValue(value);
    }

    /// A random-variant nobbu let loose near Nobukatsu, turned on her for a limited time.
    @Nullable
    public static NobbuEntity rogue(ServerLevel level, LivingEntity nobukatsu) {
        // Returns null if the entity type cannot be created. Otherwise the victim is Nobukatsu
        // herself with 1200 ticks of life, placed within 3 blocks of her on X and Z.
        NobbuEntity nobbu = AllEntities.NOBBU.get().create(level);
        if (nobbu == null) return null;
        nobbu.setVariant(NobbuVariant.random(level.random));
        nobbu.victim = nobukatsu.getUUID();
        nobbu.life = ROGUE_LIFE;
        Vec3 at = near(level, nobukatsu.position(), BOMB_RADIUS, nobbu);
        nobbu.moveTo(at.x, at.y, at.z, level.random.nextFloat() * 360.0F, 0.0F);
        level.addFreshEntity(nobbu);
        nobbu.poof(level);
        nobbu.say();
        return nobbu;
    }

    /// A bomber sent by Nobukatsu at one target to blow it up.
    @Nullable
    public static NobbuEntity bomber(ServerLevel level, LivingEntity nobukatsu, LivingEntity target) {
        NobbuEntity nobbu = AllEntities.NOBBU.get().create(level);
        if (nobbu == null) return null;
        nobbu.setVariant(NobbuVariant.BOMBER);
        nobbu.victim = target.getUUID();
        nobbu.sender = nobukatsu.getUUID();
        nobbu.life = 200; // backstop so a stuck one can't live forever
        // Place it between the target and Nobukatsu, at most 3 blocks from the target.
        Vec3 dir = nobukatsu.position().subtract(target.position());
        Vec3 from = target.position().add(dir.lengthSqr() < 1.0E-4
                ? new Vec3(1, 0, 0) : dir.normalize().scale(Math.min(3.0, dir.length())));
        Vec3 at = near(level, from, 0.5, nobbu);
        nobbu.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
        level.addFreshEntity(nobbu);
        nobbu.poof(level);
        level.playSound(null, nobbu.blockPosition(), SoundEvents.TNT_PRIMED, SoundSource.HOSTILE, 0.8F, 1.4F);
        return nobbu;
    }

    /**
     * Tries 10 random points in a square of half-width spread at the centre's height and returns
     * the first where the type's default bounding box collides with nothing; failing that it
     * returns the centre even if blocked.
     */
    private static Vec3 near(ServerLevel level, Vec3 centre, double spread, Entity entity) {
        for (int i = 0; i < 10; i++) {
            Vec3 at = centre.add((level.random.nextDouble() - 0.5) * 2.0 * spread, 0.0,
                    (level.random.nextDouble() - 0.5) * 2.0 * spread);
            if (level.noCollision(entity, entity.getType().getDimensions().makeBoundingBox(at))) return at;
        }
        return centre;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Bombers and UFOs handle their own attacks in tick().
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true) {
            @Override
            public boolean canUse() {
                return variant() != NobbuVariant.BOMBER && variant() != NobbuVariant.UFO && super.canUse();
            }
        });
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Nullable
    private LivingEntity victim(ServerLevel level) {
        // Null when no UUID is stored, the entity isn't found in this level, isn't living or is
        // dead.
        return victim != null && level.getEntity(victim) instanceof LivingEntity living && living.isAlive()
                ? living : null;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) {
            if (variant() == NobbuVariant.BOMBER) {
                // The flame sits 0.95 up, about 0.28 blocks from the centre; at yaw 0 the offset
                // is (-0.2, +0.2) and it turns with the body.
                float yaw = (float) Math.toRadians(yBodyRot);
                double fx = -Math.cos(yaw) * 0.2 - Math.sin(yaw) * 0.2;
                double fz = -Math.sin(yaw) * 0.2 + Math.cos(yaw) * 0.2;
                level().addParticle(random.nextBoolean() ? ParticleTypes.FLAME : ParticleTypes.SMOKE,
                        getX() + fx, getY() + 0.95, getZ() + fz, 0.0, 0.03, 0.0);
            }
            return;
        }

        // Decrements only a positive timer, so life 1 reaches 0 on this tick; a bomber's 200-tick
        // backstop ends in a blast, anything else in a vanish.
        if (life > 0 && --life == 0) {
            if (variant() == NobbuVariant.BOMBER) explode(level);
            else vanish(level);
            return;
        }

        LivingEntity target = victim(level);
        // A timed nobbu whose victim died or left the level is gone at once; untimed ones just
        // carry on without one.
        if (life > 0 && target == null) { vanish(level); return; }
        // Too far from the victim: timed ones vanish, the rest idle this tick.
        if (target != null && target.distanceToSqr(this) > 48 * 48) {
            if (life > 0) vanish(level);
            return;
        }

        // Lock onto the victim, unless it is a creative or spectator player.
        if (target != null && getTarget() != target
                && !(target instanceof Player p && (p.isCreative() || p.isSpectator()))) {
            setTarget(target);
        }

        switch (variant()) {
            case BOMBER -> {
                fuse++;
                // Re-paths every 10 ticks rather than each tick, at 1.3 times speed.
                if (target != null && tickCount % 10 == 0) getNavigation().moveTo(target, 1.3);
                // Detonate when the fuse runs out or when close to the target.
                if (fuse >= BOMBER_FUSE || (target != null && target.distanceToSqr(this) < 2.6)) explode(level);
            }
            case UFO -> hover(target);
            case SENSHA -> {
                // Fires an arrow every 40 ticks at a visible target within 16 blocks.
                if (target != null && ++shot >= 40 && distanceToSqr(target) < 16 * 16 && hasLineOfSight(target)) {
                    shot = 0;
                    fire(level, target);
                }
            }
            default -> { /* moveControl + goals above do the rest */ }
        }

        // Every 20 ticks a 1-in-6 roll plays the voice line, on top of the ambient sound.
        if (tickCount % 20 == 0 && random.nextInt(6) == 0) say();
    }

    /// Float above the floor below, or above the target when there is one,
    /// with a slight bob, hitting the target when close.
    private void hover(@Nullable LivingEntity target) {
        double ground = groundBelow();
        // Example: floor at y 64, no target: aim at 65.8 plus a bob of up to 0.15. With a target
        // standing at 64 the height is max(65, 65.8).
        double bob = Math.sin(tickCount * 0.1) * 0.15;
        Vec3 goal = target != null
                ? new Vec3(target.getX(), Math.max(target.getY() + 1.0, ground + HOVER) + bob, target.getZ())
                : new Vec3(getX(), ground + HOVER + bob, getZ());
        Vec3 to = goal.subtract(position());
        double speed = target != null ? 0.22 : 0.06;

        // Within 0.2 blocks (0.04 squared) it stops pushing, so it doesn't jitter around the goal.
        Vec3 move = to.lengthSqr() > 0.04 ? to.normalize().scale(speed) : Vec3.ZERO;
        // Keeps 60% of the old velocity and adds 40% of the wanted one, easing toward the goal
        // speed instead of snapping.
        setDeltaMovement(getDeltaMovement().scale(0.6).add(move.scale(0.4)));

        // Face where it's going.
        if (target != null) {
            getLookControl().setLookAt(target);
            setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
            yBodyRot = getYRot();
            // With a squared distance under 2.6, it hits at most once every 20 ticks.
            if (distanceToSqr(target) < 2.6 && tickCount % 20 == 0) doHurtTarget(target);
        }
    }

    /// Top of the first collision shape at or up to 7 blocks below our feet.
    private double groundBelow() {
        // Checks its own block and the 7 below; if all are empty it returns getY() - HOVER, which
        // makes hover's goal height the current height.
        BlockPos.MutableBlockPos pos = blockPosition().mutable();
        for (int i = 0; i < 8; i++) {
            VoxelShape shape = level().getBlockState(pos).getCollisionShape(level(), pos);
            if (!shape.isEmpty()) return pos.getY() + shape.max(Direction.Axis.Y);
            pos.move(0, -1, 0);
        }
        return getY() - HOVER;
    }

    private void fire(ServerLevel level, LivingEntity target) {
        Arrow arrow = new Arrow(level, this, new ItemStack(Items.ARROW), null);
        arrow.setPos(getX(), getY() + 0.45, getZ());
        double dx = target.getX() - getX();
        double dy = target.getY(0.4) - arrow.getY();
        double dz = target.getZ() - getZ();
        // Adds 15% of the horizontal distance to the aim height to arc the shot, e.g. 1.5 blocks
        // higher at 10 blocks away; speed 1.6, spread 4.
        arrow.shoot(dx, dy + Math.sqrt(dx * dx + dz * dz) * 0.15, dz, 1.6F, 4.0F);
        arrow.setBaseDamage(1.5);
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        level.addFreshEntity(arrow);
        level.playSound(null, blockPosition(), SoundEvents.DISPENSER_LAUNCH, SoundSource.HOSTILE, 1.0F, 1.4F);
    }

    /// The bomber's blast: explosion damage and knockback, without breaking blocks.
    /// With a known sender it hits the sender's foes, otherwise only the victim.
    private void explode(ServerLevel level) {
        if (exploded) return;
        exploded = true;
        // Null when no sender was set or it isn't a living entity in this level, in which case
        // only the victim can be hit.
        LivingEntity from = sender != null && level.getEntity(sender) instanceof LivingEntity s ? s : null;

        level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY(0.5), getZ(), 3, 0.4, 0.3, 0.4, 0.0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY(0.5), getZ(), 12, 0.5, 0.4, 0.5, 0.02);
        level.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.0F, 1.3F);
        say();

        // The box inflated by 3 is a coarse pre-filter; the squared-distance test then keeps only
        // those within a 3-block sphere.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(BOMB_RADIUS),
                e -> e != this && e.isAlive() && e.distanceToSqr(this) <= BOMB_RADIUS * BOMB_RADIUS
                        && (from == null ? e.getUUID().equals(victim) : ChachaAura.foe(from, e)))) {
            // Knockback only follows when the hurt call reports damage taken: 0.6 outward
            // horizontally and 0.3 up.
            if (e.hurt(damageSources().explosion(this, from), BOMB_DAMAGE)) {
                Vec3 push = e.position().subtract(position()).normalize().scale(0.6);
                e.push(push.x, 0.3, push.z);
            }
        }
        discard();
    }

    private void vanish(ServerLevel level) {
        poof(level);
        say();
        discard();
    }

    private void poof(ServerLevel level) {
        level.sendParticles(ParticleTypes.POOF, getX(), getY(0.5), getZ(), 12, 0.3, 0.4, 0.3, 0.02);
    }

    /// Plays the nobbu voice line with a slightly varied pitch.
    public void say() {
        level().playSound(null, getX(), getY(), getZ(), AllSounds.NOBBU_SAY.get(),
                SoundSource.HOSTILE, 1.0F, 0.95F + random.nextFloat() * 0.15F);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Runs only on the server and only when the hit came from a living non-nobbu attacker, so
        // nobbu hitting nobbu never starts a rally.
        if (hurt && level() instanceof ServerLevel level && source.getEntity() instanceof LivingEntity attacker
                && !(attacker instanceof NobbuEntity)) {
            rally(level, attacker);
        }
        return hurt;
    }

    /// Hitting one turns every nearby non-bomber nobbu on the attacker.
    private void rally(ServerLevel level, LivingEntity attacker) {
        // Creative and spectator players are ignored.
        if (attacker instanceof Player p && (p.isCreative() || p.isSpectator())) return;
        // The search includes this nobbu too, unless it is a bomber; bombers keep their own
        // victim.
        List<NobbuEntity> crowd = level.getEntitiesOfClass(NobbuEntity.class,
                getBoundingBox().inflate(RALLY),
                n -> n.isAlive() && n.variant() != NobbuVariant.BOMBER);
        for (NobbuEntity nobbu : crowd) {
            nobbu.victim = attacker.getUUID();
            nobbu.setTarget(attacker);
        }
        if (variant() != NobbuVariant.BOMBER) say();
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Every nobbu counts any other nobbu as an ally, on top of the usual team check.
        return other instanceof NobbuEntity || super.isAlliedTo(other);
    }

    @Override
    public void die(DamageSource source) {
        // Bombers blast on death as well; the exploded flag keeps a blast that already ran from
        // repeating. GOLD and SILVER drop 1 to 3 gold or iron nuggets.
        super.die(source);
        if (!(level() instanceof ServerLevel level)) return;
        if (variant() == NobbuVariant.BOMBER) {
            explode(level);
        } else if (variant() == NobbuVariant.GOLD) {
            spawnAtLocation(new ItemStack(Items.GOLD_NUGGET, 1 + random.nextInt(3)));
        } else if (variant() == NobbuVariant.SILVER) {
            spawnAtLocation(new ItemStack(Items.IRON_NUGGET, 1 + random.nextInt(3)));
        }
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // UFOs never take fall damage; other variants use the normal rules.
        return variant() != NobbuVariant.UFO && super.causeFallDamage(distance, multiplier, source);
    }

    @Override
    protected SoundEvent getAmbientSound() { return AllSounds.NOBBU_SAY.get(); }
    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return AllSounds.NOBBU_SAY.get(); }
    @Override
    protected SoundEvent getDeathSound() { return AllSounds.NOBBU_SAY.get(); }
    @Override
    public int getAmbientSoundInterval() { return 120; }

    @Override
    public boolean shouldBeSaved() {
        // Bombers are never saved: they only exist until they detonate.
        return variant() != NobbuVariant.BOMBER && super.shouldBeSaved();
    }

    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Stored as the ordinal, so reordering NobbuVariant constants changes what saved nobbu
        // load as.
        tag.putInt("Variant", entityData.get(VARIANT));
        if (victim != null) tag.putUUID("Victim", victim);
        if (sender != null) tag.putUUID("Sender", sender);
        tag.putInt("Life", life);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Sets the ordinal directly instead of through setVariant, so attributes and health are
        // not reapplied here; only gravity is restored from the variant.
        entityData.set(VARIANT, tag.getInt("Variant"));
        setNoGravity(variant() == NobbuVariant.UFO);
        victim = tag.hasUUID("Victim") ? tag.getUUID("Victim") : null;
        sender = tag.hasUUID("Sender") ? tag.getUUID("Sender") : null;
        // A missing Life entry means no timer.
        life = tag.contains("Life") ? tag.getInt("Life") : -1;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData data) {
        // Natural spawns roll a weighted random variant.
        setVariant(NobbuVariant.random(level.getRandom()));
        // Replaces any variant set earlier, then defers to the default spawn setup.
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    @Nullable
    public UUID victimId() {
        return victim;
    }
}
