/*
 * Runs a tamed steam-worker mob on the Tensura humanoid base, serving an owner in one of four
 * roles: following, working or guarding a working station, or couriering for an Angrboda engine.
 * Role changes go through postTo and leaveStation, which keep role, station, home restriction and
 * working flag in step. Every goal reads the shared role, station and hub fields to decide whether
 * it may run. The server tick re-checks the post, drives rail travel through RailJourney, unloads
 * cargo at the station and sweeps up nearby drops. Grade is synced to clients and sets stats and
 * chest size, the synced working flag drives the arm animation, and role, station, hub and grade
 * are saved to NBT.
 */
package org.cyvitix.fate_tensura_addon.entity;

import io.github.manasmods.tensura.entity.ai.navigator.SwimmableGroundNavigation;
import io.github.manasmods.tensura.entity.template.TensuraHumanoidEntity;
import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.block.steam.AngrbodaBlock;
import org.cyvitix.fate_tensura_addon.block.steam.AngrbodaBlockEntity;
import org.cyvitix.fate_tensura_addon.block.steam.AngrbodaPartBlock;
import org.cyvitix.fate_tensura_addon.block.steam.LocomotiveDepotBlock;
import org.cyvitix.fate_tensura_addon.block.steam.LocomotiveDepotPartBlock;
import org.cyvitix.fate_tensura_addon.block.steam.SteamPlatformBlock;
import org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlock;
import org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlockEntity;
import org.cyvitix.fate_tensura_addon.mixin.MobTargetAccessor;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class HelterSkelterEntity extends TensuraHumanoidEntity implements GeoEntity {
    public static final int GUARD_RADIUS = 12;
    /**
     * Radius in blocks of the home restriction that postTo places around the station, and only for
     * WORK ants.
     */
    public static final int WORK_RADIUS = 10;
    /**
     * Holds the same key that isRoaming reads from the entity's persistent data.
     */
    public static final String TEMPORARY_KEY = "fate_steam_marble";

    /** Stat tiers: health, attack, armour, speed and work pace. */
    public enum Grade {
        /**
         * Grade ordinals are what get synced and saved, so reordering these constants changes the
         * grade of existing ants. getChestSlots turns ordinals 0, 1 and 2 into 9, 18 and 27 slots.
         */
        BRONZE(60D, 8D, 6D, 0.27D, 24),
        SILVER(120D, 14D, 10D, 0.29D, 14),
        GOLD(220D, 22D, 14D, 0.31D, 8);

        public final double health;
        public final double attack;
        public final double armor;
        public final double speed;
        public final int workTicks;

        Grade(double health, double attack, double armor, double speed, int workTicks) {
            this.health = health;
            this.attack = attack;
            this.armor = armor;
            this.speed = speed;
            this.workTicks = workTicks;
        }

        /**
         * Clamps the index into range before the array lookup, so a corrupt or stale value never
         * throws. For example, -1 gives BRONZE and 7 gives GOLD.
         */
        public static Grade of(int ordinal) {
            return values()[Math.max(0, Math.min(values().length - 1, ordinal))];
        }
    }

    /** What the ant is given to do — it runs the workplace, or stands by the owner. */
    public enum Role {
        /**
         * A COURIER's station is an engine position: the tick check expects an AngrbodaBlockEntity
         * there, not a working station.
         */
        FOLLOW, WORK, GUARD, COURIER
    }

    /** What the ant may be wielding: a job tool or a weapon. */
    public enum Tool {
        NONE, BLADE, DRILL, CHAINSAW, TRACTOR, GUN;

        /**
         * NONE is neither a job tool nor a weapon. This is how mobInteract tells an item that is
         * not a kit.
         */
        public boolean isJobTool() {
            return this == DRILL || this == CHAINSAW || this == TRACTOR;
        }

        public boolean isWeapon() {
            return this == BLADE || this == GUN;
        }

        /**
         * The specific steam items are tested first, then the sword and axe tags. An empty stack
         * or any other item maps to NONE.
         */
        public static Tool of(ItemStack stack) {
            if (stack.isEmpty()) return NONE;
            if (stack.is(Fate_tensura_addon.STEAM_DRILL.get())) return DRILL;
            if (stack.is(Fate_tensura_addon.STEAM_CHAINSAW.get())) return CHAINSAW;
            if (stack.is(Fate_tensura_addon.STEAM_TRACTOR.get())) return TRACTOR;
            if (stack.is(Fate_tensura_addon.STEAM_GUN.get())) return GUN;
            if (stack.is(Fate_tensura_addon.STEAM_POWER_SWORD.get())
                    || stack.is(ItemTags.SWORDS) || stack.is(ItemTags.AXES)) {
                return BLADE;
            }
            return NONE;
        }
    }

    /**
     * Holds the grade as an ordinal int. Readers go through Grade.of, so an out-of-range value
     * clamps instead of failing.
     */
    private static final EntityDataAccessor<Integer> GRADE =
            SynchedEntityData.defineId(HelterSkelterEntity.class, EntityDataSerializers.INT);

    /** Mirrors the job's working state, so every client can play the work animation. */
    private static final EntityDataAccessor<Boolean> WORKING =
            SynchedEntityData.defineId(HelterSkelterEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Looped by the arm controller for as long as the synced WORKING flag is true.
     */
    private static final RawAnimation WORK = RawAnimation.begin().thenLoop("work");

    /**
     * Starts as FOLLOW. It is saved as an ordinal and only changed by postTo and leaveStation.
     */
    private Role role = Role.FOLLOW;
    /**
     * For WORK and GUARD this is a working station position, and for COURIER an engine position.
     * leaveStation sets it to null.
     */
    @Nullable
    private BlockPos station;

    /** The Angrboda engine this ant belongs to. */
    @Nullable
    private BlockPos hub;
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    /**
     * GeckoLib animation state for this entity, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Handles the ant's rail travel. */
    private final RailJourney journey = new RailJourney(this);

    /**
     * Marks the ant as persistent so it is kept rather than despawned. The main-hand drop chance
     * is set above 1 so the fitted tool comes back on death.
     */
    public HelterSkelterEntity(EntityType<? extends HelterSkelterEntity> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
        this.setDropChance(EquipmentSlot.MAINHAND, 2.0F);
    }

    /**
     * Registers BRONZE stats as the defaults. setGrade later overwrites the base values for other
     * grades, while knockback resistance, follow range and step height stay fixed for every grade.
     */
    public static AttributeSupplier.Builder createAttributes() {
        Grade g = Grade.BRONZE;
        return TensuraTamableEntity.setAttributes()
                .add(Attributes.MAX_HEALTH, g.health)
                .add(Attributes.ATTACK_DAMAGE, g.attack)
                .add(Attributes.ARMOR, g.armor)
                .add(Attributes.MOVEMENT_SPEED, g.speed)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A default of 0 is BRONZE, which matches the attribute defaults registered in
        // createAttributes.
        builder.define(GRADE, 0);
        builder.define(WORKING, false);
    }

    public Grade getGrade() {
        return Grade.of(this.entityData.get(GRADE));
    }

    /**
     * Health is set after the max-health base so that getMaxHealth already reflects the new grade.
     * For example, promoting to SILVER leaves the ant at 120 health.
     */
    public void setGrade(Grade grade) {
        this.entityData.set(GRADE, grade.ordinal());
        this.setBase(Attributes.MAX_HEALTH, grade.health);
        this.setBase(Attributes.ATTACK_DAMAGE, grade.attack);
        this.setBase(Attributes.ARMOR, grade.armor);
        this.setBase(Attributes.MOVEMENT_SPEED, grade.speed);
        this.setHealth(this.getMaxHealth());
    }

    /**
     * An attribute this entity lacks is skipped silently rather than throwing.
     */
    private void setBase(Holder<Attribute> attribute, double value) {
        AttributeInstance instance = this.getAttribute(attribute);
        if (instance != null) instance.setBaseValue(value);
    }

    /** Ants tagged in their persistent data roam free instead of serving. */
    public boolean isRoaming() {
        // A roaming ant passes on player interaction, does not loot, follow or idle, and scans 48
        // blocks for hostiles instead of 16.
        return this.getPersistentData().getBoolean("fate_steam_marble");
    }

        public Role getRole() {
        return this.role;
    }

    @Nullable
    public BlockPos getStation() {
        return this.station;
    }

        public Tool getTool() {
        // Derived from the main-hand item on every call, so fitting a new item changes the tool at
        // once with no cached state.
        return Tool.of(this.getMainHandItem());
    }

        public boolean isWorking() {
        return this.entityData.get(WORKING);
    }

    public void setWorking(boolean working) {
        // The arm animation controller reads this flag on clients.
        if (this.isWorking() != working) this.entityData.set(WORKING, working);
    }

    /** The engine this ant belongs to; saved with the entity. */
    public void setHub(@Nullable BlockPos hub) {
        // No lookup happens here. engine() and die() resolve the position to a block entity when
        // they need it.
        this.hub = hub;
    }

    /** Ground navigation that refuses to path over machine blocks. */
    @Override
    protected PathNavigation createNavigation(Level level) {
        // Uses an anonymous navigation whose path finder swaps in MachineAvoidingEvaluator. Door
        // passing is set on that fresh evaluator because it replaces the default one.
        SwimmableGroundNavigation navigation = new SwimmableGroundNavigation(this, level) {
            @Override
            protected PathFinder createPathFinder(int maxVisitedNodes) {
                this.nodeEvaluator = new MachineAvoidingEvaluator();
                this.nodeEvaluator.setCanPassDoors(true);
                return this.createSmoothPathFinder(this.nodeEvaluator, maxVisitedNodes);
            }
        };
        navigation.setCanFloat(true);
        navigation.setCanPassDoors(true);
        return navigation;
    }

    /** Every steam building: a station or its platform, the engine, the depot. */
    public static boolean isMachine(BlockState state) {
        // Covers six block classes. The path evaluator uses it to keep ants off steam buildings.
        Block block = state.getBlock();
        return block instanceof WorkingStationBlock
                || block instanceof SteamPlatformBlock
                || block instanceof AngrbodaBlock
                || block instanceof AngrbodaPartBlock
                || block instanceof LocomotiveDepotBlock
                || block instanceof LocomotiveDepotPartBlock;
    }

    /** Treats any spot standing on a machine block as blocked. */
    private static final class MachineAvoidingEvaluator extends WalkNodeEvaluator {
        @Override
        public PathType getPathType(PathfindingContext context, int x, int y, int z) {
            // Tests the block under the node, so a node whose floor is a machine block is rejected
            // before vanilla classification runs.
            if (HelterSkelterEntity.isMachine(context.getBlockState(new BlockPos(x, y - 1, z)))) {
                return PathType.BLOCKED;
            }
            return super.getPathType(context, x, y, z);
        }
    }

    public RailJourney journey() {
        return this.journey;
    }

    /** The engine this ant serves: its hub, a courier's station, or its working station's hub. */
    @Nullable
    public AngrbodaBlockEntity engine() {
        // Resolution order is the hub first, then a courier's station (itself an engine), then the
        // hub recorded by the working station. For example, a worker with no hub posted at station
        // S, whose hub is H, resolves to the engine at H.
        AngrbodaBlockEntity engine = AngrbodaBlockEntity.at(this.level(), this.hub);
        if (engine == null && this.role == Role.COURIER) engine = AngrbodaBlockEntity.at(this.level(), this.station);
        if (engine == null && this.station != null) {
            WorkingStationBlockEntity post = WorkingStationBlockEntity.at(this.level(), this.station);
            if (post != null) engine = AngrbodaBlockEntity.at(this.level(), post.getHub());
        }
        return engine;
    }

    /** Carried goods — the inventory slots after the misc slots. */
    public int cargoSize() {
        // Cargo is every slot after the misc slots, and the result is clamped at zero. For
        // example, a 36-slot container with 9 misc slots gives 27 cargo slots; with no inventory
        // the result is 0.
        return this.inventory == null ? 0 : Math.max(0, this.inventory.getContainerSize() - this.getMiscSlots());
    }

    /**
     * The index is relative to the cargo area and is offset past the misc slots, so callers keep
     * it within 0 to cargoSize() - 1.
     */
    public ItemStack getCargo(int i) {
        return this.inventory.getItem(this.getMiscSlots() + i);
    }

    public void setCargo(int i, ItemStack stack) {
        this.inventory.setItem(this.getMiscSlots() + i, stack);
    }

    public boolean hasCargo() {
        for (int i = 0; i < this.cargoSize(); i++) {
            if (!this.getCargo(i).isEmpty()) return true;
        }
        return false;
    }

    /**
     * Counts only empty slots, so partly filled stacks count as full. lootInSight stops scanning
     * once this reaches 0, even when a drop could still merge.
     */
    public int freeCargoSlots() {
        int free = 0;
        for (int i = 0; i < this.cargoSize(); i++) {
            if (this.getCargo(i).isEmpty()) free++;
        }
        return free;
    }

    /** Packs a stack into the chest, returning whatever did not fit. */
    public ItemStack addCargo(ItemStack stack) {
        // Works on a copy, so the caller's stack is untouched and comparing counts afterwards
        // shows what fit. The first empty slot takes the whole remainder and ends the loop.
        // Matching partial stacks met before it are topped up first. For example, 20 cobblestone
        // against slot 0 holding 60/64 and an empty slot 1 moves 4 into slot 0 and stores 16 in
        // slot 1, returning EMPTY.
        ItemStack left = stack.copy();
        for (int i = 0; i < this.cargoSize() && !left.isEmpty(); i++) {
            ItemStack here = this.getCargo(i);
            if (here.isEmpty()) {
                this.setCargo(i, left);
                return ItemStack.EMPTY;
            }
            if (ItemStack.isSameItemSameComponents(here, left) && here.getCount() < here.getMaxStackSize()) {
                int moved = Math.min(left.getCount(), here.getMaxStackSize() - here.getCount());
                // Grows the slot's own stack, then writes it back through setCargo so the
                // container sees the change.
                here.grow(moved);
                left.shrink(moved);
                this.setCargo(i, here);
            }
        }
        return left;
    }

    /** Teleports to the nearest dry, solid-floored, free spot within `radius` of `pos`. */
    public void hopNear(BlockPos pos, int radius) {
        // Scans a (2r+1) by 5 by (2r+1) box from two blocks below to two above and keeps the
        // closest spot by squared distance. For example, radius 3 checks 245 positions.
        // immutable() is needed because betweenClosed reuses one mutable position while iterating.
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-radius, -2, -radius),
                pos.offset(radius, 2, radius))) {
            if (this.level().getFluidState(p).isEmpty()
                    && this.level().getBlockState(p.below()).isFaceSturdy(this.level(), p.below(), Direction.UP)
                    && this.level().noCollision(this,
                        this.getDimensions(this.getPose()).makeBoundingBox(p.getX() + 0.5, p.getY(), p.getZ() + 0.5))) {
                double d = p.distSqr(pos);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = p.immutable();
                }
            }
        }
        // With no valid spot the ant stays put and no particles are shown.
        if (best == null) return;
        if (this.level() instanceof ServerLevel server) {
            // The puff is sent at the old position, before the teleport moves the ant.
            server.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY() + 1.0D, this.getZ(), 8, 0.3D, 0.5D, 0.3D, 0.02D);
        }
        this.teleportTo(best.getX() + 0.5D, best.getY(), best.getZ() + 0.5D);
        // Drops the path planned from the old position so the ant does not walk back along it.
        this.getNavigation().stop();
    }

    /** Posts the ant to a station; workers are kept within WORK_RADIUS of it. */
    public void postTo(BlockPos pos, Role newRole) {
        // Guards and couriers get no home restriction, so they can range beyond WORK_RADIUS. Also
        // clears the path and target so the ant starts its new post fresh. readAdditionalSaveData
        // also calls this to restore a post on load.
        this.role = newRole;
        this.station = pos.immutable();
        if (newRole == Role.WORK) this.restrictTo(this.station, WORK_RADIUS);
        else this.clearRestriction();
        this.getNavigation().stop();
        this.setTarget(null);
    }

    /**
     * Does not tell the station anything; quitStation does that before calling this. Clearing the
     * working flag stops the work animation on clients.
     */
    public void leaveStation() {
        this.role = Role.FOLLOW;
        this.station = null;
        this.clearRestriction();
        this.setWorking(false);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Roaming ants swallow the interaction before any other check.
        if (this.isRoaming()) return InteractionResult.PASS;
        ItemStack held = player.getItemInHand(hand);
        Tool tool = Tool.of(held);
        // Falls through to the base interaction for non-owners, sneaking players and any item that
        // is not a kit.
        if (!this.isOwnedBy(player) || player.isSecondaryUseActive() || tool == Tool.NONE) return super.mobInteract(player, hand);
        if (!this.level().isClientSide) {
            // Keeps a reference to the old tool before fit replaces it, so it can be handed back.
            ItemStack fitted = this.getMainHandItem();
            // Fits a one-item copy. The player's stack shrinks unless they are in creative mode,
            // and the old tool goes to their inventory, or drops at the ant if the inventory is
            // full.
            this.fit(held.copyWithCount(1));
            if (!player.getAbilities().instabuild) held.shrink(1);
            if (!fitted.isEmpty() && !player.getInventory().add(fitted)) this.spawnAtLocation(fitted);
            // Checks right after fitting, so a tool the job rejects dismisses the ant at once
            // instead of at the next 20-tick check.
            this.checkPost();
            this.playSound(SoundEvents.IRON_TRAPDOOR_CLOSE, 0.8F, 1.0F);
            if (this.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY() + 1.0D, this.getZ(), 6, 0.3D, 0.3D, 0.3D, 0.02D);
            }
        }
        // Reports success on both sides, so the client plays the hand swing while the server does
        // the work.
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    /** Fits a kit: the visible slot and the inventory copy always agree. */
    public void fit(ItemStack tool) {
        if (this.inventory != null) {
            this.inventory.setItem(this.getSlotId(EquipmentSlot.MAINHAND), tool);
        }
        this.setItemSlot(EquipmentSlot.MAINHAND, tool);
    }

    /** Quits the station when the fitted tool no longer suits the post's job. */
    private void checkPost() {
        // Followers have no post to check.
        if (this.role == Role.FOLLOW) return;
        WorkingStationBlockEntity post = WorkingStationBlockEntity.at(this.level(), this.station);
        // If the station block entity is missing nothing happens here; the 40-tick check in tick
        // handles a vanished station.
        if (post != null && !post.job().canPost(this.getTool(), this.role)) this.quitStation();
    }

    /** Guards and couriers pick up loot, unless roaming. */
    public boolean loots() {
        // Workers and followers never loot.
        return (this.role == Role.GUARD || this.role == Role.COURIER) && !this.isRoaming();
    }

    /** Lifts nearby drops into the cargo, taking only what fits. */
    private void sweep(double radius) {
        for (ItemEntity item : this.level().getEntitiesOfClass(ItemEntity.class,
                this.getBoundingBox().inflate(radius), e -> e.isAlive() && !e.hasPickUpDelay())) {
            ItemStack left = this.addCargo(item.getItem());
            if (left.getCount() == item.getItem().getCount()) continue; // nothing of it fit
            this.take(item, item.getItem().getCount() - left.getCount());
            if (left.isEmpty()) item.discard();
            else item.setItem(left);
        }
    }

    /** Horizontal reach when scanning for loot. */
    public static final double LOOT_RADIUS = 10.0D;

    /** The nearest loot worth walking to; guards ignore drops far from their station. */
    @Nullable
    private ItemEntity lootInSight() {
        // With no empty cargo slot the scan is skipped entirely.
        if (this.freeCargoSlots() == 0) return null;
        ItemEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (ItemEntity item : this.level().getEntitiesOfClass(ItemEntity.class,
                this.getBoundingBox().inflate(LOOT_RADIUS, 4.0D, LOOT_RADIUS),
                e -> e.isAlive() && !e.hasPickUpDelay())) {
            // For a posted guard, drops more than 16 blocks from the station centre are ignored.
            // Distance is still measured from the ant itself.
            if (this.role == Role.GUARD && this.station != null
                    && item.distanceToSqr(this.station.getCenter()) > 16.0D * 16.0D) continue;
            double d = this.distanceToSqr(item);
            if (d < bestDistance) {
                bestDistance = d;
                best = item;
            }
        }
        return best;
    }

    /** Walks to visible loot and sweeps it up. */
    private final class LootGoal extends Goal {
        @Nullable
        private ItemEntity item;
        private int ticks;

        LootGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (!HelterSkelterEntity.this.loots() || HelterSkelterEntity.this.getTarget() != null
                    || HelterSkelterEntity.this.tickCount % 20 != 0) return false;
            this.item = HelterSkelterEntity.this.lootInSight();
            return this.item != null;
        }

        @Override
        public boolean canContinueToUse() {
            return this.item != null && this.item.isAlive() && HelterSkelterEntity.this.getTarget() == null
                    && this.ticks < 200 && HelterSkelterEntity.this.distanceToSqr(this.item) < 14.0D * 14.0D;
        }

        @Override
        public void start() {
            this.ticks = 0;
        }

        @Override
        public void tick() {
            if (this.item == null) return;
            this.ticks++;
            // Re-paths every 10 ticks, at ticks 1, 11, 21 and so on, so a drifting drop is
            // followed.
            if (this.ticks % 10 == 1) HelterSkelterEntity.this.getNavigation().moveTo(this.item, 1.1D);
            // Within 2 blocks it sweeps a 1.5 radius, which also lifts neighbouring drops.
            // Clearing the item makes canContinueToUse end the goal.
            if (HelterSkelterEntity.this.distanceToSqr(this.item) < 4.0D) {
                HelterSkelterEntity.this.sweep(1.5D);
                this.item = null;
            }
        }

        @Override
        public void stop() {
            this.item = null;
            HelterSkelterEntity.this.getNavigation().stop();
        }
    }

    /** Unloads the cargo into the station when within six blocks of it. */
    private void unloadAtPost() {
        // Only workers and guards with a station unload, and only when holding cargo within 6
        // blocks of the station. tick calls this every 100 ticks, and ReturnToPostGoal brings
        // cargo-laden guards within range.
        if ((this.role != Role.WORK && this.role != Role.GUARD) || this.station == null || !this.hasCargo()
                || this.distanceToSqr(this.station.getCenter()) > 6.0D * 6.0D) return;
        WorkingStationBlockEntity post = WorkingStationBlockEntity.at(this.level(), this.station);
        if (post == null) return;
        for (int i = 0; i < this.cargoSize(); i++) {
            // insert returns what the station could not take, and that remainder is put back in
            // the same slot.
            if (!this.getCargo(i).isEmpty()) this.setCargo(i, post.insert(this.getCargo(i)));
        }
    }

    /** The chest grows by nine slots per grade. */
    public int getChestSlots() {
        // Grade ordinals 0, 1 and 2 give 9, 18 and 27 slots.
        return 9 * (this.getGrade().ordinal() + 1);
    }

    @Override
    public boolean canTrample(BlockState state, BlockPos pos, float fallDistance) {
        // Farmland and other trampleable blocks are never trampled by the ant.
        return false;
    }

    @Override
    public boolean canSleep() {
        return false;
    }

    /**
     * Unlike leaveStation, also removes this ant's UUID from the station's worker list when the
     * station still exists.
     */
    private void quitStation() {
        WorkingStationBlockEntity post = WorkingStationBlockEntity.at(this.level(), this.station);
        if (post != null) post.removeWorker(this.getUUID());
        this.leaveStation();
    }

    /** Followers always fight for the owner; guards only while the owner is near their post. */
    private boolean fightsForOwner() {
        // Workers and couriers never join the owner-retaliation goals, though HurtByTargetGoal
        // still lets them strike back. A guard helps only while the owner is within 20 blocks of
        // its station.
        if (this.role == Role.FOLLOW) return true;
        LivingEntity owner = this.getOwner();
        return this.role == Role.GUARD && this.station != null && owner != null
                && owner.distanceToSqr(this.station.getCenter()) < 20.0D * 20.0D;
    }

    /** A target the base class refused is forced through, unless the owner must not be attacked by it. */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // When the base call did not take the target, a server-side call on a living target writes
        // the field directly through the mixin accessor. This happens when the ant has no owner,
        // or when wantsToAttack allows the target.
        super.setTarget(target);
        if (target != null && this.getTarget() != target && !this.level().isClientSide && target.isAlive()) {
            LivingEntity owner = this.getOwner();
            if (owner == null || this.wantsToAttack(target, owner)) {
                ((MobTargetAccessor) this).fate$setTarget(target);
            }
        }
    }

    /** Suffocation deals no damage; an unmounted ant steps out of the wall instead. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Returning false means no damage is taken. A ridden ant just stays in place.
        if (source.is(DamageTypes.IN_WALL)) {
            if (!this.isPassenger()) this.stepOutOfWall();
            return false;
        }
        return super.hurt(source, amount);
    }

    /**
     * Searches a 7 by 6 by 7 box, from two blocks below to three above, and teleports to the
     * nearest spot with a sturdy floor and room for the ant. Unlike hopNear it does not check for
     * fluids. With no spot found the ant stays where it is.
     */
    private void stepOutOfWall() {
        BlockPos from = this.blockPosition();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(from.offset(-3, -2, -3), from.offset(3, 3, 3))) {
            if (!this.level().getBlockState(p.below()).isFaceSturdy(this.level(), p.below(), Direction.UP)) continue;
            if (!this.level().noCollision(this, this.getDimensions(this.getPose())
                    .makeBoundingBox(p.getX() + 0.5, p.getY(), p.getZ() + 0.5))) continue;
            double d = p.distSqr(from);
            if (d < bestDistance) {
                bestDistance = d;
                best = p.immutable();
            }
        }
        if (best != null) this.teleportTo(best.getX() + 0.5D, best.getY(), best.getZ() + 0.5D);
    }

    @Override
    public void die(DamageSource source) {
        // Couriers are not taken off a worker list, because their station is an engine. The engine
        // is told of the loss through the hub, before the base death logic runs.
        if (!this.level().isClientSide && this.station != null && this.role != Role.COURIER) this.quitStation();
        // Remove this ant from its engine's crew.
        if (!this.level().isClientSide) {
            AngrbodaBlockEntity engine = AngrbodaBlockEntity.at(this.level(), this.hub);
            if (engine != null) engine.crewLost(this.getUUID());
        }
        super.die(source);
    }

    /** Binds the ant to an owner by UUID, as its permanent owner. */
    public void bindTo(UUID owner) {
        // The tame flag is set without side effects, then the owner is recorded both on the mob
        // and as the Tensura permanent owner. markDirty flags the existence data as changed.
        this.setTame(true, false);
        this.setOwnerUUID(owner);
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        existence.setPermanentOwner(owner);
        existence.markDirty();
    }

    /** Binds the ant to a living owner, taming it if the owner is a player. */
    public void bindTo(LivingEntity owner) {
        // A player goes through vanilla taming. Any other owner is recorded by UUID only, and the
        // tame flag is not set here.
        if (owner instanceof Player player) this.tame(player);
        else this.setOwnerUUID(owner.getUUID());
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        existence.setPermanentOwner(owner.getUUID());
        existence.markDirty();
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when MOVE flags clash. Sitting, melee and commuting share priority 2
        // and outrank the work and courier goals at 3, and returning and looting at 4.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new SitWhenOrderedToGoal(this) {
            @Override
            public boolean canUse() {
                // Only followers obey the sit order; posted ants keep working.
                return HelterSkelterEntity.this.role == Role.FOLLOW && super.canUse();
            }
        });
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15D, true));
        this.goalSelector.addGoal(3, new FollowOwnerGoal(this, 1.0D, 8.0F, 3.0F) {
            @Override
            public boolean canUse() {
                // Following also stops while the ant is roaming or wandering.
                return HelterSkelterEntity.this.role == Role.FOLLOW && !HelterSkelterEntity.this.isRoaming()
                        && !HelterSkelterEntity.this.isWandering() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return HelterSkelterEntity.this.role == Role.FOLLOW && !HelterSkelterEntity.this.isRoaming()
                        && !HelterSkelterEntity.this.isWandering() && super.canContinueToUse();
            }
        });
        // Sits at priority 2, so rail travel takes over from working and looting whenever it can
        // start.
        this.goalSelector.addGoal(2, new CommuteGoal());
        this.goalSelector.addGoal(3, new HelterSkelterWorkGoal(this));
        this.goalSelector.addGoal(3, new HelterSkelterCourierGoal(this));
        this.goalSelector.addGoal(4, new ReturnToPostGoal());
        this.goalSelector.addGoal(4, new LootGoal());
        // Posted ants wander their grounds between jobs.
        this.goalSelector.addGoal(6, new HelterSkelterEntity.IdleGoal());
        // Random strolling is for followers only. Posted ants use IdleGoal at the same priority
        // instead.
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.9D, 40.0F) {
            @Override
            public boolean canUse() {
                return HelterSkelterEntity.this.role == Role.FOLLOW && super.canUse();
            }
        });
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Owner retaliation comes first, then the ant's own attacker, then the hostile scan in
        // GuardGoal.
        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                return HelterSkelterEntity.this.fightsForOwner() && super.canUse();
            }
        });
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this) {
            @Override
            public boolean canUse() {
                return HelterSkelterEntity.this.fightsForOwner() && super.canUse();
            }
        });
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // GuardGoal never actually runs. Its canUse only picks and sets a target.
        this.targetSelector.addGoal(4, new GuardGoal());
    }

    /** Guards watch around their station; everyone else around themselves. */
    private Vec3 watchCentre() {
        // Posted guards watch their station; everyone else, including guards without a station,
        // watches around themselves.
        return this.role == Role.GUARD && this.station != null
                ? this.station.getCenter() : this.position();
    }

    private boolean isHostile(LivingEntity e) {
        // The checks run in order: self and fellow ants are never hostile, then players, then
        // anything the owner protects or is allied with. Monsters are hostile.
        if (!e.isAlive() || e == this) return false;
        if (e instanceof HelterSkelterEntity) return false;
        if (e instanceof Player) return false; // owners/players handled by the owner-retaliation goals
        LivingEntity owner = this.getOwner();
        if (owner != null && (!this.wantsToAttack(e, owner) || e.isAlliedTo(owner))) return false;
        if (e instanceof Enemy || e.getType().getCategory() == MobCategory.MONSTER) return true;
        // Otherwise hostile only when already after the owner or one of the owner's ants.
        return e instanceof Mob mob && mob.getTarget() instanceof LivingEntity victim
                && (victim == owner || (victim instanceof HelterSkelterEntity hs && owner != null && hs.getOwner() == owner));
    }

    /** Non-working ants pick the nearest visible hostile around their watch centre. */
    private final class GuardGoal extends Goal {
        /**
         * Claims only the TARGET flag, so the scan never disturbs movement goals.
         */
        GuardGoal() {
            this.setFlags(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            // The scan runs once every 10 ticks, and not for workers, couriers or sitting ants.
            if (HelterSkelterEntity.this.role == Role.WORK || HelterSkelterEntity.this.role == Role.COURIER
                    || HelterSkelterEntity.this.tickCount % 10 != 0
                    || HelterSkelterEntity.this.isOrderedToSit()) return false;
            LivingEntity current = HelterSkelterEntity.this.getTarget();
            // A live current target is kept, so fights are not switched mid-way.
            if (current != null && current.isAlive()) return false;
            // Roaming ants watch a much wider area.
            double range = HelterSkelterEntity.this.isRoaming() ? 48.0D : 16.0D;
            Vec3 centre = HelterSkelterEntity.this.watchCentre();
            LivingEntity best = null;
            double bestDistance = Double.MAX_VALUE;
            // The box query is a cube. The next check trims it to a sphere of the same range
            // around the watch centre. Line of sight is required, and the nearest candidate to the
            // ant wins.
            for (LivingEntity e : HelterSkelterEntity.this.level().getEntitiesOfClass(
                    LivingEntity.class, new AABB(centre, centre).inflate(range), HelterSkelterEntity.this::isHostile)) {
                if (e.distanceToSqr(centre) > range * range) continue;
                if (!HelterSkelterEntity.this.getSensing().hasLineOfSight(e)) continue;
                double d = HelterSkelterEntity.this.distanceToSqr(e);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = e;
                }
            }
            if (best == null) return false;
            // Goes through the overridden setTarget, so a target the base refuses can still be
            // forced. Returning false means the goal itself never starts.
            HelterSkelterEntity.this.setTarget(best);
            return false;
        }
    }

    /** Workers and guards far from their station, or already riding, travel there by rail. */
    private final class CommuteGoal extends Goal {
        CommuteGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * More than 40 blocks from the station centre counts as far.
         */
        private boolean far() {
            return HelterSkelterEntity.this.station != null
                    && HelterSkelterEntity.this.distanceToSqr(HelterSkelterEntity.this.station.getCenter()) > 40.0D * 40.0D;
        }

        @Override
        public boolean canUse() {
            // Rules out any role other than WORK and GUARD, and any ant that already has a target.
            if (HelterSkelterEntity.this.role != Role.WORK && HelterSkelterEntity.this.role != Role.GUARD
                    || HelterSkelterEntity.this.getTarget() != null) return false;
            // While riding, the check runs every tick so steering never lapses; on foot it runs
            // once per second.
            if (HelterSkelterEntity.this.tickCount % 20 != 0 && !HelterSkelterEntity.this.isPassenger()) return false;
            // The goal starts only when journey.steer returns true for the station.
            return (this.far() || HelterSkelterEntity.this.isPassenger())
                    && HelterSkelterEntity.this.journey.steer(HelterSkelterEntity.this.station);
        }

        @Override
        public boolean canContinueToUse() {
            // Stops once the journey is no longer active, the ant gets a target, or it loses its
            // station or role.
            return (HelterSkelterEntity.this.role == Role.WORK || HelterSkelterEntity.this.role == Role.GUARD)
                    && HelterSkelterEntity.this.station != null && HelterSkelterEntity.this.getTarget() == null
                    && HelterSkelterEntity.this.journey.active();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Goals otherwise tick only every other tick, so this keeps steering continuous.
            return true;
        }

        @Override
        public void tick() {
            if (HelterSkelterEntity.this.station == null) return;
            // A failed steer resets the journey state.
            if (!HelterSkelterEntity.this.journey.steer(HelterSkelterEntity.this.station)) {
                HelterSkelterEntity.this.journey.reset();
            }
        }
    }

    /** A posted ant with nothing else to do walks to a spot on its grounds and lingers there. */
    private final class IdleGoal extends Goal {
        /**
         * spot is the target position, walkTicks counts ticks spent walking, walkLimit is the
         * walking budget, linger counts down the ticks spent at the spot, and nextAt is the
         * earliest tickCount for a new attempt.
         */
        @Nullable
        private BlockPos spot;
        private int walkTicks;
        private int walkLimit;
        private int linger;
        private int nextAt;

        IdleGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        /** The centre to walk around and its inner and outer radius — null without a station. */
        @Nullable
        private Object[] grounds() {
            // Returns the centre, inner radius and outer radius. Couriers circle their engine at 4
            // to 9 blocks and guards their station at 3 to 10. Workers use their job's area, for
            // example a lumber radius of 20 capped to 14, or a field radius of 5 giving 3 to 7.
            if (HelterSkelterEntity.this.station == null) return null;
            if (HelterSkelterEntity.this.role == Role.COURIER) {
                return new Object[]{HelterSkelterEntity.this.station, 4, 9};
            }
            WorkingStationBlockEntity post = WorkingStationBlockEntity.at(HelterSkelterEntity.this.level(), HelterSkelterEntity.this.station);
            if (post == null) return null;
            if (HelterSkelterEntity.this.role == Role.GUARD) return new Object[]{HelterSkelterEntity.this.station, 3, 10};
            // A switch expression over the job enum must cover every constant, so adding a job
            // requires a case here.
            return switch (post.job()) {
                case MINING -> new Object[]{HelterSkelterEntity.this.station, 6, 9};
                case LUMBER -> new Object[]{HelterSkelterEntity.this.station, 3, Math.min(14, post.lumberRadius())};
                case FARMING -> new Object[]{HelterSkelterEntity.this.station, 3, post.fieldRadius() + 2};
                case GUARD -> new Object[]{HelterSkelterEntity.this.station, 3, 10};
            };
        }

        @Override
        public boolean canUse() {
            // Skipped for followers, roaming ants, riders, ants with a target, and during the
            // cooldown kept in nextAt.
            if (HelterSkelterEntity.this.role == Role.FOLLOW || HelterSkelterEntity.this.isRoaming()
                    || HelterSkelterEntity.this.getTarget() != null
                    || HelterSkelterEntity.this.isPassenger()
                    || HelterSkelterEntity.this.tickCount < this.nextAt) return false;
            Object[] g = this.grounds();
            if (g == null) return false;
            this.spot = this.pick((BlockPos) g[0], (Integer) g[1], (Integer) g[2]);
            // A failed pick backs off for 40 ticks before sampling again.
            if (this.spot == null) this.nextAt = HelterSkelterEntity.this.tickCount + 40;
            return this.spot != null;
        }

        @Override
        public void start() {
            this.walkTicks = 0;
            // The budget is 200 ticks plus 20 per block of straight-line distance, so a spot 8
            // blocks away allows 360 ticks. The ant then lingers for 60 to 199 ticks.
            this.walkLimit = 200 + ((int) Math.sqrt(HelterSkelterEntity.this.distanceToSqr(this.spot.getCenter()))) * 20;
            this.linger = 60 + HelterSkelterEntity.this.random.nextInt(140);
            HelterSkelterEntity.this.getNavigation().moveTo(this.spot.getX() + 0.5D, this.spot.getY(), this.spot.getZ() + 0.5D, 0.8D);
        }

        @Override
        public boolean canContinueToUse() {
            return this.spot != null && HelterSkelterEntity.this.role != Role.FOLLOW
                    && HelterSkelterEntity.this.getTarget() == null
                    && !HelterSkelterEntity.this.isPassenger()
                    && this.linger > 0 && this.walkTicks < this.walkLimit;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            if (this.spot == null) return;
            // Within about 1.6 blocks (squared distance 2.5) the ant stops and counts down its
            // linger. walkTicks does not advance while lingering.
            if (HelterSkelterEntity.this.distanceToSqr(
                    this.spot.getX() + 0.5D, this.spot.getY(), this.spot.getZ() + 0.5D) < 2.5D) {
                HelterSkelterEntity.this.getNavigation().stop();
                this.linger--;
                return;
            }
            // Re-issues the path every 40 walking ticks in case the first one was cut short.
            if (++this.walkTicks % 40 == 0) {
                HelterSkelterEntity.this.getNavigation().moveTo(
                        this.spot.getX() + 0.5D, this.spot.getY(), this.spot.getZ() + 0.5D, 0.8D);
            }
        }

        @Override
        public void stop() {
            this.spot = null;
            HelterSkelterEntity.this.getNavigation().stop();
            // A cooldown of 10 to 39 ticks separates one idle walk from the next.
            this.nextAt = HelterSkelterEntity.this.tickCount + 10 + HelterSkelterEntity.this.random.nextInt(30);
        }

        /** A randomly sampled standable spot in the [near, far] ring around the
         *  centre, avoiding the station's pit. */
        @Nullable
        private BlockPos pick(BlockPos centre, int near, int far) {
            // Makes up to 12 random samples of angle and radius. Math.max keeps the radius at the
            // inner value when far is below near, for example a field radius of 0 gives far 2
            // against near 3. If the centre holds no working station, as for a courier's engine,
            // the pit check is skipped.
            WorkingStationBlockEntity post = WorkingStationBlockEntity.at(HelterSkelterEntity.this.level(), centre);
            for (int attempt = 0; attempt < 12; attempt++) {
                double angle = HelterSkelterEntity.this.random.nextDouble() * Math.PI * 2.0D;
                double r = near + HelterSkelterEntity.this.random.nextDouble() * Math.max(0, far - near);
                int x = centre.getX() + (int) Math.round(Math.cos(angle) * r);
                int z = centre.getZ() + (int) Math.round(Math.sin(angle) * r);
                // Scans each column from top to bottom, so the highest standable position from
                // three above to four below the centre wins.
                for (int dy = 3; dy >= -4; dy--) {
                    BlockPos p = new BlockPos(x, centre.getY() + dy, z);
                    if (!this.standable(p)) continue;
                    if (post == null || !post.overPit(p)) return p;
                }
            }
            return null;
        }

        /**
         * A position is standable when it is loaded, has a solid floor that is neither a rail nor
         * a working station, has no fluid at foot or floor level, has no rail at foot level, and
         * has room for the ant's collision box.
         */
        private boolean standable(BlockPos p) {
            if (!HelterSkelterEntity.this.level().isLoaded(p)) return false;
            BlockState below = HelterSkelterEntity.this.level().getBlockState(p.below());
            if (below.getCollisionShape(HelterSkelterEntity.this.level(), p.below()).isEmpty()
                    || below.is(BlockTags.RAILS)) return false;
            if (below.getBlock() instanceof WorkingStationBlock) return false;
            if (!HelterSkelterEntity.this.level().getFluidState(p).isEmpty()
                    || !HelterSkelterEntity.this.level().getFluidState(p.below()).isEmpty()) return false;
            if (HelterSkelterEntity.this.level().getBlockState(p).is(BlockTags.RAILS)) return false;
            return HelterSkelterEntity.this.level().noCollision(HelterSkelterEntity.this,
                    HelterSkelterEntity.this.getDimensions(HelterSkelterEntity.this.getPose())
                            .makeBoundingBox(p.getX() + 0.5D, p.getY(), p.getZ() + 0.5D));
        }
    }

    /** A guard drops targets too far from its station and carries its cargo back there. */
    private final class ReturnToPostGoal extends Goal {
        ReturnToPostGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        /**
         * Compares squared distances, so the radius is squared before comparing.
         */
        private boolean tooFar(double radius) {
            return HelterSkelterEntity.this.station != null
                    && HelterSkelterEntity.this.distanceToSqr(HelterSkelterEntity.this.station.getCenter()) > radius * radius;
        }

        @Override
        public boolean canUse() {
            // Only posted guards use this goal.
            if (HelterSkelterEntity.this.role != Role.GUARD || HelterSkelterEntity.this.station == null) return false;
            LivingEntity target = HelterSkelterEntity.this.getTarget();
            // Has a side effect while being evaluated: a guard more than 24 blocks from its
            // station drops its target.
            if (target != null && this.tooFar(24.0D)) HelterSkelterEntity.this.setTarget(null);
            // Walks back only with cargo and beyond 5 blocks. That puts it inside the 6-block
            // range unloadAtPost needs.
            return HelterSkelterEntity.this.getTarget() == null && HelterSkelterEntity.this.hasCargo() && this.tooFar(5.0D);
        }

        @Override
        public void start() {
            HelterSkelterEntity.this.getNavigation().moveTo(HelterSkelterEntity.this.station.getX() + 0.5D,
                    HelterSkelterEntity.this.station.getY(), HelterSkelterEntity.this.station.getZ() + 0.5D, 1.0D);
        }

        @Override
        public boolean canContinueToUse() {
            // Ends when the path completes or a target appears.
            return HelterSkelterEntity.this.role == Role.GUARD && HelterSkelterEntity.this.getTarget() == null
                    && !HelterSkelterEntity.this.getNavigation().isDone();
        }
    }


    @Override
    public void tick() {
        // Runs the base tick first. The server-side steps after it run on fixed intervals: post
        // check every 20 ticks, rail travel every tick, unloading every 100, and looters sweep a
        // 2.5 radius every 10.
        super.tick();
        // Steam puff above the head.
        if (this.level() instanceof ServerLevel server && this.tickCount % 15 == 0) {
            server.sendParticles(ParticleTypes.CLOUD, this.getX(), this.getY() + this.getBbHeight() + 0.2D,
                    this.getZ(), 1, 0.15D, 0.05D, 0.15D, 0.01D);
        }
        if (!this.level().isClientSide && this.tickCount % 20 == 0) this.checkPost();
        if (!this.level().isClientSide) this.journey.tick();
        if (!this.level().isClientSide && this.tickCount % 100 == 0) this.unloadAtPost();
        if (!this.level().isClientSide && this.tickCount % 10 == 0 && this.loots()) this.sweep(2.5D);
        // Every two seconds: leave a station whose block entity has vanished.
        if (!this.level().isClientSide && this.station != null && this.tickCount % 40 == 0
                && this.level().isLoaded(this.station)) {
            BlockEntity post = this.level().getBlockEntity(this.station);
            boolean there = this.role == Role.COURIER
                    ? post instanceof AngrbodaBlockEntity
                    : post instanceof WorkingStationBlockEntity;
            if (!there) this.leaveStation();
        }
    }

    /** Never attack the owner, the owner's ants or the owner's tamed pets. */
    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
        // Owners are compared by entity reference. Ants, tamed animals and the owner itself are
        // all spared.
        if (target instanceof HelterSkelterEntity other && other.getOwner() == owner) return false;
        if (target instanceof TamableAnimal tame && tame.isTame() && tame.getOwner() == owner) return false;
        return target != owner;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Grade and role are saved as ordinals, and station and hub only when set.
        tag.putInt("Grade", this.getGrade().ordinal());
        tag.putInt("Role", this.role.ordinal());
        if (this.station != null) tag.put("Station", NbtUtils.writeBlockPos(this.station));
        if (this.hub != null) tag.put("Hub", NbtUtils.writeBlockPos(this.hub));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // The grade is restored before the base class reads the rest. Only the synced value is
        // set: setGrade is not called, so the saved attribute base values and health are left as
        // loaded.
        this.entityData.set(GRADE, Grade.of(tag.getInt("Grade")).ordinal());
        super.readAdditionalSaveData(tag);
        // Refit the main-hand tool from HandItems when the inventory slot is empty.
        if (this.inventory != null && this.inventory.getItem(this.getSlotId(EquipmentSlot.MAINHAND)).isEmpty()
                && tag.contains("HandItems")) {
            ItemStack hand = ItemStack.parseOptional(this.registryAccess(), tag.getList("HandItems", 10).getCompound(0));
            if (!hand.isEmpty()) this.fit(hand);
        }
        // A missing tag leaves station or hub null.
        this.station = NbtUtils.readBlockPos(tag, "Station").orElse(null);
        this.hub = NbtUtils.readBlockPos(tag, "Hub").orElse(null);
        // Restore the saved post, or fall back to following.
        if (this.station != null && HelterSkelterEntity.Role.values()[Math.max(0,
                Math.min(HelterSkelterEntity.Role.values().length - 1, tag.getInt("Role")))] != HelterSkelterEntity.Role.FOLLOW) {
            this.postTo(this.station, HelterSkelterEntity.Role.values()[Math.max(0,
                    Math.min(HelterSkelterEntity.Role.values().length - 1, tag.getInt("Role")))]);
        } else {
            this.leaveStation();
        }
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // No item counts as food, and breeding is shut off by the two methods below.
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    @Override
    public boolean canMate(Animal other) {
        return false;
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // Returning null leaves the ant silent when idle.
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.IRON_GOLEM_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.IRON_GOLEM_DEATH;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends between walk and idle over 4 ticks, depending on whether the ant is moving.
        controllers.add(new AnimationController<>(this, "main", 4, state -> state.setAndContinue(
                state.isMoving() ? WALK : IDLE)));
        // The arm controller plays the work loop while the synced WORKING flag is true.
        controllers.add(new AnimationController<>(this, "arm", 3, state -> {
            if (this.isWorking()) return state.setAndContinue(WORK);
            // Reset so the work clip starts fresh the next time.
            state.getController().forceAnimationReset();
            return PlayState.STOP;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
