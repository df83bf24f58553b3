/*
 * Defines Morgan's sword, axe and two spear-type weapons as GeckoLib items built on Hihiirokane
 * tier bases. Each reports a fixed four-entry stat profile {damage, attackSpeed, reach,
 * knockback}. MorganArmament.modifiers reads that profile and adds the nonzero entries as
 * main-hand additive attribute modifiers. Holding any of these weapons makes Morgan's cast-time
 * and cost factors drop to ARMAMENT_CAST.
 */
package org.cyvitix.fate_tensura_addon.item.morgan;

import io.github.manasmods.tensura.item.TensuraToolTiers;
import io.github.manasmods.tensura.item.tool.SimpleAxeItem;
import io.github.manasmods.tensura.item.weapon.SimpleSpearItem;
import io.github.manasmods.tensura.item.weapon.SimpleSwordItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Morgan's simple Hihiirokane weapons. Each adds its own stat profile and reduces her
 * cast time and spell cost while held ({@link MorganArmament}). All extend the matching
 * {@link TensuraToolTiers#HIHIIROKANE} base item.
 */
public final class MorganWeapons {

    /**
     * The constructor is private so the holder class itself is never created; only the nested item
     * classes are instantiated.
     */
    private MorganWeapons() {
    }

    public static class Sword extends SimpleSwordItem implements GeoItem, MorganArmament {
        private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

        public Sword() {
            super(TensuraToolTiers.HIHIIROKANE, SimpleSwordItem.SwordModifier.FIRE_RESISTED);
        }

        @Override
        public double[] profile() {
            // Adds 4 damage and 0.3 attack speed. Reach and knockback are zero, so modifiers adds
            // no modifier for them.
            return new double[]{4, 0.3, 0, 0};
        }

        /**
         * Registers no animation controllers, so the cache only backs the GeoItem contract. The
         * axe and spear do the same.
         */
        @Override
        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        }

        @Override
        public AnimatableInstanceCache getAnimatableInstanceCache() {
            return this.cache;
        }
    }

    public static class Axe extends SimpleAxeItem implements GeoItem, MorganArmament {
        private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

        public Axe() {
            super(TensuraToolTiers.HIHIIROKANE, SimpleAxeItem.AxeModifier.HIHIIROKANE);
        }

        @Override
        public double[] profile() {
            // Adds 9 damage and 0.5 knockback. The -0.3 is added as a value, so it lowers attack
            // speed.
            return new double[]{9, -0.3, 0, 0.5};
        }

        @Override
        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        }

        @Override
        public AnimatableInstanceCache getAnimatableInstanceCache() {
            return this.cache;
        }
    }

    public static class Spear extends SimpleSpearItem implements GeoItem, MorganArmament {
        private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

        /** Morgan's short spear: fast and a touch longer in the reach than the wielder's hand. */
        public static Spear spear() {
            // Adds 2 damage, 0.4 speed and 1 reach; its zero knockback is skipped.
            return new Spear(new double[]{2, 0.4, 1, 0});
        }

        /** Morgan's polearm: slower, longer reach, and a solid knockback. */
        public static Spear halberd() {
            // Adds 11 damage, 2 reach and 1 knockback, and lowers attack speed by 0.5.
            return new Spear(new double[]{11, -0.5, 2, 1});
        }

        /**
         * The profile is kept per instance because one class backs both the spear and the halberd.
         * The same array is handed out on every call.
         */
        private final double[] profile;

        /**
         * The constructor is private, so spear instances come only from the spear and halberd
         * factories.
         */
        private Spear(double[] profile) {
            super(TensuraToolTiers.HIHIIROKANE, new Item.Properties().fireResistant().rarity(Rarity.EPIC));
            this.profile = profile;
        }

        @Override
        public double[] profile() {
            return this.profile;
        }

        @Override
        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        }

        @Override
        public AnimatableInstanceCache getAnimatableInstanceCache() {
            return this.cache;
        }
    }

}
