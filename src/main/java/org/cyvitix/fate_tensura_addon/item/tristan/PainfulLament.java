/*
 * Runs two server-side string effects from one tick entry point: timed binds held in an in-memory
 * list, and snares kept in overworld saved data. bind() queues a Bind, roots the target and
 * notifies clients. Each tick then ages every bind through its notes, its string hits and a final
 * blow, and releases it at the end or when either side dies or changes level. anchor() is called
 * twice per snare: the first call stores a per-owner anchor and the second strings the snare.
 * tickSnares() turns the first foe crossing a snare into a Sprung that lifts and cuts it.
 * clearRuntime() unroots and forgets the in-memory binds and sprung victims.
 */
package org.cyvitix.fate_tensura_addon.item.tristan;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna.KnowledgeOfTheDeprivedSkill;
import org.cyvitix.fate_tensura_addon.magus.rune.RuneCasting;
import org.cyvitix.fate_tensura_addon.network.TristanPayloads;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

/**
 * Painful Lament. A timed bind holds the target in place while a rising scale plays, then a volley
 * of string shots lands and a final, much heavier hit ends it. Snares are strings laid between two
 * anchor points; they persist in the world and catch, lift and cut foes that cross them.
 */
public final class PainfulLament {
    public static final double BIND_RANGE = 48d;
    public static final double SNARE_REACH = 24d;

    /**
     * Timings are ages in ticks, where a bind's age reaches 1 on its first tick. Notes play
     * through tick 50. The twelve string hits land on ticks 52, 54 and so on up to 74 (50 + 12 ×
     * 2). The final shot fires at 80 and hits at 83, and the bind is dropped once its age passes
     * 86.
     */
    public static final int CAGE = 50;
    public static final int STRINGS = 12;
    public static final int STRING_GAP = 2;
    public static final int FINAL_AT = 80;
    public static final int END = 86;

    /**
     * These are base amounts. A string hit adds 2 × VacuumArrows.damage(owner) and the final hit
     * adds 10 × that amount. Each snare cut deals 400 / 6 ≈ 66.7 plus 1 × that amount.
     */
    public static final float STRING_DAMAGE = 60f;
    public static final float FINAL_DAMAGE = 600f;
    public static final float SNARE_DAMAGE = 400f;

    /**
     * This is the cap on snares per owner, chosen by the mastered flag passed to anchor().
     */
    public static final int SNARES = 8;
    public static final int SNARES_MASTERED = 12;

    /**
     * A caught victim is held for ages 1 to 40, and its six cuts land at ages 8, 13, 18, 23, 28
     * and 33.
     */
    public static final int SNARE_HOLD = 40;
    public static final int SNARE_CUTS = 6;

