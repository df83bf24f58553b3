// Stand-in for ManasCore's RaceAPI: the race registry and each living entity's race storage.
package io.github.manasmods.manascore.race.api;

import dev.architectury.registry.registries.Registrar;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.manascore.race.impl.RaceStorage;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Races are registered on RegisterEvent for {@link #getRaceRegistryKey()}. */
public final class RaceAPI {
    private RaceAPI() {}

    private static final ResourceKey<Registry<ManasRace>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "races"));
    private static final Registrar<ManasRace> RACES = new Registrar<>(KEY);
    private static final Map<LivingEntity, RaceStorage> STORAGES = Collections.synchronizedMap(new WeakHashMap<>());

    static {
        // The host mods are loaded before anything asks for skills or races.
        Tensura.init();
    }

    public static Registrar<ManasRace> getRaceRegistry() {
        return RACES;
    }

    public static ResourceKey<Registry<ManasRace>> getRaceRegistryKey() {
        return KEY;
    }

    /** The entity's race storage, made empty the first time it is asked for. */
    public static RaceStorage getRaceFrom(LivingEntity entity) {
        return STORAGES.computeIfAbsent(entity, RaceStorage::new);
    }
}
