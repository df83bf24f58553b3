/*
 * Lets a player build steam items from a menu. On the server, a press checks for a nearby smithing
 * table and sends the Open payload to that player's client. A later call to craft with a menu
 * index does the build. craft re-checks the index, the skill and the table, then checks materials,
 * inventory room, the gate on SteamRecipes.GATED and magicule, in that order, and stops at the
 * first failure. Materials are taken, the item is added and mastery is awarded only after every
 * check has passed.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.babbage;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.item.steam.SteamItems;
import org.cyvitix.fate_tensura_addon.item.steam.SteamRecipes;
import org.cyvitix.fate_tensura_addon.network.SteamWorkshopPayloads;
import org.cyvitix.fate_tensura_addon.race.servant.babbage.BabbageRace;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Item Construction: pressed near a smithing table, opens the steam workshop
 * on the client. Building a recipe takes its materials and magicule; gated
 * recipes also need this skill mastered and Babbage's race at stage 4.
 */
public class BabbageItemConstructionSkill extends Skill {
    public BabbageItemConstructionSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side calls and non-player entities return here, so the payload is only sent from
        // the server to a real player.
        if (!(entity instanceof ServerPlayer player)) return;
        // This table check only decides whether the menu opens. craft checks again, because the
        // player can walk away between opening the menu and pressing Build.
        if (!SteamRecipes.nearSmithingTable(player.level(), player.blockPosition())) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.babbage_item_construction.no_table").withStyle(ChatFormatting.GRAY), true);
            return;
        }

        PacketDistributor.sendToPlayer(player, SteamWorkshopPayloads.Open.INSTANCE);
    }

    /** Server side: player pressed Build on the menu's entry. */
    public static void craft(ServerPlayer player, int index) {
        // The index arrives from the client and is bounds-checked against SteamRecipes.ALL. For
        // example, -1 or ALL.size() is dropped with no message.
        if (index < 0 || index >= SteamRecipes.ALL.size()) return;
        // The skill instance is looked up on the player rather than passed in. A player without
        // the skill gets nothing, and the same instance is later used for the mastery gate and for
        // mastery points.
        Optional<ManasSkillInstance> instance = SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.BABBAGE_ITEM_CONSTRUCTION.get());
        if (instance.isEmpty() || !SteamRecipes.nearSmithingTable(player.level(), player.blockPosition())) return;

        SteamRecipes.Recipe recipe = SteamRecipes.ALL.get(index);
        if (!SteamRecipes.hasMaterials(player, recipe)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.babbage_item_construction.materials").withStyle(ChatFormatting.RED), true);
            return;
        }

        ItemStack built = new ItemStack(recipe.result().get());
        // Both lookups returning -1 means no partly filled stack and no empty slot can take the
        // item. This is checked before anything is consumed, so the built item is never lost.
        if (player.getInventory().getSlotWithRemainingSpace(built) == -1 && player.getInventory().getFreeSlot() == -1) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.babbage_item_construction.full").withStyle(ChatFormatting.RED), true);
            return;
        }

        // Gated recipes need mastery and race stage 4.
        if (SteamRecipes.GATED.contains(recipe.id())
                && (!instance.get().isMastered(player) || BabbageRace.stage(player) < 4)) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.babbage_item_construction.gated").withStyle(ChatFormatting.RED), true);
            return;
        }
        // This is the last gate, so a lack of magicule is found only after materials, room and
        // mastery have passed. If it reports out of energy, the method returns without a message
        // of its own.
        if (EnergyHelper.isOutOfEnergy(player, 0, recipe.mp())) return;

        // Materials are removed only here, after every check, so any failed build leaves the
        // inventory as it was.
        SteamRecipes.takeMaterials(player, recipe);
        // The name is read before add, because Inventory.add shrinks the stack it is given and can
        // leave built empty.
        Component name = built.getHoverName();
        player.getInventory().add(built);
        instance.get().addMasteryPoint(player);
        // markDirty flags the instance after the mastery point changes it.
        instance.get().markDirty();
        SteamItems.puff(player, 10);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SMITHING_TABLE_USE, SoundSource.PLAYERS, 1.0f, 0.9f);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.babbage_item_construction.built", name).withStyle(ChatFormatting.GOLD), true);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/babbage_item_construction.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.babbage_item_construction");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.babbage_item_construction.description");
    }

    /**
     * The skill has no per-tick work; everything happens in onPressed and craft.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
