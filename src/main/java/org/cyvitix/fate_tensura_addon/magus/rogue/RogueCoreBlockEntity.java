/*
 * Runs a rogue magus workshop from one block entity. plan stores the dungeon layout, and
 * serverTick runs on the server every 10 game ticks: it raises everything once, then tracks the
 * rogue by its saved UUID. While the rogue lives, the core refills its bounded fields, points
 * tagged guards at intruders and wakes the rogue when a survival player enters the room. Once the
 * rogue is dead or missing, fade removes the fields and unlights the block. The area box is
 * registered with RogueWorkshops on load and after raising, and is dropped again on removal or
 * fade, while NBT keeps the layout, UUID, flags and field ids across reloads.
 */
package org.cyvitix.fate_tensura_addon.magus.rogue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.tslat.smartbrainlib.util.BrainUtils;

import org.cyvitix.fate_tensura_addon.entity.aozaki.LesserPuppetEntity;
import org.cyvitix.fate_tensura_addon.entity.rogue.RogueMagusEntity;
import org.cyvitix.fate_tensura_addon.entity.rogue.RubyGolemEntity;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetDesign;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetPart;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedField;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedFields;
import org.cyvitix.fate_tensura_addon.magus.field.FieldType;
import org.cyvitix.fate_tensura_addon.magus.homunculus.HomunculusPlan;
import org.cyvitix.fate_tensura_addon.magus.matou.BugKind;
import org.cyvitix.fate_tensura_addon.magus.matou.InsectPotBlockEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.RogueItems;
import org.jetbrains.annotations.Nullable;

/**
 * Core of a rogue magus workshop. On its first tick it spawns the rogue, the
 * bounded fields and the guardians of the planned dungeon; it keeps the
 * guardians targeting and the fields charged while the rogue lives, and fades
 * the workshop once the rogue dies or stays missing too long.
 */
public class RogueCoreBlockEntity extends BlockEntity {

    /**
     * Picks the trap field types and guardian kind in raise. It stays JEWEL until plan or a load
     * replaces it.
     */
    private RogueArchetype archetype = RogueArchetype.JEWEL;

    /**
     * Where the rogue appears. If it is still null when raise runs, raise falls back to the block
     * above the core.
     */
    @Nullable private BlockPos spawn;
    @Nullable private BlockPos entrance;
    @Nullable private BlockPos stairFoot;
    @Nullable private BlockPos doorway;
    /**
     * Corners of the room, both inclusive. room() turns them into the box used for waking the
     * rogue and for finding insect pots to stock.
     */
    @Nullable private BlockPos roomMin, roomMax;
    /**
     * Corners of the whole dungeon, both inclusive. holds, command and the RogueWorkshops
     * registration all depend on them, so nothing is guarded until plan has set them.
     */
    @Nullable private BlockPos areaMin, areaMax;

    /**
     * UUID of the spawned rogue. serverTick resolves it each pass, so the link survives reloads.
     */
    @Nullable private UUID rogue;
    /**
     * Set once raise has run, so a reloaded core never spawns a second rogue or a second set of
     * fields.
     */
    private boolean raised;
    /**
     * Once true, ticking stops and holds answers false for good, because nothing clears it again.
     */
    private boolean defeated;
    /**
     * Ids of every field this core registered, so recharge can refill them and fade can remove
     * them.
     */
    private final List<UUID> fields = new ArrayList<>();
    private final List<BlockPos> mazeTraps = new ArrayList<>();
    private final List<BlockPos> posts = new ArrayList<>();
    /**
     * Ticks the rogue has been unresolved. It is kept only in memory and is not saved, so it
     * starts from zero after a reload.
     */
    private int missing;

    public RogueCoreBlockEntity(BlockPos pos, BlockState state) {
        super(RogueItems.ROGUE_CORE_BE.get(), pos, state);
    }

