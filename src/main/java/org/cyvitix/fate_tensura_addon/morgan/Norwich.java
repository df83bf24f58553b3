package org.cyvitix.fate_tensura_addon.morgan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.block.morgan.NorwichMirrorBlock;
import org.cyvitix.fate_tensura_addon.entity.morgan.RhongomyniadSpearEntity;
import org.cyvitix.fate_tensura_addon.entity.morgan.ThoughtformEntity;
import org.cyvitix.fate_tensura_addon.network.MorganPayloads;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;

/**
 * Saved data tracking each owner's Norwich mirror: its awakening ritual, the lake it hangs over a chosen spot,
 * the shots poured from that lake, and the owner's projectiles caught in the glass and sent out under the lake.
 */
public final class Norwich extends SavedData {

    public static final int RITUAL_SECONDS = 30;
    public static final int RANGE = 4096;
    /** height of the lake above the ground under it. */
    public static final int LAKE_HEIGHT = 60;
    public static final int LAKE_RADIUS = 18;
    /** horizontal reach of the target search around the lake. */
    public static final int FOE_RANGE = 40;

    /** mana cost of the awakening ritual. */
    public static final double RITUAL_MP = 1e6;
    /** damage dealt per mana poured, split over the shots of a pour. */
    public static final double DAMAGE_PER_MP = 0.025;
    /** mana of each pour size the client may pick by index. */
    public static final double[] POURS = {500000.0, 2e6, 1e7};

    private static final String NAME = "fate_tensura_addon_norwich";
    private static final org.joml.Vector3f CYAN = new org.joml.Vector3f(0.4f, 0.85f, 1.0f);
    private static final org.joml.Vector3f PALE = new org.joml.Vector3f(0.85f, 0.97f, 1.0f);

    public static final class Mirror {
        UUID owner; ResourceKey<Level> dim; BlockPos pos; Direction facing;
        boolean awake;
        long ritualUntil;
        /** where the lake hangs; null until one is chosen. */
        BlockPos lake;
        /** due tick and damage bits of each shot still to fire. */
        final List<long[]> shots = new ArrayList<>();
        /** due tick, position and damage of each pending impact. */
        final List<double[]> impacts = new ArrayList<>();
        /** captured missiles: entity id → tick they stop being steered. */
        final Map<UUID, long[]> homing = new HashMap<>();
        /** captured missile id → the foe it chases. */
        final Map<UUID, UUID> homingFoe = new HashMap<>();
    }

    private final Map<UUID, Mirror> mirrors = new HashMap<>();

