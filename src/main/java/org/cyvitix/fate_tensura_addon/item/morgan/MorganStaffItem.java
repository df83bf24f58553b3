package org.cyvitix.fate_tensura_addon.item.morgan;

import io.github.manasmods.tensura.item.weapon.spell.SimpleSpellCastItem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.race.servant.morgan.MorganRace;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Morgan's staff — a {@code SimpleSpellCastItem}. Holding it gives Morgan the deepest
 * cast-time and cost reduction (see {@link MorganArmament}).
 *
 * <p><b>Restricted:</b> only Morgan may use the staff (in creative anyone). Other wielders
 * are refused at {@link #use} with an action-bar message and the right-click does nothing.
 */
public class MorganStaffItem extends SimpleSpellCastItem implements GeoItem, MorganArmament {

    /**
     * One cache per item instance, shared by every stack of this item.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MorganStaffItem() {
        // Only one per stack, fire resistant, 3000 durability.
        super(5, 9, 0.8, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant().durability(3000));
    }

    @Override
    public double[] profile() {
        // All zeros: the staff adds no attribute modifiers. Its value lies only in the cast-time
        // and cost discounts.
        return new double[]{0, 0, 0, 0};
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Anyone but Morgan, outside creative, is refused: the message shows and the use fails.
        if (!(MorganRace.isMorgan(player) || player.getAbilities().instabuild)) {
            // The message is sent only on the server side, so it shows once. Both sides still
            // return fail.
            if (!level.isClientSide()) {
                player.displayClientMessage(Component.translatable("item.fate_tensura_addon.morgan_staff.refuses")
                        .withStyle(ChatFormatting.DARK_AQUA), true);
            }
            // Failing returns the held stack untouched, so super.use and the cast never run for a
            // refused wielder.
            return InteractionResultHolder.fail(player.getItemInHand(hand));
        }
        return super.use(level, player, hand);
    }

    /**
     * No controllers are registered, so this item plays no animations.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

}
