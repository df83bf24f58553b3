package org.cyvitix.fate_tensura_addon.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.block.steam.AngrbodaBlockEntity;
import org.cyvitix.fate_tensura_addon.block.steam.LocomotiveDepotBlockEntity;
import org.jetbrains.annotations.Nullable;

/**
 * One helter-skelter's journey by rail: walk to a platform, wait for a
 * locomotive requested from a depot, ride it, and get off at the chosen stop.
 */
public final class RailJourney {

	/** Trips shorter than this are always walked. */
	public static final double MIN_TRIP = 40.0;
	/** Rail is judged against walking at this fraction, so it has to clearly win. */
	private static final double WORTH = 0.7;
	/**
	 * A block travelled by rail costs 0.3 of a block walked.
	 */
	private static final double RIDE_COST = 0.3;

	/**
	 * 900, 2400 and 3600 ticks are 45, 120 and 180 seconds at 20 ticks per second.
	 */
	private static final int GIVE_UP_WALK = 20 * 45;
	private static final int GIVE_UP_WAIT = 20 * 120;
	private static final int GIVE_UP_RIDE = 20 * 180;

	private enum Stage { NONE, TO_PLATFORM, WAITING, RIDING }

	private final HelterSkelterEntity hs;

	private Stage stage = Stage.NONE;
	private @Nullable BlockPos from;
	private @Nullable BlockPos to;
	private @Nullable BlockPos depot;
	private @Nullable BlockPos dest;
	private int timer;
	private long nextPlan;
	private long lastSteer;

	RailJourney(HelterSkelterEntity hs) {
		this.hs = hs;
	}

	/** Where the current journey ends, or null. */
	public @Nullable BlockPos destination() {
		return to;
	}

	public boolean active() {
		// Stays true while aboard a locomotive even after the stage was cleared.
		return stage != Stage.NONE || hs.getVehicle() instanceof SteamLocomotiveEntity;
	}

	/** Cancels any pending depot request and forgets the plan. */
	public void reset() {
		var home = LocomotiveDepotBlockEntity.at(hs.level(), depot);
		if (home != null) {
			home.cancel(hs.getUUID());
		}
		stage = Stage.NONE;
		depot = null;
		to = null;
		from = null;
		timer = 0;
	}

	/**
	 * Drive one tick towards {@code target} by rail if that is worth it. Returns
	 * false when walking is the right answer — by the cost rule, or because the
	 * rail attempt was given up.
	 */
	public boolean steer(BlockPos target) {
		lastSteer = hs.level().getGameTime();
		// Moving the target more than 2 blocks (squared distance over 4) drops the old plan and
		// allows replanning at once. It does not do this while aboard.
		if (dest == null || dest.distSqr(target) > 4) {
			dest = target.immutable();
			if (!(hs.getVehicle() instanceof SteamLocomotiveEntity)) {
				reset();
				nextPlan = 0;
			}
		}

		// Already aboard: only decide when to get off.
		if (hs.getVehicle() instanceof SteamLocomotiveEntity loco) {
			ride(loco);
			return true;
		}
		// The stage says riding but the hs is not aboard, so it was dismounted and the plan is
		// stale.
		if (stage == Stage.RIDING) {
			reset();
		}

		return switch (stage) {
			case NONE -> {
				if (hs.level().getGameTime() >= nextPlan && plan(target)) {
					stage = Stage.TO_PLATFORM;
					timer = 0;
					yield true;
				}
				yield false;
			}
			case TO_PLATFORM -> {
				Vec3 c = from.getCenter();
				if (hs.distanceToSqr(c) < 9 && Math.abs(hs.getY() - from.getY()) < 2.5) {
					stage = Stage.WAITING;
					timer = 0;
					hs.getNavigation().stop();
					yield true;
				}
				// The path is reissued once a second, starting on the first tick.
				if (++timer % 20 == 1) {
					hs.getNavigation().moveTo(c.x, from.getY(), c.z, 1.0);
				}
				// Halfway through the walk, try hopping close to the platform.
				if (timer == 450) {
					hs.hopNear(from, 2);
				}
				if (timer > GIVE_UP_WALK) {
					yield giveUp();
				}
				yield true;
			}
			case WAITING -> {
				hs.getNavigation().stop();
				var home = LocomotiveDepotBlockEntity.at(hs.level(), depot);
				if (home == null) {
					yield giveUp();
				}
				if (timer % 20 == 0) {
					home.request(hs.getUUID(), from, to);
				}
				for (var loco : hs.level().getEntitiesOfClass(SteamLocomotiveEntity.class,
						new AABB(from).inflate(3), l -> l.isStoppedAt(from) && l.hasSeat())) {
					if (hs.startRiding(loco, true)) {
						loco.addStop(to);
						// The request is withdrawn after boarding so the depot stops dispatching
						// for this hs.
						home.cancel(hs.getUUID());
						stage = Stage.RIDING;
						timer = 0;
						yield true;
					}
				}
				if (++timer > GIVE_UP_WAIT) {
					yield giveUp();
				}
				yield true;
			}
			default -> false;
		};
	}

