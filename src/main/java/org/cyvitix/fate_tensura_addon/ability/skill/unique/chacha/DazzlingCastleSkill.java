/*
 * Runs a unique skill that raises a castle theater 16 blocks behind the caster and stores one Run
 * per caster in a static map that each level's tick advances. Once the castle is built, its
 * flammable blocks burn along a spreading front at a pace set by elapsed time. Meanwhile the land
 * around it is scorched and thawed, foes near the cast point take fire damage, and revenants are
 * spawned. When 80% of the fuel has burnt, or 700 ticks have passed, a phoenix flight starts; its
 * callback or a tick timeout triggers the burst. The burst ignites the remaining fuel, explodes,
 * lands the owner and ends the theater. A later tick calls finish, which removes the run and sets
 * the cooldown.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.chacha;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.ChachaAura;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.ChachaMadEnhancementSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.entity.chacha.PhoenixEntity;
import org.cyvitix.fate_tensura_addon.entity.chacha.ToyotomiRevenantEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.territory.NeroTheaters;
import org.cyvitix.fate_tensura_addon.territory.OsakaCastle;
import org.joml.Vector3f;

/**
 * Raises a castle behind the caster that slowly burns down while revenants guard the field,
 * then ends in a phoenix flight and a burst that destroys the castle.
 */
public class DazzlingCastleSkill extends EmiyaSkill {
    /**
     * Energy amount passed to EnergyHelper.isOutOfEnergy in onPressed; the cast stops there when
     * that check reports true.
     */
    public static final double COST = 100000.0;
    /**
     * Horizontal radius around the cast origin for the periodic fire damage and the ground
     * particles; the damage search box also reaches 16 blocks up and down.
     */
    public static final double RADIUS = 28;
    public static final double LAND_RADIUS = 36;
    /** Ticks over which the castle smolders toward the finale. */
    public static final int SMOLDER_TICKS = 600;
    /** Ticks after the burst before the run finishes. */
    public static final int AFTER_BURST = 60;
    /**
     * Cooldown set in finish when the run ends, not when the skill is cast.
     */
    public static final int COOLDOWN_SECONDS = 240;
    public static final int COOLDOWN_MASTERED = 180;
    /**
     * Damage for each scour pass, which runs every 20 ticks; the burst multiplies it by
     * BURST_DAMAGE_FACTOR, giving 160, or 240 when mastered.
     */
    public static final float FLAME_DAMAGE = 40f;
    public static final float FLAME_DAMAGE_MASTERED = 60f;
    /**
     * Share of the fuel that smolder burns over SMOLDER_TICKS, and the progress that starts the
     * phoenix. With 1000 fuel blocks, 800 are burnt by tick 600; the other 200 burn in the burst.
     */
    public static final double FINALE_AT = 0.8;
    /**
     * Share of max health taken from the owner in the burst, capped so health stays at least 1.
     * With 40 max health and 10 health: min(8, 9) = 8, leaving 2.
     */
    public static final double BURST_SELF_DAMAGE = 0.2;
    /**
     * Spherical radius of the burst damage, measured from a point 0.4 of the castle height above
     * its center.
     */
    public static final double BURST_RADIUS = 20;
    public static final float BURST_DAMAGE_FACTOR = 4f;
    /**
     * Cap on tracked living revenants; each raise call adds at most two.
     */
    public static final int MAX_REVENANTS = 10;
    /** Scorch attempts per tick on the surrounding land. */
    public static final int LAND_BURNS_PER_TICK = 40;
    /** Thaw attempts per tick. */
    public static final int MELTS_PER_TICK = 160;
    /** Castle blocks ignited at most per tick. */
    public static final int MAX_CASTLE_BURNS_PER_TICK = 40;
    /**
     * Distance, in blocks, from the caster's feet to the castle center, opposite the way the
     * caster faces.
     */
    private static final int BEHIND = 16;
    /**
     * Crimson dust with RGB near (0.86, 0.08, 0.12), scale 2.
     */
    private static final DustParticleOptions CRIMSON = new DustParticleOptions(new Vector3f(0.86f, 0.08f, 0.12f), 2.0f);
    /**
     * These maps live only in memory and are shared by every level, until the server stops. Each
     * level's tick skips runs that belong to another level.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();
    /**
     * Owners currently on a phoenix flight: added in phoenix, removed in burst and finish, read by
     * isPhoenix.
     */
    private static final Set<UUID> PHOENIX = new HashSet<>();

