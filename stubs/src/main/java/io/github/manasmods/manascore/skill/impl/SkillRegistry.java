// Stand-in for ManasCore's SkillRegistry: the registrar every skill is registered through.
package io.github.manasmods.manascore.skill.impl;

import dev.architectury.registry.registries.Registrar;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SkillRegistry {
    private SkillRegistry() {}

    public static final ResourceKey<Registry<ManasSkill>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "skills"));
    public static final Registrar<ManasSkill> SKILLS = new Registrar<>(KEY);
}
