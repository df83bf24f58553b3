package org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.effect.template.TensuraMobEffectInstance;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medusa.MysticEyesOfPetrificationSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

/**
 * Breaker Gorgon: the skill tied to the {@code breaker_gorgon} item worn on the
 * head. Learning it hands the item over, and it decides which debuffs count as
 * magical and which skills are sealed.
 */
public class BreakerGorgonSkill extends Skill {

    /** Magic resistance granted, in percent. */
    public static final double MAGIC_RESISTANCE_PERCENT = 50.0D;

    /** Harmful effects that always count as magical. */
    private static final java.util.List<RegistrySupplier<MobEffect>> MAGICAL = java.util.List.of(
            TensuraMobEffects.CURSE, TensuraMobEffects.MIND_CONTROL,
            TensuraMobEffects.HYPNOSIS, TensuraMobEffects.CONFUSION, TensuraMobEffects.INSANITY,
            TensuraMobEffects.MAGIC_INTERFERENCE, TensuraMobEffects.MAGICULE_POISON,
            TensuraMobEffects.ANTI_MAGIC, TensuraMobEffects.SILENCE,
            TensuraMobEffects.SLEEP, TensuraMobEffects.DROWSINESS, TensuraMobEffects.FEAR,
            TensuraMobEffects.ENERGY_BLOCKADE, TensuraMobEffects.SOUL_DRAIN,
            TensuraMobEffects.LUST_EMBRACEMENT, TensuraMobEffects.OPPRESSION,
            TensuraMobEffects.SPATIAL_BLOCKADE, TensuraMobEffects.INFINITE_IMPRISONMENT,
            TensuraMobEffects.PETRIFICATION, TensuraMobEffects.BLACK_BURN,
            TensuraMobEffects.TRUE_BLINDNESS, TensuraMobEffects.HOLY_DAMAGE
    );

    public BreakerGorgonSkill() {
        super(SkillType.UNIQUE);
    }

    /**
     * Only the head slot is checked; the item held in a hand or worn in another slot does not
     * count.
     */
    public static boolean isWearing(LivingEntity entity) {
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(Fate_tensura_addon.BREAKER_GORGON_ITEM.get());
    }

    /**
     * Whether a status effect counts as a magical debuff: never a beneficial
     * effect; otherwise one of the listed effects, or one whose source ability
     * is a {@link Magic}.
     */
    public static boolean isMagicalDebuff(MobEffectInstance instance) {
        var effect = instance.getEffect();
        // Beneficial effects are rejected first, so an effect in the list below that reports
        // itself beneficial is never counted as magical.
        if (effect.value().isBeneficial()) {
            return false;
        }
        for (RegistrySupplier<MobEffect> entry : MAGICAL) {
            // The effect is compared against the registry reference of each listed entry, not
            // against the supplier itself.
            if (effect.equals(TensuraMobEffects.getReference(entry))) {
                return true;
            }
        }
        // Every effect instance is cast to the Tensura instance type; the source is null when no
        // ability was recorded, and such effects only count if they are listed above.
        var slot = ((TensuraMobEffectInstance) instance).tensura$getSourceAbility();
        return slot != null && (Object) slot.getSkill() instanceof Magic;
    }

    /**
     * Whether the given skill is sealed: Magic, the Mystic Eyes of Petrification,
     * and Noble Phantasms other than Dark Temple and Breaker Gorgon itself.
     */
    public static boolean isSealedBy(ManasSkill skill) {
        // Dark Temple and Breaker Gorgon are excluded by identity against their registered
        // instances, so this skill never seals itself or Dark Temple.
        return (Object) skill instanceof Magic || skill instanceof MysticEyesOfPetrificationSkill
                || (skill != NoblePhantasmFateSkill.DARK_TEMPLE.get()
                && skill != NoblePhantasmFateSkill.BREAKER_GORGON.get()
                && NoblePhantasmFateSkill.isNoblePhantasm(skill));
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Hand the item over unless the player already wears or carries one.
        if (!(entity instanceof Player player)) {
            return;
        }

        // The inventory check covers the main items and the offhand, but not armor slots other
        // than the head.
        boolean in_hand = isWearing(player)
                || player.getInventory().items.stream().anyMatch(stack -> stack.is(Fate_tensura_addon.BREAKER_GORGON_ITEM.get()))
                || player.getInventory().offhand.stream().anyMatch(stack -> stack.is(Fate_tensura_addon.BREAKER_GORGON_ITEM.get()));
        if (!in_hand) {
            player.addItem(new ItemStack(Fate_tensura_addon.BREAKER_GORGON_ITEM.get()));
        }
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/breaker_gorgon.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.breaker_gorgon");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.breaker_gorgon.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    /**
     * No per-tick hook runs from this skill.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
