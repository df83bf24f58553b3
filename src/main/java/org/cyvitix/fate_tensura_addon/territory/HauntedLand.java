/*
 * Keeps at most one gate record per owner UUID in saved data stored on the overworld, so every
 * dimension shares the same instance. The raise method clears the owner's previous gate through
 * fade, places the new gate blocks and records the gate. The fade method drops the record and
 * removes gate blocks in the matching dimension. The at, of and instantKillBonus methods find
 * regions with Gate.contains, onDeath charges the owner's fields from a kill, and tick draws
 * particles. The save and load methods round-trip the map through NBT.
 */
package org.cyvitix.fate_tensura_addon.territory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.field.BoundedField;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedFields;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * 캐스터의 령지. 캐스터마다 문 하나를 세우고, 그 문을 중심으로 한 원기둥 영역을 령지로 삼는다.
 *
 * - 문은 프레임 블록으로 테두리를 두르고 안쪽을 문 블록으로 채운다.
 * - 령지 안의 대상에게는 즉사 보너스가 붙는다.
 * - 령지 안에서 다른 자가 죽으면 같은 캐스터가 령지 안에 세운 결계가 충전된다.
 * - 20tick마다 문 주변에 파티클을 뿌리고, 100tick마다 령지의 가장자리를 그린다.
 */
public final class HauntedLand extends SavedData {

    /** 령지의 수평 반경이자 문 위로 닿는 높이. */
    public static final int RADIUS = 24;
    /**
     * WIDTH and HEIGHT are extents from the origin: forEach covers side -2..2 and y 0..4, a 5×5
     * gate whose outer columns and top row are frame.
     */
    public static final int WIDTH = 2, HEIGHT = 4;
    /**
     * Flat bonus that instantKillBonus returns when the target stands inside the owner's own
     * region.
     */
    public static final double KILL_BONUS = 0.15;
    /**
     * RGB color, each part in 0..1, passed to every particle this class emits.
     */
    public static final Vector3f SHADOW = new Vector3f(0.45f, 0.2f, 0.7f);

    /**
     * Immutable record of one raised gate, with the dimension kept as the level's
     * resource-location string.
     */
    public static final class Gate {
        public final UUID owner;
        public final String dimension;
        public final BlockPos origin;
        public final Direction.Axis axis;

        Gate(UUID owner, String dimension, BlockPos origin, Direction.Axis axis) {
            this.owner = owner;
            this.dimension = dimension;
            this.origin = origin;
            this.axis = axis;
        }

        /**
         * Uses a vertical cylinder centred on the origin block's horizontal middle and compares
         * squared distances. Example: origin (0,64,0) and pos (24.5,70,0.5) give dx=24, dz=0, so
         * 576<=576 is inside. A y of 55 gives dy=-9, which is below the -8 floor.
         */
        public boolean contains(Vec3 pos) {
            double dx = pos.x - (origin.getX() + 0.5);
            double dz = pos.z - (origin.getZ() + 0.5);
            double dy = pos.y - origin.getY();
            return dx * dx + dz * dz <= RADIUS * (double) RADIUS && dy >= -8 && dy <= RADIUS;
        }
    }

    /**
     * Keyed by owner, so each owner has one gate. Insertion order decides which gate the at method
     * returns when regions overlap, and re-raising moves an owner to the end.
     */
    private final Map<UUID, Gate> gates = new LinkedHashMap<>();

