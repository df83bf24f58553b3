/*
 * Defines red mead, a catalyst for medb that can be blessed. use lets a player whose MedbRace
 * stage is at least 3 bless an unblessed cup. On the server it sets a boolean in the stack's
 * custom data, sends red dust particles, plays a drinking sound and shows a message. getName and
 * isFoil read that flag to give the blessed name and a glint, and MedbRelics reads it through
 * blessed. It is a GeckoLib item with no animations.
 */
package org.cyvitix.fate_tensura_addon.item.medb;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.item.servant.CatalystItem;
import org.cyvitix.fate_tensura_addon.race.servant.medb.MedbRace;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Red mead, a Catalyst for {@code medb}. A Medb of stage 3 or higher can bless an unblessed
 * cup by using it, which renames it and makes it glint.
 */
public class RedMeadItem extends CatalystItem implements GeoItem {

    /** Custom data flag marking a blessed cup. */
    public static final String BLOOD = "fate_medb_blood";

    public RedMeadItem(Item.Properties properties) {
        super(List.of("medb"), properties);
    }

    /**
     * Reads the flag from a copy of the custom data tag; a stack with no custom data falls back to
     * the empty default and reads false.
     */
    public static boolean blessed(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA,
                CustomData.EMPTY).copyTag().getBoolean(BLOOD);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // An already blessed cup, or a player below stage 3, gets pass and the stack is left as it
        // is.
        if (blessed(stack) || MedbRace.stage(player) < 3) return InteractionResultHolder.pass(stack);

        // Only the server writes the flag; the client goes straight to the sided result.
        if (level instanceof ServerLevel server) {
            // CustomData.update copies the existing tag, applies the change and stores the result,
            // so any other custom data keys on the stack are kept.
            CustomData.update(DataComponents.CUSTOM_DATA, stack,
                    tag -> tag.putBoolean(BLOOD, true));
            // Forty dark red dust particles of size 1.4 at the top of the player's bounding box,
            // spread 0.4, 0.5 and 0.4 on each axis, with zero speed.
            server.sendParticles(new DustParticleOptions(
                    new Vector3f(0.7f, 0.05f, 0.1f), 1.4f),
                    player.getX(), player.getY(1.0), player.getZ(), 40, 0.4, 0.5, 0.4, 0.0);
            // A null player means the sound is sent to everyone nearby, the user included; pitch
            // 0.6 lowers it.
            server.playSound(null, player.blockPosition(), SoundEvents.HONEY_DRINK,
                    SoundSource.PLAYERS, 1.0f, 0.6f);
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.medb.red_mead_blessed").withStyle(ChatFormatting.DARK_RED), true);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public Component getName(ItemStack stack) {
        return blessed(stack) ? Component.translatable(
                "item.fate_tensura_addon.red_mead.blessed") : super.getName(stack);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return blessed(stack) || super.isFoil(stack);
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animations.
    }

    @Override
    public double getTick(Object itemStack) {
        return RenderUtil.getCurrentTick();
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
