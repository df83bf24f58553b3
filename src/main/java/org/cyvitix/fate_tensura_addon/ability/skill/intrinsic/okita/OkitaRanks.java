/*
 * Keeps a set of flat additive attribute modifiers in step with Okita's rank. For each stat, set
 * picks the up or down table value at the clamped rank and passes it to put. put reconciles
 * exactly one modifier per key and attribute, so different keys keep separate modifier sets on one
 * entity. Passing join as false removes the set. strengthStep reads the strength row.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Computes and applies the (de)buff set for Okita's current stage.
 * Index 0..4 is the clamped stage.
 */
public final class OkitaRanks {
    private OkitaRanks() {}

    // Rank-Down offsets.
    private static final double[] STR_DOWN = {0.0,  -0.5, -0.5, -0.5, -0.5};
    /**
     * Every rank holds 0.5, so strengthStep returns 0.5 for any rank.
     */
    private static final double[] STR_UP   = {0.5,   0.5,  0.5,  0.5,  0.5};

    private static final double[] ATK_SPEED_DOWN = {-0.1, -0.1, -0.1, -0.1, -0.1};
    private static final double[] ATK_SPEED_UP   = { 0.1,  0.1,  0.1,  0.1,  0.1};

    private static final double[] SPEED_DOWN = {-0.01, -0.01, -0.01, -0.01, -0.02};
    private static final double[] SPEED_UP   = { 0.01,  0.01,  0.01,  0.02,  0.03};

    /**
     * Health rows are added flat, so rank 4 down takes 200 off max health.
     */
    private static final double[] HP_DOWN = {-5.0, -10.0, -25.0, -50.0, -200.0};
    private static final double[] HP_UP   = { 5.0,  10.0,  50.0,  50.0,  100.0};

    private static final double[] SHP_DOWN = {-20.0, -40.0, -100.0, -200.0, -800.0};
    private static final double[] SHP_UP   = { 20.0,  40.0,  200.0,  200.0,  400.0};

    /** Reconcile the affected stats with the current rank. */
    public static void set(LivingEntity entity, String key, boolean join, boolean rankUp, int rank) {
        // Clamping keeps every table index in range: rank -3 reads index 0 and rank 9 reads index
        // 4.
        int r = Math.max(0, Math.min(4, rank));

        put(entity, Attributes.ATTACK_DAMAGE,   key, join, rankUp ? STR_UP[r]       : STR_DOWN[r]);
        put(entity, Attributes.ATTACK_SPEED,    key, join, rankUp ? ATK_SPEED_UP[r] : ATK_SPEED_DOWN[r]);
        put(entity, Attributes.MOVEMENT_SPEED,  key, join, rankUp ? SPEED_UP[r]     : SPEED_DOWN[r]);

        // Keep the health fraction when a rank-up raises max health.
        float share = entity.getHealth() / Math.max(1.0F, entity.getMaxHealth());
        // The share above is taken before max health changes, and Math.max(1, ...) avoids a
        // division by zero. Example: 10 of 20 health gives 0.5. A rank 2 rank-up adds 50, so max
        // becomes 70 and health is set to 35.
        boolean healthChanged = put(entity, Attributes.MAX_HEALTH,             key, join, rankUp ? HP_UP[r] : HP_DOWN[r]);
        put(entity, TensuraAttributes.MAX_SPIRITUAL_HEALTH, key, join, rankUp ? SHP_UP[r] : SHP_DOWN[r]);
        // Only a joined rank-up that actually changed max health rescales health. All other cases
        // leave current health as it was.
        if (healthChanged && rankUp && join) {
            entity.setHealth(share * entity.getMaxHealth());
        }
    }

    /** Strength step for the given rank. */
    public static double strengthStep(int rank) {
        return STR_UP[Math.max(0, Math.min(4, rank))];
    }

    /**
     * Returns true only when the attribute's modifier was added, replaced or removed.
     */
    private static boolean put(LivingEntity entity, Holder<Attribute> attr, String key, boolean join, double amount) {
        AttributeInstance inst = entity.getAttribute(attr);
        if (inst == null) return false;
        // The id joins the key with the attribute's registry path, replacing dots with
        // underscores. Key "x" with path "a.b" becomes "okita_x_a_b". An unkeyed holder falls back
        // to "stat".
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "okita_" + key + "_" + attr.unwrapKey().map(k -> k.location().getPath()).orElse("stat").replace('.', '_'));
        AttributeModifier current = inst.getModifier(id);
        // A zero amount counts as removal. At rank 0, STR_DOWN's 0.0 therefore drops the
        // attack-damage modifier instead of adding an empty one.
        if (!join || amount == 0.0) {
            if (current == null) return false;
            inst.removeModifier(id);
            return true;
        }
        // An equal amount returns false and leaves the modifier alone, so repeated calls do not
        // churn it.
        if (current != null && current.amount() == amount) return false;
        // The old modifier must go before its replacement can be added under the same id.
        inst.removeModifier(id);
        inst.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
        return true;
    }
}
