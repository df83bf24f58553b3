/*
 * Boots Mixin, finds the add-on's compiled classes, constructs the mod with a fresh mod bus and
 * routes each subscriber class to the mod bus or the game bus. It then drives the load in the
 * order the code needs: RegisterEvent per registry, config loads, setup events, then AddLayers
 * built from the renderer events already posted. Finally it starts a server with only the
 * overworld, posts the server and command events and places the client's player. start() gathers
 * the results into a Start record, and main prints them.
 */
package org.cyvitix.launcher;

import com.mojang.brigadier.tree.CommandNode;
import dev.architectury.registry.registries.Registrar;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Does the mod loader's part in the stand-in host, and no more: finds the add-on's annotated
 * classes among the built classes, constructs the mod, registers its subscribers, posts the
 * registration and setup events, starts a server with one level, logs the client's player in to
 * it, and prints what the add-on registered.
 */
public final class Launcher {
    /**
     * Root package scanned under the class output directory; its mixin subpackage is skipped by
     * builtClasses.
     */
    private static final String PACKAGE = "org.cyvitix.fate_tensura_addon";
    /** The config folder, in the game directory: the working directory. */
    private static final Path CONFIG_DIR = Path.of("config");

    /**
     * What a start produced: the mod (null while its class is not built), the subscribers, the
     * mod bus, the server, the add-on's entries per registry, payload types and commands.
     */
    public record Start(Object mod, List<Class<?>> subscribers, IEventBus modBus, MinecraftServer server,
                        Map<String, Integer> registered, List<String> payloads, List<String> commands) {}

    /**
     * The last line dereferences client.player and client.level without a check, so it throws
     * NullPointerException if logging in left either unset.
     */
    public static void main(String[] args) throws Exception {
        Start start = start();
        System.out.println("mod: " + (start.mod() == null ? "not in the build" : start.mod().getClass().getName()));
        System.out.println("subscribers registered: " + start.subscribers().size());
        start.registered().forEach((registry, count) -> System.out.println("  " + registry + ": " + count));
        System.out.println("payload types: " + start.payloads().size() + " " + start.payloads());
        System.out.println("commands: " + start.commands());
        Minecraft client = Minecraft.getInstance();
        System.out.println("client: " + client.player.getGameProfile().getName() + " joined " + client.level.dimension().location());
    }

    /**
     * Mixin is booted before anything else, so the transformer is already installed when the host
     * and add-on classes are defined below; a second boot call does nothing.
     */
    public static Start start() throws Exception {
        MixinBoot.boot();
        // With several @Mod classes the last in sorted path order wins; every subscriber class is
        // kept, in the same order.
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> c : builtClasses()) {
            if (c.isAnnotationPresent(Mod.class)) modClass = c;
            if (c.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(c);
        }

        // Bootstrap must run before the registries below are read or posted to.
        Bootstrap.bootStrap();
        // A separate bus with IModBusEvent as its marker type, like the loader's mod bus, kept
        // apart from NeoForge.EVENT_BUS.
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        // Architectury registrars register on RegisterEvent, as its platform hook does on the mod bus.
        modBus.addListener(RegisterEvent.class, Registrar::onRegister);
        Object mod = null;
        ModContainer container = null;
        if (modClass != null) {
            // The mod id comes from the annotation, and the constructor must take exactly
            // (IEventBus, ModContainer) or getConstructor throws NoSuchMethodException.
            container = new ModContainer(modClass.getAnnotation(Mod.class).value());
            // The mod is constructed before subscribers are registered, so listeners and configs
            // it adds in its constructor are in place before any event below is posted.
            mod = modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        }
        // Bus.MOD subscribers go to the mod bus and all others to the game bus; registering a
        // Class hooks its static @SubscribeEvent methods.
        for (Class<?> c : subscribers)
            (c.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS)
                    .register(c);

        // Holders are counted by this namespace, so the counts show only the add-on's own entries.
        String modId = modClass == null ? "" : modClass.getAnnotation(Mod.class).value();
        Map<String, Integer> registered = new LinkedHashMap<>();
        // One RegisterEvent per key, in registryKeys order, then the holders in the mod's
        // namespace are counted; for example three add-on blocks give "minecraft:block" mapped to
        // 3.
        for (ResourceKey<? extends Registry<?>> key : registryKeys()) {
            Registry<?> registry = registryFor(key);
            modBus.post(new RegisterEvent(key, registry));
            registered.put(key.location().toString(), (int) registry.holders()
                    .filter(h -> h.key().location().getNamespace().equals(modId)).count());
        }
        if (container != null)
            for (ModConfig config : container.getConfigs()) {
                config.getSpec().load(CONFIG_DIR.resolve(config.getFileName()));
                modBus.post(new ModConfigEvent(config));
            }
        // Setup events go out in list order, common ones first and client ones after.
        List<Event> setup = setupEvents();
        for (Event event : setup)
            modBus.post(event);
        // AddLayers is built from the already posted RegisterLayerDefinitions and
        // RegisterRenderers events, so it can only be posted after them.
        modBus.post(addLayers(setup));

        // The server gets the overworld alone; any code asking for another dimension finds none.
        MinecraftServer server = new MinecraftServer();
        server.addLevel(Level.OVERWORLD, new ServerLevel(server, Level.OVERWORLD));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        // Command handlers register into the server's own dispatcher, which is read back below.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        logInClient(server);

        // The ids here are those registered by RegisterPayloadHandlersEvent handlers during setup.
        List<String> payloads = NetworkRegistry.registrations().keySet().stream().map(t -> t.id().toString()).toList();
        // Only top-level command names are listed, not their subcommands.
        List<String> commands = server.getCommands().getDispatcher().getRoot().getChildren().stream()
                .map(CommandNode::getName).toList();
        return new Start(mod, subscribers, modBus, server, registered, payloads, commands);
    }

