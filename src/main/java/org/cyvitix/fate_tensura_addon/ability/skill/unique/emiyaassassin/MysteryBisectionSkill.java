package org.cyvitix.fate_tensura_addon.ability.skill.unique.emiyaassassin;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.effect.IEffect;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiyaassassin.Suppression;
import org.cyvitix.fate_tensura_addon.registry.emiyaassassin.KiritsuguItems;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.trait.Mystery;
import org.joml.Vector3f;

/**
 * Mystery Bisection.
 *
 * <p>A strike with the Knife severs its target; a {@link Mystery}-bearer takes bonus damage, a larger
 * severance and is interrupted. Every strike also locks the target's circuits ({@link CircuitLock}).</p>
 *
 * <p>Once mastered, pressing the skill forges an Origin Round. Every forging removes a further 1% of
 * Max Magicule and Max Aura, stacking multiplicatively, up to {@link #MAX_ROUNDS} rounds.</p>
 */
public class MysteryBisectionSkill extends EmiyaSkill {
    /** Severance factor on an ordinary target. */
    public static final float SEVER = 0.3f;

    /** ...and on a Mystery. */
    public static final float SEVER_MYSTERY = 0.60f;

    /** Ticks a severance lasts at least. */
    public static final int SEVER_TICKS = 1200;

    /** Damage bonus on a Mystery. */
    public static final double MYSTERY_BONUS = 2.50;

    /** ...and once the skill is mastered. */
    public static final double MYSTERY_BONUS_MASTERED = 3.00;

    public static final double EP_COST_PERCENT = 1.0;

    /** The most Origins that can ever be forged. */
    public static final int MAX_ROUNDS = 66;

    /**
     * Tag key for the number of rounds forged so far. The forging cost is derived from this count,
     * never from the current modifier.
     */
    private static final String MADE = "origin_made";

