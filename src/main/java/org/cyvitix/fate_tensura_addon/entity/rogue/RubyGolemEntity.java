/*
 * Defines a melee monster animated through GeckoLib, whose overrides change how it picks allies,
 * answers damage and lands blows. Alliance comes from a MINION_OF UUID stored in the persistent
 * data of both entities, and hurt() reuses that same check before it retargets. A landed hit in
 * doHurtTarget adds lift and a horizontal shove to the victim's motion. swing() fires the one-shot
 * "attack" clip on the "strike" controller, while the "loop" controller switches between walking
 * and idle. On death the server sends a burst of red dust and a breaking sound.
 */
package org.cyvitix.fate_tensura_addon.entity.rogue;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A golem of ruby that guards a jewel rogue's workshop. It takes its targets from the rogue core,
 * strikes back at whatever hurts it, and treats the rogue and the rogue's other minions as
 * allies. Its blows throw the victim up and away.
 */
public class RubyGolemEntity extends Monster implements GeoEntity {

    /**
     * The looped clips are chosen by loop() according to movement; ATTACK plays once, and only
     * when it is triggered.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.ruby_golem.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.ruby_golem.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.ruby_golem.attack");
    /**
     * Red dust at scale 1.5, used for the death burst.
     */
    private static final DustParticleOptions RUBY = new DustParticleOptions(new Vector3f(0.85F, 0.05F, 0.15F), 1.5F);

    /**
     * GeckoLib's per-instance animation state, handed out through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public RubyGolemEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * A knockback resistance of 1.0 means hits don't push the golem back, though its own blows
     * push others.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 120.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Passing true keeps it chasing a target it can no longer see, and priority 2 beats the
        // stroll at 6, so having a target interrupts wandering.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        // Strolling stays within the leash the core gives it with restrictTo.
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    /** The rogue that made it, and every minion tagged with the same rogue, are allies. */
    @Override
    public boolean isAlliedTo(Entity other) {
        // Without the tag only the vanilla team check at the end applies. Example: if this golem
        // is tagged with rogue UUID R, the entity whose UUID is R and any other entity tagged R
        // are both allies.
        if (this.getPersistentData().hasUUID(RogueMagusEntity.MINION_OF)) {
            java.util.UUID rogue = this.getPersistentData().getUUID(RogueMagusEntity.MINION_OF);
            if (other.getUUID().equals(rogue)) return true;
            if (other.getPersistentData().hasUUID(RogueMagusEntity.MINION_OF)
                    && other.getPersistentData().getUUID(RogueMagusEntity.MINION_OF).equals(rogue)) return true;
        }
        return super.isAlliedTo(other);
    }

    /** Whoever hurts it becomes its target, unless that is an ally. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // It retargets only when the damage actually landed, and skips itself, dead attackers,
        // allies, and creative or spectator players.
        if (hurt && !this.level().isClientSide() && source.getEntity() instanceof LivingEntity attacker
                && attacker != this && attacker.isAlive() && !this.isAlliedTo(attacker)
                && !(attacker instanceof Player player && (player.isCreative() || player.isSpectator()))) {
            this.setTarget(attacker);
        }
        return hurt;
    }

    /** A landed blow also throws the target up and away from the golem. */
    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            // The offset with y zeroed. Example: a target 3 east and 4 south gives (3,0,4), length
            // 5, normalised to (0.6,0,0.8) and scaled to (0.36,0,0.48), and then 0.45 of lift is
            // added.
            Vec3 away = target.position().subtract(this.position()).multiply(1, 0, 1);
            // A target straight above or below gets only the lift.
            Vec3 push = away.lengthSqr() > 1.0E-4 ? away.normalize().scale(0.6) : Vec3.ZERO;
            target.setDeltaMovement(target.getDeltaMovement().add(push.x, 0.45, push.z));
            // This flags the changed velocity to be sent to clients, so the shove is seen and felt
            // there.
            target.hurtMarked = true;
        }
        return hit;
    }

    @Override
    public void swing(InteractionHand hand, boolean updateSelf) {
        super.swing(hand, updateSelf);
        // The trigger is issued on the server only, and GeckoLib forwards server-triggered
        // animations to clients.
        if (!this.level().isClientSide()) this.triggerAnim("strike", "attack");
    }

    /** On death the golem shatters into ruby dust. */
    @Override
    public void die(DamageSource source) {
        // Vanilla death handling runs first, and the effects that follow are produced on the
        // server side only.
        super.die(source);
        if (this.level() instanceof ServerLevel level) {
            level.sendParticles(RUBY, this.getX(), this.getY(0.5), this.getZ(), 40, 0.6, 0.9, 0.6, 0.0);
            level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.AMETHYST_CLUSTER_BREAK,
                    SoundSource.HOSTILE, 1.5F, 0.6F);
        }
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.IRON_GOLEM_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.IRON_GOLEM_DEATH;
    }

    private PlayState loop(AnimationState<RubyGolemEntity> state) {
        // Checked on every animation pass; setAndContinue keeps the controller running with the
        // chosen loop.
        return state.setAndContinue(state.isMoving() ? WALK : IDLE);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A 4-tick transition blends idle and walk into each other, while the strike controller
        // uses 0 so the attack starts at once.
        controllers.add(new AnimationController<>(this, "loop", 4, this::loop));
        // Stays stopped unless "attack" is triggered from swing.
        controllers.add(new AnimationController<>(this, "strike", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
