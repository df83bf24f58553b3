/*
 * A skill press with Galatine in the main hand spawns a Galatine sun on the server and starts a
 * cooldown. The checks run in a fixed order: server side and off cooldown, then sword in hand,
 * then the energy check against COST. Any check that fails returns before anything is spawned or
 * any cooldown is set.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.gawain;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.entity.gawain.GalatineSunEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.gawain.GawainItems;

/**
 * Sword of Revolving Victory: with Galatine in the main hand, a press spends magicules and
 * launches a Galatine sun, then goes on cooldown (shorter once mastered).
 */
public class SwordOfRevolvingVictorySkill extends EmiyaSkill {
    public static final double COST = 80000;
    public static final int COOLDOWN = 180;
    public static final int COOLDOWN_MASTERED = 120;

    public SwordOfRevolvingVictorySkill() {
        super("sword_of_revolving_victory", SkillType.UNIQUE);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Does nothing on the client or while the mode is cooling down, so the sun is only ever
        // created server-side.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) {
            return;
        }

        if (!entity.getMainHandItem().is(GawainItems.GALATINE.get())) {
            message(entity, "fate_tensura_addon.skill.sword_of_revolving_victory.no_sword", ChatFormatting.GOLD);
            return;
        }
        // The energy check against the 80000 COST comes after the sword check, so a missing sword
        // only shows a message and never reaches the energy check.
        if (EnergyHelper.isOutOfEnergy(entity, 0, COST)) {
            return;
        }

        GalatineSunEntity sun = new GalatineSunEntity(AllEntities.GALATINE_SUN.get(), level);
        // The sun is launched from the caster before it is added to the level, so it enters the
        // world already set up from the caster.
        sun.launch(entity);
        level.addFreshEntity(sun);

        // The cooldown is set only after a successful spawn: 120 once mastered, 180 otherwise.
        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN_MASTERED : COOLDOWN, mode);
        instance.markDirty();
    }
}