    /** Modifier id for the permanent forging cost. */
    private static final ResourceLocation ORIGIN_COST = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "origin_rounds");

    public MysteryBisectionSkill() {
        super("mystery_bisection", Skill.SkillType.UNIQUE);
    }

    /**
     * Returns the damage to deal: base, scaled up on a Mystery. Without the skill the owner gets
     * the unmastered bonus and no mastery.
     */
    public static float strike(LivingEntity owner, LivingEntity target, float base, boolean origin) {
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(owner)
                .getSkill(NoblePhantasmFateSkill.MYSTERY_BISECTION.get())
                .orElse(null);
        boolean mastered = instance != null && instance.isMastered(owner);

        boolean vs = Mystery.linked(target);
        // For example, base 8 gives 20 against a Mystery, or 24 once mastered. Otherwise it stays
        // 8.
        float damage = vs ? (float) (base * (mastered ? MYSTERY_BONUS_MASTERED : MYSTERY_BONUS)) : base;

        IEffect effects = TensuraStorages.getEffectFrom(target);
        if (effects != null && !target.getType().is(TagKey.create(
                Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", "no_severance")))) {
            // Severance grows with the boosted damage: 20 against a Mystery adds 12.
            effects.increaseSeveranceAmount(damage * (vs ? SEVER_MYSTERY : SEVER));
            // Max only ever extends the remaining time. A weaker strike never shortens an existing
            // severance.
            effects.setSeveranceRemoveTime(Math.max(effects.getSeveranceRemoveTime(), SEVER_TICKS));
            // Without this the changed severance is not marked for sync.
            effects.markDirty();
        }

        // An Origin locks the circuits with -1; otherwise for a number of ticks.
        CircuitLock.lock(target, origin ? -1 : mastered ? 160 : 100);

        if (vs) {
            Suppression.interrupt(target);

            if (instance != null) {
                // Mastery is gained on cutting a Mystery, at most once per 10 ticks.
                long now = owner.level().getGameTime();
                // A missing key reads as 0, so the first cut always counts. Later cuts within 10
                // game ticks give no point.
                if (now - owner.getPersistentData().getLong("fate_bisection_mastery") >= 10) {
                    owner.getPersistentData().putLong("fate_bisection_mastery", now);
                    instance.addMasteryPoint(owner);
                    instance.markDirty();
                }
            }

            // Particles are sent only from the server level.
            if (target.level() instanceof ServerLevel level) {
                level.sendParticles(BIND, target.getX(), target.getY(0.6), target.getZ(), 18,
                        0.3, 0.4, 0.3, 0);
                level.sendParticles(ParticleTypes.SMOKE, target.getX(), target.getY(0.6), target.getZ(), 8,
                        0.25, 0.3, 0.25, 0.02);
            }
        }
        return damage;
    }

    /**
     * Whether the stack is the Knife.
     */
    public static boolean isKnife(ItemStack stack) {
        return stack.is(KiritsuguItems.MYSTERY_BISECTION.get());
    }

    /**
     * Entities that count as wielding the Knife without holding it in the main hand.
     */
    public static final Set<UUID> KNIFE_OUT = new HashSet<>();

    public static boolean wields(LivingEntity owner) {
        // Either the main-hand Knife or an entry in KNIFE_OUT is enough.
        return isKnife(owner.getMainHandItem()) || KNIFE_OUT.contains(owner.getUUID());
    }

    private static final DustParticleOptions BIND =
            new DustParticleOptions(new Vector3f(0.55f, 0.05f, 0.08f), 1.0f);

    // --- Origin of Death -------------------------------------------------------
    //
    // Every forging strips a further 1% from Max Magicule AND Max Aura, stacking multiplicatively.
    // The cost is counted from the lifetime forging counter.

    /**
     * Forges an Origin Round once the skill is mastered, paying its cost first.
     */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity owner, int keyNumber, int modifiers) {
        // Only players forge, since the round goes to an inventory. Only the server does it, so
        // the counter and cost change once.
        if (!(owner instanceof Player player) || owner.level().isClientSide()) return;

        if (!instance.isMastered(owner)) {
            message(player, "fate_tensura_addon.skill.mystery_bisection.not_mastered", ChatFormatting.GRAY);
            return;
        }

        int made = instance.getOrCreateTag().getInt(MADE);
        if (made >= MAX_ROUNDS) {
            message(player, "fate_tensura_addon.skill.mystery_bisection.no_more", ChatFormatting.RED, MAX_ROUNDS);
            return;
        }

        // The counter is stored before the cost is applied. keepCost then reapplies exactly this
        // count.
        instance.getOrCreateTag().putInt(MADE, made + 1);
        instance.markDirty();
        applyCost(owner, made + 1);

        ItemStack round = new ItemStack(KiritsuguItems.ORIGIN_ROUND.get());
        // A full inventory drops the round at the player instead of losing it.
        if (!player.getInventory().add(round)) {
            player.drop(round, false);
        }

        owner.level().playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                SoundEvents.BONE_BLOCK_BREAK, SoundSource.PLAYERS, 1f, 0.7f);
        if (owner.level() instanceof ServerLevel level) {
            level.sendParticles(BIND, owner.getX(), owner.getY(1.0), owner.getZ(), 20, 0.3, 0.3, 0.3, 0);
        }

        message(player, "fate_tensura_addon.skill.mystery_bisection.made",
                ChatFormatting.DARK_RED, made + 1, MAX_ROUNDS);
    }

    /**
     * Re-applies the accumulated forging cost, or removes it when nothing has been forged.
     */
    public static void keepCost(LivingEntity owner) {
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(owner)
                .getSkill(NoblePhantasmFateSkill.MYSTERY_BISECTION.get()).orElse(null);
        int made = instance == null ? 0 : instance.getOrCreateTag().getInt(MADE);

        // Nothing forged, or no skill: the cost modifier is stripped from both attributes.
        if (made <= 0) {
            for (var attribute : List.of(TensuraAttributes.MAX_MAGICULE, TensuraAttributes.MAX_AURA)) {
                var inst = owner.getAttribute(attribute);
                if (inst != null && inst.getModifier(ORIGIN_COST) != null) {
                    inst.removeModifier(ORIGIN_COST);
                }
            }
            return;
        }

        applyCost(owner, made);
    }

    private static void applyCost(LivingEntity owner, int made) {
        // ADD_MULTIPLIED_TOTAL scales the final value by 0.99^made. 1 forged gives -1%, 66 gives
        // about -48.5%.
        double fraction = -(1.0 - Math.pow(0.99, made));    // 50 forged -> -39.5%

        for (var attribute : List.of(TensuraAttributes.MAX_MAGICULE, TensuraAttributes.MAX_AURA)) {
            var instance = owner.getAttribute(attribute);
            if (instance == null) continue;

            // Only rewrite a value that has actually changed.
            var existing = instance.getModifier(ORIGIN_COST);
            // Skips the remove and add when the stored amount already matches, so repeated calls
            // change nothing.
            if (existing != null && Math.abs(existing.amount() - fraction) < 1.0e-9) continue;

            // The old modifier must go first. Adding a second modifier with the same id to an
            // attribute throws.
            instance.removeModifier(ORIGIN_COST);
            instance.addPermanentModifier(new AttributeModifier(
                    ORIGIN_COST, fraction,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }
}
