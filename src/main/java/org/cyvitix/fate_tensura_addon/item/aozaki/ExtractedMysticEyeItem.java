/*
 * Stores a mystic-eye skill in a jar item and grants it on use. The methods of and copyOf write
 * the skill's registry id, a mastery value and an origin into the stack's custom data, and data,
 * eye and the tooltip read them back. On use the server checks that the player lacks this eye and
 * owns fewer than two, then learns the skill if needed. It sets the skill's mastery from the jar,
 * or to zero for copies, and writes COPY_TAG so that isCopy can tell the two apart.
 */
package org.cyvitix.fate_tensura_addon.item.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.magus.MysticEyes;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.jetbrains.annotations.Nullable;

/**
 * An Extracted Mystic Eye in a jar. The jar carries a skill via custom data
 * ("Eye" = registry id, "Mastery", "From"). Using it grants that eye to the player.
 */
public class ExtractedMysticEyeItem extends TrinketItem {

    /** Set on the skill instance a copied eye grants. */
    public static final String COPY_TAG = "fate_eye_copy";
    public static final double COPY_COST = 1.5;

    /**
     * Fixed per registered item, this decides whether use resets mastery to zero and what COPY_TAG
     * is set to.
     */
    private final boolean copy;

    public ExtractedMysticEyeItem(boolean copy, Item.Properties properties) {
        super(properties.stacksTo(1));
        this.copy = copy;
    }

    /** Builds a jar for {@code eyeId} with stored mastery/origin. */
    public static ItemStack of(String eyeId, double mastery, String from, boolean copy) {
        // The copy flag chooses the copied or the extracted jar item, and that item's own copy
        // field then governs use.
        ItemStack stack = new ItemStack(copy ? AozakiItems.COPIED_MYSTIC_EYE.get() : AozakiItems.EXTRACTED_MYSTIC_EYE.get());
        CompoundTag tag = new CompoundTag();
        tag.putString("Eye", eyeId);
        tag.putDouble("Mastery", mastery);
        tag.putString("From", from);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /** A copied jar of the same eye and origin, with zero mastery. */
    public static ItemStack copyOf(ItemStack jar) {
        CompoundTag tag = data(jar);
        // Missing keys read as empty strings, so a jar without data yields a copy with an empty
        // Eye id, which eye later treats as no skill.
        return of(tag.getString("Eye"), 0.0, tag.getString("From"), true);
    }

    /** True if this live instance is a copied eye. */
    public static boolean isCopy(@Nullable ManasSkillInstance instance) {
        // A null instance, or one with no tag, counts as an original.
        return instance != null && instance.getTag() != null && instance.getTag().getBoolean(COPY_TAG);
    }

    public boolean copy() {
        return copy;
    }

    public static CompoundTag data(ItemStack stack) {
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        // Returns a copy of the stored tag, or a fresh empty one, so writing to the result never
        // changes the stack.
        return custom == null ? new CompoundTag() : custom.copyTag();
    }

    @Nullable
    public static ManasSkill eye(ItemStack stack) {
        String id = data(stack).getString("Eye");
        // An empty or missing Eye id gives null, and any other id is looked up in the skill
        // registry.
        return id.isEmpty() ? null : SkillAPI.getSkillRegistry().get(ResourceLocation.parse(id));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide()) return InteractionResultHolder.success(stack);
        ManasSkill skill = eye(stack);
        if (skill == null) return InteractionResultHolder.fail(stack);
        Skills skills = SkillAPI.getSkillsFrom(player);

        // Refuse if the player already carries this eye.
        ManasSkillInstance held = skills.getSkill(skill).orElse(null);
        // A held instance with negative mastery is not counted as carried, so it falls through and
        // is set up again below.
        if (held != null && held.getMastery() >= 0) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.eye_jar.already")
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }
        // At most two mystic eyes at once.
        if (MysticEyes.owned(player).size() >= 2) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.eye_jar.no_room")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        // Called with the eye's registry id and false only after both checks pass and before the
        // skill is learned.
        MysticEyes.markRemoved(player, String.valueOf(SkillAPI.getSkillRegistry().getId(skill)), false);

        if (held == null) {
            skills.learnSkill(skill);
            held = skills.getSkill(skill).orElse(null);
            // If learning produced no instance, the jar is kept and use fails.
            if (held == null) return InteractionResultHolder.fail(stack);
        }
        // An original eye keeps its stored mastery; a copy starts at zero.
        held.setMastery(copy ? 0 : Math.max(0, data(stack).getDouble("Mastery")));
        held.getOrCreateTag().putBoolean(COPY_TAG, copy);
        // Both the instance and the skill holder are marked dirty so that the changed mastery and
        // tag are kept.
        held.markDirty();
        skills.markDirty();
        // The jar is spent in every game mode, creative included.
        stack.shrink(1);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.2F, 0.5F);
        // Shown in chat rather than the action bar, unlike the refusals above.
        player.displayClientMessage(Component.translatable("fate_tensura_addon.eye_jar.set",
                skill.getName()).withStyle(ChatFormatting.LIGHT_PURPLE), false);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> lines, TooltipFlag flag) {
        ManasSkill skill = eye(stack);
        if (skill != null) lines.add(skill.getName().copy().withStyle(ChatFormatting.LIGHT_PURPLE));
        CompoundTag data = data(stack);
        if (data.contains("From")) {
            lines.add(Component.translatable("fate_tensura_addon.eye_jar.from", data.getString("From"))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        // The skill name and origin come before the lines added by the superclass.
        super.appendHoverText(stack, context, lines, flag);
    }
}
