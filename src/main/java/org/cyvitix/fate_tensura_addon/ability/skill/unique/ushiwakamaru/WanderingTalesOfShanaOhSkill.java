package org.cyvitix.fate_tensura_addon.ability.skill.unique.ushiwakamaru;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.entity.servant.UshiwakamaruServantEntity;
import org.cyvitix.fate_tensura_addon.race.servant.ushiwakamaru.UshiwakamaruRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Wandering Tales of Shana-Oh.
 * <p>
 * Five modes, each unlocked by {@link UshiwakamaruRace} stage (Ushiwakamaru servant entities have all of them).
 * <ul>
 *   <li>Stage 1 - Heavenly Blade Steps: a forward lunge of up to seven blocks that cuts everything
 *       along the path. Needs Usumidori in hand.</li>
 *   <li>Stage 2 - Eight Boat Leap: passive. While selected on the active preset it grants one
 *       mid-air jump, a directional dash, and blocks slowing effects.</li>
 *   <li>Stage 3 - Benkei: a brief self-grant of Steadfast. Cooldown 20s, halved at mastery.</li>
 *   <li>Stage 4 - Hoemaru: a sound blast around the user that hits every hostile in range;
 *       spiders and demons take double damage. Needs Usumidori in hand.</li>
 *   <li>Stage 4 - Eye of Shiva: gathers nearby hostiles into a circle in front of the caster and
 *       places the caster, nearby players and subordinates in a ring around them.</li>
 * </ul>
 */
public class WanderingTalesOfShanaOhSkill extends Skill {

    // --- Modes (the order is also the cycle order) ----------------------------------------
    public static final int BLADE_STEPS = 0;
    /**
     * Mode numbers index both MODE_IDS and REQUIRED_STAGE. Reordering one without the others
     * mismatches ids and stage gates.
     */
    public static final int EIGHT_BOAT_LEAP = 1;
    public static final int BENKEI = 2;
    public static final int HOEMARU = 3;
    public static final int EYE_OF_SHIVA = 4;

    private static final String[] MODE_IDS = {
            "heavenly_blade_steps", "eight_boat_leap", "benkei", "hoemaru", "eye_of_shiva"
    };

    /** Minimum Godlike stage ({@code UshiwakamaruRace}) before each mode can be used. */
    private static final int[] REQUIRED_STAGE = {1, 2, 3, 4, 4};

    // --- Tuning ---------------------------------------------------------------------------
    private static final double BLADE_STEPS_COST = 1500;
    private static final int BLADE_STEPS_COOLDOWN = 10;
    /** How far forward the lunge reaches. It stops before anything solid. */
    private static final double LUNGE_DISTANCE = 7.0;
    /** Melee damage multiplier for everything hit on the way. */
    private static final double BLADE_STEPS_MULTIPLIER = 2.5;

    private static final double BENKEI_COST = 2000;
    private static final int BENKEI_SECONDS = 2;
    private static final int BENKEI_COOLDOWN = 20;
    private static final int BENKEI_MASTERED_COOLDOWN = 10;

    private static final double HOEMARU_COST = 3000;
    private static final double HOEMARU_MASTERED_COST = 1500;
    private static final int HOEMARU_COOLDOWN = 30;
    private static final double HOEMARU_RADIUS = 10.0;
    /** Melee damage multiplier. */
    private static final double HOEMARU_MULTIPLIER = 3.0;

    private static final double SHIVA_COST = 20000;
    private static final int SHIVA_COOLDOWN = 180;
    private static final double SHIVA_RADIUS = 32.0;

    /** Horizontal impulse the dash adds to the player's existing momentum (blocks per tick). */
    private static final double DASH_STRENGTH = 1.4;
    /** Minimum gap between dashes - 8 ticks is ~0.4s. */
    private static final int DASH_GAP_TICKS = 8;

    /** Tensura's sound blast damage type. */
    private static final ResourceKey<DamageType> SOUND_BLAST =
            ResourceKey.create(Registries.DAMAGE_TYPE,
                    ResourceLocation.fromNamespaceAndPath("tensura", "sound_blast"));

