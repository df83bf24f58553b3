// Stand-in for Tensura's GreaterSpiritEntity: a greater elemental spirit (Ifrit, Undine, Sylphide...).
package io.github.manasmods.tensura.entity.template;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.entity.template.subclass.IElementalSpirit;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class GreaterSpiritEntity extends TensuraTamableEntity implements IElementalSpirit {
    private final Element element;

    public GreaterSpiritEntity(EntityType<? extends TamableAnimal> type, Level level, Element element) {
        super(type, level);
        this.element = element;
    }

    @Override
    public Element getElemental() { return element; }

    @Override
    public SpiritualMagic.SpiritLevel getSpiritLevel() { return SpiritualMagic.SpiritLevel.GREATER; }
}
