package org.cyvitix.fate_tensura_addon.territory.burrow;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten.Virtue;
import org.cyvitix.fate_tensura_addon.registry.daikokuten.DaikokutenItems;

/**
 * Kingdom upgrades bought with Virtue. Five lines: pickaxes, the burrow's quality, knives, hoes and scythes.
 */
public final class Upgrades {

	/**
	 * Virtue per tier, lines 0..4.
	 */
	public static final int[][] COST = {
			{30, 80, 160, 300},  // 0 pickaxes
			{50, 150, 300},      // 1 quality
			{30, 80, 160, 300},  // 2 knives
			{20, 60, 120, 240},  // 3 hoes
			{20, 60, 120, 240},  // 4 scythes
	};
	public static final int MAX_TOOLS = 4;
	public static final int MAX_QUALITY = 3;

	/**
	 * Work time multiplier per tool tier.
	 */
	private static final double[] SPEED = {1.0, 0.75, 0.55, 0.4, 0.3};
	public static final double ATTACK = 1.5;

	private static final Item[] PICKAXES = {Items.WOODEN_PICKAXE, Items.STONE_PICKAXE, Items.IRON_PICKAXE, Items.GOLDEN_PICKAXE,
			Items.DIAMOND_PICKAXE};
	private static final Item[] HOES = {Items.WOODEN_HOE, Items.STONE_HOE, Items.IRON_HOE, Items.GOLDEN_HOE, Items.DIAMOND_HOE};

	private Upgrades() {}

	public static int max(int line) {
		return COST[line].length;
	}

	/**
	 * Folds any tier into 0..4, so the five-entry arrays and the knife and scythe lists are never
	 * indexed past their ends.
	 */
	private static int clamp(int tier) {
		return Math.max(0, Math.min(MAX_TOOLS, tier));
	}

	public static double speed(int tier) {
		return SPEED[clamp(tier)];
	}

	/**
	 * Rises with the hoe tier.
	 */
	public static double growth(int hoe) {
		// Tier 0 gives 0.25 and tier 4 gives 0.85.
		return 0.25 + 0.15 * clamp(hoe);
	}

	/**
	 * Yield of a scythe cut, rising with the scythe tier.
	 */
	public static int yield_2(int scythe) {
		// Ranges from 2 at tier 0 to 6 at tier 4.
		return 2 + clamp(scythe);
	}

	public static Item pickaxe(int tier) {
		return PICKAXES[clamp(tier)];
	}

	public static Item hoe(int tier) {
		return HOES[clamp(tier)];
	}

	public static Item knife(int tier) {
		return DaikokutenItems.KITCHEN_KNIVES.get(clamp(tier)).get();
	}

	public static Item scythe(int tier) {
		return DaikokutenItems.SCYTHES.get(clamp(tier)).get();
	}

	public static Item icon(int line, int tier) {
		return switch (line) {
			// Quality icons run from packed mud at tier 0 to red terracotta at tier 3 and above.
			case 1 -> tier >= 3 ? Items.RED_TERRACOTTA : tier == 2 ? Items.BIRCH_PLANKS : tier == 1 ? Items.MUD_BRICKS : Items.PACKED_MUD;
			case 2 -> knife(tier);
			case 3 -> hoe(tier);
			case 4 -> scythe(tier);
			default -> pickaxe(tier);
		};
	}

	/**
	 * Pay and advance; returns false for an unknown line, if the line is already at its peak, or if it cannot be afforded.
	 */
	public static boolean buy(ServerPlayer player, int line) {
		if (line < 0 || line >= 5) return false;
		MinecraftServer server = player.getServer();
		int level = Burrows.level(server, player.getUUID(), line);
		if (level >= max(line)) return false;
		// The current level indexes the next tier's price, so quality bought from level 0 costs
		// 50.
		int cost = COST[line][level];
		// The tier only advances when the spend succeeds. The message shows the cost and the
		// current Virtue truncated to an int.
		if (!Virtue.spend(player, cost)) {
			player.displayClientMessage(Component.translatable("fate_tensura_addon.kingdom.upgrade.virtue", cost,
					(int) Virtue.get(player)).withStyle(ChatFormatting.RED), true);
			return false;
		}
		Burrows.upgrade(server, player.getUUID(), line, level + 1);
		player.displayClientMessage(Component.translatable("fate_tensura_addon.kingdom.upgrade.done." + line, tierName(line, level + 1))
				.withStyle(ChatFormatting.GOLD), true);
		player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.3f);
		return true;
	}

	public static Component tierName(int line, int tier) {
		return Component.translatable(line == 1 ? "fate_tensura_addon.kingdom.quality." + tier : "fate_tensura_addon.kingdom.tools." + tier);
	}

	/**
	 * Raise every piece below the kingdom's quality to that quality; returns how many pieces changed.
	 */
	public static int renovate(ServerPlayer player, Burrows.Burrow b) {
		int q = Burrows.quality(player.getServer(), player.getUUID());
		int n = 0;
		for (Burrows.Piece p : b.pieces) {
			// Style is only ever raised, never lowered.
			if (p.style >= q) continue;
			p.style = q;
			// A PLANNED piece stays planned and only takes the new style.
			if (p.status == Burrows.Status.DONE) p.status = Burrows.Status.BUILDING;  // rebuilt in the new style
			n++;
		}
		// Work is invalidated and data marked dirty only when something changed, but the message
		// is sent even when zero pieces changed.
		if (n > 0) {
			BurrowWork.invalidate(b);
			Burrows.dirty(player.getServer());
		}
		player.displayClientMessage(Component.translatable("fate_tensura_addon.kingdom.renovate.done", n)
				.withStyle(ChatFormatting.GOLD), true);
		return n;
	}
}
