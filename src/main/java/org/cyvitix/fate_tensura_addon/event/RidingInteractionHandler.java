package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.RidingSkill;

/**
 * Routes right-clicking a mob to {@link RidingSkill}'s generic mount handling. Tensura's own
 * mounts ({@link TensuraTamableEntity}) are left untouched.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class RidingInteractionHandler {

    private RidingInteractionHandler() {}

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Server side only; the client's interaction is never cancelled here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof Mob target)) return;
        // Tensura mounts keep their own riding behaviour.
        if (target instanceof TensuraTamableEntity) return;

        InteractionResult result = RidingSkill.tryGenericRide(target, player, event.getHand());
        if (result == null) return; // not a mount candidate — let other handlers deal with it.
        // Cancelling with a result stops any further interaction handling and reports the riding
        // outcome for the hand used.
        event.setCanceled(true);
        event.setCancellationResult(result);
    }
}
