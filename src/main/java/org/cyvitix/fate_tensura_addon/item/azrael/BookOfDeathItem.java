package org.cyvitix.fate_tensura_addon.item.azrael;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Book of Death. Held in either hand it shortens spell casting and strengthens its holder's
 * magic; those effects live in Magecraft, the high-speed incantation mixin and AzraelEvents,
 * which all ask {@link #held}.
 */
public class BookOfDeathItem extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public BookOfDeathItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    }

    /** True when either hand carries the book. */
    public static boolean held(LivingEntity entity) {
        // Null entity gives false.
        return entity != null
                && (entity.getMainHandItem().getItem() instanceof BookOfDeathItem
                || entity.getOffhandItem().getItem() instanceof BookOfDeathItem);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("item.fate_tensura_addon.book_of_death.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * No controllers are registered, so the model stays static.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar c) { }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
