/*
 * Sets the parameters of the shared Sword of Promised Victory skill base for the Excalibur Morgan
 * variant. Compared with SwordOfPromisedVictorySkill, it needs half the hold time (20 ticks
 * against 40) and costs twice the magicules to fire (400,000 against 200,000). It also reports
 * that it does not use seals, requires Excalibur Morgan instead of Excalibur, and reports itself
 * as corrupted.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.altria;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.joml.Vector3f;

public class ExcaliburMorganSwordOfPromisedVictorySkill extends AbstractSwordOfPromisedVictorySkill {

    @Override
    protected int getMinHoldTicks() {
        return 20;
    }

    @Override
    protected double getMagiculeFireCost() {
        return 400_000.0;
    }

    @Override
    protected boolean usesSeals() {
        return false;
    }

    @Override
    protected Item getRequiredSwordItem() {
        return Fate_tensura_addon.EXCALIBUR_MORGAN_ITEM.get();
    }

    @Override
    protected Vector3f getBeamColor() {
        // Beam colour as red, green and blue components in the 0 to 1 range, each lower than the
        // regular variant's.
        return new Vector3f(0.32f, 0.02f, 0.08f);
    }

    @Override
    protected boolean isCorrupted() {
        return true;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/excalibur_morgan_sword_of_promised_victory.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.excalibur_morgan_sword_of_promised_victory");
    }

    public MutableComponent getColoredName() {
        // Styles the translated name with the chat formatting of this skill's type.
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.excalibur_morgan_sword_of_promised_victory.description");
    }
}