    /** The client joins the started server, as the host's client does once its world is loaded: its player logs in at the spawn. */
    private static void logInClient(MinecraftServer server) {
        // The player is placed at the centre of the spawn block: a spawn at (10, 64, -3) gives
        // (10.5, 64, -2.5), with yaw and pitch 0.
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, Minecraft.getInstance().getGameProfile());
        BlockPos spawn = level.getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
    }

    /** Blocks first and items second, as the loader orders them; Tensura's race and skill registries last. */
    private static List<ResourceKey<? extends Registry<?>>> registryKeys() {
        // The skill and race keys come from the ManasCore APIs rather than vanilla Registries.
        return List.of(Registries.BLOCK, Registries.ITEM, Registries.ENTITY_TYPE, Registries.BLOCK_ENTITY_TYPE,
                Registries.MENU, Registries.PARTICLE_TYPE, Registries.SOUND_EVENT, Registries.MOB_EFFECT,
                Registries.ARMOR_MATERIAL, Registries.CREATIVE_MODE_TAB, Registries.STRUCTURE_TYPE,
                Registries.STRUCTURE_PIECE, NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
                NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, SkillAPI.getSkillRegistryKey(),
                RaceAPI.getRaceRegistryKey());
    }

    /**
     * The raw cast lets a wildcard key reach registry(), whose type parameter a wildcard cannot
     * satisfy.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Registry<?> registryFor(ResourceKey<? extends Registry<?>> key) {
        return BuiltInRegistries.registry((ResourceKey) key);
    }

    /**
     * Creative tab events come after registration, so tabs the add-on registered are built as
     * well.
     */
    private static List<Event> setupEvents() {
        List<Event> events = new ArrayList<>(List.of(new FMLCommonSetupEvent(), new EntityAttributeCreationEvent(),
                new RegisterSpawnPlacementsEvent(), new RegisterCapabilitiesEvent(), new RegisterPayloadHandlersEvent(),
                new RegisterTicketControllersEvent()));
        // Every creative tab is built, its display items and then what mods add through the event.
        for (Holder.Reference<CreativeModeTab> tab : BuiltInRegistries.registry(Registries.CREATIVE_MODE_TAB).holders().toList())
            events.add(new BuildCreativeModeTabContentsEvent(tab.value(), tab.key()));
        // RegisterLayerDefinitions and RegisterRenderers must stay in this list; addLayers finds
        // them with first(), which throws if either is absent.
        events.addAll(List.of(new FMLClientSetupEvent(), new EntityRenderersEvent.RegisterLayerDefinitions(),
                new EntityRenderersEvent.RegisterRenderers(), new RegisterClientExtensionsEvent(),
                new RegisterKeyMappingsEvent(), new RegisterMenuScreensEvent(),
                new RegisterParticleProvidersEvent(new ParticleEngine()),
                new RegisterDimensionSpecialEffectsEvent(), new ModelEvent.RegisterAdditional(),
                new RegisterColorHandlersEvent.Block()));
        return events;
    }

    /**
     * What the client does once the renderers are registered: bakes the registered layer definitions
     * into the model set, builds every registered entity renderer, the player renderers and every
     * registered block entity renderer, and hands the entity ones, with the context they were built
     * with, to the AddLayers handlers.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static EntityRenderersEvent.AddLayers addLayers(List<Event> setup) {
        // The model set bakes only the layers that handlers added to the posted
        // RegisterLayerDefinitions event.
        EntityModelSet models =
                new EntityModelSet(first(setup, EntityRenderersEvent.RegisterLayerDefinitions.class).getLayers());
        Map<EntityType<?>, EntityRendererProvider<?>> providers =
                first(setup, EntityRenderersEvent.RegisterRenderers.class).getEntityRenderers();
        Minecraft minecraft = Minecraft.getInstance();
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        // Raw casts pair each type with its provider, since the two wildcards cannot be matched.
        providers.forEach((type, provider) -> dispatcher.register((EntityType) type, (EntityRendererProvider) provider));
        // Renderers must be created before getRenderer is asked for them below.
        dispatcher.createRenderers(models);
        // Block entity renderers share the same model set as the entity ones.
        minecraft.getBlockEntityRenderDispatcher().createRenderers(
                first(setup, EntityRenderersEvent.RegisterRenderers.class).getBlockEntityRenderers(),
                new BlockEntityRendererProvider.Context(minecraft.getItemRenderer(), models));
        // Only types whose renderers were registered through the event appear, in provider order.
        Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
        for (EntityType<?> type : providers.keySet())
            renderers.put(type, dispatcher.getRenderer(type));
        // The AddLayers handlers receive a context built from the same dispatcher and models the
        // renderers were built with.
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(dispatcher,
                minecraft.getItemRenderer(), dispatcher.getItemInHandRenderer(), minecraft.getModelManager(), models,
                minecraft.font);
        return new EntityRenderersEvent.AddLayers(renderers, dispatcher.getSkinMap(), models, context);
    }

    /**
     * Returns the first event of the given class; with none, orElseThrow raises
     * NoSuchElementException.
     */
    private static <E extends Event> E first(List<Event> events, Class<E> type) {
        return events.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    private static List<Class<?>> builtClasses() throws IOException, URISyntaxException, ClassNotFoundException {
        // The directory holding the compiled launcher classes; if the code source is a jar, the
        // package path is no directory and the list comes back empty.
        Path rootDir = Path.of(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path pkg = rootDir.resolve(PACKAGE.replace('.', '/'));
        List<Class<?>> out = new ArrayList<>();
        if (!Files.isDirectory(pkg)) return out;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(pkg)) {
            // Mixin classes are left out because Mixin applies them and does not load them as
            // classes; sorting keeps the scan order, and so the @Mod choice, stable.
            files = walk.filter(p -> p.toString().endsWith(".class") && !p.startsWith(pkg.resolve("mixin"))).sorted()
                    .toList();
        }
        ClassLoader loader = Launcher.class.getClassLoader();
        for (Path p : files) {
            // A path such as org/cyvitix/fate_tensura_addon/Config.class becomes
            // org.cyvitix.fate_tensura_addon.Config; nested classes keep their $ in the name.
            String name = rootDir.relativize(p).toString().replace(p.getFileSystem().getSeparator(), ".")
                    .replaceAll("\\.class$", "");
            // Classes are loaded without initialisation, so reading annotations runs no static
            // initialisers.
            out.add(Class.forName(name, false, loader));
        }
        return out;
    }
}
