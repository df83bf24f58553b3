// Stand-in for Tensura's CommonSkills: Tensura's common skills, registered when Tensura loads.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.TensuraSkill;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import io.github.manasmods.tensura.ability.skill.common.SelfRegenerationSkill;
import io.github.manasmods.tensura.ability.skill.common.ThoughtCommunicationSkill;

public final class CommonSkills {
    private CommonSkills() {}

    public static final RegistrySupplier<TensuraSkill> SELF_REGENERATION = register("self_regeneration", new SelfRegenerationSkill());
    public static final RegistrySupplier<TensuraSkill> THOUGHT_COMMUNICATION = register("thought_communication", new ThoughtCommunicationSkill());

    private static <T extends TensuraSkill> RegistrySupplier<T> register(String name, T skill) {
        return RegistrySupplier.registered(BuiltInRegistries.registry(SkillRegistry.KEY), ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
    }
}
