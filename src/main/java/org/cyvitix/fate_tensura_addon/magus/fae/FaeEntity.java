/*
 * A tamable, GeckoLib-animated creature whose movement, sounds, prey choice, combat extras and
 * owner perks all branch on the FaeKind taken from its entity type. A wild one rolls a lineage and
 * a wanted offering. A player who hands over that offering is recorded in offeredBy, and the fae's
 * summoner can bind it outright as a subordinate through bindTo. Once owned, aiStep checks
 * subordinate upkeep every 20 ticks and gives the owner kind-specific aid. Unowned ones hunt
 * through SmartBrainLib tasks whose prey test is prey plus clanFoe. The lineage is synced to
 * clients, while want, offeredBy and pact persist only through save data.
 */
package org.cyvitix.fate_tensura_addon.magus.fae;

import io.github.manasmods.tensura.entity.ai.behaviour.TensuraBehaviourHelper;
import io.github.manasmods.tensura.entity.ai.behaviour.path.SubordinateFollowOwner;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.tslat.smartbrainlib.api.SmartBrainOwner;
import net.tslat.smartbrainlib.api.core.BrainActivityGroup;
import net.tslat.smartbrainlib.api.core.SmartBrainProvider;
import net.tslat.smartbrainlib.api.core.behaviour.FirstApplicableBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.OneRandomBehaviour;
import net.tslat.smartbrainlib.api.core.behaviour.custom.attack.AnimatableMeleeAttack;
import net.tslat.smartbrainlib.api.core.behaviour.custom.look.LookAtTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.misc.Idle;
import net.tslat.smartbrainlib.api.core.behaviour.custom.move.FloatToSurfaceOfFluid;
import net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetRandomWalkTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetWalkTargetToAttackTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.InvalidateAttackTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.SetRandomLookTarget;
import net.tslat.smartbrainlib.api.core.sensor.ExtendedSensor;
import net.tslat.smartbrainlib.api.core.sensor.vanilla.HurtBySensor;
import net.tslat.smartbrainlib.api.core.sensor.vanilla.NearbyLivingEntitySensor;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.cyvitix.fate_tensura_addon.magus.summoning.Familiars;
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
 * A fae creature. Its behaviour, sounds and animations depend on its {@link FaeKind}.
 */
public class FaeEntity extends TensuraTamableEntity implements GeoEntity, SmartBrainOwner<FaeEntity>, ISubordinate {

    /**
     * Synced lineage string, defined as "" in defineSynchedData. roll() treats empty as not yet
     * rolled. The value also feeds FaePacts.giftPower and the lineage translation key.
     */
    private static final EntityDataAccessor<String> LINEAGE =
            SynchedEntityData.defineId(FaeEntity.class, EntityDataSerializers.STRING);

    /**
     * Fixed at construction from the entity type, so one entity type always maps to one kind.
     */
    private final FaeKind kind;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * combatCooldowns() returns this array itself, not a copy, so a caller that writes into it
     * changes this fae's values.
     */
    private final int[] combatCooldowns = {60, 100, 200};

    /**
     * Built per instance from kind.id(), for example "animation.<id>.idle" played as a loop;
     * loop() switches between the two.
     */
    private final RawAnimation idle;
    private final RawAnimation move;

    /** What they currently ask for. Rolled when still empty. */
    private ItemStack want = ItemStack.EMPTY;
    /** The player whose offering was taken. */
    @Nullable private UUID offeredBy;
    /**
     * Set only by bindTo and readAdditionalSaveData. SUBORDINATE is the value that makes aiStep
     * charge upkeep.
     */
    private Pact pact = Pact.NONE;

    /** How the fae is bound to its owner. */
    public enum Pact { NONE, SUBORDINATE, FULL }

