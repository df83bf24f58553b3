package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.List;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.babbage.DimensionOfSteamSkill;
import org.cyvitix.fate_tensura_addon.item.steam.ArmorPlatingItem;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Babbage's steam abilities: Mechanised Armor (armor is shed, attribute
 * modifiers and plating apply instead), the Steam Reactor bonus, the Dimension
 * of Steam restrictions and Helter Skelter production, and the Steam Chainsaw
 * tree felling.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public class BabbageEvents {

    private BabbageEvents() {}

    private static final ResourceLocation ARMOR_ID    = id("mechanised_armor");
    private static final ResourceLocation REACTOR_ID  = id("steam_reactor");
    private static final ResourceLocation FACTORY_ID  = id("steam_factory");

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Everything below runs on the server only. The client sees its effects through attribute,
        // ability and particle sync.
        if (!(player.level() instanceof ServerLevel level)) return;
        SkillStorage skills = SkillAPI.getSkillsFrom(player);

        // ── Mechanised Armor: shed the armor, become the boilers ──────────
        boolean armored = skills.getSkill(PersonalFateSkill.MECHANISED_ARMOR.get()).isPresent();
        // This runs every tick, so any armor piece equipped while the skill is owned is stripped
        // by the next tick.
        if (armored) shedArmor(player);

        // ── Steam Factory: inside the steam marble there is no sprinting,
        //    and no flying outside creative ─────────────────────────────────
        boolean factory = DimensionOfSteamSkill.steamMarble(player) != null;
        // The sprint and flight locks run every tick rather than in the once-per-second block, so
        // a player can't sprint or fly between checks.
        if (factory) {
            player.setSprinting(false);
            if (player.getAbilities().flying && !player.isCreative()) {
                player.getAbilities().flying = false;
                // The ability change must be sent to the client, or it keeps flying locally.
                player.onUpdateAbilities();
            }
        }

        // Any tick not divisible by 20 returns here. Everything after this check runs on ticks 0,
        // 20, 40, and so on.
        if (player.tickCount % 20 != 0) {
            // cheap Mechanised particle trickle every 10 ticks
            if (skills.getSkill(PersonalFateSkill.MECHANISED_ARMOR.get()).isPresent()) {
                if (player.tickCount % 10 == 0) {
                    // With pitch 0 this is the horizontal facing. Subtracting 0.4 of it puts the
                    // smoke just behind the head.
                    Vec3 back = Vec3.directionFromRotation(0, player.getYRot());
                    level.sendParticles(net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                            player.getX() - back.x * 0.4, player.getY() + player.getBbHeight() + 0.1,
                            player.getZ() - back.z * 0.4, 1, 0.15, 0.0, 0.15, 0.01);
                }
            }
            return;
        }

        // ── Once per second from here ─────────────────────────────────────
        boolean hasMech = skills.getSkill(PersonalFateSkill.MECHANISED_ARMOR.get()).isPresent();

        // Mechanised Armor: +50% max health, +30% attack damage, -20% movement speed.
        modifiers(player, ARMOR_ID, hasMech, Map.of(
                Attributes.MAX_HEALTH,     0.5,
                Attributes.ATTACK_DAMAGE,  0.3,
                Attributes.MOVEMENT_SPEED, -0.2));

        // Plating adds flat armor, toughness and knockback resistance by tier
        // while Mechanised Armor is owned.
        int plateTier = hasMech ? ArmorPlatingItem.tierOf(player) : 0;
        // When Mechanised Armor is not owned, tier 0 is used. Its values are expected to be 0,
        // which removes the plating. tierOf must stay within the bounds of these arrays.
        plating(player, Attributes.ARMOR, ArmorPlatingItem.ARMOR[plateTier]);
        plating(player, Attributes.ARMOR_TOUGHNESS, ArmorPlatingItem.TOUGHNESS[plateTier]);
        plating(player, Attributes.KNOCKBACK_RESISTANCE, ArmorPlatingItem.KNOCKBACK[plateTier]);

        // Carrying a Steam Reactor (main inventory or offhand): +30% magicule
        // regeneration and +10% attack damage.
        modifiers(player, REACTOR_ID, carries(player, Fate_tensura_addon.STEAM_REACTOR.get()), Map.of(
                TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, 0.3,
                Attributes.ATTACK_DAMAGE, 0.1));

        // Dimension of Steam: -40% speed, no jumping and double scale while
        // inside the steam marble.
        modifiers(player, FACTORY_ID, factory, Map.of(
                Attributes.MOVEMENT_SPEED, -0.4,
                Attributes.JUMP_STRENGTH, -1.0,
                Attributes.SCALE, 1.0));

        // Tick Overload (or Steam Engine Output Increase) once per second when owned.
        skills.getSkill(PersonalFateSkill.OVERLOAD.get())
                .or(() -> skills.getSkill(PersonalFateSkill.STEAM_ENGINE_OUTPUT_INCREASE.get()))
                .ifPresent(inst -> {
                    // Overload takes priority. Steam Engine Output Increase is only ticked when
                    // Overload is absent, and only if its skill is an OverloadSkill.
                    var sk = inst.getSkill();
                    if (sk instanceof org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.babbage.OverloadSkill o)
                        o.tick(inst, player, level);
                });

        // DIMENSION OF STEAM tick: steam cloud + the periodic Helter-Skelter
        // conjuration (Bronze, or Silver when mastered), capped at 8 nearby.
        if (factory) {
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD, player.getX(),
                    player.getY() + 1.0, player.getZ(), 12, 6.0, 2.0, 6.0, 0.02);
            // This check is inside the 20-tick gate, so production is attempted every 80 ticks, or
            // every 4 seconds.
            if (player.tickCount % 80 == 0) produceHelterSkelter(player, level);
        }
    }

    /** Forcibly remove every armor piece and put it in the player's inventory, dropping it if full. */
    private static void shedArmor(Player player) {
        // Only the four armor slots are cleared. The hands and offhand are left alone.
        for (net.minecraft.world.entity.EquipmentSlot slot : new net.minecraft.world.entity.EquipmentSlot[]{
                net.minecraft.world.entity.EquipmentSlot.HEAD,
                net.minecraft.world.entity.EquipmentSlot.CHEST,
                net.minecraft.world.entity.EquipmentSlot.LEGS,
                net.minecraft.world.entity.EquipmentSlot.FEET}) {
            ItemStack piece = player.getItemBySlot(slot);
            if (piece.isEmpty()) continue;
            // The slot is emptied before the inventory insert, so the stack is never held in two
            // places.
            player.setItemSlot(slot, ItemStack.EMPTY);
            if (!player.getInventory().add(piece)) player.drop(piece, false);
        }
    }

    /**
     * One id per source means addOrUpdateTransientModifier replaces the previous tier's value
     * instead of stacking it.
     */
    private static final ResourceLocation PLATING_ID = id("mechanised_plating");

    /** Set (or clear, when tier 0 contributes nothing) the armor-plating flat boost. */
    private static void plating(Player p, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr, double value) {
        AttributeInstance a = p.getAttribute(attr);
        if (a == null) return;
        // A value of zero or less clears the modifier, so tier 0 leaves nothing on the attribute.
        if (value <= 0) a.removeModifier(PLATING_ID);
        else a.addOrUpdateTransientModifier(new AttributeModifier(PLATING_ID, value,
                AttributeModifier.Operation.ADD_VALUE));
    }

    private static boolean carries(Player p, net.minecraft.world.item.Item item) {
        var inv = p.getInventory();
        // Armor slots are not searched, only the main inventory and the offhand.
        for (NonNullList<ItemStack> list : List.of(inv.items, inv.offhand))
            for (ItemStack s : list) if (s.is(item)) return true;
        return false;
    }

    /** One Helter Skelter materialised on the ground around the steam marble's centre (or the player). */
    private static void produceHelterSkelter(Player player, ServerLevel level) {
        boolean silver = SkillAPI.getSkillsFrom(player)
                .getSkill(org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill.DIMENSION_OF_STEAM.get())
                .map(s -> s.isMastered(player)).orElse(false);

        // a ring around the steam marble's center if we're standing in it,
        // else around the player
        var marble = DimensionOfSteamSkill.steamMarble(player);
        net.minecraft.core.BlockPos center = (marble != null)
                ? org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble.slotCenter(marble.slot)
                : player.blockPosition();
        // The cap counts marble-tagged Helter Skelters owned by this player within the spawn ring
        // around the center (56 blocks plus rounding), over the full world height.
        if (level.getEntitiesOfClass(org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity.class,
                new net.minecraft.world.phys.AABB(center).inflate(57, level.getHeight(), 57),
                e -> e.getPersistentData().getBoolean("fate_steam_marble")
                        && e.isOwnedBy(player)).size() >= 8) return;
        double ang = player.getRandom().nextDouble() * Math.PI * 2;
        // The radius runs from 8 to 56 blocks. The (int) cast truncates toward zero, which for
        // negative coordinates rounds up.
        double dist = 8 + player.getRandom().nextDouble() * 48;
        int x = (int) (center.getX() + Math.cos(ang) * dist);
        int z = (int) (center.getZ() + Math.sin(ang) * dist);
        // Y is the top motion-blocking surface ignoring leaves, so the spawn lands on the ground,
        // not in the canopy.
        net.minecraft.core.BlockPos spot = new net.minecraft.core.BlockPos(x,
                level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        var hs = org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.HELTER_SKELTER.get()
                .create(level, null, spot, net.minecraft.world.entity.MobSpawnType.MOB_SUMMONED, false, false);
        // create may return null, in which case nothing is spawned.
        if (hs == null) return;
        hs.setGrade(silver
                ? org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity.Grade.SILVER
                : org.cyvitix.fate_tensura_addon.entity.HelterSkelterEntity.Grade.BRONZE);
        hs.bindTo(player);
        // This tag is what the cap query above counts. It is set before the entity is added.
        hs.getPersistentData().putBoolean("fate_steam_marble", true);
        level.addFreshEntity(hs);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD, hs.getX(), hs.getY(0.5),
                hs.getZ(), 20, 0.5, 0.8, 0.5, 0.05);
    }

    @SubscribeEvent
    public static void onLevelTick(net.neoforged.neoforge.event.tick.LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Missiles advance once per level tick, even when no player ticks.
            DimensionOfSteamSkill.tickMissiles(level);
        }
    }

    /** Set / clear a transient add-multiplied-total modifier on each attribute. */
    private static void modifiers(Player p, ResourceLocation id, boolean on,
                                  Map<net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute>, Double> m) {
        for (Map.Entry<net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute>, Double> e : m.entrySet()) {
            AttributeInstance a = p.getAttribute(e.getKey());
            if (a == null) continue;
            // ADD_MULTIPLIED_TOTAL multiplies the final value by (1 + amount). For example, 0.5
            // turns 20 max health into 30, -1.0 makes jump strength 0, and 1.0 doubles scale.
            // Different ids on one attribute multiply together: attack damage with armor and
            // reactor is ×1.3 × 1.1 = ×1.43, and speed with armor and factory is ×0.8 × 0.6 =
            // ×0.48.
            if (on) a.addOrUpdateTransientModifier(new AttributeModifier(id, e.getValue(),
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            else a.removeModifier(id);
        }
    }

    /** Structural saw: cutting up a log fells the whole attached tree. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        // Tree felling only happens on the server.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(player.getMainHandItem().getItem() instanceof org.cyvitix.fate_tensura_addon.item.steam.SteamChainsawItem)) return;
        if (!event.getState().is(net.minecraft.tags.BlockTags.LOGS)) return;
        if (player.isShiftKeyDown()) return; // sneak = single-block cut
        // flood-fill the connected log mass (cap it — no infinite mega-trees)
        java.util.Set<net.minecraft.core.BlockPos> seen = new java.util.HashSet<>();
        java.util.ArrayDeque<net.minecraft.core.BlockPos> todo = new java.util.ArrayDeque<>();
        // The broken log is marked as seen first, so the fill never tries to destroy it. The event
        // itself breaks it.
        todo.add(event.getPos()); seen.add(event.getPos());
        // The cap is checked only between polled blocks. One block can add up to 17 more, so up to
        // 112 logs can fall.
        int felled = 0, cap = 96;
        while (!todo.isEmpty() && felled < cap) {
            net.minecraft.core.BlockPos cur = todo.poll();
            // dy only covers 0 and 1, so the fill spreads sideways and upward, and logs below the
            // cut stay.
            for (int dx = -1; dx <= 1; dx++) for (int dy = 0; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++) {
                    net.minecraft.core.BlockPos np = cur.offset(dx, dy, dz);
                    // Non-log positions are recorded as well, so each position's block state is
                    // read at most once.
                    if (!seen.add(np)) continue;
                    if (level.getBlockState(np).is(net.minecraft.tags.BlockTags.LOGS)) {
                        // Drops are produced, and the player is credited as the breaker.
                        level.destroyBlock(np, true, player);
                        felled++; todo.add(np);
                    }
                }
        }
        if (felled > 0) level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD,
                player.getX(), player.getY(0.6), player.getZ(), 10, 0.4, 0.3, 0.4, 0.02);
    }

}
