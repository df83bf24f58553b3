// Stand-in for Minecraft's ReloadableServerRegistries: the data-pack registries a server reloads (loot tables here).
package net.minecraft.server;

import java.util.ArrayList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    /** Read access to the reloadable registries. */
    public static class Holder {
        private final RegistryAccess registries;

        public Holder(RegistryAccess registries) {
            this.registries = registries;
        }

        /** The loot table under a key; an empty table when there is none (as in the host). */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            LootTable table = registries.registryOrThrow(Registries.LOOT_TABLE).get(key);
            return table != null ? table : new LootTable(new ArrayList<>());
        }
    }
}
