/*
 * Lets a player make items inside their laboratory territory. Pressing the skill on the server
 * confirms the player stands in a territory, then sends the client an Open payload carrying the
 * ley link and mastery flags. The client later calls craft with a tab, index and amount. craft
 * checks everything again on the server: skill held, territory, link, mastery and materials. It
 * then charges energy, takes materials, gives the items, adds one mastery point per item and plays
 * effects. A failed check stops with a message or silently, before anything is taken.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.paracelsus;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.Construction;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.Laboratory;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.network.ParacelsusPayloads;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public class ParacelsusItemConstructionSkill extends ParacelsusSkill {
    public ParacelsusItemConstructionSkill() {
        super("paracelsus_item_construction", SkillType.INTRINSIC);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int pressType, int tick) {
        // Only server players go on, because the territory lookup and packet sending need the
        // server side.
        if (!(entity instanceof ServerPlayer player)) return;
        Workshops.Entry toma = Laboratory.territoryOf((ServerLevel) player.level(), player);
        if (toma == null) {
            message(player, "fate_tensura_addon.skill.paracelsus_item_construction.no_territory", ChatFormatting.RED);
            return;
        }
        // The link and mastery flags only tell the client which options to show; craft checks both
        // again, so a tampered request is still refused.
        PacketDistributor.sendToPlayer(player,
                new ParacelsusPayloads.Open(Laboratory.linked(toma), instance.isMastered(player)));
    }

    /** Tab 0: one schematic item.  Tab 1: up to 8 jewels (needs a ley-linked laboratory;
     *  greater jewels need this skill mastered).  Tab 2: one work, consuming its materials
     *  (needs a ley-linked laboratory).  Creative players pay neither energy nor materials. */
    public static void craft(ServerPlayer player, int tab, int idx, int amount) {
        // A player who does not hold the skill gets a silent return, so the request does nothing.
        Optional<ManasSkillInstance> held = SkillAPI.getSkillsFrom(player)
                .getSkill(PersonalFateSkill.PARACELSUS_ITEM_CONSTRUCTION.get());
        if (held.isEmpty()) return;
        // The territory is looked up again from the player's position at craft time, so leaving
        // the laboratory after opening the screen blocks crafting.
        Workshops.Entry toma = Laboratory.territoryOf((ServerLevel) player.level(), player);
        if (toma == null) {
            message(player, "fate_tensura_addon.skill.paracelsus_item_construction.no_territory", ChatFormatting.RED);
            return;
        }
        ItemStack out;
        double each;
        Construction.Work work = null;
        if (tab == 0) {
            List<Item> sche = Construction.schematics();
            if (idx < 0 || idx >= sche.size()) return;
            out = new ItemStack(sche.get(idx));
            each = Construction.schematicCost(sche.get(idx));
            // Schematics always come out one at a time, whatever amount the client asked for.
            amount = 1;
        } else if (tab == 1) {
            if (!Laboratory.linked(toma)) {
                message(player, "fate_tensura_addon.skill.paracelsus_item_construction.needs_leyline", ChatFormatting.RED);
                return;
            }
            // The index must fall below jewelEntries(true). An out-of-range index returns without
            // a message.
            if (idx < 0 || idx >= Construction.jewelEntries(true)) return;
            if (Construction.greater(idx) && !held.get().isMastered(player)) {
                message(player, "fate_tensura_addon.skill.paracelsus_item_construction.needs_mastery", ChatFormatting.RED);
                return;
            }
            out = Construction.jewel(idx);
            // The per-jewel cost is scaled by the player's jewel affinity. For example, a base
            // cost of 100 with a multiplier of 0.5 gives 50 each, so 8 jewels cost 400.
            each = Construction.jewelCost(idx) * MagusRace.affinity(player, MagecraftField.JEWEL).costMultiplier;
            // The requested amount is clamped to 1..8, so a request for 20 makes 8 and a request
            // for 0 or less makes 1.
            amount = Mth.clamp(amount, 1, 8);
        } else if (tab == 2) {
            if (!Laboratory.linked(toma)) {
                message(player, "fate_tensura_addon.skill.paracelsus_item_construction.needs_leyline", ChatFormatting.RED);
                return;
            }
            List<Construction.Work> works = Construction.works(player);
            if (idx < 0 || idx >= works.size()) return;
            work = works.get(idx);
            // Every need is checked before any is taken, so a shortfall in a later material leaves
            // the earlier ones untouched. Creative players skip the check.
            for (Construction.Need need : work.needs()) {
                if (!player.getAbilities().instabuild && need.carried(player) < need.count()) {
                    message(player, "fate_tensura_addon.skill.paracelsus_item_construction.needs_material",
                            ChatFormatting.RED, need.count(), need.name().get());
                    return;
                }
            }
            out = new ItemStack(work.item().get());
            each = work.cost();
            amount = 1;
        } else return;
        // The energy check covers the whole batch (each times amount) and comes before materials
        // are taken, so running out of energy costs nothing.
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, each * amount)) return;
        if (work != null && !player.getAbilities().instabuild)
            for (Construction.Need need : work.needs()) need.take(player);
        // The count is set only after the tab branches have fixed the amount. Jewels return their
        // stack from Construction.jewel, and the final count replaces whatever count it had.
        out.setCount(amount);
        // The name is read before placement, because placing moves the items out of this stack.
        Component name = out.getHoverName();
        player.getInventory().placeItemBackInInventory(out);
        // Each item made earns one point, so a batch of 8 jewels gives 8 mastery points.
        for (int i = 0; i < amount; i++)
            held.get().addMasteryPoint(player);
        held.get().markDirty();
        ServerLevel level = (ServerLevel) player.level();
        level.sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 1.2, player.getZ(), 30, 0.4, 0.6, 0.4, 0.6);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.8F, 1.2F);
        message(player, "fate_tensura_addon.skill.paracelsus_item_construction.made", ChatFormatting.GOLD, amount, name);
    }
}
