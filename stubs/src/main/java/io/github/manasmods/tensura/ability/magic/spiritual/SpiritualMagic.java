// Stand-in for Tensura's SpiritualMagic: magic borrowed from an elemental spirit of some level.
package io.github.manasmods.tensura.ability.magic.spiritual;

import io.github.manasmods.tensura.ability.magic.Magic;
import java.util.Locale;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public abstract class SpiritualMagic extends Magic {
    public enum SpiritLevel {
        LESSER(1), MEDIUM(2), GREATER(3), LORD(4);

        private final int id;

        SpiritLevel(int id) {
            this.id = id;
        }

        public int getId() { return id; }

        public MutableComponent getName() {
            return Component.translatable("tensura.spirit_level." + name().toLowerCase(Locale.ROOT));
        }
    }
}
