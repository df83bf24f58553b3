/*
 * Keeps saved, per-server records of entities sent to the lost_garden dimension for a set time,
 * one record per victim UUID. `trap` records the victim, places a marker block (the "bell") where
 * they stood, builds an island for the record's slot the first time that slot is used, and
 * teleports them there. `tick` runs every 10 server ticks: it keeps each island's chunks loaded,
 * weakens and slows victims, and sends them home through `wake` once their deadline passes.
 * `release`, `releaseAll` and `broken` only set the deadline to zero, so the return itself always
 * happens on the next `tick`. `login` settles players who reconnect, and the records are stored in
 * the overworld's data storage through `save` and `load`.
 */
package org.cyvitix.fate_tensura_addon.morgan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.morgan.RhongomyniadSpearEntity;
import org.cyvitix.fate_tensura_addon.registry.morgan.MorganBlocks;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

public final class LostGardens extends SavedData {

    /**
     * Key of the dimension the victims are sent to; `trap` and `tick` do nothing when the server
     * has no level for it.
     */
    public static final ResourceKey<Level> DREAM = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "lost_garden"));

    /**
     * 60 * 3 = 180 seconds, which `trap` would turn into 3600 ticks at its 20-ticks-per-second
     * rate.
     */
    public static final int DREAM_SECONDS = 60 * 3;
    /**
     * Y level the islands are built around: grass sits at SURFACE - 1 = 59, plants at 60, and
     * victims land at 60.1.
     */
    public static final int SURFACE = 60;
    /**
     * Islands lie along the X axis, one every 1024 blocks, so that they do not overlap; for
     * example, slot 3 is centred at x = 3072, z = 0.
     */
    public static final int SPACING = 1024;

    private static final String NAME = "fate_tensura_addon_lost_gardens";
    private static final Vector3f DREAM_BLUE = new Vector3f(0.55F, 0.75F, 1.0F);

    /**
     * A single victim's record. `bell` is the marker block in the `home` dimension, or null if
     * none was placed or it has been cleared. `from` is the return point when there is no bell.
     * `until` is the overworld game time in ticks, and 0 forces a return on the next tick. `slot`
     * picks the island.
     */
    static final class Trap {
        UUID victim;
        UUID queen;
        ResourceKey<Level> home;
        BlockPos bell;
        Vec3 from;
        long until;
        int slot;
    }

    /**
     * Keyed by victim UUID, so trapping the same entity again replaces its earlier record.
     */
    private final Map<UUID, Trap> traps = new HashMap<>();
    /**
     * Slots whose island has already been built; entries are never removed, so a reused slot keeps
     * its island and is not rebuilt.
     */
    private final Set<Integer> built = new HashSet<>();

    /**
     * Stored on the overworld's data storage under NAME; an empty instance is created on first
     * use.
     */
    public static LostGardens get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(LostGardens::new, LostGardens::load, null), NAME);
    }

    public boolean trapped(UUID id) {
        return this.traps.containsKey(id);
    }

    /**
     * Returns the lowest slot that no current trap uses, so freed slots are reused; for example,
     * used slots {0, 1, 3} give 2.
     */
    private int freeSlot() {
        Set<Integer> used = new HashSet<>();
        for (Trap t : this.traps.values()) {
            used.add(t.slot);
        }
        int s = 0;
        while (used.contains(s)) {
            s++;
        }
        return s;
    }

    private static BlockPos centre(int slot) {
        return new BlockPos(slot * SPACING, SURFACE, 0);
    }

    /**
     * Returns false, and changes nothing, if the dream level is missing or the victim is already
     * in it. The deadline is counted from overworld time; for example, seconds = 180 at time 1000
     * gives until = 4600.
     */
    public boolean trap(ServerLevel level, LivingEntity queen, LivingEntity victim, int seconds) {
        ServerLevel dream = level.getServer().getLevel(DREAM);
        if (dream == null || level.dimension().equals(DREAM)) {
            return false;
        }
        Trap t = new Trap();
        t.victim = victim.getUUID();
        t.queen = queen.getUUID();
        t.home = level.dimension();
        t.from = victim.position();
        t.until = level.getServer().overworld().getGameTime() + seconds * 20L;
        t.slot = freeSlot();

        // The bell goes in the first replaceable, in-bounds block from the victim's feet up to 3
        // blocks above. If no such block exists, `bell` stays null and `wake` returns the victim
        // to `from` instead.
        BlockPos at = victim.blockPosition();
        for (int dy = 0; dy < 4; dy++) {
            BlockPos p = at.above(dy);
            if (level.getBlockState(p).canBeReplaced() && level.isInWorldBounds(p)) {
                level.setBlock(p, MorganBlocks.LOST_GARDEN.get().defaultBlockState(), 3);
                t.bell = p;
                break;
            }
        }

        BlockPos c = centre(t.slot);
        if (this.built.add(t.slot)) {
            build(dream, c);
        }
        // The chunk ticket is added before the move so the landing area is loaded; the record is
        // then stored so that `tick` can find it.
        keep(dream, c);
        this.traps.put(t.victim, t);
        setDirty();

        fx(level, victim.position());
        level.playSound(null, victim.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS,
                1.5F, 0.5F);
        // Lands the victim 0.1 above the bottom centre of the island's centre block, which is on
        // top of the grass.
        move(victim, dream, Vec3.atBottomCenterOf(c).add(0, 0.1, 0));

        if (victim instanceof ServerPlayer p) {
            p.displayClientMessage(Component.translatable("fate_tensura_addon.lost_garden.taken", seconds)
                    .withStyle(ChatFormatting.AQUA), false);
        }
        return true;
    }

    /**
     * Only marks the traps owned by `queen` that are not already at zero, and returns how many
     * there were; the victims are moved later, by `tick`.
     */
    public int releaseAll(UUID queen) {
        int n = 0;
        for (Trap t : this.traps.values()) {
            if (queen.equals(t.queen) && t.until > 0) {
                t.until = 0;
                n++;
            }
        }
        if (n > 0) {
            setDirty();
        }
        return n;
    }

    /**
     * Ends the victim's trap whoever owns it; returns false if there is no record for that UUID.
     */
    public boolean release(UUID id) {
        Trap t = this.traps.get(id);
        if (t == null) {
            return false;
        }
        t.until = 0;
        setDirty();
        return true;
    }

    /**
     * Builds one line per trap: the player name if the victim is online, otherwise the UUID.
     * Remaining seconds use integer division and are clamped at 0; for example, 250 ticks left
     * shows "12 s".
     */
    public List<String> list(MinecraftServer server) {
        long now = server.overworld().getGameTime();
        List<String> out = new ArrayList<>();
        for (Trap t : this.traps.values()) {
            ServerPlayer p = server.getPlayerList().getPlayer(t.victim);
            out.add((p != null ? p.getGameProfile().getName() : t.victim.toString()) + " - "
                    + Math.max(0, (t.until - now) / 20) + " s"
                    + (t.bell != null ? " - bell " + t.bell.toShortString() : " - no bell"));
        }
        return out;
    }

    /**
     * Adds a radius-2 region ticket around the island's centre chunk. `tick` renews it every 10
     * ticks, so the island stays loaded for as long as it has a trap.
     */
    private static void keep(ServerLevel dream, BlockPos c) {
        dream.getChunkSource().addRegionTicket(TicketType.PORTAL, new ChunkPos(c), 2, c);
    }

    /**
     * Players keep their rotation. Other entities are teleported directly when they are already in
     * the target level, and otherwise go through `changeDimension`. The returned entity may be
     * null, which `wake` checks.
     */
    private static Entity move(Entity e, ServerLevel to, Vec3 at) {
        if (e instanceof ServerPlayer p) {
            p.teleportTo(to, at.x, at.y, at.z, p.getYRot(), p.getXRot());
            return p;
        }
        if (e.level() == to) {
            e.teleportTo(at.x, at.y, at.z);
            return e;
        }
        return e.changeDimension(new DimensionTransition(to, at, Vec3.ZERO, e.getYRot(), e.getXRot(),
                DimensionTransition.DO_NOTHING));
    }

    /**
     * Called with the position of a removed block. A matching bell in the same dimension is
     * dropped and the deadline zeroed, so the next tick sends the victim back to `from`.
     */
    public void broken(ServerLevel level, BlockPos pos) {
        for (Trap t : this.traps.values()) {
            if (t.bell != null && t.home.equals(level.dimension()) && t.bell.equals(pos)) {
                t.bell = null;
                t.until = 0;
                setDirty();
            }
        }
    }

    /**
     * Only every 10th server tick does any work. Each victim is found as an online player first,
     * and otherwise as an entity in the dream level.
     */
    public void tick(MinecraftServer server) {
        if (server.getTickCount() % 10 != 0) {
            return;
        }
        ServerLevel dream = server.getLevel(DREAM);
        if (dream == null) {
            return;
        }
        long now = server.overworld().getGameTime();
        Iterator<Trap> it = this.traps.values().iterator();
        while (it.hasNext()) {
            Trap t = it.next();
            keep(dream, centre(t.slot));
            ServerPlayer player = server.getPlayerList().getPlayer(t.victim);
            Entity e = player != null ? player : dream.getEntity(t.victim);
            // No entity found: known players and victims in an unloaded garden keep their
            // trap; anything missing from a loaded garden is gone, so its trap is dropped.
            if (e == null) {
                if (isPlayerId(server, t.victim) || !dream.isLoaded(centre(t.slot))) {
                    continue;
                }
                clearBell(server, t);
                it.remove();
                setDirty();
                continue;
            }
            // A victim that is found outside the dream, or that is dead, is not moved: its bell is
            // removed and its record dropped.
            if (e.level() != dream || !e.isAlive()) {
                clearBell(server, t);
                it.remove();
                setDirty();
                continue;
            }
            // Also handles a deadline of 0 set by a release, a broken bell or the queen's cleanup.
            if (now >= t.until) {
                wake(server, t, e);
                it.remove();
                setDirty();
                continue;
            }
            if (e instanceof LivingEntity l) {
                // The 40-tick effects are renewed every 10 ticks, so they do not lapse while the
                // victim is trapped; they are ambient and show no particles.
                l.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, true, false));
                l.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0, true, false));
            }
            if (player != null) {
                // Shows the remaining whole seconds in the action bar.
                player.displayClientMessage(Component.translatable("fate_tensura_addon.lost_garden.dreaming",
                        (t.until - now) / 20).withStyle(ChatFormatting.AQUA), true);
            }
            // The tick count is already a multiple of 10 here, so particles appear every 40 ticks,
            // or about every 2 seconds.
            if (server.getTickCount() % 40 == 0) {
                fx(dream, e.position());
            }
        }
    }

    /**
     * True if the server's profile cache knows the UUID. An offline player keeps their trap this
     * way, and `login` settles it when they reconnect.
     */
    private static boolean isPlayerId(MinecraftServer server, UUID id) {
        return server.getProfileCache() != null && server.getProfileCache().get(id).isPresent();
    }

    /**
     * A player with no record who logs in inside the dream is sent to the overworld's shared
     * spawn, on top of the motion-blocking surface. A player with a record is woken if the
     * deadline has passed while they were in the dream, or has the trap dropped if they are
     * elsewhere; otherwise `tick` carries on with them.
     */
    public void login(ServerPlayer player) {
        Trap t = this.traps.get(player.getUUID());
        long now = player.server.overworld().getGameTime();
        if (t == null) {
            if (player.level().dimension().equals(DREAM)) {
                ServerLevel o = player.server.overworld();
                BlockPos spawn = o.getSharedSpawnPos();
                player.teleportTo(o, spawn.getX() + 0.5,
                        o.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn.getX(), spawn.getZ()),
                        spawn.getZ() + 0.5, 0, 0);
            }
            return;
        }
        if (now >= t.until || !player.level().dimension().equals(DREAM)) {
            if (player.level().dimension().equals(DREAM)) {
                wake(player.server, t, player);
            } else {
                clearBell(player.server, t);
            }
            this.traps.remove(player.getUUID());
            setDirty();
        }
    }

    private void wake(MinecraftServer server, Trap t, Entity e) {
        ServerLevel home = server.getLevel(t.home);
        if (home == null) {
            home = server.overworld();
        }
        // The bell is read before `clearBell`, because `clearBell` sets it to null.
        Vec3 back = t.bell != null ? Vec3.atBottomCenterOf(t.bell) : t.from;
        clearBell(server, t);
        Entity moved = move(e, home, back);
        // Effects and sound play only if the entity actually arrived; the queen is told in either
        // case if she is online.
        if (moved != null) {
            fx(home, back);
            home.playSound(null, BlockPos.containing(back), SoundEvents.AMETHYST_CLUSTER_BREAK,
                    SoundSource.PLAYERS, 1.2F, 0.7F);
        }
        if (moved instanceof ServerPlayer p) {
            p.displayClientMessage(Component.translatable("fate_tensura_addon.lost_garden.woke")
                    .withStyle(ChatFormatting.AQUA), false);
        }
        ServerPlayer queen = server.getPlayerList().getPlayer(t.queen);
        if (queen != null) {
            queen.displayClientMessage(Component.translatable("fate_tensura_addon.lost_garden.queen_woke",
                    e.getDisplayName()).withStyle(ChatFormatting.DARK_AQUA), true);
        }
    }

    /**
     * Sets `bell` to null first, then removes the block only if it is still the lost-garden block,
     * so a block put there since is left alone.
     */
    private static void clearBell(MinecraftServer server, Trap t) {
        if (t.bell == null) {
            return;
        }
        ServerLevel home = server.getLevel(t.home);
        BlockPos bell = t.bell;
        t.bell = null;
        if (home != null && home.getBlockState(bell).is(MorganBlocks.LOST_GARDEN.get())) {
            home.setBlock(bell, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    private static void fx(ServerLevel level, Vec3 at) {
        RhongomyniadSpearEntity.fx(level, new FateColoredParticleOptions(
                AllParticles.FATE_GLOW.get(), DREAM_BLUE, 0.6F), at.x, at.y + 1.0, at.z, 24, 0.5, 0.8, 0.5, 0.03);
    }

    /**
     * The random source is seeded from the centre position, so a slot always gets the same layout.
     * Each column gets a 0-0.8 jitter on its distance: columns up to 12.5 get five layers of sand
     * (y 55-59). Columns up to 10 get dirt at 58 and grass at 59, with a plant at 60 on 5 of 9
     * random rolls, skipped within 2 blocks of the centre. The rest get a dead bush 1 time in 5.
     * For example, x = 9, z = 6 gives sqrt(117) ≈ 10.8 plus jitter, which is rim sand.
     */
    private static void build(ServerLevel dream, BlockPos c) {
        dream.getChunk(c);
        RandomSource r = RandomSource.create(c.asLong());
        int top = SURFACE - 1;
        // Island: a round mound of sand with a grassy garden in the middle.
        for (int x = -13; x <= 13; x++) {
            for (int z = -13; z <= 13; z++) {
                double d = Math.sqrt(x * x + z * z) + (r.nextDouble() * 0.8);
                if (d > 12.5) {
                    continue;
                }
                // Five layers of sand under the whole island.
                for (int y = top - 4; y <= top; y++) {
                    dream.setBlock(c.offset(x, y - SURFACE, z), Blocks.SAND.defaultBlockState(), 2);
                }
                if (d <= 10.0) {
                    dream.setBlock(c.offset(x, top - SURFACE - 1, z),
                            Blocks.DIRT.defaultBlockState(), 2);
                    dream.setBlock(c.offset(x, top - SURFACE, z),
                            Blocks.GRASS_BLOCK.defaultBlockState(), 2);
                    BlockState flower = switch (r.nextInt(9)) {
                        case 0 -> Blocks.LILY_OF_THE_VALLEY.defaultBlockState();
                        case 1 -> Blocks.AZURE_BLUET.defaultBlockState();
                        case 2 -> Blocks.CORNFLOWER.defaultBlockState();
                        case 3 -> Blocks.OXEYE_DAISY.defaultBlockState();
                        case 4 -> Blocks.SHORT_GRASS.defaultBlockState();
                        default -> null;
                    };
                    if (flower != null && d > 2.0) {
                        dream.setBlock(c.offset(x, 0, z), flower, 2);
                    }
                } else if (r.nextInt(5) == 0) {
                    dream.setBlock(c.offset(x, 0, z),
                            Blocks.DEAD_BUSH.defaultBlockState(), 2);
                }
            }
        }
        // Ruined colonnade around the garden: quartz pillars of uneven height, some capped with a slab.
        for (int k = 0; k < 6; k++) {
            // Six pillars, one every 60 degrees with up to 0.3 rad of jitter, at radius 8. Each is
            // 1-4 blocks tall and capped with a slab half the time.
            double a = (Math.PI * 2 * k / 6) + (r.nextDouble() * 0.3);
            BlockPos p = c.offset((int) Math.round(Math.cos(a) * 8), 0, (int) Math.round(Math.sin(a) * 8));
            int h = 1 + r.nextInt(4);
            for (int y = 0; y < h; y++) {
                dream.setBlock(p.above(y), Blocks.QUARTZ_PILLAR.defaultBlockState(), 2);
            }
            if (r.nextBoolean()) {
                dream.setBlock(p.above(h), Blocks.QUARTZ_SLAB.defaultBlockState(), 2);
            }
        }
        // A bare old tree off to one side, with two boughs.
        BlockPos tree = c.offset(4, 0, -3);
        for (int y = 0; y < 5; y++) {
            dream.setBlock(tree.above(y), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState(), 2);
        }
        dream.setBlock(tree.above(4).east(), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X), 2);
        dream.setBlock(tree.above(3).north(), Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z), 2);
    }

    /**
     * `bell` is written only when present and `home` is stored as its resource id; built slots go
     * in as an int array.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Trap t : this.traps.values()) {
            CompoundTag c = new CompoundTag();
            c.putUUID("victim", t.victim);
            c.putUUID("queen", t.queen);
            c.putString("home", t.home.location().toString());
            if (t.bell != null) {
                c.putLong("bell", t.bell.asLong());
            }
            c.putDouble("x", t.from.x);
            c.putDouble("y", t.from.y);
            c.putDouble("z", t.from.z);
            c.putLong("until", t.until);
            c.putInt("slot", t.slot);
            list.add(c);
        }
        tag.put("traps", list);
        tag.putIntArray("built", this.built.stream().mapToInt(Integer::intValue).toArray());
        return tag;
    }

    private static LostGardens load(CompoundTag tag, HolderLookup.Provider registries) {
        LostGardens d = new LostGardens();
        // 10 is the NBT id for compound tags, so entries of any other type are skipped; a missing
        // "bell" key loads as no bell.
        for (Tag x : tag.getList("traps", 10)) {
            CompoundTag c = (CompoundTag) x;
            Trap t = new Trap();
            t.victim = c.getUUID("victim");
            t.queen = c.getUUID("queen");
            t.home = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(c.getString("home")));
            t.bell = c.contains("bell") ? BlockPos.of(c.getLong("bell")) : null;
            t.from = new Vec3(c.getDouble("x"), c.getDouble("y"), c.getDouble("z"));
            t.until = c.getLong("until");
            t.slot = c.getInt("slot");
            d.traps.put(t.victim, t);
        }
        for (int s : tag.getIntArray("built")) {
            d.built.add(s);
        }
        return d;
    }
}
