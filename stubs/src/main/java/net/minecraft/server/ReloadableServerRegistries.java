// Stand-in for Minecraft's ReloadableServerRegistries: the data-pack registries a server reloads (loot tables here,
// with NeoForge's global loot modifiers).
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    /** Read access to the reloadable registries. */
    public static class Holder {
        private static final ResourceLocation MODIFIER_LIST = ResourceLocation.fromNamespaceAndPath("neoforge", "loot_modifiers/global_loot_modifiers.json");

        private final RegistryAccess registries;
        private final List<IGlobalLootModifier> lootModifiers = new ArrayList<>();

        public Holder(RegistryAccess registries) {
            this.registries = registries;
        }

        /**
         * Loads the data-pack loot, as the host does at start: every data/<ns>/loot_table/<id>.json becomes
         * the table ns:id (posted in a LootTableLoadEvent, whose handlers may add pools), then each entry of
         * neoforge:loot_modifiers/global_loot_modifiers.json, a modifier id ns:id, is read from
         * data/<ns>/loot_modifiers/<id>.json and decoded by the registered codec its "type" names. The
         * registries are shared by the whole process, so a table id already registered keeps its table.
         */
        public void load(ResourceManager resources) {
            Registry<LootTable> tables = registries.registryOrThrow(Registries.LOOT_TABLE);
            resources.listResources("loot_table", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
                String path = file.getPath();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                        path.substring("loot_table/".length(), path.length() - ".json".length()));
                if (!tables.containsKey(id)) register(tables, id, LootTable.fromJson(readJson(file, resource)));
            });
            resources.getResource(MODIFIER_LIST).ifPresent(list -> {
                Registry<MapCodec<? extends IGlobalLootModifier>> codecs = BuiltInRegistries.registry(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
                for (JsonElement entry : readJson(MODIFIER_LIST, list).getAsJsonArray("entries")) {
                    ResourceLocation id = ResourceLocation.parse(entry.getAsString());
                    ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "loot_modifiers/" + id.getPath() + ".json");
                    JsonObject json = readJson(file, resources.getResource(file)
                            .orElseThrow(() -> new IllegalStateException("No loot modifier file for " + id)));
                    MapCodec<? extends IGlobalLootModifier> codec = codecs.get(ResourceLocation.parse(json.get("type").getAsString()));
                    if (codec == null) throw new IllegalStateException("Unknown loot modifier type " + json.get("type") + " in " + file);
                    DataResult<? extends IGlobalLootModifier> decoded = codec.codec().parse(JsonOps.INSTANCE, json);
                    lootModifiers.add(decoded.result().orElseThrow(() -> new IllegalStateException("Cannot decode " + file + ": " + decoded.message())));
                }
            });
        }

        /**
         * The loot table under a key. A key with no data file gets its table on first use, posted in a
         * LootTableLoadEvent like a loaded one: for blocks/<id> of a block with an item, one roll of that
         * item (the stand-in ships no vanilla block tables; most of them drop the block itself), else empty.
         */
        public synchronized LootTable getLootTable(ResourceKey<LootTable> key) {
            Registry<LootTable> tables = registries.registryOrThrow(Registries.LOOT_TABLE);
            LootTable table = tables.get(key);
            return table != null ? table : register(tables, key.location(), new LootTable(selfDrop(key.location())));
        }

        /** The loot after each global loot modifier in turn, as every roll gets it. */
        public ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> loot, LootContext context) {
            for (IGlobalLootModifier modifier : lootModifiers) loot = modifier.apply(loot, context);
            return loot;
        }

        private static LootTable register(Registry<LootTable> tables, ResourceLocation id, LootTable table) {
            NeoForge.EVENT_BUS.post(new LootTableLoadEvent(id, table));
            return Registry.register(tables, id, table);
        }

        private static List<LootPool> selfDrop(ResourceLocation id) {
            if (!id.getPath().startsWith("blocks/")) return List.of();
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath().substring("blocks/".length())));
            if (block == null || block.asItem() == Items.AIR) return List.of();
            return List.of(LootPool.lootPool().add(LootItem.lootTableItem(block)).build());
        }

        private static JsonObject readJson(ResourceLocation file, Resource resource) {
            try (Reader reader = resource.openAsReader()) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + file, e);
            }
        }
    }
}
