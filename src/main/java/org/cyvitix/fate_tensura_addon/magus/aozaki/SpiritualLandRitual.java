/*
 * Runs the timed ritual that claims a spiritual land, keeping one state record per player in a
 * static map. start registers the record, boss bar and ground circle. Each tick call advances one
 * player's ritual: it checks death, dimension and leash distance, draws inflowing light, sends
 * spirit waves, retargets spirits, and finally hands off to complete, which claims the land.
 * cancel, forget and complete each remove the record before calling end, which clears the boss bar
 * and discards any spirits still loaded.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.magus.MagusProgress;
import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;
import org.cyvitix.fate_tensura_addon.network.RitualCirclePayloads;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * 霊地獲得の儀式。
 *
 * <p>霊地の中心で儀式を始め、規定時間を耐え抜くと土地を受け取れる。儀式の間は
 * 一定間隔で精霊が送り込まれ、術者を狙う。
 *
 * <p>中心から離れすぎる ・ 死ぬ ・ オーバーワールドを出る、いずれも儀式の破綻である。
 */
public final class SpiritualLandRitual {

    /** 儀式時間: 120秒。 */
    public static final int DURATION = 2400;
    /** 精霊を送り込む間隔: 15秒。 */
    public static final int WAVE = 300;
    /** 中心からこれ以上離れれば儀式は破綻する。 */
    public static final double LEASH = 16.0;
    /** 儀式を始められる中心からの水平距離。 */
    public static final double HEART_RANGE = 6.0;
    /** 儀式で呼ばれた精霊の印。 */
    private static final String SPIRIT_TAG = "fate_land_spirit";

    /**
     * Active rituals keyed by player UUID, so each player has at most one; active() is just a
     * presence test on this map.
     */
    private static final Map<UUID, Ritual> RITUALS = new ConcurrentHashMap<>();

    /**
     * Mutable per-ritual state: ticks counts tick calls since start, wave counts waves sent, and
     * spirits holds the UUIDs of summoned mobs, pruned of dead or unloaded ones at the start of
     * each wave.
     */
    private static final class Ritual {
        SpiritualLands.Land land;
        BlockPos heart;
        int ticks;
        int wave;
        int strong; // 呼ばれた精鋭の数
        final List<UUID> spirits = new ArrayList<>();
        ServerBossEvent bar;
    }

    private SpiritualLandRitual() {}

    public static boolean active(ServerPlayer player) {
        return RITUALS.containsKey(player.getUUID());
    }

    // ================ 開始 ================

