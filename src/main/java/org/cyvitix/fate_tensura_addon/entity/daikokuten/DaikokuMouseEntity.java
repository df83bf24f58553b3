/*
 * Defines a tamable mouse whose server tick keeps its magicule and night vision up, arms it with
 * its owner's burrow knife while it has a target, dresses it by the building it is posted to, and
 * removes it when it should no longer exist. Swarm mice are temporary: they end by countdown or
 * when the owner's Paradise stops, and they skip the registry check that discards other owned mice
 * missing from Mice. Look and outfit are packed into two synced integers. The look, the swarm flag
 * and the post are saved, while the outfit and knife bonus are rebuilt after a reload and the
 * countdown is lost. Death and destroying removals unregister the mouse from Mice.
 */
package org.cyvitix.fate_tensura_addon.entity.daikokuten;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;
import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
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
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.neoforge.fluids.FluidType;

import org.cyvitix.fate_tensura_addon.territory.burrow.BurrowFolk;
import org.cyvitix.fate_tensura_addon.territory.burrow.Burrows;
import org.cyvitix.fate_tensura_addon.territory.burrow.Paradise;
import org.cyvitix.fate_tensura_addon.territory.burrow.Upgrades;
import org.jetbrains.annotations.Nullable;

/**
 * A tamable mouse that serves its owner's burrow: it follows, fights, works its post and feeds guests.
 */
public class DaikokuMouseEntity extends TensuraTamableEntity implements ISubordinate {

//The number of different skins available.
    public static final int SKINS = 8;

//minimum max magicule a mouse keeps
    private static final double MP = 2000;

//Per-mouse coat variants: skin bits 0-2, ear size 3-4, tail length 5-7, size bits 8-9.
    private static final EntityDataAccessor<Integer> LOOK = SynchedEntityData.defineId(
            DaikokuMouseEntity.class, EntityDataSerializers.INT);

//Outfit: job bits 0-3, finish tier bits 4-5.
    private static final EntityDataAccessor<Integer> OUTFIT = SynchedEntityData.defineId(
            DaikokuMouseEntity.class, EntityDataSerializers.INT);

//The jobs a mouse's outfit can show, one per post.
    public static final int NURSE = 1, SMITH = 2, BATH = 3, FARMER = 4, TREASURER = 5;

//Swarm mice vanish once lifeLeft runs out, or when the owner's Paradise is no longer active.
    private boolean swarm;
    /**
     * Ticks left for a timed swarm mouse; 0 means no countdown, which leaves the Paradise check in
     * charge. It is not saved, so a reloaded swarm mouse starts at 0.
     */
    private int lifeLeft;

//The building this mouse is posted to, as {cx,cy,cz}. Null = not assigned.
    @Nullable
    private int[] post;

    /**
     * Returns the stored array itself; postedTo reads indices 0 to 2, so a non-null post needs at
     * least three values.
     */
    @Nullable
    public int[] getPost() {
        return post;
    }

    /**
     * The change is not synced here; for non-swarm mice, dress picks it up within 20 ticks, and it
     * is persisted at the next save.
     */
    public void setPost(@Nullable int[] post) {
        this.post = post;
    }

    /**
     * True only when all three coordinates match the piece's cx, cy, cz; an unassigned mouse
     * matches no piece.
     */
    public boolean postedTo(Burrows.Piece p) {
        return post != null && post[0] == p.cx && post[1] == p.cy && post[2] == p.cz;
    }

    public DaikokuMouseEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    //avoid water when pathing
        this.setPathfindingMalus(PathType.WATER, 8.0F);
    //mice open doors and search longer paths
        if (this.getNavigation() instanceof GroundPathNavigation ground) {
            ground.setCanOpenDoors(true);
            ground.setMaxVisitedNodesMultiplier(4.0F);
        }
    }

    /**
     * Turns this mouse into a swarm mouse with a stronger bite.
     */
    public void makeSwarm() {
        // Base damage becomes 6 instead of the default 3, and the knife modifier from tools still
        // adds on top. Without a countdown, the mouse lasts only while its owner's Paradise is
        // active.
        this.swarm = true;
        AttributeInstance attack = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) {
            attack.setBaseValue(6.0D);
        }
    }

    /**
     * Gives the swarm mouse that many ticks before it poofs and is discarded; a life of 0 or less
     * leaves it bound to the Paradise check.
     */
    public void makeSwarm(int life) {
        makeSwarm();
        this.lifeLeft = life;
    }

    public boolean isSwarm() {
        return this.swarm;
    }

    /**
     * Fixed id of the knife modifier, letting tools remove and re-add it so tiers never stack.
     */
    private static final ResourceLocation TOOLS = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "mouse_tools");

