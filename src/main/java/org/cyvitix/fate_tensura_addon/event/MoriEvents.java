/*
 * Connects the Mori skills, the Ningen Mukotsu item and the dead-land territory to NeoForge events
 * through static handlers, plus one skill-activation listener that exists only once init() has
 * been called. Almost every handler returns early on the client, so the game state changes only on
 * the server. Incoming damage is scaled step by step in a local amount and written back once.
 * onDamaged reacts only after the damage has landed. Deaths go through two handlers: onLethal at
 * HIGHEST priority lets the Spirit Limiter cancel first, then onDeath at LOWEST sees that outcome.
 * Player ticks and level ticks drive the periodic skill upkeep and the dead-land upkeep, and two
 * operator commands edit dead chunks.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.SkillEvents;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mori.BloodsoakedRecklessnessSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mori.DaredevilWarriorSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mori.MentalPollutionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.mori.SpiritLimiterSkill;
import org.cyvitix.fate_tensura_addon.item.mori.NingenMukotsu;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.territory.DeadLands;

/** Wires the Mori skills, the Ningen Mukotsu and the dead lands into the game events. */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class MoriEvents {

    /**
     * Every member is static, so the class is never instantiated.
     */
    private MoriEvents() {}

    /** Mental Pollution keeps mental effects from being applied. */
    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable event) {
        // Both checks must pass before the effect is refused: it must count as mental, and the
        // entity must hold Mental Pollution.
        if (MentalPollutionSkill.mental(event.getEffectInstance().getEffect())
                && MentalPollutionSkill.has(event.getEntity())) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /** Runs the server-side Mori tick for players. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // tick runs only on the logical server, so the client copy of the player never regenerates
        // or purges.
        if (!event.getEntity().level().isClientSide()) {
            tick(event.getEntity());
        }
    }

    /** While the Spirit Limiter is worn, magic and magecraft cannot be activated. */
    public static void init() {
        // The listener is not annotated, so it is added only when init() is called, and calling it
        // again adds it a second time.
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, keyNumber, mode) -> {
            // An empty skill instance skips every check and lets the activation pass.
            var used = instance.get();
            if (used != null && SpiritLimiterSkill.worn(entity)) {
                if (used.getSkill() instanceof io.github.manasmods.tensura.ability.magic.Magic
                        || used.getSkill() instanceof org.cyvitix.fate_tensura_addon.magus.Magecraft) {
                    // Only server-side players see the action-bar notice; other entities are
                    // blocked without any message.
                    if (entity instanceof net.minecraft.world.entity.player.Player player
                            && !player.level().isClientSide()) {
                        player.displayClientMessage(net.minecraft.network.chat.Component
                                .translatable("fate_tensura_addon.skill.type_a_spirit_limiter_device.sealed")
                                .withStyle(net.minecraft.ChatFormatting.GRAY), true);
                    }
                    // Returning interruptFalse stops this activation whether or not a message was
                    // shown.
                    return dev.architectury.event.EventResult.interruptFalse();
                }
            }
            return dev.architectury.event.EventResult.pass();
        });
    }

    /**
     * Regeneration runs on every tick, and the rest runs once every 20 ticks. For example,
     * tickCount 40 goes through, while 41 returns here.
     */
    public static void tick(net.minecraft.world.entity.LivingEntity entity) {
        SpiritLimiterSkill.regenerate(entity);
        if (entity.tickCount % 20 != 0) {
            return;
        }
        SpiritLimiterSkill.tick(entity);
        // The dead-land modifier and its particles apply to players only.
        if (entity instanceof Player player) {
            deadLand(player);
        }
        MentalPollutionSkill.purge(entity);
        BloodsoakedRecklessnessSkill.tick(entity);
    }

    /** Daredevil Warrior: extra crit chance and crit damage for players. */
    @SubscribeEvent
    public static void onCrit(CriticalHitEvent event) {
        net.minecraft.world.entity.player.Player player = event.getEntity();
        float bonus = DaredevilWarriorSkill.critBonus(player);
        // Players with no Daredevil bonus get neither the extra roll nor the added multiplier.
        if (bonus <= 0) {
            return;
        }
        // The extra roll happens only when vanilla did not already crit, and the multiplier is
        // raised to at least 1.5.
        if (!event.isCriticalHit() && player.getRandom().nextFloat() < DaredevilWarriorSkill.critChance(player, true)) {
            event.setCriticalHit(true);
            event.setDamageMultiplier(Math.max(event.getDamageMultiplier(), 1.5F));
        }
        if (event.isCriticalHit()) {
            // The bonus is added to every crit, vanilla or rolled. For example, 1.5 with a bonus
            // of 0.3 becomes 1.8.
            event.setDamageMultiplier(event.getDamageMultiplier() + bonus);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(net.neoforged.neoforge.event.tick.LevelTickEvent.Post event) {
        // Runs only for server levels; the Mukotsu updates before the dead lands.
        if (event.getLevel() instanceof net.minecraft.server.level.ServerLevel level) {
            NingenMukotsu.tick(level);
            DeadLands.tick(level);
        }
    }

    /** Ningen Mukotsu strikes, Blood-Soaked Recklessness factors and Daredevil crits for incoming damage. */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOW)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        // LOW priority makes this run after normal-priority handlers such as
        // NeroEvents.onIncomingDamage, so event.getAmount() already holds their changes.
        net.minecraft.world.entity.LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) {
            return;
        }
        float amount = event.getAmount();
        // Self-inflicted damage, and damage with no living source, skip every attacker-side
        // factor.
        if (event.getSource().getEntity() instanceof net.minecraft.world.entity.LivingEntity attacker
                && attacker != victim) {
            // The direct entity must be the attacker itself, which leaves out projectiles and
            // other indirect hits.
            if (event.getSource().getDirectEntity() == attacker && NingenMukotsu.holds(attacker)) {
                amount = NingenMukotsu.strike(victim, event.getSource(), amount);
            }
            // Attacker factors multiply in turn. For example, 10 damage with a dealt factor of 1.2
            // becomes 12.
            amount *= BloodsoakedRecklessnessSkill.dealtFactor(attacker);
            BloodsoakedRecklessnessSkill.fighting(attacker);
            // Daredevil Warrior's crit for non-player attackers (players go through onCrit).
            if (!(attacker instanceof net.minecraft.world.entity.player.Player)
                    && event.getSource().getDirectEntity() == attacker
                    && attacker.getRandom().nextFloat() < DaredevilWarriorSkill.critChance(attacker, false)) {
                // Crit for non-players: the amount is multiplied by 1.5 plus the bonus, so 12 with
                // a bonus of 0.3 becomes 21.6.
                amount *= 1.5F + DaredevilWarriorSkill.critBonus(attacker);
            }
        }
        // The victim's taken factor applies even with no living attacker, for example to
        // environmental damage.
        amount *= BloodsoakedRecklessnessSkill.takenFactor(victim);
        BloodsoakedRecklessnessSkill.fighting(victim);
        // The event is rewritten only when some factor actually changed the amount.
        if (amount != event.getAmount()) {
            event.setAmount(amount);
        }
    }

    /** Blood-Soaked Recklessness stains the attacker on every landed direct hit. */
    @SubscribeEvent
    public static void onDamaged(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post event) {
        // A hit fully absorbed to zero, or one seen on the client, leaves no stain.
        if (event.getNewDamage() <= 0 || event.getEntity().level().isClientSide()) {
            return;
        }
        if (event.getSource().getEntity() instanceof net.minecraft.world.entity.LivingEntity attacker
                && attacker != event.getEntity() && event.getSource().getDirectEntity() == attacker) {
            BloodsoakedRecklessnessSkill.stain(attacker);
        }
    }

    /** Daredevil Warrior Guts and death handling. */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST, receiveCanceled = true)
    public static void onDeath(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        // LOWEST priority together with receiveCanceled lets this handler see deaths that onLethal
        // or other handlers already cancelled.
        net.minecraft.world.entity.LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) {
            return;
        }
        if (DaredevilWarriorSkill.of(entity) != null) {
            // A death already cancelled elsewhere rouses the entity for 600 ticks, but only if
            // DAREDEVIL is not active, so a running effect is not refreshed.
            if (event.isCanceled()) {
                if (!entity.hasEffect(org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.DAREDEVIL)) {
                    DaredevilWarriorSkill.rouse(entity, 600);
                }
            } else if (DaredevilWarriorSkill.guts(entity)) {
                event.setCanceled(true);
            } else {
                BloodsoakedRecklessnessSkill.clear(entity); // true death clears the stains
            }
        }
    }

    /**
     * Adding and removing use the same id, so the modifier is replaced in place and never stacks.
     */
    private static final net.minecraft.resources.ResourceLocation DEAD_REGEN =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "dead_land");

    /** Standing in dead land halves the player's magicule regeneration and shows ash particles. */
    private static void deadLand(net.minecraft.world.entity.player.Player player) {
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel level)) {
            return;
        }
        var regen = player.getAttribute(io.github.manasmods.tensura.registry.attribute.TensuraAttributes
                .MAGICULE_REGENERATION_MULTIPLIER);
        // Called every 20 ticks from tick, so entering or leaving dead land takes effect within
        // one second.
        boolean dead = DeadLands.dead(level, player.blockPosition());
        if (regen != null) {
            if (dead) {
                // ADD_MULTIPLIED_TOTAL with -0.5 halves the final value, for example 2.0 becomes
                // 1.0. Being transient, the modifier is not saved with the player.
                regen.addOrUpdateTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        DEAD_REGEN, -0.5,
                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            } else {
                // Leaving dead land takes the halving off again.
                regen.removeModifier(DEAD_REGEN);
            }
        }
        if (dead) {
            // Sends six ash motes around chest height, spread 4 blocks sideways and 1.5
            // vertically, once per upkeep pass.
            level.sendParticles(AllParticles.ASH_MOTE.get(), player.getX(), player.getY() + 1.0,
                    player.getZ(), 6, 4.0, 1.5, 4.0, 0.01);
        }
    }

    /** Reports received healing to the Spirit Limiter. */
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        // Passes the heal amount as it stands when this handler runs.
        if (!event.getEntity().level().isClientSide()) {
            SpiritLimiterSkill.healed(event.getEntity(), event.getAmount());
        }
    }

    /** The Spirit Limiter's guts can cancel a death before other handlers see it. */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
    public static void onLethal(LivingDeathEvent event) {
        // HIGHEST priority gives the Spirit Limiter guts the first chance to cancel, and onDeath
        // then treats that death as survived.
        if (!event.getEntity().level().isClientSide() && SpiritLimiterSkill.guts(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** Workshop cores cannot be placed in dead land. */
    @SubscribeEvent
    public static void onPlace(net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof net.minecraft.server.level.ServerLevel level)) {
            return;
        }
        net.minecraft.world.level.block.Block block = event.getPlacedBlock().getBlock();
        // Only these four core block types are checked; any other block places normally.
        if (block instanceof org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopCoreBlock
                || block instanceof org.cyvitix.fate_tensura_addon.magus.matou.MatouCoreBlock
                || block instanceof org.cyvitix.fate_tensura_addon.magus.tohsaka.TohsakaCoreBlock
                || block instanceof org.cyvitix.fate_tensura_addon.magus.paracelsus.LaboratoryCoreBlock) {
            // Outside dead land the core is placed as usual.
            if (!DeadLands.dead(level, event.getPos())) {
                return;
            }
            // The placement is cancelled for any placer, but only players get the action-bar
            // message.
            event.setCanceled(true);
            if (event.getEntity() instanceof net.minecraft.world.entity.player.Player player) {
                player.displayClientMessage(net.minecraft.network.chat.Component
                        .translatable("fate_tensura_addon.dead_land.no_workshop")
                        .withStyle(net.minecraft.ChatFormatting.DARK_GRAY), true);
            }
        }
    }

    @SubscribeEvent
    public static void onCommands(net.neoforged.neoforge.event.RegisterCommandsEvent event) {
        // Needs permission level 2. Without a radius, revive uses 0; with one, the value must lie
        // between 0 and 64.
        event.getDispatcher().register(net.minecraft.commands.Commands.literal("fatedeadland")
                .requires(s -> s.hasPermission(2))
                .then(net.minecraft.commands.Commands.literal("revive")
                        .executes(ctx -> revive(ctx.getSource(), 0))
                        .then(net.minecraft.commands.Commands.argument("radius",
                                        com.mojang.brigadier.arguments.IntegerArgumentType.integer(0, 64))
                                .executes(ctx -> revive(ctx.getSource(),
                                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "radius")))))
                .then(net.minecraft.commands.Commands.literal("kill")
                        .executes(ctx -> {
                            var level = ctx.getSource().getLevel();
                            // kill acts on the chunk that contains the command source's position.
                            DeadLands.get(level).kill(level, new net.minecraft.world.level.ChunkPos(
                                    net.minecraft.core.BlockPos.containing(ctx.getSource().getPosition())));
                            ctx.getSource().sendSuccess(
                                    () -> net.minecraft.network.chat.Component
                                            .translatable("fate_tensura_addon.dead_land.killed"), true);
                            // kill always reports one success.
                            return 1;
                        })));
    }

    private static int revive(net.minecraft.commands.CommandSourceStack source, int radius) {
        var level = source.getLevel();
        // Revives around the source's chunk and returns the count, which becomes the command
        // result and is shown in the message.
        int count = DeadLands.get(level).revive(level, new net.minecraft.world.level.ChunkPos(
                net.minecraft.core.BlockPos.containing(source.getPosition())), radius);
        source.sendSuccess(() -> net.minecraft.network.chat.Component
                .translatable("fate_tensura_addon.dead_land.revived", count), true);
        return count;
    }
}
