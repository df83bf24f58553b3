/*
 * Runs a server-wide pass over recorded workshops that have winter enabled and a loaded core: it
 * places snow and ice around the core and chills living entities that are not welcome there.
 * Exposure per entity lives in a static map shared by all workshops. It rises by one on each pass
 * where the entity is chilled, capped at 60, and falls by three on passes where it is not, with
 * the entry dropped at zero. A set built during the pass keeps an entity in overlapping zones from
 * counting twice. Extension areas from the core block entity are skipped by snowfall, and animals
 * inside them by the chill.
 */
package org.cyvitix.fate_tensura_addon.magus.workshop;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.magus.field.BoundedField;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedFields;
import org.cyvitix.fate_tensura_addon.territory.Proposals;
import org.jetbrains.annotations.Nullable;

/**
 * Eternal winter around a workshop core: snows the zone, freezes still water,
 * and chills everyone the owner does not welcome, harder the longer they stay.
 * Extension areas are spared from snow, and animals inside them from the chill.
 */
public final class EternalWinter {
    /** Horizontal radius of the winter zone. */
    public static final int RADIUS = 64;

    /**
     * Random columns sampled in each workshop zone on every call to tick.
     */
    private static final int SNOW_COLUMNS_PER_SECOND = 64;
    /** Upper bound of the exposure counter. */
    private static final int MAX_EXPOSURE = 60;
    /**
     * Keyed by entity UUID and held only in memory; an entry outlives the entity's stay in a zone
     * until it decays to zero.
     */
    private static final Map<UUID, Integer> EXPOSURE = new HashMap<>();

    private EternalWinter() {}

    public static void tick(MinecraftServer server) {
        // Holds every entity chilled in this pass, so overlapping zones chill it once and the
        // decay step below leaves it alone.
        Set<UUID> chilledNow = new HashSet<>();
        for (Workshops.Entry entry : Workshops.all(server)) {
            if (!Workshops.winterOn(server, entry)) continue;
            ServerLevel level = levelOf(server, entry.dimension());
            // Workshops whose core is unloaded do no work.
            if (level == null || !level.isLoaded(entry.core())) continue;
            // When the core block entity is missing, nothing is spared.
            List<AABB> spared =
                    level.getBlockEntity(entry.core()) instanceof WorkshopCoreBlockEntity core
                            ? core.extensionAreas() : List.of();
            snow(level, entry.core(), spared);
            freezeIntruders(level, entry, chilledNow, spared);
        }
        // Exposure of entities not chilled this round thaws off.
        EXPOSURE.entrySet().removeIf(e -> {
            if (chilledNow.contains(e.getKey())) return false;
            // Example: an entity at exposure 10 that is no longer chilled drops to 7, 4, 1, then
            // -2, and is removed on the fourth pass.
            e.setValue(e.getValue() - 3);
            return e.getValue() <= 0;
        });
    }

    @Nullable
    private static ServerLevel levelOf(MinecraftServer server, String dimension) {
        // Matches by the dimension's resource location string, the form the workshop entry stores.
        for (ServerLevel level : server.getAllLevels())
            if (level.dimension().location().toString().equals(dimension)) return level;
        return null;
    }

    public static boolean inZone(BlockPos core, double x, double z) {
        // Measured horizontally from the centre of the core block; height plays no part.
        double dx = x - (core.getX() + 0.5), dz = z - (core.getZ() + 0.5);
        return dx * dx + dz * dz <= (double) RADIUS * RADIUS;
    }

