// Stand-in for NeoForge's DeferredSpawnEggItem: a spawn egg that names its entity type through a
// holder, so it can be made before the type is registered.
package net.neoforged.neoforge.common;

import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.SpawnEggItem;

public class DeferredSpawnEggItem extends SpawnEggItem {
    private final Supplier<? extends EntityType<? extends Mob>> type;

    /** The colours only tint the egg's texture, which the stand-in does not draw. */
    public DeferredSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor,
            Properties props) {
        super(null, props);
        this.type = type;
    }

    /** The type the holder names, looked up when the egg is used. */
    @Override
    protected EntityType<? extends Mob> getDefaultType() {
        return type.get();
    }
}
