/*
 * Defines an Assassin-class servant that fights by switching its main-hand item between the Calico
 * M950, the Thompson Contender and the Mystery Bisection item. Its server-side aiStep advances
 * Chronos Rose every tick and gives up the rest of the tick while that skill runs. Otherwise it
 * attempts a Scapegoat redirect every 10 ticks and stays concealed with the Calico in hand when
 * idle. When hunting it works through a fixed priority: Scapegoat, Time Alter, Chronos Rose, the
 * Contender origin shot, knife range, then Calico bursts. The *Ready fields hold game-time ticks
 * checked by these steps, and burstLeft carries a burst across ticks.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiyaassassin.ScapegoatSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.emiyaassassin.ChronosRoseSkill;
import org.cyvitix.fate_tensura_addon.entity.emiyaassassin.GunBulletEntity;
import org.cyvitix.fate_tensura_addon.event.ConsortYuPresenceConcealmentHandler;
import org.cyvitix.fate_tensura_addon.item.emiyaassassin.CalicoItem;
import org.cyvitix.fate_tensura_addon.item.emiyaassassin.GunItem;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.emiyaassassin.KiritsuguItems;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

public class EmiyaAssassinServantEntity extends ServantEntity {
    public static final ServantProfile PROFILE = new ServantProfile("emiya_assassin",
            ServantProfile.ServantClass.ASSASSIN, Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.MALE, FateTrait.EVIL),
            320.0, 9.0, 6.0, 0.34, 1600.0, 200_000.0, 60.0);

    /**
     * Distances in blocks. At or inside KNIFE_RANGE the Mystery Bisection item is held; HOLD_RANGE
     * limits the origin shot and is the range inside which the servant stops moving to fire.
     */
    public static final double KNIFE_RANGE = 4.0;
    public static final double HOLD_RANGE = 20.0;
    /**
     * A burst is BURST shots, one every other tick, followed by a wait of BURST_PAUSE ticks before
     * the next burst can begin.
     */
    public static final int BURST = 10;
    public static final int BURST_PAUSE = 30;
    /**
     * Cooldowns in ticks, added to the level game time when each ability is used.
     */
    public static final int ORIGIN_COOLDOWN = 1_800;
    public static final int ACCEL_COOLDOWN = 600;
    public static final int CHRONOS_COOLDOWN = 2_400;
    public static final int GOAT_COOLDOWN = 1_200;

    /**
     * Game-time ticks at which each ability is next allowed; all start at zero, so every ability
     * is ready at spawn.
     */
    private long burstReady;
    private long originReady;
    private long accelReady;
    private long chronosReady;
    private long goatReady;
    /**
     * Shots left in the current Calico burst; set back to zero on every tick without a target.
     */
    private int burstLeft;

    public EmiyaAssassinServantEntity(EntityType<? extends EmiyaAssassinServantEntity> type, Level level) {
        super(type, level);
        // Zero drop chance for both hand slots, which hold whatever hold() last swapped in.
        setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        setDropChance(EquipmentSlot.OFFHAND, 0.0F);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // The Calico is put in hand and loaded by hold() before the parent summon logic runs, and
        // skills are checked only after it.
        hold(KiritsuguItems.CALICO_M950.get());
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                        @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        // Natural spawns also go through summonedBy, with no summoner and no war.
        summonedBy(null, null);
        return result;
    }

    @Nullable
    private ManasSkillInstance skill(ManasSkill skill) {
        return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
    }

    /**
     * Called on summon and every 100 ticks. Core skills are learned only when missing, while each
     * of the five Time Alter circuits is checked one by one so that a bad instance is replaced
     * with a default one.
     */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        ManasSkill[] core = {IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.A).get(),
                PersonalFateSkill.HASSAN_PRESENCE_CONCEALMENT.get(), PersonalFateSkill.LETHAL_SUPPRESSION.get(),
                PersonalFateSkill.AFFECTION_OF_THE_HOLY_GRAIL.get(), PersonalFateSkill.SCAPEGOAT.get(),
                NoblePhantasmFateSkill.MYSTERY_BISECTION.get(), NoblePhantasmFateSkill.CHRONOS_ROSE.get()};
        for (ManasSkill skill : core) {
            if (skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
            }
        }
        ManasSkill[] circuits = {MagecraftSkills.TIME_ALTER.get(), MagecraftSkills.TIME_ALTER_TRIPLE.get(),
                MagecraftSkills.TIME_ALTER_SQUARE.get(), MagecraftSkills.TIME_ALTER_STAGNATE.get(),
                MagecraftSkills.TIME_ALTER_METABOLISM.get()};
        for (ManasSkill circuit : circuits) {
            ManasSkillInstance held = skills.getSkill(circuit).orElse(null);
            // Relearn a fresh instance when missing or when its mastery is not a valid non-negative value.
            if (held == null || !(held.getMastery() >= 0.0)) {
                if (held != null) {
                    skills.forgetSkill(circuit);
                }
                skills.learnSkill(circuit.createDefaultInstance());
            }
        }
    }

    /**
     * Replaces the main-hand item only when a different item is held, so an item already in hand
     * keeps its data. Holding the Calico also refills it: below 5 rounds its fate_gun data is set
     * to 50 rounds with the mag flag on, so 3 rounds becomes 50 while 5 stays 5.
     */
    private void hold(Item item) {
        if (!getMainHandItem().is(item)) {
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(item));
        }
        if (item == KiritsuguItems.CALICO_M950.get() && CalicoItem.rounds(getMainHandItem()) < 5) {
            CustomData.update(DataComponents.CUSTOM_DATA, getMainHandItem(), tag -> {
                CompoundTag data = tag.getCompound("fate_gun");
                data.putInt("rounds", 50);
                data.putBoolean("mag", true);
                tag.put("fate_gun", data);
            });
        }
    }

    /**
     * Sets body, head and view rotation directly toward a point 55% up the target's height, so a
     * shot fired in the same tick uses the new angle instead of waiting on the look control. Yaw
     * is atan2(dz, dx) in degrees minus 90: a target straight along +Z gives 90 minus 90, a yaw of
     * 0. Pitch is negated so that a target above eye level gives a negative, upward pitch.
     */
    private void face(LivingEntity target) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        double dy = target.getY(0.55) - getEyeY();
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float pitch = (float) -(Mth.atan2(dy, Math.hypot(dx, dz)) * (180.0 / Math.PI));
        setYRot(yaw);
        setXRot(pitch);
        setYHeadRot(yaw);
        setYBodyRot(yaw);
        getLookControl().setLookAt(target, 90.0F, 90.0F);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The parent aiStep always runs first; everything below runs only on the server while this
        // entity is alive.
        if (!(level() instanceof ServerLevel level) || !isAlive()) {
            return;
        }
        long now = level.getGameTime();
        if (tickCount % 100 == 0) {
            keepSkills();
        }
        // Chronos Rose state advances every tick, even without a target, and while it runs nothing
        // else in this method acts.
        ChronosRoseSkill.tick(this);
        if (ChronosRoseSkill.running(this)) {
            return;
        }
        if (tickCount % 10 == 0) {
            // The Scapegoat redirect is attempted every 10 ticks whether or not there is a target.
            ScapegoatSkill.redirect(this);
        }
        LivingEntity target = getTarget();
        // A sitting servant counts as not hunting and takes the idle branch.
        boolean hunting = target != null && target.isAlive() && !isOrderedToSit();
        if (!hunting) {
            // Idle upkeep: the 60-tick concealment effect is refreshed every 20 ticks, before it
            // runs out. The Calico is re-held and reloaded every 40 ticks, and any unfinished
            // burst is dropped.
            if (tickCount % 20 == 0) {
                addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT),
                        60, ConsortYuPresenceConcealmentHandler.amplifier(this),
                        false, false, true));
            }
            if (tickCount % 40 == 0) {
                hold(KiritsuguItems.CALICO_M950.get());
            }
            burstLeft = 0;
            return;
        }
        // Concealment is removed on every hunting tick.
        removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));

        boolean worthy = worthy(target);
        double distance = distanceTo(target);
        boolean visible = hasLineOfSight(target);

        // Below half health, if at least one mob within 24 blocks other than the current target is
        // targeting this servant, Scapegoat is set on the current target for 400 ticks. The
        // cooldown starts only when Scapegoat is actually set.
        if (now >= goatReady && getHealth() < getMaxHealth() * 0.5F) {
            List<Mob> hunters = level.getEntitiesOfClass(Mob.class, getBoundingBox().inflate(24.0),
                    m -> m.getTarget() == this && m != target);
            if (hunters.size() >= 1) {
                ScapegoatSkill.set(this, target, 400);
                goatReady = now + GOAT_COOLDOWN;
            }
        }

        // Time Alter is pressed against a worthy target that is closer than 8 blocks, or when
        // health is under 60%, unless Time Accel is already active. The cooldown starts only if
        // the skill is learned.
        if (worthy && now >= accelReady && (distance < 8.0 || getHealth() < getMaxHealth() * 0.6F)
                && !hasEffect(AllEffects.TIME_ACCEL)) {
            ManasSkillInstance alter = skill(MagecraftSkills.TIME_ALTER.get());
            if (alter != null) {
                alter.getSkill().onPressed(alter, this, 0, 0);
                accelReady = now + ACCEL_COOLDOWN;
            }
        }

        // Chronos Rose needs a worthy, visible target within about 14.4 blocks and mp() of at
        // least 40,000. The item is swapped and the servant turned before the press, so the skill
        // starts facing the target with Mystery Bisection in hand. If the skill is not running
        // after the press, the tick falls through to the later options.
        if (worthy && visible && now >= chronosReady && distance <= 14.399999999999999
                && mp() >= 40000.0) {
            ManasSkillInstance rose = skill(NoblePhantasmFateSkill.CHRONOS_ROSE.get());
            if (rose != null && !rose.onCoolDown(0)) {
                hold(KiritsuguItems.MYSTERY_BISECTION.get());
                face(target);
                rose.getSkill().onPressed(rose, this, 0, 0);
                chronosReady = now + CHRONOS_COOLDOWN;
                if (ChronosRoseSkill.running(this)) {
                    return;
                }
            }
        }

        // The origin shot fires against a worthy, visible target within 20 blocks and is then
        // blocked for 1,800 ticks. It also pushes the next Calico burst back by 20 ticks and ends
        // the tick.
        if (worthy && visible && now >= originReady && distance <= HOLD_RANGE) {
            hold(KiritsuguItems.THOMPSON_CONTENDER.get());
            face(target);
            GunBulletEntity round = GunItem.shoot(this, 45.0F, 8.0F, 0.5F,
                    AllSounds.CONTENDER_SHOT.get(), 1.0F);
            round.setOrigin(true);
            swing(InteractionHand.MAIN_HAND);
            originReady = now + ORIGIN_COOLDOWN;
            burstReady = now + 20;
            return;
        }

        // Within 4 blocks only the Mystery Bisection item is held and the tick ends, so no gunfire
        // happens at close range.
        if (distance <= KNIFE_RANGE) {
            hold(KiritsuguItems.MYSTERY_BISECTION.get());
            return;
        }
        hold(KiritsuguItems.CALICO_M950.get());
        // The servant stops moving only when the target is visible and within 20 blocks; farther
        // out, navigation keeps running while it fires.
        if (visible && distance <= HOLD_RANGE) {
            getNavigation().stop();
        }
        // Burst timing: a burst starting on tick 100 fires on ticks 100, 102 and so on up to 118.
        // The tenth shot sets burstReady to 148, and the next burst starts then. Shots only happen
        // on even ticks, so a burst that starts on an odd tick fires one tick later. Losing sight
        // pauses a burst without resetting burstLeft.
        if (visible && now >= burstReady) {
            face(target);
            if (burstLeft <= 0) {
                burstLeft = BURST;
            }
            if (tickCount % 2 == 0) {
                CalicoItem.fireOnce(this, getMainHandItem(), InteractionHand.MAIN_HAND);
                if (--burstLeft <= 0) {
                    burstReady = now + BURST_PAUSE;
                }
            }
        }
    }

    /**
     * A worthy target is one that is not trivial and is a servant (by class or trait), a player,
     * has max health of at least 200 or EP of at least 100,000, or has max health of at least 80
     * when free() is false. A target with no existence record counts as having 0 EP.
     */
    private boolean worthy(LivingEntity target) {
        if (trivial(target)) {
            return false;
        }
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        double ep = existence == null ? 0.0 : existence.getEP();
        return servant || target instanceof Player || target.getMaxHealth() >= 200.0 || ep >= 100_000.0
                || (!free() && target.getMaxHealth() >= 80.0);
    }
}
