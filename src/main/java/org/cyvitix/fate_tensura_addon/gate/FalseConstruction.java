/*
 * Assigns every registered item a whole-number price and caches the map per recipe manager. On a
 * cache miss, compute gathers recipe rows from the recipe manager and from Tensura recipe JSON
 * read by readData, together with loot-table chances. It seeds prices from the RAW table, starts
 * craftable items at infinity and guesses the rest with rawPrice. relax then lowers prices along
 * recipe and kiln edges, and guessing cycle members breaks stalemates. Ores are raised to their
 * best drop, and the result keeps only items that pass allowed. The static prices and pricedFor
 * fields are read and replaced only inside the synchronized prices method.
 */
package org.cyvitix.fate_tensura_addon.gate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DebugStickItem;
import net.minecraft.world.item.GameMasterBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.KnowledgeBookItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;

/**
 * Derives a price for every item from the server's recipes, Tensura's
 * smithing-bench, refining and kiln recipe data, loot tables, and a fixed
 * table of raw-material prices. Items without a recipe get a guessed price
 * from rarity, loot chances and attributes.
 */
public final class FalseConstruction {
	/** Items that are never priced. */
	private static final Set<Item> NEVER = Set.of(
			Items.AIR, Items.BEDROCK, Items.BARRIER, Items.LIGHT,
			Items.STRUCTURE_VOID, Items.STRUCTURE_BLOCK, Items.JIGSAW,
			Items.END_PORTAL_FRAME, Items.REINFORCED_DEEPSLATE,
			Items.SPAWNER, Items.TRIAL_SPAWNER, Items.VAULT,
			Items.COMMAND_BLOCK_MINECART,
			Items.PETRIFIED_OAK_SLAB,
			Items.BUNDLE);
	/**
	 * Full namespaced ids, compared with the item's registry id string in allowed.
	 */
	private static final Set<String> NEVER_IDS = Set.of(
			"tensura:severer_blade", "tensura:spatial_blade", "tensura:walther_p99",
			"tensura:spatial_bag", "tensura:shadow_storage",
			"tensura:black_fire", "tensura:black_fire_charge", "tensura:moonlight",
			"tensura:dead_end_rainbow", "tensura:orb_of_domination",
			"tensura:ruhk", "tensura:vortex_spear", "tensura:solid_space",
			"tensura:light_air", "tensura:meat_crusher",
			"tensura:charybdis_core", "tensura:hell_portal",
			"tensura:moth_egg", "tensura:spider_egg",
			"tensura:armorsaurus_gauntlet", "tensura:armorsaurus_helmet",
			"tensura:armorsaurus_chestplate", "tensura:armorsaurus_leggings",
			"tensura:armorsaurus_boots", "tensura:goblin_club",
			"tensura:royal_dwarven_warp_pad");
	/**
	 * Checked against each item's default stack in allowed; a member of any of these tags is never
	 * priced.
	 */
	private static final List<TagKey<Item>> NEVER_TAGS = List.of(
			tag("tensura:dummy_remove_on_leaving_hand"),
			tag("tensura:holy_armaments_items"), tag("tensura:reset_scrolls"),
			tag("tensura:body_armor_items"));
	/**
	 * Ore blocks are found by this tag or by an "_ore" path suffix, and are later raised to their
	 * drop prices.
	 */
	private static final TagKey<Item> ORES = tag("c:ores");

