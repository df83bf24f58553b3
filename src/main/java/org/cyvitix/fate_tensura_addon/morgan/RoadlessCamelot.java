package org.cyvitix.fate_tensura_addon.morgan;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.cyvitix.fate_tensura_addon.entity.morgan.RhongomyniadSpearEntity;

/**
 * Roadless Camelot: a chanted rite cast from Morgan's throne.
 *
 * During a hundred-tick chant a spear rises every eighth tick, twelve in all. When the chant ends the
 * spears stand on the throne's border as a wall that turns back whatever crosses it, and a little later
 * the strongest foe inside is struck by a giant spear. Rhongomyniad is spent in the process.
 */
public final class RoadlessCamelot {
    private RoadlessCamelot() {}

    /**
     * Charged by MorganWorks.pay only after every other check in begin passes.
     */
    public static final double COST = 3.0e6;
    /**
     * A spear rises at chant ages 0, 8, …, 88, which makes twelve. Release follows at age 100, 12
     * ticks after the last spear.
     */
    public static final int CHANT = 100;          // ticks; 8 per spear
    public static final int SPACING = 5;
    /**
     * The giant strike lands 20 + 12 * 5 + 50 = 130 ticks after release.
     */
    public static final int GIANT_AFTER = 50;     // ticks after the wall stands
    /** How long the seal holds, in seconds. */
    public static final int SEAL_SECONDS = 600;

    /** Owner -> seal end tick; while present the wall holds. */
    private static final Map<UUID, Long> SEALS = new HashMap<>();
    /** Owner -> entity -> which side it was last seen on (true = inside). */
    private static final Map<UUID, Map<UUID, Boolean>> SIDES = new HashMap<>();
    /**
     * Owner -> game tick the chant began.
     */
    private static final Map<UUID, Long> CHANTS = new HashMap<>();
    /**
     * Owner -> one-element array holding the game tick at which the giant spear falls.
     */
    private static final Map<UUID, long[]> GIANTS = new HashMap<>();

    /**
     * Intone. Returns a denial key or null on casting.
     */
    public static String begin(ServerPlayer queen) {
        // One chant or pending strike per owner at a time. A seal still standing does not by
        // itself block a new cast.
        if (CHANTS.containsKey(queen.getUUID()) || GIANTS.containsKey(queen.getUUID())) {
            return "fate_tensura_addon.roadless_camelot.underway";
        }
        if (!MorganThrones.seated(queen)) return "fate_tensura_addon.roadless_camelot.not_seated";
        var skill = io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(queen)
                .getSkill(org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.RHONGOMYNIAD.get());
        if (skill.isEmpty() || org.cyvitix.fate_tensura_addon.ability.magecraft.morgan.RhongomyniadSkill
                .spears(skill.get()) < 12) {
            return "fate_tensura_addon.roadless_camelot.spears";
        }
        // Paid last, so a denial for any other reason costs nothing.
        if (!MorganWorks.pay(queen, COST)) return "fate_tensura_addon.roadless_camelot.dear";
        CHANTS.put(queen.getUUID(), queen.serverLevel().getGameTime());
        queen.serverLevel().playSound(null, queen.blockPosition(),
                net.minecraft.sounds.SoundEvents.BEACON_POWER_SELECT,
                net.minecraft.sounds.SoundSource.PLAYERS, 3f, 0.5f);
        return null;
    }

    /**
     * Living things inside the throne's domain, other than the queen, her own thoughtforms and creative or
     * spectating players, strongest (max EP) first.
     */
    private static List<net.minecraft.world.entity.LivingEntity> foes(ServerPlayer queen) {
        var throne = MorganThrones.get(queen.server).of(queen.getUUID());
        if (throne == null) return List.of();
        var level = queen.serverLevel();
        int r = throne.radius();
        List<net.minecraft.world.entity.LivingEntity> found = new java.util.ArrayList<>(level.getEntitiesOfClass(
                net.minecraft.world.entity.LivingEntity.class,
                new net.minecraft.world.phys.AABB(throne.seat).inflate(r, level.getHeight(), r),
                e -> e.isAlive() && e != queen && throne.contains(level.dimension(), e.position())
                        && !(e instanceof net.minecraft.world.entity.player.Player p
                            && (p.isCreative() || p.isSpectator()))
                        && !(e instanceof org.cyvitix.fate_tensura_addon.entity.morgan.ThoughtformEntity f
                            && queen.getUUID().equals(f.getOwnerUUID()))));
        // The EP is negated so the sort runs strongest first.
        found.sort(java.util.Comparator.comparingDouble(
                e -> -io.github.manasmods.tensura.util.EnergyHelper.getMaxEP(e)));
        return found;
    }

