/*
 * A summoned flying construct that perches around its owner, picks a target, circles it, dives in
 * to strike, and fires Zahre bolts while circling. All behaviour runs in the server branch of
 * tick: the owner and lifetime checks come first, then target reselection, cooldowns, a choice
 * among perch, orbit and dive goals, a speed-capped velocity that travel applies, facing, and the
 * bolt. Clients only draw wire dust. summon must set every field before the entity joins the
 * level, since none of the familiar's fields are written to save data and shouldBeSaved keeps it
 * out of the save entirely.
 */
package org.cyvitix.fate_tensura_addon.entity.magus;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.magus.ConsciousnessTransfer;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.network.BeamFxPayload;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A Magecraft wire eagle / bird.
 * <p>
 * A wire construct that flies without collision around its summoner. It hunts the summoner's current fight or,
 * failing that, the nearest {@linkplain org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley hostile}, diving
 * in to strike and firing Zahre bolts while it orbits. It unravels once its lifetime runs out or its owner is gone.
 */
public class WireFamiliarEntity extends PathfinderMob implements GeoEntity {
    /** The pale-blue particle dust shared by wire projectiles and death bursts. */
    public static final DustParticleOptions WIRE_DUST = new DustParticleOptions(
            new Vector3f(0.85f, 0.9f, 1f), 0.7f);

    /**
     * Looping flight clip that the single animation controller always plays.
     */
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("animation.wire_familiar.fly");

    /**
     * GeckoLib animation state for this entity.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** The summoner, any living entity. */
    @Nullable
    private UUID ownerId;
    /** Ticks left before the familiar unravels. */
    private int lifetime = 20;
    /** Per-strike wire damage at this summoner's craft. */
    private float damage = 4;
    /** Zahre bolt damage; zero disables the bolt. */
    private float zahreDamage;
    /** Where this familiar sits in the flock, for the spread of its orbit and the order of diving in. */
    private int slot;
    /** The Magecraft instance its damage is attributed to; may be null. */
    @Nullable
    private ManasSkillInstance skill;

    /**
     * Ticks until the next dive may begin; tick starts a dive on the first tick this reads zero
     * while orbiting.
     */
    private int attackCooldown;
    /**
     * The first bolt can fire no sooner than 40 ticks after spawning; each bolt then resets this
     * to 60.
     */
    private int zahreCooldown = 20 * 2;
    /** Ticks committed to the current dive; 0 = orbiting overhead, waiting for a window. */
    private int diveTicks;
    /** The target this familiar last keyed on, to notice a switch mid-dive. */
    @Nullable
    private LivingEntity previousTarget;
    /**
     * Current quarry, re-chosen by tick through findTarget; null means the familiar returns to its
     * perch.
     */
    @Nullable
    private LivingEntity target;

    /**
     * noPhysics lets move pass through blocks, and persistence stops the normal mob despawn rules
     * from removing it.
     */
    public WireFamiliarEntity(EntityType<? extends WireFamiliarEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setPersistenceRequired();
    }

