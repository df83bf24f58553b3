/*
 * Defines the golden armour pieces as unstackable, fire-resistant epic armour that GeckoLib
 * renders through a per-item instance cache with no animation controllers. Wear damage and repair
 * items are both decided by RelicDurability.
 */
package org.cyvitix.fate_tensura_addon.item.gilgamesh;

import java.util.function.Consumer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import org.cyvitix.fate_tensura_addon.registry.item.AllArmorMaterials;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Gilgamesh's golden armour. Durability and repair follow the shared relic rule. */
public class GoldenArmorItem extends ArmorItem implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public GoldenArmorItem(ArmorItem.Type type) {
        // type.getDurability(60) multiplies 60 by the slot's durability factor, so each armour
        // piece gets a different maximum.
        super(AllArmorMaterials.GILGAMESH_GOLDEN, type,
                new Item.Properties()
                        .stacksTo(1)
                        .fireResistant()
                        .rarity(Rarity.EPIC)
                        .durability(type.getDurability(60)));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Static armour: no animation controllers.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity,
                                                   Consumer<Item> onBroken) {
        // The damage actually applied is whatever RelicDurability.cap returns for this stack and
        // amount, not the amount passed in.
        return RelicDurability.cap(stack, amount);
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        // Whether an item can repair the armour depends only on the repair item, not on which
        // armour piece is being repaired.
        return RelicDurability.repairs(repair);
    }
}
