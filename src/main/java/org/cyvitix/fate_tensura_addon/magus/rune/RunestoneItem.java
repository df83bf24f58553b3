package org.cyvitix.fate_tensura_addon.magus.rune;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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

import org.cyvitix.fate_tensura_addon.registry.cuchulainn.CuItems;
import org.jetbrains.annotations.Nullable;

/**
 * A runestone. A blank stone is the material that rune casting carves a spell into; a carved stone
 * keeps its spell in custom data and, thrown, releases it where it lands (see
 * {@link RunestoneProjectile}).
 */
public class RunestoneItem extends Item {
    /** Custom-data key of the carved spell. A stone without it is blank. */
    public static final String SPELL = "fate_rune_spell";
    /** Custom-data key of the carver's name, shown in the tooltip. */
    public static final String CARVER = "fate_rune_carver";

    public RunestoneItem(Properties properties) {
        super(properties);
    }

    /** The spell carved into the stone, or null for a blank stone or one whose spell no longer loads. */
    @Nullable
    public static RuneSpell spell(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        CompoundTag tag = data.copyTag();
        return tag.contains(SPELL) ? RuneSpell.load(tag.getCompound(SPELL)) : null;
    }

    /** A new stone carved with {@code spell} by {@code carver}. */
    public static ItemStack make(RuneSpell spell, Player carver) {
        ItemStack stone = new ItemStack(CuItems.RUNESTONE.get());
        CompoundTag tag = new CompoundTag();
        tag.put(SPELL, spell.save());
        tag.putString(CARVER, carver.getGameProfile().getName());
        stone.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stone;
    }

    private static boolean blank(ItemStack stack) {
        if (!stack.is(CuItems.RUNESTONE.get())) return false;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null || !data.copyTag().contains(SPELL);
    }

    /**
     * Takes one blank stone from the player's inventory, the offhand first. False, with nothing
     * taken, when the player carries none.
     */
    public static boolean takeBlank(Player player) {
        if (blank(player.getOffhandItem())) {
            player.getOffhandItem().shrink(1);
            return true;
        }
        for (ItemStack stack : player.getInventory().items) {
            if (blank(stack)) {
                stack.shrink(1);
                return true;
            }
        }
        return false;
    }

    /** A carved stone is thrown; a blank one does nothing. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (spell(stack) == null) return InteractionResultHolder.pass(stack);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WITCH_THROW,
                SoundSource.PLAYERS, 0.5F, 0.6F);
        if (!level.isClientSide()) {
            RunestoneProjectile thrown = new RunestoneProjectile(level, player, stack);
            thrown.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.5F, 1.0F);
            level.addFreshEntity(thrown);
        }
        // Creative players keep the stone.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        RuneSpell spell = spell(stack);
        if (spell == null) {
            tooltip.add(Component.translatable("item.fate_tensura_addon.runestone.blank").withStyle(ChatFormatting.GRAY));
            return;
        }
        tooltip.add(spell.inscription.describe().withStyle(ChatFormatting.AQUA));
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data != null && data.copyTag().contains(CARVER)) {
            tooltip.add(Component.translatable("item.fate_tensura_addon.runestone.carver",
                    data.copyTag().getString(CARVER)).withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
