package org.cyvitix.fate_tensura_addon.ability.skill.unique.takeda;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.entity.takeda.KurokumoEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

/**
 * Calls Kurokumo, a steed bound to its owner and mounted on arrival. Pressing
 * again while riding it switches its form.
 */
public class KurokumoSkill extends EmiyaSkill {
    /**
     * Not read anywhere in this class.
     */
    public static final int FALLEN_COOLDOWN = 120;

    /** Owner UUID to the UUID of that owner's current steed. */
    private static final Map<UUID, UUID> STEEDS = new ConcurrentHashMap<>();

    public KurokumoSkill() {
        super("kurokumo", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return instance.isMastered(entity) ? 10_000.0D : 15_000.0D;
    }

    /** The owner's living steed, or null if there is none. */
    public static KurokumoEntity of(LivingEntity entity) {
        UUID id = STEEDS.get(entity.getUUID());
        // Null on the client. Also null when no steed was recorded, or when the recorded one is
        // not found in the owner's current level.
        if (id == null || !(entity.level() instanceof ServerLevel level)) return null;
        // A dead steed still mapped here counts as none.
        return level.getEntity(id) instanceof KurokumoEntity k && k.isAlive() ? k : null;
    }

    /**
     * Calls the horse or, once mounted, switches its form.
     */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;

        KurokumoEntity steed = of(entity);
        // Switching forms needs the owner to be riding this very steed, so it has no cost,
        // cooldown or mastery point.
        if (steed != null && entity.getVehicle() == steed) {
            // Already mounted: switch forms.
            steed.switchForm();
            return;
        }
        // A steed that is out but not ridden is dismissed before a new one is called.
        if (steed != null) steed.discard();
        if (instance.onCoolDown(mode)) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        steed = AllEntities.KUROKUMO.get().create(level);
        // create can return null. Then nothing is spawned and nothing is charged.
        if (steed == null) return;
        steed.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), 0.0F);
        steed.setOwnerUUID(entity.getUUID());
        level.addFreshEntity(steed);
        // Replaces any earlier entry, so each owner maps to at most one steed.
        STEEDS.put(entity.getUUID(), steed.getUUID());
        // The true argument forces the mount.
        entity.startRiding(steed, true);

        level.sendParticles(AllParticles.BLUE_FLAME.get(), steed.getX(), steed.getY(0.5), steed.getZ(),
                60, 0.8, 0.8, 1.2, 0.04);
        level.playSound(null, steed.getX(), steed.getY(), steed.getZ(), SoundEvents.HORSE_ANGRY,
                SoundSource.PLAYERS, 1.5F, 0.8F);
        message(entity, "fate_tensura_addon.skill.kurokumo.called", ChatFormatting.RED);

        // Mastery is granted only when a new steed is called.
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

}
