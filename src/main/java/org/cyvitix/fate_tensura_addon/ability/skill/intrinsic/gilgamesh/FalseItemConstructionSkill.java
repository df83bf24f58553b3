/*
 * Serves the false item construction skill on the server: a key press sends the player the list of
 * craftable item ids with their MP prices, and make() handles a later craft request for one of
 * those ids. Both read prices from FalseConstruction and cut them in half once the skill is
 * mastered, so the shown price and the charged price follow the same rule. make() clamps the
 * count, checks the player's energy against the total, then hands out the stack, plays a chime,
 * reports the result and adds a mastery point.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gilgamesh;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.gate.FalseConstruction;
import org.cyvitix.fate_tensura_addon.network.GilgameshPayloads;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public class FalseItemConstructionSkill extends Skill {

    public FalseItemConstructionSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only a server player can be sent the packet; on the client or for mobs the press does
        // nothing.
        if (!(entity instanceof ServerPlayer player)) return;
        List<GilgameshPayloads.Priced> list = new ArrayList<>();
        // Divisor applied to every listed price, so a mastered player sees the same halved figure
        // that make() charges.
        long share = instance.isMastered(player) ? 2 : 1;
        FalseConstruction.prices(player.server)
                .forEach((item, mp) -> list.add(new GilgameshPayloads.Priced(BuiltInRegistries.ITEM.getKey(item), mp / share)));
        PacketDistributor.sendToPlayer(player, new GilgameshPayloads.OpenFalseConstruction(list));
    }

    // Each successful craft pays the MP cost (halved once mastered) and adds a mastery point.
    public static void make(ServerPlayer player, ResourceLocation id, int count) {
        // Null when the player does not hold this skill, which ends the request below.
        var instance = SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.FALSE_ITEM_CONSTRUCTION.get()).orElse(null);
        Item item = BuiltInRegistries.ITEM.get(id);
        if (instance == null || item == null) return;
        long each = FalseConstruction.price(player.server, item);
        // A negative price marks an item that cannot be constructed.
        if (each < 0) return;
        // Integer halving rounds down, e.g. a price of 15 becomes 7.
        if (instance.isMastered(player)) each /= 2;
        // Keeps the count between 1 and one full stack: a request for 100 of a 64-stack item makes
        // 64, and 0 or a negative count makes 1.
        int n = Math.max(1, Math.min(count, item.getDefaultInstance().getMaxStackSize()));
        // The total is computed in double before the energy check and cast back to long for the
        // chat messages.
        double cost = (double) each * n;
        if (EnergyHelper.isOutOfEnergy(player, 0, cost)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.false_construction.no_mp", (long) cost)
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        ItemStack stack = new ItemStack(item, n);
        // When the inventory cannot take the whole stack, the part that is left over is dropped at
        // the player's feet.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
        // A null player argument lets the crafter hear the chime as well as nearby players.
        player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1, 1.2f);
        player.displayClientMessage(
                Component.translatable("fate_tensura_addon.false_construction.made", n, item.getDescription(), (long) cost)
                        .withStyle(ChatFormatting.GOLD), true);
        // Mastery only grows on a craft that got past the energy check.
        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    // --- metadata ---
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/false_item_construction.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.false_item_construction");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.false_item_construction.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int i) {
        return 0;
    }
}
