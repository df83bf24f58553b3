// Stand-in for Minecraft's ItemStack: an item, a count, a damage value and data components.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** Sends a stack (empty allowed) as its NBT form. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> FriendlyByteBuf.writeNbt(buf, stack.isEmpty() ? new CompoundTag() : (CompoundTag) stack.save(buf.registryAccess())),
            buf -> parseOptional(buf.registryAccess(), FriendlyByteBuf.readNbt(buf)));

    private final Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = new HashMap<>(this.item == null ? Map.of() : this.item.defaultComponents());
    }

    private ItemStack(Item item, int count, int damage, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.damage = damage;
        this.components = new HashMap<>(components);
    }

    // ---- item and count ----

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    /** In the tag, as the registry binds it (an item outside the registry is in no tag). */
    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes up to {@code amount} items off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, damage, components);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    /** Same item, same damage and equal components: the stacks could merge. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.getItem() == b.getItem() && a.damage == b.damage && a.components.equals(b.components);
    }

    // ---- data components ----

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** Sets a component (null removes it) and returns the previous value; EMPTY takes none. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (item == null) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return item == null ? null : (T) components.remove(type);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    /** The lines the client's tooltip shows: the name, the item's own lines, then what ItemTooltipEvent's handlers add. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines));
        return lines;
    }

    public Rarity getRarity() {
        Rarity rarity = getItem().rarity();
        if (!isEnchanted()) return rarity;
        // Enchanting lifts a common or uncommon item to rare, and a rare one to epic.
        return switch (rarity) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> rarity;
        };
    }

    /** The stack's own modifiers, else the ones its item gives by default, as ItemAttributeModifierEvent handlers change them (NeoForge). */
    public ItemAttributeModifiers getAttributeModifiers() {
        if (isEmpty()) return ItemAttributeModifiers.EMPTY;
        ItemAttributeModifiers own = get(DataComponents.ATTRIBUTE_MODIFIERS);
        ItemAttributeModifiers base = own != null ? own : item.getDefaultAttributeModifiers(this);
        return net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.ItemAttributeModifierEvent(this, base)).build();
    }

    /** Each attribute modifier the stack gives when worn or held in the slot. */
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (ItemAttributeModifiers.Entry entry : getAttributeModifiers().modifiers()) {
            if (entry.slot().test(slot)) action.accept(entry.attribute(), entry.modifier());
        }
    }

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    /** Adds an enchantment, or raises it to {@code level} if it is lower. */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        EnchantmentHelper.updateEnchantments(this, e -> e.set(enchantment, Math.max(level, getEnchantments().getLevel(enchantment))));
    }

    public boolean isEnchanted() {
        return !getEnchantments().isEmpty();
    }

    public FoodProperties getFoodProperties(LivingEntity entity) {
        return get(DataComponents.FOOD);
    }

    public ItemStack getCraftingRemainingItem() {
        Item remainder = getItem().craftingRemainingItem();
        return remainder == null ? EMPTY : new ItemStack(remainder);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    // ---- durability ----

    public int getMaxDamage() {
        return getItem().getMaxDamage(this);
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
    }

    public boolean isDamageableItem() {
        return !isEmpty() && getMaxDamage() > 0 && !has(DataComponents.UNBREAKABLE) && getItem().isDamageable(this);
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    /**
     * Wears the stack by {@code amount} (as the item's damageItem hook adjusts it); a stack worn
     * through loses one item and the next one starts fresh. Creative players and the client side
     * wear nothing.
     */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (entity.level().isClientSide() || !isDamageableItem()) return;
        if (entity instanceof Player player && player.getAbilities().instabuild) return;
        amount = getItem().damageItem(this, amount, entity, broken -> { });
        if (amount <= 0) return;
        int worn = damage + amount;
        if (worn >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        } else {
            damage = worn;
        }
    }

    // ---- NBT ----

    /** The stack as a compound tag; an empty stack cannot be saved. */
    public Tag save(HolderLookup.Provider registries) {
        return save(registries, new CompoundTag());
    }

    /** Writes the stack into the given compound (which may already hold other keys). */
    public Tag save(HolderLookup.Provider registries, Tag into) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        return ItemStackTags.save(item, count, damage, components, registries, (CompoundTag) into);
    }

    /** The stack a tag holds; empty when the tag names no known item. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        return tag instanceof CompoundTag compound ? ItemStackTags.parse(registries, compound) : Optional.empty();
    }

    /** Like parse, with EMPTY for an empty tag or an unknown item. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