//Knife tier from the owner's burrow
    private int knife() {
        // Called from tools and, while a target exists, from every tick; an unowned mouse gets 0,
        // which tools treats as no bonus.
        return this.getOwnerUUID() == null ? 0 : Burrows.level(this.level().getServer(), this.getOwnerUUID(), 2);
    }

//Keeps follow range at least 64 and adds 1.5 attack per knife tier
    private void tools() {
        // Only raises follow range to 64; a higher base value is left alone.
        AttributeInstance range = this.getAttribute(Attributes.FOLLOW_RANGE);
        if (range != null && range.getBaseValue() < 64.0D) {
            range.setBaseValue(64.0D);
        }
        AttributeInstance attack = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null && this.getOwnerUUID() != null) {
            int tier = this.knife();
            // Removing first keeps at most one modifier. Tier 2 adds 3, so base 3 becomes 6, or a
            // swarm mouse's 6 becomes 9. Being transient, the modifier is not saved and is rebuilt
            // every 100 ticks.
            attack.removeModifier(TOOLS);
            if (tier > 0) {
                attack.addTransientModifier(new AttributeModifier(TOOLS, tier * 1.5D, AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    /**
     * Registered attribute defaults, with monster attributes supplying the rest.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.FOLLOW_RANGE, 64.0D); // mice follow far
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Both start at 0, which reads as skin 0, ears 0.85, tail 4, height 0.92, no job and
        // finish 0 until randomizeLook or dress changes them.
        builder.define(LOOK, 0);
        builder.define(OUTFIT, 0);
    }

//Alters appearance - skin and ears and such
    public void randomizeLook(RandomSource r) {
        // Shifts bind tighter than the ors, so each roll lands in its own field. The rolls give
        // skin 0-7, ear step 0-2, tail step 0-3 and height step 0-3. For example, 5, 2, 1 and 3
        // pack to 5 | 16 | 32 | 768 = 821.
        this.entityData.set(LOOK, r.nextInt(SKINS) | r.nextInt(3) << 3 | r.nextInt(4) << 5 | r.nextInt(4) << 8);
    }

    public int skin() {
        return this.entityData.get(LOOK) & 7;
    }

//Ear size: 0.85x upward in steps of 0.17
    public float earScale() {
        // Two bits give steps 0-3, so ears are 0.85, 1.02, 1.19 or 1.36; randomizeLook only rolls
        // 0-2, so 1.36 comes only from a loaded value.
        return 0.85F + 0.17F * ((this.entityData.get(LOOK) >> 3) & 3);
    }

//Tail length in segments (4-11)
    public int tailSegments() {
        // Reads three bits for 4-11 segments, but randomizeLook writes only 0-3 there, giving 4-7.
        return 4 + ((this.entityData.get(LOOK) >> 5) & 7);
    }

//Job id from the outfit (0 = none)
    public int job() {
        // Low four bits as written by dress; 0 also covers posts whose building type has no
        // outfit.
        return this.entityData.get(OUTFIT) & 0xF;
    }

//Outfit quality tier 0-3, from the burrow's quality.
    public int finish() {
        // Two bits above the job; dress clamps quality to 3 before storing it.
        return (this.entityData.get(OUTFIT) >> 4) & 3;
    }

    /**
     * Runs every 20 ticks for non-swarm mice on the server. The job stays 0 when the mouse is
     * unowned or unposted, or when its post matches no piece; if several pieces match, the last
     * one in the list wins. Quality is read whenever there is an owner, even without a post.
     */
    private void dress() {
    //A mouse wears the clothes of its own post, or none.
        int job = 0;
        int quality = 0;
        UUID owner = this.getOwnerUUID();
        if (owner != null && this.level() instanceof ServerLevel level) {
            Burrows.Burrow b = Burrows.of(level.getServer(), owner);
            if (b != null && this.post != null) {
                for (Burrows.Piece p : b.pieces) {
                    if (this.postedTo(p) && p.type() != null) {
                        job = switch (p.type()) {
                            case INFIRMARY -> NURSE;
                            case WORKSHOP -> SMITH;
                            case BATHHOUSE -> BATH;
                            case RICE_PADDY -> FARMER;
                            case TREASURY -> TREASURER;
                            default -> 0;
                        };
                    }
                }
            }
            quality = Burrows.quality(level.getServer(), owner);
        }
        // For example, a bathhouse post with quality 5 gives 3 | (3 << 4) = 51, which reads back
        // as job 3 and finish 3.
        int outfit = job | (Math.min(3, quality) << 4);
        if (this.entityData.get(OUTFIT) != outfit) {
            this.entityData.set(OUTFIT, outfit);
        }
    }

    public float heightScale() {
        // Bits 8-9 give a height of 0.92, 0.96, 1.00 or 1.04.
        return 0.92F + 0.04F * ((this.entityData.get(LOOK) >> 8) & 3);
    }

//Ties this mouse to the player as its owner and heals it fully.
    public void bind(Player owner) {
        // The mouse also needs to be recorded with Mice.add; otherwise the registry check in tick
        // discards it at its fifth tick after any reload.
        this.tame(owner);
        this.setOwnerCommand(0);
        this.setBehaviour(0);
        IExistence existence = TensuraStorages.getExistenceFrom(this);
    //mark the player as the permanent owner
        if (existence != null) {
            existence.setPermanentOwner(owner.getUUID());
        }
        this.setHealth(this.getMaxHealth());
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below runs on the server only; the client just renders the synced LOOK and
        // OUTFIT.
        if (this.level().isClientSide) {
            return;
        }
    //keep the magicule topped up
    if (tickCount == 1 || tickCount % 20 == 0) keepAwake();
    // Runs at ticks 1, 101, 201 and so on. Each 400-tick night vision overlaps the next renewal,
    // so it never lapses while the mouse ticks, and tools reapplies the transient knife modifier.
    if (tickCount % 100 == 1) {
        this.addEffect(new MobEffectInstance(
                MobEffects.NIGHT_VISION, 400, 0, true, false, false));
        tools();
    }
    // While it has a target, an owned mouse holds the knife item for its current tier, swapped
    // whenever the tier changes. Drop chance 0 keeps it from dropping. The knife stays in hand
    // after the target clears, until something else, such as the feeding goal, replaces it.
    if (this.getTarget() != null && this.getOwnerUUID() != null && !this.getMainHandItem().is(Upgrades.knife(knife()))) {
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Upgrades.knife(knife())));
        this.setDropChance(EquipmentSlot.MAINHAND, 0);
    }
    // Swarm mice stop here every tick, so they skip the registry check, dressing and wriggling
    // out.
    if (swarm) {
        // Counts down one per tick; on reaching 0, the mouse poofs and is discarded. A swarm mouse
        // that starts with lifeLeft 0 never counts down and falls through to the Paradise check.
        if (lifeLeft > 0) {
            if (--lifeLeft <= 0) {
                ((ServerLevel) this.level()).sendParticles(ParticleTypes.POOF,
                        this.getX(), this.getY(0.5D), this.getZ(), 6, 0.2D, 0.3D, 0.2D, 0.02D);
                this.discard();
            }
            return;
        }
        // Untimed swarm mice live only while they are owned and the owner's Paradise is active.
        if (this.getOwnerUUID() == null || !Paradise.active(this.getOwnerUUID())) {
            this.discard();
        }
        return;
    }
    // At tick 5 after each spawn or load, an owned mouse missing from its owner's Mice set is
    // discarded; Mice.known lets unowned mice pass.
    if (tickCount == 5 && !Mice.known(this)) {
        this.discard();
    }
    if (tickCount % 20 == 3) {
        dress();
    }
    // Every 10 ticks, a mouse stuck inside a block tries to move out.
    if (tickCount % 10 == 0 && this.isInWall()) {
        wriggleOut();
    }
    }
//teleport to a nearby free spot with solid ground below
    private void wriggleOut() {
        // Scans cubes of radius 1 to 4 around the mouse, from one block below to two above, and
        // teleports it to the centre of the first block that has no collision shape over a block
        // that has one. Inner positions are scanned again at each larger radius. If nothing fits
        // within radius 4, the mouse stays where it is.
        BlockPos here = this.blockPosition();
        for (int r = 1; r <= 4; r++) {
            for (BlockPos q : BlockPos.betweenClosed(here.offset(-r, -1, -r), here.offset(r, 2, r))) {
                if (this.level().getBlockState(q).getCollisionShape(this.level(), q).isEmpty()
                        && !this.level().getBlockState(q.below()).getCollisionShape(this.level(), q.below()).isEmpty()) {
                    this.teleportTo(q.getX() + 0.5D, q.getY(), q.getZ() + 0.5D);
                    return;
                }
            }
        }
    }

    /**
     * Runs at tick 1 and every 20 ticks, and is skipped without existence storage. It raises max
     * magicule to at least 2000, then asks for the whole shortfall once current magicule drops
     * below half: with max 2000 and 900 left it asks for 1100, while at 1000 or more it asks for
     * nothing.
     */
    private void keepAwake() {
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        if (existence == null) {
            return;
        }
        if (EnergyHelper.getMaxMagicule(this) < MP) {
            EnergyHelper.setMaxMagicule(this, MP);
        }
        double max = EnergyHelper.getMaxMagicule(this);
        if (existence.getMagicule() < max * 0.5) {
            EnergyHelper.gainMagicule(this, max - existence.getMagicule(), EnergyHelper.GainType.NORMAL);
        }
    }

    @Override
    public void die(DamageSource source) {
        // Death handling runs first. forget does nothing for unowned or unlisted mice, so the
        // removal that follows death can call it again harmlessly.
        super.die(source);
        if (!this.level().isClientSide) {
            Mice.forget(this);
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Only destroying reasons unregister; unloading with a chunk or changing dimension keeps
        // the registry entry.
        if (!this.level().isClientSide && reason.shouldDestroy()) {
            Mice.forget(this);
        }
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);

        // The outfit is not saved because dress rebuilds it; lifeLeft is not saved either.
        tag.putInt("MouseLook", this.entityData.get(LOOK));
        tag.putBoolean("Swarm", this.swarm);
        if (this.post != null) {
            tag.putIntArray("Post", this.post);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);

        this.entityData.set(LOOK, tag.getInt("MouseLook"));
        this.swarm = tag.getBoolean("Swarm");
        // A missing MouseLook reads as 0, giving the default look, and a missing Swarm tag reads
        // as false.
        this.post = tag.contains("Post") ? tag.getIntArray("Post") : null;
    }

    //No drowning
    @Override
    public boolean canDrownInFluidType(FluidType type) {
        return false;
    }

    //Cannot trample farmland
    public boolean canTrample(BlockState state, BlockPos pos, float fallDistance) { return false; }

    @Override
    public boolean isAlliedTo(Entity other) {
    //the owner and mice of the same owner are allies
        UUID owner = this.getOwnerUUID();
        // Allies are the owner and any mouse with the same owner; unowned mice fall back to the
        // superclass rule.
        if (owner != null && (other.getUUID().equals(owner)
                || other instanceof DaikokuMouseEntity mate && owner.equals(mate.getOwnerUUID()))) {
            return true;
        }
        return super.isAlliedTo(other);
    }

//ignore damage from the owner and allies
    @Override
    public boolean hurt(DamageSource source, float amount) {
        Entity by = source.getEntity();
        // Returning false ignores the hit entirely. This applies only to owned mice and only when
        // the damage has a causing entity, so damage without one always goes through.
        if (by != null && this.getOwnerUUID() != null
                && (by.getUUID().equals(this.getOwnerUUID()) || this.isAlliedTo(by))) {
            return false;
        }
        return super.hurt(source, amount);
    }

    //No loot drops
    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    /**
     * Together with the next two methods, this means no experience on death, no item counts as
     * breeding food, and there is no offspring.
     */
    public boolean shouldDropExperience() { return false; }

    public boolean isFood(ItemStack stack) { return false; }

    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) { return null; }

    @Override
    protected void registerGoals() {
        // When goals share a flag, the lower priority number wins; floating comes before
        // everything else.
        this.goalSelector.addGoal(0, new FloatGoal(this));

        this.goalSelector.addGoal(1, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, true));
        this.goalSelector.addGoal(3, new MouseStaffGoal(this));

        this.goalSelector.addGoal(3, new MouseWorkGoal(this));
        // Feeding shares priority 4 with MouseHomeGoal and runs only for wandering, unposted mice.
        this.goalSelector.addGoal(4, new MouseFeedGoal(this));
        // Following is turned off while the mouse is wandering, which leaves movement to
        // MouseHomeGoal and its Stroll at priorities 4 and 5.
        this.goalSelector.addGoal(3, new FollowOwnerGoal(this, 1.1D, 6.0F, 2.5F) {
            @Override
            public boolean canUse() { return !DaikokuMouseEntity.this.isWandering() && super.canUse(); }

            @Override
            public boolean canContinueToUse() { return !DaikokuMouseEntity.this.isWandering() && super.canContinueToUse(); }
        });

        //Wandering mice return home and stroll around it.
        this.goalSelector.addGoal(4, new MouseHomeGoal(this));
        this.goalSelector.addGoal(5, new MouseHomeGoal.Stroll(this, 0.8D));

        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8f));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        // Defend the owner and attack what the owner attacks
        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        // Both owner-based target goals ask wantsToAttack, so the owner, allies and the owner's
        // other pets are never chosen.
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        // Hits from the owner and allies are dropped in hurt before the superclass records them,
        // so they never trigger this retaliation.
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));

        //Attack offenders against the burrow folk
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false,
                candidate -> BurrowFolk.offender(this.getOwnerUUID(), candidate) && !this.isAlliedTo(candidate)));
        //Hunt hostile monsters
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(
                this, Mob.class, 10, true, false,
                candidate -> candidate instanceof Enemy && shouldTarget(candidate)));
    }

    /**
     * Rejects the owner, same-owner mice and other allies, and any tamable animal with the same
     * owner.
     */
    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) {
        return target != owner && !this.isAlliedTo(target) && !(target instanceof TamableAnimal pet
                && owner.getUUID().equals(pet.getOwnerUUID()));
    }
}
