/*
 * Binds the living entity the caster aims at, up to 16 blocks away, to the caster as a familiar
 * through Familiars, and does so only on the server. The cast runs a fixed chain of checks, and
 * each failed check ends it before any MP is spent: a valid beast target, not already the
 * caster's, no permanent owner, and EP under the caster's magicule limit. Only after all of these
 * pass is the health-scaled MP cost checked, the bind made and the cooldown and mastery applied.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.summoning.Familiars;

/**
 * 調伏 (Taming) — a Summoning magecraft: the demonic beast you are looking at becomes your
 * {@link Familiars familiar}, at an MP cost that scales with its max health.
 */
public class BeastDominationSkill extends Magecraft {

    public static final double RANGE = 16.0;
    /**
     * MP charged per point of the target's max health, so a beast with 20 max health starts at 600
     * MP before the multipliers in cast.
     */
    public static final double MP_PER_HEALTH = 30.0;

    @Override public MagecraftCategory category() { return MagecraftCategory.MAGECRAFT; }
    @Override public MagecraftField field() { return MagecraftField.SUMMONING; }
    @Override public FateMagicTier magicTier(int mode) { return FateMagicTier.MEDIUM; }
    /**
     * Zero here because the real price is the health-scaled MP charged inside cast.
     */
    @Override public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 0; }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        if (entity.level().isClientSide() || instance.onCoolDown(mode)) return;
        LivingEntity target = MagecraftHelper.lookTarget(entity, RANGE);
        // The lookup is resolved before any check, so every later test and the bind all act on the
        // whole entity rather than the part that was hit.
        if (target != null && Familiars.whole(target) instanceof LivingEntity whole) target = whole;   // resolve to the whole familiar entity
        if (target == null || !Familiars.demonicBeast(target) || !Familiars.bindable(target)) {
            MagecraftHelper.actionBar(entity, Component.translatable("fate_tensura_addon.familiar.no_beast").withStyle(ChatFormatting.RED));
            return;
        }
        // Returns with no message and no cooldown, so recasting on your own familiar costs
        // nothing.
        if (Familiars.ownedBy(target, entity)) return;  // already yours

        // Beasts with a permanent owner can't be taken.
        UUID existing = TensuraStorages.getExistenceFrom(target).getPermanentOwner();
        if (existing != null) {
            MagecraftHelper.actionBar(entity, Component.translatable("fate_tensura_addon.familiar.owned", target.getDisplayName()).withStyle(ChatFormatting.RED));
            return;
        }

        // A beast whose EP exceeds this share of your max magicules can't be dominated.
        // Halved unless the target is Dazed for you.
        double keenness = Familiars.dazedFor(target, entity) ? 1.0 : 0.5;
        // With 10000 max magicules the limit is 5000, so a beast with 6000 EP is refused unless it
        // is Dazed for you, which lifts the limit to 10000.
        if (TensuraStorages.getExistenceFrom(target).getEP() > EnergyHelper.getMaxMagicule(entity) * keenness) {
            MagecraftHelper.actionBar(entity, Component.translatable("fate_tensura_addon.familiar.too_strong", target.getDisplayName()).withStyle(ChatFormatting.RED));
            return;
        }

        // Example: 20 max health × 30 = 600, then scaled by the caster's affinity multiplier and
        // castle discount, so 600 MP when both are 1.0.
        double mpCost = target.getMaxHealth() * MP_PER_HEALTH * affinity(entity).costMultiplier * castleDiscount(entity);
        // The energy check comes before the bind, so a caster who can't pay leaves the beast
        // unbound and the skill off cooldown.
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, mpCost)) return;

        Familiars.bind(target, entity);
        MagecraftHelper.actionBar(entity, Component.translatable("fate_tensura_addon.familiar.dominated", target.getDisplayName()).withStyle(ChatFormatting.GREEN));
        // Cooldown and mastery are granted only on a successful bind.
        instance.setCoolDown(2, mode);
        addMasteryPoint(instance, entity, 2D);
    }
}
