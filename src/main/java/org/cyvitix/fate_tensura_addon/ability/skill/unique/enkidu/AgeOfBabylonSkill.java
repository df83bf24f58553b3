/*
 * Implements a unique skill with five modes whose key press is dispatched in onPressed to one of
 * five actions: shooting Babylon weapons, raising clay spears, binding a foe with a chain, raising
 * a golden wall, or starting a timed True Name state. Every action runs only on the server and
 * checks energy before it spawns anything. Modes other than the arsenal are gated by a per-mode
 * cooldown that is set only when the action reports success. The True Name end tick and the chain
 * charge are stored in the skill instance's tag, and the static helpers read them from any entity
 * that has this skill. The public static targeting and damage helpers are used by the spawned
 * entities as well.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.enkidu.BabylonWeaponProjectile;
import org.cyvitix.fate_tensura_addon.entity.enkidu.ClaySpearSpikeEntity;
import org.cyvitix.fate_tensura_addon.entity.enkidu.GoldenWallEntity;
import org.cyvitix.fate_tensura_addon.entity.enkidu.HeavenChainEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Age of Babylon: a unique skill with five modes (arsenal, spears, chains,
 * golden wall and true name). All but the arsenal have cooldowns, and the
 * True Name empowers the other modes while it lasts.
 */
public class AgeOfBabylonSkill extends Skill {
    /**
     * Mode indices; MODES is the count, used to wrap mode numbers and to index MODE_IDS, COOLDOWN
     * and COST, so all three arrays must stay in this order.
     */
    public static final int ARSENAL = 0, SPEARS = 1, CHAINS = 2, WALL = 3, TRUE_NAME = 4, MODES = 5;
    private static final String[] MODE_IDS = {"arsenal", "spears", "chains", "golden_wall", "true_name"};

    public static final double ARSENAL_RANGE = 96.0;
    public static final double SPEAR_RANGE = 256.0;
    public static final double CHAIN_RANGE = 64.0;
    /**
     * Indexed by the weapon form 0 to 2 that weapon() draws with nextInt(3).
     */
    public static final float[] WEAPON_DAMAGE = {35f, 45f, 60f};
    public static final float TRUE_NAME_MULTIPLIER = 2.5f;
    public static final float SPEAR_DAMAGE = 150.0f;
    public static final float WALL_HP = 3000.0f;
    /**
     * TRUE_NAME_SECONDS is turned into ticks at 20 per second; CHAIN_TICKS and WALL_TICKS are tick
     * counts passed straight to the spawned entities.
     */
    public static final int TRUE_NAME_SECONDS = 30, TRUE_NAME_COOLDOWN = 300,
            CHAIN_TICKS = 100, WALL_TICKS = 600;

    /**
     * Per-mode cooldown passed to setCoolDown; the arsenal entry is never read, because onPressed
     * returns for that mode before the lookup.
     */
    private static final int[] COOLDOWN = {0, 3, 8, 15, 300};
    private static final String TRUE_NAME_UNTIL = "TrueNameUntil";
    private static final String CHARGE = "Charge";
    /**
     * Upper bound for addCharge; a full charge lengthens the next chain by 100000 / 2000 * 20 =
     * 1000 ticks.
     */
    public static final double MAX_CHARGE = 100000;

    public AgeOfBabylonSkill() { super(Skill.SkillType.UNIQUE); }

