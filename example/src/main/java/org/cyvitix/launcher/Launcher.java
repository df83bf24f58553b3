package org.cyvitix.launcher;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;

/**
 * Does the mod loader's part in the stand-in host: finds the add-on's annotated classes among the
 * built classes, constructs the mod, registers its subscribers and prints what came of it.
 */
public final class Launcher {
    private static final String PACKAGE = "org.cyvitix.fate_tensura_addon";

    /** What a start produced: the mod object (null while the mod class is not built) and the subscribers. */
    public record Start(Object mod, List<Class<?>> subscribers, IEventBus modBus) {}

    public static void main(String[] args) throws Exception {
        Start start = start();
        System.out.println("mod: " + (start.mod() == null ? "not in the build" : start.mod().getClass().getName()));
        System.out.println("subscribers registered: " + start.subscribers().size());
    }

    public static Start start() throws Exception {
        List<Class<?>> classes = builtClasses();
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(Mod.class)) modClass = c;
            if (c.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(c);
        }
        IEventBus modBus = BusBuilder.builder().build();
        Object mod = null;
        if (modClass != null) {
            String id = modClass.getAnnotation(Mod.class).value();
            Constructor<?> ctor = modClass.getConstructor(IEventBus.class, ModContainer.class);
            mod = ctor.newInstance(modBus, new ModContainer(id));
        }
        return new Start(mod, subscribers, modBus);
    }

    private static List<Class<?>> builtClasses() throws IOException, URISyntaxException, ClassNotFoundException {
        Path rootDir = Path.of(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path pkg = rootDir.resolve(PACKAGE.replace('.', '/'));
        List<Class<?>> out = new ArrayList<>();
        if (!Files.isDirectory(pkg)) return out;
        List<Path> files;
        try (Stream<Path> walk = Files.walk(pkg)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        ClassLoader loader = Launcher.class.getClassLoader();
        for (Path p : files) {
            String name = rootDir.relativize(p).toString().replace('/', '.').replaceAll("\\.class$", "");
            out.add(Class.forName(name, false, loader));
        }
        return out;
    }
}
