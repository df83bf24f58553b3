package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobunaga;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Demon King.
 *
 * <ul>
 *   <li><b>Demon Lord Seed</b>: marks the holder as a Demon Lord Seed unless they already
 *       are one or are a True Demon Lord or True Hero. Re-asserted on learn and each
 *       tick.</li>
 *   <li><b>Body Size Manipulation</b>: press the skill key to cycle through body sizes
 *       ×1 → ×1.25 → ×1.5 → ×2 → ×0.5 → ×0.75 → ×1 … (shift-press resets to ×1) via a
 *       scale attribute modifier. Each press grants a mastery point.</li>
 * </ul>
 *
 * Forgetting the skill resets the size but leaves the seed flag set.
 */
public class DemonKingSkill extends Skill {

    /** Scale modifier applied while the body size differs from normal ({@code size - 1}). */
    private static final ResourceLocation SIZE_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "demon_king_size");

    /** Press-to-cycle ladder, in order. */
    private static final double[] SIZES = {1.0, 1.25, 1.5, 2.0, 0.5, 0.75};
    /**
     * Index into SIZES, stored in the skill instance tag. A missing key reads as 0, so the first
     * press moves to index 1 (×1.25).
     */
    private static final String SIZE_INDEX_KEY = "fate_size_index";

    public DemonKingSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        grantDemonLordSeed(entity);
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        grantDemonLordSeed(entity);
    }

    private static void grantDemonLordSeed(LivingEntity entity) {
        // Only the server sets the seed flag.
        if (entity.level().isClientSide()) return;
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        if (existence == null) return;
        // True Demon Lords and True Heroes are never downgraded to a seed. An existing seed
        // returns early, so markDirty is not called every tick.
        if (existence.isDemonLordSeed() || existence.isTrueDemonLord() || existence.isTrueHero()) return;
        existence.setDemonLordSeed(true);
        existence.markDirty();
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only the server advances the size and grants mastery.
        if (entity.level().isClientSide()) return;
        CompoundTag tag = instance.getOrCreateTag();
        // The index wraps: from index 5 (×0.75), (5 + 1) % 6 = 0 (×1). A shift-press always goes
        // to 0.
        int next = entity.isShiftKeyDown() ? 0 : (tag.getInt(SIZE_INDEX_KEY) + 1) % SIZES.length;
        tag.putInt(SIZE_INDEX_KEY, next);
        applySize(entity, SIZES[next]);
        // Every press earns a point, including a shift reset and a press that leaves the size
        // unchanged.
        instance.addMasteryPoint(entity);
        if (entity instanceof Player player) {
            player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.skill.demon_king.size", SIZES[next])
                            .withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    /**
     * The stored size index is not cleared here, only the modifier.
     */
    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Drop the size back to normal on forget (Demon Lord Seed flag stays).
        applySize(entity, 1.0);
    }

    private static void applySize(LivingEntity entity, double size) {
        AttributeInstance scale = entity.getAttribute(Attributes.SCALE);
        // Entities without a scale attribute keep their size, and the index still advances.
        if (scale == null) return;
        // Remove our modifier before re-adding so it never stacks; other scale
        // modifiers are left untouched.
        scale.removeModifier(SIZE_MODIFIER_ID);
        // ×1 adds no modifier. Other sizes add size − 1 of the base: ×2 adds +1.0 and ×0.5 adds
        // −0.5.
        if (size != 1.0) {
            scale.addPermanentModifier(
                    new AttributeModifier(SIZE_MODIFIER_ID, size - 1.0,
                            AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    // Intrinsic skill: free to acquire, free to learn.
    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance skill, LivingEntity entity, int mode) {
        return 0.0;
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/demon_king.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.demon_king");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.demon_king.description");
    }
}