    public static Norwich get(MinecraftServer server) {
        // The data lives in the overworld's storage whatever dimension the mirrors are in.
        return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(Norwich::new, Norwich::load, null), NAME);
    }

    public boolean has(UUID player) { return mirrors.containsKey(player); }

    public Optional<GlobalPos> placed(UUID player) {
        Mirror m = mirrors.get(player);
        return m == null ? Optional.empty() : Optional.of(GlobalPos.of(m.dim, m.pos));
    }

    /**
     * This scans every mirror and returns the first one at that position.
     */
    public Mirror at(ResourceKey<Level> dim, BlockPos pos) {
        for (Mirror m : mirrors.values())
            if (m.dim.equals(dim) && m.pos.equals(pos)) return m;
        return null;
    }

    public UUID ownerAt(ResourceKey<Level> dim, BlockPos pos) {
        Mirror m = at(dim, pos);
        return m == null ? null : m.owner;
    }

    public boolean place(LivingEntity who, ServerLevel level, BlockPos pos, Direction facing) {
        if (mirrors.containsKey(who.getUUID())) return false;
        Mirror m = new Mirror();
        m.owner = who.getUUID();
        m.dim = level.dimension();
        m.pos = pos;
        m.facing = facing;
        mirrors.put(m.owner, m);
        setDirty();
        return true;
    }

    public void removed(ResourceKey<Level> dim, BlockPos pos) {
        if (mirrors.values().removeIf(m -> m.dim.equals(dim) && m.pos.equals(pos))) setDirty();
    }

    /** Starts the paid awakening ritual, or once awake, sends the map around the lake (or the mirror). */
    public void use(ServerPlayer player, Mirror m) {
        long now = player.server.overworld().getGameTime();
        if (!m.awake) {
            if (m.ritualUntil > now) {
                // Remaining ticks divided by 20 give whole seconds, rounded down.
                say(player, "fate_tensura_addon.norwich.ritual_left", (m.ritualUntil - now) / 20);
                return;
            }
            // The ritual costs 1,000,000 mana, the same amount as RITUAL_MP.
            if (!MorganWorks.pay(player, 1e6)) {
                say(player, "fate_tensura_addon.norwich.ritual_dear", 1000000L);
                return;
            }
            // 30 seconds is 600 ticks.
            m.ritualUntil = now + RITUAL_SECONDS * 20L;
            setDirty();
            say(player, "fate_tensura_addon.norwich.ritual_begun", RITUAL_SECONDS);
            player.serverLevel().playSound(null, m.pos, SoundEvents.CONDUIT_ACTIVATE, SoundSource.BLOCKS, 2f, 0.6f);
            return;
        }
        BlockPos c = m.lake != null ? m.lake : m.pos;
        sendMap(player, m, c.getX(), c.getZ(), 8);
    }

    /**
     * Handles the owner's requests at her awake mirror, within 32 blocks of it:
     * 0 pans the map, 1 hangs the lake over a spot, 2 pours mana into shots.
     */
    public void ask(ServerPlayer player, MorganPayloads.NorwichAsk ask) {
        Mirror m = mirrors.get(player.getUUID());
        // Requests from anyone other than the owner are ignored silently. So are requests for
        // another mirror position, from a sleeping mirror, from another dimension or from more
        // than 32 blocks away.
        if (m == null || !m.pos.equals(ask.mirror()) || !m.awake
            || !m.dim.equals(player.level().dimension())
            || player.distanceToSqr(Vec3.atCenterOf(m.pos)) > 32 * 32) return;
        ServerLevel level = player.serverLevel();
        switch (ask.action()) {
            // The scale is clamped to 1–32 blocks per pixel, so the 128-pixel map covers 128 to
            // 4096 blocks.
            case 0 -> sendMap(player, m, ask.x(), ask.z(), Math.max(1, Math.min(32, ask.scale())));
            case 1 -> {
                // The range is checked per axis, so the allowed area is a square of side 2 × RANGE
                // around the mirror.
                if (Math.abs(ask.x() - m.pos.getX()) > RANGE || Math.abs(ask.z() - m.pos.getZ()) > RANGE) {
                    say(player, "fate_tensura_addon.norwich.too_far", RANGE);
                    return;
                }
                level.getChunk(ask.x() >> 4, ask.z() >> 4); // load the chunk so the ground height is known
                int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, ask.x(), ask.z());
                // The lake is held at least 8 blocks below the build limit.
                m.lake = new BlockPos(ask.x(), Math.min(level.getMaxBuildHeight() - 8, ground + LAKE_HEIGHT), ask.z());
                setDirty();
                say(player, "fate_tensura_addon.norwich.lake_hung", ask.x(), ask.z());
                level.playSound(null, m.pos, SoundEvents.AMBIENT_UNDERWATER_ENTER, SoundSource.BLOCKS, 1.5f, 0.8f);
                sendMap(player, m, ask.x(), ask.z(), Math.max(1, Math.min(32, ask.scale())));
            }
            case 2 -> {
                if (m.lake == null) { say(player, "fate_tensura_addon.norwich.no_lake"); return; }
                // The pour size arrives as an index into POURS, clamped to its bounds.
                int i = Math.max(0, Math.min(POURS.length - 1, ask.x()));
                double mp = POURS[i];
                if (!MorganWorks.pay(player, mp)) {
                    say(player, "fate_tensura_addon.norwich.pour_dear", (long) mp, (long) MorganWorks.purse(player));
                    return;
                }
                // More mana means more shots, up to 48; the pour's damage is split evenly among them.
                int n = (int) Math.min(48, 6 + mp / 250_000.0);
                // With the shown pours the shot count is 8, 14 and 46, so the cap of 48 is not
                // reached. Each shot's damage is 500000 × 0.025 / 8 = 1562.5, 2e6 × 0.025 / 14 ≈
                // 3571.4 and 1e7 × 0.025 / 46 ≈ 5434.8.
                float each = (float) (mp * DAMAGE_PER_MP / n);
                long now = level.getGameTime();
                // Shots fall due 10 ticks from now and then every 3 ticks. The float damage is
                // kept as its raw bits in the long's second slot, and fire() reads it back with
                // intBitsToFloat.
                for (int k = 0; k < n; k++)
                    m.shots.add(new long[]{ now + 10 + k * 3L, Float.floatToIntBits(each) });
                say(player, "fate_tensura_addon.norwich.poured", (long) mp, n);
                level.playSound(null, m.pos, SoundEvents.CONDUIT_ATTACK_TARGET, SoundSource.BLOCKS, 2f, 0.7f);
            }
            default -> {}
        }
    }

    /** Sends a 128×128 map of surface colours around (cx, cz), read only from already loaded chunks. */
    private static void sendMap(ServerPlayer player, Mirror m, int cx, int cz, int scale) {
        ServerLevel level = player.serverLevel();
        byte[] colours = new byte[128 * 128];
        for (int pz = 0; pz < 128; pz++) for (int px = 0; px < 128; px++) {
            int wx = cx + (px - 64) * scale, wz = cz + (pz - 64) * scale;
            LevelChunk chunk = level.getChunkSource().getChunkNow(wx >> 4, wz >> 4);
            if (chunk == null) continue; // unloaded chunks stay blank
            // The & 15 gives the column inside the chunk, and it holds for negative coordinates
            // too.
            int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, wx & 15, wz & 15);
            BlockPos p = new BlockPos(wx, y, wz);
            MapColor mc = chunk.getBlockState(p).getMapColor(level, p);
            // When the top block has no map colour, the block below it is used.
            if (mc == MapColor.NONE) mc = chunk.getBlockState(p = p.below()).getMapColor(level, p);
            // Shade by comparing the height with the block to the north, within the same chunk.
            int north = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, wx & 15, Math.max(0, (wz & 15) - 1));
            MapColor.Brightness b = y > north ? MapColor.Brightness.HIGH
                               : y < north ? MapColor.Brightness.LOW : MapColor.Brightness.NORMAL;
            // Rows run north to south, and pixel (64, 64) is the point (cx, cz).
            colours[pz * 128 + px] = mc.getPackedId(b);
        }
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
            new MorganPayloads.NorwichMap(m.pos, cx, cz, scale, colours,
                m.lake != null, m.lake == null ? 0 : m.lake.getX(), m.lake == null ? 0 : m.lake.getZ()));
    }

    public void tick(MinecraftServer server) {
        long now = server.overworld().getGameTime();
        Map<ResourceKey<Level>, List<BlockPos>> lakes = new HashMap<>();
        for (Mirror m : mirrors.values()) {
            ServerLevel level = server.getLevel(m.dim);
            if (level == null) continue;
            // A nonzero ritualUntil on a sleeping mirror marks a ritual in progress. A broken
            // ritual resets it to 0, and starting again takes a new payment.
            if (!m.awake && m.ritualUntil > 0) ritual(server, level, m, now);
            if (m.awake && m.lake != null) {
                // Lakes are gathered from every awake mirror with a lake, whether or not the
                // mirror's own chunk is loaded.
                lakes.computeIfAbsent(m.dim, k -> new ArrayList<>()).add(m.lake);
                // Keep the chunks around the lake loaded, renewing the ticket once a second.
                if (server.getTickCount() % 20 == 0)
                    level.getChunkSource().addRegionTicket(
                        net.minecraft.server.level.TicketType.PORTAL, new net.minecraft.world.level.ChunkPos(m.lake), 3, m.lake);
                // Only catch when the mirror's own chunk is loaded; it is never loaded just for this.
                if (level.isLoaded(m.pos)) catchMissiles(level, m);
                steer(level, m);
                fire(level, m);
            }
        }
        // Once a second, tell each player about the lakes in their dimension within 512 blocks.
        if (server.getTickCount() % 20 == 0)
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                List<BlockPos> near = new ArrayList<>();
                for (BlockPos l : lakes.getOrDefault(p.level().dimension(), List.of()))
                    if (Math.abs(p.getX() - l.getX()) < 512 && Math.abs(p.getZ() - l.getZ()) < 512) near.add(l);
                // The list is sent even when it is empty, so a player who moved away is told there
                // are no lakes nearby.
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p, new MorganPayloads.Lakes(near));
            }
    }

    /** Three streams of glow circling and rising above the mirror until the ritual ends; then the mirror wakes. */
    private void ritual(MinecraftServer server, ServerLevel level, Mirror m, long now) {
        ServerPlayer owner = server.getPlayerList().getPlayer(m.owner);
        Vec3 c = Vec3.atCenterOf(m.pos).add(0, 3.5, 0);
        // Checked once a second: the owner must be online, in this dimension and within 16 blocks.
        if (now % 20 == 0 && (owner == null || owner.level() != level || owner.distanceToSqr(c) > 16 * 16)) {
            m.ritualUntil = 0;
            setDirty();
            if (owner != null) say(owner, "fate_tensura_addon.norwich.ritual_broken");
            return;
        }
        if (now % 2 == 0) {
            double a = now * 0.25;
            for (int k = 0; k < 3; k++) {
                // Each stream climbs 30 blocks over a 40-tick cycle. The streams start 10 blocks
                // apart and are spread about 120 degrees around the circle.
                double h = ((now % 40) / 40.0) * 30 + k * 10;
                RhongomyniadSpearEntity.fx(level, new FateColoredParticleOptions(
                    AllParticles.FATE_GLOW.get(), k == 0 ? PALE : CYAN, 0.9f),
                    c.x + Math.cos(a + k * 2.1) * 2.5, c.y + h, c.z + Math.sin(a + k * 2.1) * 2.5,
                    1, 0, 0, 0, 0);
            }
        }
        // The last ritual tick still draws the streams before the mirror wakes.
        if (now < m.ritualUntil) return;
        m.awake = true;
        m.ritualUntil = 0;
        setDirty();
        BlockState state = level.getBlockState(m.pos);
        // The block state is only flipped if a mirror block is still there. Flag 3 updates
        // neighbours and sends the change to clients.
        if (state.getBlock() instanceof NorwichMirrorBlock)
            level.setBlock(m.pos, state.setValue(NorwichMirrorBlock.AWAKE, true), 3);
        level.playSound(null, m.pos, SoundEvents.CONDUIT_ACTIVATE, SoundSource.BLOCKS, 3f, 1.2f);
        RhongomyniadSpearEntity.fx(level, new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), PALE, 1.4f),
            c.x, c.y, c.z, 120, 2, 3, 2, 0.15);
        if (owner != null) say(owner, "fate_tensura_addon.norwich.awake");
    }

    /** The catching volume around the mirror's glass, widest along its face. */
    private static AABB glass(Mirror m) {
        Vec3 c = Vec3.atBottomCenterOf(m.pos).add(0, 4.5, 0);
        // A mirror facing along Z has its glass spanning X. The box is 4.8 wide across the face,
        // 1.6 deep and 6.8 tall, centred 4.5 blocks above the base.
        boolean xAxis = m.facing.getAxis() == Direction.Axis.Z;
        return new AABB(c, c).inflate(xAxis ? 2.4 : 0.8, 3.4, xAxis ? 0.8 : 2.4);
    }

    private boolean hers(Mirror m, Entity owner) {
        return owner != null && (owner.getUUID().equals(m.owner)
            || owner instanceof ThoughtformEntity f && m.owner.equals(f.getOwnerUUID()));
    }

    /**
     * Catches projectiles thrown by the owner or her thoughtforms as they pass through the glass, moves them
     * under the lake and aims them at a foe there. Her own spears and missiles already caught are left alone.
     */
    private void catchMissiles(ServerLevel level, Mirror m) {
        AABB glass = glass(m);
        for (Projectile p : level.getEntitiesOfClass(Projectile.class, glass,
                shot -> !(shot instanceof RhongomyniadSpearEntity)
                    && hers(m, shot.getOwner()) && !m.homing.containsKey(shot.getUUID()))) {
            // The exit point is within 4 blocks of the lake centre horizontally and 1.5 blocks
            // below it.
            Vec3 out = Vec3.atCenterOf(m.lake).add((level.random.nextDouble() - 0.5) * 8, -1.5,
                (level.random.nextDouble() - 0.5) * 8);
            LivingEntity foe = foe(level, m, p.getOwner() instanceof LivingEntity o ? o : null, out);
            // Keep at least its own speed, aimed at the foe, or straight down without one.
            double speed = Math.max(1.4, p.getDeltaMovement().length());
            org.cyvitix.fate_tensura_addon.entity.morgan.RhongomyniadSpearEntity.fx(level,
                new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), CYAN, 0.8f),
                p.getX(), p.getY(), p.getZ(), 12, 0.3, 0.3, 0.3, 0.05);
            p.teleportTo(out.x, out.y, out.z);
            Vec3 aim = foe != null ? foe.getBoundingBox().getCenter().subtract(out).normalize()
                                   : new Vec3(0, -1, 0);
            p.setDeltaMovement(aim.scale(speed));
            p.hurtMarked = true; // send the new velocity to clients
            // Steering stops 100 ticks (5 seconds) after the catch.
            m.homing.put(p.getUUID(), new long[]{ level.getGameTime() + 100 });
            if (foe != null) m.homingFoe.put(p.getUUID(), foe.getUUID());
            org.cyvitix.fate_tensura_addon.entity.morgan.RhongomyniadSpearEntity.fx(level,
                new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), PALE, 1f),
                out.x, out.y, out.z, 20, 0.6, 0.3, 0.6, 0.05);
            level.playSound(null, BlockPos.containing(out), SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.PLAYERS, 2f, 0.8f);
            show(level, 1, out.add(0, 1, 0), out);
        }
    }

    /** Re-aims caught missiles at their living foe each tick until they die or their time runs out. */
    private void steer(ServerLevel level, Mirror m) {
        Iterator<Map.Entry<UUID, long[]>> it = m.homing.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, long[]> e = it.next();
            Entity p = level.getEntity(e.getKey());
            UUID foeId = m.homingFoe.get(e.getKey());
            // An entry is dropped once its missile can no longer be found in this level, is dead,
            // or has run out of time. Its foe entry is dropped with it.
            if (p == null || !p.isAlive() || level.getGameTime() > e.getValue()[0]) {
                it.remove();
                m.homingFoe.remove(e.getKey());
                continue;
            }
            // If the foe is gone or dead, the missile keeps its last course until its time runs
            // out.
            if (foeId != null && level.getEntity(foeId) instanceof LivingEntity foe && foe.isAlive()) {
                Vec3 to = foe.getBoundingBox().getCenter().subtract(p.position());
                double speed = Math.max(1.2, p.getDeltaMovement().length());
                p.setDeltaMovement(to.normalize().scale(speed));
                p.hurtMarked = true;
            }
        }
    }

    /**
     * Picks the living target under the lake nearest to {@code from}, with a little random jitter. Never the
     * owner, her thoughtforms, or creative and spectator players.
     */
    private LivingEntity foe(ServerLevel level, Mirror m, LivingEntity thrower, Vec3 from) {
        Vec3 c = Vec3.atCenterOf(m.lake);
        // The search box runs from the lake down past the ground it hangs over.
        AABB below = new AABB(c.x - FOE_RANGE, c.y - LAKE_HEIGHT - FOE_RANGE / 2, c.z - FOE_RANGE,
                              c.x + FOE_RANGE, c.y, c.z + FOE_RANGE);
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, below,
                e -> e.isAlive() && !hers(m, e) && (!(e instanceof Player pl) || !pl.isCreative() && !pl.isSpectator()))) {
            double d = e.distanceToSqr(from);
            // The jitter of 0 to 39 is added to the squared distance, so close candidates can
            // swap. For example, 5 and 6 blocks give 25 and 36.
            d += level.random.nextInt(40);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    /** Sends the effect to players within 400 blocks of either end. */
    private static void show(ServerLevel level, int kind, Vec3 from, Vec3 to) {
        var fx = new org.cyvitix.fate_tensura_addon.network.MorganPayloads.NorwichFx(
            kind, from.x, from.y, from.z, to.x, to.y, to.z);
        for (ServerPlayer p : level.players())
            if (p.distanceToSqr(from) < 400 * 400 || p.distanceToSqr(to) < 400 * 400)
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p, fx);
    }

    /** Fires due shots from random points under the lake and lands due impacts, damaging everything around each. */
    private void fire(ServerLevel level, Mirror m) {
        if (m.shots.isEmpty() && m.impacts.isEmpty()) return;
        long now = level.getGameTime();
        Vec3 c = Vec3.atCenterOf(m.lake);
        // This is null while the owner is offline. Shots still fire, and damage is then untracked
        // magic.
        ServerPlayer queen = level.getServer().getPlayerList().getPlayer(m.owner);

        Iterator<long[]> it = m.shots.iterator();
        while (it.hasNext()) {
            long[] s = it.next();
            if (s[0] > now) continue;
            it.remove();
            // The firing point is within 10.8 blocks of the lake centre on each axis.
            Vec3 from = c.add((level.random.nextDouble() - 0.5) * LAKE_RADIUS * 1.2, -0.5,
                (level.random.nextDouble() - 0.5) * LAKE_RADIUS * 1.2);
            LivingEntity foe = foe(level, m, queen, from);
            Vec3 hit;
            if (foe != null) hit = foe.getBoundingBox().getCenter();
            else {
                // No foe: strike a random spot on the ground under the lake.
                int x = (int) (c.x + (level.random.nextDouble() - 0.5) * 50);
                int z = (int) (c.z + (level.random.nextDouble() - 0.5) * 50);
                hit = new Vec3(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5);
            }
            show(level, 0, from, hit);
            // The impact lands 8 ticks after the shot is drawn. Its damage is unpacked here from
            // the shot's low 32 bits into the fifth slot.
            m.impacts.add(new double[]{ now + 8, hit.x, hit.y, hit.z, Float.intBitsToFloat((int) s[1]) });
            level.playSound(null, BlockPos.containing(from), SoundEvents.PLAYER_SPLASH_HIGH_SPEED,
                SoundSource.PLAYERS, 2f, 1.4f);
        }
        Iterator<double[]> hits = m.impacts.iterator();
        while (hits.hasNext()) {
            double[] h = hits.next();
            if (h[0] > now) continue;
            hits.remove();
            Vec3 hit = new Vec3(h[1], h[2], h[3]);
            // Magic damage, credited to the owner when she is online.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(hit, hit).inflate(2.5), e -> e.isAlive() && !hers(m, e))) {
                e.invulnerableTime = 0; // so consecutive strikes all land
                e.hurt(queen != null ? level.damageSources().indirectMagic(queen, queen)
                                     : level.damageSources().magic(), (float) h[4]);
            }
            org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiBlast.crater(level, queen, hit, 2.5);
            level.playSound(null, BlockPos.containing(hit), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 2.5f, 1.2f);
        }
    }


    private static void say(ServerPlayer p, String key, Object... args) {
        p.displayClientMessage(Component.translatable(key, args).withStyle(ChatFormatting.AQUA), true);
    }

    /**
     * Only placement, awakening, ritual deadline and lake are written. Queued shots, pending
     * impacts and caught missiles are lost when the data is reloaded.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Mirror m : mirrors.values()) {
            CompoundTag c = new CompoundTag();
            c.putUUID("owner", m.owner);
            c.putString("dim", m.dim.location().toString());
            c.putLong("pos", m.pos.asLong());
            c.putInt("facing", m.facing.get3DDataValue());
            c.putBoolean("awake", m.awake);
            // The deadline is in overworld game ticks, the same clock use() and tick() compare
            // against, so a ritual resumes after a reload.
            c.putLong("ritual", m.ritualUntil);
            if (m.lake != null) c.putLong("lake", m.lake.asLong());
            list.add(c);
        }
        tag.put("mirrors", list);
        return tag;
    }

    private static Norwich load(CompoundTag tag, HolderLookup.Provider registries) {
        Norwich d = new Norwich();
        // 10 is the NBT compound tag type.
        for (var x : tag.getList("mirrors", 10)) {
            CompoundTag c = (CompoundTag) x;
            Mirror m = new Mirror();
            m.owner = c.getUUID("owner");
            m.dim = ResourceKey.create(Registries.DIMENSION, net.minecraft.resources.ResourceLocation.parse(c.getString("dim")));
            m.pos = BlockPos.of(c.getLong("pos"));
            m.facing = Direction.from3DDataValue(c.getInt("facing"));
            m.awake = c.getBoolean("awake");
            m.ritualUntil = c.getLong("ritual");
            m.lake = c.contains("lake") ? BlockPos.of(c.getLong("lake")) : null;
            // Mirrors are keyed by owner, so each owner has at most one, as place() enforces.
            d.mirrors.put(m.owner, m);
        }
        return d;
    }
}