    /**
     * Per-cast state, keyed by the owner's UUID in RUNS and changed only by the static tick
     * helpers.
     */
    private static final class Run {
        final ServerLevel level;
        final UUID owner;
        /**
         * Caster position at cast time. It centers the fire damage, the ground particles and the
         * revenant spawns, and sets the landing side.
         */
        final Vec3 origin;
        /**
         * Game time of the cast. smolder paces from it, and the 700-tick finale fallback counts
         * from it, including time the castle spends being built.
         */
        final long start;
        final boolean mastered;
        /**
         * UUIDs of spawned revenants. raise prunes dead or missing ones; burst and finish make the
         * rest vanish.
         */
        final List<UUID> revenants = new ArrayList<>();
        /** Flammable castle blocks not yet burnt; `null` until kindled on the first tick after the castle is built. */
        Set<Long> fuel;
        /** Candidate blocks next to the fire. */
        final List<Long> front = new ArrayList<>();
        /**
         * Fuel count fixed in kindle and used as the denominator of progress.
         */
        int total;
        /**
         * Counts burnt fuel blocks; burst adds whatever fuel is left, so after the burst it equals
         * total.
         */
        int burnt;
        /**
         * Game time the phoenix started, or 0 before that. While it is 0, a missing owner ends the
         * run.
         */
        long phoenixAt;
        /**
         * Game time of the burst, or 0 before it. The run finishes AFTER_BURST ticks later.
         */
        long burstAt;

        Run(ServerLevel level, UUID owner, Vec3 origin, long start, boolean mastered) {
            this.level = level;
            this.owner = owner;
            this.origin = origin;
            this.start = start;
            this.mastered = mastered;
        }

        /**
         * Gives 0 while total is 0, both before kindle and for a castle with no flammable blocks,
         * which avoids a division by zero. 300 of 1000 gives 0.3.
         */
        double progress() {
            return total == 0 ? 0.0 : (double)burnt / (double)total;
        }
    }

    public DazzlingCastleSkill() {
        super("dazzling_castle_of_the_sun", Skill.SkillType.UNIQUE);
    }

