package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.takeda.CrimsonFlameSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.takeda.ShieldlessSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.takeda.TigerOfKaiSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo.FoxWeddingSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.takeda.FurinkazanSkill;
import org.cyvitix.fate_tensura_addon.entity.servant.TakedaServantEntity;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.territory.TakedaTerritories;

/**
 * Takeda's server-side battle mechanics:
 *
 * <ul>
 *   <li><b>Banner of Kai</b>: about once a second the Territory Creation boost is granted
 *       server-side to its owner and to every ally standing inside the territory. The boost is kept
 *       in a map here rather than stored on an entity. Allies show a transient
 *       {@link AllEffects#BANNER_OF_KAI} marker while boosted, and elemental magic from a boosted
 *       attacker deals multiplied damage.</li>
 *   <li><b>Crimson Flame</b>: per-tick upkeep and particles, and retaliation against attackers.</li>
 *   <li><b>Tiger of Kai</b> and <b>Shieldless</b> hooks.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class TakedaEvents {

    private TakedaEvents() {
    }

    // ---- Banner of Kai boost grants ---------------------------------------------------------

    /** Holders (owner + boosted allies) mapped to their current Territory Creation boost. */
    private static volatile Map<UUID, Float> boosted = Map.of();

    /** The current Territory Creation boost multiplier for {@code entity} (1.0 when not boosted). */
    public static float boost(final Entity entity) {
        // A null entity, such as a source with no attacker, counts as unboosted.
        return entity == null ? 1F : boosted.getOrDefault(entity.getUUID(), 1F);
    }

    /** Damage types counted as elemental: the four elemental magics plus their breath and blade variants. */
    private static final List<ResourceKey<DamageType>> ELEMENTAL = List.of(
            TensuraDamageTypes.FIRE_ELEMENTAL, TensuraDamageTypes.WATER_ELEMENTAL, TensuraDamageTypes.WIND_ELEMENTAL, TensuraDamageTypes.EARTH_ELEMENTAL,
            TensuraDamageTypes.FLAME_BREATH, TensuraDamageTypes.WATER_BLADE, TensuraDamageTypes.WATER_BREATH, TensuraDamageTypes.WIND_BREATH);

    /** Whether {@code source} is an elemental attack (fire/water/wind/earth). Matches by damage type, or
     *  by the package of the Tensura magic skill that dealt it. Magecraft damage never matches here. */
    public static boolean elemental(final DamageSource source) {
        // The cast is unconditional, so every source passed in must be a TensuraDamageSource or
        // this throws ClassCastException.
        final ManasSkillInstance ability = ((TensuraDamageSource) source).tensura$getAbilityInstance();
        // This check runs before the damage-type list, so Magecraft damage is rejected even when
        // its type is one of ELEMENTAL.
        if (ability != null && ability.getSkill() instanceof Magecraft) {
            // Magecraft damage is never counted as elemental by its source.
            return false;
        }
        for (final ResourceKey<DamageType> key : ELEMENTAL) {
            if (source.is(key)) {
                return true;
            }
        }
        // Otherwise, a Tensura elemental-magic skill (fire/water/wind/earth) identified by its package.
        if (ability == null) {
            return false;
        }
        final String pkg = ability.getSkill().getClass().getPackageName();
        // Only the last package segment counts: a skill in a deeper subpackage such as
        // "...magic.fire.x" does not match.
        return pkg.startsWith("io.github.manasmods.tensura.ability.magic")
                && (pkg.endsWith(".fire") || pkg.endsWith(".water") || pkg.endsWith(".wind") || pkg.endsWith(".earth"));
    }

    /** Whether {@code magecraft} has any elemental field (fire/water/wind/earth). */
    public static boolean elemental(final Magecraft magecraft) {
        for (final MagecraftField type : magecraft.types()) {
            if (type == MagecraftField.FIRE || type == MagecraftField.WATER
                    || type == MagecraftField.WIND || type == MagecraftField.EARTH) {
                return true;
            }
        }
        return false;
    }

    /** Resolves a Takeda UUID to its owner — an online player, else a spawned Takeda servant. */
    public static LivingEntity owner(final MinecraftServer server, final UUID uuid) {
        // An online player always takes precedence over a servant with the same UUID.
        LivingEntity player = server.getPlayerList().getPlayer(uuid);
        if (player != null) {
            return player;
        }
        for (final ServerLevel level : server.getAllLevels()) {
            // Every loaded level is scanned, and the first servant with this UUID wins.
            if (level.getEntity(uuid) instanceof TakedaServantEntity npc) {
                return npc;
            }
        }
        return null;
    }

    /**
     * Advances Furinkazan every server tick, and once a second recomputes the Banner of Kai boosts for
     * every territory and draws the territory border for owners standing inside it.
     */
    @SubscribeEvent
    public static void onServerTick(final ServerTickEvent.Post event) {
        final MinecraftServer server = event.getServer();
        // Furinkazan runs every tick; the rest of the loop is the 1 Hz pass below.
        for (final ServerLevel level : server.getAllLevels()) {
            FurinkazanSkill.tick(level);
        }
        // Everything below runs once every 20 ticks, so at most 20 ticks pass between boost
        // refreshes.
        if (server.getTickCount() % 20 != 0) {
            return;
        }
        // Authoritative Banner of Kai grant, once a second.
        final Map<UUID, Float> next = new HashMap<>();
        // Territories for all dimensions are read from the overworld's data, and each one is then
        // matched to its own dimension.
        for (final Map.Entry<UUID, TakedaTerritories.Territory> e : TakedaTerritories.get(server.overworld()).all().entrySet()) {
            final TakedaTerritories.Territory t = e.getValue();
            final ServerLevel level = server.getLevel(t.dimension());
            final LivingEntity owner = owner(server, e.getKey());
            // An offline player, an unloaded servant, or an owner in another dimension grants
            // nothing this second, not even to allies who are still inside.
            if (level == null || owner == null || owner.level() != level) {
                continue;
            }
            final ManasSkillInstance skill = SkillAPI.getSkillsFrom(owner)
                    .getSkill(PersonalFateSkill.TAKEDA_TERRITORY_CREATION.get()).orElse(null);
            if (skill == null) {
                continue;
            }
            final float boost = skill.isMastered(owner) ? 1.4F : 1.25F;
            final int r = 1; // the 3x3 container
            // The box spans three chunks per axis over the full build height. For cx = 5 it runs
            // from x = 64 to x = 112.
            final AABB box = new AABB((t.cx() - r) * 16, level.getMinBuildHeight(), (t.cz() - r) * 16,
                    (t.cx() + r + 1) * 16, level.getMaxBuildHeight(), (t.cz() + r + 1) * 16);
            for (final LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAlive)) {
                if (living == owner || FoxWeddingSkill.allyLike(owner, living)) {
                    // An entity inside several territories keeps the largest boost instead of
                    // stacking them: 1.25 and 1.4 give 1.4, not 1.75.
                    next.merge(living.getUUID(), boost, Math::max);
                    // Show a transient "Banner of Kai" marker on boosted allies (not the owner); the boost
                    // itself is re-granted from this map each second and never stored on anyone.
                    if (living != owner) {
                        // The 60-tick marker is refreshed every 20 ticks, so it lasts up to about
                        // two seconds after the ally leaves. It is ambient, without particles, but
                        // shows an icon.
                        living.addEffect(new MobEffectInstance(AllEffects.BANNER_OF_KAI, 60, 0, true, false, true));
                    }
                }
            }
            // Show the territory's edge to its owner while they're inside it.
            if (owner instanceof ServerPlayer player && t.contains(level, player.blockPosition())) {
                border(level, player, t);
            }
        }
        // Readers on other threads see either the whole previous map or the whole new one, never a
        // half-built one. Because the map is rebuilt from scratch each second, anyone who leaves a
        // territory or loses the skill drops back to 1.0 within at most 20 ticks.
        boosted = next; // fresh map, swapped in whole
    }

    /** Renders the territory's edge: a wall of particles around the 3×3-chunk container at the player's
     *  height, only near the player. Sent to {@code player} only. */
    private static void border(final ServerLevel level, final ServerPlayer player, final TakedaTerritories.Territory t) {
        final int r = 1; // the 3x3-chunk container
        final double minX = (t.cx() - r) * 16, maxX = (t.cx() + r + 1) * 16;
        final double minZ = (t.cz() - r) * 16, maxZ = (t.cz() + r + 1) * 16;
        final double baseY = player.getY() + 0.5; // hug the player's level
        final double spacing = 2D;
        final double range = 24D; // only draw the stretches close to the player
        // 48 is the container width, so each side gets 25 points from s = 0 to s = 48. Corner
        // points are drawn twice.
        for (double s = 0; s <= 48D; s += spacing) {
            for (final double[] p : new double[][]{{minX + s, minZ}, {minX + s, maxZ}, {minX, minZ + s}, {maxX, minZ + s}}) {
                // This is a per-axis check, so the drawn area is a 48×48 square around the player,
                // not a circle.
                if (Math.abs(p[0] - player.getX()) > range || Math.abs(p[1] - player.getZ()) > range) {
                    continue; // too far — skip
                }
                level.sendParticles(player, AllParticles.KAI_BORDER.get(), false,
                        p[0], baseY, p[1], 1, 0D, 0.6D, 0D, 0D);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;
        tick(event.getEntity(), true);
    }

    /** Crimson Flame upkeep for {@code entity}: particles every 4 ticks, and the per-second tick
     *  (with {@code drain} passed through) every 20 ticks. */
    public static void tick(final LivingEntity entity, final boolean drain) {
        // At multiples of 20 both branches run in the same tick, particles first.
        if (entity.tickCount % 4 == 0) {
            CrimsonFlameSkill.particles(entity);
        }
        if (entity.tickCount % 20 == 0) {
            CrimsonFlameSkill.tick(entity, drain);
        }
    }

    /** Tiger of Kai: once a second, server-side, hastens living entities under {@link AllEffects#TIGER_OF_KAI}. */
    @SubscribeEvent
    public static void onEntityTick(final EntityTickEvent.Post event) {
        // The cheap tick-count test comes first, so most ticks return before the type check and
        // the effect lookup.
        if (event.getEntity().tickCount % 20 != 0 || !(event.getEntity() instanceof LivingEntity living)
                || living.level().isClientSide() || !living.hasEffect(AllEffects.TIGER_OF_KAI)) return;
        TigerOfKaiSkill.hasten(living);
    }

    @SubscribeEvent
    public static void onDamaged(final LivingDamageEvent.Post event) {
        // Crimson Flame retaliation against a living attacker, only when the hit actually dealt damage.
        if (event.getNewDamage() <= 0) return;
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        // Retaliation runs server-side only. The damage and attacker checks above run on both
        // sides.
        if (!event.getEntity().level().isClientSide()) {
            CrimsonFlameSkill.retaliate(event.getEntity(), attacker, event.getNewDamage());
        }
    }

    // ---- Shieldless parry and elemental boost -----------------------------------------------

    @SubscribeEvent
    public static void onIncomingDamage(final LivingIncomingDamageEvent event) {
        // A Shieldless block cancels the hit entirely, still retaliating with Crimson Flame.
        if (!event.getEntity().level().isClientSide()
                && ShieldlessSkill.block(event.getEntity(), event.getSource())) {
            if (event.getSource().getEntity() instanceof LivingEntity attacker) {
                CrimsonFlameSkill.retaliate(event.getEntity(), attacker, event.getAmount());
            }
            // The hit is retaliated at its full pre-cancel amount. The return then skips the boost
            // below, so a blocked hit is never multiplied.
            event.setCanceled(true);
            return;
        }
        // Elemental Tensura magic from a Banner of Kai holder is multiplied by their boost.
        if (!TensuraDamageHelper.isTensuraMagic(event.getSource()) || !elemental(event.getSource())) return;
        // The boost is looked up on the entity credited with the hit. With no such entity it is
        // 1.0 and the amount is left unchanged. Example: 10 damage from a mastered holder becomes
        // 14.
        final float boost = boost(event.getSource().getEntity());
        if (boost > 1F) event.setAmount(event.getAmount() * boost);
    }
}
