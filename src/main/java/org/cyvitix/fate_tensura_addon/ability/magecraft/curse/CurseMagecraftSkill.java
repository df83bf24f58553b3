/*
 * Implements curse magecraft as one skill per Kind, and each kind carries a damage type, a
 * magicule cost, an element and a tier. Casting requires a talisman in hand. The Gyokutenhou kind
 * spends one, buffs the caster, lunges and hands the target to Gyokutenhou.start. The other kinds
 * start curses through Talismans on targets that carry the caster's talisman, or lift the curses
 * this skill already runs. The public strike and kick methods deal the per-hit damage, scaled by
 * potency, which the Cursed Art skill raises. cast, strike and kick do nothing on a client level.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.curse;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.effect.IEffect;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.MagusAffinity;
import org.cyvitix.fate_tensura_addon.magus.curse.Talismans;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * The cursed arts. Each kind decides the manner in which the curse of a stuck talisman is dealt.
 * Strikes land through the kind's own damage type.
 *
 * <p><strong>Cast</strong> starts a curse on targets carrying a talisman that are still free; when none
 * are free, the curses this skill is running on them are lifted instead.
 *
 * <p><strong>Gyokutenhou</strong> spends a held talisman, empowers the caster and lunges at the target.
 */
public class CurseMagecraftSkill extends Magecraft {

    /**
     * Multiplier applied in potency when the actor has the Cursed Art skill; for example, a base
     * potency of 2.0 becomes 3.0.
     */
    public static final double CURSED_ART_POTENCY = 1.5D;
    /**
     * Starting value of a curse strike before potency, talisman tier and the Fox Wedding bonus are
     * multiplied in.
     */
    public static final double BASE_DAMAGE = 2.0D;
    public static final int KICKS = 5;
    public static final int KICK_INTERVAL = 3;
    /**
     * Kick damage before potency and the male-target bonus are applied; see kick for a worked
     * value.
     */
    public static final float KICK_DAMAGE = 6.0F;         // at potency 1.0
    public static final float MALE_BONUS = 1.5F;

    public enum Kind {
        FIERY_HEAVEN("curse_fire", 300D),
        FRIGID_HEAVEN("curse_frost", 300D),
        CHAOS_HEAVEN("curse_wind", 300D),
        SPIRIT_THEFT("curse_spirit", 500D),
        VOID_CLEFT("curse_void", 800D),
        GYOKUTENHOU("gyokutenhou", 400D);

        /**
         * Path of the damage type id in the fate_tensura_addon namespace, resolved by damageType.
         */
        final String damage;
        /**
         * Flat magicule cost returned by baseMagiculeCost, whatever the actor or mode.
         */
        final double cost;

        Kind(String damage, double cost) {
            this.damage = damage;
            this.cost = cost;
        }

        /**
         * Builds a new registry key on each call; strike and kick use it to pick the damage type
         * for their damage source.
         */
        public net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType> damageType() {
            return net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DAMAGE_TYPE,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", damage));
        }
    }

    private final Kind kind;

    public CurseMagecraftSkill(Kind kind) {
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.CURSE;
    }

    @Override
    public Element element(int mode) {
        return switch (kind) {
            case FIERY_HEAVEN -> Element.FLAME;
            case FRIGID_HEAVEN -> Element.WATER;
            case CHAOS_HEAVEN -> Element.WIND;
            case VOID_CLEFT -> Element.SPACE;
            // These kinds carry no element.
            case SPIRIT_THEFT, GYOKUTENHOU -> null;
        };
    }

    @Override
    public double baseMagiculeCost(LivingEntity actor, ManasSkillInstance skillInstance, int mode) {
        return this.kind.cost;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return switch (this.kind) {
            case FIERY_HEAVEN, FRIGID_HEAVEN, CHAOS_HEAVEN -> FateMagicTier.LESSER;
            case SPIRIT_THEFT, GYOKUTENHOU -> FateMagicTier.MEDIUM;
            case VOID_CLEFT -> FateMagicTier.GREATER;
        };
    }

    /** Whether the entity has the Cursed Art skill. */
    public static boolean cursedArt(LivingEntity actor) {
        // Looks the skill up fresh on every call, so affinity, potency and cast always reflect the
        // current skill set.
        return SkillAPI.getSkillsFrom(actor).getSkill(PersonalFateSkill.CURSED_ART.get()).isPresent();
    }

    @Override
    public MagusAffinity affinity(LivingEntity actor) {
        return cursedArt(actor) ? MagusAffinity.SPECIALTY : super.affinity(actor);
    }

