package org.cyvitix.fate_tensura_addon.territory;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.NeroSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.nero.NeroTheaterSkill;
import org.cyvitix.fate_tensura_addon.entity.BabalonSerpentEntity;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Server-side store of the active Nero theaters/domains. While a territory is built, the terrain
 * inside it is swapped for the design's blueprint; when it ends the original blocks are restored.
 * Restoration entries are persisted so a build interrupted by a server stop can still be undone
 * on the next load.
 */
public class NeroTheaters extends SavedData {

    public static final double BONUS_REACH = 16.0;

    public static SimpleParticleType petal() {
        return AllParticles.ROSE_PETAL.get();
    }

    private static final String DATA_NAME = "fate_tensura_addon_nero_theaters";
    /** Blocks placed per tick while a theater builds. */
    private static final int PLACE_PER_TICK = 2500;
    /**
     * Flag 2 sends the change to clients and 16 skips neighbour shape updates; without flag 1 no
     * neighbour block updates run, so building and restoring do not trigger physics or redstone
     * around the swapped blocks.
     */
    private static final int FLAGS = 2 | 16;

    /** Which territory this is; selects the blueprint. */
    public enum Kind {
        AESTUS(16, 16, true, true),
        LAUDATUM(16, 12, true, false),
        BABALON(24, 18, false, false),
        YELLOW_HOUSE(16, 9, false, false),
        OSAKA(17, 18, false, false);

        public final int radius;
        public final int wallHeight;
        /** The structure blocks cannot be broken. */
        public final boolean indestructible;
        /** Captured entities are teleported back when they leave. */
        public final boolean inescapable;

        Kind(int radius, int wallHeight, boolean indestructible, boolean inescapable) {
            this.radius = radius;
            this.wallHeight = wallHeight;
            this.indestructible = indestructible;
            this.inescapable = inescapable;
        }

        /** Whether this is one of Nero's own theaters (golden theater buff, petals, stripping). */
        public boolean isNero() {
            // Only AESTUS, LAUDATUM and BABALON.
            return this != YELLOW_HOUSE && this != OSAKA;
        }

        /** Height of the domain above its floor. */
        public int height() {
            // For example Aestus: 16 + 16 + 1 = 33 blocks; Babalon: 18 + 24 + 1 = 43.
            return wallHeight + radius + 1;
        }
    }

    /**
     * One territory instance. Holds the original blocks (so it can be undone), its capture list
     * and the build cursor used while it is being placed.
     */
    public static final class Theater {
        public final UUID owner;
        public final Kind kind;
        public final BlockPos center;
        public final int floorY;
        public long endTime;
        final Map<Long, BlockState> original = new HashMap<>();
        /**
         * Every non-air blueprint block this territory stands as, whether placed by the build or
         * already in place (see {@link #isStructure}).
         */
        final Set<Long> structure = new HashSet<>();
        final Set<UUID> captured = new HashSet<>();
        final List<BlockPos> muzzles = new ArrayList<>();
        long builtAt;
        long serpentsAt;
        final List<UUID> serpents = new ArrayList<>();
        long lastSeen;
        @Nullable List<Map.Entry<BlockPos, BlockState>> queue;
        int queueIndex;

        Theater(UUID owner, Kind kind, BlockPos center, int floorY, long endTime) {
            this.owner = owner;
            this.kind = kind;
            this.center = center;
            this.floorY = floorY;
            this.endTime = endTime;
        }

        public boolean isBuilt() {
            return queue == null;
        }

        /** Strictly inside the domain, shrunk horizontally by the inset. */
        public boolean contains(double x, double y, double z, double inset) {
            double dx = x - (center.getX() + 0.5);
            double dz = z - (center.getZ() + 0.5);
            // A horizontal disc around the block centre and an open vertical interval. With floorY
            // 63, Aestus holds y strictly between 63 and 96.
            return dx * dx + dz * dz <= (kind.radius - inset) * (kind.radius - inset)
                    && y > floorY && y < floorY + kind.height();
        }

