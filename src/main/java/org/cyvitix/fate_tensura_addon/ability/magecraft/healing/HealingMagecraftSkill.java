package org.cyvitix.fate_tensura_addon.ability.magecraft.healing;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.effect.IEffect;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;

/**
 * The four healing magecrafts, built on the {@link Magecraft} base.
 *
 * <ul>
 *   <li><b>Make Flesh</b> — copy one (and, mastered, two) biologic-matter items held in the
 *       off-hand. Self-targeted; takes no look target.</li>
 *   <li><b>Mend Flesh</b> — reduce the target's severance; mastery clears it entirely.</li>
 *   <li><b>Heal</b> — restore part of the target's health.</li>
 *   <li><b>Mend Soul</b> — restore the target's spiritual health.</li>
 * </ul>
 *
 * <p>One class, four skills: {@link #cast} routes on {@link #kind()}, and the target comes from
 * {@link MagecraftHelper#healTarget}.</p>
 */
public class HealingMagecraftSkill extends Magecraft {

    /** Reach of the healing target lookup. */
    public static final double RANGE = 6.0;

    /** Which of the four spells this instance is. */
    public enum Kind { MAKE_FLESH, MEND_FLESH, HEAL, MEND_SOUL }

    /** Biologic-matter items Make Flesh will accept held in the off-hand. */
    public static final TagKey<Item> BIOLOGIC_MATTER = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "biologic_matter"));

    /**
     * Fixed per instance; every kind-dependent cost, tier, cooldown and effect switches on it.
     */
    private final Kind kind;

    public HealingMagecraftSkill(Kind kind) {
        this.kind = kind;
    }

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public FateMagicTier magicTier(int tier) {
        // The tier argument is ignored. Mend Soul is MEDIUM and the other three are LESSER.
        return kind == Kind.MEND_SOUL ? FateMagicTier.MEDIUM : FateMagicTier.LESSER;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.HEALING;
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int tier) {
        return switch (kind) {
            case MAKE_FLESH -> 80.0;
            case MEND_FLESH -> 600.0;
            case HEAL -> 200.0;
            case MEND_SOUL -> 400.0;
        };
    }

    private static double fraction(ManasSkillInstance instance) {
        // Clamped to 0..1. The divisor is at least 1, so a max mastery of 0 never divides by zero.
        return Math.max(0.0, Math.min(1.0, instance.getMastery() / Math.max(1, instance.getMaxMastery())));
    }

    @Override
    protected void cast(ManasSkillInstance instance, LivingEntity entity, int tier) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (kind == Kind.MAKE_FLESH) {
            makeFlesh(instance, entity, level, tier);
            return;
        }
        castOn(instance, entity, MagecraftHelper.healTarget(entity, RANGE), tier);
    }

    /** Which healing spell this instance is. */
    public Kind kind() {
        return kind;
    }

    /**
     * Whether {@code target} would actually profit from this spell. MAKE_FLESH targets none.
     */
    public boolean needs(LivingEntity target) {
        // These conditions mirror the early returns in mendFlesh, heal and mendSoul, so keep them
        // in step.
        return switch (kind) {
            case MAKE_FLESH -> false;
            case MEND_FLESH -> io.github.manasmods.tensura.storage.TensuraStorages.getEffectFrom(target)
                    .getSeveranceAmount() > 0.0F;
            case HEAL -> target.getHealth() < target.getMaxHealth();
            case MEND_SOUL -> {
                io.github.manasmods.tensura.storage.ep.IExistence ep =
                        io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(target);
                // A target with no existence storage never needs Mend Soul.
                yield ep != null && ep.getSpiritualHealth()
                        < target.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
            }
        };
    }

    /**
     * Run the healing act on an explicit target. Make Flesh has its own path and is not castable on a
     * target.
     */
    public boolean castOn(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, int tier) {
        // Make Flesh is refused before the switch, so the default branch is only ever Mend Soul.
        if (kind == Kind.MAKE_FLESH || !(entity.level() instanceof ServerLevel level)) return false;
        boolean done = switch (kind) {
            case MEND_FLESH -> mendFlesh(instance, entity, target, tier);
            case HEAL -> heal(instance, entity, target, tier);
            default -> mendSoul(instance, entity, target, tier);
        };
        // A refused cast gives no particles, no sound and no mastery point.
        if (!done) return false;
        ParticleOptions dust = kind == Kind.MEND_SOUL ? ParticleTypes.SOUL_FIRE_FLAME
                : kind == Kind.MEND_FLESH ? ParticleTypes.CRIMSON_SPORE
                : ParticleTypes.HAPPY_VILLAGER;
        level.sendParticles(dust, target.getX(), target.getY(0.5), target.getZ(), 16, 0.4, 0.5, 0.4, 0.02);
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.0F, 1.0F);
        instance.addMasteryPoint(entity);
        return true;
    }

    /** Make Flesh: copy a biologic-matter item held in the off-hand. Mastery doubles the yield. */
    private void makeFlesh(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int tier) {
        ItemStack meat = entity.getOffhandItem();
        if (!meat.is(BIOLOGIC_MATTER)) {
            MagecraftHelper.actionBar(entity, Component.translatable(
                    "fate_tensura_addon.magecraft.make_flesh.no_meat")
                    .withStyle(net.minecraft.ChatFormatting.RED));
            return; // nothing to spend the magicules on, so no energy is used
        }
        // The item check comes first, so a missing item never touches energy.
        if (EnergyHelper.isOutOfEnergy(entity, instance, tier)) return;
        // Every spell sets its cooldown only after the energy check passes; failed checks leave it
        // unset.
        instance.setCoolDown(1, tier);
        // Only a copy is made; the off-hand stack keeps its count.
        ItemStack made = meat.copyWithCount(instance.isMastered(entity) ? 2 : 1);
        // Non-players get a drop at their feet, and so does whatever does not fit into a player's
        // inventory.
        if (!(entity instanceof Player player) || !player.getInventory().add(made)) {
            entity.spawnAtLocation(made);
        }
        level.sendParticles(ParticleTypes.CRIMSON_SPORE, entity.getX(), entity.getY(0.6), entity.getZ(),
                12, 0.3, 0.3, 0.3, 0.02);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.SLIME_SQUISH,
                SoundSource.PLAYERS, 0.8F, 0.8F);
        instance.addMasteryPoint(entity);
    }

    /** Mend Flesh: reduce the target's severance value; mastery clears it entirely. */
    private boolean mendFlesh(ManasSkillInstance instance, LivingEntity entity, LivingEntity target,
                              int tier) {
        IEffect effect = TensuraStorages.getEffectFrom(target);
        float severance = effect.getSeveranceAmount();
        if (severance <= 0.0F) {
            MagecraftHelper.actionBar(entity, Component.translatable(
                    "fate_tensura_addon.magecraft.mend_flesh.nothing")
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
            return false;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, tier)) return false;
        instance.setCoolDown(5, tier);
        //Mastery: the whole value; otherwise a part gives way, scaled by proficiency
        float heal = instance.isMastered(entity) ? severance : (float) (20.0 + 40.0 * fraction(instance));
        effect.setSeveranceAmount(Math.max(0.0F, severance - heal));
        // The removal timer is reset only once the severance is fully cleared.
        if (effect.getSeveranceAmount() <= 0.0F) effect.setSeveranceRemoveTime(0);
        effect.markDirty();
        return true;
    }

    /** Heal: restore 8 to 16 health, scaled by mastery. */
    private boolean heal(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, int tier) {
        // A target at full health is refused before any energy is used or cooldown set.
        if (target.getHealth() >= target.getMaxHealth()) return false;
        if (EnergyHelper.isOutOfEnergy(entity, instance, tier)) return false;
        instance.setCoolDown(2, tier);
        // Zero mastery heals 8 and full mastery heals 16; a fraction of 0.5 heals 12.
        target.heal((float) (8.0 + 8.0 * fraction(instance)));
        return true;
    }

    /** Mend Soul: restore 20 to 40 spiritual health, scaled by mastery and capped at the maximum. */
    private boolean mendSoul(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, int tier) {
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        double max = target.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
        if (existence == null || existence.getSpiritualHealth() >= max) return false;
        if (EnergyHelper.isOutOfEnergy(entity, instance, tier)) return false;
        instance.setCoolDown(3, tier);
        // Adds 20 to 40, so a fraction of 0.25 adds 25, but never above the maximum attribute
        // value.
        existence.setSpiritualHealth(Math.min(max, existence.getSpiritualHealth() + 20.0 + 20.0 * fraction(instance)));
        existence.markDirty();
        return true;
    }
}
