/*
 * Applies Caligula-themed skill effects to combat, status effects, player ticks and crafting.
 * init() registers two ManasCore listeners: one raises outgoing damage from the attacker's Rampage
 * level and Imperial Art, and one shortens mental-malus effects on holders of Glory of the Past
 * Days. The annotated NeoForge handlers run on their own: taking damage can raise Rampage, player
 * ticks refresh Imperial Art cost, territory and Sadistic Constitution armour, and crafted items
 * are marked so their attribute modifiers gain bonuses. LAST_ROLL is the only mutable shared
 * state, and only onDamaged reads or writes it.
 */
package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.GloryOfThePastDaysSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.ImperialArtSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.ImperialItemConstructionSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.ImperialTerritoryCreationSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.Rampage;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.SadisticConstitutionSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

@EventBusSubscriber(modid = "fate_tensura_addon")
public class CaligulaEvents {

    /**
     * Minimum game-tick gap between two Rampage rolls for the same entity, so a burst of hits
     * counts as one roll.
     */
    private static final int RAMPAGE_ROLL_GAP_TICKS = 20;

    /**
     * Game time of each entity's last Rampage roll, keyed by UUID; concurrent because damage
     * events may come from more than one level thread.
     */
    private static final Map<UUID, Long> LAST_ROLL = new ConcurrentHashMap<>();

