/*
 * Defines a GeckoLib-rendered relic item whose tooltip key comes from a name given at
 * construction. It also holds two public bonus constants and nailBonus(), which returns the larger
 * bonus only when an entity has the fairy nail item.
 */
package org.cyvitix.fate_tensura_addon.item.baobhan;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.cyvitix.fate_tensura_addon.registry.baobhan.BaobhanItems;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 颂歌遗物 — 带 GeckoLib 模型的物品，提示文本按构造时给定的 key 取。
 */
public class LamentRelicItem extends Item implements GeoItem {

    /** 颂歌加成。 */
    public static final double BONUS = 7.5;

    /** 持有「妖精的指甲」时的加成。 */
    public static final double NAIL_BONUS = 15.0;

    /** 持有者是否持有「妖精的指甲」—— 持有则返回 {@link #NAIL_BONUS}，否则为 0。 */
    public static double nailBonus(LivingEntity entity) {
        Item nail = BaobhanItems.FAIRY_NAIL.get();
        // Players are checked through their inventory with contains. Other entities are checked
        // only in the main hand and offhand, so a mob carrying the nail elsewhere gets 0.
        boolean has = entity instanceof Player p ? p.getInventory().contains(new ItemStack(nail))
                : entity.getMainHandItem().is(nail) || entity.getOffhandItem().is(nail);
        return has ? NAIL_BONUS : 0.0;
    }

    private final String key;

    public LamentRelicItem(Item.Properties properties, String key) {
        super(properties);
        this.key = key;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        // With a key such as x, the tooltip uses item.fate_tensura_addon.x.tooltip, so each relic
        // built with a key needs a matching translation entry.
        tip.add(Component.translatable("item.fate_tensura_addon." + key + ".tooltip").withStyle(ChatFormatting.DARK_PURPLE));
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * No controllers are registered, so the model is not animated. GeckoLib still reads the cache
     * below.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar c) { }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
