/*
 * Runs a timed fire-colossus effect on the server. Each tick raises a synced age counter, and the
 * age picks the phase: rising, striding toward and caging the nearest foe, standing with its
 * captives held at its chest, collapsing onto a point ahead, then a lingering fire storm there.
 * Captives are kept as UUIDs and resolved each time they are needed, so ones that die or unload
 * drop out. The same synced age picks the client-side GeckoLib animation. The owner, set only by
 * summon, decides survival: without a live owner the entity releases its captives and removes
 * itself.
 */
package org.cyvitix.fate_tensura_addon.entity.cuchulainn;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.rune.RuneCasting;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class WickerManEntity extends Entity implements GeoEntity {
    /**
     * Phase boundaries in ticks of age: rising until 24, striding until 120, standing until 146,
     * collapsing at exactly 146, removed once age passes 196.
     */
    public static final int RISE = 24;
    public static final int WALK = 120;
    public static final int FALL = 146;
    public static final int END = 196;
    /**
     * Most foes that can be caged at once.
     */
    public static final int CAGE = 4;
    /**
     * Damage to each captive every 10 ticks from RISE until FALL.
     */
    public static final float CAGE_BURN = 20.0F;
    public static final float FALL_DAMAGE = 600.0F;
    public static final float CAGED_FALL = 300.0F;
    public static final float STORM = 25.0F;

    /**
     * Synced so clients can choose the animation phase; it is not written to save data.
     */
    private static final EntityDataAccessor<Integer> AGE =
            SynchedEntityData.defineId(WickerManEntity.class, EntityDataSerializers.INT);

    private static final RawAnimation A_RISE = RawAnimation.begin().thenPlayAndHold("rise");
    private static final RawAnimation A_WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation A_FALL = RawAnimation.begin().thenPlayAndHold("collapse");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Set only by summon, so an entity built any other way is discarded on its first server tick.
     */
    @Nullable private LivingEntity owner;
    /**
     * Holds UUIDs rather than entities, so a captive that dies or leaves the level is skipped by
     * cagedNow instead of being held.
     */
    private final List<UUID> caged = new ArrayList<>();
    /**
     * Stays null until fall runs, which keeps storm from firing before the collapse.
     */
    private Vec3 impact;

    public WickerManEntity(EntityType<? extends WickerManEntity> type, Level level) {
        super(type, level);
        // Turns off block collision; position comes only from stride's setPos calls.
        this.noPhysics = true;
    }

    public static WickerManEntity summon(ServerLevel level, LivingEntity owner, Vec3 at, float yaw) {
        WickerManEntity man = new WickerManEntity(AllEntities.WICKER_MAN.get(), level);
        man.owner = owner;
        man.moveTo(at.x, at.y, at.z, yaw, 0.0F);
        level.addFreshEntity(man);
        return man;
    }

    private int age() {
        return this.entityData.get(AGE);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel level)) return;

        // Age starts at 0, so the first tick sees t = 1; only the server advances it.
        int t = age() + 1;
        this.entityData.set(AGE, t);

        // Captives are released before removal so nothing keeps holding them.
        if (this.owner == null || !this.owner.isAlive() || t > END) {
            this.release();
            this.discard();
            return;
        }

        this.burnLook(level, t);

        if (t < RISE) return;                 // rise
        if (t < WALK) {                        // stride + caging
            this.stride(level, t);
        } else if (t < FALL) {                 // stand, hold the caged
            this.holdCaged(level);
            if (t == WALK) level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.WOOD_BREAK, SoundSource.PLAYERS, 3.0F, 0.5F);
        } else if (t == FALL) {                // collapse + impact
            this.fall(level);
        } else if ((t % 10) == 0 && this.impact != null) {
            this.storm(level);                 // fire storm over the field
        }
        // Kept outside the phase chain so it covers both striding and standing: burns fall on ages
        // 30 through 140, twelve hits of 20.
        if (t >= RISE && t < FALL && (t % 10) == 0) this.burnCaged(level);
    }

    private void stride(ServerLevel level, int t) {
        LivingEntity foe = null;
        // 400 is 20 squared, matching the 20-block search radius.
        double best = 400.0;
        for (LivingEntity e : RuneCasting.foes(level, this.owner, this.position(), 20.0D)) {
            if (this.caged.contains(e.getUUID()) || e == this.owner) continue;
            double d = e.distanceToSqr(this);
            if (d < best) { best = d; foe = e; }
        }
        if (foe != null) {
            // Flattened to horizontal so height differences affect neither distance nor facing.
            Vec3 to = foe.position().subtract(this.position()).multiply(1, 0, 1);
            if (to.length() > 3.5D) {
                // Moves 0.09 blocks per tick until within 3.5 blocks; the 96 striding ticks cover
                // at most about 8.6 blocks.
                Vec3 step = to.normalize().scale(0.09D);
                double x = this.getX() + step.x;
                double z = this.getZ() + step.z;
                // Snaps to the ground surface, but a height change over 4 blocks keeps the old
                // height rather than jumping onto or off a cliff.
                double y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z));
                if (Math.abs(y - this.getY()) > 4.0D) y = this.getY();
                this.setPos(x, y, z);
            }
            // Minecraft yaw convention: facing +Z gives 0 degrees, facing −X gives 90.
            this.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));

            // raise the chest over someone close enough → they're caged
            if ((t % 20) == 0 && this.caged.size() < CAGE && to.length() < 6.0D) {
                this.caged.add(foe.getUUID());
                this.triggerAnim("grab", "grab");
                level.playSound(null, foe.getX(), foe.getY(), foe.getZ(), SoundEvents.SCAFFOLDING_BREAK,
                        SoundSource.PLAYERS, 2.0F, 0.5F);
            }
        }
        // Runs every striding tick so a captive taken earlier stays pinned while the colossus
        // moves.
        this.holdCaged(level);
    }

    private Vec3 chest() {
        return this.position().add(0.0D, 6.7D, 0.0D);
    }

    private List<LivingEntity> cagedNow(ServerLevel level) {
        List<LivingEntity> out = new ArrayList<>();
        for (UUID id : this.caged) {
            if (level.getEntity(id) instanceof LivingEntity e && e.isAlive()) out.add(e);
        }
        return out;
    }

    private void holdCaged(ServerLevel level) {
        Vec3 c = this.chest();
        for (LivingEntity e : this.cagedNow(level)) {
            // Centers the captive's box on the chest point, e.g. a 1.8-tall player's feet go 0.9
            // below it; zeroed motion and fall distance stop drifting and fall damage on release.
            e.teleportTo(c.x, c.y - e.getBbHeight() / 2.0F, c.z);
            e.setDeltaMovement(Vec3.ZERO);
            e.resetFallDistance();
        }
    }

    private void burnCaged(ServerLevel level) {
        for (LivingEntity e : this.cagedNow(level)) {
            // Cleared so the 10-tick burn isn't swallowed by the invulnerability window left by
            // the previous hit.
            e.invulnerableTime = 0;
            e.hurt(MagecraftHelper.source(null, this.owner, this, TensuraDamageTypes.FIRE_ELEMENTAL, 0), CAGE_BURN);
            e.igniteForSeconds(4.0F);
        }
    }

    private void fall(ServerLevel level) {
        Vec3 forward = Vec3.directionFromRotation(0.0F, this.getYRot());
        // The impact point lies 7 blocks ahead along the current facing, at the colossus's own
        // height.
        this.impact = this.position().add(forward.scale(7.0D));

        // the caged drop with the colossus
        for (LivingEntity e : this.cagedNow(level)) {
            e.invulnerableTime = 0;
            e.hurt(MagecraftHelper.source(null, this.owner, this, TensuraDamageTypes.FIRE_ELEMENTAL, 0), CAGED_FALL);
        }
        this.release();

        // Area blast of 600 within 8 blocks of the impact point, with a 10-second burn.
        for (LivingEntity e : RuneCasting.foes(level, this.owner, this.impact, 8.0D)) {
            e.invulnerableTime = 0;
            e.hurt(MagecraftHelper.source(null, this.owner, this, TensuraDamageTypes.FIRE_ELEMENTAL, 0), FALL_DAMAGE);
            e.igniteForSeconds(10.0F);
        }
        level.sendParticles(TensuraParticleTypes.RED_FIRE.get(), this.impact.x, this.impact.y + 1.0D, this.impact.z,
                300, 4.0D, 1.5D, 4.0D, 0.25D);
        level.playSound(null, this.impact.x, this.impact.y, this.impact.z,
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 3.0F, 0.6F);
    }

    /**
     * The fire that keeps burning the impact ground after the collapse.
     */
    private void storm(ServerLevel level) {
        // A taller, narrower plume than the impact burst, centered 3 blocks above the impact
        // point.
        level.sendParticles(TensuraParticleTypes.RED_FIRE.get(), this.impact.x, this.impact.y + 3.0D,
                this.impact.z, 120, 2.5D, 3.5D, 2.5D, 0.15D);
        for (LivingEntity e : RuneCasting.foes(level, this.owner, this.impact, 6.0D)) {
            e.invulnerableTime = 0;
            e.hurt(MagecraftHelper.source(null, this.owner, this, TensuraDamageTypes.FIRE_ELEMENTAL, 0), STORM);
            e.igniteForSeconds(6.0F);
        }
    }

    private void burnLook(ServerLevel level, int t) {
        ParticleOptions fire = TensuraParticleTypes.RED_FIRE.get();
        // Ground flare for the first 33 ticks, under the rising body.
        if (t < RISE + 10) level.sendParticles(fire, this.getX(), this.getY() + 0.3D, this.getZ(), 40, 4.0D, 0.2D, 4.0D, 0.08D);
        if (t < FALL && (t % 2) == 0) {
            // Flame column height grows linearly to 10 over the rise; t = 12 gives h = 5,
            // centering particles 2.75 above the feet with a 1.75 vertical spread.
            double h = Math.min(1.0D, t / (double) RISE) * 10.0D;
            level.sendParticles(fire, this.getX(), this.getY() + h * 0.55D, this.getZ(), 18, 1.6D, h * 0.35D, 1.2D, 0.04D);
        }
        if ((t % 20) == 0 && t < FALL) {
            level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.FIRE_AMBIENT,
                    SoundSource.PLAYERS, 3.0F, 0.6F);
        }
    }

    /**
     * Only forgets the captives; they stay wherever holdCaged last placed them.
     */
    private void release() {
        this.caged.clear();
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(AGE, 0);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 4-tick transitions between phases; the collapse animation starts at WALK, so it covers
        // the standing phase as well as the fall.
        controllers.add(new AnimationController<>(this, "main", 4, state -> {
            int t = age();
            RawAnimation anim = t < RISE ? A_RISE : t < WALK ? A_WALK : A_FALL;
            return state.setAndContinue(anim);
        }));
        // Stays stopped unless the server triggers the grab animation from stride.
        controllers.add(new AnimationController<>(this, "grab", 2, state -> PlayState.STOP)
                .triggerableAnim("grab", RawAnimation.begin().thenPlay("grab")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
