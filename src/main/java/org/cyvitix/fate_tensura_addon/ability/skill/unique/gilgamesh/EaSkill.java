/*
 * Moves an Ea between a player's main hand and their Treasury storage. It also supplies static
 * helpers for the sword: a test of whether a target is worthy and a rupture damage source with its
 * amount. A press while holding Ea empties the hand and adds the stack to the Treasury. A press
 * otherwise takes the first stored Ea, saves the Treasury without it, and puts it in hand, moving
 * any displaced item to the inventory or the ground. Only drawing grants mastery.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.gate.Treasury;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Ea: a press stores the held Ea in the Treasury, or draws the stored one into the main hand.
 * Also provides the worthiness check and the rupture damage used by the sword.
 */
public class EaSkill extends Skill {
    /** Share of the owner's magicules dealt as rupture damage. */
    public static final double RUPTURE_SHARE = 0.0004;

    /**
     * Key of the damage type registered under "ea". The rupture method looks this key up at call
     * time.
     */
    public static final ResourceKey<DamageType> RUPTURE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "ea"));

    public EaSkill() {
        super(SkillType.UNIQUE);
    }

    public static boolean holdingEa(LivingEntity entity) {
        return entity.getMainHandItem().is(MagusBlocks.EA.get());
    }

    /** Who is worth the sword. Divine, Servant, Threat to Humanity, the Ender Dragon, the Wither, and the heavy. */
    public static boolean worthy(LivingEntity target) {
        if (target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT)) {
            return true;
        }
        if (FateTraits.has(target, FateTrait.DIVINE) || FateTraits.has(target, FateTrait.THREAT_TO_HUMANITY)) {
            return true;
        }
        if (target instanceof EnderDragon || target instanceof WitherBoss) {
            return true;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        if (existence != null && (existence.isTrueDemonLord() || existence.isTrueHero() || existence.getEP() >= 200000)) {
            return true;
        }
        return target.getMaxHealth() >= 300.0F;
    }

    /** Damage source of the Ea rupture damage type, attributed to the owner. */
    public static DamageSource rupture(LivingEntity owner) {
        // The lookup throws if the rupture damage type is absent from the level's registry, rather
        // than returning a source with no type.
        return new DamageSource(owner.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(RUPTURE), owner);
    }

    /**
     * Rupture damage is proportional to current magicules. For example, 1000000 magicules times
     * 0.0004 gives 400 damage. An entity with no existence data deals 0.
     */
    public static float ruptureDamage(LivingEntity owner) {
        IExistence existence = TensuraStorages.getExistenceFrom(owner);
        if (existence == null) {
            return 0.0F;
        }
        return (float) (existence.getMagicule() * RUPTURE_SHARE);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only players on the server can store or draw. Other entities and client-side presses
        // return immediately.
        if (!(entity instanceof Player player) || !(entity.level() instanceof ServerLevel level)) {
            return;
        }
        if (holdingEa(player)) {
            // Save: fold the sword home, into Gilgamesh's Treasury.
            ItemStack sword = player.getMainHandItem();
            // The hand is emptied before the stack is stored, so the same stack is never both held
            // and in the Treasury. Storing gives no mastery and does not mark the instance
            // changed.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            Treasury.add(player, sword);
            player.displayClientMessage(Component.translatable("fate_tensura_addon.ea.stored").withStyle(ChatFormatting.GOLD), true);
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.8F, 1.6F);
            return;
        }
        // Draw the first Ea stored in the Treasury.
        List<ItemStack> stored = Treasury.load(player);
        int slot = -1;
        // A linear scan that stops at the first Ea, so with several stored Ea only the lowest slot
        // is drawn.
        for (int i = 0; i < stored.size(); i++) {
            if (stored.get(i).is(MagusBlocks.EA.get())) {
                slot = i;
                break;
            }
        }
        // With no stored Ea, a message is shown and the method returns before anything changes.
        if (slot < 0) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.ea.missing").withStyle(ChatFormatting.RED), true);
            return;
        }
        ItemStack sword = stored.get(slot);
        // The slot is blanked rather than removed, so the list keeps its size and the other slots
        // keep their positions. The list is then saved before the sword reaches the hand.
        stored.set(slot, ItemStack.EMPTY);
        Treasury.save(player, stored);
        // Whatever was in hand is not discarded — it goes into the inventory, or is dropped if full.
        ItemStack hand = player.getMainHandItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        // An empty hand needs no handling. A non-empty stack goes into the inventory, and is
        // dropped at the player only if the inventory refuses it.
        if (!hand.isEmpty() && !player.getInventory().add(hand)) {
            player.drop(hand, false);
        }
        player.displayClientMessage(Component.translatable("fate_tensura_addon.ea.drawn").withStyle(ChatFormatting.DARK_RED), true);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0F, 0.6F);
        // Mastery is granted only on a successful draw.
        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/ea.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.ea");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.ea.description");
    }
}