    /**
     * Each bonus has its own modifier id so the armour, toughness and damage modifiers stay
     * distinct on a stack.
     */
    private static final ResourceLocation IMPERIAL_DAMAGE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "imperial_construction_damage");

    private static final ResourceLocation IMPERIAL_ARMOR =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "imperial_construction_armor");

    private static final ResourceLocation IMPERIAL_TOUGHNESS =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "imperial_construction_toughness");

    private CaligulaEvents() {
    }

    public static void init() {

        EntityEvents.LIVING_DAMAGE.register((target, source, amount) -> {

            Entity sourceEntity = source.getEntity();

            // Damage with no living source entity passes through unchanged.
            if (!(sourceEntity instanceof LivingEntity attacker)) {
                return EventResult.pass();
            }

            int rampageLevel = Rampage.level(attacker);

            // Rampage only boosts damage while Sadistic Constitution is toggled on; level 2 gives
            // 1 + 60/100 = 1.6x, since 30 * level stays an int and only the division is float.
            if (rampageLevel > 0 && isToggled(attacker)) {

                amount.set(amount.get()
                        * (1.0F + (30 * rampageLevel / 100.0F)));
            }

            // Applied after Rampage, so the two stack multiplicatively: 10 damage at Rampage 2
            // becomes 16, then 19.2 for Tensura magic.
            if (TensuraDamageHelper.isTensuraMagic(source)
                    && has(attacker, PersonalFateSkill.IMPERIAL_ART.get())) {

                amount.set(amount.get() * 1.20F);
            }

            // Always passes so other listeners still run; the change travels through the mutable
            // amount.
            return EventResult.pass();
        });

        EntityEvents.LIVING_EFFECT_ADDED.register((target, source, effect) -> {

            MobEffectInstance incoming = effect.get();

            // Only mental-malus effects are shortened; anything else, or a null effect, is left as
            // is.
            if (incoming == null
                    || !GloryOfThePastDaysSkill.isMentalMalus(incoming.getEffect())) {

                return EventResult.pass();
            }

            if (SkillAPI.getSkillsFrom(target)
                    .getSkill(PersonalFateSkill.GLORY_OF_THE_PAST_DAYS.get())
                    .isEmpty()) {

                return EventResult.pass();
            }

            // Integer halving floors odd durations (7 becomes 3), and the clamp keeps a 1-tick
            // effect from dropping to 0.
            int reducedDuration = Math.max(
                    1,
                    incoming.getDuration() * 50 / 100
            );

            // Swaps the incoming effect for a copy with the reduced duration instead of changing
            // it in place.
            effect.set(
                    MagicResistanceEffectHandler.withDuration(
                            incoming,
                            reducedDuration
                    )
            );

            return EventResult.pass();
        });
    }

    private static boolean has(LivingEntity entity, ManasSkill skill) {

        return SkillAPI.getSkillsFrom(entity)
                .getSkill(skill)
                .isPresent();
    }

    /**
     * Reports false when the entity lacks Sadistic Constitution altogether.
     */
    private static boolean isToggled(LivingEntity entity) {

        return SkillAPI.getSkillsFrom(entity)
                .getSkill(PersonalFateSkill.SADISTIC_CONSTITUTION.get())
                .map(ManasSkillInstance::isToggled)
                .orElse(false);
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {

        LivingEntity entity = event.getEntity();

        // Rolls only on the server, for real damage, and on entities still alive after the hit.
        if (entity.level().isClientSide()
                || event.getNewDamage() <= 0.0F
                || !entity.isAlive()) {

            return;
        }

        if (SkillAPI.getSkillsFrom(entity)
                .getSkill(PersonalFateSkill.CALIGULA_MAD_ENHANCEMENT.get())
                .isEmpty()) {

            return;
        }

        long now = entity.level().getGameTime();

        Long last = LAST_ROLL.get(entity.getUUID());

        // With a 20-tick gap, a roll at tick 100 blocks the hit at tick 110, while a hit at tick
        // 120 rolls again.
        if (last != null && now - last < RAMPAGE_ROLL_GAP_TICKS) {
            return;
        }

        // The time is recorded whenever a roll happens, whether or not it succeeds, so a failed
        // roll also starts the cooldown.
        LAST_ROLL.put(entity.getUUID(), now);

        // 20 of the 100 possible values raise the level, a 20% chance per roll.
        if (entity.getRandom().nextInt(100) < 20) {
            Rampage.addLevel(entity);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {

        Player player = event.getEntity();

        // Work runs every 5 ticks; the territory flag below is true on every fourth of those runs
        // (every 20 ticks).
        if (player.level().isClientSide()
                || player.tickCount % 5 != 0) {

            return;
        }

        // Called whether or not the skill is held, with the presence flag, so the cost can also be
        // updated when it is absent.
        ImperialArtSkill.updateCost(
                player,
                has(player, PersonalFateSkill.IMPERIAL_ART.get())
        );

        // Receives the skill instance or null, leaving the missing case to the skill's own update.
        ImperialTerritoryCreationSkill.update(
                player,
                SkillAPI.getSkillsFrom(player)
                        .getSkill(PersonalFateSkill.IMPERIAL_TERRITORY_CREATION.get())
                        .orElse(null),
                player.tickCount % 20 == 0
        );

        // Armour is only refreshed for holders of Sadistic Constitution; its toggle state decides
        // the update.
        if (SkillAPI.getSkillsFrom(player)
                .getSkill(PersonalFateSkill.SADISTIC_CONSTITUTION.get())
                .isEmpty()) {

            return;
        }

        SadisticConstitutionSkill.updateArmor(
                player,
                isToggled(player)
        );
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {

        ItemStack result = event.getCrafting();

        // Marking happens on the server and only for items the skill deems boostable.
        if (event.getEntity().level().isClientSide()
                || !ImperialItemConstructionSkill.isBoostable(result)) {

            return;
        }

        if (!has(event.getEntity(), PersonalFateSkill.IMPERIAL_ITEM_CONSTRUCTION.get())) {
            return;
        }

        // Marks the crafted result stack itself, which later drives onItemAttributes.
        ImperialItemConstructionSkill.mark(result);
    }

    @SubscribeEvent
    public static void onItemAttributes(ItemAttributeModifierEvent event) {

        ItemStack stack = event.getItemStack();

        // Unmarked stacks keep their normal modifiers.
        if (!ImperialItemConstructionSkill.isMarked(stack)) {
            return;
        }

        // Marked armour gains +2 armour and +2 toughness in its own equipment slot and then
        // returns, skipping the damage bonus.
        if (stack.getItem() instanceof ArmorItem armor) {

            EquipmentSlotGroup slot =
                    EquipmentSlotGroup.bySlot(armor.getEquipmentSlot());

            event.addModifier(
                    Attributes.ARMOR,
                    new AttributeModifier(
                            IMPERIAL_ARMOR,
                            2.0,
                            AttributeModifier.Operation.ADD_VALUE
                    ),
                    slot
            );

            event.addModifier(
                    Attributes.ARMOR_TOUGHNESS,
                    new AttributeModifier(
                            IMPERIAL_TOUGHNESS,
                            2.0,
                            AttributeModifier.Operation.ADD_VALUE
                    ),
                    slot
            );

            return;
        }

        // Any other marked item gets +10 attack damage, active only in the main hand.
        event.addModifier(
                Attributes.ATTACK_DAMAGE,
                new AttributeModifier(
                        IMPERIAL_DAMAGE,
                        10.0,
                        AttributeModifier.Operation.ADD_VALUE
                ),
                EquipmentSlotGroup.MAINHAND
        );
    }
}
