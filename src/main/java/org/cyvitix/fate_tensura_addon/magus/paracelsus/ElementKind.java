/*
 * Gives each of the five elements a display colour, a Magecraft field and a test that decides
 * whether a Tensura damage source carries that element. It also finds the Tensura core item for
 * each element. Callers can look up an element from a core stack, from a Magecraft field, or from
 * an integer that wraps around the constants.
 */
package org.cyvitix.fate_tensura_addon.magus.paracelsus;

import io.github.manasmods.tensura.damage.TensuraDamageHelper;

import net.minecraft.world.damagesource.DamageSource;

import org.cyvitix.fate_tensura_addon.magus.MagecraftField;

/** The five elements a core can hold. */
public enum ElementKind {
    EARTH(0xE8C020, MagecraftField.EARTH, s -> TensuraDamageHelper.isEarthDamage(s) || TensuraDamageHelper.isGravityDamage(s)),
    WATER(0xB8C4DC, MagecraftField.WATER, s -> TensuraDamageHelper.isWaterDamage(s) || TensuraDamageHelper.isCold(s)),
    FIRE(0xE03A22, MagecraftField.FIRE, s -> TensuraDamageHelper.isFireDamage(s) || TensuraDamageHelper.isHeat(s)),
    WIND(0x3A8AE8, MagecraftField.WIND, s -> TensuraDamageHelper.isWindDamage(s) || TensuraDamageHelper.isLightningDamage(s)),
    /**
     * VOID is paired with the SPACE field, and only spatial damage counts for it.
     */
    VOID(0x8A4AC8, MagecraftField.SPACE, TensuraDamageHelper::isSpatialDamage);

    public final int colour;
    public final MagecraftField field;
    private final java.util.function.Predicate<DamageSource> damage;

    ElementKind(int colour, MagecraftField field, java.util.function.Predicate<DamageSource> damage) {
        this.colour = colour;
        this.field = field;
        this.damage = damage;
    }

    public String id() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The core item of this element. */
    public net.minecraft.world.item.Item core() {
        // The registry is searched on every call. VOID uses the path element_core_space, and each
        // other constant uses its lowercase name, so FIRE gives tensura:element_core_fire.
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "tensura", "element_core_" + (this == VOID ? "space" : id())));
    }

    /** The element a core item carries, or null. */
    @org.jetbrains.annotations.Nullable
    public static ElementKind ofCore(net.minecraft.world.item.ItemStack stack) {
        for (ElementKind kind : values()) {
            // An empty stack never matches, so ofCore returns null for it.
            if (!stack.isEmpty() && stack.is(kind.core())) {
                return kind;
            }
        }
        return null;
    }

    /** Does this damage carry the element? */
    public boolean matches(DamageSource source) {
        return damage.test(source);
    }

    /** The element of a Magecraft field, if any. */
    @org.jetbrains.annotations.Nullable
    public static ElementKind of(MagecraftField field) {
        // The first constant whose field matches wins. A field that no constant uses gives null.
        for (ElementKind kind : values()) {
            if (kind.field == field) {
                return kind;
            }
        }
        return null;
    }

    public static ElementKind byId(int ordinal) {
        // floorMod wraps both negative and large ordinals into range. With five constants, -1
        // gives VOID and 7 gives FIRE.
        return values()[java.lang.Math.floorMod(ordinal, values().length)];
    }
}