    /** Per tick: keep the seals, raise the chanted spears, and release the pending giant spears. */
    public static void tick(net.minecraft.server.MinecraftServer server) {
        seal(server);

        var chants = CHANTS.entrySet().iterator();
        while (chants.hasNext()) {
            var e = chants.next();
            ServerPlayer queen = server.getPlayerList().getPlayer(e.getKey());
            // A chant whose caster leaves or stands up is dropped for good, never resumed.
            if (queen == null || !MorganThrones.seated(queen)) {
                chants.remove();
                if (queen != null) say(queen, "fate_tensura_addon.roadless_camelot.broken", ChatFormatting.RED);
                continue;
            }
            var level = queen.serverLevel();
            long age = level.getGameTime() - e.getValue();
            // age / 8 < 12 stops the rise at index 11 (age 88), even though the chant runs to age
            // 100.
            if (age % 8 == 0 && age / 8 < 12) {
                rise(level, queen, (int) (age / 8));
            }
            if (age >= CHANT) {
                chants.remove();
                release(level, queen);
            }
        }

        var giants = GIANTS.entrySet().iterator();
        while (giants.hasNext()) {
            var e = giants.next();
            ServerPlayer queen = server.getPlayerList().getPlayer(e.getKey());
            // If the caster is offline when the strike falls due, the strike is dropped, not
            // delayed.
            if (queen == null) { giants.remove(); continue; }
            if (queen.serverLevel().getGameTime() < e.getValue()[0]) continue;
            giants.remove();
            giant(queen);
        }
    }

    /** Spear {@code index} rises on its own place of an arc behind the queen. */
    private static void rise(net.minecraft.server.level.ServerLevel level, ServerPlayer queen, int index) {
        double yaw = Math.toRadians(queen.getYRot() + 180.0F);
        // The offsets run from -66 to +66 degrees in 12-degree steps, centred straight behind the
        // caster.
        double a = yaw + (index - 5.5) * Math.toRadians(12);
        // (-sin, cos) is the horizontal facing for a yaw. The arc lies 4 blocks out and 3 blocks
        // up.
        var at = queen.position().add(-Math.sin(a) * 4.0, 3.0, Math.cos(a) * 4.0);
        RhongomyniadSpearEntity.riseFrom(level, queen, at);
        level.playSound(null, queen.blockPosition(),
                net.minecraft.sounds.SoundEvents.TRIDENT_RIPTIDE_3.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 0.6f + index * 0.05f);
    }

    /**
     * Ends the chant: stands twelve border spears on the throne's rim, seals the border, schedules the
     * giant spear, and spends Rhongomyniad — its spears are dismissed and the skill is forgotten.
     */
    private static void release(net.minecraft.server.level.ServerLevel level, ServerPlayer queen) {
        var skill = io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(queen)
                .getSkill(org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.RHONGOMYNIAD.get());
        var throne = MorganThrones.get(level.getServer()).of(queen.getUUID());
        if (skill.isEmpty() || throne == null) return;

        double r = throne.radius();
        double start = Math.toRadians(queen.getYRot() + 90.0F);
        var centre = net.minecraft.world.phys.Vec3.atBottomCenterOf(throne.seat);
        // One spear on the rim at each of twelve evenly spaced spokes.
        for (int i = 0; i < 12; i++) {
            // The spokes lie 30 degrees apart. The first is a quarter turn from the caster's
            // facing.
            double c = start + 2 * Math.PI * i / 12.0;
            // Load the chunk so the surface height below is valid.
            int x = (int) Math.floor(centre.x + Math.cos(c) * r), z = (int) Math.floor(centre.z + Math.sin(c) * r);
            level.getChunk(x >> 4, z >> 4);
            var at = new net.minecraft.world.phys.Vec3(x + 0.5,
                    level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z),
                    z + 0.5);
            // Rise delays run from 20 to 75 ticks, 5 apart. Each spear stands for 12000 ticks,
            // which is SEAL_SECONDS at 20 ticks per second.
            RhongomyniadSpearEntity.border(level, queen, at, 20 + i * SPACING, 12000);
        }
        // Now + 20 + 60 + 12000 = now + 12080. The 80 is 5 ticks past the last spear's rise delay
        // of 75.
        SEALS.put(queen.getUUID(), level.getGameTime() + 20 + 12 * SPACING + 12000L);
        // A fresh side map, so each entity's side is fixed by where it stands at the first pass
        // after release.
        SIDES.put(queen.getUUID(), new HashMap<>());
        // Same 80-tick base as the seal, plus GIANT_AFTER.
        GIANTS.put(queen.getUUID(), new long[]{
                level.getGameTime() + 20 + 12 * SPACING + GIANT_AFTER});

