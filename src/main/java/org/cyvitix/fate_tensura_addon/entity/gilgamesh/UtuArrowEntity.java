/*
 * An arrow that keeps all vanilla AbstractArrow flight and hit behaviour, adding only a GeckoLib
 * animation cache for rendering.
 */
package org.cyvitix.fate_tensura_addon.entity.gilgamesh;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Utuの矢。
 */
public class UtuArrowEntity extends AbstractArrow implements GeoEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Used by the entity type when it spawns or loads the arrow without a shooter.
     */
    public UtuArrowEntity(EntityType<? extends UtuArrowEntity> type, Level level) {
        super(type, level);
    }

    public UtuArrowEntity(Level level, LivingEntity owner, ItemStack pickup, ItemStack weapon) {
        // Shooter constructor: binds the registered UTU_ARROW type, the owner, the stack returned
        // on pickup and the firing weapon.
        super(AllEntities.UTU_ARROW.get(), owner, level, pickup, weapon);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        // Fallback pickup stack for AbstractArrow: a plain vanilla arrow.
        return new ItemStack(Items.ARROW);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