    @Override
    public double potency(LivingEntity actor, int mode) {
        // Multiplies rather than adds, so the Cursed Art bonus scales with whatever the base
        // potency already is.
        return super.potency(actor, mode) * (cursedArt(actor) ? CURSED_ART_POTENCY : 1.0D);
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity actor, int mode) {
        if (!(actor.level() instanceof ServerLevel level)) return;
        // The cooldown check comes before the talisman check, so a cast during cooldown shows no
        // message.
        if (instance.onCoolDown(mode)) return;

        if (Talismans.heldHand(actor) == null) {
            MagecraftHelper.actionBar(actor, net.minecraft.network.chat.Component.translatable(
                    "fate_tensura_addon.curse.no_talisman"));
            return;
        }

        // Gyokutenhou takes its own path and never reaches the stuck-target lookup below.
        if (this.kind == Kind.GYOKUTENHOU) {
            gyokutenhou(instance, actor, level, mode);
            return;
        }

        // The aimed entity if it carries our talisman, otherwise every stuck target in range.
        LivingEntity aimed = MagecraftHelper.lookTarget(actor, 32D);
        // A 32-block search that falls back to the whole area when the aimed entity carries no
        // talisman from this caster.
        List<LivingEntity> stuck = aimed != null && Talismans.stuck(actor, aimed) != null
                ? List.of(aimed) : Talismans.stuckTargets(level, actor, 32D);
        if (stuck.isEmpty()) {
            MagecraftHelper.actionBar(actor, net.minecraft.network.chat.Component.translatable(
                    "fate_tensura_addon.curse.no_target"));
            return;
        }

        // Targets already running this curse can be lifted; targets running no curse get a new one.
        List<LivingEntity> mine = stuck.stream().filter(e -> Talismans.running(actor, e) == this).toList();
        // A target running a different curse lands in neither list, so it is neither cursed again
        // nor lifted here.
        List<LivingEntity> theirs = stuck.stream().filter(e -> Talismans.running(actor, e) == null).toList();

        int sent = 0;
        if (!theirs.isEmpty()) {
            // Energy is checked once for the whole batch, not per victim; failing it returns
            // before the cooldown is set.
            if (EnergyHelper.isOutOfEnergy(actor, instance, mode)) return;
            for (LivingEntity victim : theirs) {
                // Each new victim consumes one held talisman, and its tier feeds the curse's
                // strength.
                int tier = Talismans.spendHeld(actor);
                // A negative tier ends the loop, so victims beyond the talisman supply are
                // skipped.
                if (tier < 0) break;
                // sent counts only curses that actually started, but the particle line below is
                // drawn either way.
                if (Talismans.start(actor, victim, this, mode, tier)) sent++;
                MagecraftHelper.particleLine(level, ParticleTypes.ENCHANT,
                        actor.getEyePosition(), victim.position().add(0, victim.getBbHeight() * 0.6D, 0), 0.6D);
            }
        } else {
            // Starting curses takes priority: lifting happens only when no stuck target is free.
            for (LivingEntity victim : mine) Talismans.lift(actor, victim);
            // Both lists are empty when every stuck target runs another curse, so the caster is
            // told the targets are bound.
            if (mine.isEmpty())
                MagecraftHelper.actionBar(actor, net.minecraft.network.chat.Component.translatable(
                        "fate_tensura_addon.curse.bound"));
        }
        // A one-tick cooldown is set on every outcome that gets this far, including a pure lift or
        // a loop that started nothing.
        instance.setCoolDown(1, mode);
        // Mastery, Cursed Art training and the sound only follow when at least one curse started.
        if (sent > 0) {
            instance.addMasteryPoint(actor);
            cursedArtUse(actor);
            level.playSound(null, actor.getX(), actor.getY(), actor.getZ(),
                    SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.8F, 1.4F);
        }
        instance.markDirty();
    }

    /** Grants Fox Fortune and trains the Cursed Art skill, if the entity has it. */
    public static void cursedArtUse(LivingEntity actor) {
        ManasSkillInstance art = SkillAPI.getSkillsFrom(actor).getSkill(PersonalFateSkill.CURSED_ART.get()).orElse(null);
        if (art == null) return;
        // Fox Fortune lasts 600 ticks at amplifier 0, with no particles but with its icon shown.
        actor.addEffect(new MobEffectInstance(org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.FOX_FORTUNE,
                600, 0, false, false, true));
        art.addMasteryPoint(actor);
        art.markDirty();
    }

