/*
 * Makes a kept catalyst for the servant id "altria" that mends whoever carries it. inventoryTick
 * runs for each carried stack, but it acts only on game ticks divisible by 20 and only once per
 * bearer on such a tick, by stamping the tick in the bearer's persistent data. It then heals
 * ordinary health, tops up spiritual health through the Tensura existence storage, and sometimes
 * shows particles. The tooltip puts its own line above the catalyst's servant list and relic line.
 */
package org.cyvitix.fate_tensura_addon.item.servant;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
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
 * Avalon — a kept (non-consumed) catalyst for Altria. While carried it heals the bearer's
 * health and spiritual health once a second.
 */
public class AvalonItem extends CatalystItem implements GeoItem {
    public static final float HEAL_SHARE = 0.02f; // of max health, once a second
    public static final float HEAL_FLAT = 1.0f;
    public static final double SPIRIT_SHARE = 0.03; // of max spiritual health, once a second

    private static final String LAST = "fate_avalon_heal";
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public AvalonItem(Item.Properties properties) {
        // With consumed false, the inherited code makes the item glow and shows the relic line
        // with 30.
        super(List.of("altria"), false, 0.3, properties); // kept relic, 30% loyalty bonus
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (!(level instanceof ServerLevel server) || !(entity instanceof LivingEntity bearer) || !bearer.isAlive())
            return;
        long now = server.getGameTime();
        // The stamp is shared by every Avalon on the bearer, so several stacks carried at once
        // still heal only once per second.
        if (now % 20 != 0 || bearer.getPersistentData().getLong(LAST) == now) return; // once a second per bearer
        bearer.getPersistentData().putLong(LAST, now);

        boolean mended = false;
        if (bearer.getHealth() < bearer.getMaxHealth()) {
            // Example: with 20 max health this restores 20 × 0.02 + 1 = 1.4 per second.
            bearer.heal(bearer.getMaxHealth() * HEAL_SHARE + HEAL_FLAT);
            mended = true;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(bearer);
        double maxShp = bearer.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        if (existence.getSpiritualHealth() < maxShp) {
            // Clamped to the maximum: at 98 of 100 the 3-point gain would reach 101, so the value
            // is set to 100.
            existence.setSpiritualHealth(Math.min(maxShp, existence.getSpiritualHealth() + maxShp * SPIRIT_SHARE));
            existence.markDirty();
            mended = true;
        }
        // now is already a multiple of 20 here, so this fires on every third heal, and only when
        // something was actually mended.
        if (mended && now % 60 == 0) { // particles at most every 3s
            server.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    bearer.getX(), bearer.getY() + 1.0, bearer.getZ(), 3, 0.3, 0.5, 0.3, 0.0);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("fate_tensura_addon.avalon.tooltip").withStyle(ChatFormatting.AQUA));
        // super adds the servant list and the relic line after the Avalon line.
        super.appendHoverText(stack, context, tooltip, flag);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { }
    /**
     * Animation time comes from the global render tick, not from any per-stack value.
     */
    @Override
    public double getTick(Object itemStack) { return RenderUtil.getCurrentTick(); }
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
