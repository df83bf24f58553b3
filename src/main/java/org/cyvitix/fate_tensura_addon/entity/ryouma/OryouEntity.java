package org.cyvitix.fate_tensura_addon.entity.ryouma;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.race.servant.ryouma.RyoumaRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.jetbrains.annotations.Nullable;

/**
 * Oryou: a flying divine dragon servant that follows Ryouma and grows with him
 * through five stages.
 */
public class OryouEntity extends ServantEntity {

    private static final java.util.Set<FateTrait> TRAITS = java.util.Set.of(
            FateTrait.SERVANT, FateTrait.FEMALE, FateTrait.SERPENT, FateTrait.DRAGON, FateTrait.DIVINE);
    /**
     * Indexed by stage 0 to 4; profile() clamps the index, so a stage outside that range uses the
     * nearest end.
     */
    private static final ServantProfile[] STAGES = {
            new ServantProfile("oryou", ServantProfile.ServantClass.RIDER, TRAITS,
                    120.0, 10.0, 8.0, 0.30, 300.0, 20000.0, 0.0),
            new ServantProfile("oryou", ServantProfile.ServantClass.RIDER, TRAITS,
                    300.0, 16.0, 13.0, 0.30, 800.0, 40000.0, 0.0),
            new ServantProfile("oryou", ServantProfile.ServantClass.RIDER, TRAITS,
                    550.0, 24.0, 18.0, 0.31, 1_600.0, 60000.0, 0.0),
            new ServantProfile("oryou", ServantProfile.ServantClass.RIDER, TRAITS,
                    900.0, 34.0, 24.0, 0.32, 2_600.0, 80000.0, 0.0),
            new ServantProfile("oryou", ServantProfile.ServantClass.RIDER, TRAITS,
                    1_400.0, 46.0, 30.0, 0.33, 3_600.0, 100000.0, 0.0),
    };
    /**
     * Stage 0 profile, for code that needs one before any stage is known.
     */
    public static final ServantProfile PROFILE = STAGES[0];

    /**
     * Projectiles are searched for within this many blocks around Ryouma's bounding box.
     */
    public static final double INTERCEPT_REACH = 8.0;
    /**
     * Beyond this distance from Ryouma, Oryou teleports back beside him unless rampaging.
     */
    public static final double TELEPORT = 24.0;
    /**
     * A target further than this from Ryouma is dropped unless rampaging, and interception only
     * runs while Oryou is within this of him.
     */
    public static final double LEASH = 10.0;
    public static final double SENSE = 12.0;
    /**
     * In ticks: at most one projectile is struck down per second.
     */
    public static final int INTERCEPT_COOLDOWN = 20;