    /** Stores the layout of the dungeon this core will raise. */
    public void plan(RogueArchetype archetype, BlockPos spawn, BlockPos entrance,
                     BlockPos stairFoot, BlockPos doorway, BlockPos roomMin, BlockPos roomMax,
                     BlockPos areaMin, BlockPos areaMax,
                     List<BlockPos> mazeTraps, List<BlockPos> posts) {
        // Each position is copied with immutable() so that a mutable BlockPos the caller keeps
        // reusing cannot shift the stored layout.
        this.mazeTraps.clear();
        for (BlockPos p : mazeTraps) this.mazeTraps.add(p.immutable());
        this.posts.clear();
        for (BlockPos p : posts) this.posts.add(p.immutable());
        this.areaMin = areaMin.immutable();
        this.areaMax = areaMax.immutable();
        this.archetype = archetype;
        this.spawn = spawn.immutable();
        this.entrance = entrance.immutable();
        this.stairFoot = stairFoot.immutable();
        this.doorway = doorway.immutable();
        this.roomMin = roomMin.immutable();
        this.roomMax = roomMax.immutable();
        // Marks the chunk dirty so the new layout is written to disk.
        setChanged();
    }

    /** Whether a position is inside the rogue's whole dungeon while it is not defeated. */
    public boolean holds(Vec3 pos) {
        AABB area = area();
        // Returns false before plan has set the area and at any time after fade.
        return !defeated && area != null && area.contains(pos);
    }

    @Nullable
    private AABB area() {
        // encapsulatingFullBlocks reaches the far faces of the max block: corners (0,0,0) and
        // (2,2,2) give a box from 0 to 3 on each axis.
        return areaMin == null || areaMax == null ? null
                : AABB.encapsulatingFullBlocks(areaMin, areaMax);
    }

    private void guard() {
        // Registers only on the server, only while undefeated, and only once an area exists. A
        // core loaded before plan is therefore not registered until raise calls this again.
        if (level instanceof ServerLevel server && !defeated && area() != null)
            RogueWorkshops.add(server, worldPosition, area());
    }

    @Override
    public void onLoad() {
        super.onLoad();
        guard();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Runs on chunk unload as well as on breaking, so onLoad must register again when the
        // chunk returns.
        if (level instanceof ServerLevel server) RogueWorkshops.remove(server, worldPosition);
    }

    // -- Life ---------------------------------------------------------------

    public static void serverTick(Level level, BlockPos pos, BlockState state, RogueCoreBlockEntity core) {
        if (!(level instanceof ServerLevel server) || core.defeated) return;
        // The 200- and 20-tick steps below are multiples of 10, so they still line up with this
        // gate.
        if (level.getGameTime() % 10L != 0L) return;

        if (!core.raised) {
            // raise runs on the first gated tick and returns, so the rogue is first looked up on
            // the next pass.
            core.raise(server);
            return;
        }

        // getEntity finds only loaded entities, so a rogue in an unloaded chunk counts as missing
        // as well.
        RogueMagusEntity magus = core.rogue != null && server.getEntity(core.rogue) instanceof RogueMagusEntity r ? r : null;
        if (magus == null || !magus.isAlive()) {
            // A dead rogue fades the workshop at once; a missing one after 1200 ticks.
            core.missing += 10;
            // A found but dead rogue fades at once. An absent one fades when missing passes 1200,
            // which happens on the 121st pass at 1210, about 1210 ticks.
            if (magus != null || core.missing > 1200) core.fade(server);
            return;
        }
        // Any pass that finds the rogue alive resets the countdown.
        core.missing = 0;

        // Refill spent field charges every 200 ticks.
        if (level.getGameTime() % 200L == 0L) core.recharge(server);

        // Direct the rogue's guardians every second.
        if (level.getGameTime() % 20L == 0L) core.command(server, magus);

        // A survival player in the room wakes the rogue.
        AABB room = core.room();
        // Only the first survival player found wakes the rogue, and the loop breaks straight after
        // it. A rogue that is already awake skips the search.
        if (room != null && !magus.awake()) {
            for (Player p : server.getEntitiesOfClass(Player.class, room,
                    pl -> !pl.isCreative() && !pl.isSpectator())) {
                magus.wake(p);
                break;
            }
        }
    }

    @Nullable
    private AABB room() {
        return roomMin == null || roomMax == null ? null
                : AABB.encapsulatingFullBlocks(roomMin, roomMax);
    }

    /** Spawns the rogue, its bounded fields and its guardians; runs once. */
    private void raise(ServerLevel level) {
        // Set before anything else, so raise runs at most once, even if creating the rogue fails
        // below. In that case the missing countdown later fades the core.
        raised = true;
        if (spawn == null) spawn = worldPosition.above();

        RogueMagusEntity magus = AllEntities.ROGUE_MAGUS.get().create(level);
        if (magus == null) return;
        // Centres the rogue on its spawn block with a random yaw.
        magus.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, level.random.nextFloat() * 360f, 0f);
        magus.setup(archetype, spawn, level.random);
        magus.setCore(worldPosition);
        level.addFreshEntity(magus);
        rogue = magus.getUUID();

