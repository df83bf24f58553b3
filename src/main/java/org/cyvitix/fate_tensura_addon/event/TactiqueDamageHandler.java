/*
 * Adds a flat bonus to melee and other damage when a living attacker strikes first, strikes from
 * behind, or (for the Dracula skill) hits a mentally impaired target. init registers one
 * LIVING_DAMAGE listener. The listener picks the highest qualifying bonus among the attacker's own
 * skills that implement HasFirstStrikeBonusDamage. If none qualifies, it borrows Nobunaga's tactic
 * from a nearby allied player. All hits share one map of last-hit game times per attacker and
 * target pair, which decides whether a hit counts as an opening hit.
 */
package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobunaga.NobunagaTacticSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.DraculaTactiqueSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.HasFirstStrikeBonusDamage;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public class TactiqueDamageHandler {
    /**
     * The hit counts as opening only when strictly more than this many ticks have passed. With a
     * last hit at tick 1000, a hit at 1100 is not opening, but one at 1101 is.
     */
    private static final long ENGAGEMENT_RESET_TICKS = 100L;

    /**
     * The target faces away when its look vector and the direction to the attacker have a dot
     * product below -0.5. That means the attacker stands more than 120 degrees off the target's
     * facing.
     */
    private static final double BACKSTAB_DOT_THRESHOLD = -0.5;

    /**
     * Holds the game time of the last hit, keyed by pairKey. It is concurrent because the static
     * map outlives any single level.
     */
    private static final Map<String, Long> lastHitTick = new ConcurrentHashMap<>();

    private TactiqueDamageHandler() {}

    public static void init() {
        EntityEvents.LIVING_DAMAGE.register((target, source, amount) -> {
            Entity sourceEntity = source.getEntity();

            // Sources without a living entity get no bonus, and their hits are never recorded.
            if (!(sourceEntity instanceof LivingEntity attacker)) return EventResult.pass();

            double bestBonus = 0.0;
            ManasSkillInstance bestInstance = null;
            LivingEntity bestOwner = null;

            for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(attacker).getLearnedSkills()) {
                if (!(instance.getSkill() instanceof HasFirstStrikeBonusDamage skill)) continue;
                if (!qualifies(attacker, target, skill)) continue;
                // The null check takes the first qualifying skill even if its bonus is zero. Ties
                // keep the earlier skill. A zero bonus is filtered out later.
                if (bestInstance == null || skill.getBonusDamage() > bestBonus) {
                    bestBonus = skill.getBonusDamage();
                    bestInstance = instance;
                    bestOwner = attacker;
                }
            }

            // No own bonus: a nearby ally holding Nobunaga's tactic can lend theirs.
            if (bestInstance == null && (isOpeningHit(attacker, target) || isBackstab(attacker, target))) {
                // The borrowed bonus covers only opening hits and backstabs, not the mental-malus
                // case.
                for (Player holder : attacker.level().players()) {
                    if (holder == attacker) continue;
                    // Only holders within 16 blocks of the attacker count, compared as 256
                    // squared.
                    if (holder.distanceToSqr(attacker) > (16d * 16d)) continue;
                    if (!isAllyOf(holder, attacker)) continue;

                    ManasSkillInstance tactic = SkillAPI.getSkillsFrom(holder)
                            .getSkill(PersonalFateSkill.NOBUNAGA_TACTIC.get())
                            .orElse(null);
                    if (tactic == null) continue;

                    // The first matching holder wins, and its bonus replaces the zero default.
                    bestBonus    = ((NobunagaTacticSkill) tactic.getSkill()).getBonusDamage();
                    bestInstance = tactic;
                    bestOwner    = holder;
                    break;
                }
            }

            // Recording comes after the checks, so this hit is judged against the previous one
            // rather than itself. It is recorded even when no bonus applies.
            recordHit(attacker, target);

            if (bestInstance != null && bestBonus > 0.0) {
                amount.set((float) (amount.get() + bestBonus));
                if (!attacker.level().isClientSide()) {
                    // Mastery goes to the skill's owner, so a borrowed tactic trains the lending
                    // holder and not the attacker.
                    bestInstance.addMasteryPoint(bestOwner);
                }
            }

            return EventResult.pass();
        });
    }

    private static boolean isAllyOf(Player holder, LivingEntity attacker) {
        // Any attacking player counts as an ally. Non-players must be the holder's subordinate.
        return attacker instanceof Player
                || SubordinateHelper.isSubordinate(holder, attacker);
    }

    private static boolean qualifies(LivingEntity attacker, LivingEntity target, HasFirstStrikeBonusDamage skill) {
        if (isOpeningHit(attacker, target)) return true;
        if (isBackstab(attacker, target))   return true;

        // Only the Dracula skill also qualifies through a mental effect on the target.
        return skill instanceof DraculaTactiqueSkill && hasMentalMalus(target);
    }

    private static boolean isOpeningHit(LivingEntity attacker, LivingEntity target) {
        Long last = lastHitTick.get(pairKey(attacker, target));
        // A pair with no entry, either never hit or pruned, is always an opening hit.
        if (last == null) return true;
        return attacker.level().getGameTime() - last > ENGAGEMENT_RESET_TICKS;
    }

    private static void recordHit(LivingEntity attacker, LivingEntity target) {
        long now = attacker.level().getGameTime();
        // Entries past the reset window already count as opening, so dropping them changes nothing.
        lastHitTick.values().removeIf(last -> now - last > ENGAGEMENT_RESET_TICKS);
        lastHitTick.put(pairKey(attacker, target), now);
    }

    private static String pairKey(LivingEntity attacker, LivingEntity target) {
        // The key is directional, so A hitting B and B hitting A are tracked separately.
        return attacker.getUUID() + ":" + target.getUUID();
    }

    private static boolean isBackstab(LivingEntity attacker, LivingEntity target) {
        Vec3 targetToAttacker = attacker.position().subtract(target.position());
        // When the two stand within 0.01 blocks, the direction cannot be normalized meaningfully,
        // so it is never a backstab.
        if (targetToAttacker.lengthSqr() < 1.0E-4) return false;
        Vec3 targetLook = target.getLookAngle();
        // For a target facing +x with the attacker directly behind, the dot is -1, which is a
        // backstab. For an attacker at its side, the dot is 0, which is not.
        return targetLook.dot(targetToAttacker.normalize()) < BACKSTAB_DOT_THRESHOLD;
    }

    private static final ResourceLocation MYSTICISM_DAZZLED =
            ResourceLocation.fromNamespaceAndPath("mysticism", "dazzled");

    private static boolean hasMentalMalus(LivingEntity target) {
        List<Holder<MobEffect>> baseMentalMaluses = List.of(
                TensuraMobEffects.getReference(TensuraMobEffects.CONFUSION),
                TensuraMobEffects.getReference(TensuraMobEffects.DROWSINESS),
                TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL),
                TensuraMobEffects.getReference(TensuraMobEffects.SLEEP),
                TensuraMobEffects.getReference(TensuraMobEffects.HYPNOSIS),
                TensuraMobEffects.getReference(TensuraMobEffects.RAMPAGE),
                TensuraMobEffects.getReference(TensuraMobEffects.FEAR)
        );

        for (Holder<MobEffect> mental : baseMentalMaluses) {
            if (target.hasEffect(mental)) return true;
        }

        // The effect from the other namespace is checked only when the registry lookup returns
        // non-null.
        MobEffect dazzled = BuiltInRegistries.MOB_EFFECT.get(MYSTICISM_DAZZLED);
        return dazzled != null
                && target.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(dazzled));
    }
}
