/*
 * Keeps a sentry circling one player on the server and acts for that player. Each tick, tick looks
 * the owner up by UUID and discards the sentry if that player is missing, dead or autodefensorsOn
 * reports false. Otherwise it moves the sentry onto its orbit point, runs guard once the guard
 * cooldown has run out, and runs zap on the sentry's staggered tick. guard shoots down projectiles
 * that threat accepts, zap hits the nearest visible hostile, and both draw the shot with line.
 * setup must supply the owner and slot, which are the only state that is saved.
 */
package org.cyvitix.fate_tensura_addon.entity.gilgamesh;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.event.GateCombatEvents;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Autodefensor: a golden sentry orbiting its owner. It shoots down incoming
 * projectiles aimed at the owner and periodically zaps the nearest visible
 * hostile with a golden lance. It discards itself when the owner is gone or
 * the autodefensors toggle is off.
 */
public class AutodefensorEntity extends Entity implements GeoEntity {
    public static final double GUARD = 6.0;   // auto shoot-down of incoming projectiles
    public static final double ZAP_RANGE = 20.0;
    public static final int ZAP_EVERY = 20;
    public static final int COUNT = 4;
    public static final float ZAP_DAMAGE = 6.0F;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * UUID of the player this sentry serves. It stays null until setup or a load with an Owner
     * tag, and a null owner makes the next server tick discard the sentry.
     */
    @Nullable
    private UUID owner;
    /**
     * Orbit index: each step adds a quarter turn to the orbit angle, one radian to the bob phase
     * and five ticks to the zap offset.
     */
    private int slot;
    private int guardCooldown; // ticks until next guard shot

    public AutodefensorEntity(EntityType<?> type, Level level) {
        super(type, level);

        //Why: the sentry is positioned manually each tick around its owner
        this.noPhysics = true;
    }

    /**
     * Must be called before the first tick. It places the sentry two blocks above the owner, and
     * tick then moves it onto its orbit point.
     */
    public void setup(Player owner, int slot) {
        this.owner = owner.getUUID();
        this.slot = slot;
        this.setPos(owner.position().add(0, 2, 0));
    }