	/** Fixed raw-material prices by item id; ids without a namespace are minecraft ones. */
	private static final Map<String, Double> RAW = new HashMap<>();
	/**
	 * Last finished price map; it is replaced whole on recompute, so callers keep the map they
	 * were handed.
	 */
	private static Map<Item, Long> prices;
	/**
	 * Identity of the recipe manager that prices was computed for; it starts null, so the first
	 * prices call always computes.
	 */
	private static RecipeManager pricedFor;
	static {
		// Each raw call gives one price to a list of ids; because RAW is a HashMap, a later call
		// for the same id overwrites an earlier one.
		raw(50, "coal", "redstone", "raw_copper", "flint", "string", "bone",
				"feather", "clay_ball");
		raw(20, "rotten_flesh", "egg", "wheat_seeds");
		raw(80, "quartz", "glowstone_dust", "spider_eye", "ink_sac", "lapis_lazuli", "gunpowder",
				"leather");
		raw(150, "raw_iron", "amethyst_shard", "slime_ball", "prismarine_shard",
				"honeycomb");
		raw(200, "glow_ink_sac", "prismarine_crystals", "armadillo_scute", "pointed_dripstone");
		raw(400, "raw_gold", "turtle_scute");
		raw(600, "ender_pearl", "phantom_membrane", "rabbit_foot");
		raw(1500, "emerald", "blaze_rod", "nautilus_shell", "skeleton_skull");
		raw(2000, "breeze_rod", "experience_bottle", "chainmail_helmet", "chainmail_chestplate",
				"chainmail_leggings", "chainmail_boots");
		raw(3000, "diamond", "ghast_tear", "saddle", "name_tag", "goat_horn",
				"iron_horse_armor", "golden_horse_armor", "sponge", "wet_sponge",
				"disc_fragment_5",
				"angler_pottery_sherd", "archer_pottery_sherd",
				"arms_up_pottery_sherd", "blade_pottery_sherd",
				"brewer_pottery_sherd", "burn_pottery_sherd", "danger_pottery_sherd",
				"explorer_pottery_sherd", "flow_pottery_sherd", "friend_pottery_sherd",
				"guster_pottery_sherd", "heart_pottery_sherd", "heartbreak_pottery_sherd",
				"howl_pottery_sherd", "miner_pottery_sherd", "mourner_pottery_sherd",
				"plenty_pottery_sherd", "prize_pottery_sherd", "scrape_pottery_sherd",
				"sheaf_pottery_sherd", "shelter_pottery_sherd", "skull_pottery_sherd",
				"snort_pottery_sherd");
		raw(5000, "echo_shard", "dragon_breath", "trial_key", "zombie_head", "creeper_head",
				"piglin_head", "diamond_horse_armor");
		raw(8000, "shulker_shell", "sniffer_egg");
		raw(15000, "ancient_debris");
		raw(20000, "wither_skeleton_skull", "netherite_upgrade_smithing_template");
		raw(25000, "ominous_trial_key", "totem_of_undying");
		raw(40000, "heart_of_the_sea", "trident");
		raw(60000, "heavy_core");
		raw(100000, "dragon_head");
		raw(500000, "nether_star");

		// Tensura ids already carry their namespace, so raw stores them unchanged.
		raw(2000, "tensura:magic_ore_shard");
		raw(1000, "tensura:low_quality_magic_crystal");
		raw(3000, "tensura:medium_quality_magic_crystal");
		raw(8000, "tensura:high_quality_magic_crystal");
		raw(3000, "tensura:low_potion");
		raw(15000, "tensura:high_potion");
		raw(60000, "tensura:full_potion");
		raw(5000, "tensura:low_arcane_potion");
		raw(20000, "tensura:medium_arcane_potion");
		raw(80000, "tensura:high_arcane_potion");
		raw(300, "tensura:raw_silver", "tensura:sticky_thread", "tensura:giant_ant_leg");
		raw(800, "tensura:steel_thread", "tensura:spider_fang", "tensura:giant_ant_carapace",
				"tensura:giant_bat_wing", "tensura:monster_leather_d");
		raw(1500, "tensura:beast_horn", "tensura:hell_moth_silk", "tensura:centipede_stinger",
				"tensura:sissie_fin", "tensura:sissie_tooth", "tensura:monster_leather_c",
				"tensura:fire_elemental_shard", "tensura:water_elemental_shard",
				"tensura:wind_elemental_shard", "tensura:earth_elemental_shard",
				"tensura:space_elemental_shard", "tensura:bronze_coin");
		raw(2000, "tensura:slime_core", "tensura:spear_toro_fin", "tensura:insectar_carapace",
				"tensura:unbound_tome");
		raw(3000, "tensura:knight_spider_carapace", "tensura:knight_spider_leg",
				"tensura:blade_tiger_tail", "tensura:dragon_peacock_feather", "tensura:monster_leather_b");
		raw(4000, "tensura:invisible_feather", "tensura:monster_leather_a");
		raw(5000, "tensura:armorsaurus_scale", "tensura:armorsaurus_shell", "tensura:gehenna_moth_silk",
				"tensura:grimoire_d",
				"tensura:short_sword_schematic", "tensura:spear_schematic",
				"tensura:basic_bows_schematic", "tensura:long_sword_schematic");
		raw(8000, "tensura:unicorn_horn", "tensura:magic_tome",
				"tensura:battlewill_manual", "tensura:grimoire_c", "tensura:music_disc_nanoda");
		raw(10000, "tensura:silver_coin", "tensura:monster_leather_special_a", "tensura:grimoire_b",
				"tensura:iron_gear_schematic", "tensura:gold_gear_schematic",
				"tensura:silver_gear_schematic", "tensura:leather_gear_schematic",
				"tensura:diamond_gear_schematic",
				"tensura:great_sword_schematic", "tensura:japanese_sword_schematic",
				"tensura:hunting_knife_schematic", "tensura:kunai_schematic",
				"tensura:magic_staff_schematic", "tensura:shield_schematic",
				"tensura:pierrot_mask_schematic", "tensura:web_gun_schematic",
				"tensura:spider_bows_schematic", "tensura:anti_magic_mask_schematic");
		raw(15000, "tensura:serpent_scale", "tensura:grimoire_a", "tensura:monster_leather_gear_schematic",
				"tensura:ant_carapace_gear_schematic", "tensura:armorsaurus_scalemail_gear_schematic",
				"tensura:knight_spider_carapace_gear_schematic",
				"tensura:serpent_scalemail_gear_schematic",
				"tensura:low_magisteel_gear_schematic",
				"tensura:spatial_blade_schematic");
		raw(20000, "tensura:elemental_essence");
		raw(25000, "tensura:royal_blood",
				"tensura:high_magisteel_gear_schematic",
				"tensura:dark_set_schematic");
		raw(30000, "tensura:daemon_essence",
				"tensura:pure_magisteel_gear_schematic",
				"tensura:mithril_gear_schematic");
		raw(40000, "tensura:charybdis_scale",
				"tensura:charybdis_scalemail_gear_schematic",
				"tensura:orichalcum_gear_schematic");
		raw(50000, "tensura:dragon_essence", "tensura:grimoire_special_a",
				"tensura:adamantite_gear_schematic");
		raw(60000, "tensura:zane_blood", "tensura:hihiirokane_gear_schematic");
		raw(100000, "tensura:gold_coin", "tensura:orc_disaster_head",
				"tensura:revival_elixir");
		raw(200000, "tensura:marionette_heart");
		raw(1000000, "tensura:stellar_gold_coin");
		// Empty until the first prices call, which always recomputes because pricedFor is still
		// null.
		prices = Map.of();
	}

