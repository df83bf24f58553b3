// Stand-in for Tensura's IntrinsicSkills: Tensura's intrinsic skills, registered when Tensura loads.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.TensuraSkill;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.intrinsic.PossessionSkill;

public final class IntrinsicSkills {
    private IntrinsicSkills() {}

    public static final RegistrySupplier<TensuraSkill> POSSESSION = register("possession", new PossessionSkill());
    public static final RegistrySupplier<TensuraSkill> DRAGON_EYE = register("dragon_eye", new Skill(Skill.SkillType.INTRINSIC) {});
    public static final RegistrySupplier<TensuraSkill> EYE_OF_TRUTH = register("eye_of_truth", new Skill(Skill.SkillType.INTRINSIC) {});

    private static <T extends TensuraSkill> RegistrySupplier<T> register(String name, T skill) {
        return RegistrySupplier.registered(BuiltInRegistries.registry(SkillRegistry.KEY), ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
    }
}
