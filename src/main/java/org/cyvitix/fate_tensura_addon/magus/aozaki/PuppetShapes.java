package org.cyvitix.fate_tensura_addon.magus.aozaki;

import java.util.HashMap;
import java.util.Map;

/**
 * Cube‑list geometry for every puppet part, as an {@code id -> shape} map.
 *
 * <p>Each cube row is {@code {u, v, ax, ay, az, sx, sy, sz}}: the UV origin on
 * the part texture, the corner offset, and the size.
 */
public final class PuppetShapes {

    /**
     * texW and texH are the sheet size in pixels, and every row's u and v must fall inside it. The
     * cubes array is stored as passed, so every row must hold exactly eight values in the order
     * given in the class comment.
     */
    public record Shape(int texW, int texH, float[][] cubes) {}

    /**
     * Filled once by the static block when the class loads. A get for an unregistered id returns
     * null, and as a HashMap it iterates in no fixed order.
     */
    public static final Map<String, Shape> SHAPES = new HashMap<>();

    /**
     * A second put with the same id replaces the earlier shape without warning, so every id must
     * be unique.
     */
    private static void put(String id, int texW, int texH, float[][] cubes) {
        SHAPES.put(id, new Shape(texW, texH, cubes));
    }

    /**
     * Holds only static data and is never instantiated.
     */
    private PuppetShapes() {}