    /**
     * Heavier attribute set: five times the bird's health and three times its armour, with
     * slightly lower speeds.
     */
    public static AttributeSupplier.Builder eagleAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30)
                .add(Attributes.ARMOR, 6)
                .add(Attributes.FLYING_SPEED, 0.8)
                .add(Attributes.MOVEMENT_SPEED, 0.4);
    }

    /**
     * Light attribute set: 6 health and 2 armour, but faster flying and movement speeds.
     */
    public static AttributeSupplier.Builder birdAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 6)
                .add(Attributes.ARMOR, 2)
                .add(Attributes.FLYING_SPEED, 0.9)
                .add(Attributes.MOVEMENT_SPEED, 0.45);
    }

    /** Builds and launches a fully-set-up familiar. */
    public static WireFamiliarEntity summon(ServerLevel level, EntityType<WireFamiliarEntity> type, LivingEntity owner,
                                            int lifetimeTicks, float damage, float zahreDamage, int slot,
                                            @Nullable ManasSkillInstance instance) {
        // Fields are set before homePosition runs because that method reads slot; tickCount is
        // still 0, so the spawn angle is just slot × 2.399963.
        WireFamiliarEntity familiar = new WireFamiliarEntity(type, level);
        familiar.ownerId = owner.getUUID();
        familiar.lifetime = lifetimeTicks;
        familiar.damage = damage;
        familiar.zahreDamage = zahreDamage;
        familiar.slot = slot;
        // Staggers the first dive by slot, so slot 0 waits 25 ticks and slot 3 waits 43, and a
        // flock does not dive together.
        familiar.attackCooldown = 25 + slot * 6;
        familiar.skill = instance;
        Vec3 spawn = familiar.homePosition(owner);
        familiar.moveTo(spawn.x, spawn.y, spawn.z, owner.getYRot(), 0);
        // Health scales only when the instance is a Magecraft; a bird with potency 1.5 goes from 6
        // to 9. setHealth is required because raising max health leaves current health unchanged.
        if (instance != null && instance.getSkill() instanceof Magecraft craft) {
            AttributeInstance health = familiar.getAttribute(Attributes.MAX_HEALTH);
            if (health != null) health.setBaseValue(health.getBaseValue() * craft.potency(owner));
            familiar.setHealth(familiar.getMaxHealth());
        }
        // Added only after setup, so the first tick already sees the owner, slot and damage.
        level.addFreshEntity(familiar);
        level.sendParticles(WIRE_DUST, spawn.x, spawn.y + 0.3, spawn.z, 20, 0.3, 0.3, 0.3, 0.02);
        return familiar;
    }

    /** Every living familiar of the given owner, optionally of one type, newest (largest lifetime remaining) first. */
    public static List<WireFamiliarEntity> owned(ServerLevel level, LivingEntity owner, @Nullable EntityType<?> type) {
        // Only familiars within 96 blocks of the owner are found. Sorting on negated lifetime puts
        // a familiar with 300 ticks left before one with 100.
        return level.getEntitiesOfClass(WireFamiliarEntity.class,
                        owner.getBoundingBox().inflate(96),
                        f -> f.isAlive() && f.isOwnedBy(owner) && (type == null || f.getType() == type)).stream()
                .sorted(Comparator.<WireFamiliarEntity>comparingInt(f -> -f.lifetime))
                .toList();
    }

    @Override
    public boolean isOwnedBy(LivingEntity entity) {
        // Compares UUIDs, so a familiar whose ownerId is null belongs to no one.
        return entity.getUUID().equals(ownerId);
    }

    @Nullable
    public LivingEntity owner() {
        // Resolves only on the server and only while the owner is loaded in this level; otherwise
        // it is null.
        return ownerId != null && level() instanceof ServerLevel server
                && server.getEntity(ownerId) instanceof LivingEntity living ? living : null;
    }

    /** Unravels in a puff of wire and discards the familiar. */
    public void unravel() {
        // Effects are sent from the server only, but discard runs on both sides.
        if (level() instanceof ServerLevel server) {
            server.sendParticles(WIRE_DUST, getX(), getY(0.5), getZ(), 25, 0.3, 0.3, 0.3, 0.05);
            server.playSound(null, getX(), getY(), getZ(), SoundEvents.CHAIN_BREAK, SoundSource.NEUTRAL, 0.6f, 1.6f);
        }
        discard();
    }

    @Override
    public void tick() {
        super.tick();
        // Client side: about one tick in five adds a wire-dust particle, then stops.
        if (!(level() instanceof ServerLevel server)) {
            if (random.nextInt(5) == 0) {
                level().addParticle(WIRE_DUST, getX(), getY(0.5), getZ(), 0, 0, 0);
            }
            return;
        }
        LivingEntity owner = owner();
        // The short-circuit means lifetime only counts down once the owner checks pass; with 20
        // ticks it unravels on the 20th such tick. The countdown also continues while the familiar
        // is controlled.
        if (owner == null || !owner.isAlive() || owner.level() != server || --lifetime <= 0) {
            unravel();
            return;
        }
        // While controlled through Consciousness Transfer the familiar does not act on its own.
        if (ConsciousnessTransfer.isControlled(this)) return;

        // Retargets when the target is missing, dead, or more than 24 blocks (576 = 24²) from the
        // owner, and in any case once every 20 ticks.
        if (target == null || !target.isAlive() || target.distanceToSqr(owner) > 576 || tickCount % 20 == 0) {
            target = findTarget(server, owner);
        }
        // A new non-null target cancels any dive in progress; losing the target is handled in the
        // no-target branch.
        if (target != previousTarget && target != null) diveTicks = 0;
        previousTarget = target;

        // Cooldowns only tick down on server ticks when the familiar is not being controlled.
        if (attackCooldown > 0) attackCooldown--;
        if (zahreCooldown > 0) zahreCooldown--;

        Vec3 goal;
        double speed;
        if (target == null) {
            diveTicks = 0;
            goal = homePosition(owner);
            speed = 0.7;
        } else if (diveTicks <= 0 && attackCooldown != 0) {
            goal = orbitPosition(target);
            speed = 0.9;
        } else {
            diveTicks++;
            goal = target.position().add(0, target.getBbHeight() * 0.5, 0);
            speed = 1.3;
            // A hit is either a box overlap after inflating by 0.6 or closeness to the target's
            // centre. Two 0.6-wide bodies need a distance under 0.9 + 0.3 + 0.3 = 1.5, so a
            // squared distance under 2.25.
            if (getBoundingBox().inflate(0.6).intersects(target.getBoundingBox()) ||
                    distanceToSqr(goal) < Math.pow(0.9 + target.getBbWidth() * 0.5 + getBbWidth() * 0.5, 2)) {
                strike(target);
                diveTicks = 0;
                // After a strike the next dive waits 30 to 49 ticks.
                attackCooldown = 30 + random.nextInt(20);
            } else if (diveTicks > 40) {
                // A missed dive returns to circling.
                diveTicks = 0;
                // A dive that has not connected within 40 ticks gives up and waits 20 ticks.
                attackCooldown = 20;
            }
        }

        Vec3 delta = goal.subtract(position());
        // Closes 45% of the gap per tick while diving and 25% otherwise, capped at speed. An
        // orbiting familiar 4 blocks from its goal wants 1.0 per tick and is capped to 0.9.
        Vec3 motion = delta.scale(diveTicks > 0 ? 0.45 : 0.25);
        if (motion.length() > speed) motion = motion.normalize().scale(speed);
        setDeltaMovement(motion);
        // Face the flight line while diving or idle; while orbiting, keep watching the target.
        Vec3 heading = diveTicks > 0 || target == null ? motion : target.position().subtract(position());
        // Near-zero headings are skipped so atan2 does not snap the yaw to an arbitrary angle.
        if (heading.lengthSqr() > 1.0E-4) {
            // Minus 90 converts the atan2 angle, measured from +X, into Minecraft's yaw
            // convention.
            setYRot((float) (Mth.atan2(heading.z, heading.x) * Mth.RAD_TO_DEG) - 90);
            yBodyRot = getYRot();
            yHeadRot = getYRot();
        }

        // Zahre bolt while orbiting.
        if (target != null && diveTicks == 0 && zahreDamage > 0 && zahreCooldown == 0
                && distanceToSqr(target) < 256 && hasLineOfSight(target)) {
            zahreCooldown = 20 * 3;
            Vec3 from = position().add(0, getBbHeight() * 0.5, 0);
            Vec3 to = target.position().add(0, target.getBbHeight() * 0.5, 0);
            BeamFxPayload.zahre(server, from, to, 0.06f);
            // The damage source is built from the skill, owner and this familiar, as strike does,
            // but uses the magic type instead of steel thread.
            target.hurt(MagecraftHelper.source(skill, owner, this, TensuraDamageTypes.MAGIC_GENERIC, 0), zahreDamage);
            server.playSound(null, getX(), getY(), getZ(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.NEUTRAL, 0.8f, 1.8f);
        }
    }

    /** Hits the victim with wire damage. */
    public void strike(LivingEntity victim) {
        LivingEntity owner = owner();
        // Does nothing on the client or when the owner cannot be resolved.
        if (owner == null || !(level() instanceof ServerLevel server)) return;
        victim.hurt(MagecraftHelper.source(skill, owner, this, TensuraDamageTypes.STEEL_THREAD, 0), damage);
        server.sendParticles(ParticleTypes.CRIT, victim.getX(), victim.getY(0.6), victim.getZ(), 6, 0.2, 0.3, 0.2, 0.1);
        server.playSound(null, getX(), getY(), getZ(), SoundEvents.CHAIN_HIT, SoundSource.NEUTRAL, 0.6f, 1.5f);
    }

    /** Eagles loom wide and high; birds stay close and quick. Each by its own rotation, for a flock that weaves. */
    private Vec3 orbitPosition(LivingEntity target) {
        // Eagle or bird is decided from hitbox width alone.
        boolean eagle = getBbWidth() > 0.6f;
        // For a bird in slot 4 around a 0.6-wide target: 2.2 + 0.3 + (4 % 3) × 0.4 = 2.9 blocks.
        double radius = (eagle ? 3.5 : 2.2) + target.getBbWidth() * 0.5 + (slot % 3) * 0.4;
        // Eagles turn 0.07 rad per tick and birds 0.11, so the two kinds circle at different
        // rates.
        double angle = slot * 2.399963 + tickCount * (eagle ? 0.07 : 0.11); // golden-angle spread
        // Hovers above the target's head and bobs ±0.3 blocks, phase-shifted by slot.
        double height = target.getBbHeight() + (eagle ? 2.0 : 1.2) + Math.sin(tickCount * 0.1 + slot) * 0.3;
        return target.position().add(Math.cos(angle) * radius, height, Math.sin(angle) * radius);
    }

    /** The owner's own target, then whoever the owner recently hit, then its attacker, then the nearest hostile nearby. */
    @Nullable
    private LivingEntity findTarget(ServerLevel level, LivingEntity owner) {
        // A mob owner's brain target comes first, then its plain mob target.
        if (owner instanceof Mob mob) {
            LivingEntity aimed = BrainUtils.getTargetOfEntity(mob);
            if (aimed == null) aimed = mob.getTarget();
            if (fair(owner, aimed) && aimed.distanceToSqr(owner) < 576) return aimed;
        }
        LivingEntity fought = owner.getLastHurtMob();
        // The owner's own victim only counts within 200 ticks (10 seconds) of the hit.
        if (fair(owner, fought) && fought.distanceToSqr(owner) < 576 &&
                owner.tickCount - owner.getLastHurtMobTimestamp() < 200) return fought;
        LivingEntity attacker = owner.getLastHurtByMob();
        // No timestamp is checked here, unlike the victim case above.
        if (fair(owner, attacker) && attacker.distanceToSqr(owner) < 576) return attacker;
        // Fallback: the nearest hostile within 16 blocks of the owner, never another familiar.
        return level.getEntitiesOfClass(LivingEntity.class, owner.getBoundingBox().inflate(16),
                        e -> !(e instanceof WireFamiliarEntity) && ArquebusVolley.isHostile(owner, e) && fair(owner, e))
                .stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(owner)))
                .orElse(null);
    }

    /** May this creature be attacked? Allies, the owner's master and its fellow summons, and familiars are spared. */
    private static boolean fair(LivingEntity owner, @Nullable LivingEntity candidate) {
        // The owner, its allies, dead creatures and null are never targets.
        if (candidate == null || !candidate.isAlive() || candidate == owner || owner.isAlliedTo(candidate)) return false;
        if (candidate instanceof WireFamiliarEntity) return false;
        // When the owner is itself owned, its master, the master's other owned creatures, and the
        // master's allies or friendlies are spared.
        if (owner instanceof OwnableEntity ownable && ownable.getOwnerUUID() != null) {
            UUID master = ownable.getOwnerUUID();
            if (candidate.getUUID().equals(master)) return false;
            if (candidate instanceof OwnableEntity theirs && master.equals(theirs.getOwnerUUID())) return false;
            if (ownable.getOwner() instanceof LivingEntity root
                    && (root.isAlliedTo(candidate) || ArquebusVolley.isFriendly(root, candidate))) return false;
        }
        return !ArquebusVolley.isFriendly(owner, candidate);
    }

    /** The perch: drifting above and about the summoner, also where a fresh familiar appears. */
    private Vec3 homePosition(LivingEntity owner) {
        // The perch turns 0.04 rad per tick. Radius is 1.8, 2.6 or 3.4 by slot % 3, and height is
        // 2.0 or 2.6 by slot parity, bobbing ±0.25.
        double angle = slot * 2.399963 + tickCount * 0.04;
        double radius = 1.8 + (slot % 3) * 0.8;
        return owner.position().add(Math.cos(angle) * radius,
                2.0 + (slot % 2) * 0.6 + Math.sin(tickCount * 0.08 + slot) * 0.25, Math.sin(angle) * radius);
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        LivingEntity owner = owner();
        // Allied with the owner, with everything the owner is allied to, and with any familiar
        // that has the same owner.
        if (owner != null && (other == owner || owner.isAlliedTo(other))) return true;
        if (other instanceof WireFamiliarEntity familiar && ownerId != null && ownerId.equals(familiar.ownerId)) return true;
        return super.isAlliedTo(other);
    }

    @Override
    public void travel(Vec3 travelVector) {
        // Ignores the travel input and navigation, moving by the velocity that tick set; noPhysics
        // lets it pass through terrain.
        this.move(MoverType.SELF, this.getDeltaMovement());
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // While ConsciousnessTransfer.drivenHere holds, incoming position updates keep the local
        // rotation instead of overwriting it.
        if (ConsciousnessTransfer.drivenHere(this)) super.lerpTo(x, y, z, getYRot(), getXRot(), steps);
        else super.lerpTo(x, y, z, yRot, xRot, steps);
    }

    @Override
    public void lerpHeadTo(float yaw, int steps) {
        // Head-turn updates are dropped entirely in that same case.
        if (!ConsciousnessTransfer.drivenHere(this)) super.lerpHeadTo(yaw, steps);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage from the owner is ignored.
        if (source.getEntity() instanceof LivingEntity attacker && isOwnedBy(attacker)) return false;
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // On the server, death ends in the unravel burst and an immediate discard.
        if (!level().isClientSide) unravel();
    }

    /**
     * Overridden with an empty body, so no custom death loot is dropped.
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Familiars drop nothing.
    }

    @Override
    protected boolean shouldDropLoot() {
        // Turns off normal loot drops as well.
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Never despawned for being far from players.
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Never written to the save, so it is gone after its chunk unloads or the world reloads.
        return false;
    }

    @Override
    public boolean isNoGravity() {
        // Gravity is off regardless of the flag set in the constructor.
        return true;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // Takes no fall damage.
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller named main, with no transition ticks, always playing FLY.
        controllers.add(new AnimationController<>(this, "main", 0, state -> state.setAndContinue(FLY)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Writes only the base mob data; none of the familiar's own fields are stored.
        super.addAdditionalSaveData(tag);
    }
}
