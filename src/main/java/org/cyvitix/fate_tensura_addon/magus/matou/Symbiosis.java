/*
 * Keeps up to three worm organs fused into a player, stored as saved entity NBT in the player's
 * persistent data, and re-derives their effects on the server. bond, releaseLast and releaseAll
 * change that stored list, and each calls save and then refresh, which rebuilds the giant worm's
 * attribute modifiers and sends the scythe count to the player and to everyone tracking them.
 * Event handlers do the rest: a post-tick handler staggers scythe strikes and spawns wasp worms,
 * the fall handler turns heavy landings into a shockwave, and two death handlers either release
 * the organs or raise a victim through NecroWorm. Wasp tracking and raise cooldowns live in static
 * in-memory maps keyed by player UUID.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.magecraft.insect.SwarmBodySkill;
import org.cyvitix.fate_tensura_addon.network.SymbiosisPayload;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * The symbiosis: up to three organs fused into the magus. Every effect is server-side and
 * re-derived here; the client only mirrors the scythe count onto the player for rendering.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class Symbiosis {
    private Symbiosis() {}

    /**
     * Cap checked against the raw stored list in bond, so entries whose kind no longer resolves
     * still take a slot.
     */
    public static final int MAX = 3;
    /**
     * Period of each scythe in ticks; with several scythes the strikes are spread across this
     * window rather than fired together.
     */
    public static final int SCYTHE_TICKS = 20;
    /**
     * Used as a box inflation on every axis, so the reach is a cube around the player, not a
     * sphere.
     */
    public static final double SCYTHE_REACH = 5.0;

    private static final String KEY = "fate_symbiosis";
    private static ResourceLocation id(String p) { return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "symbiosis_" + p); }
    /**
     * Fixed modifier ids let refresh remove exactly its own modifiers before re-adding them, so
     * repeated refreshes never stack.
     */
    private static final ResourceLocation ARMOR = id("armor"), TOUGHNESS = id("toughness"), KNOCKBACK = id("knockback"), HEALTH = id("health");
    /**
     * Owner UUID to UUIDs of the wasp worms that brood spawned; held only in memory, so it starts
     * empty after a restart.
     */
    private static final Map<UUID, List<UUID>> BROOD = new HashMap<>();
    /**
     * Game time of each killer's last raise, used for a 200-tick cooldown in onKill.
     */
    private static final Map<UUID, Long> RAISED_AT = new HashMap<>();

    /**
     * getCompound returns a detached empty tag when the key is missing, which is why save writes
     * the compound back.
     */
    private static CompoundTag persisted(Player p) { return p.getPersistentData().getCompound("PlayerPersisted"); }

    private static ListTag bonds(Player p) {
        CompoundTag pp = persisted(p);
        // Tag type 10 is a compound: a lone compound stored under the key is read as a one-entry
        // list; otherwise a list of compounds is read, and it is empty when absent.
        if (pp.contains(KEY, 10)) { ListTag t = new ListTag(); t.add(pp.getCompound(KEY)); return t; }
        return pp.getList(KEY, 10);
    }

    private static void save(Player p, ListTag list) {
        CompoundTag pp = persisted(p);
        // Removing first replaces either stored shape, and an empty list leaves no key at all.
        pp.remove(KEY);
        if (!list.isEmpty()) pp.put(KEY, list);
        p.getPersistentData().put("PlayerPersisted", pp);
    }

    public static List<BugKind> kinds(Player p) {
        List<BugKind> out = new ArrayList<>();
        for (Tag t : bonds(p)) {
            // Entries whose Kind id does not resolve are skipped here, but they stay in the stored
            // list.
            BugKind k = BugKind.byId(((CompoundTag) t).getString("Kind"));
            if (k != null) out.add(k);
        }
        return out;
    }

    public static boolean has(Player p, BugKind kind) { return kinds(p).contains(kind); }
    /**
     * Counts each BLADE_ABERRATION entry separately, so three bonded blades give three scythes.
     */
    public static int scythes(Player p) { return (int) kinds(p).stream().filter(k -> k == BugKind.BLADE_ABERRATION).count(); }

    /** Fuse a worm into the magus: its entity data is stored and the creature itself removed. */
    public static boolean bond(ServerLevel level, Player p, MatouBugEntity bug) {
        ListTag list = bonds(p);
        // A full symbiosis returns false before anything is written or the bug is touched.
        if (list.size() >= MAX) return false;
        CompoundTag worm = new CompoundTag();
        // The full entity data is kept so letOut can rebuild the same creature with
        // EntityType.loadEntityRecursive.
        bug.save(worm);
        CompoundTag entry = new CompoundTag();
        entry.putString("Kind", bug.kind().id());
        entry.put("Entity", worm);
        list.add(entry);
        // Saved before the bug is discarded and before refresh, so attributes and sync read the
        // new list.
        save(p, list);
        level.sendParticles(ParticleTypes.SQUID_INK, bug.getX(), bug.getY(0.5), bug.getZ(), 40, 0.6, 0.6, 0.6, 0.05);
        level.playSound(null, p.blockPosition(), SoundEvents.SCULK_CATALYST_BLOOM, SoundSource.PLAYERS, 1.2f, 0.5f);
        bug.discard();
        refresh(p);
        p.displayClientMessage(Component.translatable("fate_tensura_addon.symbiosis.bonded", bug.kind().displayName()).withStyle(ChatFormatting.DARK_PURPLE), false);
        return true;
    }

    public static void releaseLast(ServerLevel level, Player p) {
        ListTag list = bonds(p);
        if (list.isEmpty()) return;
        // Releases in last-in, first-out order: the most recently bonded entry leaves first.
        CompoundTag entry = list.getCompound(list.size() - 1);
        list.remove(list.size() - 1);
        save(p, list);
        refresh(p);
        // Two blocks ahead along the horizontal look direction; looking straight up or down gives
        // a zero horizontal vector, which Vec3.normalize leaves at zero, so the worm appears at
        // the player's feet.
        Vec3 out = p.position().add(p.getLookAngle().multiply(1, 0, 1).normalize().scale(2.0D));
        letOut(level, entry, out);
        BugKind k = BugKind.byId(entry.getString("Kind"));
        p.displayClientMessage(Component.translatable("fate_tensura_addon.symbiosis.released", k == null ? Component.literal("?") : k.displayName()).withStyle(ChatFormatting.GRAY), false);
    }

    private static void releaseAll(ServerLevel level, Player p, Vec3 at) {
        ListTag list = bonds(p);
        if (list.isEmpty()) return;
        // Storage is cleared before spawning, so effects are dropped even if some worms fail to
        // load.
        save(p, new ListTag());
        refresh(p);
        // Spreads worms along x: indices 0, 1 and 2 land at offsets -1.5, 0 and +1.5.
        for (int i = 0; i < list.size(); i++)
            letOut(level, list.getCompound(i), at.add((i - 1) * 1.5D, 0, 0));
    }

    private static void letOut(ServerLevel level, CompoundTag entry, Vec3 at) {
        // The callback places every loaded entity, passengers included, at the spot with pitch
        // reset to 0.
        Entity worm = EntityType.loadEntityRecursive(entry.getCompound("Entity"), level, e -> {
            e.moveTo(at.x, at.y, at.z, e.getYRot(), 0);
            return e;
        });
        // A failed load spawns nothing, but the particles and sound below still play.
        if (worm != null) level.addFreshEntity(worm);
        level.sendParticles(ParticleTypes.SQUID_INK, at.x, at.y + 1, at.z, 40, 0.6, 0.6, 0.6, 0.05);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.2f, 0.5f);
    }

    /* ─── Re-derive every symbiosis effect ───────────────────────────── */

    private static void refresh(Player p) {
        // Strips all four symbiosis ids from each of the four attributes first, so a removed giant
        // worm leaves no bonus behind.
        for (Holder<Attribute> a : List.of(Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS, Attributes.KNOCKBACK_RESISTANCE, Attributes.MAX_HEALTH)) {
            AttributeInstance inst = p.getAttribute(a);
            if (inst == null) continue;
            for (ResourceLocation id : List.of(ARMOR, TOUGHNESS, KNOCKBACK, HEALTH)) inst.removeModifier(id);
        }
        // has is a yes/no check, so a second giant worm adds no further bonus.
        if (has(p, BugKind.GIANT_WORM)) {
            add(p.getAttribute(Attributes.ARMOR), ARMOR, 10, AttributeModifier.Operation.ADD_VALUE);
            add(p.getAttribute(Attributes.ARMOR_TOUGHNESS), TOUGHNESS, 4, AttributeModifier.Operation.ADD_VALUE);
            add(p.getAttribute(Attributes.KNOCKBACK_RESISTANCE), KNOCKBACK, 0.6, AttributeModifier.Operation.ADD_VALUE);
            // ADD_MULTIPLIED_BASE scales the base value: a base of 20 health gains 6, for 26.
            add(p.getAttribute(Attributes.MAX_HEALTH), HEALTH, 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        }
        // When the bonus is removed, health above the new maximum is clamped down.
        if (p.getHealth() > p.getMaxHealth()) p.setHealth(p.getMaxHealth());
        sync(p, -1);
    }

    private static void add(AttributeInstance inst, ResourceLocation id, double amount, AttributeModifier.Operation op) {
        // Skips attributes the entity lacks and ids already present.
        if (inst != null && !inst.hasModifier(id)) inst.addPermanentModifier(new AttributeModifier(id, amount, op));
    }

    /* ─── Render sync ────────────────────────────────────────────────── */

    private static void sync(Player p, int slash) {
        // A slash of -1 means no scythe swung; otherwise it is the index of the scythe that
        // struck, sent to the player and all trackers.
        if (p instanceof ServerPlayer sp)
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, new SymbiosisPayload(p.getId(), scythes(p), slash));
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only the player who starts tracking gets the packet, and only when the target has
        // scythes to draw.
        if (event.getTarget() instanceof Player target && event.getEntity() instanceof ServerPlayer player && scythes(target) > 0)
            PacketDistributor.sendToPlayer(player, new SymbiosisPayload(target.getId(), scythes(target), -1));
    }

    @SubscribeEvent public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (scythes(event.getEntity()) > 0) sync(event.getEntity(), -1);
    }

    @SubscribeEvent public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Sent even with zero scythes, so clients clear a stale count after respawn.
        sync(event.getEntity(), -1);
    }

    /* ─── The ticking organs ─────────────────────────────────────────── */

    private static boolean foe(Player owner, LivingEntity e) {
        // Excludes the owner, dead entities and allies, then the owner's own bugs and owned pets
        // below.
        if (e == owner || !e.isAlive() || owner.isAlliedTo(e)) return false;
        if (e instanceof MatouBugEntity bug && owner.getUUID().equals(bug.getOwnerUUID())) return false;
        return !(e instanceof OwnableEntity o && owner.getUUID().equals(o.getOwnerUUID()));
    }

    /** Scythes strike only at what targets or fought the magus, or at hostile monsters. */
    private static boolean threat(Player owner, LivingEntity e) {
        if (!foe(owner, e)) return false;
        // Mobs aiming at the magus, or whichever entity last hurt or was hurt by the magus,
        // qualify even when not monsters.
        if (e instanceof Mob mob && mob.getTarget() == owner) return true;
        if (e == owner.getLastHurtByMob() || e == owner.getLastHurtMob()) return true;
        return e instanceof Enemy;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Effects run only on the server side.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        Player player = event.getEntity();
        List<BugKind> kinds = kinds(player);
        if (kinds.isEmpty()) return;

        // Scythe i fires when tickCount plus i*20/scythes is a multiple of 20; with three scythes
        // the offsets are 0, 6 and 13, so each strikes once a second but on different ticks.
        int scythes = (int) kinds.stream().filter(k -> k == BugKind.BLADE_ABERRATION).count();
        for (int i = 0; i < scythes; i++)
            if ((player.tickCount + i * SCYTHE_TICKS / Math.max(1, scythes)) % SCYTHE_TICKS == 0)
                scythe(level, player, i);

        // One brood attempt every 60 ticks.
        if (kinds.contains(BugKind.HIVE_WORM) && player.tickCount % 60 == 0) brood(level, player);
    }

    private static void scythe(ServerLevel level, Player owner, int index) {
        // Picks the single nearest threat in the reach box; several scythes may pick the same
        // target.
        LivingEntity prey = level.getEntitiesOfClass(LivingEntity.class, owner.getBoundingBox().inflate(SCYTHE_REACH), e -> threat(owner, e))
                .stream().min(Comparator.comparingDouble(owner::distanceToSqr)).orElse(null);
        if (prey == null) return;
        // With the base player attack damage of 1, a strike deals 6 + 0.6 = 6.6.
        float damage = 6.0F + (float) owner.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.6F;
        prey.hurt(owner.damageSources().playerAttack(owner), damage);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, prey.getX(), prey.getY(0.6), prey.getZ(), 1, 0, 0, 0, 0);
        level.playSound(null, prey.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.8f, 0.7f);
        // The scythe index lets clients animate the blade that struck.
        sync(owner, index);
    }

    private static void brood(ServerLevel level, Player owner) {
        List<UUID> mine = BROOD.computeIfAbsent(owner.getUUID(), k -> new ArrayList<>());
        // Drops ids whose entity is no longer a living wasp in this level, freeing slots in the
        // cap of four.
        mine.removeIf(id -> {
            Entity e = level.getEntity(id);
            return !(e instanceof WaspWormEntity w) || !w.isAlive();
        });

        // Prefers whoever hurt the magus within the last 200 ticks, otherwise whoever the magus
        // hurt within that window.
        LivingEntity foe = owner.getLastHurtByMob() != null && owner.tickCount - owner.getLastHurtByMobTimestamp() < 200 ? owner.getLastHurtByMob()
                : owner.getLastHurtMob() != null && owner.tickCount - owner.getLastHurtMobTimestamp() < 200 ? owner.getLastHurtMob() : null;
        // No wasp without a current foe, or once four tracked wasps exist.
        if (foe == null || !foe(owner, foe) || mine.size() >= 4) return;

        WaspWormEntity wasp = AllEntities.WASP_WORM.get().create(level);
        // create can return null, in which case nothing is spawned or tracked.
        if (wasp == null) return;
        wasp.moveTo(owner.getX(), owner.getY(0.7), owner.getZ(), owner.getYRot(), 0);
        wasp.setOwnerUUID(owner.getUUID());
        wasp.setTame(true, false);
        // The new wasp is set against the chosen foe right away.
        wasp.setTarget(foe);
        level.addFreshEntity(wasp);
        mine.add(wasp.getUUID());
        level.playSound(null, owner.blockPosition(), SoundEvents.BEEHIVE_EXIT, SoundSource.PLAYERS, 0.8f, 0.9f);
    }

    /** The giant worm's weight: a heavy fall is softened and strikes whoever stands nearby. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player) || !(player.level() instanceof ServerLevel level)) return;
        // Falls under three blocks pass through untouched.
        if (!has(player, BugKind.GIANT_WORM) || event.getDistance() < 3) return;

        // A six-block fall deals 4 + 6 × 1.5 = 13 to each foe.
        float damage = 4.0F + event.getDistance() * 1.5F;
        // Hits foes within 4 blocks horizontally and 1 block vertically of the player's box.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(4, 1, 4), e -> foe(player, e))) {
            e.hurt(player.damageSources().playerAttack(player), damage);
            Vec3 away = e.position().subtract(player.position()).multiply(1, 0, 1);
            // Pushes horizontally away with 0.9 plus 0.4 upward; an entity at the player's exact
            // spot has no direction and gets no push.
            if (away.lengthSqr() > 1.0E-4) e.setDeltaMovement(e.getDeltaMovement().add(away.normalize().scale(0.9)).add(0, 0.4, 0));
            // Flags the changed velocity so it is sent to clients.
            e.hurtMarked = true;
        }
        level.sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY(), player.getZ(), 2, 1, 0.1, 1, 0);
        level.playSound(null, player.blockPosition(), SoundEvents.RAVAGER_STEP, SoundSource.PLAYERS, 1.6f, 0.6f);
        // The magus then takes 40% of the fall damage otherwise due.
        event.setDamageMultiplier(event.getDamageMultiplier() * 0.4F);
    }

    /** On death, unless the swarm body saves the magus, every bonded worm is released. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMagusDeath(LivingDeathEvent event) {
        // HIGHEST priority runs this before onKill, which is at LOW.
        if (event.isCanceled() || !(event.getEntity() instanceof Player player) || !(player.level() instanceof ServerLevel level)) return;
        // When saveFromDeath returns true, the worms stay bonded.
        if (SwarmBodySkill.saveFromDeath(event)) return;
        // Worms are set free around the death position.
        releaseAll(level, player, player.position());
    }

    /* ─── The raised ─────────────────────────────────────────────────── */

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onKill(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Skips deaths another handler already cancelled.
        if (event.isCanceled() || !(dead.level() instanceof ServerLevel level)) return;

        Entity by = event.getSource().getEntity();
        // Only a player holding a necro worm who is the source entity of the killing damage may
        // raise, and only what NecroWorm.canRaise accepts.
        if (!(by instanceof Player killer) || !has(killer, BugKind.NECRO_WORM) || !NecroWorm.canRaise(dead)) return;

        long now = level.getGameTime();
        Long last = RAISED_AT.get(killer.getUUID());
        // A raise at game time 1000 blocks the next until 1200.
        if (last != null && now - last < 200) return;
        // The time is recorded before raising, so the cooldown holds even if rise does nothing.
        RAISED_AT.put(killer.getUUID(), now);

        // Cancelling stops the death, and the victim is handed to NecroWorm.rise with the killer's
        // UUID.
        event.setCanceled(true);
        NecroWorm.rise(level, dead, killer.getUUID());
    }
}
