package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Mind's Eye (True). Passively grants a dodge chance and warns of mobs that start
 * targeting the player; pressed, it focuses for a while with a higher dodge chance,
 * followed by a rest.
 */
public class MindsEyeTrueSkill extends EmiyaSkill {

    /**
     * Durations are in seconds and are multiplied by 20 to get ticks for the focus end time.
     */
    public static final int FOCUS_SECONDS = 10;
    public static final int FOCUS_SECONDS_MASTERED = 15;
    public static final int REST_SECONDS = 60;
    private static final String FOCUS_UNTIL = "focus_until";

    public MindsEyeTrueSkill() {
        super("minds_eye_true", SkillType.INTRINSIC);
    }

    /** Dodge chance: highest while focused, none while resting. */
    public static double dodge(ManasSkillInstance skill, LivingEntity entity) {
        boolean mastered = skill.isMastered(entity);
        // Focus is checked before cooldown because the cooldown starts with the focus and covers
        // it. Checking cooldown first would return 0 during focus.
        if (focused(skill, entity)) return mastered ? 70d : 60d;
        if (skill.onCoolDown(0)) return 0;
        return mastered ? 25d : 20d;
    }

    public static boolean focused(ManasSkillInstance skill, LivingEntity entity) {
        // With no stored end time the value reads 0, so the skill is not focused.
        return skill.getOrCreateTag().getLong(FOCUS_UNTIL) > entity.level().getGameTime();
    }

    /** Focus for a while, then rest before focusing again. */
    @Override
    public void onPressed(ManasSkillInstance skill, LivingEntity entity, int keyNumber, int mode) {
        // Focus cannot be restarted while the cooldown runs, and it is only set on the server.
        if (entity.level().isClientSide() || skill.onCoolDown(0)) return;
        int seconds = skill.isMastered(entity) ? FOCUS_SECONDS_MASTERED : FOCUS_SECONDS;
        // Example: game time 1000 with 10 seconds gives an end at 1200. The 20L keeps the
        // arithmetic in long.
        skill.getOrCreateTag().putLong(FOCUS_UNTIL, entity.level().getGameTime() + seconds * 20L);
        // The cooldown covers focus plus rest: 10 + 60 = 70, or 15 + 60 = 75 once mastered.
        skill.setCoolDown(seconds + REST_SECONDS, 0);
        skill.addMasteryPoint(entity);
        skill.markDirty();
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1f, 0.6f);
        message(entity, "fate_tensura_addon.skill.minds_eye_true.focus", ChatFormatting.AQUA, seconds);
    }

    /** Warns the player with a directional bell when a mob newly targets them. */
    @Override
    public boolean onBeingTargeted(ManasSkillInstance skill, Changeable<LivingEntity> target, LivingEntity mob) {
        // Every path returns true, leaving the target unchanged.
        if (!(target.get() instanceof ServerPlayer player) || !(mob instanceof Mob m))
            return true;
        // Already on you? The eye has nothing to say.
        if (m.getTarget() != null && player.is(m.getTarget())) return true;
        // One in four new targetings trains the eye.
        if (player.getRandom().nextInt(4) == 0) skill.addMasteryPoint(player);
        // Play the bell three blocks from the player's eyes toward the mob, heard only by the player.
        Vec3 eye = player.getEyePosition();
        Vec3 at = eye.add(mob.getEyePosition().subtract(eye).normalize().scale(3));
        // The packet goes only to this player's connection, so no one else hears the bell.
        player.connection.send(new ClientboundSoundPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(SoundEvents.BELL_BLOCK),
                TensuraSkill.ABILITY_SOUND,
                at.x, at.y, at.z, 0.6f, 1.4f, player.getRandom().nextLong()));
        return true;
    }
}
