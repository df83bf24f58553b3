package org.cyvitix.fate_tensura_addon.magus.field;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillEvents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.TensuraMagicTiers;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.emiyaassassin.CircuitLock;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.Laboratory;
import org.cyvitix.fate_tensura_addon.magus.workshop.EternalWinter;
import org.cyvitix.fate_tensura_addon.magus.workshop.FieldPool;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopCoreBlockEntity;
import org.cyvitix.fate_tensura_addon.network.BoundedFieldPayloads;
import org.cyvitix.fate_tensura_addon.territory.Proposals;
import org.cyvitix.fate_tensura_addon.territory.burrow.Burrows;
import org.jetbrains.annotations.Nullable;

/**
 * Every erected bounded field on the server, kept in the overworld's saved data, and the pass that
 * runs them once a second.
 *
 * <p>A field works off its charge: a ward (and a cage) acts on its intruders while any charge is
 * left and pays {@link FieldType#drain} each second; any other field fires once a full cell is
 * stored and an intruder stands inside, spends the cell and rearms after {@link #REARM_TICKS}.
 * A field below a full cell refills from its owner's pool: the owner's workshop core serving the
 * spot, the owner's burrow, or a leyline.</p>
 *
 * <p>Who counts as an intruder is a workshop's rule: the owner and whatever belongs to or is allied
 * with them are welcome ({@link EternalWinter#welcome}), and so is anyone carrying a proposal for
 * the field; spectators and creative players are never intruders.</p>
 */
public final class BoundedFields extends SavedData {

    /** Server ticks between field passes. */
    public static final int PERIOD = 20;
    /** Ticks a fired trap waits before it may draw charge and fire again. */
    public static final int REARM_TICKS = 200;
    /** Seconds a field takes to refill from empty off its owner's pool. */
    public static final int REFILL_SECONDS = 60;
    /** Ticks a mob stays provoked after a blow from the field's side. */
    public static final int PROVOKED_TICKS = 400;
    /** Ticks after a warp during which a crouching player is not sent on again. */
    public static final int WARP_GRACE = 60;
    /** Server ticks between full resyncs, which carry the changing charge. */
    public static final int SYNC_PERIOD = 100;

    /** Persistent-data key marking a guard with its field's id; the same key FieldEffects writes. */
    private static final String GUARD_TAG = "fate_field_guard";
    /** Persistent-data key holding the game time of an entity's last warp. */
    private static final String WARPED = "fate_field_warped";
    /** Tensura's spell entities all live under this package. */
    private static final String MAGIC_ENTITIES = "io.github.manasmods.tensura.entity.magic.";

    /** Insertion order is kept, so passes run oldest field first. */
    private final Map<UUID, BoundedField> fields = new LinkedHashMap<>();
    /** Set when fields appear, vanish or change charged state; held in memory only. */
    private boolean resync;

