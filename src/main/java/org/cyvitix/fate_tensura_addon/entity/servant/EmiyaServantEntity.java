package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.emiya.UnlimitedBladeWorksSkill;
import org.cyvitix.fate_tensura_addon.entity.emiya.SwordArrowEntity;
import org.cyvitix.fate_tensura_addon.event.EmiyaEvents;
import org.cyvitix.fate_tensura_addon.magus.emiya.Projection;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleEvents;
import org.cyvitix.fate_tensura_addon.registry.emiya.EmiyaItems;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Archer servant: fights with traced Kanshou and Bakuya up close and shoots traced swords from his bow
 * at range, raising Rho Aias against incoming projectiles and opening Unlimited Blade Works against
 * worthy foes.
 */
public class EmiyaServantEntity extends ServantEntity {

    public static final ServantProfile PROFILE = new ServantProfile(
            "emiya",
            ServantProfile.ServantClass.ARCHER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.MALE),
            350.0, 9.0, 7.0, 0.28, 1800.0, 450000.0, 110.0);

    /** at or below this distance he fights with the paired blades */
    public static final double MELEE_RANGE = 6.5;
    /** within this distance and with line of sight he stops moving to shoot */
    public static final double HOLD_RANGE = 18.0;
    /** ticks between arrows */
    public static final int SHOT_TICKS = 30;
    /** ticks between Hrunting shots */
    public static final int HRUNTING_COOLDOWN = 300;

    /** longest Rho Aias hold, in ticks */
    public static final int RHO_TICKS = 60;
    /** ticks before Rho Aias can be raised again */
    public static final int RHO_COOLDOWN = 200;

    /** ticks between blade barrages inside the marble */
    public static final int BARRAGE_TICKS = 80;
    /** ticks between attempts to open Unlimited Blade Works */
    public static final int UBW_COOLDOWN = 12000;

    /** ticks between Reinforcement Overload uses */
    public static final int OVERLOAD_COOLDOWN = 2400;

    /**
     * A quarter of Long.MAX_VALUE: no reachable game time gets near it, and it still leaves
     * headroom below the long limit.
     */
    private static final long FOREVER = Long.MAX_VALUE >> 2;

    private long shotReady;
    private long hruntingReady;
    private long rhoReady;
    private long barrageReady;
    private long ubwReady;
    private long overloadReady;

    public EmiyaServantEntity(EntityType<? extends EmiyaServantEntity> type, Level level) {
        super(type, level);
        // Traced blades and the bow in his hands are not dropped on death.
        setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        setDropChance(EquipmentSlot.OFFHAND, 0.0F);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // The blades are in hand before the base summoning runs. The skills are restored after it,
        // so the fixed set is present when this returns.
        traceArms();
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    /**
     * A naturally spawned Emiya is set up as if summoned without a Master.
     */
    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType type, @Nullable SpawnGroupData data) {
        var result = super.finalizeSpawn(level, difficulty, type, data);
        // The servant is set up with no summoner and no war.
        summonedBy(null, null);
        return result;
    }

    // --- skills and arms -----------------------------------------------------------------------

    @Nullable
    private ManasSkillInstance skill(ManasSkill skill) {
        // Returns null when he has not learned the skill.
        return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
    }

    /**
     * Restores his fixed skill set and replaces broken magecraft instances.
     */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{
                IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.D).get(),
                IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.B).get(),
                PersonalFateSkill.EMIYA_CLAIRVOYANCE.get(),
                PersonalFateSkill.MINDS_EYE_TRUE.get(),
                NoblePhantasmFateSkill.UNLIMITED_BLADE_WORKS.get()
        }) {
            if (skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
            }
        }
        for (ManasSkill magecraft : new ManasSkill[]{
                MagecraftSkills.TRACE_ON.get(),
                MagecraftSkills.WEAPON_REINFORCEMENT.get(),
                MagecraftSkills.REINFORCEMENT_OVERLOAD.get()
        }) {
            // replace only a broken formula, not its progress
            ManasSkillInstance held = skills.getSkill(magecraft).orElse(null);
            // Written as a negated comparison so that NaN mastery counts as broken along with
            // negative mastery, since NaN >= 0 is false.
            if (held == null || !(held.getMastery() >= 0.0)) {
                if (held != null) {
                    skills.forgetSkill(magecraft);
                }
                skills.learnSkill(magecraft.createDefaultInstance());
            }
        }
    }

    /** A traced copy of the item that never expires. */
    private ItemStack traced(ItemStack original) {
        return Projection.copy(original, this, FOREVER, true);
    }

    /**
     * Re-traces Kanshou and Bakuya when a hand holds something else or an overloaded trace has run out.
     */
    private void traceArms() {
        // Kanshou is re-traced when the main hand holds anything else, or when it holds an
        // overloaded trace whose time has passed.
        if (!getMainHandItem().is(EmiyaItems.KANSHOU.get())
                || (Projection.overloaded(getMainHandItem())
                && Projection.until(getMainHandItem()) <= level().getGameTime())) {
            setItemSlot(EquipmentSlot.MAINHAND, traced(new ItemStack(EmiyaItems.KANSHOU.get())));
        }
        if (!getOffhandItem().is(EmiyaItems.BAKUYA.get())
                || (Projection.overloaded(getOffhandItem())
                && Projection.until(getOffhandItem()) <= level().getGameTime())) {
            setItemSlot(EquipmentSlot.OFFHAND, traced(new ItemStack(EmiyaItems.BAKUYA.get())));
        }
    }

    private void bow() {
        if (!getMainHandItem().is(EmiyaItems.ARCHERS_BOW.get())) {
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(EmiyaItems.ARCHERS_BOW.get()));
            // The bow needs both hands. Kanshou and Bakuya are traced back once he is in melee
            // range or idle.
            setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        }
    }

    // --- combat --------------------------------------------------------------------------------

    @Override
    public void aiStep() {
        super.aiStep();
        // This logic runs only on the server and only while he is alive.
        if (!(level() instanceof ServerLevel level) || !isAlive()) {
            return;
        }
        long now = level.getGameTime();

        // periodically restore the fixed skill set
        if (tickCount % 100 == 0) {
            keepSkills();
        }
        // refresh the dodge buff every ten ticks
        if (tickCount % 10 == 0) {
            EmiyaEvents.refreshDodge(this);
        }
        // advance an unfinished Unlimited Blade Works chant
        UnlimitedBladeWorksSkill.chantTick(this);

        LivingEntity target = getTarget();
        boolean fighting = target != null && target.isAlive() && !isOrderedToSit();

        // This runs even while he is ordered to sit. Then the target passed is null, so a sitting
        // Emiya lets the marble close.
        boolean inMarble = UnlimitedBladeWorksSkill.own(this) != null;
        if (inMarble) {
            marble(level, now, fighting ? target : null);
        }

        // a deflection in progress takes over the body until it ends
        if (rhoTicks >= 0) {
            rhoAias();
            // The release sets rhoTicks back to -1, so the tick that ends the shield carries on
            // into normal combat.
            if (rhoTicks >= 0) {
                return;
            }
        }

        if (!fighting) {
            // An idle Emiya re-traces his blades every 40 ticks.
            if (tickCount % 40 == 0) {
                traceArms();
            }
            return;
        }

        // outside the marble, raise Rho Aias against an incoming projectile
        if (!inMarble && now >= rhoReady && incoming(level)) {
            // Returning here means the hold itself starts on the next tick.
            rhoTicks = 0;
            // The cooldown counts from the raise, so a 60 tick hold still allows a new raise 200
            // ticks after the last one began.
            rhoReady = now + RHO_COOLDOWN;
            return;
        }

        if (!inMarble && now >= ubwReady && !UnlimitedBladeWorksSkill.chanting(this)
                && level.dimension() != RealityMarble.DIMENSION
                && worthy(target) && mp() >= 300_000.0) {
            // open Unlimited Blade Works against a worthy foe when enough MP is left
            ManasSkillInstance ubw = skill(NoblePhantasmFateSkill.UNLIMITED_BLADE_WORKS.get());
            // ubwReady advances only when the skill fires, so while it is on cooldown the attempt
            // repeats every tick.
            if (ubw != null && !ubw.onCoolDown(0)) {
                ubw.getSkill().onPressed(ubw, this, 0, 0);
                ubwReady = now + UBW_COOLDOWN;
            }
        }

        double dist = distanceTo(target);
        if (dist > MELEE_RANGE) {
            // ranged: take the bow, hold position with line of sight and shoot on cooldown
            bow();
            if (dist <= HOLD_RANGE && hasLineOfSight(target)) {
                getNavigation().stop();
            }
            getLookControl().setLookAt(target, 60.0F, 60.0F);
            // shotReady advances only on a shot, so without line of sight he fires as soon as
            // sight returns.
            if (now >= shotReady && hasLineOfSight(target)) {
                loose(level, target, now);
                shotReady = now + SHOT_TICKS;
            }
        } else {
            // melee: paired blades, overloading below half health against a worthy foe
            traceArms();
            // This is a fraction of max health, so 0.5 means half health.
            float hp = getHealth() / getMaxHealth();
            if (hp < 0.5F && worthy(target) && now >= overloadReady) {
                ManasSkillInstance overload = skill(MagecraftSkills.REINFORCEMENT_OVERLOAD.get());
                if (overload != null) {
                    overload.getSkill().onPressed(overload, this, 0, 0);
                    overloadReady = now + OVERLOAD_COOLDOWN;
                }
            }
        }
    }

    /**
     * Shoots a traced sword as an arrow; against a worthy target with Hrunting ready, shoots a traced
     * Hrunting that homes in on the target instead.
     */
    private void loose(ServerLevel level, LivingEntity target, long now) {
        // With shots every 30 ticks and a 300 tick Hrunting cooldown, at most one shot in ten is
        // Hrunting.
        boolean hound = worthy(target) && now >= hruntingReady;

        ItemStack blade;
        if (hound) {
            blade = traced(new ItemStack(EmiyaItems.HRUNTING.get()));
            hruntingReady = now + HRUNTING_COOLDOWN;
        } else {
            // a random stored sword, or Kanshou when none is stored
            List<ItemStack> swords = UnlimitedBladeWorksSkill.blades(this).stream()
                    .filter(Projection::isSword).toList();
            // When no sword is stored he shoots Kanshou.
            blade = traced(swords.isEmpty() ? new ItemStack(EmiyaItems.KANSHOU.get())
                    : swords.get(getRandom().nextInt(swords.size())));
        }

        SwordArrowEntity arrow = new SwordArrowEntity(level, this, blade, getMainHandItem());
        Vec3 to = target.getBoundingBox().getCenter().subtract(getEyePosition());
        // aim slightly above the target to make up for the drop over distance
        arrow.shoot(to.x, to.y + to.horizontalDistance() * 0.05, to.z, 3.6F, 1.0F);
        // For example, an attack of 8 gives (8 + 1) * 2.2 / 3 = 6.6 base damage.
        arrow.setBaseDamage((Projection.attack(blade) + 1.0) * 2.2 / 3.0);
        arrow.setCritArrow(true);
        // Traced blades cannot be picked up as items.
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        if (hound) {
            arrow.setPrey(target);
        }
        level.addFreshEntity(arrow);

        swing(InteractionHand.MAIN_HAND);
        level.playSound(null, getX(), getY(), getZ(),
                SoundEvents.ARROW_SHOOT, SoundSource.HOSTILE, 1.0F, 0.8F);
        level.playSound(null, getX(), getY(), getZ(),
                SoundEvents.TRIDENT_THROW, SoundSource.HOSTILE, 0.7F, 1.2F);
    }

    /** Whether a hostile projectile within ten blocks is flying towards him. */
    private boolean incoming(ServerLevel level) {
        // The box reaches ten blocks past his hitbox on every axis, so its corners are further
        // than ten blocks away.
        for (Projectile p : level.getEntitiesOfClass(Projectile.class,
                getBoundingBox().inflate(10.0))) {
            if (p.getOwner() == this) {
                continue;
            }
            // Projectiles from allies or from his owner are ignored. A projectile with no living
            // owner still counts.
            if (p.getOwner() instanceof LivingEntity l
                    && (isAlliedTo(l) || l == getOwner())) {
                continue;
            }
            Vec3 toMe = position().subtract(p.position());
            // A squared speed above 0.04 means faster than 0.2 blocks per tick. A dot product
            // above 0.8 means its heading is within about 37 degrees of the line to him.
            if (p.getDeltaMovement().lengthSqr() > 0.04
                    && p.getDeltaMovement().normalize().dot(toMe.normalize()) > 0.8) {
                return true;
            }
        }
        return false;
    }

    /** Ticks Rho Aias has been held, or -1 when it is down. */
    private int rhoTicks = -1;

    private void rhoAias() {
        ManasSkillInstance trace = skill(MagecraftSkills.TRACE_ON.get());
        // Without Trace On the shield drops at once and the rest of the tick runs as usual.
        if (trace == null) {
            rhoTicks = -1;
            return;
        }
        LivingEntity target = getTarget();
        if (target != null) {
            getLookControl().setLookAt(target, 90.0F, 90.0F);
        }
        getNavigation().stop();

        // hold the trace for up to RHO_TICKS, then release it
        if (rhoTicks < RHO_TICKS && trace.getSkill().onHeld(trace, this, rhoTicks++, 4)) {
            return;
        }
        trace.getSkill().onRelease(trace, this, rhoTicks, 0, 4);
        rhoTicks = -1;
    }

    /** Game time since which the marble has had no target, or -1. */
    private long quietSince = -1;

    private void marble(ServerLevel level, long now, @Nullable LivingEntity target) {
        if (target == null) {
            // close the marble after 200 ticks without a target
            if (quietSince < 0) {
                quietSince = now;
            }
            // 200 ticks is ten seconds at 20 ticks per second. The timer resets after the request,
            // so another request follows 200 ticks later if the marble is still open.
            if (now - quietSince >= 200L) {
                RealityMarbleEvents.requestClose(getUUID());
                quietSince = -1;
            }
            return;
        }
        quietSince = -1;
        if (now >= barrageReady && hasLineOfSight(target)) {
            ManasSkillInstance ubw = skill(NoblePhantasmFateSkill.UNLIMITED_BLADE_WORKS.get());
            if (ubw != null) {
                // face the target at once before the barrage
                getLookControl().setLookAt(target, 360.0F, 360.0F);
                lookAt(target, 360.0F, 360.0F);
                ubw.getSkill().onPressed(ubw, this, 0, 0);
            }
            // The barrage timer advances even when the skill is missing, so the next attempt waits
            // the full interval.
            barrageReady = now + BARRAGE_TICKS;
        }
    }

    /** Whether the target deserves his stronger techniques. */
    private boolean worthy(LivingEntity target) {
        if (trivial(target)) {
            return false;
        }
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        double ep = existence == null ? 0.0 : existence.getEP();
        // Servants, players, anything with at least 200 max health and anything with at least
        // 100000 EP are always worthy. Anything else is worthy only when free() is false and its
        // max health is at least 80. A missing existence counts as 0 EP.
        if (!servant && !(target instanceof Player) && !(target.getMaxHealth() >= 200.0) && !(ep >= 100000.0)) {
            return !free() && target.getMaxHealth() >= 80.0;
        }
        return true;
    }

}