        // Each field records the dimension id as a string, such as minecraft:overworld.
        String dim = level.dimension().location().toString();

        // Alarm around the core.
        add(level, new BoundedField(UUID.randomUUID(), FieldType.ALARM, dim,
                worldPosition, 16, rogue, 1.0, null, FieldType.ALARM.charge));
        // Perception alteration at the entrance.
        if (entrance != null)
            add(level, new BoundedField(UUID.randomUUID(), FieldType.PERCEPTION_ALTERATION, dim,
                    entrance, 6, rogue, 1.0, null, FieldType.PERCEPTION_ALTERATION.charge));

        // Trap field types per archetype.
        FieldType[] traps = switch (archetype) {
            // The switch has no default, so each RogueArchetype constant needs a case here or this
            // will not compile.
            case JEWEL -> new FieldType[] { FieldType.GRAVITY, FieldType.EXPLOSION };
            case WORM -> new FieldType[] { FieldType.POISON_GAS, FieldType.MUD };
            case PUPPET -> new FieldType[] { FieldType.GRAVITY, FieldType.RANDOM_WARP };
        };
        // Stock the insect pots in and around the room with larvae.
        AABB room = room();
        // Larvae go into the pots before any guardians spawn.
        if (room != null) feed(level, room);
        // The area is set by now if plan ran, so this registers the workshop right after raising.
        guard();
        // Traps at the stair foot, the doorway and the maze points.
        if (stairFoot != null)
            add(level, new BoundedField(UUID.randomUUID(), traps[0], dim,
                    stairFoot, 2, rogue, 0.8, null, traps[0].charge));
        if (doorway != null)
            add(level, new BoundedField(UUID.randomUUID(), traps[1], dim,
                    doorway, 2, rogue, 0.8, null, traps[1].charge));
        // Maze traps alternate starting from the second type: index 0 gets traps[1], index 1 gets
        // traps[0], and so on. The doorway and the first maze point therefore share a type.
        for (int i = 0; i < mazeTraps.size(); i++) {
            FieldType t = traps[(i + 1) % 2];
            add(level, new BoundedField(UUID.randomUUID(), t, dim,
                    mazeTraps.get(i), 2, rogue, 0.8, null, t.charge));
        }

        // Jewel: ruby golems at the posts and one beside the spawn.
        if (archetype == RogueArchetype.JEWEL) {
            for (BlockPos post : posts) golem(level, magus, post);
            // Beyond one golem per post, a further golem stands two blocks east of the spawn.
            golem(level, magus, spawn.offset(2, 0, 0));
        }
        // Worm: two blade larvae and a large larva per post, a blade larva at each maze trap.
        if (archetype == RogueArchetype.WORM) {
            // Three bugs per post: indices 0 and 1 are blade larvae, and index 2 is a large larva.
            for (BlockPos post : posts)
                for (int i = 0; i < 3; i++)
                    bug(level, magus, post, i == 2 ? AllEntities.LARGE_LARVA.get() : AllEntities.BLADE_LARVA.get());
            for (BlockPos trap : mazeTraps)
                bug(level, magus, trap, AllEntities.BLADE_LARVA.get());
        }
        if (archetype == RogueArchetype.PUPPET) {
            // Guard puppets at the posts, two followers beside the spawn.
            for (BlockPos post : posts) puppet(level, magus, post, HomunculusPlan.Task.GUARD);
            // Index 0 goes two blocks west of the spawn and index 1 two blocks east.
            for (int i = 0; i < 2; i++)
                puppet(level, magus, spawn.offset(i == 0 ? -2 : 2, 0, 0), HomunculusPlan.Task.FOLLOW_FIGHT);
        }

