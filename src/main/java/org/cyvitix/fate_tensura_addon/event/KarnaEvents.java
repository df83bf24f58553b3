/*
 * Adjusts combat around the Karna skills through two event systems. init registers a ManasCore
 * living-damage listener that rescales damage before it lands, and the annotated static methods
 * are NeoForge bus handlers. A Vasavi Shakti melee hit passes through the damage listener first,
 * then onDamaged ignites the target and adds a follow-up hit. Player ticks write the Karna stage
 * onto spear stacks once a second, and onItemAttributes reads that stored stage back as bonus
 * attack damage, so the bonus only follows the stage after a tick has stamped it.
 */
package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.KarnaFire;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.UncrownedArmsMasterySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.karna.AbideToDeathSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.karna.KavachaAndKundalaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.karna.VasaviShaktiSkill;
import org.cyvitix.fate_tensura_addon.item.VasaviShaktiItem;
import org.cyvitix.fate_tensura_addon.race.servant.karna.KarnaRace;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

@EventBusSubscriber(modid = "fate_tensura_addon")
public class KarnaEvents {

    private KarnaEvents() {}

    /**
     * Call this once: each call registers another copy of the listener, and two copies would
     * divide the damage twice.
     */
    public static void init() {
        // Kavacha & Kundala cuts incoming damage to a tenth (none while immortal);
        // Vasavi Shakti blows get the anti-divine damage multiplier.
        EntityEvents.LIVING_DAMAGE.register((EntityEvents.LivingDamageEvent) (target, source, amount) -> {
            // Armour reduction runs before the spear multiplier, so the multiplier works on the
            // reduced amount: a 20-damage Vasavi blow on a wearer who is not immortal becomes 2
            // before antiDivine sees it.
            if (KavachaAndKundalaSkill.isWearing(target)) {
                amount.set(KavachaAndKundalaSkill.isImmortal(target) ? 0f : amount.get() / 10f);
            }
            if (isVasaviBlow(source)) {
                amount.set(KarnaFire.antiDivine(target, amount.get(), 1.5f));
            }
            // Passing lets the hit go on with whatever amount the steps above set.
            return EventResult.pass();
        });
    }

    /** A direct melee hit by a living attacker currently holding the Vasavi Shakti spear. */
    private static boolean isVasaviBlow(DamageSource source) {
        // Requiring the direct entity to be the attacker, together with the melee damage types,
        // leaves out thrown or projectile damage; the holding check is made when the damage
        // happens.
        return source.getEntity() instanceof LivingEntity attacker
                && source.getDirectEntity() == attacker
                && (source.is(DamageTypes.PLAYER_ATTACK) || source.is(DamageTypes.MOB_ATTACK))
                && VasaviShaktiSkill.isHolding(attacker);
    }

    // Attacks with Vasavi Shakti are refused while Kavacha & Kundala is worn.
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // The attack is cancelled on both sides, but the message is sent only from the server so
        // it is not shown twice; true puts it on the action bar.
        Player player = event.getEntity();
        if (VasaviShaktiSkill.isHolding(player) && KavachaAndKundalaSkill.isWearing(player)) {
            event.setCanceled(true);
            if (!player.level().isClientSide()) {
                player.displayClientMessage(
                        Component.translatable("fate_tensura_addon.skill.vasavi_shakti.kavacha")
                                .withStyle(ChatFormatting.GOLD), true);
            }
        }
    }

    // Vasavi Shakti hits ignite the target for 5s and, if it survives, follow up with
    // Karna fire worth 60% of the damage dealt.
    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        // The second pattern only binds attacker, since isVasaviBlow already guarantees it is a
        // LivingEntity.
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        if (target.level().isClientSide() || !isVasaviBlow(source)
                || !(source.getEntity() instanceof LivingEntity attacker)) {
            return;
        }

        // Ignition happens even when the blow killed the target; only the follow-up needs it
        // alive.
        target.igniteForSeconds(5f);
        if (target.isAlive() && event.getNewDamage() > 0f) {
            // Uses the damage actually dealt after all reductions: a 10-damage hit gives a 6-point
            // burst before the anti-divine factor.
            float burst = event.getNewDamage() * 60f / 100f;
            // The blow just set the hurt cooldown, and without this reset the follow-up hurt call
            // would be blocked or reduced.
            target.invulnerableTime = 0;
            target.hurt(KarnaFire.source(attacker, NoblePhantasmFateSkill.VASAVI_SHAKTI.get()),
                    KarnaFire.antiDivine(target, burst, 1.5f));
        }
    }

    /** Ticks Kavacha & Kundala and, once a second, refreshes arms mastery and Vasavi Shakti stages. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Only runs on the server.
        if (!(player.level() instanceof ServerLevel level)) return;
        // The Kavacha tick runs every tick, but only for players who have that skill.
        SkillAPI.getSkillsFrom(player).getSkill(NoblePhantasmFateSkill.KAVACHA_AND_KUNDALA.get())
                .ifPresent(skill -> KavachaAndKundalaSkill.tick(skill, player, level));
        // The phase comes from each player's own tickCount, so players do not all refresh on the
        // same tick.
        if (player.tickCount % 20 == 0) {
            UncrownedArmsMasterySkill.update(player);

            // Stamp the player's Karna stage onto every Vasavi Shakti in the inventory and offhand.
            int stage = Math.max(0, KarnaRace.stage(player));
            // items is the main inventory including the hotbar; the offhand is checked separately
            // below and armour slots are not checked.
            for (ItemStack stack : player.getInventory().items) {
                if (stack.is(Fate_tensura_addon.VASAVI_SHAKTI_ITEM.get()))
                    VasaviShaktiItem.setStage(stack, stage);
            }
            ItemStack off = player.getOffhandItem();
            if (off.is(Fate_tensura_addon.VASAVI_SHAKTI_ITEM.get()))
                VasaviShaktiItem.setStage(off, stage);
        }
    }

    // Vasavi Shakti gains bonus attack damage in the main hand based on its stored stage.
    @SubscribeEvent
    public static void onItemAttributes(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        if (!stack.is(Fate_tensura_addon.VASAVI_SHAKTI_ITEM.get())) return;
        // The stored stage indexes the table directly, so it has to lie within STAGE_DAMAGE's
        // bounds.
        double bonus = VasaviShaktiItem.STAGE_DAMAGE[VasaviShaktiItem.getStage(stack)];
        // A zero bonus adds no modifier at all, so stage-0 spears keep their base attributes.
        if (bonus <= 0) return;
        // The fixed id means a stack gets at most one ascension modifier; it adds a flat amount
        // and applies only from the main hand.
        event.addModifier(Attributes.ATTACK_DAMAGE,
                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "vasavi_ascension"),
                        bonus, AttributeModifier.Operation.ADD_VALUE),
                EquipmentSlotGroup.MAINHAND);
    }

    /** Advances the Abide To Death fireballs in this level. */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Runs once per server level each tick, so fireballs in each dimension are advanced with
        // their own level.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        AbideToDeathSkill.tickFireballs(level);
    }
}