    /** Slowing effects that are blocked while Eight Boat Leap is active. */
    private static final List<Supplier<Holder<MobEffect>>> SLOWING_EFFECTS = List.of(
            () -> TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE),
            () -> MobEffects.MOVEMENT_SLOWDOWN,
            () -> TensuraMobEffects.getReference(TensuraMobEffects.WEBBED),
            () -> TensuraMobEffects.getReference(TensuraMobEffects.EARTH_LOCK)
    );

    /** Players who have already spent their air jump since last touching the ground. */
    private static final Set<UUID> AIR_JUMPED = new HashSet<>();

    /** Server-side cooldown between dashes, keyed by player. */
    private static final Map<UUID, Long> LAST_DASH = new HashMap<>();

    public WanderingTalesOfShanaOhSkill() {
        super(Skill.SkillType.UNIQUE);
    }

    // --- Mode gating ----------------------------------------------------------------------

    /**
     * Whether a living entity may use a given mode. Ushiwakamaru servant entities have every mode;
     * anyone else gates on {@code UshiwakamaruRace.stage}.
     */
    public static boolean isUnlocked(LivingEntity entity, int mode) {
        // Out-of-range modes are refused here, so REQUIRED_STAGE is never indexed past its end.
        if (mode < 0 || mode >= REQUIRED_STAGE.length) {
            return false;
        }
        if (entity instanceof UshiwakamaruServantEntity) {
            return true;
        }
        return UshiwakamaruRace.stage(entity) >= REQUIRED_STAGE[mode];
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return MODE_IDS.length;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int currentMode, boolean reverse) {
        // Skip modes the entity has not unlocked yet, so cycling only ever lands on something usable.
        int mode = currentMode;
        for (int i = 0; i < MODE_IDS.length; i++) {
            // Reverse adds length - 1 instead of subtracting 1, so the modulo never goes negative.
            // Mode 0 reversed gives 4. After five steps the loop is back at currentMode, so a lone
            // unlocked mode returns itself.
            mode = reverse ? (mode + MODE_IDS.length - 1) % MODE_IDS.length : (mode + 1) % MODE_IDS.length;
            if (isUnlocked(entity, mode)) {
                return mode;
            }
        }
        return currentMode;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Clamps instead of throwing. A mode of 7 yields eye_of_shiva, and -1 yields
        // heavenly_blade_steps.
        int clamped = Math.max(0, Math.min(MODE_IDS.length - 1, mode));
        return "shana_oh." + MODE_IDS[clamped];
    }

    // --- Activation -----------------------------------------------------------------------

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        boolean mastered = instance.isMastered(entity);
        return switch (mode) {
            // Mastered cost is 1500 / 2 = 750.
            case BLADE_STEPS -> mastered ? BLADE_STEPS_COST / 2 : BLADE_STEPS_COST;
            case EIGHT_BOAT_LEAP -> 0; // Passive; never spends anything.
            case BENKEI -> BENKEI_COST;
            case HOEMARU -> mastered ? HOEMARU_MASTERED_COST : HOEMARU_COST;
            // Eye of Shiva costs no aura. Its price is in magicules, from getMagiculeCost.
            default -> 0;
        };
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        if (mode == EYE_OF_SHIVA) {
            // 20000 magicules, or 10000 when mastered.
            return instance.isMastered(entity) ? SHIVA_COST / 2 : SHIVA_COST;
        }
        return 0;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // All effects run server-side only. Client calls do nothing.
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // The lock check comes first so a locked mode never reaches the passive notice or the
        // energy check.
        if (!isUnlocked(entity, mode)) {
            say(entity, Component.translatable("fate_tensura_addon.skill.shana_oh.locked")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        if (mode == EIGHT_BOAT_LEAP) {
            // Passive; pressing only shows a notice.
            say(entity, Component.translatable("fate_tensura_addon.skill.shana_oh.passive")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // The cooldown is checked before the Usumidori check, so a mode on cooldown stays silent.
        if (instance.onCoolDown(mode)) {
            return;
        }
        // Blade Steps and Hoemaru need Usumidori in hand.
        if ((mode == BLADE_STEPS || mode == HOEMARU) && !UsumidoriSkill.isHolding(entity)) {
            say(entity, Component.translatable("fate_tensura_addon.skill.shana_oh.needs_usumidori")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // The last gate before any effect. Every earlier return leaves cooldown and mastery
        // untouched.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return;
        }

        boolean mastered = instance.isMastered(entity);
        switch (mode) {
            case BLADE_STEPS -> {
                heavenlyBladeSteps(level, entity, instance);
                // Integer halving when mastered: 10 becomes 5.
                instance.setCoolDown(mastered ? BLADE_STEPS_COOLDOWN / 2 : BLADE_STEPS_COOLDOWN, mode);
            }
            case BENKEI -> {
                // 2 seconds at 20 ticks per second is 40 ticks.
                entity.addEffect(new MobEffectInstance(AllEffects.STEADFAST, BENKEI_SECONDS * 20, 0, false, true, true));
                level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.8F, 0.6F);
                level.sendParticles(ParticleTypes.CRIT, entity.getX(), entity.getY() + 1, entity.getZ(),
                        30, 0.5, 0.8, 0.5, 0.1);
                instance.setCoolDown(mastered ? BENKEI_MASTERED_COOLDOWN : BENKEI_COOLDOWN, mode);
            }
            case HOEMARU -> {
                hoemaru(level, entity, instance);
                // Mastery lowers Hoemaru's cost, not its cooldown.
                instance.setCoolDown(HOEMARU_COOLDOWN, mode);
            }
            case EYE_OF_SHIVA -> {
                eyeOfShiva(level, entity);
                // 180 halves to 90 when mastered.
                instance.setCoolDown(mastered ? SHIVA_COOLDOWN / 2 : SHIVA_COOLDOWN, mode);
            }
            default -> {
                // Unreachable modes exit here without setting a cooldown or adding mastery.
                return;
            }
        }
        // Mastery is gained only after an effect has actually run.
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    private static void say(LivingEntity entity, Component message) {
        if (entity instanceof Player player) {
            player.displayClientMessage(message, true);
        }
    }

    private static DamageSource attackSource(ServerLevel level, LivingEntity entity, ManasSkillInstance instance) {
        DamageSource source = entity instanceof Player player
                ? level.damageSources().playerAttack(player)
                : level.damageSources().mobAttack(entity);
        ((TensuraDamageSource) source).tensura$setAbilityInstance(instance);
        return source;
    }

    // --- Heavenly Blade Steps -------------------------------------------------------------

    /**
     * A horizontal lunge in the look direction: everything along the path is hit at multiplied
     * melee damage with a dodge-bypassing source, then the caster is moved to the end point.
     */
    private static void heavenlyBladeSteps(ServerLevel level, LivingEntity caster, ManasSkillInstance instance) {
        Vec3 look = caster.getLookAngle();
        Vec3 direction = new Vec3(look.x, 0.0, look.z);
        // Looking almost straight up or down leaves no usable horizontal component, so the body
        // yaw supplies the direction instead.
        if (direction.lengthSqr() < 0.0001) {
            direction = Vec3.directionFromRotation(0.0F, caster.getYRot());
        }
        direction = direction.normalize();

        Vec3 origin = caster.position();
        // Step forward in half-block increments until the caster's box would collide.
        Vec3 destination = origin;
        // At most 14 half-block steps. The destination is the last step where the caster's box
        // fits.
        for (double travelled = 0.5; travelled <= LUNGE_DISTANCE; travelled += 0.5) {
            Vec3 candidate = origin.add(direction.scale(travelled));
            AABB moved = caster.getBoundingBox().move(candidate.subtract(origin));
            // Stops at the first blocked step, so the lunge never passes through a wall into open
            // space beyond it. If even the first half-block is blocked, the caster stays put.
            if (!level.noCollision(caster, moved)) {
                break;
            }
            destination = candidate;
        }

        float damage = (float) (caster.getAttributeValue(Attributes.ATTACK_DAMAGE) * BLADE_STEPS_MULTIPLIER);

        // The lane itself: everything along the line, not just whatever is standing on the spot.
        AABB lane = new AABB(origin, destination).inflate(1.5, 1.0, 1.5)
                .expandTowards(0.0, caster.getBbHeight(), 0.0);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, lane,
                e -> e != caster && e.isAlive() && !ArquebusVolley.isFriendly(caster, e))) {
            // Each victim gets a fresh source, because the dodge bypass and ability instance are
            // set on the source object.
            DamageSource source = attackSource(level, caster, instance);
            ((TensuraDamageSource) source).tensura$setDodgeBypass();
            victim.hurt(source, damage);
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, victim.getX(), victim.getY(0.6), victim.getZ(),
                    1, 0.0, 0.0, 0.0, 0.0);
        }

        // Cloud and cherry-leaf trail along the path.
        for (double travelled = 0.0; travelled <= origin.distanceTo(destination); travelled += 0.6) {
            Vec3 point = origin.add(direction.scale(travelled));
            level.sendParticles(ParticleTypes.CLOUD, point.x, point.y + 0.2, point.z, 1, 0.1, 0.05, 0.1, 0.01);
            level.sendParticles(ParticleTypes.CHERRY_LEAVES, point.x, point.y + 1.0, point.z, 2, 0.3, 0.4, 0.3, 0.0);
        }

        if (caster instanceof ServerPlayer player) {
            // Players use the level-aware overload so their rotation is kept and the move is sent
            // to their client.
            player.teleportTo(level, destination.x, destination.y, destination.z, player.getYRot(), player.getXRot());
        } else {
            caster.teleportTo(destination.x, destination.y, destination.z);
        }
        // Clears fall distance so the lunge neither causes nor carries over fall damage.
        caster.resetFallDistance();

        // Sounds play at the end point.
        level.playSound(null, destination.x, destination.y, destination.z,
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.2F, 1.3F);
        level.playSound(null, destination.x, destination.y, destination.z,
                SoundEvents.TRIDENT_RIPTIDE_1.value(), SoundSource.PLAYERS, 0.8F, 1.6F);
    }

    // --- Hoemaru's Moon-Rise Blade --------------------------------------------------------

    /**
     * A sound blast around the user using Tensura's sound blast damage type. Every hostile in range
     * is hit; spiders and demons take double damage.
     */
    private static void hoemaru(ServerLevel level, LivingEntity caster, ManasSkillInstance instance) {
        float base = (float) (caster.getAttributeValue(Attributes.ATTACK_DAMAGE) * HOEMARU_MULTIPLIER);

        // The box is a cube. The distance check trims it to a sphere of radius 10 measured between
        // entity positions.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                caster.getBoundingBox().inflate(HOEMARU_RADIUS),
                e -> e != caster && ArquebusVolley.isHostile(caster, e)
                        && e.distanceToSqr(caster) <= HOEMARU_RADIUS * HOEMARU_RADIUS);
        for (LivingEntity victim : targets) {
            DamageSource source = new DamageSource(
                    level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(SOUND_BLAST),
                    caster, caster);
            ((TensuraDamageSource) source).tensura$setAbilityInstance(instance);
            boolean weakness = FateTraits.has(victim, FateTrait.SPIDER) || FateTraits.has(victim, FateTrait.DEMON);
            // With attack damage 10, the hit is 30, or 60 against spiders and demons.
            victim.hurt(source, weakness ? base * 2 : base);
        }

        // The wave itself, expanding ring by ring so it visibly sweeps out rather than popping in.
        for (int ring = 1; ring <= 4; ring++) {
            // The rings sit at radii 2.5, 5, 7.5 and 10 with 8, 16, 24 and 32 points, 80 particles
            // in all.
            double radius = HOEMARU_RADIUS * ring / 4.0;
            int points = 8 * ring;
            for (int i = 0; i < points; i++) {
                double angle = Mth.TWO_PI * i / points;
                level.sendParticles(ParticleTypes.SONIC_BOOM,
                        caster.getX() + Math.cos(angle) * radius, caster.getY() + 1.0,
                        caster.getZ() + Math.sin(angle) * radius, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        level.playSound(null, caster.getX(), caster.getY(), caster.getZ(),
                SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 2.0F, 1.2F);
    }

    // --- Eye of Shiva ---------------------------------------------------------------------

    /**
     * Hostiles within range are gathered into an inner ring at a point in front of the caster;
     * the caster, nearby players who are not hostile, and the caster's subordinates anywhere in
     * the level are placed on an outer ring around them, facing the center.
     */
    private static void eyeOfShiva(ServerLevel level, LivingEntity caster) {
        List<LivingEntity> enemies = level.getEntitiesOfClass(LivingEntity.class,
                caster.getBoundingBox().inflate(SHIVA_RADIUS),
                e -> e != caster && ArquebusVolley.isHostile(caster, e) && e.distanceToSqr(caster) <= SHIVA_RADIUS * SHIVA_RADIUS);

        // Her side: herself, every other player in range, and her subordinates wherever they are
        // in this level.
        List<LivingEntity> allies = new ArrayList<>();
        allies.add(caster);
        for (Player player : level.getEntitiesOfClass(Player.class,
                caster.getBoundingBox().inflate(SHIVA_RADIUS),
                p -> p != caster && p.isAlive() && !p.isSpectator() && !enemies.contains(p))) {
            allies.add(player);
        }
        // Walks every entity in the level, and allies.contains is a list scan, so the cost grows
        // with the entity count.
        for (var other : level.getAllEntities()) {
            if (other instanceof LivingEntity living && living.isAlive()
                    && !allies.contains(living) && SubordinateHelper.isSubordinate(caster, living)) {
                allies.add(living);
            }
        }

        Vec3 look = caster.getLookAngle();
        Vec3 forward = new Vec3(look.x, 0.0, look.z);
        forward = forward.lengthSqr() < 1.0E-4 ? Vec3.directionFromRotation(0.0F, caster.getYRot()) : forward.normalize();
        // A few blocks out in front of the caster.
        Vec3 center = caster.position().add(forward.scale(5.0));

        // Inner ring for the enemy; radius grows with the crowd so nobody stacks on the spot.
        double innerRadius = enemies.size() <= 1 ? 0.0 : 1.2 + enemies.size() * 0.15;
        for (int i = 0; i < enemies.size(); i++) {
            double angle = Mth.TWO_PI * i / Math.max(1, enemies.size());
            place(level, enemies.get(i), center.add(Math.cos(angle) * innerRadius, 0.0, Math.sin(angle) * innerRadius), center);
        }

        // Outer ring for the allies; the caster keeps her own side of the circle, the rest are
        // spaced evenly along the rim.
        double ringRadius = innerRadius + 3.0 + allies.size() * 0.1;
        // Angle from the center back to the caster. The caster is index 0 of allies, so she lands
        // on her own side of the circle and the others follow evenly from there.
        double heading = Math.atan2(caster.getZ() - center.z, caster.getX() - center.x);
        for (int i = 0; i < allies.size(); i++) {
            double angle = heading + Mth.TWO_PI * i / allies.size();
            place(level, allies.get(i), center.add(Math.cos(angle) * ringRadius, 0.0, Math.sin(angle) * ringRadius), center);
        }

        level.playSound(null, center.x, center.y, center.z,
                SoundEvents.ENDER_EYE_DEATH, SoundSource.PLAYERS, 1.5F, 0.6F);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y + 1.0, center.z,
                80, ringRadius * 0.5, 0.5, ringRadius * 0.5, 0.05);
    }

    /** Puts one entity on the nearest solid footing to {@code where}, turned to face {@code toward}. */
    private static void place(ServerLevel level, LivingEntity who, Vec3 where, Vec3 toward) {
        Vec3 foot = standable(level, who, where);
        if (foot == null) {
            return; // No footing at this spot; leave them where they are.
        }
        // atan2 measures from +X, but Minecraft yaw 0 faces +Z, hence the 90 degree shift. A
        // target straight along +Z gives atan2 = 90 degrees, so the yaw is 0.
        float face = (float) (Mth.atan2(toward.z - foot.z, toward.x - foot.x) * Mth.RAD_TO_DEG) - 90.0F;
        level.sendParticles(ParticleTypes.PORTAL, who.getX(), who.getY() + 1, who.getZ(), 15, 0.3, 0.6, 0.3, 0.2);
        if (who instanceof ServerPlayer player) {
            player.teleportTo(level, foot.x, foot.y, foot.z, face, player.getXRot());
        } else if (who.level() == level) {
            who.teleportTo(foot.x, foot.y, foot.z);
            who.setYRot(face);
            who.setYHeadRot(face);
        } else {
            return;
        }
        // The landing spot can be up to four blocks below, so accumulated fall distance is
        // cleared.
        who.resetFallDistance();
    }

    /**
     * Finds a spot on a sturdy block top where the entity's box fits, searching up to four blocks
     * up and down from {@code near}.
     */
    private static Vec3 standable(ServerLevel level, LivingEntity who, Vec3 near) {
        BlockPos column = BlockPos.containing(near);
        // Checks the nearest heights first, alternating up and down, so the closest footing wins.
        // At equal distance, the higher one wins.
        for (int drop : new int[]{0, 1, -1, 2, -2, 3, -3, 4, -4}) {
            BlockPos foot = column.above(drop);
            Vec3 spot = new Vec3(near.x, foot.getY(), near.z);
            // The block below must have a sturdy top face, and the entity's full box must fit at
            // the spot. X and Z are kept from the ring point, not centered on the block.
            if (level.getBlockState(foot.below()).isFaceSturdy(level, foot.below(), Direction.UP)
                    && level.noCollision(who, who.getDimensions(who.getPose()).makeBoundingBox(spot))) {
                return spot;
            }
        }
        // Null means no footing within four blocks, and place leaves the entity where it is.
        return null;
    }

    // --- Eight Boat Leap ------------------------------------------------------------------

    /**
     * Whether {@code entity} has Eight Boat Leap unlocked, the skill learned, <b>and</b> the mode
     * selected on the active ability preset.
     */
    public static boolean isEightBoatLeapActive(LivingEntity entity) {
        if (!isUnlocked(entity, EIGHT_BOAT_LEAP)) {
            return false;
        }
        // The cast assumes the registry entry is this class.
        WanderingTalesOfShanaOhSkill skill = NoblePhantasmFateSkill.WANDERING_TALES_OF_SHANA_OH.get();
        if (SkillAPI.getSkillsFrom(entity).getSkill(skill).isEmpty()) {
            return false;
        }
        var ability = TensuraStorages.getAbilityFrom(entity);
        // Entities without ability storage never have the passive.
        return ability != null && ability.isAbilityInActivePreset(skill, EIGHT_BOAT_LEAP);
    }

    /** Whether {@code effect} is one of the slowing effects she shakes off. */
    public static boolean isSlowingEffect(Holder<MobEffect> effect) {
        for (Supplier<Holder<MobEffect>> slowing : SLOWING_EFFECTS) {
            // Suppliers are resolved on each call rather than when the class loads.
            if (effect.equals(slowing.get())) {
                return true;
            }
        }
        return false;
    }

    /** Refuses slowing effects while Eight Boat Leap is active. */
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source,
                                 Changeable<MobEffectInstance> effect) {
        MobEffectInstance added = effect.get();
        // A null effect is let through. The cheap checks run before the preset lookup.
        if (added != null && isSlowingEffect(added.getEffect()) && isEightBoatLeapActive(entity)) {
            return false;
        }
        return true;
    }

    // --- Move dispatch --------------------------------------------------------------------

    /** Clears the spent air jump once she is back on the ground. */
    public static void onLanded(LivingEntity entity) {
        // Entries are keyed by UUID in a static set shared by all levels.
        AIR_JUMPED.remove(entity.getUUID());
    }

    /**
     * Carries out one movement request from the client. Action 4 is the air jump; actions 0-3 are
     * the directional dash. Both require Eight Boat Leap to be active.
     */
    public static void requestMove(ServerPlayer player, int direction) {
        if (!isEightBoatLeapActive(player) || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        if (direction == 4) {
            // The air jump is only for real airborne states, not swimming, lava or creative
            // flight.
            if (player.onGround() || player.isInWater() || player.isInLava() || player.getAbilities().flying) {
                return;
            }
            // Set.add returns false when the UUID is already present, which means the jump was
            // spent. Only onLanded clears it.
            if (!AIR_JUMPED.add(player.getUUID())) {
                return; // Already spent the mid-air jump; wait for ground.
            }
            Vec3 motion = player.getDeltaMovement();
            // Falling speed is cancelled rather than subtracted from. Falling at -0.8 gives 0.6,
            // and rising at 0.3 gives 0.9.
            player.setDeltaMovement(motion.x, Math.max(motion.y, 0.0) + 0.6, motion.z);
            // Marks the velocity to be pushed to the client. Without it the server-side change
            // would not reach the player.
            player.hurtMarked = true;
            player.resetFallDistance();
            level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY(), player.getZ(),
                    10, 0.4, 0.05, 0.4, 0.02);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 0.8F, 1.8F);
            return;
        }

        if (direction < 0 || direction > 3) {
            return;
        }
        long now = level.getGameTime();
        Long last = LAST_DASH.get(player.getUUID());
        // Dashes closer than 8 game ticks apart are dropped.
        if (last != null && now - last < DASH_GAP_TICKS) {
            return;
        }
        // The timestamp is stored before the dash is applied, so a rapid second request within the
        // gap is dropped.
        LAST_DASH.put(player.getUUID(), now);

        // Horizontal basis from the camera yaw.
        double yaw = Math.toRadians(player.getYRot());
        // Yaw 0 faces +Z, so forward is (-sin, cos) and right is (-cos, -sin). At yaw 0 that gives
        // forward (0, 1) and right (-1, 0). Directions are 0 forward, 1 back, 2 left (negated
        // right), 3 right.
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        double rx = -Math.cos(yaw);
        double rz = -Math.sin(yaw);
        double dx = switch (direction) {
            case 0 -> fx;
            case 1 -> -fx;
            case 2 -> -rx;
            default -> rx;
        };
        double dz = switch (direction) {
            case 0 -> fz;
            case 1 -> -fz;
            case 2 -> -rz;
            default -> rz;
        };

        // Add to existing momentum (never cancel it); a tiny hop keeps the dash readable as a step.
        player.setDeltaMovement(player.getDeltaMovement().add(dx * DASH_STRENGTH, 0.1, dz * DASH_STRENGTH));
        player.hurtMarked = true;

        // A puff of cloud trailing behind and a soft flap.
        level.sendParticles(ParticleTypes.CLOUD, player.getX() - dx * 0.6, player.getY(0.1), player.getZ() - dz * 0.6,
                8, 0.4, 0.2, 0.4, 0.03);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 1.0F, 1.4F);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/unique/wandering_tales_of_shana_oh.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.wandering_tales_of_shana_oh");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.wandering_tales_of_shana_oh.description");
    }

    /**
     * Acquiring and learning this skill cost nothing.
     */
    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }

    /**
     * No per-tick work. Eight Boat Leap acts through onEffectAdded, onLanded and requestMove
     * instead.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
