package org.cyvitix.fate_tensura_addon.baobhan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.registry.baobhan.BaobhanItems;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * Builds the trophy boudoir around a finished heart core. Not instant — the
 * room rises a block at a time, up to {@link #PER_TICK} blocks a tick,
 * accompanied by a slow chime so the player knows something is happening.
 *
 * The room is laid out in the heart's own frame, with the entrance on the side
 * the heart faces.
 */
public final class BoudoirBuilder {

  public static final int PER_TICK = 48;

  /** Half the chamber width. 6 gives a generous 13-wide room. */
  public static final int HALF = 6;
  /** How high the room rises. Tall enough for a proper wall and a ceiling over it. */
  public static final int HEIGHT = 6;

  private static final Vector3f PINK = new Vector3f(1f, 0.30f, 0.60f);

  private record Place(BlockPos pos, BlockState state) {}

  private static final class Job {
    final ServerLevel level;
    final BlockPos heart;
    final List<Place> places;
    /**
     * Index of the next entry in places. It only moves forward, and the job ends once it reaches
     * the list size.
     */
    int next;

    Job(ServerLevel level, BlockPos heart, List<Place> places) {
      this.level = level;
      this.heart = heart;
      this.places = places;
    }
  }

  /**
   * Jobs from every level share this list. A job is matched by level reference and heart position.
   */
  private static final List<Job> JOBS = new ArrayList<>();

  private BoudoirBuilder() {}

  /** Begin (or restart) the build in front of a heart core. */
  public static void start(ServerLevel level, BlockPos heart, Direction front) {
    // A re-forged heart replaces any room underway.
    JOBS.removeIf(j -> j.level == level && j.heart.equals(heart));
    // Stored immutable so the equality checks in start and building stay fixed even if the caller
    // passes a mutable position.
    JOBS.add(new Job(level, heart.immutable(), plan(heart, front)));
    level.playSound(null, heart, SoundEvents.BELL_RESONATE, SoundSource.BLOCKS, 1f, 0.7f);
  }

  /** Is a build currently underway at this heart? */
  public static boolean building(ServerLevel level, BlockPos heart) {
    return JOBS.stream().anyMatch(j -> j.level == level && j.heart.equals(heart));
  }

  /** Lay out the whole room, foundation to candles, in build order. */
  private static List<Place> plan(BlockPos heart, Direction front) {
    // x runs along right (clockwise from front) and z along front, so +z is the entrance side.
    Direction right = front.getClockWise();
    List<Place> out = new ArrayList<>();
    // Walls sit at ±7, so the shell is 15 by 15 over 8 layers (y -1 to HEIGHT). That is 1800
    // cells, or 1799 without the heart. With 44 shelves and 11 chandelier pieces the plan holds
    // 1854 entries, which takes 39 ticks at PER_TICK if every entry needs setting.
    int wall = HALF + 1; // walls stand one block outside HALF

    BlockState dark = Blocks.DARK_OAK_PLANKS.defaultBlockState();
    BlockState logs = Blocks.DARK_OAK_LOG.defaultBlockState();
    BlockState brick = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    BlockState bkSmooth = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    BlockState floorA = bkSmooth;
    BlockState floorB = Blocks.SMOOTH_QUARTZ.defaultBlockState();
    BlockState red = Blocks.RED_WOOL.defaultBlockState();
    BlockState carpet = Blocks.RED_CARPET.defaultBlockState();
    BlockState air = Blocks.AIR.defaultBlockState();

    // The chamber shell — floor, walls to HEIGHT, and ceiling. Right-left-up
    // is the heart's own frame.
    for (int y = -1; y <= HEIGHT; y++) {
      for (int x = -wall; x <= wall; x++) {
        for (int z = -wall; z <= wall; z++) {
          BlockState s = cell(x, y, z, wall, dark, logs, brick, floorA, floorB, red, carpet);
          // Open cells are planned as air, which clears whatever stood inside the room.
          if (s == null) s = air;
          // The heart's own cell is left out so the core is never overwritten with air.
          if (x == 0 && y == 0 && z == 0) continue;
          out.add(new Place(heart.relative(right, x).relative(front, z).above(y), s));
        }
      }
    }

    // Trophy shelves along both side walls and the back, two rows high.
    for (int row : new int[] {2, 4}) {
      for (int stall = -5; stall <= 5; stall += 2) {
        // Shelves and fittings follow the shell in the list, so they replace the air planned there
        // earlier. Side shelves face inward, toward the centre line.
        shelf(out, heart, right, front, HALF, row, stall, right.getOpposite(), true);
        shelf(out, heart, right, front, -HALF, row, stall, right, true);
        // The back wall gets shelves too, facing the entrance.
        shelf(out, heart, right, front, stall, row, -HALF, front, false);
        // And on the front wall, either side of the entrance.
        if (Math.abs(stall) >= 3)
          shelf(out, heart, right, front, stall, row, HALF, front.getOpposite(), false);
      }
    }

    // Chandeliers: a chain down from the ceiling to a hanging lantern,
    // and candles in the corners.
    BlockState chain = Blocks.CHAIN.defaultBlockState();
    BlockState lantern = Blocks.LANTERN.defaultBlockState()
        .setValue(LanternBlock.HANGING, true);
    // The centre chain hangs at y 5 and 4 under the ceiling with a lantern at 3. Corner lanterns
    // hang at ±4, and candles stand on the floor at ±5.
    out.add(new Place(heart.above(HEIGHT - 1), chain));
    out.add(new Place(heart.above(HEIGHT - 2), chain));
    out.add(new Place(heart.above(HEIGHT - 3), lantern));
    for (int cx : new int[] {-HALF + 2, HALF - 2})
      for (int cz : new int[] {-HALF + 2, HALF - 2}) {
        out.add(new Place(heart.relative(right, cx).relative(front, cz).above(HEIGHT - 1), lantern));
        out.add(new Place(heart.relative(right, cx > 0 ? HALF - 1 : -(HALF - 1))
            .relative(front, cz > 0 ? HALF - 1 : -(HALF - 1)),
            Blocks.RED_CANDLE.defaultBlockState()
                .setValue(CandleBlock.CANDLES, 4)
                .setValue(CandleBlock.LIT, true)));
      }
    return out;
  }

  /** One trophy shelf cell, turned to the given facing. */
  private static void shelf(List<Place> out, BlockPos heart, Direction right, Direction front,
      int x, int y, int z, Direction facing, boolean side) {
    out.add(new Place(heart.relative(right, x).relative(front, z).above(y),
        BaobhanItems.TROPHY_SHELF.get().defaultBlockState()
            .setValue(TrophyShelfBlock.FACING, facing)));
  }

  /** State for one cell of the cross-section, or null for open air. */
  private static BlockState cell(int x, int y, int z, int wall, BlockState dark, BlockState logs,
      BlockState brick, BlockState floorA, BlockState floorB, BlockState red, BlockState carpet) {
    boolean wallFace = Math.abs(x) == wall || Math.abs(z) == wall;
    boolean corner = Math.abs(x) == wall && Math.abs(z) == wall;
    // Java's % keeps the sign, so odd negative sums give -1 rather than 1. Testing == 0 still
    // alternates the checker correctly.
    if (y == -1) return wallFace ? dark : (((x + z) % 2 == 0) ? floorA : floorB); // foundation, both checkers
    if (y == HEIGHT) return Math.abs(x) <= 2 && Math.abs(z) <= 2 && !wallFace ? red : dark; // ceiling
    // The door and lintel tests must come before the pillar test. x = 0 on the front wall
    // satisfies x % 3 == 0 and would otherwise become a log.
    if (wallFace) {
      // The doorway: front wall, centre, three blocks high.
      if (z == wall && Math.abs(x) <= 1 && y <= 2) return null;
      // A lintel over the door.
      if (z == wall && Math.abs(x) <= 1 && y == 3) return dark;
      // Pillars at the corners and every third block along the walls.
      boolean pillar = corner || (Math.abs(x) == wall && z % 3 == 0) || (Math.abs(z) == wall && x % 3 == 0);
      // Pillars land at 0, ±3 and ±6 along each wall, since negative multiples of 3 also give 0,
      // plus the ±7 corners.
      if (pillar) return logs;
      // Wainscot, then panels up to a brick cornice.
      if (y == 0) return dark;
      if (y == HEIGHT - 1) return brick;
      return red;
    }
    // Interior: a carpet runner from the door to the heart, the rest open.
    if (y == 0 && x == 0 && z > 0) return carpet;
    // With the line above, this makes a three-wide runner from the heart row to the doorway.
    if (y == 0 && Math.abs(x) == 1 && z >= 0) return carpet; // wide aisle
    return null;
  }

  public static void tick(MinecraftServer server) {
    Iterator<Job> it = JOBS.iterator();
    while (it.hasNext()) {
      Job job = it.next();
      int placed = 0;
      // Skipped entries do not count toward PER_TICK, so one tick can walk far more than 48
      // entries when most cells already match.
      while (job.next < job.places.size() && placed < PER_TICK) {
        Place p = job.places.get(job.next++);
        BlockState now = job.level.getBlockState(p.pos);
        if (now.equals(p.state)) continue;
        // Never build over a block entity.
        if (job.level.getBlockEntity(p.pos) != null) continue;
        // Unbreakable blocks are skipped.
        if (now.getDestroySpeed(job.level, p.pos) < 0f) continue;
        // UPDATE_CLIENTS sends the change to clients without the neighbour-update flag, so
        // neighbouring blocks are not notified.
        job.level.setBlock(p.pos, p.state, Block.UPDATE_CLIENTS);
        placed++;
        if (job.level.random.nextInt(12) == 0)
          job.level.sendParticles(new FateColoredParticleOptions(
              AllParticles.FATE_GLOW_SOFT.get(), PINK, 0.5f),
              p.pos.getX() + 0.5, p.pos.getY() + 0.5, p.pos.getZ() + 0.5,
              2, 0.3, 0.3, 0.3, 0.01);
      }
      // A quiet little chime every half second while the room rises.
      if (job.level.getGameTime() % 10 == 0)
        job.level.playSound(null, job.heart, SoundEvents.AMETHYST_BLOCK_CHIME,
            SoundSource.BLOCKS, 0.6f, 0.6f + job.level.random.nextFloat() * 0.6f);
      if (job.next >= job.places.size()) {
        job.level.playSound(null, job.heart, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 1f, 0.6f);
        // Removing through the iterator lets finished jobs drop out mid-loop without a
        // ConcurrentModificationException.
        it.remove();
      }
    }
  }
}
