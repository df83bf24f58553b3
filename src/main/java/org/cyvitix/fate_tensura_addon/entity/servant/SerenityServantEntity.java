/*
 * Makes an Assassin servant mob that keeps Presence Concealment on herself each server tick,
 * except while revealedUntil lies ahead or she is sitting. Melee hits, the kunai fan and the
 * close-range Zabaniya attempt each set revealedUntil 100 ticks ahead and remove the effect. Each
 * tick with a live target runs in a fixed order: a low-health Zabaniya in mode 1, a worthy-target
 * Zabaniya in mode 0, the pale dance, then the kunai fan. A successful Zabaniya press ends the
 * tick, but the dance does not. Skills fire through press, and skill upkeep and the SerenityEvents
 * hooks run on fixed tick intervals.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.entity.projectile.KunaiProjectile;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.event.SerenityEvents;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Hassan of Serenity - Servant of Assassin.
 *
 * <p>Stays under Presence Concealment while idle; any direct offense reveals her for a while,
 * after which the concealment returns. Uses Zabaniya Poison Body as a last stand or against
 * worthy targets up close, the pale dance in melee, and a fan of kunai at range.</p>
 */
public class SerenityServantEntity extends ServantEntity {
    /**
     * Shared by every instance and returned from profile(). The trait set marks her as a servant,
     * a human, a Hassan and a female.
     */
    public static final ServantProfile PROFILE = new ServantProfile("serenity", ServantProfile.ServantClass.ASSASSIN,
        Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.HASSAN, FateTrait.FEMALE),
        360.0D, 10.0D, 6.0D, 0.42D, 1600.0D, 200_000.0D, 80.0D);

    /**
     * Number of kunai per fan. The spread in kunaiFan divides by FAN - 1, so it needs at least 2.
     */
    public static final int FAN = 3;
    /**
     * Ticks between fan attempts, counted whether or not there was enough energy to throw.
     */
    public static final int FAN_COOLDOWN = 60;
    /**
     * Compared with game time through revealedUntil; aiStep conceals her again once now reaches
     * it.
     */
    public static final int REVEAL_TICKS = 100; // 5 seconds visible after any offense
    /**
     * Amplifier of the effect. conceal re-applies the effect when the current amplifier differs,
     * so any other level is replaced.
     */
    public static final int CONCEALMENT_LEVEL = 1;
    /**
     * Energy amount checked through EnergyHelper before a fan is thrown.
     */
    public static final double FAN_COST = 1_200.0D;
    /**
     * Target distance within which the dance is pressed on every tick.
     */
    public static final double DANCE_RANGE = 6.0D;

    /**
     * Both are game times in ticks and start at 0, so the fan and concealment are available from
     * the first tick.
     */
    private long fanReady;
    private long revealedUntil;

    public SerenityServantEntity(EntityType<? extends SerenityServantEntity> type, Level level) {
        super(type, level);
        // Only the main hand, which holds the kunai, is kept from dropping.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // On every summon the kunai replaces whatever the main hand holds; keepSkills never
        // re-equips it afterwards.
        this.setItemSlot(EquipmentSlot.MAINHAND,
            new ItemStack(Fate_tensura_addon.SERENITY_KUNAI.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        this.keepSkills();
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType type,
                                        @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        // Natural spawns get the same equipment and skills as a summon, with no summoner and no
        // war.
        this.summonedBy(null, null);
        return result;
    }

    /**
     * Learns only the missing skills and leaves equipment alone.
     */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        List<ManasSkill> want = List.of(
            IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.A).get(),
            ResistanceSkills.POISON_NULLIFICATION.get(),
            PersonalFateSkill.POISONED_BLADE.get(),
            PersonalFateSkill.SHAPESHIFT.get(),
            PersonalFateSkill.DANCE_OF_THE_PALE_DEATH.get(),
            NoblePhantasmFateSkill.ZABANIYA_POISON_BODY.get());
        for (ManasSkill skill : want) {
            if (skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
            }
        }
    }

    /**
     * Returns null when the skill is not learned.
     */
    @Nullable
    private ManasSkillInstance skill(ManasSkill skill) {
        return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
    }

    /**
     * Returns true only when a learned instance was off cooldown for this mode and got pressed.
     * The mode is passed as the last onPressed argument.
     */
    private boolean press(ManasSkill skill, int mode) {
        ManasSkillInstance instance = this.skill(skill);
        if (instance != null && !instance.onCoolDown(mode)) {
            instance.getSkill().onPressed(instance, this, 0, mode);
            return true;
        }
        return false;
    }

    /** Applies or removes the Presence Concealment effect. */
    private void conceal(boolean hidden) {
        Holder<MobEffect> effect = TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT);
        if (!hidden) {
            if (this.hasEffect(effect)) {
                this.removeEffect(effect);
            }
            return;
        }
        // Re-applied before it runs out or when the level differs.
        MobEffectInstance current = this.getEffect(effect);
        // aiStep calls this every tick, so the 140-tick effect is renewed once fewer than 40 ticks
        // remain and does not run out while she stays hidden. The effect is not ambient, shows no
        // particles and shows its icon.
        if (current == null || current.getDuration() < 40 || current.getAmplifier() != CONCEALMENT_LEVEL) {
            this.addEffect(new MobEffectInstance(effect, 140, CONCEALMENT_LEVEL, false, false, true));
        }
    }

    /** Any offense ends the concealment: visible for a while, then hidden again. */
    private void reveal(long now) {
        // The reveal time is reset, not added to. A hit at 1000 and another at 1050 keep her
        // visible until 1150.
        this.revealedUntil = now + REVEAL_TICKS;
        this.conceal(false);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        if (this.level() instanceof ServerLevel level) {
            // She is revealed before the attack resolves, whether or not it lands.
            this.reveal(level.getGameTime());
        }
        return super.doHurtTarget(target);
    }

    private void aimAt(LivingEntity target) {
        this.getLookControl().setLookAt(target, 90.0F, 90.0F);
        this.lookAt(target, 360.0F, 360.0F);
        // Snaps the head and body yaw to the new facing at once instead of turning over later
        // ticks.
        this.setYHeadRot(this.getYRot());
        this.setYBodyRot(this.getYRot());
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) {
            return;
        }
        long now = level.getGameTime();
        if (this.tickCount % 100 == 0) {
            this.keepSkills();
        }

        if (this.tickCount % 10 == 0) {
            // SerenityEvents.touch runs every 10 ticks and degrade every 20.
            SerenityEvents.touch(this);
        }
        if (this.tickCount % 20 == 0) {
            SerenityEvents.degrade(this);
        }

        LivingEntity target = this.getTarget();
        // This runs before the target check, so she conceals while idle too. Sitting always
        // removes the effect.
        this.conceal(now >= this.revealedUntil && !this.isOrderedToSit());
        if (target == null || !target.isAlive() || this.isOrderedToSit()) {
            return;
        }
        double dist = this.distanceTo(target);
        boolean sees = this.hasLineOfSight(target);

        // Zabaniya Poison Body: a last stand at low health, or an ambush on worthy prey close by.
        if (this.getHealth() < this.getMaxHealth() * 0.15F && sees
                && dist <= 10.0D && !trivial(target)) {
            this.aimAt(target);
            if (this.press(NoblePhantasmFateSkill.ZABANIYA_POISON_BODY.get(), 1)) {
                return;
            }
        }
        // The reveal comes before the press, so a press that fails on cooldown still exposes her
        // for 100 ticks.
        if (sees && dist <= 8.0D && this.worthy(target) && this.mp() >= 80_000.0D) {
            this.aimAt(target);
            this.reveal(now);
            if (this.press(NoblePhantasmFateSkill.ZABANIYA_POISON_BODY.get(), 0)) {
                return;
            }
        }

        // The pale dance at melee range.
        if (dist <= DANCE_RANGE && !trivial(target)) {
            // The result is ignored, so the fan can also fire in the same tick.
            this.press(PersonalFateSkill.DANCE_OF_THE_PALE_DEATH.get(), 0);
        }

        // Kunai fan at mid range, paid for with energy.
        if (now >= this.fanReady && dist >= 5.0D && dist <= 20.0D && sees) {
            if (!EnergyHelper.isOutOfEnergy(this, 0.0D, FAN_COST)) {
                this.kunaiFan(level, target);
            }
            // fanReady advances even when energy is short, so a failed attempt still waits the
            // full 60 ticks.
            this.fanReady = now + FAN_COOLDOWN;
        }
    }

    /** Whether the target merits the Noble Phantasm. */
    private boolean worthy(LivingEntity target) {
        if (trivial(target)) {
            return false;
        }
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        double ep = existence == null ? 0.0D : existence.getEP();
        if (servant || target instanceof Player || target.getMaxHealth() >= 150.0F || ep >= 50_000.0D) {
            return true;
        }
        return !this.free() && target.getMaxHealth() >= 60.0F;
    }

    private void kunaiFan(ServerLevel level, LivingEntity target) {
        this.reveal(level.getGameTime());
        this.aimAt(target);
        // Aims from eye height to the target's mid-height. The yaw uses atan2(dz, dx) minus 90
        // degrees, the game's rotation convention. The pitch is negated because a negative pitch
        // looks up.
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        double dy = target.getY(0.5D) - this.getEyeY();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        for (int i = 0; i < FAN; i++) {
            // With FAN = 3 the offsets are -10, 0 and +10 degrees around the direct yaw.
            float offset = -10.0F + 20.0F * i / (FAN - 1.0F);
            KunaiProjectile kunai = new KunaiProjectile(level, this,
                new ItemStack(Fate_tensura_addon.SERENITY_KUNAI.get()), false);
            kunai.setBaseDamage(7.0D);
            // Thrown kunai cannot be picked up.
            kunai.pickup = AbstractArrow.Pickup.DISALLOWED;
            // Each kunai is shot from the computed pitch and yaw with roll 0, speed 2.5 and
            // inaccuracy 0.5.
            kunai.shootFromRotation(this, pitch, yaw + offset, 0.0F, 2.5F, 0.5F);
            level.addFreshEntity(kunai);
        }
        this.swing(InteractionHand.MAIN_HAND);
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.TRIDENT_THROW.value(),
            SoundSource.HOSTILE, 1.0F, 1.5F);
    }
}
