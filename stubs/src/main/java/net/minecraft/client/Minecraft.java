// Stand-in for Minecraft's client (Minecraft): the one client with its player, level, options, screen and services.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    private static final Minecraft INSTANCE = new Minecraft();
    /** How far (in blocks) a survival player reaches blocks; hitResult looks this far. */
    private static final double BLOCK_REACH = 4.5;

    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public HitResult hitResult;

    private final Window window = new Window(854, 480);
    private final User user = new User(System.getProperty("user.name", "Player"));
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final TextureManager textureManager = new TextureManager();
    private final SkinManager skinManager = new SkinManager();
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher =
            new EntityRenderDispatcher(this, gameRenderer.getMainCamera());
    private final ResourceManager resourceManager = new ResourceManager(classpathRoots("assets"));
    private ClientPacketListener connection;
    private Entity cameraEntity;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** One client tick: what the camera looks at, particles, sounds, then the open screen. */
    public void tick() {
        if (cameraEntity instanceof LivingEntity viewer && level != null) {
            hitResult = viewer.pick(BLOCK_REACH, 1.0F, false);
        }
        particleEngine.tick();
        soundManager.tick();
        if (screen != null) screen.tick();
    }

    /** Opens the screen (null closes the current one) unless a ScreenEvent.Opening handler cancels it. */
    public void setScreen(Screen next) {
        if (next != null && NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen, next)).isCanceled()) return;
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Only a screen that pauses the game pauses it (the stand-in client is always single-player). */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public void setCameraEntity(Entity entity) {
        cameraEntity = entity;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public Window getWindow() {
        return window;
    }

    /** The client's resources: the assets/<namespace>/... folders on the class path. */
    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    private static List<Path> classpathRoots(String folder) {
        List<Path> roots = new ArrayList<>();
        try {
            Enumeration<URL> urls = Minecraft.class.getClassLoader().getResources(folder);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) roots.add(Path.of(url.toURI()));
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list " + folder + " folders", e);
        }
        return roots;
    }

    public User getUser() {
        return user;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** Sprites of the given atlas by texture name (nothing is stitched, so each spans the sheet). */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return name -> new TextureAtlasSprite();
    }

    // ---- members the add-on's mixins target ----

    /** Whether the entity is drawn with the glowing outline. */
    public boolean shouldEntityAppearGlowing(Entity entity) {
        return entity.isCurrentlyGlowing();
    }
}
