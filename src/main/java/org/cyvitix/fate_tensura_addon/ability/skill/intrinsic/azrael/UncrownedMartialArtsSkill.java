package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael;

import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.item.azrael.AzraelSwordItem;
import org.cyvitix.fate_tensura_addon.race.servant.azrael.AzraelRace;

/**
 * Uncrowned Martial Arts. Hidden while the entity walks the Old Man path and holds no Azrael
 * sword.
 */
public class UncrownedMartialArtsSkill extends EmiyaSkill {

    public UncrownedMartialArtsSkill() {
        super("uncrowned_martial_arts", Skill.SkillType.INTRINSIC);
    }

    /**
     * True while the skill is concealed: the entity is in the Old Man phase AND carrying no
     * Azrael sword in either hand.
     */
    public static boolean hidden(LivingEntity entity) {
        // Holding an Azrael sword in either hand reveals the skill even on the Old Man path. Any
        // other path never hides it.
        return AzraelRace.path(entity) == AzraelRace.Path.OLD_MAN
                && !(entity.getMainHandItem().getItem() instanceof AzraelSwordItem)
                && !(entity.getOffhandItem().getItem() instanceof AzraelSwordItem);
    }
}
