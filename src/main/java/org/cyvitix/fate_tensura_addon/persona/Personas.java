/*
 * Keeps a server-wide, saved record of each Hundred Face host player and the personas that host
 * owns, and performs every change to those personas. Menu actions arrive through act and go to
 * create, control, the mass-summon toggle or modify. Each persona that is not the current one
 * keeps its skills, inventory and health in its Persona record and usually stands in the world as
 * a PersonaEntity body. control and survive move the player out of one persona and into another:
 * the left persona becomes a body, and enter loads the target's inventory and skills onto the
 * player. When a persona dies, its skills are engraved into the owner's Library of Knowledge, or
 * queued in Host.pending while the owner is offline. tick reapplies the current persona's rank
 * allocation to the player as attribute modifiers and keeps the library in sync.
 */
package org.cyvitix.fate_tensura_addon.persona;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael.AzraelPresenceConcealmentSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu.EnkiduTransfiguration;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hassan.HassanPresenceConcealmentSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hundredface.LibraryOfKnowledgeSkill;
import org.cyvitix.fate_tensura_addon.entity.hundredface.PersonaEntity;
import org.cyvitix.fate_tensura_addon.network.HundredFacePayloads;
import org.cyvitix.fate_tensura_addon.race.servant.hundredface.HundredFaceRace;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;
import org.cyvitix.fate_tensura_addon.trait.Gender;
import org.jetbrains.annotations.Nullable;

/**
 * Per-player persona records: a host owns several personas, only one of which is worn by the player at a
 * time; the others exist as PersonaEntity bodies that store their share of the host's skills.
 */
public final class Personas extends SavedData {

    /** Maximum number of other personas per stage. */
    public static final int[] CAP = {5, 10, 20, 40, 80};
    /**
     * Energy that create asks EnergyHelper.isOutOfEnergy for; the action stops if that check
     * reports too little, and it is skipped in creative (instabuild) mode.
     */
    public static final double CREATE_COST = 50_000.0;
    public static final double CONTROL_COST = 5_000.0;
    /**
     * Game ticks that must pass between two successful controls, compared against
     * Level.getGameTime; 100 ticks is five seconds at the normal 20 ticks per second.
     */
    public static final int CONTROL_COOLDOWN = 100;

    /**
     * Action codes sent by the menu and dispatched in act; OPEN has no case of its own, so it
     * falls into default and only re-sends the snapshot.
     */
    public static final int OPEN = 0, CREATE = 1, CONTROL = 2, SELF_MOD = 3, MASS = 4;

    /**
     * Charged in modify, only after the requested ranks have passed validRanks.
     */
    public static final double SELF_MOD_COST = 10_000.0;

    /**
     * Allocation axes (index into a ranks array), the number of axes, and the rank-cost pool:
     * 28 unmastered, 31 mastered.
     */
    public static final int STR = 0, END = 1, AGI = 2, LUCK = 3, CONCEALMENT = 4, PARAMS = 5, POOL = 28, POOL_MASTERED = 31;
    /** Default ranks of every persona. */
    public static final int[] OWN_RANKS = {2, 1, 4, 0, 5};
    /**
     * Six entries, one per concealment rank 0 to 5, the same range as REVEAL_TICKS.
     */
    public static final int[] CONCEALMENT_LEVEL = {0, 0, 1, 1, 2, 2};
    /** Reveal duration per concealment rank. */
    public static final int[] REVEAL_TICKS = {300, 240, 180, 140, 120, 100};

    /**
     * freeName hands out the first of these not already used by one of the host's personas; once
     * all 20 are taken, names become "Hassan #n".
     */
    private static final String[] NAMES = {
            "Zayd", "Gozuru", "Makuru", "Asako", "Dirk", "Jamil", "Nadia", "Rashid",
            "Layla", "Hafiz", "Samir", "Zahra", "Karim", "Amira", "Faris", "Yusuf", "Malik", "Tariq", "Salim", "Omar"};

    /**
     * One persona's saved state. For the current persona most fields are stale, because its live
     * data is the player itself; for the others the record, or the loaded body, is the source of
     * truth.
     */
    public static final class Persona {
        public java.util.UUID id;
        public String name;
        /**
         * UUID of the spawned PersonaEntity, or null once enter has taken the persona over; body()
         * resolves it through the dimension field below.
         */
        @Nullable
        public java.util.UUID body;
        /**
         * Each entry is a ManasSkillInstance.toNBT compound; holds and tick read its "skill"
         * string. The list is replaced by an empty one when the persona is entered.
         */
        public ListTag skills = new ListTag();
        /**
         * Health as a fraction of maximum health, so 1 means full; enter turns it back into hit
         * points with a floor of 1.
         */
        public float health = 1f;
        public boolean female;
        /**
         * Dimension id of the last spawn, parsed by level(); an id that does not resolve makes
         * enter fall back to the overworld.
         */
        public String dimension = "minecraft:overworld";
        /**
         * Where spawn last placed the body; used when the body entity is not loaded.
         */
        public double x, y, z;
        public float yaw;
        /**
         * Items in the ListTag form written by Inventory.save for the player or by
         * PersonaEntity.saveItems for a body.
         */
        public ListTag inventory = new ListTag();
        /**
         * Selected hotbar slot; enter clamps it to 0 through 8.
         */
        public int selected;
        /** A PersonaForm id; blank for none. */
        public String form = "";
        /** Allocation ranks (STR, END, AGI, LUCK, CONCEALMENT), see {@link #OWN_RANKS}. */
        public int[] ranks = OWN_RANKS.clone();
        /** Saved posture, applied when the body is spawned. */
        public int command;
        /**
         * Passed with command to PersonaEntity.obey when a body is spawned; summonAll resets both.
         */
        public boolean sitting;
        /** Included in {@link #summonAll} when true. */
        public boolean mass = true;

        /**
         * Writes every field; Body is written only when set, so load can restore null through
         * hasUUID.
         */
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putUUID("Id", id);
            t.putString("Name", name);
            if (body != null) t.putUUID("Body", body);
            t.put("Skills", skills);
            t.putFloat("Health", health);
            t.putBoolean("Female", female);
            t.putString("Dim", dimension);
            t.putDouble("X", x);
            t.putDouble("Y", y);
            t.putDouble("Z", z);
            t.putFloat("Yaw", yaw);
            t.put("Inventory", inventory);
            t.putInt("Selected", selected);
            t.putString("Form", form);
            t.putIntArray("Ranks", ranks);
            t.putInt("Command", command);
            t.putBoolean("Sitting", sitting);
            t.putBoolean("Mass", mass);
            return t;
        }

