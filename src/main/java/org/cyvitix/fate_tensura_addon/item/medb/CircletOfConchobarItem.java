/*
 * Makes Medb's circlet a head item that also counts as a catalyst for the medb entry passed to
 * CatalystItem. Using it in hand swaps it into the head slot through Equipable's helper, with the
 * gold armour equip sound. It is a GeckoLib item with no animation controllers, and the cache and
 * tick exist only so GeckoLib can render it.
 */
package org.cyvitix.fate_tensura_addon.item.medb;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.item.servant.CatalystItem;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Medb's circlet, worn on the head. It is also a Catalyst for {@code medb}.
 */
public class CircletOfConchobarItem extends CatalystItem implements Equipable, GeoItem {

    public CircletOfConchobarItem(Item.Properties properties) {
        super(List.of("medb"), properties);
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        return EquipmentSlot.HEAD;
    }

    @Override
    public Holder<SoundEvent> getEquipSound() {
        return SoundEvents.ARMOR_EQUIP_GOLD;
    }

    /** Swaps the circlet with whatever is in the head slot. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        // swapWithEquipmentSlot takes the slot from getEquipmentSlot, so changing HEAD there also
        // moves where this swap puts the circlet.
        return swapWithEquipmentSlot(this, level, player, usedHand);
    }

    /**
     * One cache per item instance, created at construction and handed back by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animations.
    }

    @Override
    public double getTick(Object itemStack) {
        // Uses the global render tick, so the stack argument is ignored.
        return RenderUtil.getCurrentTick();
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
