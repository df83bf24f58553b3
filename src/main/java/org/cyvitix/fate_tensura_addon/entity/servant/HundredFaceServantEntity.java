/*
 * Drives an Assassin servant that hides under presence concealment, takes a random persona form
 * and splits into short-lived copies of itself. The server-side aiStep keeps its skill kit
 * learned, turns concealment on or off, falls back to where a fight began when badly hurt, and
 * spawns fragments against worthy targets. Fragments are the same class, marked by the UUID of the
 * entity that spawned them. The original tracks their UUIDs, and die lets it swap into a living
 * fragment instead of dying. Form and sex live in synced entity data so clients can render them,
 * while every timer is an absolute game time compared against level.getGameTime().
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.DisengageSkill;
import org.cyvitix.fate_tensura_addon.persona.PersonaBody;
import org.cyvitix.fate_tensura_addon.persona.PersonaForm;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

public class HundredFaceServantEntity extends ServantEntity implements PersonaBody {
    /**
     * One shared profile returned by profile() for every instance, fragments included, since they
     * are the same class.
     */
    public static final ServantProfile PROFILE = new ServantProfile("hundred_face",
            ServantProfile.ServantClass.ASSASSIN,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.HASSAN, FateTrait.EVIL),
            300, 9, 5, 0.42, 1400, 150000, 70);

    /**
     * SPLIT is the number of fragments per split. The tick values are game ticks: 1,200 is one
     * minute at 20 ticks per second, FRAGMENT_LIFE is two minutes and RETREAT_COOLDOWN is thirty
     * seconds. FRAGMENT_SHARE scales the original's max health and attack damage for each
     * fragment.
     */
    public static final int SPLIT = 4;
    public static final int SPLIT_COOLDOWN = 1_200;
    public static final int FRAGMENT_LIFE = 2_400;
    public static final int RETREAT_COOLDOWN = 600;
    public static final int CONCEALMENT_LEVEL = 2;
    public static final double SPLIT_COST = 40_000;
    public static final double FRAGMENT_SHARE = 0.5;

    /**
     * Synced so clients see the current form and sex. FORM holds a PersonaForm id string and stays
     * empty until takeForm, a save load or a swap in die sets it.
     */
    private static final EntityDataAccessor<String> FORM = SynchedEntityData.defineId(
            HundredFaceServantEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> FEMALE = SynchedEntityData.defineId(
            HundredFaceServantEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Set only on fragments, to the UUID of the spawning entity. A null value is what marks the
     * original.
     */
    @Nullable
    private UUID original;
    /**
     * Game time at which a fragment expires. It is saved and loaded as an absolute value, so a
     * reloaded fragment keeps its remaining life.
     */
    private long fadesAt;
    /**
     * splitReady and retreatReady are the earliest game times for the next split and the next
     * retreat. Both start at zero, so the first of each is available at once.
     */
    private long splitReady;
    private long retreatReady;
    /**
     * Concealment stays off until this game time, which doxHurtTarget sets.
     */
    private long revealedUntil;
    /**
     * Spot the original falls back to. It is captured on the first tick with a live target and
     * cleared when there is none, so each fight gets a fresh anchor.
     */
    @Nullable
    private Vec3 retreatTo;
    /**
     * UUIDs of fragments spawned by this original. Entries for dead or missing fragments are
     * pruned on each tick that has a target, and die reads the list.
     */
    private final List<UUID> fragments = new ArrayList<>();

    public HundredFaceServantEntity(EntityType<? extends HundredFaceServantEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FORM, "");
        builder.define(FEMALE, false);
    }

    @Override
    @Nullable
    public PersonaForm form() {
        // Resolves the synced id. summonedBy treats a null result as having no form yet.
        return PersonaForm.byId(this.entityData.get(FORM));
    }

    @Override
    public boolean female() {
        return this.entityData.get(FEMALE);
    }

    /**
     * True for a fragment spawned by {@link #split}; false for the original.
     */
    public boolean fragment() {
        return this.original != null;
    }

    /**
     * Take a new form at random, adopting its sex and height.
     */
    private void takeForm() {
        PersonaForm[] forms = PersonaForm.values();
        PersonaForm form = forms[this.random.nextInt(forms.length)];
        this.entityData.set(FORM, form.id);
        this.entityData.set(FEMALE, form.female);
        // Height is applied through the SCALE attribute, and refreshDimensions makes the hitbox
        // follow the new scale.
        AttributeInstance scale = this.getAttribute(Attributes.SCALE);
        if (scale != null) {
            scale.setBaseValue(form.height);
        }
        this.refreshDimensions();
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // Rolls a form only when none resolves, so an existing form is kept.
        if (form() == null) {
            takeForm();
        }
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        // Routes spawns that go through finalizeSpawn into the same summoning setup, with no
        // summoner and no war, so they also get a form and the skill kit.
        summonedBy(null, null);
        return result;
    }

    /**
     * Learn any skill of the kit that is missing.
     */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{PersonalFateSkill.HASSAN_PRESENCE_CONCEALMENT.get(),
                PersonalFateSkill.LIBRARY_OF_KNOWLEDGE.get(),
                PersonalFateSkill.ALL_KIND_OF_SPECIALISATION.get(),
                PersonalFateSkill.BATTLE_RETREAT.get(),
                PersonalFateSkill.HUNDRED_FACE_SELF_MODIFICATION.get(),
                NoblePhantasmFateSkill.ZABANIYA_DELUSIONAL_ILLUSION.get()}) {
            // Skips skills already present, so existing instances are left as they are. This runs
            // on summon, on split and every 100 ticks.
            if (skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
            }
        }
    }

    /**
     * Refreshes presence concealment while on, and removes it while off.
     */
    private void conceal(boolean on) {
        Holder<MobEffect> effect = TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT);
        if (!on) {
            if (hasEffect(effect)) {
                removeEffect(effect);
            }
            return;
        }
        MobEffectInstance current = getEffect(effect);
        // Reapplies only when fewer than 40 ticks remain. A fresh 140-tick effect at amplifier
        // CONCEALMENT_LEVEL is therefore topped up about every 100 ticks instead of being reset
        // each tick. The flags make it non-ambient and hide particles but keep the icon.
        if (current == null || current.getDuration() < 40) {
            addEffect(new MobEffectInstance(effect, 140, CONCEALMENT_LEVEL, false, false, true));
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        if (level() instanceof ServerLevel) {
            // Striking at someone gives up the shadows for a moment.
            this.revealedUntil = ((ServerLevel) level()).getGameTime() + 100;
            // Concealment is stripped at once, and aiStep will not reapply it until revealedUntil,
            // 100 ticks later.
            conceal(false);
        }
        return super.doHurtTarget(target);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Logic runs only on the server and only while alive; the client just renders the synced
        // form.
        if (!(level() instanceof ServerLevel level) || !isAlive()) {
            return;
        }
        long now = level.getGameTime();
        // Every 100 ticks (5 seconds) it re-learns any skill that went missing.
        if (this.tickCount % 100 == 0) {
            keepSkills();
        }
        // Fragments stop here, so they never conceal, retreat or split; only the original spawns
        // fragments.
        if (fragment()) {
            // A fragment vanishes once it expires or its original is gone.
            if (now >= this.fadesAt || !(level.getEntity(this.original) instanceof HundredFaceServantEntity main)
                    || !main.isAlive()) {
                vanish(level);
            }
            return;
        }
        LivingEntity target = getTarget();
        // Concealment is on unless an attack revealed it recently or the entity is ordered to sit.
        conceal(now >= this.revealedUntil && !isOrderedToSit());
        if (target == null || !target.isAlive()) {
            this.retreatTo = null;
            return;
        }
        if (this.retreatTo == null) {
            this.retreatTo = position();
        }
        // Badly hurt, it falls back to where the fight began and recovers a little.
        if (getHealth() < getMaxHealth() * 0.35F && now >= this.retreatReady
                && this.retreatTo.distanceTo(position()) > 6) {
            // Smoke marks both ends of the jump, before and after teleportTo. Example: with 200
            // max health it retreats below 70 health, and only if the anchor is more than 6 blocks
            // away. It then heals 40 and waits RETREAT_COOLDOWN ticks.
            level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY(0.5), getZ(), 24, 0.4, 0.8, 0.4, 0.02);
            teleportTo(this.retreatTo.x, this.retreatTo.y, this.retreatTo.z);
            DisengageSkill.cleanse(this);
            heal(getMaxHealth() * 0.2F);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY(0.5), getZ(), 24, 0.4, 0.8, 0.4, 0.02);
            level.playSound(null, blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.6F, 0.7F);
            this.retreatReady = now + RETREAT_COOLDOWN;
        }
        // Drop fragments that have already died.
        this.fragments.removeIf(id -> !(level.getEntity(id) instanceof HundredFaceServantEntity f) || !f.isAlive());
        // Splits only when the tracked list is empty after pruning, the target is worthy and mp()
        // is at least SPLIT_COST.
        if (now >= this.splitReady && this.fragments.isEmpty() && worthy(target) && mp() >= SPLIT_COST) {
            split(level, target);
        }
    }

    /**
     * Servants, by class or by trait, and players qualify unless trivial. Any other target needs
     * at least 120 max health.
     */
    private boolean worthy(LivingEntity target) {
        if (trivial(target)) {
            return false;
        }
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        return servant || target instanceof Player || target.getMaxHealth() >= 120;
    }

    /**
     * Spawns fragments in other forms around itself that join the attack on the target.
     */
    private void split(ServerLevel level, LivingEntity target) {
        EnergyHelper.isOutOfEnergy(this, 0, SPLIT_COST);
        // The cooldown runs from the moment of splitting: one minute of game time.
        this.splitReady = level.getGameTime() + SPLIT_COOLDOWN;
        for (int i = 0; i < SPLIT; i++) {
            HundredFaceServantEntity f = new HundredFaceServantEntity(AllEntities.HUNDRED_FACE_SERVANT.get(), level);
            // Fragments sit evenly on a 2-block circle. With SPLIT = 4 the angles are 0, π/2, π
            // and 3π/2, giving x and z offsets of (2,0), (0,2), (-2,0) and (0,-2).
            double angle = Math.PI * 2 * i / SPLIT;
            f.moveTo(getX() + Math.cos(angle) * 2, getY(), getZ() + Math.sin(angle) * 2, getYRot(), 0);
            // Setting original marks the copy as a fragment before anything reads fragment().
            f.original = getUUID();
            f.fadesAt = level.getGameTime() + FRAGMENT_LIFE;
            f.takeForm();
            f.keepSkills();
            // A tamed original passes its owner on, so its fragments fight on the same side.
            if (getOwnerUUID() != null) {
                f.setOwnerUUID(getOwnerUUID());
                f.setTame(true, true);
            }
            // Example: an original with 200 max health and 10 attack damage gives each fragment
            // 100 and 5. Health is then filled to the new maximum.
            AttributeInstance hp = f.getAttribute(Attributes.MAX_HEALTH);
            if (hp != null) {
                hp.setBaseValue(getMaxHealth() * FRAGMENT_SHARE);
            }
            AttributeInstance atk = f.getAttribute(Attributes.ATTACK_DAMAGE);
            if (atk != null) {
                atk.setBaseValue(getAttributeValue(Attributes.ATTACK_DAMAGE) * FRAGMENT_SHARE);
            }
            f.setHealth(f.getMaxHealth());
            f.setTarget(target);
            // Tracked by UUID, so later ticks and die look the fragment up through the level
            // instead of holding a reference.
            level.addFreshEntity(f);
            this.fragments.add(f.getUUID());
            level.sendParticles(ParticleTypes.LARGE_SMOKE, f.getX(), f.getY(1), f.getZ(), 16, 0.3, 0.8, 0.3, 0.02);
        }
        level.playSound(null, blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE,
                SoundSource.HOSTILE, 1.2F, 0.7F);
    }

    private void vanish(ServerLevel level) {
        // Removes a fragment with a puff of smoke. discard bypasses the death path, so no die
        // call, loot or swap happens.
        level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY(0.5), getZ(), 16, 0.3, 0.6, 0.3, 0.02);
        discard();
    }

    /**
     * When the original would die while a fragment lives, it takes that fragment's place instead.
     */
    @Override
    public void die(DamageSource source) {
        // Fragments, and calls on the client, fall through to the normal death.
        if (!fragment() && level() instanceof ServerLevel level) {
            // Iterates a copy because the loop removes from fragments. Only the first living
            // fragment is used, and returning skips super.die so the original stays alive.
            for (UUID id : List.copyOf(this.fragments)) {
                if (level.getEntity(id) instanceof HundredFaceServantEntity f && f.isAlive()) {
                    this.fragments.remove(id);
                    level.sendParticles(ParticleTypes.SOUL, getX(), getY(0.5), getZ(), 20, 0.3, 0.6, 0.3, 0.03);
                    // Take over the fragment's position, form and remaining health share.
                    teleportTo(f.getX(), f.getY(), f.getZ());
                    this.entityData.set(FORM, f.entityData.get(FORM));
                    this.entityData.set(FEMALE, f.female());
                    AttributeInstance scale = this.getAttribute(Attributes.SCALE);
                    if (scale != null && f.form() != null) {
                        scale.setBaseValue(f.form().height);
                    }
                    this.refreshDimensions();
                    // Health keeps the fragment's proportion: a fragment at 30 of 100 gives an
                    // original with 200 max health 60. The floor of 1 keeps the original from
                    // being left at zero.
                    setHealth(Math.max(1.0F, getMaxHealth() * f.getHealth() / f.getMaxHealth()));
                    // The fragment is discarded rather than killed, so its own death path does not
                    // run.
                    f.discard();
                    return;
                }
            }
        }
        super.die(source);
    }

    /**
     * Fragments drop no loot.
     */
    @Override
    protected boolean shouldDropLoot() {
        return !fragment() && super.shouldDropLoot();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Stores the raw form id and the fadesAt time. original is written only for fragments, and
        // its absence on load marks the entity as the original again.
        tag.putString("Form", this.entityData.get(FORM));
        tag.putBoolean("Female", female());
        if (this.original != null) {
            tag.putUUID("Original", this.original);
        }
        tag.putLong("FadesAt", this.fadesAt);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.entityData.set(FORM, tag.getString("Form"));
        this.entityData.set(FEMALE, tag.getBoolean("Female"));
        this.original = tag.hasUUID("Original") ? tag.getUUID("Original") : null;
        this.fadesAt = tag.getLong("FadesAt");
    }
}
