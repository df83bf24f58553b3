/*
 * A four-slot projection magecraft in which the current mode index picks which stored blueprint
 * slot a press uses. getModeName and onPressed both read slots through Projection.slot. Defaults
 * are stocked through Projection.ensureDefaults, server-side when the skill is learned and again
 * on every server press. A press either opens the warehouse menu (Shift held) or projects the
 * selected slot's item.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.emiya;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.emiya.Projection;
import org.cyvitix.fate_tensura_addon.magus.emiya.ProjectionMenu;

/**
 * Emiya's Projection magecraft.
 * The skill carries four mode slots; cycling the mode selects which stored
 * blueprint a press projects.
 *
 * <p>Projection is innate. When the skill is learned, {@link #onLearnSkill}
 * makes sure the default blueprints are stocked.
 */
public class ProjectionEmiyaSkill extends Magecraft {

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.PROJECTION;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.MEDIUM;
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 4;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Adding 4 before subtracting keeps the left operand non-negative, so reversing from mode
        // 0 gives (0+3)%4 = 3 rather than -1; forward from 3 gives 4%4 = 0.
        return reverse ? (mode + 4 - 1) % 4 : (mode + 1) % 4;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Every slot shares one id; slots are told apart only by the name built in getModeName.
        return "projection.slot";
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        String slot = Projection.slot(instance, mode);
        // An empty slot string shows the "none" text; otherwise the slot is parsed as a resource
        // location and looked up in the item registry for its description.
        Component name = slot.isEmpty()
                ? Component.translatable("fate_tensura_addon.projection.none")
                : BuiltInRegistries.ITEM.get(ResourceLocation.parse(slot)).getDescription();
        // Slots are shown one-based, so mode 0 is displayed as slot 1.
        return Component.translatable("fate_tensura_addon.projection.slot", mode + 1, name);
    }

    /** Guarantees the warehouse is stocked once the skill is learned. */
    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        if (!entity.level().isClientSide()) Projection.ensureDefaults(instance, entity);
    }

    /**
     * Projects the selected slot; with Shift held, opens the warehouse instead.
     */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int key, int mode) {
        // Client calls and non-player entities return here without effect.
        if (!(entity instanceof ServerPlayer player)) return;
        // Runs before either branch, so both the warehouse menu and the slot lookup see stocked
        // defaults on every press.
        Projection.ensureDefaults(instance, player);
        if (player.isShiftKeyDown()) {
            ProjectionMenu.open(player, instance);
            return;
        }
        Projection.project(player, instance, Projection.slot(instance, mode));
    }
}