	/**
	 * Normalises bare names to the minecraft namespace, e.g. "coal" becomes "minecraft:coal", so
	 * the keys match registry id strings in compute.
	 */
	private static void raw(double mp, String... ids) {
		for (String id : ids) RAW.put(id.contains(":") ? id : "minecraft:" + id, mp);
	}

	/**
	 * Expects a full id such as "c:ores" and builds an item tag key from it.
	 */
	private static TagKey<Item> tag(String id) {
		return TagKey.create(Registries.ITEM, ResourceLocation.parse(id));
	}

	/**
	 * Static-only holder; it is never instantiated.
	 */
	private FalseConstruction() {}

	/** Whether the item may be priced at all. */
	public static boolean allowed(Item item) {
		// Checks run in order: excluded item types, then id rules, then tags, then unbreakable
		// blocks, then rarity; the first match rejects the item.
		if (NEVER.contains(item) || item instanceof SpawnEggItem
				|| item instanceof GameMasterBlockItem || item instanceof DebugStickItem
				|| item instanceof KnowledgeBookItem)
			return false;
		ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
		String path = id.getPath();
		// Rejects this mod's own namespace and any path containing these fragments; for example an
		// item whose path ends in "_portal" is rejected even when it is not listed in NEVER_IDS.
		if ("fate_tensura_addon".equals(id.getNamespace())
				|| NEVER_IDS.contains(id.toString())
				|| path.contains("reset_scroll")
				|| path.contains("spawn_egg")
				|| path.contains("labyrinth")
				|| path.endsWith("_portal"))
			return false;
		// The tag and rarity checks look at the default stack, so components added to a stack
		// later do not change the answer.
		ItemStack stack = item.getDefaultInstance();
		for (TagKey<Item> t : NEVER_TAGS) if (stack.is(t)) return false;
		// A negative default destroy time marks a block that cannot be mined, such as bedrock.
		if (item instanceof BlockItem block
				&& block.getBlock().defaultDestroyTime() < 0) return false; // unbreakable
		// Epic-rarity items are excluded, while common, uncommon and rare items pass.
		return stack.getRarity() != Rarity.EPIC;
	}

	/** Every allowed item's price, recomputed whenever the server's recipe
	 * manager is a different object than the one last priced for. */
	public static synchronized Map<Item, Long> prices(MinecraftServer server) {
		// Reference comparison: any new recipe manager object triggers a full recompute, while
		// repeated calls with the same manager return the cached map.
		if (pricedFor != server.getRecipeManager()) {
			pricedFor = server.getRecipeManager();
			// compute walks every registered item and every recipe; synchronization keeps two
			// callers from running it at once or seeing a half-set pair of fields.
			prices = compute(server);
		}
		return prices;
	}

	/** Convenience: an item's price, -1 when it has none. */
	public static long price(MinecraftServer server, Item item) {
		// Items rejected by allowed are absent from the map, so they also give -1.
		return prices(server).getOrDefault(item, -1L);
	}

	// ---- the derivation ----------------------------------------------

	private record Parts(List<List<Item>> ingredients, Item out, int count) {}

	/**
	 * Loot-table facts gathered by readData; rawPrice reads chest, mob and dropped, and the ore
	 * step in compute reads drops.
	 */
	private static final class Loot {
		final Map<Item, Double> chest = new HashMap<>();   // best chest/archaeology chance
		final Map<Item, Double> mob = new HashMap<>();     // best entity drop chance
		final Set<Item> dropped = new HashSet<>();         // dropped by a block or gameplay table
		/** Per-block drop lists, used to raise ore prices to their drops
		 * (see {@link #compute}). */
		final Map<Item, List<Item>> drops = new HashMap<>();
	}

