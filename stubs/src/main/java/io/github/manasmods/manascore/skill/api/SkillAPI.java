// Stand-in for ManasCore's SkillAPI: the skill registry and each living entity's skill storage.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.registry.registries.Registrar;
import io.github.manasmods.tensura.Tensura;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;

public final class SkillAPI {
    private SkillAPI() {}

    private static final Map<LivingEntity, SkillStorage> STORAGES = Collections.synchronizedMap(new WeakHashMap<>());

    static {
        // The host mods are loaded before anything asks for skills or races.
        Tensura.init();
    }

    public static Registrar<ManasSkill> getSkillRegistry() {
        return SkillRegistry.SKILLS;
    }

    public static ResourceKey<Registry<ManasSkill>> getSkillRegistryKey() {
        return SkillRegistry.KEY;
    }

    /** The entity's storage, made empty the first time it is asked for. */
    public static SkillStorage getSkillsFrom(LivingEntity entity) {
        return STORAGES.computeIfAbsent(entity, SkillStorage::new);
    }
}
