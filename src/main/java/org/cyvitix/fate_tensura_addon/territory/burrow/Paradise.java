/*
 * Runs a timed burrow ability for each owner, keyed by the owner's UUID in a static map. begin
 * records a Run, and tick, called with the server, moves it from a channel phase to an open phase
 * and then to close. While the run is open, every 10 ticks it blinds foes inside the burrow, tops
 * up a mouse swarm near them and sets each mouse's target. open douses lights through blackout and
 * keeps their old states in the Run. close restores those states through relight and discards
 * living mice; closeAll applies close to every run.
 */
package org.cyvitix.fate_tensura_addon.territory.burrow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.daikokuten.DaikokuMouseEntity;
import org.cyvitix.fate_tensura_addon.registry.daikokuten.DaikokutenItems;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

/**
 * Nezumi Jodo: after a channel (unless instant) the owner's burrow opens for a limited time. Foes inside are blinded and a swarm
 * of mice is spawned to hunt them. While it lasts every interior light is put out, and restored when it ends.
 */
public final class Paradise {

	/**
	 * In ticks: 200 is 10 seconds at 20 ticks per second, and 140 is 7 seconds.
	 */
	public static final int CHANNEL = 200;
	public static final int CHANNEL_MASTERED = 140;
	/**
	 * 1200 ticks is 60 seconds; the mastered value of 1800 is 90 seconds.
	 */
	public static final int DURATION = 20 * 60;
	public static final int DURATION_MASTERED = 20 * 90;
	/**
	 * Cap on swarm mice; dead mice are pruned each pass before the swarm is topped up.
	 */
	public static final int MAX_SWARM = 40;

	/**
	 * One run's state; start is the game time at begin, end is set only by open, and lights holds
	 * each doused position with its state before the blackout.
	 */
	private static final class Run {
		final UUID owner;
		final ServerLevel level;
		final boolean mastered;
		long start, end;
		boolean open;
		final List<DaikokuMouseEntity> swarm = new ArrayList<>();
		final Map<BlockPos, BlockState> lights = new HashMap<>();

		Run(UUID owner, ServerLevel level, boolean mastered) {
			this.owner = owner;
			this.level = level;
			this.mastered = mastered;
		}
	}

	/**
	 * At most one Run per owner UUID; active is true from begin until the run is removed.
	 */
	private static final Map<UUID, Run> RUNS = new HashMap<>();

	private Paradise() {}

	public static boolean active(UUID owner) {
		return RUNS.containsKey(owner);
	}

