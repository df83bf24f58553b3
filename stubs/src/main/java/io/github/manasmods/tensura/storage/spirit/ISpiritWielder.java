// Stand-in for Tensura's ISpiritWielder: the level of spirit pact a player holds in each element.
package io.github.manasmods.tensura.storage.spirit;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import java.util.EnumMap;
import java.util.Map;

public class ISpiritWielder {
    private final Map<Element, SpiritualMagic.SpiritLevel> levels = new EnumMap<>(Element.class);

    /** The pact level's id, 0 without a pact. */
    public int getSpiritLevelId(Element element) {
        SpiritualMagic.SpiritLevel level = levels.get(element);
        return level == null ? 0 : level.getId();
    }

    /** Sets the pact; true when it changed. */
    public boolean setSpiritLevel(Element element, SpiritualMagic.SpiritLevel level) {
        return levels.put(element, level) != level;
    }

    /** The host syncs a dirty storage to clients; here both sides share it, so nothing is sent. */
    public void markDirty() {
    }
}
