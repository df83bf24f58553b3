// Stand-in for Minecraft's ResourceManager: finds files under <root>/<namespace>/<path> in the given roots (data or assets folders).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final List<Path> dataRoots;

    /** Each root (a "data" or "assets" folder) holds one folder per namespace; later roots override earlier ones. */
    public ResourceManager(List<Path> dataRoots) {
        this.dataRoots = List.copyOf(dataRoots);
    }

    /** The file namespace/path in the last root that has it. */
    public Optional<Resource> getResource(ResourceLocation id) {
        for (int i = dataRoots.size() - 1; i >= 0; i--) {
            Path file = dataRoots.get(i).resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) return Optional.of(new Resource(file));
        }
        return Optional.empty();
    }

    /** Every file under <root>/<namespace>/<path>/ whose id (namespace:path/...) passes the filter. */
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (Path root : dataRoots) {
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path ns : namespaces.filter(Files::isDirectory).toList()) {
                    Path dir = ns.resolve(path);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String rel = ns.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.tryParse(ns.getFileName().toString().replace("/", "") + ":" + rel);
                            if (id != null && filter.test(id)) out.put(id, new Resource(file));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}
