package org.cyvitix.fate_tensura_addon.ability.magecraft;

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
 * Projection — a 4-mode magecraft whose modes are weapon slots.
 *
 * <p>Each mode owns a weapon (set in the slot menu), the keybind cycles them, and a press
 * projects that mode's weapon. The projection itself is done by {@link Projection}.
 */
public class ProjectionSkill extends Magecraft {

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
        return FateMagicTier.LESSER;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 4;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Same wrap as forward cycling, kept non-negative: reversing from 0 gives 3.
        return reverse ? (mode + 4 - 1) % 4 : (mode + 1) % 4;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // All slots share one id; slots are told apart through getModeName.
        return "projection.slot";
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        String id = Projection.slot(instance, mode);
        // An empty slot shows the "none" text rather than an item lookup.
        Component item = id.isEmpty()
                ? Component.translatable("fate_tensura_addon.projection.none")
                : BuiltInRegistries.ITEM
                .get(ResourceLocation.parse(id)).getDescription();
        // Slots are shown as 1 to 4.
        return Component.translatable("fate_tensura_addon.projection.slot", mode + 1, item);
    }

    // Shift+key opens the weapon-slot screen (server side); a plain key casts the mode.
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Checked before super, so a sneaking press never casts; on the client side it simply
        // returns.
        if (entity.isShiftKeyDown()) {
            if (entity instanceof ServerPlayer player) {
                ProjectionMenu.open(player, instance);
            }
            return;
        }
        super.onPressed(instance, entity, keyNumber, mode);
    }

    // While sneaking the key opens the menu, so holding or releasing it does not cast.
    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Short-circuits, so super.onHeld is not called while sneaking.
        return !entity.isShiftKeyDown() && super.onHeld(instance, entity, heldTicks, mode);
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (!entity.isShiftKeyDown()) super.onRelease(instance, entity, heldTicks, keyNumber, mode);
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Non-player casters do nothing; the slot's weapon id is passed on as stored, empty or
        // not.
        if (entity instanceof ServerPlayer player) {
            String weapon = Projection.slot(instance, mode);
            Projection.project(player, instance, weapon);
        }
    }
}
