/*
 * Handles the Fairy Galatine unique skill. Learning it gives a player the sword unless
 * BarghestForm reports the horn gone, and each hit the owner deals runs through onDamageEntity.
 * That hook adds a bonus scaled by the square root of max magicules when the sword is in the main
 * hand, or when the owner is barehanded in form 2; in the second case the amount is then
 * multiplied and raised again. Either case sets the target alight for three seconds. The remaining
 * methods supply the icon, the translated name and description, and zero acquiring and learning
 * costs.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.barghest;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.barghest.BarghestForm;
import org.cyvitix.fate_tensura_addon.registry.barghest.BarghestItems;

/**
 * <b>Fairy Galatine</b>: grants the Fairy Galatine item on learning (unless the
 * horn is gone), adds a magicule-scaled bonus to melee hits with it, and further
 * empowers barehanded hits while in form 2. Hits set the target on fire.
 */
public class FairyGalatineSkill extends Skill {
    public FairyGalatineSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity instanceof Player player) || BarghestForm.hornGone(player)) return;
        Item item = BarghestItems.FAIRY_GALATINE.get();
        Inventory inventory = player.getInventory();
        // Main slots and offhand both count, so a sword moved to the offhand is not granted a
        // second time.
        boolean owned = inventory.items.stream().anyMatch(s -> s.is(item))
                || inventory.offhand.stream().anyMatch(s -> s.is(item));
        if (!owned) {
            player.addItem(new ItemStack(item));
        }
    }

    /** Extra damage scaling with the square root of the owner's max magicules. */
    public static float bonus(LivingEntity owner) {
        return (float) (Math.sqrt(EnergyHelper.getMaxMagicule(owner)) / 6.0);
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        // Fangs means form 2 with an empty main hand; it qualifies on its own, without the sword.
        boolean fangs = BarghestForm.of(owner) == 2
                && owner.getMainHandItem().isEmpty();
        // A hit counts as melee only when the owner struck directly with a player or mob attack,
        // so projectiles and other damage types get no bonus.
        boolean melee = source.getDirectEntity() == owner
                && (source.is(DamageTypes.PLAYER_ATTACK) || source.is(DamageTypes.MOB_ATTACK));
        if (melee && (fangs || owner.getMainHandItem().is(BarghestItems.FAIRY_GALATINE.get()))) {
            amount.set(amount.get() + bonus(owner));
            if (fangs) {
                // Worked example with 90,000 max magicules (bonus 50) and a base hit of 10: the
                // sword gives 10 + 50 = 60, and fangs give 60 × 1.5 + 50 = 140.
                amount.set(amount.get() * 1.5f + (float) (Math.sqrt(EnergyHelper.getMaxMagicule(owner)) / 6.0));
            }
            target.igniteForSeconds(3.0f);
        }
        return true;
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/fairy_galatine.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.fairy_galatine");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.fairy_galatine.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0;
    }
}