    private int stage;
    private long rampageUntil;
    private @Nullable java.util.UUID avenge;
    private boolean orphan;
    /**
     * 200 ticks is 10 seconds; an orphaned rampage lasts 600 ticks, 30 seconds.
     */
    public static final int RAMPAGE_TICKS = 200;
    public static final int ORPHAN_TICKS = 600;
    public static final double RAMPAGE_THRESHOLD = 0.2;
    private static final ResourceLocation RAMPAGE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "oryou_rampage");
    private long interceptReady;
    /** Game time at which Monstrous Strength can be applied again. */
    private long strengthReady;
    /**
     * The effect lasts 500 ticks and the cooldown runs from the moment it is applied, so there are
     * at least 200 ticks without it before it can come back.
     */
    public static final int STRENGTH_TICKS = 500;
    public static final int STRENGTH_COOLDOWN = 700;

    /** Synced move for clients (0 idle, 1 charge, 2 double claw, 3 breath, 4 slam, 5 recoil). */
    private static final EntityDataAccessor<Integer> MOVE =
            SynchedEntityData.defineId(OryouEntity.class, EntityDataSerializers.INT);

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MOVE, 0);
    }

    /** For the renderer — the move being performed right now. */
    public int clientMove() {
        return entityData.get(MOVE);
    }

    /**
     * The server logic reads the field; the synced value only feeds clients, and is written only
     * when it changes.
     */
    private void setMove(int value) {
        this.move = value;
        if (entityData.get(MOVE) != value) entityData.set(MOVE, value);
    }

    /** Breath duration in ticks. */
    public static final int BREATH_LENGTH = 34;

    /** Non-player summoner, tracked by UUID on the server. */
    private @Nullable UUID master;

    private static final int MOVE_NONE = 0;
    private static final int MOVE_CHARGE = 1;
    private static final int MOVE_CLAW = 2;
    private static final int MOVE_BREATH = 3;
    private static final int MOVE_SLAM = 4;
    private static final int MOVE_RECOIL = 5;

    /** A short spout of dragon flame from the mouth along {@code look}. */
    public static void jet(Level level, Vec3 mouth, Vec3 look) {
        var random = level.getRandom();
        // Adding a unit spread to three times the look vector keeps each particle within about
        // 19.5 degrees of a unit-length look; speeds fall between 0.55 and 0.9.
        for (int i = 0; i < 24; i++) {
            Vec3 spread = new Vec3(
                    random.nextDouble() - 0.5,
                    random.nextDouble() - 0.5,
                    random.nextDouble() - 0.5).normalize();
            Vec3 v = look.scale(3.0).add(spread).normalize()
                    .scale(0.55 + random.nextDouble() * 0.35);
            level.addParticle(AllParticles.DRAGON_FLAME.get(),
                    mouth.x + (random.nextDouble() - 0.5) * 0.3,
                    mouth.y + (random.nextDouble() - 0.5) * 0.3,
                    mouth.z + (random.nextDouble() - 0.5) * 0.3,
                    v.x, v.y, v.z);
        }
    }

    public OryouEntity(EntityType<? extends OryouEntity> type, Level level) {
        super(type, level);
        // Always flies.
        this.setNoGravity(true);
    }

    /** Keep the walk cycle dormant — there is no ground walk. */
    @Override
    protected void updateWalkAnimation(float partialTick) {
        // Target speed 0 every frame holds the limb swing still while flying.
        this.walkAnimation.update(0.0F, 0.4F);
    }

    @Override
    protected void registerGoals() {
        // No movement or melee goals: only target selection; flight and attacks run in aiStep.
        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
    }

    @Override
    public net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player,
                                                             net.minecraft.world.InteractionHand hand) {
        // The client only reports success; the behaviour change happens on the server.
        if (this.level().isClientSide()) return net.minecraft.world.InteractionResult.SUCCESS;
        // A sneaking owner, or anyone else, falls through to the base interaction.
        if (this.isOwnedBy(player) && !player.isShiftKeyDown()) {
            // Owner cycles behaviour: 0 -> 2 -> 3 -> 1 -> 0.
            int next = switch (this.getBehaviour()) {
                case 0 -> 2;
                case 2 -> 3;
                case 3 -> 1;
                default -> 0;
            };
            this.setBehaviour(next);
            // Behaviour 1 also stops setTarget taking new targets unless commanded, rampaging or
            // free, so the current one is dropped here.
            if (next == 1) this.setTarget(null);
            player.displayClientMessage(Component.translatable("fate_tensura_addon.oryou.behaviour." + next)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            return net.minecraft.world.InteractionResult.CONSUME;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public ServantProfile profile() {
        // Example: stage 7 reads STAGES[4], stage -1 reads STAGES[0].
        return STAGES[Math.max(0, Math.min(STAGES.length - 1, stage))];
    }

    /** The summoner: the owning player, or otherwise the master entity on the server. */
    public @Nullable LivingEntity ryouma() {
        if (this.getOwner() != null) return this.getOwner();
        return master != null && this.level() instanceof ServerLevel sl
                && sl.getEntity(master) instanceof LivingEntity le ? le : null;
    }

    /** Players give their race stage; any other summoner gives the top stage. */
    private static int stageOf(LivingEntity ryouma) {
        // The race stage is floored at 0 so a negative result still indexes the stage table.
        return ryouma instanceof Player ? Math.max(0, RyoumaRace.stage(ryouma)) : 4;
    }

    /**
     * Set the stage from the summoner and run the generic summon, then tie Oryou
     * to its summoner: a player binds via the base system, anything else is
     * remembered as the master.
     */
    public void attend(LivingEntity ryouma) {
        // The stage and its attributes are set before the generic summon, and the owner link is
        // made only after it.
        this.stage = stageOf(ryouma);
        this.applyStage();
        this.summonedBy(null, null);
        if (ryouma instanceof Player player) {
            this.bindTo(player);
        } else {
            // Only non-player summoners are kept as master; ryouma() prefers the owner when both
            // are present.
            this.master = ryouma.getUUID();
        }
    }

    /** Whether {@code e} is Oryou, Ryouma, or on Ryouma's side. */
    public boolean friendOf(LivingEntity e) {
        LivingEntity ryouma = ryouma();
        // A null summoner still allows the self and team checks here.
        if (e == this || e == ryouma || this.isAlliedTo(e)) return true;
        if (ryouma == null) return false;
        if (ArquebusVolley.isFriendly(ryouma, e) || SubordinateHelper.isAlly(ryouma, e)) return true;
        // Entities owned by the same owner count as friends.
        java.util.UUID side = ryouma instanceof Player p ? p.getUUID()
                : ryouma instanceof net.minecraft.world.entity.OwnableEntity o ? o.getOwnerUUID() : null;
        // Matches any ownable entity with the same owner UUID as Ryouma, or as Ryouma's owner when
        // he is himself owned.
        return side != null && e instanceof net.minecraft.world.entity.OwnableEntity o && side.equals(o.getOwnerUUID());
    }

    @Override
    protected boolean wantsToHunt(LivingEntity e) {
        if (friendOf(e)) return false;
        // Another servant is hunted only when it targets Ryouma or Oryou.
        if (e instanceof ServantEntity servant
                && servant.getTarget() != ryouma() && servant.getTarget() != this) return false;
        // Without a player owner: hostile creatures, and mobs targeting Ryouma or Oryou.
        if (getOwner() == null) {
            return hostileCreature(e) || (e instanceof net.minecraft.world.entity.Mob m
                    && (m.getTarget() != null && (m.getTarget() == ryouma() || m.getTarget() == this)));
        }
        return super.wantsToHunt(e);
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Friends can never become targets, including a rampage foe or a target from a goal.
        if (target != null && friendOf(target)) return;
        // In behaviour 1 new targets are taken only when commanded, rampaging or free.
        if (target != null && getBehaviour() == 1
                && !commanded() && !rampaging() && !free()) return;
        super.setTarget(target);
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Allied with the master entity and whatever the master is allied to.
        if (master != null && this.level() instanceof ServerLevel sl
                && sl.getEntity(master) instanceof LivingEntity owner
                && (other == owner || owner.isAlliedTo(other))) return true;
        return super.isAlliedTo(other);
    }

    /** Apply the current stage's profile to the vanilla attributes, keeping health fraction. */
    private void applyStage() {
        ServantProfile p = this.profile();
        // Health is kept as a fraction; the floor of 1 avoids dividing by zero. Example: 60 of 120
        // is 0.5, so at a new maximum of 300 health becomes 150.
        float share = this.getHealth() / Math.max(1.0F, this.getMaxHealth());
        set(Attributes.MAX_HEALTH, p.health());
        set(Attributes.ATTACK_DAMAGE, p.attack());
        set(Attributes.ARMOR, Math.min(30.0, p.armour()));
        set(Attributes.ARMOR_TOUGHNESS, Math.min(20.0, p.armour() / 2.0));
        set(Attributes.MOVEMENT_SPEED, p.speed());
        set(Attributes.FOLLOW_RANGE, SENSE);
        // This must follow the new MAX_HEALTH, because setHealth clamps to the current maximum.
        this.setHealth(share * this.getMaxHealth());
    }

    private void set(net.minecraft.core.Holder<Attribute> attribute, double value) {
        AttributeInstance instance = this.getAttribute(attribute);
        // Only writes when the base value differs, so repeat calls leave the attribute untouched.
        if (instance != null && instance.getBaseValue() != value) instance.setBaseValue(value);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // All steering, combat and stage logic is server-only and stops once dead.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) return;

        // Once orphaned there is no summoner to follow: only the rampage runs, Oryou fights its
        // target, and is removed when it ends.
        if (orphan) {
            rampageTick(level);
            if (level.getGameTime() >= rampageUntil) {
                this.discard();
                return;
            }
            if (this.getTarget() instanceof LivingEntity target) this.fly(level, target);
            return;
        }

        // Oryou is removed when the summoner cannot be resolved, is in another level, or is dead.
        if (!(this.ryouma() instanceof LivingEntity ryouma) || ryouma.level() != level || !ryouma.isAlive()) {
            this.discard(); // the summoner is gone
            return;
        }

        // Every second: rampage while Ryouma is weakened, hunting whoever last hurt him.
        if (this.tickCount % 20 == 0 && rampageEligible(ryouma) && weakened(ryouma)) {
            // Each check pushes the end to at least 200 ticks ahead, so the rampage lasts about 10
            // seconds past the last check that found Ryouma weakened.
            rampage(level, ryouma.getLastHurtByMob(), RAMPAGE_TICKS);
        }
        // Runs every tick so the rampage modifiers are removed on the first tick after the timer
        // expires.
        rampageTick(level);

        // Every second: follow Ryouma's stage and keep Oryou's skills learned.
        if (this.tickCount % 20 == 0) {
            int now = stageOf(ryouma);
            // Attributes are rebuilt only when the stage actually changes.
            if (now != this.stage) { this.stage = now; this.applyStage(); }
            SkillStorage skills = SkillAPI.getSkillsFrom(this);
            if (skills.getSkill(PersonalFateSkill.ORYOU_DIVINITY.get()).isEmpty())
                skills.learnSkill(PersonalFateSkill.ORYOU_DIVINITY.get());
            // Monstrous Strength from stage 2 on.
            if (this.stage >= 2 && skills.getSkill(PersonalFateSkill.ORYOU_MONSTROUS_STRENGTH.get()).isEmpty())
                skills.learnSkill(PersonalFateSkill.ORYOU_MONSTROUS_STRENGTH.get());
            // Called after the skill is learned, so stage 2 can gain the effect on the same check.
            monstrousStrength(level, skills);
        }

        // Intercept (see intercept): an incoming projectile flying at Ryouma is struck out of the air.
        if (!rampaging()) intercept(level, ryouma);

        // Too far from Ryouma: teleport back beside him, unless rampaging.
        if (distanceTo(ryouma) > TELEPORT && !rampaging()) {
            Vec3 at = beside(ryouma);
            this.teleportTo(at.x, at.y, at.z);
        }

        this.fly(level, ryouma);
    }

    /** A point slightly behind Ryouma and off to his side, a little above. */
    private static Vec3 beside(LivingEntity ryouma) {
        // Ryouma's horizontal facing; side is the same vector turned 90 degrees in the horizontal
        // plane.
        Vec3 back = Vec3.directionFromRotation(0.0F, ryouma.getYRot());
        Vec3 side = new Vec3(-back.z, 0.0, back.x);
        return ryouma.position().add(back.scale(-0.4)).add(side.scale(2.1)).add(0.0, 0.6, 0.0);
    }

    // ---- Mid-air combat ------------------------------------------------------

    private int move = MOVE_NONE;
    private int moveTick;
    private long moveReady;
    private float orbit;

    private void fly(ServerLevel level, LivingEntity ryouma) {
        // Never sits; movement is driven directly instead of by navigation.
        if (this.isOrderedToSit()) this.setOrderedToSit(false);
        // Navigation is stopped every tick so pathing cannot overwrite the velocity set by drive.
        this.getNavigation().stop();

        LivingEntity target = this.getTarget();
        // A target is dropped when dead, in another level, or more than LEASH from Ryouma while
        // not rampaging.
        if (target != null && (!target.isAlive() || target.level() != level
                || (!rampaging() && target.distanceTo(ryouma) > LEASH))) {
            this.setTarget(null);
            target = null;
        }

        // Committed move in progress → execute it until its own end.
        if (move != MOVE_NONE && target != null) {
            face(target);
            moveTick++;
            tickMove(level, target);
            trail(level);
            return;
        }
        setMove(MOVE_NONE);

        Vec3 goal;
        double speed;
        if (target != null) {
            face(target);
            double dist = this.distanceTo(target);
            // A new move starts only once the recoil cooldown has passed; beyond 10 blocks pick
            // declines and Oryou keeps circling.
            if (level.getGameTime() >= moveReady && pick(dist)) {
                trail(level);
                return;
            }
            // Circle the target, faster while rampaging.
            orbit += rampaging() ? 0.12F : 0.07F;
            // Example: a target 0.6 wide gives a circle of radius 3.3.
            double r = target.getBbWidth() / 2.0F + 3.0;
            goal = target.position().add(Math.cos(orbit) * r,
                    target.getBbHeight() * 0.4 + 0.6, Math.sin(orbit) * r);
            speed = rampaging() ? 0.80 : 0.60;
        } else {
            goal = beside(ryouma);
            speed = 0.55;
            this.setYRot(ryouma.getYRot());
            this.setYHeadRot(ryouma.getYHeadRot());
            this.yBodyRot = ryouma.yBodyRot;
        }

        // Moves 30% of the remaining offset per tick, capped at speed. Example: a goal 10 blocks
        // away gives 3.0, capped to 0.6.
        Vec3 v = goal.subtract(this.position()).scale(0.30);
        if (v.length() > speed) v = v.normalize().scale(speed);
        // Adds a vertical bob of at most 0.01 per tick.
        drive(v.add(0.0, Math.sin(this.tickCount * 0.12) * 0.01, 0.0));
        trail(level);
    }

    private void face(LivingEntity target) {
        this.getLookControl().setLookAt(target, 90.0F, 90.0F);
        this.lookAt(target, 90.0F, 90.0F);
    }

    private void drive(Vec3 v) {
        this.setDeltaMovement(v);
        this.hasImpulse = true;
    }

    /** Decide the next move from range; returns whether a move was taken. */
    private boolean pick(double dist) {
        // Within 3.2 blocks: from stage 2, 30% slam, otherwise claw. From 3.2 to 10 blocks: from
        // stage 1, 35% breath; from stage 2 also 15% slam; the rest charge. Stage 0 always charges
        // at that range.
        double roll = this.random.nextDouble();
        if (dist <= 3.2) {
            setMove(stage >= 2 && roll < 0.30 ? MOVE_SLAM : MOVE_CLAW);
        } else if (dist <= 10.0) {
            setMove(stage >= 1 && roll < 0.35 ? MOVE_BREATH
                    : stage >= 2 && roll < 0.50 ? MOVE_SLAM : MOVE_CHARGE);
        } else {
            return false;
        }
        // moveTick is incremented before every tickMove, so the first tick of a move sees 1.
        moveTick = 0;
        return true;
    }

    /**
     * Every attack ends in recoil; the next move's cooldown is set only when recoil finishes.
     */
    private void endMove() {
        setMove(MOVE_RECOIL);
        moveTick = 0;
    }

    private void tickMove(ServerLevel level, LivingEntity target) {
        // Direction from Oryou's body centre to the target's centre.
        Vec3 to = target.getBoundingBox().getCenter().subtract(this.position().add(0.0, this.getBbHeight() * 0.5, 0.0));
        // Avoids normalizing a zero vector when the two centres coincide.
        Vec3 dir = to.lengthSqr() > 0.0001 ? to.normalize() : Vec3.ZERO;
        // Contact distance: half the target's width plus 1.6.
        double reach = target.getBbWidth() / 2.0F + 1.6;

        switch (move) {
            case MOVE_CHARGE -> {
                // With moveTick starting at 1, the wind-up lasts 4 ticks.
                if (moveTick < 5) { // wind up: pull back and climb
                    drive(dir.scale(-0.25).add(0.0, 0.05, 0.0));
                    break;
                }
                drive(dir.scale(rampaging() ? 1.9 : 1.6));
                if (this.distanceTo(target) <= reach) {
                    strike(level, target, 1.3F);
                    endMove();
                } else if (moveTick > 22) {
                    endMove();
                }
            }
            case MOVE_CLAW -> {
                // Glide in and claw every 5 ticks, alternating hands.
                drive(this.distanceTo(target) > reach - 0.4 ? dir.scale(0.5) : Vec3.ZERO);
                // Strikes land on ticks 1, 6 and 11 with main, off, main hand, and the move ends
                // at tick 15, so at most three claws.
                if (moveTick % 5 == 1 && this.distanceTo(target) <= reach + 0.6) {
                    strike(level, target, 0.6F, moveTick % 10 < 5 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
                    Vec3 c = target.getBoundingBox().getCenter();
                    level.sendParticles(ParticleTypes.SWEEP_ATTACK, c.x, c.y, c.z, 1, 0.0, 0.0, 0.0, 0.0);
                }
                if (moveTick >= 15) endMove();
            }
            case MOVE_BREATH -> {
                // Hover 4.5 blocks in front of the target, 1.2 above its feet.
                Vec3 hold = target.position().add(dir.scale(-4.5).multiply(1.0, 0.0, 1.0)).add(0.0, 1.2, 0.0);
                drive(hold.subtract(this.position()).scale(0.25));
                // Mouth a little ahead of the eyes; tracking clients draw the flame jet.
                Vec3 mouth = this.getEyePosition().add(dir.scale(0.6)).add(0.0, -0.1, 0.0);
                // Sent on every tick of the breath so tracking clients keep drawing the flame.
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntity(
                        this, new org.cyvitix.fate_tensura_addon.network.RyoumaPayloads.Breath(
                                mouth.x, mouth.y, mouth.z, (float) dir.x, (float) dir.y, (float) dir.z));
                // With BREATH_LENGTH 34, damage pulses on ticks 6, 12, 18, 24 and 30, five in all,
                // each 0.3 times attack.
                if (moveTick % 6 == 0) {
                    level.playSound(null, this.blockPosition(),
                            net.minecraft.sounds.SoundEvents.BLAZE_SHOOT, net.minecraft.sounds.SoundSource.NEUTRAL, 0.7F, 0.6F);
                    for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                            this.getBoundingBox().inflate(7.0), e1 -> e1 != this && e1.isAlive() && hostileHere(e1))) {
                        Vec3 rel = e.getBoundingBox().getCenter().subtract(mouth);
                        // The inflated box is only a prefilter; the real area is a cone within 7
                        // blocks of the mouth and about 32 degrees of dir, since the cosine 0.85
                        // matches that angle.
                        if (rel.length() > 7.0 || rel.normalize().dot(dir) < 0.85) continue;
                        // Clears the hurt cooldown so each pulse or strike lands even if the
                        // entity was hit a few ticks earlier.
                        e.invulnerableTime = 0;
                        e.hurt(this.damageSources().mobAttack(this), (float) (this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.3));
                        e.igniteForSeconds(3.0F);
                    }
                }
                if (moveTick >= BREATH_LENGTH) endMove();
            }
            case MOVE_SLAM -> {
                // Climbs on ticks 1 to 10 toward a point 5.5 above the target, then dives.
                if (moveTick <= 10) { // climb above
                    drive(target.position().add(0.0, 5.5, 0.0).subtract(this.position()).scale(0.30));
                    break;
                }
                drive(target.position().subtract(this.position()).normalize().scale(1.8));
                // The dive ends on reaching 0.6 above the target's feet, coming within 0.8 of
                // reach, or after tick 32.
                if (this.getY() <= target.getY() + 0.6 || this.distanceTo(target) <= reach * 0.8 || moveTick > 32) {
                    impact(level);
                    endMove();
                }
            }
            case MOVE_RECOIL -> {
                // Lift is added on ticks 1 to 3; recoil lasts until tick 8.
                drive(dir.scale(-0.7).add(0.0, moveTick < 4 ? 0.35 : 0.0, 0.0));
                if (moveTick >= 8) {
                    setMove(MOVE_NONE);
                    // The cooldown is 8 ticks while rampaging, otherwise 18 to 31.
                    moveReady = level.getGameTime() + (rampaging() ? 8 : 18 + this.random.nextInt(14));
                }
            }
            default -> setMove(MOVE_NONE);
        }
    }

    /** Fair game for area attacks: the target, or a mob targeting Ryouma or Oryou — never Ryouma's side. */
    private boolean hostileHere(LivingEntity e) {
        LivingEntity ryouma = ryouma();
        if (ryouma != null && (e == ryouma || this.isAlliedTo(e)
                || org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley.isFriendly(ryouma, e))) return false;
        // The current target always counts even when it is not attacking Ryouma or Oryou.
        return e == this.getTarget() || (e instanceof net.minecraft.world.entity.Mob m
                && (m.getTarget() != null && (m.getTarget() == ryouma || m.getTarget() == this)));
    }

    private void strike(ServerLevel level, LivingEntity target, float times) {
        strike(level, target, times, InteractionHand.MAIN_HAND);
    }

    private void strike(ServerLevel level, LivingEntity target, float times, InteractionHand hand) {
        this.swing(hand, true);
        target.invulnerableTime = 0;
        target.hurt(this.damageSources().mobAttack(this),
                (float) (this.getAttributeValue(Attributes.ATTACK_DAMAGE) * times));
        Vec3 push = target.position().subtract(this.position()).multiply(1.0, 0.0, 1.0);
        // Knockback is horizontal only, and skipped when the two positions nearly coincide.
        if (push.lengthSqr() > 1.0E-4) target.push(push.normalize().x * 0.5, 0.15, push.normalize().z * 0.5);
        Vec3 c = target.getBoundingBox().getCenter();
        level.sendParticles(ParticleTypes.CRIT, c.x, c.y, c.z, 10, 0.3, 0.3, 0.3, 0.3);
        level.playSound(null, target.blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_STRONG,
                net.minecraft.sounds.SoundSource.NEUTRAL, 0.9F, 1.1F);
    }

    private void impact(ServerLevel level) {
        float damage = (float) (this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.8);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(3.5), e1 -> e1 != this && e1.isAlive() && hostileHere(e1))) {
            e.invulnerableTime = 0;
            e.hurt(this.damageSources().mobAttack(this), damage);
            e.push(0.0, 0.6, 0.0);
            // Flags the velocity change so the upward push reaches clients.
            e.hurtMarked = true;
        }
        net.minecraft.world.level.block.state.BlockState below =
                level.getBlockState(this.blockPosition().below());
        if (!below.isAir()) {
            level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.BLOCK, below),
                    this.getX(), this.getY(), this.getZ(), 40, 1.5, 0.2, 1.5, 0.15);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY(), this.getZ(), 2, 0.8, 0.2, 0.8, 0.0);
        level.playSound(null, this.blockPosition(),
                net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), net.minecraft.sounds.SoundSource.NEUTRAL, 0.8F, 1.3F);
    }

    /** Trail hook while moving fast; draws nothing. */
    private void trail(ServerLevel level) {
        if (this.getDeltaMovement().lengthSqr() < 0.25) return;
    }

    private static boolean rampageEligible(LivingEntity ryouma) {
        return SkillAPI.getSkillsFrom(ryouma).getSkill(PersonalFateSkill.RYOUMA_RAMPAGE.get()).isPresent();
    }

    /** Ryouma is weakened when low on health or on spiritual health (the two gauges). */
    private static boolean weakened(LivingEntity ryouma) {
        // Example: with 20 maximum health Ryouma is weakened below 4.
        if (ryouma.getHealth() < ryouma.getMaxHealth() * RAMPAGE_THRESHOLD) return true;
        IExistence ep = TensuraStorages.getExistenceFrom(ryouma);
        net.minecraft.world.entity.ai.attributes.AttributeInstance max =
                ryouma.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        // The spiritual check needs both the storage and a positive maximum; otherwise only health
        // counts.
        return ep != null && max != null && max.getValue() > 0
                && ep.getSpiritualHealth() < max.getValue() * RAMPAGE_THRESHOLD;
    }

    /**
     * Ryouma has died. If he has Rampage, rampage on as an orphaned servant,
     * hunting his killer, until the rampage runs out.
     */
    public void avengeDeath(@Nullable LivingEntity killer) {
        // Does nothing off the server, without a resolvable summoner, or when he lacks Rampage, so
        // Oryou is not orphaned then.
        if (!(this.level() instanceof ServerLevel level) || !(this.ryouma() instanceof LivingEntity ryouma)
                || !rampageEligible(ryouma)) return;
        this.orphan = true;
        rampage(level, killer, ORPHAN_TICKS);
    }

    /** Rampage on for {@code ticks}, hunting {@code foe} (refreshes; never shortens the timer). */
    private void rampage(ServerLevel level, @Nullable LivingEntity foe, int ticks) {
        // Read before the timer is extended, so the growl plays only when a rampage begins and not
        // on refreshes.
        boolean starting = level.getGameTime() >= this.rampageUntil;
        this.rampageUntil = Math.max(this.rampageUntil, level.getGameTime() + ticks);
        // An invalid foe leaves any earlier foe in place.
        if (foe != null && foe != this && foe.isAlive() && !this.isAlliedTo(foe)) this.avenge = foe.getUUID();
        if (starting) level.playSound(null, this.blockPosition(), net.minecraft.sounds.SoundEvents.ENDER_DRAGON_GROWL,
                net.minecraft.sounds.SoundSource.NEUTRAL, 1.0F, 1.6F);
    }

    public boolean rampaging() {
        return this.level().getGameTime() < rampageUntil;
    }

    private void rampageTick(ServerLevel level) {
        boolean on = rampaging();
        mod(Attributes.ATTACK_DAMAGE, on ? 0.6 : 0.0);
        mod(Attributes.MOVEMENT_SPEED, on ? 0.4 : 0.0);
        mod(Attributes.KNOCKBACK_RESISTANCE, on ? 0.4 : 0.0);
        // Armour rises on the same clock.
        mod(Attributes.ARMOR, on ? 0.3 : 0.0);
        if (!on) { this.avenge = null; return; }
        // Retargets every tick while the foe lives; setTarget still refuses friends, and the
        // behaviour 1 gate passes because Oryou is rampaging.
        if (this.avenge != null && level.getEntity(this.avenge) instanceof LivingEntity foe
                && foe.isAlive() && this.getTarget() != foe) this.setTarget(foe);
    }

    private void mod(net.minecraft.core.Holder<Attribute> attribute, double amount) {
        AttributeInstance instance = this.getAttribute(attribute);
        if (instance == null) return;
        if (amount > 0) {
            // ADD_MULTIPLIED_TOTAL scales the final value by one plus amount, for example attack
            // 10 becomes 16. The shared id means re-adding each tick replaces the modifier instead
            // of stacking it.
            instance.addOrUpdateTransientModifier(new AttributeModifier(RAMPAGE, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        } else {
            instance.removeModifier(RAMPAGE);
        }
    }

    /** Whether Oryou outlived Ryouma and is rampaging on alone. */
    public boolean orphan() {
        return orphan;
    }

    /**
     * From stage 2, while fighting, Oryou takes the Monstrous Strength effect,
     * gated by its own cooldown.
     */
    private void monstrousStrength(ServerLevel level, Skills skills) {
        // Called once a second from aiStep; needs stage 2, a live target and an expired cooldown.
        if (this.stage < 2 || this.getTarget() == null || !this.getTarget().isAlive()
                || level.getGameTime() < strengthReady) return;
        if (skills.getSkill(PersonalFateSkill.ORYOU_MONSTROUS_STRENGTH.get()).isEmpty()) return;
        this.addEffect(new MobEffectInstance(AllEffects.MONSTROUS_STRENGTH, STRENGTH_TICKS, 0, false, true, true));
        strengthReady = level.getGameTime() + STRENGTH_COOLDOWN;
    }

    /**
     * Strike an incoming projectile out of the air — but only when it is genuinely
     * flying AT Ryouma (inbound along a line that actually crosses him). A stray
     * shot passing by is left alone.
     */
    private void intercept(ServerLevel level, LivingEntity ryouma) {
        if (level.getGameTime() < interceptReady || this.distanceTo(ryouma) > LEASH) return;
        for (net.minecraft.world.entity.projectile.Projectile p : level.getEntitiesOfClass(
                net.minecraft.world.entity.projectile.Projectile.class, ryouma.getBoundingBox().inflate(INTERCEPT_REACH))) {
            if (p.getOwner() == ryouma || p.getOwner() == this) continue; // Ryouma's or Oryou's own shot
            if (p.getOwner() instanceof LivingEntity shooter && (shooter.isAlliedTo(ryouma)
                    || ryouma.isAlliedTo(shooter) || this.isAlliedTo(shooter))) continue; // his own side
            Vec3 v = p.getDeltaMovement();
            // Skips projectiles slower than 0.2 blocks per tick, or ones that moved under 0.01
            // blocks since the previous tick.
            if (v.lengthSqr() < 0.04 || p.position().distanceToSqr(p.xo, p.yo, p.zo) < 1.0E-4) continue; // not truly in flight
            // Strictly inbound: Ryouma's centre lies ahead along the flight line, within 1.6 blocks of it.
            Vec3 dir = v.normalize();
            Vec3 to = ryouma.getBoundingBox().getCenter().subtract(p.position());
            double along = to.dot(dir);
            // The perpendicular distance from Ryouma's centre to the flight line must be at most
            // 1.6, and he must be ahead of the shot.
            if (along <= 0 || to.subtract(dir.scale(along)).length() > 1.6) continue;
            // Meet the shot partway along its line, no lower than Ryouma's feet, and strike it down.
            Vec3 at = p.position().add(dir.scale(Math.min(along * 0.5, 1.5)));
            // Lowered by 0.6 of Oryou's height so the body sits around the meeting point, and
            // never below Ryouma's feet.
            this.teleportTo(at.x, Math.max(ryouma.getY(), at.y - this.getBbHeight() * 0.6), at.z);
            this.swing(InteractionHand.MAIN_HAND);
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, p.getX(), p.getY(), p.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            level.playSound(null, p.getX(), p.getY(), p.getZ(),
                    net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP, net.minecraft.sounds.SoundSource.NEUTRAL, 1.0F, 1.3F);
            p.discard();
            interceptReady = level.getGameTime() + INTERCEPT_COOLDOWN;
            // Only one projectile is struck per cooldown.
            return;
        }
    }

    /** Immune to falls, walls, and hits from Ryouma or his friendly side. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Always flying, so fall and in-wall damage are ignored.
        if (source.is(DamageTypes.FALL) || source.is(DamageTypes.IN_WALL)) return false;
        if (source.getEntity() instanceof LivingEntity attacker && this.ryouma() instanceof LivingEntity ryouma
                && (attacker == ryouma || ArquebusVolley.isFriendly(ryouma, attacker))) return false;
        return super.hurt(source, amount);
    }

    /** Tell Ryouma's skill that Oryou has fallen. */
    @Override
    public void die(DamageSource source) {
        // The notice is server-only and sent after the base death handling.
        super.die(source);
        if (!this.level().isClientSide() && this.ryouma() instanceof LivingEntity ryouma) {
            org.cyvitix.fate_tensura_addon.ability.skill.unique.ryouma.OryouSkill.fallen(ryouma);
        }
    }
}