	public static void begin(ServerPlayer player, boolean instant, boolean mastered) {
		// Channel progress is measured as game time minus start.
		Run run = new Run(player.getUUID(), player.serverLevel(), mastered);
		run.start = player.level().getGameTime();
		RUNS.put(player.getUUID(), run);
		run.level.playSound(null, player.blockPosition(), AllSounds.NEZUMI_JODO.get(), SoundSource.PLAYERS, 3f, 1f);
		// An instant cast skips the channel and opens on the same call.
		if (instant) open(run, player);
		else player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.nezumi_jodo.channel")
				.withStyle(ChatFormatting.GOLD), true);
	}

	private static void open(Run run, ServerPlayer player) {
		run.open = true;
		// end is an absolute game time; opened unmastered at 5000, the run closes on the first
		// tick where now is 6200 or later.
		run.end = run.level.getGameTime() + (run.mastered ? DURATION_MASTERED : DURATION);

		// douse every interior light
		Burrows.Burrow b = Burrows.of(player.getServer(), run.owner);
		// With no burrow nothing is doused, so lights stays empty and relight restores nothing.
		if (b != null) blackout(run, b);

		run.level.playSound(null, player.blockPosition(), SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 3f, 0.6f);
		run.level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 2f, 0.6f);
		player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.nezumi_jodo.open")
				.withStyle(ChatFormatting.GOLD), false);
	}

	/**
	 * A foe is a living entity inside the burrow that is not folk, a swarm mouse, an ally or the owner's pet, and is either an
	 * enemy, a known offender, a player not in creative or spectator, or a mob targeting folk or a mouse.
	 */
	public static boolean foe(Burrows.Burrow b, LivingEntity e, ServerPlayer owner) {
		// Exclusions are checked before the position and hostility tests, so folk, mice, allies
		// and pets are never foes.
		if (!e.isAlive() || BurrowSecretBlock.folk(e, b.owner) || e instanceof DaikokuMouseEntity) return false;
		if (e.isAlliedTo(owner) || owner.isAlliedTo(e)) return false;
		if (e instanceof OwnableEntity pet && b.owner.equals(pet.getOwnerUUID())) return false;
		// Tested 0.1 above the feet, the same offset spawn uses for a mouse's spot.
		if (!b.contains(e.position().add(0, 0.1, 0))) return false;
		if (e instanceof Enemy || BurrowFolk.offender(b.owner, e)) return true;
		if (e instanceof Player p) return !p.isCreative() && !p.isSpectator();
		// A mob with no target is not a foe under this last test.
		return e instanceof Mob mob && mob.getTarget() != null && (BurrowSecretBlock.folk(mob.getTarget(), b.owner)
				|| mob.getTarget() instanceof DaikokuMouseEntity);
	}

	public static void tick(MinecraftServer server) {
		if (RUNS.isEmpty()) return;
		// Iterates over a copy because close and the channel break remove entries from RUNS inside
		// the loop.
		for (Run run : new ArrayList<>(RUNS.values())) {
			ServerPlayer player = server.getPlayerList().getPlayer(run.owner);
			Burrows.Burrow b = Burrows.of(server, run.owner);
			// The run ends if the owner is offline, has no burrow, or is in another level than the
			// run's.
			if (player == null || b == null || player.serverLevel() != run.level) {
				close(run);
				continue;
			}
			long now = run.level.getGameTime();
			if (!run.open) {
				// Leaving the burrow while channelling cancels the run without close; no lights or
				// mice exist yet.
				if (!Burrows.inside(player, run.owner)) {
					player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.nezumi_jodo.broken")
							.withStyle(ChatFormatting.RED), true);
					RUNS.remove(run.owner);
					continue;
				}
				// Reapplied every tick for 10 ticks at amplifier 3, so the slow lapses soon after
				// the channel ends.
				player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 3, true, false));
				if (now % 4 == 0) run.level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM,
								new ItemStack(DaikokutenItems.RICE_BALL.get())), player.getX(), player.getY(1.2), player.getZ(), 4, 1.2, 0.6,
						1.2, 0.05);
				if (now % 40 == 0)
					run.level.playSound(null, player.blockPosition(), SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 1f, 1.4f);
				// Opens once elapsed ticks reach the channel length; started at 1000 unmastered,
				// it opens at tick 1200.
				if (now - run.start >= (run.mastered ? CHANNEL_MASTERED : CHANNEL)) open(run, player);
				continue;
			}
			if (now >= run.end) {
				close(run);
				continue;
			}
			// The open-phase work runs only on ticks divisible by 10; the 40-tick blindness
			// outlasts the gap.
			if (now % 10 != 0) continue;
			List<LivingEntity> foes = run.level.getEntitiesOfClass(LivingEntity.class,
					new AABB(b.core()).inflate(96, 40, 96), e -> foe(b, e, player));
			for (LivingEntity f : foes) f.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0, false, false));
			run.swarm.removeIf(swarmMouse -> !swarmMouse.isAlive());
			if (foes.isEmpty()) continue;
			// Up to 3 spawn attempts per pass, each near a randomly chosen foe, stopping at
			// MAX_SWARM.
			for (int i = 0; i < 3 && run.swarm.size() < MAX_SWARM; i++) spawn(run, b, player, foes.get(run.level.random.nextInt(foes.size())));
			for (DaikokuMouseEntity m : run.swarm) {
				// A mouse keeps its current target while that target is alive and still a foe.
				if (m.getTarget() != null && m.getTarget().isAlive() && foe(b, m.getTarget(), player)) continue;
				LivingEntity nearest = null;
				double best = Double.MAX_VALUE;
				for (LivingEntity f : foes) {
					double d = f.distanceToSqr(m);
					if (d < best) {
						best = d;
						nearest = f;
					}
				}
				// foes is not empty here, so each mouse is retargeted to the foe at the least
				// squared distance.
				m.setTarget(nearest);
			}
		}
	}

	private static void spawn(Run run, Burrows.Burrow b, ServerPlayer owner, LivingEntity near) {
		ServerLevel level = run.level;
		for (int tries = 0; tries < 8; tries++) {
			// Offsets range from -3 to 3 in x and z and from -1 to 1 in y.
			BlockPos at = near.blockPosition().offset(level.random.nextInt(7) - 3, level.random.nextInt(3) - 1,
					level.random.nextInt(7) - 3);
			// A spot needs no collision itself, a colliding block below it, and must lie inside
			// the burrow.
			if (!level.getBlockState(at).getCollisionShape(level, at).isEmpty()) continue;
			if (level.getBlockState(at.below()).getCollisionShape(level, at.below()).isEmpty()) continue;
			if (!b.contains(Vec3.atBottomCenterOf(at).add(0, 0.1, 0))) continue;
			DaikokuMouseEntity mouse = new DaikokuMouseEntity(AllEntities.DAIKOKU_MOUSE.get(), level);
			mouse.randomizeLook(level.random);
			mouse.makeSwarm();
			mouse.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, level.random.nextFloat() * 360, 0);
			mouse.bind(owner);
			mouse.setOwnerCommand(1);
			level.addFreshEntity(mouse);
			// The target is set after addFreshEntity puts the mouse in the level.
			mouse.setTarget(near);
			level.sendParticles(ParticleTypes.POOF, mouse.getX(), mouse.getY(0.5), mouse.getZ(), 4, 0.2, 0.2, 0.2, 0.02);
			run.swarm.add(mouse);
			// One mouse per call at most; if all 8 tries fail, nothing spawns.
			return;
		}
	}

	/**
	 * Extinguish every interior light, remembering what was there to relight after. Touches only loaded chunks.
	 */
	private static void blackout(Run run, Burrows.Burrow b) {
		ServerLevel level = run.level;
		Set<BlockPos> seen = new HashSet<>();
		for (Burrows.Piece p : b.pieces) {
			// Planned pieces have nothing built to douse.
			if (p.status == Burrows.Status.PLANNED) continue;
			AABB box = BurrowPieces.box(b, p);
			// The box maximum is treated as exclusive, so 1 is taken off each upper bound.
			for (BlockPos pos : BlockPos.betweenClosed((int) box.minX, (int) box.minY, (int) box.minZ, (int) box.maxX - 1,
					(int) box.maxY - 1, (int) box.maxZ - 1)) {
				// Stops recording at 4000 lights; seen skips positions shared by overlapping piece
				// boxes, and unloaded positions are left alone.
				if (run.lights.size() >= 4000 || !seen.add(pos.immutable()) || !level.isLoaded(pos)) continue;
				BlockState state = level.getBlockState(pos);
				// Only blocks that emit light are doused, and the burrow core is never touched.
				if (state.getLightEmission(level, pos) <= 0 || state.getBlock() instanceof BurrowCoreBlock) continue;
				run.lights.put(pos.immutable(), state);
				// Blocks with a LIT property are switched off in place; other light sources are
				// replaced by air.
				if (state.hasProperty(BlockStateProperties.LIT))
					level.setBlock(pos, state.setValue(BlockStateProperties.LIT, false), 2);
				else level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2 | 16);
			}
		}
		level.playSound(null, b.core(), SoundEvents.CANDLE_EXTINGUISH, SoundSource.BLOCKS, 2f, 0.6f);
	}

	private static void relight(Run run) {
		for (Map.Entry<BlockPos, BlockState> e : run.lights.entrySet()) {
			BlockState now = run.level.getBlockState(e.getKey());
			// A doused block that is now air is restored only if it was removed to air; one
			// switched off in place is restored only if the block is still the same kind.
			if (now.isAir() ? e.getValue().hasProperty(BlockStateProperties.LIT) : now.getBlock() != e.getValue().getBlock()) continue; // changed since the blackout
			run.level.setBlock(e.getKey(), e.getValue(), 2 | 16);
		}
		// Cleared so a later relight of the same run restores nothing.
		run.lights.clear();
	}

	/** Ends every run, as the server stops, so the doused lights are back before the world is saved. */
	public static void closeAll() {
		for (Run run : new ArrayList<>(RUNS.values())) close(run);
	}

	private static void close(Run run) {
		// Removed from RUNS first, so active is false once close begins.
		RUNS.remove(run.owner);
		relight(run);
		for (DaikokuMouseEntity m : run.swarm) {
			if (!m.isAlive()) continue;
			run.level.sendParticles(ParticleTypes.POOF, m.getX(), m.getY(0.5), m.getZ(), 6, 0.2, 0.3, 0.2, 0.02);
			m.discard();
		}
	}
}