	/**
	 * Prices are kept as doubles during derivation, with positive infinity meaning "not yet
	 * derivable"; they are rounded to longs only at the end.
	 */
	private static Map<Item, Long> compute(MinecraftServer server) {
		Map<Item, Double> price = new HashMap<>();
		// Items in fixed are never lowered by relax: RAW entries, kiln inputs raised by meltFloor
		// and ores raised to their drops.
		Set<Item> fixed = new HashSet<>();
		List<Parts> recipes = new ArrayList<>();
		Set<Item> craftable = new HashSet<>();
		List<Kiln> kiln = new ArrayList<>();
		Loot loot = new Loot();

		// Tensura smithing-bench and refining rows parsed from recipe JSON.
		List<Parts> bench = new ArrayList<>();
		// Ids of recipe files with a tensura: type; those recipes are skipped below.
		Set<ResourceLocation> ownTyped = new HashSet<>();
		// Must run before the recipe loop, because it fills ownTyped, which that loop uses to skip
		// recipes.
		readData(server, kiln, loot, bench, ownTyped);
		for (RecipeHolder<?> holder : server.getRecipeManager().getRecipes()) {
			// Recipes whose JSON declares a tensura: type are handled only through the data files,
			// so they are not counted twice.
			if (ownTyped.contains(holder.id())) continue;
			ResourceLocation type = BuiltInRegistries.RECIPE_TYPE.getKey(holder.value().getType());
			// Recipe types in the tensura namespace are only read from the data files.
			if (type != null && type.getNamespace().equals("tensura")) continue;
			// parts gives null for recipes with no usable result and for cooking recipes with
			// tool-like inputs; recipes with no ingredient slots left are also dropped.
			Parts parts = parts(holder.value(), server);
			if (parts == null || parts.ingredients.isEmpty()) continue;
			recipes.add(parts);
			craftable.add(parts.out);
		}
		// Kiln mixing outputs count as craftable, so they start at infinity rather than a guess.
		for (Kiln k : kiln) if (k.out != null) craftable.add(k.out);
		// A bench row is used only when no recipe-manager recipe or kiln row makes the same
		// output; for example, a bench row for an item that also has a crafting recipe is ignored.
		for (Parts r : bench) if (!craftable.contains(r.out)) recipes.add(r); // other recipes win
		for (Parts r : recipes) craftable.add(r.out);

		// Seed: fixed raw prices first; craftable items start at infinity and
		// are derived below; everything else gets a guessed price.
		Set<Item> guessed = new HashSet<>();
		// Every registry item gets an entry here, so the later price.get calls on registry items
		// never return null.
		for (Item item : BuiltInRegistries.ITEM) {
			// The key is the full id string, which matches how raw normalised RAW's keys.
			Double set = RAW.get(BuiltInRegistries.ITEM.getKey(item).toString());
			if (set != null) { price.put(item, set); fixed.add(item); }
			else if (craftable.contains(item)) price.put(item, Double.POSITIVE_INFINITY);
			else { price.put(item, rawPrice(item, loot)); guessed.add(item); }
		}
		// Price per unit of each molten fluid.
		Map<String, Double> molten = new HashMap<>();

		// First relax derives what it can from fixed and guessed prices; recipe outputs caught in
		// cycles or fed only by such outputs stay infinite.
		relax(price, fixed, guessed, recipes, kiln, molten);
		// A guessed kiln input is worth at least the molten metal it melts into.
		meltFloor(price, fixed, guessed, kiln, molten, guessed);
		// Run again because meltFloor may have raised and fixed kiln inputs, which changes the
		// molten unit prices.
		relax(price, fixed, guessed, recipes, kiln, molten);
		// Each round guesses some still-infinite items and relaxes again, for at most 16 rounds.
		for (int round = 0; round < 16; round++) {
			Set<Item> unpriced = new HashSet<>();
			for (Map.Entry<Item, Double> e : price.entrySet())
				if (e.getValue().isInfinite()) unpriced.add(e.getKey());
			if (unpriced.isEmpty()) break;
			// Only recipe edges between two unpriced items are recorded; kiln rows do not add
			// edges here.
			Map<Item, Set<Item>> next = new HashMap<>(); // item -> recipe outputs it feeds
			for (Parts r : recipes) {
				if (!unpriced.contains(r.out)) continue;
				for (List<Item> options : r.ingredients)
					for (Item i : options)
						if (unpriced.contains(i))
							next.computeIfAbsent(i, k1 -> new HashSet<>()).add(r.out);
			}
			// An item is a loop member when it can reach itself; for example, if A's recipe uses B
			// and B's recipe uses A, both are members, and guessing them lets relax price
			// everything that depends on them.
			Set<Item> loops = new HashSet<>();
			for (Item i : unpriced) if (reaches(next, i)) loops.add(i);
			// If unpriced items form cycles, guess only the cycle members;
			// otherwise guess all unpriced items.
			Set<Item> assign = loops.isEmpty() ? unpriced : loops;
			// Guessed items are marked so relax ignores them as kiln melting inputs.
			for (Item i : assign) { price.put(i, rawPrice(i, loot)); guessed.add(i); }
			// Only items just guessed in this round are eligible for the melt floor.
			meltFloor(price, fixed, guessed, kiln, molten, assign);
			relax(price, fixed, guessed, recipes, kiln, molten);
		}
		// Safety net for anything still infinite.
		for (Map.Entry<Item, Double> e : price.entrySet())
			if (e.getValue().isInfinite()) e.setValue(rawPrice(e.getKey(), loot));
		// Ores cost at least as much as their most expensive block drop.
		for (Item item : BuiltInRegistries.ITEM) {
			// Only non-fixed block items count, recognised as ores by the c:ores tag or an "_ore"
			// path suffix.
			if (fixed.contains(item) || !(item instanceof BlockItem)
					|| !(item.getDefaultInstance().is(ORES)
							|| BuiltInRegistries.ITEM.getKey(item).getPath().endsWith("_ore")))
				continue;
			// Starts from the ore's own derived price, so the result is never lower; for example,
			// an ore at 60 that drops an item worth 150 ends at 150.
			double best = price.get(item);
			for (Item drop : loot.drops.getOrDefault(item, List.of()))
				best = Math.max(best, price.getOrDefault(drop, 0.0));
			// Fixing the ore keeps the final relax from lowering it back through a recipe.
			price.put(item, best);
			fixed.add(item);
		}
		relax(price, fixed, guessed, recipes, kiln, molten);

		// Insertion order follows registry order, so iterating the map walks items in that order.
		Map<Item, Long> out = new LinkedHashMap<>();
		for (Item item : BuiltInRegistries.ITEM) {
			if (!allowed(item)) continue;
			double p = price.get(item);
			// Rounds up and floors at 1, e.g. 0.25 becomes 1 and 12.3 becomes 13; a value still
			// infinite becomes 10,000,000.
			out.put(item, (long) Math.max(1, Math.ceil(Double.isInfinite(p) ? 1e7 : p)));
		}
		return out;
	}