        /**
         * Lists are read with tag type 10 (compound); a missing key reads as the NBT default, so
         * an absent Health loads as 0, not 1.
         */
        static Persona load(CompoundTag t) {
            Persona p = new Persona();
            p.id = t.getUUID("Id");
            p.name = t.getString("Name");
            p.body = t.hasUUID("Body") ? t.getUUID("Body") : null;
            p.skills = t.getList("Skills", 10);
            p.health = t.getFloat("Health");
            p.female = t.getBoolean("Female");
            p.dimension = t.getString("Dim");
            p.x = t.getDouble("X");
            p.y = t.getDouble("Y");
            p.z = t.getDouble("Z");
            p.yaw = t.getFloat("Yaw");
            p.inventory = t.getList("Inventory", 10);
            p.selected = t.getInt("Selected");
            p.form = t.getString("Form");
            // Missing or invalid ranks fall back to the defaults.
            var r = t.getIntArray("Ranks");
            // A pool of Integer.MAX_VALUE turns off the cost limit, so this checks only the length
            // and that each rank is in range.
            p.ranks = validRanks(r, Integer.MAX_VALUE) ? r : OWN_RANKS.clone();
            p.command = t.getInt("Command");
            p.sitting = t.getBoolean("Sitting");
            // A missing Mass key loads as true, which matches the field default.
            p.mass = !t.contains("Mass") || t.getBoolean("Mass");
            return p;
        }

