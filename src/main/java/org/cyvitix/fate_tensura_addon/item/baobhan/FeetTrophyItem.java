/*
 * Builds trophy stacks that record which victim they came from, and reads that record back. of()
 * writes a key and a display name into custom data. A player in a hardcore world gets a personal
 * key built from their UUID. Any other victim, including a player outside hardcore, gets its
 * entity type's registry id, so all victims of one type share a key. key() returns that value for
 * matching, and getName() turns the stored name into the item title.
 */
package org.cyvitix.fate_tensura_addon.item.baobhan;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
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

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 按受害者生成 NBT 的战利品。
 *
 * <p> Item: 生物战利品 = 物种 key（如 {@code minecraft:zombie}）；硬核模式玩家 = 个人专属
 * （{@code player:<uuid>}）。
 */
public class FeetTrophyItem extends Item implements GeoItem {

    private static final String KEY = "Key";
    private static final String NAME = "Name";

    public FeetTrophyItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    /** 由受害者生成一枚带其 key 与名称的战利品。 */
    public static ItemStack of(LivingEntity victim) {
        // Only hardcore players are tracked individually. A player in a normal world falls to the
        // type branch and gets the player entity type's id.
        boolean player = victim instanceof Player && victim.level().getLevelData().isHardcore();
        String key = player ? "player:" + victim.getUUID() : BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType()).toString();
        // The name follows the same branch: the player's own name, or the type's description, such
        // as the zombie type name for a zombie.
        String name = player ? victim.getName().getString() : victim.getType().getDescription().getString();
        ItemStack stack = new ItemStack(BaobhanItems.FEET_TROPHY.get());
        CompoundTag tag = new CompoundTag();
        tag.putString(KEY, key);
        tag.putString(NAME, name);
        // key() and getName() read the tag back through the KEY and NAME constants.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /** 受害者标识 key（形如 {@code minecraft:zombie} 或 {@code player:<uuid>}），非战利品或无 key 时为 null。 */
    @Nullable
    public static String key(ItemStack stack) {
        // The item type is checked first, so other stacks whose custom data holds a Key entry are
        // not taken for trophies.
        if (!(stack.getItem() instanceof FeetTrophyItem)) return null;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        // getString gives an empty string when the entry is missing. That is turned into null, so
        // callers need only one absence check.
        String key = data.copyTag().getString(KEY);
        return key.isEmpty() ? null : key;
    }

    @Override
    public Component getName(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data or no stored name, such as one not made by of(), falls back
        // to the plain item name. Otherwise the name fills the feet_trophy.of translation.
        String name = data == null ? "" : data.copyTag().getString(NAME);
        return name.isEmpty() ? super.getName(stack)
                : Component.translatable("item.fate_tensura_addon.feet_trophy.of", name);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("item.fate_tensura_addon.feet_trophy.tooltip").withStyle(ChatFormatting.DARK_PURPLE));
    }

    // ---- GeckoLib 渲染（无动作 → 空控制器） ----

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * No controllers are registered, so the model renders without motion.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar c) { }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