	/** Guessed price from rarity, chest and mob loot chances, stack size
	 * and attack/armour attribute modifiers. */
	private static double rawPrice(Item item, Loot loot) {
		// Starts from a rarity base: uncommon 1500, rare 8000, and 50 for common (epic also falls
		// to the default).
		ItemStack stack = item.getDefaultInstance();
		double cost = switch (stack.getRarity()) {
			case UNCOMMON -> 1500;
			case RARE -> 8000;
			default -> 50;
		};
		Double chest = loot.chest.get(item), mob = loot.mob.get(item);
		// Only items found solely in chest or archaeology tables: 600 divided by the best chance,
		// kept within 1000..50000; for example, a 0.05 chance gives 12000 and 0.01 gives 50000
		// after the cap.
		if (chest != null && mob == null && !loot.dropped.contains(item)) {
			cost = Math.max(cost, Math.min(50000, Math.max(1000, 600 / chest)));
		}
		// Mob drops that are not certain: 150 divided by the best chance, capped at 20000; a 0.025
		// chance gives 6000.
		if (mob != null && mob < 1) {
			cost = Math.max(cost, Math.min(20000, 150 / mob));
		}
		// Applied before the attribute bonus, so for example a 50 base becomes 150.
		if (stack.getMaxStackSize() == 1) cost *= 3; // unstackable items
		// One-element arrays, because the lambda below cannot assign to local variables.
		double[] attack = {0};
		double[] armour = {0};
		// Sums the default attribute modifiers found on the stack; all modifier slots are added
		// together.
		stack.getAttributeModifiers().modifiers().forEach(e -> {
			if (e.attribute().is(Attributes.ATTACK_DAMAGE)) attack[0] += e.modifier().amount();
			if (e.attribute().is(Attributes.ARMOR) || e.attribute().is(Attributes.ARMOR_TOUGHNESS))
				armour[0] += e.modifier().amount();
		});
		// Negative totals add nothing; an attack sum of 6 with no armour adds 2400.
		cost += Math.max(0, attack[0]) * 400 + Math.max(0, armour[0]) * 600;
		return cost;
	}

	/** Raises guessed, unfixed kiln inputs among {@code which} to the value
	 * of the molten metal they melt into, and fixes them when raised. */
	private static void meltFloor(Map<Item, Double> price, Set<Item> fixed,
			Set<Item> guessed, List<Kiln> kiln, Map<String, Double> molten,
			Set<Item> which) {
		// Only kiln melting rows with a single-item input qualify, and only when that input is in
		// which, currently guessed and not yet fixed.
		for (Kiln k : kiln) {
			if (k.molten == null || k.inItem == null || !which.contains(k.inItem)
					|| !guessed.contains(k.inItem) || fixed.contains(k.inItem)) continue;
			// The metal value is the molten unit price times the units one input yields; for
			// example, 100 per unit times 9 units gives 900.
			double metal = molten.getOrDefault(k.molten, 0.0) * k.units;
			// An infinite molten price means no non-guessed source exists yet, so nothing is
			// raised; a raised input is fixed so relax cannot lower it again.
			if (!Double.isInfinite(metal) && metal > price.get(k.inItem))
				{ price.put(k.inItem, metal); fixed.add(k.inItem); }
		}
	}

	/**
	 * Breadth-first search from the start item's successors; it is true only when the walk comes
	 * back to start, and a recipe that uses its own output gives true at once.
	 */
	private static boolean reaches(Map<Item, Set<Item>> next, Item start) {
		ArrayDeque<Item> queue = new ArrayDeque<>(next.getOrDefault(start, Set.of()));
		Set<Item> seen = new HashSet<>();
		while (!queue.isEmpty()) {
			Item i = queue.poll();
			if (i == start) return true;
			if (seen.add(i)) queue.addAll(next.getOrDefault(i, Set.of()));
		}
		return false;
	}

