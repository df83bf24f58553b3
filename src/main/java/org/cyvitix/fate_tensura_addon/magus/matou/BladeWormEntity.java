/*
 * A small flying bug that lunges at its target on each swing and, once a second on the server,
 * gathers with its owner's other worms. The constructor swaps in a flying move control and turns
 * gravity off, navigation plans flight paths, and both fall-damage hooks do nothing. gather first
 * tries to join the nearest swarm of the same owner that has room; failing that, the lowest-id
 * worm of a group of at least three plain worms spawns a swarm and feeds the nearest nine or fewer
 * into it.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * A small flying Matou bug that lunges at its target on each strike. Owned blade worms
 * near each other gather into a {@link BladeWormSwarmEntity}.
 */
public class BladeWormEntity extends MatouBugEntity {

    public static final float HEALTH = 24;
    public static final float DAMAGE = 9;
    /**
     * Added around the worm's own box on every axis, so the search reach is a box rather than a
     * sphere.
     */
    private static final double GATHER = 6.0;

    public BladeWormEntity(final EntityType<? extends BladeWormEntity> type, final Level level) {
        super(type, level);
        // Turn limit 20 with hovering in place on, so it keeps its height when idle.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, HEALTH)
                .add(Attributes.ATTACK_DAMAGE, DAMAGE)
                .add(Attributes.ARMOR, 2)
                .add(Attributes.MOVEMENT_SPEED, 0.45)
                .add(Attributes.FLYING_SPEED, 0.95)
                .add(Attributes.FOLLOW_RANGE, 32);
    }

    @Override
    public BugKind kind() {
        return BugKind.BLADE_WORM;
    }

    @Override
    protected int attackInterval() {
        return 10;
    }

    @Override
    protected float chaseSpeed() {
        return 1.6f;
    }

    /** Speed of the lunge toward the target on each strike. */
    protected double lungeSpeed() {
        // Overridable; swing scales the unit direction to the target by this value.
        return 0.7;
    }

    @Override
    public void swing(final InteractionHand hand, final boolean updateSelf) {
        super.swing(hand, updateSelf);
        final LivingEntity prey = getTarget();
        // Server only, and skipped for a worm with no target or for which isBullet holds.
        if (level().isClientSide() || prey == null || isBullet()) {
            return;
        }
        // lunge toward the target, keeping a little of the current motion
        final Vec3 to = prey.getBoundingBox().getCenter().subtract(getBoundingBox().getCenter());
        // A target centred on the worm gives no direction, so the lunge is skipped but the
        // animation still plays.
        if (to.lengthSqr() > 1.0e-4) {
            // Keeps 30% of the old velocity: moving at (0.5, 0, 0) with the target straight above
            // gives (0.15, 0.7, 0).
            setDeltaMovement(getDeltaMovement().scale(0.3).add(to.normalize().scale(lungeSpeed())));
        }
        triggerAnim("strike", "attack");
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        super.registerControllers(controllers);
        // Always-stopped controller, played only when swing triggers it.
        controllers.add(new AnimationController<>(this, "strike", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("animation.blade_worm.attack")));
    }

    // once a second, a blade worm tries to join or form a swarm of its owner
    @Override
    public void aiStep() {
        super.aiStep();
        // Swarms are worms too, hence the instanceof check; they never gather themselves.
        if (!(level() instanceof final ServerLevel level) || tickCount % 20 != 0 || this instanceof BladeWormSwarmEntity) {
            return;
        }
        gather(level);
    }

    private void gather(final ServerLevel level) {
        final java.util.UUID owner = getOwnerUUID();
        // Unowned worms never gather, since every match below needs the same owner UUID.
        if (owner == null || !isAlive()) {
            return;
        }
        if (isBullet() || isPassenger()) {
            return;
        }
        // Swarms already holding 9 are passed over; among the rest, the closest by squared
        // distance wins.
        final BladeWormSwarmEntity swarm = level.getEntitiesOfClass(BladeWormSwarmEntity.class,
                        getBoundingBox().inflate(GATHER),
                        s -> s.isAlive() && s.count() < 9 && owner.equals(s.getOwnerUUID())).stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
        if (swarm != null) {
            swarm.absorb(this);
            return;
        }
        // only plain blade worms of the same owner gather into a new swarm
        final List<BladeWormEntity> kin = level.getEntitiesOfClass(BladeWormEntity.class,
                getBoundingBox().inflate(GATHER),
                w -> w.getClass() == BladeWormEntity.class && w.isAlive() && !w.isBullet()
                        && owner.equals(w.getOwnerUUID()));
        if (kin.size() < 3) {
            return;
        }
        // only the lowest-id worm forms the swarm, so worms ticking together don't each make one
        if (kin.stream().anyMatch(w -> w.getId() < getId())) {
            return;
        }
        // Nearest first, so this worm, at distance 0, is absorbed first, and a crowd of 12 yields
        // a swarm of the nearest 9.
        kin.sort(Comparator.comparingDouble(this::distanceToSqr));
        final BladeWormSwarmEntity made =
                AllEntities.BLADE_WORM_SWARM.get().create(level);
        // create may return null, in which case no swarm is spawned and the worms stay apart.
        if (made == null) {
            return;
        }
        // The swarm takes this worm's spot and yaw, with pitch 0, before inherit runs and before
        // it enters the level.
        made.moveTo(getX(), getY(), getZ(), getYRot(), 0);
        made.inherit(this);
        level.addFreshEntity(made);
        // Capped at 9, matching the room check used when joining an existing swarm.
        for (int i = 0; i < Math.min(9, kin.size()); i++) {
            made.absorb(kin.get(i));
        }
    }

    @Override
    protected PathNavigation createNavigation(final Level level) {
        final FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        // Flight paths may cross water and pass open doorways but never open doors.
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    @Override
    public boolean causeFallDamage(final float distance, final float multiplier, final DamageSource source) {
        // Falls never hurt the worm.
        return false;
    }

    /**
     * Left empty so the base fall handling never runs for this worm.
     */
    @Override
    protected void checkFallDamage(final double y, final boolean onGround, final BlockState state, final BlockPos pos) {
    }
}