        // Persists raised, the rogue UUID and the field ids.
        setChanged();
    }

    /**
     * Part pools for random puppet designs. Each slot is drawn uniformly from its array.
     */
    private static final PuppetPart[] FRAMES = { PuppetPart.IRON_FRAME, PuppetPart.PORCELAIN_FRAME, PuppetPart.STEEL_FRAME };
    private static final PuppetPart[] HEADS = { PuppetPart.IRON_HEAD, PuppetPart.DOLL_HEAD, PuppetPart.LENS_HEAD };
    private static final PuppetPart[] ARMS = { PuppetPart.BLADE_ARM, PuppetPart.CLAW_ARM, PuppetPart.JOINTED_ARM, PuppetPart.IRON_ARM };
    private static final PuppetPart[] LEGS = { PuppetPart.IRON_LEGS, PuppetPart.JOINTED_LEGS, PuppetPart.HOUND_LEGS };

    /** A lesser puppet with random parts and the given task, tagged as the rogue's. */
    private void puppet(ServerLevel level, RogueMagusEntity magus, BlockPos at, HomunculusPlan.Task task) {
        LesserPuppetEntity puppet = AllEntities.LESSER_PUPPET.get().create(level);
        if (puppet == null) return;
        RandomSource r = level.random;
        // The two arm slots are drawn independently, so both arms may be the same part.
        // ALGIZ_PLATE is always added.
        PuppetDesign design = PuppetDesign.humanoid(
                FRAMES[r.nextInt(FRAMES.length)], HEADS[r.nextInt(HEADS.length)],
                ARMS[r.nextInt(ARMS.length)], ARMS[r.nextInt(ARMS.length)],
                LEGS[r.nextInt(LEGS.length)], List.of(PuppetPart.ALGIZ_PLATE));
        var spot = free(level, puppet, at);
        puppet.moveTo(spot.x, spot.y, spot.z, r.nextFloat() * 360f, 0f);
        // The plan carries just the given task with the attacker role. The rogue's UUID is passed
        // as the creator.
        puppet.bornFrom(new HomunculusPlan(HomunculusPlan.Kind.LESSER, List.of(task),
                HomunculusPlan.Role.ATTACKER, 0, HomunculusPlan.Design.none(), ""), magus.getUUID());
        puppet.build(design);
        // This tag makes command treat the puppet as the rogue's. Puppets need no guard flag
        // because command already accepts any LesserPuppetEntity.
        puppet.getPersistentData().putUUID("fate_rogue_of", magus.getUUID());
        puppet.setPersistenceRequired();
        level.addFreshEntity(puppet);
    }

    /** Inserts four larvae into every insect pot in and just around the room's floor. */
    private void feed(ServerLevel level, AABB room) {
        // betweenClosed includes both corners, so this scans the bottom two block layers of the
        // room box, widened by a margin on each side.
        for (BlockPos p : BlockPos.betweenClosed(
                BlockPos.containing(room.minX - 1, room.minY, room.minZ - 1),
                BlockPos.containing(room.maxX + 1, room.minY + 1, room.maxZ + 1))) {
            // Calls insert four times for each pot that is found, and blocks of any other kind are
            // skipped.
            if (level.getBlockEntity(p) instanceof InsectPotBlockEntity pot)
                for (int i = 0; i < 4; i++)
                    pot.insert(BugKind.LARVA);
        }
    }

    private void golem(ServerLevel level, RogueMagusEntity magus, BlockPos at) {
        RubyGolemEntity golem = AllEntities.RUBY_GOLEM.get().create(level);
        if (golem == null) return;
        var spot = free(level, golem, at);
        golem.moveTo(spot.x, spot.y, spot.z, level.random.nextFloat() * 360f, 0f);
        // Gives the golem a home at its anchor, with 6 as the restriction radius.
        golem.restrictTo(at, 6);
        guardOf(golem, magus);
        level.addFreshEntity(golem);
    }

    private void bug(ServerLevel level, RogueMagusEntity magus, BlockPos at, EntityType<? extends Mob> type) {
        Mob bug = type.create(level);
        if (bug == null) return;
        var spot = free(level, bug, at);
        bug.moveTo(spot.x, spot.y, spot.z, level.random.nextFloat() * 360f, 0f);
        // Bugs get a home restriction of 5 around their anchor, one less than the golems.
        bug.restrictTo(at, 5);
        guardOf(bug, magus);
        level.addFreshEntity(bug);
    }

    /**
     * Finds a collision-free spot for the entity, searching rings of half-block
     * steps around the anchor; falls back to the anchor itself.
     */
    public static Vec3 free(ServerLevel level, Entity e, BlockPos at) {
        // Ring r checks the 8r half-block steps on the edge of a square, so ring 4 reaches two
        // blocks out. That makes 81 candidates in total, starting with the anchor's own centre.
        for (int ring = 0; ring <= 4; ring++)
            for (int dx = -ring; dx <= ring; dx++)
                for (int dz = -ring; dz <= ring; dz++) {
                    // Skips the inner cells, which earlier rings have already checked.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    Vec3 p = new Vec3(at.getX() + 0.5 + dx * 0.5, at.getY(), at.getZ() + 0.5 + dz * 0.5);
                    if (level.noCollision(e, e.getType().getDimensions().makeBoundingBox(p)))
                        return p;
                }
        // The fallback is the same point as ring 0, so the entity may spawn overlapping blocks.
        return Vec3.atBottomCenterOf(at);
    }

    /**
     * Writes the two tags that command filters on and stops the mob from despawning.
     */
    private static void guardOf(Mob mob, RogueMagusEntity magus) {
        mob.getPersistentData().putUUID("fate_rogue_of", magus.getUUID());
        mob.getPersistentData().putBoolean("fate_rogue_guard", true);
        mob.setPersistenceRequired();
    }

    /**
     * Gives the rogue's puppets and guards a target when they lack a valid one:
     * the rogue's own target if it is close, otherwise the nearest visible
     * survival player within 10 blocks.
     */
    private void command(ServerLevel level, RogueMagusEntity magus) {
        AABB area = area();
        if (area == null) return;
        // Matches only living mobs owned by this rogue's UUID that are either lesser puppets or
        // carry the guard flag, and only inside the dungeon area.
        for (Mob puppet : level.getEntitiesOfClass(Mob.class, area, p ->
                p.isAlive() && (p instanceof LesserPuppetEntity || p.getPersistentData().getBoolean("fate_rogue_guard"))
                        && p.getPersistentData().hasUUID("fate_rogue_of")
                        && p.getPersistentData().getUUID("fate_rogue_of").equals(magus.getUUID()))) {
            LivingEntity now = puppet.getTarget();
            // A live target is kept unless it is a creative or spectator player, who gets
            // replaced.
            if (now != null && now.isAlive() && !(now instanceof Player pp && (pp.isCreative() || pp.isSpectator())))
                continue;
            // The rogue's own target is shared only while the rogue is awake and the target is
            // alive and within 24 blocks (squared distance under 576).
            LivingEntity prey = magus.awake() && magus.getTarget() != null && magus.getTarget().isAlive()
                    && magus.getTarget().distanceToSqr(puppet) < 24 * 24 ? magus.getTarget() : null;
            if (prey == null)
                prey = level.getNearestPlayer(TargetingConditions.forCombat().range(10)
                        .selector(e -> !(e instanceof Player pp2 && (pp2.isCreative() || pp2.isSpectator()))
                                && puppet.hasLineOfSight(e)), puppet);
            if (prey == null) continue;
            puppet.setTarget(prey);
            // Brain-driven mobs read their target from this memory rather than from setTarget, so
            // both are set whenever the memory is registered.
            if (puppet.getBrain().checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.REGISTERED))
                BrainUtils.setTargetOfEntity(puppet, prey);
            // A guard that picks a player wakes a sleeping rogue, so the rogue joins a fight that
            // starts outside the room.
            if (!magus.awake() && prey instanceof Player p) magus.wake(p);
        }
    }

    private void add(ServerLevel level, BoundedField field) {
        // The id is recorded after registering, so that recharge and fade can find the field
        // later.
        BoundedFields.add(level, field);
        fields.add(field.id);
    }

    /** Restores the charge of reusable fields that are not lingering and are rearmed. */
    private void recharge(ServerLevel level) {
        for (UUID id : fields) {
            // Skips ids that are no longer registered, such as fields already removed.
            if (!(BoundedFields.byId(level.getServer(), id) instanceof BoundedField f)) continue;
            // Single-use fields are never refilled. Others wait until they stop lingering and the
            // game time reaches rearmAt.
            if (f.type.singleUse || f.lingering > 0 || level.getGameTime() < f.rearmAt) continue;
            f.charge = f.type.charge;
        }
    }

    /** Marks the workshop defeated, removes its fields and unlights the core. */
    public void fade(ServerLevel level) {
        // The flag makes repeat calls do nothing, and once it is saved the core stays inert after
        // reloads.
        if (defeated) return;
        defeated = true;
        for (UUID id : fields)
            if (BoundedFields.byId(level.getServer(), id) instanceof BoundedField f) BoundedFields.remove(level, f);
        fields.clear();
        RogueWorkshops.remove(level, worldPosition);
        BlockState state = level.getBlockState(worldPosition);
        if (state.hasProperty(RogueCoreBlock.LIT))
            level.setBlock(worldPosition, state.setValue(RogueCoreBlock.LIT, false), 3);
        level.playSound(null, worldPosition, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 1.0f, 0.6f);
        setChanged();
    }

    // -- NBT ----------------------------------------------------------------

    private static void putPos(CompoundTag tag, String key, @Nullable BlockPos pos) {
        // Null positions are left out, and getPos reads them back as null.
        if (pos != null) tag.put(key, NbtUtils.writeBlockPos(pos));
    }

    /** Wraps a list entry in a compound so it can be read with {@link NbtUtils#readBlockPos}. */
    private static CompoundTag wrap(Tag t) {
        CompoundTag c = new CompoundTag();
        // The list element is stored under key P, which readBlockPos then reads back.
        c.put("P", t);
        return c;
    }

    @Nullable
    private static BlockPos getPos(CompoundTag tag, String key) {
        // An absent or malformed key gives null instead of throwing.
        return NbtUtils.readBlockPos(tag, key).orElse(null);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Stored by ordinal, so reordering the RogueArchetype constants would change what saved
        // cores load as.
        tag.putInt("Archetype", archetype.ordinal());
        putPos(tag, "Spawn", spawn);
        putPos(tag, "Entrance", entrance);
        putPos(tag, "StairFoot", stairFoot);
        putPos(tag, "Doorway", doorway);
        putPos(tag, "RoomMin", roomMin);
        putPos(tag, "RoomMax", roomMax);
        putPos(tag, "AreaMin", areaMin);
        putPos(tag, "AreaMax", areaMax);
        if (rogue != null) tag.putUUID("Rogue", rogue);
        ListTag trapList = new ListTag();
        ListTag postList = new ListTag();
        // writeBlockPos yields int arrays, which is why loadAdditional reads these lists with
        // TAG_INT_ARRAY.
        for (BlockPos p : mazeTraps) trapList.add(NbtUtils.writeBlockPos(p));
        for (BlockPos p : posts) postList.add(NbtUtils.writeBlockPos(p));
        tag.put("MazeTraps", trapList);
        tag.put("Posts", postList);
        tag.putBoolean("Raised", raised);
        tag.putBoolean("Defeated", defeated);
        ListTag list = new ListTag();
        // createUUID also yields an int array, which matches the TAG_INT_ARRAY type used when
        // loading.
        for (UUID id : fields) list.add(NbtUtils.createUUID(id));
        tag.put("Fields", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A save without this key reads 0, which is passed to byIndex.
        archetype = RogueArchetype.byIndex(tag.getInt("Archetype"));
        spawn = getPos(tag, "Spawn");
        entrance = getPos(tag, "Entrance");
        stairFoot = getPos(tag, "StairFoot");
        doorway = getPos(tag, "Doorway");
        roomMin = getPos(tag, "RoomMin");
        roomMax = getPos(tag, "RoomMax");
        areaMin = getPos(tag, "AreaMin");
        areaMax = getPos(tag, "AreaMax");
        rogue = tag.hasUUID("Rogue") ? tag.getUUID("Rogue") : null;
        mazeTraps.clear();
        posts.clear();
        // getList returns an empty list when the key is absent or holds another element type, so
        // such saves load no traps.
        for (Tag t : tag.getList("MazeTraps", Tag.TAG_INT_ARRAY)) {
            NbtUtils.readBlockPos(wrap(t), "P").ifPresent(mazeTraps::add);
        }
        for (Tag t : tag.getList("Posts", Tag.TAG_INT_ARRAY)) {
            NbtUtils.readBlockPos(wrap(t), "P").ifPresent(posts::add);
        }
        raised = tag.getBoolean("Raised");
        defeated = tag.getBoolean("Defeated");
        fields.clear();
        // missing is not restored here, so a reloaded core starts its countdown from zero.
        for (Tag t : tag.getList("Fields", Tag.TAG_INT_ARRAY)) fields.add(NbtUtils.loadUUID(t));
    }
}