    @Override
    public int getModes(ManasSkillInstance instance) { return MODES; }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int current, boolean reverse) {
        // Wraps both ways: from 0 in reverse gives (0 + 4) % 5 = 4, and from 4 forward gives 5 % 5
        // = 0.
        return reverse ? (current + MODES - 1) % MODES : (current + 1) % MODES;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // floorMod keeps any mode number inside the array, so -1 maps to 4 and 5 maps to 0.
        return "age_of_babylon." + MODE_IDS[Math.floorMod(mode, MODES)];
    }

    private static final double[] COST = {1500, 8000, 10000, 20000, 150000};

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return COST[Math.floorMod(mode, MODES)];
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side calls do nothing; every effect below needs a ServerLevel.
        if (!(entity.level() instanceof ServerLevel level)) return;
        // The arsenal skips the cooldown check and the cooldown and mastery steps below, and
        // weapon() grants its own chance of mastery.
        if (mode == ARSENAL) { weapon(level, entity, instance); return; }
        if (instance.onCoolDown(mode)) return;
        boolean done = switch (mode) {
            case SPEARS -> spears(level, entity, instance);
            case CHAINS -> chains(level, entity, instance);
            case WALL -> wall(level, entity, instance);
            case TRUE_NAME -> trueName(level, entity, instance);
            default -> false;
        };
        // A mode that failed (no target, no energy, or no entity created) sets no cooldown and
        // grants no mastery, so the player can retry at once.
        if (!done) return;
        int cooldown = COOLDOWN[mode];
        // For example, a mastered True Name gets 300 / 2 = 150 instead of 300.
        if (mode == TRUE_NAME && instance.isMastered(entity)) cooldown /= 2; // mastery halves the cooldown
        instance.setCoolDown(cooldown, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int ticksHeld, int mode) {
        // Arsenal keeps firing while held, twice as fast under the True Name.
        if (mode == ARSENAL && entity.level() instanceof ServerLevel level) {
            // The first tick is skipped because the press itself already fired; with interval 4
            // shots come at ticks 4, 8, 12 and so on, and at ticks 2, 4, 6 under the True Name.
            int interval = trueName(entity) ? 2 : 4;
            if (ticksHeld > 0 && ticksHeld % interval == 0) weapon(level, entity, instance);
        }
        return true;
    }

    private void weapon(ServerLevel level, LivingEntity entity, ManasSkillInstance instance) {
        if (EnergyHelper.isOutOfEnergy(entity, instance, ARSENAL)) return;
        boolean tn = trueName(entity);
        LivingEntity locked = aimed(entity, ARSENAL_RANGE);
        // A locked foe is aimed at its box center; otherwise the shot goes to where the look ray
        // hits a block or ends.
        Vec3 target = locked != null ? locked.getBoundingBox().getCenter() : aimPoint(entity, ARSENAL_RANGE);
        // The form picks the damage tier; adding 3 under the True Name marks the golden variant
        // that weaponHit may use to erase a servant.
        int form = entity.getRandom().nextInt(3);
        // The weapon rises from the ground beside the caster and flies at the locked target or the aim point.
        double angle = Math.toRadians(entity.getYRot() + 90 + (entity.getRandom().nextDouble() - 0.5) * 220);
        // The distance from the caster runs from 1.5 up to just under 4 blocks.
        double side = 1.5 + entity.getRandom().nextDouble() * 2.5;
        Vec3 startGround = ground(level, entity.position().add(Math.cos(angle) * side, 0, Math.sin(angle) * side),
                entity.getY());
        BabylonWeaponProjectile weapon =
                AllEntities.BABYLON_WEAPON.get().create(level);
        if (weapon == null) return;
        // For example, form 2 under the True Name is sent as form 5 with damage 60 * 2.5 = 150.
        weapon.rise(entity, startGround, locked, target, form + (tn ? 3 : 0), WEAPON_DAMAGE[form] * (tn ? TRUE_NAME_MULTIPLIER : 1f));
        level.addFreshEntity(weapon);
        level.playSound(null, startGround.x, startGround.y, startGround.z, SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 0.6f, 0.8f);
        // A one in ten chance of a mastery point for each shot.
        if (entity.getRandom().nextInt(10) == 0) { instance.addMasteryPoint(entity); instance.markDirty(); }
    }

    private boolean spears(ServerLevel level, LivingEntity entity, ManasSkillInstance instance) {
        Vec3 aim = aimPoint(entity, SPEAR_RANGE);
        if (EnergyHelper.isOutOfEnergy(entity, instance, SPEARS)) return false;
        boolean tn = trueName(entity);
        // Under the True Name each spike deals 300 instead of 150 and rises 6 instead of 4.5.
        float damage = SPEAR_DAMAGE * (tn ? 2 : 1), height = tn ? 6f : 4.5f;
        // A ring of eight spears, one in the center, then one under every foe nearby.
        for (int i = 0; i < 8; i++) {
            // Eight spikes at 45 degree steps on a circle of radius 3 around the aim point.
            double a = Math.PI * 2 * i / 8;
            spear(level, entity, instance, aim.add(Math.cos(a) * 3, 0, Math.sin(a) * 3), damage, height, tn);
        }
        spear(level, entity, instance, aim, damage, height, tn);

        // The search box reaches 5 blocks sideways and 4 up and down from the aim, so a foe inside
        // it may also be hit by a ring spike.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(aim, aim).inflate(5, 4, 5), e -> foe(entity, e)))
            spear(level, entity, instance, e.position(), damage, height, tn);
        level.playSound(null, aim.x, aim.y, aim.z, SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 2f, 0.5f);
        return true;
    }

    /**
     * Snaps the spike to the ground near the given point's own height, gives it a 60 tick life and
     * credits its hits to this skill's SPEARS mode.
     */
    void spear(ServerLevel level, LivingEntity caster, ManasSkillInstance skill,
                       Vec3 at, float damage, float height, boolean trueName) {
        ClaySpearSpikeEntity spike = AllEntities.CLAY_SPEAR_SPIKE.get().create(level);
        if (spike == null) return;
        Vec3 ground = ground(level, at, at.y);
        spike.setOwner(caster);
        spike.setPos(ground.x, ground.y, ground.z);
        spike.setDamage(damage); spike.setHeight(height); spike.setLife(60);
        spike.setSkill(caster, skill, this, SPEARS); spike.setGolden(trueName);
        level.addFreshEntity(spike);
        // The start animation is triggered only after the spike is in the world.
        spike.triggerAnim("controller", "start");
    }

    private boolean chains(ServerLevel level, LivingEntity entity, ManasSkillInstance instance) {
        // The target is found before energy is checked, so aiming at nothing costs no energy and
        // sets no cooldown.
        LivingEntity target = aimed(entity, CHAIN_RANGE);
        if (target == null) {
            if (entity instanceof Player player) player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.age_of_babylon.no_target").withStyle(ChatFormatting.GRAY), true);
            return false;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, CHAINS)) return false;
        // Any chain within 8 blocks of the target that already binds it is discarded, so the new
        // binding replaces the old one.
        for (HeavenChainEntity old : level.getEntitiesOfClass(HeavenChainEntity.class,
                target.getBoundingBox().inflate(8)))
            if (old.target() == target) old.discard(); // one enchainment per foe
        boolean divine = FateTraits.has(target, FateTrait.DIVINE);
        // For example, a stored charge of 5000 adds 5000 / 2000 * 20 = 50 ticks; the charge is
        // then reset to zero.
        int charged = (int) (instance.getOrCreateTag().getDouble(CHARGE) / 2000.0 * 20); // one second per 2000 charge
        instance.getOrCreateTag().putDouble(CHARGE, 0);
        // For example, a mastered caster binding a divine foe with 50 charged ticks gets 160 * 2 +
        // 50 = 370 ticks.
        int duration = (instance.isMastered(entity) ? (int) (CHAIN_TICKS * 1.6) : CHAIN_TICKS)
                * (divine ? 2 : 1) + charged;

        HeavenChainEntity chain = AllEntities.HEAVEN_CHAIN.get().create(level);
        if (chain == null) return false;
        chain.bind(entity, target, duration, divine);
        level.addFreshEntity(chain);
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 2f, 0.6f);
        level.sendParticles(ParticleTypes.END_ROD, target.getX(), target.getY(0.5), target.getZ(), 20, 0.5, 0.8, 0.5, 0.05);
        if (entity instanceof Player player) player.displayClientMessage(
                Component.translatable(divine ? "fate_tensura_addon.age_of_babylon.bound_divine"
                        : "fate_tensura_addon.age_of_babylon.bound", target.getDisplayName()).withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    private boolean wall(ServerLevel level, LivingEntity entity, ManasSkillInstance instance) {
        if (EnergyHelper.isOutOfEnergy(entity, instance, WALL)) return false;
        // A wall a few blocks out, oriented across the caster's look.
        Vec3 look = entity.getLookAngle();
        // The look is reduced to its dominant horizontal axis; a tie between x and z picks the z
        // axis.
        boolean alongZ = Math.abs(look.x) > Math.abs(look.z);
        Vec3 forward = alongZ ? new Vec3(Math.signum(look.x), 0, 0) : new Vec3(0, 0, Math.signum(look.z));
        // The wall sits 3 blocks ahead and is then centered on that block column before it is
        // grounded.
        Vec3 wallAt = entity.position().add(forward.scale(3));
        Vec3 base = ground(level, new Vec3(Mth.floor(wallAt.x) + 0.5, wallAt.y, Mth.floor(wallAt.z) + 0.5),
                entity.getY());
        GoldenWallEntity wall =
                AllEntities.GOLDEN_WALL.get().create(level);
        if (wall == null) return false;
        wall.setPos(base.x, base.y, base.z);
        // The flag passed is true when the z axis was chosen; health is 3000, or 9000 under the
        // True Name.
        wall.raise(entity, !alongZ, WALL_HP * (trueName(entity) ? 3 : 1), WALL_TICKS);
        level.addFreshEntity(wall);
        level.playSound(null, base.x, base.y, base.z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.5f, 1.2f);
        level.playSound(null, base.x, base.y, base.z, SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 1.5f, 0.6f);
        return true;
    }

    private boolean trueName(ServerLevel level, LivingEntity entity, ManasSkillInstance instance) {
        if (EnergyHelper.isOutOfEnergy(entity, instance, TRUE_NAME)) return false;
        // Mastery stretches the state from 30 to 45 seconds, stored as an absolute end tick, so a
        // later invocation simply overwrites it.
        int seconds = instance.isMastered(entity) ? (int) (TRUE_NAME_SECONDS * 1.5) : TRUE_NAME_SECONDS;
        instance.getOrCreateTag().putLong(TRUE_NAME_UNTIL, level.getGameTime() + seconds * 20L);

        level.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY(0.5), entity.getZ(), 60, 1.5, 1.5, 1.5, 0.1);
        level.playSound(null, entity.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 2f, 0.8f);
        if (entity instanceof Player player) player.displayClientMessage(
                Component.translatable("fate_tensura_addon.age_of_babylon.true_name", seconds).withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    /** True while the caster's True Name is invoked. */
    public static boolean trueName(LivingEntity entity) {
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(entity).getSkill(NoblePhantasmFateSkill.AGE_OF_BABYLON.get()).orElse(null);
        // A tag without the key reads as 0, so an entity that never invoked the True Name is never
        // in it.
        return instance != null && instance.getOrCreateTag().getLong(TRUE_NAME_UNTIL) > entity.level().getGameTime();
    }

    /** Accumulates charge, spent by the next chains to lengthen the binding. */
    public static void addCharge(LivingEntity entity, double amount) {
        // Does nothing for an entity without this skill; the sum is clamped to MAX_CHARGE.
        SkillAPI.getSkillsFrom(entity).getSkill(NoblePhantasmFateSkill.AGE_OF_BABYLON.get()).ifPresent(instance -> {
            instance.getOrCreateTag().putDouble(CHARGE, Math.min(MAX_CHARGE,
                    instance.getOrCreateTag().getDouble(CHARGE) + amount));
            instance.markDirty();
        });
    }

    // ---- shared targeting / damage helpers ----

    /** A legitimate foe of the caster. */
    public static boolean foe(LivingEntity caster, LivingEntity e) {
        // The checks run in order: dead or allied entities are excluded first, then creative or
        // spectating players, and a servant caster decides the rest with wouldHunt.
        if (!e.isAlive() || ally(caster, e)) return false;
        if (e instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        if (caster instanceof ServantEntity servantEntity) return servantEntity.wouldHunt(e);
        return true;
    }

    public static boolean ally(LivingEntity owner, Entity other) {
        // Allied when the entity is the owner, when either side reports an alliance, or when it is
        // a tamed animal whose owner UUID matches the owner.
        return other == owner || other.isAlliedTo(owner) || owner.isAlliedTo(other)
                || other instanceof TamableAnimal tame && owner.getUUID().equals(tame.getOwnerUUID());
    }

    /**
     * Deals a shot weapon's damage in two parts: a share as spear damage and
     * the rest as an earth attack, or as magic for Gate weapons, which carry
     * the larger spear share.
     */
    public static void weaponHit(LivingEntity owner, LivingEntity target, float damage, int form, Vec3 velocity, boolean gatePortal) {
        DamageSource spear = TensuraDamageHelper.getAbilityDamageSource(TensuraDamageTypes.SPEAR, owner,
                gatePortal ? new AbilitySlot(NoblePhantasmFateSkill.GATE_OF_BABYLON.get(), 1)
                        : new AbilitySlot(NoblePhantasmFateSkill.AGE_OF_BABYLON.get(), 0));
        // Golden forms may erase a weak servant outright.
        if (!gatePortal && form >= 3 && erase(owner, target, spear)) return;

        // The motion is saved before the hits so that the Gate nudge builds on the target's
        // velocity before any knockback from the hits.
        Vec3 motion = target.getDeltaMovement();
        // For example, 60 damage splits into 20 spear and 40 earth for Age weapons, or 40 spear
        // and 20 magic for Gate weapons.
        float physical = gatePortal ? damage * 2f / 3f : damage / 3f;
        DamageSource elemental = TensuraDamageHelper.getAbilityDamageSource(
                gatePortal ? TensuraDamageTypes.MAGIC_GENERIC : TensuraDamageTypes.EARTH_ELEMENTAL, owner,
                gatePortal ? new AbilitySlot(NoblePhantasmFateSkill.GATE_OF_BABYLON.get(), 1)
                        : new AbilitySlot(NoblePhantasmFateSkill.AGE_OF_BABYLON.get(), 0));
        target.hurt(spear, physical);
        // Clearing the invulnerability window set by the first hit lets the second hit land in the
        // same tick.
        target.invulnerableTime = 0;
        target.hurt(elemental, damage - physical);
        if (gatePortal) { // a Gate weapon nudges the target along its flight
            target.setDeltaMovement(motion.add(velocity.normalize().scale(0.05))); target.hurtMarked = true;
        } else if (form % 3 == 2) { // the heaviest form knocks the target back
            // hurtMarked makes the server send the changed velocity to clients.
            Vec3 push = velocity.normalize().scale(1.2); target.push(push.x, 0.3, push.z); target.hurtMarked = true;
        }
    }

    /** A servant with less than half the caster's EP is killed outright. */
    private static boolean erase(LivingEntity owner, LivingEntity target, DamageSource spear) {
        if (!FateTraits.has(target, FateTrait.SERVANT)) return false;
        // For example, a caster with 1000 EP erases a servant with 400 EP but not one with 500; an
        // entity without existence data counts as 0 EP.
        if (ep(target) >= ep(owner) * 0.5) return false;
        if (target.level() instanceof ServerLevel level) level.sendParticles(ParticleTypes.END_ROD,
                target.getX(), target.getY(0.5), target.getZ(), 40, 0.4, 0.8, 0.4, 0.15);
        if (owner instanceof Player player) player.displayClientMessage(
                Component.translatable("fate_tensura_addon.age_of_babylon.erased",
                        target.getDisplayName()).withStyle(ChatFormatting.GOLD), true);
        // Health is zeroed before die() is called with the spear source, so death follows without
        // going through normal damage.
        target.setHealth(0.0F);
        target.die(spear);
        return true;
    }

    private static double ep(LivingEntity entity) {
        var existence = TensuraStorages.getExistenceFrom(entity);
        return existence == null ? 0.0 : existence.getEP();
    }

    /** The foe under the aim: a mob's target if foe-eligible, else the first living thing along the ray. */
    @Nullable
    public static LivingEntity aimed(LivingEntity entity, double range) {
        Vec3 from = entity.getEyePosition();
        Vec3 to = aimPoint(entity, range);
        // Mobs do not raycast: they use their current attack target if it is alive, within range
        // and a foe.
        if (entity instanceof Mob mob) {
            LivingEntity t = mob.getTarget();
            return t != null && t.isAlive() && t.distanceTo(entity) <= range && foe(entity, t) ? t : null;
        }
        // Finds a foe along the eye-to-aim segment, searching a box widened by 1.5 blocks around
        // it.
        var hit = ProjectileUtil.getEntityHitResult(entity.level(), entity, from, to,
                new AABB(from, to).inflate(1.5), e -> e instanceof LivingEntity candidate && foe(entity, candidate));
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /** Where the aim ends: the block hit along the look ray, or the full range. */
    public static Vec3 aimPoint(LivingEntity entity, double range) {
        // The ray stops at block colliders and ignores fluids, so aim passes through water.
        Vec3 from = entity.getEyePosition(), to = from.add(entity.getLookAngle().scale(range));
        var block = entity.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, entity));
        return block.getType() == HitResult.Type.MISS ? to : block.getLocation();
    }

    /** The ground at the column, as close to the caster's height as it can. */
    static Vec3 ground(ServerLevel level, Vec3 at, double nearY) {
        int x = Mth.floor(at.x), z = Mth.floor(at.z);
        BlockPos pos = BlockPos.containing(at.x, Math.max(nearY, at.y) + 1, at.z);
        for (int dy = 0; dy < 12; dy++) {
            BlockPos candidate = pos.below(dy);
            if (level.getBlockState(candidate.below()).isSolid() && !level.getBlockState(candidate).isSolid())
                return new Vec3(at.x, candidate.getY(), at.z);
        }
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new Vec3(at.x, Math.abs(top - nearY) > 12 ? nearY : top, at.z);
    }

    /**
     * The icon texture sits in this mod's namespace.
     */
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath(
                "fate_tensura_addon",
                "textures/skill/unique/age_of_babylon.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.age_of_babylon");
    }

    public MutableComponent getColoredName() {
        // The name is colored with the chat formatting of the skill's type, which is UNIQUE here.
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.age_of_babylon.description");
    }
}
