/*
 * When a spike that carries a Kazikli Bey skill kills something, this spawns a wither subordinate
 * at the victim's position for the spike's server-player owner. It only does this if
 * hasReinforcement passes for that owner. The new entity is added to the level, tamed, given the
 * caster as permanent owner when it has existence storage, and set to neutral and following.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.SubordinateHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii.KazikliBeyAntiArmySkill;
import org.cyvitix.fate_tensura_addon.entity.KazikliBeySpikeEntity;
import org.cyvitix.fate_tensura_addon.entity.VladWitherSubordinateEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

@EventBusSubscriber(modid = "fate_tensura_addon")
public final class KazikliBeyWitherSubordinateHandler {

    private KazikliBeyWitherSubordinateHandler() {}

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        DamageSource source = event.getSource();
        if (!(source.getDirectEntity() instanceof KazikliBeySpikeEntity spike)) return;
        ManasSkillInstance spikeSkill = spike.getSkill();
        // A spike with no skill attached, or with another skill, spawns nothing.
        if (spikeSkill == null || !(spikeSkill.getSkill() instanceof KazikliBeyAntiArmySkill)) return;
        if (!(spike.getOwner() instanceof ServerPlayer caster)) return;
        if (!KazikliBeyAntiArmySkill.hasReinforcement(caster)) return;

        LivingEntity victim = event.getEntity();
        ServerLevel level = caster.serverLevel();
        VladWitherSubordinateEntity skeleton = AllEntities.VLAD_WITHER_SUBORDINATE.get()
                .create(level);
        // create can return null, and then nothing is spawned.
        if (skeleton == null) return;

        // Takes the victim's position and yaw, with the pitch set to 0.
        skeleton.moveTo(victim.getX(), victim.getY(), victim.getZ(), victim.getYRot(), 0);
        level.addFreshEntity(skeleton);
        skeleton.tame(caster);
        IExistence existence = TensuraStorages.getExistenceFrom(skeleton);
        // Without existence storage, only the vanilla tame links the subordinate to the caster.
        if (existence != null) existence.setPermanentOwner(caster.getUUID());
        SubordinateHelper.setNeutral(skeleton);
        SubordinateHelper.setFollow(skeleton);
    }
}