    /**
     * Hooks skill activation: an intruder standing in a charged Rank Seal cannot cast a spell
     * whose rank does not exceed the seal's own.
     */
    public static void init() {
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, keyNumber, mode) -> {
            if (instance.get() == null || !(entity.level() instanceof ServerLevel level)) return EventResult.pass();
            ManasSkill skill = instance.get().getSkill();
            if (!CircuitLock.isSpell(skill)) return EventResult.pass();
            FateMagicTier rank = rank(skill, entity, mode);
            for (BoundedField f : in(level)) {
                if (f.type != FieldType.RANK_SEAL || !f.charged() || rank.ordinal() > f.type.tier.ordinal()) continue;
                if (!intruder(f, entity, level.getServer().getPlayerList().getPlayer(f.owner))) continue;
                if (entity instanceof Player player) {
                    player.displayClientMessage(Component.translatable("fate_tensura_addon.field.rank_sealed")
                            .withStyle(ChatFormatting.GOLD), true);
                }
                return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
    }

    /** A spell's rank: a magecraft's as this caster casts it, Tensura magic by its curated tier. */
    private static FateMagicTier rank(ManasSkill skill, LivingEntity caster, int mode) {
        if (skill instanceof Magecraft magecraft) return magecraft.magicTier(caster, mode);
        // Tensura magic that is not listed counts as Lesser.
        FateMagicTier tier = skill.getRegistryName() == null ? null : TensuraMagicTiers.getTier(skill.getRegistryName());
        return tier != null ? tier : FateMagicTier.LESSER;
    }

    // ---- access ----

    /** One record for the whole server, kept in the overworld whatever dimension a field stands in. */
    public static BoundedFields get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(BoundedFields::new, BoundedFields::load, null), "fate_tensura_addon_bounded_fields");
    }

    /** The dimension id fields record, e.g. "minecraft:overworld". */
    public static String dimension(Level level) {
        return level.dimension().location().toString();
    }

    /** Every field standing in this level, as a fresh list the caller may change freely. */
    public static List<BoundedField> in(ServerLevel level) {
        String dim = dimension(level);
        List<BoundedField> out = new ArrayList<>();
        for (BoundedField f : get(level.getServer()).fields.values()) {
            if (f.dimension.equals(dim)) out.add(f);
        }
        return out;
    }

    /** Every field this owner has erected, in any dimension; none for a null owner. */
    public static List<BoundedField> of(MinecraftServer server, @Nullable UUID owner) {
        List<BoundedField> out = new ArrayList<>();
        if (owner == null) return out;
        for (BoundedField f : get(server).fields.values()) {
            if (f.owner.equals(owner)) out.add(f);
        }
        return out;
    }

    @Nullable
    public static BoundedField byId(MinecraftServer server, @Nullable UUID id) {
        return id == null ? null : get(server).fields.get(id);
    }

    public static void add(ServerLevel level, BoundedField field) {
        BoundedFields data = get(level.getServer());
        data.fields.put(field.id, field);
        data.resync = true;
        data.setDirty();
    }

    /**
     * Breaks a field: its guards are unmade, mired ground is restored and any warp linked to it
     * loses its link. The work is done in the field's own level when that is loaded.
     */
    public static void remove(ServerLevel level, BoundedField field) {
        BoundedFields data = get(level.getServer());
        ServerLevel home = level(level.getServer(), field.dimension);
        ServerLevel at = home != null ? home : level;
        FieldEffects.dismiss(at, field);
        FieldEffects.dry(at, field);
        data.fields.remove(field.id);
        for (BoundedField other : data.fields.values()) {
            if (field.id.equals(other.link)) other.link = null;
        }
        data.resync = true;
        data.setDirty();
    }

    @Nullable
    private static ServerLevel level(MinecraftServer server, String dimension) {
        for (ServerLevel level : server.getAllLevels()) {
            if (dimension(level).equals(dimension)) return level;
        }
        return null;
    }

    // ---- who belongs ----

    /**
     * Whether {@code e} is an intruder of the field: alive, inside it, not a spectator or creative
     * player, and neither welcome to the owner nor carrying a proposal for the field.
     */
    public static boolean intruder(BoundedField field, LivingEntity e, @Nullable Player owner) {
        if (!e.isAlive() || e.isSpectator() || e instanceof Player p && p.isCreative()) return false;
        return field.contains(e.position()) && !friend(field, e, owner);
    }

    /** The owner's side: welcome at the owner's workshop, or holding a proposal for this field. */
    private static boolean friend(BoundedField field, LivingEntity e, @Nullable Player owner) {
        return EternalWinter.welcome(e, field.owner, owner) || Proposals.passes(e, "field:" + field.id);
    }

    /** A mob struck by the field's side within {@link #PROVOKED_TICKS} is provoked and left to fight. */
    public static boolean provoked(Mob mob, BoundedField field, @Nullable Player owner) {
        LivingEntity by = mob.getLastHurtByMob();
        return by != null && mob.tickCount - mob.getLastHurtByMobTimestamp() < PROVOKED_TICKS
                && friend(field, by, owner);
    }

    /** A field's guard never takes a target that is not an intruder of its own field. */
    public static boolean refusesTarget(LivingEntity entity, @Nullable LivingEntity target) {
        // Dropping a target is always allowed.
        if (target == null || !(entity.level() instanceof ServerLevel level) || !FieldEffects.isGuard(entity)) return false;
        BoundedField field = byId(level.getServer(), entity.getPersistentData().getUUID(GUARD_TAG));
        // A guard whose field is gone is removed by its own tick check; it is not held back here.
        if (field == null) return false;
        return !intruder(field, target, level.getServer().getPlayerList().getPlayer(field.owner));
    }

    /** Whether {@code e} is a guard whose field is gone, uncharged, or no longer claims it. */
    public static boolean orphanGuard(ServerLevel level, Entity e) {
        return FieldEffects.orphanGuard(level, e);
    }

    // ---- what the fields do outside the pass ----

    /** Whether a charged Perception Alteration hides this point: no wild hostile spawns there. */
    public static boolean hidden(ServerLevel level, Vec3 at) {
        return chargedAt(level, at, FieldType.PERCEPTION_ALTERATION);
    }

    /** Whether a charged Peaceful "Rain" Cairn covers this point: nothing takes damage there. */
    public static boolean peaceful(ServerLevel level, Vec3 at) {
        return chargedAt(level, at, FieldType.PEACEFUL_RAIN_CAIRN);
    }

    private static boolean chargedAt(ServerLevel level, Vec3 at, FieldType type) {
        for (BoundedField f : in(level)) {
            if (f.type == type && f.charged() && f.contains(at)) return true;
        }
        return false;
    }

    /**
     * Whether a freshly spawned Tensura spell entity fizzles: it appears inside a charged sealing
     * field (Anti-Sorcery, Fae Domain, Rank Seal) and its caster is not of the field's side. A
     * spell with no known caster is left alone.
     */
    public static boolean sealedMagic(ServerLevel level, Entity e) {
        if (!e.getClass().getName().startsWith(MAGIC_ENTITIES) || !(caster(e) instanceof LivingEntity caster)) return false;
        for (BoundedField f : in(level)) {
            if (f.type.kind() != MagecraftField.SEALING || !f.charged() || !f.contains(e.position())) continue;
            if (!friend(f, caster, level.getServer().getPlayerList().getPlayer(f.owner))) return true;
        }
        return false;
    }

    @Nullable
    private static Entity caster(Entity e) {
        if (e instanceof Projectile projectile) return projectile.getOwner();
        if (e instanceof TraceableEntity traceable) return traceable.getOwner();
        if (e instanceof OwnableEntity ownable) return ownable.getOwner();
        return null;
    }

    /** Records a warp, so {@link #warpedRecently} can spare the one who just arrived. */
    public static void markWarped(LivingEntity e, ServerLevel level) {
        e.getPersistentData().putLong(WARPED, level.getGameTime());
    }

    /** Whether the player warped within the last {@link #WARP_GRACE} ticks. */
    public static boolean warpedRecently(Player player, ServerLevel level) {
        return player.getPersistentData().contains(WARPED)
                && level.getGameTime() - player.getPersistentData().getLong(WARPED) < WARP_GRACE;
    }

    // ---- the pass ----

    /** Runs every field once a second and resyncs clients when something changed. */
    public static void tick(MinecraftServer server) {
        BoundedFields data = get(server);
        int now = server.getTickCount();
        if (now % PERIOD == 0 && !data.fields.isEmpty()) data.pass(server);
        // Charges change every second, so while fields stand clients are refreshed now and then
        // even without a change.
        if (data.resync || now % SYNC_PERIOD == 0 && !data.fields.isEmpty()) {
            data.resync = false;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) sync(player);
        }
    }

    private void pass(MinecraftServer server) {
        // A copy, because a single-use field removes itself during the pass.
        for (BoundedField f : List.copyOf(fields.values())) {
            if (!fields.containsKey(f.id)) continue;
            ServerLevel level = level(server, f.dimension);
            // Fields in unloaded ground rest; nothing is read from chunks that are not there.
            if (level == null || !level.isLoaded(f.center)) continue;
            run(level, f);
        }
        setDirty();
    }

    private void run(ServerLevel level, BoundedField f) {
        long now = level.getGameTime();
        // A jammed field does nothing until the jam clears.
        if (now < f.jammedUntil) return;
        Player owner = level.getServer().getPlayerList().getPlayer(f.owner);
        boolean wasCharged = f.charged();
        refill(level, f, now);
        List<LivingEntity> intruders = intruders(level, f, owner);
        if (f.type.ward) {
            if (f.charged()) {
                if (f.type.cage()) FieldEffects.cage(level, f, intruders, owner);
                else FieldEffects.ward(level, f, intruders, owner);
                f.charge = Math.max(0.0, f.charge - f.type.drain);
            }
        } else {
            if (f.lingering > 0) {
                // A lingering cloud, bog or whirlpool keeps working and blocks a second firing.
                FieldEffects.linger(level, f, intruders, owner);
                f.lingering = Math.max(0, f.lingering - PERIOD);
            } else if (!intruders.isEmpty() && f.charged() && now >= f.rearmAt) {
                f.charge -= f.type.charge;
                f.rearmAt = now + REARM_TICKS;
                FieldEffects.fire(level, f, intruders, owner);
                if (f.type.singleUse) {
                    remove(level, f);
                    return;
                }
            }
            if (f.type == FieldType.WARP) FieldEffects.travel(level, f, owner);
        }
        // Remembered for the alarms, which announce an intruder only once per visit.
        f.inside.clear();
        for (LivingEntity e : intruders) f.inside.add(e.getUUID());
        if (wasCharged != f.charged()) resync = true;
    }

    /** Tops the field up from its owner's pool, at most a {@link #REFILL_SECONDS}th of a cell a second. */
    private static void refill(ServerLevel level, BoundedField f, long now) {
        double missing = f.type.charge - f.charge;
        // A trap that has just fired waits for its rearm before it draws again.
        if (missing <= 0 || now < f.rearmAt) return;
        FieldPool pool = pool(level, f);
        if (pool == null) return;
        // A ward always draws at least its own drain, so a fed ward never runs dry.
        int want = (int) Math.ceil(Math.min(missing, Math.max(f.type.drain, f.type.charge / (double) REFILL_SECONDS)));
        int got = pool.draw(want);
        if (got > 0) f.charge = Math.min(f.type.charge, f.charge + got);
    }

    /** The owner's workshop core serving the spot, else the owner's burrow, else a leyline; or none. */
    @Nullable
    private static FieldPool pool(ServerLevel level, BoundedField f) {
        WorkshopCoreBlockEntity core = WorkshopCoreBlockEntity.serving(level, f.center);
        if (core != null && f.owner.equals(core.owner())) return core;
        FieldPool burrow = Burrows.pool(level.getServer(), f.owner, f.dimension, Vec3.atCenterOf(f.center));
        if (burrow != null) return burrow;
        return Laboratory.leylineAt(level, f.center) ? FieldPool.TELLURIC : null;
    }

    private static List<LivingEntity> intruders(ServerLevel level, BoundedField f, @Nullable Player owner) {
        // The box follows BoundedField.contains: max(4, radius) above, 2 below (radius + 2 for
        // Current Grave), and contains trims it to the column.
        double below = f.type == FieldType.CURRENT_GRAVE ? f.radius + 2 : 2;
        double cx = f.center.getX() + 0.5, cz = f.center.getZ() + 0.5, y = f.center.getY();
        AABB box = new AABB(cx - f.radius, y - below, cz - f.radius,
                cx + f.radius, y + Math.max(4, f.radius), cz + f.radius);
        return level.getEntitiesOfClass(LivingEntity.class, box, e -> intruder(f, e, owner));
    }

    // ---- clients ----

    /** Sends one player every field in the level they stand in, marking their own. */
    public static void sync(ServerPlayer player) {
        if (player.getServer() == null) return;
        UUID me = player.getUUID();
        List<BoundedFieldPayloads.Entry> entries = new ArrayList<>();
        for (BoundedField f : in(player.serverLevel())) {
            entries.add(new BoundedFieldPayloads.Entry(f.center.asLong(), f.radius, f.type.ordinal(),
                    f.element == null ? -1 : f.element.ordinal(), (float) f.fraction(), f.charged(),
                    f.owner.equals(me)));
        }
        PacketDistributor.sendToPlayer(player, new BoundedFieldPayloads.Sync(entries));
    }

    /** Resyncs the owner at once, when online; everyone else gets the next periodic sync. */
    public static void sync(MinecraftServer server, UUID owner) {
        ServerPlayer player = server.getPlayerList().getPlayer(owner);
        if (player != null) sync(player);
    }

    // ---- persistence ----

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (BoundedField f : fields.values()) list.add(f.save());
        tag.put("Fields", list);
        return tag;
    }

    private static BoundedFields load(CompoundTag tag, HolderLookup.Provider registries) {
        BoundedFields data = new BoundedFields();
        for (Tag t : tag.getList("Fields", Tag.TAG_COMPOUND)) {
            // An entry of an unknown type loads as null and is dropped.
            BoundedField f = BoundedField.load((CompoundTag) t);
            if (f != null) data.fields.put(f.id, f);
        }
        return data;
    }
}
