/*
 * A buildable puppet entity whose body, stats, size, attacks and extra abilities all come from a
 * PuppetDesign kept in a synced NBT tag. build writes the design and adds its totals to the base
 * attributes. customServerAiStep then drives the design's behaviour each server tick: per-arm
 * strikes, carrying downed passengers, magic bullets, a socketed mystic eye, flight and
 * projection. Capability bits checked through any() switch these on, and clients use the synced
 * design for dimensions, rider seating and per-arm swing animation.
 */
package org.cyvitix.fate_tensura_addon.entity.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.tslat.smartbrainlib.api.core.BrainActivityGroup;
import net.tslat.smartbrainlib.api.core.behaviour.custom.path.SetWalkTargetToAttackTarget;
import net.tslat.smartbrainlib.api.core.behaviour.custom.target.InvalidateAttackTarget;

import org.cyvitix.fate_tensura_addon.entity.magus.LesserHomunculusEntity;
import org.cyvitix.fate_tensura_addon.entity.rogue.RogueMagusEntity;
import org.cyvitix.fate_tensura_addon.item.aozaki.ExtractedMysticEyeItem;
import org.cyvitix.fate_tensura_addon.magus.MysticEyes;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetDesign;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetPart;
import org.cyvitix.fate_tensura_addon.magus.aozaki.TakeAlive;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.util.SafeBrains;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class LesserPuppetEntity extends LesserHomunculusEntity {

    /**
     * Holds the saved PuppetDesign; clients rebuild dimensions from it whenever it changes.
     */
    private static final EntityDataAccessor<CompoundTag> DESIGN =
            SynchedEntityData.defineId(LesserPuppetEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /**
     * Parsed design together with the exact tag object it came from, so the tag is parsed again
     * only when a new tag instance is set.
     */
    private @Nullable PuppetDesign cached;
    private @Nullable CompoundTag cachedFrom;
    public static final int ARM_TICKS = 20;
    public static final int STRIKE_TICKS = 6;
    private static final byte STRIKE_EVENT = 100;

    public LesserPuppetEntity(EntityType<? extends LesserPuppetEntity> type, Level level) { super(type, level); }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DESIGN, new CompoundTag());
    }

    @Override
    public LivingEntity master() {
        // Prefers the parent's link; otherwise, on the server only, an owner UUID that resolves to
        // a RogueMagusEntity counts as the master.
        LivingEntity linked = super.master();
        if (linked != null) return linked;
        if (getOwnerUUID() != null && level() instanceof ServerLevel server
                && server.getEntity(getOwnerUUID()) instanceof RogueMagusEntity rogue) return rogue;
        return null;
    }


    public PuppetDesign design() {
        CompoundTag data = entityData.get(DESIGN);
        // Compares by reference, not content: entityData.set swaps in a new tag, which is enough
        // to invalidate the cache.
        if (cached == null || cachedFrom != data) { cached = PuppetDesign.load(data); cachedFrom = data; }
        return cached;
    }

    /**
     * True when the design has any of the given capability bits.
     */
    private boolean any(int caps) { return design().has(caps); }

    /**
     * Metal means the root node's part carries bit 8; a design with no root (root() below zero) is
     * treated as non-metal.
     */
    public boolean metal() {
        int root = design().root();
        return root >= 0 && design().node(root).part().has(8);
    }

    /**
     * Adds the design's totals onto the current base attribute values instead of replacing them,
     * so repeated calls stack. Speed is a multiplier on the base rather than an addition. Health
     * is then filled to the new maximum.
     */
    public void build(PuppetDesign design) {
        PuppetDesign.Totals t = design.totals();
        double armAttack = 0;
        // Arm attack is kept out of the base ATTACK_DAMAGE because each arm adds its own attack
        // when it strikes.
        for (int slot : design.attachedSlots())
            if (design.node(slot).part().slot == PuppetPart.Slot.ARM)
                armAttack += design.node(slot).part().stats.attack();
        entityData.set(DESIGN, design.save());
        add(Attributes.MAX_HEALTH,            t.health());
        add(Attributes.ARMOR,                 t.armour());
        // Example: totals attack 10 with two arms of 3 each adds 4 to the base, so each arm hits
        // for that base plus 3.
        add(Attributes.ATTACK_DAMAGE,         t.attack() - armAttack);
        // Knockback resistance is capped at 1.0, the point of full resistance.
        add(Attributes.KNOCKBACK_RESISTANCE,  Math.min(1.0, t.knockback()));
        add(Attributes.FOLLOW_RANGE,          t.sight());
        AttributeInstance move = getAttribute(Attributes.MOVEMENT_SPEED);
        if (move != null) move.setBaseValue(move.getBaseValue() * t.speed());
        setHealth(getMaxHealth());
        refreshDimensions();
    }


    /**
     * Client-side game time of the last strike per design slot, read by the swing animation;
     * entity events reach it only for slots 0 to 23.
     */
    private final long[] struck = new long[24];
    public static final int GANDR_TICKS = 60;
    /**
     * Tick of the last magic bullet, compared against the cast-based interval in gandr.
     */
    private int lastGandr;

    /**
     * Slot numbers of attached ARM parts, in attachedSlots order; each index k becomes that arm's
     * place in the strike rotation.
     */
    private List<Integer> arms() {
        List<Integer> out = new ArrayList<>();
        PuppetDesign design = design();
        for (int slot : design.attachedSlots())
            if (design.node(slot).part().slot == PuppetPart.Slot.ARM) out.add(slot);
        return out;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(level() instanceof ServerLevel level)) return;

        // Arms strike in turn, spread evenly over each 20-tick cycle.
        List<Integer> arms = arms();
        // Each arm is offset by k*20/n ticks. Example with three arms: offsets 0, 6 and 13, so
        // they strike at ticks 0, 14 and 7 of each cycle.
        for (int k = 0; k < arms.size(); k++)
            if ((tickCount + (k * ARM_TICKS / arms.size())) % ARM_TICKS == 0) strike(level, arms.get(k));

        // A downed living entity riding the puppet is hauled along by TakeAlive.
        if (getFirstPassenger() instanceof LivingEntity carried && TakeAlive.downed(carried))
            TakeAlive.haul(level, this, carried);

        if (any(32)) gandr(level);

        if (any(256)) useEye();

        if (any(512)) fly();
        // A design with exactly one LEGS part moves by hopping: it jumps whenever it is grounded,
        // not flying and still has a path to follow.
        if (onGround() && !any(512)
                && design().count(PuppetPart.Slot.LEGS) == 1 && !getNavigation().isDone())
            getJumpControl().jump();

        if (any(1024))
            EtherCatEntity.puppetProjects(level, this);
    }

    /**
     * Only checked every fifth tick, so the real gap rounds up to the next multiple of 5. Example:
     * cast 1 gives interval 30, and power 10.
     */
    private void gandr(ServerLevel level) {
        if (tickCount % 5 != 0) return;
        double cast = design().totals().cast();
        // Higher cast shortens the wait, with a floor of 15. Example: cast 3 gives 60/4 = 15, and
        // cast 5 gives 10, which is raised to 15.
        int interval = Math.max(15, (int) (GANDR_TICKS / (1.0 + cast)));
        if (tickCount - lastGandr < interval) return;
        LivingEntity target = SafeBrains.target(this);
        // Needs a live brain target that is not the owner, within 24 blocks and in line of sight.
        if (target == null || !target.isAlive() || target == getOwner()) return;
        if (distanceTo(target) > 24 || !hasLineOfSight(target)) return;
        getLookControl().setLookAt(target);
        // Aims from the eye position at the centre of the target's bounding box.
        Vec3 dir = target.getBoundingBox().getCenter().subtract(getEyePosition());
        lastGandr = tickCount;
        float power = (float) (5.0 * (1.0 + cast));
        MagicBulletProjectile.fire(level, this, dir, 1.6, power, 0, 0.7F, null, 0);
        level.playSound(null, blockPosition(), AllSounds.AOKO_SNAP.get(), SoundSource.NEUTRAL, 0.5F, 1.2F);
    }

    /**
     * Sockets an extracted mystic eye on the server. It fails with a grey hint when the design
     * lacks bit 256 or already has an eye, and plainly fails when the item holds no skill or
     * learning it yields no instance.
     */
    private InteractionResult setEye(Player player, ItemStack held, ExtractedMysticEyeItem item) {
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        if (!any(256)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.puppet.no_socket").withStyle(ChatFormatting.GRAY), true);
            return InteractionResult.FAIL;
        }
        if (eye() != null) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.puppet.has_eye").withStyle(ChatFormatting.GRAY), true);
            return InteractionResult.FAIL;
        }
        ManasSkill skill = ExtractedMysticEyeItem.eye(held);
        if (skill == null) return InteractionResult.FAIL;
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        skills.learnSkill(skill);
        ManasSkillInstance instance = skills.getSkill(skill).orElse(null);
        if (instance == null) return InteractionResult.FAIL;
        // Copies start at zero mastery; originals carry over the stored Mastery, raised to at
        // least zero.
        double mastery = item.copy() ? 0 : Math.max(0, ExtractedMysticEyeItem.data(held).getDouble("Mastery"));
        instance.setMastery(mastery);
        if (item.copy()) instance.getOrCreateTag().putBoolean("fate_eye_copy", true);
        instance.markDirty();
        skills.markDirty();
        // The item is used up unless the player is in creative-style instabuild mode.
        if (!player.getAbilities().instabuild) held.shrink(1);
        level().playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.NEUTRAL, 1.0F, 0.6F);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.puppet.eye_set", skill.getName()).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return InteractionResult.CONSUME;
    }

    /**
     * The first owned mystic eye, or null when there is none.
     */
    private @Nullable ManasSkillInstance eye() {
        for (Object eye : MysticEyes.owned(this))
            return (ManasSkillInstance) eye;
        return null;
    }

    /**
     * Countdown to the next gaze. The first gaze can start only after 120 ticks; later ones wait
     * 100 to 159 ticks.
     */
    private int gaze = 120;
    /**
     * Ticks left in the current 60-tick hold of the eye skill.
     */
    private int gazeTicks;
    public static final double EYE_POOL = 20000;
    private @Nullable LivingEntity gazeTarget;
    public static final float SCALE = 0.95F;

    /**
     * Drives the eye skill like a held key. Once gaze reaches zero and a foe is in range it
     * presses the skill, then calls onHeld each tick with held counting 0 to 59. It releases when
     * the hold runs out or onHeld returns false.
     */
    private void useEye() {
        ManasSkillInstance eye = eye();
        if (eye == null) return;
        if (gazeTicks > 0) {
            // A dead or missing target ends the hold at once.
            if (gazeTarget == null || !gazeTarget.isAlive()) { gazeTicks = 0; return; }
            getLookControl().setLookAt(gazeTarget, 60.0F, 60.0F);
            lookAt(gazeTarget, 360, 360);
            int held = 60 - gazeTicks;
            boolean stands = eye.getSkill().onHeld(eye, this, held, 0);
            if (--gazeTicks <= 0 || !stands) {
                eye.getSkill().onRelease(eye, this, held, 0, 0);
                gazeTicks = 0;
            }
            return;
        }
        if (--gaze > 0) return;
        LivingEntity foe = foe(16);
        if (foe == null) return;
        gazeTarget = foe;
        gazeTicks = 60;
        gaze = 100 + random.nextInt(60);
        // Before each press the magicule maximum is raised to EYE_POOL and the current pool topped
        // up to at least EYE_POOL, so the skill can always pay its cost.
        if (EnergyHelper.getMaxMagicule(this) < EYE_POOL) {
            EnergyHelper.setMaxMagicule(this, EYE_POOL);
        }
        IExistence existence = TensuraStorages.getExistenceFrom(this);
        existence.setMagicule(Math.max(existence.getMagicule(), EYE_POOL));
        existence.markDirty();
        eye.getSkill().onPressed(eye, this, 0, 0);
    }

    /**
     * Returns the brain's battle target when it is alive, within range and visible. Otherwise it
     * picks the nearest visible living entity within range that counts as hostile: a monster, this
     * puppet's last attacker, the master's last attacker or last victim, or a mob targeting this
     * puppet or its master. Owner, allies, passengers and creative or spectator players are never
     * chosen.
     */
    public @Nullable LivingEntity foe(double range) {
        LivingEntity battle = SafeBrains.target(this);
        if (battle != null && battle.isAlive() && distanceTo(battle) <= range && hasLineOfSight(battle)) return battle;
        LivingEntity master = getOwner();
        return level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(range),
                        e -> e.isAlive() && e != this && e != master && !isAlliedTo(e) && !getPassengers().contains(e)
                                && !(e instanceof Player p && (p.isCreative() || p.isSpectator()))
                                && (e instanceof Enemy
                                        || e == getLastHurtByMob()
                                        || (master != null && (e == master.getLastHurtByMob() || e == master.getLastHurtMob()))
                                        || (e instanceof Mob mob && mob.getTarget() != null
                                                && (mob.getTarget() == this || mob.getTarget() == master)))
                                && distanceTo(e) <= range && hasLineOfSight(e))
                .stream().min(Comparator.comparingDouble(e -> distanceToSqr(e)))
                .orElse(null);
    }

    /**
     * Gives a gliding flight. Falls are capped at 0.12 blocks per tick and fall distance is
     * cleared.
     */
    private void fly() {
        Vec3 vel = getDeltaMovement();
        if (!onGround() && vel.y < -0.12) setDeltaMovement(vel.x, -0.12, vel.z);
        fallDistance = 0f;
        LivingEntity target = SafeBrains.target(this);
        // Every 10 ticks it leaps toward a target that is at least 1.5 blocks higher at mid-height
        // or 5 blocks away horizontally. The leap moves at 0.6 along the direction, with an upward
        // push of at least 0.35.
        if (target != null && target.isAlive() && tickCount % 10 == 0) {
            Vec3 to = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(position());
            if (to.y >= 1.5 || to.horizontalDistance() >= 5.0) {
                Vec3 push = to.normalize().scale(0.6);
                setDeltaMovement(push.x, Math.max(0.35, push.y + 0.2), push.z);
                hasImpulse = true;
                level().playSound(null, blockPosition(), SoundEvents.PHANTOM_FLAP, SoundSource.NEUTRAL, 0.6F, 1.2F);
            }
        }
    }

    @Override public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return any(512) ? false : super.causeFallDamage(fallDistance, multiplier, source);
    }

    /**
     * One arm's blow. Reach is 1.6 plus half the puppet's width, plus 1.5 with bit 64; the brain
     * target is kept only if it lies within that reach plus half its own width.
     */
    private void strike(ServerLevel level, int slot) {
        double reach = 1.6 + getBbWidth() / 2.0F + (any(64) ? 1.5 : 0);
        LivingEntity target = SafeBrains.target(this);
        if (target == null || !target.isAlive() || distanceTo(target) > reach + target.getBbWidth() / 2.0F)
            target = level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(reach),
                            e -> e.isAlive() && e != this && !isAlliedTo(e)
                                    && (e instanceof Enemy
                                            || (e instanceof Mob mob && mob.getTarget() != null
                                                    && (mob.getTarget() == this || mob.getTarget() == getOwner()))))
                    .stream().min(Comparator.comparingDouble(e -> distanceToSqr(e))).orElse(null);
        if (target == null || target == getOwner() || getPassengers().contains(target)) return;
        // Damage is the base attack, which excludes arm attack as set in build, plus this arm's
        // own attack.
        float strike = (float) (getAttributeValue(Attributes.ATTACK_DAMAGE) + design().node(slot).part().stats.attack());
        if (target.hurt(damageSources().mobAttack(this), strike)) {
            // Only a landed hit is broadcast, as event 100 plus the slot, which starts that arm's
            // swing on clients.
            level.broadcastEntityEvent(this, (byte) (100 + slot));
            boolean saw = design().node(slot).part().has(8);
            level.playSound(null, target.blockPosition(), saw ? SoundEvents.PLAYER_ATTACK_SWEEP : SoundEvents.PLAYER_ATTACK_WEAK, SoundSource.NEUTRAL, 0.6F, 1.1F);
        }
    }

    @Override public void handleEntityEvent(byte id) {
        // Ids 100 to 123 map to slots 0 to 23 of struck; other events go to the parent.
        if (id >= 100 && id < 100 + 24) {
            struck[id - 100] = level().getGameTime();
        } else {
            super.handleEntityEvent(id);
        }
    }

    /**
     * Swing progress over 6 ticks, shaped as a sine arch: 0 at the hit, 1 at 3 ticks, back to 0 at
     * 6, and 0 outside that window.
     */
    public float strike(int slot, float partialTick) {
        float swing = ((level().getGameTime() - struck[slot]) + partialTick) / 6f;
        return (swing >= 0F && swing < 1F) ? Mth.sin(swing * (float) Math.PI) : 0F;
    }


    /**
     * Fight tasks only drop bad targets and walk to the target at 1.2 speed; the actual hits come
     * from the arm strikes in customServerAiStep.
     */
    @Override public BrainActivityGroup<? extends LesserHomunculusEntity> getFightTasks() {
        return BrainActivityGroup.fightTasks(
                new InvalidateAttackTarget(),
                new SetWalkTargetToAttackTarget().speedMod((mob, target) -> 1.2F));
    }


    /**
     * Sums action from fittings and from parts with bit 1, with a floor of 0.5.
     */
    @Override protected double workSpeed() {
        double action = 0;
        PuppetDesign design = design();
        for (int slot : design.attachedSlots()) {
            PuppetPart part = design.node(slot).part();
            if (part.slot == PuppetPart.Slot.FITTING || part.has(1))
                action += part.stats.action();
        }
        return Math.max(0.5, action);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // An owner holding an extracted eye always goes to socketing, before riding is considered.
        if (held.getItem() instanceof ExtractedMysticEyeItem item && isOwnedBy(player)) return setEye(player, held, item);
        // The owner mounts a rideable design with an empty hand and no sneak, and only when no one
        // is already riding; mounting stops following.
        if (design().rideable() && isOwnedBy(player) && player.getItemInHand(hand).isEmpty() && !player.isShiftKeyDown() && !isVehicle()) {
            if (!level().isClientSide()) { setFollowing(false); player.startRiding(this); }
            return InteractionResult.sidedSuccess(level().isClientSide());
        }
        return super.mobInteract(player, hand);
    }


    @Override public @Nullable LivingEntity getControllingPassenger() {
        // Only the owning player steers, and only while the design is rideable.
        return design().rideable() && getFirstPassenger() instanceof Player rider && isOwnedBy(rider) ? rider : null;
    }

    @Override protected void tickRidden(Player rider, Vec3 input) {
        super.tickRidden(rider, input);
        // Body and head snap to the rider's yaw, with half the rider's pitch.
        setRot(rider.getYRot(), rider.getXRot() * 0.5F);
        yHeadRot = yBodyRot = yRotO = getYRot();
    }

    @Override protected Vec3 getRiddenInput(Player rider, Vec3 input) {
        // Strafing runs at half speed, backing up at 40% and forward at full, with no vertical
        // input.
        return new Vec3(rider.xxa * 0.5F, 0.0, rider.zza > 0 ? rider.zza : rider.zza * 0.4F);
    }

    @Override protected float getRiddenSpeed(Player rider) {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED) * 1.1F;
    }

    /**
     * Places the rider at the design's seat, measured from the centre of the design bounds and
     * scaled by SCALE. The y and z axes are flipped and the result turned with the body yaw.
     * Designs without a seat fall back to 80% of the height.
     */
    @Override protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        PuppetDesign design = design();
        Vector3f seat = design.seat();
        if (seat == null) return new Vec3(0, dimensions.height() * 0.8, 0);
        float[] bounds = design.bounds();
        float[] c = PuppetDesign.centre(bounds);
        float size = SCALE;
        return new Vec3(size * (seat.x - c[0]), -size * (seat.y - c[1] - 1.5010F), -size * (seat.z - c[2]))
                .yRot(-yBodyRot * ((float) Math.PI / 180F));
    }

    @Override public EntityDimensions getDefaultDimensions(Pose pose) {
        // entityData can still be null when dimensions are first asked for, so the parent's
        // dimensions are used then.
        if (entityData == null) return super.getDefaultDimensions(pose);
        // Bounds are read as min x, y, z then max x, y, z. Height is at least 0.5, width is the
        // larger horizontal extent clamped to 0.4 to 2.5, and the eye sits at 85% of the height.
        float[] b = design().bounds();
        float scale = SCALE;
        float height = Math.max(0.5F, (b[4] - b[1]) * scale);
        float width = Math.max(0.4F, Math.min(2.5F, Math.max(b[3] - b[0], b[5] - b[2]) * scale));
        return EntityDimensions.scalable(width, height).withEyeHeight(height * 0.85F);
    }

    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients resize as soon as a new design arrives.
        if (DESIGN.equals(key)) refreshDimensions();
    }

    /**
     * Adds to the base value; zero amounts and missing attributes are skipped.
     */
    private void add(Holder<Attribute> attribute, double amount) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance != null && amount != 0) instance.setBaseValue(instance.getBaseValue() + amount);
    }


    @Override protected boolean worker() { return any(2); }

    @Override public boolean fireImmune() {
        return any(4) || super.fireImmune();
    }

    /**
     * Counts living puppets with this owner across every loaded level by scanning all entities, so
     * the cost grows with the number of loaded entities.
     */
    public static int countOf(MinecraftServer server, UUID owner) {
        int n = 0;
        for (ServerLevel level : server.getAllLevels())
            for (Entity e : level.getAllEntities())
                if (e instanceof LesserPuppetEntity puppet && puppet.isAlive() && owner.equals(puppet.getOwnerUUID())) n++;
        return n;
    }

    @Override protected @Nullable SoundEvent getAmbientSound() { return null; }
    @Override protected SoundEvent getHurtSound(DamageSource source) {
        return metal() ? SoundEvents.IRON_GOLEM_HURT : SoundEvents.WOOD_HIT;
    }
    @Override protected SoundEvent getDeathSound() { return metal() ? SoundEvents.IRON_GOLEM_DEATH : SoundEvents.WOOD_BREAK; }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Design", entityData.get(DESIGN));
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A stored design is parsed and saved again before being set, so the synced tag is in the
        // current form.
        if (tag.contains("Design")) entityData.set(DESIGN, PuppetDesign.load(tag.getCompound("Design")).save());
        else if (tag.contains("Parts"))
            entityData.set(DESIGN, PuppetDesign.legacy(tag.getString("Parts")).save());
        else {
            // With neither key present, a five-part iron or wooden puppet is built, depending on
            // the Metal flag.
            String m = tag.getBoolean("Metal") ? "iron" : "wooden";
            entityData.set(DESIGN, PuppetDesign.legacy(String.join(",", m + "_frame", m + "_head", m + "_arm", m + "_arm", m + "_legs")).save());
        }
    }
}
