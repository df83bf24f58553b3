package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.ChachaAura;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.ChachaMadEnhancementSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.GoldenRule;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.chacha.DazzlingCastleSkill;
import org.cyvitix.fate_tensura_addon.race.servant.chacha.ChachaRace;
import org.cyvitix.fate_tensura_addon.registry.chacha.ChachaItems;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Chacha's event hooks: fire absorb, Dazzling Castle ticking, Innocent Monster Flame melting,
 * Golden Rule rewards and blade scaling, the no-trade refusal, the blade's fire echo and the
 * height modifier.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class ChachaEvents {

    /**
     * Holds only static event hooks, so it is never instantiated.
     */
    private ChachaEvents() { }

    /**
     * The pre-damage hook always passes, so the aura sees every hit without stopping later
     * listeners or the damage.
     */
    public static void init() {
        // Pre-damaged: the aura's pre-damage handling.
        EntityEvents.LIVING_PRE_DAMAGED.register(
                (entity, source, amount) -> {
                    ChachaAura.onPreDamaged(entity, source);
                    return EventResult.pass();
                });
    }

    // ---- incoming damage --------------------------------------------------

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        // All of these rules run on the server only; client-side copies of the event are ignored.
        LivingEntity host = event.getEntity();
        if (host.level().isClientSide()) {
            return;
        }
        // Null for damage with no causing entity; the blade check below rejects null through its
        // instanceof test.
        net.minecraft.world.entity.Entity attacker = event.getSource().getEntity();
        // The Dazzling Castle Phoenix is indestructible.
        if (DazzlingCastleSkill.isPhoenix(host)) {
            event.setCanceled(true);
            return;
        }
        // The aura's fire absorb: when it credits the hit, the hit is cancelled.
        if (ChachaAura.creditFire(host, event.getSource(), event.getAmount())) {
            event.setCanceled(true);
            return;
        }
        // Mad Enhancement — the enhanced fighter strikes comrades harmlessly.
        if (ChachaMadEnhancementSkill.spares(attacker, host)) {
            event.setCanceled(true);
            return;
        }
        // Chacha's blade hits harder by stage.
        if (attacker instanceof LivingEntity al
            && event.getSource().getDirectEntity() == al
            && al.getMainHandItem().is(ChachaItems.CHACHA_BLADE.get())) {
            // A negative stage is clamped to 0, so the blade never lowers damage. At stage 3, 10
            // damage becomes 10 × (1 + 0.15 × 3) = 14.5.
            int stage = Math.max(0, ChachaRace.stage(al));
            event.setAmount((float) (event.getAmount() * (1.0 + BLADE_BONUS_PER_STAGE * stage)));
        }
    }

    /**
     * Runs after the damage has been dealt, at low priority, for every hit on any entity.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onFlame(LivingDamageEvent.Post event) {
        ChachaAura.onFlameHit(event.getEntity(), event.getSource());
    }

    // ---- Dazzling Castle host maintenance -----------------------------------

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel sl) {
            DazzlingCastleSkill.tick(sl);
            // Dazzling Castle ticks every game tick; melting runs only every 10th game tick.
            if (sl.getGameTime() % 10L == 0L) {
                ChachaAura.tickMelting(sl);
            }
        }
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // The runs hold the stopped server's levels, so they go with it.
        DazzlingCastleSkill.clear();
    }

    // ---- Mad Enhancement: the blade's fire echo ------------------------------

    @SubscribeEvent
    public static void onBladeHit(LivingDamageEvent.Post event) {
        // bladeFlame is set while the echo's own hurt runs, so that nested damage event returns
        // here instead of echoing again.
        if (bladeFlame || !(event.getSource().getEntity() instanceof LivingEntity attacker)) {
            return;
        }
        if (event.getSource().getDirectEntity() != attacker || attacker.level().isClientSide()) {
            return;
        }
        if (!attacker.getMainHandItem().is(ChachaItems.CHACHA_BLADE.get())) {
            return;
        }
        // Hits reduced to nothing, for example by blocking or absorption, get no echo.
        if (event.getNewDamage() <= 0.0f) {
            return;
        }
        // With Mad Enhancement learned, every blade hit follows up with a share of its damage as fire.
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(attacker)
                .getSkill(PersonalFateSkill.CHACHA_MAD_ENHANCEMENT.get())
                .orElse(null);
        LivingEntity target = event.getEntity();
        if (instance != null && target.isAlive()) {
            // The finally block resets the guard even if hurt throws, so one failure cannot
            // silence every later echo.
            bladeFlame = true;
            try {
                // Clear the hit's invulnerability frames so the echo lands this tick.
                target.invulnerableTime = 0;
                target.hurt(
                        TensuraDamageHelper.getAbilityDamageSource(
                                TensuraDamageTypes.FIRE_ELEMENTAL,
                                attacker,
                                new AbilitySlot(instance.getSkill(), 0)),
                        event.getNewDamage() * BLADE_FLAME);
            } finally {
                bladeFlame = false;
            }
        }
    }

    public static final double HEIGHT = 1.38;

    public static final double BLADE_BONUS_PER_STAGE = 0.15;

    public static final float BLADE_FLAME = 0.25F;

    private static final ResourceLocation HEIGHT_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "chacha_height");

    /** Apply or remove Chacha's fixed 1.38 height. */
    public static void setHeight(LivingEntity entity, boolean on) {
        AttributeInstance scale = entity.getAttribute(Attributes.SCALE);
        if (scale == null) {
            return;
        }
        if (!on) {
            // Removing when it's not applied is a no-op.
            scale.removeModifier(HEIGHT_ID);
            return;
        }
        // Only re-apply when the modifier is missing or differs, since this runs every 20 ticks.
        double want = -0.2333333333333334;
        AttributeModifier cur = scale.getModifier(HEIGHT_ID);
        // Doubles are compared with a tolerance rather than exact equality.
        if (cur == null || Math.abs(cur.amount() - want) > 1.0e-6) {
            // Remove before adding, because a modifier whose id is already present is rejected.
            scale.removeModifier(HEIGHT_ID);
            scale.addPermanentModifier(
                    new AttributeModifier(HEIGHT_ID, want, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    // ---- lifecycle drivers --------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // Once a second per player. For players who aren't Chacha this also strips the height
        // modifier.
        if (event.getEntity().tickCount % 20 == POSN_OFFSET) {
            GoldenRule.tick(event.getEntity());
            setHeight(event.getEntity(), ChachaRace.isChacha(event.getEntity()));
        }
        // Offsets 11 and 3 spread the two jobs across different ticks. Each offset must stay below
        // its modulus (20 and 10), or its branch never runs.
        if (event.getEntity().tickCount % 10 == AURA_OFFSET) {
            ChachaAura.tick(event.getEntity());
        }
    }

    private static final int POSN_OFFSET = 11;
    private static final int AURA_OFFSET = 3;

    // ============ Golden Rule ============

    /** Hands deaths to Golden Rule, for the victim and, if any, the killer. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide() || event.isCanceled()) {
            return;
        }
        // When the source has no living entity, for example fall damage, kill credit goes to the
        // victim's last attacker. This may still be null.
        LivingEntity killer =
                event.getSource().getEntity() instanceof LivingEntity l ? l : victim.getKillCredit();
        GoldenRule.onDeath(victim, killer);
        if (killer != null) {
            GoldenRule.onKill(killer, victim);
        }
    }

    /** Recursion guard: the echo's own hurt must not re-enter the strike. */
    private static boolean bladeFlame;

    /** Villagers refuse to trade with those the aura marks. */
    @SubscribeEvent
    public static void onTrade(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (event.getTarget() instanceof AbstractVillager v
                && ChachaAura.refusesTrade(event.getEntity())) {
            // Cancelling with FAIL stops the trade screen from opening. The unhappy counter makes
            // the villager shake its head.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            v.setUnhappyCounter(40);
            event.getEntity()
                    .displayClientMessage(
                            Component.translatable("fate_tensura_addon.innocent_monster_flame.no_trade")
                                    .withStyle(ChatFormatting.RED),
                            true);
        }
    }


}
