/*
 * Runs a scripted boss fight against one challenger, on the server, as a small state machine. The
 * synced ACTION value selects one move, age counts the ticks within it and LENGTH gives each
 * move's duration. customServerAiStep advances the clock, returns to IDLE when a move runs out and
 * calls the move's handler; idle picks the next move from distance, phase and a random roll once
 * the cooldown expires. setup binds a challenger and arena centre and plays the INTRO descent, and
 * health at or below half triggers AWAKEN, which enables phase 2 and its 1.25× damage. Lethal hits
 * that do not bypass invulnerability go to yieldNow, whose YIELD move reports the win through
 * AvalonBoss.won and then discards her.
 */
package org.cyvitix.fate_tensura_addon.entity.altriacaster;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.altriacaster.AvalonBoss;
import org.cyvitix.fate_tensura_addon.altriacaster.BellMagic;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;

/**
 * Boss of the Avalon trial. She does not die: unless the damage bypasses
 * invulnerability, a lethal blow makes her yield, which counts as a win for
 * her challenger. At half health she enters a second phase with stronger
 * attacks and extra moves.
 */
public class FairyKnightEntity extends PathfinderMob {

    /**
     * Action ids, synced through ACTION. Each id is also an index into LENGTH, so the order of
     * these values and of that array must match.
     */
    public static final int IDLE = 0, COMBO = 1, DASH = 2, LANCES = 3, BASH = 4, AWAKEN = 5, RAIN = 6, YIELD = 7, INTRO = 8;
    /**
     * Duration in ticks per action, indexed by the ids above. Because age is incremented before
     * the end check, a move of length L runs its handler on ages 1 to L-1, so COMBO handles ages
     * 1–39. IDLE's 0 is never read. YIELD's 100 is read only by yielding, which discards her at
     * that age.
     */
    public static final int[] LENGTH = { 0, 40, 34, 50, 22, 50, 46, 100, 40 };
    /**
     * Also the max-health attribute, so the phase-2 threshold in idle falls at 3000.
     */
    public static final double HEALTH = 6000.0;

    /**
     * Base damage for each attack. Every move except the AWAKEN wave passes its value through dmg,
     * so COMBO_DMG becomes 56.25 in phase 2.
     */
    public static final float COMBO_DMG = 45, DASH_DMG = 60, LANCE_DMG = 30, BASH_DMG = 35, RAIN_DMG = 40, WAVE_DMG = 20;

