/*
 * Per-player body storage: nine item slots addressed by index constants, a chosen eye index, and a
 * flag for a raised face item. It is registered as a serializable NeoForge attachment copied on
 * death, and of() fetches it. Static helpers map slot indices to item tags to decide what may go
 * where, and the NBT methods store the items plus EyePick and Raised.
 */
package org.cyvitix.fate_tensura_addon.body;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jetbrains.annotations.UnknownNullability;

/**
 * 身体格。九个格(0面1右臂2左臂3右腿4左腿5~8饰)。
 *
 * <p>{@link #eyePick} 是 0/1 选哪只义眼生效。{@link #raised} 表示面格的眼镜推上去了。
 */
public final class Body implements INBTSerializable<CompoundTag> {

    public static final int FACE = 0;
    public static final int ARM_R = 1;
    public static final int ARM_L = 2;
    public static final int LEG_R = 3;
    public static final int LEG_L = 4;
    /**
     * TRINKET is the first trinket index and TRINKETS their count, so trinkets take slots 5 to 8
     * and SIZE is 5 + 4 = 9.
     */
    public static final int TRINKET = 5;
    public static final int TRINKETS = 4;
    public static final int SIZE = 9;
    /**
     * Number of eyePick choices, 0 and 1.
     */
    public static final int EYES = 2;

    public static final TagKey<Item> FACE_TAG = tag("body/face");
    public static final TagKey<Item> ARM_TAG = tag("body/arm");
    public static final TagKey<Item> LEG_TAG = tag("body/leg");
    public static final TagKey<Item> TRINKET_TAG = tag("body/trinket");
    /**
     * Not tied to one slot; BodyEvents uses it to mark items equipped straight from a right-click.
     */
    public static final TagKey<Item> QUICK_TAG = tag("body/quick_equip");

    private static TagKey<Item> tag(String path) {
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path));
    }

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "fate_tensura_addon");

    /**
     * copyOnDeath carries whatever the slots still hold after BodyEvents.onDrops into the
     * respawned player.
     */
    public static final Supplier<AttachmentType<Body>> TYPE = ATTACHMENTS.register("body",
            () -> AttachmentType.serializable(Body::new).copyOnDeath().build());

    /**
     * getData builds a fresh Body through Body::new when the player has none yet.
     */
    public static Body of(Player player) {
        return player.getData(TYPE);
    }

    public final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
    public int eyePick;
    public boolean raised;

    /**
     * Every index outside 0 to 4, even one out of range, maps to the trinket tag; fits does the
     * range check.
     */
    public static TagKey<Item> tagFor(int slot) {
        return switch (slot) {
            case FACE -> FACE_TAG;
            case ARM_R, ARM_L -> ARM_TAG;
            case LEG_R, LEG_L -> LEG_TAG;
            default -> TRINKET_TAG;
        };
    }

    public static boolean fits(int slot, ItemStack stack) {
        return slot >= 0 && slot < SIZE && stack.is(tagFor(slot));
    }

    /** 是否属于任一身体格的 tag */
    public static boolean isBodyItem(Item item) {
        Holder.Reference<Item> holder = item.builtInRegistryHolder();
        return holder.is(FACE_TAG) || holder.is(ARM_TAG) || holder.is(LEG_TAG) || holder.is(TRINKET_TAG);
    }

    /** 这个人现在是否戴着它。面格推上去了就不算 */
    public static boolean wears(Player player, Item item) {
        Body body = of(player);
        for (int i = 0; i < SIZE; i++) {
            // Stops at the first slot holding the item. If that slot is the face, the item counts
            // only while it is not raised.
            if (body.items.get(i).is(item)) return i != FACE || !body.raised;
        }
        return false;
    }

    public ItemStack face() {
        return items.get(FACE);
    }

    /**
     * Returns the lowest empty slot that accepts the stack, or -1. An arm item with slot 1 filled
     * and slot 2 empty gets 2.
     */
    public int freeFor(ItemStack stack) {
        for (int i = 0; i < SIZE; i++) {
            if (items.get(i).isEmpty() && fits(i, stack)) return i;
        }
        return -1;
    }

    @Override
    public @UnknownNullability CompoundTag serializeNBT(HolderLookup.Provider lookup) {
        CompoundTag tag = new CompoundTag();
        ContainerHelper.saveAllItems(tag, items, lookup);
        tag.putInt("EyePick", eyePick);
        tag.putBoolean("Raised", raised);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider lookup, CompoundTag tag) {
        // Clearing first matters because loading only sets the slots present in the tag, so an
        // emptied slot would otherwise keep its old stack.
        for (int i = 0; i < SIZE; i++) items.set(i, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, lookup);
        // Missing keys read as 0 and false.
        eyePick = tag.getInt("EyePick");
        raised = tag.getBoolean("Raised");
    }
}
