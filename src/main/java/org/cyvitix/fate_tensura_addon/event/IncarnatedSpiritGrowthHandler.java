package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.consortyu.IncarnatedSpiritSkill;

/**
 * Growth Capability: when the skill's user gains max Magicule from a kill, only keep 20% of it.
 * The other 80% is clawed back (applied back as a negative modifier).
 */
public final class IncarnatedSpiritGrowthHandler {
    /**
     * For example, a growth of 500 claws back 500 × 0.8 = 400 and keeps 100.
     */
    private static final double GROWTH_KEEP_FRACTION = 0.2;
    private static final String PENDING_MAX_MAGICULE_KEY = "fate_incarnated_spirit_pending_max_magicule";
    /**
     * Running total of everything clawed back, kept in persistent data so the modifier can be
     * rebuilt with the full amount.
     */
    private static final String CLAWED_BACK_KEY = "fate_incarnated_spirit_clawed_back";
    private static final ResourceLocation CLAW_BACK_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "incarnated_spirit_growth_claw_back");

    private IncarnatedSpiritGrowthHandler() {}

    public static void init() {
        // Before death: snapshot max_magicule so we know the delta later
        EntityEvents.LIVING_DAMAGE.register((target, source, amount) -> {
            // Only hits at least as large as current health take a snapshot. If the target
            // survives anyway, any rise by the next tick is still counted as growth.
            if (amount.get() < target.getHealth()) return EventResult.pass();
            Entity sourceEntity = source.getEntity();
            if (!(sourceEntity instanceof LivingEntity attacker)) return EventResult.pass();
            if (!hasSkill(attacker)) return EventResult.pass();
            // Overwrites any earlier snapshot, so with several lethal hits in one tick the last
            // one is kept.
            attacker.getPersistentData().putDouble(PENDING_MAX_MAGICULE_KEY, EnergyHelper.getMaxMagicule(attacker));
            return EventResult.pass();
        });

        EntityEvents.LIVING_POST_TICK.register(IncarnatedSpiritGrowthHandler::tick);
    }

    // Modifier from an earlier version, no longer used
    private static final ResourceLocation LEGACY_MAX_MAGICULE_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "incarnated_spirit_max_magicule");

    /**
     * Cleans up modifiers left over from previous versions.
     * Called periodically only for online players.
     * Offline players get cleaned up the next time they log in.
     */
    private static void cleanUp(LivingEntity entity) {
        AttributeInstance attribute = entity.getAttribute(TensuraAttributes.MAX_MAGICULE);
        if (attribute == null) return;
        // Removes the modifier introduced in an old version
        attribute.removeModifier(LEGACY_MAX_MAGICULE_MODIFIER_ID);
        // Removes the growth claw-back if the skill has been removed
        if (attribute.getModifier(CLAW_BACK_MODIFIER_ID) != null && !hasSkill(entity)) {
            attribute.removeModifier(CLAW_BACK_MODIFIER_ID);
            entity.getPersistentData().remove(CLAWED_BACK_KEY);
        }
    }

    private static void tick(LivingEntity entity) {
        // Clean up for online players (offline players get it at the next log-in)
        if (entity instanceof Player && entity.tickCount % 100 == 0 && !entity.level().isClientSide()) {
            cleanUp(entity);
        }

        CompoundTag tag = entity.getPersistentData();
        if (!tag.contains(PENDING_MAX_MAGICULE_KEY)) return;

        // Calculate the delta in max_magicule
        double before = tag.getDouble(PENDING_MAX_MAGICULE_KEY);
        // Removed before anything else, so each snapshot is used once even when nothing is clawed
        // back.
        tag.remove(PENDING_MAX_MAGICULE_KEY);
        double after = EnergyHelper.getMaxMagicule(entity);
        double growth = after - before;
        // A loss or no change leaves the total untouched.
        if (growth <= 0) return;

        // Of that growth, pull back 80% of it
        double clawBack = growth * (1 - GROWTH_KEEP_FRACTION);
        // Cumulative. Gains of 500 and then 250 give a total of 400 + 200 = 600.
        double totalClawedBack = tag.getDouble(CLAWED_BACK_KEY) + clawBack;
        tag.putDouble(CLAWED_BACK_KEY, totalClawedBack);

        AttributeInstance attribute = entity.getAttribute(TensuraAttributes.MAX_MAGICULE);
        // Without the attribute, the total is still recorded.
        if (attribute == null) return;
        // Update to the latest total of claw-backs
        attribute.removeModifier(CLAW_BACK_MODIFIER_ID);
        // Permanent, so it is saved with the entity. ADD_VALUE subtracts the whole total from max
        // Magicule.
        attribute.addPermanentModifier(
                new AttributeModifier(CLAW_BACK_MODIFIER_ID, -totalClawedBack, AttributeModifier.Operation.ADD_VALUE));
    }

    private static boolean hasSkill(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getLearnedSkills().stream()
                .map(ManasSkillInstance::getSkill)
                .anyMatch(skill -> skill instanceof IncarnatedSpiritSkill);
    }
}
