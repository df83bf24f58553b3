/*
 * Builds the Unlimited Blade Works arena and fills it with swords. build() loads the chunks around
 * a centre, lays a disc of red-earth columns from height() using one seeded RandomSource,
 * sprinkles dead bushes and then repaints the biome through biome(). Swords are separate
 * item-display entities. plantSwords() scatters a list of kinds over the whole field, while
 * plantNew() drops copies of one blade around a strike point after checking plantable(). Both end
 * in plant(), which encodes rotation and scale as NBT. Both sword paths take their y from the
 * absolute GROUND plus height(), so swords land on the terrain build() lays.
 */
package org.cyvitix.fate_tensura_addon.realitymarble;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.commands.FillBiomeCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.emiya.Projection;
import org.joml.Quaternionf;

/**
 * Heightfield builder for the Unlimited Blade Works reality marble: a windswept
 * hill of red earth, with swords thrust into the ground as item displays.
 */
public final class UbwBuilder {
    private static final int FLAGS = 2;
    private static final int GROUND = 64;
    /** Biome the marble is painted with when it is built. */
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "unlimited_blade_works"));

    /**
     * A second biome key in the mod's namespace; like BIOME, it can be passed to biome().
     */
    public static final ResourceKey<Biome> BURNING_REALM = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "burning_realm"));

    private UbwBuilder() {
    }

    /** Height of the visible terrain above the valley floor at offset (dx, dz). */
    public static int height(final int dx, final int dz) {
        final double d = Math.sqrt(dx * dx + dz * dz);
        // The dune term lies between -2 and 2, so away from the ridge and the rim the height can
        // be as low as -1.
        final double dunes = Math.sin(dx * 0.11 + Math.cos(dz * 0.07) * 1.6)
                + Math.cos(dz * 0.09 - Math.sin(dx * 0.05) * 1.3);
        // The ridge adds up to 3 at the centre, fading to 0 at 12 blocks. Beyond 40 blocks the
        // ground rises one block per 6, adding 2.67 at the 56-block rim. At (0, 0) the dune term
        // is sin 1.6 + cos 0 ≈ 2.0, so the height is round(1.5 + 2.8 + 3) = 7.
        final double ridge = 3.0 * Math.max(0.0, 1.0 - d / 12.0);
        return (int) Math.round(1.5 + dunes * 1.4 + ridge + Math.max(0.0, d - 40.0) / 6.0);
    }

    public static void build(final ServerLevel level, final BlockPos center, final int seed) {
        final int radius = 56;
        // The XOR with seed * 7919 gives each seed its own stream; the long literal makes the
        // multiplication happen in long.
        final RandomSource rng = RandomSource.create(0xB1ADEL ^ (seed * 7919L));

        // Loads every chunk under the disc plus a 4-block margin before any block is set.
        for (int cx = (center.getX() - radius - 4) >> 4; cx <= (center.getX() + radius + 4) >> 4; cx++) {
            for (int cz = (center.getZ() - radius - 4) >> 4; cz <= (center.getZ() + radius + 4) >> 4; cz++) {
                level.getChunk(cx, cz);
            }
        }

        final BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                final int x = center.getX() + dx;
                final int z = center.getZ() + dz;
                final int h = height(dx, dz);
                // The layers go brown terracotta, then two plain terracotta, then one surface
                // block; for h = 5 that is brown at 61 to 66, terracotta at 67 and 68, and the
                // surface at 69.
                for (int y = GROUND - 3; y <= GROUND + h; y++) {
                    mp.set(x, y, z);
                    final BlockState state;
                    if (y == GROUND + h) {
                        state = surface(rng);
                    } else if (y > GROUND + h - 3) {
                        state = Blocks.TERRACOTTA.defaultBlockState();
                    } else {
                        state = Blocks.BROWN_TERRACOTTA.defaultBlockState();
                    }
                    level.setBlock(mp, state, FLAGS);
                }
                // Clears the sky above the surface up to GROUND + 54.
                for (int y = GROUND + h + 1; y < GROUND + 55; y++) {
                    level.setBlock(mp.set(x, y, z), Blocks.AIR.defaultBlockState(), FLAGS);
                }
                // Scattered dead bushes.
                if (rng.nextInt(90) == 0) {
                    // Each column draws from rng exactly twice, once for the surface and once for
                    // this roll, so the layout depends only on the seed. About one column in 90
                    // gets a bush on top.
                    level.setBlock(mp.set(x, GROUND + h + 1, z), Blocks.DEAD_BUSH.defaultBlockState(), FLAGS);
                }
            }
        }
        // The 64-block repaint radius covers the whole 56-block disc.
        biome(level, center, BIOME);
    }

    private static BlockState surface(final RandomSource rng) {
        // Weights out of 20: 7 red sand, 4 coarse dirt, 3 terracotta, and 2 each of gravel, packed
        // mud and orange terracotta.
        final int k = rng.nextInt(20);
        if (k < 7) return Blocks.RED_SAND.defaultBlockState();
        if (k < 11) return Blocks.COARSE_DIRT.defaultBlockState();
        if (k < 14) return Blocks.TERRACOTTA.defaultBlockState();
        if (k < 16) return Blocks.GRAVEL.defaultBlockState();
        if (k < 18) return Blocks.PACKED_MUD.defaultBlockState();
        return Blocks.ORANGE_TERRACOTTA.defaultBlockState();
    }

    /** Repaints the biome of every chunk column within 64 blocks of the center. */
    public static void biome(final ServerLevel level, final BlockPos center, final ResourceKey<Biome> biomeKey) {
        final var registry = level.registryAccess().registryOrThrow(Registries.BIOME);
        final Holder.Reference<Biome> holder = registry.getHolder(biomeKey).orElse(null);
        // If the key is not in the registry, nothing is repainted.
        if (holder == null) return;
        final int radius = 64;
        for (int cx = (center.getX() - radius) >> 4; cx <= (center.getX() + radius) >> 4; cx++) {
            for (int cz = (center.getZ() - radius) >> 4; cz <= (center.getZ() + radius) >> 4; cz++) {
                // Fill each chunk column in 128-block-tall slices.
                for (int y0 = level.getMinBuildHeight(); y0 < level.getMaxBuildHeight(); y0 += 4 * 32) {
                    // Each slice is 16 x 128 x 16 = 32768 blocks, and the last is clamped to the
                    // top build limit; a world from y -64 to 320 gets three slices per column.
                    FillBiomeCommand.fill(level, new BlockPos(cx << 4, y0, cz << 4),
                            new BlockPos((cx << 4) + 15, Math.min(level.getMaxBuildHeight() - 1, y0 + 4 * 32 - 1), (cz << 4) + 15),
                            holder);
                }
            }
        }
    }

    /** Thrust the given arms into the field as item displays. */
    public static void plantSwords(final ServerLevel level, final BlockPos center, final List<ItemStack> kinds, final int count) {
        // An empty list returns before any draws, since nextInt(0) would throw.
        if (kinds.isEmpty()) return;
        // This uses the level's unseeded random, so sword placement differs between calls, unlike
        // the terrain.
        final RandomSource rng = level.getRandom();
        final int radius = 52;
        for (int i = 0; i < count; i++) {
            // Every fourth sword clusters within 12 blocks of the centre. The rest use 3 + sqrt(u)
            // * 52, where the square root spreads them evenly by area out to 55 blocks instead of
            // crowding the middle.
            final double r = i % 4 == 0 ? rng.nextDouble() * 12.0 : 3.0 + Math.sqrt(rng.nextDouble()) * radius;
            final double a = rng.nextDouble() * Math.PI * 2.0;
            final int dx = (int) (Math.cos(a) * r), dz = (int) (Math.sin(a) * r);
            // Spots within about 2.4 blocks of the centre are skipped, and skipped tries still
            // count, so fewer than count swords may appear.
            if (dx * dx + dz * dz < 6) continue;
            final float scale = 0.8f + rng.nextFloat() * 0.5f;
            final Vec3 at = new Vec3(center.getX() + dx + 0.5,
                    GROUND + height(dx, dz) + 1 + 0.65 * scale * 0.45, center.getZ() + dz + 0.5);
            plant(level, at, kinds.get(rng.nextInt(kinds.size())), scale, rng);
        }
    }

    /** Whether a stack may be thrust into the marble; excludes ranged weapons, shields and excalibur items. */
    public static boolean plantable(final ItemStack stack) {
        // A stack must have a positive Projection.attack value. The excalibur test matches the
        // registry path in any namespace.
        return Projection.attack(stack) > 0.0
                && !(stack.getItem() instanceof ProjectileWeaponItem)
                && !(stack.getItem() instanceof ShieldItem)
                && !BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().startsWith("excalibur");
    }

    /** Thrust copies of the weapon into the field around the given point, inside the marble. */
    public static void plantNew(final ServerLevel level, final BlockPos center, final Vec3 strike, final ItemStack blade, final int count) {
        if (!plantable(blade)) return;
        final RandomSource rng = level.getRandom();
        for (int i = 0; i < count; i++) {
            final double a = rng.nextDouble() * Math.PI * 2.0;
            // Copies land 3 to 14 blocks from the strike point in a random direction.
            final double r = 3.0 + rng.nextDouble() * 11.0;
            final int dx = (int) Math.round(strike.x + Math.cos(a) * r) - center.getX();
            final int dz = (int) Math.round(strike.z + Math.sin(a) * r) - center.getZ();
            // Copies more than 52 blocks from the centre are dropped but still count toward count.
            if (dx * dx + dz * dz > 52 * 52) continue;
            final float scale = 0.8f + rng.nextFloat() * 0.5f;
            final Vec3 at = new Vec3(center.getX() + dx + 0.5,
                    GROUND + height(dx, dz) + 1 + 0.65 * scale * 0.45, center.getZ() + dz + 0.5);
            plant(level, at, blade, scale, rng);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y + 0.4, at.z, 6, 0.15, 0.4, 0.15, 0.05);
            level.sendParticles(ParticleTypes.FLAME, at.x, at.y - 0.2, at.z, 3, 0.2, 0.05, 0.2, 0.01);
        }
        // One anvil sound plays per call, at the strike point; passing null as the player excludes
        // no one.
        level.playSound(null, strike.x, strike.y, strike.z, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.5f, 1.6f);
    }

    private static void plant(final ServerLevel level, final Vec3 at, final ItemStack sword,
                              final float scale, final RandomSource rng) {
        // JOML post-multiplies, so the rotations act on the item in reverse order: the 135-degree
        // roll first, then the random tilt, then the random yaw.
        final Display.ItemDisplay display = new Display.ItemDisplay(EntityType.ITEM_DISPLAY, level);
        // Hilt up, blade down into the earth, leaning at varied angles.
        final Quaternionf rot = new Quaternionf()
                .rotateY(rng.nextFloat() * (float) Math.PI * 2f)
                .rotateX((rng.nextFloat() - 0.5f) * 0.6f)
                .rotateZ((float) Math.toRadians(135.0));
        final CompoundTag data = new CompoundTag();
        // copyWithCount(1) stores a single item and leaves the caller's stack unchanged.
        data.put("item", sword.copyWithCount(1).save(level.registryAccess()));
        data.putString("item_display", "none");
        final CompoundTag transform = new CompoundTag();
        // The quaternion is written in x, y, z, w order; right_rotation is the identity.
        transform.put("left_rotation", floats(rot.x, rot.y, rot.z, rot.w));
        transform.put("right_rotation", floats(0f, 0f, 0f, 1f));
        transform.put("translation", floats(0f, 0f, 0f));
        transform.put("scale", floats(scale, scale, scale));
        data.put("transformation", transform);
        data.putFloat("view_range", 1.5f);
        display.load(data);
        // The position is set after load, so the tag does not need to carry one.
        display.setPos(at);
        level.addFreshEntity(display);
    }

    /**
     * Packs the values into a ListTag of FloatTags in argument order, the list shape the
     * transformation fields are read from.
     */
    private static ListTag floats(final float... values) {
        final ListTag list = new ListTag();
        for (float v : values) list.add(FloatTag.valueOf(v));
        return list;
    }
}