    /**
     * Works only on the server. A cooldown on this mode, a run already active for this caster, or
     * too little energy each stops the cast, and only the active-run case sends a message.
     */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) {
            return;
        }
        if (RUNS.containsKey(entity.getUUID())) {
            message(entity, "fate_tensura_addon.skill.dazzling_castle_of_the_sun.active", ChatFormatting.GRAY);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, COST)) {
            return;
        }
        // Mastery is read before the point is added, so the point from this cast does not affect
        // the run it starts.
        activate(entity, level, instance.isMastered(entity));
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /**
     * Places the castle and registers the run without checking cooldown or energy; onPressed does
     * those checks.
     */
    public static void activate(LivingEntity entity, ServerLevel level, boolean mastered) {
        Direction facing = entity.getDirection();
        BlockPos feet = entity.blockPosition();
        // 16 blocks opposite the facing: a caster at z=100 facing north gives a center at z=116.
        BlockPos center = feet.relative(facing.getOpposite(), BEHIND);
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.getX(), center.getZ());
        // The ground height is used only within 6 blocks of the feet. Feet at 64 with ground at 68
        // gives 68; ground at 80 keeps 64.
        center = new BlockPos(center.getX(), Math.abs(ground - feet.getY()) <= 6 ? ground : feet.getY(), center.getZ());
        NeroTheaters data = NeroTheaters.get(level);
        NeroTheaters.Theater old = data.ofOwner(entity.getUUID(), NeroTheaters.Kind.OSAKA);
        // Ends any castle theater this owner still has before starting a new one.
        if (old != null) {
            data.end(level, old);
        }
        data.start(level, entity, NeroTheaters.Kind.OSAKA, center, facing, 1110L);
        // The run's origin is the caster's position, not the castle center.
        RUNS.put(entity.getUUID(), new Run(level, entity.getUUID(), entity.position(), level.getGameTime(), mastered));
        level.playSound(null, feet, SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 3.0f, 0.6f);
        level.playSound(null, feet, SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 3.0f, 0.5f);
        message(entity, "fate_tensura_addon.skill.dazzling_castle_of_the_sun.cast", ChatFormatting.GOLD);
    }

    /**
     * Stays true after the burst until finish removes the run.
     */
    public static boolean active(LivingEntity entity) {
        return RUNS.containsKey(entity.getUUID());
    }

    public static boolean isPhoenix(LivingEntity entity) {
        return PHOENIX.contains(entity.getUUID());
    }

    /** Drops every run and flight when the server stops; the castle theater ends on its own time. */
    public static void clear() {
        RUNS.clear();
        PHOENIX.clear();
    }

    /**
     * Called with each server level. The iterator runs over every level's runs but acts only on
     * those of this level, and it lets finished runs be removed mid-loop.
     */
    public static void tick(ServerLevel level) {
        if (RUNS.isEmpty()) {
            return;
        }
        long now = level.getGameTime();
        Iterator<Run> it = RUNS.values().iterator();
        while (it.hasNext()) {
            Run run = it.next();
            if (run.level != level) {
                continue;
            }
            // Resolves to null if the owner is not in this level or is dead.
            LivingEntity owner = level.getEntity(run.owner) instanceof LivingEntity l && l.isAlive() ? l : null;
            NeroTheaters.Theater castle = NeroTheaters.get(level).ofOwner(run.owner, NeroTheaters.Kind.OSAKA);
            // A run finishes when the owner is gone before the phoenix starts, when the castle
            // theater no longer exists, or when AFTER_BURST ticks have passed since the burst. A
            // missing owner during the flight does not end it.
            if ((owner == null && run.phoenixAt == 0) || castle == null
                    || (run.burstAt > 0 && now >= run.burstAt + AFTER_BURST)) {
                finish(level, run, owner, castle);
                it.remove();
                continue;
            }
            // Nothing below runs until the castle reports it is built, but the finish checks above
            // still apply.
            if (!castle.isBuilt()) {
                continue;
            }
            // Fallback if the phoenix callback never fires: bursts 90 ticks after the flight
            // began. burst ignores a second call.
            if (run.phoenixAt > 0 && run.burstAt == 0 && now > run.phoenixAt + 50 + 40) {
                burst(level, run, owner, castle);
            }
            // Kindles only once, on the first tick after the castle is built, because kindle sets
            // fuel to a non-null set.
            if (run.fuel == null) {
                kindle(level, run, castle);
            }
            // Before the burst every effect runs; after it, only visuals every 4 ticks until
            // finish.
            if (run.burstAt == 0) {
                smolder(level, run, castle, now);
                burnLand(level, run, castle);
                if (level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
                    melt(level, run, castle);
                }
                if (now % 3 == 0) {
                    visuals(level, run, castle);
                }
                // Damage every 20 ticks and spawns at ticks where now % 40 == 10, so the two never
                // fall on the same tick.
                if (owner != null && now % 20 == 0) {
                    scour(level, run, owner);
                }
                if (owner != null && now % 40 == 10) {
                    raise(level, run, owner);
                }
                // Needs the owner present. phoenix sets phoenixAt at once, so this fires at most
                // once per run.
                if (run.phoenixAt == 0 && owner != null
                        && (run.progress() >= FINALE_AT || now - run.start >= 700)) {
                    phoenix(level, run, owner, castle);
                }
            } else if (now % 4 == 0) {
                visuals(level, run, castle);
            }
        }
    }

    /**
     * Collects the castle's flammable blocks as fuel and seeds the front with up to 6 random ones
     * no higher than floorY + 8, so burning starts near the base. If none are that low, smolder
     * seeds from any fuel.
     */
    private static void kindle(ServerLevel level, Run run, NeroTheaters.Theater castle) {
        run.fuel = new HashSet<>();
        List<Long> low = new ArrayList<>();
        for (long packed : castle.structure()) {
            BlockPos pos = BlockPos.of(packed);
            if (!level.getBlockState(pos).isFlammable(level, pos, Direction.UP)) {
                continue;
            }
            run.fuel.add(packed);
            if (pos.getY() <= castle.floorY + 6 + 2) {
                low.add(packed);
            }
        }
        run.total = run.fuel.size();
        for (int i = 0; i < 6 && !low.isEmpty(); i++) {
            // Removing the pick from low keeps the seeds distinct.
            run.front.add(low.remove(level.random.nextInt(low.size())));
        }
    }

    /**
     * Burns toward a target of ceil(total * 0.8 * elapsed). With total 500, 300 ticks elapsed and
     * 180 burnt: ceil(200) - 180 = 20 blocks this tick, capped at 40. A late build catches up at
     * that cap, and after 600 ticks the target stays at 80%.
     */
    private static void smolder(ServerLevel level, Run run, NeroTheaters.Theater castle, long now) {
        double elapsed = Math.min(1.0, (double)(now - run.start) / (double)SMOLDER_TICKS);
        int wanted = (int)Math.ceil((double)run.total * FINALE_AT * elapsed) - run.burnt;
        for (int i = 0; i < Math.min(wanted, MAX_CASTLE_BURNS_PER_TICK); i++) {
            if (run.front.isEmpty()) {
                if (run.fuel.isEmpty()) {
                    return;
                }
                // When the front runs dry, an arbitrary fuel block restarts it; an empty fuel set
                // ends the pass.
                run.front.add(run.fuel.iterator().next());
            }
            long packed = run.front.remove(level.random.nextInt(run.front.size()));
            // The front can hold repeats and blocks already burnt. Such stale entries are dropped
            // without using up the budget, and each one shrinks the front, so the loop ends.
            if (!run.fuel.remove(packed)) {
                i--;
                continue;
            }
            BlockPos pos = BlockPos.of(packed);
            ignite(level, pos);
            run.burnt++;
            // Unburnt fuel in all six directions becomes a candidate, so fire spreads through
            // connected castle blocks.
            for (Direction d : Direction.values()) {
                long next = pos.relative(d).asLong();
                if (run.fuel.contains(next)) {
                    run.front.add(next);
                }
            }
        }
    }

    /**
     * The block is cleared to air even where fire cannot be placed. Flag 3 updates neighbours and
     * sends the change to clients.
     */
    private static void ignite(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        if (BaseFireBlock.canBePlacedAt(level, pos, Direction.UP)) {
            level.setBlock(pos, BaseFireBlock.getState(level, pos), 3);
        }
        if (level.random.nextInt(3) == 0) {
            level.sendParticles(ParticleTypes.FLAME, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 4, 0.3, 0.3, 0.3, 0.02);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, 1, 0.2, 0.3, 0.2, 0.01);
        }
    }

    /**
     * Only with the mobGriefing rule. The reach grows from 14 to 38 as progress goes from 0 to
     * 0.8: at progress 0.4, 14 + 24 * 0.5 = 26.
     */
    private static void burnLand(ServerLevel level, Run run, NeroTheaters.Theater castle) {
        if (!level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            return;
        }
        double reach = (14 + 24 * Math.min(1.0, run.progress() / FINALE_AT));
        double cx = castle.center.getX() + 0.5;
        double cz = castle.center.getZ() + 0.5;
        for (int i = 0; i < LAND_BURNS_PER_TICK; i++) {
            double a = level.random.nextDouble() * Mth.TWO_PI;
            // The square root spreads samples evenly over the disk's area instead of bunching them
            // at the center.
            double r = reach * Math.sqrt(level.random.nextDouble());
            int x = Mth.floor(cx + Math.cos(a) * r);
            int z = Mth.floor(cz + Math.sin(a) * r);
            // WORLD_SURFACE is one above the highest non-air block, so the three positions checked
            // are the top block and the two below it.
            int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            for (int dy = 0; dy < 3; dy++) {
                BlockPos pos = new BlockPos(x, top - 1 - dy, z);
                if (castle.isStructure(pos) || !level.isLoaded(pos) || level.getBlockEntity(pos) != null) {
                    continue;
                }
                scorch(level, pos);
            }
        }
    }

    /**
     * Thaws snow and ice within a fixed 48-block reach, whatever the progress, checking the top
     * four blocks of 160 random columns per tick. tick calls it only with mobGriefing on.
     */
    private static void melt(ServerLevel level, Run run, NeroTheaters.Theater castle) {
        double reach = 48.0;
        double cx = castle.center.getX() + 0.5;
        double cz = castle.center.getZ() + 0.5;
        for (int i = 0; i < MELTS_PER_TICK; i++) {
            double a = level.random.nextDouble() * Mth.TWO_PI;
            double r = reach * Math.sqrt(level.random.nextDouble());
            int x = Mth.floor(cx + Math.cos(a) * r);
            int z = Mth.floor(cz + Math.sin(a) * r);
            int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            for (int dy = 0; dy < 4; dy++) {
                BlockPos pos = new BlockPos(x, top - 1 - dy, z);
                if (!level.isLoaded(pos) || castle.isStructure(pos)) {
                    continue;
                }
                BlockState state = level.getBlockState(pos);
                if (state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.POWDER_SNOW)) {
                    level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                    if (level.random.nextInt(3) == 0) {
                        level.sendParticles(ParticleTypes.CLOUD, x + 0.5, pos.getY() + 0.5, z + 0.5, 1, 0.3, 0.2, 0.3, 0.01);
                    }
                } else if (state.is(BlockTags.ICE)) {
                    // In ultra-warm dimensions ice becomes air instead of water.
                    level.setBlockAndUpdate(pos, level.dimensionType().ultraWarm()
                            ? Blocks.AIR.defaultBlockState() : Blocks.WATER.defaultBlockState());
                } else if (!state.isAir()) {
                    // Stop at the first other solid block in this column.
                    break;
                }
            }
        }
    }

    /**
     * Skips air and unbreakable blocks, which have a negative destroy speed. Flammable and
     * replaceable blocks return early; only the snow, ice and soil cases reach the chance of fire
     * on top.
     */
    public static void scorch(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0) {
            return;
        }
        if (state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.POWDER_SNOW)) {
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 2, 0.3, 0.2, 0.3, 0.01);
        } else if (state.is(BlockTags.ICE)) {
            level.setBlockAndUpdate(pos, level.dimensionType().ultraWarm()
                    ? Blocks.AIR.defaultBlockState() : Blocks.WATER.defaultBlockState());
        } else if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.PODZOL)
                || state.is(Blocks.MYCELIUM) || state.is(Blocks.MOSS_BLOCK)
                || state.is(Blocks.FARMLAND) || state.is(Blocks.ROOTED_DIRT)
                || state.is(Blocks.DIRT_PATH)) {
            // Soil-like blocks turn to coarse dirt.
            level.setBlockAndUpdate(pos, Blocks.COARSE_DIRT.defaultBlockState());
        } else if (state.isFlammable(level, pos, Direction.UP)) {
            // Flammable blocks are replaced by fire.
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            if (BaseFireBlock.canBePlacedAt(level, pos, Direction.UP)) {
                level.setBlockAndUpdate(pos, BaseFireBlock.getState(level, pos));
            }
            return;
        } else if (state.canBeReplaced() && !state.getFluidState().isSource()) {
            // Replaceable blocks such as plants are cleared.
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            return;
        } else {
            // Any other block is left untouched.
            return;
        }
        // A 1 in 5 chance of fire on an air block above a melted or scorched block.
        BlockPos above = pos.above();
        if (level.getBlockState(above).isAir() && level.random.nextInt(5) == 0
                && BaseFireBlock.canBePlacedAt(level, above, Direction.UP)) {
            level.setBlockAndUpdate(above, BaseFireBlock.getState(level, above));
        }
    }

    /**
     * Uses an ability damage source tied to the owner's instance of this skill when it can be
     * found, and generic fire damage otherwise. A box filter is followed by a true distance check,
     * and revenants, non-foes and spared targets are excluded.
     */
    private static void scour(ServerLevel level, Run run, LivingEntity owner) {
        ManasSkill skill = SkillAPI.getSkillsFrom(owner)
                .getSkill(NoblePhantasmFateSkill.DAZZLING_CASTLE_OF_THE_SUN.get())
                .map(ManasSkillInstance::getSkill).orElse(null);
        float damage = run.mastered ? FLAME_DAMAGE_MASTERED : FLAME_DAMAGE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(run.origin, run.origin).inflate(RADIUS, 16, RADIUS),
                e -> e.distanceToSqr(run.origin) <= RADIUS * RADIUS
                        && ChachaAura.foe(owner, e)
                        && !(e instanceof ToyotomiRevenantEntity))) {
            if (ChachaMadEnhancementSkill.spares(owner, e)) {
                continue;
            }
            // Clearing the hurt cooldown lets each 20-tick hit land even right after other damage.
            e.invulnerableTime = 0;
            if (skill instanceof DazzlingCastleSkill castle) {
                e.hurt(TensuraDamageHelper.getAbilityDamageSource(TensuraDamageTypes.FIRE_ELEMENTAL, owner, new AbilitySlot(castle, 0)), damage);
            } else {
                e.hurt(level.damageSources().onFire(), damage);
            }
            e.igniteForSeconds(5);
            ChachaAura.markBurn(e, owner);
            level.sendParticles(CRIMSON, e.getX(), e.getY(0.5), e.getZ(), 12, 0.4, 0.6, 0.4, 0.0);
            level.sendParticles(ParticleTypes.FLAME, e.getX(), e.getY(0.3), e.getZ(), 10, 0.3, 0.5, 0.3, 0.05);
        }
    }

    /**
     * Prunes dead or missing revenants, then spawns up to two: with 9 alive only one is added.
     * Each lands 3 to 17 blocks from the origin.
     */
    private static void raise(ServerLevel level, Run run, LivingEntity owner) {
        run.revenants.removeIf(id -> !(level.getEntity(id) instanceof ToyotomiRevenantEntity revenant) || !revenant.isAlive());
        for (int i = 0; i < 2 && run.revenants.size() < MAX_REVENANTS; i++) {
            ToyotomiRevenantEntity revenant = AllEntities.TOYOTOMI_REVENANT.get().create(level);
            // A failed create ends this call; no spawn is retried.
            if (revenant == null) {
                return;
            }
            double a = level.random.nextDouble() * Mth.TWO_PI;
            double r = 3 + level.random.nextDouble() * 14;
            int x = Mth.floor(run.origin.x + Math.cos(a) * r);
            int z = Mth.floor(run.origin.z + Math.sin(a) * r);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // Ground more than 8 blocks from the cast height is replaced by the cast height.
            if (Math.abs(y - run.origin.y) > 8) {
                // Keep spawns near the cast height when the ground is far above or below it.
                y = Mth.floor(run.origin.y);
            }
            revenant.moveTo(x + 0.5, y, z + 0.5, level.random.nextFloat() * 360.0f, 0);
            revenant.raise(owner, 1200, 1 + i * 6, run.mastered ? 1.5 : 1.0);
            level.addFreshEntity(revenant);
            run.revenants.add(revenant.getUUID());
            level.sendParticles(ParticleTypes.LAVA, x + 0.5, y + 0.1, z + 0.5, 8, 0.4, 0.05, 0.4, 0.0);
        }
    }

    /**
     * Shows ten dust particles over the damage disk, with flames on four of them, and a smoke
     * column over a 16-wide area 10 to 32 blocks above the castle center. Count 0 makes the
     * offsets a velocity, so the smoke rises at 0.08.
     */
    private static void visuals(ServerLevel level, Run run, NeroTheaters.Theater castle) {
        for (int i = 0; i < 10; i++) {
            double a = level.random.nextDouble() * Mth.TWO_PI;
            double r = RADIUS * Math.sqrt(level.random.nextDouble());
            double x = run.origin.x + Math.cos(a) * r;
            double z = run.origin.z + Math.sin(a) * r;
            double y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z)) + 0.2;
            level.sendParticles(CRIMSON, x, y + level.random.nextDouble() * 3.0, z, 1, 0.2, 0.4, 0.2, 0.0);
            if (i % 3 == 0) {
                level.sendParticles(ParticleTypes.FLAME, x, y, z, 2, 0.2, 0.3, 0.2, 0.04);
            }
        }
        BlockPos c = castle.center;
        for (int i = 0; i < 4; i++) {
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, c.getX() + (level.random.nextDouble() - 0.5) * 16,
                    c.getY() + 10 + level.random.nextDouble() * 22,
                    c.getZ() + (level.random.nextDouble() - 0.5) * 16, 0, 0.0, 0.08, 0.0, 1.0);
        }
        // Fire sound on about one call in six.
        if (level.random.nextInt(6) == 0) {
            level.playSound(null, c, SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 3.0f, 0.6f);
        }
    }

    /**
     * phoenixAt is set first, so tick will not call this again even when no bird can be created.
     */
    private static void phoenix(ServerLevel level, Run run, LivingEntity owner, NeroTheaters.Theater castle) {
        run.phoenixAt = level.getGameTime();
        PhoenixEntity bird = AllEntities.PHOENIX.get().create(level);
        if (bird == null) {
            // Without a phoenix, burst at once.
            burst(level, run, owner, castle);
            return;
        }
        // The flight ends at the middle of the castle.
        Vec3 strike = new Vec3(castle.center.getX() + 0.5, castle.center.getY() + OsakaCastle.height() * 0.5, castle.center.getZ() + 0.5);
        bird.fly(owner, strike, 14.0, () -> burst(level, run, owner, castle));
        level.addFreshEntity(bird);
        owner.startRiding(bird, true);
        PHOENIX.add(owner.getUUID());
        // Invisibility for 52 ticks, with no particles or icon; burst removes it early if the
        // owner lives.
        int ticks = 52;
        // Hide the rider during the flight.
        owner.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, ticks, 0, false, false, false));
        level.sendParticles(ParticleTypes.FLAME, owner.getX(), owner.getY(1.0), owner.getZ(), 80, 0.6, 1.0, 0.6, 0.15);
        level.playSound(null, owner.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 3.0f, 1.4f);
        level.playSound(null, owner.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 3.0f, 0.6f);
        message(owner, "fate_tensura_addon.skill.dazzling_castle_of_the_sun.phoenix", ChatFormatting.GOLD);
    }

    /**
     * Runs the finale: ignites leftover fuel, clears revenants, explodes, lands the owner, ends
     * the castle theater and costs the owner health. owner may be null when the tick timeout calls
     * it.
     */
    private static void burst(ServerLevel level, Run run, LivingEntity owner, NeroTheaters.Theater castle) {
        if (run.burstAt > 0) {
            return; // the phoenix callback and the tick timeout can both arrive here
        }
        run.burstAt = level.getGameTime();
        PHOENIX.remove(run.owner);
        if (run.fuel != null) {
            // Ignite all remaining fuel at once.
            for (long packed : new ArrayList<>(run.fuel)) {
                ignite(level, BlockPos.of(packed));
            }
            // Adding the leftover count before clearing brings burnt up to total, so progress
            // reads 1.0.
            run.burnt += run.fuel.size();
            run.fuel.clear();
            run.front.clear();
        }
        BlockPos c = castle.center;
        for (int i = 0; i < 40; i++) {
            double a = level.random.nextDouble() * Mth.TWO_PI;
            double d = level.random.nextDouble() * 12.0;
            double y = c.getY() + level.random.nextDouble() * OsakaCastle.height();
            level.sendParticles(ParticleTypes.FLAME, c.getX() + Math.cos(a) * d, y, c.getZ() + Math.sin(a) * d, 20, 1.5, 1.5, 1.5, 0.2);
            level.sendParticles(ParticleTypes.LAVA, c.getX() + Math.cos(a) * d, y, c.getZ() + Math.sin(a) * d, 4, 1.0, 1.0, 1.0, 0.0);
        }
        level.sendParticles(CRIMSON, c.getX() + 0.5, c.getY() + OsakaCastle.height() * 0.5, c.getZ() + 0.5, 300, 8.0, 10.0, 8.0, 0.0);
        level.playSound(null, c, SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 6.0f, 0.4f);
        level.playSound(null, c, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 6.0f, 0.5f);
        for (UUID id : run.revenants) {
            if (level.getEntity(id) instanceof ToyotomiRevenantEntity r) {
                r.vanish(level);
            }
        }
        run.revenants.clear();
        explode(level, run, owner, castle);
        if (owner != null && owner.isAlive()) {
            land(level, run, owner, castle);
        }
        NeroTheaters.get(level).end(level, castle);
        if (owner != null && owner.isAlive()) {
            owner.removeEffect(MobEffects.INVISIBILITY);
            // Capped at health minus 1, so this never kills; at 1 health or less, hurt is not
            // positive and nothing is taken. setHealth skips damage handling.
            float hurt = (float)Math.min(owner.getMaxHealth() * BURST_SELF_DAMAGE, owner.getHealth() - 1.0f);
            if (hurt > 0) {
                owner.setHealth(owner.getHealth() - hurt);
            }
            level.sendParticles(ParticleTypes.FLAME, owner.getX(), owner.getY(1.0), owner.getZ(), 60, 0.5, 1.0, 0.5, 0.1);
        }
    }

    /**
     * The sound and particles play even without an owner, but damage needs one. Radii 6, 13 and 20
     * form the flame rings. Foes within 20 blocks take 160, or 240 when mastered, burn for 8
     * seconds and are pushed away.
     */
    private static void explode(ServerLevel level, Run run, LivingEntity owner, NeroTheaters.Theater castle) {
        Vec3 c = new Vec3(castle.center.getX() + 0.5, castle.center.getY() + OsakaCastle.height() * 0.4, castle.center.getZ() + 0.5);
        for (int i = 0; i < 12; i++) {
            Vec3 at = c.add((level.random.nextDouble() - 0.5) * 18, (level.random.nextDouble() - 0.5) * 14, (level.random.nextDouble() - 0.5) * 18);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y, at.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
        // Three rings of flame around the base of the castle.
        for (int ring = 0; ring < 3; ring++) {
            double r = 6 + ring * 7;
            for (int i = 0; i < 48; i++) {
                double a = i * Mth.TWO_PI / 48f;
                level.sendParticles(ParticleTypes.FLAME, c.x + Math.cos(a) * r, castle.center.getY() + 0.5, c.z + Math.sin(a) * r, 3, 0.5, 0.3, 0.5, 0.15);
            }
        }
        level.playSound(null, BlockPos.containing(c), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 8.0f, 0.6f);
        if (owner == null) {
            return;
        }
        ManasSkill skill = SkillAPI.getSkillsFrom(owner)
                .getSkill(NoblePhantasmFateSkill.DAZZLING_CASTLE_OF_THE_SUN.get())
                .map(ManasSkillInstance::getSkill).orElse(null);
        float damage = (run.mastered ? FLAME_DAMAGE_MASTERED : FLAME_DAMAGE) * BURST_DAMAGE_FACTOR;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(c, c).inflate(BURST_RADIUS),
                e -> e.distanceToSqr(c) <= BURST_RADIUS * BURST_RADIUS && ChachaAura.foe(owner, e) && !ChachaMadEnhancementSkill.spares(owner, e))) {
            e.invulnerableTime = 0;
            if (skill instanceof DazzlingCastleSkill castleSkill) {
                e.hurt(TensuraDamageHelper.getAbilityDamageSource(TensuraDamageTypes.FIRE_ELEMENTAL, owner, new AbilitySlot(castleSkill, 0)), damage);
            } else {
                e.hurt(level.damageSources().onFire(), damage);
            }
            e.igniteForSeconds(8);
            ChachaAura.markBurn(e, owner);
            Vec3 away = e.position().subtract(c).multiply(1.0, 0.0, 1.0);
            // Horizontal push away from the center, 2.2 strong with 0.8 lift; a target on the
            // center axis is pushed along +x.
            Vec3 push = (away.lengthSqr() < 1.0E-4 ? new Vec3(1.0, 0.0, 0.0) : away.normalize()).scale(2.2);
            e.push(push.x, 0.8, push.z);
            // Marks the velocity change so it reaches the client.
            e.hurtMarked = true;
        }
    }

    /**
     * Dismounts the owner and places them on the ground 15 blocks from the castle center, toward
     * the cast origin, or toward +z if the origin lies straight above it. Resetting fallDistance
     * stops the flight from causing fall damage.
     */
    private static void land(ServerLevel level, Run run, LivingEntity owner, NeroTheaters.Theater castle) {
        owner.stopRiding();
        Vec3 c = Vec3.atBottomCenterOf(castle.center);
        Vec3 toward = run.origin.subtract(c).multiply(1.0, 0.0, 1.0);
        Vec3 dir = toward.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : toward.normalize();
        // Land beside the castle, on the side facing where the cast began.
        Vec3 spot = c.add(dir.scale(15.0));
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(spot.x), Mth.floor(spot.z));
        owner.teleportTo(spot.x, y, spot.z);
        owner.setDeltaMovement(Vec3.ZERO);
        owner.fallDistance = 0.0f;
    }

    /**
     * Clears the flight flag, makes tracked revenants vanish, and ends the theater if it still
     * exists. The cooldown is set only if the owner is present and still has this skill.
     */
    private static void finish(ServerLevel level, Run run, LivingEntity owner, NeroTheaters.Theater castle) {
        PHOENIX.remove(run.owner);
        for (UUID id : run.revenants) {
            if (level.getEntity(id) instanceof ToyotomiRevenantEntity r) {
                r.vanish(level);
            }
        }
        if (castle != null) {
            NeroTheaters.get(level).end(level, castle);
        }
        if (owner != null) {
            SkillAPI.getSkillsFrom(owner)
                    .getSkill(NoblePhantasmFateSkill.DAZZLING_CASTLE_OF_THE_SUN.get())
                    .ifPresent(instance -> {
                        instance.setCoolDown(run.mastered ? COOLDOWN_MASTERED : COOLDOWN_SECONDS, 0);
                        instance.markDirty();
                    });
        }
    }
}
