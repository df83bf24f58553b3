// Stand-in for Minecraft's GameRenderer: owns the main camera and the core shaders, and runs a frame's drawing steps (drawing nothing).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return POSITION_TEX_COLOR;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /**
     * A frame's drawing: with a level, the level from the camera, then the hand and the HUD; then
     * the open screen at the cursor, followed by ScreenEvent.Render.Post.
     */
    public void render(DeltaTracker delta, boolean renderLevel) {
        float partialTick = delta.getGameTimeDeltaPartialTick(true);
        if (renderLevel && minecraft.level != null && minecraft.player != null) {
            renderLevel(delta);
            minecraft.gui.render(new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource()), delta);
        }
        if (minecraft.screen != null) {
            Window window = minecraft.getWindow();
            int mouseX = (int) (minecraft.mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth());
            int mouseY = (int) (minecraft.mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight());
            GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
            minecraft.screen.render(graphics, mouseX, mouseY, partialTick);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(minecraft.screen, graphics));
        }
    }

    /**
     * The level as the camera entity sees it: the camera is placed at its eyes, the level renderer
     * draws the level through the view and projection matrices, then the hands.
     */
    private void renderLevel(DeltaTracker delta) {
        float partialTick = delta.getGameTimeDeltaPartialTick(true);
        Entity viewer = minecraft.getCameraEntity() == null ? minecraft.player : minecraft.getCameraEntity();
        mainCamera.setup(viewer, partialTick);
        Window window = minecraft.getWindow();
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(minecraft.options.fov().get()),
                (float) window.getScreenWidth() / window.getScreenHeight(), 0.05F, LevelRenderer.RENDER_DISTANCE * 4);
        Matrix4f modelView = new Matrix4f().rotation(mainCamera.rotation().conjugate(new Quaternionf()));
        minecraft.levelRenderer.renderLevel(delta, mainCamera, modelView, projection);
        if (minecraft.options.getCameraType().isFirstPerson() && !minecraft.options.hideGui && !minecraft.player.isSpectator()) {
            minecraft.getEntityRenderDispatcher().getItemInHandRenderer().renderHandsWithItems(partialTick,
                    new PoseStack(), minecraft.renderBuffers().bufferSource(), minecraft.player, LightTexture.FULL_BRIGHT);
        }
    }
}
