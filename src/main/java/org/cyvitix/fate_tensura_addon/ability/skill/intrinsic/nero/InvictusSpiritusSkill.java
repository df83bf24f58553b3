/*
 * On death, cancels the death and sets health to a quarter of max health, as long as one of the
 * charges is free. Used charges live in the instance tag as a long array of game-time ticks at
 * which each charge frees up. Expired entries are dropped on every call. When all charges are
 * taken the method returns true, otherwise false, matching the inline comments that true lets the
 * death stand. The visible skill cooldown is only set while no charge remains, and then it counts
 * to the earliest expiry.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

/**
 * [Invictus Spiritus] — при смерти отменяет её и восстанавливает 25% максимального здоровья.
 * Есть {@value #CHARGES} заряда; каждый использованный заряд хранится в теге как момент
 * окончания его перезарядки, истёкшие записи отбрасываются.
 */
public class InvictusSpiritusSkill extends NeroSkill {
    /** Число зарядов. */
    public static final int CHARGES = 3;
    /** Перезарядка заряда в секундах (10 мин). */
    public static final int COOLDOWN_SECONDS = 600;
    /**
     * Tag key under which the pending expiry ticks are stored in the skill instance tag.
     */
    private static final String PENDING = "fate_invictus_pending";

    public InvictusSpiritusSkill() {
        super("invictus_spiritus", Skill.SkillType.INTRINSIC);
    }

    public boolean onDeath(ManasSkillInstance instance, LivingEntity self, DamageSource source) {
        CompoundTag tag = instance.getOrCreateTag();
        // World game time in ticks, compared against the stored expiry ticks.
        long now = self.level().getGameTime();
        List<Long> pending = new ArrayList<>();
        // An entry equal to the current tick counts as expired, so a charge frees up on exactly
        // its expiry tick.
        for (long t : tag.getLongArray(PENDING)) {
            if (t > now) {
                pending.add(t);
            }
        }

        // The pruned list is written back before returning, so expired entries are cleared even
        // when the death stands.
        if (pending.size() >= CHARGES) {
            // Все заряды на перезарядке — смерть не отменяется.
            tag.putLongArray(PENDING, pending.stream().mapToLong(Long::longValue).toArray());
            return true;
        }

        // Занимаем заряд до окончания его перезарядки.
        pending.add(now + cooldown(instance, self, COOLDOWN_SECONDS) * 20L);
        tag.putLongArray(PENDING, pending.stream().mapToLong(Long::longValue).toArray());
        // Charges remaining after this use. With two pending entries before the death, the list
        // now holds three and `left` is 0.
        int left = CHARGES - pending.size();

        // Восстанавливаем 25% здоровья.
        self.setHealth(self.getMaxHealth() / 4f);
        // With no charge left, the cooldown becomes the seconds until the earliest expiry, for
        // example an earliest expiry 6000 ticks ahead gives 300. Otherwise it is 0, so the skill
        // shows as ready. The list is never empty here, so the `orElse` fallback is not reached.
        instance.setCoolDown(left == 0 ? (int) ((pending.stream().mapToLong(Long::longValue).min()
                .orElse(now) - now) / 20L) : 0, 0);
        instance.addMasteryPoint(self);
        instance.markDirty();

        // Particles and sound only run when the level is a server level.
        if (self.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.FLAME,
                    self.getX(), self.getY() + 1.0, self.getZ(), 60, 0.4, 0.8, 0.4, 0.08);
            level.sendParticles(new DustParticleOptions(new Vector3f(0.9f, 0.1f, 0.2f), 1.5f),
                    self.getX(), self.getY() + 1.0, self.getZ(), 60, 0.6, 0.9, 0.6, 0.0);
            level.playSound(null, self.blockPosition(), SoundEvents.TOTEM_USE,
                    SoundSource.PLAYERS, 1.0f, 1.2f);
        }
        // Only server players get the chat message, which carries the remaining charge count.
        if (self instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.translatable(
                    "fate_tensura_addon.skill.invictus_spiritus.triggered", left)
                    .withStyle(ChatFormatting.GOLD));
        }
        return false;
    }

}