    @Nullable
    public UUID ownerId() {
        return this.owner;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel level)) { // FX/damage authoritative server-side
            return;
        }
        // The owner is resolved from the UUID again every tick, so a player no longer in this
        // level gives null and the sentry removes itself.
        Player bearer = this.owner == null ? null : level.getPlayerByUUID(this.owner);
        if (bearer == null || !bearer.isAlive() || !GateCombatEvents.autodefensorsOn(bearer)) {
            this.discard(); // toggled off / released / owner gone
            return;
        }
        double ticks = this.tickCount;
        double bounce = Math.sin(ticks * 0.1 + this.slot);
        //Why: orbit above the owner, each slot a quarter turn apart
        double a = (this.tickCount * 0.05 + this.slot * (Math.PI / 2.0));
        // Worked example: slot 1 at tick 0 gives a = π/2, so the offset from the owner's feet is
        // about (0, 2.1 + 0.15·sin 1 ≈ 2.23, 1.8). The ring turns 0.05 rad per tick, one lap in
        // about 126 ticks.
        Vec3 at = bearer.position().add(Math.cos(a) * 1.8,
                2.1 + bounce * 0.15,
                Math.sin(a) * 1.8);
        this.setPos(at);

        // active shoot-down: kill incoming projectiles near the owner
        if (this.guardCooldown > 0) {
            this.guardCooldown--;
        } else {
            this.guard(level, bearer);
        }
        // With ZAP_EVERY at 20, slots 0 to 3 fire when tickCount mod 20 is 0, 15, 10 and 5.
        // Sentries spawned in the same tick therefore zap in different ticks.
        if (((this.tickCount + this.slot * 5) % ZAP_EVERY) == 0) { // staggered across the ring
            this.zap(level, bearer);
        }
        if (this.tickCount % 6 == 0) {
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), GOLD, 0.5f),
                    this.getX(), this.getY() + 0.1, this.getZ(), 1, 0.05, 0.02, 0.05, 0d);
        }
    }

    /**
     * Passive guard: if a hostile projectile is roughly heading at the
     * guarded player, lance it mid-flight (discard + impact flash).
     */
    private void guard(ServerLevel level, Player bearer) {
        // The search box is the owner's box grown by GUARD on every side. Only the first
        // projectile that passes threat is handled before returning, so any others wait for a
        // later call.
        for (Projectile p : level.getEntitiesOfClass(Projectile.class, bearer.getBoundingBox().inflate(GUARD),
                projectile -> threat(bearer, projectile))) {
            line(level, this.position(), p.position());
            level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 1f, 1.8f);
            p.discard();
            this.guardCooldown = 4;
            return;
        }
    }

    /**
     * A projectile is a threat only if its shooter is neither the bearer nor an ally, its type is
     * outside this mod's namespace with no "beam" or "meteor" in its path, and it is moving toward
     * the bearer.
     */
    private static boolean threat(Player bearer, Projectile p) {
        Entity shooter = p.getOwner();
        if (shooter == bearer || (shooter instanceof LivingEntity l && AgeOfBabylonSkill.ally(bearer, l))) {
            return false; // the player's own weapon, or an ally's, is never swatted down
        }
        String ns = BuiltInRegistries.ENTITY_TYPE.getKey(p.getType()).getNamespace();
        //Why: never swat this mod's own projectiles, nor any beam or meteor
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(p.getType()).getPath();
        if (ns.equals("fate_tensura_addon") || path.contains("beam") || path.contains("meteor")) {
            return false;
        }
        //Why: only projectiles moving toward the bearer count as threats
        Vec3 v = p.getDeltaMovement();
        // Speed must exceed 0.1 blocks per tick (squared length above 0.01). The cosine between
        // its heading and the direction to the bearer's centre must exceed 0.5, which passes only
        // headings within 60 degrees of dead-on; a shot flying straight at the bearer scores 1.
        return v.lengthSqr() > 0.01 && v.normalize()
                .dot(bearer.getBoundingBox().getCenter().subtract(p.position()).normalize()) > 0.5;
    }

    private void zap(ServerLevel level, Player bearer) {
        LivingEntity best = null;
        // Starting bestD at 20 squared (400) limits candidates to those within 20 blocks of the
        // sentry, even though the search box is centred on the owner.
        double bestD = ZAP_RANGE * ZAP_RANGE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, bearer.getBoundingBox().inflate(ZAP_RANGE),
                target -> AgeOfBabylonSkill.foe(bearer, target))) {
            // Being a foe is not enough: the target must also be an Enemy, or a Mob whose current
            // target is the bearer or one of the bearer's allies.
            boolean hostile = e instanceof Enemy
                    || e instanceof Mob mob && (mob.getTarget() == bearer
                        || (mob.getTarget() != null && AgeOfBabylonSkill.ally(bearer, mob.getTarget())));
            double d = e.distanceToSqr(this);
            if (!hostile || d >= bestD) {
                continue;
            }
            //Why: no zapping through walls
            if (level.clip(new ClipContext(this.position(), e.getEyePosition(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                    .getType() != HitResult.Type.MISS) {
                continue;
            }
            best = e;
            bestD = d;
        }
        if (best == null) {
            return;
        }
        //Why: clearly-visible golden lance — FateGlow line + impact burst + thunder
        line(level, this.position(), best.getBoundingBox().getCenter());
        best.hurt(level.damageSources().indirectMagic(this, bearer), ZAP_DAMAGE);
        level.playSound(null, best.getX(), best.getY(), best.getZ(), SoundEvents.TRIDENT_THUNDER.value(),
                SoundSource.PLAYERS, 0.35f, 2f);
    }

    private static final Vector3f GOLD = new Vector3f(1f, 0.82f, 0.32f);

    /**
     * Spaces about three glow points per block, with at least three segments, then adds a
     * two-particle burst at 'to'. For example, a 5-block span gives n = 15 and 16 points, each
     * jittered by up to ±0.075 on every axis.
     */
    private static void line(ServerLevel level, Vec3 from, Vec3 to) {
        var glow = new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), GOLD, 0.35f);
        Vec3 d = to.subtract(from);
        int n = (int) Math.max(3, d.length() * 3);
        for (int i = 0; i <= n; i++) {
            Vec3 p = from.add(d.scale((double) i / n)).add(
                    (level.random.nextDouble() - 0.5) * 0.15,
                    (level.random.nextDouble() - 0.5) * 0.15,
                    (level.random.nextDouble() - 0.5) * 0.15);
            level.sendParticles(glow, p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
        var burst = new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), GOLD, 0.9f);
        level.sendParticles(burst, to.x, to.y, to.z, 2, 0.1, 0.1, 0.1, 0);
    }


    //Why: sentries are invulnerable
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Returning false rejects all damage, so a sentry only disappears when it discards itself.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A save without an Owner tag leaves owner null, so the sentry is discarded on its first
        // server tick.
        if (tag.hasUUID("Owner")) {
            this.owner = tag.getUUID("Owner");
        }
        this.slot = tag.getInt("Slot");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.owner != null) {
            tag.putUUID("Owner", this.owner);
        }
        tag.putInt("Slot", this.slot);
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "spin", 0,
                state -> state.setAndContinue(RawAnimation.begin().thenLoop("animation.autodefensor.spin"))));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
