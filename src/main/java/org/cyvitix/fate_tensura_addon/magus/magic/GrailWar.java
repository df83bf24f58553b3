/*
 * Keeps in overworld saved data the current war's id, the servants still standing, and a pending
 * keep-or-sacrifice choice for the winner's master. begin opens a war; fell removes a servant from
 * it. When one or no servant remains, fell announces the end, clears the war and rewards the
 * survivor, provided it is found alive in a loaded level. A free winner is rewarded at once, while
 * an owned winner's master gets clickable keep and sacrifice buttons, and that choice stays stored
 * until choiceMade clears it. choiceFor looks the choice up by master UUID, and save and load
 * round-trip all three pieces through NBT.
 */
package org.cyvitix.fate_tensura_addon.magus.magic;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.jetbrains.annotations.Nullable;

/** Serialized world-side truth for the current Holy Grail War. */
public final class GrailWar extends SavedData {

    /**
     * Id of the running war, or null when none is open; fell compares it against the servant's
     * grailWar id.
     */
    @Nullable
    private UUID war;

    /** Pending keep/sacrifice decision for the winning servant's master. */
    @Nullable
    private UUID choiceMaster;
    /**
     * Stored and cleared together with choiceMaster; save writes the pair only when both are set.
     */
    @Nullable
    private UUID choiceServant;

    /** Servant UUID -> display name, for every standing participant. */
    private final Map<UUID, String> standing = new LinkedHashMap<>();

