/*
 * Resolves a Grail War keep-or-sacrifice choice and hooks two related player events on the server.
 * GrailWar holds a pending choice per master UUID that points at a servant UUID. The login hook
 * offers that choice again, and the fategrail keep or sacrifice command settles it: it finds the
 * living servant in any loaded level, calls choiceMade, then either kills the servant for a True
 * Grail or incarnates it for an Incomplete Grail. Apart from this, damage that still lands after
 * reductions is passed to the contract ritual while the player is channelling it.
 */
package org.cyvitix.fate_tensura_addon.event;

import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.cyvitix.fate_tensura_addon.ability.magecraft.ritual.ContractRitualSkill;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.magus.magic.GrailWar;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;

@EventBusSubscriber(modid = "fate_tensura_addon")
public final class GrailWarEvents {

    private GrailWarEvents() {
    }

    /**
     * The keep-or-sacrifice commands for a pending Grail War choice. They carry
     * no permission requirement.
     */
    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("fategrail")
                .then(Commands.literal("keep").executes(ctx -> choose(ctx, false)))
                .then(Commands.literal("sacrifice").executes(ctx -> choose(ctx, true))));
    }

    private static int choose(CommandContext<CommandSourceStack> ctx, boolean sacrifice) {
        // Only a player can choose; the console or a command block gets 0 back and no message.
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer master)) return 0;
        GrailWar war = GrailWar.get(master.server);
        UUID id = war.choiceFor(master.getUUID());
        if (id == null) {
            master.sendSystemMessage(Component.translatable(
                    "fate_tensura_addon.grail_war.choice.none").withStyle(ChatFormatting.GRAY));
            return 0;
        }
        ServantEntity servant = null;
        // Every level is scanned so a servant in another dimension is still found, but only
        // loaded, living entities match, so an unloaded servant leads to the "away" message.
        for (ServerLevel level : master.server.getAllLevels()) {
            if (level.getEntity(id) instanceof ServantEntity s && s.isAlive()) servant = s;
        }
        if (servant == null) {
            master.sendSystemMessage(Component.translatable(
                    "fate_tensura_addon.grail_war.choice.away").withStyle(ChatFormatting.GRAY));
            return 0;
        }
        // This runs only after both null checks pass, so a choice with no reachable servant stays
        // pending and can be retried, or offered again at the next login.
        war.choiceMade();
        // The servant was found through ServerLevel.getEntity, so this cast holds.
        ServerLevel level = (ServerLevel) servant.level();
        if (sacrifice) {
            level.sendParticles(ParticleTypes.END_ROD, servant.getX(), servant.getY() + 1.0,
                    servant.getZ(), 80, 0.4, 0.9, 0.4, 0.15);
            level.sendParticles(ParticleTypes.FLASH, servant.getX(), servant.getY() + 1.0,
                    servant.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            level.playSound(null, servant.blockPosition(), SoundEvents.END_PORTAL_SPAWN,
                    SoundSource.NEUTRAL, 1.0F, 1.2F);
            // The name is read before kill() so the sacrificed message can still cite the servant.
            Component name = servant.getName();
            servant.kill();
            give(master, new ItemStack(MagusBlocks.TRUE_GRAIL.get()));
            master.sendSystemMessage(Component.translatable(
                    "fate_tensura_addon.grail_war.choice.sacrificed", name).withStyle(ChatFormatting.GOLD));
        } else {
            servant.incarnate();
            give(master, new ItemStack(MagusBlocks.INCOMPLETE_GRAIL.get()));
            master.sendSystemMessage(Component.translatable(
                    "fate_tensura_addon.grail_war.choice.kept", servant.getName()).withStyle(ChatFormatting.GOLD));
        }
        return 1;
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // When the inventory has no room, the grail is dropped in the world instead, so the reward
        // is never lost.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    /**
     * Tells the {@link ContractRitualSkill} when a player is damaged while
     * channelling it.
     */
    @SubscribeEvent
    public static void onHurt(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The Post event carries damage after reductions, so a hit reduced to zero does not count
        // as a blow against the ritual.
        if (event.getNewDamage() <= 0.0f) return;
        ContractRitualSkill contract = MagecraftSkills.CONTRACT_RITUAL.get();
        if (contract.channelling(player)) contract.blowLanded(player);
    }

    /**
     * On login, re-present a pending keep-or-sacrifice choice. The servant's
     * name is used if it is loaded; otherwise a generic name stands in.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // No pending choice means nothing to offer, so the common login costs one lookup.
        UUID id = GrailWar.get(player.server).choiceFor(player.getUUID());
        if (id == null) return;
        net.minecraft.network.chat.Component name =
                net.minecraft.network.chat.Component.translatable("fate_tensura_addon.grail_war.your_servant");
        // Unlike choose, this accepts the servant whether alive or not, as it only needs the name;
        // if none is loaded the generic translatable name stays.
        for (net.minecraft.server.level.ServerLevel level : player.server.getAllLevels()) {
            if (level.getEntity(id) instanceof org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity s) {
                name = s.getName();
            }
        }
        org.cyvitix.fate_tensura_addon.magus.magic.GrailWar.offerChoice(player, name);
    }
}
