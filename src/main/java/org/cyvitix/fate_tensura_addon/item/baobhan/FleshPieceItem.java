/*
 * Creates flesh stacks tied to one exact creature by UUID. Each stack also records the creature's
 * name, a body-part kind and whether it was a player. of() writes these fields into custom data.
 * The readers go through data(), which returns a copy of the tag or an empty tag. carries() scans
 * a player's main inventory and offhand for a piece whose target matches a UUID. getName() builds
 * the title from the kind and the stored name.
 */
package org.cyvitix.fate_tensura_addon.item.baobhan;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import org.cyvitix.fate_tensura_addon.registry.baobhan.BaobhanItems;
import org.jetbrains.annotations.Nullable;

/**
 * 按受害者个体生成 NBT 的血肉碎片：记录目标 UUID、名称、部位以及是否为玩家。
 * 与 {@link FeetTrophyItem} 的区别：本物按<b>精确个体</b>（UUID）判定。
 */
public class FleshPieceItem extends Item {

    /** 血肉部位：毛发 / 指甲 / 血液。 */
    public static final String[] KINDS = { "hair", "nail", "blood" };

    private static final String TARGET = "Target";
    private static final String NAME = "Name";
    private static final String KIND = "Kind";
    private static final String PLAYER = "Player";

    public FleshPieceItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    public static ItemStack of(LivingEntity victim, int kind) {
        ItemStack stack = new ItemStack(BaobhanItems.FLESH_PIECE.get());
        CompoundTag tag = new CompoundTag();
        tag.putUUID(TARGET, victim.getUUID());
        tag.putString(NAME, victim.getName().getString());
        // floorMod wraps any index into the array, negatives included: 4 gives nail and -1 gives
        // blood.
        tag.putString(KIND, KINDS[Math.floorMod(kind, KINDS.length)]);
        tag.putBoolean(PLAYER, victim instanceof Player);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    private static CompoundTag data(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // An empty tag when data is absent lets name(), ofPlayer() and getName() read defaults (an
        // empty string, false) without null checks.
        return data == null ? new CompoundTag() : data.copyTag();
    }

    /** 携带个体的目标 UUID；非血肉或无目标时为 null。 */
    @Nullable
    public static UUID target(ItemStack stack) {
        // Unlike name() and ofPlayer(), this checks the item type, so carries() ignores other
        // items that hold a Target UUID.
        if (!(stack.getItem() instanceof FleshPieceItem)) return null;
        CompoundTag tag = data(stack);
        return tag.hasUUID(TARGET) ? tag.getUUID(TARGET) : null;
    }

    public static String name(ItemStack stack) {
        return data(stack).getString(NAME);
    }

    /** 被剐者是否玩家。 */
    public static boolean ofPlayer(ItemStack stack) {
        return data(stack).getBoolean(PLAYER);
    }

    /** 持有者是否携带该个体的血肉（主物品栏或副手）。 */
    public static boolean carries(Player holder, UUID victim) {
        // target() gives null for stacks that do not match. Calling equals on the non-null victim
        // keeps those nulls from throwing. Armor slots are not searched.
        for (ItemStack s : holder.getInventory().items) if (victim.equals(target(s))) return true;
        for (ItemStack s : holder.getInventory().offhand) if (victim.equals(target(s))) return true;
        return false;
    }

    @Override
    public Component getName(ItemStack stack) {
        CompoundTag tag = data(stack);
        String kind = tag.getString(KIND);
        // A piece without a kind, such as one not made by of(), shows the plain item name.
        // Otherwise the kind picks the key, for example flesh_piece.hair, filled with the stored
        // name.
        if (kind.isEmpty()) return super.getName(stack);
        return Component.translatable("item.fate_tensura_addon.flesh_piece." + kind, tag.getString(NAME));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("item.fate_tensura_addon.flesh_piece.tooltip").withStyle(ChatFormatting.DARK_PURPLE));
    }
}
