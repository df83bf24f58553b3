/*
 * Runs the Gáe Bolg spear strike as a server-side timed sequence. onPressed checks the held spear,
 * the armour, the target and the energy. start then queues a Strike in the static STRIKES list and
 * roots the owner. tick measures ticks since start by game time, fixes the throw origin and curve
 * at LOOSE, and calls pierce at HEART. pierce rolls instant death against a percentage chance;
 * otherwise it deals a fixed wound and registers the curse, and the carnage flag makes the wound
 * heavier and adds corrosion and a self-cost. root and the ROOTED set let a release act only on an
 * owner that root itself locked.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.cuchulainn;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.altria.AbstractSwordOfPromisedVictorySkill;
import org.cyvitix.fate_tensura_addon.item.cuchulainn.GaeBolgCurse;
import org.cyvitix.fate_tensura_addon.item.cuchulainn.GaeBolgItem;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.rune.Interp;
import org.cyvitix.fate_tensura_addon.magus.rune.ThornSpikeEntity;
import org.cyvitix.fate_tensura_addon.network.CuPayloads;
import org.cyvitix.fate_tensura_addon.network.MoriPayloads;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.territory.HauntedLand;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.joml.Vector3f;

/**
 * Gáe Bolg thrust: after a rooted aiming pause the spear streaks from the caster to the looked-at
 * target and pierces its heart, either killing it outright or wounding it with the Gáe Bolg curse.
 * The carnage variant additionally corrodes the target and costs the caster a fifth of their max health.
 */
public class GaeBolgThrustSkill extends EmiyaSkill {
    /**
     * Reach in blocks for the looked-at target passed to MagecraftHelper.lookTarget.
     */
    public static final double RANGE = 24.0;
    /**
     * Base instant-death chance in percent, before FateLuck and HauntedLand adjust it in pierce;
     * left unadjusted, 50 kills half the time.
     */
    public static final double DEATH = 50.0;
    /**
     * Magicule cost returned for every mode by getMagiculeCost.
     */
    public static final double COST = 30_000.0;
    public static final int FLASH = 14;
    /**
     * Elapsed tick at which the shot releases; the streak head then grows a tenth per tick, so it
     * reaches full length at tick 73, three ticks before HEART.
     */
    public static final int LOOSE = 64;
    /**
     * Elapsed tick at which pierce lands; tick fires it only when the count equals this value
     * exactly.
     */
    public static final int HEART = 76;