    /** Deals one curse strike on the target in the manner of this kind. */
    public void strike(ManasSkillInstance instance, LivingEntity actor, LivingEntity target, int mode, int tier) {
        if (!(actor.level() instanceof ServerLevel level)) return;
        // Damage is BASE_DAMAGE times potency times the talisman's tier potency, times 1.25 with
        // Fox Wedding. For example, potency 3.0 and tier potency 1.0 give 6.0.
        float damage = (float) (BASE_DAMAGE * potency(actor, mode) * Talismans.potency(tier)
                * (org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo.FoxWeddingSkill.has(actor) ? 1.25D : 1.0D));
        DamageSource source = MagecraftHelper.source(instance, actor, actor, this.kind.damageType(), mode);
        // The position is captured before the hit, so particles appear where the target stood
        // before any knockback.
        double x = target.getX(), y = target.getY(0.6D), z = target.getZ();
        // Every branch runs inside applyingAs with this skill's magic tier in effect.
        Magecraft.applyingAs(magicTier(actor, mode), () -> {
            switch (this.kind) {
                case FIERY_HEAVEN -> {
                    // Fire deals 1.2 times the base damage, so the 6.0 example gives 7.2.
                    target.hurt(source, damage * 1.2F);
                    level.sendParticles(ParticleTypes.FLAME, x, y, z, 14, 0.3D, 0.5D, 0.3D, 0.03D);
                }
                case FRIGID_HEAVEN -> {
                    target.hurt(source, damage);
                    // Slowness at amplifier 1 for 40 ticks, attributed to the actor.
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1), actor);
                    // Adds 30 frozen ticks but caps them at 40 past the freeze threshold. With a
                    // threshold of 140 and 160 ticks already frozen, the result is min(180, 190) =
                    // 180.
                    target.setTicksFrozen(Math.min(target.getTicksRequiredToFreeze() + 40,
                            target.getTicksFrozen() + 30));
                    level.sendParticles(ParticleTypes.SNOWFLAKE, x, y, z, 14, 0.3D, 0.5D, 0.3D, 0.02D);
                }
                case CHAOS_HEAVEN -> {
                    target.hurt(source, damage);
                    // A random horizontal direction with a fixed 0.5 push and a 0.35 lift, added
                    // to the target's current motion.
                    double angle = target.getRandom().nextDouble() * Math.PI * 2.0D;
                    target.setDeltaMovement(target.getDeltaMovement()
                            .add(Math.cos(angle) * 0.5D, 0.35D, Math.sin(angle) * 0.5D));
                    // Flagging hurtMarked makes the server send the new motion to clients.
                    target.hurtMarked = true;
                    level.sendParticles(ParticleTypes.CLOUD, x, y, z, 12, 0.4D, 0.4D, 0.4D, 0.08D);
                }
                // Spirit Theft doubles the damage and deals it to spiritual health instead of
                // through hurt.
                case SPIRIT_THEFT -> spiritTheft(actor, target, damage * 2.0F, source, level);
                case VOID_CLEFT -> {
                    target.hurt(source, damage * 1.5F);
                    IEffect effect = io.github.manasmods.tensura.storage.TensuraStorages.getEffectFrom(target);
                    if (effect != null) {
                        // Severance grows by half the base damage, so 6.0 adds 3.0, while the hit
                        // itself deals 9.0.
                        effect.increaseSeveranceAmount(damage * 0.5F);
                        // The removal time is only ever extended, to at least 1200 ticks, and
                        // never shortened.
                        effect.setSeveranceRemoveTime(Math.max(effect.getSeveranceRemoveTime(), 1200));
                    }
                    level.sendParticles(ParticleTypes.REVERSE_PORTAL, x, y, z, 20, 0.3D, 0.5D, 0.3D, 0.05D);
                }
                // GYOKUTENHOU reaches this branch and does nothing, because its damage comes from
                // kick.
                default -> {}
            }
        });
    }

    /** Hurts the target's spiritual health and restores the caster's by the amount taken,
     *  capped at the caster's maximum. */
    private static void spiritTheft(LivingEntity actor, LivingEntity target, float amount,
                                    DamageSource source, ServerLevel level) {
        IExistence targetExistence = TensuraStorages.getExistenceFrom(target);
        IExistence actorExistence = TensuraStorages.getExistenceFrom(actor);
        // Without the target's existence storage, nothing happens at all: no damage, no healing
        // and no wisps.
        if (targetExistence == null) return;

        // The healing is measured before the hurt and capped by what the target had. For amount 12
        // against 5 spiritual health, the caster gains 5 while the full 12 is still dealt.
        double drained = Math.min(amount, targetExistence.getSpiritualHealth());
        TensuraDamageHelper.directSpiritualHurt(target, actor, source, amount);

        // The caster heals only with both an existence storage and the max spiritual health
        // attribute, and never beyond that attribute's value.
        if (actorExistence != null && actor.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH) != null) {
            actorExistence.setSpiritualHealth(Math.min(
                    actor.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH),
                    actorExistence.getSpiritualHealth() + drained));
            actorExistence.markDirty();
        }

        // Spirit wisps drifting from the target toward the caster.
        Vec3 casterEye = actor.position().add(0, actor.getBbHeight() * 0.6D, 0);
        for (int i = 0; i < 7; i++) {
            Vec3 origin = target.position().add(
                    (level.random.nextDouble() - 0.5D) * target.getBbWidth(),
                    target.getBbHeight() * (0.3D + level.random.nextDouble() * 0.6D),
                    (level.random.nextDouble() - 0.5D) * target.getBbWidth());
            // Each wisp travels along 5% of the vector from its random origin on the target's body
            // to the caster.
            Vec3 velocity = casterEye.subtract(origin).scale(0.05D);
            // A count of 0 makes sendParticles treat the three offsets as a velocity scaled by the
            // final speed argument of 1.0.
            level.sendParticles(org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.SPIRIT_WISP.get(),
                    origin.x, origin.y, origin.z, 0, velocity.x, velocity.y, velocity.z, 1.0D);
        }
    }

    /** Gyokutenhou: spends one held talisman, empowers the caster, lunges toward the target and
     *  starts the {@code Gyokutenhou} sequence on it. */
    private void gyokutenhou(ManasSkillInstance instance, LivingEntity actor, ServerLevel level, int mode) {
        // Reach is only 8 blocks, far shorter than the 32 used for the other kinds.
        LivingEntity target = MagecraftHelper.lookTarget(actor, 8D);
        if (target == null) {
            MagecraftHelper.actionBar(actor, net.minecraft.network.chat.Component.translatable(
                    "fate_tensura_addon.curse.no_target"));
            return;
        }
        if (EnergyHelper.isOutOfEnergy(actor, instance, mode)) return;
        // The return value is ignored, so the cast continues even if no talisman tier was
        // returned.
        Talismans.spendHeld(actor);

        actor.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200, 1, false, true, true));
        actor.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 1, false, true, true));
        actor.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 0, false, true, true));

        // Lunge toward the target.
        Vec3 direction = target.position().subtract(actor.position());
        // When the target is straight above or below, normalize yields a zero vector and the lunge
        // is purely vertical.
        Vec3 flat = new Vec3(direction.x, 0, direction.z).normalize();
        // Horizontal speed is 30% of the distance, capped at 2.0. A target 5 blocks away gives
        // 1.5, one 8 away gives 2.0, and the lift is always 0.25.
        actor.setDeltaMovement(flat.x * Math.min(2.0D, direction.length() * 0.3D), 0.25D,
                flat.z * Math.min(2.0D, direction.length() * 0.3D));
        actor.hurtMarked = true;

        Gyokutenhou.start(actor, target, this, mode);
        // An 8-tick cooldown, longer than the single tick used by the other kinds.
        instance.setCoolDown(8, mode);
        instance.addMasteryPoint(actor);
        instance.markDirty();
        cursedArtUse(actor);
        level.playSound(null, actor.getX(), actor.getY(), actor.getZ(),
                SoundEvents.FOX_SCREECH, SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    /** A single kick within reach, stronger against male targets. */
    public void kick(ManasSkillInstance instance, LivingEntity actor, LivingEntity target, int mode) {
        if (!(actor.level() instanceof ServerLevel level)) return;
        // Kicks from beyond 4.5 blocks are dropped silently, with no damage or effects.
        if (actor.distanceTo(target) > 4.5D) return;

        // KICK_DAMAGE times potency, times 1.5 for male targets. Potency 3.0 against a male target
        // gives 6 × 3 × 1.5 = 27.
        float damage = (float) (KICK_DAMAGE * potency(actor, mode)) * (FateTraits.has(target, FateTrait.MALE) ? MALE_BONUS : 1.0F);
        target.hurt(MagecraftHelper.source(instance, actor, actor, this.kind.damageType(), mode), damage);
        Vec3 away = target.position().subtract(actor.position()).multiply(1, 0, 1).normalize();
        // knockback pushes opposite to the vector it receives, so passing the negated direction
        // sends the target away from the actor.
        target.knockback(0.4D, -away.x, -away.z);
        actor.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY(0.5D), target.getZ(), 10, 0.3D, 0.3D, 0.3D, 0.3D);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0F, 1.2F);
    }
}
