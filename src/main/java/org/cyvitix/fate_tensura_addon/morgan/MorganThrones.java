package org.cyvitix.fate_tensura_addon.morgan;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.tohsaka.SeatEntity;
import org.cyvitix.fate_tensura_addon.magus.aozaki.SpiritualLands;
import org.cyvitix.fate_tensura_addon.registry.morgan.MorganBlocks;
import org.cyvitix.fate_tensura_addon.territory.Proposals;

/** Every Throne in the world.
 *
 *  A Throne lays an empire over land, and the empire taxes the beings living on it. Its radius
 *  grows with the treasure stored in its vault, and upkeep drains the vault every second. */
public final class MorganThrones extends SavedData {
    public static final double SPIRIT_LAND_GAIN = 500.0D;

    /** Persistent-data flag marking entities that are never taxed. */
    public static final String THOUGHTFORM = "fate_morgan_thoughtform";

    /** Blocks placed or removed per tick while the throne rises or dissolves. */
    public static final int PER_TICK = 400;

    /** Ticks between tax collections, and ticks a debtor has to pay before execution. */
    public static final int TAX_PERIOD = 1200;
    public static final int GRACE_TICKS = 200;

    /** Bounds of the empire radius. */
    public static final int MIN_RADIUS = 16;
    public static final int MAX_RADIUS = 256;

    /** Tax per collection by maximum magicule: the first bracket whose limit is not exceeded. */
    public static final double[][] TAX_BRACKETS = {
        {10_000, 500}, {100_000, 3_000}, {1_000_000, 15_000},
        {10_000_000, 60_000}, {100_000_000, 200_000}, {Double.MAX_VALUE, 500_000}
    };