    /**
     * Damage type key used by source() for the pierce damage and the instant kill.
     */
    public static final ResourceKey<DamageType> GAE_BOLG = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "gae_bolg"));

    /**
     * RGB colours in the 0–1 range; BLOOD and PINK tint the particle burst at the pierce.
     */
    private static final Vector3f BLOOD = new Vector3f(0.85F, 0.03F, 0.1F);
    private static final Vector3f PINK = new Vector3f(1.0F, 0.3F, 0.45F);
    private static final Vector3f DARK = new Vector3f(0.45F, 0.0F, 0.1F);

    /**
     * Selects the variant: the skill id, the spear alter the caster must hold, the sound pitch,
     * and the heavier pierce with corrosion and self-cost.
     */
    private final boolean carnage;

    public GaeBolgThrustSkill(boolean carnage) {
        super(carnage ? "gae_bolg_carnage" : "gae_bolg_barbed_spear", Skill.SkillType.UNIQUE);
        this.carnage = carnage;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return COST;
    }

    /**
     * Cooldown passed to setCoolDown: 60 once mastered, otherwise 90.
     */
    public int cooldown(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isMastered(entity) ? 60 : 90;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Each check returns early, so cooldown and mastery are applied only once every check,
        // ending with the energy check, has passed.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) {
            return;
        }
        // The held item must be a GaeBolgItem whose alter flag matches this skill's carnage flag,
        // so each variant needs its own spear.
        if (!(entity.getMainHandItem().getItem() instanceof GaeBolgItem spear)
                || spear.alter != carnage) {
            message(entity, "fate_tensura_addon.skill.gae_bolg_barbed_spear.no_spear", ChatFormatting.GRAY);
            return;
        }
        if (CurruidCoinchennSkill.worn(entity)) { // the armour blocks the thrust outright
            message(entity, "fate_tensura_addon.skill.curruid_coinchenn.no_gae_bolg", ChatFormatting.RED);
            return;
        }
        if (striking(entity)) { // one strike per owner at a time
            return;
        }
        // The target is fixed here; tick keeps aiming at this same entity even if the caster turns
        // away during the aim.
        LivingEntity target = MagecraftHelper.lookTarget(entity, RANGE);
        if (target == null) {
            message(entity, "fate_tensura_addon.skill.gae_bolg_barbed_spear.no_target", ChatFormatting.GRAY);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return;
        }
        instance.setCoolDown(cooldown(instance, entity), mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        start(level, entity, target, carnage);
    }

    /**
     * One pending cast holds the level, owner, target, variant and the game time it began. from,
     * bendA and bendB stay null until the release tick, and drawn holds the streak's progress from
     * 0 to 1.
     */
    private static final class Strike {
        final ServerLevel level;
        final LivingEntity owner;
        final LivingEntity target;
        final boolean carnage;
        final long start;
        Vec3 from; // latched the tick the shot looses, for the curved streak
        Vec3 bendA, bendB; // the streak's two control points
        double drawn;

        Strike(ServerLevel level, LivingEntity owner, LivingEntity target, boolean carnage, long start) {
            this.level = level;
            this.owner = owner;
            this.target = target;
            this.carnage = carnage;
            this.start = start;
        }
    }

    /**
     * Pending strikes of both variants in one static list; striking() keeps it to at most one
     * entry per owner, and tick removes an entry when it cancels or lands.
     */
    private static final List<Strike> STRIKES = new ArrayList<>();

    /**
     * Linear scan by reference, used by onPressed to refuse a second cast while one is pending.
     */
    public static boolean striking(LivingEntity owner) {
        for (Strike s : STRIKES) {
            if (s.owner == owner) {
                return true;
            }
        }
        return false;
    }

    /** Begin the cast: roots the owner, plays the lunge animation and the channel sound. */
    public static void start(ServerLevel level, LivingEntity owner, LivingEntity target, boolean carnage) {
        // The game time recorded here is t = 0 for tick, and every removal path in tick pairs with
        // root(owner, false) to undo the lock taken next.
        STRIKES.add(new Strike(level, owner, target, carnage, level.getGameTime()));
        root(owner, true);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(owner, new MoriPayloads.Lunge(owner.getId(), 80), new CustomPacketPayload[0]);
        level.playSound(null, owner.getX(), owner.getY(), owner.getZ(), AllSounds.GAE_BOLG_BARBED.get(),
                SoundSource.PLAYERS, 3.0F, carnage ? 0.85F : 1.0F);
    }

    /** Server tick: release the shot at LOOSE, advance the streak, land the pierce at HEART.
     *  A dead or departed owner or target cancels the strike. */
    public static void tick(MinecraftServer server) {
        Iterator<Strike> it = STRIKES.iterator();
        while (it.hasNext()) {
            Strike s = it.next();
            // Elapsed ticks come from game time rather than from a counter, so the schedule
            // follows world time.
            long t = s.level.getGameTime() - s.start;
            // Owner death, a change of level, or a count past HEART + 5 (81) drops the strike; the
            // last case covers a strike whose count skipped the exact HEART value.
            if (!s.owner.isAlive() || s.owner.level() != s.level || t > HEART + 5) {
                it.remove();
                root(s.owner, false);
                continue;
            }
            Vec3 tip = tip(s.owner);
            // During the aim only the owner is checked, so a target that dies before LOOSE is
            // noticed only at release.
            if (t < LOOSE) {
                continue; // still aiming
            }
            if (!s.target.isAlive() || s.target.level() != s.level) {
                it.remove();
                root(s.owner, false);
                continue;
            }
            // Aim point 60% up the target's bounding box, recomputed each tick so it follows a
            // moving target.
            Vec3 heart = s.target.position().add(0.0, s.target.getBbHeight() * 0.6, 0.0);
            if (s.from == null) {
                // release: swing, pick a bend side at random and send the streak to clients
                s.owner.swing(InteractionHand.MAIN_HAND, true);
                s.from = tip;
                Vec3 d = heart.subtract(tip);
                // Crossing the flight vector with world up gives a horizontal perpendicular for
                // the bend; a near-vertical shot makes it almost zero, so the x axis is used
                // instead.
                Vec3 side = d.cross(new Vec3(0.0, 1.0, 0.0));
                if (side.lengthSqr() < 1.0E-4) {
                    side = new Vec3(1.0, 0.0, 0.0);
                }
                boolean left = s.level.random.nextBoolean();
                // The side offset is 35% of the flight distance toward the randomly chosen side;
                // for a 10-block shot it is 3.5 blocks.
                side = side.normalize().scale(d.length() * 0.35 * (left ? 1 : -1));
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(s.owner,
                        new CuPayloads.Streak(s.owner.getId(), s.target.getId(), left, s.carnage, 12), new CustomPacketPayload[0]);
                // bendA lies 30% along the line, pushed to the side and lifted by 20% of the
                // distance; bendB lies 70% along and is pulled 0.6 of the offset the other way,
                // which gives an S-shaped arc. For a 10-block shot, bendA is 3.5 blocks sideways
                // and 2 blocks up.
                s.bendA = tip.add(d.scale(0.3)).add(side).add(0.0, d.length() * 0.2, 0.0);
                s.bendB = tip.add(d.scale(0.7)).subtract(side.scale(0.6));
                s.level.playSound(null, tip.x, tip.y, tip.z, SoundEvents.TRIDENT_RIPTIDE_3.value(),
                        SoundSource.PLAYERS, 2.0F, 0.7F);
            }
            // Streak progress is 0.1 at t = 64 and rises by 0.1 per tick to 1.0 at t = 73, where
            // it stays.
            double head = Math.min(1.0, (t - LOOSE + 1) / 10.0);
            s.drawn = head;
            // The strike is removed and the owner unrooted before pierce runs, so damage is dealt
            // with the strike already out of the list.
            if (t == HEART) {
                it.remove();
                root(s.owner, false);
                pierce(s);
            }
        }
    }

    // a ring of thorn spikes bursting from the target's chest
    private static void thorns(ServerLevel level, LivingEntity target, boolean carnage) {
        // Ten spikes with setPitch values 36 degrees apart, each jittered by up to 20 degrees, and
        // setYaw values between -55 and -125. Damage 0 makes them purely visual, their life is set
        // to 30, and only carnage gives them the THORN element.
        Vec3 heart = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0);
        int count = 10;
        for (int i = 0; i < count; i++) {
            float yaw = -(55.0F + level.random.nextFloat() * 70.0F);
            float pitch = 360.0F * i / count + level.random.nextFloat() * 20.0F;
            ThornSpikeEntity spike = new ThornSpikeEntity(AllEntities.THORN_SPIKE.get(), level);
            spike.setPos(heart.x, heart.y - 0.3, heart.z);
            spike.setNoGravity(true);
            spike.setDamage(0.0F);
            spike.setElement(carnage ? Interp.Element.THORN : Interp.Element.NONE);
            spike.setSize(0.22F); spike.setVisualSize(0.22F);
            spike.setHeight(0.45F + level.random.nextFloat() * 0.30F);
            spike.setYaw(yaw); spike.setPitch(pitch);
            spike.setLife(30);
            level.addFreshEntity(spike);
        }
    }

    /** Cubic Bézier point at t over the four control points. */
    private static Vec3 bezier(Vec3 a, Vec3 b, Vec3 c, Vec3 d, double t) {
        // The weights u³, 3u²t, 3ut² and t³ sum to 1, so t = 0 returns a and t = 1 returns d.
        double u = 1.0 - t;
        return a.scale(u * u * u).add(b.scale(3.0 * u * u * t)).add(c.scale(3.0 * u * t * t))
                .add(d.scale(t * t * t));
    }

    private static Vec3 tip(LivingEntity owner) {
        // spear tip: from the main-arm shoulder, 2.9 blocks along the look direction
        double yaw = Math.toRadians(owner.yBodyRot);
        // right is the body's right side, (-1, 0, 0) at yaw 0 when facing +z; a left main arm
        // flips it, so the shoulder follows the spear hand.
        Vec3 right = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
        if (owner.getMainArm() == HumanoidArm.LEFT) {
            right = right.scale(-1.0);
        }
        // The shoulder sits 75% up the bounding box and 0.36 blocks toward the main arm.
        Vec3 shoulder = owner.position().add(0.0, owner.getBbHeight() * 0.75, 0.0)
                .add(right.scale(0.36));
        return shoulder.add(owner.getLookAngle().scale(2.9));
    }

    /**
     * Jump-lock modifier id; the movement lock reuses ROOT_MODIFIER_ID from
     * AbstractSwordOfPromisedVictorySkill.
     */
    private static final ResourceLocation NO_JUMP = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "gae_bolg_no_jump");
    /**
     * UUIDs this class has rooted, kept in a concurrent set separate from other skills' sets.
     */
    private static final Set<UUID> ROOTED = ConcurrentHashMap.newKeySet();

    private static void root(LivingEntity entity, boolean rooted) {
        // the rooted set decides whether a release has anything to undo
        if (rooted) {
            ROOTED.add(entity.getUUID());
        } else if (!ROOTED.remove(entity.getUUID())) {
            return;
        }
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance jump = entity.getAttribute(Attributes.JUMP_STRENGTH);
        ResourceLocation rootId = AbstractSwordOfPromisedVictorySkill.ROOT_MODIFIER_ID;
        if (rooted) {
            if (speed != null) {
                // A -1.0 ADD_MULTIPLIED_TOTAL modifier multiplies the final value by (1 - 1) = 0,
                // so speed and jump strength become zero; addOrUpdate replaces a modifier with the
                // same id instead of stacking it.
                speed.addOrUpdateTransientModifier(new AttributeModifier(rootId, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            if (jump != null) {
                jump.addOrUpdateTransientModifier(new AttributeModifier(NO_JUMP, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            // Clears horizontal and upward motion but keeps any falling speed, so the owner cannot
            // coast or rise yet still lands.
            entity.setDeltaMovement(0.0, Math.min(0.0, entity.getDeltaMovement().y), 0.0);
        } else {
            if (speed != null) {
                speed.removeModifier(rootId);
            }
            if (jump != null) {
                jump.removeModifier(NO_JUMP);
            }
        }
    }

    private static FateColoredParticleOptions glow(Vector3f colour, float size) {
        return new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), colour, size);
    }

    private static void pierce(Strike s) {
        ServerLevel level = s.level;
        LivingEntity owner = s.owner;
        LivingEntity target = s.target;
        // The same 60%-height aim point that tick uses, taken afresh at impact.
        var heart = target.position().add(0.0, target.getBbHeight() * 0.6, 0.0);
        level.sendParticles(glow(PINK, 2.5F), heart.x, heart.y, heart.z, 80, 0.5, 0.6, 0.5, 0.2);
        level.sendParticles(glow(BLOOD, 1.6F), heart.x, heart.y, heart.z, 60, 0.4, 0.5, 0.4, 0.1);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 2.0F, 0.6F);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 3.0F, 0.5F);
        // instant-death chance in percent
        double chance = FateLuck.applyAgainstCurse(target, FateLuck.deathForSelf(owner, DEATH));
        // The HauntedLand bonus is treated as a fraction and scaled to percent; a bonus of 0.25
        // adds 25.
        chance += HauntedLand.instantKillBonus(owner, target) * 100.0;
        // nextDouble()*100 is uniform in [0,100), so a chance of 50 kills half the time, 0 or
        // below never kills, and 100 or above always does.
        if (owner.getRandom().nextDouble() * 100.0 < chance) {
            // The kill goes through setHealth and die with the Gáe Bolg source rather than through
            // hurt.
            target.setHealth(0.0F);
            target.die(source(owner));
            message(owner, "fate_tensura_addon.skill.gae_bolg_barbed_spear.heart", ChatFormatting.DARK_RED);
        } else {
            // Health measured before the hit lets the curse record only the damage actually taken.
            float before = target.getHealth();
            float wound = s.carnage ? 600.0F : 450.0F;
            // Clearing invulnerableTime stops the invulnerability frames from earlier hits from
            // swallowing this damage.
            target.invulnerableTime = 0;
            target.hurt(source(owner), wound);
            // Bleed for 300 ticks at amplifier 2.
            target.addEffect(new MobEffectInstance(AllEffects.BLEED, 300, 2), owner);
            // The curse amount is the real health lost, never negative, times 1.5 for carnage;
            // health falling from 1000 to 400 records 600, or 900 with carnage.
            GaeBolgCurse.wound(target, owner.getUUID(),
                    Math.max(0.0F, before - target.getHealth()) * (s.carnage ? 1.5 : 1.0));
            message(owner, "fate_tensura_addon.skill.gae_bolg_barbed_spear.survived", ChatFormatting.GRAY);
        }
        if (s.carnage) {
            // Corrosion (400 ticks, amplifier 2) and 120 corrosion damage apply only to a target
            // that survived the pierce.
            if (target.isAlive()) {
                target.addEffect(new MobEffectInstance(TensuraMobEffects
                        .getReference(TensuraMobEffects.CORROSION), 400, 2), owner);
                target.invulnerableTime = 0;
                target.hurt(MagecraftHelper.source(null, owner, null,
                        TensuraDamageTypes.CORROSION, 0), 120.0F);
            }
            // the carnage variant costs the caster 20% of their max health, kill or wound
            owner.invulnerableTime = 0;
            owner.hurt(owner.damageSources().magic(), owner.getMaxHealth() * 0.2F);
        }
    }

    /**
     * Builds the pierce damage source from the GAE_BOLG type through MagecraftHelper, with the
     * owner passed in.
     */
    private static DamageSource source(LivingEntity owner) {
        DamageSource source = MagecraftHelper.source(null, owner, null, GAE_BOLG, 0);
        if (source instanceof TensuraDamageSource tensura) { // the pierce cannot be dodged
            tensura.tensura$setDodgeBypass();
        }
        return source;
    }

    /**
     * Empties every pending strike at once without calling root.
     */
    public static void clear() {
        STRIKES.clear();
    }
}
