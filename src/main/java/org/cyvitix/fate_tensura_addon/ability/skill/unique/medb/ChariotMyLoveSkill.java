/*
 * Toggles a summoned MedbChariotEntity for its user on the server. The first press checks cooldown
 * and energy, spawns a chariot just above the user, mounts them on it and stores its UUID in a
 * static map keyed by the user's UUID. A later press, while that chariot is still alive, calls end
 * on it instead of summoning. The static hooks captured and ended serve the chariot's side: one
 * awards mastery, the other clears the map entry and starts the cooldown, so the cooldown begins
 * when the ride ends rather than when it starts.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.medb;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.entity.medb.MedbChariotEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

// Summons Medb's chariot and mounts the user on it.
public class ChariotMyLoveSkill extends Skill {

    public static final double COST = 200_000d;
    public static final int COOLDOWN = 180;

    // Open MedbChariotEntity uuid per medb (a second press ends it). Server-only.
    private static final Map<UUID, UUID> CHARIOTS = new HashMap<>();

    public ChariotMyLoveSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public double getMagiculeCost(LivingEntity livingEntity, ManasSkillInstance instance, int mode) {
        // Mastery halves the price: 200,000 magicules unmastered, 100,000 once mastered.
        return instance.isMastered(livingEntity) ? 100_000d : COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;

        // a second press dismisses the open chariot
        UUID open = CHARIOTS.get(entity.getUUID());
        // Dismissal is checked before cooldown and energy, so an open ride can always be ended. If
        // the stored UUID points at a dead or missing entity, control falls through to summon a
        // new chariot, and the stale entry is overwritten below.
        if (open != null && level.getEntity(open) instanceof MedbChariotEntity chariot && chariot.isAlive()) {
            chariot.end();
            return;
        }
        if (instance.onCoolDown(mode) || EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        MedbChariotEntity chariot = AllEntities.MEDB_CHARIOT.get().create(level);
        if (chariot == null) return;
        // Spawns half a block above the user, facing the user's yaw with zero pitch.
        chariot.moveTo(entity.getX(), entity.getY() + 0.5, entity.getZ(), entity.getYRot(), 0f);
        chariot.setOwner(entity);
        level.addFreshEntity(chariot);
        // The force flag mounts the user even where normal riding checks would refuse.
        entity.startRiding(chariot, true);
        // Recorded only after a successful spawn, so the next press finds this chariot to dismiss.
        CHARIOTS.put(entity.getUUID(), chariot.getUUID());

        level.sendParticles(ParticleTypes.EXPLOSION, chariot.getX(), chariot.getY(0.5), chariot.getZ(),
                4, 1.5, 0.5, 1.5, 0.0);
        level.playSound(null, entity.blockPosition(), SoundEvents.RAVAGER_ROAR,
                SoundSource.PLAYERS, 1.5f, 0.7f);
        level.playSound(null, entity.blockPosition(), SoundEvents.CHAIN_PLACE,
                SoundSource.PLAYERS, 1.5f, 0.6f);
    }

    /**
     * Returns null when the entity does not have this skill, which lets both hooks exit quietly.
     */
    private static ManasSkillInstance instance(LivingEntity medb) {
        return SkillAPI.getSkillsFrom(medb).getSkill(NoblePhantasmFateSkill.CHARIOT_MY_LOVE.get()).orElse(null);
    }

    /** Called when the chariot captures something; awards a mastery point. */
    public static void captured(LivingEntity medb) {
        ManasSkillInstance instance = instance(medb);
        if (instance == null) return;
        instance.addMasteryPoint(medb);
        instance.markDirty();
    }

    /** The chariot ended — drop its mapping and start cooldown. */
    public static void ended(LivingEntity medb) {
        // The entry is removed before the skill lookup, so the mapping clears even if the skill is
        // no longer held.
        CHARIOTS.remove(medb.getUUID());
        ManasSkillInstance instance = instance(medb);
        if (instance == null) return;
        // Cooldown is 180 unmastered or 90 mastered, and it is written to mode 0.
        instance.setCoolDown(instance.isMastered(medb) ? 90 : COOLDOWN, 0);
        instance.markDirty();
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/chariot_my_love.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.chariot_my_love");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.chariot_my_love.description");
    }
}
