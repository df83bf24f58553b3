/*
 * Breaks bounded fields near where a player is looking: a block ray of up to 24 blocks gives the
 * point, and each field in the level that contains it, or whose centre block lies within REACH of
 * it, is collected. If nothing is found, the player is told so and the method returns before any
 * energy check or cooldown. Otherwise, after the energy check and cooldown, each found field whose
 * tier ordinal is not above the caster's magic tier is removed; the rest are counted as held, and
 * both counts are reported. Only players can cast it.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedField;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedFields;
import org.cyvitix.fate_tensura_addon.network.BoundedFieldPayloads;

/**
 * Field destruction. Breaks every bounded field that contains the looked-at point or whose
 * centre lies within reach of it, sparing fields of a higher tier than the caster's magic.
 * The player is told how many fields broke and how many held.
 */
public class FieldDestructionSkill extends TohsakaMagecraft {

    /**
     * Length of the look ray that picks the point.
     */
    public static final double RANGE = 24.0;
    /**
     * Distance from the point to a field's centre within which that field is also caught, compared
     * squared (9) in the search.
     */
    public static final double REACH = 3.0;

    public FieldDestructionSkill() {
        super(MagecraftField.PROTECTION, FateMagicTier.MEDIUM, 600.0);
    }

    @Override
    public Set<MagecraftField> extraTypes() {
        // Counts the skill as bounded-field magecraft as well as the protection field given to the
        // parent.
        return Set.of(MagecraftField.BOUNDED_FIELD);
    }

    @Override
    protected int castTicks() {
        return 30;
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity wielder, int mode) {
        if (!(wielder.level() instanceof ServerLevel level) || !(wielder instanceof Player player)) {
            return;
        }
        var eye = wielder.getEyePosition();
        // The ray stops at block colliders only, so entities and fluids in the way do not shorten
        // it.
        Vec3 at = level.clip(new ClipContext(eye, eye.add(wielder.getLookAngle().scale(RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, wielder)).getLocation();

        List<BoundedField> found = new ArrayList<>();
        for (BoundedField field : BoundedFields.in(level)) {
            // The centre is a block position, so the distance is measured from the middle of that
            // block.
            if (field.contains(at)
                    || Vec3.atCenterOf(field.center).distanceToSqr(at) <= REACH * REACH) {
                found.add(field);
            }
        }
        // Finding nothing costs no energy and sets no cooldown.
        if (found.isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.tohsaka.no_field").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(wielder, instance, mode)) {
            return;
        }
        instance.setCoolDown(6, mode);

        var strength = magicTier(wielder, mode);
        int broken = 0;
        int held = 0;
        for (BoundedField field : found) {
            // Relies on the declaration order of FateMagicTier; a field of equal tier breaks, and
            // only a strictly higher one holds.
            if (field.type.tier.ordinal() > strength.ordinal()) {
                held++;
                continue;
            }
            BoundedFieldPayloads.pulse(level, Vec3.atCenterOf(field.center), field.radius,
                    0x00FFFFFF); // dissolve in white
            // Removal iterates the separate found list, so the level's field collection is not
            // being looped over while it changes.
            BoundedFields.remove(level, field);
            broken++;
        }
        if (broken > 0) {
            level.playSound(null, at.x, at.y, at.z, SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.4F, 0.6F);
        }
        // Example: two fields found, one of them above the caster's tier, gives "1 broken, 1 held"
        // in yellow; with none held, the message is green.
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.tohsaka.fields_broken", broken, held)
                .withStyle(held > 0 ? ChatFormatting.YELLOW : ChatFormatting.GREEN), true);
        // Mastery is only earned when at least one field actually broke.
        if (broken > 0) {
            instance.addMasteryPoint(wielder);
        }
    }
}
