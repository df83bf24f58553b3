// Stand-in for Minecraft's client (Minecraft): the one client with its player, level, options, screen and services, its tick and its frame.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    private static final Minecraft INSTANCE = new Minecraft();
    /** How far (in blocks) a survival player reaches blocks and entities; hitResult looks this far. */
    private static final double BLOCK_REACH = 4.5;
    private static final double ENTITY_REACH = 3.0;

    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    public final Gui gui = new Gui(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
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
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher =
            new EntityRenderDispatcher(this, gameRenderer.getMainCamera());
    private final ResourceManager resourceManager = new ResourceManager(classpathRoots("assets"));
    private ClientPacketListener connection;
    private Entity cameraEntity;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * One client tick, as the host runs it 20 times a second (the stand-in server loop calls it at
     * the end of each server tick): ClientTickEvent.Pre; what the server sent since the last tick;
     * what the camera looks at; the open screen's tick, and, with no screen, the key bindings; the
     * local player's movement input; particles and sounds; ClientTickEvent.Post.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (connection != null) connection.tick();
        if (cameraEntity instanceof LivingEntity viewer && level != null) pick(viewer);
        if (screen != null) screen.tick();
        if (player != null) {
            if (screen == null) handleKeybinds();
            player.readInput();
        }
        particleEngine.tick();
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** What the camera entity looks at: the nearest entity within its reach in front of the block it looks at, else that block (or a miss). */
    private void pick(LivingEntity viewer) {
        hitResult = viewer.pick(BLOCK_REACH, 1.0F, false);
        Vec3 eye = viewer.getEyePosition(1.0F);
        double reach = hitResult.getType() == HitResult.Type.MISS ? ENTITY_REACH
                : Math.min(ENTITY_REACH, hitResult.getLocation().distanceTo(eye));
        Vec3 view = viewer.getViewVector(1.0F).scale(reach);
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(level, viewer, eye, eye.add(view),
                viewer.getBoundingBox().expandTowards(view).inflate(1.0), e -> !e.isSpectator() && e.isPickable());
        if (entity != null) hitResult = entity;
    }

    /**
     * The key bindings' pending clicks: the inventory, the hotbar slots (the game mode tells the
     * server), the use key being up while the player uses an item lets go of it, then attack and
     * use.
     */
    private void handleKeybinds() {
        while (options.keyInventory.consumeClick()) setScreen(new InventoryScreen(player));
        for (int i = 0; i < options.keyHotbarSlots.length; i++) {
            if (options.keyHotbarSlots[i].consumeClick()) player.getInventory().selected = i;
        }
        if (player.isUsingItem() && !options.keyUse.isDown()) gameMode.releaseUsingItem(player);
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
    }

    /** The attack key: InteractionKeyMappingTriggered, then (unless cancelled) the attack on the entity looked at, and the swing. */
    private void startAttack() {
        InputEvent.InteractionKeyMappingTriggered event = NeoForge.EVENT_BUS.post(
                new InputEvent.InteractionKeyMappingTriggered(true));
        if (!event.isCanceled()) {
            if (hitResult instanceof EntityHitResult hit) gameMode.attack(player, hit.getEntity());
            else player.resetAttackStrengthTicker();
        }
        if (event.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
    }

    /**
     * The use key, for each hand in turn: InteractionKeyMappingTriggered (a cancel ends it), then,
     * on the entity looked at, a use at its spot and else a plain use of it; on the block looked at,
     * a use of the held stack on it (a FAIL ends it); then a use of the held item. The first that
     * uses up the action ends it, swinging the hand when it says so and the event lets it.
     */
    private void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = NeoForge.EVENT_BUS.post(
                    new InputEvent.InteractionKeyMappingTriggered(false));
            if (event.isCanceled()) {
                if (event.shouldSwingHand()) player.swing(hand);
                return;
            }
            ItemStack stack = player.getItemInHand(hand);
            if (hitResult instanceof EntityHitResult hit) {
                InteractionResult result = gameMode.interactAt(player, hit.getEntity(), hit, hand);
                if (!result.consumesAction()) result = gameMode.interact(player, hit.getEntity(), hand);
                if (result.consumesAction()) {
                    if (result.shouldSwing() && event.shouldSwingHand()) player.swing(hand);
                    return;
                }
            } else if (hitResult instanceof BlockHitResult hit && hitResult.getType() == HitResult.Type.BLOCK) {
                InteractionResult result = gameMode.useItemOn(player, hand, hit);
                if (result.consumesAction()) {
                    if (result.shouldSwing() && event.shouldSwingHand()) player.swing(hand);
                    return;
                }
                if (result == InteractionResult.FAIL) return;
            }
            if (!stack.isEmpty()) {
                InteractionResult result = gameMode.useItem(player, hand);
                if (result.consumesAction()) {
                    if (result.shouldSwing()) player.swing(hand);
                    return;
                }
            }
        }
    }

    /**
     * One frame: RenderFrameEvent.Pre, the mouse's turn of the player, then the game renderer
     * (the level, the hand, the HUD and the open screen). Nothing is drawn; the frame's events
     * and the renderers' own steps run as the host runs them.
     */
    public void renderFrame(float partialTick) {
        DeltaTracker delta = runsNormally -> partialTick;
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        mouseHandler.turnPlayer();
        gameRenderer.render(delta, true);
    }

    /**
     * Opens the screen (null closes the current one) unless a ScreenEvent.Opening handler cancels
     * it; an opening screen releases every held key binding.
     */
    public void setScreen(Screen next) {
        if (next != null && NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen, next)).isCanceled()) return;
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            KeyMapping.releaseAll();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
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

    /** The client joined a server over the connection: its level, player and game mode come from it. */
    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    /**
     * Leaving the server: ClientPlayerNetworkEvent.LoggingOut, then the screen closes and the
     * connection, level, player and game mode are dropped.
     */
    public void clearClientLevel() {
        if (connection == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setScreen(null);
        connection = null;
        level = null;
        player = null;
        gameMode = null;
        cameraEntity = null;
        hitResult = null;
    }

    /** The signed-in account as a profile, with the id an offline server gives that name. */
    public GameProfile getGameProfile() {
        String name = user.getName();
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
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

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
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