    /** Damage type used to execute those who do not pay. */
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType> TAX_DAMAGE =
        net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DAMAGE_TYPE,
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "existence_tax"));

    public static final class Throne {
        public UUID owner;
        public ResourceKey<Level> dim;
        public BlockPos seat;
        public Direction facing;
        public double stored;
        /** Dissolving back into the land; nothing taxes while the throne is going away. */
        public boolean lowering;
        public long nextTax;
        /** Figures from the last tax collection: income, and who paid it. */
        public double lastIncome;
        public int lastPayers, lastPlayers, lastCreatures;

        /** Blocks still to place, taken from the end of the lists. */
        final List<Long> pending = new ArrayList<>();
        final List<Integer> pendingStates = new ArrayList<>();
        final List<Boolean> pendingFill = new ArrayList<>();
        /** What has been placed, and what was there before: dissolving puts the originals back. */
        final List<Long> placed = new ArrayList<>();
        final List<Integer> placedStates = new ArrayList<>();
        final List<Integer> originals = new ArrayList<>();
        /** Subjects who could not pay, and the tick their grace runs out. */
        final Map<UUID, Long> owing = new HashMap<>();
        /** Who was inside last sweep, so the greeting is for arrival and not for staying. */
        final Set<UUID> inside = new HashSet<>();

        public int radius() {
            // Radius grows with the square root of the vault. 1,000,000 stored gives 16 + 4*10 =
            // 56, and the 256 cap is reached at 36,000,000. A negative vault counts as empty,
            // giving 16.
            return (int) Math.min(MAX_RADIUS, MIN_RADIUS + 4.0 * Math.sqrt(Math.max(0, stored) / 10_000.0));
        }

        /** What keeping the empire at this size costs its vault every second. */
        public double upkeep() {
            int r = radius();
            // r*r is an int of at most 65,536, so it cannot overflow. Cost runs from about 4.3 per
            // second at radius 16 to about 1,092 at radius 256.
            return r * r / 60.0;
        }

        public boolean contains(ResourceKey<Level> dim, Vec3 p) {
            if (lowering || !dim.equals(this.dim)) return false;
            // Horizontal distance from the centre of the seat block; height does not count.
            double dx = p.x - (seat.getX() + 0.5), dz = p.z - (seat.getZ() + 0.5);
            int r = radius();
            return dx * dx + dz * dz <= (double) r * r;
        }

        public boolean built() { return pending.isEmpty() && !lowering; }
    }

    private final Map<UUID, Throne> thrones = new HashMap<>();

    public static MorganThrones get(MinecraftServer server) {
        // Kept in the overworld's data storage, so one instance holds the thrones of every
        // dimension.
        return server.overworld().getDataStorage().computeIfAbsent(
            new Factory<>(MorganThrones::new, MorganThrones::load, null), "fate_tensura_addon_morgan_thrones");
    }

    public Throne of(UUID owner) { return thrones.get(owner); }
    public Collection<Throne> all() { return thrones.values(); }

    /** The throne rooted at a seat block, if any. */
    public Throne atSeat(ResourceKey<Level> dim, BlockPos seat) {
        for (Throne t : thrones.values()) if (t.dim.equals(dim) && t.seat.equals(seat)) return t;
        return null;
    }

    public Throne empireAt(ResourceKey<Level> dim, Vec3 p) {
        // If circles overlap, which throne is returned depends on HashMap iteration order.
        for (Throne t : thrones.values()) if (t.contains(dim, p)) return t;
        return null;
    }

    /** Whether the entity sits on the seat of its own finished throne. */
    public static boolean seated(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level) || !(entity.getVehicle() instanceof SeatEntity seat)) return false;
        Throne t = MorganThrones.get(level.getServer()).of(entity.getUUID());
        return t != null && t.built() && t.dim.equals(level.dimension())
            && seat.blockPosition().equals(t.seat);
    }

    /** Starts raising a throne's layout at a seat block. */
    public void raise(ServerLevel level, UUID owner, BlockPos seat, Direction facing) {
        Throne t = new Throne();
        t.owner = owner;
        t.dim = level.dimension();
        t.seat = seat;
        t.facing = facing;
        // nextTax is in game time. If building outlasts TAX_PERIOD, the first collection comes on
        // the first second after completion.
        t.nextTax = level.getGameTime() + TAX_PERIOD;
        // Stored reversed, so taking entries from the end places the layout in order.
        List<ThroneLayout.Entry> plan = ThroneLayout.build(seat, facing, owner.getMostSignificantBits() ^ seat.asLong());
        for (int i = plan.size() - 1; i >= 0; i--) {
            ThroneLayout.Entry e = plan.get(i);
            t.pending.add(e.pos().asLong());
            t.pendingStates.add(Block.getId(e.state()));
            t.pendingFill.add(e.fill());
        }
        // One throne per owner: an existing entry for the same owner is replaced.
        thrones.put(owner, t);
        setDirty();
    }

    /** The tax stops now; the stone goes back a block at a time. */
    public void lower(MinecraftServer server, UUID owner) {
        Throne t = thrones.get(owner);
        if (t == null) return;
        net.minecraft.server.level.ServerPlayer queen =
            server.getPlayerList().getPlayer(owner);
        // Radius 0 tells the owner's client that the empire is gone.
        if (queen != null) net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(queen,
            new org.cyvitix.fate_tensura_addon.network.MorganPayloads.Empire(t.dim.location(), t.seat, 0));
        // Only the unplaced part of the layout is dropped. placed is kept so the tick loop can
        // restore the originals.
        t.pending.clear();
        t.pendingStates.clear();
        t.pendingFill.clear();
        t.lowering = true;
        t.stored = 0;
        setDirty();
    }

    public void tick(MinecraftServer server) {
        var it = thrones.values().iterator();
        while (it.hasNext()) {
            Throne t = it.next();
            ServerLevel level = server.getLevel(t.dim);
            // A throne whose dimension is not loaded neither builds, lowers nor taxes until it is.
            if (level == null) continue;

            if (t.lowering) {
                // Entries are taken from the end, so blocks come back in reverse of the order they
                // were placed, at most PER_TICK per tick.
                for (int n = 0; !t.placed.isEmpty() && n++ < PER_TICK; ) {
                    int i = t.placed.size() - 1;
                    BlockPos pos = BlockPos.of(t.placed.remove(i));
                    BlockState mine = Block.stateById(t.placedStates.remove(i));
                    int original = t.originals.remove(i);
                    // only put back what is still ours
                    if (level.getBlockState(pos) == mine) level.setBlock(pos, Block.stateById(original), 18);
                }
                // Removal goes through the iterator, because removing from the map directly inside
                // this loop would throw ConcurrentModificationException.
                if (t.placed.isEmpty()) { sweep(level, t.seat); it.remove(); }
                setDirty();
                continue;
            }

            if (!t.pending.isEmpty()) {
                for (int n = 0; !t.pending.isEmpty() && n++ < PER_TICK; ) {
                    int last = t.pending.size() - 1;
                    BlockPos pos = BlockPos.of(t.pending.remove(last));
                    BlockState put = Block.stateById(t.pendingStates.remove(last));
                    boolean fill = t.pendingFill.remove(last);
                    if (level.isOutsideBuildHeight(pos)) continue;

                    BlockState state = level.getBlockState(pos);
                    // Skipped positions are never recorded in placed, so lowering leaves them
                    // alone.
                    if (state == put) continue; // already there
                    if (level.getBlockEntity(pos) != null) continue; // containers stay
                    if (state.getDestroySpeed(level, pos) < 0) continue; // unbreakable blocks stay
                    if (fill && !state.isAir() && !state.canBeReplaced()) continue;
                    // placed, placedStates and originals are parallel lists. Every add and remove
                    // must touch all three at the same index, or lowering restores the wrong
                    // block.
                    t.placed.add(pos.asLong());
                    t.placedStates.add(Block.getId(put));
                    t.originals.add(Block.getId(state));
                    level.setBlock(pos, put, 18);
                }
                if (t.pending.isEmpty()) {
                    level.playSound(null, t.seat, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 3.0F, 0.6F);
                }
                setDirty();
                // A throne still rising skips second(), so no upkeep, gain or tax happens while it
                // builds.
                continue;
            }

            // Runs once every 20 server ticks, at offset 7 within the second.
            if (server.getTickCount() % 20 == 7) second(level, t);
        }
    }

    private void second(ServerLevel level, Throne t) {
        // Upkeep is charged before any spiritual-land gain and never takes the vault below zero.
        // With the 500 gain alone, the vault grows until upkeep matches it: r*r/60 = 500 gives r ≈
        // 173, reached near 15.4 million stored.
        t.stored = Math.max(0, t.stored - t.upkeep());
        if (SpiritualLands.at(level, t.seat) != null) t.stored += SPIRIT_LAND_GAIN;

        // Tell the queen the empire's current radius.
        net.minecraft.server.level.ServerPlayer queen =
            level.getServer().getPlayerList().getPlayer(t.owner);
        if (queen != null) net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(queen,
            new org.cyvitix.fate_tensura_addon.network.MorganPayloads.Empire(t.dim.location(), t.seat, t.radius()));
        setDirty();

        long now = level.getGameTime();
        int r = t.radius();
        Vec3 c = Vec3.atBottomCenterOf(t.seat);
        // A square box over the full build height bounds the entity query, and the filter then
        // narrows it to the circle.
        AABB box = new AABB(c.x - r, level.getMinBuildHeight(), c.z - r, c.x + r, level.getMaxBuildHeight(), c.z + r);
        List<LivingEntity> subjects = level.getEntitiesOfClass(LivingEntity.class, box,
            e -> taxable(level, t, e) && t.contains(level.dimension(), e.position()));

        Set<UUID> now_in = new HashSet<>();
        for (LivingEntity e : subjects) {
            now_in.add(e.getUUID());
            // Only players are greeted, on the first sweep they are inside, with the tax they
            // would pay.
            if (e instanceof ServerPlayer p && !t.inside.contains(p.getUUID()))
                p.displayClientMessage(Component.translatable("fate_tensura_addon.morgan.empire.enter",
                    ownerName(level, t.owner), (long) tax(p)).withStyle(ChatFormatting.AQUA), true);
        }
        // The set is replaced every second, so someone who leaves and returns is greeted again.
        t.inside.clear();
        t.inside.addAll(now_in);

        // Debtors who left, died or vanished are dropped. One still inside pays late if it can;
        // once its grace runs out it is executed.
        for (var it = t.owing.entrySet().iterator(); it.hasNext(); ) {
            var e = it.next();
            // A debt is dropped when the debtor is not found in this level, is dead, or is no
            // longer a taxable subject inside the circle, for example after switching to creative.
            if (!(level.getEntity(e.getKey()) instanceof LivingEntity debtor) || !debtor.isAlive()
                || !now_in.contains(debtor.getUUID())) { it.remove(); continue; }
            // A late payment asks for the full tax again. If it fails, pay() moves whatever
            // magicule has come back into the vault and the debt stands.
            if (pay(t, debtor, tax(debtor))) {
                it.remove();
                if (debtor instanceof ServerPlayer p) p.displayClientMessage(
                    Component.translatable("fate_tensura_addon.morgan.empire.paid_late").withStyle(ChatFormatting.AQUA), true);
                continue;
            }
            if (now >= e.getValue()) {
                it.remove();
                execute(level, debtor);
            } else if (debtor instanceof ServerPlayer p) {
                p.displayClientMessage(Component.translatable("fate_tensura_addon.morgan.empire.owing",
                    (e.getValue() - now) / 20 + 1).withStyle(ChatFormatting.RED), true);
            }
        }

        if (now < t.nextTax) return;
        // The next due time counts from now rather than from the missed time, so a late collection
        // never triggers catch-up collections.
        t.nextTax = now + TAX_PERIOD;
        double income = 0;
        int payers = 0;
        for (LivingEntity e : subjects) {
            // A subject already owing is not charged again; the debt loop above handles it.
            if (t.owing.containsKey(e.getUUID())) continue;
            double tax = tax(e);
            double before = t.stored;
            if (tax <= 0) continue;
            if (pay(t, e, tax)) {
                payers++;
                income += tax;
                if (e instanceof ServerPlayer p) p.displayClientMessage(
                    Component.translatable("fate_tensura_addon.morgan.empire.taxed", (long) tax)
                        .withStyle(ChatFormatting.DARK_AQUA), true);
            } else {
                // The vault still took what there was; that counts as income.
                income += t.stored - before;
                // The debtor gets GRACE_TICKS, which is 10 seconds, to pay the full tax, and is
                // not counted among payers.
                t.owing.put(e.getUUID(), now + GRACE_TICKS);
                if (e instanceof ServerPlayer p) p.displayClientMessage(
                    Component.translatable("fate_tensura_addon.morgan.empire.cannot_pay", GRACE_TICKS / 20)
                        .withStyle(ChatFormatting.RED), false);
            }
        }
        // Figures from this collection.
        t.lastIncome = income;
        t.lastPayers = payers;
        // These counts cover every subject in the circle, including debtors skipped in this
        // collection.
        t.lastPlayers = (int) subjects.stream().filter(e -> e instanceof Player).count();
        t.lastCreatures = subjects.size() - t.lastPlayers;
    }

    private static boolean taxable(ServerLevel level, Throne t, LivingEntity e) {
        // The owner is never taxed in its own empire.
        if (!e.isAlive() || e.getUUID().equals(t.owner) || e instanceof ArmorStand) return false;
        if (e instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        if (e.getPersistentData().getBoolean(THOUGHTFORM)) return false;
        // Hostile monsters are not subjects unless someone has tamed them.
        boolean tame = e instanceof net.minecraft.world.entity.OwnableEntity own && own.getOwnerUUID() != null;
        if (!tame && e instanceof net.minecraft.world.entity.monster.Enemy) return false;
        // A mob currently targeting the owner is not a subject.
        if (e instanceof Mob m && m.getTarget() != null && m.getTarget().getUUID().equals(t.owner)) return false;
        // only beings with magicule can pay
        return EnergyHelper.getMaxMagicule(e) > 0;
    }

    public static double tax(LivingEntity e) {
        double max = EnergyHelper.getMaxMagicule(e);
        // Starts from the last bracket's tax. Because that bracket's limit is Double.MAX_VALUE,
        // any finite maximum finds a bracket in the loop, and only NaN or infinity keeps this
        // default.
        double tax = TAX_BRACKETS[TAX_BRACKETS.length - 1][1];
        // A maximum of 50,000 falls in the 100,000 bracket and pays 3,000. A maximum of 600 falls
        // in the first bracket, but the half cap brings it down to 300.
        for (double[] b : TAX_BRACKETS) if (max <= b[0]) { tax = b[1]; break; }
        // Never more than half of the being's maximum magicule.
        return Math.min(tax, max / 2.0);
    }

    /** Collects the tax into the vault. Returns false if the being had less than the tax;
     *  what it had is taken anyway. */
    private static boolean pay(Throne t, LivingEntity e, double tax) {
        var existence = TensuraStorages.getExistenceFrom(e);
        // A being without existence storage counts as having paid in full, though nothing reaches
        // the vault.
        if (existence == null) return true;
        double has = existence.getMagicule();
        if (has >= tax) { existence.setMagicule(has - tax); t.stored += tax; return true; }
        existence.setMagicule(0);
        // A negative magicule adds nothing to the vault but is still set to zero.
        t.stored += Math.max(0, has);
        return false;
    }

    /** Clears any throne blocks left around the seat once the throne is gone. */
    private static void sweep(ServerLevel level, BlockPos seat) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Covers 41 by 41 blocks across, from 6 below to 14 above the seat. Only blocks
        // MorganBlocks.ours matches are touched: those below the seat's level become dirt and the
        // rest become air.
        for (int dx = -20; dx <= 20; dx++)
        for (int dz = -20; dz <= 20; dz++)
        for (int dy = -6; dy <= 14; dy++) {
            p.set(seat.getX() + dx, seat.getY() + dy, seat.getZ() + dz);
            if (MorganBlocks.ours(level.getBlockState(p))) {
                level.setBlock(p, dy < 0 ? Blocks.DIRT.defaultBlockState() : Blocks.AIR.defaultBlockState(), 18);
            }
        }
    }

    private static void execute(ServerLevel level, LivingEntity e) {
        level.sendParticles(ParticleTypes.SNOWFLAKE, e.getX(), e.getY(0.5), e.getZ(), 60, 0.4, 0.8, 0.4, 0.05);
        level.playSound(null, e.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.5F, 0.6F);
        // Kill through the existence-tax damage type; force death if the damage did not suffice.
        var src = level.damageSources().source(TAX_DAMAGE);
        e.hurt(src, Float.MAX_VALUE);
        // If the entity survives the hit, health is set to zero and death is forced with the same
        // damage source.
        if (e.isAlive()) { e.setHealth(0); e.die(src); }
    }

    public static String ownerName(ServerLevel level, UUID owner) { return Proposals.ownerName(level, owner); }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Throne t : thrones.values()) {
            CompoundTag c = new CompoundTag();
            c.putUUID("owner", t.owner);
            c.putString("dim", t.dim.location().toString());
            c.putLong("seat", t.seat.asLong());
            // The 2D data value only covers the four horizontal directions.
            c.putInt("facing", t.facing.get2DDataValue());
            c.putDouble("stored", t.stored);
            c.putBoolean("lowering", t.lowering);
            c.putLong("nextTax", t.nextTax);
            c.putLongArray("pending", t.pending);
            // Block states are written once into a shared palette; the lists hold palette indices.
            ListTag palette = new ListTag();
            Map<Integer, Integer> index = new HashMap<>();
            c.putIntArray("pendingStates", encode(t.pendingStates, palette, index));
            c.putByteArray("pendingFill", bytes(t.pendingFill));
            c.putLongArray("placed", t.placed);
            c.putIntArray("placedStates", encode(t.placedStates, palette, index));
            c.putIntArray("originals", encode(t.originals, palette, index));
            c.put("palette", palette);
            list.add(c);
        }
        tag.put("thrones", list);
        return tag;
    }

    /** Writes block-state ids as palette indices. */
    private static int[] encode(List<Integer> ids, ListTag palette, Map<Integer, Integer> index) {
        int[] out = new int[ids.size()];
        for (int i = 0; i < out.length; i++) {
            int id = ids.get(i);
            out[i] = index.computeIfAbsent(id, k -> {
                palette.add(net.minecraft.nbt.NbtUtils.writeBlockState(Block.stateById(k)));
                return palette.size() - 1;
            });
        }
        return out;
    }

    private static void decode(int[] raw, List<Integer> into, List<Integer> palette) {
        // With no palette, values are read as raw block-state ids. An index outside the palette
        // becomes id 0.
        for (int i : raw) into.add(palette == null ? i : (i >= 0 && i < palette.size() ? palette.get(i) : 0));
    }

    private static byte[] bytes(List<Boolean> l) {
        byte[] b = new byte[l.size()];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (l.get(i) ? 1 : 0);
        return b;
    }

    private static MorganThrones load(CompoundTag tag, HolderLookup.Provider registries) {
        MorganThrones data = new MorganThrones();
        // 10 is the NBT compound tag type.
        for (Tag e : tag.getList("thrones", 10)) {
            CompoundTag c = (CompoundTag) e;
            Throne t = new Throne();
            t.owner = c.getUUID("owner");
            t.dim = net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
                net.minecraft.resources.ResourceLocation.parse(c.getString("dim")));
            t.seat = BlockPos.of(c.getLong("seat"));
            t.facing = Direction.from2DDataValue(c.getInt("facing"));
            t.stored = c.getDouble("stored");
            t.lowering = c.getBoolean("lowering");
            t.nextTax = c.getLong("nextTax");
            for (long l : c.getLongArray("pending")) t.pending.add(l);
            List<Integer> palette = null;
            if (c.contains("palette")) {
                palette = new ArrayList<>();
                HolderLookup.RegistryLookup<Block> blocks = registries.lookupOrThrow(Registries.BLOCK);
                for (Tag st : c.getList("palette", 10))
                    palette.add(Block.getId(net.minecraft.nbt.NbtUtils.readBlockState(blocks, (CompoundTag) st)));
            }
            decode(c.getIntArray("pendingStates"), t.pendingStates, palette);
            for (byte b : c.getByteArray("pendingFill")) t.pendingFill.add(b != 0);
            if (t.pendingStates.size() != t.pending.size() || t.pendingFill.size() != t.pending.size()) {
                // Lists out of step with each other cannot be trusted: drop the rest of the layout.
                t.pending.clear(); t.pendingStates.clear(); t.pendingFill.clear();
            }
            for (long l : c.getLongArray("placed")) t.placed.add(l);
            decode(c.getIntArray("placedStates"), t.placedStates, palette);
            decode(c.getIntArray("originals"), t.originals, palette);
            data.thrones.put(t.owner, t);
        }
        return data;
    }
}
