package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A tiny flying Matou bug brewed by a Hive Worm or by a magus bonded to one. It flies like a
 * Blade Worm but never gathers into swarms, and its sting poisons.
 */
public class WaspWormEntity extends MatouBugEntity {

    /**
     * Ticks of Poison each landed sting gives; 60 ticks is 3 seconds.
     */
    public static final int STING_TICKS = 60;

    public WaspWormEntity(EntityType<? extends WaspWormEntity> type, Level level) {
        super(type, level);
        // Hovering flight control, as the Blade Worm has, with a turn limit of 20.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 8)
                .add(Attributes.ATTACK_DAMAGE, 4)
                .add(Attributes.MOVEMENT_SPEED, 0.4)
                .add(Attributes.FLYING_SPEED, 0.9)
                .add(Attributes.FOLLOW_RANGE, 32);
    }

    @Override
    public BugKind kind() {
        return BugKind.WASP_WORM;
    }

    @Override
    protected int attackInterval() {
        return 15;
    }

    @Override
    protected float chaseSpeed() {
        return 1.6f;
    }

    /** A landed sting also poisons the living target. */
    @Override
    public boolean doHurtTarget(final Entity target) {
        final boolean hit = super.doHurtTarget(target);
        if (hit && target instanceof final LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.POISON, STING_TICKS, 0), this);
        }
        return hit;
    }

    @Override
    protected PathNavigation createNavigation(final Level level) {
        final FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    @Override
    public boolean causeFallDamage(final float distance, final float multiplier, final DamageSource source) {
        return false;
    }

    @Override
    protected void checkFallDamage(final double y, final boolean onGround, final BlockState state, final BlockPos pos) {
    }
}
