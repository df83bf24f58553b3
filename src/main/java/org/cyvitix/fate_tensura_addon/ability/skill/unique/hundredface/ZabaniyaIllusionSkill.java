package org.cyvitix.fate_tensura_addon.ability.skill.unique.hundredface;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hundredface.HundredFaceSkill;
import org.cyvitix.fate_tensura_addon.persona.Personas;

/**
 * Zabaniya — Delusional Illusion: the Hundred Face's split personas.
 * <ul>
 *   <li><b>Mode 0, personas</b> — opens the persona menu: create a persona from chosen skills,
 *       take control of another, mark who answers a mass recall.</li>
 *   <li><b>Mode 1, mass recall</b> — calls every persona marked for it to the holder's side.</li>
 * </ul>
 * Costs and cooldowns are paid inside {@link Personas}; the skill never moves between personas.
 */
public class ZabaniyaIllusionSkill extends HundredFaceSkill {
    public static final int PERSONAS = 0, RECALL = 1;

    public ZabaniyaIllusionSkill() {
        super("zabaniya_delusional_illusion", SkillType.UNIQUE);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Two modes, so either direction flips between them.
        return mode == PERSONAS ? RECALL : PERSONAS;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return mode == RECALL ? "recall" : "personas";
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only server players have personas; anyone else, or the client side, does nothing.
        if (!(entity instanceof ServerPlayer player)) return;
        if (mode == RECALL) Personas.summonAll(player);
        else Personas.open(player);
    }
}
