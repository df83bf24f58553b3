/*
 * Defines an archer servant mob that carries Fetch Failnaught, keeps nine skills learned and
 * fights with its own server-side loop. A one-time corrupted roll lives in synced entity data so
 * clients can pick the matching look. It is saved with a decided flag, so reloading never rerolls
 * it. Each server tick, aiStep releases the held item when there is no valid fight; otherwise it
 * tries a crowd decree, then a blood drain at close range when hurt, and otherwise the volley
 * cycle in play. That cycle holds the main-hand item in use for fixed bursts separated by random
 * rests, and canAttack and setTarget both refuse any target that FairyKnightSkill.sworn reports.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan.BlessedSuccessorSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan.FairyBloodsuckingSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest.FairyKnightSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.item.baobhan.FetchFailnaughtItem;
import org.cyvitix.fate_tensura_addon.magus.rune.RuneCasting;
import org.cyvitix.fate_tensura_addon.registry.baobhan.BaobhanItems;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.jetbrains.annotations.Nullable;

/**
 * Baobhan Sith, the fae Archer. Whether she is corrupted is rolled once at
 * summon and persisted; it only changes her look.
 */
public class BaobhanServantEntity extends ServantEntity {

    public static final ServantProfile PROFILE = new ServantProfile(
            "baobhan",
            ServantProfile.ServantClass.ARCHER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.FEMALE, FateTrait.FAE,
                    FateTrait.EVIL, FateTrait.DEMON, FateTrait.FAIRY_KNIGHT, FateTrait.ROUND_TABLE_KNIGHT),
            300.0, 10.0, 4.0, 0.32, 2_000.0, 250_000.0, 110.0);

    /**
     * Synced to clients so look() gives the same answer on both sides; it stays false until
     * summonedBy rolls it.
     */
    private static final EntityDataAccessor<Boolean> CORRUPTED = SynchedEntityData.defineId(
            BaobhanServantEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * A volley lasts VOLLEY * 7 = 42 ticks of holding the item in use; REST is the minimum pause
     * after one, and up to 19 random ticks are added to it.
     */
    private static final int VOLLEY = 6;
    private static final int REST = 35;

    /**
     * volleyLeft, nextVolley and nextDecree are counted down in aiStep or play, while nextGrace
     * and nextSip are compared with tickCount; decided records that the corruption roll has
     * happened.
     */
    private int volleyLeft;
    private int nextVolley = 20;
    private int nextDecree = 200;
    private int nextGrace;
    private int nextSip;
    private boolean decided;

    public BaobhanServantEntity(EntityType<? extends BaobhanServantEntity> type, Level level) {
        super(type, level);
        // Zero drop chance keeps the equipped Fetch Failnaught from dropping as loot.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return super.canAttack(target) && !FairyKnightSkill.sworn(this, target);
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // A sworn entity is replaced with null, so trying to target it clears any current target
        // instead of keeping the old one.
        super.setTarget(target != null && FairyKnightSkill.sworn(this, target) ? null : target);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    public boolean corrupted() {
        return this.entityData.get(CORRUPTED);
    }

    @Override
    public String look() {
        return corrupted() ? "baobhan_corrupted" : "baobhan";
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CORRUPTED, false);
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // The guard makes repeat calls keep the first roll.
        if (!this.decided) {
            this.decided = true;
            this.entityData.set(CORRUPTED, this.random.nextInt(4) == 0); // ~25% corrupted
        }
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(BaobhanItems.FETCH_FAILNAUGHT.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        // Spawns outside a summoning still get the roll, the weapon and the skills, with no
        // summoner and no war.
        summonedBy(null, null);
        return result;
    }

    /**
     * Learns any missing listed skill and re-equips Fetch Failnaught if the main hand holds
     * anything else, so both are restored at the next 100-tick check after being lost.
     */
    private void keepSkills() {
        var skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{
                IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.EX).get(),
                IntrinsicFateSkill.RIDING.get(),
                PersonalFateSkill.BAOBHAN_TERRITORY_CREATION.get(),
                PersonalFateSkill.GRIMALKIN.get(),
                PersonalFateSkill.BLESSED_SUCCESSOR.get(),
                PersonalFateSkill.FAIRY_BLOODSUCKING.get(),
                PersonalFateSkill.FAIRY_KNIGHT_B.get(),
                NoblePhantasmFateSkill.FETCH_FAILNAUGHT.get(),
                NoblePhantasmFateSkill.LAMENTING_MUSIC.get()
        }) {
            if (skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
            }
        }
        if (!(this.getMainHandItem().getItem() instanceof FetchFailnaughtItem)) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(BaobhanItems.FETCH_FAILNAUGHT.get()));
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Grimalkin grace when hurt by an attacker, at most once per 1200 ticks.
        if (hurt && !this.level().isClientSide() && this.tickCount >= this.nextGrace && source.getEntity() != null) {
            this.addEffect(new MobEffectInstance(AllEffects.GRIMALKIN_GRACE, 400, 0, false, false, true));
            this.nextGrace = this.tickCount + 1_200;
        }
        return hurt;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) {
            return;
        }
        if (this.tickCount % 100 == 0) {
            keepSkills();
        }

        LivingEntity target = this.getTarget();
        // Behaviour value 1, sitting, or a missing or dead target all count as not fighting, which
        // releases the item and skips every action below.
        boolean fighting = target != null && target.isAlive() && !this.isOrderedToSit()
                && this.getBehaviour() != 1;
        if (!fighting) {
            stopPlaying();
            return;
        }

        double distance = this.distanceTo(target);
        boolean sight = this.hasLineOfSight(target);

        // Blessed Successor decree when foes crowd around her.
        if (--this.nextDecree <= 0 && distance <= 16.0 && crowded()) {
            BlessedSuccessorSkill.decree(level, this, false);
            this.nextDecree = 1_800 + this.random.nextInt(600);
        }

        // Up close and hurt? Drink.
        if (distance <= 4.0 && this.getHealth() < this.getMaxHealth() * 0.75F && this.tickCount >= this.nextSip) {
            stopPlaying();
            this.getLookControl().setLookAt(target, 60.0F, 60.0F);
            // The drain source uses the BLOOD_DRAIN damage type with this entity as the attacker;
            // getHolderOrThrow throws if the type is absent from the registry.
            DamageSource drain = new DamageSource(level.registryAccess()
                    .registryOrThrow(Registries.DAMAGE_TYPE)
                    .getHolderOrThrow(TensuraDamageTypes.BLOOD_DRAIN), this);
            FairyBloodsuckingSkill.drink(level, this, target, drain, false);
            this.nextSip = this.tickCount + 10;
            return;
        }

        play(target, distance, sight);
    }

    /**
     * Counts non-friends within 16 blocks that are her target or a mob targeting her; any player
     * among them returns true at once, and otherwise at least two are needed.
     */
    private boolean crowded() {
        int foes = 0;
        for (LivingEntity foe : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(16.0),
                candidate -> candidate != this && candidate.isAlive() && !RuneCasting.isFriend(this, candidate)
                        && (candidate == this.getTarget()
                        || (candidate instanceof Mob mob && mob.getTarget() == this)))) {
            if (foe instanceof Player) {
                return true;
            }
            foes++;
        }
        return foes >= 2;
    }

    private void play(LivingEntity target, double distance, boolean sight) {
        // Without sight, or beyond 64 blocks, the item is released but volleyLeft is kept, so an
        // unfinished volley resumes when sight returns.
        if (!sight || distance > 64.0) {
            stopPlaying();
            return;
        }
        this.getLookControl().setLookAt(target, 60.0F, 60.0F);

        if (this.volleyLeft > 0) {
            // startUsingItem is called only when the item is not already in use, so use is not
            // restarted on every tick of the volley.
            if (!this.isUsingItem()) {
                this.startUsingItem(InteractionHand.MAIN_HAND);
            }
            if (--this.volleyLeft <= 0) {
                stopPlaying();
                this.nextVolley = REST + this.random.nextInt(20);
            }
            return;
        }

        // Trace: nextVolley starts at 20, so about 20 ticks in sight pass before the first 42-tick
        // volley, then a rest of 35 to 54 ticks, and the cycle repeats.
        if (--this.nextVolley <= 0) {
            this.volleyLeft = VOLLEY * 7;
        }
    }

    private void stopPlaying() {
        if (this.isUsingItem()) {
            this.stopUsingItem();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The roll is written from synced data, and decided is saved beside it, so a reloaded
        // entity is not rerolled by a later summonedBy.
        tag.putBoolean("FateBaobhanCorrupted", this.corrupted());
        tag.putBoolean("FateBaobhanDecided", this.decided);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Restores the synced flag on load so clients show the saved look.
        this.entityData.set(CORRUPTED, tag.getBoolean("FateBaobhanCorrupted"));
        this.decided = tag.getBoolean("FateBaobhanDecided");
    }

}
