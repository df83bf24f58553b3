package org.cyvitix.fate_tensura_addon.nobukatsu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.ChachaAura;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobukatsu.NobukatsuAllies;
import org.cyvitix.fate_tensura_addon.entity.nobukatsu.DemonSkeletonEntity;
import org.cyvitix.fate_tensura_addon.entity.nobukatsu.HeavenFireEntity;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleBuilder;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * Effects of the reality marble with the theme {@code papiyas_billionfold}: lilies planted
 * when it is built, a vision field while it is open, heavens fire on foes, a demon skeleton
 * servant and flight for its owner.
 */
public final class Billionfold {

    /** Persistent data key marking flight granted by the marble. */
    public static final String FLIGHT = "fate_billionfold_flight";

    /** Ticks between heavens-fire strikes. */
    public static final int RAIN_EVERY = 4;

    private Billionfold() {
    }

    /** Whether this is Nobunaga standing inside a blooming Manjusaka field. */
    public static boolean blessed(final LivingEntity nobunaga) {
        // A vision field does not count here, because at() skips vision fields.
        return NobukatsuAllies.isNobunaga(nobunaga) && ManjusakaFields.at(nobunaga) != null;
    }

    /** Whether the caster stands in the slot of their own open Billionfold marble. */
    public static boolean active(final LivingEntity nobunaga) {
        // This is false on the client and in any dimension other than the marble dimension.
        if (!(nobunaga.level() instanceof ServerLevel dimension) || dimension.dimension() != RealityMarble.DIMENSION) return false;
        final RealityMarbleManager.Marble marble = RealityMarbleManager.get(dimension.getServer()).getByOwner(nobunaga.getUUID());
        // The owner must also stand in the marble's own slot, judged by X alone, not merely
        // somewhere in the marble dimension.
        return marble != null && "papiyas_billionfold".equals(marble.theme)
                && RealityMarble.slotAt(nobunaga.getX()) == marble.slot;
    }

