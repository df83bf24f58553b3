package org.cyvitix.fate_tensura_addon.magus.aozaki;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;

import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A puppet body: {@link #SLOTS} numbered slots, each a part hung on a parent
 * part through one of its mount points, forming a tree under one root frame.
 */
public final class PuppetDesign {

    public static final int SLOTS = 24;
    public static final int ROOT = -1;
    /** A part that is not attached to anything and so contributes nothing. */
    public static final int LOOSE = -2;

    // Indices into a node's adjust array.
    public static final int OX = 0;
    public static final int OY = 1;
    public static final int OZ = 2;
    public static final int RX = 3;
    public static final int RY = 4;
    public static final int RZ = 5;
    public static final int SIZE = 6;
    public static final int TINT = 7;
    public static final int ADJUSTS = 8;

    /** Limits for the offset, turn and size adjust values. */
    public static final int MAX_OFFSET = 24;
    public static final int MAX_TURN = 180;
    public static final int TURN_STEP = 15;
    public static final int MIN_SIZE = 60;
    public static final int MAX_SIZE = 160;
    public static final int SIZE_STEP = 5;

    /** Tint choices, indexed by the TINT adjust value. */
    public static final int[] TINTS = {
            0xFFFFFF, 0xF2E6D8, 0xD9B38C, 0x9C6B44, 0x5A3A26, 0x3A3A44,
            0xB0B4BC, 0xE6C25A, 0xC8553D, 0x8E2A35, 0x5E3A78, 0x3A5A9C,
            0x4A8FB0, 0x4E8A4E, 0x2E5A3A, 0x1E1E22,
    };

    /** A direction a mount points, as a pitch/yaw pair in the carrier's own axes. */
    public enum Facing {
        FRONT(0, 0, 0, 0, -1), BACK(0, 180, 0, 0, 1), RIGHT(0, 90, -1, 0, 0), LEFT(0, -90, 1, 0, 0),
        UP(-90, 0, 0, -1, 0), DOWN(90, 0, 0, 1, 0);

        final float pitch, yaw;
        /** Unit vector in the carrier's own cube space. */
        public final Vector3f normal;

        Facing(float pitch, float yaw, float nx, float ny, float nz) {
            this.pitch = pitch;
            this.yaw = yaw;
            this.normal = new Vector3f(nx, ny, nz);
        }
    }

    /** A socket somewhere on a part. Coordinates are in the part's own cube space, in pixels. */
    public record Mount(String id, float x, float y, float z, Facing facing) {
    }

    /** The torso's mounts, in pixels on the torso cube. */
    public static final List<Mount> TORSO = List.of(
            new Mount("neck", 0, 0, 0, Facing.UP),
            new Mount("shoulder_r", -5, 2, 0, Facing.RIGHT),
            new Mount("shoulder_l", 5, 2, 0, Facing.LEFT),
            new Mount("hip_r", -1.9F, 12, 0, Facing.DOWN),
            new Mount("hip_l", 1.9F, 12, 0, Facing.DOWN),
            new Mount("chest", 0, 4, -2, Facing.FRONT),
            new Mount("belly", 0, 9, -2, Facing.FRONT),
            new Mount("back_r", -2, 3, 2, Facing.BACK),
            new Mount("back_l", 2, 3, 2, Facing.BACK),
            new Mount("back_low", 0, 9, 2, Facing.BACK),
            new Mount("side_r", -4, 8, 0, Facing.RIGHT),
            new Mount("side_l", 4, 8, 0, Facing.LEFT),
            new Mount("top_r", -4, 0, 0, Facing.UP),
            new Mount("top_l", 4, 0, 0, Facing.UP),
            new Mount("tail", 0, 12, 0, Facing.DOWN));

    /** The mounts a part offers. Only frames offer any. */
    public static List<Mount> mounts(PuppetPart frame) {
        return frame.slot == PuppetPart.Slot.FRAME ? TORSO : List.of();
    }

    public static int mountIndex(String id) {
        for (int i = 0; i < TORSO.size(); i++)
            if (TORSO.get(i).id().equals(id)) return i;
        return -1;
    }

    /** One part in a slot: what it is, what it hangs on, where it hangs, and how it was fitted. */
    public record Node(PuppetPart part, int parent, int mount, int[] adjust) {
        /** Pixels to add along one axis (0..2). */
        public float offset(int axis) { return adjust[axis] / 2F; }

        /** Uniform size as a multiplier — 100% is the model's own size. */
        public float size() { return adjust[SIZE] / 100F; }

        /** Colour to multiply with; white when no valid tint is chosen. */
        public int tint() {
            return adjust[TINT] >= 0 && adjust[TINT] < TINTS.length ? TINTS[adjust[TINT]] : 0xFFFFFF;
        }
    }

    private final Node[] nodes = new Node[SLOTS];
    private @Nullable Boolean quadruped;
    private @Nullable Matrix4f upright;
    private @Nullable float[] bounds;

    public PuppetDesign() {
    }

    /** Fresh adjust values: zero everywhere except size, which starts at 100%, and tint, which starts unset. */
    public static int[] defaults() {
        int[] adjust = new int[ADJUSTS];
        adjust[SIZE] = 100;
        // -1 is outside TINTS, so tint() draws white until a tint is chosen.
        adjust[TINT] = -1;
        return adjust;
    }

    public void set(int slot, @Nullable PuppetPart part, int parent, int mount, int[] adjust) {
        if (slot < 0 || slot >= SLOTS) return;
        // Bounds, stance and the upright turn all depend on the nodes, so any change clears those
        // caches.
        bounds = null;
        quadruped = null;
        upright = null;
        // A null part empties the slot. The adjust array is copied, and one of the wrong length is
        // replaced by defaults.
        nodes[slot] = part == null ? null
                : new Node(part, parent, mount, adjust.length == ADJUSTS ? adjust.clone() : defaults());
    }

    public @Nullable Node node(int slot) {
        // An out-of-range slot reads as empty rather than throwing.
        return slot < 0 || slot >= SLOTS ? null : nodes[slot];
    }

    public int root() {
        for (int i = 0; i < SLOTS; i++)
            if (nodes[i] != null && nodes[i].parent == ROOT) return i;
        return -1;
    }

    /** Whether a slot actually hangs off the frame through a real chain of mounts. */
    public boolean attached(int slot) {
        int at = slot;
        // The walk takes at most SLOTS + 1 steps, so a parent chain that loops back on itself ends
        // here and counts as unattached.
        for (int steps = 0; steps <= SLOTS; steps++) {
            Node n = node(at);
            if (n == null || n.parent == LOOSE) return false;
            // Only the first slot with a ROOT parent counts as the root, and it must be a frame.
            // Any later ROOT node is unattached.
            if (n.parent == ROOT) return n.part.slot == PuppetPart.Slot.FRAME && at == root();
            Node p = node(n.parent);
            // Non-frames offer no mounts, so a part hung on anything but a frame, or on a mount
            // index outside the torso list, fails here. This includes the -1 that mountIndex
            // returns for an unknown id.
            if (p == null || p.part.slot != PuppetPart.Slot.FRAME || n.mount < 0 || n.mount >= mounts(p.part).size())
                return false;
            at = n.parent;
        }
        return false;
    }

    /** What is seated at a mount, if anything. */
    public int at(int frame, int mount) {
        for (int i = 0; i < SLOTS; i++)
            if (nodes[i] != null && nodes[i].parent == frame && nodes[i].mount == mount && i != frame) return i;
        return -1;
    }

    public List<Integer> attachedSlots() {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < SLOTS; i++) if (attached(i)) out.add(i);
        return out;
    }

    /**
     * Only attached parts count here and in has, count and totals. Loose parts and those on broken
     * chains are ignored.
     */
    public List<PuppetPart> parts() {
        List<PuppetPart> out = new ArrayList<>();
        for (int slot : attachedSlots()) out.add(nodes[slot].part);
        return out;
    }

    public boolean has(int flag) {
        for (PuppetPart part : parts()) if (part.has(flag)) return true;
        return false;
    }

    public int count(PuppetPart.Slot kind) {
        int n = 0;
        for (PuppetPart part : parts()) if (part.slot == kind) n++;
        return n;
    }

    public int fittings() {
        return count(PuppetPart.Slot.FITTING);
    }

    /** Frame tier — the highest tier among the frames on the body. */
    public int tier() {
        // The tier starts at 1, so a body with no attached frame still reports tier 1.
        int tier = 1;
        for (PuppetPart part : parts()) if (part.slot == PuppetPart.Slot.FRAME) tier = Math.max(tier, part.tier);
        return tier;
    }

    /** Legs seated on the root both high and low on the torso. */
    public boolean quadruped() {
        if (quadruped == null) {
            boolean high = false, low = false;
            int root = root();
            for (int i = 0; i < SLOTS && root >= 0; i++) {
                Node n = nodes[i];
                if (n == null || n.parent != root || n.part.slot != PuppetPart.Slot.LEGS
                        || n.mount < 0 || n.mount >= TORSO.size()) continue;
                // Torso mounts above y = 6 px count as high, such as the shoulders at y = 2. The
                // hips at y = 12 count as low. Only legs hung directly on the root are counted.
                if (TORSO.get(n.mount).y < 6) high = true; else low = true;
            }
            quadruped = high && low;
        }
        return quadruped;
    }

    /** Four legs (or a quadruped stance) and a part carrying the seat flag. */
    public boolean rideable() {
        return (quadruped() || count(PuppetPart.Slot.LEGS) >= 4) && has(16);
    }

    /** Where a rider sits: just in front of the first part carrying the seat flag, or null without one. */
    public @Nullable Vector3f seat() {
        for (int slot : attachedSlots()) if (nodes[slot].part.has(16))
            return pose(slot, null).transformPosition(new Vector3f(0, 0, -0.0625F));
        return null;
    }

    /** Horizontal centre of the bounds, with the lift as height. */
    public static float[] centre(float[] box) {
        // The x and z midpoints of the box, with lift as the height.
        return new float[]{(box[0] + box[3]) / 2, lift(box), (box[2] + box[5]) / 2};
    }

    /** Whether a node sits upright at its anchor: everything but the root and fittings. */
    public static boolean upright(Node node) {
        return node.parent != ROOT && node.part.slot != PuppetPart.Slot.FITTING;
    }

    /** Whether an upright node sits on the left side and so is drawn mirrored. */
    public boolean left(int slot) {
        Node n = node(slot);
        return n != null && upright(n) && mountedAt(slot).x > 0.01F;
    }

    /** Where a node is seated on its parent, in the body's local space. */
    public Vector3f mountedAt(int slot) {
        Node n = node(slot);
        // The root, an empty slot and a LOOSE node all report the origin.
        if (n == null || n.parent < 0) return new Vector3f();
        Node p = node(n.parent);
        PuppetDesign.Mount m = mounts(p.part).get(n.mount);
        return local(n.parent, null).transformPosition(new Vector3f(m.x / 16F, m.y / 16F, m.z / 16F));
    }

    /** Rotation that turns the legs' mean direction upright, cached. */
    public Matrix4f upright() {
        if (upright == null) {
            Vector3f sum = new Vector3f();
            int legs = 0;
            for (int slot : attachedSlots()) {
                if (nodes[slot].part.slot != PuppetPart.Slot.LEGS) continue;
                sum.add(local(slot, null).transformDirection(new Vector3f(0, 1, 0)).normalize());
                legs++;
            }
            upright = new Matrix4f();
            // Only tilt when the legs roughly agree on a direction.
            if (legs > 0 && sum.length() > 0.5F * legs) {
                Vector3f mean = sum.normalize();
                // 0.87 is roughly cos 30°, so the body is only turned when the mean leg direction
                // leans more than about 30° from vertical.
                if (mean.y < 0.87F)
                    upright.rotation(new Quaternionf().rotationTo(mean, new Vector3f(0, 1, 0)));
            }
        }
        return upright;
    }

    /** A node's transform with the whole body turned upright. */
    public Matrix4f pose(int slot, @Nullable Motion motion) {
        return new Matrix4f(upright()).mul(local(slot, motion));
    }

    /** A node's transform through its chain of parents, before the body is turned upright. */
    public Matrix4f local(int slot, @Nullable Motion motion) {
        Node n = nodes[slot];
        boolean left = false;
        Vector3f at = new Vector3f();
        Matrix4f m;
        if (n.parent == ROOT) {
            // A quadruped root is turned a quarter turn about X so the torso lies along the
            // ground.
            m = quadruped() ? new Matrix4f().rotateX((float) (Math.PI / 2)) : new Matrix4f();
        } else {
            Node p = nodes[n.parent];
            Mount mount = mounts(p.part).get(n.mount);
            Matrix4f parent = local(n.parent, motion);
            at = parent.transformPosition(new Vector3f(mount.x / 16F, mount.y / 16F, mount.z / 16F));
            if (upright(n)) {
                // Upright: sit at the anchor, taking only the parent's rotation unless it is the root.
                m = new Matrix4f().translation(at);
                // An upright node takes only the translation and rotation from its parent, never
                // its scale. On the root it takes neither turn, so it stays level even when a
                // quadruped root is tipped forward.
                if (p.parent != ROOT) m.rotate(parent.getNormalizedRotation(new Quaternionf()));
                // The anchor is in blocks here. Anything more than 0.01 toward +x counts as left
                // and is mirrored below.
                left = at.x > 0.01F;
                // Frames hung on another frame are shifted 0.75 along y.
                if (n.part.slot == PuppetPart.Slot.FRAME) m.translate(0, -0.75F, 0);
            } else {
                // Fittings ride the parent's own axes, turned to the mount's facing.
                m = new Matrix4f(parent)
                        .translate(mount.x / 16F, mount.y / 16F, mount.z / 16F)
                        .rotateY(mount.facing.yaw * 0.017453292F)
                        .rotateX(mount.facing.pitch * 0.017453292F);
            }
        }
        // On the left the x offset and the Z and Y turns are negated, so one set of adjust values
        // mirrors across the body. The X turn is left alone.
        float mirror = left ? -1F : 1F;
        // Offsets are stored in half pixels. An adjust of 3 gives 1.5 px, which is 0.09375 blocks.
        m.translate(mirror * n.offset(0) / 16F, n.offset(1) / 16F, n.offset(2) / 16F);
        // The order is offset, then turns about Z, Y and X, then size, with the motion transform
        // composed last in the part's own scaled space.
        m.rotateZ(mirror * n.adjust[RZ] * 0.017453292F)
                .rotateY(mirror * n.adjust[RY] * 0.017453292F)
                .rotateX(n.adjust[RX] * 0.017453292F);
        float s = n.size();
        m.scale(s, s, s);
        if (motion != null) {
            Matrix4f extra = motion.of(slot, n, left, at);
            if (extra != null) m.mul(extra);
        }
        return m;
    }

    /** Extra per-part motion, composed onto a node's local transform. */
    public interface Motion {
        /** Extra transform for a placed part, composed last; null for none. */
        @Nullable
        Matrix4f of(int slot, Node node, boolean left, Vector3f at);
    }

    /** The body's bounding box in blocks, cached. */
    public float[] bounds() {
        if (bounds == null) bounds = computeBounds();
        return bounds;
    }

    private float[] computeBounds() {
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int slot : attachedSlots()) {
            PuppetShapes.Shape shape = PuppetShapes.SHAPES.get(nodes[slot].part.id());
            if (shape == null) continue;
            boolean left = left(slot);
            Matrix4f m = pose(slot, null);
            for (float[] cube : shape.cubes()) {
                // A mirrored part's cube spans from -(x + width) to -x. This matches drawing it
                // flipped in x.
                float x0 = left ? -(cube[2] + cube[5]) : cube[2];
                // Bits 0, 1 and 2 of k pick the far side on x, y and z, visiting all eight
                // corners. Cube fields 2 to 4 are the origin and 5 to 7 the size, in pixels.
                for (int k = 0; k < 8; k++) {
                    Vector3f v = m.transformPosition(new Vector3f(
                            (x0 + ((k & 1) == 0 ? 0 : cube[5])) / 16F,
                            (cube[3] + ((k & 2) == 0 ? 0 : cube[6])) / 16F,
                            (cube[4] + ((k & 4) == 0 ? 0 : cube[7])) / 16F));
                    b[0] = Math.min(b[0], v.x);
                    b[1] = Math.min(b[1], v.y);
                    b[2] = Math.min(b[2], v.z);
                    b[3] = Math.max(b[3], v.x);
                    b[4] = Math.max(b[4], v.y);
                    b[5] = Math.max(b[5], v.z);
                }
            }
        }
        // When no corner was visited the min still exceeds the max. A default box 0.6 blocks wide
        // and 2 tall is used instead.
        if (b[0] > b[3]) return new float[]{-0.3F, -0.5F, -0.3F, 0.3F, 1.5F, 0.3F};
        return b;
    }

    /** Height offset: the top of the bounds less 1.5 blocks. */
    public static float lift(float[] bounds) {
        // For a box whose top is at 2.0 blocks, the lift is 0.5.
        return bounds[4] - 1.5F;
    }

    /** Summed stats of all attached parts, with counts per part kind. */
    public record Totals(double weight, double health, double armour, double attack, double action,
                         double move, double sight, double cast, int eyes, double knockback,
                         int arms, int legs, int heads, int frames) {

        /** Move per weight, clamped to 0.3..1.6; 1 when weightless. */
        public double speed() {
            // With move 12 and weight 10 the speed is 1.2. With move 2 it would be 0.2, which is
            // raised to 0.3.
            return weight <= 0 ? 1 : Mth.clamp(move / weight, 0.3, 1.6);
        }
    }

    public Totals totals() {
        double weight = 0, health = 0, armour = 0, attack = 0, action = 0,
                move = 0, sight = 0, cast = 0, knockback = 0;
        int eyes = 0;
        for (PuppetPart part : parts()) {
            PuppetPart.Stats s = part.stats;
            weight += s.weight();
            health += s.health();
            armour += s.armour();
            attack += s.attack();
            action += s.action();
            move += s.move();
            sight += s.sight();
            cast += s.cast();
            eyes += s.eyes();
            knockback += s.knockback();
        }
        return new Totals(weight, health, armour, attack, action, move, sight, cast, eyes,
                knockback, count(PuppetPart.Slot.ARM), count(PuppetPart.Slot.LEGS),
                count(PuppetPart.Slot.HEAD), count(PuppetPart.Slot.FRAME));
    }

    /** The first rule the design breaks, or null when valid. */
    public @Nullable String problem(HomunculusPlan.Task task, int grade) {
        // Checks run in a fixed order and the first one that fails is reported. Later rules are
        // not checked.
        int root = root();
        if (root < 0 || nodes[root].part.slot != PuppetPart.Slot.FRAME) return "no_frame";
        int tier = tier();
        if (grade < PuppetPart.gradeFor(tier)) return "low_grade";
        for (PuppetPart part : parts()) if (part.tier > tier) return "tier_too_high";
        if (count(PuppetPart.Slot.FRAME) > PuppetPart.frames(tier)) return "too_many_frames";
        if (parts().size() - count(PuppetPart.Slot.FRAME) > PuppetPart.pieces(tier)) return "too_many_pieces";
        if (fittings() > PuppetPart.fittings(tier)) return "too_many_fittings";
        if (count(PuppetPart.Slot.HEAD) == 0) return "no_head";
        if (count(PuppetPart.Slot.LEGS) == 0) return "no_legs";
        if (!task.fights && !has(1)) return "needs_hand";
        return null;
    }

    // ---- persistence ----

    public CompoundTag save() {
        // Empty slots are not written, so loading leaves them empty.
        ListTag list = new ListTag();
        for (int i = 0; i < SLOTS; i++) {
            Node n = nodes[i];
            if (n == null) continue;
            CompoundTag t = new CompoundTag();
            t.putInt("Slot", i);
            t.putString("Part", n.part.id());
            t.putInt("Parent", n.parent);
            t.putInt("Mount", n.mount);
            t.putIntArray("Adjust", n.adjust);
            list.add(t);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Nodes", list);
        return tag;
    }

    public static PuppetDesign load(CompoundTag tag) {
        // When a tag has Pieces and no Nodes, it is read as the socket layout and laid onto the
        // torso.
        if (!tag.contains("Nodes") && tag.contains("Pieces")) return fromSockets(tag);
        PuppetDesign design = new PuppetDesign();
        for (Tag t : tag.getList("Nodes", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            // A stored Adjust array of any length other than ADJUSTS falls back to defaults in
            // set.
            design.set(c.getInt("Slot"), PuppetPart.byId(c.getString("Part")),
                    c.getInt("Parent"), c.getInt("Mount"), c.getIntArray("Adjust"));
        }
        return design;
    }

    /** A six-socket design laid onto the torso mounts. */
    public static PuppetDesign humanoid(@Nullable PuppetPart frame, @Nullable PuppetPart head,
                                        @Nullable PuppetPart right, @Nullable PuppetPart left,
                                        @Nullable PuppetPart legs, List<PuppetPart> fittings) {
        PuppetDesign design = new PuppetDesign();
        // The layout is fixed: frame in 0, head 1, right arm 2, left arm 3 and legs 4 and 5. A
        // null part still uses up its slot number.
        design.set(0, frame == null ? PuppetPart.WOODEN_FRAME : frame, ROOT, 0, defaults());
        int slot = 1;
        design.set(slot++, head, 0, mountIndex("neck"), defaults());
        design.set(slot++, right, 0, mountIndex("shoulder_r"), defaults());
        design.set(slot++, left, 0, mountIndex("shoulder_l"), defaults());
        // The same legs part is seated on both hips.
        design.set(slot++, legs, 0, mountIndex("hip_r"), defaults());
        design.set(slot++, legs, 0, mountIndex("hip_l"), defaults());
        String[] where = {"chest", "back_low", "top_r", "top_l", "belly"};
        // At most five fittings are placed, at chest, back_low, top_r, top_l and belly in that
        // order. Any extra fittings are dropped.
        for (int i = 0; i < fittings.size() && i < where.length; i++)
            design.set(slot++, fittings.get(i), 0, mountIndex(where[i]), defaults());
        return design;
    }

    private static PuppetDesign fromSockets(CompoundTag tag) {
        PuppetPart frame = null, head = null, right = null, left = null, legs = null;
        List<PuppetPart> fittings = new ArrayList<>();
        for (Tag t : tag.getList("Pieces", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            PuppetPart part = PuppetPart.byId(c.getString("Part"));
            switch (c.getString("Socket")) {
                case "frame" -> frame = part;
                case "head" -> head = part;
                case "right_arm" -> right = part;
                case "left_arm" -> left = part;
                case "legs" -> legs = part;
                default -> {
                    if (part != null) fittings.add(part);
                }
            }
        }
        return humanoid(frame, head, right, left, legs, fittings);
    }

    /** From comma-separated part ids; an empty entry means no part. */
    public static PuppetDesign legacy(String ids) {
        // A limit of -1 keeps trailing empty entries, so positions stay aligned. Entries 0 to 4
        // are the main parts, 5 to 8 are fittings, and anything past 8 is ignored.
        String[] names = ids.split(",", -1);
        PuppetPart[] parts = new PuppetPart[9];
        for (int i = 0; i < Math.min(names.length, 9); i++)
            parts[i] = names[i].isEmpty() ? null : PuppetPart.byId(names[i]);
        List<PuppetPart> fittings = new ArrayList<>();
        for (int i = 5; i < 9; i++) if (parts[i] != null) fittings.add(parts[i]);
        return humanoid(parts[0], parts[1], parts[2], parts[3], parts[4], fittings);
    }

    /** Lower-cased mount id. */
    public static String mountName(String id) {
        return id.toLowerCase(Locale.ROOT);
    }
}
