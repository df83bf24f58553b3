package org.cyvitix.fate_tensura_addon.client.nobunaga;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusBatteryEntity;

/**
 * Draws a battery of arquebuses: every gun of the battery at its grid offset
 * ({@link ArquebusBatteryEntity#gunOffset}), at {@link ArquebusBatteryEntity#GUN_SCALE}, all aimed
 * along the battery's yaw and pitch. The grid and the muzzle distance match
 * {@link ArquebusBatteryEntity#muzzles()}, so the shots leave from the drawn barrels. The guns kick
 * back for a few ticks after each volley.
 */
public class ArquebusBatteryRenderer extends EntityRenderer<ArquebusBatteryEntity> {

    /** Ticks a volley's recoil lasts. */
    private static final float RECOIL_TICKS = 4.0F;
    /** How far, in blocks, a gun is thrown back at the moment it fires. */
    private static final double RECOIL = 0.12;

    public ArquebusBatteryRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Floating guns cast no shadow.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(ArquebusBatteryEntity battery, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        int guns = battery.getGuns();
        int columns = battery.getColumns();
        float pitch = Mth.lerp(partialTick, battery.xRotO, battery.getXRot());
        // Ticks since the last volley; the synced default of -1000 puts a fresh battery far past
        // any recoil.
        float since = (float) (battery.level().getGameTime() - battery.getLastFire()) + partialTick;
        float kick = since >= 0.0F && since < RECOIL_TICKS ? 1.0F - since / RECOIL_TICKS : 0.0F;

        pose.pushPose();
        // After this, local +X is the battery's right, +Y its up and -Z its forward, the same
        // frame muzzles() builds from the yaw and pitch.
        ArquebusMountRenderer.aim(pose, entityYaw, pitch);
        for (int i = 0; i < guns; i++) {
            Vec3 o = ArquebusBatteryEntity.gunOffset(i, guns, columns);
            pose.pushPose();
            // gunOffset measures depth along forward, which is -Z here; the recoil pushes back,
            // toward +Z.
            pose.translate(o.x, o.y, -o.z + RECOIL * kick);
            pose.scale(ArquebusBatteryEntity.GUN_SCALE, ArquebusBatteryEntity.GUN_SCALE,
                    ArquebusBatteryEntity.GUN_SCALE);
            ArquebusRendering.renderGun(pose, buffers, light);
            pose.popPose();
        }
        pose.popPose();
        super.render(battery, entityYaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ArquebusBatteryEntity battery) {
        // The guns are a baked block model drawn from the block atlas.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
