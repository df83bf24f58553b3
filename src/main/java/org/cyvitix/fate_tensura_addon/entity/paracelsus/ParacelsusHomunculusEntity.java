/*
 * A tamable homunculus that, on the server each tick, keeps its magicule pool topped up, keeps
 * Self Regeneration learned and switched on, and hands itself to SharedMind.think every 10 ticks.
 * bind turns a fresh entity into a player's follower, recording permanent ownership and healing it
 * to full. Combat and allegiance are tied together: damage scales with the mates
 * SharedMind.matesOn counts, hits from the owner or allies are refused, and real wounds from
 * living attackers go to SharedMind.alarm. The owner can shift-use it with an empty hand to swap
 * it for a flask item. A GeckoLib controller named "main" plays its animations, and doHurtTarget
 * fires its attack animation.
 */
package org.cyvitix.fate_tensura_addon.entity.paracelsus;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.common.SelfRegenerationSkill;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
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
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.magus.paracelsus.SharedMind;
import org.cyvitix.fate_tensura_addon.registry.paracelsus.ParacelsusItems;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Tamable homunculus that keeps its own magicule supply and self-regeneration
 * running, shares its mind with mates of the same owner and can be put back
 * into its flask by the owner.
 */
public class ParacelsusHomunculusEntity extends TensuraTamableEntity implements ISubordinate, GeoEntity {
    /**
     * Floor for the maximum magicule pool that keepAwake enforces, so it is also the smallest
     * amount keepAwake ever refills to.
     */
    private static final double MP = 5000.0;

    /**
     * IDLE and MOVE loop and are picked each frame by the "main" controller; ATTACK plays once
     * when triggered.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.paracelsus_homunculus.idle");
    private static final RawAnimation MOVE = RawAnimation.begin().thenLoop("animation.paracelsus_homunculus.move");
    private static final RawAnimation ATTACK =
            RawAnimation.begin().thenPlay("animation.paracelsus_homunculus.attack");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ParacelsusHomunculusEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super((EntityType) type, level);
    }

    /**
     * Starts from the monster defaults and overrides six attributes, so any attribute not listed
     * here keeps the Monster value.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4);
    }

    /**
     * Resets owner command and behaviour to 0 so the new owner starts from the default state.
     * Permanent ownership is written only when existence storage is present. Health is then set to
     * the maximum whatever damage the entity had taken.
     */
    public void bind(Player owner) {
        tame(owner);
        setOwnerCommand(0);
        setBehaviour(0);
        IExistence ex = TensuraStorages.getExistenceFrom(this);
        if (ex != null) ex.setPermanentOwner(owner.getUUID());
        setHealth(getMaxHealth());
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;

        // keepAwake runs on tick 1 and then every 20 ticks, and regenerate on tick 2 and then
        // every 200, so both take effect right after spawn instead of waiting for the first
        // multiple.
        if (tickCount == 1 || tickCount % 20 == 0) keepAwake();
        if (tickCount == 2 || tickCount % 200 == 0) regenerate();

        if (tickCount % 10 == 0) {
            SharedMind.think(this);
        }
    }

    /**
     * Keeps the maximum magicule at least at {@link #MP} and refills it to the
     * maximum once it drops below half.
     */
    private void keepAwake() {
        // Without existence storage there is no magicule pool, so the method does nothing.
        IExistence ex = TensuraStorages.getExistenceFrom(this);
        if (ex == null) return;
        // Only raises the maximum: a maximum of 3000 becomes 5000, while 8000 stays as it is.
        if (EnergyHelper.getMaxMagicule(this) < MP) EnergyHelper.setMaxMagicule(this, MP);
        double mana = EnergyHelper.getMaxMagicule(this);
        // With a maximum of 5000, a current 2400 is below 2500, so 2600 is gained and the pool is
        // back at 5000. At 2600 nothing happens, so the pool moves between half and full.
        if (ex.getMagicule() < mana * 0.5) EnergyHelper.gainMagicule(this, mana - ex.getMagicule(), EnergyHelper.GainType.NORMAL);
    }

