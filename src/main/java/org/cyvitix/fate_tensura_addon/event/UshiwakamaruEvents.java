package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.ushiwakamaru.WanderingTalesOfShanaOhSkill;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Runtime combat hooks for the Ushiwakamaru skills.
 * <p>
 * {@link #init()} registers a {@link EntityEvents#LIVING_DAMAGE} damage bonus; the subscribed
 * handlers cover:
 * <ul>
 * <li>{@link #onPlayerTick} — Wandering Tales of Shana-Oh continually clears slowing effects while
 *     Eight Boat Leap is active.</li>
 * <li>{@link #onFall} — Eight Boat Leap also cancels fall damage outright.</li>
 * <li>{@link #onIncomingDamage} — Steadfast reduces incoming damage.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public class UshiwakamaruEvents {

    /** Percent damage bonus granted per +100% movement-speed ratio (capped at +150%). */
    private static final int LIGHTNING_BONUS_PER_SPEED_RATIO = 50;
    private static final int LIGHTNING_MAX_BONUS_PERCENT = 150;

    /**
     * Non-player movement speed is divided by this factor before comparing, so that mobs are
     * measured on the player's speed scale.
     */
    private static final double MOB_SPEED_SCALE_INVERSE = 2.3;

    private UshiwakamaruEvents() {
    }

    /**
     * Wires the Manas damage-calc hook.
     */
    public static void init() {
        // Tengu Art of War and Lightning Speed both raise the dealt damage. A single registered
        // handler reads both skills.
        EntityEvents.LIVING_DAMAGE.register((target, source, amount) -> {
            // Only melee/direct hits — skip indirect sources like arrows shot, thrown potions etc.
            if (!(source.getEntity() instanceof LivingEntity attacker) || source.getDirectEntity() != attacker) return EventResult.pass();
            SkillStorage skills = SkillAPI.getSkillsFrom(attacker);
            float multiplier = 1.0f;

            // Tengu Art of War — +20% while wielding a weapon.
            if (skills.getSkill(PersonalFateSkill.TENGU_ART_OF_WAR.get()).isPresent()
                    && isWeapon(attacker.getMainHandItem())) {
                multiplier += 0.2f;
            }

            // Lightning Speed — bonus according to how much faster the attacker is, up to 150%.
            if (skills.getSkill(PersonalFateSkill.LIGHTNING_SPEED.get()).isPresent()) {
                double attackerSpeed = playerScaleSpeed(attacker);
                double targetSpeed = playerScaleSpeed(target);
                if (attackerSpeed > targetSpeed) {
                    // With a target speed of zero or less the ratio is fixed at 2.0, which gives a
                    // 100% bonus. Example: attacker 0.15 against target 0.1 gives ratio 0.5, a 25%
                    // bonus and multiplier 1.25.
                    double ratio = targetSpeed > 0 ? (attackerSpeed - targetSpeed) / targetSpeed : 2.0;
                    // The 150% cap is reached at ratio 3.0, when the attacker is four times as
                    // fast as the target.
                    double bonus = Math.min(LIGHTNING_MAX_BONUS_PERCENT,
                            ratio * LIGHTNING_BONUS_PER_SPEED_RATIO);
                    multiplier += (float) (bonus / 100.0);
                }
            }

            // The amount is only rewritten when some bonus applies. Both bonuses add to one
            // multiplier, so 20% plus 25% gives ×1.45, not ×1.5.
            if (multiplier > 1.0f) amount.set(amount.get() * multiplier);
            return EventResult.pass();
        });
    }

    /** Scales non-player movement speed down so every entity is measured on the player's speed scale. */
    private static double playerScaleSpeed(LivingEntity entity) {
        AttributeInstance attribute = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (attribute == null) return 0;
        // A mob at 0.23 counts as 0.1, so it matches a player at 0.1 and gives no bonus. A missing
        // attribute counts as speed 0.
        return entity instanceof Player ? attribute.getValue() : attribute.getValue() / MOB_SPEED_SCALE_INVERSE;
    }

    /**
     * True for tiered tools, tridents, or any item whose attribute modifiers give a positive
     * attack-damage amount. An empty stack is never a weapon.
     */
    public static boolean isWeapon(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.getItem() instanceof TieredItem || stack.getItem() instanceof TridentItem) return true;
        var itemAttributeModifiers = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        return itemAttributeModifiers.modifiers().stream()
                .anyMatch(entry -> entry.attribute().equals(Attributes.ATTACK_DAMAGE) && entry.modifier().amount() > 0);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Server side only.
        if (player.level().isClientSide()) return;

        // Let the skill know whenever the player is on the ground.
        if (player.onGround()) {
            // This runs every grounded tick, before the Eight Boat Leap check, so landing is
            // reported even when the leap is inactive.
            WanderingTalesOfShanaOhSkill.onLanded(player);
        }

        if (!WanderingTalesOfShanaOhSkill.isEightBoatLeapActive(player)) return;
        // Wandering Tales of Shana-Oh — Eight Boat Leap continually clears slowing effects.
        // Drop any such effect the player carries.
        List<Holder<MobEffect>> toClear = new ArrayList<>();
        for (MobEffectInstance effect : player.getActiveEffects()) {
            if (WanderingTalesOfShanaOhSkill.isSlowingEffect(effect.getEffect())) {
                toClear.add(effect.getEffect());
            }
        }
        toClear.forEach(player::removeEffect);
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        // Wandering Tales of Shana-Oh — any fall taken while Eight Boat Leap is active is fully negated.
        if (WanderingTalesOfShanaOhSkill.isEightBoatLeapActive(event.getEntity())) {
            // A zero multiplier makes fall damage zero at any height. The event itself is not
            // cancelled.
            event.setDamageMultiplier(0.0f);
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        //Steadfast reduces the damage, unless the damage bypasses invulnerability
        if (event.getEntity().hasEffect(AllEffects.STEADFAST) && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Keeps 10% of the damage, so a 20-point hit becomes 2.
            event.setAmount(event.getAmount() * (1.0f - 0.9f));
        }
    }
}
