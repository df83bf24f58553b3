// Stand-in for Tensura's IElementalSpirit: a spirit of one element and level.
package io.github.manasmods.tensura.entity.template.subclass;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;

public interface IElementalSpirit {
    Element getElemental();

    SpiritualMagic.SpiritLevel getSpiritLevel();
}
