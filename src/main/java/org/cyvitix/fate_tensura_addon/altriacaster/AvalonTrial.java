package org.cyvitix.fate_tensura_addon.altriacaster;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.block.altriacaster.SiteOfSelectionBlock;
import org.cyvitix.fate_tensura_addon.race.servant.altriacaster.AltriaCasterRace;
import org.cyvitix.fate_tensura_addon.registry.altriacaster.AltriaCasterItems;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * The Avalon trial. Once Altria Caster has rung every bell she channels a
 * ritual for {@linkplain #RITUAL} ticks, then crosses to her own island in the
 * Avalon dimension. There she must beat the boss; when it falls the Site of
 * Selection rises on the island. Touching it makes her Avalon Altria, and after
 * a short departure she is sent back home. Losing the fight sends her home too.
 */
public final class AvalonTrial {
    private AvalonTrial() {}

    /** Ticks the ritual must be channelled before she crosses. */
    public static final int RITUAL = 600;
    /** Surface height of the island. */
    public static final int SURFACE = 64;
    /** Radius of the lake and of the quartz ring around it. */
    public static final int LAKE = 9;
    public static final int RING = 15;
    /** Distance between the islands of different players. */
    public static final int SPACING = 4000;
    /** Energy the ritual requires. */
    public static final double COST = 100_000.0D;
    /** How far she may move from where the ritual began. */
    public static final double RITUAL_RANGE = 4.0D;

    /** The dimension holding every player's island. */
    public static final ResourceKey<Level> DIMENSION = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "avalon"));

    /** Player-data: where to send her back, her trial stage, and when her
     * departure began. */
    private static final String HOME = "fate_avalon_home";
    private static final String STAGE = "fate_avalon_stage";
    private static final String DEPART_AT = "fate_avalon_depart";
    /** Trial stages, stored in player-data. */
    public static final int FIGHTING = 1;
    public static final int WON = 2;
    public static final int DEPARTING = 3;
    /** Ticks of the departure before she is sent home. */
    public static final int DEPART = 140;
    /** Colours of the bells circling her during the ritual. */
    private static final int[] BELLS = Bells.COLOURS;

    private static final Map<UUID, Vec3> RITUALS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> RITUAL_START = new ConcurrentHashMap<>();

    /** Why the trial is closed to her, or null when it is open. */
    public static Component closed(ServerPlayer player) {
        // Checks run in this order, so only the first reason that applies is shown.
        if (AltriaCasterRace.avalon(player)) return Component.translatable("fate_tensura_addon.avalon.already");
        if (AltriaCasterRace.stage(player) < 4) return Component.translatable("fate_tensura_addon.avalon.needs_last");
        if (!Bells.allRung(player)) return Component.translatable("fate_tensura_addon.avalon.needs_bells");
        if (player.level().dimension() == DIMENSION) return Component.translatable("fate_tensura_addon.avalon.here");
        return null;
    }

    /** Starts the ritual, or stops it if one is already running. */
    public static void begin(ServerPlayer player) {
        // The closure checks run before the toggle, so a running ritual can only be stopped this
        // way while the trial is open.
        Component no = closed(player);
        if (no != null) {
            player.displayClientMessage(no.copy().withStyle(ChatFormatting.GRAY), true);
            return;
        }
        if (RITUALS.containsKey(player.getUUID())) {
            RITUALS.remove(player.getUUID());
            RITUAL_START.remove(player.getUUID());
            player.displayClientMessage(Component.translatable("fate_tensura_addon.avalon.ritual_stopped")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // Creative players skip the energy check.
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0.0, COST)) return;
        RITUALS.put(player.getUUID(), player.position());
        RITUAL_START.put(player.getUUID(), player.level().getGameTime());
        // RITUAL / 20 gives the duration in seconds, 30.
        player.sendSystemMessage(Component.translatable("fate_tensura_addon.avalon.ritual_begin", RITUAL / 20)
                .withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    // ---- each tick: ritual, island, boss ----------------------------------

    public static void tick(ServerPlayer player) {
        // The ritual is ticked before the dimension check, so it progresses wherever she stands.
        ritual(player);
        if (player.level().dimension() != DIMENSION) return;
        // A missing stage reads as 0, meaning no trial.
        CompoundTag data = player.getPersistentData(); int stage = data.getInt(STAGE);
        // Outside a trial, or no longer Altria Caster, she has no business here.
        if (stage == 0 || !AltriaCasterRace.isAltriaCaster(player)) { sendHome(player); return; }
        ServerLevel level = player.serverLevel(); BlockPos c = centre(player);
        if (stage == DEPARTING) { depart(player, level); return; }

        // The boss is checked on ticks where time % 20 is 0, and the Site restore runs on % 20 ==
        // 10, so the two never share a tick.
        if (stage == FIGHTING && level.getGameTime() % 20 == 0
                && !AvalonBoss.beaten(player)) AvalonBoss.ensure(level, player, c);
        // Once the boss is beaten the Site of Selection rises on the island.
        if (stage == FIGHTING && level.getGameTime() % 20 == 0 && AvalonBoss.beaten(player)) {
            // Setting WON here stops this branch from running again, so the Site is placed once.
            // Its lower half sits at c+1 and its top at c+3, which select later finds as site and
            // site.above(2).
            AvalonBoss.end(player);
            data.putInt(STAGE, WON);
            BlockState site = AltriaCasterItems.SITE_OF_SELECTION.get().defaultBlockState();
            level.setBlock(c.above(), site, 3);
            level.setBlock(c.above(3), site.setValue(SiteOfSelectionBlock.TOP, true), 3);
            level.playSound(null, c, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 3f, 0.8f);
            level.playSound(null, c, SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 3f, 1f);
            player.sendSystemMessage(Component.translatable("fate_tensura_addon.avalon.site")
                    .withStyle(ChatFormatting.GOLD));
        }
        // Restores the top half of the Site if it goes missing.
        if (stage == WON && level.getGameTime() % 20 == 10
                && level.getBlockState(c.above()).is(AltriaCasterItems.SITE_OF_SELECTION.get())
                && !level.getBlockState(c.above(3)).is(AltriaCasterItems.SITE_OF_SELECTION.get()))
            level.setBlock(c.above(3), AltriaCasterItems.SITE_OF_SELECTION.get().defaultBlockState()
                    .setValue(SiteOfSelectionBlock.TOP, true), 3);
        // Gold glow rising over the Site.
        if (stage == WON && level.getGameTime() % 4 == 0)
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(),
                    new Vector3f(1f, 0.9f, 0.55f), 0.5f),
                    c.getX() + 0.5, c.getY() + 4 + level.random.nextDouble() * 8, c.getZ() + 0.5,
                    2, 0.2, 0.5, 0.2, 0.0);
    }

    // ---- the ritual -------------------------------------------------------

    private static void ritual(ServerPlayer player) {
        Vec3 at = RITUALS.get(player.getUUID());
        if (at == null) return;
        // The range test below compares squared distance with 16, which is RITUAL_RANGE (4)
        // squared. The particle ring of radius 4 draws the same limit, so all three values must
        // change together.
        ServerLevel level = player.serverLevel();
        // With no recorded start the age is 0, so the countdown restarts rather than failing.
        long age = level.getGameTime() - RITUAL_START.getOrDefault(player.getUUID(), level.getGameTime());
        // Dying or moving away from where it began breaks the ritual.
        if (!player.isAlive() || player.position().distanceToSqr(at) > 16) {
            RITUALS.remove(player.getUUID()); RITUAL_START.remove(player.getUUID());
            player.displayClientMessage(Component.translatable("fate_tensura_addon.avalon.ritual_broken")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // The bell colours circle her, one more as the ritual progresses, up to six.
        int shown = (int) Math.min(6, 1 + age * 6 / RITUAL);
        // Shown bells are min(6, 1 + age*6/RITUAL): one at age 0, two at 100, and all six from 500
        // on. BELLS must therefore hold at least six colours.
        for (int b = 0; b < shown; b++) {
            int rgb = BELLS[b];
            FateColoredParticleOptions opt = new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(),
                    new Vector3f(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f), 0.3f);
            double a = age * 0.12 + b * Math.PI / 3;
            // Bells are 60 degrees apart on a 2.2-block circle. Their height cycles every 60
            // ticks, from 0.2 to about 3.15.
            level.sendParticles(opt, at.x + Math.cos(a) * 2.2, at.y + 0.2 + (age % 60) / 20.0,
                    at.z + Math.sin(a) * 2.2, 1, 0, 0, 0, 0);
        }
        // A pink ring marking the ritual's range, and a bell every five seconds.
        FateColoredParticleOptions ring = new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(),
                new Vector3f(1f, 0.85f, 0.95f), 0.22f);
        for (int k = 0; k < 24; k++) {
            double a = k * Math.PI / 12;
            level.sendParticles(ring, at.x + Math.cos(a) * 4, at.y + 0.1, at.z + Math.sin(a) * 4, 1, 0, 0, 0, 0);
        }
        // The first bell rings at age 0. Pitch rises from 0.6 to 1.1 at age 500.
        if (age % 100 == 0) level.playSound(null, player.blockPosition(), SoundEvents.BELL_BLOCK,
                SoundSource.PLAYERS, 2f, 0.6f + age / 1000f);
        // Seconds left, on the action bar.
        if (age % 20 == 0)
            player.displayClientMessage(Component.translatable("fate_tensura_addon.avalon.ritual_left", (RITUAL - age) / 20)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        // Both maps are cleared before crossing, so the crossing runs once even if it returns
        // early because the dimension is missing.
        if (age < RITUAL) return;
        RITUALS.remove(player.getUUID()); RITUAL_START.remove(player.getUUID());
        cross(player);
    }

    // ---- the crossing -----------------------------------------------------

    /** Each player's island lies in its own slot, SPACING apart along x, picked
     * from the player's UUID. */
    public static BlockPos centre(ServerPlayer player) {
        // The low ten bits of the UUID hash give 0 to 1023, shifted to -512 to 511, so island
        // centres run from x = -2,048,000 to 2,044,000 at y 63. For example, low bits 0x3FF give
        // slot 511 and x 2,044,000. Two players whose hashes share those bits get the same slot.
        int slot = (player.getUUID().hashCode() & 0x3FF) - 512;
        return new BlockPos(slot * SPACING, SURFACE - 1, 0);
    }

    private static void cross(ServerPlayer player) {
        ServerLevel avalon = player.server.getLevel(DIMENSION);
        if (avalon == null) return; // dimension missing -> stay home
        CompoundTag home = new CompoundTag();
        home.putString("dim", player.level().dimension().location().toString());
        home.putDouble("x", player.getX()); home.putDouble("y", player.getY()); home.putDouble("z", player.getZ());
        // Home and stage are stored before teleporting, so sendHome can always return her.
        player.getPersistentData().put(HOME, home);
        player.getPersistentData().putInt(STAGE, FIGHTING);
        BlockPos c = centre(player);
        avalon.getChunk(c); // load this slot's island
        // The island is built before the teleport, so it exists when she arrives. She lands at z +
        // 21.5, six and a half blocks past the ring, at y 64.1. Yaw 180 faces north toward the
        // centre.
        build(avalon, c);
        // arrive south of the quartz ring, facing the centre
        player.teleportTo(avalon, c.getX() + 0.5, SURFACE + 0.1, c.getZ() + RING + 6.5, 180f, 0f);
        avalon.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 2f, 0.7f);
        player.sendSystemMessage(Component.translatable("fate_tensura_addon.avalon.arrive")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        AvalonBoss.start(avalon, player, c);
    }

    /** A moss island in a round lake with a clay bed, ringed by calcite, grass
     * and a ring of quartz bricks, with eight quartz pillars just outside it.
     * Skipped when the island is already built. */
    private static void build(ServerLevel level, BlockPos c) {
        // The ring block at (RING, 0, 0) lies at distance exactly 15, inside the quartz band, so
        // it marks a finished island.
        if (level.getBlockState(c.offset(RING, 0, 0)).is(Blocks.QUARTZ_BRICKS)) return; // built
        BlockState water = Blocks.WATER.defaultBlockState(), air = Blocks.AIR.defaultBlockState();
        int r = RING + 2;
        // Flag 2 sends each change to clients without neighbour updates. Each column gets four air
        // blocks above it. Bands by distance: moss up to 2.2, water down to -2 over clay at -3 up
        // to LAKE, calcite to 10.2, grass below 14.4, and quartz from 14.4 to 15.6.
        for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
            double d = Math.sqrt(x * x + z * z); BlockPos col = c.offset(x, 0, z);
            for (int y = 1; y <= 4; y++) level.setBlock(col.above(y), air, 2);
            if (d <= 2.2) level.setBlock(col, Blocks.MOSS_BLOCK.defaultBlockState(), 2);   // island
            else if (d <= LAKE) {                                                 // the lake
                for (int y = 0; y >= -3; y--) level.setBlock(col.above(y), y == -3 ? Blocks.CLAY.defaultBlockState() : water, 2);
            }
            else if (d <= 10.2) level.setBlock(col, Blocks.CALCITE.defaultBlockState(), 2); // the shore
            else if (d >= RING - 0.6 && d <= RING + 0.6) level.setBlock(col, Blocks.QUARTZ_BRICKS.defaultBlockState(), 2); // the ring
            else if (d < RING) level.setBlock(col, Blocks.GRASS_BLOCK.defaultBlockState(), 2); // grass inside the ring
        }
        // quartz pillars around the ring, alternating in height
        for (int k = 0; k < 8; k++) {
            double a = k * Math.PI / 4;
            // Pillars stand at radius 17, just outside the square that was cleared. Even k gives 5
            // blocks and odd k gives 7.
            BlockPos p = c.offset((int) Math.round(Math.cos(a) * (RING + 2)), 1, (int) Math.round(Math.sin(a) * (RING + 2)));
            for (int y = 0; y < 5 + (k % 2) * 2; y++) level.setBlock(p.above(y), Blocks.QUARTZ_PILLAR.defaultBlockState(), 2);
        }
    }

    /** She has touched the Site of Selection: the Site is consumed, she becomes
     * Avalon Altria, and her departure begins. */
    public static void select(ServerPlayer player, BlockPos site) {
        // Only a WON player in Avalon can select. The stage moves to DEPARTING below, so a second
        // touch does nothing.
        if (player.level().dimension() != DIMENSION || player.getPersistentData().getInt(STAGE) != WON) return;
        ServerLevel level = player.serverLevel();
        level.removeBlock(site.above(2), false); level.removeBlock(site, false); // top + bottom
        player.getPersistentData().putBoolean("fate_altria_avalon", true);
        AltriaAvalon.become(player);
        level.playSound(null, site, SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 2f, 0.6f);
        level.playSound(null, site, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 3f, 1f);
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(),
                new Vector3f(1f, 0.9f, 0.55f), 0.7f), player.getX(), player.getY() + 1, player.getZ(),
                80, 0.8, 1.2, 0.8, 0.1);
        player.sendSystemMessage(Component.translatable("fate_tensura_addon.avalon.selected")
                .withStyle(ChatFormatting.GOLD));
        // Start the departure and show its title.
        player.getPersistentData().putInt(STAGE, DEPARTING);
        player.getPersistentData().putLong(DEPART_AT, level.getGameTime());
        // Fade-in 20, stay 80 and fade-out 30 give 130 ticks, which ends before the 140-tick
        // departure. The subtitle is sent first because the title packet is what shows both.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(20, 80, 30));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("fate_tensura_addon.avalon.depart_sub").withStyle(ChatFormatting.LIGHT_PURPLE)));
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("fate_tensura_addon.avalon.depart_title").withStyle(ChatFormatting.GOLD)));
    }

    /**
     * One tick of the departure, `age` ticks after it began: petals and glow
     * around her, levitation at 40, blindness at 100, and at DEPART she is
     * sent home.
     */
    private static void depart(ServerPlayer player, ServerLevel level) {
        CompoundTag data = player.getPersistentData();
        // Without a recorded start the age counts as DEPART, so she is sent home on this tick.
        long age = data.contains(DEPART_AT) ? level.getGameTime() - data.getLong(DEPART_AT) : DEPART;
        double x = player.getX(), y = player.getY(), z = player.getZ();
        // petals circling her, and a gold glow
        for (int i = 0; i < 4; i++) {
            // Count 0 makes sendParticles treat the offsets as a velocity, pushing each petal
            // tangentially around her.
            double a = age * 0.25 + i * Math.PI / 2, r = 1.6 + Math.sin(age * 0.1) * 0.3;
            level.sendParticles(AllParticles.HOPE_PETAL.get(),
                    x + Math.cos(a) * r, y + 0.2 + (age % 40) / 15.0, z + Math.sin(a) * r,
                    0, -Math.sin(a) * 0.08, 0.06, Math.cos(a) * 0.08, 1.0);
        }
        if (age % 2 == 0) level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(),
                new Vector3f(1f, 0.9f, 0.55f), 0.35f), x, y + 1, z, 3, 0.5, 1.0, 0.5, 0.02);
        // bells rising in pitch, and chimes
        if (age % 40 == 0) level.playSound(null, player.blockPosition(), SoundEvents.BELL_BLOCK,
                SoundSource.PLAYERS, 1.5f, 0.7f + age / 200f);
        // Chimes fall at ages 5, 30, 55 and so on. Bells fall at 0, 40, 80 and 120, with pitch
        // rising from 0.7 to 1.3.
        if (age % 25 == 5) level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.5f, 1.2f);
        // Levitation from age 40 lasts 100 ticks, to age 140. Blindness from 100 lasts 70, to 170,
        // so it runs 30 ticks past her arrival home.
        if (age == 40) player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 100, 0, false, false));
        if (age == 100) player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 70, 0, false, false));
        if (age < DEPART) return;
        // home, with slow falling to land gently
        player.removeEffect(MobEffects.LEVITATION);
        // The start time and, through sendHome, the stage are cleared, so no later tick resumes
        // the departure.
        data.remove(DEPART_AT);
        sendHome(player);
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0, false, false));
        // After the teleport this is her home level.
        ServerLevel home = player.serverLevel();
        home.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 2f, 1f);
        home.sendParticles(AllParticles.HOPE_PETAL.get(), player.getX(), player.getY() + 1.5,
                player.getZ(), 60, 1.2, 0.8, 1.2, 0.02);
    }

    /** Return her to where she came from, or to the overworld spawn when that
     * dimension can't be found; clears her trial data and ends the boss. */
    public static void sendHome(ServerPlayer player) {
        CompoundTag home = player.getPersistentData().getCompound(HOME);
        ServerLevel level = null;
        if (home.contains("dim")) level = player.server.getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(home.getString("dim"))));
        // Trial data is cleared and the boss ended before teleporting, whichever way she goes.
        player.getPersistentData().remove(HOME); player.getPersistentData().remove(STAGE);
        AvalonBoss.end(player);
        // If no dimension is recorded or it no longer exists, she goes to the overworld spawn.
        if (level == null) {
            level = player.server.overworld();
            BlockPos spawn = level.getSharedSpawnPos();
            player.teleportTo(level, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, player.getYRot(), player.getXRot());
            return;
        }
        player.teleportTo(level, home.getDouble("x"), home.getDouble("y"), home.getDouble("z"), player.getYRot(), player.getXRot());
    }

    /** Losing the fight: she keeps a fifth of her health (at least 1) and is
     * sent home. */
    public static void lose(ServerPlayer player) {
        // For example, max health 20 leaves 4. Max health 4 gives 0.8, which is raised to 1.
        player.setHealth(Math.max(1f, player.getMaxHealth() * 0.2f));
        player.sendSystemMessage(Component.translatable("fate_tensura_addon.avalon.lost")
                .withStyle(ChatFormatting.RED));
        sendHome(player);
    }

    /** True while she is fighting in the trial. */
    public static boolean inTrial(ServerPlayer player) {
        // The dimension and the stage must both match, so a WON or DEPARTING player is not in the
        // trial.
        return player.level().dimension() == DIMENSION
                && player.getPersistentData().getInt(STAGE) == FIGHTING;
    }
}