    static {
        // ---- Frames ----
        put("wooden_frame", 32, 32, new float[][]{
                {0, 0, -1, -1, -1, 2, 1, 2},            // tail stub
                {8, 0, -4, 0, -2, 8, 6, 4},             // toy chassis body
                {0, 10, -2, 6, -1.5f, 4, 2, 3},         // neck
                {0, 15, -3.5f, 8, -2, 7, 4, 4},         // head
                {22, 15, -5, 0.5f, -1.5f, 1, 3, 3},     // L shoulder peg
                {0, 23, 4, 0.5f, -1.5f, 1, 3, 3},       // R shoulder peg
        });
        // 64 wide because the shoulder block's u of 48 would already lie past the edge of a
        // 32-wide sheet.
        put("iron_frame", 64, 32, new float[][]{
                {0, 0, -1, -1, -1, 2, 1, 2},            // tail stub
                {8, 0, -4.5f, -0.5f, -2.5f, 9, 7, 5},   // wide industrial torso
                {36, 0, -2.5f, 6.5f, -1.5f, 5, 2, 3},   // neck
                {0, 12, -4, 8.5f, -2, 8, 4, 4},         // head + brow plate
                {24, 12, -3, 1, 2.5f, 6, 5, 1},         // heavy back spine
                {38, 12, -5.5f, 0, -2, 1, 3, 4},        // L shoulder block
                {48, 12, 4.5f, 0, -2, 1, 3, 4},         // R shoulder block
        });

        // ---- Heads ----
        put("wooden_head", 32, 32, new float[][]{
                {0, 0, -1, -1, -1, 2, 1, 2},            // neck stub
                {0, 3, -3.5f, -8, -3.5f, 7, 7, 7},      // 7³ simple panel-cube head
                {0, 17, -2.5f, -8.5f, -2.5f, 5, 1, 5},  // slit mouth
        });
        put("iron_head", 32, 32, new float[][]{
                {0, 0, -1.5f, -1, -1.5f, 3, 1, 3},      // neck column
                {0, 4, -4, -8, -4, 8, 7, 8},            // blocky broad head
                {0, 19, -0.5f, -9.5f, -3.5f, 1, 2, 7},  // nose ridge
                {16, 19, -4.5f, -5, -1, 1, 2, 2},       // L earflap
                {22, 19, 3.5f, -5, -1, 1, 2, 2},        // R earflap
        });
        // 64 wide for the eye rows at u 36 and 42. The eyes sit at z -4, half a unit in front of
        // the head's face at -3.5, and span x -2.5..-0.5 and 0.5..2.5, which mirrors them about x
        // 0.
        put("glass_eyed_head", 64, 32, new float[][]{
                {0, 0, -1, -1, -1, 2, 1, 2},            // neck
                {8, 0, -3.5f, -7.5f, -3.5f, 7, 7, 7},   // head
                {36, 0, -2.5f, -5, -4, 2, 2, 1},        // L glass eye
                {42, 0, 0.5f, -5, -4, 2, 2, 1},         // R glass eye
                {0, 14, -4, -8.5f, -4, 8, 3, 8},        // brow/hair
                {32, 14, -4, -5.5f, 0, 8, 4, 4},        // jaw plate
        });

        // ---- Arms (32x32) ----
        put("wooden_arm", 32, 32, new float[][]{
                {0, 0, -2.5f, -2.5f, -1.5f, 3, 3, 3},   // shoulder joint
                {12, 0, -2, 0.5f, -1, 2, 4, 2},         // upper strut
                {20, 0, -2.5f, 4.5f, -1.5f, 3, 2, 3},   // elbow joint
                {0, 6, -2, 6.5f, -1, 2, 3, 2},          // forearm strut
                {8, 6, -2.5f, 9.5f, -1.5f, 3, 2, 3},    // wrist/hand block
        });
        // Each segment starts where the last one ends: 0+4=4, 4+2=6, 6+3=9. Changing one height
        // means shifting every later ay.
        put("iron_arm", 32, 32, new float[][]{
                {0, 0, -3.5f, -3, -2.5f, 5, 3, 5},      // heavy shoulder pauldron
                {20, 0, -2.5f, 0, -1.5f, 3, 4, 3},      // upper arm
                {0, 8, -3, 4, -2, 4, 2, 4},             // elbow
                {16, 8, -3, 6, -2, 4, 3, 4},            // forearm
                {0, 15, -2.5f, 9, -1.5f, 3, 2, 3},      // blocky hand
        });
        // The blade spine runs from y 7.5 over 9 units to 16.5, exactly where the point nub
        // begins. Lengthening the spine means moving the nub too.
        put("blade_arm", 32, 32, new float[][]{
                {0, 0, -2.5f, -2.5f, -1.5f, 3, 3, 3},   // shoulder joint
                {12, 0, -2, 0.5f, -1, 2, 4, 2},         // upper strut
                {20, 0, -2.5f, 4.5f, -1.5f, 3, 2, 3},   // elbow joint
                {0, 6, -3, 6.5f, -2, 4, 1, 4},          // forearm block
                {16, 6, -2, 7.5f, -0.5f, 2, 9, 1},      // blade spine
                {22, 6, -1.5f, 16.5f, -0.5f, 1, 1, 1},  // point nub
        });
        // The three pincers start at y 10.5, the bottom of the hand block (9.5+1).
        put("craftsman_arm", 32, 32, new float[][]{
                {0, 0, -2.5f, -2.5f, -1.5f, 3, 3, 3},   // shoulder
                {12, 0, -2, 0.5f, -1, 2, 4, 2},         // upper strut
                {20, 0, -2.5f, 1.5f, -1.5f, 3, 1, 3},   // shoulder brace
                {0, 6, -3, 4.5f, -0.5f, 4, 2, 1},       // tool head L
                {10, 6, -2.5f, 4.5f, -1.5f, 3, 2, 3},   // tool shaft
                {22, 6, -2, 6.5f, -1, 2, 3, 2},         // mid arm
                {0, 11, -2.5f, 9.5f, -1.5f, 3, 1, 3},   // hand block
                {12, 11, -2.5f, 10.5f, -1.5f, 1, 2, 1},           // pincer 1
                {16, 11, -0.5f, 10.5f, -1.5f, 1, 2, 1},           // pincer 2
                {20, 11, -1.5f, 10.5f, 0.5f, 1, 2, 1},            // pincer 3
        });

        // ---- Legs (32x32) ----
        put("wooden_legs", 32, 32, new float[][]{
                {0, 0, -1.5f, -0.5f, -1.5f, 3, 2, 3},   // hip joint
                {12, 0, -1, 1.5f, -1, 2, 4, 2},         // thigh strut
                {20, 0, -1.5f, 5.5f, -1.5f, 3, 2, 3},   // knee joint
                {0, 6, -1, 7.5f, -1, 2, 3, 2},          // shin strut
                {8, 6, -1.5f, 10.5f, -2.5f, 3, 2, 4},   // flat foot
        });
        // This is a stacked column: 0+5=5, 5+2=7 and 7+4=11 give each next row's ay.
        put("iron_legs", 32, 32, new float[][]{
                {0, 0, -2, 0, -2, 4, 5, 4},             // thigh column
                {16, 0, -2, 5, -2.5f, 4, 2, 4},         // knee
                {0, 9, -2, 7, -2, 4, 4, 4},             // shin column
                {0, 17, -2, 11, -3, 4, 1, 5},           // heavy foot plate
        });
        // Nine one-after-another rows: every ay equals the previous ay plus sy, for example
        // -0.5+4=3.5 and 8.5+2=10.5. Resizing one row shifts all the rows below it.
        put("sprung_legs", 32, 32, new float[][]{
                {0, 0, -1.5f, -0.5f, -1.5f, 3, 4, 3},   // hip column
                {12, 0, -1.5f, 3.5f, -1.5f, 3, 1, 3},   // thigh plate
                {24, 0, -0.5f, 4.5f, -0.5f, 1, 1, 1},   // hip pivot stud
                {0, 7, -1.5f, 5.5f, -1.5f, 3, 1, 3},    // shin plate
                {12, 7, -0.5f, 6.5f, -0.5f, 1, 1, 1},   // knee pivot stud
                {16, 7, -1.5f, 7.5f, -1.5f, 3, 1, 3},   // foot plate
                {0, 11, -1, 8.5f, -1, 2, 2, 2},         // spring housing
                {8, 11, -1.5f, 10.5f, -2.5f, 3, 2, 4},  // toe plate
                {22, 11, -0.5f, 10.5f, 1.5f, 1, 1, 2},  // heel spring nub
        });

        // ---- Accessories (32x32) ----
        put("uruz_plate", 32, 32, new float[][]{
                {0, 0, -3, -3, -1, 6, 6, 1, },          // main plate
                {14, 0, -3.5f, -3.5f, -1.5f, 1, 1, 1},  // stud tl
                {18, 0, 2.5f, -3.5f, -1.5f, 1, 1, 1},   // stud tr
                {22, 0, -3.5f, 2.5f, -1.5f, 1, 1, 1},   // stud bl
                {26, 0, 2.5f, 2.5f, -1.5f, 1, 1, 1},    // stud br
        });
        // The tine bar starts at y 3, the plate's lower edge (-4+7), and the stem sits one unit
        // further on at 4.
        put("algiz_plate", 32, 32, new float[][]{
                {0, 0, -3, -4, -1, 6, 7, 1, },          // main plate
                {14, 0, -2, 3, -1, 4, 1, 1},            // tine bar
                {24, 0, -1, 4, -1, 2, 1, 1},            // tine stem
                {0, 8, -1, -1, -2, 2, 2, 1},            // mount stud
        });
        // The rivets at x -3 and 2, each one wide, line up with both ends of the 6-wide nose rows
        // spanning -3..3.
        put("clockwork_spring", 32, 32, new float[][]{
                {0, 0, -1.5f, -1.5f, -1, 3, 3, 1},      // coil spring
                {8, 0, -0.5f, -0.5f, -4, 1, 1, 3},      // housing body
                {16, 0, -3, -1.5f, -5, 6, 1, 1},        // housing nose L
                {0, 4, -3, 0.5f, -5, 6, 1, 1},          // housing nose R
                {14, 4, -3, -0.5f, -5, 1, 1, 1},        // rivet nub
                {18, 4, 2, -0.5f, -5, 1, 1, 1},         // rivet nub R
        });
        put("resin_lacquer", 32, 32, new float[][]{
                {0, 0, -3, -2, -1, 6, 4, 1, },          // body panel
                {14, 0, -3.5f, -2.5f, -1.5f, 7, 1, 1},  // top rail
                {0, 5, -3.5f, 1.5f, -1.5f, 7, 1, 1},    // drip rail
                {16, 5, -1, -1, -2, 2, 2, 1},           // stud
        });
        // The pins mirror each other: the left corner equals -(right corner + size), so -(3.5+1) =
        // -4.5.
        put("saddle", 32, 32, new float[][]{
                {0, 0, -3, -4, -1, 6, 8, 1, },          // backplate
                {14, 0, -3, -4.5f, -3, 6, 1, 2},        // saddle top rail
                {0, 9, -2, 3.5f, -2, 4, 1, 1},          // seat plate
                {10, 9, -4, -2, -1, 1, 5, 1},           // strap L
                {14, 9, 3, -2, -1, 1, 5, 1},            // strap R
                {18, 9, -4.5f, 2.5f, -1.5f, 1, 1, 1},   // mount pin L
                {22, 9, 3.5f, 2.5f, -1.5f, 1, 1, 1},    // mount pin R
        });

        // ---- Porcelain frame (32x32) ----
        put("porcelain_frame", 32, 32, new float[][]{
                {0, 0, -1, -1, -1, 2, 1, 2},            // tail stub
                {8, 0, -4, 0, -2, 8, 5, 4},             // porcelain body
                {0, 9, -1.5f, 5, -1.5f, 3, 3, 3},       // neck
                {12, 9, -3, 8, -2, 6, 4, 4},            // glazed head
                {0, 17, -5, 0.5f, -1.5f, 1, 3, 3},      // shoulder knob L
                {8, 17, 4, 0.5f, -1.5f, 1, 3, 3},       // shoulder knob R
                {16, 17, -0.5f, 2, -2.5f, 1, 1, 1},     // glass eye stud
        });

        // ---- Further frames, heads, arms and legs ----
        put("steel_frame", 64, 32, new float[][]{
                {0, 0, -1.5f, -1, -1.5f, 3, 1, 3},
                {12, 0, -5, -0.5f, -2.5f, 10, 7, 5},
                {42, 0, -2.5f, 6.5f, -2, 5, 2, 4},
                {0, 12, -4.5f, 8.5f, -2.5f, 9, 4, 5},
                {28, 12, -6, -1, -2, 1, 4, 4},
                {38, 12, 5, -1, -2, 1, 4, 4},
                {48, 12, -1, 1, -3, 2, 3, 1},
                {0, 21, -3, 0, 2.5f, 6, 6, 1},
        });

        // The first five rows repeat glass_eyed_head exactly, and the arrays are separate, so
        // edits to one do not carry over to the other.
        put("doll_head", 64, 64, new float[][]{
                {0, 0, -1, -1, -1, 2, 1, 2},
                {8, 0, -3.5f, -7.5f, -3.5f, 7, 7, 7},
                {36, 0, -2.5f, -5, -4, 2, 2, 1},
                {42, 0, 0.5f, -5, -4, 2, 2, 1},
                {0, 14, -4, -8.5f, -4, 8, 3, 8},
                {32, 14, -4, -6, 0, 8, 8, 4},
                {56, 14, -4.5f, -6, -3, 1, 6, 3},
                {0, 26, 3.5f, -6, -3, 1, 6, 3},
        });

        // The hood spans z -5.5..-3.5 from the head's front face, and the lens sits in front of it
        // at -6..-5.
        put("lens_head", 32, 32, new float[][]{
                {0, 0, -1.5f, -1, -1.5f, 3, 1, 3},
                {0, 4, -3.5f, -7, -3.5f, 7, 6, 7},
                {0, 17, -2, -6, -5.5f, 4, 4, 2},
                {12, 17, -1.5f, -5.5f, -6, 3, 3, 1},
                {20, 17, -0.5f, -9, -0.5f, 1, 2, 1},
                {24, 17, -4.5f, -5, -1, 1, 2, 2},
                {0, 23, 3.5f, -5, -1, 1, 2, 2},
        });

        // The first five rows equal wooden_arm. The two finger cubes start at y 11.5, the bottom
        // of the hand (9.5+2).
        put("jointed_arm", 32, 32, new float[][]{
                {0, 0, -2.5f, -2.5f, -1.5f, 3, 3, 3},
                {12, 0, -2, 0.5f, -1, 2, 4, 2},
                {20, 0, -2.5f, 4.5f, -1.5f, 3, 2, 3},
                {0, 6, -2, 6.5f, -1, 2, 3, 2},
                {8, 6, -2.5f, 9.5f, -1.5f, 3, 2, 3},
                {20, 6, -2.5f, 11.5f, -1.5f, 1, 1, 1},
                {24, 6, -0.5f, 11.5f, -1.5f, 1, 1, 1},
        });

        // The first four rows equal iron_arm. The talons hang from y 9, the end of the forearm
        // (6+3).
        put("claw_arm", 32, 32, new float[][]{
                {0, 0, -3.5f, -3, -2.5f, 5, 3, 5},
                {20, 0, -2.5f, 0, -1.5f, 3, 4, 3},
                {0, 8, -3, 4, -2, 4, 2, 4},
                {16, 8, -3, 6, -2, 4, 3, 4},
                {0, 15, -3, 9, -1, 1, 5, 1},
                {4, 15, -1.5f, 9, -2, 1, 6, 1},
                {8, 15, 0, 9, -1, 1, 5, 1},
        });

        // This is the same geometry as wooden_legs: -0.5+2=1.5, 1.5+4=5.5 and so on down to the
        // foot at 10.5.
        put("jointed_legs", 32, 32, new float[][]{
                {0, 0, -1.5f, -0.5f, -1.5f, 3, 2, 3},
                {12, 0, -1, 1.5f, -1, 2, 4, 2},
                {20, 0, -1.5f, 5.5f, -1.5f, 3, 2, 3},
                {0, 6, -1, 7.5f, -1, 2, 3, 2},
                {8, 6, -1.5f, 10.5f, -2.5f, 3, 2, 4},
        });

        put("hound_legs", 32, 32, new float[][]{
                {0, 0, -2, -0.5f, -2.5f, 4, 5, 4},
                {16, 0, -1.5f, 4.5f, -0.5f, 3, 3, 3},
                {0, 9, -1, 6.5f, 1, 2, 4, 2},
                {8, 9, -1.5f, 10.5f, -1, 3, 2, 3},
                {20, 9, -1.5f, 11.5f, -3.5f, 3, 1, 3},
        });

        // ---- Core / utility (32×32 plate + small parts) ----
        put("circuit_core", 32, 32, new float[][]{
                {0, 0, -2.5f, -2.5f, -1, 5, 5, 1},
                {12, 0, -1.5f, -2, -3, 3, 4, 2},
                {22, 0, -0.5f, -3.5f, -2.5f, 1, 1, 1},
                {26, 0, -0.5f, 2, -2.5f, 1, 1, 1},
                {0, 6, -3, -0.5f, -2, 1, 1, 1},
                {4, 6, 2, -0.5f, -2, 1, 1, 1},
        });

        put("wire_spool", 32, 32, new float[][]{
                {0, 0, -2.5f, -2.5f, -1, 5, 5, 1},
                {12, 0, -1.5f, -1.5f, -4, 3, 3, 3},
                {0, 6, -2.5f, -2.5f, -5, 5, 5, 1},
                {12, 6, 1.5f, 0, -6, 1, 1, 1},
        });

        // ---- Prosthetics (32×32) ----
        put("prosthetic_arm", 32, 32, new float[][]{
                {0, 0, -3, -2.5f, -2, 4, 3, 4},
                {16, 0, -2.5f, 0.5f, -1.5f, 3, 4, 3},
                {0, 7, -3, 4.5f, -2, 4, 1, 4},
                {16, 7, -2.5f, 5.5f, -1.5f, 3, 4, 3},
                {0, 14, -2.5f, 9.5f, -1.5f, 3, 2, 3},
                {12, 14, -2.5f, 11.5f, -1.5f, 1, 1, 1},
                {16, 14, -0.5f, 11.5f, -1.5f, 1, 1, 1},
        });

        // ---- Lifelike parts and extras ----
        put("near_human_frame", 32, 32, new float[][]{
                {0, 0, -1, -1, -1, 2, 1, 2},
                {8, 0, -4, 0, -2, 8, 12, 4},
        });
        // 64 wide because the row at u 36 needs room past 32. It has no neck stub, unlike the
        // other heads.
        put("lifelike_head", 64, 32, new float[][]{
                {0, 0, -4, -9, -4, 8, 8, 8},
                {0, 16, -4.5f, -9.5f, -4.5f, 9, 2, 9},
                {36, 16, -4.5f, -7.5f, 1, 9, 5, 4},
        });
        // The forearm starts at y 3, where the upper arm ends (-2+5).
        put("lifelike_arm", 32, 32, new float[][]{
                {0, 0, -3, -2, -2, 4, 5, 4},
                {16, 0, -3, 3, -2, 4, 8, 4},
        });
        // The shaft runs from y 8.5 to 13.5. The blade row at 12.5 lies along z from -9 to 0, and
        // the tip row extends it to -10.
        put("scythe_arm", 32, 32, new float[][]{
                {0, 0, -2.5f, -2.5f, -1.5f, 3, 3, 3},
                {12, 0, -2, 0.5f, -1, 2, 6, 2},
                {20, 0, -2.5f, 6.5f, -1.5f, 3, 2, 3},
                {0, 8, -1.5f, 8.5f, -0.5f, 1, 5, 1},
                {4, 8, -1.5f, 12.5f, -9, 1, 1, 9},
                {24, 8, -1.5f, 11.5f, -10, 1, 1, 3},
        });
        // The foot starts at y 9, the end of the 9-tall leg, so the leg reaches down to 12.
        put("lifelike_legs", 32, 32, new float[][]{
                {0, 0, -2, 0, -2, 4, 9, 4},
                {16, 0, -2, 9, -2, 4, 3, 4},
        });
        // The segments stack as -0.5+2=1.5, 1.5+6=7.5, 7.5+2=9.5 and 9.5+3=12.5.
        put("crawler_legs", 32, 32, new float[][]{
                {0, 0, -1.5f, -0.5f, -1.5f, 3, 2, 3},
                {12, 0, -1, 1.5f, -1, 2, 6, 2},
                {20, 0, -1.5f, 7.5f, -1.5f, 3, 2, 3},
                {0, 8, -1, 9.5f, -1, 2, 3, 2},
                {8, 8, -1.5f, 12, -3, 3, 1, 4},
        });
        // The wings mirror about x 0: the left one runs -12..-1 and the right one 1..12, and both
        // are 11 wide.
        put("lattice_wings", 32, 32, new float[][]{
                {0, 0, -1.5f, -2, -1, 3, 4, 1},
                {8, 0, -12, -7, -1, 11, 9, 1},
                {0, 10, 1, -7, -1, 11, 9, 1},
        });
        // The parts step outward along -z with touching faces: the plate spans -1..0, the lens
        // barrel -3..-1 and the tip -4..-3.
        put("projector_eye", 32, 32, new float[][]{
                {0, 0, -2, -2, -1, 4, 4, 1},
                {10, 0, -1.5f, -1.5f, -3, 3, 3, 2},
                {20, 0, -1, -1, -4, 2, 2, 1},
        });
        // The side studs at x -3 and 2 sit just outside the 4-wide core at -2..2, one unit on each
        // side.
        put("rune_heart", 32, 32, new float[][]{
                {0, 0, -2.5f, -2.5f, -1, 5, 5, 1},
                {12, 0, -2, -2, -3, 4, 4, 2},
                {24, 0, -3, -0.5f, -2, 1, 1, 1},
                {28, 0, 2, -0.5f, -2, 1, 1, 1},
        });
        // Thin face plate with top and bottom rails.
        put("porcelain_glaze", 32, 32, new float[][]{
                {0, 0, -3, -3, -1, 6, 6, 1},
                {14, 0, -3.5f, -3.5f, -1.5f, 7, 1, 1},
                {0, 7, -3.5f, 2.5f, -1.5f, 7, 1, 1},
        });
    }
}
