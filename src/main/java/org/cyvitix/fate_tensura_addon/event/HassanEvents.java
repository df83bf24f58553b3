/*
 * Runs Hassan's combat and body mechanics from event handlers: kunai damage scaled by Throwing
 * Dagger, with mastery gained on each boosted hit; loyalty raised on kunai spawn; body parts
 * harvested from kills; and a server tick that enforces the arm binding and refreshes grafts. The
 * graft skill instance from HassanGrafts.skill gates harvesting and tracks its mastery. Zabaniya
 * kills take a separate, guaranteed heart path.
 */
package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.entity.projectile.KunaiProjectile;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hassan.HassanGrafts;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hassan.ThrowingDaggerSkill;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;

/**
 * Event handlers for Hassan's throwing daggers, graft harvesting and
 * arm binding.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class HassanEvents {

    /**
     * Holds only static handlers and a constant, so it is never instantiated.
     */
    private HassanEvents() {}

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Throwing Dagger: kunai damage is multiplied by the thrower's skill.
        DamageSource source = event.getSource();
        // Only hits from a kunai that was thrown by a living entity are affected.
        if (!(source.getDirectEntity() instanceof KunaiProjectile)
                || !(source.getEntity() instanceof LivingEntity thrower)) {
            return;
        }
        float multiplier = ThrowingDaggerSkill.multiplier(thrower);
        // A multiplier of 1 or less leaves the damage alone and grants no mastery.
        if (multiplier <= 1f) {
            return;
        }
        // Example: 4 damage with a 1.5 multiplier becomes 6.
        event.setAmount(event.getAmount() * multiplier);
        // Each boosted hit trains the skill until mastered.
        ManasSkillInstance instance = ThrowingDaggerSkill.of(thrower);
        // A mastery point is added on every boosted hit until mastered, and the instance is
        // flagged as changed.
        if (instance != null && !instance.isMastered(thrower)) {
            instance.addMasteryPoint(thrower);
            instance.markDirty();
        }
    }

    /** Kunai thrown by a retrieving thrower get full loyalty and return. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()
                || !(event.getEntity() instanceof KunaiProjectile kunai)) {
            return;
        }
        // Loyalty is raised to 3 only when it is lower; kunai already at 3 or more are untouched.
        if (kunai.getOwner() instanceof LivingEntity thrower
                && ThrowingDaggerSkill.retrieves(thrower)
                && kunai.getLoyaltyLevel() < 3) {
            kunai.setLoyaltyLevel(3);
        }
    }

    /**
     * Self-Modification: kills may harvest a body part from the victim.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        // Client sides, armour stands, non-living killers and self-kills never harvest.
        if (victim.level().isClientSide()
                || victim instanceof net.minecraft.world.entity.decoration.ArmorStand
                || !(source.getEntity() instanceof LivingEntity killer)
                || killer == victim) {
            return;
        }
        // A killer without the graft skill harvests nothing, not even from a Zabaniya kill.
        var instance = HassanGrafts.skill(killer);
        if (instance == null) {
            return;
        }
        // Zabaniya kills always yield the heart.
        if (source.is(org.cyvitix.fate_tensura_addon.ability.skill.unique.hassan.ZabaniyaSkill
                .DAMAGE_TYPE)) {
            // The heart is guaranteed, with quality rolled using 1 instead of 0. It goes into a
            // player's inventory, or is dropped at the victim when that fails. This path adds no
            // mastery.
            var heart = HassanGrafts.harvest(victim, HassanGrafts.Slot.HEART,
                    HassanGrafts.rollQuality(killer, 1), killer);
            if (!(killer instanceof Player killerPlayer)
                    || !killerPlayer.getInventory().add(heart)) {
                victim.spawnAtLocation(heart);
            }
            return;
        }
        // The base chance of 20%, or 35% when mastered, is adjusted by FateLuck, and the roll must
        // land below it. For example, a roll of 25 fails an unadjusted 20.
        double chance = instance.isMastered(killer) ? 35d : 20d;
        if (killer.getRandom().nextDouble() * 100d
                >= FateLuck.applyForSelf(killer, chance)) {
            return;
        }
        // Picks one of the four slots uniformly at random.
        var part = HassanGrafts.harvest(victim,
                HARVESTABLE[killer.getRandom().nextInt(HARVESTABLE.length)],
                HassanGrafts.rollQuality(killer, 0), killer);
        // Unlike the heart, ordinary parts are always dropped at the victim's position.
        victim.spawnAtLocation(part);
        instance.addMasteryPoint(killer);
        instance.markDirty();
        if (killer instanceof Player player) {
            player.displayClientMessage(Component.translatable(
                            "fate_tensura_addon.skill.self_modification.harvested", part.getHoverName())
                    .withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    /**
     * The heart is left out, so only Zabaniya kills yield it.
     */
    private static final HassanGrafts.Slot[] HARVESTABLE = {
            HassanGrafts.Slot.ARM, HassanGrafts.Slot.EYE,
            HassanGrafts.Slot.LEG, HassanGrafts.Slot.SKIN};

    /**
     * An arm-bound Hassan cannot hold anything in the offhand: it is moved
     * to the inventory, or dropped if full. Grafts are refreshed every second.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }
        // Checked every 5 ticks: the offhand stack is copied, the slot is emptied, and the copy is
        // returned to the inventory or dropped when the inventory is full.
        if (player.tickCount % 5 == 0
                && org.cyvitix.fate_tensura_addon.race.servant.hassan.HassanRace
                        .armBound(player)
                && !player.getOffhandItem().isEmpty()) {
            var off = player.getOffhandItem().copy();
            player.getInventory().offhand.set(0,
                    net.minecraft.world.item.ItemStack.EMPTY);
            if (!player.getInventory().add(off)) {
                player.drop(off, false);
            }
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.hassan.arm_bound").withStyle(
                    ChatFormatting.GRAY), true);
        }
        // Because && binds tighter than ||, this returns off the 20-tick beat or when the player
        // is neither a Hassan nor a graft skill holder, so either one alone gets a refresh once a
        // second.
        if (player.tickCount % 20 != 0
                || !org.cyvitix.fate_tensura_addon.race.servant.hassan.HassanRace
                        .isHassan(player) && HassanGrafts.skill(player) == null) {
            return;
        }
        HassanGrafts.refresh(player);
    }
}
