// Stand-in for Tensura's ExtraSkills: Tensura's extra skills, registered when Tensura loads.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.TensuraSkill;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import io.github.manasmods.tensura.ability.skill.Skill;

public final class ExtraSkills {
    private ExtraSkills() {}

    public static final RegistrySupplier<TensuraSkill> MAGIC_SENSE = extra("magic_sense");
    public static final RegistrySupplier<TensuraSkill> GODWOLF_SENSE = extra("godwolf_sense");
    public static final RegistrySupplier<TensuraSkill> SNAKE_EYE = extra("snake_eye");
    public static final RegistrySupplier<TensuraSkill> UNIVERSAL_PERCEPTION = extra("universal_perception");
    public static final RegistrySupplier<TensuraSkill> ULTRASPEED_REGENERATION = extra("ultraspeed_regeneration");
    public static final RegistrySupplier<TensuraSkill> INFINITE_REGENERATION = extra("infinite_regeneration");
    public static final RegistrySupplier<TensuraSkill> WIND_MANIPULATION = extra("wind_manipulation");
    public static final RegistrySupplier<TensuraSkill> WIND_DOMINATION = extra("wind_domination");

    private static RegistrySupplier<TensuraSkill> extra(String name) {
        return register(name, new Skill(Skill.SkillType.EXTRA) {});
    }

    private static <T extends TensuraSkill> RegistrySupplier<T> register(String name, T skill) {
        return RegistrySupplier.registered(BuiltInRegistries.registry(SkillRegistry.KEY), ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
    }
}
