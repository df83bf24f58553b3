package org.cyvitix.fate_tensura_addon.entity.leonidas;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * The spartan wall's geometry: 3 ranks of 4 tiers of 25 files of shield slots
 * on an arc around an origin. Nothing here touches the world.
 *
 * <p>index = rank*100 + tier*25 + file. Rank 0 is the outermost row; tiers
 * stack upward; slots where (tier + rank) is odd are staggered by half a file.
 */
public final class Phalanx {
    public static final int FILES = 25;
    public static final int TIERS = 4;
    public static final int RANKS = 3;
    public static final int COUNT = FILES * TIERS * RANKS; // 300

    public static final double RADIUS = 7.0;
    public static final double RANK_STEP = 0.75;
    public static final double ARC = Math.toRadians(110);
    public static final double SHIELD = 0.50;

    /**
     * Index layout is i = rank*100 + tier*25 + file, so i = 137 is rank 1, tier 1, file 12. Only
     * 0..COUNT-1 are valid.
     */
    public static int rank(int i) {
        return i / (FILES * TIERS);
    }

    public static int tier(int i) {
        return i / FILES % TIERS;
    }

    public static int file(int i) {
        return i % FILES;
    }

    /** Angle of slot {@code i} from the facing; staggered slots shift by half a file. */
    public static double angle(int i) {
        // Files are spaced ARC/24 ≈ 4.58° around file 12. The -0.25 moves unstaggered slots a
        // quarter file one way and staggered ones a quarter file the other, so the wall stays
        // centred. File 0 unstaggered lands at -12.25 files ≈ -56.1°, and file 24 staggered at
        // +56.1°.
        double stagger = ((tier(i) + rank(i)) % 2) * 0.5;
        return (file(i) - (FILES - 1) / 2.0 + stagger - 0.25)
                * ARC / (FILES - 1);
    }

    /** World position of slot {@code i} around {@code origin}, facing {@code yaw}. */
    public static Vec3 centre(int i, Vec3 origin, double yaw) {
        double a = yaw + angle(i);
        // Inner ranks stand closer and higher. Rank 0 is at radius 7.0 and rank 2 at 5.5. Rank 2,
        // tier 3 sits 0.55 + 2.4 + 0.44 = 3.39 above the origin.
        double r = RADIUS - rank(i) * RANK_STEP;
        return origin.add(
                Math.cos(a) * r,
                0.55 + tier(i) * 0.80 + rank(i) * 0.22,
                Math.sin(a) * r);
    }

    /** Outward normal a block standing in slot {@code i} faces. */
    public static Vec3 normal(int i, double yaw) {
        double a = yaw + angle(i);
        // Each tier tilts 7° further up, from 4° at tier 0 to 25° at tier 3.
        double pitch = Math.toRadians(4 + tier(i) * 7);
        return new Vec3(Math.cos(a) * Math.cos(pitch), Math.sin(pitch),
                Math.sin(a) * Math.cos(pitch));
    }

    // slots break in a fixed order: rank by rank, front first, shuffled
    // within each rank
    private static final int[] BREAK_ORDER = new int[COUNT];
    private static final int[] BREAK_RANK = new int[COUNT];
    static {
        // The fixed seed gives the same break order every time the class loads.
        var rng = RandomSource.create(COUNT);
        int n = 0;
        for (int r = 0; r < RANKS; r++) {
            // every slot of this rank falls before any of the next
            int[] rank = new int[FILES * TIERS];
            for (int k = 0; k < rank.length; k++) rank[k] = r * FILES * TIERS + k;
            // Fisher-Yates shuffle within the rank.
            for (int k = rank.length - 1; k > 0; k--) {
                int j = rng.nextInt(k + 1);
                int t = rank[k]; rank[k] = rank[j]; rank[j] = t;
            }
            for (int idx : rank) {
                // BREAK_RANK inverts BREAK_ORDER: BREAK_ORDER[BREAK_RANK[i]] == i.
                BREAK_RANK[idx] = n;
                BREAK_ORDER[n++] = idx;
            }
        }
    }

    /** Whether slot {@code i} is among the first {@code brokenCount} to fall. */
    public static boolean broken(int i, int brokenCount) {
        return BREAK_RANK[i] < brokenCount;
    }

    /** Does any unbroken slot cover angle {@code a}, widened by {@code halfWidth}? */
    public static boolean covers(double a, double halfWidth, int brokenCount) {
        for (int i = 0; i < COUNT; i++) {
            if (broken(i, brokenCount)) continue;
            double da = Math.abs(angle(i) - a);
            // Half-width is 0.425 blocks of arc at the slot's radius, 0.425/7 ≈ 0.061 rad at rank
            // 0. That is wider than half the file spacing, so neighbours overlap. a must be
            // measured from the facing like angle(), because nothing wraps.
            if (da < 0.425 / (RADIUS - rank(i) * RANK_STEP) + halfWidth) return true;
        }
        return false;
    }

    /** The nth slot index to fall. */
    public static int nthToBreak(int n) {
        // n must be 0..COUNT-1.
        return BREAK_ORDER[n];
    }

    public static final double INNER = 5.25;
    public static final double OUTER = 7.2;
    public static final double TOP = 3.89;
    public static final double LINE = 4.35;

    private Phalanx() {
    }
}
