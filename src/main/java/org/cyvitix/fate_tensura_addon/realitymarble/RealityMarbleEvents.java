package org.cyvitix.fate_tensura_addon.realitymarble;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.emiya.UnlimitedBladeWorksSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.vangogh.DeSterrennachtSkill;
import org.cyvitix.fate_tensura_addon.nobukatsu.Billionfold;
import org.cyvitix.fate_tensura_addon.trait.DivinityHelper;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

/**
 * Drive the marble lifecycle and its combat effects:
 * <ul>
 *   <li>owner death, owner leaving the slot, timeout or a close request closes the marble,</li>
 *   <li>entities and players in the dimension that belong to no marble are sent home,</li>
 *   <li>the owner deals bonus damage to divine or mystery targets inside their own arena,</li>
 *   <li>the owner takes reduced damage from divine or mystery attackers and no fire damage
 *       inside their own arena,</li>
 *   <li>in the papiyas themes the owner gets the degradation modifier and a fear aura.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class RealityMarbleEvents {

	/** Flat bonus on top of the hit when the owner strikes a divine or mystery target. */
	private static final float BONUS_DAMAGE = 500.0f;
	/** Damage taken by the owner from a divine or mystery attacker inside the marble. */
	private static final float DAMAGE_TAKEN_MULTIPLIER = 0.4f;

	private static final ResourceLocation DEGRADATION_ID =
			ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "papiyas_degradation");
	/**
	 * The fixed id lets removeDegradation remove the modifier by id alone.
	 */
	private static final AttributeModifier DEGRADATION =
			new AttributeModifier(DEGRADATION_ID, 1.0, AttributeModifier.Operation.ADD_VALUE);

	/** Owners who asked to close their marble early. */
	private static final Set<UUID> closeRequests = new HashSet<>();

	/** Asks for the owner's marble to be closed on the next server tick. */
	public static void requestClose(UUID owner) {
		// The request is consumed by the tick loop when it checks this owner's marble.
		closeRequests.add(owner);
	}

	private RealityMarbleEvents() {
	}

	/**
	 * Non-player living entities that joined the marble dimension; checked on the next
	 * server tick and sent home if no marble holds them.
	 */
	private static final Set<UUID> JOINED = new HashSet<>();

	@SubscribeEvent
	public static void onJoin(EntityJoinLevelEvent event) {
		// Players are not tracked here; the 20-tick sweep in onServerTick handles them.
		if (event.getLevel() instanceof ServerLevel level && level.dimension() == RealityMarble.DIMENSION
				&& event.getEntity() instanceof LivingEntity
				&& !(event.getEntity() instanceof ServerPlayer)) {
			JOINED.add(event.getEntity().getUUID());
		}
	}

	/** After a server start, sweep idle arenas and force every open marble's arena. */
	@SubscribeEvent
	public static void onServerStarted(ServerStartedEvent event) {
		ServerLevel marbleLevel = event.getServer().getLevel(RealityMarble.DIMENSION);
		// Without the pocket dimension there are no arenas to restore.
		if (marbleLevel == null) {
			return;
		}
		RealityMarbleManager manager = RealityMarbleManager.get(event.getServer());
		manager.sweepIdleArenas(marbleLevel);
		for (RealityMarbleManager.Marble marble : manager.all()) {
			RealityMarbleManager.forceArena(marbleLevel, marble.slot, marble.theme, true);
		}
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		MinecraftServer server = event.getServer();
		ServerLevel marbleLevel = server.getLevel(RealityMarble.DIMENSION);
		if (marbleLevel == null) {
			return;
		}
		RealityMarbleManager manager = RealityMarbleManager.get(server);
		// Marble end ticks and the 10- and 20-tick cadences are measured against overworld game
		// time.
		long now = server.overworld().getGameTime();

		manager.endSweeps(marbleLevel, now);

		// Entities that joined the dimension but belong to no marble are sent home.
		if (!JOINED.isEmpty()) {
			// This iterates a copy because each id is removed inside the loop. Removing from the
			// set being iterated would throw ConcurrentModificationException.
			for (UUID id : new ArrayList<>(JOINED)) {
				JOINED.remove(id);
				Entity entity = marbleLevel.getEntity(id);
				// A null result means the entity is no longer in this level; dead entities are
				// left alone.
				if (entity != null && entity.isAlive() && !manager.holdsEntity(entity)) {
					LoggerFactory.getLogger("fate_tensura_addon").info(
							"Reality marble: {} was stranded in slot {}, sending it home",
							entity, RealityMarble.slotAt(entity.getX()));
					manager.rescueEntity(server, entity);
				}
			}
		}

		for (RealityMarbleManager.Marble marble : manager.all()) {
			LivingEntity owner = findOwner(server, marbleLevel, marble);
			// A null owner counts as gone, so owner is non-null for the rest of this iteration.
			// The owner is also gone once they leave the dimension or cross into another slot's X
			// range.
			boolean ownerGone = owner == null || !owner.isAlive() || owner.level() != marbleLevel
					|| RealityMarble.slotAt(owner.getX()) != marble.slot;

			boolean closeRequested = closeRequests.remove(marble.owner);
			if (now >= marble.endTick || ownerGone || closeRequested) {
				// The owner may be null here, and the onClose hooks can receive that null.
				if (owner != null) {
					removeDegradation(owner);
				}
				if (RealityMarble.THEME_STARRY.equals(marble.theme)) {
					DeSterrennachtSkill.onClose(server, marble, owner);
				}
				if (RealityMarble.THEME_UBW.equals(marble.theme)) {
					UnlimitedBladeWorksSkill.onClose(server, marble, owner);
				}
				if (RealityMarble.THEME_BILLIONFOLD.equals(marble.theme)) {
					Billionfold.onClose(server, marble);
				}
				manager.close(server, marble);
				continue;
			}
			// 10 ticks is twice a second at 20 ticks per second.
			if (now % 10L == 0L) {
				// Pull entities back inside the arena edge twice a second.
				enforceEdge(marbleLevel, marble);
			}
			if (RealityMarble.THEME_STARRY.equals(marble.theme)) {
				DeSterrennachtSkill.tick(marbleLevel, marble, owner, now);
			}
			if (RealityMarble.THEME_UBW.equals(marble.theme)) {
				UnlimitedBladeWorksSkill.tick(marbleLevel, marble, owner, now);
			}
			if (RealityMarble.THEME_BILLIONFOLD.equals(marble.theme)) {
				Billionfold.tick(marbleLevel, marble, owner, now);
			}
			if (!RealityMarble.THEME_PAPIYAS.equals(marble.theme)
					&& !RealityMarble.THEME_BILLIONFOLD.equals(marble.theme)) {
				continue;
			}
			// Only the papiyas and Billionfold themes reach this point. The modifier is transient,
			// so it is not saved with the entity; reapplying it every tick restores it after a
			// reload, and addOrUpdate keeps it from stacking.
			owner.clearFire();
			AttributeInstance degradation = owner.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION);
			if (degradation != null) {
				degradation.addOrUpdateTransientModifier(DEGRADATION);
			}
			if (now % 20L == 0L) {
				fearAura(marbleLevel, marble, owner);
			}
		}

		// Players left in the dimension outside any marble or Medb's nest rooms (beyond 1024 on Z)
		// are sent home.
		if (now % 20L == 0L) {
			// This iterates a copy so the level's player list can change while players are sent
			// home.
			for (ServerPlayer player : new ArrayList<>(marbleLevel.players())) {
				if (!manager.holds(player) && Math.abs(player.getZ()) <= 1024) {
					LoggerFactory.getLogger("fate_tensura_addon").warn(
							"Reality marble: {} was left behind in slot {}, sending them home",
							player.getGameProfile().getName(), RealityMarble.slotAt(player.getX()));
					manager.rescue(player);
				}
			}
		}
	}

	/** The owner as an online player, or else as a living entity in the marble dimension. */
	@Nullable
	private static LivingEntity findOwner(MinecraftServer server, ServerLevel marbleLevel,
	                                      RealityMarbleManager.Marble marble) {
		ServerPlayer player = server.getPlayerList().getPlayer(marble.owner);
		if (player != null) {
			return player;
		}
		// A non-player owner is found only while it is in the marble dimension.
		return marbleLevel.getEntity(marble.owner) instanceof LivingEntity living ? living : null;
	}

	private static AABB arena(RealityMarbleManager.Marble marble) {
		BlockPos center = RealityMarble.slotCenter(marble.slot);
		int radius = RealityMarble.arenaRadius(marble.theme);
		// The 1-block box is widened 24 past the arena radius so entities that drifted beyond the
		// edge are still found. Vertically it spans about Y -64 to 193.
		return new AABB(center).inflate(radius + 24, 128, radius + 24);
	}

	/**
	 * Entities that drifted past the arena edge or fell below the floor are moved back
	 * inside and placed on the ground.
	 */
	private static void enforceEdge(ServerLevel level, RealityMarbleManager.Marble marble) {
		BlockPos center = RealityMarble.slotCenter(marble.slot);
		// For example, with radius 40 the limit is 38, and an entity at distance 50 is moved to 35
		// along the same direction from the centre. rangeWarp > limit > 0 here, so the division
		// never divides by zero.
		double limit = RealityMarble.arenaRadius(marble.theme) - 2.0;
		for (Entity entity : level.getEntitiesOfClass(Entity.class, arena(marble))) {
			double ox = entity.getX() - (center.getX() + 0.5);
			double oz = entity.getZ() - (center.getZ() + 0.5);
			double rangeWarp = Math.sqrt(ox * ox + oz * oz);
			// The entity stays where it is only if it is within the limit and not below Y 56.
			if (rangeWarp <= limit && entity.getY() >= center.getY() - 8) {
				continue;
			}
			// Past the edge: pull back inside the radius; a fall alone keeps its X and Z.
			double scale = rangeWarp > limit ? (limit - 3.0) / rangeWarp : 1.0;
			double x = center.getX() + 0.5 + ox * scale;
			double z = center.getZ() + 0.5 + oz * scale;
			double groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
					(int) Math.floor(x), (int) Math.floor(z));
			// This is never lower than Y 65, even where the heightmap finds no ground.
			entity.teleportTo(x, Math.max(groundY, center.getY() + 1.0), z);
			// Velocity and fall distance are cleared so the teleport does not keep the drift or
			// cause fall damage on landing.
			entity.setDeltaMovement(Vec3.ZERO);
			entity.fallDistance = 0.0f;
		}
	}

	/** Entities with divinity or the mystery trait inside the arena are frightened, scaled to their strength. */
	private static void fearAura(ServerLevel level, RealityMarbleManager.Marble marble,
	                             LivingEntity owner) {
		for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, arena(marble),
				e -> e != owner && e.isAlive())) {
			int amplifier = fearAmplifier(target);
			if (amplifier < 0) {
				continue;
			}
			// The effect lasts 60 ticks, which is three seconds. The aura runs every 20 ticks, so
			// the fear stays on while the target remains in the arena.
			target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR),
					60, amplifier), owner);
			level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, target.getX(), target.getY(0.6),
					target.getZ(), 4, 0.3, 0.4, 0.3, 0.01);
		}
	}

	/** Amplifier of the marble's fear for a target; -1 = no fear. */
	private static int fearAmplifier(LivingEntity target) {
		int amplifier = -1;
		int divinityLevel = DivinityHelper.getDivinityLevel(target);
		if (divinityLevel > 0) {
			// For example, divinity 1-2 gives amplifier 0, 3-4 gives 1, 5-6 gives 2, and 9 or more
			// is capped at 4.
			amplifier = Math.min(4, (divinityLevel - 1) / 2);
		}
		// A mystery target gets at least amplifier 1, even with no divinity.
		if (FateTraits.has(target, FateTrait.MYSTERY)) {
			amplifier = Math.max(amplifier, 1);
		}
		return amplifier;
	}

	/** Entities with divinity or the mystery trait. */
	private static boolean isAntiTarget(LivingEntity entity) {
		return DivinityHelper.hasDivinity(entity) || FateTraits.has(entity, FateTrait.MYSTERY);
	}

	/** Whether the entity owns a marble and stands inside its slot. */
	private static boolean isOwnerInsideOwnMarble(LivingEntity entity) {
		// Outside the marble dimension, or on the client, no entity counts as an owner.
		if (!(entity.level() instanceof ServerLevel level) || level.dimension() != RealityMarble.DIMENSION) {
			return false;
		}
		RealityMarbleManager.Marble marble = RealityMarbleManager.get(level.getServer())
				.getByOwner(entity.getUUID());
		return marble != null && RealityMarble.slotAt(entity.getX()) == marble.slot;
	}

	/**
	 * Inside their own marble the owner takes no fire damage and reduced damage from
	 * divine or mystery attackers, and deals bonus damage to divine or mystery targets.
	 */
	@SubscribeEvent
	public static void onIncomingDamage(LivingIncomingDamageEvent event) {
		LivingEntity victim = event.getEntity();
		// Damage is only adjusted on the server and inside the marble dimension.
		if (victim.level().isClientSide() || victim.level().dimension() != RealityMarble.DIMENSION) {
			return;
		}
		Entity attacker = event.getSource().getEntity();

		// Only the slot strip is checked, not the arena radius.
		if (isOwnerInsideOwnMarble(victim)) {
			if (event.getSource().is(DamageTypeTags.IS_FIRE)) {
				// A fire hit on the owner returns here, so it never reaches the bonus check below.
				event.setCanceled(true);
				return;
			}
			if (attacker instanceof LivingEntity attackerLiving && isAntiTarget(attackerLiving)) {
				// For example, a 100 damage hit becomes 40.
				event.setAmount(event.getAmount() * DAMAGE_TAKEN_MULTIPLIER);
			}
		}

		// The self check keeps an owner hurting themselves from getting the bonus.
		if (attacker instanceof LivingEntity attackerLiving && attackerLiving != victim
				&& isOwnerInsideOwnMarble(attackerLiving) && isAntiTarget(victim)) {
			// The bonus is flat: a 10 damage hit becomes 510.
			event.setAmount(event.getAmount() + BONUS_DAMAGE);
		}
	}

	/** When a marble owner dies, request the marble's close and lift the degradation. */
	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		LivingEntity entity = event.getEntity();
		if (!(entity.level() instanceof ServerLevel level)) {
			return;
		}
		if (RealityMarbleManager.get(level.getServer()).getByOwner(entity.getUUID()) != null) {
			// The marble itself closes on the next server tick. The modifier is lifted here
			// because that tick's close only handles an owner it can still find.
			closeRequests.add(entity.getUUID());
			removeDegradation(entity);
		}
	}

	/** A player may have reconnected into their own arena. */
	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			RealityMarbleManager.get(player.server).onLogin(player);
		}
	}

	private static void removeDegradation(LivingEntity entity) {
		AttributeInstance degradation = entity.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION);
		if (degradation != null) {
			degradation.removeModifier(DEGRADATION_ID);
		}
	}
}
