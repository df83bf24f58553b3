/*
 * Drives a Lancer servant that fights in a human form, changes into a dragon form once a strong
 * foe drives it below half health, and mixes a melee dash with a charged, homing lance flight.
 * aiStep runs every part on the server each tick, using countdown fields as a small state machine.
 * The synced FORM value (0 human, 1 changing, 2 dragon) picks the weapons, gates damage in hurt,
 * and enables the stat boost and airborne pursuit. Each tick the change runs first, then the
 * flight, then the charge, and only then normal combat, so each phase blocks the ones after it.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest.FairyKnightSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.melusine.MelusineDragon;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.melusine.MelusineItems;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class MelusineServantEntity extends ServantEntity {

    public static final ServantProfile PROFILE = new ServantProfile(
            "melusine", ServantProfile.ServantClass.LANCER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.FEMALE, FateTrait.FAE,
                    FateTrait.EVIL, FateTrait.BEAST,
                    FateTrait.FAIRY_KNIGHT, FateTrait.ROUND_TABLE_KNIGHT),
            380.0, 9.0, 8.0, 0.33,
            3000.0, 300_000.0, 120.0);

    /**
     * Synced to clients, holding 0 for the human form, 1 while changing and 2 for the dragon form.
     */
    private static final EntityDataAccessor<Integer> FORM =
            SynchedEntityData.defineId(MelusineServantEntity.class, EntityDataSerializers.INT);

    /**
     * Keys for the dragon-form attribute modifiers, so reapplying them replaces the old ones
     * instead of stacking.
     */
    private static final ResourceLocation ATTACK =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "ray_horizon_attack");
    private static final ResourceLocation ARMOR =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "ray_horizon_armor");

    private static final Vector3f CYAN = MelusineDragon.CYAN;
    private static final Vector3f LAKE = new Vector3f(0.35F, 0.75F, 1.0F);
    private static final Vector3f WHITE = new Vector3f(0.90F, 0.97F, 1.0F);

    /**
     * Lengths in ticks of the lance charge-up, the lance flight and a dash.
     */
    private static final int CHARGE = 24;
    private static final int FLIGHT = 16;
    private static final int DASH = 14;

    /**
     * The lance does LANCE_DAMAGE once to each foe it passes through and LANCE_BURST to foes near
     * where it stops; DASH_MAGIC is the extra magic hit of a landed dash.
     */
    private static final float LANCE_DAMAGE = 150.0F;
    private static final float LANCE_BURST = 75.0F;
    private static final float DASH_MAGIC = 20.0F;

    /**
     * Ticks left in the change; counts down from 40 only while form is 1.
     */
    private int changeLeft;
    /**
     * Dash and lance cooldowns in fighting ticks; the starting values delay the first dash by 60
     * ticks and the first lance by 300.
     */
    private int nextDash = 60;
    private int dashLeft;
    private int nextLance = 300;
    private int chargeLeft;
    private int flightLeft;
    private Vec3 flightDir = Vec3.ZERO;
    /**
     * UUIDs of entities the current flight has already pierced; cleared at each launch so every
     * foe takes the pass-through hit at most once per flight.
     */
    private final Set<UUID> struck = new HashSet<>();

    public MelusineServantEntity(EntityType<? extends MelusineServantEntity> type, Level level) {
        super(type, level);
        // A zero drop chance keeps the weapons that arm() hands out from dropping.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        this.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Any target for which FairyKnightSkill.sworn holds is refused, and setTarget below turns
        // such a target into null, so the AI cannot lock onto it.
        return super.canAttack(target) && !FairyKnightSkill.sworn(this, target);
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        super.setTarget(target != null && FairyKnightSkill.sworn(this, target) ? null : target);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public String look() {
        return "melusine";
    }

    public int form() {
        return this.entityData.get(FORM);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FORM, 0);
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        summonedBy(null, null);
        return result;
    }

    /**
     * Learns each listed skill only when the storage lacks it, so repeated calls never add a copy,
     * then re-equips the weapons for the current form.
     */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{
                IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get(),
                PersonalFateSkill.MELUSINE_TERRITORY_CREATION.get(),
                PersonalFateSkill.DRAGON_HEART.get(),
                PersonalFateSkill.ETERNAL_ARMS_MASTERY.get(),
                PersonalFateSkill.RAY_HORIZON.get(),
                PersonalFateSkill.FAIRY_KNIGHT_EX.get(),
                NoblePhantasmFateSkill.INNOCENCE_ARONDIGHT.get(),
                NoblePhantasmFateSkill.NOW_UNKNOWN.get()}) {
            if (skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
            }
        }
        arm();
    }

    /**
     * The dragon form holds RAY_HORIZON_PIERCE and RAY_HORIZON_SLASH; the other forms hold
     * INNOCENCE_ARONDIGHT in both hands.
     */
    private void arm() {
        boolean dragon = form() == 2;
        Item main = dragon
                ? MelusineItems.RAY_HORIZON_PIERCE.get()
                : MelusineItems.INNOCENCE_ARONDIGHT.get();
        Item off = dragon
                ? MelusineItems.RAY_HORIZON_SLASH.get()
                : MelusineItems.INNOCENCE_ARONDIGHT.get();
        // A slot is only replaced when it holds a different item, so calling this every 100 ticks
        // leaves the current stacks alone.
        if (!this.getMainHandItem().is(main)) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(main));
        }
        if (!this.getOffhandItem().is(off)) {
            this.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(off));
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // No damage is taken while changing or during a lance flight; returning false reports that
        // the hit did not land.
        if (form() == 1 || flightLeft > 0) return false;
        boolean hurt = super.hurt(source, amount);
        // The change starts only on the server, in human form, after a hit that lands and leaves
        // health under half the maximum, and only for a living attacker that passes worthy.
        if (hurt
                && !this.level().isClientSide()
                && this.isAlive()
                && form() == 0
                && this.getHealth() < this.getMaxHealth() * 0.5F
                && source.getEntity() instanceof LivingEntity attacker
                && worthy(attacker)) {
            beginChange();
        }
        return hurt;
    }

    /**
     * An attacker counts if trivial rejects it not and it is a player, a servant, or has at least
     * 150 max health.
     */
    private boolean worthy(LivingEntity e) {
        if (trivial(e)) return false;
        return e instanceof Player
                || e instanceof ServantEntity
                || e.getMaxHealth() >= 150.0;
    }

    /**
     * Sets form 1 and a 40-tick countdown; aiStep then holds the entity still and calls become
     * when the countdown runs out.
     */
    private void beginChange() {
        this.entityData.set(FORM, 1);
        this.changeLeft = 40;
        this.level().playSound(null, this.blockPosition(),
                SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 1.2F, 1.4F);
    }

    /**
     * Completes the change: form 2 first, so that arm picks the dragon weapons, then the stat
     * boost, then effects.
     */
    private void become(ServerLevel level) {
        this.entityData.set(FORM, 2);
        arm();
        boost();
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), CYAN, 1.4F),
                this.getX(), this.getY(1.0), this.getZ(), 40, 1.2, 1.2, 1.2, 0.15);
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), MelusineDragon.BLACK, 2.0F),
                this.getX(), this.getY(0.6), this.getZ(), 30, 1.5, 1.0, 1.5, 0.05);
        level.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 1.5F, 0.8F);
        level.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 1.0F, 1.1F);
    }

    /**
     * Attack damage is multiplied by 1.25 after all other modifiers (20 becomes 25) and armor
     * gains a flat 4. The modifiers are transient and are not saved, so aiStep applies them again
     * every 20 ticks in dragon form.
     */
    private void boost() {
        AttributeInstance attack = this.getAttribute(Attributes.ATTACK_DAMAGE);
        AttributeInstance armor = this.getAttribute(Attributes.ARMOR);
        if (attack != null) {
            attack.addOrUpdateTransientModifier(new AttributeModifier(
                    ATTACK, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        if (armor != null) {
            armor.addOrUpdateTransientModifier(new AttributeModifier(
                    ARMOR, 4.0, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // All logic runs on the server only, and only while alive.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) return;

        // Restores skills and weapons every 100 ticks, which also re-equips the right weapons
        // after a reload in dragon form.
        if (this.tickCount % 100 == 0) {
            keepSkills();
        }

        int form = form();
        if (form == 1) {
            this.getNavigation().stop();
            // While changing, horizontal motion is zeroed and only downward vertical speed is
            // kept, so the entity can fall but not rise.
            this.setDeltaMovement(0.0, Math.min(0.0, this.getDeltaMovement().y), 0.0);
            if (this.tickCount % 2 == 0) {
                // Three particles 120 degrees apart circle at radius 1.2, turning 0.5 radians per
                // tick, and climb from the feet to 2.2 blocks as changeLeft falls from 40 to 0; at
                // changeLeft 20 they sit 1.1 blocks up.
                double a = this.tickCount * 0.5;
                for (int k = 0; k < 3; k++) {
                    double b = a + k * Math.PI * 2.0 / 3.0;
                    level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(),
                                    k == 0 ? CYAN : MelusineDragon.BLACK, 1.2F),
                            this.getX() + Math.cos(b) * 1.2,
                            this.getY() + (40 - this.changeLeft) / 40.0 * 2.2,
                            this.getZ() + Math.sin(b) * 1.2, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
            if (--this.changeLeft <= 0) {
                become(level);
            }
            // Returning here skips all combat until the change is complete.
            return;
        }

        if (form == 2 && this.tickCount % 20 == 0) {
            boost();
        }
        // An active flight takes over the whole tick, even when the target is lost.
        if (this.flightLeft > 0) {
            fly(level);
            return;
        }
        LivingEntity target = this.getTarget();
        // Fighting needs a live target, no sit order, and a behaviour value other than 1.
        boolean fighting = target != null && target.isAlive()
                && !this.isOrderedToSit() && this.getBehaviour() != 1;
        // A charge keeps running after fighting stops, but with a null target it ends without
        // launching.
        if (this.chargeLeft > 0) {
            charge(level, fighting ? target : null);
            return;
        }
        // Turns gravity back on, which soar may have turned off, once there is nothing to fight.
        if (!fighting) {
            this.setNoGravity(false);
            return;
        }
        double d = this.distanceTo(target);
        boolean sight = this.hasLineOfSight(target);
        if (form == 2) {
            soar(level, target);
        }
        // nextLance counts down on every fighting tick, also while a dash is running, and stays at
        // or below zero until the target is 6 to 32 blocks away and in sight. The new cooldown of
        // 900 to 1199 ticks is set at the start of the charge, so a charge that ends without a
        // target forfeits the lance until the next cooldown.
        if (--this.nextLance <= 0 && d >= 6.0 && d <= 32.0 && sight) {
            this.chargeLeft = CHARGE;
            this.nextLance = 900 + this.random.nextInt(300);
            level.playSound(null, this.blockPosition(),
                    SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.5F, 1.4F);
            return;
        }
        // Dashing only happens on ticks when no lance charge was just started.
        dash(level, target, d, sight);
    }

    /**
     * Runs every fighting tick in dragon form and turns gravity off or back on depending on where
     * the target is.
     */
    private void soar(ServerLevel level, LivingEntity target) {
        double dy = target.getY() - this.getY();
        double flat = Math.sqrt(Math.pow(target.getX() - this.getX(), 2)
                + Math.pow(target.getZ() - this.getZ(), 2));
        boolean flier = (target instanceof Player p && p.getAbilities().flying)
                || target.isNoGravity() || target instanceof FlyingMob;
        // The entity flies when the target is within 24 blocks horizontally and more than 3 blocks
        // above, or more than 0.5 blocks above if the target is itself flying, floating or a
        // FlyingMob.
        boolean air = flat < 24.0 && (dy > 3.0 || (flier && dy > 0.5));
        this.setNoGravity(air);
        if (air) {
            Vec3 to = target.position().add(0.0, 0.5, 0.0).subtract(this.position());
            // Each tick the speed is damped to 60% and 0.18 toward the target is added, so the
            // speed settles near 0.18 / 0.4 = 0.45 blocks per tick. Within 2 blocks (squared
            // length 4) it only brakes.
            if (to.lengthSqr() > 4.0) {
                this.setDeltaMovement(this.getDeltaMovement().scale(0.6).add(to.normalize().scale(0.18)));
            } else {
                this.setDeltaMovement(this.getDeltaMovement().scale(0.6));
            }
            // Setting hurtMarked makes the server send the changed motion to clients.
            this.hurtMarked = true;
            if (this.tickCount % 3 == 0) {
                level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), CYAN, 0.6F),
                        this.getX(), this.getY() + 1.2, this.getZ(), 2, 0.6, 0.3, 0.6, 0.0);
            }
        }
    }

    /**
     * A dash lasts DASH ticks and ends early with a hit once the target is within 2.4 blocks; a
     * dash that never gets that close does no damage.
     */
    private void dash(ServerLevel level, LivingEntity target, double d, boolean sight) {
        if (this.dashLeft > 0) {
            this.dashLeft--;
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), CYAN, 0.9F),
                    this.getX(), this.getY(0.5), this.getZ(), 3, 0.3, 0.3, 0.3, 0.0);
            if (d < 2.4) {
                this.dashLeft = 0;
                this.swing(InteractionHand.MAIN_HAND);
                // Clearing invulnerableTime before each hit lets the melee hit and the magic hit
                // both land in the same tick.
                target.invulnerableTime = 0;
                target.hurt(this.damageSources().mobAttack(this),
                        (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) + 8.0F);
                target.invulnerableTime = 0;
                target.hurt(this.damageSources().indirectMagic(this, this), DASH_MAGIC);
                level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), CYAN, 1.2F),
                        target.getX(), target.getY(0.5), target.getZ(), 20, 0.4, 0.5, 0.4, 0.2);
                level.playSound(null, this.blockPosition(),
                        SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.HOSTILE, 1.0F, 0.8F);
            }
            return;
        }
        // nextDash keeps counting below zero, so once the cooldown is over a dash fires on the
        // first tick with the target 4 to 14 blocks away and in sight. Only the dragon form may
        // start one off the ground.
        if (--this.nextDash <= 0 && !(d < 4.0) && !(d > 14.0) && sight
                && (this.onGround() || form() == 2)) {
            // Flattening the direction makes the lunge horizontal at 1.4 blocks per tick, with a
            // 0.3 upward hop.
            Vec3 to = target.position().subtract(this.position()).multiply(1.0, 0.0, 1.0).normalize();
            this.setDeltaMovement(to.scale(1.4).add(0.0, 0.3, 0.0));
            this.hurtMarked = true;
            this.dashLeft = DASH;
            this.nextDash = 100 + this.random.nextInt(40);
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), CYAN, 1.0F),
                    this.getX(), this.getY(0.4), this.getZ(), 24, 0.5, 0.3, 0.5, 0.15);
            level.playSound(null, this.blockPosition(),
                    SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.8F, 1.6F);
        }
    }

    /**
     * Holds the entity in place for CHARGE ticks, facing the target, then launches the flight if a
     * target is still present.
     */
    private void charge(ServerLevel level, @Nullable LivingEntity target) {
        this.getNavigation().stop();
        // Vertical speed drops to zero while gravity is off, so a hovering dragon stays put;
        // otherwise only falling is kept.
        this.setDeltaMovement(0.0, this.isNoGravity() ? 0.0 : Math.min(0.0, this.getDeltaMovement().y), 0.0);
        if (target != null) {
            this.getLookControl().setLookAt(target, 360.0F, 360.0F);
        }
        Vec3 c = this.position().add(0.0, 1.0, 0.0);
        for (int k = 0; k < 3; k++) {
            double a = this.random.nextDouble() * Math.PI * 2.0;
            double b = (this.random.nextDouble() - 0.5) * Math.PI;
            Vec3 dir = new Vec3(Math.cos(a) * Math.cos(b), Math.sin(b), Math.sin(a) * Math.cos(b));
            Vec3 from = c.add(dir.scale(2.5));
            // With a particle count of 0, the offset arguments act as a velocity, so each particle
            // starts 2.5 blocks out and moves toward the center.
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(),
                            k == 0 ? WHITE : LAKE, 1.0F),
                    from.x, from.y, from.z, 0, -dir.x, -dir.y, -dir.z, 0.2);
        }
        // A charge set to 24 launches on the 24th call, when the countdown reaches 0.
        if (--this.chargeLeft > 0) return;
        if (target == null) return;
        this.flightDir = target.getEyePosition().subtract(this.getEyePosition()).normalize();
        this.flightLeft = FLIGHT;
        this.struck.clear();
        this.setNoGravity(true);
        level.playSound(null, this.blockPosition(),
                SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.HOSTILE, 2.0F, 1.2F);
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), WHITE, 3.0F),
                this.getX(), this.getY(0.5), this.getZ(), 6, 0.6, 0.6, 0.6, 0.0);
    }

    /**
     * Each tick the direction moves 30% of the way toward the target's eyes and is normalized
     * again, so the lance homes in but turns gradually. The speed is fixed at 2.2 blocks per tick.
     */
    private void fly(ServerLevel level) {
        LivingEntity target = this.getTarget();
        if (target != null && target.isAlive()) {
            this.flightDir = this.flightDir.lerp(
                    target.getEyePosition().subtract(this.getEyePosition()).normalize(), 0.3).normalize();
        }
        this.setDeltaMovement(this.flightDir.scale(2.2));
        this.hurtMarked = true;
        this.fallDistance = 0.0F;
        // Turns the body to face the flight direction, using yaw = atan2(-x, z).
        this.setYRot((float) Math.toDegrees(Math.atan2(-this.flightDir.x, this.flightDir.z)));

        // Trail particles are placed two blocks behind the direction of travel.
        Vec3 back = this.position().add(0.0, 1.0, 0.0).subtract(this.flightDir.scale(2.0));
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), LAKE, 2.2F),
                back.x, back.y, back.z, 4, 0.3, 0.3, 0.3, 0.0);
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), WHITE, 0.9F),
                back.x, back.y, back.z, 3, 0.4, 0.4, 0.4, 0.05);

        // One light-elemental ability damage source, tied to the NOW_UNKNOWN skill, serves both
        // the pierce hits and the end burst.
        DamageSource source = TensuraDamageHelper.getAbilityDamageSource(
                TensuraDamageTypes.LIGHT_ELEMENTAL, this,
                new AbilitySlot(NoblePhantasmFateSkill.NOW_UNKNOWN.get(), 0));
        // The box is widened by 1.5 and stretched along this tick's movement so foes on the path
        // are caught before they are passed. Only entities that AgeOfBabylonSkill.foe accepts and
        // that are not yet in struck are hit.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(1.5).expandTowards(this.flightDir.scale(2.2)),
                e -> e != this && !this.struck.contains(e.getUUID())
                        && AgeOfBabylonSkill.foe(this, e))) {
            this.struck.add(e.getUUID());
            strike(level, e, source, LANCE_DAMAGE);
        }

        // The flight lasts up to 16 ticks at 2.2 blocks per tick (about 35 blocks) and ends early
        // on any collision after its first tick.
        if (--this.flightLeft > 0 && (this.flightLeft == FLIGHT - 1
                || !this.horizontalCollision && !this.verticalCollision)) {
            return;
        }
        // Setting flightLeft to 0 here also lets hurt accept damage again, and the speed is cut to
        // a fifth so the entity does not keep sliding.
        this.flightLeft = 0;
        this.setNoGravity(false);
        this.setDeltaMovement(this.getDeltaMovement().scale(0.2));
        Vec3 c = this.position().add(0.0, 1.0, 0.0);
        // The box preselects nearby entities, and the squared-distance check then limits hits to a
        // 4-block sphere around the chest point.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(c, c).inflate(4.0),
                e -> e != this && AgeOfBabylonSkill.foe(this, e)
                        && e.distanceToSqr(c) < 16.0)) {
            // Foes the lance already pierced take half the burst, 37.5 instead of 75.
            strike(level, e, source, this.struck.contains(e.getUUID()) ? LANCE_BURST * 0.5F : LANCE_BURST);
        }
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), WHITE, 1.6F),
                c.x, c.y, c.z, 60, 1.5, 1.5, 1.5, 0.4);
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), LAKE, 3.0F),
                c.x, c.y, c.z, 12, 1.0, 1.0, 1.0, 0.0);
        level.playSound(null, this.blockPosition(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.5F, 1.4F);
    }

    /**
     * Resets invulnerableTime first, so a foe pierced and then caught by the burst in the same
     * tick takes both hits. Also applies LAKE_LIGHT for 600 ticks (30 seconds) at amplifier 0.
     */
    private static void strike(ServerLevel level, LivingEntity e, DamageSource source, float damage) {
        e.invulnerableTime = 0;
        e.hurt(source, damage);
        e.addEffect(new MobEffectInstance(AllEffects.LAKE_LIGHT, 600, 0));
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), WHITE, 1.4F),
                e.getX(), e.getY(0.5), e.getZ(), 16, 0.4, 0.6, 0.4, 0.25);
        level.playSound(null, e.blockPosition(),
                SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.5F, 0.7F);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // A transformation still in progress is saved as the finished dragon form.
        tag.putInt("FateMelusineForm", form() == 1 ? 2 : form());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without the key reads as 0, the human form. A stored dragon form gets its weapons
        // and boost back on the periodic refreshes in aiStep, not here.
        this.entityData.set(FORM, tag.getInt("FateMelusineForm"));
    }
}
