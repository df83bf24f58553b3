package org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * What Mahāpralaya has done to the world, kept in the overworld's saved data: the entity kinds it
 * has erased and made passive, how many cycles of destruction have run (each makes the next one
 * cheaper), and whether the world has ended in Nothingness.
 */
public final class MahapralayaData extends SavedData {

    private final Set<ResourceLocation> passive = new LinkedHashSet<>();
    private int cycles;
    private boolean nothingness;

    /**
     * The data last loaded through {@link #get}, so the hot hooks (targeting, damage) can ask
     * {@link #isPassive} without a server at hand. It is loaded when the server starts.
     */
    @Nullable
    private static volatile MahapralayaData current;

    /** One record for the whole server, kept in the overworld whatever dimension asks. */
    public static MahapralayaData get(MinecraftServer server) {
        MahapralayaData data = server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(MahapralayaData::new, MahapralayaData::load, null),
                "fate_tensura_addon_mahapralaya");
        current = data;
        return data;
    }

    /** Whether Mahāpralaya has made this entity kind passive; false before any data is loaded. */
    public static boolean isPassive(@Nullable ResourceLocation type) {
        MahapralayaData data = current;
        return data != null && type != null && data.passive.contains(type);
    }

    /** The kinds made passive, in the order they were erased. */
    public Set<ResourceLocation> passive() {
        return Collections.unmodifiableSet(passive);
    }

    public void makePassive(ResourceLocation type) {
        if (passive.add(type)) setDirty();
    }

    /** Completed destructions. */
    public int cycles() {
        return cycles;
    }

    public void addCycle() {
        cycles++;
        setDirty();
    }

    /** Whether the last aggressive kind is gone and the world has ended in Nothingness. */
    public boolean isNothingness() {
        return nothingness;
    }

    public void endInNothingness() {
        nothingness = true;
        setDirty();
    }

    /** Undoes everything: every kind may be hostile again, the cycles restart and the world goes on. */
    public void reset() {
        passive.clear();
        cycles = 0;
        nothingness = false;
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (ResourceLocation id : passive) list.add(StringTag.valueOf(id.toString()));
        tag.put("Passive", list);
        tag.putInt("Cycles", cycles);
        tag.putBoolean("Nothingness", nothingness);
        return tag;
    }

    private static MahapralayaData load(CompoundTag tag, HolderLookup.Provider registries) {
        MahapralayaData data = new MahapralayaData();
        for (Tag t : tag.getList("Passive", Tag.TAG_STRING)) {
            // An id that no longer parses is dropped.
            ResourceLocation id = ResourceLocation.tryParse(t.getAsString());
            if (id != null) data.passive.add(id);
        }
        data.cycles = tag.getInt("Cycles");
        data.nothingness = tag.getBoolean("Nothingness");
        return data;
    }
}
