package org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna.ArjunaSkill;
import org.cyvitix.fate_tensura_addon.entity.arjuna.AgniArrowEntity;

/**
 * Agni Gandiva — Arjuna's bow of fire. Learning the skill hands the player the bow unless one is
 * already carried; the bow conjures its own burning arrows. Hits by those arrows grow the skill's
 * mastery. The Berserker path gives skill and bow up (see ArjunaRace).
 */
public class AgniGandivaSkill extends ArjunaSkill {
    public AgniGandivaSkill() {
        super("agni_gandiva", Skill.SkillType.UNIQUE);
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Non-player entities learn the skill with no item.
        if (!(entity instanceof Player player)) return;
        Item bow = Fate_tensura_addon.AGNI_GANDIVA_ITEM.get();
        Inventory inventory = player.getInventory();
        // Only the main inventory and the offhand are searched, so learning again does not hand
        // out a second bow carried there.
        boolean owned = inventory.items.stream().anyMatch(s -> s.is(bow))
                || inventory.offhand.stream().anyMatch(s -> s.is(bow));
        if (!owned) player.addItem(new ItemStack(bow));
    }

    /** Hits by the bow's own arrows (not Roar's missiles) grow mastery, server side. */
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity holder, LivingEntity target,
                                  DamageSource source, Changeable<Float> damage) {
        if (source.getDirectEntity() instanceof AgniArrowEntity arrow && !arrow.isMissile()
                && !holder.level().isClientSide())
            instance.addMasteryPoint(holder);
        return true;
    }
}