    private static void snow(ServerLevel level, BlockPos core, List<AABB> spared) {
        RandomSource random = level.getRandom();
        for (int i = 0; i < SNOW_COLUMNS_PER_SECOND; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // The square root of a uniform value spreads samples evenly over the disc's area
            // instead of clustering them near the core.
            double r = Math.sqrt(random.nextDouble()) * RADIUS;
            int x = core.getX() + (int) Math.round(Math.cos(angle) * r);
            int z = core.getZ() + (int) Math.round(Math.sin(angle) * r);
            // Columns in unloaded chunks are skipped rather than loaded.
            if (!level.hasChunkAt(new BlockPos(x, core.getY(), z))) continue;
            // MOTION_BLOCKING gives the position just above the highest blocking block or fluid,
            // so top is usually air and top.below() is the surface.
            BlockPos top = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, 0, z));
            // y is set just inside each box's floor, so in effect only the column's x and z are
            // tested against the spared boxes.
            if (spared.stream().anyMatch(box -> box.contains(x + 0.5, box.minY + 0.5, z + 0.5))) continue;
            BlockState at = level.getBlockState(top);
            BlockState below = level.getBlockState(top.below());
            // Order of outcomes: a water source under the top freezes to ice; otherwise an
            // existing snow layer is raised to two; otherwise air that can hold snow gets one
            // layer.
            if (below.is(Blocks.WATER) && level.getFluidState(top.below()).isSource())
                level.setBlockAndUpdate(top.below(), Blocks.ICE.defaultBlockState());
            else if (at.is(Blocks.SNOW)) {
                // Layers never grow past two here, so repeated passes keep the snow shallow.
                if (at.getValue(SnowLayerBlock.LAYERS) < 2)
                    level.setBlockAndUpdate(top, at.setValue(SnowLayerBlock.LAYERS, 2));
            } else if (at.isAir() && Blocks.SNOW.defaultBlockState().canSurvive(level, top))
                level.setBlockAndUpdate(top, Blocks.SNOW.defaultBlockState());
        }
    }

    private static void freezeIntruders(ServerLevel level, Workshops.Entry entry,
                                        Set<UUID> chilledNow, List<AABB> spared) {
        BlockPos core = entry.core();
        Player owner = level.getPlayerByUUID(entry.owner());
        // The query box reaches 48 blocks above and below the core, and the filter then trims it
        // to the circular zone.
        AABB area = new AABB(core).inflate(RADIUS, 48, RADIUS);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area,
                e -> e.isAlive() && inZone(core, e.getX(), e.getZ()))) {
            if (welcome(entity, entry.owner(), owner) || !entity.canFreeze()) continue;
            if (entity instanceof Animal
                    && spared.stream().anyMatch(box -> box.contains(entity.position())))
                continue; // animals inside extension areas are spared
            // Creative and spectator players never freeze.
            if (entity instanceof Player player
                    && (player.isCreative() || player.isSpectator()))
                continue;
            if (!chilledNow.add(entity.getUUID())) continue; // already chilled this round by another workshop
            // Exposure grows by one per pass and, with the cap, stays within 1–60.
            int exposure = Math.min(MAX_EXPOSURE, EXPOSURE.getOrDefault(entity.getUUID(), 0) + 1);
            EXPOSURE.put(entity.getUUID(), exposure);
            // Stage 0 covers exposure 1–9, stage 1 covers 10–19 and stage 2 covers 20 and up; the
            // stage also serves as the chill amplifier.
            int stage = exposure < 10 ? 0 : exposure < 20 ? 1 : 2;
            // Chill lasts 60 ticks and is reapplied on every pass while the entity stays chilled.
            entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CHILL),
                    60, stage, false, true, true));
            // Freeze ticks are raised to one third, two thirds or all of the freezing threshold by
            // stage, and never lowered; with a threshold of 140, stage 1 gives 93.
            entity.setTicksFrozen(Math.max(entity.getTicksFrozen(),
                    entity.getTicksRequiredToFreeze() * (stage + 1) / 3));
            // Damage grows with exposure: 1 at 20, 2.5 at 35, 5 at the cap of 60.
            if (stage == 2) entity.hurt(level.damageSources().freeze(), 1f + (exposure - 20) / 10f);
        }
    }

    /** Whether the entity is the owner or belongs to or is allied with them. */
    public static boolean welcome(LivingEntity entity, UUID ownerId, @Nullable Player owner) {
        // Checks run from cheapest to those needing the server or the owner: the owner itself,
        // rogue tag, proposals, bounded-field guard tag, tamed ownership, then subordinate or
        // ally.
        if (entity.getUUID().equals(ownerId)) return true;
        if (entity.getPersistentData().hasUUID("fate_rogue_of")
                && entity.getPersistentData().getUUID("fate_rogue_of").equals(ownerId)) return true;
        if (Proposals.passes(entity, "workshop:" + ownerId))
            return true;
        if (entity.getPersistentData().hasUUID("fate_field_guard")
                && entity.level().getServer() != null
                && BoundedFields.byId(
                        entity.level().getServer(), entity.getPersistentData().getUUID("fate_field_guard"))
                instanceof BoundedField field
                && field.owner.equals(ownerId)) return true; // guards of the owner's bounded fields
        if (entity instanceof OwnableEntity ownable
                && ownerId.equals(ownable.getOwnerUUID())) return true;
        // Subordinate and alliance checks need the owner's Player object; freezeIntruders supplies
        // one only when the owner is in that level.
        if (owner == null) return false;
        return SubordinateHelper.isSubordinate(entity, owner) || entity.isAlliedTo(owner);
    }
}
