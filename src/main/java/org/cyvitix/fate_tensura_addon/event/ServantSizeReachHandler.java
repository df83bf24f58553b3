package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;

/**
 * Scales a Servant's entity and block interaction range with its Scale attribute, and reapplies
 * the race's attribute modifiers when they no longer match the config.
 *
 * <p>A transient modifier on the two reach attributes, refreshed every interval; players who are
 * not Servants have it removed.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class ServantSizeReachHandler {
    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private ServantSizeReachHandler() {}

    private static final ResourceLocation REACH_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "servant_size_reach");

    private static final int INTERVAL_TICKS = 10;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Work runs on the server once every 10 ticks, half a second.
        if (player.level().isClientSide() || player.tickCount % INTERVAL_TICKS != 0) return;

        ManasRaceInstance race = RaceAPI.getRaceFrom(player).getRace().orElse(null);
        boolean servant = race != null && race.getRace() instanceof ServantRace;
        // Race modifiers are re-added only when the stats no longer match the config.
        if (servant && !((ServantRace) race.getRace()).statsMatchConfig(player))
            race.getRace().addAttributeModifiers(race, player);
        // Non-Servants use scale 1, which removes any leftover reach modifier.
        double scale = servant ? player.getAttributeValue(Attributes.SCALE) : 1D;
        apply(player, Attributes.ENTITY_INTERACTION_RANGE, scale);
        apply(player, Attributes.BLOCK_INTERACTION_RANGE, scale);
    }

    /** Set the transient reach modifier to {@code (scale - 1)}, ADD_MULTIPLIED_BASE. */
    private static void apply(Player player, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute, double scale) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return;
        // Natural scale needs no modifier; an unchanged amount is left as it is.
        if (Math.abs(scale - 1D) < 1.0E-3) {
            instance.removeModifier(REACH_ID);
            return;
        }
        AttributeModifier existing = instance.getModifier(REACH_ID);
        // An amount within 1.0E-4 of the target is left in place instead of being re-applied every
        // interval.
        if (existing != null && Math.abs(existing.amount() - (scale - 1D)) < 1.0E-4) return;
        // Scale 2 gives an amount of 1.0, adding one full base value: a base reach of 3 becomes 6.
        instance.addOrUpdateTransientModifier(new AttributeModifier(REACH_ID, scale - 1D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }
}
