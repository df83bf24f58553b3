/*
 * Gives a player who learns this skill one Vasavi Shakti spear item, unless a spear is already in
 * the main inventory or offhand. Non-player learners receive nothing. isHolding reports whether
 * the spear is in the main hand. The remaining methods return fixed values: translation keys, an
 * icon path, zero acquiring and learning costs, and false from canTick.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.karna;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;

/**
 * Vasavi Shakti — Karna's spear. Learning the skill hands the player the
 * spear item unless one is already in the inventory or offhand.
 */
public class VasaviShaktiSkill extends Skill {
    public static final int FIRE_PERCENT = 60;
    public static final float ANTI_DIVINE = 1.5F;

    public VasaviShaktiSkill() {
        super(SkillType.UNIQUE);
    }

    /**
     * Only the main hand counts, so a spear in the offhand makes this return false.
     */
    public static boolean isHolding(LivingEntity entity) {
        return entity.getMainHandItem().is(Fate_tensura_addon.VASAVI_SHAKTI_ITEM.get());
    }

    @Override
    public void onLearnSkill(ManasSkillInstance skillInstance, LivingEntity livingEntity) {
        // The pattern binding also supplies the player whose inventory is searched and filled
        // below.
        if (!(livingEntity instanceof Player player)) return;
        // Only hand out the spear if none is in the inventory or offhand.
        boolean carried = player.getInventory().items.stream()
            .anyMatch(s -> s.is(Fate_tensura_addon.VASAVI_SHAKTI_ITEM.get()))
            || player.getInventory().offhand.stream()
            .anyMatch(s -> s.is(Fate_tensura_addon.VASAVI_SHAKTI_ITEM.get()));
        // Only the main inventory and offhand count as carried, so a spear in an armour slot or on
        // the cursor still leads to a second one being added.
        if (!carried) player.addItem(new ItemStack(Fate_tensura_addon.VASAVI_SHAKTI_ITEM.get()));
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "textures/skill/unique/vasavi_shakti.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.vasavi_shakti");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.vasavi_shakti.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    /**
     * Returns zero regardless of instance, entity or mode.
     */
    public double getLearningPointRequirement(ManasSkillInstance skillInstance,
                                              LivingEntity livingEntity, int mode) {
        return 0.0;
    }

    public boolean canTick(ManasSkillInstance skillInstance, LivingEntity livingEntity) {
        return false;
    }
}
