package org.cyvitix.fate_tensura_addon.ability.magecraft;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;

/**
 * Magic Crest — an innate magecraft of a magus family that records the best mastery its
 * holder has reached in each non-innate magecraft. Casting it records and lists the contents.
 */
public class MagicCrestSkill extends Magecraft {

    /** The per-skill NBT compound holding {@code {magecraft_id: mastery}} — the stored crest contents. */
    public static final String STORED = "fate_crest_stored";

    private final MagusFamily family;

    public MagicCrestSkill(MagusFamily family) {
        this.family = family;
    }

    public MagusFamily family() {
        return family;
    }

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.ALCHEMY;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.GREATER;
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    // --- inspect ------------------------------------------------------

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity caster, int mode) {
        // Client side and non-player casters do nothing.
        if (caster.level().isClientSide() || !(caster instanceof Player player)) return;

        // Record the caster's current magecraft masteries into this crest.
        record(player, instance);

        // Read after record, so the list includes the caster's current masteries.
        CompoundTag stored = instance.getOrCreateTag().getCompound(STORED);
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.magecraft.crest.header", family.displayName()
        ).withStyle(ChatFormatting.GOLD), false);
        if (stored.isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.magecraft.crest.empty"
            ).withStyle(ChatFormatting.GRAY), false);
            return;
        }

        for (String key : stored.getAllKeys()) {
            // Keys whose skill is no longer registered or not a magecraft are skipped without a
            // line.
            ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(key));
            if (!(skill instanceof Magecraft magecraft)) continue;
            MutableComponent name = magecraft.getColoredName();
            // Mastery shown against the magecraft's own maximum mastery.
            int pct = (int) Math.round(100.0 * stored.getDouble(key) / Math.max(1, magecraft.getMaxMastery()));
            player.displayClientMessage(Component.literal(" - ")
                    .append(name != null ? name : Component.literal(key))
                    .append(Component.literal(" (" + pct + "%)").withStyle(ChatFormatting.GRAY)), false);
        }
    }

    /**
     * Re-stamp this crest with every non-innate magecraft the entity has learned, keyed by skill
     * id. The stored mastery is the best the entity has held, so a later lower mastery never
     * overwrites it. Returns whether anything changed.
     */
    public static boolean record(LivingEntity entity, ManasSkillInstance crest) {
        CompoundTag stored = crest.getOrCreateTag().getCompound(STORED);
        boolean changed = false;
        for (ManasSkillInstance skill : SkillAPI.getSkillsFrom(entity).getLearnedSkills()) {
            // Only non-innate magecraft with a non-negative mastery is recorded.
            if (!(skill.getSkill() instanceof Magecraft magecraft)
                    || magecraft.isInnate() || skill.getMastery() < 0) continue;
            String key = String.valueOf(skill.getSkillId());
            // A stored value equal to or above the current mastery is kept; only a strict
            // improvement is written.
            if (stored.contains(key) && !(stored.getDouble(key) < skill.getMastery())) continue;
            stored.putDouble(key, skill.getMastery());
            changed = true;
        }
        if (changed) {
            // Put back explicitly, since the compound read above may be a fresh one not yet held
            // in the tag.
            crest.getOrCreateTag().put(STORED, stored);
            // Marked dirty only when something changed.
            crest.markDirty();
        }
        return changed;
    }
}
