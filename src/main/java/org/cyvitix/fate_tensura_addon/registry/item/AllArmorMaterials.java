package org.cyvitix.fate_tensura_addon.registry.item;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Armor materials of the addon's armor and helmet relics. None of them is repaired through its
 * material: the relics that can be mended say so in their own isValidRepairItem, so every repair
 * ingredient here is empty.
 */
public final class AllArmorMaterials {

    /**
     * Holds only static holders and is never instantiated.
     */
    private AllArmorMaterials() {}

    /**
     * Attached to the mod bus by the mod constructor. The holders below resolve only after the
     * armor-material registry event; the armor items read them when they are built, which happens
     * later, at item registration.
     */
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "fate_tensura_addon");

    /** Karna's golden armor: the strongest set here. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> KAVACHA =
            register("kavacha", 4, 7, 9, 4, 20, SoundEvents.ARMOR_EQUIP_GOLD, 4.0F, 0.2F);

    /** Cu Chulainn's Curruid armor. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> CURRUID =
            register("curruid", 3, 6, 8, 3, 10, SoundEvents.ARMOR_EQUIP_NETHERITE, 3.0F, 0.1F);

    /** Takeda's Tatenashi, the armor that needs no shield. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> TATENASHI =
            register("tatenashi", 3, 6, 8, 3, 10, SoundEvents.ARMOR_EQUIP_IRON, 3.0F, 0.2F);

    /** Mori's spirit limiter set. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> SPIRIT_LIMITER =
            register("spirit_limiter", 3, 6, 8, 3, 10, SoundEvents.ARMOR_EQUIP_NETHERITE, 3.0F, 0.1F);

    /**
     * Gilgamesh's golden armor and the Hades cap. Their durability is set on the items themselves
     * (type base × 60), not by the material.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> GILGAMESH_GOLDEN =
            register("gilgamesh_golden", 3, 6, 8, 3, 25, SoundEvents.ARMOR_EQUIP_GOLD, 3.0F, 0.1F);

    /** Nero's Beast Crown; only its helmet value is ever used. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> BEAST_CROWN =
            register("beast_crown", 2, 5, 6, 3, 25, SoundEvents.ARMOR_EQUIP_GOLD, 1.0F, 0.0F);

    /** Medusa's Breaker Gorgon blindfold; only its helmet value is ever used. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> BREAKER_GORGON =
            register("breaker_gorgon", 1, 3, 4, 2, 15, SoundEvents.ARMOR_EQUIP_LEATHER, 0.0F, 0.0F);

    /**
     * One material. The layer texture is named after the id, e.g.
     * textures/models/armor/curruid_layer_1.png; the GeckoLib pieces draw their own models and
     * never read it.
     */
    private static DeferredHolder<ArmorMaterial, ArmorMaterial> register(
            String id, int boots, int leggings, int chestplate, int helmet, int enchantability,
            Holder<SoundEvent> equipSound, float toughness, float knockbackResistance) {
        return ARMOR_MATERIALS.register(id, () -> {
            Map<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
            defense.put(ArmorItem.Type.BOOTS, boots);
            defense.put(ArmorItem.Type.LEGGINGS, leggings);
            defense.put(ArmorItem.Type.CHESTPLATE, chestplate);
            defense.put(ArmorItem.Type.HELMET, helmet);
            return new ArmorMaterial(defense, enchantability, equipSound, () -> Ingredient.EMPTY,
                    List.of(new ArmorMaterial.Layer(
                            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", id))),
                    toughness, knockbackResistance);
        });
    }
}
