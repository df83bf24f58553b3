/*
 * Runs an assassin servant whose server-side aiStep keeps two skills learned, switches Presence
 * Concealment on or off from a reveal timer, and then picks Zabaniya or a fan of dirks against its
 * current target. The two attack cooldowns and the reveal timer are absolute game-time ticks kept
 * in fields. Each attack, and each melee hit through doHurtTarget, calls reveal, which moves the
 * reveal timer forward and strips concealment. After seizeHeart is called, aiStep passes every
 * tick to holdHeart until the heart is crushed, and no other behaviour runs during that time.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.entity.projectile.KunaiProjectile;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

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
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.hassan.ZabaniyaSkill;
import org.cyvitix.fate_tensura_addon.entity.ZabaniyaProjectile;
import org.cyvitix.fate_tensura_addon.item.ZabaniyaHeartItem;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Assassin servant that stays concealed until it acts, throws fans of dirks
 * at mid range and uses Zabaniya against worthy targets.
 */
public class HassanServantEntity extends ServantEntity {

    /**
     * Shared by every instance and returned by profile(), so all Hassan servants get the same
     * class, traits and numbers.
     */
    public static final ServantProfile PROFILE = new ServantProfile(
            "hassan",
            ServantProfile.ServantClass.ASSASSIN,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.HASSAN, FateTrait.EVIL),
            380D, 14D, 8D, 0.40D, 1600D, 160_000D, 80D);

    /** Dirks per fan and ticks between fans, once incarnated and otherwise. */
    public static final int FAN_RETRIEVAL = 7;
    public static final int FAN_COOLDOWN_RETRIEVAL = 45;
    /**
     * Fan sizes must be at least two, because daggerFan divides by the size minus one to spread
     * the dirks.
     */
    public static final int FAN = 5;
    public static final int FAN_COOLDOWN = 80;
    /** Ticks between Zabaniya casts. */
    public static final int ZABANIYA_COOLDOWN = 600;
    /** Ticks the seized heart is held before it is crushed. */
    public static final int HEART_TICKS = 30;
    /** Ticks he stays out of concealment after acting. */
    public static final int REVEAL_TICKS = 100;
    /**
     * Energy needed for one fan; if it is lacking, the fan is skipped but its cooldown still
     * starts.
     */
    public static final double FAN_COST = 1500D;

    /**
     * The next game tick at which a fan may be thrown; it starts at zero, so the first fan is
     * ready at once.
     */
    private long fanReady;
    private long zabaniyaReady;
    private long revealedUntil;
    /** Whose heart he is holding. */
    @Nullable
    private UUID heartOf;
    /**
     * Minus one means no heart is held; from zero up to HEART_TICKS it counts the ticks the heart
     * has been held.
     */
    private int heartTicks = -1;
    /** Amplifier of the Presence Concealment effect. */
    public static final int CONCEALMENT_LEVEL = 1;

    public HassanServantEntity(EntityType<? extends HassanServantEntity> type, Level level) {
        super(type, level);
        // A zero chance means the dirk and the held heart item never drop when he dies.
        this.setDropChance(EquipmentSlot.MAINHAND, 0F);
        this.setDropChance(EquipmentSlot.OFFHAND, 0F);
        // He fights left-handed
        this.setLeftHanded(true);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Fate_tensura_addon.DIRK.get()));
        // keepSkills runs after the base setup and learns only skills that are missing, so calling
        // it again does no harm.
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, type, data);
        // Natural spawns go through the same equipment and skill setup, with no summoner and no
        // war.
        summonedBy(null, null);
        return groupData;
    }

    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{
                ResistanceSkills.WIND_ATTACK_NULLIFICATION.get(),
                PersonalFateSkill.THROWING_RETRIEVAL.get()}) {
            // Learning only missing skills is what lets aiStep repeat this every 100 ticks without
            // making duplicates.
            if (skills.getSkill(skill).isEmpty()) skills.learnSkill(skill);
        }
    }

    /** Turns Presence Concealment on or off. */
    private void conceal(boolean on) {
        Holder<MobEffect> effect = TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT);
        if (!on) {
            if (this.hasEffect(effect)) this.removeEffect(effect);
            return;
        }
        // Reapply when missing, running out or at another level
        MobEffectInstance current = this.getEffect(effect);
        // The effect is given for 140 ticks and renewed once under 40, so it is refreshed about
        // every 100 ticks instead of every tick.
        if (current == null || current.getDuration() < 40
                || current.getAmplifier() != CONCEALMENT_LEVEL) {
            // Not ambient, with particles hidden and the icon shown.
            addEffect(new MobEffectInstance(effect, 140, CONCEALMENT_LEVEL, false, false, true));
        }
    }

    public boolean isLeftHanded() {
        // Returns true whatever flag setLeftHanded stored.
        return true;
    }

    /** He holds his blade in the left hand. */
    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.LEFT;
    }

    /** Any act of his brings him briefly out of hiding. */
    private void reveal(long now) {
        // For example, acting at tick 1000 keeps him visible until tick 1100, and each new act
        // pushes that point back.
        this.revealedUntil = now + REVEAL_TICKS;
        conceal(false);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Only the server has the game time that the timers use, so client-side hits do not reveal
        // him.
        if (this.level() instanceof ServerLevel level) reveal(level.getGameTime());
        return super.doHurtTarget(target);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) return;
        long now = level.getGameTime();

        // Puts back the two skills if something removed them.
        if (this.tickCount % 100 == 0) keepSkills();

        // Holding a heart takes his whole attention
        if (heartTicks >= 0) {
            holdHeart(level);
            return;
        }

        LivingEntity target = this.getTarget();

        // Concealed unless recently revealed or ordered to sit
        conceal(now >= revealedUntil && !this.isOrderedToSit());
        // Concealment is set before this check, so he stays hidden even with no target, but never
        // while sitting.
        if (target == null || !target.isAlive() || this.isOrderedToSit()) return;
        double dist = this.distanceTo(target);

        // Zabaniya only against worthy targets
        if (now >= zabaniyaReady && dist <= 24 && this.hasLineOfSight(target)
                && worthy(target) && mp() >= 100_000D) {
            zabaniya(level, target);
            zabaniyaReady = now + ZABANIYA_COOLDOWN;
            return;
        }

        // A fan of dirks at mid range
        if (now >= fanReady && dist >= 6 && dist <= 20 && this.hasLineOfSight(target)) {
            if (!EnergyHelper.isOutOfEnergy(this, 0, FAN_COST)) daggerFan(level, target);
            fanReady = now + (incarnated() ? FAN_COOLDOWN_RETRIEVAL : FAN_COOLDOWN);
        }
    }

    /**
     * Servants, players and strong targets are worthy; lesser ones with at least
     * 60 max health only while he is not free.
     */
    private boolean worthy(LivingEntity target) {
        boolean servant = target instanceof ServantEntity
                || FateTraits.has(target, FateTrait.SERVANT);
        double ep = TensuraStorages.getExistenceFrom(target).getEP();
        if (servant || target instanceof Player
                || target.getMaxHealth() >= 150D || ep >= 50_000D) {
            return true;
        }
        return !free() && target.getMaxHealth() >= 60D;
    }

    /** Launches Zabaniya's arm at the target. */
    private void zabaniya(ServerLevel level, LivingEntity target) {
        // Without enough energy he neither reveals himself nor launches anything.
        if (EnergyHelper.isOutOfEnergy(this, 0, 100_000D)) return;
        reveal(level.getGameTime());
        // Turns both head and body to face the target before the arm is created and launched at
        // it.
        this.getLookControl().setLookAt(target, 90F, 90F);
        this.lookAt(target, 360F, 360F);
        ZabaniyaProjectile arm = new ZabaniyaProjectile(AllEntities.ZABANIYA.get(), level);
        arm.launch(this, target);
        level.addFreshEntity(arm);
        // The off-hand swing matches the hand that later holds the heart.
        this.swing(InteractionHand.OFF_HAND);
        level.playSound(null, this.getX(), this.getY(), this.getZ(), AllSounds.ZABANIYA_CRY.get(), SoundSource.HOSTILE, 2.5F, 1F);
    }

    /**
     * Holds the target's heart in the off hand; it is crushed after HEART_TICKS.
     */
    public void seizeHeart(LivingEntity target) {
        // Calling this again while a heart is held replaces the victim and restarts the count.
        this.heartOf = target.getUUID();
        this.heartTicks = 0;
        // The heart item is given an end time 600 ticks after the seizure.
        this.setItemSlot(EquipmentSlot.OFFHAND, ZabaniyaHeartItem.of(target,
                level().getGameTime() + 600L));
    }

    private void holdHeart(ServerLevel level) {
        // He stands still while holding the heart.
        this.getNavigation().stop();
        // After seizeHeart sets zero, calls one to 29 return here, and the thirtieth call crushes
        // the heart.
        if (++heartTicks < HEART_TICKS) return;
        // Reset first, so normal AI resumes on the next tick even if the victim is gone.
        heartTicks = -1;
        this.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        this.swing(InteractionHand.OFF_HAND);
        // The victim must still be loaded in this level and alive; otherwise the heart is just
        // dropped from his hand.
        if (heartOf != null && level.getEntity(heartOf) instanceof LivingEntity victim && victim.isAlive()) {
            ZabaniyaSkill.crushHeartOf(this, victim, level);
        }
        heartOf = null;
    }

    /**
     * Throws a spread of dirks at the target.
     */
    private void daggerFan(ServerLevel level, LivingEntity target) {
        reveal(level.getGameTime());
        this.lookAt(target, 360F, 360F);
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        // Aims from his eyes at the target's mid-height.
        double dy = target.getY(0.5D) - this.getEyeY();
        // For a target straight along +Z (dx 0, dz 10), atan2 gives 90 degrees, and minus 90 gives
        // yaw 0, which is the +Z facing.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90D);
        // Negated, so a target above him (positive dy) gives a negative pitch, which means looking
        // up.
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));

        // Incarnated, he throws more dirks per fan
        int fan = incarnated() ? FAN_RETRIEVAL : FAN;
        for (int i = 0; i < fan; i++) {
            // Spreads the dirks evenly from -12 to +12 degrees: five dirks go at -12, -6, 0, 6 and
            // 12; seven go four degrees apart.
            float offset = -12F + (24F * i / (fan - 1));
            KunaiProjectile dirk = new KunaiProjectile(level, this,
                    new ItemStack(Fate_tensura_addon.DIRK.get()), false);
            dirk.setBaseDamage(9D);
            // Thrown dirks cannot be picked up, so they add no items to the world.
            dirk.pickup = AbstractArrow.Pickup.DISALLOWED;
            // Speed 2.5 with a small 0.5 inaccuracy on top of the fixed spread.
            dirk.shootFromRotation(this, pitch, yaw + offset, 0F, 2.5F, 0.5F);
            level.addFreshEntity(dirk);
        }
        this.swing(InteractionHand.MAIN_HAND);
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.TRIDENT_THROW.value(), SoundSource.HOSTILE, 1F, 1.4F);
    }
}
