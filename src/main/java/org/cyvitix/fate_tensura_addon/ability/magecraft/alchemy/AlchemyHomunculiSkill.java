package org.cyvitix.fate_tensura_addon.ability.magecraft.alchemy;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.FamilyTierSkill;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

/**
 * Einzbern alchemy: hold the key with a recognised metal item in your off hand to consume it,
 * paying magicules, and gain mastery in return. Shift-press to locate the nearest owned Einzbern
 * workshop.
 * <p>
 * At tier 2 and above, holding the key on Raw Castle Stone enchants it into Castle Stone with a
 * short ritual, sending shimmering particles around it.
 */
public class AlchemyHomunculiSkill extends Magecraft implements FamilyTierSkill {
    /** Ticks between each unit of metal consumed. */
    public static final int INTERVAL_TICKS = 20;
    /** Magicule drawn per metal-value unit. */
    public static final double MP_PER_VALUE = 25.0;
    /** Mastery gained per metal-value unit, by spell tier. */
    private static final double[] TIER_MASTERY_FACTOR = {2.0, 0.5, 0.25, 0.125};

    /**
     * The value of each recognised metal item. Nuggets carry a ninth of their ingot's value
     * (so nine nuggets = one ingot). Missing entries are not metal (not consumable by this spell).
     */
    private static final Map<String, Double> INGOT_VALUES = new HashMap<>();

    /**
     * Registers both the ingot and its nugget, so iron at 1.0 makes iron_nugget about 0.111 and
     * nine nuggets equal one ingot.
     */
    private static void ingot(String base, double v) {
        INGOT_VALUES.put(base + "_ingot", v);
        INGOT_VALUES.put(base + "_nugget", v / 9.0);
    }

    static {
        // Keys are full registry ids ("namespace:path"). An item whose id is not listed scores 0
        // and is refused by the channel.
        ingot("minecraft:copper", 0.5);
        ingot("minecraft:iron", 1.0);
        ingot("minecraft:gold", 1.5);
        ingot("tensura:silver", 2.0);
        ingot("tensura:low_magisteel", 3.0);
        ingot("fate_tensura_addon:magisteel", 5.0);
        ingot("tensura:mithril", 6.0);
        ingot("tensura:orichalcum", 8.0);
        ingot("tensura:high_magisteel", 10.0);
        ingot("minecraft:netherite", 12.0);
        ingot("tensura:pure_magisteel", 16.0);
        ingot("tensura:adamantite", 20.0);
        ingot("tensura:hihiirokane", 30.0);
    }

    /**
     * This indexes TIER_MASTERY_FACTOR, so it must stay within 0–3. It also sets the magic tier,
     * the sound pitch and access to Castle Stone enchanting.
     */
    private final int tier;

    /** Set by enchantCastleStone on the tick it converts a block, read at once by onHeld. */
    private boolean enchantFinished;

    public AlchemyHomunculiSkill(int tier) {
        this.tier = tier;
    }

    @Override
    public int tier() {
        return tier;
    }

    @Override
    public MagusFamily family() {
        return MagusFamily.EINZBERN;
    }

