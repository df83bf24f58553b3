/*
 * Configures the shared Excalibur skill base for the regular sword: Excalibur is its sword and
 * Excalibur Morgan is the one it replaces, the reverse of ExcaliburMorganSkill. Unlike that class,
 * it does not override the per-attack magicule cost, so the base class decides it.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.altria;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;

public class ExcaliburSkill extends AbstractExcaliburSkill {

    @Override
    protected Item getSwordItem() {
        return Fate_tensura_addon.EXCALIBUR_ITEM.get();
    }

    @Override
    protected Item getReplacedSwordItem() {
        return Fate_tensura_addon.EXCALIBUR_MORGAN_ITEM.get();
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/excalibur.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.excalibur");
    }

    /**
     * Styles the translated name with the chat formatting of this skill's type.
     */
    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.excalibur.description");
    }
}