    /**
     * Loads the data or creates it empty on first use, under a fixed key in the overworld's
     * storage.
     */
    public static HauntedLand get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(HauntedLand::new, HauntedLand::load, null), "fate_tensura_addon_haunted_land");
    }

    /**
     * Returns the live map view, so later raise or fade calls show through it. The list method
     * returns a copy instead.
     */
    public static Collection<Gate> all(MinecraftServer server) {
        return get(server).gates.values();
    }

    public static String dimension(Level level) {
        return level.dimension().location().toString();
    }

    public static @Nullable Gate of(MinecraftServer server, UUID owner) {
        return get(server).gates.get(owner);
    }

    /**
     * Runs a linear scan and returns the first gate in insertion order. The dimension check is
     * needed because contains compares only coordinates.
     */
    public static @Nullable Gate at(ServerLevel level, Vec3 pos) {
        String dim = dimension(level);
        for (Gate g : get(level.getServer()).gates.values()) {
            if (g.dimension.equals(dim) && g.contains(pos)) return g;
        }
        return null;
    }

    /** 문을 이루는 모든 칸을 돈다. 두 번째 인자는 그 칸이 프레임인지 여부. */
    private static void forEach(BlockPos origin, Direction.Axis axis, BiConsumer<BlockPos, Boolean> each) {
        for (int side = -WIDTH; side <= WIDTH; side++) {
            for (int y = 0; y <= HEIGHT; y++) {
                boolean frame = Math.abs(side) == WIDTH || y == HEIGHT;
                // On axis X the gate runs along x, and on any other axis it runs along z.
                BlockPos p = axis == Direction.Axis.X ? origin.offset(side, y, 0) : origin.offset(0, y, side);
                each.accept(p, frame);
            }
        }
    }

    /** 이 곳에 문을 놓을만큼 자리가 비어있는가. 바닥은 단단해야 한다. */
    public static boolean fits(ServerLevel level, BlockPos origin, Direction.Axis axis) {
        // A one-element array lets the lambda clear the flag, since captured locals must be
        // effectively final. The walk never stops early.
        boolean[] ok = {true};
        forEach(origin, axis, (p, frame) -> {
            if (!level.getBlockState(p).canBeReplaced()) ok[0] = false;
        });
        // Besides every gate cell being replaceable, the block under the origin must not be
        // replaceable.
        return ok[0] && !level.getBlockState(origin.below()).canBeReplaced();
    }

    /**
     * 캐스터의 령지를 구현한다. 같은 캐스터의 이전 령지는 먼저 거두고, 새 문을 세운 뒤 기록한다.
     */
    public static void raise(ServerLevel level, LivingEntity owner, BlockPos origin, Direction.Axis axis) {
        // Fade runs first so the owner's old gate blocks are removed before new ones go down and
        // the record is replaced.
        fade(level.getServer(), owner.getUUID());
        BlockState frame = MagusBlocks.HAUNTED_GATE_FRAME.get().defaultBlockState();
        BlockState face = MagusBlocks.HAUNTED_GATE.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_AXIS, axis);
        // Sends the change to clients without neighbour updates, and overwrites whatever occupies
        // each cell.
        forEach(origin, axis, (p, isFrame) -> level.setBlock(p, isFrame ? frame : face, Block.UPDATE_CLIENTS));

        HauntedLand data = get(level.getServer());
        // The position is made immutable so a mutable position passed by the caller cannot shift
        // the stored gate later.
        data.gates.put(owner.getUUID(), new Gate(owner.getUUID(), dimension(level), origin.immutable(), axis));
        data.setDirty();
    }

    /** 캐스터의 령지를 닫고, 문을 지운다. */
    public static void fade(MinecraftServer server, UUID owner) {
        HauntedLand data = get(server);
        Gate old = data.gates.remove(owner);
        if (old == null) return;
        for (ServerLevel level : server.getAllLevels()) {
            if (!dimension(level).equals(old.dimension)) continue;
            forEach(old.origin, old.axis, (p, frame) -> {
                BlockState s = level.getBlockState(p);
                // Only cells still holding gate or frame blocks become air, so anything placed
                // there since is kept.
                if (s.is(MagusBlocks.HAUNTED_GATE_FRAME.get()) || s.is(MagusBlocks.HAUNTED_GATE.get()))
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            });
        }
        data.setDirty();
    }

    /** 대상이 캐스터 자신의 령지 안에 있으면 즉사 보너스를 돌려준다. */
    public static double instantKillBonus(LivingEntity owner, LivingEntity target) {
        // Client-side levels give no bonus.
        if (!(target.level() instanceof ServerLevel level)) return 0;
        Gate gate = HauntedLand.of(level.getServer(), owner.getUUID());
        return gate != null && gate.dimension.equals(dimension(level)) && gate.contains(target.position())
                ? KILL_BONUS : 0;
    }

    /**
     * 령지 안에서 캐스터 아닌 자가 죽으면, 그 생명력을 같은 령지 안에 있는 캐스터의 결계에 충전한다.
     */
    public static void onDeath(ServerLevel level, LivingEntity victim) {
        // The first region containing the victim may belong to any owner, and that owner's fields
        // receive the charge.
        Gate gate = at(level, victim.position());
        // An owner dying inside their own region feeds nothing.
        if (gate == null || gate.owner.equals(victim.getUUID())) return;

        // 충전량은 최대 체력의 두 배, 20에서 500 사이로 제한한다.
        double life = Math.max(20, Math.min(500, victim.getMaxHealth() * 2));
        boolean fed = false;
        for (BoundedField field : BoundedFields.in(level)) {
            // The field must belong to the gate's owner and its centre block's midpoint must lie
            // inside that region.
            if (!field.owner.equals(gate.owner) || !gate.contains(Vec3.atCenterOf(field.center))) continue;
            // The charge never exceeds the capacity of the field's type, and every qualifying
            // field is charged in full.
            field.charge = Math.min(field.type.charge, field.charge + life);
            fed = true;
        }
        // Field data is marked dirty only when some field was actually charged.
        if (fed) BoundedFields.get(level.getServer()).setDirty();
        // The burst appears on every non-owner death inside a region, whether or not a field was
        // fed.
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), SHADOW, 1.2f),
                victim.getX(), victim.getY(0.5), victim.getZ(), 25, 0.3, 0.6, 0.3, 0.02);
    }

    /** 문 주변 파티클과, 100tick마다 령지 가장자리의 원. */
    public static void tick(MinecraftServer server) {
        // Runs every 20 ticks. Multiples of 100 are also multiples of 20, so the ring check below
        // can still fire.
        if (server.getTickCount() % 20 != 0) return;
        // Iterates over a snapshot so changes to the map during the loop cannot break iteration.
        for (Gate g : List.copyOf(get(server).gates.values())) {
            for (ServerLevel level : server.getAllLevels()) {
                // Skips levels of other dimensions and gates whose origin chunk is not loaded.
                if (!dimension(level).equals(g.dimension) || !level.isLoaded(g.origin)) continue;
                FateColoredParticleOptions mote = new FateColoredParticleOptions(
                        AllParticles.FATE_GLOW_SOFT.get(), SHADOW, 0.9f);
                level.sendParticles(mote, g.origin.getX() + 0.5, g.origin.getY() + HEIGHT / 2.0, g.origin.getZ() + 0.5,
                        6, 0.8, 1.0, 0.8, 0.01);
                if (server.getTickCount() % 100 == 0) {
                    // Places 48 points, 7.5 degrees apart, on the region's edge circle just above
                    // origin height.
                    for (int i = 0; i < 48; i++) {
                        double a = Math.PI * 2 * i / 48.0;
                        level.sendParticles(mote, g.origin.getX() + 0.5 + Math.cos(a) * RADIUS,
                                g.origin.getY() + 0.3, g.origin.getZ() + 0.5 + Math.sin(a) * RADIUS, 1, 0, 0.2, 0, 0);
                    }
                }
            }
        }
    }

    // ─── 영속성 ────────────────────────────────────────────────────────────────

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Gate g : gates.values()) {
            CompoundTag e = new CompoundTag();
            e.putUUID("Owner", g.owner);
            e.putString("Dim", g.dimension);
            // Packs the position into one long, and load unpacks it with BlockPos.of.
            e.putLong("Origin", g.origin.asLong());
            e.putString("Axis", g.axis.getName());
            list.add(e);
        }
        tag.put("Gates", list);
        return tag;
    }

    private static HauntedLand load(CompoundTag tag, HolderLookup.Provider registries) {
        HauntedLand data = new HauntedLand();
        for (Tag raw : tag.getList("Gates", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) raw;
            UUID owner = e.getUUID("Owner");
            // An unknown or empty axis name makes byName return null, and the gate then falls back
            // to axis X.
            Direction.Axis axis = Direction.Axis.byName(e.getString("Axis"));
            data.gates.put(owner, new Gate(owner, e.getString("Dim"), BlockPos.of(e.getLong("Origin")),
                    axis == null ? Direction.Axis.X : axis));
        }
        return data;
    }

    /**
     * Returns a detached copy that later raise or fade calls leave unchanged.
     */
    public static List<Gate> list(MinecraftServer server) {
        return new ArrayList<>(get(server).gates.values());
    }
}