    /**
     * The modifier ids are fixed, so rooting again updates the existing modifier instead of
     * stacking one, and unrooting removes exactly these two.
     */
    private static final ResourceLocation ROOT = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "lament_root");
    private static final ResourceLocation NO_JUMP = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "lament_no_jump");

    /**
     * hurt() resolves this key from the damage-type registry with getHolderOrThrow, so the type
     * must be registered before any hit lands.
     */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "painful_lament_sound"));

    private PainfulLament() {
    }

    private static final class Bind {
        final ServerLevel level;
        final LivingEntity owner;
        final LivingEntity target;
        /**
         * This is the target's position when the bind began, and hold() keeps pulling the target
         * back to it.
         */
        final Vec3 at;
        final boolean mastered;
        int age;

        Bind(ServerLevel level, LivingEntity owner, LivingEntity target, boolean mastered) {
            this.level = level;
            this.owner = owner;
            this.target = target;
            this.at = target.position();
            this.mastered = mastered;
        }
    }

    /**
     * Binds live only in this list and are not written to saved data.
     */
    private static final List<Bind> BINDS = new ArrayList<>();

    /**
     * Scans every active bind, so the result is true while any bind started by this owner is still
     * running.
     */
    public static boolean binding(LivingEntity owner) {
        for (Bind b : BINDS) if (b.owner == owner) return true;
        return false;
    }

    public static void bind(ServerLevel level, LivingEntity owner, LivingEntity target, boolean mastered) {
        BINDS.add(new Bind(level, owner, target, mastered));
        root(target, true);
        // Sends the target's id and FINAL_AT to the target and to every player tracking it.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target, new TristanPayloads.Cage(target.getId(), FINAL_AT));
    }

    private static void tickBinds() {
        Iterator<Bind> it = BINDS.iterator();
        while (it.hasNext()) {
            Bind b = it.next();
            // The age is raised before any check, so the first tick a bind sees is 1 and every
            // timing constant compares against that value.
            int t = ++b.age;
            LivingEntity foe = b.target;
            boolean lost = !foe.isAlive() || foe.level() != b.level
                    || !b.owner.isAlive() || b.owner.level() != b.level;
            // A bind ends when the target or owner dies or leaves the bind's level, or once its
            // age passes END. In every case the root comes off before the bind is removed.
            if (lost || t > END) {
                root(foe, false);
                it.remove();
                continue;
            }
            // The target is pinned through the final shot's tick. After that, until release, only
            // the root modifiers slow it.
            if (t <= FINAL_AT) hold(foe, b.at);

            // Rising glissando while the cage holds, one note every four ticks
            if (t <= CAGE && t % 4 == 1) {
                // The step is t / 4, so tick 1 gives step 0, tick 5 gives step 1, and tick 49
                // gives step 12, which is clamped to index 11. The pitch is 2^(semitones / 12), so
                // GLISS[0] = -9 gives about 0.59. The parity of the step alternates between the
                // two sounds.
                int step = t / 4;
                note(b.level, b.owner, step % 2 == 0, (float) Math.pow(2d, (GLISS[Math.min(step, GLISS.length - 1)]) / 12d), 0.8f);
            }

            if (t > CAGE && t <= CAGE + STRINGS * STRING_GAP && (t - CAGE) % STRING_GAP == 0) {
                // k runs from 1 to 12, and k % 12 makes the last shot wrap to LOOSE[0]. For
                // example, k = 1 reads LOOSE[1] = 8, which gives a pitch of about 1.59.
                int k = (t - CAGE) / STRING_GAP;
                shot(b.level, b.owner, foe, 1, 2); // one string shot
                hurt(b.level, b.owner, foe, STRING_DAMAGE + 2f * VacuumArrows.damage(b.owner));
                note(b.level, b.owner, k % 2 == 1, (float) Math.pow(2d, (LOOSE[k % LOOSE.length]) / 12d), 0.9f);
            }
            if (t == FINAL_AT) {
                // The shot's duration of three ticks matches the damage applied at FINAL_AT + 3.
                shot(b.level, b.owner, foe, 2, 3); // final shot; its hit lands three ticks later
                note(b.level, b.owner, false, 0.6f, 1.6f);
                note(b.level, b.owner, true, 0.9f, 1.4f);
            }
            // The final hit lands even though hold() has stopped, but a bind already lost at this
            // point never reaches it.
            if (t == FINAL_AT + 3) {
                hurt(b.level, b.owner, foe, FINAL_DAMAGE + 10f * VacuumArrows.damage(b.owner));
                b.level.sendParticles(AllParticles.HARP_NOTE.get(), foe.getX(), foe.getY(0.6), foe.getZ(), 30, 0.6, 0.8, 0.6, 0.15);
            }
        }
    }

    /**
     * These are semitone offsets turned into pitch multipliers by 2^(n / 12).
     */
    private static final int[] GLISS = {-9, -7, -5, -4, -2, 0, 3, 5, 7, 8, 10, 12};
    private static final int[] LOOSE = {12, 8, 3, 10, 7, 0, 5, 12, 3, 8, 10, 12};

    // -- Snares: strings laid between two anchors, persisted in SavedData --

    private record Snare(UUID owner, ResourceKey<Level> dim, Vec3 a, Vec3 b, long laid) {
    }

    private record Anchor(ResourceKey<Level> dim, Vec3 at, long time) {
    }

    /**
     * Pending anchors are keyed by owner UUID, hold at most one anchor per owner, and are never
     * saved.
     */
    private static final Map<UUID, Anchor> ANCHORS = new HashMap<>();

    public static final double SNARE_SPAN = 16d;
    public static final int ANCHOR_WAIT = 600;

    /**
     * Result of laying: the first call sets an anchor at the given point; a call within
     * {@link #ANCHOR_WAIT} ticks in the same dimension strings a snare between the anchor and the
     * new point if it is close enough and not blocked. After a string is laid, or once the wait
     * runs out, the next call sets a fresh anchor. Only the call that strings a snare is charged.
     */
    public enum Laid {
        ANCHORED, STRUNG, TOO_FAR, BLOCKED
    }

    public static Laid anchor(ServerLevel level, LivingEntity owner, Vec3 at, boolean mastered,
                              BooleanSupplier pay) {
        // Player-only particle lines need a ServerPlayer. For any other owner the variable is null
        // and line() draws nothing.
        Anchor first = ANCHORS.get(owner.getUUID());
        ServerPlayer player = owner instanceof ServerPlayer p ? p : null;
        // A fresh anchor replaces the old one when none exists, when the old one is in another
        // dimension, or when it is more than 600 ticks old (30 seconds at 20 ticks per second).
        if (first == null || first.dim != level.dimension() || level.getGameTime() - first.time > ANCHOR_WAIT) {
            ANCHORS.put(owner.getUUID(), new Anchor(level.dimension(), at, level.getGameTime()));
            line(level, at, at, player); // a glint marks the anchored end
            note(level, owner, true, 1.2f, 0.5f);
            return Laid.ANCHORED;
        }
        // TOO_FAR and BLOCKED keep the anchor, so the owner can try again from a closer or clearer
        // point.
        if (first.at.distanceTo(at) > SNARE_SPAN) return Laid.TOO_FAR;
        // Blocked only when the ray hits a collider in both directions
        if (level.clip(new ClipContext(first.at, at, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, owner)).getType() != HitResult.Type.MISS
                && level.clip(new ClipContext(at, first.at, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, owner)).getType() != HitResult.Type.MISS) return Laid.BLOCKED;
        // pay is consulted only after the range and line-of-sight checks pass. A refusal returns
        // null and keeps the anchor.
        if (!pay.getAsBoolean()) return null;
        ANCHORS.remove(owner.getUUID());

        Data d = data(level.getServer());
        d.snares.add(new Snare(owner.getUUID(), level.dimension(), first.at, at, level.getGameTime()));
        int limit = mastered ? SNARES_MASTERED : SNARES;
        // The owner's snares are sorted oldest first and the surplus is removed from the front.
        // For example, 9 snares with a limit of 8 drop the single oldest, and the snare just added
        // always survives because it is newest.
        List<Snare> mine = d.snares.stream().filter(s -> s.owner.equals(owner.getUUID()))
                .sorted(Comparator.comparingLong(Snare::laid)).toList();
        for (int i = 0; i < mine.size() - limit; i++) d.snares.remove(mine.get(i));
        d.setDirty();
        line(level, first.at, at, player); // show the new string to its owner
        note(level, owner, false, 1.5f, 0.7f);
        return Laid.STRUNG;
    }

    public static int clear(LivingEntity owner) {
        // The pending anchor is dropped even when there is no server. The return value is the
        // number of snares removed.
        ANCHORS.remove(owner.getUUID());
        if (owner.getServer() == null) return 0;
        Data d = data(owner.getServer());
        int before = d.snares.size();
        d.snares.removeIf(s -> s.owner.equals(owner.getUUID()));
        d.setDirty();
        return before - d.snares.size();
    }

    /**
     * All dimensions share a single list in the overworld's data storage, and each snare records
     * its own dimension.
     */
    public static final class Data extends SavedData {
        final List<Snare> snares = new ArrayList<>();

        public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            ListTag list = new ListTag();
            for (Snare s : snares) {
                CompoundTag c = new CompoundTag();
                c.putUUID("Owner", s.owner);
                c.putString("Dim", s.dim.location().toString());
                c.putDouble("Ax", s.a.x);
                c.putDouble("Ay", s.a.y);
                c.putDouble("Az", s.a.z);
                c.putDouble("Bx", s.b.x);
                c.putDouble("By", s.b.y);
                c.putDouble("Bz", s.b.z);
                c.putLong("Laid", s.laid);
                list.add(c);
            }
            tag.put("Strings", list);
            return tag;
        }

        static Data load(CompoundTag tag, HolderLookup.Provider provider) {
            Data d = new Data();
            // In the tag type id 10 stands for compound, so only a list of compound tags is read.
            for (Tag t : tag.getList("Strings", 10)) {
                CompoundTag c = (CompoundTag) t;
                d.snares.add(new Snare(c.getUUID("Owner"),
                        ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(c.getString("Dim"))),
                        new Vec3(c.getDouble("Ax"), c.getDouble("Ay"), c.getDouble("Az")),
                        new Vec3(c.getDouble("Bx"), c.getDouble("By"), c.getDouble("Bz")),
                        c.getLong("Laid")));
            }
            return d;
        }
    }

    private static Data data(MinecraftServer server) {
        // Data is always fetched from the overworld's storage under one fixed name. If nothing is
        // stored, an empty Data is created.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Data::new, Data::load, null),
                "fate_tensura_addon_lament_snares");
    }

    /**
     * Counts snares by owner across every dimension.
     */
    public static int count(LivingEntity owner) {
        if (owner.getServer() == null) return 0;
        int n = 0;
        for (Snare s : data(owner.getServer()).snares) if (s.owner.equals(owner.getUUID())) n++;
        return n;
    }

    /** True when the string touches the entity's slightly inflated bounding box. */
    private static boolean crosses(LivingEntity e, Vec3 a, Vec3 b) {
        // A string counts as crossing when either endpoint sits inside the box inflated by 0.05,
        // or when the segment between them cuts through that box.
        AABB box = e.getBoundingBox().inflate(0.05);
        return box.contains(a) || box.contains(b) || box.clip(a, b).isPresent();
    }

    /** A snare that caught a victim: lifts and holds it while the cuts land. */
    private static final class Sprung {
        final ServerLevel level;
        final UUID owner;
        final LivingEntity victim;
        /**
         * This is the victim's position when it was caught. The lift and hold are measured from
         * here.
         */
        final Vec3 at;
        int age;

        Sprung(ServerLevel level, UUID owner, LivingEntity victim) {
            this.level = level;
            this.owner = owner;
            this.victim = victim;
            this.at = victim.position();
        }
    }

    private static final List<Sprung> SPRUNG = new ArrayList<>();

    private static void tickSnares(MinecraftServer server) {
        Data d = data(server);
        // The early return avoids any scanning when there is nothing to update, and the data
        // lookup still runs first.
        if (d.snares.isEmpty() && SPRUNG.isEmpty() && ANCHORS.isEmpty()) return;
        // The overworld's game time paces snares in every dimension.
        long tick = server.overworld().getGameTime();
        boolean changed = false;
        // Every other tick, check each loaded snare for a crossing foe
        if (tick % 2 == 0) for (Iterator<Snare> it = d.snares.iterator(); it.hasNext(); ) {
            Snare s = it.next();
            ServerLevel level = server.getLevel(s.dim);
            if (level == null || !level.isLoaded(BlockPos.containing(s.a)) || !level.isLoaded(BlockPos.containing(s.b)))
                continue; // skip snares whose ends aren't loaded
            LivingEntity owner = owner(server, s.owner);
            // An owner that cannot be found, online or as a loaded entity, leaves the snare
            // untouched in the data.
            if (owner == null) continue; // a string whose owner is gone sleeps until it returns
            // Once a second, show the string to those who can see it
            if (tick % 20 == 0) show(level, s.a, s.b, owner);
            LivingEntity victim = null;
            // The search box spans both endpoints plus 0.5 blocks. Only the first matching entity
            // is caught, so each snare takes one victim.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(s.a, s.b).inflate(0.5),
                    e -> e != owner && e.isAlive() && !e.isSpectator() && foe(owner, e) && crosses(e, s.a, s.b))) {
                victim = e;
                break;
            }
            if (victim == null) continue;
            // A sprung snare is removed from the saved data, so each snare fires once.
            it.remove();
            changed = true;
            // The snare is spent; its victim is rooted and held
            SPRUNG.add(new Sprung(level, s.owner, victim));
            root(victim, true);
            note(level, victim, false, 0.75f, 1.2f);
        }
        if (changed) d.setDirty();
        // Once a second, re-show pending anchors to their owners and drop stale ones
        if (tick % 20 == 10) for (Iterator<Map.Entry<UUID, Anchor>> it = ANCHORS.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, Anchor> e = it.next();
            ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
            if (p == null || tick - e.getValue().time > ANCHOR_WAIT) {
                it.remove();
                continue;
            }
            if (p.level().dimension() == e.getValue().dim) line(p.serverLevel(), e.getValue().at, e.getValue().at, p);
        }
        for (Iterator<Sprung> it = SPRUNG.iterator(); it.hasNext(); ) {
            Sprung s = it.next();
            int t = ++s.age;
            LivingEntity v = s.victim;
            // A victim is released after 40 ticks, or earlier if it dies or changes level, and it
            // is unrooted first.
            if (!v.isAlive() || v.level() != s.level || t > SNARE_HOLD) {
                root(v, false);
                it.remove();
                continue;
            }
            // lifted up to 2.5 blocks and held there until the cuts stop
            hold(v, s.at.add(0, Math.min(1d, t / 6d) * 2.5d, 0));
            if (t >= 8 && (t - 8) % 5 == 0 && (t - 8) / 5 < SNARE_CUTS) {
                // one cut every five ticks, coming from a random direction
                LivingEntity owner = owner(s.level.getServer(), s.owner);
                // The cut starts three blocks from mid-body in a random direction. The y component
                // ranges from -0.3 to 0.7, which tilts most cuts upward.
                Vec3 from = v.position().add(0, v.getBbHeight() * 0.5, 0)
                        .add(new Vec3(s.level.random.nextDouble() - 0.5, s.level.random.nextDouble() - 0.3, s.level.random.nextDouble() - 0.5).normalize().scale(3));
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(v,
                        new TristanPayloads.Shot(-1, v.getId(), from.toVector3f(), 2, s.level.random.nextInt(), 1));
                // If the owner cannot be found, the cut's visuals and sound still play but no
                // damage is dealt.
                float extra = owner == null ? 0f : VacuumArrows.damage(owner);
                if (owner != null) hurt(s.level, owner, v, SNARE_DAMAGE / SNARE_CUTS + extra);
                s.level.playSound(null, v.getX(), v.getY(), v.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP,
                        SoundSource.PLAYERS, 0.7f, 1.4f + s.level.random.nextFloat() * 0.3f);
            }
        }
    }

    /** Foes are anything not friendly to the owner, except armor stands and creative players. */
    private static boolean foe(LivingEntity owner, LivingEntity e) {
        return !RuneCasting.isFriend(owner, e)
                && !(e instanceof ArmorStand)
                && !(e instanceof ServerPlayer p && p.isCreative());
    }

    private static LivingEntity owner(MinecraftServer server, UUID id) {
        // Online players are checked first, then every level is searched for a living entity with
        // this UUID.
        ServerPlayer p = server.getPlayerList().getPlayer(id);
        if (p != null) return p;
        for (ServerLevel l : server.getAllLevels()) if (l.getEntity(id) instanceof LivingEntity e) return e;
        return null;
    }

    // -- Visibility --

    private static void show(ServerLevel level, Vec3 a, Vec3 b, LivingEntity owner) {
        // Distance is measured from the string's midpoint, so a player must be within 48 blocks of
        // that point.
        Vec3 mid = a.add(b).scale(0.5);
        for (ServerPlayer p : level.players()) {
            // within 48 blocks, to the owner or to players with a sensing skill
            if (p.position().distanceToSqr(mid) < 48 * 48 && (p == owner || senses(p))) line(level, a, b, p);
        }
    }

    /** Draws a particle line from a to b, visible only to the given player. */
    private static void line(ServerLevel level, Vec3 a, Vec3 b, ServerPlayer to) {
        if (to == null) return;
        // Particles are placed at about two per block. A 16-block string uses n = 32 and so draws
        // 33 points, while an anchor glint (a equals b) uses n = 1 and draws two particles at the
        // same spot.
        int n = Math.max(1, (int) (a.distanceTo(b) * 2));
        for (int i = 0; i <= n; i++) {
            Vec3 p = a.lerp(b, (double) i / n);
            level.sendParticles(to, AllParticles.TRAP_GLINT.get(), true,
                    p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private static final List<ResourceLocation> SENSES = List.of(
            ResourceLocation.fromNamespaceAndPath("tensura", "magic_sense"),
            ResourceLocation.fromNamespaceAndPath("tensura", "eye_of_truth"),
            ResourceLocation.fromNamespaceAndPath("tensura", "godwolf_sense"),
            ResourceLocation.fromNamespaceAndPath("tensura", "dragon_eye"),
            ResourceLocation.fromNamespaceAndPath("tensura", "snake_eye"),
            ResourceLocation.fromNamespaceAndPath("tensura", "universal_perception"));

    /**
     * A player senses strings if it has KnowledgeOfTheDeprivedSkill, or if any listed skill is
     * learned and either toggled on or not toggleable.
     */
    private static boolean senses(ServerPlayer player) {
        if (KnowledgeOfTheDeprivedSkill.has(player)) return true;
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            if (SENSES.contains(instance.getSkillId())
                    && (instance.isToggled() || !instance.getSkill().canBeToggled(instance, player)))
                return true;
        }
        return false;
    }

    // -- Shared: the client shot effect, the damage, the notes --

    private static void shot(ServerLevel level, LivingEntity owner, LivingEntity target, int style, int ticks) {
        // The shot aims at the target's position at the moment it is sent. The payload goes to the
        // owner and to every player tracking it.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(owner,
                new TristanPayloads.Shot(owner.getId(), target.getId(), target.position().toVector3f(),
                        ticks, level.random.nextInt(), style));
    }

    /** Clears invulnerability frames first so every hit lands. */
    private static void hurt(ServerLevel level, LivingEntity owner, LivingEntity target, float amount) {
        // Hits can arrive every two ticks, which is faster than the usual invulnerability window.
        // Without this reset most of them would be absorbed.
        target.invulnerableTime = 0;
        target.hurt(new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(DAMAGE), owner), amount);
    }

    private static void note(ServerLevel level, LivingEntity at, boolean alt, float pitch, float volume) {
        SoundEvent sound = (alt ? AllSounds.FAILNAUGHT_SHOT_ALT : AllSounds.FAILNAUGHT_SHOT).get();
        level.playSound(null, at.getX(), at.getEyeY(), at.getZ(), sound, SoundSource.PLAYERS, volume,
                Mth.clamp(pitch, 0.5f, 2f));
    }

    /** Zero velocity, no fall damage, and pulled back if it drifted from the spot. */
    private static void hold(LivingEntity e, Vec3 at) {
        e.setDeltaMovement(Vec3.ZERO);
        e.fallDistance = 0f;
        // The squared threshold of 0.04 means a pull-back happens only after a drift of 0.2
        // blocks. Players are moved through their connection because their client controls their
        // position.
        if (e.position().distanceToSqr(at) > 0.04) {
            if (e instanceof ServerPlayer p) {
                p.connection.teleport(at.x, at.y, at.z, p.getYRot(), p.getXRot());
            } else {
                e.teleportTo(at.x, at.y, at.z);
            }
        }
    }

    /** Adds or removes transient modifiers that cancel movement speed and jump strength. */
    private static void root(LivingEntity e, boolean on) {
        AttributeInstance speed = e.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance jump = e.getAttribute(Attributes.JUMP_STRENGTH);
        if (on) {
            // With ADD_MULTIPLIED_TOTAL, a value of -1.0 scales the final attribute by zero.
            // Attributes the entity lacks are skipped.
            if (speed != null) speed.addOrUpdateTransientModifier(new AttributeModifier(ROOT, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            if (jump != null) jump.addOrUpdateTransientModifier(new AttributeModifier(NO_JUMP, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        } else {
            if (speed != null) speed.removeModifier(ROOT);
            if (jump != null) jump.removeModifier(NO_JUMP);
        }
    }

    public static void tick(MinecraftServer server) {
        // Binds are ticked before snares on every server tick.
        tickBinds();
        tickSnares(server);
    }

    public static void clearRuntime() {
        // Each held entity is unrooted before the lists are emptied, because otherwise its
        // modifiers would outlive the effect. Saved snares and pending anchors are left as they
        // are.
        for (Bind b : BINDS) root(b.target, false);
        for (Sprung s : SPRUNG) root(s.victim, false);
        BINDS.clear();
        SPRUNG.clear();
    }
}
