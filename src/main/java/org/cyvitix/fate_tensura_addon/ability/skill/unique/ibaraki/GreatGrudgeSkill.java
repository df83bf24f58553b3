/*
 * Launches a flaming arm projectile and supplies the hit routine it applies to targets. onPressed
 * checks the server side, the cooldown and energy, then calls launch with the normal or mastered
 * damage. launch builds and configures a RashoumonArmEntity before adding it to the world. strike
 * deals fire damage attributed to the skill, sets the target alight and knocks it back along the
 * velocity it receives.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.ibaraki;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.IbarakiFire;
import org.cyvitix.fate_tensura_addon.entity.RashoumonArmEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

public class GreatGrudgeSkill extends Skill {
    public static final double COST = 50000;
    public static final int COOLDOWN = 60;

    public static final float DAMAGE = 400;
    public static final float MASTERED_DAMAGE = 550;
    public static final int BURN_SECONDS = 8;

    public GreatGrudgeSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // The spawn needs a ServerLevel, so presses on the client side do nothing.
        if (!(entity.level() instanceof ServerLevel)) return;
        if (instance.onCoolDown(mode)) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        // Mastery raises the damage carried by the arm from 400 to 550.
        launch(entity, instance.isMastered(entity) ? MASTERED_DAMAGE : DAMAGE);
        instance.setCoolDown(COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    public static void launch(LivingEntity owner, float damage) {
        if (owner.level() instanceof ServerLevel level) {
            RashoumonArmEntity arm = new RashoumonArmEntity(AllEntities.RASHOUMON_ARM.get(), level);
            // The arm receives its owner and damage before addFreshEntity, so it enters the world
            // already configured.
            arm.launch(owner, damage);
            level.addFreshEntity(arm);
            level.playSound(null, owner.getX(), owner.getY(), owner.getZ(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.5f, 0.7f);
            level.playSound(null, owner.getX(), owner.getY(), owner.getZ(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.5f, 0.5f);
        }
    }

    // Uses the caster's own instance of the skill when present, otherwise the registered skill.
    public static void strike(LivingEntity owner, LivingEntity target, float damage, Vec3 velocity) {
        ManasSkill skill = SkillAPI.getSkillsFrom(owner)
                .getSkill(NoblePhantasmFateSkill.GREAT_GRUDGE_OF_RASHOUMON.get())
                .map(ManasSkillInstance::getSkill)
                .orElse(NoblePhantasmFateSkill.GREAT_GRUDGE_OF_RASHOUMON.get());
        // Clearing the invulnerability window stops the hit from being ignored when the target was
        // hurt shortly before.
        target.invulnerableTime = 0;
        target.hurt(IbarakiFire.source(owner, skill), damage);
        target.igniteForSeconds(BURN_SECONDS);
        // Horizontal velocity is scaled by 1.2 and the vertical lift is fixed at 0.4, so a
        // velocity of (1, 0, 0.5) pushes by (1.2, 0.4, 0.6).
        target.push(velocity.x * 1.2, 0.4, velocity.z * 1.2);
        // Setting hurtMarked makes the server send the new motion to clients.
        target.hurtMarked = true;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/great_grudge_of_rashoumon.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.great_grudge_of_rashoumon");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.great_grudge_of_rashoumon.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance manasSkillInstance, LivingEntity livingEntity, int mode) {
        return 0;
    }
}