	/** Lowers molten and item prices through kiln and recipe edges until
	 * nothing changes, for at most 100 passes. Guessed items do not count
	 * as kiln melting inputs; fixed items are never lowered. */
	private static void relax(Map<Item, Double> price, Set<Item> fixed, Set<Item> guessed,
			List<Parts> recipes, List<Kiln> kiln, Map<String, Double> molten) {
		// Behaves like a shortest-path relaxation: each pass only lowers values, and it stops
		// early once a full pass changes nothing.
		for (int pass = 0; pass < 100; pass++) {
			boolean changed = false;
			for (Kiln k : kiln) {
				if (k.molten == null) continue;
				double in;
				// A guessed input counts as infinitely expensive here, so a guess never sets a
				// molten unit price.
				if (k.inItem != null)
					in = guessed.contains(k.inItem) ? Double.POSITIVE_INFINITY
							: price.getOrDefault(k.inItem, Double.POSITIVE_INFINITY);
				else {
					// For a tag input, the cheapest non-guessed member of the tag counts.
					List<Item> options = tagItems(k.inTag);
					options.removeIf(guessed::contains);
					in = cheapest(price, options);
				}
				// For example, an input worth 900 that yields 9 units gives a molten unit price of
				// 100.
				double unit = in / k.units;
				// The 1e-9 margin keeps rounding noise from counting as a change and using up
				// passes.
				if (unit < molten.getOrDefault(k.molten, Double.POSITIVE_INFINITY) - 1e-9) {
					molten.put(k.molten, unit);
					changed = true;
				}
			}
			for (Kiln k : kiln) {
				// Melting rows have no out and are skipped; fixed outputs are never lowered.
				if (k.out == null || fixed.contains(k.out)) continue;
				// Mixing cost is the right fluid times its units plus the optional left fluid
				// times its units; for example, 100×2 + 50×1 = 250, which with count 2 gives 125
				// each.
				double c = molten.getOrDefault(k.in, Double.POSITIVE_INFINITY) * k.units
						+ (k.left == null ? 0 : molten.getOrDefault(k.left,
								Double.POSITIVE_INFINITY) * k.leftUnits);
				c /= k.count;
				if (c < price.get(k.out) - 1e-9) { price.put(k.out, c); changed = true; }
			}
			// Each slot adds the price of its cheapest option, so a slot listed five times adds
			// its price five times; for example, eight slots at 10 each with an output count of 4
			// gives 20.
			for (Parts r : recipes) {
				if (fixed.contains(r.out)) continue;
				double c = 0;
				// If any slot has no finite option, c is infinite and the output keeps its current
				// price.
				for (List<Item> options : r.ingredients) c += cheapest(price, options);
				c /= r.count;
				if (c < price.get(r.out) - 1e-9) { price.put(r.out, c); changed = true; }
			}
			if (!changed) return;
		}
	}

	/**
	 * An empty option list gives positive infinity, so a slot with no known items cannot lower
	 * anything.
	 */
	private static double cheapest(Map<Item, Double> price, List<Item> options) {
		double best = Double.POSITIVE_INFINITY;
		for (Item i : options) best = Math.min(best, price.getOrDefault(i, Double.POSITIVE_INFINITY));
		return best;
	}

	/**
	 * Returns a new mutable list, which relax trims in place; a null tag gives an empty list.
	 */
	private static List<Item> tagItems(TagKey<Item> tag) {
		List<Item> out = new ArrayList<>();
		if (tag != null) BuiltInRegistries.ITEM.getTagOrEmpty(tag)
				.forEach(h -> out.add(h.value()));
		return out;
	}

	/** Ingredients and output of a recipe, or null when it has no result or
	 * is a cooking recipe with a damageable or unstackable input. */
	private static Parts parts(Recipe<?> recipe, MinecraftServer server) {
		ItemStack result;
		// A result lookup that throws makes the whole recipe unusable here rather than stopping
		// the derivation.
		try { result = recipe.getResultItem(server.registryAccess()); } catch (Exception e) { return null; }
		if (result == null || result.isEmpty()) return null;
		// Copied so the smithing fields can be appended without touching the recipe's own list.
		List<Ingredient> ingredients = new ArrayList<>(recipe.getIngredients());
		// Smithing transform ingredients are read from its private fields.
		if (recipe instanceof SmithingTransformRecipe) for (String f : new String[]{"template", "base", "addition"})
			try { Field field = SmithingTransformRecipe.class.getDeclaredField(f); field.setAccessible(true); ingredients.add((Ingredient) field.get(recipe)); } catch (ReflectiveOperationException ignored) {}
		// A smelting or blasting recipe whose input includes a damageable or unstackable item is
		// dropped, so it never becomes a price edge for its output.
		if (recipe instanceof AbstractCookingRecipe) for (Ingredient ing : ingredients)
			for (ItemStack s : ing.getItems())
				if (s.isDamageableItem() || s.getMaxStackSize() == 1) return null;
		List<List<Item>> out = new ArrayList<>();
		for (Ingredient ing : ingredients) {
			// Empty ingredients, such as blank cells in a shaped recipe, add no slot.
			if (ing == null || ing.isEmpty()) continue;
			List<Item> options = new ArrayList<>();
			for (ItemStack s : ing.getItems()) if (!s.isEmpty()) options.add(s.getItem());
			if (!options.isEmpty()) out.add(options);
		}
		// Output count is at least 1, so relax never divides by zero.
		return new Parts(out, result.getItem(), Math.max(1, result.getCount()));
	}

	/** A kiln recipe. Melting rows turn an input item or tag into
	 * {@code units} of {@code molten}; mixing rows turn {@code units} of
	 * {@code in} plus optional {@code leftUnits} of {@code left} into
	 * {@code out} x {@code count}. */
	private record Kiln(String in, Item inItem, TagKey<Item> inTag,
			String molten, double units,
			String left, double leftUnits, Item out, int count) {}

