/*
 * Regenerates magicule for whoever carries the item, through the Tensura existence storage.
 * inventoryTick runs for each carried stack but acts only on game ticks divisible by 20, and only
 * once per bearer on such a tick, using a tick stamp in the bearer's persistent data. It adds a
 * share of the maximum plus a flat amount and clamps the result to the maximum. The item always
 * shows the enchanted glint.
 */
package org.cyvitix.fate_tensura_addon.item.servant;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Incomplete Grail — while carried, restores 1% of max magicule plus a flat 50 once a second.
 */
public class IncompleteGrailItem extends Item implements GeoItem {
    public static final double REGEN_SHARE = 0.01;
    public static final double REGEN_FLAT = 50.0;

    /**
     * This key differs from Avalon's, so this once-per-second stamp does not block the Avalon heal
     * on the same tick, and vice versa.
     */
    private static final String LAST = "fate_incomplete_grail";

    public IncompleteGrailItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (!(level instanceof ServerLevel server) || !(entity instanceof LivingEntity bearer) || !bearer.isAlive())
            return;
        long now = server.getGameTime();
        if (now % 20 != 0 || bearer.getPersistentData().getLong(LAST) == now) return;
        bearer.getPersistentData().putLong(LAST, now);

        IExistence existence = TensuraStorages.getExistenceFrom(bearer);
        double max = EnergyHelper.getMaxMagicule(bearer);
        // A full bearer gets no write and no markDirty.
        if (existence.getMagicule() >= max) return;
        // Example: with 10,000 max, each second adds 100 + 50 = 150. From 9,900 the sum of 10,050
        // is clamped to 10,000.
        existence.setMagicule(Math.min(max, existence.getMagicule() + max * REGEN_SHARE + REGEN_FLAT));
        existence.markDirty();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("fate_tensura_addon.incomplete_grail.tooltip")
                .withStyle(ChatFormatting.AQUA));
    }

    /**
     * Field initializers run at construction wherever they sit in the class, so the cache exists
     * before any GeoItem call.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { }
    @Override public double getTick(Object itemStack) { return RenderUtil.getCurrentTick(); }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.geoCache; }
}
