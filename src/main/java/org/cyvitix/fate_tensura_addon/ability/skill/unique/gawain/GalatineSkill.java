/*
 * Gives the learner a Galatine sword and strengthens hits made with it. When a player learns the
 * skill, a new sword is added unless one is already in their main inventory or offhand. On each
 * hit the owner deals, if Galatine is in the main hand, a bonus that grows with the square root of
 * the owner's maximum magicules is added to the damage. Learning costs no magicules and no
 * learning points.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.gawain;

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

import org.cyvitix.fate_tensura_addon.registry.gawain.GawainItems;

/**
 * Excalibur Galatine: hands the sword to a player who learns the skill (unless they already
 * carry one) and adds a magicule-scaled bonus to hits dealt with it in the main hand.
 */
public class GalatineSkill extends Skill {
    public GalatineSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity living) {
        if (living instanceof Player player) {
            Item sword = GawainItems.GALATINE.get();
            Inventory inventory = player.getInventory();
            // Scans both the main item list and the offhand slot, so a sword in either place
            // counts as owned and no duplicate is handed out. Armor slots are not checked.
            boolean owned = inventory.items.stream().anyMatch(s -> s.is(sword))
                    || inventory.offhand.stream().anyMatch(s -> s.is(sword));
            if (!owned) {
                player.addItem(new ItemStack(sword));
            }
        }
    }

    /** Flat bonus from the caster's magicule pool — the "mp scale". */
    public static float bonus(LivingEntity player) {
        // Square-root scaling means large pools give slowly growing bonuses: 90000 max magicules
        // gives sqrt 300, divided by 6, for a bonus of 50. 360000 magicules only doubles it to
        // 100. A zero pool gives no bonus.
        return (float) (Math.sqrt(EnergyHelper.getMaxMagicule(player)) / 6.0);
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity player, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        // Only the main hand is tested, so holding Galatine in the offhand adds nothing.
        if (player.getMainHandItem().is(GawainItems.GALATINE.get())) {
            // The bonus is added to whatever amount earlier handlers left in the changeable value,
            // and is computed anew on each hit.
            amount.set(amount.get() + bonus(player));
        }
        return true;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/excalibur_galatine.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.excalibur_galatine");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.excalibur_galatine.description");
    }

    /**
     * Both this cost and the learning-point requirement below are zero, so acquiring the skill has
     * no magicule or point price.
     */
    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