	private boolean giveUp() {
		reset();
		// After a failed attempt, rail is not tried again for 1200 ticks.
		nextPlan = hs.level().getGameTime() + 20 * 60;
		return false;
	}

	private void ride(SteamLocomotiveEntity loco) {
		stage = Stage.RIDING;
		BlockPos at = loco.stoppedAt();
		if (at == null) {
			// Moving: count ride time so the trip eventually ends.
			timer++;
			return;
		}
		// It only gets off at a stop. An overlong ride ends at the next stop, not mid-track.
		if (at.equals(to) || to == null || timer > GIVE_UP_RIDE) {
			getOff();
		} else if (!loco.serves(to)) {
			// Make sure the train will stop at our destination.
			loco.addStop(to);
		}
	}

	private void getOff() {
		hs.stopRiding();
		stage = Stage.NONE;
		depot = null;
		to = null;
		from = null;
		timer = 0;
		// Delay the next plan so the next steer() does not board again at once.
		nextPlan = hs.level().getGameTime() + 20 * 10;
	}

	/**
	 * Once steer() has not been called for 60 ticks, get off at the next stop
	 * if riding, or drop any unfinished plan otherwise.
	 */
	void tick() {
		// Runs every tick, but acts only after steer() has been silent for 60 ticks.
		long idle = hs.level().getGameTime() - lastSteer;
		if (idle < 60) {
			return;
		}
		if (hs.getVehicle() instanceof SteamLocomotiveEntity loco) {
			// Stopped at a platform: get off here.
			if (loco.stoppedAt() != null) {
				getOff();
			}
		} else if (stage != Stage.NONE) {
			reset();
		}
	}

	private boolean plan(BlockPos target) {
		// Throttles replanning to every 100 ticks, whether or not a plan is found.
		nextPlan = hs.level().getGameTime() + 100;
		Vec3 here = hs.position();
		Vec3 there = target.getCenter();
		double direct = here.distanceTo(there);
		if (direct < MIN_TRIP) {
			return false;
		}

		AngrbodaBlockEntity engine = hs.engine();
		if (engine == null) {
			return false;
		}

		// Rail must beat 70% of the straight walk. A 100-block trip needs a rail cost under 70.
		double best = direct * WORTH;
		BlockPos bestFrom = null;
		BlockPos bestTo = null;
		BlockPos bestDepot = null;

		for (BlockPos d : engine.depots()) {
			var home = LocomotiveDepotBlockEntity.at(hs.level(), d);
			if (home == null || home.fleet() == 0 || home.engine() == null) {
				continue;
			}
			Vec3 door = home.exitRail().getCenter();
			for (BlockPos a : home.network()) {
				double walkIn = here.distanceTo(a.getCenter());
				// Every other term is non-negative, so a platform whose walk alone reaches best
				// cannot win.
				if (walkIn >= best) {
					continue;
				}
				// Expected wait: half the ride cost from the depot exit to the boarding platform.
				double wait = RIDE_COST * door.distanceTo(a.getCenter()) * 0.5;
				for (BlockPos b : home.network()) {
					if (a.equals(b)) {
						continue;
					}
					// Walk 10 in, depot exit 40 from a (wait 6), 15 from b to target, 100 by rail
					// (30): cost 61, which beats 70.
					double cost = walkIn + wait
							+ b.getCenter().distanceTo(there)
							+ RIDE_COST * a.getCenter().distanceTo(b.getCenter());
					if (cost < best) {
						best = cost;
						bestFrom = a;
						bestTo = b;
						bestDepot = d;
					}
				}
			}
		}

		if (bestFrom == null) {
			return false;
		}
		this.from = bestFrom;
		this.to = bestTo;
		this.depot = bestDepot;
		return true;
	}
}
