package org.cyvitix.fate_tensura_addon.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita.AbsoluteBladeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita.OkitaRanks;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita.ShukuchiSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita.WeakConstitutionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.okita.CoatOfOathsSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.okita.MumyouSandanzukiSkill;
import org.cyvitix.fate_tensura_addon.race.servant.okita.OkitaRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

/**
 * Okita. Per-tick rank updates for the body stage, Weak Constitution rolls,
 * Absolute Blade, Coat of Oaths, Shukuchi and Mumyou Sandanzuki level ticks,
 * and the related damage hooks.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class OkitaEvents {
    private OkitaEvents() {}

    // -- per-player tick -------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // From here tick runs only when tickCount is a multiple of 5. The 20, 100 and 600 checks
        // inside are multiples of 5, so they still fire.
        if (player.tickCount % 5 == 0) tick(player, OkitaRace.stage(player));
    }

    /** All Okita body mechanics for the given stage. */
    public static void tick(LivingEntity e, int stage) {
        boolean weak = e.hasEffect(AllEffects.WEAK_CONSTITUTION);
        // The weak rank is refreshed on every call, so it clears again once the effect is gone.
        OkitaRanks.set(e, "weak", weak, false, stage);

        // Absolute Blade — active while a blade is held and the skill is owned.
        boolean swords = AbsoluteBladeSkill.isBlade(e.getMainHandItem()) && AbsoluteBladeSkill.has(e);
        // Called with false as well, so the skill can switch off when the blade is put away.
        AbsoluteBladeSkill.tick(e, swords);

        // Coat of Oaths — every second.
        if (e.tickCount % 20 == 0) CoatOfOathsSkill.tick(e, stage, e instanceof Player);

        // Weak Constitution — roll every 30 s, evolve every 5 s.
        if (e.tickCount % 600 == 0) WeakConstitutionSkill.roll(e);
        if (e.tickCount % 100 == 0) WeakConstitutionSkill.evolve(e);
    }

    // -- per-level tick (Shukuchi, Mumyou Sandanzuki) ----------------------------

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Server levels only; both skills tick once per level per tick.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ShukuchiSkill.tick(level);
        MumyouSandanzukiSkill.tick(level);
    }

    // -- cancel melee while coughing -------------------------------------------

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // Blocks a player's melee swing while coughing. Coughing non-players are stopped in
        // onIncoming.
        if (event.getEntity().hasEffect(AllEffects.COUGHING)) event.setCanceled(true);
    }

    /** Absolute Blade — every blade strike is a critical hit. */
    @SubscribeEvent
    public static void onCrit(CriticalHitEvent event) {
        Player player = event.getEntity();
        if (!AbsoluteBladeSkill.isBlade(player.getMainHandItem()) || !AbsoluteBladeSkill.has(player)) return;
        event.setCriticalHit(true);
        // Raises the multiplier to at least 2 and keeps any larger one set elsewhere.
        event.setDamageMultiplier(Math.max(event.getDamageMultiplier(), 2f));
        // CriticalHitEvent also fires on the client; the skill's landed step runs only on the
        // server.
        if (!player.level().isClientSide()) AbsoluteBladeSkill.landed(player);
    }

    // -- incoming damage: Shukuchi dash, Mumyou immunity, coughing, Absolute Blade --

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        // HIGH priority cancels dash and immunity hits early; later listeners without
        // receiveCanceled then never see them.
        if (ShukuchiSkill.dashing(event.getEntity())) { event.setCanceled(true); return; }
        if (MumyouSandanzukiSkill.immune(event.getEntity())) { event.setCanceled(true); return; }

        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        // Direct hits only; with an arrow the direct entity is the projectile, so ranged hits pass
        // through unchanged.
        if (event.getSource().getDirectEntity() != attacker) return;
        // A coughing attacker of any kind deals no melee damage.
        if (attacker.hasEffect(AllEffects.COUGHING)) { event.setCanceled(true); return; }
        // Non-player blade wielders get Absolute Blade as doubled damage; players get it via the crit hook.
        if (!(attacker instanceof Player) && AbsoluteBladeSkill.isBlade(attacker.getMainHandItem())
                && AbsoluteBladeSkill.has(attacker)) {
            event.setAmount(event.getAmount() * 2f);
        }
    }
}
