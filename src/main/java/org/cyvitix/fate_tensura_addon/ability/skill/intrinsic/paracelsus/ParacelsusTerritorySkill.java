/*
 * Manages each player's single laboratory core. The laboratory is found by the owner's UUID, so it
 * is found wherever the player is standing. Pressing the skill while sneaking only reports: where
 * the laboratory is, its grade and ley link, and whether the player stands in a territory.
 * Pressing without sneaking hands out a laboratory core. Refusals come in order: a core already
 * carried, then a laboratory already owned, then too little energy. A successful hand-out adds one
 * mastery point.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.paracelsus;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.magus.paracelsus.Laboratory;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.registry.paracelsus.ParacelsusItems;

public class ParacelsusTerritorySkill extends ParacelsusSkill {
    public ParacelsusTerritorySkill() {
        super("paracelsus_territory_creation", SkillType.INTRINSIC);
    }

    /** Energy paid for a laboratory core. */
    public static final double CORE_COST = 2000;

    /** Sneak-use reports where the player's laboratory stands, its grade and ley link, and
     *  whether the player is inside it; otherwise hands out a laboratory core. */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int pressType, int tick) {
        if (!(entity instanceof ServerPlayer player)) return;
        // The lookup is by owner UUID across the server, not by position. Both branches below use
        // it.
        Workshops.Entry toma = Laboratory.of(player.getServer(), player.getUUID());
        if (player.isShiftKeyDown()) {
            if (toma != null)
                player.displayClientMessage(Component.translatable("fate_tensura_addon.laboratory.where",
                        toma.core().getX(), toma.core().getY(), toma.core().getZ(), toma.grade(),
                        Component.translatable(Laboratory.linked(toma)
                                ? "fate_tensura_addon.laboratory.linked" : "fate_tensura_addon.laboratory.unlinked"))
                        .withStyle(ChatFormatting.GOLD), false);
            else
                player.displayClientMessage(Component.translatable("fate_tensura_addon.laboratory.none")
                        .withStyle(ChatFormatting.GRAY), false);
            if (toma != null) {
                // Inside is judged by the territory lookup at the player's current position, which
                // is separate from the ownership lookup above.
                boolean inside = Laboratory.territoryOf((ServerLevel) player.level(), player) != null;
                player.displayClientMessage(Component.translatable(inside
                        ? "fate_tensura_addon.laboratory.inside" : "fate_tensura_addon.laboratory.outside")
                        .withStyle(inside ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
            }
            // Sneak-use never charges energy or hands out a core.
            return;
        }
        // The carried-core check comes first, so a player cannot collect extra cores before
        // placing one.
        if (player.getInventory().contains(new ItemStack(ParacelsusItems.LABORATORY_CORE_ITEM.get()))) {
            message(player, "fate_tensura_addon.laboratory.carried", ChatFormatting.GRAY);
            return;
        }
        // Each player may own one laboratory. The refusal repeats its core coordinates.
        if (toma != null) {
            message(player, "fate_tensura_addon.laboratory.one_only", ChatFormatting.RED,
                    toma.core().getX(), toma.core().getY(), toma.core().getZ());
            return;
        }
        // Creative players skip the 2000 energy charge. Anyone else who runs out gets no core and
        // no mastery point.
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, CORE_COST)) return;
        player.getInventory().placeItemBackInInventory(new ItemStack(ParacelsusItems.LABORATORY_CORE_ITEM.get()));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 0.8F);
        message(player, "fate_tensura_addon.laboratory.given", ChatFormatting.GOLD);
        instance.addMasteryPoint(player);
        instance.markDirty();
    }
}
