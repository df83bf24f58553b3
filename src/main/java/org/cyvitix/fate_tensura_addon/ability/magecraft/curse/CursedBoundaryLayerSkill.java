/*
 * Implements a shadow-based curse magecraft with five cast modes, picked by a mode index that
 * wraps around. Toggling the skill on raises the caster's shadow and toggling it off withdraws it.
 * A cast only goes ahead on the server, when that mode is off cooldown and the shadow is spread.
 * It then dispatches to one mode method, and each returns whether the cast counted. Only a counted
 * cast reaches done, which sets that mode's cooldown, adds mastery and records a cursed-art use.
 * The static helpers foe and has, and the public per-bite devourBite, can be used from outside a
 * cast.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.curse;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.effect.IEffect;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo.FoxWeddingSkill;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.MagusAffinity;
import org.cyvitix.fate_tensura_addon.magus.curse.Shadows;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public class CursedBoundaryLayerSkill extends Magecraft {
    //#region fields
    public static final int WALK = 0, MEND = 1, BIND = 2, DEVOUR = 3, LASH = 4, MODES = 5;
    /**
     * Indexed by mode, so BIND (2) gives "bind", which getModeId turns into
     * "cursed_boundary_layer.bind".
     */
    private static final String[] KEYS = {"walk", "mend", "bind", "devour", "lash"};
    /**
     * Base magicule cost per mode, e.g. MEND (1) costs 10000 and WALK (0) costs 5000.
     */
    private static final double[] COST = {5000, 10000, 8000, 6000, 6000};
    /**
     * Per-mode cooldown values handed to setCoolDown with the mode as slot, so each mode cools
     * down on its own.
     */
    private static final int[] COOLDOWN = {3, 20, 4, 1, 6};

    /** Unbound prey is devourable if its max EP is below this share of the caster's. */
    public static final double DEVOUR_WEAKER = 0.2;
    public static final double UPKEEP = 300;
    /** Maximum reach of Shade Walk. */
    public static final double WALK_RANGE = 32;
    public static final double DEVOUR_EP_SHARE = 0.02;
    /** Base damage of the lash, scaled by potency. */
    public static final float LASH_DAMAGE = 16;
    /** Physical damage per bite. */
    public static final float BITE_DAMAGE = 8;
    /** Spiritual damage per bite. */
    public static final float BITE_SPIRIT = 16;
    /** Share of the victim's magicule cap drained per bite. */
    public static final float BITE_MP_SHARE = 0.03f;
    /** How long Shadow Bind holds. Masters bind longer. */
    public static final int BIND_TICKS = 15 * 20;

    /**
     * At 20 ticks per second this is 400 ticks (20 seconds), against 300 ticks (15 seconds) for
     * BIND_TICKS.
     */
    public static final int BIND_TICKS_MASTERED = 20 * 20;

    /** Damage type of shadow bites and lashes. */
    public static final ResourceKey<DamageType> SHADOW_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "cursed_shadow"));
    //#endregion


    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.BOUNDED_FIELD;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.CURSE;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.GREATER;
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    @Override
    public MagusAffinity affinity(LivingEntity entity) {
        // Callers for whom cursedArt holds get SPECIALTY; everyone else falls back to the
        // inherited affinity.
        return CurseMagecraftSkill.cursedArt(entity)
                ? MagusAffinity.SPECIALTY
                : super.affinity(entity);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return MODES;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Adding MODES before subtracting keeps the result non-negative: reverse from WALK gives
        // (0+5-1)%5 = 4 (LASH), and forward from LASH gives 5%5 = 0 (WALK).
        return reverse ? (mode + MODES - 1) % MODES : (mode + 1) % MODES;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // floorMod maps any int, negatives included, into 0..4, so -1 yields
        // "cursed_boundary_layer.lash" instead of an index error.
        return "cursed_boundary_layer." + KEYS[Math.floorMod(mode, MODES)];
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Same wrap as getModeId, e.g. mode 7 maps to 2 and costs 8000.
        return COST[Math.floorMod(mode, MODES)];
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // On the client side nothing happens; raising the shadow, the sound and the message are
        // server-only.
        if (!(entity.level() instanceof ServerLevel level)) return;
        Shadows.raise(entity);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.SCULK_CATALYST_BLOOM, SoundSource.PLAYERS, 1.5f, 0.6f);
        MagecraftHelper.actionBar(entity, Component.translatable("fate_tensura_addon.cursed_layer.spread"));
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        // Withdrawal, like raising, only runs server-side.
        if (!(entity.level() instanceof ServerLevel)) return;
        Shadows.withdraw(entity);
        MagecraftHelper.actionBar(entity, Component.translatable("fate_tensura_addon.cursed_layer.withdrawn"));
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // The cooldown is checked for this mode's slot only, so one mode on cooldown does not
        // block the others.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;
        // Every mode needs the shadow spread; when it is not, the cast stops here without reaching
        // done, so no cooldown or mastery is applied.
        if (!Shadows.spread(entity)) {
            MagecraftHelper.actionBar(entity, Component.translatable("fate_tensura_addon.cursed_layer.no_shadow"));
            return;
        }
        // Each mode method returns false when it finds no target or runs out of energy. The
        // default branch also returns false, so only indices 0..4 ever reach done.
        boolean worked = switch (mode) {
            case WALK -> walk(instance, entity, level, mode);
            case MEND -> mend(instance, entity, level, mode);
            case BIND -> bind(instance, entity, level, mode);
            case DEVOUR -> devour(instance, entity, level, mode);
            case LASH -> lash(instance, entity, level, mode);
            default -> false;
        };
        if (worked) done(instance, entity, mode);
    }

    private static void done(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // COOLDOWN is indexed without floorMod; this is only reached for a mode that matched a
        // switch case, so the index is always 0..4.
        instance.setCoolDown(COOLDOWN[mode], mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        CurseMagecraftSkill.cursedArtUse(entity);
    }

    /** Mode 0: teleport onto the block face looked at, within WALK_RANGE, if there is room to stand. */
    private boolean walk(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode) {
        Vec3 eye = entity.getEyePosition();
        // Casts a ray from the eyes along the look direction for up to WALK_RANGE blocks. It stops
        // at collision shapes and ignores fluids, so water does not block the aim.
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(entity.getLookAngle().scale(WALK_RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        if (hit.getType() != HitResult.Type.BLOCK) return false;
        // The target is the block next to the face that was hit; looking at the top of a block at
        // y=64 gives a standing spot at y=65.
        BlockPos to = hit.getBlockPos().relative(hit.getDirection());
        // The spot and the block above it must both have empty collision shapes, giving two blocks
        // of headroom.
        if (!level.getBlockState(to).getCollisionShape(level, to).isEmpty()) return false;
        if (!level.getBlockState(to.above()).getCollisionShape(level, to.above()).isEmpty()) return false;
        // Energy is checked only after the aim and the room are confirmed, so a bad aim returns
        // before reaching this check.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return false;

        // Particles mark both the departure and the arrival points.
        sink(level, entity.position());
        entity.teleportTo(to.getX() + 0.5, to.getY(), to.getZ() + 0.5);
        // Resets accumulated fall distance so that fall built up before the jump is not carried to
        // the landing spot.
        entity.fallDistance = 0;
        sink(level, entity.position());
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.SCULK_BLOCK_SPREAD, SoundSource.PLAYERS, 1.2f, 0.5f);
        return true;
    }

    private static void sink(ServerLevel level, Vec3 at) {
        // Two bursts: a flat pool spread 0.5 wide at the feet, then a taller column centred one
        // block up.
        level.sendParticles(AllParticles.SHADOW_MOTE.get(), at.x, at.y + 0.1, at.z, 40, 0.5, 0.05, 0.5, 0.02);
        level.sendParticles(AllParticles.SHADOW_MOTE.get(), at.x, at.y + 1.0, at.z, 20, 0.3, 0.8, 0.3, 0.02);
    }

    /** Mode 1: heal the caster and ease severance, and do the same, more weakly, for allies in the shadow. */
    private boolean mend(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode) {
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return false;
        // The caster gets the strong rate (25% of max health, severance halved). Allies get 10%
        // and a 20% severance cut.
        mendOne(entity, 0.25f, 0.5f);

        // The box is only a coarse prefilter sized by the shadow radius; inShadow makes the real
        // membership decision.
        List<LivingEntity> allies = level.getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(Shadows.radius(entity)),
                e -> e != entity && e.isAlive()
                        && Shadows.inShadow(entity, e)
                        && FoxWeddingSkill.allyLike(entity, e));
        for (LivingEntity ally : allies) mendOne(ally, 0.1f, 0.2f);

        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.HONEY_BLOCK_SLIDE, SoundSource.PLAYERS, 1.0f, 0.5f);
        return true;
    }

    private static void mendOne(LivingEntity e, float heal, float severance) {
        // Healing is a share of max health, e.g. 40 max health at 0.25 heals 10.
        e.heal(e.getMaxHealth() * heal);
        IEffect effects = TensuraStorages.getEffectFrom(e);
        if (effects != null && effects.getSeveranceAmount() > 0) {
            // The cut is multiplicative (30 at 0.5 becomes 15), so repeated casts never reach
            // zero. Below 1, the remove time is therefore set to 0.
            effects.setSeveranceAmount(effects.getSeveranceAmount() * (1 - severance));
            if (effects.getSeveranceAmount() < 1) effects.setSeveranceRemoveTime(0);
        }
        if (e.level() instanceof ServerLevel lvl) {
            lvl.sendParticles(AllParticles.SHADOW_MOTE.get(), e.getX(), e.getY(0.5), e.getZ(),
                    30, 0.3, 0.6, 0.3, 0.01);
        }
    }

    /** Mode 2: put Shadow Bind on the looked-at target standing in the shadow. */
    private boolean bind(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode) {
        // Reach is two blocks past the shadow radius, but the target must still be inside the
        // shadow.
        LivingEntity target = MagecraftHelper.lookTarget(entity, Shadows.radius(entity) + 2);
        if (target == null || !Shadows.inShadow(entity, target)) {
            MagecraftHelper.actionBar(entity, Component.translatable("fate_tensura_addon.cursed_layer.not_in_shadow"));
            return false;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return false;

        // Mastered casters bind for 400 ticks, others for 300.
        int ticks = instance.isMastered(entity) ? BIND_TICKS_MASTERED : BIND_TICKS;
        // The effect is applied under this mode's magic tier, so the tier is in force while
        // addEffect runs.
        Magecraft.applyingAs(magicTier(entity, mode), () ->
                target.addEffect(new MobEffectInstance(AllEffects.SHADOW_BOUND, ticks, 0, false, false, true),
                        entity));
        // Reading the effect back shows whether the application took hold.
        MobEffectInstance held = target.getEffect(AllEffects.SHADOW_BOUND);
        if (held == null) {
            MagecraftHelper.actionBar(entity, Component.translatable("fate_tensura_addon.cursed_layer.resisted"));
            // A resisted bind still returns true, so cooldown and mastery apply once the energy
            // check has passed.
            return true;
        }
        // The ribbons use the duration actually on the target, which need not equal the ticks
        // requested.
        Shadows.ribbons(entity, target, 0, held.getDuration());
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.SCULK_VEIN_PLACE, SoundSource.PLAYERS, 1.5f, 0.5f);
        return true;
    }

    /** Mode 3: start feasting on bound or much weaker foes in the shadow; cast again to stop. */
    private boolean devour(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode) {
        // A second cast while feasting stops all feasts and counts as a success. It skips the prey
        // search and the energy check but still gets cooldown and mastery.
        if (Shadows.feasting(entity)) {
            Shadows.stopFeasts(entity);
            return true;
        }
        // For example, a caster with 50000 max EP sets the bar at 10000, so an unbound foe with
        // 8000 qualifies; bound foes qualify whatever their EP.
        double weaker = EnergyHelper.getMaxEP(entity) * DEVOUR_WEAKER;
        List<LivingEntity> prey = level.getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(Shadows.radius(entity)),
                e -> e != entity && e.isAlive()
                        && Shadows.inShadow(entity, e)
                        && foe(entity, e)
                        && (e.hasEffect(AllEffects.SHADOW_BOUND) || EnergyHelper.getMaxEP(e) < weaker));
        if (prey.isEmpty()) {
            MagecraftHelper.actionBar(entity, Component.translatable("fate_tensura_addon.cursed_layer.no_prey"));
            return false;
        }
        // Energy is checked only after prey is found, so an empty search returns before reaching
        // this check.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return false;

        for (LivingEntity victim : prey) Shadows.feast(entity, victim);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.WARDEN_DIG, SoundSource.PLAYERS, 1.0f, 0.6f);
        return true;
    }

    /** One bite of a feast: physical and spiritual damage plus a magicule drain to the caster. */
    public void devourBite(ManasSkillInstance instance, LivingEntity caster, LivingEntity victim) {
        // Potency and tier use DEVOUR rather than the current mode, because a bite happens apart
        // from any cast.
        double potency = potency(caster, DEVOUR);
        DamageSource source = MagecraftHelper.source(instance, caster, caster, SHADOW_DAMAGE, DEVOUR);
        Magecraft.applyingAs(magicTier(caster, DEVOUR), () -> {
            // A bite does 8 × potency physical damage. The 16 × potency spiritual damage follows
            // only if the victim survives the first hit.
            victim.hurt(source, (float) (BITE_DAMAGE * potency));
            if (victim.isAlive())
                TensuraDamageHelper.directSpiritualHurt(victim, caster, source, (float) (BITE_SPIRIT * potency));
        });

        IExistence theirs = TensuraStorages.getExistenceFrom(victim);
        IExistence mine = TensuraStorages.getExistenceFrom(caster);
        if (theirs != null && mine != null) {
            // Drains 3% of the victim's cap but never more than it holds: a cap of 10000 gives
            // 300, but a victim holding 120 loses 120.
            double taken = Math.min(theirs.getMagicule(), EnergyHelper.getMaxMagicule(victim) * BITE_MP_SHARE);
            theirs.setMagicule(theirs.getMagicule() - taken);
            // The caster's gain is clamped to its own cap, so any surplus is lost rather than
            // stored.
            mine.setMagicule(Math.min(EnergyHelper.getMaxMagicule(caster), mine.getMagicule() + taken));
            theirs.markDirty();
            mine.markDirty();
        }
        if (caster.level() instanceof ServerLevel level) {
            level.sendParticles(AllParticles.SHADOW_MOTE.get(), victim.getX(), victim.getY(0.5), victim.getZ(),
                    20, 0.3, 0.5, 0.3, 0.02);
        }
        // Mastery is added per bite, on top of the point for starting the feast.
        instance.addMasteryPoint(caster);
    }

    /** Mode 4: damage every foe in the shadow and knock it upward. */
    private boolean lash(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode) {
        List<LivingEntity> foes = level.getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(Shadows.radius(entity)),
                e -> e != entity && e.isAlive()
                        && Shadows.inShadow(entity, e)
                        && foe(entity, e));
        if (foes.isEmpty()) {
            MagecraftHelper.actionBar(entity, Component.translatable("fate_tensura_addon.cursed_layer.no_foes"));
            return false;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return false;

        // Damage is 16 × potency, so potency 1.5 gives 24 per foe.
        float damage = (float) (LASH_DAMAGE * potency(entity, mode));
        DamageSource source = MagecraftHelper.source(instance, entity, entity, SHADOW_DAMAGE, mode);
        Magecraft.applyingAs(magicTier(entity, mode), () -> {
            for (LivingEntity foe : foes) {
                foe.hurt(source, damage);
                // Adds 0.5 upward velocity on top of existing motion. hurtMarked makes the server
                // send the new velocity to the client.
                foe.setDeltaMovement(foe.getDeltaMovement().add(0, 0.5, 0));
                foe.hurtMarked = true;
                Shadows.ribbons(entity, foe, 1, 12);
            }
        });
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.WARDEN_ATTACK_IMPACT, SoundSource.PLAYERS, 1.2f, 0.7f);
        return true;
    }

    /** A foe the layer may hurt: anyone not ally-like, or a mob targeting the caster. */
    public static boolean foe(LivingEntity caster, LivingEntity e) {
        // Since && binds tighter than ||, a mob counts as a foe when it is not ally-like, or when
        // it is an ally-like mob currently targeting the caster.
        return !FoxWeddingSkill.allyLike(caster, e)
                || e instanceof Mob mob && mob.getTarget() == caster;
    }

    /** Whether this caster bears the boundary at all. */
    public static boolean has(LivingEntity entity) {
        // True when the entity's skill storage holds the CURSED_LAYER skill, whether or not it is
        // toggled on.
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.CURSED_LAYER.get()).isPresent();
    }
}
