package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.item.BeastCrownItem;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.joml.Vector3f;

/**
 * Seven Crowns of the Beast: each activation spends EP to add a rune to the
 * <b>Beast Crown</b> worn in the head slot, forging a new crown if none is worn.
 *
 * <p>The rune count of the worn crown drives the luck rank and the slayer, crit,
 * pierce and healing bonuses below, plus the magicule regeneration bonus in
 * {@link #onTick}.
 *
 * <p>At 4 runes {@code Abnormal Condition Resistance} and at 7 runes
 * {@code Abnormal Condition Nullification} are granted by {@link #onTick} (the granted
 * skill is tracked in {@code fate_beast_crowns_granted}) and revoked when the rune count
 * drops below the threshold.
 */
public class SevenCrownsOfTheBeastSkill extends NeroSkill {

    /** Energy cost of a single rune, as a percent of max EP. */
    public static final double EP_PERCENT = 7.0;
    public static final int COOLDOWN_SECONDS = 60;

    /**
     * Highest rune count ever placed. activate resumes from this even when no crown is worn. For
     * example, with 4 stored and the crown lost, the next activation forges a crown with 5 runes.
     */
    private static final String COUNT = "fate_beast_crowns";
    /**
     * Registry id of the resistance skill this skill itself learned for the entity; it stays blank
     * while none is granted, so skills learned otherwise are never forgotten.
     */
    private static final String GRANTED = "fate_beast_crowns_granted";
    /**
     * One fixed id for both adding and removing the regen modifier, so at most one copy is ever
     * applied.
     */
    private static final ResourceLocation REGEN_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "beast_crown_regen");

    public SevenCrownsOfTheBeastSkill() {
        super("seven_crowns_of_the_beast", Skill.SkillType.INTRINSIC);
    }

    /** Runes in the worn Beast Crown, or 0 if none is worn or the skill is missing. */
    public static int crowns(LivingEntity entity) {
        // Both a worn crown and the skill itself are required, so a crown worn by an entity
        // without the skill yields 0 and no bonuses.
        ItemStack head = entity.getItemBySlot(EquipmentSlot.HEAD);
        if (!(head.getItem() instanceof BeastCrownItem)) return 0;
        if (SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.SEVEN_CROWNS_OF_THE_BEAST.get()).isEmpty()) {
            return 0;
        }
        return BeastCrownItem.crowns(head);
    }

    /** 0 below {@code needed} runes, {@code low} from there up to 6 runes, {@code high} at all 7. */
    private static double tier(int crowns, int needed, double low, double high) {
        // Example: tier(3, 2, 0.07, 0.50) = 0.07; tier(7, 2, 0.07, 0.50) = 0.50. Any count of 7 or
        // more gets the high value.
        if (crowns < needed) return 0.0;
        return crowns >= 7 ? high : low;
    }

    /** Luck rank the crown grants: {@code EX} at 7 runes, {@code B} below, none without runes. */
    public static FateLuck.Rank luck(LivingEntity entity) {
        int c = crowns(entity);
        // Counts of 0 or below give no rank (null), not rank B.
        return c <= 0 ? null : (c >= 7 ? FateLuck.Rank.EX : FateLuck.Rank.B);
    }

    // Tiered payoffs by rune count: a low value from each threshold, a high value at all 7 runes.

    public static double slayer(LivingEntity entity) {
        return tier(crowns(entity), 2, 0.07, 0.50); // +7% from 2 runes, +50% at 7
    }

    public static double crit(LivingEntity entity) {
        return tier(crowns(entity), 3, 7.0, 25.0); // +7 from 3 runes, +25 at 7
    }

    public static double pierce(LivingEntity entity) {
        return tier(crowns(entity), 5, 0.07, 0.25); // +7% from 5 runes, +25% at 7
    }

    public static double healing(LivingEntity entity) {
        return tier(crowns(entity), 6, 0.07, 0.25); // +7% from 6 runes, +25% at 7
    }

    @Override
    protected void activate(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode) {
        ItemStack head = entity.getItemBySlot(EquipmentSlot.HEAD);
        int worn = head.getItem() instanceof BeastCrownItem ? BeastCrownItem.crowns(head) : 0;
        // The larger of the worn runes and the stored count wins, so removing or swapping the
        // crown never lowers progress.
        int count = Math.max(worn, instance.getOrCreateTag().getInt(COUNT));
        // A full crown is checked before energy, so no EP is checked, no cooldown starts and no
        // mastery is earned.
        if (worn >= 7) {
            message(entity, "fate_tensura_addon.skill.seven_crowns_of_the_beast.complete", ChatFormatting.GOLD);
            return;
        }
        // Cost is 7% of max EP. For example, 700 at 10,000 max EP. When out of energy, neither the
        // count nor the cooldown changes.
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, EnergyHelper.getMaxEP(entity) * EP_PERCENT / 100.0)) {
            return; // out of energy: place no rune
        }
        // Capped at 7: a stored 7 with no crown worn re-forges a full crown instead of an 8.
        count = Math.min(7, count + 1);

        // Work off the worn crown if any; otherwise forge one and set it on the head
        // (displacing whatever was there into the inventory or, if full, at the feet).
        ItemStack crown = worn > 0 ? head : new ItemStack(Fate_tensura_addon.BEAST_CROWN.get());
        BeastCrownItem.setCrowns(crown, count);
        // A worn crown with 0 runes counts as none, so it is displaced and replaced by a new one.
        if (worn == 0) {
            // Only players try the inventory. Other entities, and players whose inventory is full,
            // drop the old headgear at their feet.
            if (!head.isEmpty() && !(entity instanceof Player p && p.getInventory().add(head))) {
                entity.spawnAtLocation(head);
            }
            entity.setItemSlot(EquipmentSlot.HEAD, crown);
        }
        // Stored after the crown is set, so the tag and the crown agree on the new count.
        instance.getOrCreateTag().putInt(COUNT, count);
        // Cooldown starts only when a rune was actually placed.
        instance.setCoolDown(COOLDOWN_SECONDS, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();

        level.sendParticles(new DustParticleOptions(new Vector3f(1.0F, 0.8F, 0.2F), 1.4F),
                entity.getX(), entity.getEyeY() + 0.5, entity.getZ(), 30, 0.4, 0.2, 0.4, 0.0);
        level.sendParticles(ParticleTypes.FLAME,
                entity.getX(), entity.getEyeY() + 0.4, entity.getZ(), 12, 0.3, 0.1, 0.3, 0.01);
        level.playSound(null, entity.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 0.7F, 1.5F);
        level.playSound(null, entity.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.5F, 0.7F);
        message(entity, "fate_tensura_addon.skill.seven_crowns_of_the_beast.forged", ChatFormatting.GOLD,
                count, 7);
    }

    /** Always ticks: applies the 7-rune regen bonus and grants the rune-gated resistance skills. */
    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Attribute and skill changes are made on the server only.
        if (entity.level().isClientSide()) return;
        int c = crowns(entity);

        // At 7 runes: +7% magicule regeneration multiplier.
        AttributeInstance regen = entity.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER);
        if (regen != null) {
            if (c >= 7) {
                // Re-applied every tick under the same id, so it never stacks.
                // ADD_MULTIPLIED_TOTAL 0.07 scales the final value by 1.07.
                regen.addOrUpdateTransientModifier(new AttributeModifier(
                        REGEN_ID, 0.07, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            } else {
                // Losing the 7th rune or taking the crown off removes the bonus on the next tick.
                regen.removeModifier(REGEN_ID);
            }
        }

        // Thresholds: 0–3 runes grant nothing, 4–6 grant Resistance, and 7 or more grant
        // Nullification. Moving between bands swaps the granted skill through grant.
        grant(instance, entity, c < 4 ? null
                : c >= 7 ? ResistanceSkills.ABNORMAL_CONDITION_NULLIFICATION.get()
                : ResistanceSkills.ABNORMAL_CONDITION_RESISTANCE.get());
    }

    /** Revokes the granted skill, clears the regen bonus and removes every Beast Crown. */
    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // Passing null forgets only the skill this skill granted and clears the record.
        grant(instance, entity, null);
        AttributeInstance regen = entity.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER);
        if (regen != null) regen.removeModifier(REGEN_ID);

        // Remove the crown from the head slot, the inventory and the crafting grid.
        if (entity.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof BeastCrownItem) {
            entity.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        }
        if (entity instanceof Player p) {
            // A count of -1 removes every match, and the crafting grid is searched too, so no
            // crown is left in the 2x2 grid.
            p.getInventory().clearOrCountMatchingItems(
                    s -> s.getItem() instanceof BeastCrownItem, -1, p.inventoryMenu.getCraftSlots());
        }
    }

    /** Learns {@code wanted} in place of the previously granted skill, tracking the granted id in the tag. */
    private static void grant(ManasSkillInstance instance, LivingEntity entity, ManasSkill wanted) {
        CompoundTag tag = instance.getOrCreateTag();
        String granted = tag.getString(GRANTED);
        String wantedId = wanted == null ? "" : String.valueOf(wanted.getRegistryName());
        // Nothing changed: the per-tick call costs only a tag read.
        if (granted.equals(wantedId)) return;

        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // A skill the entity already has, learned some other way, is neither learned again nor
        // recorded, so a later downgrade will not forget it.
        if (granted.isEmpty() && wanted != null && skills.getSkill(wanted).isPresent()) {
            return; // already known without being granted: leave it untouched
        }

        if (!granted.isEmpty()) {
            // Only forget the one we granted, never a skill learned otherwise.
            ManasSkill old = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(granted));
            // If the recorded id no longer resolves, the record is simply cleared.
            if (old != null) skills.forgetSkill(old);
        }
        String now = "";
        // Recorded only if actually learned. On failure the record stays blank and the next tick
        // tries again.
        if (wanted != null && skills.getSkill(wanted).isEmpty() && skills.learnSkill(wanted)) {
            now = wantedId;
        }
        tag.putString(GRANTED, now);
        instance.markDirty();
    }
}