    public static void start(ServerPlayer player, SpiritualLands.Land land, BlockPos heart) {
        // Eligibility is not checked here; the caller decides whether the land may be claimed and
        // the player is close enough to its heart.
        var ritual = new Ritual();
        ritual.land = land;
        ritual.heart = heart;
        // NOTCHED_10 draws the bar in ten segments; progress starts at 0 and tick raises it to 1
        // over DURATION ticks.
        ritual.bar = new ServerBossEvent(
                Component.translatable("fate_tensura_addon.spiritual_land.ritual_bar"),
                BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_10);
        ritual.bar.setProgress(0);
        ritual.bar.addPlayer(player);
        RITUALS.put(player.getUUID(), ritual);

        // 中心に儀式の円を描く。
        RitualCirclePayloads.start(player, heart.getX() + 0.5, heart.getY() + 0.05,
                heart.getZ() + 0.5, 6.0F, 0x4DA6FF, DURATION, 0);

        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.spiritual_land.ritual_start")
                .withStyle(ChatFormatting.AQUA), false);
        player.level().playSound(null, heart,
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1f, 0.7f);
    }

    // ================ 中断 ================

    /** 儀式を終わらせ、理由を告げる。 */
    public static void cancel(ServerPlayer player, String reason) {
        // Removing the entry first means a repeated cancel, or a later tick, finds nothing and
        // returns early.
        var ritual = RITUALS.remove(player.getUUID());
        if (ritual == null) return;
        // Spirits are looked up in the overworld, not the player's current level, because cancel
        // is also reached after the player has left the overworld where they were spawned.
        end(player.server.overworld(), ritual);
        RitualCirclePayloads.stop(player, false);
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.spiritual_land." + reason)
                .withStyle(ChatFormatting.RED), false);
        player.level().playSound(null, ritual.heart,
                SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1f, 0.6f);
    }

    /** 告げずに儀式を終わらせる。 */
    public static void forget(ServerPlayer player) {
        // Same teardown as cancel, without the chat message or sound.
        var ritual = RITUALS.remove(player.getUUID());
        if (ritual == null) return;
        end(player.server.overworld(), ritual);
        RitualCirclePayloads.stop(player, false);
    }

    private static void end(ServerLevel level, Ritual ritual) {
        ritual.bar.removeAllPlayers();
        // 残った精霊を消す。
        for (UUID id : ritual.spirits) {
            // getEntity yields null for spirits that are already gone or not loaded; those are
            // skipped.
            Entity entity = level.getEntity(id);
            if (entity != null) entity.discard();
        }
    }

    // ================ ティック ================

    public static void tick(ServerPlayer player) {
        var ritual = RITUALS.get(player.getUUID());
        if (ritual == null) return;
        ServerLevel level = player.serverLevel();
        // This runs before the leash check, so a dead player or one in another dimension gets
        // ritual_failed rather than ritual_left.
        if (!player.isAlive() || level.dimension() != Level.OVERWORLD) {
            cancel(player, "ritual_failed");
            return;
        }
        double dist = Math.sqrt(player.distanceToSqr(Vec3.atBottomCenterOf(ritual.heart)));
        if (dist > LEASH) {
            cancel(player, "ritual_left");
            return;
        }
        // Between 12 and 16 blocks out, an action-bar warning shows once every 20 ticks; ticks is
        // tested here before the increment below.
        if (dist > 12 && ritual.ticks % 20 == 0) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.spiritual_land.ritual_warn")
                    .withStyle(ChatFormatting.RED), true);
        }
        ritual.ticks++;
        // Progress is ticks over DURATION, e.g. 1200 / 2400 = 0.5, clamped so it never exceeds 1.
        ritual.bar.setProgress(Math.min(1f, ritual.ticks / (float) DURATION));

        // 周囲から中心へ流れる光。
        if (ritual.ticks % 10 == 0) circle(level, ritual);

        // ticks is incremented first, so the first wave fires on the first call (ticks 1), then at
        // 301, 601 and so on up to 2101: eight waves before ticks reaches DURATION.
        if (ritual.ticks % WAVE == 1) wave(level, player, ritual);

        // 精霊は術者を追い続ける。
        if (ritual.ticks % 20 == 0) {
            for (UUID id : ritual.spirits) {
                // Every 20 ticks, each living spirit targeting something other than the caster is
                // pointed back at them; dead or unloaded entries are left for the next wave's
                // prune.
                if (level.getEntity(id) instanceof Mob mob && mob.isAlive()
                        && mob.getTarget() != player) {
                    mob.setTarget(player);
                }
            }
        }
        // Reached when ticks hits 2400; complete removes the record, so later calls return early.
        if (ritual.ticks >= DURATION) complete(player, level, ritual);
    }

    private static void complete(ServerPlayer player, ServerLevel level, Ritual ritual) {
        RITUALS.remove(player.getUUID());
        end(level, ritual);
        RitualCirclePayloads.stop(player, true);

        SpiritualLands lands = SpiritualLands.get(level.getServer());
        // Ownership is read again because another player may have claimed the land while this
        // ritual ran; only a non-null owner other than this player blocks the claim.
        if (lands.owner(ritual.land) != null
                && !player.getUUID().equals(lands.owner(ritual.land))) {
            // 儀式の間に誰かに取られた。
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.spiritual_land.taken", lands.ownerName(ritual.land))
                    .withStyle(ChatFormatting.RED), false);
            return;
        }
        // Only after the claim are the land cache refreshed and the caster's progress flag set.
        lands.claim(ritual.land, player.getUUID(), player.getGameProfile().getName());
        AozakiLand.refresh();
        MagusProgress.set(player, "spiritual_land", 1);

        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.spiritual_land.claimed")
                .withStyle(ChatFormatting.GOLD), false);
        level.playSound(null, ritual.heart,
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1f, 1f);
        // 中心から外へ広がる光の輪。
        Vec3 c = Vec3.atBottomCenterOf(ritual.heart);
        // 80 particles on a ring of radius 2; with a count of 0, sendParticles uses the offsets as
        // a direction and the last argument as speed, so each one flies outward along (cos, 0.4,
        // sin).
        for (int k = 0; k < 80; k++) {
            double a = k * Math.PI * 2.0 / 80.0;
            level.sendParticles(glow(1.4F), c.x + Math.cos(a) * 2.0, c.y + 0.2,
                    c.z + Math.sin(a) * 2.0, 0, Math.cos(a), 0.4, Math.sin(a), 0.6);
        }
    }

    // ================ 演出 ================

    private static void circle(ServerLevel level, Ritual ritual) {
        Vec3 c = Vec3.atBottomCenterOf(ritual.heart);
        // f is the fraction of the ritual done, so each burst grows from 2 particles at the start
        // to 5 halfway and 8 at the end.
        float f = ritual.ticks / (float) DURATION;
        int count = 2 + (int) (6 * f);
        for (int k = 0; k < count; k++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            // Particles start 10 to 16 blocks out; with count 0 the offsets act as velocity, e.g.
            // at radius 10 the horizontal speed is 0.5 toward the heart.
            double r = 10 + level.random.nextDouble() * 6;
            double x = c.x + Math.cos(a) * r;
            double z = c.z + Math.sin(a) * r;
            level.sendParticles(glow(0.8F), x, c.y + 0.3, z,
                    0, (c.x - x) * 0.05, 0.03, (c.z - z) * 0.05, 1.0);
        }
    }

    /**
     * Same light-blue soft glow for every ritual effect; only the size varies.
     */
    private static FateColoredParticleOptions glow(float size) {
        return new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(),
                new Vector3f(0.3F, 0.65F, 1.0F), size);
    }

    // ================ 精霊 ================

    /** 波ごとの編成 — 波が進むほど数が増え、5波目からは先頭に精鋭が混じる（儀式あたり2体まで）。 */
    private static void wave(ServerLevel level, ServerPlayer player, Ritual ritual) {
        ritual.wave++;
        // Dead or no-longer-loaded spirits are dropped here so the retargeting loop and cleanup
        // only see live ones.
        ritual.spirits.removeIf(id -> !(level.getEntity(id) instanceof Mob mob) || !mob.isAlive());
        // Spirits per wave grow by one every two waves: waves 1 to 8 give 1, 2, 2, 3, 3, 4, 4, 5.
        int count = 1 + ritual.wave / 2;
        // Null when the land's biome key is not in the registry; both spirit pickers handle null.
        Holder<Biome> biome = level.registryAccess().registryOrThrow(Registries.BIOME)
                .getHolder(ritual.land.biome()).orElse(null);
        for (int i = 0; i < count; i++) {
            // Only the first spawn of a wave can be elite, and only while fewer than two have been
            // sent, so waves 5 and 6 each lead with one and later waves are all weak.
            boolean strong = i == 0 && ritual.wave >= 5 && ritual.strong < 2;
            if (strong) ritual.strong++;
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation
                    .fromNamespaceAndPath("tensura",
                            strong ? strongSpirit(biome) : weakSpirit(level, biome)));
            double a = level.random.nextDouble() * Math.PI * 2;
            // Spawn points are 9 to 14 blocks from the heart at a random angle, inside LEASH but
            // away from the caster standing near the heart.
            double r = 9 + level.random.nextDouble() * 5;
            int x = (int) Math.floor(ritual.heart.getX() + 0.5 + Math.cos(a) * r);
            int z = (int) Math.floor(ritual.heart.getZ() + 0.5 + Math.sin(a) * r);
            // Y comes from the MOTION_BLOCKING_NO_LEAVES heightmap, so spirits appear on the
            // surface rather than inside terrain or tree canopies.
            BlockPos at = new BlockPos(x, level.getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            // spawn can return null; a non-Mob result is discarded because it cannot be given a
            // target or tracked.
            Entity entity = type.spawn(level, at, MobSpawnType.EVENT);
            if (entity instanceof Mob mob) {
                mob.addTag(SPIRIT_TAG);
                mob.setTarget(player);
                ritual.spirits.add(mob.getUUID());
                level.sendParticles(glow(1.0F), mob.getX(), mob.getY() + 1, mob.getZ(),
                        12, 0.4, 0.6, 0.4, 0.05);
            } else if (entity != null) {
                entity.discard();
            }
        }
        // 生まれたばかりの精霊の位置を周囲のプレイヤーに配る。
        List<BlockPos> rising = new ArrayList<>();
        for (UUID id : ritual.spirits) {
            // Spirits younger than 5 ticks are the ones spawned in this wave, so the list is this
            // wave's spawn positions.
            if (level.getEntity(id) instanceof Mob mob && mob.tickCount < 5) {
                rising.add(mob.blockPosition());
            }
        }
        if (!rising.isEmpty()) {
            // A null excluded player means every player within 64 blocks of the heart receives the
            // positions.
            PacketDistributor.sendToPlayersNear(level, null,
                    ritual.heart.getX(), ritual.heart.getY(), ritual.heart.getZ(), 64,
                    new AozakiPayloads.LandWave(rising));
        }
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.spiritual_land.wave", ritual.wave)
                .withStyle(ChatFormatting.DARK_AQUA), true);
    }

    private static final String[] WEAK = {
            "salamander", "beast_gnome", "aqua_frog", "feathered_serpent", "winged_cat"};

    private static String weakSpirit(ServerLevel level, @Nullable Holder<Biome> biome) {
        // With a known biome, 3 times in 4 the spirit follows the biome; otherwise, or with no
        // biome, it is uniform from WEAK.
        if (biome != null && level.random.nextInt(4) != 0) {
            float temp = biome.value().getBaseTemperature();
            // Checks run in order, so heat wins: a savanna or any biome at 1.5 or above gives
            // salamander even if it also matches a later rule.
            if (temp >= 1.5F || biome.is(BiomeTags.IS_BADLANDS) || biome.is(BiomeTags.IS_SAVANNA)) return "salamander";
            if (biome.is(BiomeTags.IS_BEACH) || biome.is(BiomeTags.HAS_CLOSER_WATER_FOG) || temp < 0.15F) return "aqua_frog";
            if (biome.is(BiomeTags.IS_MOUNTAIN) || biome.is(BiomeTags.IS_HILL)) return "feathered_serpent";
            // Biomes matching none of the rules split evenly between the two remaining kinds.
            return level.random.nextBoolean() ? "beast_gnome" : "winged_cat";
        }
        return WEAK[level.random.nextInt(WEAK.length)];
    }

    private static String strongSpirit(@Nullable Holder<Biome> biome) {
        // No biome, or one matching neither the water/cold nor mountain/hill rule, gives
        // war_gnome; water or cold is tested first, so a cold mountain gives undine.
        if (biome == null) return "war_gnome";
        if (biome.is(BiomeTags.IS_BEACH) || biome.is(BiomeTags.HAS_CLOSER_WATER_FOG)
                || biome.value().getBaseTemperature() < 0.15F) return "undine";
        if (biome.is(BiomeTags.IS_MOUNTAIN) || biome.is(BiomeTags.IS_HILL)) return "sylphide";
        return "war_gnome";
    }
}
