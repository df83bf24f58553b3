package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Glue for {@link org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gawain.SunBlessing}'s
 * intrinsic Skills — ticking Sun Blessing, and granting Belt of Bertilak mastery off real
 * damage taken.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class GawainEvents {

    private GawainEvents() {}

    /** Ticks Sun Blessing on the server once a second, reading each attribute's race stat. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Server only, once a second.
        if (player.level().isClientSide() || player.tickCount % 20 != 0) return;
        org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gawain.SunBlessing.tick(
                player, attr -> org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gawain.SunBlessing.raceStat(player, attr));
    }

    /** Grants Belt of Bertilak mastery off a hit of at least 5% max health, at most once per 200 ticks. */
    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        // Compares damage after reductions: with 20 max health, hits under 1.0 are ignored.
        if (event.getNewDamage() < entity.getMaxHealth() * 0.05F) return;
        SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.BELT_OF_BERTILAK.get()).ifPresent(instance -> {
            long now = entity.level().getGameTime();
            long last = instance.getOrCreateTag().getLong("LastLesson");
            // 200 ticks is ten seconds. A missing LastLesson reads 0, so the first qualifying hit
            // counts once game time reaches 200.
            if (now - last < 200L) return;
            instance.getOrCreateTag().putLong("LastLesson", now);
            instance.addMasteryPoint(entity);
            instance.markDirty();
        });
    }
}