        // The spear count and dismissal run while the skill handle is still known, before it is
        // forgotten.
        org.cyvitix.fate_tensura_addon.ability.magecraft.morgan.RhongomyniadSkill.setSpears(skill.get(), 0);
        RhongomyniadSpearEntity.dismiss(level, queen);
        io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(queen)
                .forgetSkill(org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.RHONGOMYNIAD.get());
        say(queen, "fate_tensura_addon.roadless_camelot.released", ChatFormatting.AQUA, 10);
        level.playSound(null, queen.blockPosition(),
                net.minecraft.sounds.SoundEvents.TRIDENT_THUNDER.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 4f, 0.5f);
    }

    /** Active wall-seals as payload entries. */
    public static List<org.cyvitix.fate_tensura_addon.network.MorganPayloads.WallEntry> seals(net.minecraft.server.MinecraftServer server) {
        List<org.cyvitix.fate_tensura_addon.network.MorganPayloads.WallEntry> walls = new java.util.ArrayList<>();
        var thrones = MorganThrones.get(server);
        for (UUID king : SEALS.keySet()) {
            var throne = thrones.of(king);
            // Thrones not built are left out here. The next seal pass lifts their seals.
            if (throne != null && throne.built()) {
                walls.add(new org.cyvitix.fate_tensura_addon.network.MorganPayloads.WallEntry(
                        throne.dim.location(), throne.seat, throne.radius()));
            }
        }
        return walls;
    }

    /**
     * The wall. Every living thing or projectile near a sealed throne is tracked by the side of the border
     * it stands on; a projectile that crosses is discarded, a living thing that crosses is put back on the
     * side it came from. Seals whose time ran out or whose throne is gone are lifted.
     */
    private static void seal(net.minecraft.server.MinecraftServer server) {
        // Runs every third tick.
        if (server.getTickCount() % 3 != 0) return;
        var thrones = MorganThrones.get(server);
        var seat = SEALS.entrySet().iterator();
        while (seat.hasNext()) {
            var entry = seat.next();
            UUID king = entry.getKey();
            var throne = thrones.of(king);
            var level = throne == null ? null : server.getLevel(throne.dim);
            // The end tick is checked against the clock of the throne's own dimension.
            if (throne == null || !throne.built() || level == null
                    || level.getGameTime() > entry.getValue()) {
                seat.remove();
                SIDES.remove(king);
                ServerPlayer q = server.getPlayerList().getPlayer(king);
                if (q != null) say(q, "fate_tensura_addon.roadless_camelot.unsealed", ChatFormatting.DARK_AQUA);
                continue;
            }
            // Recreated empty if missing, so the first pass only records sides.
            var sides = SIDES.computeIfAbsent(king, k -> new HashMap<>());
            double r = throne.radius();
            net.minecraft.world.phys.Vec3 centre = net.minecraft.world.phys.Vec3.atBottomCenterOf(throne.seat);

            // Living things and projectiles only.
            var area = new net.minecraft.world.phys.AABB(throne.seat).inflate(r + 10, level.getHeight(), r + 10);
            Set<UUID> seen = new HashSet<>();
            for (Entity x : level.getEntities((Entity) null, area,
                    e -> e instanceof net.minecraft.world.entity.LivingEntity
                            || e instanceof net.minecraft.world.entity.projectile.Projectile)) {
                // Exempt entities are neither recorded nor marked seen.
                if (exempt(king, x)) continue;
                seen.add(x.getUUID());
                double dx = x.getX() - centre.x, dz = x.getZ() - centre.z;
                double d = Math.sqrt(dx * dx + dz * dz);
                // A distance of exactly r counts as outside.
                boolean inside = d < r;
                // putIfAbsent never overwrites. A first sighting takes no action, and the side
                // then stays fixed for the life of the seal.
                Boolean was = sides.putIfAbsent(x.getUUID(), inside);
                if (was == null || was == inside) continue;
                // A crossing: projectiles die on the border, living things are sent back.
                if (x instanceof net.minecraft.world.entity.projectile.Projectile) { x.discard(); continue; }
                // Within 0.01 blocks of the centre axis there is no direction, so +x is used.
                net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(dx, 0, dz).lengthSqr() < 1.0e-4
                        ? new net.minecraft.world.phys.Vec3(1, 0, 0)
                        : new net.minecraft.world.phys.Vec3(dx, 0, dz).normalize();
                // Put 2 blocks back on the side first recorded.
                net.minecraft.world.phys.Vec3 to = centre.add(dir.scale(was ? r - 2 : r + 2));
                if (x instanceof net.minecraft.world.entity.LivingEntity l) {
                    l.teleportTo(to.x, WallOfLight.free(level, l, to, l.getY()), to.z);
                    // Pushed half a block per tick away from the rim with a small lift. hurtMarked
                    // sends the new motion to the client.
                    l.setDeltaMovement(dir.x * (was ? -0.5 : 0.5), 0.2, dir.z * (was ? -0.5 : 0.5));
                    l.hurtMarked = true;
                    if (l instanceof ServerPlayer p) {
                        p.displayClientMessage(net.minecraft.network.chat.Component
                                .translatable("fate_tensura_addon.roadless_camelot.no_road")
                                .withStyle(ChatFormatting.AQUA), true);
                    }
                }
            }
            // Entities no longer in range: those last seen inside are pulled back to the rim, the rest are forgotten.
            var it = sides.entrySet().iterator();
            while (it.hasNext()) {
                var held = it.next();
                if (seen.contains(held.getKey())) continue;
                // Only entries recorded inside whose entity is still alive and living in this
                // dimension are kept. Everything else is forgotten.
                if (!held.getValue() || !(level.getEntity(held.getKey()) instanceof
                        net.minecraft.world.entity.LivingEntity l) || !l.isAlive()) { it.remove(); continue; }
                double dx = l.getX() - centre.x, dz = l.getZ() - centre.z;
                net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(dx, 0, dz).lengthSqr() < 1.0e-4
                        ? new net.minecraft.world.phys.Vec3(1, 0, 0)
                        : new net.minecraft.world.phys.Vec3(dx, 0, dz).normalize();
                // Anything that left the area from inside is set 2 blocks within the rim, along
                // the direction it went.
                net.minecraft.world.phys.Vec3 to = centre.add(dir.scale(r - 2));
                l.teleportTo(to.x, WallOfLight.free(level, l, to, l.getY()), to.z);
            }
        }
    }

    /** Not held by the wall: the owner, her thoughtforms, projectiles they fired, creative or spectating players. */
    private static boolean exempt(UUID king, Entity x) {
        if (x.getUUID().equals(king)) return true;
        if (x instanceof org.cyvitix.fate_tensura_addon.entity.morgan.ThoughtformEntity f
                && king.equals(f.getOwnerUUID())) return true;
        // A projectile is exempt when its owner is, so projectiles fired by her thoughtforms pass
        // as well.
        if (x instanceof net.minecraft.world.entity.projectile.Projectile p
                && p.getOwner() != null && exempt(king, p.getOwner())) return true;
        return x instanceof net.minecraft.world.entity.player.Player p
                && (p.isCreative() || p.isSpectator());
    }

    /** Strikes the strongest foe within the wall with a giant spear. */
    private static void giant(ServerPlayer queen) {
        var foes = foes(queen);
        // foes is sorted strongest first, so the first entry is the target.
        var target = foes.isEmpty() ? null : foes.get(0);
        if (target == null) {
            say(queen, "fate_tensura_addon.roadless_camelot.none_left", ChatFormatting.AQUA);
            return;
        }
        RhongomyniadSpearEntity.camelot(queen.serverLevel(), queen, target, 40, true);
        say(queen, "fate_tensura_addon.roadless_camelot.giant", ChatFormatting.AQUA, target.getDisplayName());
    }

    private static void say(ServerPlayer p, String key, ChatFormatting colour, Object... args) {
        p.displayClientMessage(net.minecraft.network.chat.Component.translatable(key, args).withStyle(colour), false);
    }

    /**
     * Drops every chant, pending strike, seal and side record at once, with no messages.
     */
    public static void clear() { CHANTS.clear(); GIANTS.clear(); SEALS.clear(); SIDES.clear(); }
}