    /** Returns the value of {@code stack} if it is a recognised metal item, else {@code 0}. */
    public static double metalValue(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0.0;
        }
        // Looks up by registry id string. Unknown items fall back to 0, which callers read as "not
        // metal".
        return INGOT_VALUES.getOrDefault(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), 0.0);
    }

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.ALCHEMY;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        // Tier 3 and above is GREATER, 2 is MEDIUM, and 0 or 1 is LESSER. The mode is ignored.
        return this.tier >= 3 ? FateMagicTier.GREATER : this.tier == 2 ? FateMagicTier.MEDIUM : FateMagicTier.LESSER;
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // A shift-press always returns before super.onPressed, so the normal cast never starts.
        // The locator runs only on the server side.
        if (entity.isShiftKeyDown()) {
            if (entity.level() instanceof ServerLevel level) {
                locateWorkshop(level, entity);
            }
            return;
        }
        super.onPressed(instance, entity, keyNumber, mode);
    }

    /**
     * Report the nearest owned Einzbern workshop in this dimension — its grade, coordinates,
     * distance and compass direction — or one in another dimension if none is here.
     */
    private static void locateWorkshop(ServerLevel level, LivingEntity entity) {
        String here = level.dimension().location().toString();
        Workshops.Entry best = null;
        Workshops.Entry elsewhere = null;
        double bestDist = Double.MAX_VALUE;
        for (Workshops.Entry e : Workshops.all(level.getServer())) {
            // Only workshops owned by this entity and flagged Einzbern are considered.
            if (!e.owner().equals(entity.getUUID()) || !e.einzbern()) {
                continue;
            }
            if (!e.dimension().equals(here)) {
                // Keeps the first match in iteration order, not the nearest one in that dimension.
                if (elsewhere == null) {
                    elsewhere = e;
                }
                continue;
            }
            // Squared distance from the core block's centre to the entity's feet. Comparing
            // squares avoids a sqrt per entry.
            double d = e.core().distToCenterSqr(entity.position());
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        if (best == null) {
            if (elsewhere != null) {
                actionBar(entity, Component.translatable("fate_tensura_addon.magecraft.alchemy.workshop_elsewhere",
                        elsewhere.dimension(), elsewhere.core().getX(), elsewhere.core().getY(),
                        elsewhere.core().getZ()).withStyle(ChatFormatting.GOLD));
            } else {
                actionBar(entity, Component.translatable("fate_tensura_addon.magecraft.alchemy.no_workshop")
                        .withStyle(ChatFormatting.RED));
            }
            return;
        }
        BlockPos core = best.core();
        Vec3 to = Vec3.atCenterOf(core).subtract(entity.getEyePosition());
        // Whole blocks, truncated. A squared distance of 120 reports 10.
        int dist = (int) Math.sqrt(bestDist);
        String[] dirs = {"south", "south_west", "west", "north_west", "north", "north_east",
                "east", "south_east"};
        // atan2(-x, z) is 0° toward +Z (south) and 90° toward -X (west), matching the order of
        // dirs. Dividing by 45 and rounding picks an octant, and floorMod folds -1 and 8 into 0–7.
        // For example, to = (10, y, 10) gives -45°, then -1, then 7: south_east.
        int octant = Math.floorMod(Math.round((float) (Math.toDegrees(Math.atan2(-to.x, to.z)) / 45.0)), 8);
        actionBar(entity, Component.translatable("fate_tensura_addon.magecraft.alchemy.workshop_at",
                best.grade(), core.getX(), core.getY(), core.getZ(), dist,
                Component.translatable("fate_tensura_addon.direction." + dirs[octant]))
                .withStyle(ChatFormatting.GOLD));

        // Dotted end-rod line toward the workshop
        Vec3 dir = to.normalize();
        // Starts 0.3 below the eyes. Dots begin 1 block out, every 0.4 blocks, and are capped at
        // 12 blocks, which is about 28 dots at most.
        Vec3 eye = entity.getEyePosition().subtract(0, 0.3, 0);
        double len = Math.min(12.0, to.length());
        for (double s = 1.0; s <= len; s += 0.4) {
            Vec3 p = eye.add(dir.scale(s));
            // Sent to the player alone, so other players do not see the guide line.
            level.sendParticles(entity instanceof ServerPlayer sp ? sp : null, ParticleTypes.END_ROD,
                    true, p.x, p.y, p.z, 1, 0, 0, 0, 0.0);
        }
        // A null player plays the sound for everyone nearby, the caster included.
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.8F, 1.2F);
    }

    /**
     * Channel: at tier 2 and above, enchants Raw Castle Stone when looking at it; otherwise consumes
     * one off-hand metal item per interval, paying magicules and gaining mastery.
     */
    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (entity.isShiftKeyDown()) {
            return false;                                       // Shift is reserved for the workshop locator
        }
        // The client keeps the hold alive without doing any work. All effects and costs happen on
        // the server.
        if (!(entity.level() instanceof ServerLevel level)) {
            return true;
        }
        // Tier 2+: hold on Raw Castle Stone to enchant it into Castle Stone.
        this.enchantFinished = false;
        if (this.tier >= 2 && enchantCastleStone(instance, entity, level, heldTicks)) {
            return true;
        }
        if (this.enchantFinished) {
            return false;
        }
        // Reached whenever the enchant path declines a tick, except the tick it finishes a
        // conversion, which ends the hold.
        ItemStack metal = entity.getOffhandItem();
        double value = metalValue(metal);
        if (value <= 0.0) {
            // Reported only on the first tick. Returning false then ends the hold.
            if (heldTicks == 0) {
                actionBar(entity, Component.translatable("fate_tensura_addon.magecraft.alchemy.no_metal")
                        .withStyle(ChatFormatting.RED));
            }
            return false;
        }
        // Refused once mastered, so no metal or magicules are spent for nothing.
        if (instance.isMastered(entity)) {
            if (heldTicks == 0) {
                actionBar(entity, Component.translatable("fate_tensura_addon.magecraft.alchemy.nothing_to_learn")
                        .withStyle(ChatFormatting.GRAY));
            }
            return false;
        }

        // Steady metal swirl + enchant dust while holding
        if (heldTicks % 4 == 0) {
            // Every 4 ticks, independent of the consumption interval.
            level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, metal),
                    entity.getX(), entity.getY(0.6), entity.getZ(), 3, 0.25, 0.2, 0.25, 0.02);
            level.sendParticles(ParticleTypes.ENCHANT, entity.getX(), entity.getY(0.8), entity.getZ(),
                    4, 0.4, 0.4, 0.4, 0.3);
        }
        // Consume one unit per interval: mastery plus its MP
        if (heldTicks == 0 || heldTicks % INTERVAL_TICKS != 0) {
            // The first unit goes at tick 20, not 0. A 3-second hold consumes at ticks 20, 40 and
            // 60.
            return true;
        }
        // Iron costs 1.0 × 25 = 25 MP and a gold nugget about 4.17 MP, before the affinity
        // multiplier.
        double cost = value * MP_PER_VALUE * affinity(entity).costMultiplier;
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, cost)) {
            return false;
        }
        // The energy check comes first, so a failed check ends the hold with the item kept.
        // Creative players keep the item, while non-players always lose it.
        if (!(entity instanceof Player player) || !player.getAbilities().instabuild) {
            metal.shrink(1);
        }
        // Per unit of iron this gives 2.0 at tier 0 and 0.125 at tier 3, before the speed
        // multiplier. Higher tiers learn less per metal.
        addMasteryPoint(instance, entity, value * TIER_MASTERY_FACTOR[this.tier] * affinity(entity).speedMultiplier);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8F, 0.6F + 0.2F * this.tier);
        return true;
    }

    /** Enchant ticks (10s) to turn Raw Castle Stone into Castle Stone. */
    public static final int ENCHANT_TICKS = 200;
    /** Magicule paid every second of enchanting. */
    public static final double ENCHANT_MP_PER_SECOND = 1000.0;

    /**
     * Hold-to-enchant (tier 2+): aim-holding on a Raw Castle Stone block runs a particle ritual and,
     * at the end, converts it to Castle Stone. Returns true when it owns the hold this tick.
     */
    private boolean enchantCastleStone(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int heldTicks) {
        // Reach is 5 blocks. Anything other than Raw Castle Stone hands the tick back to the metal
        // path.
        BlockHitResult hit = MagecraftHelper.lookBlock(entity, 5.0);
        if (hit == null || !level.getBlockState(hit.getBlockPos()).is(MagusBlocks.RAW_CASTLE_STONE.get())) {
            return false;
        }
        BlockPos pos = hit.getBlockPos();
        // Charged on ticks 0, 20, …, 200, so a full ritual pays 11 × 1000 = 11000 MP before the
        // affinity multiplier. A failed charge hands the tick to the metal path.
        if (heldTicks % 20 == 0) {
            double cost = ENCHANT_MP_PER_SECOND * affinity(entity).costMultiplier;
            if (EnergyHelper.isOutOfEnergy(entity, 0.0, cost)) {
                return false;
            }
        }
        // Uses the overall hold count, not time spent on this block. At tick 100 progress is 0.5,
        // which gives 4 + 6 = 10 ring points.
        double progress = Math.min(1.0, heldTicks / (double) ENCHANT_TICKS);
        // rising shimmer ring sized by progress
        int points = 4 + (int) (progress * 12);
        for (int k = 0; k < points; k++) {
            // A ring of radius 0.9 around the block centre, turning 0.1 rad per tick.
            double angle = k * Math.PI * 2 / points + heldTicks * 0.1;
            level.sendParticles(ParticleTypes.END_ROD,
                    pos.getX() + 0.5 + Math.cos(angle) * 0.9,
                    pos.getY() + 0.5 + Math.sin(heldTicks * 0.2 + k) * 0.4,
                    pos.getZ() + 0.5 + Math.sin(angle) * 0.9, 1, 0, 0, 0, 0.0);
        }
        if (heldTicks % 20 == 0) {
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS,
                    1.0F, 0.6F + (float) progress);
        }
        if (heldTicks >= ENCHANT_TICKS) {
            level.setBlockAndUpdate(pos, MagusBlocks.CASTLE_STONE.get().defaultBlockState());
            level.sendParticles(ParticleTypes.FLASH, pos.getX() + 0.5, pos.getY() + 0.5,
                    pos.getZ() + 0.5, 1, 0, 0, 0, 0.0);
            level.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.2F, 1.0F);
            actionBar(entity, Component.translatable("fate_tensura_addon.castle_stone.enchanted")
                    .withStyle(ChatFormatting.AQUA));
            // A flat 10 mastery per block converted, whatever the tier.
            addMasteryPoint(instance, entity, 10.0);
            this.enchantFinished = true;
            return false;   // conversion done — end the hold
        }
        return true;
    }

    /**
     * Non-player entities get no message.
     */
    private static void actionBar(LivingEntity entity, Component message) {
        if (entity instanceof Player player) {
            player.displayClientMessage(message, true);
        }
    }
}
