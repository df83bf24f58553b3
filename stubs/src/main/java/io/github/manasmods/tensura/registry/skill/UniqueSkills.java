// Stand-in for Tensura's UniqueSkills: Tensura's unique skills, registered when Tensura loads.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.TensuraSkill;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.unique.ChefSkill;
import io.github.manasmods.tensura.ability.skill.unique.HealerSkill;

public final class UniqueSkills {
    private UniqueSkills() {}

    public static final RegistrySupplier<TensuraSkill> BEWILDER = unique("bewilder");
    public static final RegistrySupplier<TensuraSkill> CHEF = register("chef", new ChefSkill());
    public static final RegistrySupplier<TensuraSkill> COMMANDER = unique("commander");
    public static final RegistrySupplier<TensuraSkill> FIGHTER = unique("fighter");
    public static final RegistrySupplier<TensuraSkill> HEALER = register("healer", new HealerSkill());
    public static final RegistrySupplier<TensuraSkill> MARTIAL_MASTER = unique("martial_master");
    public static final RegistrySupplier<TensuraSkill> MURDERER = unique("murderer");
    public static final RegistrySupplier<TensuraSkill> MUSICIAN = unique("musician");
    public static final RegistrySupplier<TensuraSkill> REAPER = unique("reaper");
    public static final RegistrySupplier<TensuraSkill> SHADOW_STRIKER = unique("shadow_striker");
    public static final RegistrySupplier<TensuraSkill> SNIPER = unique("sniper");
    public static final RegistrySupplier<TensuraSkill> THROWER = unique("thrower");

    private static RegistrySupplier<TensuraSkill> unique(String name) {
        return register(name, new Skill(Skill.SkillType.UNIQUE) {});
    }

    private static <T extends TensuraSkill> RegistrySupplier<T> register(String name, T skill) {
        return RegistrySupplier.registered(BuiltInRegistries.registry(SkillRegistry.KEY), ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
    }
}
