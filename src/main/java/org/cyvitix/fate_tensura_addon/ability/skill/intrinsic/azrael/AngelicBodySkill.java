package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * Angelic Body.
 *  - Passive: a warning bell rings for the user when a mob starts targeting him; a base
 *    dodge chance that grows with mastery.
 *  - Focus: a 10s dodge-chance spike.
 *  - Guts: lethal hit → 30% HP, then a cooldown.
 */
public class AngelicBodySkill extends EmiyaSkill {

    /**
     * Guts cooldown in slot 1, halved to 300 once mastered; focus uses slot 0, so neither blocks
     * the other.
     */
    public static final int GUTS_COOLDOWN = 600;
    public static final int FOCUS_SECONDS = 10;
    public static final int REST_SECONDS = 60;
    public static final float GUTS_HEALTH = 0.3F;
    private static final String FOCUS_UNTIL = "focus_until";
    private static final Vector3f CYAN = new Vector3f(0.3F, 0.85F, 1.0F);

    public AngelicBodySkill() {
        super("angelic_body", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /** Dodge chance for this hit: raised while focused, else mastery-scaled. */
    public static double dodge(ManasSkillInstance instance, LivingEntity entity) {
        // The focus end is an absolute game time; a missing tag reads 0, so there is no focus
        // until the first press.
        if (instance.getOrCreateTag().getLong(FOCUS_UNTIL) > entity.level().getGameTime()) return 60.0;
        return instance.isMastered(entity) ? 25.0 : 20.0;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide()) return;
        if (instance.onCoolDown(0)) return;
        // Example: pressed at game time 1000, focus lasts until 1200 (10 s × 20 ticks).
        instance.getOrCreateTag().putLong(FOCUS_UNTIL, entity.level().getGameTime() + FOCUS_SECONDS * 20L);
        // The cooldown of 70 covers the focus window plus the rest, so focus cannot be renewed
        // while it is running.
        instance.setCoolDown(FOCUS_SECONDS + REST_SECONDS, 0);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 0.6F);
        message(entity, "fate_tensura_addon.skill.angelic_body.focus", ChatFormatting.AQUA, FOCUS_SECONDS);
    }

    public boolean onDeath(ManasSkillInstance instance, LivingEntity entity, DamageSource source) {
        // Returning true lets the death go ahead while Guts is on cooldown.
        if (instance.onCoolDown(1)) return true;
        instance.setCoolDown(instance.isMastered(entity) ? GUTS_COOLDOWN / 2 : GUTS_COOLDOWN, 1);
        // Example: 20 max health leaves the user at 6.
        entity.setHealth(entity.getMaxHealth() * GUTS_HEALTH);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), CYAN, 1.5F),
                    entity.getX(), entity.getY(0.5), entity.getZ(), 50, 0.5, 0.9, 0.5, 0.05);
            sl.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.8F, 0.6F);
        }
        message(entity, "fate_tensura_addon.skill.angelic_body.guts", ChatFormatting.AQUA);
        // Returning false is what stops the death; the health set above must happen first.
        return false; // cancel death
    }

    /**
     * Fires when a mob acquires the user as its target: a warning bell rings for the user,
     * heard a short distance toward the attacker, and the skill sometimes gains mastery.
     */
    public boolean onBeingTargeted(ManasSkillInstance instance, Changeable<LivingEntity> target, LivingEntity mob) {
        // Every path returns true, so targeting itself is never changed here; non-player targets
        // and non-Mob attackers are ignored.
        if (!(target.get() instanceof ServerPlayer player) || !(mob instanceof Mob m)) return true;
        // No bell if this mob was already targeting the player.
        if (m.getTarget() != null && player.is(m.getTarget())) return true; // already engaged
        // One chance in four per new targeting.
        if (player.getRandom().nextInt(4) == 0) instance.addMasteryPoint(player); // slow EX levelling
        // warning bell heard at a set distance toward the attacker (client-side sound packet)
        Vec3 eye = player.getEyePosition();
        // A point 3 blocks from the player's eyes toward the mob's eyes; the packet goes only to
        // this player, so others do not hear it.
        Vec3 at = eye.add(mob.getEyePosition().subtract(eye).normalize().scale(3.0));
        player.connection.send(new ClientboundSoundPacket(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(SoundEvents.BELL_BLOCK),
                TensuraSkill.ABILITY_SOUND, at.x, at.y, at.z, 0.6F, 1.4F, player.getRandom().nextLong()));
        return true;
    }

}