        /** Within the given reach of the domain. */
        public boolean near(double x, double y, double z, double reach) {
            double dx = x - (center.getX() + 0.5);
            double dz = z - (center.getZ() + 0.5);
            double r = kind.radius + reach;
            // Reach widens the radius and both vertical bounds.
            return dx * dx + dz * dz <= r * r
                    && y > floorY - reach && y < floorY + kind.height() + reach;
        }

        /** Laudatum's muzzle positions. */
        public List<BlockPos> muzzles() {
            return muzzles;
        }

        /** The non-air blueprint blocks the territory stands as. */
        public Set<Long> structure() {
            return structure;
        }

        public boolean isStructure(BlockPos pos) {
            return structure.contains(pos.asLong());
        }
    }

    private final List<Theater> theaters = new ArrayList<>();

    public static NeroTheaters get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(NeroTheaters::new, NeroTheaters::load, null), DATA_NAME);
    }

    public List<Theater> theaters() {
        return theaters;
    }

    @Nullable
    public Theater ofOwner(UUID owner, Kind kind) {
        for (Theater t : theaters) {
            if (t.owner.equals(owner) && t.kind == kind) {
                return t;
            }
        }
        return null;
    }

    /**
     * Begins building a territory: computes the blueprint and queues it. The terrain is replaced
     * over the following ticks.
     */
    public Theater start(ServerLevel level, LivingEntity owner, Kind kind, BlockPos center, Direction front,
                         long durationTicks) {
        // The floor is the layer under the centre, and blueprints are anchored there.
        Theater theater = new Theater(owner.getUUID(), kind, center.immutable(), center.getY() - 1,
                level.getGameTime() + durationTicks);
        // Counts as seen at start so the absence timer begins now.
        theater.lastSeen = level.getGameTime();
        Map<BlockPos, BlockState> plan = switch (kind) {
            case AESTUS -> AestusTheater.blueprint(center.below(), front, kind.radius, kind.wallHeight);
            case LAUDATUM -> LaudatumTheater.blueprint(center.below(), front, kind.radius, kind.wallHeight);
            case BABALON -> BabalonTheater.blueprint(center.below(), front, kind.radius, kind.wallHeight);
            case YELLOW_HOUSE -> YellowHouseTheater.blueprint(center.below(), front, kind.wallHeight);
            case OSAKA -> OsakaCastle.blueprint(center.below(), front);
        };
        if (kind == Kind.LAUDATUM) {
            theater.muzzles.addAll(LaudatumTheater.muzzles(center.below(), kind.radius, kind.wallHeight));
        }
        List<Map.Entry<BlockPos, BlockState>> entries = new ArrayList<>(plan.entrySet());
        // Floor first, upwards, so supports exist before what rests on them.
        entries.sort((a, b) -> Integer.compare(a.getKey().getY(), b.getKey().getY()));
        // A non-null queue is what marks the theater as still building.
        theater.queue = entries;
        theaters.add(theater);
        setDirty();
        return theater;
    }

    /** Ends a territory: starts the skill's cooldown and restores the original blocks. */
    public void end(ServerLevel level, Theater theater) {
        // The cooldown is only set when the owner is loaded in this level.
        if (level.getEntity(theater.owner) instanceof LivingEntity owner) {
            for (ManasSkillInstance i : SkillAPI.getSkillsFrom(owner).getLearnedSkills()) {
                if (i.getSkill() instanceof NeroTheaterSkill skill && skill.kind() == theater.kind) {
                    i.setCoolDown(skill.cooldownSeconds(), 0);
                    i.markDirty();
                }
            }
        }
        for (Map.Entry<Long, BlockState> e : theater.original.entrySet()) {
            level.setBlock(BlockPos.of(e.getKey()), e.getValue(), FLAGS);
        }
        // Summoned serpents dissolve when the domain does.
        for (UUID id : theater.serpents) {
            Entity serpent = level.getEntity(id);
            if (serpent != null) {
                serpent.discard();
            }
        }
        theaters.remove(theater);
        setDirty();
    }

    /** Places the next slice of a queued build into the world. */
    private void place(ServerLevel level, Theater theater) {
        int placed = 0;
        List<Map.Entry<BlockPos, BlockState>> queue = theater.queue;
        // Skipped cells and cells already holding the right block do not count toward
        // PLACE_PER_TICK, so one tick may scan many more than 2500 entries.
        while (queue != null && theater.queueIndex < queue.size() && placed < PLACE_PER_TICK) {
            Map.Entry<BlockPos, BlockState> e = queue.get(theater.queueIndex++);
            BlockPos pos = e.getKey();
            BlockState now = level.getBlockState(pos);
            // Leave block entities and unbreakable blocks untouched.
            if (level.getBlockEntity(pos) != null || now.getDestroySpeed(level, pos) < 0f) {
                continue;
            }
            if (now.equals(e.getValue())) {
                // Already the right block: nothing to restore, but it still counts as structure.
                if (!e.getValue().isAir()) {
                    theater.structure.add(pos.asLong());
                }
                continue;
            }
            // Recorded before the write so end() can put back exactly what was there. Cells
            // skipped above never enter original, so restoring leaves them untouched.
            theater.original.put(pos.asLong(), now);
            level.setBlock(pos, e.getValue(), FLAGS);
            if (!e.getValue().isAir()) {
                theater.structure.add(pos.asLong());
            }
            placed++;
        }
        if (placed > 0) {
            setDirty();
        }
        if (queue != null && theater.queueIndex >= queue.size()) {
            theater.queue = null;
            theater.builtAt = level.getGameTime();
            // The finished territory captures whoever stands inside it at that moment.
            BlockPos c = theater.center;
            int r = theater.kind.radius;
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(c).inflate(r, theater.kind.height(), r))) {
                // Inset 1 leaves out entities standing at the wall itself.
                if (theater.contains(e.getX(), e.getY(), e.getZ(), 1)) {
                    theater.captured.add(e.getUUID());
                }
            }
            setDirty();
        }
    }

    public void tick(ServerLevel level) {
        long now = level.getGameTime();
        // Iterates a copy because end() removes the theater from the list during the loop.
        for (Theater theater : new ArrayList<>(theaters)) {
            if (!theater.isBuilt()) {
                place(level, theater);
                continue;
            }
            if (level.getEntity(theater.owner) instanceof LivingEntity o && !o.isDeadOrDying()) {
                theater.lastSeen = now;
            }
            // Ends when time runs out or the owner has been absent for over a minute.
            if (now >= theater.endTime || now - theater.lastSeen > 1200L) {
                end(level, theater);
                continue;
            }
            if (now % 5 == 0) {
                keepInside(level, theater);
            }
            // Every 20 ticks a 40-tick effect is reapplied, so the buff never lapses while the
            // owner stays within BONUS_REACH.
            if (now % 20 == 0 && theater.kind.isNero()
                    && level.getEntity(theater.owner) instanceof LivingEntity owner
                    && theater.near(owner.getX(), owner.getY(), owner.getZ(), BONUS_REACH)) {
                // Territory Creation strengthens the buff.
                int amplifier = NeroTheaterSkill.hasTerritoryCreation(owner) ? 1 : 0;
                owner.addEffect(new MobEffectInstance(
                        AllEffects.GOLDEN_THEATER, 40, amplifier, true, false, true));
            }
            if (now % 4 == 0 && theater.kind.isNero()) {
                petals(level, theater);
            }
            if (theater.kind == Kind.BABALON) {
                // serpentsAt 0 means not yet summoned. Serpents come 200 ticks (10 s) after the
                // build finishes, and the collapse follows 160 ticks (8 s) later.
                if (theater.serpentsAt == 0 && now - theater.builtAt >= SERPENT_DELAY) {
                    summonSerpents(level, theater);
                }
                if (theater.serpentsAt > 0 && now - theater.serpentsAt >= SERPENT_TRAVEL) {
                    collapse(level, theater);
                }
            }
        }
    }

    /**
     * Summons the seven serpents around Babalon's wall, aimed at the centre. Does nothing for
     * other kinds or once they have been summoned.
     */
    public void summonSerpents(ServerLevel level, Theater theater) {
        if (theater.kind != Kind.BABALON || theater.serpentsAt > 0) {
            return;
        }
        // Set before spawning so a repeated call returns early even if some spawns fail.
        theater.serpentsAt = level.getGameTime();
        int r = theater.kind.radius;
        double cx = theater.center.getX() + 0.5;
        double cz = theater.center.getZ() + 0.5;
        for (int i = 0; i < SERPENTS; i++) {
            // Evenly spaced at 2π/7 with up to 0.3 rad of random jitter each.
            double angle = Math.PI * 2 * i / SERPENTS + level.random.nextDouble() * 0.3;
            BabalonSerpentEntity serpent = AllEntities.BABALON_SERPENT.get().create(level);
            // A failed create is skipped, so fewer than SERPENTS may appear.
            if (serpent == null) {
                continue;
            }
            // Spawn just outside the wall, facing the centre.
            Vec3 base = new Vec3(cx + Math.cos(angle) * (r + 4),
                    theater.floorY + 1, cz + Math.sin(angle) * (r + 4));
            serpent.place(base, new Vec3(cx, base.y, cz));
            level.addFreshEntity(serpent);
            theater.serpents.add(serpent.getUUID());
        }
        // Roar, and tell the owner and everyone inside.
        level.playSound(null, theater.center,
                SoundEvents.ENDER_DRAGON_GROWL,
                SoundSource.HOSTILE, 6.0f, 0.5f);
        for (ServerPlayer player : level.players()) {
            // Only players in this level are told: the owner, and those inside with no inset.
            if (player.getUUID().equals(theater.owner)
                    || theater.contains(player.getX(), player.getY(), player.getZ(), 0.0)) {
                NeroSkillMessages.send(player,
                        "fate_tensura_addon.skill.babalon_domus_aurea.serpents");
            }
        }
    }

    /**
     * Damages everything inside the domain except the owner, then ends the theater.
     */
    private void collapse(ServerLevel level, Theater theater) {
        // Territory Creation raises the damage.
        LivingEntity owner = level.getEntity(theater.owner) instanceof LivingEntity o ? o : null;
        // 2000 damage, or 2600 when the owner has Territory Creation. A missing owner uses the
        // base value and untraced magic damage.
        float damage = 2000f * (owner != null && NeroTheaterSkill.hasTerritoryCreation(owner) ? 1.3f : 1f);
        BlockPos c = theater.center;
        int r = theater.kind.radius;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(c).inflate(r, theater.kind.height(), r))) {
            if (theater.contains(e.getX(), e.getY(), e.getZ(), 0.0) && !e.getUUID().equals(theater.owner)) {
                // Clears the hurt cooldown so this hit is not absorbed by immunity from recent
                // damage.
                e.invulnerableTime = 0;
                e.hurt(owner != null ? level.damageSources().indirectMagic(owner, owner)
                        : level.damageSources().magic(), damage);
            }
        }
        for (int i = 0; i < 24; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            double distance = level.random.nextDouble() * r;
            double y = theater.floorY + 1 + level.random.nextDouble() * theater.kind.height() * 0.7;
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                    c.getX() + Math.cos(angle) * distance, y, c.getZ() + Math.sin(angle) * distance,
                    1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.LAVA,
                    c.getX() + Math.cos(angle) * distance, y, c.getZ() + Math.sin(angle) * distance,
                    12, 2, 2, 2, 0);
        }
        level.playSound(null, c, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 8f, 0.5f);
        level.playSound(null, c,
                SoundEvents.WITHER_BREAK_BLOCK,
                SoundSource.HOSTILE, 6f, 0.6f);
        end(level, theater);
    }

    /** The breakable theater whose structure occupies this cell, if any. */
    @Nullable
    public Theater breakableAt(BlockPos pos) {
        for (Theater t : theaters) {
            if (!t.kind.indestructible && t.isStructure(pos)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Removes one block of a theater's structure. Its original block is still restored when the
     * theater ends.
     */
    public void breakBlock(ServerLevel level, Theater theater, BlockPos pos) {
        // Removing it from structure lifts protection and breakability for this cell. original
        // keeps its entry, or gains the current block for a cell that already matched, so end()
        // still puts the old block back.
        theater.structure.remove(pos.asLong());
        theater.original.putIfAbsent(pos.asLong(), level.getBlockState(pos));
        // Flag 3 also notifies neighbours, unlike the build's FLAGS.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        setDirty();
    }

    /**
     * For inescapable theaters: any captured entity that strays past the perimeter is teleported
     * back to a random spot inside and stopped.
     */
    private void keepInside(ServerLevel level, Theater theater) {
        if (!theater.kind.inescapable) {
            return;
        }
        // Also drops ids whose entity is not loaded in this level, so such an entity is never held
        // again even if it comes back.
        theater.captured.removeIf(id -> {
            Entity e = level.getEntity(id);
            return !(e instanceof LivingEntity living) || !living.isAlive();
        });
        for (UUID id : theater.captured) {
            Entity e = level.getEntity(id);
            if (e != null && !theater.contains(e.getX(), e.getY(), e.getZ(), 1.5)) {
                double angle = level.random.nextDouble() * Math.PI * 2;
                // Lands between 3 and radius-5 blocks from the centre, for Aestus 3 to 11. That is
                // inside the 1.5 inset used to detect straying, so a returned entity is not pulled
                // back again on the next check.
                double r = 3 + level.random.nextDouble() * (theater.kind.radius - 8);
                e.teleportTo(theater.center.getX() + 0.5 + Math.cos(angle) * r, theater.floorY + 1,
                        theater.center.getZ() + 0.5 + Math.sin(angle) * r);
                e.setDeltaMovement(0, 0, 0);
                level.sendParticles(petal(), e.getX(), e.getY() + 1, e.getZ(),
                        12, 0.4, 0.6, 0.4, 0.0);
            }
        }
    }

    /** Rose petals and red dust drifting inside the theater. */
    private static void petals(ServerLevel level, Theater theater) {
        DustParticleOptions rose = new DustParticleOptions(new Vector3f(0.85f, 0.05f, 0.12f), 1.3f);
        for (int i = 0; i < 6; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            double r = level.random.nextDouble() * (theater.kind.radius - 2);
            double x = theater.center.getX() + 0.5 + Math.cos(angle) * r;
            double z = theater.center.getZ() + 0.5 + Math.sin(angle) * r;
            // From floorY+4 up to wallHeight blocks higher.
            double y = theater.floorY + 4 + level.random.nextDouble() * theater.kind.wallHeight;
            level.sendParticles(petal(), x, y, z, 1, 0.1, 0.1, 0.1, 0.0);
            // i = 0 and 3, so two of the six petals also get red dust.
            if (i % 3 == 0) {
                level.sendParticles(rose, x, y, z, 1, 0.1, 0.1, 0.1, 0.0);
            }
        }
    }

    /** A built theater of this kind covering the position, if any. */
    @Nullable
    public Theater at(BlockPos pos, Kind kind) {
        for (Theater t : theaters) {
            if (t.kind == kind && t.isBuilt()
                    && t.contains(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 0)) {
                return t;
            }
        }
        return null;
    }

    /** Whether the cell is part of an indestructible theater's structure. */
    public boolean isProtected(BlockPos pos) {
        for (Theater t : theaters) {
            if (t.kind.indestructible && t.isStructure(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the entity stands inside a built Nero theater whose owner is absent or not its
     * friend.
     */
    public static boolean strips(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return false;
        }
        NeroTheaters data = get(level);
        if (data.theaters.isEmpty()) {
            return false;
        }
        for (Theater t : data.theaters) {
            // The owner is never stripped. When the owner is not loaded, everyone else inside is.
            if (t.isBuilt() && t.kind.isNero() && !entity.getUUID().equals(t.owner)
                    && t.contains(entity.getX(), entity.getY(), entity.getZ(), 0)) {
                if (!(level.getEntity(t.owner) instanceof LivingEntity owner)
                        || !NeroSkill.isFriend(owner, entity)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Theater t : theaters) {
            CompoundTag c = new CompoundTag();
            c.putUUID("Owner", t.owner);
            c.putString("Kind", t.kind.name());
            c.put("Center", NbtUtils.writeBlockPos(t.center));
            c.putLong("End", t.endTime);
            // Restore data, palette-compressed.
            Map<BlockState, Integer> palette = new LinkedHashMap<>();
            long[] positions = new long[t.original.size()];
            int[] states = new int[t.original.size()];
            int i = 0;
            for (Map.Entry<Long, BlockState> e : t.original.entrySet()) {
                positions[i] = e.getKey();
                // The lambda runs before insertion, so palette.size() is the next free index and
                // matches the state's position in the insertion-ordered palette. For states A, B,
                // A this writes palette [A, B] and states [0, 1, 0].
                states[i++] = palette.computeIfAbsent(e.getValue(), s -> palette.size());
            }
            ListTag pal = new ListTag();
            for (BlockState state : palette.keySet()) {
                pal.add(NbtUtils.writeBlockState(state));
            }
            c.put("Palette", pal);
            c.putLongArray("Positions", positions);
            c.putIntArray("States", states);
            list.add(c);
        }
        tag.put("Theaters", list);
        return tag;
    }

    public static NeroTheaters load(CompoundTag tag, HolderLookup.Provider registries) {
        NeroTheaters data = new NeroTheaters();
        HolderLookup.RegistryLookup<Block> blocks =
                registries.lookupOrThrow(Registries.BLOCK);
        // 10 is the NBT compound tag type.
        for (Tag t : tag.getList("Theaters", 10)) {
            CompoundTag c = (CompoundTag) t;
            Kind kind;
            try {
                // Entries whose kind name no longer exists are dropped, so their blocks are never
                // restored.
                kind = Kind.valueOf(c.getString("Kind"));
            } catch (IllegalArgumentException skip) {
                continue; // unknown kind
            }
            // Original positions are absolute, so restoring does not depend on the centre.
            BlockPos center = NbtUtils.readBlockPos(c, "Center").orElse(BlockPos.ZERO);
            // Loaded with an already-expired end: the next tick restores the original blocks.
            Theater theater = new Theater(c.getUUID("Owner"), kind, center, center.getY() - 1, 0L);
            List<BlockState> palette = new ArrayList<>();
            for (Tag s : c.getList("Palette", 10)) {
                palette.add(NbtUtils.readBlockState(blocks, (CompoundTag) s));
            }
            long[] positions = c.getLongArray("Positions");
            int[] states = c.getIntArray("States");
            // Mismatched array lengths are cut to the shorter one, and palette indexes past the
            // end are skipped.
            for (int i = 0; i < Math.min(positions.length, states.length); i++) {
                if (states[i] < palette.size()) {
                    theater.original.put(positions[i], palette.get(states[i]));
                }
            }
            data.theaters.add(theater);
        }
        return data;
    }

    // ---- Babalon ----

    /** Ticks after the colosseum is built before the serpents are summoned. */
    public static final int SERPENT_DELAY = 200;
    /** Ticks after the serpents appear before the domain collapses. */
    public static final int SERPENT_TRAVEL = 160;
    public static final int SERPENTS = 7;

}