    /**
     * Loads the record from the overworld's data storage under a fixed key, or creates it on first
     * use, so every dimension shares one instance; the null factory argument supplies no
     * data-fixer type.
     */
    public static GrailWar get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(
                GrailWar::new,
                GrailWar::load,
                null
        ), "fate_tensura_addon_grail_war");
    }

    /**
     * A war with one or zero standing servants does not count as active, even before fell clears
     * it.
     */
    public boolean active() {
        return war != null && standing.size() > 1;
    }

    public int standing() {
        return standing.size();
    }

    /** Opens a fresh war with the given participating servants. */
    public void begin(UUID id, Map<UUID, String> servants) {
        // Replaces any previous war and roster wholesale but leaves a pending choice untouched.
        this.war = id;
        this.standing.clear();
        this.standing.putAll(servants);
        this.setDirty();
    }

    /** A participant fell. Detects the final survivor. */
    public static void fell(MinecraftServer server, ServantEntity servant) {
        GrailWar record = get(server);
        // Returns silently when no war is open, the servant belongs to another war, or it was
        // already removed; remove returning null makes a repeat call for the same servant a no-op.
        if (record.war == null || !record.war.equals(servant.grailWar())
                || record.standing.remove(servant.getUUID()) == null) {
            return;
        }
        // This one dirty mark also covers the war reset further down.
        record.setDirty();

        // Example: with three standing, the first death leaves two and broadcasts the count 2; the
        // next death leaves one and ends the war.
        if (record.standing.size() > 1) {
            server.getPlayerList().broadcastSystemMessage(Component.translatable(
                    "fate_tensura_addon.grail_war.fallen",
                    servant.getName(), record.standing.size()).withStyle(ChatFormatting.GOLD), false);
            return;
        }

        // War over.
        Component last = record.standing.isEmpty()
                ? Component.translatable("fate_tensura_addon.grail_war.none")
                : Component.literal(record.standing.values().iterator().next());
        server.getPlayerList().broadcastSystemMessage(Component.translatable(
                "fate_tensura_addon.grail_war.over", last).withStyle(ChatFormatting.GOLD), false);

        // The survivor's id is taken before the map is cleared; with nobody left there is no one
        // to reward.
        UUID winnerId = record.standing.isEmpty() ? null
                : record.standing.keySet().iterator().next();
        record.war = null;
        record.standing.clear();

        // The winner is rewarded only if it is loaded and alive in some level; otherwise the war
        // ends with just the broadcast.
        ServantEntity winner = winnerId == null ? null : find(server, winnerId);
        if (winner != null) {
            reward(server, record, winner);
        }
    }

    @Nullable
    private static ServantEntity find(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(id) instanceof ServantEntity s && s.isAlive()) {
                return s;
            }
        }
        return null;
    }

    private static void reward(MinecraftServer server, GrailWar record, ServantEntity winner) {
        // A free winner skips the master's choice entirely and nothing is stored for it.
        if (winner.free()) {
            // A masterless winner incarnates and gains its profile's max MP.
            winner.incarnate();
            winner.grantMaxMp(winner.profile().maxMp());
            server.getPlayerList().broadcastSystemMessage(Component.translatable(
                    "fate_tensura_addon.grail_war.free_winner", winner.getName())
                    .withStyle(ChatFormatting.DARK_RED), false);
            return;
        }
        // Otherwise the master chooses whether to keep or sacrifice the servant.
        record.choiceMaster = winner.getOwnerUUID();
        record.choiceServant = winner.getUUID();
        record.setDirty();

        // The choice stays stored even when the master is offline; only the prompt is skipped.
        ServerPlayer master = server.getPlayerList().getPlayer(record.choiceMaster);
        if (master != null) {
            offerChoice(master, winner.getName());
        }
    }

    /**
     * Clicking a button runs /fategrail keep or /fategrail sacrifice, and hovering shows a hint.
     * The prompt naming the servant and the indented button row are sent as two separate messages.
     */
    public static void offerChoice(ServerPlayer master, Component servant) {
        MutableComponent keep = Component.translatable(
                "fate_tensura_addon.grail_war.choice.keep")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/fategrail keep"))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.translatable("fate_tensura_addon.grail_war.choice.keep_hint"))));
        MutableComponent sacrifice = Component.translatable(
                "fate_tensura_addon.grail_war.choice.sacrifice")
                .withStyle(style -> style.withColor(ChatFormatting.RED)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/fategrail sacrifice"))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.translatable("fate_tensura_addon.grail_war.choice.sacrifice_hint"))));

        master.sendSystemMessage(Component.translatable(
                "fate_tensura_addon.grail_war.choice", servant).withStyle(ChatFormatting.GOLD));
        master.sendSystemMessage(Component.literal("  ").append(keep).append("   ").append(sacrifice));
    }

    @Nullable
    public UUID choiceFor(UUID master) {
        // Calls equals on the given master, so a null choiceMaster yields null, and so does any
        // other player.
        return master.equals(this.choiceMaster) ? this.choiceServant : null;
    }

    /**
     * Clears both halves, so choiceFor returns null for every player afterwards.
     */
    public void choiceMade() {
        this.choiceMaster = null;
        this.choiceServant = null;
        this.setDirty();
    }

    /**
     * Keys left out here are read back as null by load, and standing is written in the map's
     * insertion order.
     */
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        if (this.war != null) {
            tag.putUUID("War", this.war);
        }
        if (this.choiceMaster != null && this.choiceServant != null) {
            tag.putUUID("ChoiceMaster", this.choiceMaster);
            tag.putUUID("ChoiceServant", this.choiceServant);
        }
        ListTag list = new ListTag();
        this.standing.forEach((id, name) -> {
            CompoundTag e = new CompoundTag();
            e.putUUID("Id", id);
            e.putString("Name", name);
            list.add(e);
        });
        tag.put("Standing", list);
        return tag;
    }

    static GrailWar load(CompoundTag tag, HolderLookup.Provider registries) {
        GrailWar record = new GrailWar();
        if (tag.hasUUID("War")) {
            record.war = tag.getUUID("War");
        }
        if (tag.hasUUID("ChoiceMaster")) {
            record.choiceMaster = tag.getUUID("ChoiceMaster");
        }
        if (tag.hasUUID("ChoiceServant")) {
            record.choiceServant = tag.getUUID("ChoiceServant");
        }
        // Type 10 selects compound entries; inserting them in list order rebuilds the iteration
        // order that fell uses to pick the winner.
        for (Tag t : tag.getList("Standing", 10)) {
            CompoundTag e = (CompoundTag) t;
            record.standing.put(e.getUUID("Id"), e.getString("Name"));
        }
        return record;
    }
}
