package org.cyvitix.fate_tensura_addon.entity.enkidu;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.event.GateCombatEvents;
import org.cyvitix.fate_tensura_addon.item.gilgamesh.TreasureWeaponItem;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A Babylon weapon shot. The server drives every phase: rise or emerge, hover while turning,
 * launch, then flight until it hits a foe or terrain or passes MAX_TICKS. Clients only move it
 * along the synced motion.
 */
public class BabylonWeaponProjectile extends Projectile implements GeoEntity {

    /** Default ticks the weapon rises before it starts turning toward its goal. */
    public static final int RISE = 16;
    /** Ticks it hovers after rising, before launch. */
    public static final int HOVER = 6;
    /** Hard ceiling before an unspent weapon shatters. */
    public static final int MAX_TICKS = 200;
    /** Ticks a gate weapon stays planted in terrain before it disappears. */
    public static final int STUCK_TICKS = 60;
    /**
     * Countdown used only while STUCK is set. It is not saved.
     */
    private int stuckFor;

    /** Blocks per tick once launched. */
    public static final double SPEED = 2.2;
    /** Steering blend per tick toward the goal after launch. */
    public static final double TURN = 0.2;

    private static final String[] KINDS = {"sword", "spear", "hammer"};
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * FORM 0-2 is a clay sword, spear or hammer and 3 and up is gold; floorMod picks the kind.
     * LAUNCH mirrors launchAt for clients.
     */
    private static final EntityDataAccessor<Integer> FORM = SynchedEntityData.defineId(BabylonWeaponProjectile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LAUNCH = SynchedEntityData.defineId(BabylonWeaponProjectile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> STUCK = SynchedEntityData.defineId(BabylonWeaponProjectile.class, EntityDataSerializers.BOOLEAN);
    /** Registry key of the item whose model this shot wears, or empty for a clay or gold weapon. */
    private static final EntityDataAccessor<String> TREASURE = SynchedEntityData.defineId(BabylonWeaponProjectile.class, EntityDataSerializers.STRING);

    /** Ticks a shot emerging from a gate moves out of it before steering begins. */
    public static final int EMERGE = 10;
    /** Ticks an emerged shot hovers before launch. */
    public static final int GATE_HOVER = 5;
    public static final double AIM = 0.01;

    @Nullable private LivingEntity target;
    private Vec3 aim = Vec3.ZERO;
    private float damage;
    /**
     * 22 is RISE + HOVER (16 + 6). rise() keeps this value and leaves LAUNCH at its matching
     * default.
     */
    private int launchAt = 22;  // tick the weapon launches
    private int riseTicks = RISE; // ticks spent moving along the initial motion before steering
    private boolean gate;      // fired from a gate: plants in terrain, no dust
    private boolean homing;    // steers harder toward its goal after launch

    public BabylonWeaponProjectile(EntityType<? extends BabylonWeaponProjectile> type, Level level) {
        super(type, level); this.noPhysics = true;
    }

    /** Rises out of the ground below {@code ground}, hovers, then launches at {@code target} — or, untargeted, at {@code aim}. */
    public void rise(LivingEntity owner, Vec3 ground, @Nullable LivingEntity target, Vec3 aim, int form, float damage) {
        this.setOwner(owner);
        this.target = target;
        this.aim = aim;
        this.damage = damage;
        this.entityData.set(FORM, form);
        // Starts 1.2 below the ground and climbs 0.175 a tick for 16 ticks, about 2.8 in all,
        // ending near 1.6 above the ground.
        this.setPos(ground.x, ground.y - 1.2, ground.z);
        this.setDeltaMovement(0, 0.175, 0);
    }

    /** Starts at {@code from} and launches at once toward {@code aim}, with no rise. */
    public void fall(LivingEntity owner, Vec3 from, @Nullable LivingEntity target, Vec3 aim, int form, float damage) {
        this.setOwner(owner);
        this.target = target;
        this.aim = aim;
        this.damage = damage;
        this.launchAt = 0;
        this.entityData.set(FORM, form);
        this.entityData.set(LAUNCH, 0);
        this.setPos(from.x, from.y, from.z);
        // With launchAt 0 the rise, the hover and the exact launch tick are all passed by the
        // first tick. Flight therefore begins in the steering branch, which normalizes the current
        // motion and needs it to be non-zero. No launch sound plays.
        this.setDeltaMovement(aim.subtract(from).normalize().scale(0.01)); // a hair of motion so the fall's heading is known
    }

    /** Marks this weapon as fired from a gate. */
    public void fromGate() { this.gate = true; }

    /** Makes this shot steer harder toward its goal while in flight. */
    public void homing() { this.homing = true; }

    /** A gate shot: it slides out of the gate at {@code gate} along {@code out}, hovers, then launches at {@code target} — or, untargeted, at {@code aim}. */
    public void emerge(LivingEntity owner, Vec3 gate, Vec3 out, @Nullable LivingEntity target, Vec3 aim, int form, float damage) {
        this.setOwner(owner);
        this.target = target;
        this.aim = aim;
        this.damage = damage;
        this.gate = true;
        this.riseTicks = EMERGE;
        this.launchAt = EMERGE + GATE_HOVER;
        this.entityData.set(FORM, form);
        this.entityData.set(LAUNCH, this.launchAt);
        Vec3 dir = out.normalize();
        // Starts 0.9 behind the gate and moves 0.19 a tick for EMERGE (10) ticks, 1.9 in all,
        // ending 1.0 in front of it.
        this.setPos(gate.subtract(dir.scale(0.9))); // spawned just behind the gate so it slides out of it
        this.setDeltaMovement(dir.scale(0.19));
    }

    public int launchTick() { return this.entityData.get(LAUNCH); }
    public int form() { return this.entityData.get(FORM); }
    public boolean golden() { return this.form() >= 3; }

    public String modelName() {
        /** A treasure shot uses its item's model; everything else is a clay or gold sword, spear or hammer. */
        if (this.treasureModel()) return ResourceLocation.parse(this.entityData.get(TREASURE)).getPath() + "_model";
        // Example: form 4 is gold and KINDS[1], giving "babylon_gold_spear".
        return "babylon_" + (this.golden() ? "gold_" : "clay_") + KINDS[Math.floorMod(this.form(), 3)];
    }

    /** Gives this shot the given item's model. */
    public void treasure(Item item) {
        this.entityData.set(TREASURE, BuiltInRegistries.ITEM.getKey(item).toString());
    }

    /** IDs of entities a piercing shot has already passed through. */
    private final Set<Integer> pierced = new HashSet<>();

    private boolean piercing() {
        // Only the mountain-piercer treasure pierces. Every other shot stops at its first hit.
        return this.treasureItem() instanceof TreasureWeaponItem w && w.kind() == TreasureWeaponItem.Kind.MOUNTAIN_PIERCER;
    }

    /** Whether this shot wears an item's model rather than clay or gold. */
    public boolean treasureModel() { return !this.entityData.get(TREASURE).isEmpty(); }

    /** The item this shot wears, or null. */
    @Nullable private Item treasureItem() {
        return this.treasureModel() ? BuiltInRegistries.ITEM.get(ResourceLocation.parse(this.entityData.get(TREASURE))) : null;
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(FORM, 0);
        builder.define(LAUNCH, 22);
        builder.define(STUCK, false);
        builder.define(TREASURE, "");
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level() instanceof ServerLevel level) {
            /** A gate weapon planted in terrain waits out its timer, then disappears. */
            if (this.entityData.get(STUCK)) { if (--this.stuckFor <= 0) this.discard(); return; }
            /** Without a living owner in this level, or past the tick limit, the weapon shatters. */
            if (!(this.getOwner() instanceof LivingEntity owner) || !owner.isAlive()
                    || owner.level() != level || this.tickCount > MAX_TICKS) { this.shatter(level); return; }

            // The min makes the rise end no later than launch. With launchAt 0 the rise is skipped
            // entirely.
            if (this.tickCount < java.lang.Math.min(this.riseTicks, this.launchAt)) {
                /** Rising: moves along its initial motion; non-gate weapons kick up dust. */
                if (!this.gate && this.tickCount % 2 == 0)
                    level.sendParticles(this.dust(), this.getX(), this.getY() + 0.6, this.getZ(), 4, 0.2, 0.1, 0.2, 0.05);
                this.setPos(this.position().add(this.getDeltaMovement()));
                return;
            }

            Vec3 goal = this.target != null && this.target.isAlive() && this.target.level() == level
                    ? this.target.getBoundingBox().getCenter() : this.aim;
            Vec3 toGoal = goal.subtract(this.position());
            // Once the shot is on its goal, it points straight down rather than normalizing a zero
            // vector.
            if (toGoal.lengthSqr() < 1.0E-4) toGoal = new Vec3(0, -1, 0);
            Vec3 dir = toGoal.normalize();

            /** Until the launch tick the weapon only turns toward its goal, barely moving. */
            if (this.tickCount < this.launchAt) {
                Vec3 cur = this.getDeltaMovement().lengthSqr() > 0 ? this.getDeltaMovement().normalize() : new Vec3(0, 1, 0);
                // Blends 40% of the way toward the goal each tick at speed 0.01. The shot barely
                // moves, but its heading, which clients render, swings onto the goal. hasImpulse
                // marks the new motion to be sent out.
                this.setDeltaMovement(cur.add(dir.subtract(cur).scale(0.4)).normalize().scale(0.01));
                this.hasImpulse = true;
                return;
            }
            Vec3 vel;
            // Launch happens only on exactly this tick: full SPEED straight at the goal, plus the
            // throw sound. A higher pitch marks gold.
            if (this.tickCount == this.launchAt) {
                vel = dir.scale(SPEED);
                level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.TRIDENT_THROW.value(),
                        SoundSource.PLAYERS, 0.8F, this.golden() ? 1.4F : 0.9F);
            } else {
                Vec3 cur = this.getDeltaMovement().normalize();
                // Each tick the heading moves 20% of the way toward the goal, or 55% for homing
                // shots. It is renormalized, so speed stays at SPEED.
                vel = cur.add(dir.subtract(cur).scale(this.homing ? 0.55 : TURN)).normalize().scale(SPEED); // homing shots turn harder
            }
            this.setDeltaMovement(vel);
            this.hasImpulse = true;

            // The sweep covers this tick's full 2.2-block move and is widened by 0.6, so a fast
            // shot does not skip past a foe between ticks.
            EntityHitResult eHit = ProjectileUtil.getEntityHitResult(level, this, this.position(),
                    this.position().add(vel), this.getBoundingBox().expandTowards(vel).inflate(0.6), this::canHitEntity);
            /** A piercing shot hits each foe once and keeps flying; once its target is hit it
             *  carries on straight ahead. */
            if (eHit != null && this.piercing()) {
                // Set.add is false for an id already seen, so each entity is struck once. A
                // cancelled impact still counts as pierced.
                if (this.pierced.add(eHit.getEntity().getId()) && !EventHooks.onProjectileImpact(this, eHit))
                    this.hitTargetOrDeflectSelf(eHit);
                // After its target is pierced, the goal is reset to 256 blocks straight ahead, so
                // the shot does not turn back toward the spot it passed.
                if (eHit.getEntity() == this.target) { this.target = null; this.aim = this.position().add(vel.normalize().scale(256)); }
                // Cleared so the shatter branch below never ends a piercing shot.
                eHit = null;
            }
            if (eHit != null) {
                if (!EventHooks.onProjectileImpact(this, eHit)) this.hitTargetOrDeflectSelf(eHit);
                this.shatter(level);
                return;
            }
            // A piercing shot ignores terrain and keeps flying.
            if (this.piercing()) {
                this.setPos(this.position().add(vel));
                if (this.tickCount % 2 == 0) level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY(), this.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
                return;
            }
            // Checks only this tick's segment against block colliders; fluids are ignored.
            BlockHitResult grounded = level.clip(new ClipContext(this.position(), this.position().add(vel),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (grounded.getType() != HitResult.Type.MISS) {
                // Backs off 0.25 along the path so the shot rests just outside the face it hit.
                this.setPos(grounded.getLocation().subtract(vel.normalize().scale(0.25)));
                /** A gate weapon plants where it lands and stays for STUCK_TICKS. */
                if (this.gate) {
                    // The tiny motion keeps the planted shot's heading for rendering. The client
                    // does not move a STUCK shot.
                    this.setDeltaMovement(vel.normalize().scale(0.01));
                    this.entityData.set(STUCK, true);
                    this.stuckFor = STUCK_TICKS;
                    level.playSound(null, this.getX(), this.getY(), this.getZ(),
                            SoundEvents.TRIDENT_HIT_GROUND, SoundSource.PLAYERS, 1.0F, 0.8F + this.random.nextFloat() * 0.3F);
                    return;
                }
                this.shatter(level);
                return;
            }
            this.setPos(this.position().add(vel));

            if (this.golden() && !this.gate && this.tickCount % 2 == 0)
                level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY(), this.getZ(), 1, 0, 0, 0, 0);
            return;
        }
        /** Client: move along the synced motion unless planted. */
        if (!this.entityData.get(STUCK)) this.setPos(this.position().add(this.getDeltaMovement()));
    }

    /** The clay (or gold) block particles for rising and shattering. */
    private BlockParticleOption dust() {
        return new BlockParticleOption(ParticleTypes.BLOCK,
                (this.golden() ? Blocks.GOLD_BLOCK : Blocks.CLAY).defaultBlockState());
    }

    /**
     * Ends the shot. Gate shots make only a sound; others also burst into clay or gold dust.
     */
    private void shatter(ServerLevel level) {
        /** A gate weapon leaves no dust, only a hit sound. */
        if (this.gate) {
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 0.9F, 0.8F + this.random.nextFloat() * 0.3F);
            this.discard();
            return;
        }
        level.sendParticles(this.dust(), this.getX(), this.getY(), this.getZ(), 14, 0.25, 0.25, 0.25, 0.1);
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                this.golden() ? SoundEvents.AMETHYST_BLOCK_BREAK : SoundEvents.MUD_BREAK, SoundSource.PLAYERS, 0.8F, 1.0F);
        this.discard();
    }

    /**
     * A shot whose owner is not living can hit no entity.
     */
    @Override
    protected boolean canHitEntity(Entity entity) {
        /** Only living foes of the owner, as the skill judges them, and none already pierced. */
        return entity instanceof LivingEntity living && living.isAlive()
                && this.getOwner() instanceof LivingEntity owner
                && AgeOfBabylonSkill.foe(owner, living) && !this.pierced.contains(entity.getId());
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (this.getOwner() instanceof LivingEntity owner && result.getEntity() instanceof LivingEntity living) {
            float dealt = this.damage;
            /** A treasure weapon's bane adds half again the damage against matching foes. */
            TreasureWeaponItem tw = this.treasureItem() instanceof TreasureWeaponItem w ? w : null;
            // Example: damage 10 against a matching foe deals 15. The same raised value also feeds
            // the strike effect.
            if (tw != null && tw.bane() != TreasureWeaponItem.Bane.NONE && TreasureWeaponItem.bane(tw.bane(), living))
                dealt *= 1.5F;
            AgeOfBabylonSkill.weaponHit(owner, living, dealt, this.form(), this.getDeltaMovement(), this.gate);
            /** A treasure weapon also triggers its kind's strike effect. */
            if (tw != null && this.level() instanceof ServerLevel level)
                GateCombatEvents.strike(tw.kind(), level, owner, living, dealt, false);
        }
    }

    /**
     * Rendered out to 160 blocks.
     */
    @Override public boolean shouldRenderAtSqrDistance(double distance) { return distance < 160.0 * 160.0; }

    @Override public boolean isPickable() { return false; }
}