	/**
	 * Fills the four collections passed in; each JSON file is parsed on its own, and a file that
	 * fails is skipped without affecting the others.
	 */
	private static void readData(MinecraftServer server, List<Kiln> kiln,
			Loot loot, List<Parts> recipes, Set<ResourceLocation> ownTyped) {
		var resources = server.getResourceManager();
		// Paths arrive as e.g. "recipe/x.json" under each namespace, searched across all loaded
		// packs.
		resources.listResources("recipe", rl -> rl.getPath().endsWith(".json"))
				.forEach((rl, res) -> {
			try (var reader = res.openAsReader()) {
				JsonObject j = JsonParser.parseReader(reader).getAsJsonObject();
				String type = str(j, "type");
				if (type != null && type.startsWith("tensura:")) {
					// Strips the "recipe/" prefix and ".json" suffix, so
					// "tensura:recipe/kiln/iron.json" becomes the recipe id "tensura:kiln/iron",
					// as compute compares it with recipe holder ids.
					ownTyped.add(ResourceLocation.fromNamespaceAndPath(rl.getNamespace(),
							rl.getPath().substring("recipe/".length(),
							rl.getPath().length() - ".json".length())));
				}
				if (("tensura:smithing_bench".equals(type)
						|| "tensura:refining".equals(type))
						&& j.has("output")) {
					Parts parts = benchParts(j);
					if (parts != null) recipes.add(parts);
				} else if ("tensura:kiln_melting".equals(type) && j.has("input")
						&& j.has("primary")) {
					// Melting row: an input given as an item or a tag melts into primary_count
					// units of the fluid named by "primary", with 1 unit when the count is absent.
					JsonObject in = j.getAsJsonObject("input");
					Item inItem = in.has("item") ? BuiltInRegistries.ITEM.get(
							ResourceLocation.parse(in.get("item").getAsString())) : null;
					TagKey<Item> inTag = in.has("tag")
							? tag(in.get("tag").getAsString()) : null;
					double units = j.has("primary_count")
							? j.get("primary_count").getAsDouble() : 1;
					// Non-positive unit counts are dropped, because relax divides the input price
					// by units.
					if (units > 0) kiln.add(new Kiln(null, inItem, inTag,
							str(j, "primary"), units, null, 0, null, 1));
				} else if ("tensura:kiln_mixing".equals(type) && j.has("output")) {
					JsonObject o = j.getAsJsonObject("output");
					Item out = BuiltInRegistries.ITEM.get(
							ResourceLocation.parse(str(o, "id")));
					// Output count defaults to 1 when the "count" key is absent.
					int count = o.has("count") ? o.get("count").getAsInt() : 1;
					String right = str(j, "right"), left = str(j, "left");
					double rc = number(j.get("right_count"), 1);
					double lc = number(j.get("left_count"), 1);
					// When only "left" is given, it is treated as the single right fluid, so
					// single-fluid rows all use the in field.
					if (right == null) { right = left; rc = lc; left = null; }
					// Rows with neither fluid are not added.
					if (right != null) kiln.add(new Kiln(right, null, null, null, rc,
							left, left == null ? 0 : lc, out, count));
				}
			} catch (Exception ignored) {}
		});
		resources.listResources("loot_table", rl -> rl.getPath().endsWith(".json"))
				.forEach((rl, res) -> {
			// A path like "loot_table/blocks/iron_ore.json" splits so that index 1 holds the table
			// category.
			String[] path = rl.getPath().split("/");
			// Needs at least a category and a file name below the root folder.
			if (path.length < 3) return;
			String kind = path[1];
			try (var reader = res.openAsReader()) {
				JsonObject j = JsonParser.parseReader(reader).getAsJsonObject();
				if (kind.equals("blocks")) {
					// The block's item is named from the last path segment in the same namespace;
					// an unknown id resolves to air in the defaulted item registry.
					Item self = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(
							rl.getNamespace(), path[path.length - 1].replace(".json", "")));
					List<Item> drops = new ArrayList<>();
					for (Entry e : entries(j)) {
						loot.dropped.add(e.item);
						if (e.item != self) drops.add(e.item); // the block dropping itself is not kept
					}
					// Blocks whose only drop is themselves store no drop list.
					if (self != Items.AIR && !drops.isEmpty()) loot.drops.put(self, drops);
				} else if (kind.equals("chests") || kind.equals("archaeology")) {
					// For chest and archaeology tables only the highest chance per item is kept
					// across all tables.
					for (Entry e : entries(j)) loot.chest.merge(e.item, e.chance, Math::max);
				} else if (kind.equals("gameplay")) {
					// Gameplay tables only mark items as obtainable outside chests, which disables
					// the chest-only pricing in rawPrice.
					for (Entry e : entries(j)) loot.dropped.add(e.item);
				} else if (kind.equals("entities")) {
					// Entity drops also keep the highest chance seen per item.
					for (Entry e : entries(j)) loot.mob.merge(e.item, e.chance, Math::max);
				}
			} catch (Exception ignored) {}
		});
	}

	/** Parts of a Tensura smithing_bench/refining row. Inputs are items or
	 * tags; the output id may be given as {@code output.id} or
	 * {@code output.item}. */
	private static Parts benchParts(JsonObject j) {
		// The output must name an item by id or item key; unknown ids resolve to air and drop the
		// row.
		JsonObject o = j.getAsJsonObject("output");
		String outId = str(o, "id");
		if (outId == null) outId = str(o, "item");
		if (outId == null) return null;
		Item out = BuiltInRegistries.ITEM.get(ResourceLocation.parse(outId));
		if (out == Items.AIR) return null;
		List<List<Item>> ingredients = new ArrayList<>();
		// Reads up to six inputs; "input" pairs with the amount key "inputAmount", and "input3"
		// with "inputAmount3".
		for (String key : new String[]{"input", "input1", "input2", "input3", "input4", "input5"}) {
			if (!j.has(key) || !j.get(key).isJsonObject()) continue;
			JsonObject in = j.getAsJsonObject(key);
			List<Item> options = new ArrayList<>();
			// The "item" key is preferred over "id"; only when both are missing is the "tag" key
			// used.
			String id = str(in, "item") != null ? str(in, "item") : str(in, "id");
			if (id != null) options.add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
			else if (str(in, "tag") != null) options.addAll(tagItems(tag(str(in, "tag"))));
			options.removeIf(i -> i == Items.AIR);
			// Any input that resolves to no items rejects the whole row rather than pricing it
			// from the rest.
			if (options.isEmpty()) return null;
			// The amount comes from the recipe's inputAmountN key, else from
			// the ingredient's own "count", clamped to 1..64.
			String amountKey = "inputAmount" + key.substring("input".length());
			// Amounts are truncated and clamped: 100 becomes 64, 0 becomes 1 and 2.5 becomes 2.
			int amount = (int) Math.max(1, Math.min(64,
					j.has(amountKey) ? number(j.get(amountKey), 1)
							: number(in.get("count"), 1)));
			// The same option list is added once per unit, so relax charges the ingredient once
			// per required item.
			for (int i = 0; i < amount; i++) ingredients.add(options);
		}
		if (ingredients.isEmpty()) return null;
		// Output count is at least 1, taken from the output object's "count" key.
		return new Parts(ingredients, out, Math.max(1, (int) number(o.get("count"), 1)));
	}

	/**
	 * An item with its estimated chance of dropping from one table use.
	 */
	private record Entry(Item item, double chance) {}

	/**
	 * Chance is min(1, rolls × weight / total weight) times the pool and entry condition chances;
	 * rolls 2, weight 5 and total 20 give 0.5, and a pool chance of 0.5 makes it 0.25.
	 */
	private static List<Entry> entries(JsonObject table) {
		List<Entry> out = new ArrayList<>();
		if (!table.has("pools")) return out;
		for (JsonElement pe : table.getAsJsonArray("pools")) {
			JsonObject pool = pe.getAsJsonObject();
			double rolls = number(pool.get("rolls"), 1);
			double poolChance = chance(pool);
			List<JsonObject> flat = new ArrayList<>();
			if (pool.has("entries")) flatten(pool.getAsJsonArray("entries"), flat);
			double total = 0;
			// The total counts every flattened entry, including non-item ones, so those entries
			// lower the item entries' share.
			for (JsonObject e : flat) total += e.has("weight") ? e.get("weight").getAsDouble() : 1;
			for (JsonObject e : flat) {
				// Only plain item entries with a name become results; other entry types still
				// count toward the weight total.
				if (!"minecraft:item".equals(str(e, "type")) || !e.has("name")) continue;
				Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(e.get("name").getAsString()));
				if (item == Items.AIR) continue;
				double w = e.has("weight") ? e.get("weight").getAsDouble() : 1;
				// max(1, total) avoids dividing by a zero total weight.
				out.add(new Entry(item, Math.min(1, rolls * w / Math.max(1, total))
						* poolChance * chance(e)));
			}
		}
		return out;
	}

	/**
	 * Replaces each entry that has children with its children, recursively, so only leaf entries
	 * remain; the parent's own weight is not kept.
	 */
	private static void flatten(JsonArray entries, List<JsonObject> out) {
		for (JsonElement el : entries) {
			JsonObject e = el.getAsJsonObject();
			if (e.has("children")) flatten(e.getAsJsonArray("children"), out);
			else out.add(e);
		}
	}

	/**
	 * Multiplies every numeric "chance" or "unenchanted_chance" found in the conditions; other
	 * conditions count as 1, e.g. chances 0.5 and 0.2 give 0.1.
	 */
	private static double chance(JsonObject o) {
		double c = 1;
		if (!o.has("conditions")) return c;
		for (JsonElement el : o.getAsJsonArray("conditions")) {
			JsonObject cond = el.getAsJsonObject();
			if (cond.has("chance") && cond.get("chance").isJsonPrimitive())
				c *= cond.get("chance").getAsDouble();
			else if (cond.has("unenchanted_chance") && cond.get("unenchanted_chance").isJsonPrimitive())
				c *= cond.get("unenchanted_chance").getAsDouble();
		}
		return c;
	}

	/**
	 * Reads a plain number, a {min, max} range as its midpoint (1 and 3 give 2) or a {value}
	 * object; anything else gives the fallback.
	 */
	private static double number(JsonElement e, double fallback) {
		if (e == null) return fallback;
		if (e.isJsonPrimitive()) return e.getAsDouble();
		JsonObject o = e.getAsJsonObject();
		if (o.has("min") && o.has("max")) return (number(o.get("min"), 1) + number(o.get("max"), 1)) / 2;
		if (o.has("value")) return number(o.get("value"), fallback);
		return fallback;
	}

	/**
	 * Returns null when the key is missing or holds an object or array, so callers can test for
	 * null.
	 */
	private static String str(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
	}
}
