package org.cyvitix.fate_tensura_addon.entity.aozaki;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Lugh Beowulf, the familiar summoned by {@code LughBeowulfSkill}. He follows his owner as a boy
 * and takes up the owner's fights; with a living target he turns into a great wolf, faster and
 * stronger, and turns back after {@link #CALM_TICKS} ticks without one.
 *
 * <p>Each owner has one Lugh at a time. The owner's persisted player data keeps the current
 * Lugh's UUID and the game time of the last Lugh's death, which the skill reads for its rest.
 */
public class LughEntity extends TamableAnimal implements GeoEntity {

    /** Persisted-data key of the current Lugh's UUID. */
    public static final String CURRENT = "fate_lugh";
    /** Persisted-data key of the game time the last Lugh died. */
    public static final String DIED = "fate_lugh_died";
    /** Ticks without a target before the wolf turns back into the boy. */
    public static final int CALM_TICKS = 100;

    /**
     * Synced so the renderer can pick the form on every client.
     */
    private static final EntityDataAccessor<Boolean> WOLF =
            SynchedEntityData.defineId(LughEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * One id for both wolf-form modifiers; they sit on different attributes.
     */
    private static final ResourceLocation WOLF_BONUS =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "lugh_wolf");

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.lugh_wolf.idle");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.lugh_wolf.run");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int calm;

    public LughEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 200.0)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.3, true));
        this.goalSelector.addGoal(5, new FollowOwnerGoal(this, 1.2, 10.0F, 3.0F));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(WOLF, false);
    }

    // ── owner and the per-owner record ──────────────────────────────────────

    /** Binds Lugh to the player who summoned him. */
    public void setOwner(Player player) {
        this.tame(player);
    }

    private static CompoundTag persisted(Player player) {
        return player.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG);
    }

    private static void persist(Player player, CompoundTag data) {
        // getCompound hands back a detached tag when the key is missing, so it is always put back.
        player.getPersistentData().put(Player.PERSISTED_NBT_TAG, data);
    }

    /** The UUID of the player's current Lugh, or null when none was claimed or the last one died. */
    @Nullable
    public static UUID current(Player player) {
        CompoundTag data = persisted(player);
        return data.hasUUID(CURRENT) ? data.getUUID(CURRENT) : null;
    }

    /** Game time of the player's last Lugh's death, or -1 when none is recorded. */
    public static long diedAt(Player player) {
        CompoundTag data = persisted(player);
        return data.contains(DIED) ? data.getLong(DIED) : -1L;
    }

    /** Records {@code lugh} as the player's current Lugh; a new Lugh clears the old death. */
    public static void claim(Player player, LughEntity lugh) {
        CompoundTag data = persisted(player);
        data.putUUID(CURRENT, lugh.getUUID());
        data.remove(DIED);
        persist(player, data);
    }

    /** Calls Lugh back to the player: he drops his fight, stands up and appears beside them. */
    public void call(Player player) {
        this.setTarget(null);
        this.getNavigation().stop();
        this.setOrderedToSit(false);
        this.moveTo(player.getX() - player.getLookAngle().x, player.getY(), player.getZ() - player.getLookAngle().z,
                player.getYRot(), 0.0F);
        if (this.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.PORTAL, this.getX(), this.getY(0.5), this.getZ(), 30, 0.4, 0.8, 0.4, 0.2);
            level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.WOLF_AMBIENT,
                    SoundSource.NEUTRAL, 1.0F, 0.8F);
        }
    }

    // ── forms ───────────────────────────────────────────────────────────────

    /** True in the wolf form, false as the boy. */
    public boolean wolf() {
        return this.entityData.get(WOLF);
    }

    private void transform(ServerLevel level, boolean wolf) {
        this.entityData.set(WOLF, wolf);
        AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance damage = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (wolf) {
            // The wolf is half again as fast and hits twice as hard. Transient, so a reloaded Lugh
            // starts as the boy without them.
            if (speed != null) speed.addOrUpdateTransientModifier(
                    new AttributeModifier(WOLF_BONUS, 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            if (damage != null) damage.addOrUpdateTransientModifier(
                    new AttributeModifier(WOLF_BONUS, 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        } else {
            if (speed != null) speed.removeModifier(WOLF_BONUS);
            if (damage != null) damage.removeModifier(WOLF_BONUS);
        }
        level.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY(0.5), this.getZ(), 20, 0.4, 0.6, 0.4, 0.02);
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                wolf ? SoundEvents.WOLF_GROWL : SoundEvents.WOLF_AMBIENT, SoundSource.NEUTRAL, 1.2F, 0.7F);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel level)) return;
        LivingEntity target = this.getTarget();
        if (target != null && target.isAlive()) {
            this.calm = 0;
            if (!this.wolf()) this.transform(level, true);
        } else if (this.wolf() && ++this.calm > CALM_TICKS) {
            this.transform(level, false);
        }
    }

    /** Never turns on its owner's own tamed animals, nor on the owner. */
    @Override
    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
        return target != owner
                && !(target instanceof TamableAnimal tamed && owner.getUUID().equals(tamed.getOwnerUUID()))
                && super.wantsToAttack(target, owner);
    }

    /** A dying Lugh records the death with his owner, which starts the summon's rest. */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (this.level() instanceof ServerLevel level && this.getOwner() instanceof Player owner) {
            CompoundTag data = persisted(owner);
            // Only the owner's current Lugh clears the claim.
            if (data.hasUUID(CURRENT) && data.getUUID(CURRENT).equals(this.getUUID())) data.remove(CURRENT);
            data.putLong(DIED, level.getGameTime());
            persist(owner, data);
        }
    }

    // He is a familiar, not an animal: no offspring and no food.
    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    // ── animation (wolf form) ───────────────────────────────────────────────

    private PlayState move(AnimationState<LughEntity> state) {
        return state.setAndContinue(state.isMoving() ? RUN : IDLE);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "move", 4, this::move));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
