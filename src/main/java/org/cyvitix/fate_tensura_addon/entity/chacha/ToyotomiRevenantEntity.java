/*
 * A Tensura tamable mob driven by SmartBrainLib, configured through raise() after spawning. The
 * synced EMERGE_AT value defines a window that runs from spawn until emergeAt + RISE. During that
 * window tick holds it in place horizontally, hurt ignores ordinary damage, customServerAiStep
 * skips the brain, its fire is hidden and it cannot be pushed. A server-side lifetime counter
 * decrements every tick and calls vanish at zero. It is never saved and drops no loot or
 * experience. The summoner UUID decides both its allies and its targets, through ChachaAura and
 * ChachaMadEnhancementSkill.
 */
package org.cyvitix.fate_tensura_addon.entity.chacha;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.tslat.smartbrainlib.api.SmartBrainOwner;
import net.tslat.smartbrainlib.api.core.BrainActivityGroup;
import net.tslat.smartbrainlib.api.core.SmartBrainProvider;
import net.tslat.smartbrainlib.api.core.behaviour.FirstApplicableBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.OneRandomBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.custom.attack.ConditionlessAttack;
import net.tslat.smartbrainlib.api.core.behaviour.custom.look.LookAtTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.misc.Idle;
import net.tslat.smartbrainlib.api.core.behaviour.custom.move.FloatToSurfaceOfFluid;
import net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetRandomWalkTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetWalkTargetToAttackTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.InvalidateAttackTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.SetAttackTarget;
import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;
import net.tslat.smartbrainlib.api.core.sensor.vanilla.HurtBySensor;
import net.tslat.smartbrainlib.api.core.sensor.vanilla.NearbyLivingEntitySensor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.ChachaAura;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.ChachaMadEnhancementSkill;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A burning revenant raised by chaCha. It rises from the ground after a delay (frozen and
 * invulnerable meanwhile), fights with a stone sword that sets targets alight, and vanishes
 * when its lifetime runs out. It is allied with its summoner and her other revenants.
 */
public class ToyotomiRevenantEntity extends TensuraTamableEntity implements SmartBrainOwner<ToyotomiRevenantEntity>, ISubordinate {

    /**
     * Synced so the client's isEmerging, used for the fire animation and pushing, agrees with the
     * server.
     */
    private static final EntityDataAccessor<Integer> EMERGE_AT = SynchedEntityData.defineId(ToyotomiRevenantEntity.class, EntityDataSerializers.INT);
    /** Ticks the rise takes; it stays frozen in place until it completes. */
    public static final int RISE = 25;

    /**
     * Server ticks left before vanishing. It stays at 600 if raise is never called.
     */
    private int lifetime = 600;
    /**
     * Set by raise and never saved, which is enough because the entity itself is never saved.
     */
    @Nullable private UUID summoner;

