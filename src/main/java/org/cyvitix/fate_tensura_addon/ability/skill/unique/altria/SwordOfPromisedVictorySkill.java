/*
 * Sets the parameters of the shared Sword of Promised Victory skill base for the regular
 * Excalibur: a 40-tick minimum hold, a 200,000 magicule firing cost, use of the seal count,
 * Excalibur as the required sword and an uncorrupted flag.
 * ExcaliburMorganSwordOfPromisedVictorySkill is its counterpart: it halves the hold time, doubles
 * the cost and turns seals off.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.altria;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.joml.Vector3f;

public class SwordOfPromisedVictorySkill extends AbstractSwordOfPromisedVictorySkill {

    @Override
    protected int getMinHoldTicks() {
        return 40;
    }

    @Override
    protected double getMagiculeFireCost() {
        return 200_000.0;
    }

    @Override
    protected boolean usesSeals() {
        // Of the two variants, only this one reports using seals.
        return true;
    }

    @Override
    protected Item getRequiredSwordItem() {
        return Fate_tensura_addon.EXCALIBUR_ITEM.get();
    }

    @Override
    protected Vector3f getBeamColor() {
        // Colour components in the 0 to 1 range, each higher than the Morgan variant's beam.
        return new Vector3f(1.0f, 0.84f, 0.15f);
    }

    @Override
    protected boolean isCorrupted() {
        return false;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/sword_of_promised_victory.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.sword_of_promised_victory");
    }

    public MutableComponent getColoredName() {
        // Styles the translated name with the chat formatting of this skill's type.
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.sword_of_promised_victory.description");
    }
}
