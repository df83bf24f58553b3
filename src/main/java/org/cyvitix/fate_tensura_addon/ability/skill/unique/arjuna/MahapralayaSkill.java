/*
 * Channels a held-key cast that removes every living entity of one randomly chosen aggressive
 * entity type from all loaded levels, then restores the players who were alive from snapshots a
 * few seconds later. onHeld runs the channel using a per-instance flag and a stored target in the
 * skill tag, and onRelease aborts a channel that has not finished. destroy records player
 * snapshots, removes the targets, updates the persistent MahapralayaData and queues a Remaking in
 * a static list, which is processed only when tick is called with the same server. When no
 * aggressive type remains and the config allows it, the queued remaking sends everyone to the
 * Nothingness dimension instead of restoring them.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna.ArjunaSkill;
import org.cyvitix.fate_tensura_addon.config.race.ArjunaConfig;
import org.cyvitix.fate_tensura_addon.event.ArjunaEvents;
import org.cyvitix.fate_tensura_addon.network.MahapralayaFxPayload;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.joml.Vector3f;

/**
 * <b>Mahāpralaya</b> — Arjuna's finisher. The skill picks a random remaining
 * aggressive mob kind as its target.
 *
 * <ul>
 *   <li><b>Cast</b> — channels 272 ticks. On completion <b>every living
 *       entity</b> of the target kind is removed in one instant and the kind
 *       is marked passive.</li>
 *
 *   <li><b>Escalation</b> — the cost falls 15% per cycle (floor 200k);
 *       cooldown 30 s, halved with Mastery.</li>
 *
 *   <li><b>Remaking</b> — shortly after the destruction, every player is
 *       restored to the position, inventory, health, food and experience they
 *       had when it happened.</li>
 *
 *   <li><b>Endgame</b> — if the world may end and no aggressive kind is left,
 *       everyone is instead warped to the <b>Nothingness</b> dimension and the
 *       skill can no longer be cast.</li>
 * </ul>
 */
public class MahapralayaSkill extends ArjunaSkill {

    /**
     * Channel length in ticks; the cast fires on the hold tick that reaches this value, about 13.6
     * seconds at 20 ticks per second.
     */
    public static final int CHANNEL_TICKS = 272;

    /** Cost before the per-cycle discount, and its lower bound. */
    public static final double BASE_COST = 1_000_000;
    public static final double MIN_COST = 200_000;

    /**
     * Multiplier applied once per completed cycle in cost; for example, after two cycles the cost
     * is 1,000,000 × 0.85² = 722,500.
     */
    public static final double DISCOUNT = 0.85;

    /**
     * Delay in ticks between the destruction and the remaking, 3.5 seconds at 20 ticks per second.
     */
    public static final int REMAKE_TICKS = 70;

    /**
     * 600 ticks; onHeld halves it to 300 once the instance is mastered.
     */
    public static final int COOLDOWN = 20 * 30;