    /**
     * Current action id, synced so clients see which move is playing.
     */
    private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.defineId(FairyKnightEntity.class, EntityDataSerializers.INT);
    /**
     * Set once by awaken and never cleared here.
     */
    private static final EntityDataAccessor<Boolean> PHASE2 = SynchedEntityData.defineId(FairyKnightEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Written only by wings; it drives gravity, movement in toward and lunge, and several vertical
     * limits.
     */
    private static final EntityDataAccessor<Boolean> FLYING = SynchedEntityData.defineId(FairyKnightEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Boss bar shown only to the challenger (see startSeenByPlayer). Its progress is refreshed
     * every server tick.
     */
    private final ServerBossEvent bar = new ServerBossEvent(Component.translatable("entity.fate_tensura_addon.fairy_knight"),
            BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * Null until setup runs. Without a challenger the AI step only counts lost ticks and discards
     * her after 200.
     */
    private UUID challenger;
    /**
     * Arena centre. It stays at the origin until setup sets it, and intro lands one block above
     * it.
     */
    private BlockPos centre = BlockPos.ZERO;
    /**
     * age counts ticks in the current action and is reset by start. cooldown counts idle ticks
     * before the next move. lost counts consecutive ticks without a usable challenger.
     */
    private int age, cooldown = 20, lost;
    /**
     * Unit direction of the current dash, chosen when the dash starts (or restarts in phase 2) and
     * kept for the whole charge.
     */
    private Vec3 dashDir = Vec3.ZERO;
    /**
     * Intro start point, 13 blocks above centre.
     */
    private Vec3 introFrom = Vec3.ZERO;
    /**
     * Entities already hit during the current action. The dash uses it so each target is hit once
     * per charge, and start clears it.
     */
    private final java.util.Set<UUID> struck = new java.util.HashSet<>();
    /**
     * Impact points of the last RAIN. They are kept after the move so marking can run, and are
     * rebuilt at age 12 of the next rain.
     */
    private final java.util.List<Vec3> rainZones = new java.util.ArrayList<>();
    /** Tick count at which the current action started, as seen by the client. */
    public int clientStart;

    /**
     * Never despawns by distance, and grants no experience when killed.
     */
    public FairyKnightEntity(EntityType<? extends FairyKnightEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.setPersistenceRequired();
    }

    /**
     * ATTACK_DAMAGE is set but unused by her own moves, since doHurtTarget returns false and each
     * move deals its own constant. Knockback resistance 1.0 cancels knockback entirely, and step
     * height 1.1 lets her walk up full blocks.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, HEALTH)
                .add(Attributes.ATTACK_DAMAGE, COMBO_DMG)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ARMOR, 20)
                .add(Attributes.ARMOR_TOUGHNESS, 10)
                .add(Attributes.FOLLOW_RANGE, 64)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        // Defaults to INTRO, so a fresh entity plays the entrance even before setup. If setup
        // never runs, the missing challenger gets her discarded after 200 ticks.
        data.define(ACTION, INTRO);
        data.define(PHASE2, false);
        data.define(FLYING, false);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Remember when the action changed, so the start time counts from the
        // moment of the change rather than from spawn.
        if (ACTION.equals(key)) this.clientStart = this.tickCount;
    }

    // ── Synced state ────────────────────────────────────────────────────────

    public int action() { return this.entityData.get(ACTION); }
    public boolean phase2() { return this.entityData.get(PHASE2); }
    public boolean flying() { return this.entityData.get(FLYING); }
    /** Whether a strong slowness effect (amplifier 5 or more) pins her down. */
    public boolean rooted() {
        // Bash's own slowness uses amplifier 4, one below this threshold.
        MobEffectInstance slow = getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        return slow != null && slow.getAmplifier() >= 5;
    }
    /** A player off the ground and out of water, either flying or more than
     *  two blocks above the terrain below them. */
    private static boolean airborne(ServerPlayer her) {
        // Heightmap height is the first free block above the column's top solid block, so the
        // two-block margin is measured from the surface under her feet.
        if (her.onGround() || her.isInWater()) return false;
        int ground = her.level().getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, her.getBlockX(), her.getBlockZ());
        return her.getAbilities().flying || her.getY() - ground > 2.0;
    }

    /** Takes to the air while the challenger is airborne and she is not rooted. */
    private void wings(ServerPlayer her) {
        // Takes off as soon as the challenger is airborne. Landing needs ground contact, less than
        // 0.3 blocks of clearance or a root, so she does not drop mid-air when the challenger
        // lands.
        boolean air = airborne(her) && !rooted();
        if (air && !flying()) this.entityData.set(FLYING, true);
        // Fold back down once she is on or near the ground, or rooted.
        if (flying() && !air) {
            int ground = this.level().getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, this.getBlockX(), this.getBlockZ());
            if (this.onGround() || this.getY() - ground < 0.3 || rooted()) {
                this.entityData.set(FLYING, false);
            }
        }
        // Gravity is set from the flag every tick she acts, so a flag change takes effect at once.
        this.setNoGravity(flying());
        if (flying()) this.fallDistance = 0;
    }

    /** Direction of travel. On foot it is flat; while flying it is 3D, and when
     *  the challenger is on the ground it also descends toward her. */
    private Vec3 toward(ServerPlayer her, double speed) {
        Vec3 to = her.position().subtract(this.position());
        if (!flying()) return to.multiply(1, 0, 1).normalize().scale(speed);
        // When she flies toward a grounded challenger, the vertical part is replaced by a drop of
        // at least one block, even when she is below the challenger. For example, with 4 blocks
        // horizontal and 3 above, speed 1 gives about 0.8 across and 0.6 down.
        if (!airborne(her)) to = to.multiply(1, 0, 1).add(0, -Math.max(1.0, this.getY() - her.getY()), 0);
        return to.normalize().scale(speed);
    }

    /** Binds her to the challenger and starts the descent onto the arena centre. */
    public void setup(ServerPlayer player, BlockPos centre) {
        this.challenger = player.getUUID();
        this.centre = centre;
        // The bottom centre of the block 13 above centre, so the descent covers 12 blocks.
        this.introFrom = Vec3.atBottomCenterOf(centre.above(13));
        this.moveTo(this.introFrom.x, this.introFrom.y, this.introFrom.z, 0, 0);
        start(INTRO);
    }

    /**
     * Every action change goes through here. It resets the clock and the hit set together, so
     * handlers can key on exact ages and each move hits fresh.
     */
    private void start(int action) {
        this.entityData.set(ACTION, action);
        this.age = 0;
        this.struck.clear();
    }

    /**
     * Resolves the UUID on every call. It returns null on the client, before setup, or when the
     * player is not on this server.
     */
    private ServerPlayer challenger() {
        return challenger != null && level() instanceof ServerLevel server
                && server.getPlayerByUUID(challenger) instanceof ServerPlayer sp ? sp : null;
    }

    /**
     * Lets her walk on the surface of liquids instead of sinking.
     */
    public boolean canStandOnFluid(net.minecraft.world.level.material.FluidState fluid) { return true; }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Checked first, so bypassing damage lands even during the scripted moves below.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        int act = action();
        // The entrance, the awakening and the surrender cannot be interrupted.
        if (act == INTRO || act == AWAKEN || act == YIELD) return true;
        // Immune to falls, drowning and fire.
        if (source.is(DamageTypeTags.IS_FALL) || source.is(DamageTypeTags.IS_DROWNING)
                || source.is(DamageTypeTags.IS_FIRE)) return true;
        // Fall and fire immunity also covers flying: wings resets fallDistance but does not
        // otherwise stop a landing from counting.
        return super.isInvulnerableTo(source);
    }

