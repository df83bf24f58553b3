// Stand-in for NeoForge's IClientItemExtensions: an item's client-side render hooks (custom renderer,
// armor model, arm pose, first-person transform). The defaults keep the vanilla behaviour.
package net.neoforged.neoforge.client.extensions.common;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    /** The hooks registered for the item (RegisterClientExtensionsEvent); the defaults for an item given none. */
    static IClientItemExtensions of(Item item) {
        return RegisterClientExtensionsEvent.ITEMS.getOrDefault(item, new IClientItemExtensions() {});
    }

    /** The renderer for items whose model asks for a built-in one; the default draws like vanilla. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return VanillaRenderer.INSTANCE;
    }

    /** The model the item uses when worn as armor; the default keeps the original. */
    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot,
            HumanoidModel<?> original) {
        return original;
    }

    /** The arm pose while held; null keeps the vanilla pose. */
    default HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) {
        return null;
    }

    /** Applies a first-person hand transform; false keeps the vanilla one. */
    default boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm, ItemStack itemInHand,
            float partialTick, float equipProcess, float swingProcess) {
        return false;
    }

    /** The one vanilla built-in item renderer the defaults hand out. */
    final class VanillaRenderer {
        static final BlockEntityWithoutLevelRenderer INSTANCE = new BlockEntityWithoutLevelRenderer();

        private VanillaRenderer() {}
    }
}
