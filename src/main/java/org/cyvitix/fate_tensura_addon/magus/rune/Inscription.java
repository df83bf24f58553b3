/*
 * Holds an ordered list of interpreted runes, the medium that delivers them and a primordial flag.
 * It converts itself to and from NBT using string ids, builds a chat description, and gives the
 * dash-joined rune key that Formula.match compares against. The runes list drives all of these, so
 * its order matters everywhere.
 */
package org.cyvitix.fate_tensura_addon.magus.rune;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

/**
 * An ordered rune sequence bound to a delivery medium, with its NBT codec.
 */
public record Inscription(Inscription.Medium medium, List<Interp> runes, boolean primordial) {
    /**
     * Shorthand constructor that sets primordial to false.
     */
    public Inscription(Medium m, List<Interp> r) { this(m, r, false); }

    /** Delivery/anchor of a placed rune. */
    public enum Medium {
        AIR, BODY, ITEM, GROUND, TARGET, STONE;

        public String id() { return name().toLowerCase(Locale.ROOT); }

        public MutableComponent displayName() {
            return Component.translatable("fate_tensura_addon.rune.medium." + id());
        }

        public static Medium byId(String id) {
            for (Medium m : values()) if (m.id().equals(id)) return m;
            // Unknown or empty ids fall back to AIR, so load always gets a medium even from a tag
            // without one.
            return AIR;
        }
    }

    public boolean isEmpty() { return runes.isEmpty(); }

    /** First non-modifier rune, or null for a modifier-only inscription. */
    @Nullable
    public Interp core() {
        // Skips leading modifier-only runes, e.g. [modifier, X, Y] gives X; returns null when
        // every rune is a modifier or the list is empty.
        for (Interp in : runes) if (!in.modifierOnly()) return in;
        return null;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putString("Medium", medium.id());
        ListTag l = new ListTag();
        for (Interp in : runes) l.add(StringTag.valueOf(in.id()));
        t.put("Runes", l);
        // Written only when true; load reads it with getBoolean, which gives false when the key is
        // missing, so both cases survive a save and load.
        if (primordial) t.putBoolean("Primordial", true);
        return t;
    }

    public static Inscription load(CompoundTag t) {
        List<Interp> runes = new ArrayList<>();
        for (Tag x : t.getList("Runes", Tag.TAG_STRING)) {
            Interp in = Interp.byId(x.getAsString());
            // Ids that Interp.byId does not know are dropped without error, so a loaded
            // inscription can be shorter than the one saved and its runeKey can change.
            if (in != null) runes.add(in);
        }
        return new Inscription(Medium.byId(t.getString("Medium")), runes, t.getBoolean("Primordial"));
    }

    public MutableComponent describe() {
        MutableComponent out = Component.empty();
        for (int i = 0; i < runes.size(); i++) {
            if (i > 0) out.append(" - ");
            // Each entry shows the rune's name followed by its interpretation in brackets; the
            // medium is always appended, even when there are no runes.
            out.append(runes.get(i).rune.displayName()).append(" (").append(runes.get(i).displayName()).append(")");
        }
        return out.append(" [").append(medium.displayName()).append("]");
    }

    /** The dash-joined rune-id sequence, order-sensitive (same key Formula matches on). */
    public String runeKey() {
        StringBuilder k = new StringBuilder();
        for (Interp i : runes) {
            if (!k.isEmpty()) k.append('-');
            // Uses the underlying rune id rather than the Interp id, so two inscriptions with the
            // same runes but different interpretations give the same key and match the same
            // formula.
            k.append(i.rune.id());
        }
        return k.toString();
    }
}
