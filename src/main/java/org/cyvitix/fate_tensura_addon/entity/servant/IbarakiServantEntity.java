/*
 * Runs a Berserker servant that carries a bone sword and picks its moves each server tick from
 * distance, line of sight, health and mp(). aiStep keeps the skill kit learned and, once a second,
 * refreshes height, ticks the oni skill and calls provokeHumans. It then resolves any pending
 * burst and walks a priority list, where a rampage or a fired noble phantasm ends the tick. Skills
 * fire through press, which looks up the learned instance and skips it while on cooldown. The
 * burst and the dash go straight to OniKindDemonSkill helpers and use their own game-time
 * cooldowns.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.OniKindDemonSkill;
import org.cyvitix.fate_tensura_addon.event.IbarakiEvents;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Berserker servant that fights through its own skills: a charged burst and a dash up close,
 * its noble phantasms against worthy targets, and a rampage when badly hurt.
 */
public class IbarakiServantEntity extends ServantEntity {
    public static final ServantProfile PROFILE = new ServantProfile("ibaraki",
            ServantProfile.ServantClass.BERSERKER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.ONI, FateTrait.DEMON, FateTrait.EVIL,
                    FateTrait.FEMALE),
            560, 13, 10, 0.32, 2_400, 250_000, 120);

    /** Cooldown of the charged close-range burst. */
    public static final int BURST_COOLDOWN = 50;    // 2.5s
    /**
     * Ticks between starting a charge and the burst landing.
     */
    public static final int CHARGE_TICKS = 15;
    /** Cooldown of the dash toward a target at mid range. */
    public static final int DASH_COOLDOWN = 60;
    /**
     * Damage passed to npcBurst when a charge lands.
     */
    public static final float BURST_DAMAGE = 40;

    /**
     * burstReady and dashReady are game times from which the next charge or dash may start.
     * burstAt is the game time a pending burst lands, and -1 means nothing is charging.
     */
    private long burstReady;
    private long burstAt = -1;
    private long dashReady;

    public IbarakiServantEntity(EntityType<? extends IbarakiServantEntity> type, Level level) {
        super(type, level);
        // A drop chance of 0 keeps the main-hand bone sword from dropping on death.
        setDropChance(EquipmentSlot.MAINHAND, 0);
        IbarakiEvents.setHeight(this, true);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // Re-equips the bone sword on every summon, replacing whatever is in the main hand.
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Fate_tensura_addon.BONE_SWORD.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        // Spawns that go through finalizeSpawn also get the sword and the skill kit.
        summonedBy(null, null);
        return result;
    }

    /**
     * Learn any skill of the kit that is missing.
     */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{IntrinsicFateSkill.MAD_ENHANCEMENT.get(FateClassSkillRank.B).get(),
                PersonalFateSkill.ONI_KIND_DEMON.get(),
                PersonalFateSkill.ONI_OF_OOE_RIOT.get(),
                PersonalFateSkill.ONI_SHAPESHIFTING.get(),
                NoblePhantasmFateSkill.GREAT_GRUDGE_OF_RASHOUMON.get(),
                NoblePhantasmFateSkill.GREAT_FLAME_OF_MOUNT_OOE.get()}) {
            // Only missing skills are learned, so instances already present are left as they are.
            // This runs on summon and every 100 ticks.
            if (skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
            }
        }
    }

    /**
     * Always follows orders.
     */
    @Override
    public boolean refusesOrders() {
        return false;
    }

    @Nullable
    private ManasSkillInstance skill(ManasSkill skill) {
        // Null when the skill is not learned.
        return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
    }

    /**
     * Fire a skill only if it is learned and not on cooldown.
     */
    private boolean press(ManasSkill skill) {
        ManasSkillInstance instance = skill(skill);
        if (instance == null || instance.onCoolDown(0)) {
            return false;
        }
        instance.getSkill().onPressed(instance, this, 0, 0);
        return true;
    }

    private void aimAt(LivingEntity target) {
        // Sets the look target and also turns instantly with a 360-degree limit, then aligns head
        // and body to that yaw, so a skill pressed in the same tick faces the target.
        getLookControl().setLookAt(target, 90, 90);
        lookAt(target, 360, 360);
        setYHeadRot(getYRot());
        setYBodyRot(getYRot());
    }

    private OniKindDemonSkill oni() {
        return PersonalFateSkill.ONI_KIND_DEMON.get();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel level) || !isAlive()) {
            return;
        }
        long now = level.getGameTime();
        if (this.tickCount % 100 == 0) {
            keepSkills();
        }
        // Once a second (every 20 ticks), outside the target checks, so this runs even with no
        // target.
        if (this.tickCount % 20 == 0) {
            IbarakiEvents.setHeight(this, true);
            ManasSkillInstance oni = skill(PersonalFateSkill.ONI_KIND_DEMON.get());
            if (oni != null) {
                oni().tick(oni, this);
            }
            IbarakiEvents.provokeHumans(this);
        }

        // A charged burst lands once its charge time is up.
        LivingEntity target = getTarget();
        // The landing check comes before the target and sit checks, so a pending burst always
        // clears. It hits only if the target is alive within 4.5 blocks, a little beyond the 3.5
        // at which charging starts.
        if (this.burstAt >= 0 && now >= this.burstAt) {
            this.burstAt = -1;
            if (target != null && target.isAlive() && distanceTo(target) <= 4.5) {
                oni().npcBurst(this, target, BURST_DAMAGE, true);
            }
        }
        if (target == null || !target.isAlive() || isOrderedToSit()) {
            return;
        }
        double dist = distanceTo(target);
        boolean sees = hasLineOfSight(target);

        // Badly hurt, it goes on a rampage.
        if (getHealth() <= getMaxHealth() * 0.2F && press(PersonalFateSkill.ONI_OF_OOE_RIOT.get())) {
            // Example: with 500 max health the rampage fires at 100 health or below. If the riot
            // is unlearned or on cooldown, press fails and the other options still run.
            return;
        }
        // Activate the oni skill once a non-trivial target is close.
        if (!trivial(target) && dist <= 10) {
            // Activation is attempted on every tick the condition holds.
            ManasSkillInstance oni = skill(PersonalFateSkill.ONI_KIND_DEMON.get());
            if (oni != null) {
                oni().activate(oni, this, 0);
            }
        }

        // Ranged noble phantasm against worthy targets.
        if (sees && dist >= 6 && dist <= 28 && worthy(target) && mp() >= 50_000) {
            // Needs a band of 6 to 28 blocks, line of sight and at least 50,000 energy. A failed
            // press falls through to the close-range options.
            aimAt(target);
            if (press(NoblePhantasmFateSkill.GREAT_GRUDGE_OF_RASHOUMON.get())) {
                return;
            }
        }
        // Close-range noble phantasm.
        if (dist <= 5 && !trivial(target) && mp() >= 30_000) {
            // Needs 5 blocks or less and at least 30,000 energy. A target between 5 and 6 blocks
            // away meets neither noble phantasm test.
            aimAt(target);
            if (press(NoblePhantasmFateSkill.GREAT_FLAME_OF_MOUNT_OOE.get())) {
                return;
            }
        }

        // Start charging a burst at close range.
        if (dist <= 3.5 && now >= this.burstReady && this.burstAt < 0) {
            // Starts only when no burst is pending. burstReady counts from the start of the
            // charge, so with 15 ticks of charge the next charge can begin 35 ticks after a burst
            // lands.
            oni().npcCharge(this, true);
            this.burstAt = now + CHARGE_TICKS;
            this.burstReady = now + BURST_COOLDOWN;
        }
        // Dash toward a target at mid range.
        if (sees && dist >= 6 && dist <= 16 && now >= this.dashReady && onGround()) {
            // The direction is the horizontal unit vector to the target: dx 6 and dz 8 give len 10
            // and (0.6, 0.8). The 6-block minimum keeps the dash apart from the 3.5-block burst
            // range.
            double dx = target.getX() - getX();
            double dz = target.getZ() - getZ();
            double len = Math.sqrt(dx * dx + dz * dz);
            aimAt(target);
            oni().npcDash(this, dx / len, dz / len, 1.6, 0.25);
            this.dashReady = now + DASH_COOLDOWN;
        }
    }

    /**
     * Servants, players, and targets with high health or EP are worth the ranged noble phantasm;
     * weaker ones only when it is not free and they have some health.
     */
    private boolean worthy(LivingEntity target) {
        if (trivial(target)) {
            return false;
        }
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        // EP counts as 0 when the target has no existence storage.
        double ep = existence == null ? 0 : existence.getEP();
        if (!servant && !(target instanceof Player) && !(target.getMaxHealth() >= 150) && !(ep >= 50_000)) {
            // Example: a plain mob with 100 max health and 10,000 EP reaches this branch and
            // qualifies only when free() is false. One with 40 max health never qualifies.
            return !free() && target.getMaxHealth() >= 60;
        }
        return true;
    }
}
