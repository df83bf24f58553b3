/*
 * A temporary fighter that copies a warrior's stats, weapon and skills and is bound to the entity
 * that summoned it. become() writes the setup: the synced emerge tick, a lifetime deadline and a
 * list of skill ids in persistent data. On the server, tick() learns those skills once, plays the
 * rising effects, and dissolves the soldier when its deadline passes. While emerging, the soldier
 * is frozen, takes only damage that bypasses invulnerability, cannot be pushed and runs no AI.
 * After that, a SmartBrainLib brain handles following, targeting and melee, and tickArts casts
 * combat-art skills by simulating press, hold and release.
 */
package org.cyvitix.fate_tensura_addon.entity.medb;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.entity.ai.behaviour.path.SubordinateFollowOwner;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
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
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.SetPlayerLookTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.SetRandomLookTarget;
import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;
import net.tslat.smartbrainlib.api.core.sensor.vanilla.HurtBySensor;
import net.tslat.smartbrainlib.api.core.sensor.vanilla.NearbyLivingEntitySensor;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.medb.MedbWarriors;
import org.jetbrains.annotations.NotNull;

public class BloodSoldierEntity extends TensuraTamableEntity
        implements SmartBrainOwner<BloodSoldierEntity>, ISubordinate {

    /**
     * Persistent-data key for the absolute game time at which the soldier dissolves; a missing key
     * reads as 0, so a soldier never passed through become() dissolves at its first 10-tick check.
     */
    private static final String UNTIL = "fate_blood_until";
    /**
     * Block-crack particles of a redstone block, used for the rising, dissolve and death bursts.
     */
    private static final BlockParticleOption BLOOD = new BlockParticleOption(ParticleTypes.BLOCK,
            Blocks.REDSTONE_BLOCK.defaultBlockState());

    public BloodSoldierEntity(EntityType<? extends TamableAnimal> type, Level level) {
        // The raw cast lets the wildcard entity type be passed to the superclass constructor.
        super((EntityType) type, level);
    }

    /**
     * Default attributes; become() overwrites health, attack damage, armor and scale for each
     * warrior.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40)
                .add(Attributes.ATTACK_DAMAGE, 8)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ARMOR, 6)
                .add(Attributes.FOLLOW_RANGE, 32);
    }

    /**
     * The tickCount at which rising starts, synced so the client agrees on isEmerging (for example
     * in isPushable); 0 means the soldier never emerges.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Integer> EMERGE_AT =
            net.minecraft.network.syncher.SynchedEntityData.defineId(BloodSoldierEntity.class,
                    net.minecraft.network.syncher.EntityDataSerializers.INT);
    /**
     * Length in ticks of the rising phase that follows EMERGE_AT.
     */
    public static final int RISE = 30;

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(EMERGE_AT, 0);
    }

    public int emergeAt() {
        return this.entityData.get(EMERGE_AT);
    }

    public boolean isEmerging() {
        int at = emergeAt();
        // The emerging state covers both the delay before EMERGE_AT and the rise itself: with
        // EMERGE_AT 10, it is true for tickCount 0 to 39.
        return at > 0 && this.tickCount < at + RISE;
    }

    /**
     * Call this right after spawning, because delay is compared against tickCount, which starts at
     * 0. ticks is the time spent active after rising, so with ticks 600 and delay 20 the deadline
     * is 650 game ticks away.
     */
    public void become(MedbWarriors.Warrior warrior, LivingEntity medb, int ticks, int delay) {
        // The delay is clamped to at least 1, because a stored 0 would mean not emerging at all.
        this.entityData.set(EMERGE_AT, Math.max(1, delay));
        ticks += delay + RISE;

        ListTag names = new ListTag();
        for (String id : warrior.skills()) names.add(StringTag.valueOf(id));
        // The skill ids are stored rather than learned here, and are learned on the next server
        // tick.
        this.getPersistentData().put(SKILLS, names);

        // Health and attack are 80% of the warrior's values with floors of 20 and 4: hp 100 gives
        // 80, hp 10 gives 20. Armor is capped at 30.
        setBase(Attributes.MAX_HEALTH, Math.max(20, warrior.hp() * 0.8));
        setBase(Attributes.ATTACK_DAMAGE, Math.max(4, warrior.attack() * 0.8));
        setBase(Attributes.ARMOR, Math.min(30, warrior.armor()));
        setBase(Attributes.SCALE, warrior.scale());
        // Health is set after the new maximum so that the soldier starts at full health.
        this.setHealth(this.getMaxHealth());
        this.setItemSlot(EquipmentSlot.MAINHAND, warrior.weapon().copy());
        // A zero drop chance stops the copied weapon from dropping.
        this.setDropChance(EquipmentSlot.MAINHAND, 0f);
        this.setCustomName(Component.translatable("entity.fate_tensura_addon.blood_soldier.of", warrior.name()));
        // Only a player summoner tames the soldier; any summoner is still recorded as permanent
        // owner below, when existence storage is present.
        if (medb instanceof Player player) this.tame(player);

        io.github.manasmods.tensura.storage.ep.IExistence existence =
                io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(this);
        if (existence != null) existence.setPermanentOwner(medb.getUUID());

        // The deadline uses level game time, not tickCount, and is kept in persistent data.
        this.getPersistentData().putLong(UNTIL, this.level().getGameTime() + ticks);
    }

    private void setBase(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute,
                         double value) {
        // A missing attribute is skipped without error.
        AttributeInstance instance = this.getAttribute(attribute);
        if (instance != null) instance.setBaseValue(value);
    }

    private static final String SKILLS = "fate_blood_skills";

    /**
     * State of the art being cast; null casting means no cast is in progress. held counts hold
     * ticks so far, and charge is the target count.
     */
    private ManasSkillInstance casting;
    private int held;
    private int charge;

    /**
     * Cooldown value set on an art's instance after it is released.
     */
    private static final int ART_COOLDOWN = 10;

    @Override
    public void tick() {
        super.tick();
        // This runs once, because learnInherited removes the SKILLS key.
        if (this.level() instanceof ServerLevel && this.getPersistentData().contains(SKILLS)) {
            learnInherited();
        }
        if (this.level() instanceof ServerLevel emerging && isEmerging()) {
            // Motion is zeroed every tick to pin the soldier in place while it rises.
            this.setDeltaMovement(0, 0, 0);
            // The sounds play once, exactly on the emerge tick.
            if (this.tickCount == emergeAt()) {
                emerging.playSound(null, this.blockPosition(), SoundEvents.WARDEN_EMERGE,
                        net.minecraft.sounds.SoundSource.NEUTRAL, 0.5f, 1.6f);
                emerging.playSound(null, this.blockPosition(), SoundEvents.HONEY_BLOCK_SLIDE,
                        net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 0.5f);
            }
            // Particles appear every third tick from the emerge tick until the rise ends; the
            // delay before that shows nothing.
            if (this.tickCount >= emergeAt() && this.tickCount % 3 == 0) {
                emerging.sendParticles(BLOOD,
                        this.getX(), this.getY() + 0.1, this.getZ(),
                        6, this.getBbWidth() * 0.5, 0.05, this.getBbWidth() * 0.5, 0.08);
            }
        }
        // Soldiers without a lifetime, or past it, dissolve
        if (this.level() instanceof ServerLevel server && this.tickCount % 10 == 0) {
            // This check runs every 10 ticks.
            long until = this.getPersistentData().getLong(UNTIL);
            if (until == 0 || server.getGameTime() >= until) {
                dissolve(server);
            } else if (this.random.nextInt(4) == 0) {
                server.sendParticles(net.minecraft.core.particles.ParticleTypes.DRIPPING_DRIPSTONE_LAVA,
                        this.getX(), this.getY(0.6), this.getZ(),
                        1, 0.2, 0.3, 0.2, 0);
            }
        }
    }

    private void learnInherited() {
        io.github.manasmods.manascore.skill.impl.SkillStorage skills =
                io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(this);
        // List type 8 is the NBT string tag, so entries of other types are not read.
        for (Tag tag : this.getPersistentData().getList(SKILLS, 8)) {
            var id = ResourceLocation.tryParse(tag.getAsString());
            io.github.manasmods.manascore.skill.api.ManasSkill skill =
                    id == null ? null : io.github.manasmods.manascore.skill.api.SkillAPI.getSkillRegistry().get(id);
            // Unparseable ids, unregistered skills and skills already learned are skipped, so
            // duplicate ids are learned once.
            if (skill != null && skills.getSkill(skill).isEmpty()) {
                ManasSkillInstance instance = skill.createDefaultInstance();
                // Each newly learned instance gets the NoMagiculeCost flag in its tag.
                instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
                skills.learnSkill(instance);
            }
        }
        this.getPersistentData().remove(SKILLS);
        // Every learned, toggleable skill whose registry path contains "regeneration" is switched
        // on, including skills learned before this call.
        for (ManasSkillInstance instance : skills.getLearnedSkills()) {
            var id = instance.getSkill().getRegistryName();
            if (id != null && id.getPath().contains("regeneration") && !instance.isToggled()
                    && instance.canBeToggled(this)) {
                instance.setToggled(true);
                instance.onToggleOn(this);
            }
        }
    }

    @Override
    protected void customServerAiStep() {
        // Neither the brain nor the arts tick during emergence.
        if (isEmerging()) return;
        super.customServerAiStep();
        this.tickBrain(this);
        tickArts();
    }

    /**
     * AI ticks left before another art may start; the initial 40 delays the first art after
     * rising. clearArtsAt is the tickCount at which leftover blossoms are removed, or -1 for none.
     */
    private int artCooldown = 40;
    private int clearArtsAt = -1;

    private void clearArtEntities() {
        // Resetting first means a call from dissolve or die also cancels any pending cleanup.
        clearArtsAt = -1;
        for (io.github.manasmods.tensura.entity.magic.misc.HazyBlossomEntity blossom : this.level()
                .getEntitiesOfClass(io.github.manasmods.tensura.entity.magic.misc.HazyBlossomEntity.class,
                        this.getBoundingBox().inflate(64), b -> b.getOwner() == this)) {
            blossom.discard();
        }
    }

    // Reads the charge time from the skill's static CONFIG object, trying the known field names
    private static int chargeTicks(Object skill) {
        try {
            java.lang.reflect.Field config = skill.getClass().getDeclaredField("CONFIG");
            config.setAccessible(true);
            Object values = config.get(null);
            // The first of these public int fields found on the static CONFIG value wins. A
            // missing CONFIG, a null value or any reflection failure yields 0.
            for (String name : new String[]{"chargeTick", "holdTime", "castTime"}) {
                try {
                    return values.getClass().getField(name).getInt(values);
                } catch (NoSuchFieldException ignored) {
                }
            }
            return 0;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * During a cast, the soldier faces its target and calls onHeld with held counting up until
     * held reaches charge or the target is lost, then releases. For example, chargeTicks 20 gives
     * charge 25: onPressed, then 25 onHeld calls, then onRelease on the next tick.
     */
    private void tickArts() {
        // Blossom cleanup waits while another cast is running and happens after it ends.
        if (clearArtsAt >= 0 && this.tickCount >= clearArtsAt && casting == null) {
            clearArtEntities();
        }
        LivingEntity target = this.getTarget();
        if (casting != null) {
            if (target != null) this.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                    target.getEyePosition());
            if (held < charge && target != null && target.isAlive()) {
                held++;
                casting.onHeld(this, held, 0);
            } else {
                casting.onRelease(this, held, 0, 0);
                // Spawned art entities are given 40 ticks before being cleared.
                clearArtsAt = this.tickCount + 40;
                casting.setCoolDown(ART_COOLDOWN, 0);
                casting.markDirty();
                casting = null;
                // The next art waits 60 to 119 AI ticks.
                artCooldown = 60 + this.random.nextInt(60);
            }
            return;
        }
        if (artCooldown > 0) {
            artCooldown--;
            return;
        }
        // Without a visible, living target, the cooldown stays at 0 and the check repeats each
        // tick.
        if (target == null || !target.isAlive() || !this.hasLineOfSight(target)) return;
        double dist = this.distanceTo(target);
        List<ManasSkillInstance> ready = new ArrayList<>();
        for (ManasSkillInstance instance : io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(this)
                .getLearnedSkills()) {
            if (!org.cyvitix.fate_tensura_addon.ability.skill.unique.medb.MedbWarriors.isCombatArt(instance.getSkill())) {
                continue;
            }
            if (instance.onCoolDown(0) || !instance.canInteractSkill(this)) continue;
            // A skill counts as melee when its class package ends in ".melee". Melee arts need
            // distance under 4.5; others need more than 3 and less than 24, so at distance 4 both
            // kinds qualify.
            boolean melee = instance.getSkill().getClass().getPackageName().endsWith(".melee");
            if (melee ? dist < 4.5 : dist > 3 && dist < 24) ready.add(instance);
        }
        if (ready.isEmpty()) {
            // When no art fits the range, selection is retried after 10 ticks.
            artCooldown = 10;
            return;
        }
        casting = ready.get(this.random.nextInt(ready.size()));
        held = 0;
        // Five ticks are added to the configured charge, and the total is capped at 200.
        charge = Math.min(200, chargeTicks(casting.getSkill()) + 5);
        this.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        casting.onPressed(this, 0, 0);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Rising soldiers take only damage tagged as bypassing invulnerability.
        if (isEmerging() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurt(source, amount);
    }

    @Override
    public boolean isPushable() {
        return !isEmerging() && super.isPushable();
    }

    /**
     * Removes the soldier with a blood burst instead of dying, so no death handling or loot runs.
     * Owned blossoms are cleared first.
     */
    public void dissolve(ServerLevel level) {
        clearArtEntities();
        level.sendParticles(BLOOD, this.getX(), this.getY(0.5), this.getZ(),
                40, this.getBbWidth() * 0.4, this.getBbHeight() * 0.4, this.getBbWidth() * 0.4, 0.1);
        level.playSound(null, this.blockPosition(), SoundEvents.HONEY_BLOCK_BREAK,
                net.minecraft.sounds.SoundSource.NEUTRAL, 1f, 0.6f);
        this.discard();
    }

    @Override
    public void die(DamageSource source) {
        // Blossoms are cleared on the server before normal death handling runs.
        if (!this.level().isClientSide) clearArtEntities();
        super.die(source);
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(BLOOD, this.getX(), this.getY(0.5), this.getZ(),
                    30, 0.3, 0.5, 0.3, 0.1);
        }
    }

    @Override
    protected boolean shouldDropLoot() {
        // Summoned soldiers drop no loot and, below, no experience.
        return false;
    }

    @Override
    public boolean shouldDropExperience() {
        return false;
    }

    /**
     * Left empty because the SmartBrainLib brain supplies all behaviour.
     */
    @Override
    protected void registerGoals() {
    }

    @Override
    protected @NotNull net.minecraft.world.entity.ai.Brain.Provider<?> brainProvider() {
        return new SmartBrainProvider<>(this, true);
    }

    @Override
    public List<ExtendedSensor<BloodSoldierEntity>> getSensors() {
        // These sensors feed nearby living entities and the last attacker to the brain.
        return List.of(new NearbyLivingEntitySensor<>(), new HurtBySensor<>());
    }

    @Override
    public BrainActivityGroup<BloodSoldierEntity> getCoreTasks() {
        return BrainActivityGroup.coreTasks(
                new LookAtTarget<>(),
                new FloatToSurfaceOfFluid<>(),
                TensuraTamableEntity.getMoveToWalkTarget());
    }

    @Override
    public BrainActivityGroup<BloodSoldierEntity> getIdleTasks() {
        // When not fighting, the soldier follows its owner, looks for targets and looks around.
        // Unless ordered to sit, it either walks randomly or idles for 30 to 59 ticks.
        return BrainActivityGroup.idleTasks(
                new FollowOwner(),
                new TargetFinder(),
                new SetPlayerLookTarget<>(),
                new SetRandomLookTarget<>(),
                new OneRandomBehaviour<>(
                        new SetRandomWalkTarget<>(),
                        new Idle<BloodSoldierEntity>().runFor(entity -> entity.getRandom().nextInt(30, 60)))
                        .startCondition(entity -> !entity.isOrderedToSit()));
    }

    @Override
    public BrainActivityGroup<BloodSoldierEntity> getFightTasks() {
        // Drops invalid targets, walks toward the current one and strikes every 20 ticks.
        return BrainActivityGroup.fightTasks(
                new InvalidateAttackTarget<>(),
                new SetWalkTargetToAttackTarget<>(),
                new FirstApplicableBehaviour<>(
                        new ConditionlessAttack<BloodSoldierEntity>(20).requiresTarget().attackInterval(entity -> 20)
                                .attack(BloodSoldierEntity::strike)));
    }

    /**
     * The swing animation plays even when the target is out of reach; damage is dealt only within
     * melee range.
     */
    private static void strike(BloodSoldierEntity entity) {
        LivingEntity target = entity.getTarget();
        if (target == null) return;
        entity.swing(InteractionHand.MAIN_HAND);
        if (!entity.isWithinMeleeAttackRange(target)) return;
        entity.doHurtTarget(target);
    }

    private static class FollowOwner extends SubordinateFollowOwner<BloodSoldierEntity> {
    }

    private static class TargetFinder extends SetAttackTarget<BloodSoldierEntity> {
        TargetFinder() {
            super(false);
            // Picks the nearest living entity that shouldTarget accepts, inside a box grown by the
            // follow range (32 by default), or null when none qualifies.
            targetFinder(entity -> entity.level().getEntitiesOfClass(
                            LivingEntity.class,
                            entity.getBoundingBox().inflate(entity.getAttributeValue(Attributes.FOLLOW_RANGE)),
                            target -> entity.shouldTarget(entity, target, LivingEntity::canBeSeenAsEnemy)).stream()
                    .min((a, b) -> Double.compare(a.distanceToSqr(entity), b.distanceToSqr(entity)))
                    .orElse(null));
        }
    }
}