    /** Builds the marble and covers the open ground around its center with lilies. */
    public static void build(final ServerLevel level, final BlockPos center, final int slot) {
        // The base marble is built first, so the heightmap below sees its finished ground.
        RealityMarbleBuilder.build(level, center, slot);

        RandomSource.create(slot ^ 0x11E5L);
        final int radius = 38;
        final BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        final BlockState lily = Fate_tensura_addon.SPIDER_LILY.get().defaultBlockState();

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Squared distances keep this to a circle without a square root: dx 30, dz 24
                // gives 1476, over 1444, so that column is skipped.
                if (dx * dx + dz * dz > radius * radius) continue;
                final int x = center.getX() + dx;
                final int z = center.getZ() + dz;
                // The heightmap gives the first position above the surface, so this is where a
                // lily would stand.
                final int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                at.set(x, top, z);
                if (!level.getBlockState(at).isAir()) continue;
                final BlockPos ground = at.below();
                // Lilies go only on ground with a sturdy top face.
                if (!level.getBlockState(ground).isFaceSturdy(level, ground, Direction.UP)) continue;

                // Flag 2 updates clients without neighbour updates. These lilies are recorded in
                // no field, so no wither removes them.
                level.setBlock(at, lily, 2);

            }
        }
    }

    /** Opens a vision field over the marble's slot for as long as the marble lasts. */
    public static void onOpen(final MinecraftServer server, final RealityMarbleManager.Marble marble) {
        final BlockPos center = RealityMarble.slotCenter(marble.slot);
        // Radius 48, ending with the marble; onClose may remove it sooner.
        ManjusakaFields.vision(server, marble.owner, RealityMarble.DIMENSION, center, 48, marble.endTick);
    }

    /** Ends the owner's vision fields when the marble closes. */
    public static void onClose(final MinecraftServer server, final RealityMarbleManager.Marble marble) {
        // This removes every vision field the owner has, not only this marble's.
        ManjusakaFields.endVisions(server, marble.owner);
    }

    /** Runs the marble's effects for its owner. */
    public static void tick(final ServerLevel level, final RealityMarbleManager.Marble marble, final LivingEntity nobunaga, final long now) {
        // The marble grants flight for as long as it holds.
        if (nobunaga instanceof ServerPlayer player && !player.getAbilities().mayfly) {
            // Only flight this code grants is marked, so land() never revokes flight the player
            // already had.
            player.getAbilities().mayfly = true;
            player.onUpdateAbilities();
            player.getPersistentData().putBoolean(FLIGHT, true);
        }

        final BlockPos centre = RealityMarble.slotCenter(marble.slot);
        final double half = 40.0;
        // The box spans 81 blocks on each axis, 40 each way from the centre block.
        final AABB span = new AABB(centre).inflate(half, half, half);

        // ---- Heavens Demon Fire -------------------------------------------------
        if (now % RAIN_EVERY == 0L) {
            final List<LivingEntity> foes = level.getEntitiesOfClass(LivingEntity.class, span,
                    entity -> entity.isAlive() && ChachaAura.foe(nobunaga, entity));
            if (!foes.isEmpty()) {
                // Strike at a random foe.
                final LivingEntity mark = foes.get(level.random.nextInt(foes.size()));
                rain(level, nobunaga, mark.position());
            } else if (now % (RAIN_EVERY * 3) == 0L) {
                // No foes: strike less often, at a random point in the arena.
                final double angle = level.random.nextDouble() * Math.PI * 2.0;
                // 40 * 0.8 caps the distance at 32 blocks. Distance is uniform rather than area,
                // so strikes gather toward the centre.
                final double distance = level.random.nextDouble() * half * 0.8;
                rain(level, nobunaga, Vec3.atBottomCenterOf(centre).add(Math.cos(angle) * distance, 0.0, Math.sin(angle) * distance));
            }
        }

        // ---- demon skeleton servant ---------------------------------------------
        // Only one at a time: a new one is summoned when none of the owner's is left.
        if (now % 20L == 0L && level.getEntitiesOfClass(DemonSkeletonEntity.class, span,
                skeleton -> nobunaga.getUUID().equals(skeleton.owner())).isEmpty()) {
            // create can return null; nothing is summoned then, and the check repeats in 20 ticks.
            final DemonSkeletonEntity skeleton = AllEntities.DEMON_SKELETON.get().create(level);
            if (skeleton != null) {
                // The skeleton is bound before it is added, so the owner check above finds it from
                // the next check on.
                skeleton.bind(nobunaga);
                level.addFreshEntity(skeleton);
                level.playSound(null, nobunaga.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.0f, 0.6f);
            }
        }
    }

    /** One column of heavens fire, falling from high above near the target. */
    private static void rain(final ServerLevel level, final LivingEntity nobunaga, final Vec3 at) {
        // The strike starts up to 4 blocks off on X and Z, and 22 to 28 blocks above the target.
        final Vec3 from = at.add(
                (level.random.nextDouble() - 0.5) * 8.0,
                22.0 + level.random.nextDouble() * 6.0,
                (level.random.nextDouble() - 0.5) * 8.0);
        HeavenFireEntity.fall(level, nobunaga, from, at);
    }

    /** Takes back the marble's flight once the player is no longer in the active marble. */
    public static void land(final Player player) {
        // Flight is kept while the player is still inside their active marble.
        if (!player.getPersistentData().getBoolean(FLIGHT) || active(player)) return;
        // The mark is dropped before the creative check, so creative and spectator players keep
        // flight and are not checked again.
        player.getPersistentData().remove(FLIGHT);
        if (player.isCreative() || player.isSpectator()) return;
        player.getAbilities().mayfly = false;
        // flying is cleared too, or a player in mid-air would keep hovering.
        player.getAbilities().flying = false;
        player.onUpdateAbilities();
    }
}
