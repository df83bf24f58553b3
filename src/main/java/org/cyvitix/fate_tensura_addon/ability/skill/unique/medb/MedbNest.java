/*
 * Takes living entities into a pool of built rooms in the reality-marble dimension, drains them
 * once a second until a deadline, then sends them back out. capture() writes a persistent-data
 * compound under KEY, and the other handlers work from it. The tick handler drains the captive and
 * finally calls release(), breakNest() frees a room early, and the death, drop and experience
 * handlers move what a dying captive leaves out of the marble. A room's chunks stay force-loaded
 * while it is in use; at server start all rooms are forced, and a single sweep five seconds later
 * unforces the empty ones. An operator command drives capture, status, mass release and room
 * visits.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.medb;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.cyvitix.fate_tensura_addon.entity.medb.MedbChariotEntity;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager;
import org.cyvitix.fate_tensura_addon.trait.Gender;

/**
 * WARRIOR'S REST kidnapping, reality-marble room. Captured entities are moved into the marble
 * dimension, where a barrier room with a bed and candles is built for them, then drained for a
 * limited time before being sent out beside Medb's chariot if it still stands, or back where they
 * were captured otherwise.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class MedbNest {
    /**
     * Persistent-data key whose presence marks an entity as a captive; its compound holds the
     * origin (Dim, X, Y, Z), the Until game time, the Medb UUID and, optionally, the Chariot UUID.
     */
    public static final String KEY = "fate_medb_nest";

    /**
     * The command default, and the length of the window capture() writes.
     */
    public static final int HOLD_SECONDS = 10;
    /**
     * Flat part of the per-second drain on a male captive; MAX_HEALTH_PART adds a share of max
     * health, so a 100 HP captive loses 20 + 1.5 = 21.5 per second.
     */
    public static final float DAMAGE = 20.0f;
    public static final float MAX_HEALTH_PART = 0.015f;
    /** Reduced drain for captives that are not male. */
    public static final float UNDEFINED_DAMAGE = 12.0f;
    /**
     * With UNDEFINED_DAMAGE, a 100 HP captive that is not male loses 12 + 1 = 13 per second.
     */
    public static final float UNDEFINED_MAX_HEALTH_PART = 0.01f;

    /** Pooled rooms so simultaneous captives do not overlap. */
    private static final int ROOMS = 32;
    /**
     * Distance from the room centre to its inner walls; the barrier shell sits one block further
     * out, leaving a walkable interior of 9 by 9.
     */
    private static final int R = 5;

    /**
     * Rooms lie 128 blocks apart along x on one row at y 64, z 16384, so room 3 is centred at
     * (384, 64, 16384). That spacing keeps each room's force-loaded chunks and the 9-block search
     * in breakNest clear of the neighbouring rooms.
     */
    private static BlockPos room(final int index) {
        return new BlockPos(index * 128, 64, 16384);
    }

    private MedbNest() {}

    /**
     * Ceiling offset above the floor; the barrier roof sits at HEIGHT + 1 and the interior spans y
     * offsets 1 to 5.
     */
    private static final int HEIGHT = 6;
    /**
     * Round-robin room counter; it is static and is not reset at server start, so room choice
     * carries on from where it left off.
     */
    private static int next;

    /**
     * Moves a victim into the marble dimension, into a freshly built room. Refuses when the target is
     * already inside a nest, is in the marble dimension already, or cannot change dimension.
     */
    public static boolean capture(final ServerLevel from, final LivingEntity medb, final LivingEntity target, final MedbChariotEntity chariot) {
        var server = from.getServer();
        var nest = server.getLevel(RealityMarble.DIMENSION);
        // Refuses when the marble level does not exist, when the capture starts inside it, when
        // the target already carries a nest tag, or when the target may not change dimension;
        // nothing is built or forced in those cases.
        if (nest == null || from == nest || target.getPersistentData().contains(KEY) || !target.canChangeDimensions(from, nest)) {
            return false;
        }

        // Rooms are handed out in turn, so the 33rd capture comes back to room 0 and rebuilds it.
        var center = room(next++ % ROOMS);
        // Forcing the chunks first keeps them loaded while the blocks are placed and for the whole
        // stay, so the captive keeps ticking and the drain and release in onTick go on even with
        // no player nearby.
        forceRoom(nest, center, true);
        build(nest, center);

        var tag = new CompoundTag();
        tag.putString("Dim", from.dimension().location().toString());
        tag.putDouble("X", target.getX());
        tag.putDouble("Y", target.getY());
        tag.putDouble("Z", target.getZ());
        // The deadline uses overworld game time, so it counts the same in any dimension; the
        // default 10 seconds puts it 200 ticks ahead.
        tag.putLong("Until", server.overworld().getGameTime() + 20 * HOLD_SECONDS);
        tag.putUUID("Medb", medb.getUUID());
        if (chariot != null) {
            tag.putUUID("Chariot", chariot.getUUID());
        }
        // The tag is stored before the teleport, so the captive arrives already marked and onTick
        // picks it up at once.
        target.getPersistentData().put(KEY, tag);

        // A self-capture, as the command does when run without a living source entity, is not
        // recorded by MedbWarriors.
        if (medb != target) {
            MedbWarriors.record(medb, target);
        }
        // The target is freed from its mount and its riders before the move, so it is not tied to
        // entities that stay behind.
        if (target.isPassenger()) {
            target.stopRiding();
        }
        target.ejectPassengers();

        from.sendParticles(ParticleTypes.HEART, target.getX(), target.getY(1.0), target.getZ(), 16, 0.5, 0.5, 0.5, 0.1);
        from.playSound(null, target.blockPosition(), SoundEvents.IRON_DOOR_CLOSE, SoundSource.PLAYERS, 1.5f, 0.6f);

        // Lands the captive at the centre of the carpet layer, one block above the room's floor.
        RealityMarbleManager.teleport(target, nest, Vec3.atBottomCenterOf(center.above()), target.getYRot(), 0.0f);
        if (target instanceof Player p) {
            p.displayClientMessage(Component.translatable("fate_tensura_addon.medb.nest").withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
        return true;
    }

    /**
     * Builds the room: a barrier shell around a furnished chamber with a bed and four candles.
     */
    private static void build(final ServerLevel level, final BlockPos c) {
        // The loop covers a 13 by 13 by 9 box: offsets -6 to 6 on x and z, -1 to 7 on y. The
        // outermost layer on every side becomes barrier; the checks after it only run for blocks
        // inside that shell.
        final int out = R + 1;
        for (var x = -out; x <= out; x++) {
            for (var z = -out; z <= out; z++) {
                for (var y = -1; y <= HEIGHT + 1; y++) {
                    var ax = Math.abs(x);
                    var az = Math.abs(z);
                    var shell = ax == out || az == out || y == -1 || y == HEIGHT + 1;
                    var wall = ax == R || az == R;
                    BlockState s;
                    if (shell) {
                        s = Blocks.BARRIER.defaultBlockState();
                    } else if (y == 0) {
                        // The floor is a checkerboard, with parity taken from |x| + |z|, so it is
                        // symmetric about the centre.
                        s = (ax + az) % 2 == 0 ? Blocks.CRIMSON_PLANKS.defaultBlockState()
                                : Blocks.RED_NETHER_BRICKS.defaultBlockState();
                    } else if (y == HEIGHT) {
                        s = ax == 0 && az == 0 ? Blocks.SHROOMLIGHT.defaultBlockState() : Blocks.RED_WOOL.defaultBlockState();
                    } else if (wall) {
                        // The ring at distance R has gold in its four corners, pink glass at half
                        // height (y 3), cut copper just under the ceiling (y 5), and red concrete
                        // at y 1, 2 and 4.
                        s = ax == R && az == R ? Blocks.GOLD_BLOCK.defaultBlockState()
                                : y == HEIGHT / 2 ? Blocks.PINK_STAINED_GLASS.defaultBlockState()
                                : y == HEIGHT - 1 ? Blocks.CUT_COPPER.defaultBlockState()
                                : Blocks.RED_CONCRETE.defaultBlockState();
                    } else if (y == 1 && ax < R - 1 && az < R - 1) {
                        // Carpet covers the 7 by 7 square where |x| and |z| are below 4; the
                        // corners at distance 4 stay air for the candles placed after the loop.
                        s = Blocks.RED_CARPET.defaultBlockState();
                    } else {
                        s = Blocks.AIR.defaultBlockState();
                    }
                    // Flag 2 sends the change to clients without neighbour updates, so the blocks
                    // are placed as given without triggering neighbour reactions.
                    level.setBlock(c.offset(x, y, z), s, 2);
                }
            }
        }
        // The bed is placed after the loop so the loop's carpet and air do not overwrite it. The
        // foot sits at z offset 3 and the head at 4, one block inside the south wall, which
        // matches FACING SOUTH since south is +z.
        var foot = c.offset(0, 1, R - 2);
        var head = c.offset(0, 1, R - 1);
        level.setBlock(foot, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, BedPart.FOOT), 2);
        level.setBlock(head, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, BedPart.HEAD), 2);
        for (var sx : new int[] {-1, 1}) {
            for (var sz : new int[] {-1, 1}) {
                // One lit three-candle block stands at each corner (±4, 1, ±4) of the interior.
                level.setBlock(c.offset(sx * (R - 1), 1, sz * (R - 1)),
                        Blocks.RED_CANDLE.defaultBlockState().setValue(CandleBlock.CANDLES, 3).setValue(CandleBlock.LIT, true), 2);
            }
        }
    }

    @SubscribeEvent
    public static void onTick(final EntityTickEvent.Post event) {
        // Each captive is handled once every 20 of its own ticks, about once a second, and only on
        // the server side.
        if (!(event.getEntity() instanceof LivingEntity captive) || !(captive.level() instanceof ServerLevel level) || captive.tickCount % 20 != 0) {
            return;
        }
        if (!captive.getPersistentData().contains(KEY)) {
            return;
        }
        var tag = captive.getPersistentData().getCompound(KEY);

        // A tagged entity found outside the marble dimension has left by some other route, so its
        // tag is dropped without a release or any chunk cleanup.
        if (level.dimension() != RealityMarble.DIMENSION) {
            captive.getPersistentData().remove(KEY);
            return;
        }

        var server = level.getServer();
        if (server.overworld().getGameTime() >= tag.getLong("Until")) {
            release(server, captive, tag);
            return;
        }

        // When Medb cannot be found (offline or unloaded), the drain falls back to plain magic
        // damage that no entity is credited with.
        var medb = find(server, tag.getUUID("Medb"));
        var source = medb instanceof LivingEntity m ? level.damageSources().indirectMagic(m, m) : level.damageSources().magic();
        // Clearing the invulnerability frames keeps the hurt() call below from being ignored right
        // after an earlier hit.
        captive.invulnerableTime = 0;

        var male = Gender.of(captive) == Gender.MALE;
        var loss = male ? DAMAGE + captive.getMaxHealth() * MAX_HEALTH_PART
                : UNDEFINED_DAMAGE + captive.getMaxHealth() * UNDEFINED_MAX_HEALTH_PART;
        // While the captive would keep more than 1 health, health is set directly, which skips
        // armour and hurt effects. Otherwise hurt() is called for health + loss so the killing
        // blow comes from the damage source. Example: 20 health against a loss of 21.5 falls to
        // hurt(source, 41.5).
        if (captive.getHealth() - loss > 1.0f) {
            captive.setHealth(captive.getHealth() - loss);
        } else {
            captive.hurt(source, captive.getHealth() + loss);
        }
        level.sendParticles(ParticleTypes.HEART, captive.getX(), captive.getY(1.1), captive.getZ(), 3, 0.4, 0.3, 0.4, 0.0);
        level.playSound(null, captive.blockPosition(), SoundEvents.CHAIN_HIT, SoundSource.HOSTILE, 1.0f, 0.6f);
    }

    /**
     * When the caster is held in a nest, frees every captive near the caster at once. Returns false
     * when the caster is not inside a nest.
     */
    public static boolean breakNest(final ServerLevel level, final LivingEntity caster) {
        // Only a caster who is a captive in the marble can break out; anyone else gets false and
        // nothing changes.
        if (level.dimension() != RealityMarble.DIMENSION || !caster.getPersistentData().contains(KEY)) {
            return false;
        }
        var server = level.getServer();
        // The box is 9 blocks around the caster, which reaches only the caster's own room given
        // the 128-block spacing. The caster carries the tag too, so the caster is released along
        // with the others.
        for (var held : level.getEntitiesOfClass(LivingEntity.class, caster.getBoundingBox().inflate(9.0),
                e -> e.getPersistentData().contains(KEY))) {
            var tag = held.getPersistentData().getCompound(KEY);
            release(server, held, tag);
        }
        return true;
    }

    /** Frees one captive: unforces their room and sends them out beside the chariot, or back where they were taken. */
    private static void release(final MinecraftServer server, final LivingEntity captive, final CompoundTag tag) {
        // The tag is removed first, so later ticks, deaths and drops no longer treat the entity as
        // a captive.
        captive.getPersistentData().remove(KEY);
        if (captive.level() instanceof ServerLevel nest) {
            // Unforces the chunks within 6 blocks of where the captive stands rather than around a
            // stored room centre, because the tag does not record which room was used.
            forceRoom(nest, captive.blockPosition(), false);
        }
        var chariot = chariot(server, tag);
        if (chariot instanceof MedbChariotEntity c && c.isAlive()) {
            // The captive is placed 4 blocks behind the chariot's facing, and the chariot is then
            // told via captiveDone(). This only happens when the chariot is loaded and alive.
            RealityMarbleManager.teleport(captive, (ServerLevel) c.level(), c.position().add(c.getLookAngle().scale(-4.0)), captive.getYRot(), 0.0f);
            c.captiveDone();
        } else {
            // A dimension that no longer exists falls back to the overworld, at the stored
            // coordinates.
            var home = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dim"))));
            RealityMarbleManager.teleport(captive, home == null ? server.overworld() : home,
                    new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z")), captive.getYRot(), 0.0f);
        }
    }

    private static void forceRoom(final ServerLevel nest, final BlockPos c, final boolean on) {
        // Subtraction binds before >>, so each bound is the block coordinate ±6 floored to a
        // chunk. The arithmetic shift floors negatives too: room 0 spans chunks -1 to 0 on x and
        // 1023 to 1024 on z.
        for (var x = c.getX() - R - 1 >> 4; x <= c.getX() + R + 1 >> 4; x++) {
            for (var z = c.getZ() - R - 1 >> 4; z <= c.getZ() + R + 1 >> 4; z++) {
                nest.setChunkForced(x, z, on);
            }
        }
    }

    /**
     * Server tick at which the one-shot sweep runs; -1 means no sweep is pending.
     */
    private static int sweepAt = -1;
    /**
     * Player persistent-data key holding the return point saved by visit() and read by leave().
     */
    private static final String VISIT = "fate_medb_nest_visit";

    /**
     * On server start every room is force-loaded so captives left over from before keep ticking and
     * get released; about five seconds later the empty rooms are no longer force-loaded.
     */
    @SubscribeEvent
    public static void onServerStarted(final ServerStartedEvent event) {
        var nest = event.getServer().getLevel(RealityMarble.DIMENSION);
        if (nest == null) {
            return;
        }
        for (var i = 0; i < ROOMS; i++) {
            forceRoom(nest, room(i), true);
        }
        // 100 ticks is the five seconds at the normal 20 ticks per second.
        sweepAt = event.getServer().getTickCount() + 100;
    }

    /** Five seconds in, the rooms without captives are no longer force-loaded. */
    @SubscribeEvent
    public static void onServerTick(final ServerTickEvent.Post event) {
        if (sweepAt < 0 || event.getServer().getTickCount() < sweepAt) {
            return;
        }
        // The pending mark is cleared before anything else, so the sweep runs only once per server
        // start even when the marble level is missing.
        sweepAt = -1;
        var nest = event.getServer().getLevel(RealityMarble.DIMENSION);
        if (nest == null) {
            return;
        }
        for (var i = 0; i < ROOMS; i++) {
            var c = room(i);
            // The search box is the centre block grown by 7 horizontally and 8 vertically, which
            // encloses the whole room with its shell. Rooms still holding a tagged entity stay
            // forced until that captive's own release or death unforces them.
            var held = !nest.getEntitiesOfClass(LivingEntity.class,
                    new AABB(c).inflate(R + 2, R + 3, R + 2),
                    e -> e.getPersistentData().contains(KEY)).isEmpty();
            if (!held) {
                forceRoom(nest, c, false);
            }
        }
    }

    /**
     * No Chariot UUID, as with command captures, gives null, so callers take the return-to-origin
     * route.
     */
    private static Entity chariot(final MinecraftServer server, final CompoundTag tag) {
        return tag.hasUUID("Chariot") ? find(server, tag.getUUID("Chariot")) : null;
    }

    /**
     * Online players are checked first by UUID; otherwise every loaded level is searched in turn,
     * and null comes back when the entity is not loaded anywhere.
     */
    private static Entity find(final MinecraftServer server, final UUID id) {
        var player = server.getPlayerList().getPlayer(id);
        if (player != null) {
            return player;
        }
        for (var level : server.getAllLevels()) {
            var entity = level.getEntity(id);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Moves something out of the marble: onto the chariot when it is alive, otherwise back to where
     * the captive was taken (the overworld if that dimension is gone).
     */
    private static void outside(final MinecraftServer server, final CompoundTag tag, final Entity thing) {
        var chariot = chariot(server, tag);
        if (chariot != null && chariot.isAlive()) {
            // Things are dropped half a block above the chariot's position, unlike captives, which
            // land behind it.
            RealityMarbleManager.teleport(thing, (ServerLevel) chariot.level(), chariot.position().add(0, 0.5, 0), 0, 0);
        } else {
            var home = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dim"))));
            RealityMarbleManager.teleport(thing, home == null ? server.overworld() : home,
                    new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z")), 0, 0);
        }
    }

    /** A captive dying: their room is unforced and the chariot is told the captive is done. */
    @SubscribeEvent
    public static void onDeath(final LivingDeathEvent event) {
        var captive = event.getEntity();
        // onDeath does not remove the tag, so onDrops and onExperience, which come later, can
        // still read the captive's origin and chariot.
        if (!(captive.level() instanceof ServerLevel level) || !captive.getPersistentData().contains(KEY)) {
            return;
        }
        if (level.dimension() == RealityMarble.DIMENSION) {
            forceRoom(level, captive.blockPosition(), false);
        }
        var chariot = chariot(level.getServer(), captive.getPersistentData().getCompound(KEY));
        // The chariot is told the captive is done whenever it is loaded, alive or not.
        if (chariot instanceof MedbChariotEntity c) {
            c.captiveDone();
        }
    }

    /**
     * A captive's drops are moved out of the marble, beside the chariot or back where the captive
     * was taken.
     */
    @SubscribeEvent
    public static void onDrops(final LivingDropsEvent event) {
        var captive = event.getEntity();
        if (!(captive.level() instanceof ServerLevel level) || !captive.getPersistentData().contains(KEY)) {
            return;
        }
        var tag = captive.getPersistentData().getCompound(KEY);
        for (var drop : event.getDrops()) {
            // Each drop is added to the captive's level before being moved out. The event is then
            // cancelled so the drops are not also spawned inside the marble.
            level.addFreshEntity(drop);
            outside(level.getServer(), tag, drop);
        }
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onExperience(final LivingExperienceDropEvent event) {
        var captive = event.getEntity();
        // No orb is made when the captive drops no experience.
        if (!(captive.level() instanceof ServerLevel level) || !captive.getPersistentData().contains(KEY) || event.getDroppedExperience() <= 0) {
            return;
        }
        // The whole dropped amount goes into a single orb, which is moved out like the item drops;
        // cancelling the event keeps the default orbs from appearing.
        var orb = new ExperienceOrb(level, captive.getX(), captive.getY(), captive.getZ(), event.getDroppedExperience());
        level.addFreshEntity(orb);
        outside(level.getServer(), captive.getPersistentData().getCompound(KEY), orb);
        event.setCanceled(true);
    }

    /**
     * {@code /medbnest} admin command: capture targets into nest rooms for a chosen time, show the
     * status, release everyone, and visit or leave a room.
     */
    @SubscribeEvent
    public static void onRegisterCommands(final RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("medbnest")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("capture")
                        .then(Commands.argument("targets", EntityArgument.entities())
                                .executes(ctx -> captureCommand(ctx.getSource(), EntityArgument.getEntities(ctx, "targets"), HOLD_SECONDS))
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 600))
                                        .executes(ctx -> captureCommand(ctx.getSource(), EntityArgument.getEntities(ctx, "targets"),
                                                IntegerArgumentType.getInteger(ctx, "seconds"))))))
                .then(Commands.literal("status").executes(ctx -> status(ctx.getSource())))
                .then(Commands.literal("release").executes(ctx -> releaseAll(ctx.getSource())))
                .then(Commands.literal("visit")
                        .executes(ctx -> visit(ctx.getSource(), 0))
                        .then(Commands.argument("room", IntegerArgumentType.integer(0, ROOMS - 1))
                                .executes(ctx -> visit(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "room")))))
                .then(Commands.literal("leave").executes(ctx -> leave(ctx.getSource()))));
    }

    private static int captureCommand(final CommandSourceStack source, final Collection<? extends Entity> targets, final int seconds) {
        int n = 0;
        for (Entity e : targets) {
            // Non-living entities and those not on a server level are skipped silently, so the
            // count reports only actual captures.
            if (!(e instanceof LivingEntity target) || !(target.level() instanceof ServerLevel from)) {
                continue;
            }
            // Without a living command source, the target stands in as its own Medb, so drain
            // damage is credited to the target itself.
            LivingEntity medb = source.getEntity() instanceof LivingEntity l ? l : target;
            var id = target.getUUID();
            if (capture(from, medb, target, null)) {
                // capture() uses the fixed 10 s window; override with the requested timer.
                Entity inside = find(source.getServer(), id);
                if (inside != null) {
                    // The tag is looked up again through find() by UUID after the move, and only
                    // the Until value is replaced; seconds * 20L is long arithmetic, so 600
                    // seconds gives 12000 ticks.
                    inside.getPersistentData().getCompound(KEY).putLong("Until",
                            source.getServer().overworld().getGameTime() + seconds * 20L);
                }
                n++;
            } else {
                source.sendFailure(Component.literal(target.getName().getString()
                        + ": can't be taken (already inside, or in the marble dimension)"));
            }
        }
        final int count = n;
        source.sendSuccess(() -> Component.literal("Taken into the nest: " + count + " for " + seconds + " s"), true);
        return n;
    }

    /** Living captives currently loaded in the marble dimension. */
    private static List<LivingEntity> captives(final MinecraftServer server) {
        // Returns an empty list when the marble level does not exist; only loaded, living, tagged
        // entities are included, so captives in unloaded rooms are missed.
        var nest = server.getLevel(RealityMarble.DIMENSION);
        var list = new ArrayList<LivingEntity>();
        if (nest == null) {
            return list;
        }
        for (var e : nest.getAllEntities()) {
            if (e instanceof LivingEntity l && l.isAlive() && l.getPersistentData().contains(KEY)) {
                list.add(l);
            }
        }
        return list;
    }

    /**
     * How many captives are inside, how much time each has left, and whether the chunk each stands
     * in is force-loaded.
     */
    private static int status(final CommandSourceStack source) {
        var server = source.getServer();
        var nest = server.getLevel(RealityMarble.DIMENSION);
        if (nest == null) {
            source.sendFailure(Component.literal("No reality marble dimension"));
            return 0;
        }
        var list = captives(server);
        var now = server.overworld().getGameTime();
        // Counts every forced chunk in the marble dimension, not only those of occupied rooms.
        int forced = nest.getForcedChunks().size();
        source.sendSuccess(() -> Component.literal("Captives in loaded rooms: " + list.size()
                + " | forced chunks in the marble dimension: " + forced), false);
        for (var c : list) {
            var tag = c.getPersistentData().getCompound(KEY);
            // Remaining ticks are clamped at zero and then cut down to whole seconds: 150 ticks
            // left shows as 7 s.
            long left = Math.max(0, tag.getLong("Until") - now) / 20;
            boolean chunk = nest.getForcedChunks().contains(ChunkPos.asLong(c.blockPosition()));
            var line = String.format("- %s  %.0f/%.0f HP  %d s left  at %d %d %d  chunk forced: %s",
                    c.getName().getString(), c.getHealth(), c.getMaxHealth(), left,
                    c.getBlockX(), c.getBlockY(), c.getBlockZ(), chunk);
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return list.size();
    }

    /** Frees everybody still inside and lets go of every pooled room at once, busy or empty. */
    private static int releaseAll(final CommandSourceStack source) {
        var server = source.getServer();
        var nest = server.getLevel(RealityMarble.DIMENSION);
        // First: force-load every room so the captives in them can be found.
        if (nest != null) {
            // Releasing a captive also unforces the chunks around it, and the final loop unforces
            // every room, so no room stays forced after this command.
            for (var i = 0; i < ROOMS; i++) {
                forceRoom(nest, room(i), true);
            }
        }
        var list = captives(server);
        for (var c : list) {
            release(server, c, c.getPersistentData().getCompound(KEY));
        }
        // Then drop every pooled room - including the ones that held nobody.
        if (nest != null) {
            for (var i = 0; i < ROOMS; i++) {
                forceRoom(nest, room(i), false);
            }
        }
        source.sendSuccess(() -> Component.literal("Released " + list.size() + " captive(s)"), true);
        return list.size();
    }

    /** Walks into a nest room to look at it; {@code /medbnest leave} comes straight back. */
    private static int visit(final CommandSourceStack source, final int index) throws CommandSyntaxException {
        var player = source.getPlayerOrException();
        var nest = source.getServer().getLevel(RealityMarble.DIMENSION);
        if (nest == null) {
            return 0;
        }
        // A return point is saved only when entering from outside, so hopping between rooms keeps
        // the original way back.
        if (player.level() != nest) {
            var back = new CompoundTag();
            back.putString("Dim", player.level().dimension().location().toString());
            back.putDouble("X", player.getX());
            back.putDouble("Y", player.getY());
            back.putDouble("Z", player.getZ());
            player.getPersistentData().put(VISIT, back);
        }
        var center = room(index);
        // The room is rebuilt on every visit, including one that holds a captive.
        build(nest, center); // make sure there is something to stand in
        RealityMarbleManager.teleport(player, nest, Vec3.atBottomCenterOf(center.above()), player.getYRot(), 0f);
        source.sendSuccess(() -> Component.literal("Visiting nest room " + index + " - /medbnest leave to go back"), false);
        return 1;
    }

    private static int leave(final CommandSourceStack source) throws CommandSyntaxException {
        var player = source.getPlayerOrException();
        // Without a saved return point this reads an empty compound, so leave still works: it
        // falls back to the overworld and its shared spawn.
        var back = player.getPersistentData().getCompound(VISIT);
        player.getPersistentData().remove(VISIT);
        var home = back.contains("Dim") ? source.getServer().getLevel(ResourceKey.create(
                Registries.DIMENSION, ResourceLocation.parse(back.getString("Dim")))) : null;
        if (home == null) {
            home = source.getServer().overworld();
        }
        Vec3 pos = back.contains("X")
                ? new Vec3(back.getDouble("X"), back.getDouble("Y"), back.getDouble("Z"))
                : Vec3.atBottomCenterOf(home.getSharedSpawnPos());
        RealityMarbleManager.teleport(player, home, pos, player.getYRot(), 0f);
        return 1;
    }
}