    public FaeEntity(EntityType<? extends FaeEntity> type, Level level) {
        super(type, level);
        // Must be assigned before the animations below, which read kind.id().
        this.kind = FaeKind.of(type);
        this.idle = RawAnimation.begin().thenLoop("animation." + kind.id() + ".idle");
        this.move = RawAnimation.begin().thenLoop("animation." + kind.id() + ".move");

        // Flying kinds swap in a flying move control and drop gravity; their flying navigation
        // comes from createNavigation.
        if (kind.flies()) {
            this.moveControl = new FlyingMoveControl(this, 20, true);
            setNoGravity(true);
        }
    }

    public int[] combatCooldowns() { return combatCooldowns; }
    public FaeKind kind() { return kind; }
    @Nullable public FaeClan clan() { return kind.clan(); }
    public String lineage() { return entityData.get(LINEAGE); }
    public Pact pact() { return pact; }
    @Nullable public UUID offeredBy() { return offeredBy; }

    // --- Data ---------------------------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The empty default is the marker roll() uses to pick a lineage.
        builder.define(LINEAGE, "");
    }

    /**
     * Tames the fae to the player under the given pact and makes the player its permanent owner.
     */
    public void bindTo(Player player, Pact how) {
        // The pact is stored before taming so it is already in place once the fae counts as tame.
        this.pact = how;
        tame(player);

        // The permanent owner is also written into Tensura's existence storage, and markDirty
        // flags that storage as changed.
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        existence.setPermanentOwner(player.getUUID());
        existence.markDirty();

        // Clearing the target stops any fight in progress, and setPersistenceRequired keeps the
        // bound fae from despawning.
        setTarget(null);
        setPersistenceRequired();
        SubordinateHelper.setFollow(this);

        // Clear slowness and weakness on binding.
        removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        removeEffect(MobEffects.WEAKNESS);
    }

    /**
     * Only fills what is still empty, so repeated calls from finalizeSpawn, the first tick and
     * interaction change nothing once rolled. The lineage is rolled first because the offering's
     * count depends on it.
     */
    private void roll() {
        if (lineage().isEmpty()) this.entityData.set(LINEAGE, kind.randomLineage(random));
        if (want.isEmpty()) {
            this.want = kind.randomOffering(random).stack();
            // Scale the asked amount by the lineage's gift power, capped at a full stack.
            int power = FaePacts.giftPower(lineage());
            // Example: a base offering of 4 with gift power 3 asks for 12; a base of 8 with power
            // 3 on a 16-size stack asks for 16, not 24. A product of zero gives a count that
            // ItemStack treats as empty, so the next roll() picks again.
            want.setCount(Math.min(want.getMaxStackSize(), want.getCount() * power));
        }
    }

    // --- Movement -----------------------------------------------------------------------

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Reads the kind from the type instead of the field because Mob's constructor calls
        // createNavigation before this class's constructor has assigned kind.
        if (FaeKind.of(getType()).flies()) {
            FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
            // Flying navigation floats and passes open doors but never opens them.
            nav.setCanOpenDoors(false);
            nav.setCanFloat(true);
            nav.setCanPassDoors(true);
            return nav;
        }
        return super.createNavigation(level);
    }

    /** Flying kinds take no fall damage. */
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return kind.flies() ? false : super.causeFallDamage(distance, multiplier, source);
    }

    // --- Birth --------------------------------------------------------------------------

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType reason, @Nullable SpawnGroupData data) {
        // Rolls before anything else so a fresh fae already has its lineage and wanted offering.
        roll();

        // Unique kinds are reported to FaeUniques at birth; die() reports them gone.
        if (kind.unique()) FaeUniques.born(level.getLevel().getServer(), this);

        // Companions are spawned with reason EVENT, so their own finalizeSpawn skips this branch
        // and cannot spawn further groups.
        if (kind == FaeKind.HUMAN_EATING_FAIRY && reason != MobSpawnType.EVENT) {
            // Spawn a small group of companions alongside it.
            for (int n = 2 + random.nextInt(3); n > 0; n--) {
                FaeEntity mate = kind.type().create(level.getLevel());
                if (mate != null) {
                    // Scattered by a gaussian offset horizontally and 0.5 to 1.5 blocks above this
                    // fae, with a random yaw.
                    mate.moveTo(getX() + random.nextGaussian(), getY() + 0.5 + random.nextDouble(),
                            getZ() + random.nextGaussian(), random.nextFloat() * 360f, 0f);
                    mate.finalizeSpawn(level, difficulty, MobSpawnType.EVENT, null);
                    // Companions are made persistent only when this fae carries the
                    // "fate_summoned_by" persistent tag.
                    if (this.getPersistentData().hasUUID("fate_summoned_by")) {
                        mate.setPersistenceRequired();
                    }
                    level.addFreshEntity(mate);
                }
            }
        }
        // The superclass runs last, after the lineage, want and companions are set up.
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    // --- The contract -------------------------------------------------------------------

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Already sworn: behaves like any tamed mob.
        if (isTame() || getOwnerUUID() != null) return super.mobInteract(player, hand);

        // The client only reports success; every check and state change happens on the server.
        if (level().isClientSide()) return InteractionResult.SUCCESS;

        // Ensures a wanted offering exists before it is compared or shown.
        roll();
        ItemStack held = player.getItemInHand(hand);
        Component name = getDisplayName();
        // UUID.equals returns false for null, so a fae with no recorded summoner never matches.
        boolean summoner = player.getUUID().equals(Familiars.summoner(this));

        // The summoner can keep it as a subordinate by shift-clicking with an empty hand.
        if (summoner && held.isEmpty() && player.isShiftKeyDown()) {
            // Binding happens before any offering check, so the summoner never needs to pay.
            bindTo(player, Pact.SUBORDINATE);
            ((ServerLevel) level()).sendParticles(ParticleTypes.ENCHANT, getX(), getY(0.6), getZ(),
                    30, 0.4, 0.5, 0.4, 0.4);
            player.displayClientMessage(Component.translatable("fate_tensura_addon.fae.kept", name,
                    kind.upkeep()).withStyle(ChatFormatting.LIGHT_PURPLE), false);
            return InteractionResult.CONSUME;
        }

        // Otherwise: the offering.
        if (player.getUUID().equals(offeredBy)) {
            // A player whose offering was already taken only gets an action-bar message and cannot
            // offer again.
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.fae.awaits_pact", name).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        } else if (ItemStack.isSameItem(held, want) && held.getCount() >= want.getCount()) {
            // Creative-mode players keep their items. Example: want 12 and holding 20 leaves 8.
            // The want itself is not cleared after being paid.
            if (!player.getAbilities().instabuild) held.shrink(want.getCount());
            // A different player who later pays the offering overwrites offeredBy.
            offeredBy = player.getUUID();
            setTarget(null);
            ((ServerLevel) level()).sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY(0.7),
                    getZ(), 12, 0.4, 0.4, 0.4, 0.0);
            level().playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.NEUTRAL, 1.2f, 1.4f);
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.fae.offering_taken", name).withStyle(ChatFormatting.GOLD), false);
        } else {
            // The summoner is additionally reminded of the shift-click option before the usual
            // request.
            if (summoner) {
                player.displayClientMessage(Component.translatable(
                        "fate_tensura_addon.fae.summoned_hint", name)
                        .withStyle(ChatFormatting.GRAY), false);
            }
            // A clanless kind shows the "none" clan text. The message lists the clan, the lineage,
            // and the count and name of the wanted item.
            player.displayClientMessage(Component.translatable("fate_tensura_addon.fae.asks",
                    name,
                    clan() == null
                            ? Component.translatable("fate_tensura_addon.fae.clan.none")
                            : Component.translatable("fate_tensura_addon.fae.clan." + clan().id()),
                    Component.translatable("fate_tensura_addon.fae.lineage." + lineage()),
                    want.getCount(), want.getHoverName()).withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
        // Every server-side path past the bound check consumes the interaction, even when nothing
        // was taken.
        return InteractionResult.CONSUME;
    }

    // --- Wild behaviour -----------------------------------------------------------------

    @Override
    public void aiStep() {
        super.aiStep();
        // All wild and owned behaviour below runs only on the server.
        if (!(level() instanceof ServerLevel level)) return;
        // A fae that reaches its first tick without having rolled still gets a lineage and want.
        if (tickCount == 1) roll();

        // Unique fae run their own combat routine against their target.
        LivingEntity foe = getTarget();
        // Runs every tick while the target lives, independent of the 20-tick gate below.
        if (kind.unique() && foe != null && foe.isAlive()) FaeCombat.tick(this, level, foe);

        // --- Owned fae serve their owner; subordinate pacts cost upkeep ------------------
        LivingEntity owner = getOwner();
        // Everything after this runs only once per 20 ticks and only with a living owner.
        if (owner == null || !owner.isAlive() || tickCount % 20 != 0) return;

        // Creative owners are exempt. When the energy check reports the owner as out of energy for
        // the kind's upkeep, the fae departs and gives no aid this tick.
        if (pact == Pact.SUBORDINATE && owner instanceof Player master
                && !master.isCreative() && EnergyHelper.isOutOfEnergy(master, 0, kind.upkeep())) {
            master.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.fae.upkeep_left", getDisplayName())
                    .withStyle(ChatFormatting.DARK_PURPLE), false);
            FaePacts.depart(this);
            return;
        }

        switch (kind) {
            case WIND_FAIRY -> {
                // 160 is a multiple of 20, so this fires every 8 seconds when the owner is within
                // 16 blocks. Example: with 20 max health the owner must be below 14 to get 6
                // health back.
                if (tickCount % 160 == 0 && owner.getHealth() < owner.getMaxHealth() * 0.7f
                        && distanceTo(owner) < 16) {
                    owner.heal(6f);
                    level.sendParticles(ParticleTypes.HEART, owner.getX(), owner.getY(1.0),
                            owner.getZ(), 4, 0.3, 0.3, 0.3, 0.0);
                    level.sendParticles(ParticleTypes.CLOUD, getX(), getY(0.5), getZ(), 6,
                            0.3, 0.3, 0.3, 0.02);
                }
            }
            case RAIN_FAIRY -> {
                // Shield the owner shortly after a mob hurt them.
                if (tickCount % 200 == 0 && owner.tickCount - owner.getLastHurtByMobTimestamp() < 200
                        && distanceTo(owner) < 16) {
                    owner.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, 0, false, true));
                    owner.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 160, 1, false, true));
                    level.sendParticles(ParticleTypes.FALLING_WATER, owner.getX(), owner.getY(1.6),
                            owner.getZ(), 30, 0.6, 0.2, 0.6, 0.0);
                }
            }
            case WING_FAIRY -> {
                // Nearby mobs that are hostile or target the owner glow.
                if (tickCount % 200 == 0) {
                    // Searches a box grown by 24 blocks around the owner and marks matches with
                    // Glowing for 120 ticks, without particles.
                    for (Mob e : level.getEntitiesOfClass(Mob.class, owner.getBoundingBox().inflate(24),
                            m -> m.getTarget() == owner || m instanceof Enemy)) {
                        e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 120, 0, false, false));
                    }
                }
            }
            default -> {}
        }
    }

    /** Mirror fairies sometimes ignore damage that does not bypass invulnerability and blink away. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // A 35% server-side roll. Damage tagged as bypassing invulnerability always proceeds to
        // the normal path.
        if (kind == FaeKind.MIRROR_FAIRY && !level().isClientSide()
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && random.nextFloat() < 0.35f) {
            ((ServerLevel) level()).sendParticles(ParticleTypes.END_ROD, getX(), getY(0.5), getZ(),
                    8, 0.3, 0.4, 0.3, 0.05);
            level().playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.NEUTRAL, 1f, 1.6f);

            Entity attacker = source.getEntity();
            // The blink happens only when the source has an entity; it lands 2.5 blocks away at a
            // random angle on the same height.
            if (attacker != null) {
                double angle = random.nextDouble() * Math.PI * 2;
                teleportTo(getX() + Math.cos(angle) * 2.5, getY(), getZ() + Math.sin(angle) * 2.5);
            }
            // Returning false means the hit is ignored entirely.
            return false;
        }

        // Checked after the mirror roll, so FaeCombat can cancel damage for any kind.
        if (FaeCombat.shrugs(this, source)) return false;

        // The reactions below run only when the superclass reports that damage was actually taken.
        boolean hurt = super.hurt(source, amount);
        // Unowned fae turn on whoever hurt them, passive ones included.
        if (hurt && getOwnerUUID() == null && source.getEntity() instanceof LivingEntity attacker
                && attacker != this && attacker.isAlive()
                && !(attacker instanceof Player p && (p.isCreative() || p.isSpectator()))) {
            // Both the vanilla target and the brain's target memory are set so the SmartBrain
            // fight tasks pick up the attacker.
            setTarget(attacker);
            BrainUtils.setTargetOfEntity(this, attacker);
        }
        // Nearby untamed fang fairies join in.
        if (hurt && kind == FaeKind.FANG_FAIRY && !isTame()
                && source.getEntity() instanceof LivingEntity fangAttacker
                && level() instanceof ServerLevel level) {
            // Searches a box grown by 16 blocks. The search also matches this fae, and tamed fang
            // fairies are left out.
            for (FaeEntity pack : level.getEntitiesOfClass(FaeEntity.class,
                    getBoundingBox().inflate(16),
                    f -> f.kind == FaeKind.FANG_FAIRY && !f.isTame())) {
                pack.setTarget(fangAttacker);
            }
        }
        return hurt;
    }

    // --- Death --------------------------------------------------------------------------

    @Override
    public void die(DamageSource source) {
        // The superclass handles death first; a unique kind is then released through FaeUniques on
        // the server.
        super.die(source);
        if (kind.unique() && level() instanceof ServerLevel level) {
            FaeUniques.gone(level.getServer(), this);
        }
    }

    // --- Attacks ------------------------------------------------------------------------

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // The extras apply only to a successful server-side hit on a living target.
        if (!hit || !(level() instanceof ServerLevel level)
                || !(target instanceof LivingEntity living)) return hit;

        // A 25% chance of a visual-only bolt, with a separate 6 lightning damage applied directly.
        if (kind == FaeKind.BLACK_DOG && random.nextFloat() < 0.25f) {
            LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
            if (bolt != null) {
                bolt.moveTo(living.getX(), living.getY(), living.getZ());
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
            }
            living.hurt(damageSources().lightningBolt(), 6f);
        }

        // Heals 2 on every landed hit.
        if (kind == FaeKind.HUMAN_EATING_FAIRY) heal(2f);
        // Checked after the extra lightning, so a kill by either the hit or the bolt counts.
        // Example: 40 max health heals 12.
        if (kind == FaeKind.BLACK_DOG && !living.isAlive()) {
            heal(getMaxHealth() * 0.3f);
            level.sendParticles(ParticleTypes.SCULK_SOUL, living.getX(), living.getY(0.5), living.getZ(),
                    8, 0.3, 0.3, 0.3, 0.02);
        }
        return hit;
    }

    // --- Prey ---------------------------------------------------------------------------

    // Only wild, unowned fae pick prey.
    private boolean prey(LivingEntity e) {
        // Owned or tamed fae never pick prey, even rival clans.
        if (isTame() || getOwnerUUID() != null) return false;
        // Tested before the hostility check, so passive kinds still hunt rival clans.
        if (clanFoe(e)) return true;
        if (!kind.hostile()) return false;
        // The player who gave the offering, and creative or spectator players, are spared by
        // hostile kinds.
        if (e instanceof Player p && (p.getUUID().equals(offeredBy) || p.isCreative() || p.isSpectator())) {
            return false;
        }
        if (kind == FaeKind.HUMAN_EATING_FAIRY) {
            return e instanceof Player || e instanceof AbstractVillager;
        }
        if (kind == FaeKind.BLACK_DOG) {
            // Black dogs also hunt other fae, except other black dogs and members of the King
            // clan.
            return e instanceof Player || e instanceof AbstractVillager
                    || e instanceof FaeEntity f && f.kind != FaeKind.BLACK_DOG
                        && f.kind.clan() != FaeClan.KING;
        }
        // Any other hostile kind picks no prey apart from clan foes.
        return false;
    }

    // Wild fae of another clan are foes; the Rain and Mirror clans have none.
    private boolean clanFoe(LivingEntity e) {
        FaeClan mine = kind.clan();
        // Clanless, Rain and Mirror fae never count anyone as a clan foe.
        if (mine == null || mine == FaeClan.RAIN || mine == FaeClan.MIRROR) return false;
        // Only living, wild fae with a different non-null clan qualify.
        return e instanceof FaeEntity other
                && other.getOwnerUUID() == null && !other.isTame()
                && other.kind.clan() != null && other.kind.clan() != mine
                && other.isAlive();
    }

    // --- AI -----------------------------------------------------------------------------

    @Override
    protected Brain.Provider<?> brainProvider() {
        // The provider builds the brain from the sensor and task getters below.
        return new SmartBrainProvider<>(this);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The brain is ticked on every server AI step, after the superclass's step.
        this.tickBrain(this);
    }

    @Override
    public List<? extends ExtendedSensor<? extends FaeEntity>> getSensors() {
        // These sensors supply the nearby-entity and hurt-by memories the target tasks use.
        return ObjectArrayList.of(new NearbyLivingEntitySensor(), new HurtBySensor());
    }

    @Override
    public BrainActivityGroup<? extends FaeEntity> getCoreTasks() {
        // Core tasks run in every activity: surfacing in fluids, looking at the target and walking
        // to the walk target.
        return BrainActivityGroup.coreTasks(new FloatToSurfaceOfFluid(), new LookAtTarget(),
                TensuraTamableEntity.getMoveToWalkTarget());
    }

    @Override
    public BrainActivityGroup<? extends FaeEntity> getIdleTasks() {
        // FirstApplicableBehaviour tries its entries in order and runs the first that can start.
        // Wandering to a position is limited to owned fae, then prey targeting, following the
        // owner and a random look. Separately, one random pick between a random walk and idling
        // for 30 to 59 ticks runs only while the fae is not ordered to sit.
        return BrainActivityGroup.idleTasks(
                new FirstApplicableBehaviour<FaeEntity>(
                TensuraBehaviourHelper.getMoveToWanderPos().startCondition(e -> e.getOwnerUUID() != null),
                TensuraBehaviourHelper.getPreyTargeting(this, this::prey),
                new SubordinateFollowOwner(),
                new SetRandomLookTarget<>()),
                new OneRandomBehaviour<>(
				new SetRandomWalkTarget<>(),
                new Idle<FaeEntity>().runFor(e -> e.getRandom().nextInt(30, 60))
				).startCondition(e -> !e.isOrderedToSit())
        );
    }

	@Override
    public BrainActivityGroup<? extends FaeEntity> getFightTasks() {
        // The fight tasks drop an invalid target, walk to the target at 1.3 speed, and melee with
        // the hit landing 3 ticks into the swing. Spriggans wait 30 ticks between attacks and
        // others 20.
        return BrainActivityGroup.fightTasks(
                new InvalidateAttackTarget<>(),
                new SetWalkTargetToAttackTarget<FaeEntity>().speedMod((e, t) -> 1.3F),
                new AnimatableMeleeAttack<>(3).attackInterval(e -> kind == FaeKind.SPRIGGAN ? 30 : 20)
        );
    }

    // --- Persistence --------------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Written even when empty; an empty lineage is rolled again on load.
        tag.putString("Lineage", lineage());
        if (!want.isEmpty()) {
            // Stored as registry id plus count. An empty want writes nothing, so roll() picks a
            // new one later.
            tag.putString("Want", BuiltInRegistries.ITEM.getKey(want.getItem()).toString());
            tag.putInt("WantCount", want.getCount());
        }
        if (offeredBy != null) tag.putUUID("OfferedBy", offeredBy);
        // Stored by enum name; readAdditionalSaveData turns an unknown name back into NONE.
        tag.putString("Pact", pact.name());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag reads as "", which roll() later replaces.
        entityData.set(LINEAGE, tag.getString("Lineage"));
        if (tag.contains("Want")) {
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("Want"));
            // The count is floored at 1. An id that cannot be parsed leaves want as it was.
            if (id != null) want = new ItemStack(BuiltInRegistries.ITEM.get(id),
                    Math.max(1, tag.getInt("WantCount")));
        }
        // Cleared when the tag is absent, so reloading never keeps a stale value.
        offeredBy = tag.hasUUID("OfferedBy") ? tag.getUUID("OfferedBy") : null;
        try { pact = tag.contains("Pact") ? Pact.valueOf(tag.getString("Pact")) : Pact.NONE; }
        catch (IllegalArgumentException ignored) { pact = Pact.NONE; }
    }

    /**
     * Fae never breed.
     */
    @Nullable @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) { return null; }

    /**
     * No item counts as food.
     */
    @Override
    public boolean isFood(ItemStack stack) { return false; }

    // --- Sound --------------------------------------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() {
        // Kinds not listed chime like an amethyst block.
        return switch (kind) {
            case BLACK_DOG -> SoundEvents.WOLF_GROWL;
            case FANG_FAIRY -> SoundEvents.WOLF_AMBIENT;
            case SPRIGGAN -> SoundEvents.STONE_STEP;
            case HUMAN_EATING_FAIRY -> SoundEvents.BEE_LOOP_AGGRESSIVE;
            case EARTH_FAIRY -> SoundEvents.VILLAGER_AMBIENT;
            default -> SoundEvents.AMETHYST_BLOCK_CHIME;
        };
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        // Kinds not listed use the allay hurt sound.
        return switch (kind) {
            case BLACK_DOG, FANG_FAIRY -> SoundEvents.WOLF_HURT;
            case SPRIGGAN -> SoundEvents.STONE_BREAK;
            default -> SoundEvents.ALLAY_HURT;
        };
    }

    @Override
    protected SoundEvent getDeathSound() {
        // Kinds not listed use the allay death sound.
        return switch (kind) {
            case BLACK_DOG, FANG_FAIRY -> SoundEvents.WOLF_DEATH;
            case SPRIGGAN -> SoundEvents.STONE_BREAK;
            default -> SoundEvents.ALLAY_DEATH;
        };
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Flying kinds make no step sounds.
        if (!kind.flies()) super.playStepSound(pos, state);
    }

    // --- Animation ----------------------------------------------------------------------

    private PlayState loop(AnimationState<FaeEntity> state) {
        // Loops the move animation while moving and the idle animation otherwise.
        return state.setAndContinue(state.isMoving() ? move : idle);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named "loop" blends between animations over 4 ticks.
        controllers.add(new AnimationController<>(this, "loop", 4, this::loop));
    }

    /**
     * Returns the per-instance cache created with GeckoLibUtil.
     */
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