    /**
     * Target level for the endgame; if the server has no level under this key, sendToNothingness
     * does nothing.
     */
    public static final ResourceKey<Level> NOTHINGNESS =
            ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "nothingness"));

    /**
     * Tag key holding the chosen target type as a resource location string, from the first hold
     * tick until the completion tick.
     */
    private static final String TYPE = "MahapralayaType";
    /**
     * Tag key for the channel state: true means no channel is running (idle, refused, finished or
     * aborted), and false means a channel is in progress.
     */
    private static final String DONE = "MahapralayaDone";

    public MahapralayaSkill() {
        super("mahapralaya", Skill.SkillType.UNIQUE);
    }

    /**
     * Worked numbers: 0 cycles gives 1,000,000, 9 cycles about 231,617, and 10 cycles about
     * 196,874, which the floor raises to 200,000; from the tenth cycle on the cost stays at
     * MIN_COST.
     */
    public static double cost(MinecraftServer server) {
        double electronically = BASE_COST
                * Math.pow(DISCOUNT, MahapralayaData.get(server).cycles());
        return Math.max(MIN_COST, electronically);
    }

    /**
     * A missing config counts as permission to end the world.
     */
    public static boolean canEndWorld() {
        ArjunaConfig config = ConfigRegistry.getConfig(ArjunaConfig.class);
        return config == null || config.mahapralayaCanEndWorld;
    }

    // —— cast —————————————————————————————————————————————————————————————

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity,
                          int heldTicks, int mode) {
        // Runs only on the server; returning true on the client keeps the hold going without doing
        // any work there.
        if (!(entity.level() instanceof ServerLevel level)) return true;
        CompoundTag tag = instance.getOrCreateTag();
        MinecraftServer server = level.getServer();

        // The first hold tick validates and starts the cast; later ticks continue it only if this
        // start cleared DONE.
        if (heldTicks == 0) {
            // Set before the checks so any early return below leaves the channel marked as not
            // running, and every later tick of this hold stops at the DONE check.
            tag.putBoolean(DONE, true);

            // ——— start ———
            if (instance.onCoolDown(mode)) {
                message(entity, "fate_tensura_addon.skill.mahapralaya.cooldown",
                        ChatFormatting.GRAY); return true;
            }
            // Once the endgame has been recorded in the persistent data, every cast is refused
            // here.
            if (MahapralayaData.get(server).isNothingness()) {
                message(entity, "fate_tensura_addon.skill.mahapralaya.nothing_left",
                        ChatFormatting.DARK_PURPLE); return true;
            }

            List<ResourceLocation> left = aggressiveKinds(server);
            if (left.isEmpty()) {
                message(entity, "fate_tensura_addon.skill.mahapralaya.no_evil",
                        ChatFormatting.GRAY); return true;
            }
            // pick a random remaining aggressive kind
            ResourceLocation type = left.get(level.random.nextInt(left.size()));
            // The target is fixed at start and read back on the completion tick, so the kind
            // chosen here is the one erased.
            tag.putString(TYPE, type.toString());
            // Only now, with all checks passed, is the channel marked as running.
            tag.putBoolean(DONE, false);

            // Falls back to the raw id text when the id has no registered entity type.
            Component kind = BuiltInRegistries.ENTITY_TYPE.getOptional(type)
                    .map(t -> t.getDescription())
                    .orElse(Component.literal(type.toString()));
            // The announced cost is truncated to an int for the message.
            message(entity, "fate_tensura_addon.skill.mahapralaya.channel",
                    ChatFormatting.LIGHT_PURPLE, kind, (int) cost(server));

            // warn the caster when this cast can end the world
            if (canEndWorld() && left.size() == 1
                    && entity instanceof Player player) {
                // Shown when the chosen kind is the only one left and the world may end, since a
                // successful completion will then trigger the endgame.
                player.displayClientMessage(
                        Component.translatable("fate_tensura_addon.skill.mahapralaya.last_warning")
                                .withStyle(ChatFormatting.DARK_RED), false);
            }

            // the chant — everyone within hearing knows the rite has begun
            level.playSound(null, entity.blockPosition(),
                    AllSounds.MAHAPRALAYA_VOICE.get(), SoundSource.PLAYERS, 2.5F, 1.0F);
        }

        // Stops refused casts, finished casts and released channels from running the channel
        // effects.
        if (tag.getBoolean(DONE)) return true;

        // Runs from 0 to 1 over the channel; for example, 136 ticks gives 0.5.
        float progress = heldTicks / (float) CHANNEL_TICKS;
        ArjunaEvents.channelling(entity);

        // Sent to every player in the caster's level, once every 10 ticks.
        if (heldTicks % 10 == 0) {
            for (ServerPlayer p : level.players())
                PacketDistributor.sendToPlayer(p,
                        new MahapralayaFxPayload(0, 14, progress));
        }
        // swirling orbs widening with progress
        for (int i = 0; i < ORB_COLOURS.length; i++) {
            // The five orbs sit 2π/5 radians (72°) apart and all rotate 0.08 radians per tick.
            double a = heldTicks * 0.08 + i * ((float) Math.PI * 2.0F) / ORB_COLOURS.length;
            // The ring widens from 1.5 blocks at the start to 5.0 blocks at completion; halfway
            // through it is 3.25.
            double r = 1.5 + 3.5 * progress;
            level.sendParticles(new DustParticleOptions(ORB_COLOURS[i], 2.5F),
                    entity.getX() + r * Math.cos(a), entity.getY(0.6) + Math.sin(a * 2) * 0.6,
                    entity.getZ() + r * Math.sin(a), 2, 0.1, 0.1, 0.1, 0.0);
        }
        level.sendParticles(ParticleTypes.PORTAL, entity.getX(), entity.getY(0.5), entity.getZ(),
                6, 2.0, 2.0, 2.0, 0.5);
        // The horizontal spread of this burst grows with progress, from zero at the start to 6
        // blocks at completion.
        if (heldTicks % 5 == 0)
            level.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY() + 3,
                    entity.getZ(), 8, 6.0F * progress, 3.0, 6.0F * progress, 0.05);

        // Runs once, because DONE is set first and the next tick returns early at the DONE check
        // whatever happens below.
        if (heldTicks >= CHANNEL_TICKS) {
            tag.putBoolean(DONE, true);
            // If the caster lacks the current cost, the cast ends without destruction, cooldown or
            // mastery.
            if (EnergyHelper.isOutOfEnergy(entity, 0, cost(server))) return true;
            ResourceLocation type = ResourceLocation.tryParse(tag.getString(TYPE));
            // A stored string that does not parse as a resource location ends the cast without
            // effect.
            if (type == null) return true;
            destroy(server, entity, type);
            // Cooldown and mastery are applied only after a destruction has run.
            instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN / 2 : COOLDOWN, mode);
            instance.addMasteryPoint(entity);
            instance.markDirty();
        }
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity,
                          int heldTicks, int keyNumber, int mode) {
        // A channel still running when the key is released is aborted, and the chant is cut off
        // for nearby players.
        if (!instance.getOrCreateTag().getBoolean(DONE)) {
            message(entity, "fate_tensura_addon.skill.mahapralaya.broken", ChatFormatting.GRAY);
            stopChant(entity);
        }
        // Always leaves the flag set, so the next press starts fresh at heldTicks 0.
        instance.getOrCreateTag().putBoolean(DONE, true);
    }

    // —— extinction target helpers ————————————————————————————————————————

    /** Aggressive living kinds that remain on this server and are not passive. */
    public static List<ResourceLocation> aggressiveKinds(MinecraftServer server) {
        // Rebuilt on each call by scanning the whole entity type registry, excluding ids already
        // made passive.
        MahapralayaData data = MahapralayaData.get(server);
        List<ResourceLocation> left = new ArrayList<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (!data.passive().contains(id) && attacksFirst(server, type)) left.add(id);
        }
        return left;
    }

    /** Cache entity-natural behaviour rather than probing on every cast. */
    private static final Map<EntityType<?>, Boolean> ATTACKS_FIRST = new ConcurrentHashMap<>();

    /**
     * Determine whether a living type is naturally aggressive by probing an
     * instance of it, instead of hard-coding a mob list.
     * Neutral mobs are excluded.
     */
    public static boolean attacksFirst(MinecraftServer server, EntityType<?> type) {
        // Players and MISC category types are rejected before the cache, so they are never probed.
        if (type == EntityType.PLAYER || type.getCategory() == MobCategory.MISC) return false;
        // Each type is probed at most once and the answer kept in ATTACKS_FIRST, including false
        // answers from failed probes.
        return ATTACKS_FIRST.computeIfAbsent(type, t -> {
            // the probe is created in the overworld only to inspect its class, then discarded
            try {
                // A null result from create counts as not aggressive.
                Entity probe = t.create(server.overworld());
                if (probe == null) return false;
                // A type qualifies only if its instance is a Mob and an Enemy but not a
                // NeutralMob.
                boolean hostile = probe instanceof Mob && probe instanceof Enemy
                        && !(probe instanceof NeutralMob);
                probe.discard();
                return hostile;
            } catch (Throwable ignored) {
                // a mob whose constructor fails is not treated as a target
                return false;
            }
        });
    }

    /** Stops the chant for players within 64 blocks of the caster. */
    private static void stopChant(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // The stop packet targets the chant sound by id within the PLAYERS source, matching how
        // onHeld played it.
        ClientboundStopSoundPacket packet = new ClientboundStopSoundPacket(
                AllSounds.MAHAPRALAYA_VOICE.getId(), SoundSource.PLAYERS);
        for (ServerPlayer player : level.players()) {
            // Only players in the caster's level closer than 64 blocks are sent the stop packet.
            if (player.distanceTo(entity) < 64f) player.connection.send(packet);
        }
    }

    // —— the destruction ——————————————————————————————————————————————————

    private static void destroy(MinecraftServer server, LivingEntity caster, ResourceLocation type) {
        // remember everyone, to send back after remaking
        List<Snapshot> snapshots = new ArrayList<>();
        // Only players alive at this moment get a snapshot, so dead players are not restored
        // later.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (!p.isAlive()) continue;
            // The snapshot holds exactly what remake writes back: location, view angles,
            // inventory, health, food, saturation and experience.
            snapshots.add(new Snapshot(p.getUUID(), p.level().dimension(), p.position(),
                    p.getYRot(), p.getXRot(),
                    p.getInventory().save(new ListTag()), p.getHealth(),
                    p.getFoodData().getFoodLevel(), p.getFoodData().getSaturationLevel(),
                    p.experienceLevel, p.experienceProgress));
            // Every snapshotted player also gets the destruction effect and sound where they
            // stand.
            PacketDistributor.sendToPlayer(p,
                    new MahapralayaFxPayload(1, 90, 1f));
            p.level().playSound(null, p.blockPosition(),
                    AllSounds.MAHAPRALAYA_DESTRUCTION.get(), SoundSource.MASTER, 1.5F, 1.0F);
        }

        int erased = 0;
        for (ServerLevel level : server.getAllLevels()) {
            // Matches are collected first and discarded in a second loop, so entities are not
            // removed while getAllEntities is being iterated.
            List<Entity> doomed = new ArrayList<>();
            for (Entity entity : level.getAllEntities()) {
                // Player entities are never removed here, even when the id matches.
                if (entity instanceof LivingEntity && !(entity instanceof Player)
                        && type.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())))
                    doomed.add(entity);
            }
            for (Entity entity : doomed) {
                level.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY(0.5),
                        entity.getZ(), 15, 0.3, 0.5, 0.3, 0.05);
                entity.discard(); // no drops, no corpse — a clean extinction
                erased++;
            }
        }

        // Order matters: the kind is made passive before aggressiveKinds runs below, so the kind
        // just erased no longer counts when deciding the endgame.
        MahapralayaData data = MahapralayaData.get(server);
        data.makePassive(type);
        data.addCycle();

        // is that the last? then the world ends
        boolean end = canEndWorld() && aggressiveKinds(server).isEmpty();

        // The due tick is the current server tick plus 70; a cast finishing at tick 1000 is remade
        // once tick runs at tick 1070 or later.
        REMAKING.add(new Remaking(server, server.getTickCount() + REMAKE_TICKS, snapshots, type, end));

        // The caster sees how many entities were erased across all levels.
        if (caster instanceof Player player)
            player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.skill.mahapralaya.erased", erased)
                            .withStyle(ChatFormatting.LIGHT_PURPLE), false);
    }

    /**
     * Per-player record taken just before the destruction; the inventory is kept as the ListTag
     * written by Inventory.save.
     */
    private record Snapshot(UUID player, ResourceKey<Level> dimension, Vec3 pos,
                            float yRot, float xRot, ListTag inventory, float health,
                            int food, float saturation, int xpLevel, float xpProgress) {}

    /**
     * A pending remaking: server ties it to one server, at is the tick when it becomes due, and
     * end chooses Nothingness over restoration.
     */
    private record Remaking(MinecraftServer server, int at, List<Snapshot> snapshots,
                            ResourceLocation type, boolean end) {}

    /**
     * Shared by all servers in this JVM and filled only by destroy; entries leave it only through
     * tick.
     */
    private static final List<Remaking> REMAKING = new ArrayList<>();

    /** Runs the pending remakings of this server that are due. */
    public static void tick(MinecraftServer server) {
        // Quick exit for the common case with nothing pending.
        if (REMAKING.isEmpty()) return;
        int now = server.getTickCount();
        // Entries of other servers and entries not yet due are kept; due ones run remake and are
        // removed in the same pass.
        REMAKING.removeIf(r -> {
            if (r.server != server || now < r.at) return false;
            remake(server, r);
            return true;
        });
    }

    private static void remake(MinecraftServer server, Remaking r) {
        Component kind = BuiltInRegistries.ENTITY_TYPE.getOptional(r.type)
                .map(t -> t.getDescription())
                .orElse(Component.literal(r.type.toString()));

        // the final extinction — send everyone to the Nothingness dimension
        if (r.end) {
            // Recorded before moving players, so the persistent data refuses further casts.
            MahapralayaData.get(server).endInNothingness();
            // Only players online at this moment are moved; the snapshots are ignored in this
            // branch.
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                sendToNothingness(p);
                p.sendSystemMessage(Component.translatable(
                        "fate_tensura_addon.skill.mahapralaya.nothingness")
                        .withStyle(ChatFormatting.DARK_PURPLE));
            }
            return;
        }

        // remade — everyone comes back
        for (Snapshot s : r.snapshots) {
            ServerPlayer p = server.getPlayerList().getPlayer(s.player);
            ServerLevel level = server.getLevel(s.dimension);
            // Players who have left the server, have died since, or whose saved level is gone are
            // skipped.
            if (p == null || level == null || !p.isAlive()) continue;
            // The player is teleported first, then the inventory is replaced with the saved tag.
            p.teleportTo(level, s.pos.x, s.pos.y, s.pos.z, s.yRot, s.xRot);
            p.getInventory().load(s.inventory);
            // Health is capped by the current maximum in case it dropped since the snapshot.
            p.setHealth(Math.min(p.getMaxHealth(), s.health));
            p.getFoodData().setFoodLevel(s.food);
            p.getFoodData().setSaturation(s.saturation);
            p.experienceLevel = s.xpLevel;
            p.experienceProgress = s.xpProgress;
            // Pushes the reloaded inventory contents to the client.
            p.inventoryMenu.broadcastChanges();
        }

        // All online players get the remade message, including those with no snapshot.
        for (ServerPlayer p : server.getPlayerList().getPlayers())
            p.sendSystemMessage(Component.translatable(
                    "fate_tensura_addon.skill.mahapralaya.remade", kind)
                    .withStyle(ChatFormatting.AQUA));
    }

    /** Send the player to a small island in the Nothingness dimension. */
    public static void sendToNothingness(ServerPlayer player) {
        ServerLevel voidLevel = player.server.getLevel(NOTHINGNESS);
        if (voidLevel == null) return;
        // Island centre; the player lands at 0.5, 65, 0.5, the middle of the top face of this
        // block.
        BlockPos centre = new BlockPos(0, 64, 0);
        // a small island, built once
        if (voidLevel.getBlockState(centre).isAir()) {
            for (int x = -8; x <= 8; x++)
                for (int z = -8; z <= 8; z++)
                    voidLevel.setBlockAndUpdate(centre.offset(x, 0, z),
                            Blocks.WHITE_CONCRETE.defaultBlockState());
        }
        player.teleportTo(voidLevel, 0.5, 65, 0.5, player.getYRot(), player.getXRot());
        // set the respawn here too
        player.setRespawnPosition(NOTHINGNESS, centre.above(), 0f, true, false);
    }

    /**
     * One colour per orb; the orb loop in onHeld uses this array's length for both the count and
     * the spacing.
     */
    private static final Vector3f[] ORB_COLOURS = {
            new Vector3f(0.35f, 0.9f, 1.0f),
            new Vector3f(0.4f, 1.0f, 0.4f),
            new Vector3f(1.0f, 0.5f, 0.85f),
            new Vector3f(0.6f, 0.4f, 1.0f),
            new Vector3f(1.0f, 0.85f, 0.3f),
    };
}
