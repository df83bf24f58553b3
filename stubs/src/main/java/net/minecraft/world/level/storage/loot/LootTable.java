// Stand-in for Minecraft's LootTable: pools of weighted entries, read from a data file, rolled for a loot context.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.SetCustomDataFunction;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    public LootTable(List<LootPool> pools) {
        this.pools.addAll(pools);
    }

    /** Neoforge hook: adds a pool to a loaded table. */
    public void addPool(LootPool pool) { pools.add(pool); }

    /** Rolls every pool, handing each yielded stack to output as it is. */
    public void getRandomItemsRaw(LootContext context, Consumer<ItemStack> output) {
        for (LootPool pool : pools) pool.addRandomItems(output, context);
    }

    /** Rolls the table (stacks split to their size), then passes the loot through the server's global loot modifiers. */
    public ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        getRandomItemsRaw(context, createStackSplitter(context.getLevel(), loot::add));
        return context.getLevel().getServer().reloadableRegistries().modifyLoot(loot, context);
    }

    /** Puts the rolled loot into random empty slots of the container; loot that finds no empty slot is lost. */
    public void fill(Container container, LootContext context) {
        List<Integer> free = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) if (container.getItem(slot).isEmpty()) free.add(slot);
        for (ItemStack stack : getRandomItems(context)) {
            if (free.isEmpty()) return;
            container.setItem(free.remove(context.getRandom().nextInt(free.size())), stack);
        }
    }

    /** Wraps output so stacks larger than their item allows arrive split into full stacks. */
    public static Consumer<ItemStack> createStackSplitter(ServerLevel level, Consumer<ItemStack> output) {
        return stack -> {
            if (stack.getCount() <= stack.getMaxStackSize()) {
                output.accept(stack);
                return;
            }
            int left = stack.getCount();
            while (left > 0) {
                ItemStack part = stack.copyWithCount(Math.min(stack.getMaxStackSize(), left));
                left -= part.getCount();
                output.accept(part);
            }
        };
    }

    /**
     * A table as its data file describes it: "pools", each with "rolls" and "entries"; an entry is a
     * minecraft:item ("name", "functions": minecraft:set_custom_data); a number is a constant or
     * minecraft:uniform ("min", "max"). Anything else (weights and conditions included) is an error,
     * not skipped.
     */
    public static LootTable fromJson(JsonObject json) {
        List<LootPool> pools = new ArrayList<>();
        for (JsonElement p : json.getAsJsonArray("pools")) {
            JsonObject pool = p.getAsJsonObject();
            unsupported(pool, "conditions", "functions");
            LootPool.Builder builder = LootPool.lootPool().setRolls(number(pool.get("rolls")));
            for (JsonElement e : pool.getAsJsonArray("entries")) builder.add(entry(e.getAsJsonObject()));
            pools.add(builder.build());
        }
        return new LootTable(pools);
    }

    private static LootPoolSingletonContainer.Builder entry(JsonObject json) {
        unsupported(json, "conditions", "weight", "quality");
        if (!json.get("type").getAsString().equals("minecraft:item")) throw new IllegalStateException("Unsupported loot entry " + json);
        ResourceLocation id = ResourceLocation.parse(json.get("name").getAsString());
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalStateException("Unknown item " + id);
        LootPoolSingletonContainer.Builder entry = LootItem.lootTableItem(BuiltInRegistries.ITEM.get(id));
        if (json.has("functions")) for (JsonElement f : json.getAsJsonArray("functions")) {
            JsonObject function = f.getAsJsonObject();
            unsupported(function, "conditions");
            if (!function.get("function").getAsString().equals("minecraft:set_custom_data"))
                throw new IllegalStateException("Unsupported loot function " + function);
            entry.apply(SetCustomDataFunction.setCustomData(compound(function.getAsJsonObject("tag"))));
        }
        return entry;
    }

    private static NumberProvider number(JsonElement json) {
        if (json.isJsonPrimitive()) return ConstantValue.exactly(json.getAsFloat());
        JsonObject object = json.getAsJsonObject();
        String type = object.has("type") ? object.get("type").getAsString() : "minecraft:uniform";
        if (!type.equals("minecraft:uniform")) throw new IllegalStateException("Unsupported number provider " + type);
        return UniformGenerator.between(object.get("min").getAsFloat(), object.get("max").getAsFloat());
    }

    /** A tag written as a JSON object of string values. */
    private static CompoundTag compound(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (!e.getValue().isJsonPrimitive() || !e.getValue().getAsJsonPrimitive().isString())
                throw new IllegalStateException("Unsupported tag value " + e.getValue());
            tag.putString(e.getKey(), e.getValue().getAsString());
        }
        return tag;
    }

    private static void unsupported(JsonObject json, String... keys) {
        for (String key : keys) if (json.has(key)) throw new IllegalStateException("Unsupported loot " + key + " in " + json);
    }
}
