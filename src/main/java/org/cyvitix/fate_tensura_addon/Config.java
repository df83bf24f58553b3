/*
 * Defines a NeoForge config spec of four entries and copies its values into public statics when
 * the mod bus posts a ModConfigEvent for this spec, turning item ids into Item objects. Until the
 * first load, the statics keep their Java defaults and items stays empty.
 */
package org.cyvitix.fate_tensura_addon;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The common config registered by the mod constructor. The static fields hold the loaded values
 * that commonSetup reads; they are copied from the spec when the config loads.
 */
@EventBusSubscriber(modid = Fate_tensura_addon.MODID, bus = EventBusSubscriber.Bus.MOD)
public class Config {
    /**
     * All entries are defined on this one builder, and SPEC is built after them, so the static
     * fields must stay in this order.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.BooleanValue LOG_DIRT_BLOCK = BUILDER
            .comment("Whether to log the dirt block on common setup")
            .define("logDirtBlock", true);

    private static final ModConfigSpec.IntValue MAGIC_NUMBER = BUILDER
            .comment("A magic number")
            .defineInRange("magicNumber", 42, 0, Integer.MAX_VALUE);

    private static final ModConfigSpec.ConfigValue<String> MAGIC_NUMBER_INTRODUCTION = BUILDER
            .comment("What you want the introduction message to be for the magic number")
            .define("magicNumberIntroduction", "The magic number is... ");

    /** Item ids logged on common setup; an id that names no item is rejected by the validator. */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> ITEM_STRINGS = BUILDER
            .comment("A list of items to log on common setup.")
            .defineListAllowEmpty("items", List.of("minecraft:iron_ingot"), Config::validateItemName);

    static final ModConfigSpec SPEC = BUILDER.build();

    public static boolean logDirtBlock;
    public static int magicNumber;
    public static String magicNumberIntroduction;
    /**
     * Starts as an empty set so readers before the first load see no items.
     */
    public static Set<Item> items = Set.of();

    private static boolean validateItemName(final Object obj) {
        // Non-string entries fail; a string passes only when the item registry holds that id, such
        // as minecraft:iron_ingot.
        return obj instanceof String itemName
                && BuiltInRegistries.ITEM.containsKey(ResourceLocation.tryParse(itemName));
    }

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // The event fires for every config, so those of other specs are ignored.
        if (event.getConfig().getSpec() != SPEC)
            return;
        logDirtBlock = LOG_DIRT_BLOCK.get();
        magicNumber = MAGIC_NUMBER.get();
        magicNumberIntroduction = MAGIC_NUMBER_INTRODUCTION.get();
        // The validator has already rejected unknown ids, and duplicate ids collapse into a single
        // set entry.
        items = ITEM_STRINGS.get().stream()
                .map(itemName -> BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemName)))
                .collect(Collectors.toSet());
    }
}
