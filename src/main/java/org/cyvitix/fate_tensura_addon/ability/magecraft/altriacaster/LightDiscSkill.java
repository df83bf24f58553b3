/*
 * Manages a stock of light discs held by the caster, with the shift key choosing between two
 * paths. With shift, the cast is instant and launches every held disc through
 * BellMagic.launchDiscs, with no energy check; a sound plays if any flew, otherwise the player is
 * told none are held. Without shift, a 6-tick cast adds one disc, refusing at six, paying
 * magicules and storing a damage value scaled by mastery and potency.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;

/**
 * Bell — Light Disc: cast to add a light disc (up to six at once); SHIFT to launch the discs
 * she holds.
 */
public class LightDiscSkill extends BellMagecraft {
    public static final float DAMAGE = 70.0F;

    public LightDiscSkill() {
        super(MagecraftField.LIGHT, FateMagicTier.LESSER, 4000.0);
    }

    @Override
    protected int castTicks(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Shift gives zero cast time so the launch is immediate; adding a disc takes 6 ticks.
        return entity.isShiftKeyDown() ? 0 : 6;   // SHIFT = instant launch, no cast time
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Only the server side acts; on the client the cast does nothing.
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // SHIFT: launch her held discs (no energy cost)
        if (entity.isShiftKeyDown()) {
            // The returned count is how many discs were fired; 0 means she held none.
            int launched = org.cyvitix.fate_tensura_addon.altriacaster.BellMagic.launchDiscs(entity);
            if (launched > 0) {
                level.playSound(null, entity.blockPosition(),
                        net.minecraft.sounds.SoundEvents.TRIDENT_RIPTIDE_1.value(),
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.6F);
            } else {
                org.cyvitix.fate_tensura_addon.magus.MagecraftHelper.actionBar(entity,
                        net.minecraft.network.chat.Component.translatable("fate_tensura_addon.skill.light_disc.none"));
            }
            // Returning here keeps a shift cast from also adding a disc.
            return;
        }
        // Cast: add one more disc, up to six
        if (org.cyvitix.fate_tensura_addon.altriacaster.BellMagic.discs(entity) >= 6) {
            org.cyvitix.fate_tensura_addon.magus.MagecraftHelper.actionBar(entity,
                    net.minecraft.network.chat.Component.translatable("fate_tensura_addon.skill.light_disc.full"));
            return;
        }
        // Only the add path is charged; a failed payment adds no disc and gives no mastery.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return;
        }
        // Damage is fixed when the disc is made: at full mastery and potency 1 it is 70 × 1.5 =
        // 105.
        float discDamage = (float) (DAMAGE * (1 + 0.5 * mastery(instance)) * potency(entity, mode));
        org.cyvitix.fate_tensura_addon.altriacaster.BellMagic.addDisc(entity, instance, discDamage);
        level.playSound(null, entity.blockPosition(), net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.2F, 1.5F);
        // Each added disc grants one mastery point; launching grants none.
        instance.addMasteryPoint(entity);
    }
}
