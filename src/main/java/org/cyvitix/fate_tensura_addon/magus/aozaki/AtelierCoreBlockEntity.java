/*
 * Runs an Aozaki atelier core. Every 40 server ticks, check() re-reads the online owner's
 * eligibility and stage, recomputes the grade (0 to 4) from which blueprint shells stand complete,
 * writes it into the block state and registers the interior with Workshops. The BuildSite methods
 * feed builders: plans() offers the next shell and builtPlans() the finished ones. buildWork()
 * caches its answer, rechecking every 100 ticks, and skips checks during an idle backoff that
 * nothingToBuild() lengthens and builtSomething() resets. Owner, grade and the cached owner status
 * persist in NBT.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.workshop.BuildSite;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopCoreBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.jetbrains.annotations.Nullable;

public class AtelierCoreBlockEntity extends BlockEntity implements BuildSite {

	@Nullable
	private UUID owner;
	/**
	 * Highest grade whose shell and requirements stand; 0 means the first shell is unfinished or
	 * the owner fails the checks, and check() keeps it within 0..4.
	 */
	private int grade;
	/**
	 * Owner's race stage as last seen online; -1 until first seen, which blocks every grade above
	 * 1 in gradeStands and gives cap() its floor of 3.
	 */
	private int ownerStage = -1;
	/**
	 * Starts true, so an owner never seen online is not rejected by check().
	 */
	private boolean ownerOk = true;

	public AtelierCoreBlockEntity(BlockPos pos, BlockState state) {
		super(AozakiItems.ATELIER_CORE_BE.get(), pos, state);
	}

	/**
	 * Only an Aozaki-race player on the ILLEGITIMATE path at stage 1 or more qualifies; any other
	 * race fails the pattern match.
	 */
	public static boolean mayOwn(Player player) {
		return MagusRace.of(player) instanceof AozakiRace race
				&& race.path() == AozakiPath.ILLEGITIMATE && race.stage() >= 1;
	}

	/**
	 * Maximum Aozaki workshops per owner: stage -1, 0 or 1 gives 3, stage 2 gives 4, stage 3 gives
	 * 5.
	 */
	public static int cap(int stage) {
		return 2 + Math.max(1, stage);
	}

	@Override
	@Nullable
	public UUID owner() {
		return owner;
	}

	public void setOwner(UUID owner) {
		this.owner = owner;
		setChanged();
	}

	@Override
	public Direction front() {
		return getBlockState().getValue(AtelierCoreBlock.FACING);
	}

	public int style() {
		return getBlockState().getValue(AtelierCoreBlock.STYLE);
	}

	/**
	 * Each grade is its own blueprint shell in this block's style.
	 */
	private WorkshopBlueprint shell(int grade) {
		return WorkshopBlueprint.forGrade(MagusFamily.AOZAKI, style(), grade);
	}

	//最大で次の成長ステージの分だけ
	@Override
	public List<WorkshopBlueprint> plans() {
		// At grade 3 or 4 this is the grade 4 shell, so a finished atelier still offers its top
		// shell.
		return List.of(shell(Math.min(4, grade + 1)));
	}

	//建設済みのすべての段階
	@Override
	public List<WorkshopBlueprint> builtPlans() {
		List<WorkshopBlueprint> plans = new ArrayList<>();
		// Empty at grade 0.
		for (int g = 1; g <= Math.min(grade, 4); g++) {
			plans.add(shell(g));
		}
		return plans;
	}

	/**
	 * Part keys that builders reported they cannot supply, mapped to the game time until which
	 * they are skipped; the key "floor" suppresses bare-floor work.
	 */
	private final Map<String, Long> lacking = new HashMap<>();

	private boolean buildWork;
	/**
	 * MIN_VALUE forces the next buildWork call to recompute.
	 */
	private long buildCheckedAt = Long.MIN_VALUE;
	private long nothingToBuildUntil;
	/**
	 * Length of the next idle window; starts at 600 ticks and doubles up to 6000.
	 */
	private long nothingBackoff = 600;

	@Override
	public boolean buildWork(ServerLevel level) {
		// During the idle window, report no work without touching the world.
		if (level.getGameTime() < nothingToBuildUntil) {
			return false;
		}
		//毎tickの検査を避けるため100tickごとに再計算する
		if (buildCheckedAt == Long.MIN_VALUE || level.getGameTime() - buildCheckedAt >= 100) {
			buildCheckedAt = level.getGameTime();
			long now = level.getGameTime();
			// Expired lacks are dropped first so those parts count as work again.
			lacking.values().removeIf(t -> t <= now);
			// Work exists if the next shell misses a slot whose part isn't lacked, or, unless
			// floors are lacked, any built shell has bare floors.
			buildWork = plans().stream().anyMatch(bp -> bp.missing(level, worldPosition, front()).stream()
					.anyMatch(s -> !lacking.containsKey(WorkshopCoreBlockEntity.partKey(s))))
					|| !lacking.containsKey("floor") && builtPlans().stream().anyMatch(bp ->
					!bp.bareFloors(level, worldPosition, front()).isEmpty());
		}
		return buildWork;
	}

	@Override
	public void nothingToBuild(long now) {
		// Repeat reports inside the window neither extend it nor double the backoff again.
		if (now < nothingToBuildUntil) {
			return;
		}
		nothingToBuildUntil = now + nothingBackoff;
		// Successive idle reports give windows of 600, 1200, 2400, 4800, then 6000 ticks.
		nothingBackoff = Math.min(nothingBackoff * 2, 6000);
	}

	@Override
	public void builtSomething() {
		nothingBackoff = 600;
	}

	@Override
	public void lack(String part, long until) {
		// Keeps the later expiry if the part is already lacked.
		lacking.merge(part, until, Math::max);
		// Forces a recheck so the lacked part stops counting as work at once.
		buildCheckedAt = Long.MIN_VALUE;
	}

	@Override
	public AABB storeArea() {
		// Grade 0 uses the first shell's interior, grown by one block on every side.
		return shell(Math.max(1, grade)).interior(worldPosition).inflate(1);
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, AtelierCoreBlockEntity core) {
		// Server side only, every 40 game ticks, reporting to nobody.
		if (level instanceof ServerLevel server && level.getGameTime() % 40 == 0) {
			core.check(server, null);
		}
	}

	@Nullable
	private static Block benchFor(int grade) {
		return switch (grade) {
			case 2 -> AozakiItems.PUPPET_WORKBENCH.get();
			case 3 -> AozakiItems.TINKER_BENCH.get();
			case 4 -> AozakiItems.PUPPET_STAND.get();
			default -> null;
		};
	}

	private boolean benchInside(ServerLevel level, int grade) {
		Block bench = benchFor(grade);
		if (bench == null) {
			return true;
		}
		AABB box = shell(grade).interior(worldPosition);
		// AABB max corners are exclusive, so the last block on each axis is max - 1.
		for (BlockPos pos : BlockPos.betweenClosed((int) box.minX, (int) box.minY, (int) box.minZ,
				(int) box.maxX - 1, (int) box.maxY - 1, (int) box.maxZ - 1)) {
			if (level.getBlockState(pos).is(bench)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A grade needs the owner's stage to reach it, its full shell and its bench.
	 */
	private boolean gradeStands(ServerLevel level, int grade) {
		return ownerStage >= grade && shell(grade).missing(level, worldPosition, front()).isEmpty()
				&& benchInside(level, grade);
	}

	public void check(ServerLevel level, @Nullable ServerPlayer reportTo) {
		// Owner status refreshes only while the owner is online; otherwise the cached values stay.
		if (owner != null && level.getServer().getPlayerList().getPlayer(owner) instanceof ServerPlayer seen) {
			boolean ok = mayOwn(seen);
			int stage = MagusRace.stageOf(seen);
			if (ok != ownerOk || stage != ownerStage) {
				ownerOk = ok;
				ownerStage = stage;
				setChanged();
			}
		}
		List<WorkshopBlueprint.Slot> firstMissing = shell(1).missing(level, worldPosition, front());
		// The cap only gates reaching grade 1 from 0. For example, a stage 1 owner already holding
		// 3 Aozaki workshops gets 3 < 3, false, so no room.
		boolean room = grade > 0 || owner == null
			|| Workshops.count(level.getServer(), owner, MagusFamily.AOZAKI) < cap(ownerStage);
		boolean first = owner != null && ownerOk && room && firstMissing.isEmpty();
		int newGrade = first ? 1 : 0;
		// Climbs one grade at a time and stops at the first gap, so a complete grade 3 shell
		// counts for nothing while grade 2 is unmet.
		while (newGrade >= 1 && newGrade < 4 && gradeStands(level, newGrade + 1)) {
			newGrade++;
		}

		// Grades can fall as well as rise, e.g. when a shell block is broken or the owner loses
		// eligibility.
		if (newGrade != grade) {
			boolean up = newGrade > grade;
			grade = newGrade;
			setChanged();
			// Flag 3 updates neighbours and sends the change to clients.
			level.setBlock(worldPosition, getBlockState().setValue(AtelierCoreBlock.GRADE, grade), 3);
			level.playSound(null, worldPosition, up ? SoundEvents.ENCHANTMENT_TABLE_USE
					: SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1.0F, up ? 0.9F : 0.6F);
			// Skips the player being reported to, who gets the status lines below.
			if (owner != null && level.getServer().getPlayerList().getPlayer(owner) instanceof ServerPlayer player
					&& player != reportTo) {
				player.displayClientMessage(Component.translatable(
						up ? "fate_tensura_addon.workshop.raised" : "fate_tensura_addon.workshop.fallen",
						grade).withStyle(up ? ChatFormatting.GOLD : ChatFormatting.RED), false);
			}
		}

		//Grade 0 でも第一段階の範囲で工房を登録する
		if (owner != null) {
			// Registered on every check, with the first shell's interior at grade 0.
			Workshops.set(level, worldPosition, front(), owner, grade,
					shell(Math.max(1, grade)).interior(worldPosition), MagusFamily.AOZAKI, style());
		}

		// Tick calls stop here; only an explicit reportTo gets the status lines.
		if (reportTo == null) {
			return;
		}
		reportTo.displayClientMessage(Component.translatable("fate_tensura_addon.atelier.status",
				Component.translatable("fate_tensura_addon.atelier.style." + AtelierCoreBlock.STYLES[style()]),
				grade).withStyle(ChatFormatting.GOLD), false);
		if (!ownerOk) {
			reportTo.displayClientMessage(Component.translatable("fate_tensura_addon.atelier.needs_heir")
					.withStyle(ChatFormatting.YELLOW), false);
		}
		if (!room) {
			reportTo.displayClientMessage(Component.translatable("fate_tensura_addon.atelier.too_many", cap(ownerStage))
					.withStyle(ChatFormatting.YELLOW), false);
		}

		// Below grade 4, also lists what the next grade needs: missing shell slots, its bench and
		// the owner's stage.
		if (grade == 0) {
			reportShell(reportTo, 1, firstMissing);
		} else if (grade >= 4) {
			reportTo.displayClientMessage(Component.translatable("fate_tensura_addon.atelier.complete." + grade)
					.withStyle(ChatFormatting.GREEN), false);
		} else {
			int next = grade + 1;
			reportTo.displayClientMessage(Component.translatable("fate_tensura_addon.atelier.complete." + grade)
					.withStyle(ChatFormatting.GREEN), false);
			reportShell(reportTo, next, shell(next).missing(level, worldPosition, front()));
			// next is 2, 3 or 4 here.
			ok(reportTo, benchInside(level, next), next == 2 ? "workbench" : next == 3 ? "tinker_bench" : "assembly_stand");
			ok(reportTo, ownerStage >= next, next == 2 ? "true_magus" : next == 3 ? "old_magus" : "head_magus");
		}
	}

	private static void ok(ServerPlayer player, boolean ok, String key) {
		// The key gets an _ok or _missing suffix.
		player.displayClientMessage(Component.translatable("fate_tensura_addon.atelier." + key + (ok ? "_ok" : "_missing"))
				.withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.YELLOW), false);
	}

	/**
	 * Sends one summary line with counts per part in enum order, then, for 12 or fewer missing
	 * slots, their world coordinates.
	 */
	private void reportShell(ServerPlayer player, int shellGrade, List<WorkshopBlueprint.Slot> missing) {
		if (missing.isEmpty()) {
			return;
		}
		Map<WorkshopBlueprint.Part, Integer> byPart = new EnumMap<>(WorkshopBlueprint.Part.class);
		for (WorkshopBlueprint.Slot slot : missing) {
			byPart.merge(slot.part(), 1, Integer::sum);
		}
		MutableComponent text = Component.translatable("fate_tensura_addon.atelier.shell_missing", shellGrade, missing.size());
		byPart.forEach((part, n) -> text.append(Component.literal("  ")
				.append(Component.translatable("fate_tensura_addon.workshop.part." + part.name().toLowerCase(Locale.ROOT)))
				.append(" x" + n)));
		player.displayClientMessage(text.withStyle(ChatFormatting.YELLOW), false);
		if (missing.size() <= 12) {
			WorkshopBlueprint blueprint = shell(shellGrade);
			MutableComponent where = Component.translatable("fate_tensura_addon.workshop.missing_at");
			for (WorkshopBlueprint.Slot slot : missing) {
				BlockPos pos = blueprint.worldPos(worldPosition, front(), slot);
				where.append(Component.literal("  [" + pos.getX() + " " + pos.getY() + " " + pos.getZ() + "] ")
						.append(Component.translatable("fate_tensura_addon.workshop.part." + slot.part().name().toLowerCase(Locale.ROOT))));
			}
			player.displayClientMessage(where.withStyle(ChatFormatting.GRAY), false);
		}
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		// Owner is omitted when unset, which loadAdditional reads back as null.
		if (owner != null) {
			tag.putUUID("Owner", owner);
		}
		tag.putInt("Grade", grade);
		tag.putInt("OwnerStage", ownerStage);
		tag.putBoolean("OwnerOk", ownerOk);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
		grade = tag.getInt("Grade");
		// Tags without these keys load as stage -1 and ok true, the same as a new core.
		ownerStage = tag.contains("OwnerStage") ? tag.getInt("OwnerStage") : -1;
		ownerOk = !tag.contains("OwnerOk") || tag.getBoolean("OwnerOk");
	}
}