    private void regenerate() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        SelfRegenerationSkill regen = (SelfRegenerationSkill) CommonSkills.SELF_REGENERATION.get();
        // Learns the skill only when it is missing, and tags the new instance with NoMagiculeCost
        // before storing it.
        if (skills.getSkill(regen).isEmpty()) {
            ManasSkillInstance instance = regen.createDefaultInstance();
            instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
            skills.learnSkill(instance);
        }
        // Reads the skill again after any learning. It is switched on only when it is off and
        // canBeToggled allows it, so every 200 ticks it is turned back on if it was switched off.
        skills.getSkill(regen).ifPresent(instance -> {
            if (!instance.isToggled() && instance.canBeToggled(this)) {
                instance.setToggled(true);
                instance.onToggleOn(this);
            }
        });
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Each mate counted by SharedMind.matesOn adds 15% damage for this hit.
        float mult = 1.0F + 0.15F * SharedMind.matesOn(this, target);
        // The base value is raised only for the length of this hit. With base 9 and two mates the
        // multiplier is 1.3, so the hit uses 11.7, and base 9 is restored straight after. If the
        // base were not restored, the boost would compound on every hit.
        AttributeInstance attack = getAttribute(Attributes.ATTACK_DAMAGE);
        double base = attack == null ? 0.0 : attack.getBaseValue();
        if (attack != null) attack.setBaseValue(base * mult);
        boolean hit = super.doHurtTarget(target);
        if (attack != null) attack.setBaseValue(base);
        // The attack animation fires only on a hit that lands, and the "attack" name must match
        // the trigger registered in registerControllers.
        if (hit) this.triggerAnim("main", "attack");
        return hit;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Shift-use with bare hands if she's yours: compress her back into the flask.
        if (isOwnedBy(player) && player.isShiftKeyDown() && player.getItemInHand(hand).isEmpty()) {
            // The client only reports success; particles, sound, the flask item and removal all
            // happen on the server.
            if (level().isClientSide) return InteractionResult.SUCCESS;
            ServerLevel lvl = (ServerLevel) level();
            lvl.sendParticles(ParticleTypes.CLOUD,
                    getX(), getY(1.0), getZ(), 20, 0.3, 0.6, 0.3, 0.02);
            level().playSound(null, blockPosition(), SoundEvents.BOTTLE_FILL,
                    SoundSource.NEUTRAL, 1.0F, 0.7F);
            player.getInventory().placeItemBackInInventory(
                    new ItemStack(ParacelsusItems.HOMUNCULUS_FLASK.get()));
            // discard removes the entity without a death, so no death or loot handling runs.
            this.discard();
            return InteractionResult.CONSUME;
        }
        return super.mobInteract(player, hand);
    }

    // ---- allegiance ---------------------------------------------------------------

    /** Owner and her mates are all her side of things. */
    @Override
    public boolean isAlliedTo(Entity other) {
        // Allied means the owner or another homunculus with the same owner UUID; an untamed
        // homunculus falls back to the superclass rule.
        final UUID ownerId = getOwnerUUID();
        if (ownerId != null) {
            if (other.getUUID().equals(ownerId)) return true;
            if (other instanceof ParacelsusHomunculusEntity mate && ownerId.equals(mate.getOwnerUUID())) return true;
        }
        return super.isAlliedTo(other);
    }

    /**
     * Blows from her owner and allies are ignored; a wound from anyone else
     * alerts her mates through the shared mind.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        final Entity by = source.getEntity();
        // Damage whose source entity is the owner or an ally is refused before the superclass sees
        // it. Damage with no source entity, or taken while untamed, goes through as normal.
        if (by != null && getOwnerUUID() != null
                && (by.getUUID().equals(getOwnerUUID()) || isAlliedTo(by))) return false;
        boolean hurt = super.hurt(source, amount);
        // Mates are alarmed only when damage was actually taken, the attacker is living and this
        // runs on the server.
        if (hurt && by instanceof LivingEntity foe && level() instanceof ServerLevel) {
            SharedMind.alarm(this, foe);
        }
        return hurt;
    }

    /**
     * Loot, experience, food and breeding are all switched off, so the homunculus never drops
     * anything and cannot produce offspring.
     */
    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    @Override
    public boolean shouldDropExperience() {
        return false;
    }

    @Override
    public boolean isFood(ItemStack itemStack) {
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel serverLevel, AgeableMob ageableMob) {
        return null;
    }

    // ---- AI ---------------------------------------------------------------------

    @Override
    protected void registerGoals() {
        // A lower number means higher priority: floating, then sitting, then melee, then
        // following, then strolling and looking around.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, true));
        // Don't follow the owner while wandering.
        this.goalSelector.addGoal(3, new FollowOwnerGoal(this, 1.1D, 6.0F, 2.5F) {
            @Override
            public boolean canUse() {
                // Both checks test wandering, so a follow already in progress stops as soon as
                // wandering begins, not only before it starts.
                return !ParacelsusHomunculusEntity.this.isWandering() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return !ParacelsusHomunculusEntity.this.isWandering() && super.canContinueToUse();
            }
        });
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        // Targets in this order: whoever hurts the owner, whatever the owner hits, its own
        // attacker, and at priority 4 nearby mobs that pass shouldTarget and SharedMind.foe.
        // Priority 4 checks on a random interval of 5, needs line of sight and does not need a
        // reachable path.
        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // Actively target only mobs that SharedMind marks as foes.
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 5, true, false,
                target -> shouldTarget(target) && SharedMind.foe(this, target)));
    }

    @Override
    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
        // Refuses the owner, allies, and any tamed animal owned by the same player.
        return target != owner
                && !isAlliedTo(target)
                && !(target instanceof TamableAnimal tame && owner.getUUID().equals(tame.getOwnerUUID()));
    }

    // ---- GeckoLib ----------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Switches between MOVE and IDLE each frame with a 4-tick blend, and registers "attack" as
        // a one-shot that can be triggered.
        controllers.add(new AnimationController<>(this, "main", 4, state ->
                state.setAndContinue(state.isMoving() ? MOVE : IDLE))
                .triggerableAnim("attack", ATTACK));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