    @Override
    public void die(DamageSource source) {
        // Only damage that bypasses invulnerability really kills her; anything
        // else makes her yield.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) { super.die(source); return; }
        // She stays alive at 1 health. The YIELD move then ends the fight and removes her.
        yieldNow();
    }

    /** Ends the fight in the challenger's favour without killing her. */
    public void yieldNow() {
        // Runs even when she is already yielding, so each further lethal hit just pins health at 1
        // again. The start guard below keeps the message and sound from repeating.
        setHealth(1);
        if (action() == YIELD) return;
        start(YIELD);
        setDeltaMovement(Vec3.ZERO);
        if (challenger() instanceof ServerPlayer sp)
            sp.sendSystemMessage(net.minecraft.network.chat.Component.translatable("fate_tensura_addon.avalon.knight_yields").withStyle(net.minecraft.ChatFormatting.GOLD));
        level().playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.ANVIL_LAND, net.minecraft.sounds.SoundSource.HOSTILE, 1, 0.6F);
    }

    protected boolean shouldDespawnInPeaceful() { return false; }
    public boolean removeWhenFarAway(double d) { return false; }

    // Never written to disk.
    @Override public boolean shouldBeSaved() { return false; }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Only the challenger gets the bar, and only while her entity is tracked for that player.
        if (player.getUUID().equals(challenger)) this.bar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // Called for any player, challenger or not.
        this.bar.removePlayer(player);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Clears the bar before removal so no client keeps a stale boss bar.
        this.bar.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    protected void customServerAiStep() {
        ServerLevel level = (ServerLevel) level();
        // Updated before the challenger check, so the bar stays current even while she is waiting
        // to be discarded.
        this.bar.setProgress(getHealth() / getMaxHealth());

        ServerPlayer her = challenger();
        // No challenger, a different dimension, or AvalonBoss reporting the fight over all count
        // as lost. More than 200 such ticks in a row (the 201st) discard her, and any valid tick
        // resets the count.
        if (her == null || her.level() != level || !AvalonBoss.fighting(her)) {
            if (++this.lost > 200) this.discard();
            return;
        }
        this.lost = 0;

        int act = action();
        // The scripted INTRO and YIELD moves skip flight changes and turning, so those moves
        // control position and gravity themselves.
        if (act != YIELD && act != INTRO) wings(her);
        if (act != YIELD && act != INTRO) face(her);
        this.age++;
        // A finished move returns to IDLE without running its handler on that last tick. YIELD is
        // excluded because only yielding ends it.
        if (act != IDLE && this.age >= LENGTH[act] && act != YIELD) {
            // The entrance floats with gravity off; give it back once it ends.
            if (act == INTRO) this.setNoGravity(false);
            // The cooldown gap between moves is 18 idle ticks in phase 1 and 10 in phase 2, since
            // idle pre-decrements before testing.
            start(IDLE); this.cooldown = phase2() ? 10 : 18; return;
        }

        // Rooted: stop horizontal movement and any upward motion, and break off a dash.
        if (rooted() && act != INTRO && act != YIELD) {
            setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
            // A rooted dash is abandoned with a short cooldown, because zeroing the velocity would
            // leave the charge standing still.
            if (act == DASH) { start(IDLE); this.cooldown = 10; return; }
        }
        // Damp vertical drift while flying.
        if (flying() && act != INTRO && act != YIELD && act != DASH) {
            // The dash is excluded so that its vertical aim is not cut by 40% each tick.
            setDeltaMovement(getDeltaMovement().multiply(1, 0.6, 1));
        }

        switch (act) {
            case IDLE -> idle(level, her);
            case INTRO -> intro(level);
            case COMBO -> combo(level, her);
            case DASH -> dash(level);
            case LANCES -> lances(level, her);
            case BASH -> bash(level, her);
            case AWAKEN -> awaken(level);
            case RAIN -> rain(level, her);
            case YIELD -> yielding(level, her);
        }

        // A glow around her in the second phase.
        if (phase2() && this.tickCount % 3 == 0)
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), BellMagic.CYAN, 0.25f),
                    getX(), getY() + 2, getZ(), 1, 0.5, 0.9, 0.5, 0.01);
    }

    // ── The kit ─────────────────────────────────────────────────────────────

    private void face(LivingEntity target) {
        double dx = target.getX() - getX(), dz = target.getZ() - getZ();
        // Minecraft yaw 0 faces +Z. With the target due +Z, atan2 gives 90 and yaw becomes 0,
        // which forward turns back into (0, 0, 1).
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90;
        // Tracking stops once the dash is committed.
        if (action() == DASH && this.age > 10) return;
        setYRot(yaw); this.yBodyRot = yaw; this.yHeadRot = yaw;
    }

    /**
     * Unit facing vector on the ground plane from the current yaw. It is flat, so cone and
     * half-plane tests ignore height.
     */
    private Vec3 forward() {
        float rad = getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(rad), 0, Mth.cos(rad));
    }

    private void idle(ServerLevel level, ServerPlayer her) {
        double dist = distanceTo(her);
        // She closes in until 2.8 blocks away. Inside that range a flying knight halves her
        // velocity each tick to hover.
        if (dist > 2.8 && !rooted()) {
            Vec3 to = toward(her, flying() ? (phase2() ? 0.5 : 0.42) : (phase2() ? 0.34 : 0.28));
            setDeltaMovement(to.x, flying() ? to.y : getDeltaMovement().y, to.z);
            // Hops when blocked on foot, in addition to the 1.1 step height.
            if (!flying() && this.horizontalCollision && onGround()) jumpFromGround();
        } else if (flying()) {
            setDeltaMovement(getDeltaMovement().multiply(.5, .5, .5));
        }

        // At half health she enters the second phase.
        if (getHealth() <= getMaxHealth() * 0.5f && !phase2()) { start(AWAKEN); return; }

        // With no moves left on the cooldown it goes negative, so the next idle tick chooses at
        // once.
        if (--this.cooldown > 0) return;
        float r = this.random.nextFloat();
        int next;
        // Uses the distance measured before this tick's movement. Under 3.2 blocks: 35% bash, 65%
        // combo. Under 5: 70% combo, 30% dash. Farther in phase 2: 35% dash, 35% lances, 30% rain.
        // Farther in phase 1: dash or lances evenly.
        if (dist < 3.2) next = r < 0.35 ? BASH : COMBO;
        else if (dist < 5) next = r < 0.7 ? COMBO : DASH;
        else if (phase2()) next = r < 0.35 ? DASH : (r < 0.7 ? LANCES : RAIN);
        else next = r < 0.5 ? DASH : LANCES;
        start(next);
        // The dash direction is locked now, at speed 1, and dash scales it by its charge speed.
        if (next == DASH) this.dashDir = toward(her, 1);
    }

    // Eased descent from above onto the arena centre.
    private void intro(ServerLevel level) {
        this.setNoGravity(true);
        Vec3 to = Vec3.atBottomCenterOf(centre.above());
        // Ease-out over 30 ticks: at age 15, t is 0.5 and eased is 0.75, so she has covered 9 of
        // the 12 blocks. After age 30 she holds at the landing point until the move ends at 40.
        double t = Math.min(1, this.age / 30.0);
        double eased = 1 - (1 - t) * (1 - t);
        this.setPos(introFrom.lerp(to, eased));
        this.setDeltaMovement(Vec3.ZERO);
        if (this.age % 3 == 0) level.sendParticles(AllParticles.HOPE_PETAL.get(), getX(), getY() + 1.5, getZ(), 2, 0.8, 0.8, 0.8, 0.02);
        if (this.age == 30) {
            level.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.ANVIL_LAND, net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 1.4f);
            level.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.BELL_BLOCK, net.minecraft.sounds.SoundSource.HOSTILE, 2f, 0.6f);
            // A ring centred on where she lands.
            ring(level, this.position().add(0, .2, 0), 4, BellMagic.WHITE);
            if (challenger() instanceof ServerPlayer sp)
                sp.sendSystemMessage(net.minecraft.network.chat.Component.translatable("fate_tensura_addon.avalon.knight_arrives").withStyle(net.minecraft.ChatFormatting.AQUA));
        }
    }

    /**
     * Phase-2 multiplier: 45 becomes 56.25 and 60 becomes 75.
     */
    private float dmg(float base) { return phase2() ? base * 1.25f : base; }

    // A cone, checked rather than assumed: the telegraph promises a direction,
    // so the hit has to agree with it.
    private void cleave(ServerLevel level, double reach, double cos, float damage, double knock) {
        Vec3 fwd = forward();
        Vec3 eye = position().add(0, 1.4, 0);
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(reach),
                e -> e != this && e.isAlive())) {
            Vec3 rel = living.getBoundingBox().getCenter().subtract(eye);
            // Reach is extended by half the target's width, so wide targets are caught at their
            // edge and not only at their centre.
            if (rel.horizontalDistance() > reach + living.getBbWidth() / 2f) continue;
            if (Math.abs(rel.y) > (flying() ? 4.0 : 3.0)) continue;
            // Horizontal facing: over open sky a player sits above the eye line,
            // and a 3D dot would count them out of an attack aimed plainly at them.
            if (rel.multiply(1, 0, 1).normalize().dot(fwd) < cos) continue;
            // A hit that is refused (for example by invulnerability) also gives no knockback.
            if (!living.hurt(damageSources().mobAttack(this), damage)) continue;
            // Vanilla knockback pushes away from the given vector, so passing the negated facing
            // pushes targets along her swing.
            if (knock > 0) living.knockback(knock, -fwd.x, -fwd.z);
        }
        level.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP, net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 0.7f);
        // The swing effect is drawn 60% of the reach ahead of her at chest height, whether or not
        // anything was hit.
        Vec3 at = position().add(fwd.scale(reach * .6)).add(0, 1.4, 0);
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), BellMagic.WHITE, 0.4f), at.x, at.y, at.z, 10, reach * .3, .4, reach * .3, 0);
    }

    private void lunge(double speed) {
        if (rooted()) return;
        // While flying, lunge straight at the challenger.
        if (flying() && challenger() instanceof ServerPlayer her) { setDeltaMovement(toward(her, speed)); return; }
        Vec3 fwd = forward().scale(speed);
        setDeltaMovement(fwd.x, getDeltaMovement().y, fwd.z);
    }

    private void combo(ServerLevel level, ServerPlayer her) {
        // A lunge leads each swing by two ticks. It is a long step when the challenger is over 3
        // blocks away and a short one otherwise.
        if (this.age == 9 || this.age == 20 || this.age == 30) lunge(distanceTo(her) > 3 ? .7 : .25);
        // The three cones differ. Swing one has cos 0.55 (about 57° either side), swing two cos 0
        // (her whole front half), and the finisher cos 0.8 (about 37°) with 1.2× damage and the
        // strongest knockback.
        if (this.age == 11) cleave(level, 4.2, .55, dmg(COMBO_DMG), .4);
        if (this.age == 22) cleave(level, 4.6, 0, dmg(COMBO_DMG), .6);
        if (this.age == 32) cleave(level, 5, .8, dmg(COMBO_DMG) * 1.2f, 1.2);
        // In the second phase the last swing also throws a lance forward.
        if (phase2() && this.age == 33) {
            Vec3 fwd = forward();
            // Fired one tick after the finisher, 1.5 blocks ahead at head height, along her
            // facing.
            KnightLanceEntity.fire(level, this, position().add(fwd.scale(1.5)).add(0, 1.6, 0), fwd, dmg(LANCE_DMG));
        }
    }

    private void dash(ServerLevel level) {
        // Wind-up, then a straight charge along the direction chosen at the start.
        if (this.age == 1) level.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.ELYTRA_FLYING, net.minecraft.sounds.SoundSource.HOSTILE, 1, 1.6f);
        if (this.age >= 12 && this.age <= 24) {
            // Speed 1.5 per tick in phase 1 and 1.8 in phase 2. On foot the vertical part is
            // zeroed, while a flying dash keeps the aimed dive.
            Vec3 v = dashDir.scale(phase2() ? 1.8 : 1.5);
            setDeltaMovement(v.x, flying() ? v.y : 0, v.z);
            level.sendParticles(AllParticles.HOPE_PETAL.get(), getX(), getY() + 1.6, getZ(), 3, .5, .6, .5, .02);
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), BellMagic.CYAN, 0.35f), getX(), getY() + 1.6, getZ(), 4, .4, .6, .4, 0);
            for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(1.2), e -> e != this && e.isAlive() && struck.add(e.getUUID()))) {
                living.hurt(damageSources().mobAttack(this), dmg(DASH_DMG));
                living.knockback(1, -dashDir.x, -dashDir.z);
                level.playSound(null, living.blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_KNOCKBACK, net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, .8f);
            }
            // In the second phase a missed dash is repeated at once.
            if (this.age == 24 && phase2() && struck.isEmpty() && challenger() instanceof ServerPlayer her) {
                this.dashDir = toward(her, 1);
                // Rewinding to age 8 replays the wind-up: she turns again on ages 9 and 10, and
                // the charge resumes at 12. This repeats as long as each pass misses, so a missing
                // phase-2 dash does not reach its 34-tick length.
                this.age = 8;
            }
        } else if (this.age > 24) setDeltaMovement(getDeltaMovement().multiply(.5, flying() ? .5 : 1, .5));
    }

    private void lances(ServerLevel level, ServerPlayer her) {
        int count = phase2() ? 9 : 5;
        if (this.age == 10)
            level.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE, net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 1.6f);
        // One lance every other tick from age 14: ages 14 to 22 for 5 lances, or 14 to 30 for 9.
        if (this.age >= 14 && this.age < 14 + count * 2 && (this.age - 14) % 2 == 0) {
            int i = (this.age - 14) / 2;
            // Spread side to side behind her, lower toward the edges.
            double lateral = (i - (count - 1) / 2.0) / Math.max(1, (count - 1) / 2.0);
            Vec3 fwd = forward();
            Vec3 side = new Vec3(-fwd.z, 0, fwd.x);
            // Placed 3.2 blocks to each side at the edges and 1.2 behind her. Height drops from
            // 3.4 at the centre to 2.2 at the edges.
            Vec3 at = position().add(side.scale(lateral * 3.2)).add(fwd.scale(-1.2)).add(0, 3.4 - Math.abs(lateral) * 1.2, 0);
            // The value 34 + i*2 rises by 2 per lance, the same step as the spawn ticks.
            KnightLanceEntity.hover(level, this, at, 34 + i * 2, her, dmg(LANCE_DMG));
        }
    }

    private void bash(ServerLevel level, ServerPlayer her) {
        if (this.age >= 6 && this.age <= 10) lunge(.8);
        // The hit lands at age 9, while lunges run from 6 to 10, so targets are struck during the
        // forward push.
        if (this.age == 9) {
            Vec3 fwd = forward();
            for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(2.2),
                    e -> e != this && e.isAlive())) {
                Vec3 rel = living.position().subtract(position()).multiply(1, 0, 1);
                // Targets with dot ≥ 0.3 (within about 72° of her facing) are hit. One standing
                // exactly at her position has no direction and is always hit.
                if (rel.lengthSqr() > 1e-4 && rel.normalize().dot(fwd) < .3) continue;
                if (living.hurt(damageSources().mobAttack(this), dmg(BASH_DMG))) {
                    living.knockback(2.2, -fwd.x, -fwd.z);
                    // The victim gets 30 ticks of slowness with amplifier 4.
                    living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 4));
                }
            }
            level.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.SHIELD_BLOCK, net.minecraft.sounds.SoundSource.HOSTILE, 2f, .6f);
            level.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.ANVIL_LAND, net.minecraft.sounds.SoundSource.HOSTILE, .8f, 1.2f);
        }
    }

    // Switches to the second phase and releases a wave around her.
    private void awaken(ServerLevel level) {
        // Held in place for the whole move, during which isInvulnerableTo also blocks
        // non-bypassing damage.
        setDeltaMovement(Vec3.ZERO);
        if (this.age == 1) {
            // Set only at age 1, so the bar colour and the message come once per awakening.
            this.entityData.set(PHASE2, true);
            this.bar.setColor(BossEvent.BossBarColor.PURPLE);
            if (challenger() instanceof ServerPlayer sp)
                sp.sendSystemMessage(net.minecraft.network.chat.Component.translatable("fate_tensura_addon.avalon.knight_awakens").withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
            level.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.BEACON_POWER_SELECT, net.minecraft.sounds.SoundSource.HOSTILE, 2f, .6f);
        }
        if (this.age % 4 == 0) level.sendParticles(AllParticles.HOPE_PETAL.get(), getX(), getY() + 2, getZ(), 6, 1.5, 1, 1.5, 0.05);
        if (this.age == 20) {
            level.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.WIND_CHARGE_BURST.value(), net.minecraft.sounds.SoundSource.HOSTILE, 2f, .6f);
            // Expanding rings and the hit land on the same tick.
            for (double r = 1.5; r <= 7.5; r += 1.5)
                ring(level, position().add(0, .3, 0), r, r < 5 ? BellMagic.CYAN : BellMagic.WHITE);
            // The area is a box grown by 8 in every direction, so targets at a corner up to about
            // 11 blocks away are hit too.
            for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(8),
                    e -> e != this && e.isAlive())) {
                Vec3 rel = living.position().subtract(position()).multiply(1, 0, 1);
                // A target exactly at her position gets +X as its push direction, since a zero
                // vector has no direction.
                if (rel.lengthSqr() < 1e-4) rel = new Vec3(1, 0, 0);
                // The wave uses WAVE_DMG unchanged, not passed through dmg.
                living.hurt(damageSources().mobAttack(this), WAVE_DMG);
                // Negated outward direction, so vanilla knockback throws targets away from her.
                living.knockback(2.5, -rel.normalize().x, -rel.normalize().z);
            }
        }
    }

    // Lances dropped on the challenger and on random spots around her, with the zones marked.
    private void rain(ServerLevel level, ServerPlayer her) {
        if (this.age == 12) {
            rainZones.clear();
            // Zone 0 is the challenger's position at age 12. Nine more lie at a random angle and
            // 2.5 to 8.5 blocks from it, ten in all.
            rainZones.add(her.position());
            for (int i = 0; i < 9; i++) {
                double a = this.random.nextDouble() * Math.PI * 2;
                double d = 2.5 + this.random.nextDouble() * 6;
                rainZones.add(her.position().add(Math.cos(a) * d, 0, Math.sin(a) * d));
            }
            level.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE, net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 1.8f);
            for (int i = 0; i < rainZones.size(); i++)
                KnightLanceEntity.fall(level, this, rainZones.get(i).add(0, 16, 0), 18 + i * 2, dmg(RAIN_DMG));
        }
        // With ten zones the bound is age 50. RAIN's length of 46 ends the move first, so marking
        // runs from age 13 to 45.
        if (this.age > 12 && this.age < 30 + rainZones.size() * 2) {
            for (Vec3 zone : rainZones) BellMagic.markZone(level, zone, 2, level.getGameTime());
        }
    }

    // Stands in place, then leaves in a burst of petals and reports the win.
    private void yielding(ServerLevel level, ServerPlayer her) {
        // Horizontal motion is cancelled but gravity still acts, so a flying knight sinks once
        // wings stops running.
        setDeltaMovement(0, getDeltaMovement().y, 0);
        if (this.age % 5 == 0) level.sendParticles(AllParticles.HOPE_PETAL.get(), getX(), getY() + 1.5, getZ(), 3, .8, .8, .8, .02);
        if (this.age == LENGTH[YIELD]) {
            level.sendParticles(AllParticles.HOPE_PETAL.get(), getX(), getY() + 1.5, getZ(), 120, 1, 1.4, 1, .06);
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), BellMagic.WHITE, 0.5f), getX(), getY() + 1.5, getZ(), 40, .8, 1.4, .8, .05);
            level.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_RESONATE, net.minecraft.sounds.SoundSource.HOSTILE, 2f, 1f);
            // Reports the win before discard, while the challenger is still known.
            AvalonBoss.won(her);
            this.discard();
        }
    }

    private static void ring(ServerLevel level, Vec3 at, double radius, org.joml.Vector3f colour) {
        FateColoredParticleOptions opt = new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), colour, 0.35f);
        // Ten particles per block of radius, evenly spaced: radius 4 gives 40 points, 2π/40 apart.
        int n = (int) (radius * 10);
        for (int i = 0; i < n; i++) {
            double a = Math.PI * 2 * i / n;
            level.sendParticles(opt, at.x + Math.cos(a) * radius, at.y, at.z + Math.sin(a) * radius, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Other entities cannot push her while she yields.
     */
    @Override public boolean isPushable() { return action() != YIELD && super.isPushable(); }
    /**
     * She never pushes others, so touching her applies no push.
     */
    protected void pushEntities() { }
    /**
     * Vanilla melee hits do nothing; all her damage comes from the moves above.
     */
    @Override public boolean doHurtTarget(Entity target) { return false; }
    /**
     * Beyond the superclass data nothing is read. challenger, centre and the move state are not
     * persisted, and shouldBeSaved keeps her from being saved at all.
     */
    @Override public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); }
    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); }
    /**
     * The culling box is 2.5 blocks larger on each side than her hitbox, so she stays rendered
     * when the hitbox is just out of view.
     */
    public AABB getBoundingBoxForCulling() { return getBoundingBox().inflate(2.5); }
}
