/*
 * Configures the shared Excalibur skill base for Excalibur Morgan: that item is its sword and the
 * regular Excalibur is the one it replaces, the mirror of ExcaliburSkill. It also sets a
 * per-attack magicule cost of 50, which ExcaliburSkill leaves to the base class.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.altria;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;

public class ExcaliburMorganSkill extends AbstractExcaliburSkill {

    @Override
    protected Item getSwordItem() {
        return Fate_tensura_addon.EXCALIBUR_MORGAN_ITEM.get();
    }

    @Override
    protected Item getReplacedSwordItem() {
        // The regular Excalibur item, the reverse of the pairing in ExcaliburSkill.
        return Fate_tensura_addon.EXCALIBUR_ITEM.get();
    }

    @Override
    protected double getPerAttackMagiculeCost() {
        return 50.0;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/excalibur_morgan.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.excalibur_morgan");
    }

    /**
     * Styles the translated name with the chat formatting of this skill's type.
     */
    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.excalibur_morgan.description");
    }
}
