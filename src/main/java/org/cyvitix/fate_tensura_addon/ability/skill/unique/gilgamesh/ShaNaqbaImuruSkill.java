/*
 * Gives the holder a switchable appraisal state, stored as a boolean in the skill instance's tag,
 * that adds transient modifiers to the analysis level and analysis distance attributes. A plain
 * press on the server flips the flag and applies or removes the modifiers. A sneaking press goes
 * through the toggle path instead, whose hooks only show status messages. The modifiers are
 * refreshed through the static keep method rather than a skill tick, and keep also awards mastery.
 * Forgetting the skill strips the modifiers.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.attribute.TensuraGlobalAttributeIds;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

/**
 * Sha Naqba Imuru. While appraising it grants an analysis-level boost
 * (+32, +40 at mastery) and extra analysis reach of 32.
 *
 * <p>Pressing without sneaking switches appraisal on and off; sneaking toggles the skill.
 */
public class ShaNaqbaImuruSkill extends Skill {

    /**
     * Also the removal threshold: remove only drops an analysis modifier whose amount is at least
     * this value.
     */
    public static final int LEVEL = 32;
    public static final int LEVEL_MASTERED = 40;
    /** Analysis distance added while appraising. */
    public static final int DISTANCE = 32;

    /**
     * The distance modifier has its own id, so removing it leaves other distance modifiers alone.
     * The level modifier instead reuses the shared global analysis id.
     */
    private static final ResourceLocation DISTANCE_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "sha_naqba_imuru_distance");
    /**
     * A missing key reads as false, so a fresh instance starts out not appraising.
     */
    private static final String APPRAISING = "Appraising";

    public ShaNaqbaImuruSkill() {
        super(SkillType.UNIQUE);
    }

    /** Whether the skill is currently toggled on. */
    public static boolean has(LivingEntity entity) {
        // Reports the toggle state, not the appraisal flag. An entity without the skill gives
        // false.
        return SkillAPI.getSkillsFrom(entity).getSkill(NoblePhantasmFateSkill.SHA_NAQBA_IMURU.get())
                .map(ManasSkillInstance::isToggled).orElse(false);
    }

    @Override
    public int getModes(ManasSkillInstance skill) {
        return 1;
    }

    @Override
    public String getModeId(ManasSkillInstance skill, int mode) {
        return "sha_naqba_imuru.appraisal";
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Toggling is allowed only while sneaking, the mirror of onPressed, which ignores sneaking
        // presses.
        return entity.isShiftKeyDown();
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        message(entity, "fate_tensura_addon.sha_naqba_imuru.sight_on", ChatFormatting.GOLD);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        message(entity, "fate_tensura_addon.sha_naqba_imuru.sight_off", ChatFormatting.GRAY);
    }

    @Override
    public void onPressed(ManasSkillInstance skill, LivingEntity entity, int keyNumber, int mode) {
        // Client calls stop here, so the flag and the modifiers change only on the server.
        if (entity.level().isClientSide() || entity.isShiftKeyDown()) return;
        // Inverts the stored flag. The first press sees false and turns appraisal on.
        boolean now = !skill.getOrCreateTag().getBoolean(APPRAISING);
        skill.getOrCreateTag().putBoolean(APPRAISING, now);
        // Flags the instance as changed after its tag was edited.
        skill.markDirty();
        if (now) {
            apply(skill, entity);
            if (entity.level() instanceof ServerLevel server) {
                // A null player means every nearby listener hears the chime, the caster included.
                server.playSound(null, entity.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 1.4F);
            }
            message(entity, "fate_tensura_addon.sha_naqba_imuru.on", ChatFormatting.GOLD);
        } else {
            remove(entity);
            message(entity, "fate_tensura_addon.sha_naqba_imuru.off", ChatFormatting.GRAY);
        }
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false; // modifiers are applied on press and through keep()
    }

    /** Re-applies the modifiers while appraising and grants mastery every 1200 ticks. */
    public static void keep(LivingEntity entity) {
        SkillAPI.getSkillsFrom(entity).getSkill(NoblePhantasmFateSkill.SHA_NAQBA_IMURU.get()).ifPresent(skill -> {
            // When not appraising, nothing is re-applied, so switching off is not undone on the
            // next call.
            if (!skill.getOrCreateTag().getBoolean(APPRAISING)) return;
            apply(skill, entity);
            // Counts the entity's own ticks, so a point is given only if keep runs on an exact
            // multiple, e.g. tick 2400.
            if (entity.tickCount % 1200 == 0) {
                skill.addMasteryPoint(entity);
                skill.markDirty();
            }
        });
    }

    private static void apply(ManasSkillInstance skill, LivingEntity entity) {
        var level = entity.getAttribute(TensuraAttributes.ANALYSIS_LEVEL);
        if (level != null) {
            // Add-or-update replaces any modifier with the same id, so repeated calls never stack.
            // Once mastered, the next call swaps 32 for 40.
            level.addOrUpdateTransientModifier(new AttributeModifier(TensuraGlobalAttributeIds.ANALYSIS,
                    skill.isMastered(entity) ? LEVEL_MASTERED : LEVEL, AttributeModifier.Operation.ADD_VALUE));
        }
        var distance = entity.getAttribute(TensuraAttributes.ANALYSIS_DISTANCE);
        if (distance != null) {
            distance.addOrUpdateTransientModifier(new AttributeModifier(DISTANCE_ID, DISTANCE, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void remove(LivingEntity entity) {
        var level = entity.getAttribute(TensuraAttributes.ANALYSIS_LEVEL);
        var mod = level == null ? null : level.getModifier(TensuraGlobalAttributeIds.ANALYSIS);
        // Another source's smaller modifier under the shared id, e.g. 10, is kept because 10 < 32.
        if (mod != null && mod.amount() >= LEVEL) level.removeModifier(TensuraGlobalAttributeIds.ANALYSIS);
        var distance = entity.getAttribute(TensuraAttributes.ANALYSIS_DISTANCE);
        if (distance != null) distance.removeModifier(DISTANCE_ID);
    }

    private static void message(LivingEntity entity, String key, ChatFormatting colour) {
        if (entity instanceof Player player) {
            // Passing true shows the text above the hotbar rather than in chat.
            player.displayClientMessage(Component.translatable(key).withStyle(colour), true);
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance skill, LivingEntity entity) {
        // Clears the modifiers but leaves the stored appraisal flag as it was.
        remove(entity);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/sha_naqba_imuru.png");
    }

    @Override public MutableComponent getName() { return Component.translatable("fate_tensura_addon.skill.sha_naqba_imuru"); }
    public MutableComponent getColoredName() { return getName().withStyle(getType().getChatFormatting()); }
    @Override public MutableComponent getSkillDescription() { return Component.translatable("fate_tensura_addon.skill.sha_naqba_imuru.description"); }
}
