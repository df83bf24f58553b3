/*
 * One ability instance per fae lineage string, which sets its tier, mode count and mode ids.
 * Membership in FaeGifts.USED splits the behavior. Lineages outside USED can be toggled and only
 * post action-bar messages when switched on or off. USED lineages cannot be toggled and work
 * through cast: a per-mode cooldown check, FaeGifts.canUse, an energy check against
 * FaeGifts.activeCost, then FaeGifts.use, with cooldown and mastery applied only when use
 * succeeds.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.fae.FaeGifts;

/**
 * A Fae Gift lineage as an ability. Gifts not in {@link FaeGifts#USED} are toggled;
 * used gifts are cast, with a cooldown per mode.
 */
public class FaeGiftSkill extends Magecraft {

    /**
     * Set once in the constructor and compared as a plain string against fixed lineage ids.
     */
    private final String lineage;

    public FaeGiftSkill(String lineage) {
        this.lineage = lineage;
    }

    public String lineage() {
        return lineage;
    }

    /**
     * Looked up in FaeGifts.USED on every call rather than cached.
     */
    private boolean used() {
        return FaeGifts.USED.contains(lineage);
    }

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.SUMMONING;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return switch (lineage) {
            // These four lineages are GREATER and all others MEDIUM; the mode argument is ignored.
            case "voice_of_the_wind", "lungs_of_the_planet", "overlord", "secret_of_the_earth" -> FateMagicTier.GREATER;
            default -> FateMagicTier.MEDIUM;
        };
    }

    @Override
    public boolean isInnate() {
        return true;   // a lineage you were born into
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0D;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Only voice_of_the_wind has several modes, one per FaeGifts.VOICE entry; every other
        // lineage has exactly one.
        return lineage.equals("voice_of_the_wind") ? FaeGifts.VOICE.length : 1;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // With a single mode, floorMod(1, 1) = 0, so cycling always stays on mode 0.
        int n = getModes(instance);
        return Math.floorMod(mode + (reverse ? -1 : 1), n);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Voice modes take their ids from FaeGifts.VOICE, while other lineages use the inherited
        // id.
        return lineage.equals("voice_of_the_wind")
                ? "gift_voice_of_the_wind." + FaeGifts.VOICE[Math.floorMod(mode, FaeGifts.VOICE.length)]
                : super.getModeId(instance, mode);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return !used();   // used gifts are cast, not toggled
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        MagecraftHelper.actionBar(entity,
                Component.translatable("fate_tensura_addon.fae.gift_on", getName())
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        MagecraftHelper.actionBar(entity,
                Component.translatable("fate_tensura_addon.fae.gift_off", getName())
                        .withStyle(ChatFormatting.GRAY));
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Lineages outside USED are toggle-only, so cast does nothing for them.
        if (!used() || !(entity instanceof ServerPlayer player)) return;
        // The cooldown is stored per mode, so each voice mode counts down on its own.
        if (instance.onCoolDown(mode)) {
            MagecraftHelper.actionBar(player,
                    Component.translatable("fate_tensura_addon.fae.gift_cooldown").withStyle(ChatFormatting.GRAY));
            return;
        }
        // mastery as a fraction of max mastery, clamped to [0, 1]
        double mastery = Math.max(0D, Math.min(1D, instance.getMastery() / Math.max(1D, getMaxMastery())));
        if (!FaeGifts.canUse(player, lineage, mode, instance.isMastered(player))) return;
        // Energy is tested against FaeGifts.activeCost for this lineage and mode, since
        // baseMagiculeCost is zero here.
        if (EnergyHelper.isOutOfEnergy(player, 0D, FaeGifts.activeCost(lineage, mode))) return;
        // Cooldown length comes from FaeGifts in seconds, and both it and the mastery point apply
        // only when use returns true.
        if (FaeGifts.use(player, lineage, mastery, mode)) {
            instance.setCoolDown(FaeGifts.cooldownSeconds(lineage, mode), mode);
            addMasteryPoint(instance, player);
        }
    }
}
