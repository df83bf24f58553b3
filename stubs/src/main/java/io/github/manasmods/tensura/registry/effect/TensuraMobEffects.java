// Stand-in for Tensura's TensuraMobEffects: Tensura's status effects, registered when Tensura loads.
package io.github.manasmods.tensura.registry.effect;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.effect.FatalPoisonEffect;
import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class TensuraMobEffects {
    private TensuraMobEffects() {}

    public static final RegistrySupplier<MobEffect> FEAR = register("fear", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x3b3b3b));
    public static final RegistrySupplier<MobEffect> MIND_CONTROL = register("mind_control", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xd93fd9));
    public static final RegistrySupplier<MobEffect> HYPNOSIS = register("hypnosis", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xb25cff));
    public static final RegistrySupplier<MobEffect> CURSE = register("curse", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x2a0a3a));
    public static final RegistrySupplier<MobEffect> FATAL_POISON = register("fatal_poison", new FatalPoisonEffect(MobEffectCategory.HARMFUL, 0x3f8f2f));
    public static final RegistrySupplier<MobEffect> CONFUSION = register("confusion", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x8f6fbf));
    public static final RegistrySupplier<MobEffect> INSANITY = register("insanity", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x5f1f3f));
    public static final RegistrySupplier<MobEffect> DROWSINESS = register("drowsiness", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x7f7faf));
    public static final RegistrySupplier<MobEffect> WEBBED = register("webbed", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xdfdfdf));
    public static final RegistrySupplier<MobEffect> SLEEP = register("sleep", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x4f4f9f));
    public static final RegistrySupplier<MobEffect> MOVEMENT_INTERFERENCE = register("movement_interference", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x6f6f6f));
    public static final RegistrySupplier<MobEffect> MAGICULE_POISON = register("magicule_poison", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x5fbf9f));
    public static final RegistrySupplier<MobEffect> LUST_EMBRACEMENT = register("lust_embracement", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xff7fbf));
    public static final RegistrySupplier<MobEffect> SILENCE = register("silence", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x9f9f9f));
    public static final RegistrySupplier<MobEffect> EARTH_LOCK = register("earth_lock", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x8b5a2b));
    public static final RegistrySupplier<MobEffect> PETRIFICATION = register("petrification", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x8f8f8f));
    public static final RegistrySupplier<MobEffect> PARALYSIS = register("paralysis", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xefef3f));
    public static final RegistrySupplier<MobEffect> ANTI_MAGIC = register("anti_magic", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x3f3fdf));
    public static final RegistrySupplier<MobEffect> OPPRESSION = register("oppression", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x4f2f2f));
    public static final RegistrySupplier<MobEffect> MAGIC_INTERFERENCE = register("magic_interference", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x5f5fcf));
    public static final RegistrySupplier<MobEffect> INFINITE_IMPRISONMENT = register("infinite_imprisonment", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x1f1f5f));
    public static final RegistrySupplier<MobEffect> FRAGILITY = register("fragility", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xcfcfaf));
    public static final RegistrySupplier<MobEffect> CHILL = register("chill", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xafdfff));
    public static final RegistrySupplier<MobEffect> ANTI_SKILL = register("anti_skill", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xdf3f3f));
    public static final RegistrySupplier<MobEffect> TRUE_BLINDNESS = register("true_blindness", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x0f0f0f));
    public static final RegistrySupplier<MobEffect> SPATIAL_BLOCKADE = register("spatial_blockade", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x3f1f6f));
    public static final RegistrySupplier<MobEffect> SOUL_DRAIN = register("soul_drain", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x6f3f8f));
    public static final RegistrySupplier<MobEffect> INFECTION = register("infection", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x5f7f1f));
    public static final RegistrySupplier<MobEffect> HOLY_DAMAGE = register("holy_damage", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0xffffaf));
    public static final RegistrySupplier<MobEffect> FROST = register("frost", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x9fcfff));
    public static final RegistrySupplier<MobEffect> ENERGY_BLOCKADE = register("energy_blockade", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x2f2f7f));
    public static final RegistrySupplier<MobEffect> CORROSION = register("corrosion", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x7f9f2f));
    public static final RegistrySupplier<MobEffect> BURDEN = register("burden", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x5f4f3f));
    public static final RegistrySupplier<MobEffect> BLACK_BURN = register("black_burn", new TensuraMobEffect(MobEffectCategory.HARMFUL, 0x1f0f1f));
    public static final RegistrySupplier<MobEffect> PRESENCE_CONCEALMENT = register("presence_concealment", new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x4f6f4f));
    public static final RegistrySupplier<MobEffect> RAMPAGE = register("rampage", new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0xbf1f1f));
    public static final RegistrySupplier<MobEffect> INSTANT_REGENERATION = register("instant_regeneration", new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0xff5f5f));
    public static final RegistrySupplier<MobEffect> MAGICULE_REGENERATION = register("magicule_regeneration", new TensuraMobEffect(MobEffectCategory.BENEFICIAL, 0x5fafff));

    private static RegistrySupplier<MobEffect> register(String name, MobEffect effect) {
        return RegistrySupplier.registered(BuiltInRegistries.MOB_EFFECT, ResourceLocation.fromNamespaceAndPath("tensura", name), effect);
    }

    /** The registry holder of the effect (the same holder every time). */
    public static Holder<MobEffect> getReference(RegistrySupplier<MobEffect> effect) {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect.get());
    }
}
