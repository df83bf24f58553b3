// Stand-in for Tensura's ResistanceSkills: Tensura's resistance and nullification skills, registered when Tensura loads.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.TensuraSkill;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import io.github.manasmods.tensura.ability.skill.resist.AbnormalConditionNullification;
import io.github.manasmods.tensura.ability.skill.resist.AbnormalConditionResistance;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import java.util.function.Predicate;
import net.minecraft.world.damagesource.DamageSource;

public final class ResistanceSkills {
    private ResistanceSkills() {}

    private static final Predicate<DamageSource> DARKNESS = s -> s.is(TensuraDamageTypes.DARKNESS_ELEMENTAL);
    private static final Predicate<DamageSource> LIGHT = s -> s.is(TensuraDamageTypes.LIGHT_ELEMENTAL) || s.is(TensuraDamageTypes.HOLY_DAMAGE);
    private static final Predicate<DamageSource> SPIRITUAL = s -> s.is(TensuraDamageTypes.SOUL_SCATTER);
    /** Pain is no kind of damage: the nullification only stops flinching, which the stand-in does not model. */
    private static final Predicate<DamageSource> PAIN = s -> false;

    public static final RegistrySupplier<TensuraSkill> ABNORMAL_CONDITION_RESISTANCE = register("abnormal_condition_resistance", new AbnormalConditionResistance());
    public static final RegistrySupplier<TensuraSkill> ABNORMAL_CONDITION_NULLIFICATION = register("abnormal_condition_nullification", new AbnormalConditionNullification());
    public static final RegistrySupplier<TensuraSkill> COLD_RESISTANCE = resist("cold_resistance", TensuraDamageHelper::isCold, false);
    public static final RegistrySupplier<TensuraSkill> COLD_NULLIFICATION = resist("cold_nullification", TensuraDamageHelper::isCold, true);
    public static final RegistrySupplier<TensuraSkill> HEAT_NULLIFICATION = resist("heat_nullification", TensuraDamageHelper::isHeat, true);
    public static final RegistrySupplier<TensuraSkill> DARKNESS_ATTACK_RESISTANCE = resist("darkness_attack_resistance", DARKNESS, false);
    public static final RegistrySupplier<TensuraSkill> DARKNESS_ATTACK_NULLIFICATION = resist("darkness_attack_nullification", DARKNESS, true);
    public static final RegistrySupplier<TensuraSkill> FLAME_ATTACK_RESISTANCE = resist("flame_attack_resistance", TensuraDamageHelper::isFireDamage, false);
    public static final RegistrySupplier<TensuraSkill> FLAME_ATTACK_NULLIFICATION = resist("flame_attack_nullification", TensuraDamageHelper::isFireDamage, true);
    public static final RegistrySupplier<TensuraSkill> LIGHT_ATTACK_RESISTANCE = resist("light_attack_resistance", LIGHT, false);
    public static final RegistrySupplier<TensuraSkill> LIGHT_ATTACK_NULLIFICATION = resist("light_attack_nullification", LIGHT, true);
    public static final RegistrySupplier<TensuraSkill> MAGIC_RESISTANCE = resist("magic_resistance", TensuraDamageHelper::isTensuraMagic, false);
    public static final RegistrySupplier<TensuraSkill> MAGIC_NULLIFICATION = resist("magic_nullification", TensuraDamageHelper::isTensuraMagic, true);
    public static final RegistrySupplier<TensuraSkill> PAIN_NULLIFICATION = resist("pain_nullification", PAIN, true);
    public static final RegistrySupplier<TensuraSkill> PHYSICAL_ATTACK_RESISTANCE = resist("physical_attack_resistance", TensuraDamageHelper::isPhysicalAttack, false);
    public static final RegistrySupplier<TensuraSkill> PHYSICAL_ATTACK_NULLIFICATION = resist("physical_attack_nullification", TensuraDamageHelper::isPhysicalAttack, true);
    public static final RegistrySupplier<TensuraSkill> POISON_RESISTANCE = resist("poison_resistance", TensuraDamageHelper::isPoison, false);
    public static final RegistrySupplier<TensuraSkill> POISON_NULLIFICATION = resist("poison_nullification", TensuraDamageHelper::isPoison, true);
    public static final RegistrySupplier<TensuraSkill> SPIRITUAL_ATTACK_RESISTANCE = resist("spiritual_attack_resistance", SPIRITUAL, false);
    public static final RegistrySupplier<TensuraSkill> SPIRITUAL_ATTACK_NULLIFICATION = resist("spiritual_attack_nullification", SPIRITUAL, true);
    public static final RegistrySupplier<TensuraSkill> WIND_ATTACK_NULLIFICATION = resist("wind_attack_nullification", TensuraDamageHelper::isWindDamage, true);

    private static RegistrySupplier<TensuraSkill> resist(String name, Predicate<DamageSource> kind, boolean nullification) {
        return register(name, new ResistSkill(kind, nullification));
    }

    private static <T extends TensuraSkill> RegistrySupplier<T> register(String name, T skill) {
        return RegistrySupplier.registered(BuiltInRegistries.registry(SkillRegistry.KEY), ResourceLocation.fromNamespaceAndPath("tensura", name), skill);
    }
}