        /** Whether this persona stores the given skill. */
        public boolean holds(ResourceLocation skill) {
            // Compares the skill's registry id string with the "skill" string of each stored
            // compound; every entry is cast to CompoundTag.
            for (Tag t : skills) if (skill.toString().equals(((CompoundTag) t).getString("skill"))) return true;
            return false;
        }
    }

    /**
     * One per owner player. The personas list includes the current persona (the one the player
     * is), which is why others subtracts one.
     */
    public static final class Host {
        public final java.util.UUID owner;
        public java.util.UUID current;
        public final List<Persona> personas = new ArrayList<>();
        /**
         * Last non-negative Hundred Face stage seen by tick, saved with the host.
         */
        public int stage;
        /**
         * Game time of the last successful control. save does not write it, so after a load it
         * starts at 0.
         */
        public long lastControl;
        /** Skills waiting to be engraved until the owner is online. */
        public ListTag pending = new ListTag();

        Host(java.util.UUID owner) {
            this.owner = owner;
        }

        /**
         * Linear search by persona id; returns null when no persona matches.
         */
        @Nullable
        public Persona get(java.util.UUID id) {
            for (Persona p : personas) if (p.id.equals(id)) return p;
            return null;
        }

        /**
         * Can be null if current names no persona in the list, which is why tick checks before
         * using it.
         */
        public Persona current() {
            return get(current);
        }

        /**
         * For a freshly created host this is 0.
         */
        public int others() {
            return personas.size() - 1;
        }
    }

    /**
     * Hosts by owner UUID; the LinkedHashMap keeps creation order, so save writes hosts in that
     * order.
     */
    private final Map<java.util.UUID, Host> hosts = new LinkedHashMap<>();

    /**
     * A single instance lives in the overworld's data storage under this key; computeIfAbsent
     * loads it through Personas::load or builds an empty one.
     */
    public static Personas get(net.minecraft.server.MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(Personas::new, Personas::load, null), "fate_tensura_addon_personas");
    }

    /**
     * Looks up without creating, so the result is null for a player with no host yet.
     */
    @Nullable
    public static Host of(net.minecraft.server.MinecraftServer server, java.util.UUID owner) {
        return get(server).hosts.get(owner);
    }

    /**
     * The host, created on first use with the player as its only persona and the player's current stage.
     */
    public static Host host(net.minecraft.server.level.ServerPlayer player) {
        var data = get(player.getServer());
        Host h = data.hosts.get(player.getUUID());
        if (h == null) {
            h = new Host(player.getUUID());
            Persona self = new Persona();
            self.id = java.util.UUID.randomUUID();
            self.name = player.getGameProfile().getName();
            self.female = Gender.chosen(player) == Gender.FEMALE;
            h.personas.add(self);
            h.current = self.id;
            // A player outside the race has stage -1, which clamps to 0 here.
            h.stage = Math.max(0, HundredFaceRace.stage(player));
            data.hosts.put(player.getUUID(), h);
            // Marked dirty so the newly created host is written on the next save.
            data.setDirty();
        }
        return h;
    }

    public static void dirty(net.minecraft.server.MinecraftServer server) {
        get(server).setDirty();
    }

    /** Whether one of the player's personas other than the current one stores this skill. */
    public static boolean heldByAnother(LivingEntity entity, ManasSkill skill) {
        // Only server players own hosts; any other entity, persona bodies included, gets false.
        if (!(entity instanceof net.minecraft.server.level.ServerPlayer player)) return false;
        Host h = of(player.getServer(), player.getUUID());
        var id = skill.getRegistryName();
        if (h == null || id == null) return false;
        for (Persona p : h.personas) {
            // The current persona is skipped because its skills live on the player, not in its
            // record.
            if (!p.id.equals(h.current) && p.holds(id)) return true;
        }
        return false;
    }

    /** Skills that never move between personas. */
    public static boolean bound(ManasSkill skill) {
        // The instanceof test also catches every subclass of the Hassan concealment skill, so all
        // concealment variants stay put. The race's skill list for stage 4 is matched by identity.
        if (skill instanceof HassanPresenceConcealmentSkill) return true;
        for (var s : HundredFaceRace.skills(4)) if (s == skill) return true;
        return skill == NoblePhantasmFateSkill.ZABANIYA_DELUSIONAL_ILLUSION.get();
    }

    /** Removes the player's transferable skills and returns them as NBT. */
    static ListTag take(net.minecraft.server.level.ServerPlayer player) {
        // Each removed skill is serialised before it is forgotten; the caller becomes the owner of
        // the returned list.
        var skills = SkillAPI.getSkillsFrom(player);
        var out = new ListTag();
        // Iterate a copy: the loop forgets skills.
        for (var instance : java.util.List.copyOf(skills.getLearnedSkills())) {
            if (bound(instance.getSkill())) continue;
            if (instance.getMastery() < 0) continue; // skills with negative mastery stay with the player
            out.add(instance.toNBT());
            skills.forgetSkill(instance, null);
        }
        // Marked dirty once, after the whole loop.
        skills.markDirty();
        return out;
    }

    /** Set while stored persona skills are being given back. */
    public static boolean giving;
    /**
     * Energy per summoned persona; summonAll charges it times the count, so three marked personas
     * cost 6000.
     */
    public static final double SUMMON_COST = 2000.0;

    /**
     * Sets giving only for the duration of the restore; the finally block clears it even if
     * learning a skill throws.
     */
    public static void give(LivingEntity entity, ListTag list) {
        giving = true;
        try {
            giveAll(entity, list);
        } finally {
            giving = false;
        }
    }

    /**
     * Restores each stored instance onto the entity. Entries that fail to deserialise are skipped
     * and so are dropped for good.
     */
    private static void giveAll(LivingEntity entity, ListTag list) {
        var skills = SkillAPI.getSkillsFrom(entity);
        for (Tag t : list) {
            ManasSkillInstance instance;
            try {
                // fromNBT can throw on a corrupt or unknown entry; that one entry is skipped and
                // the rest still go through.
                instance = ManasSkillInstance.fromNBT((CompoundTag) t);
            } catch (RuntimeException e) {
                continue;
            }
            // Never learn a skill twice.
            if (skills.getSkill(instance.getSkill()).isPresent()) continue;
            // Every restored instance is tagged NoMagiculeCost before it is learned.
            instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
            skills.learnSkill(instance, null);
        }
        // One markDirty after all entries, even if none were learned.
        skills.markDirty();
    }

    /**
     * Engraves the skills into the owner's Library of Knowledge, or queues them while the owner is offline.
     */
    static void engrave(net.minecraft.server.MinecraftServer server, Host h, ListTag skills) {
        // Null when the owner is offline; then every entry is queued instead of engraved.
        var player = server.getPlayerList().getPlayer(h.owner);
        for (Tag t : skills) {
            if (player == null) {
                // Queued as a copy, so later changes to the passed list do not reach pending.
                h.pending.add(t.copy());
                continue;
            }
            // Ids that do not parse or are not registered are skipped, not queued.
            var skill = SkillAPI.getSkillRegistry().get(ResourceLocation.tryParse(((CompoundTag) t).getString("skill")));
            if (skill != null) LibraryOfKnowledgeSkill.engrave(player, skill);
        }
    }

    /** Opens the persona menu on the client. */
    public static void open(net.minecraft.server.level.ServerPlayer player) {
        // The client receives the snapshot built below.
        PacketDistributor.sendToPlayer(player, new HundredFacePayloads.PersonaOpen(snapshot(player)));
    }

    /** Opens the persona menu in self-modification mode. */
    public static void openSelfModification(net.minecraft.server.level.ServerPlayer player) {
        // Identical snapshot, plus a SelfMod flag for the client.
        var tag = snapshot(player);
        tag.putBoolean("SelfMod", true);
        PacketDistributor.sendToPlayer(player, new HundredFacePayloads.PersonaOpen(tag));
    }

    /**
     * Builds the menu data. It calls host(player), so opening the menu creates a host on first
     * use.
     */
    private static CompoundTag snapshot(net.minecraft.server.level.ServerPlayer player) {
        Host h = host(player);
        var tag = new CompoundTag();
        var list = new ListTag();
        for (Persona p : h.personas) {
            var t = new CompoundTag();
            t.putUUID("Id", p.id);
            t.putString("Name", p.name);
            t.putBoolean("Female", p.female);
            boolean here = p.id.equals(h.current);
            t.putBoolean("Current", here);
            t.putString("Form", p.form);
            t.putIntArray("Ranks", p.ranks);
            t.putBoolean("Mass", p.mass);
            PersonaEntity body = body(player.getServer(), p);
            // The current persona is the player; others read their body, or the saved record.
            t.putFloat("Health", here ? player.getHealth() / player.getMaxHealth()
                    : body != null ? body.getHealth() / body.getMaxHealth() : p.health);
            t.putString("Dim", here ? player.level().dimension().location().toString() : p.dimension);
            // Distance in blocks; -1 means another dimension.
            var at = here ? player.position()
                    : body != null ? body.position()
                    : new Vec3(p.x, p.y, p.z);
            // A persona in another dimension reports -1. The distance is truncated toward zero, so
            // a body 10.7 blocks away shows 10.
            t.putInt("Distance", (!p.dimension.equals(player.level().dimension().location().toString())
                    && !here) ? -1 : (int) at.distanceTo(player.position()));
            // For the current persona this counts the player's live transferable skills, using the
            // same filter as take; for the others it is the size of the stored list.
            t.putInt("Skills", here
                    ? (int) SkillAPI.getSkillsFrom(player).getLearnedSkills().stream().filter(i -> !bound(i.getSkill()) && i.getMastery() >= 0).count()
                    : p.skills.size());
            list.add(t);
        }
        tag.put("Personas", list);
        // The player's own transferable skills.
        var mine = new ListTag();
        for (var instance : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            if (bound(instance.getSkill()) || instance.getMastery() < 0
                    || instance.getSkill().getRegistryName() == null) continue;
            var t = new CompoundTag();
            t.putString("Id", instance.getSkill().getRegistryName().toString());
            mine.add(t);
        }
        tag.put("Mine", mine);
        int stage = Math.max(0, HundredFaceRace.stage(player));
        // Stage is clamped to the last index, so stage 7 still reads CAP[4], which is 80.
        tag.putInt("Cap", CAP[Math.min(stage, CAP.length - 1)]);
        tag.putInt("Others", h.others());
        tag.putBoolean("Female", Gender.chosen(player) == Gender.FEMALE);
        // The allocation pool; -1 without the self-modification skill.
        var selfMod = SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.HUNDRED_FACE_SELF_MODIFICATION.get());
        // Both the -1 and the pool size are decided by whether the player has the
        // self-modification skill and whether it is mastered.
        tag.putInt("Pool", selfMod.isEmpty() ? -1 : selfMod.get().isMastered(player) ? POOL_MASTERED : POOL);
        return tag;
    }

    /** Handles an action sent from the persona menu. */
    public static void act(net.minecraft.server.level.ServerPlayer player, int action, CompoundTag data) {
        // Players outside the race (stage below 0) are ignored, so the menu is not even refreshed.
        if (HundredFaceRace.stage(player) < 0) return;
        // Self-modification needs no Delusional Illusion and reopens the menu in self-modification
        // mode instead of the normal one.
        if (action == SELF_MOD) { modify(player, data); openSelfModification(player); return; }
        // Every other action needs Delusional Illusion.
        var delusion = SkillAPI.getSkillsFrom(player).getSkill(NoblePhantasmFateSkill.ZABANIYA_DELUSIONAL_ILLUSION.get());
        if (delusion.isEmpty()) return;
        switch (action) {
            case CREATE -> create(player, data);
            case CONTROL -> { if (data.hasUUID("Id")) control(player, data.getUUID("Id")); }
            case MASS -> {
                // Any persona id of the host is accepted, including the current one, though
                // summonAll never summons the current persona.
                Persona p = data.hasUUID("Id") ? host(player).get(data.getUUID("Id")) : null;
                if (p != null) {
                    p.mass = !p.mass;
                    dirty(player.getServer());
                }
            }
            default -> { }
        }
        // Re-sends a fresh snapshot so the client sees the outcome, including after a refused
        // action.
        open(player);
    }

    /**
     * All checks (capacity, chosen skills, energy) run before anything changes, so a refusal
     * leaves both the player and the host untouched.
     */
    private static void create(net.minecraft.server.level.ServerPlayer player, CompoundTag data) {
        Host h = host(player);
        int stage = Math.max(0, HundredFaceRace.stage(player));
        // At stage 1 the cap is 10, so a host with 10 other personas is refused.
        if (h.others() >= CAP[Math.min(stage, CAP.length - 1)]) {
            tell(player, "fate_tensura_addon.persona.full", ChatFormatting.RED);
            return;
        }
        var skills = SkillAPI.getSkillsFrom(player);
        // Only learned, transferable skills with non-negative mastery can be handed to the new persona.
        var chosen = new ArrayList<ManasSkillInstance>();
        // The request carries skill ids as string tags (type 8); ids the player has not learned,
        // bound skills and skills with negative mastery are dropped silently.
        for (Tag t : data.getList("Skills", 8)) {
            var id = ResourceLocation.tryParse(t.getAsString());
            var instance = id == null ? null : skills.getSkill(id).orElse(null);
            if (instance == null || bound(instance.getSkill()) || instance.getMastery() < 0) continue;
            chosen.add(instance);
        }
        if (chosen.isEmpty()) {
            tell(player, "fate_tensura_addon.persona.no_skill", ChatFormatting.RED);
            return;
        }
        // Creative (instabuild) players skip the energy check.
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, CREATE_COST)) return;

        Persona p = new Persona();
        p.id = java.util.UUID.randomUUID();
        p.name = freeName(h);
        p.female = data.getBoolean("Female");
        PersonaForm pick = PersonaForm.byId(data.getString("Form"));
        // An unknown or blank form falls back to ASAKO for a female persona and ZAYD otherwise.
        p.form = pick != null ? pick.id : (p.female ? PersonaForm.ASAKO : PersonaForm.ZAYD).id;
        for (ManasSkillInstance instance : chosen) {
            p.skills.add(instance.toNBT());
            // The skill is serialised into the persona first, then forgotten by the player, so it
            // moves rather than copies.
            skills.forgetSkill(instance, null);
        }
        skills.markDirty();
        h.personas.add(p);
        net.minecraft.server.level.ServerLevel level = player.serverLevel();
        // Spawns 1.5 blocks ahead of the player along the look direction; the vertical part is
        // zeroed, so the body stays at the player's height.
        Vec3 at = player.position().add(player.getLookAngle().multiply(1.5, 0, 1.5));
        // Yaw plus 180 degrees turns the body to face the player.
        spawn(level, h, p, at, player.getYRot() + 180f);
        dirty(player.getServer());
        level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y + 1, at.z, 40, 0.4, 0.8, 0.4, 0.03);
        level.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_PREPARE_MIRROR, SoundSource.PLAYERS, 1.0f, 0.8f);
        tell(player, "fate_tensura_addon.persona.born", ChatFormatting.DARK_PURPLE, p.name, chosen.size());
    }

    /**
     * Each candidate is checked against every persona's name, the player's own included.
     */
    private static String freeName(Host h) {
        for (String name : NAMES) {
            if (h.personas.stream().noneMatch(p -> p.name.equals(name))) return name;
        }
        return "Hassan #" + (h.personas.size() + 1);
    }

    /** Spawns a persona's body in a level and records where it stands. */
    static PersonaEntity spawn(net.minecraft.server.level.ServerLevel level, Host h, Persona p, Vec3 at, float yaw) {
        // Positioned before addFreshEntity so the body enters the level at its spot, then the
        // spawn place is written back into the record for when the body is unloaded.
        var body = new PersonaEntity(AllEntities.PERSONA.get(), level);
        body.moveTo(at.x, at.y, at.z, yaw, 0);
        body.become(h, p);
        body.obey(p.command, p.sitting);
        level.addFreshEntity(body);
        // Records the body's UUID so body() can find the entity later.
        p.body = body.getUUID();
        p.dimension = level.dimension().location().toString();
        p.x = at.x;
        p.y = at.y;
        p.z = at.z;
        p.yaw = yaw;
        return body;
    }

    /**
     * Null when no body is recorded, its dimension does not resolve, or no PersonaEntity with that
     * UUID is loaded there.
     */
    @Nullable
    public static PersonaEntity body(net.minecraft.server.MinecraftServer server, Persona p) {
        if (p.body == null) return null;
        net.minecraft.server.level.ServerLevel level = level(server, p.dimension);
        return level != null && level.getEntity(p.body) instanceof PersonaEntity body ? body : null;
    }

    /**
     * Null for an unparsable id or a dimension the server does not have.
     */
    @Nullable
    private static net.minecraft.server.level.ServerLevel level(net.minecraft.server.MinecraftServer server, String dimension) {
        var id = ResourceLocation.tryParse(dimension);
        return id == null ? null : server.getLevel(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, id));
    }

    /** Respawns every persona marked for mass summon in a circle around the player. */
    public static void summonAll(net.minecraft.server.level.ServerPlayer player) {
        // Counts the marked personas other than the current one; this count sets both the cost and
        // the spacing of the circle.
        Host h = of(player.getServer(), player.getUUID());
        int count = 0;
        if (h != null) for (Persona p : h.personas) if (p.mass && !p.id.equals(h.current)) count++;
        if (count <= 0) {
            tell(player, "fate_tensura_addon.persona.none_to_summon", ChatFormatting.GRAY);
            return;
        }
        // The whole cost is checked at once, before any body moves.
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, SUMMON_COST * count)) return;
        net.minecraft.server.level.ServerLevel level = player.serverLevel();
        int n = 0;
        for (Persona p : h.personas) {
            if (p.id.equals(h.current) || !p.mass) continue;
            // A loaded old body hands its items, slot and health back to the record before being
            // discarded, so the new body starts from them.
            PersonaEntity old = body(player.getServer(), p);
            if (old != null) {
                p.inventory = old.saveItems(player.getServer().registryAccess());
                p.selected = old.selected();
                p.health = old.getHealth() / old.getMaxHealth();
                old.items().clearContent(); // saved above; the discarded body must not drop a copy
                old.discard();
            }
            // Spaces the bodies evenly on a circle of radius 2; with 4 personas the angles are 0,
            // 90, 180 and 270 degrees.
            double angle = 2 * Math.PI * n++ / count;
            Vec3 at = player.position().add(Math.cos(angle) * 2, 0, Math.sin(angle) * 2);
            // Posture is reset, so every summoned body starts with command 0 and not sitting.
            p.command = 0;
            p.sitting = false;
            spawn(level, h, p, at, player.getYRot());
            level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y + 1, at.z, 16, 0.3, 0.8, 0.3, 0.02);
        }
        dirty(player.getServer());
        level.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1.0f, 0.7f);
        tell(player, "fate_tensura_addon.persona.summoned", ChatFormatting.DARK_PURPLE, count);
    }

    /**
     * Switches the player into another persona; the persona being left is spawned as a body where the
     * player stood, taking the player's skills and inventory with it.
     */
    public static void control(net.minecraft.server.level.ServerPlayer player, java.util.UUID target) {
        // Order matters: every check runs first, then the left persona is saved and spawned, and
        // only then is the target entered.
        Host h = host(player);
        Persona to = h.get(target);
        // An unknown id, or the persona already worn, does nothing.
        if (to == null || target.equals(h.current)) return;
        long now = player.level().getGameTime();
        // With lastControl 1000 and now 1050, 50 ticks is under 100, so the switch is refused.
        if (now - h.lastControl < CONTROL_COOLDOWN) {
            tell(player, "fate_tensura_addon.persona.cooldown", ChatFormatting.GRAY);
            return;
        }
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, CONTROL_COST)) return;

        Persona from = h.current();
        // Looked up before the left persona's body is spawned.
        PersonaEntity taken = body(player.getServer(), to);
        // The persona being left takes over the posture of the body being entered.
        from.command = taken != null ? taken.getOwnerCommand() : to.command;
        from.sitting = taken != null ? taken.isOrderedToSit() : to.sitting;
        // The skills are moved into the record before spawn hands that record to the new body.
        from.skills = take(player);
        from.health = player.getHealth() / player.getMaxHealth();
        from.female = Gender.chosen(player) == Gender.FEMALE;
        // The inventory is written into the record and the player's is then cleared, so the items
        // exist once: on the left persona.
        from.inventory = player.getInventory().save(new ListTag());
        from.selected = player.getInventory().selected;
        player.getInventory().clearContent();
        net.minecraft.server.level.ServerLevel here = player.serverLevel();
        Vec3 at = player.position();
        // The left persona's body appears exactly where the player stood, with the player's yaw.
        spawn(here, h, from, at, player.getYRot());
        here.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y + 1, at.z, 30, 0.3, 0.8, 0.3, 0.02);

        enter(player, h, to);
        // The cooldown starts only after a switch that went through.
        h.lastControl = now;
        dirty(player.getServer());
        player.level().playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1.0f, 0.9f);
        tell(player, "fate_tensura_addon.persona.control", ChatFormatting.DARK_PURPLE, to.name);
    }

    /** Moves the player into a persona: its position, inventory, skills, gender, allocation and health. */
    private static void enter(net.minecraft.server.level.ServerPlayer player, Host h, Persona to) {
        // The target's data comes from its loaded body when there is one, otherwise from its saved
        // record.
        var server = player.getServer();
        PersonaEntity body = body(server, to);
        // Uses the body's own level when the body is loaded, otherwise the recorded dimension, and
        // the overworld if that dimension cannot be resolved.
        net.minecraft.server.level.ServerLevel level = body != null ? (net.minecraft.server.level.ServerLevel) body.level() : level(server, to.dimension);
        if (level == null) level = server.overworld();
        Vec3 at = body != null ? body.position() : new Vec3(to.x, to.y, to.z);
        float yaw = body != null ? body.getYRot() : to.yaw;
        float health = body != null ? body.getHealth() / body.getMaxHealth() : to.health;
        // Items and slot are read before the body's container is cleared just below.
        ListTag inventory = body != null ? body.saveItems(server.registryAccess()) : to.inventory;
        int selected = body != null ? body.selected() : to.selected;
        if (body != null) {
            body.items().clearContent(); // loaded below; the discarded body must not drop a second copy
            body.discard();
        }

        // Replaces the player's inventory with the persona's items.
        player.getInventory().load(inventory);
        // A saved slot of 12 becomes 8 and -1 becomes 0.
        player.getInventory().selected = Math.max(0, Math.min(8, selected));
        // The record's inventory, body and skills are emptied because that data now lives on the
        // player.
        to.inventory = new ListTag();
        to.body = null;
        give(player, to.skills);
        to.skills = new ListTag();
        h.current = to.id;
        Gender.choose(player, to.female ? Gender.FEMALE : Gender.MALE);
        // The allocation is applied before health is set, since it can change maximum health.
        applyToPlayer(player, to);
        player.teleportTo(level, at.x, at.y, at.z, yaw, player.getXRot());
        // Health is restored after the teleport as a fraction of the new maximum, with a floor of
        // 1.
        player.setHealth(Math.max(1f, health * player.getMaxHealth()));
        // Clears fall distance carried over from before the teleport.
        player.resetFallDistance();
        level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y + 1, at.z, 30, 0.3, 0.8, 0.3, 0.02);
    }

    /**
     * On the player's death, the current persona is lost and the player wakes in the nearest other persona.
     * Returns false when there is no other persona.
     */
    public static boolean survive(net.minecraft.server.level.ServerPlayer player) {
        // Returns false, leaving normal death to happen, when there is no host or no other
        // persona.
        Host h = of(player.getServer(), player.getUUID());
        if (h == null || h.others() <= 0) return false;
        Persona dying = h.current();
        Persona next = null;
        double best = Double.MAX_VALUE;
        String dim = player.level().dimension().location().toString();
        for (Persona p : h.personas) {
            if (p == dying) continue;
            PersonaEntity body = body(player.getServer(), p);
            Vec3 at = body != null ? body.position() : new Vec3(p.x, p.y, p.z);
            // Personas in another dimension only win when none share the player's.
            double d = (p.dimension.equals(dim) ? 0 : 1e12) + at.distanceToSqr(player.position());
            if (d < best) { best = d; next = p; }
        }
        if (next == null) return false;
        Vec3 fell = player.position();
        // With keepInventory on, the dying persona's items are deleted; otherwise they are dropped
        // where the player fell. Either way enter then loads the next persona's items.
        if (player.serverLevel().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY)) {
            player.getInventory().clearContent();
        } else {
            player.getInventory().dropAll();
        }
        // The dying persona's transferable skills are removed from the player and engraved for the
        // owner.
        var lost = take(player);
        engrave(player.getServer(), h, lost);
        // The dying persona is removed before entering the next one, so it is not counted or saved
        // again.
        h.personas.remove(dying);
        // Health and fire are reset before the switch; enter then sets health from the next
        // persona.
        player.setHealth(1f);
        player.clearFire();
        enter(player, h, next);
        dirty(player.getServer());
        player.serverLevel().sendParticles(ParticleTypes.SOUL, fell.x, fell.y + 1, fell.z, 30, 0.4, 0.8, 0.4, 0.03);
        tell(player, "fate_tensura_addon.persona.fallen_self", ChatFormatting.DARK_RED, dying.name, next.name);
        return true;
    }

    /** A persona's body died: the persona is removed and its skills are engraved for the owner. */
    public static void bodyDied(net.minecraft.server.MinecraftServer server, java.util.UUID owner, java.util.UUID persona) {
        // Does nothing for an unknown owner or persona, or for the current persona, whose death
        // survive handles instead.
        Host h = of(server, owner);
        if (h == null) return;
        Persona p = h.get(persona);
        if (p == null || persona.equals(h.current)) return;
        h.personas.remove(p);
        // The persona's stored skills are engraved, or queued if the owner is offline.
        engrave(server, h, p.skills);
        dirty(server);
        net.minecraft.server.level.ServerPlayer player = server.getPlayerList().getPlayer(owner);
        // The message is shown only when the owner is online.
        if (player != null) tell(player, "fate_tensura_addon.persona.fallen", ChatFormatting.DARK_RED, p.name);
    }

    /**
     * Per-player upkeep. Without a host or outside the race, the player's allocation and look are
     * reset to the defaults.
     */
    public static void tick(net.minecraft.server.level.ServerPlayer player) {
        Host h = of(player.getServer(), player.getUUID());
        if (h == null || HundredFaceRace.stage(player) < 0) {
            clearPlayer(player);
            return;
        }
        // Reapplied on every call; set only touches a modifier whose value changed.
        if (h.current() != null) applyToPlayer(player, h.current());
        int stage = HundredFaceRace.stage(player);
        // Stage -1 was already handled above, so only a real change of stage is stored.
        if (stage >= 0 && stage != h.stage) {
            h.stage = stage;
            dirty(player.getServer());
        }
        // Keep the Library of Knowledge in sync with the player's learned skills.
        for (var instance : java.util.List.copyOf(SkillAPI.getSkillsFrom(player).getLearnedSkills())) {
            // Skills with negative mastery are skipped, matching their exclusion from transfer.
            if (instance.getMastery() < 0) continue;
            LibraryOfKnowledgeSkill.engrave(player, instance.getSkill(), true);
        }
        // ...and with every skill stored in a persona.
        for (Persona p : h.personas) {
            for (Tag t : p.skills) {
                var skill = SkillAPI.getSkillRegistry().get(ResourceLocation.tryParse(((CompoundTag) t).getString("skill")));
                if (skill != null) LibraryOfKnowledgeSkill.engrave(player, skill, true);
            }
        }
        // The pending list is swapped out before engraving. The owner is online here, so engrave
        // engraves every entry rather than queueing it again.
        if (!h.pending.isEmpty()) {
            var pending = h.pending;
            h.pending = new ListTag();
            engrave(player.getServer(), h, pending);
            dirty(player.getServer());
        }
    }

    /** Total cost of an allocation's ranks. */
    public static int cost(int[] ranks) {
        int total = 0;
        for (int r : ranks) total += EnkiduTransfiguration.COST[r];
        return total;
    }

    /** An allocation is valid when it has one known rank per axis and its total cost fits the pool. */
    public static boolean validRanks(int[] ranks, int pool) {
        if (ranks == null || ranks.length != 5) return false;
        for (int r : ranks) if (r < 0 || r >= EnkiduTransfiguration.RANKS.length) return false;
        return cost(ranks) <= pool;
    }

    /** Re-allocates a persona's ranks, form and gender from the self-modification menu. */
    private static void modify(net.minecraft.server.level.ServerPlayer player, CompoundTag data) {
        // Needs the self-modification skill and a target persona id; a missing id or persona ends
        // the call with no cost.
        var skill = SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.HUNDRED_FACE_SELF_MODIFICATION.get()).orElse(null);
        if (skill == null || !data.hasUUID("Id")) return;
        Host h = host(player);
        Persona p = h.get(data.getUUID("Id"));
        if (p == null) return;
        int[] ranks = data.getIntArray("Ranks");
        // Mastery widens the pool.
        if (!validRanks(ranks, skill.isMastered(player) ? POOL_MASTERED : POOL)) return;
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, SELF_MOD_COST)) return;

        PersonaForm form = PersonaForm.byId(data.getString("Form"));
        // An unknown form id clears the form to blank, with no default here.
        p.form = form == null ? "" : form.id;
        p.female = data.getBoolean("Female");
        // The array read from the request becomes the persona's ranks as is.
        p.ranks = ranks;
        // The current persona is applied to the player directly. Any other persona is reshaped
        // only if its body is loaded, though the record is updated either way.
        if (p.id.equals(h.current)) {
            Gender.choose(player, p.female ? Gender.FEMALE : Gender.MALE);
            applyToPlayer(player, p);
        } else {
            PersonaEntity body = body(player.getServer(), p);
            if (body != null) body.reshape(p);
        }
        // Each successful modification adds one mastery point to the self-modification skill.
        skill.addMasteryPoint(player);
        skill.markDirty();
        dirty(player.getServer());
        player.serverLevel().sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), player.getY(1), player.getZ(), 20, 0.4, 0.6, 0.4, 0.02);
        player.level().playSound(null, player.blockPosition(), SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.0f, 0.6f);
        tell(player, "fate_tensura_addon.persona.modified", ChatFormatting.DARK_PURPLE, p.name);
    }

    /**
     * Fixed modifier ids, so each new application replaces the earlier modifier instead of adding
     * another.
     */
    private static final ResourceLocation STR_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "persona_strength");
    private static final ResourceLocation AGI_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "persona_agility");
    private static final ResourceLocation AGI_ATK_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "persona_agility_attack");
    private static final ResourceLocation END_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "persona_endurance");
    private static final ResourceLocation END_SPIRIT_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "persona_endurance_spirit");
    private static final ResourceLocation SIZE_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "persona_size");

    /** Persistent-data key holding the applied ranks when they differ from the defaults. */
    public static final String RANKS_KEY = "fate_persona_ranks";
    /**
     * Persistent-data key holding the form id last sent to clients; empty means no form.
     */
    private static final String LOOK = "fate_persona_look";

    /**
     * Applies a persona's allocation to an entity as attribute modifiers relative to the default ranks,
     * optionally with the form's size, and swaps in the matching concealment skill.
     */
    public static void applyAlloc(LivingEntity entity, Persona p, boolean size, int stage) {
        // Stage is clamped to 0 through 4 and used as the column of the EnkiduTransfiguration
        // tables.
        int st = Math.max(0, Math.min(4, stage));
        // The axes are read by index: 0 strength, 1 endurance, 2 agility, 3 luck, 4 concealment.
        int[] r = p.ranks;
        // Only the difference from the default ranks is applied.
        int[] own = OWN_RANKS;
        set(entity, Attributes.ATTACK_DAMAGE, STR_ID,
                EnkiduTransfiguration.STR[r[0]][st] - EnkiduTransfiguration.STR[own[0]][st]);
        set(entity, Attributes.MOVEMENT_SPEED, AGI_ID,
                EnkiduTransfiguration.SPEED[r[2]][st] - EnkiduTransfiguration.SPEED[own[2]][st]);
        set(entity, Attributes.ATTACK_SPEED, AGI_ATK_ID,
                EnkiduTransfiguration.ATK_SPEED[r[2]][st] - EnkiduTransfiguration.ATK_SPEED[own[2]][st]);

        // The health fraction is taken before the maximum health modifiers change.
        float ratio = entity.getHealth() / entity.getMaxHealth();
        set(entity, Attributes.MAX_HEALTH, END_ID,
                EnkiduTransfiguration.HP[r[1]][st] - EnkiduTransfiguration.HP[own[1]][st]);
        set(entity, TensuraAttributes.MAX_SPIRITUAL_HEALTH, END_SPIRIT_ID,
                EnkiduTransfiguration.SHP[r[1]][st] - EnkiduTransfiguration.SHP[own[1]][st]);
        // The form's height becomes a scale multiplier.
        if (size) {
            PersonaForm form = PersonaForm.byId(p.form);
            // Height minus one, applied as an ADD_MULTIPLIED_BASE scale, so a form of height 1.2
            // adds 0.2 and makes base scale times 1.2. No form gives 0, which removes the
            // modifier.
            setScale(entity, form == null ? 0 : form.height - 1);
        }
        swapConcealment(entity, r[4]);
        var persistent = entity.getPersistentData();
        // Default ranks leave no key, so luck returns null and revealTicks returns its fallback
        // for a default allocation.
        if (Arrays.equals(r, own)) persistent.remove(RANKS_KEY);
        else persistent.putIntArray(RANKS_KEY, r);
        // Keep the health ratio when the maximum health changed.
        if (entity.getHealth() > entity.getMaxHealth()
                || Math.abs(entity.getHealth() / entity.getMaxHealth() - ratio) > 0.01f)
            entity.setHealth(Math.max(1f, ratio * entity.getMaxHealth()));
    }

    /**
     * Null when the key is missing, since getIntArray then returns an empty array, or when the
     * stored ranks are invalid.
     */
    @Nullable
    private static int[] ranksOf(LivingEntity entity) {
        int[] r = entity.getPersistentData().getIntArray(RANKS_KEY);
        return validRanks(r, Integer.MAX_VALUE) ? r : null;
    }

    /** The luck rank from the entity's applied allocation, or null when it has none. */
    @Nullable
    public static FateLuck.Rank luck(LivingEntity entity) {
        // The luck rank is index 3 of the stored array.
        int[] r = ranksOf(entity);
        return r == null ? null : EnkiduTransfiguration.LUCK_RANKS[r[3]];
    }

    /** The concealment skill for a concealment rank: Hassan's from rank 5 up. */
    private static io.github.manasmods.manascore.skill.api.ManasSkill concealmentSkill(int rank) {
        // Ranks 0 to 4 pick that entry of the Hundred Face concealment list.
        return rank >= 5
                ? PersonalFateSkill.HASSAN_PRESENCE_CONCEALMENT.get()
                : PersonalFateSkill.HUNDRED_FACE_CONCEALMENT.get(rank).get();
    }

    /** Replaces other presence concealment skills with the one for the rank, keeping activation and mastery. */
    private static void swapConcealment(LivingEntity entity, int rank) {
        // Only concealment skills the entity already has are swapped, so an entity with none gains
        // none.
        var skills = SkillAPI.getSkillsFrom(entity);
        var wanted = concealmentSkill(rank);
        var others = new java.util.ArrayList<io.github.manasmods.manascore.skill.api.ManasSkillInstance>();
        // Collects Hassan-derived concealment skills other than the wanted one; Azrael's version
        // is left alone.
        for (var i : skills.getLearnedSkills())
            if (i.getSkill() instanceof HassanPresenceConcealmentSkill && i.getSkill() != wanted
                    && !(i.getSkill() instanceof AzraelPresenceConcealmentSkill)) others.add(i);
        if (others.isEmpty()) return;
        String active = "fate_consort_yu_presence_concealment_active";
        // The new skill starts active if any removed one was active, and takes the highest mastery
        // among them.
        boolean on = others.stream().anyMatch(other -> other.getOrCreateTag().getBoolean(active));
        double mastery = others.stream().mapToDouble(io.github.manasmods.manascore.skill.api.ManasSkillInstance::getMastery).max().orElse(0);
        for (var i : others) skills.forgetSkill(i.getSkill());
        // If the wanted skill is already learned, it keeps its own state and nothing new is
        // created.
        if (skills.getSkill(wanted).isPresent()) return;
        var instance = wanted.createDefaultInstance();
        instance.getOrCreateTag().putBoolean(active, on);
        instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
        // Negative mastery is raised to 0 for the new instance.
        instance.setMastery(Math.max(0, mastery));
        skills.learnSkill(instance, null);
    }

    /** Reveal duration for the entity's concealment rank, or the fallback when it has no allocation. */
    public static int revealTicks(LivingEntity entity, int fallback) {
        // Concealment rank 0 gives 300 ticks and rank 5 gives 100.
        int[] r = ranksOf(entity);
        return r == null ? fallback : REVEAL_TICKS[r[4]];
    }

    /**
     * Flat addition, used for every axis except size.
     */
    private static void set(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id, double amount) {
        set(entity, attribute, id, amount, AttributeModifier.Operation.ADD_VALUE);
    }

    /**
     * Multiplies the base scale, so an amount of 0.2 gives base times 1.2.
     */
    private static void setScale(LivingEntity entity, double amount) {
        set(entity, Attributes.SCALE, SIZE_ID, amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    /** One permanent modifier under a fixed id, replaced only when its value changed. */
    private static void set(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id, double amount,
                            AttributeModifier.Operation operation) {
        // An entity without the attribute is left alone.
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        AttributeModifier old = instance.getModifier(id);
        // An amount of about zero removes the modifier, so default ranks leave the entity with no
        // modifiers.
        if (Math.abs(amount) < 1.0e-6) {
            if (old != null) instance.removeModifier(id);
            return;
        }
        // Nothing changes when the same operation and amount are already present, so repeated
        // calls from tick do not churn modifiers.
        if (old != null && old.operation() == operation && Math.abs(old.amount() - amount) < 1.0e-6) return;
        // The old modifier is removed first because a second modifier with the same id cannot be
        // added.
        instance.removeModifier(id);
        instance.addPermanentModifier(new AttributeModifier(id, amount, operation));
    }

    /**
     * The player always gets the form's size, at the player's own stage.
     */
    private static void applyToPlayer(net.minecraft.server.level.ServerPlayer player, Persona p) {
        applyAlloc(player, p, true, HundredFaceRace.stage(player));
        // Only send the look when it changed.
        String look = player.getPersistentData().getString(LOOK);
        // The look is compared with the one last sent, so clients receive a packet only when the
        // form changes.
        if (!look.equals(p.form)) {
            player.getPersistentData().putString(LOOK, p.form);
            sendLook(player);
        }
    }

    /**
     * A blank Persona holds the default ranks and no form, so every difference is zero and all
     * modifiers, scale included, are removed.
     */
    private static void clearPlayer(net.minecraft.server.level.ServerPlayer player) {
        Persona none = new Persona();
        applyAlloc(player, none, true, 0);
        // The clearing packet is sent only if a look was set.
        if (!player.getPersistentData().getString(LOOK).isEmpty()) {
            player.getPersistentData().remove(LOOK);
            sendLook(player);
        }
    }

    /** Sends a player's current look to the player and everyone tracking them, or to one given player. */
    public static void sendLook(net.minecraft.server.level.ServerPlayer player) {
        // Sends the stored form id; an empty id tells receivers there is no form.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new HundredFacePayloads.PersonaLook(player.getId(), player.getPersistentData().getString(LOOK)));
    }

    /**
     * Same payload, sent to a single recipient.
     */
    public static void sendLook(net.minecraft.server.level.ServerPlayer player, net.minecraft.server.level.ServerPlayer to) {
        PacketDistributor.sendToPlayer(to,
                new HundredFacePayloads.PersonaLook(player.getId(), player.getPersistentData().getString(LOOK)));
    }

    private static void tell(net.minecraft.server.level.ServerPlayer player, String key, ChatFormatting colour, Object... args) {
        // The message is shown in the action bar, not in chat.
        player.displayClientMessage(Component.translatable(key, args).withStyle(colour), true);
    }

    // SavedData

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Writes each host with its current id, stage, pending skills and persona records;
        // lastControl is not included.
        ListTag list = new ListTag();
        for (Host h : hosts.values()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Owner", h.owner);
            t.putUUID("Current", h.current);
            t.putInt("Stage", h.stage);
            t.put("Pending", h.pending);
            ListTag personas = new ListTag();
            for (Persona p : h.personas) personas.add(p.save());
            t.put("Personas", personas);
            list.add(t);
        }
        tag.put("Hosts", list);
        return tag;
    }

    private static Personas load(CompoundTag tag, HolderLookup.Provider registries) {
        // Rebuilds hosts in saved order. Each host's personas go through Persona.load, so their
        // ranks are checked again there.
        Personas data = new Personas();
        for (Tag e : tag.getList("Hosts", 10)) {
            CompoundTag t = (CompoundTag) e;
            Host h = new Host(t.getUUID("Owner"));
            h.current = t.getUUID("Current");
            h.stage = t.getInt("Stage");
            h.pending = t.getList("Pending", 10);
            for (Tag p : t.getList("Personas", 10)) h.personas.add(Persona.load((CompoundTag) p));
            data.hosts.put(h.owner, h);
        }
        return data;
    }
}
