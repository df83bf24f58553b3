/*
 * Defines a unique passive skill that boosts outgoing damage and grants an item when learned.
 * onDamageEntity calls isHolding to check the main-hand item and isSlayerTarget to check the
 * target's traits, and it scales the changeable damage value in place only when both pass.
 * onLearnSkill searches a player's inventory before adding a blade, so relearning does not
 * duplicate it.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.ushiwakamaru;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/** Пассивка: +50% урона по паукам и демонам, пока Усумидори в основной руке. При изучении выдаёт клинок, если его нет. */
public class UsumidoriSkill extends Skill {
    /**
     * Expressed as a percentage. A value of 50 gives a multiplier of 1.5.
     */
    public static final int SLAYER_BONUS_PERCENT = 50; // +50% урон по паукам/демонам

    public UsumidoriSkill() {
        super(SkillType.UNIQUE);
    }

    public static boolean isHolding(LivingEntity entity) {
        return entity.getMainHandItem().is(Fate_tensura_addon.USUMIDORI_ITEM.get());
    }

    public static boolean isSlayerTarget(LivingEntity target) {
        // A target counts if it has either trait. Having both traits does not stack the bonus.
        return FateTraits.has(target, FateTrait.SPIDER) || FateTraits.has(target, FateTrait.DEMON);
    }

    @Override
    public void onLearnSkill(ManasSkillInstance skill, LivingEntity entity) {
        // Non-player entities learn the skill but receive no item.
        if (entity instanceof Player player) {
            // Only the main inventory list and the offhand are searched. Any matching stack
            // counts, whatever its size.
            boolean owned = player.getInventory().items.stream().anyMatch(s -> s.is(Fate_tensura_addon.USUMIDORI_ITEM.get()))
                    || player.getInventory().offhand.stream().anyMatch(s -> s.is(Fate_tensura_addon.USUMIDORI_ITEM.get()));
            if (!owned) {
                player.addItem(new ItemStack(Fate_tensura_addon.USUMIDORI_ITEM.get()));
            }
        }
    }

    public boolean canTick(ManasSkillInstance skill, LivingEntity entity) {
        return false;
    }

    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, DamageSource source, Changeable<Float> damage) {
        if (isHolding(entity) && isSlayerTarget(target)) {
            // Dividing by 100f keeps the math in float, so 50 becomes 0.5 rather than integer 0.
            // For example, 10 damage becomes 10 × 1.5 = 15.
            damage.set(damage.get() * (1f + SLAYER_BONUS_PERCENT / 100f));
        }
        // Returns true whether or not the bonus was applied.
        return true;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/usumidori.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.usumidori");
    }
    public MutableComponent getColoredName() { return getName().withStyle(getType().getChatFormatting()); }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.usumidori.description");
    }

    /**
     * The skill costs no magicules to acquire and needs no learning points.
     */
    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance skill, LivingEntity entity, int keystrokeMode) {
        return 0;
    }
}
