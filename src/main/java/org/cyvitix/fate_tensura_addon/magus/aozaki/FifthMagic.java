package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.magus.field.BoundedField;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedFields;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.jetbrains.annotations.Nullable;

/**
 * Fifth Magic time tracking and restoration.
 * <ul>
 *   <li>Self rewind - puts the caster back to their state up to {@link #REWIND_TICKS} ago</li>
 *   <li>Area rollback - puts blocks, entities, fields and players within {@link #RADIUS} of the caster
 *   back to a snapshot taken up to {@link #ROLLBACK_TICKS} ago</li>
 * </ul>
 * Items tossed and blocks placed by the caster inside the self rewind window are reverted, items picked up are not.
 * Code is split into three portions:
 * Tracking, the trail, deeds, zone and snapshots
 * Capturing, what keeps track of the trail and snapshot at a given point in time
 * Restorations, the self rewind and the area rollback
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class FifthMagic {

    public static final int REWIND_TICKS = 200; /*Max Self rewind window = 10s*/
    public static final int ROLLBACK_TICKS = 1200; /*Max Roll back window = 60s*/
    public static final int SNAPSHOT_EVERY = 100; //Ticks between area snapshots
    public static final int RADIUS = 64; //Radius of the tracked zone around the caster

    private static final int MAX_CHANGES = 300_000; //Max number of block changes kept per zone
    private static final int MAX_MOBS = 400; //Max number of mobs saved per snapshot
    private static final int MAX_ITEMS = 600; //Max number of items and orbs saved per snapshot
    private static final int MAX_DEATHS = 400;//Max number of deaths kept per zone
    private static final int ITEMS_EVERY = 5; //Ticks between inventory and skill captures in the self trail

    // ARM: Self rewind Capture
    /**
     * One-tick state for a player - position & vitals every tick, inventory and skills every {@link #ITEMS_EVERY} ticks
     */
    record Self(long tick, Vec3 pos, ResourceKey<Level> dim, float health, double magicule, double aura, double spirit,
                ListTag items, Map<ResourceLocation, SkillState> skills) {}

    /**
     * A frozen picture of one skill: its nbt tag + cooldown list
     */
    record SkillState(@Nullable CompoundTag tag, List<Integer> cooldowns) {
    }

    /**
     * An item tossed or a block placed by the caster, undone by a self rewind
     */
    record Deed(long tick, @Nullable UUID tossed, @Nullable BlockPos placed, @Nullable BlockState was, @Nullable BlockState put) {}

    //ARM: AREA ROLLBACK capture
    /**
     * A block that changed somewhere in the rollback areas after a Snapshot
     */
    record Change(long tick, BlockPos pos, BlockState state, @Nullable CompoundTag data) {}

    /**
     * A mob that died inside the rollback areas after a Snapshot
     */
    record Death(long tick, UUID id, CompoundTag tag) {}

    /**
     * Full snapshot of the zone: entities, players and fields at once
     */
    record Snapshot(long tick, Vec3 centre, List<CompoundTag> things, Map<UUID, PlayerState> players, List<CompoundTag> fields) {}

    record PlayerState(Vec3 pos, float health, ListTag items, double magicule, Map<ResourceLocation, SkillState> skills) {}

    /**
     * Area track, per Magician
     */
    static final class Zone {

        ResourceKey<Level> dim;
        Vec3 centre = Vec3.ZERO;

        final ArrayDeque<Change> changes = new ArrayDeque<>();

        final ArrayDeque<Death> deaths = new ArrayDeque<>();

        final ArrayDeque<Snapshot> snapshots = new ArrayDeque<>(); //first=oldest, last=newest
    }

    private static final Map<UUID, ArrayDeque<Self>> TRAILS = new HashMap<>();
    private static final Map<UUID, ArrayDeque<Deed>> DEEDS = new HashMap<>();
    private static final Map<UUID, Zone> ZONES = new HashMap<>();

    /**
     * Set only while a rollback runs, so blockChanging and onDeath do not record the rollback's
     * own block changes as new history. It is one static flag shared by every zone.
     */
    private static boolean restoring;

    private FifthMagic() {}

    /** Only a legitimate Aozaki at stage 5 or higher can use this. */
    public static boolean magicien(Player player) {
        return AozakiRace.pathOf(player) == AozakiPath.LEGITIMATE && MagusRace.stageOf(player) >= 5;
    }

    /** Whether any zone is currently tracked. */
    public static boolean watching() {
        return !ZONES.isEmpty();
    }

    /** Aim is to track zone only around the caster*/
    private static boolean near(Zone zone, Level level, double x, double y, double z, double extra) {
        double reach = RADIUS + extra;
        return zone.dim == level.dimension()
                && zone.centre.distanceToSqr(x, y, z) <= reach * reach;
    }

    //ARM: Area rollback capture

    /**
     * Records the block that used to be at {@code pos}, for every zone in reach.
     * Called just before the block changes, so the pre-change state is captured.
     */
    public static void blockChanging(Level level, BlockPos pos, BlockState old) {
        if (restoring || ZONES.isEmpty() || level.isClientSide()) {
            return;
        }
        for (Zone zone : ZONES.values()) {
            // The 16 block margin records changes up to 80 blocks from the current centre, so
            // blocks are still held if the caster moves before casting. Rollback then keeps only
            // those within RADIUS of the caster's position at cast time.
            if (!near(zone, level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 16)) {
                continue;
            }
            BlockEntity be = level.getBlockEntity(pos);
            // Read before the change, so this is the old block entity's data.
            CompoundTag data = be == null ? null : be.saveWithFullMetadata(level.registryAccess());
            zone.changes.addLast(new Change(level.getGameTime(), pos.immutable(), old, data));
            // Over the cap the oldest change is dropped, so the earliest part of a very busy
            // window cannot be restored.
            if (zone.changes.size() > MAX_CHANGES) {
                zone.changes.pollFirst();
            }
        }
    }

    /**
     * A non-player mob dies inside a zone: record it, saved with full health and no death or hurt timers,
     * so a rollback can bring back a copy of it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        if (event.isCanceled() || restoring || ZONES.isEmpty()
                || e instanceof Player
                || e.level().isClientSide() || e.isPassenger()) {
            return;
        }
        CompoundTag tag = null;
        for (Zone zone : ZONES.values()) {
            if (!near(zone, e.level(), e.getX(), e.getY(), e.getZ(), 0)) {
                continue;
            }
            // If the save fails here, no zone has recorded this death yet, so returning records it
            // nowhere.
            if (tag == null) { //Saved once, shared by every zone
                tag = new CompoundTag();
                if (!e.save(tag)) {
                    return;
                }
                tag.putFloat("Health", e.getMaxHealth());
                tag.putShort("DeathTime", (short) 0);
                tag.putShort("HurtTime", (short) 0);
                // A Fire value of -1 means the copy is not burning when it comes back.
                tag.putShort("Fire", (short) -1);
            }
            zone.deaths.addLast(new Death(e.level().getGameTime(), e.getUUID(), tag));
            if (zone.deaths.size() > MAX_DEATHS) {
                zone.deaths.pollFirst();
            }
        }
    }

    //ARM: Captures the deeds (actions in other words)

    /**
     * A magician tossed something, remember it so a self rewind can take it back
     */
    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        if (event.getPlayer() instanceof ServerPlayer p && TRAILS.containsKey(p.getUUID())) {
            deed(p, new Deed(p.serverLevel().getGameTime(),
                    event.getEntity().getUUID(), null, null, null));
        }
    }

    /**
     * A magician placed a block, remember it so a Self rewind can take it back
     */
    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && TRAILS.containsKey(p.getUUID())) {
            deed(p, new Deed(p.serverLevel().getGameTime(),
                    null, event.getPos().immutable(), event.getBlockSnapshot().getState(), event.getPlacedBlock()));
        }
    }

    /**
     * Adds a deed and drops the ones older than the self rewind window
     */
    private static void deed(ServerPlayer p, Deed d) {
        ArrayDeque<Deed> deeds = DEEDS.computeIfAbsent(p.getUUID(), k -> new ArrayDeque<>());
        deeds.addLast(d);
        // Example: a deed at tick 1000 drops every deed before tick 800.
        while (!deeds.isEmpty() && deeds.peekFirst().tick() < d.tick() - REWIND_TICKS) {
            deeds.pollFirst();
        }
    }

    //ARM: server tick save World times

    /**
     * Every tick of a magician: add a frame to the self trail, move the zone with the caster,
     * evict history older than the rollback window and take a snapshot every {@link #SNAPSHOT_EVERY} ticks.
     * Players who no longer qualify lose their tracking.
     */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!magicien(player)) {
            // Trails and deeds are removed only when a zone existed, since all three are created
            // together in this method.
            if (ZONES.remove(player.getUUID()) != null) {
                TRAILS.remove(player.getUUID());
                DEEDS.remove(player.getUUID());
            }
            return;
        }
        long now = player.serverLevel().getGameTime();
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        //Add frame to trail
        ArrayDeque<Self> trail = TRAILS.computeIfAbsent(player.getUUID(), k -> new ArrayDeque<>());
        // A full capture happens on the first frame and then every ITEMS_EVERY game ticks. Frames
        // in between reuse the previous frame's ListTag and skill map instances, so these must not
        // be mutated after capture.
        boolean fresh = trail.isEmpty() || now % ITEMS_EVERY == 0;
        ListTag items = fresh ? player.getInventory().save(new ListTag()) : trail.peekLast().items();
        Map<ResourceLocation, SkillState> skills = fresh ? skills(player) : trail.peekLast().skills();
        trail.addLast(new Self(now, player.position(), player.level().dimension(),
                player.getHealth(), existence.getMagicule(), existence.getAura(), existence.getSpiritualHealth(),
                items, skills));
        // One frame is added per tick, so 200 frames reach back at most 200 ticks. The oldest
        // frame with a full capture is the rewind target.
        while (trail.size() > REWIND_TICKS) {
            trail.pollFirst();
        }

        //Tick the zone
        Zone zone = ZONES.computeIfAbsent(player.getUUID(), k -> new Zone());
        // A new zone has a null dim, so it also passes through here. Changing dimension drops all
        // history because positions from the old dimension would be meaningless.
        if (zone.dim != player.level().dimension()) { //New zone or dimension changed: start fresh
            zone.changes.clear();
            zone.deaths.clear();
            zone.snapshots.clear();
            zone.dim = player.level().dimension();
        }
        // The centre follows the caster every tick, and blockChanging and onDeath measure distance
        // from it.
        zone.centre = player.position();

        //Evict ticks longer than buffer
        long old = now - ROLLBACK_TICKS - SNAPSHOT_EVERY;
        while (!zone.changes.isEmpty() && zone.changes.peekFirst().tick() < old) {
            zone.changes.pollFirst();
        }
        while (!zone.deaths.isEmpty() && zone.deaths.peekFirst().tick() < old) {
            zone.deaths.pollFirst();
        }
        while (!zone.snapshots.isEmpty() && zone.snapshots.peekFirst().tick() < old) {
            zone.snapshots.pollFirst();
        }
        // A snapshot is also taken right away when the deque is empty: on the first tick, and
        // after a rollback has cleared it.
        if (zone.snapshots.isEmpty() || now % SNAPSHOT_EVERY == 0) {
            zone.snapshots.addLast(snapshot(player, now));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        TRAILS.remove(id); //Lose from trail
        DEEDS.remove(id); //Lose from deed
        ZONES.remove(id); //Lose from zone
    }

    /** Entities a rollback despawns and restores: mobs, item drops and orbs, but no players or anything a player rides */
    private static boolean rolled(Entity e) {
        // Covers the player and anything whose root vehicle is a player, so a rollback never
        // despawns a player's mount or passenger.
        if (e instanceof Player || e.getRootVehicle() instanceof Player) {
            return false;
        }
        return e instanceof LivingEntity
                || e instanceof ItemEntity
                || e instanceof ExperienceOrb;
    }

    private static Snapshot snapshot(ServerPlayer caster, long now) {
        ServerLevel level = caster.serverLevel();
        AABB area = new AABB(caster.position(), caster.position()).inflate(RADIUS);
        List<CompoundTag> things = new ArrayList<>();
        int mobs = 0;
        int items = 0;
        // Passengers are skipped because Entity.save stores them inside their vehicle's tag, and
        // loadEntityRecursive brings them back with it.
        for (Entity e : level.getEntities((Entity) null, area, entity -> rolled(entity) && entity.isAlive() && !entity.isPassenger())) {
            boolean mob = e instanceof LivingEntity;
            // Mobs and item drops or orbs have separate caps. Once one cap is reached, only that
            // kind is skipped.
            if (mob ? mobs >= MAX_MOBS : items >= MAX_ITEMS) {
                continue;
            }
            CompoundTag tag = new CompoundTag();
            if (!e.save(tag)) {
                continue;
            }
            things.add(tag);
            if (mob) {
                mobs++;
            } else {
                items++;
            }
        }
        Map<UUID, PlayerState> players = new HashMap<>();
        for (Player p : level.getEntitiesOfClass(Player.class, area, Player::isAlive)) {
            players.put(p.getUUID(), new PlayerState(p.position(), p.getHealth(), p.getInventory().save(new ListTag()),
                    TensuraStorages.getExistenceFrom(p).getMagicule(), skills(p)));
        }
        List<CompoundTag> fields = new ArrayList<>();
        for (BoundedField f : BoundedFields.in(level)) {
            if (inside(f, caster.position())) {
                fields.add(f.save());
            }
        }
        return new Snapshot(now, caster.position(), things, players, fields);
    }

    private static boolean inside(BoundedField f, Vec3 c) {
        return c.distanceToSqr(f.center.getX() + 0.5, f.center.getY() + 0.5, f.center.getZ() + 0.5) <= RADIUS * RADIUS;
    }

    /**
     * The Fifth Magic skill is excluded from capture and restore, so casting it never rewinds its
     * own state or cooldown.
     */
    private static boolean timeless(ManasSkillInstance instance) {
        return instance.getSkill() == MagecraftSkills.FIFTH_MAGIC.get();
    }

    private static Map<ResourceLocation, SkillState> skills(Player player) {
        Map<ResourceLocation, SkillState> map = new HashMap<>();
        for (ManasSkillInstance i : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            if (timeless(i)) {
                continue;
            } //Exclude 5th magic
            CompoundTag tag = i.getTag();
            map.put(i.getSkill().getRegistryName(), new SkillState(
                    tag == null ? null : tag.copy(), new ArrayList<>(i.getCooldownList())));
        }
        return map;
    }

    //ARM: Actual rewind/rollback handling

    /**
     * Hand skills back their old tags and cooldowns, with each cooldown shortened by the seconds that passed since then.
     */
    private static void restoreSkills(Player player, Map<ResourceLocation, SkillState> then, long ticks) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        // Whole seconds are truncated. Example: 130 ticks gives 6 s, so a 10 s cooldown comes back
        // as 4 s and never goes below 0.
        int seconds = (int) (ticks / 20L);
        for (ManasSkillInstance i : storage.getLearnedSkills()) {
            SkillState st = then.get(i.getSkill().getRegistryName());
            // Only skills learned now and present in the capture are touched. Skills learned since
            // keep their state, and skills lost since are not added back.
            if (st == null || timeless(i)) {
                continue;
            }
            i.setTag(st.tag() == null ? new CompoundTag() : st.tag().copy());
            List<Integer> cds = new ArrayList<>();
            for (int cd : st.cooldowns()) {
                cds.add(Math.max(0, cd - seconds));
            }
            i.setCoolDownList(cds);
            i.markDirty();
        }
        storage.markDirty();
    }

    /**
     * Fields in the zone are part of the world, so they accept the rollback as well.
     * One inside both the current and the snapshot area that did not exist then is removed, one missing now is added back,
     * and one that still exists gets its charge and rearm time from the snapshot.
     */
    private static void restoreFields(ServerLevel level, Snapshot snap, Vec3 c) {
        Map<UUID, CompoundTag> was = new HashMap<>();
        for (CompoundTag t : snap.fields()) {
            was.put(t.getUUID("Id"), t);
        }
        // Iterates over a copy because fields are removed during the loop.
        for (BoundedField f : new ArrayList<>(BoundedFields.in(level))) {
            // A field is removed only when it lies inside both the current area and the snapshot
            // area.
            if (inside(f, c) && inside(f, snap.centre()) && !was.containsKey(f.id)) {
                BoundedFields.remove(level, f);
            }
        }
        Set<UUID> owners = new HashSet<>();
        for (CompoundTag t : was.values()) {
            BoundedField old = BoundedField.load(t);
            if (old == null) {
                continue;
            }
            BoundedField now = BoundedFields.byId(level.getServer(), old.id);
            if (now == null) {
                BoundedFields.add(level, old);
            } else {
                now.charge = old.charge;
                now.rearmAt = old.rearmAt;
                // Reset fields also lose their lingering count and the set of entities inside.
                now.lingering = 0;
                now.inside.clear();
            }
            owners.add(old.owner);
        }
        BoundedFields.get(level.getServer()).setDirty();
        for (UUID o : owners) {
            BoundedFields.sync(level.getServer(), o);
        }
    }

    /**
     * Self rewind
     * Puts the caster back to the oldest fully captured frame of the trail, ignoring the Zone
     */
    static boolean rewind(ServerPlayer player, boolean move) {
        ArrayDeque<Self> trail = TRAILS.get(player.getUUID());
        if (trail == null || trail.isEmpty()) {
            return false;
        }
        Self then = trail.peekFirst();
        for (Self s : trail) { //Oldest frame whose inventory and skills were captured on its own tick
            if (s.tick() % ITEMS_EVERY == 0) {
                then = s;
                break;
            }
        }
        ServerLevel level = player.serverLevel();

        //put back things that change frequently
        player.setHealth(Math.min(player.getMaxHealth(), then.health()));
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        existence.setMagicule(then.magicule());
        existence.setAura(then.aura());
        existence.setSpiritualHealth(then.spirit());
        existence.markDirty();
        player.clearFire();

        //Undo Deeds and tosses newest first
        ArrayDeque<Deed> deeds = DEEDS.remove(player.getUUID());
        if (deeds != null) {
            for (Iterator<Deed> it = deeds.descendingIterator(); it.hasNext();) {
                Deed d = it.next();
                // Deeds are walked newest first, so the first one older than the frame ends the
                // loop.
                if (d.tick() < then.tick()) {
                    break;
                }
                if (d.tossed() != null && level.getEntity(d.tossed()) instanceof ItemEntity item) {
                    item.discard();
                }
                // A block is reverted only while it still holds the state that was placed, so
                // later changes by others are not overwritten.
                if (d.placed() != null && d.was() != null && level.getBlockState(d.placed()) == d.put()) {
                    // Flag 3 updates neighbours and sends the change to clients.
                    level.setBlock(d.placed(), d.was(), 3);
                }
            }
        }

        //Restore inventory and skills, then move back if asked
        player.getInventory().clearContent();
        player.getInventory().load(then.items());
        player.inventoryMenu.broadcastChanges();
        restoreSkills(player, then.skills(), level.getGameTime() - then.tick());
        // When the frame is in another dimension, the caster stays in place but every other value
        // is still restored.
        if (move && then.dim() == player.level().dimension()) {
            player.teleportTo(then.pos().x, then.pos().y, then.pos().z);
            player.fallDistance = 0;
        }
        // After a rewind the trail is empty, so another rewind right away only reaches back as far
        // as the frames added since.
        trail.clear();
        return true;
    }

    /*
     * Area rollback
     * Put the zone back to the oldest snapshot inside the rollback window:
     * => Undo block changes newest first
     * => Despawn every mob, item drop and orb in the area, then bring back the snapshot versions and the mobs that died since
     * => Restore fields to the snapshot version
     * => Every player in the snapshot -> snapshot inventory + skills; players other than the caster also position, health and magicule
     * Returns the number of blocks restored, or -1 if there is nothing to roll back to
     */
    static int rollback(ServerPlayer caster) {
        Zone zone = ZONES.get(caster.getUUID());
        // Returns -1 when there is no zone, the caster is in another dimension, or no snapshot
        // exists yet.
        if (zone == null || zone.dim != caster.level().dimension() || zone.snapshots.isEmpty()) {
            return -1;
        }
        ServerLevel level = caster.serverLevel();
        long now = level.getGameTime();
        Snapshot snap = null;
        // Snapshots run oldest to newest, so the first one at or after now - 1200 reaches back
        // furthest. Eviction keeps snapshots back to now - 1300, so the fallback to the newest
        // only covers zones whose snapshots are all older than the window.
        for (Snapshot s : zone.snapshots) { //Oldest snapshot inside the full window
            if (s.tick() >= now - ROLLBACK_TICKS) {
                snap = s;
                break;
            }
        }
        if (snap == null) {
            snap = zone.snapshots.peekLast();
        }
        long target = snap.tick();
        Vec3 c = caster.position();
        double r2 = RADIUS * (double) RADIUS;
        int blocks = 0;

        // Set before any world change and cleared in finally, so an exception cannot leave
        // recording switched off.
        restoring = true;
        try {
            //Undo the blocks changed newest first
            for (Iterator<Change> it = zone.changes.descendingIterator(); it.hasNext();) {
                Change ch = it.next();
                // Changes are stored in tick order, so once one predates the snapshot, all the
                // rest do too.
                if (ch.tick() < target) {
                    break;
                }
                // Changes too far away or in unloaded chunks are skipped but stay in the deque.
                // Only restored ones are removed below.
                if (c.distanceToSqr(ch.pos().getX() + 0.5, ch.pos().getY() + 0.5, ch.pos().getZ() + 0.5) > r2
                        || !level.isLoaded(ch.pos())) {
                    continue;
                }
                level.setBlock(ch.pos(), ch.state(), 2 | 16); //Send to clients, no neighbour shape updates
                if (ch.data() != null) {
                    BlockEntity be = level.getBlockEntity(ch.pos());
                    if (be != null) {
                        be.loadWithComponents(ch.data(), level.registryAccess());
                        be.setChanged();
                    }
                }
                it.remove();
                blocks++;
            }

            //Despawn every mob, item drop and orb in the zone
            AABB area = new AABB(c, c).inflate(RADIUS);
            // Despawns every matching entity, including passengers and dead ones, before the saved
            // versions are added.
            for (Entity e : level.getEntities((Entity) null, area, FifthMagic::rolled)) {
                e.discard();
            }

            //RETURN EVERYTHING 1 by 1
            Set<UUID> back = new HashSet<>();
            for (CompoundTag tag : snap.things()) {
                if (bring(level, tag)) {
                    // Ids already restored from the snapshot are remembered, so a mob in the
                    // snapshot that later died is not brought back a second time from its death
                    // record.
                    back.add(tag.getUUID("UUID"));
                }
            }
            for (Death d: zone.deaths) { //Bring back the dead unless already brought back
                if (d.tick() >= target && !back.contains(d.id()) && bring(level, d.tag())) {
                    back.add(d.id());
                }
            }
            // All death records are dropped, including those older than the target, because the
            // zone restarts from this point.
            zone.deaths.clear();

            restoreFields(level, snap, c);

            //People: equipment + skills, others also position, health and magicule
            for (Map.Entry<UUID, PlayerState> p : snap.players().entrySet()) {
                // Players from the snapshot who are now in another level or offline are left
                // untouched.
                if (!(level.getPlayerByUUID(p.getKey()) instanceof ServerPlayer other)) {
                    continue; //Only players present in this level
                }
                PlayerState st = p.getValue();
                other.getInventory().clearContent();
                other.getInventory().load(st.items());
                other.inventoryMenu.broadcastChanges();
                // The caster's skills are restored too, apart from Fifth Magic itself.
                restoreSkills(other, st.skills(), now - target);
                if (other == caster) {
                    continue; //The caster is not moved
                }
                other.teleportTo(st.pos().x, st.pos().y, st.pos().z);
                other.fallDistance = 0;
                other.setHealth(Math.min(other.getMaxHealth(), st.health()));
                IExistence ex = TensuraStorages.getExistenceFrom(other);
                ex.setMagicule(st.magicule());
                ex.markDirty();
            }
        } finally {
            restoring = false;
        }
        // With no snapshots left, the next tick takes a new one at the caster's position. Block
        // changes newer than the target and not restored stay in the deque.
        zone.snapshots.clear();
        DEEDS.remove(caster.getUUID());
        return blocks;
    }

    /**
     * Bring it back without colliding with the entity it replaces.
     * If an entity with the saved id still exists it is discarded first.
     * Only then is the old id handed back, and if adding still fails the copy takes a fresh id.
     */
    private static boolean bring(ServerLevel level, CompoundTag tag) {
        if (!tag.hasUUID("UUID")) {
            return false;
        }
        // An entity still holding the saved id is discarded first, so the copy can take that id.
        if (level.getEntity(tag.getUUID("UUID")) instanceof Entity there) {
            there.discard();
        }
        // A copy is loaded, so the stored tag stays as it was captured.
        Entity e = EntityType.loadEntityRecursive(tag.copy(), level, x -> x);
        if (e == null) {
            return false;
        }
        if (level.tryAddFreshEntityWithPassengers(e)) {
            return true;
        }
        // If the old id is still refused, the copy is added under a new random id.
        e.setUUID(UUID.randomUUID());
        return level.tryAddFreshEntityWithPassengers(e);
    }
}
