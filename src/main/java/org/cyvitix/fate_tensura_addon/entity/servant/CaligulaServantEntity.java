package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.Rampage;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula.SadisticConstitutionSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Caligula, Berserker.
 *
 * <p>Keeps his skills learned, holds Sadistic Constitution on, uses Glory of the Past Days while his
 * {@link Rampage} level can still rise, lunges at targets at medium range and fires Flucticulus Diana
 * at worthy targets or crowds once the rampage is high enough or he is badly hurt.
 */
public class CaligulaServantEntity extends ServantEntity {

	public static final ServantProfile PROFILE = new ServantProfile("caligula", ServantProfile.ServantClass.BERSERKER,
			Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.KING, FateTrait.ROMAN, FateTrait.EVIL),
			420.0, 11.0, 10.0, 0.22, 2000.0, 220_000.0, 140.0);

	/** Glory of the Past Days is used at most once per 3 seconds. */
	public static final int GLORY_COOLDOWN = 60;

	/** Pounce cooldown (3.5 s). */
	public static final int POUNCE_COOLDOWN = 70;

	/** Flucticulus Diana cooldown (10 min). */
	public static final int DIANA_COOLDOWN = 12000;

	/** Rampage level from which Flucticulus Diana may be used (otherwise only below half health). */
	public static final int DIANA_MIN_RAMPAGE = 3;

	/** Energy cost of the pounce. */
	public static final double POUNCE_COST = 800.0;

	/**
	 * Cooldowns hold absolute game ticks, compared with the level's game time. Only dianaReady is
	 * saved, so after a reload the glory and pounce cooldowns start at 0 and are ready at once.
	 */
	private long gloryReady;
	private long pounceReady;
	private long dianaReady;

	public CaligulaServantEntity(EntityType<? extends CaligulaServantEntity> type, Level level) {
		super(type, level);
	}

	@Override
	public ServantProfile profile() {
		return PROFILE;
	}

	@Override
	public void summonedBy(@Nullable Player summoner,
						   @Nullable UUID war, double loyaltyBonus) {
		super.summonedBy(summoner, war, loyaltyBonus);
		keepSkills();
	}

	/** Naturally spawned, he is set up as if summoned without a summoner. */
	@Override
	@Nullable
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
										MobSpawnType reason, @Nullable SpawnGroupData data) {
		SpawnGroupData out = super.finalizeSpawn(level, difficulty, reason, data);
		// The base spawn setup runs first, then the summoning setup with no summoner and no war.
		summonedBy(null, null);
		return out;
	}

	/** Learns any missing skill of his kit and keeps Sadistic Constitution toggled on. */
	private void keepSkills() {
		SkillStorage skills = SkillAPI.getSkillsFrom(this);
		for (ManasSkill s : new ManasSkill[] {
				PersonalFateSkill.CALIGULA_MAD_ENHANCEMENT.get(),
				PersonalFateSkill.SADISTIC_CONSTITUTION.get(),
				PersonalFateSkill.GLORY_OF_THE_PAST_DAYS.get(),
				NoblePhantasmFateSkill.FLUCTICULUS_DIANA.get() }) {
			if (skills.getSkill(s).isEmpty()) {
				skills.learnSkill(s);
			}
		}
		/* Once incarnated, Glory of the Past Days is raised to full mastery. */
		if (incarnated()) skills.getSkill(PersonalFateSkill.GLORY_OF_THE_PAST_DAYS.get()).ifPresent(ins -> {
			if (!ins.isMastered((LivingEntity) this)) {
				ins.setMastery(ins.getSkill().getMaxMastery());
				ins.markDirty();
			}
		});
		// Toggling happens only on the off-to-on change. Running this every 100 ticks does not
		// fire onToggleOn again.
		skills.getSkill(PersonalFateSkill.SADISTIC_CONSTITUTION.get()).ifPresent(ins -> {
			if (!ins.isToggled()) {
				ins.setToggled(true);
				ins.onToggleOn((LivingEntity) this);
				ins.markDirty();
				skills.markDirty();
			}
		});
	}

	@Override
	protected void becomeWhole() {
		keepSkills();
	}

	@Nullable
	private ManasSkillInstance skill(ManasSkill skill) {
		return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
	}

	@Override
	public void aiStep() {
		super.aiStep();
		// All combat logic runs on the server only. A dead entity skips it even for the tick it
		// died.
		if (!(level() instanceof ServerLevel level) || !isAlive()) {
			return;
		}
		long now = level.getGameTime();
		// Every 100 ticks (5 s) he relearns any lost skill and re-toggles Sadistic Constitution.
		if (tickCount % 100 == 0) {
			keepSkills();
		}
		if (tickCount % 5 == 0) {
			SadisticConstitutionSkill.updateArmor(this, true);
		}

		LivingEntity target = getTarget();
		if (target == null || !target.isAlive()) {
			return;
		}
		double dist = distanceTo(target);

		// Glory of the Past Days while the rampage can still rise.
		if (now >= gloryReady && dist <= 24.0 && Rampage.level(this) < Rampage.maxLevel(this)) {
			// The cooldown starts before the skill lookup, so a missing Glory skill still waits 60
			// ticks between checks.
			gloryReady = now + GLORY_COOLDOWN;
			ManasSkillInstance glory = skill(PersonalFateSkill.GLORY_OF_THE_PAST_DAYS.get());
			if (glory != null) {
				glory.getSkill().onPressed(glory, this, 0, 0);
			}
		}

		// Flucticulus Diana — at Rampage 3+ or below half health, against a worthy target or a crowd.
		ManasSkillInstance diana = skill(NoblePhantasmFateSkill.FLUCTICULUS_DIANA.get());
		// His own 12000-tick timer and the skill's own cooldown are both checked, and either one
		// blocks. At half health, 420 max HP means below 210.
		if (diana != null && now >= dianaReady && !diana.onCoolDown(0) && dist <= 24.0
				&& (Rampage.level(this) >= DIANA_MIN_RAMPAGE || getHealth() < getMaxHealth() * 0.5f)
				&& (worthy(target) || crowded(level))) {
			dianaReady = now + DIANA_COOLDOWN;
			diana.getSkill().onPressed(diana, this, 0, 0);
			// On the tick Diana fires he does not pounce.
			return;
		}

		// Lunge at a target in medium range; the cooldown runs even when energy is lacking.
		if (now >= pounceReady && onGround() && dist > 5.0 && dist <= 16.0 && hasLineOfSight(target)) {
			pounceReady = now + POUNCE_COOLDOWN;
			if (!EnergyHelper.isOutOfEnergy(this, 0.0, POUNCE_COST)) {
				pounce(level, target);
			}
		}
	}

	/**
	 * Whether the given entity belongs to his master's side: the master, entities owned by the master,
	 * and the master's allies. Only applies while incarnated with an owner.
	 */
	public boolean sparesMastersSide(LivingEntity e) {
		// Without incarnation or an owner nothing is spared, so he may target his master.
		if (!incarnated() || getOwnerUUID() == null) {
			return false;
		}
		if (e.getUUID().equals(getOwnerUUID())) {
			return true;
		}
		if (e instanceof OwnableEntity owned
				&& getOwnerUUID().equals(owned.getOwnerUUID())) {
			return true;
		}
		// An owner that is missing or not a LivingEntity spares no one beyond the two checks
		// above.
		return getOwner() instanceof LivingEntity o
				&& (o.isAlliedTo(e) || SubordinateHelper.isAlly(o, e));
	}

	/** Never targets his master's side. */
	@Override
	public void setTarget(@Nullable LivingEntity target) {
		// A rejected target is ignored rather than cleared, so the previous target stays set.
		if (target != null && sparesMastersSide(target)) {
			return;
		}
		super.setTarget(target);
	}

	/** Leaps toward the target with particles and a roar. */
	private void pounce(ServerLevel level, LivingEntity target) {
		Vec3 lunge = target.position().subtract(position());
		// Only the horizontal offset sets the direction. Vertical speed is always 0.65.
		double len = Math.sqrt(lunge.x * lunge.x + lunge.z * lunge.z);
		// Speed grows with distance and is capped at 1.9. At len 8 it is 1.0. At len 16 it would
		// be 2.0 but is capped, and the cap applies once len passes 15.2.
		double boost = Math.min(1.9, len / 8.0);
		setDeltaMovement(lunge.x / len * boost, 0.65, lunge.z / len * boost);
		this.hasImpulse = true; // sync the new velocity to the client
		getLookControl().setLookAt(target, 90.0F, 90.0F);
		level.sendParticles(ParticleTypes.ANGRY_VILLAGER, getX(), getY() + 2.0, getZ(), 2, 0.3, 0.2, 0.3, 0.0);
		level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.1, getZ(), 10, 0.4, 0.05, 0.4, 0.05);
		level.playSound(null, getX(), getY(), getZ(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 0.8F, 1.3F);
	}

	/** Whether the target is worth Flucticulus Diana: a servant, a player, or a strong non-trivial entity. */
	private boolean worthy(LivingEntity target) {
		if (trivial(target)) {
			return false;
		}
		boolean champion = target instanceof ServantEntity
				|| FateTraits.has(target, FateTrait.SERVANT);
		double ep = TensuraStorages.getExistenceFrom(target).getEP();
		// Any one of these is enough. For example, a 500-HP mob with 450,000 EP is worthy.
		return champion || target instanceof Player || target.getMaxHealth() >= 800.0 || ep >= 400_000.0;
	}

	/** At least four non-trivial huntable entities within 24 blocks. */
	private boolean crowded(ServerLevel level) {
		// inflate(24.0) gives a box, so corner entities up to about 41.6 blocks away also count.
		var foes = level.getEntitiesOfClass(LivingEntity.class,
				getBoundingBox().inflate(24.0),
				e -> e != this && e.isAlive() && wouldHunt(e) && !trivial(e));
		return foes.size() >= 4;
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		// The absolute game tick stays valid across a reload because world game time is saved too.
		tag.putLong("DianaReady", dianaReady);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		dianaReady = tag.getLong("DianaReady");
	}
}
