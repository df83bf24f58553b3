/*
 * Makes a Rider servant mob that fights with a katana and a revolver. On a summon or a natural
 * spawn it arms itself and learns a fixed list of skills, then re-checks both every 100 ticks and
 * calls OryouSkill.keep every 20 ticks. On each server tick with a live target it first tries Like
 * A Soaring Dragon. It fires the revolver only when that press does not happen, using the rounds
 * and shotReady counters. When it is removed, its Oryou is discarded unless she reports orphan().
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.ryouma.OryouSkill;
import org.cyvitix.fate_tensura_addon.entity.ryouma.OryouEntity;
import org.cyvitix.fate_tensura_addon.item.emiyaassassin.GunItem;
import org.cyvitix.fate_tensura_addon.registry.ryouma.RyoumaItems;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Ryouma - Servant of Rider.
 *
 * <p>Fights with a katana in the main hand and a six-round revolver in the off hand, and can
 * call on Like A Soaring Dragon while Oryou is present.</p>
 */
public class RyoumaServantEntity extends ServantEntity {
    /**
     * Shared by every instance and returned from profile(). The trait set marks him as a servant,
     * a human and a male.
     */
    public static final ServantProfile PROFILE = new ServantProfile("ryouma", ServantProfile.ServantClass.RIDER,
        Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.MALE),
        320.0D, 6.0D, 5.0D, 0.30D, 2400.0D, 200_000.0D, 100.0D);

    /**
     * Ticks of game time between shots from one cylinder. With RELOAD, six shots land at t, t+14
     * and so on up to t+70, and the next one comes at t+120.
     */
    public static final int SHOT_INTERVAL = 14;
    public static final int RELOAD = 50;

    /**
     * Shots left before a reload. It counts down from 6 and goes back to 6 once it reaches zero.
     */
    private int rounds = 6;
    /**
     * Game time at which the next shot may fire. It starts at 0, so the first shot in range is not
     * held back.
     */
    private long shotReady;

    public RyoumaServantEntity(EntityType<? extends RyoumaServantEntity> type, Level level) {
        super(type, level);
        // A drop chance of 0 keeps the katana and revolver from dropping when he dies.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        this.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // Gear is set before the parent call and skills after it. keepSkills calls arm again, so
        // both hands end up filled whatever the parent did.
        this.arm();
        super.summonedBy(summoner, war, loyaltyBonus);
        this.keepSkills();
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType type,
                                        @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        // Natural spawns get the same arming and skill setup as a summon, with no summoner and no
        // war.
        this.summonedBy(null, null);
        return result;
    }

    /** Katana in the main hand, revolver in the off hand. */
    private void arm() {
        // A hand is replaced only when it holds something else, so an existing katana or revolver
        // stack is kept as it is.
        if (!this.getMainHandItem().is(RyoumaItems.KATANA.get())) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(RyoumaItems.KATANA.get()));
        }
        if (!this.getOffhandItem().is(RyoumaItems.REVOLVER.get())) {
            this.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(RyoumaItems.REVOLVER.get()));
        }
    }

    /**
     * Learns only the listed skills the storage lacks, so repeated calls never relearn a skill. It
     * ends by re-arming, which puts back gear that was lost or swapped since the last call.
     */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        List<ManasSkill> want = List.of(
            IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.C).get(),
            IntrinsicFateSkill.RIDING.get(),
            NoblePhantasmFateSkill.ORYOU.get(),
            PersonalFateSkill.HERO_OF_THE_RESTORATION.get(),
            IntrinsicFateSkill.CHARISMA.get(FateClassSkillRank.C_PLUS).get(),
            PersonalFateSkill.EIGHT_PROPOSALS.get(),
            PersonalFateSkill.RYOUMA_RAMPAGE.get(),
            NoblePhantasmFateSkill.LIKE_A_SOARING_DRAGON.get());
        for (ManasSkill skill : want) {
            if (skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
            }
        }
        this.arm();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Nothing runs on the client or for a dead entity; all the upkeep and combat below is
        // server-side only.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) {
            return;
        }
        // Periodically restore skills and gear, and keep Oryou around.
        if (this.tickCount % 100 == 0) {
            this.keepSkills();
        }
        if (this.tickCount % 20 == 0) {
            OryouSkill.keep(this);
        }

        LivingEntity target = this.getTarget();
        // Sitting or riding stops all attacks, but the upkeep above still runs.
        if (target == null || !target.isAlive() || this.isOrderedToSit() || this.isPassenger()) {
            return;
        }
        long now = level.getGameTime();
        double dist = this.distanceTo(target);

        // Like A Soaring Dragon: needs Oryou present, a worthy target at mid range in sight,
        // and enough mana.
        ManasSkillInstance dragon = SkillAPI.getSkillsFrom(this)
            .getSkill(NoblePhantasmFateSkill.LIKE_A_SOARING_DRAGON.get()).orElse(null);
        // The check and the press both use mode 0. A successful press returns, so no shot follows
        // in the same tick. Between 8 and 24 blocks both bands apply, and the Noble Phantasm wins
        // whenever its other conditions hold.
        if (dragon != null && !dragon.onCoolDown(0) && dist >= 8.0D && dist <= 40.0D
                && worthy(target) && this.mp() >= 100_000.0D
                && OryouSkill.of(this) != null && this.hasLineOfSight(target)) {
            dragon.getSkill().onPressed(dragon, this, 0, 0);
            return;
        }

        // Revolver fire at mid range: six rounds, then a reload pause.
        if (dist >= 5.0D && dist <= 24.0D && now >= this.shotReady && this.hasLineOfSight(target)) {
            // GunItem.shoot is given only the shooter and no target, so the aim depends on turning
            // fully toward the target first.
            this.lookAt(target, 360.0F, 360.0F);
            this.getLookControl().setLookAt(target, 90.0F, 90.0F);
            GunItem.shoot(this, 14.0F, 6.0F, 0.6F, AllSounds.CONTENDER_SHOT.get(), 1.45F, -0.15D);
            this.swing(InteractionHand.OFF_HAND, true);
            // The decrement comes first, so the sixth shot takes rounds from 1 to 0. That shot
            // plays the reload sound and sets a 50-tick wait instead of 14.
            if (--this.rounds <= 0) {
                this.rounds = 6;
                this.shotReady = now + RELOAD;
                level.playSound(null, this.blockPosition(), SoundEvents.CROSSBOW_LOADING_END.value(),
                    SoundSource.HOSTILE, 1.0F, 1.3F);
            } else {
                this.shotReady = now + SHOT_INTERVAL;
            }
        }
    }

    @Override
    protected boolean wantsToHunt(LivingEntity candidate) {
        // Without a master, he hunts any hostile creature that is not an ally.
        if (this.free()) {
            // When free() holds, a candidate must be alive, not himself, not allied and must pass
            // hostileCreature. Otherwise the parent rule decides.
            return candidate != this && candidate.isAlive() && !this.isAlliedTo(candidate)
                && hostileCreature(candidate);
        }
        return super.wantsToHunt(candidate);
    }

    /** Whether the target merits the Noble Phantasm. */
    private boolean worthy(LivingEntity target) {
        // Trivial targets never qualify. Any servant, any player, a target with at least 150 max
        // health or one with at least 50,000 EP does qualify. A target without existence storage
        // counts as 0 EP. For example, a mob with 100 health and 10,000 EP fails while free()
        // holds and passes otherwise, since 100 >= 60.
        if (trivial(target)) {
            return false;
        }
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        double ep = existence == null ? 0.0D : existence.getEP();
        if (servant || target instanceof Player || target.getMaxHealth() >= 150.0F || ep >= 50_000.0D) {
            return true;
        }
        // With a master, sturdier monsters qualify too.
        return !this.free() && target.getMaxHealth() >= 60.0F;
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Oryou leaves with him unless she is orphaned.
        if (!this.level().isClientSide()) {
            // This runs only on the server. An orphaned Oryou is left in the world.
            OryouEntity oryou = OryouSkill.of(this);
            if (oryou != null && !oryou.orphan()) {
                oryou.discard();
            }
        }
        super.remove(reason);
    }
}