    public ToyotomiRevenantEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * Base stats; raise overwrites max health and attack damage scaled by power.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 200.0)
                .add(Attributes.ATTACK_DAMAGE, 18.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ARMOR, 14.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(EMERGE_AT, 0);
    }

    /** The {@code tickCount} at which the rise begins; 0 if it never rises. */
    public int emergeAt() { return this.entityData.get(EMERGE_AT); }

    /**
     * True from spawn, including the delay, until the rise ends. With emergeAt 40 it holds for
     * tickCount below 65; with emergeAt 0 it never holds.
     */
    public boolean isEmerging() {
        int at = this.emergeAt();
        return at > 0 && this.tickCount < at + RISE;
    }

    /**
     * Raises this revenant for {@code chacha}: it starts rising after {@code delay} ticks, lives
     * {@code ticks} more after the rise, and has health and attack scaled by {@code power}.
     */
    public void raise(LivingEntity chacha, int ticks, int delay, double power) {
        // Clamping to at least 1 keeps emergeAt positive, so a delay of 0 still gives a 25-tick
        // rise that starts at tick 1.
        this.entityData.set(EMERGE_AT, Math.max(1, delay));
        // The counter starts at spawn, so delay and rise are added in. Raising with ticks 200 and
        // delay 40 gives 265, leaving about 200 ticks after the rise ends.
        this.lifetime = ticks + delay + RISE;
        this.summoner = chacha.getUUID();
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STONE_SWORD));
        this.setDropChance(EquipmentSlot.MAINHAND, 0);
        var hp = this.getAttribute(Attributes.MAX_HEALTH);
        // Power 1.5 gives 300 health and 27 attack; a missing attribute is just skipped.
        if (hp != null) hp.setBaseValue(200.0 * power);
        var atk = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (atk != null) atk.setBaseValue(18.0 * power);
        // Health is set after the maximum changes so the revenant starts full.
        this.setHealth(this.getMaxHealth());
        // a player summoner tames it
        if (chacha instanceof Player chachaPlayer) {
            // A non-player summoner leaves it untamed. It is then linked only through summoner.
            this.tame(chachaPlayer);
        }
        // The permanent owner is recorded only when the entity has an existence record.
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence != null) existence.setPermanentOwner(chacha.getUUID());
        // starts with a full magicule reserve of its own
        EnergyHelper.setMaxMagicule(this, 2000);
        EnergyHelper.gainMagicule(this, 2000, EnergyHelper.GainType.NORMAL);
    }

    @Override
    public void tick() {
        super.tick();
        // The lifetime countdown and all effects run only on the server.
        if (!(this.level() instanceof ServerLevel level)) return;
        // Decremented before the check, so a lifetime of 1 vanishes on the first server tick.
        if (--this.lifetime <= 0) {
            this.vanish(level);
            return;
        }
        if (this.isEmerging()) {
            // frozen horizontally while rising; gravity still applies
            this.setDeltaMovement(0, this.getDeltaMovement().y, 0);
            // The rise sound plays once, on the exact tick the rise begins.
            if (this.tickCount == this.emergeAt()) {
                level.playSound(null, this.blockPosition(), SoundEvents.WITHER_SKELETON_AMBIENT,
                        SoundSource.HOSTILE, 1.0F, 0.6F);
            }
            // Ground flames appear every third tick of the rise itself; the delay before it is
            // silent.
            if (this.tickCount >= this.emergeAt() && this.tickCount % 3 == 0) {
                level.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY() + 0.1, this.getZ(),
                        6, this.getBbWidth() * 0.5, 0.05, this.getBbWidth() * 0.5, 0.04);
            }
        } else if (this.tickCount % 5 == 0) {
            // After rising, a single small flame every fifth tick.
            level.sendParticles(ParticleTypes.SMALL_FLAME, this.getX(), this.getY(0.6), this.getZ(),
                    1, 0.25, 0.4, 0.25, 0.01);
        }
    }

    /** Clears the owner before dying. */
    @Override
    public void die(DamageSource source) {
        // Cleared so super.die runs with no owner set.
        this.setOwnerUUID(null);
        super.die(source);
    }

    /** Removes it with smoke and flame, without dying. */
    public void vanish(ServerLevel level) {
        // vanish discards without calling die, so expiry skips death handling as well as the owner
        // clearing above.
        level.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY(0.5), this.getZ(),
                20, 0.3, 0.6, 0.3, 0.02);
        level.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY(0.5), this.getZ(),
                12, 0.3, 0.6, 0.3, 0.02);
        this.discard();
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Fire and the aura mark apply only when the hit lands.
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            target.igniteForSeconds(4.0F);
            // mark the target for chaCha's aura burn
            if (target instanceof LivingEntity living && this.chacha() != null) {
                ChachaAura.markBurn(living, this.chacha());
            }
        }
        return hit;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Throughout the delay and rise, only damage tagged to bypass invulnerability gets
        // through.
        if (this.isEmerging() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurt(source, amount);
    }

    /**
     * Evaluated on the client from the synced emergeAt, so the burning look appears only once the
     * rise finishes.
     */
    public boolean displayFireAnimation() {
        return !this.isEmerging();
    }

    @Override
    public boolean isPushable() {
        // Emerging revenants cannot be shoved off their spawn spot.
        return !this.isEmerging() && super.isPushable();
    }

    @Override
    public boolean shouldBeSaved() {
        // Never written to disk, so an unloaded revenant is simply gone. That is why lifetime and
        // summoner need no saving.
        return false;
    }

    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    @Override
    public boolean shouldDropExperience() {
        return false;
    }

    @Override
    protected void customServerAiStep() {
        // Skipping here also freezes the brain, so no sensing, targeting or walking happens before
        // the rise completes.
        if (this.isEmerging()) return; // no AI while rising
        super.customServerAiStep();
        this.tickBrain(this);
    }

    @Override
    protected void registerGoals() {
        // no goals; the brain drives the AI
    }

    @NotNull
    @Override
    protected Brain.Provider<?> brainProvider() {
        return new SmartBrainProvider<>(this, true);
    }

    @Override
    public List<ExtendedSensor<ToyotomiRevenantEntity>> getSensors() {
        // Supply the nearby-entity and hurt-by memories that the target and attack behaviours
        // read.
        return List.of(
                new NearbyLivingEntitySensor<>(),
                new HurtBySensor<>()
        );
    }

    @Override
    public BrainActivityGroup<ToyotomiRevenantEntity> getCoreTasks() {
        // Run in every activity: face the target, swim up in fluids and follow any walk target.
        return BrainActivityGroup.coreTasks(
                new LookAtTarget<>(),
                new FloatToSurfaceOfFluid<>(),
                TensuraTamableEntity.getMoveToWalkTarget()
        );
    }

    @Override
    public BrainActivityGroup<ToyotomiRevenantEntity> getIdleTasks() {
        // When idle, TargetFinder looks for a target; otherwise the revenant picks either a random
        // walk or standing still for 20 to 39 ticks.
        return BrainActivityGroup.idleTasks(
                new TargetFinder(),
                new OneRandomBehaviour<>(
                        new SetRandomWalkTarget<>(),
                        new Idle<ToyotomiRevenantEntity>().runFor(entity -> entity.getRandom().nextInt(20, 40))
                )
        );
    }

    @Override
    public BrainActivityGroup<ToyotomiRevenantEntity> getFightTasks() {
        // Drops an invalid target, walks toward a valid one and tries strike every 15 ticks.
        return BrainActivityGroup.fightTasks(
                new InvalidateAttackTarget<>(),
                new SetWalkTargetToAttackTarget<>(),
                new FirstApplicableBehaviour<ToyotomiRevenantEntity>(
                        new ConditionlessAttack<ToyotomiRevenantEntity>(15)
                                .requiresTarget()
                                .attackInterval(entity -> 15)
                                .attack(ToyotomiRevenantEntity::strike)
                )
        );
    }

    /**
     * The swing plays even out of reach, but damage is dealt only within melee range.
     */
    private static void strike(ToyotomiRevenantEntity entity) {
        LivingEntity target = entity.getTarget();
        if (target == null) return;
        entity.swing(InteractionHand.MAIN_HAND);
        if (!entity.isWithinMeleeAttackRange(target)) return;
        entity.doHurtTarget(target);
    }

    /** chaCha: the owner if present, else the loaded summoner entity. */
    @Nullable
    private LivingEntity chacha() {
        // A tamer, meaning a player summoner, takes priority over the stored summoner UUID.
        if (this.getOwner() != null) return this.getOwner();
        // The lookup happens only on the server; an unloaded summoner gives null.
        if (this.summoner != null && this.level() instanceof ServerLevel sl
                && sl.getEntity(this.summoner) instanceof LivingEntity l) {
            return l;
        }
        return null;
    }

    /** Allied with its summoner and the summoner's other revenants. */
    @Override
    public boolean isAlliedTo(Entity other) {
        // With no summoner, or none loaded, only the default alliance rules apply. Otherwise it is
        // allied to chaCha and to any revenant whose summoner UUID matches hers.
        LivingEntity chacha = this.summoner == null ? null : this.chacha();
        if (chacha != null && (other == chacha
                || (other instanceof ToyotomiRevenantEntity r && chacha.getUUID().equals(r.summoner)))) {
            return true;
        }
        return super.isAlliedTo(other);
    }

    /**
     * Targets the nearest of chaCha's foes that her mad enhancement does not spare;
     * without chaCha, the usual targeting rules apply.
     */
    private static class TargetFinder extends SetAttackTarget<ToyotomiRevenantEntity> {
        TargetFinder() {
            super(false);
            // Runs on each scan, so losing chaCha switches the filter at once.
            this.targetFinder(entity -> {
                LivingEntity chacha = entity.chacha();
                // Searches a box inflated by the follow range (32 blocks at base) and skips itself
                // and all revenants. It keeps chaCha's foes that she does not spare, or otherwise
                // whatever shouldTarget accepts. It returns the candidate with the smallest
                // squared distance, or null when none remain.
                return entity.level().getEntitiesOfClass(LivingEntity.class,
                        entity.getBoundingBox().inflate(entity.getAttributeValue(Attributes.FOLLOW_RANGE)),
                        candidate -> candidate != entity
                                && !(candidate instanceof ToyotomiRevenantEntity)
                                && (chacha != null
                                ? ChachaAura.foe(chacha, candidate)
                                && !ChachaMadEnhancementSkill.spares(chacha, candidate)
                                : entity.shouldTarget(entity, candidate, LivingEntity::canBeSeenAsEnemy)))
                                .stream()
                                .min((a, b) -> Double.compare(a.distanceToSqr(entity), b.distanceToSqr(entity)))
                                .orElse(null);
            });
        }
    }
}
