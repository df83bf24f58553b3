/*
 * Gives a player one Durandal item when the skill is learned, and changes melee damage while that
 * item is in the main hand. onLearnSkill does nothing for non-players and does not give a second
 * copy if one is already carried. onDamageEntity adds the magicule-based bonus from bonus() first,
 * then applies the demon multiplier to the combined amount. Both the acquiring cost and the
 * learning requirement are zero.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.roland;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Learning this grants the Durandal item.
 * The sword deals extra damage based on the wielder's magicule
 * and deals 1.5 times the damage to targets with the demon trait.
 */
public class DurandalSkill extends Skill {
    /**
     * Applied after the flat bonus is added, so the bonus is multiplied too.
     */
    public static final double DEMON_BONUS = 1.5;

    public DurandalSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity instanceof Player player)) {
            return;
        }
        Item item = Fate_tensura_addon.ROLAND_DURANDAL.get();
        Inventory inventory = player.getInventory();
        // Only the main inventory list and the offhand are searched; armour slots are not.
        boolean owned = inventory.items.stream().anyMatch(s -> s.is(item))
                || inventory.offhand.stream().anyMatch(s -> s.is(item));
        if (!owned) {
            ItemStack stack = new ItemStack(item);
            // When addItem cannot fit the stack, it is dropped at the player instead, so the grant
            // is never lost.
            if (!player.addItem(stack)) {
                player.drop(stack, false);
            }
        }
    }

    /**
     * Flat damage bonus: the square root of the owner's maximum magicule, divided by four.
     */
    public static float bonus(LivingEntity owner) {
        // Example: a maximum magicule of 10,000 gives a square root of 100, so a bonus of 25. A
        // maximum of 0 gives no bonus.
        return (float) (Math.sqrt(EnergyHelper.getMaxMagicule(owner)) / 4.0);
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        // Returns true without changing the amount, so damage from any other weapon passes through
        // untouched.
        if (!owner.getMainHandItem().is(Fate_tensura_addon.ROLAND_DURANDAL.get())) {
            return true;
        }
        // Example: a base of 20 plus a bonus of 25 gives 45; against a demon-trait target that
        // becomes 67.5.
        float total = amount.get() + bonus(owner);
        if (FateTraits.has(target, FateTrait.DEMON)) {
            total *= (float) DEMON_BONUS;
        }
        amount.set(total);
        return true;
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/roland_durandal.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.roland_durandal");
    }

    @Override
    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.roland_durandal.description");
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    @Override
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
