package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii.KazikliBeyAntiArmySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.vladiii.KazikliBeySpikes;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Vlad III, a Lancer servant that can turn into Dracula (a Berserker profile).
 *
 * <p>As Vlad III he fights with his Noble Phantasms: {@link #fortress} impales the foes
 * close around him, {@link #startLine} sends a line of spikes toward a distant target, and
 * {@link #forest} impales a wide area when the target is worthy or enough non-trivial foes
 * are gathered.
 *
 * <p>As Dracula he regenerates slowly, drinks life from his melee hits and strikes his
 * target and the foes around it with bat volleys.
 */
public class VladServantEntity extends ServantEntity {

    public static final ServantProfile PROFILE
            = new ServantProfile("vlad",
            ServantProfile.ServantClass.LANCER, Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.KING),
            560.0, 14.0, 14.0, 0.34, 2_200.0, 260_000.0, 130.0);

    /**
     * Dracula form: more health, attack, speed and EP, less armour.
     */
    public static final ServantProfile DRACULA
            = new ServantProfile("vlad_dracula",
            ServantProfile.ServantClass.BERSERKER,
            Set.of(FateTrait.SERVANT, FateTrait.UNDEAD, FateTrait.EVIL, FateTrait.DEMON, FateTrait.KING),
            760.0, 20.0, 10.0, 0.40, 2_400.0, 300_000.0, 160.0);

    /**
     * The form flag is synced so clients see which form is active.
     */
    private static final EntityDataAccessor<Boolean> DRACULA_FORM
            = SynchedEntityData.defineId(VladServantEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * 120 ticks, or 6 seconds, between bat volleys.
     */
    public static final int BATS_COOLDOWN = 120;
    /**
     * Bats last 60 ticks, or 3 seconds, before they are cleared.
     */
    public static final int BAT_LIFE = 60;
    public static final float BATS_DAMAGE = 14f;
    public static final float LIFE_DRINK = 0.35f; // Blood heal fraction.

    /**
     * These hold the game time at which each attack is next ready. They start at 0, so the attacks
     * are ready at once, and they are not saved, so a reload resets them.
     */
    private long batsReady;
    /**
     * Maps each bat's UUID to the game time it was spawned.
     */
    private final Map<UUID, Long> bats = new HashMap<>();

    public static final int FORTRESS_COOLDOWN = 160;
    public static final int LINE_COOLDOWN = 240;
    /**
     * 1200 ticks, or one minute.
     */
    public static final int FOREST_COOLDOWN = 1200;
    public static final int LINE_SPIKES = 15; // Spikes erupting per cast, in sequence.
    public static final double FORTRESS_COST = 2_000.0;
    public static final double LINE_COST = 1_500.0;
    public static final double FOREST_COST = 30_000.0;
    public static final double FORTRESS_RADIUS = 10.0;
    public static final double FOREST_RADIUS = 24.0; // Reach of the forest of spikes.
    public static final double LINE_SPACING = 2.0;   // Distance between spikes in the line.
    public static final float FORTRESS_DAMAGE = 20.0f;
    public static final float LINE_DAMAGE = 18.0f;
    public static final float FOREST_DAMAGE = 30.0f;
    public static final float EVIL_BONUS = 15.0f;    // Vs evil.
    private static final int SPIKE_LIFE = 600; // Spike lifetime in ticks.
    private static final int MAX_FORTRESS = 8;
    private static final int MAX_FOREST = 20;

    private long fortressReady;
    private long lineReady;
    private long forestReady;
    /**
     * -1 means no line is in progress. Otherwise it counts the ticks since the cast.
     */
    private int lineTicks = -1;
    @Nullable private Vec3 lineFrom;
    @Nullable private Vec3 lineDir;

    public VladServantEntity(EntityType<? extends VladServantEntity> type, Level level) {
        super(type, level);
        //The lance never drops.
        setDropChance(EquipmentSlot.MAINHAND, 0f);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DRACULA_FORM, false);
    }

    @Override
    public ServantProfile profile() {
        return this.dracula() ? DRACULA : PROFILE;
    }

    public boolean dracula() {
        return this.entityData.get(DRACULA_FORM);
    }

    /**
     * Swaps the form: re-bases the attributes from the form's profile, restores full HP,
     * takes away or returns the lance and syncs the form's skills.
     */
    public void legendOfDracula(boolean on) {
        // This early return keeps a repeat call from refilling HP, swapping the lance and
        // replaying the effects.
        if (on == this.dracula()) {
            return;
        }
        // The flag is set first because profile() reads it to choose which form's values to apply.
        this.entityData.set(DRACULA_FORM, on);
        ServantProfile p = this.profile();
        this.setBase(Attributes.MAX_HEALTH, p.health());
        this.setBase(Attributes.ATTACK_DAMAGE, p.attack());
        // Armor is capped at 30 and toughness at 20. Toughness is half the armour, so an armour of
        // 50 gives 30 armor and 25, capped to 20, toughness.
        this.setBase(Attributes.ARMOR, Math.min(30.0, p.armour()));
        this.setBase(Attributes.ARMOR_TOUGHNESS, Math.min(20.0, p.armour() / 2.0));
        this.setBase(Attributes.MOVEMENT_SPEED, p.speed());
        // HP is refilled after MAX_HEALTH is re-based, so it fills to the new form's maximum.
        this.setHealth(this.getMaxHealth());
        // Dracula fights bare-handed, and the lance comes back on reverting.
        this.setItemSlot(EquipmentSlot.MAINHAND,
                on ? ItemStack.EMPTY : new ItemStack(Fate_tensura_addon.VLAD_LANCE.get()));
        this.setCustomName(p.displayName());
        this.keepSkills();
        if (this.level() instanceof ServerLevel level) {
            // Transformation moment: ink cloud + dust ring + swarm burst so it actually reads as one.
            level.sendParticles(ParticleTypes.SQUID_INK, this.getX(), this.getY(1.0), this.getZ(),
                    60, 0.6, 1.0, 0.6, 0.1);
            level.sendParticles(new DustParticleOptions(new Vector3f(0.6f, 0.02f, 0.06f), 2.0f),
                    this.getX(), this.getY(1.0), this.getZ(), 60, 0.8, 1.0, 0.8, 0.0);
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    on ? SoundEvents.WITHER_SPAWN : SoundEvents.BEACON_DEACTIVATE,
                    SoundSource.HOSTILE, 1.2f, on ? 0.6f : 0.8f);
            for (int i = 0; i < 10; i++) {
                this.bat(level, this.position().add(0.0, 1.5, 0.0));
            }
        }
    }

    private void setBase(Holder<Attribute> attribute, double value) {
        AttributeInstance instance = this.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        //A summoned servant arrives with the lance in hand.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Fate_tensura_addon.VLAD_LANCE.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        // This runs after the servant setup, so the kit matches the current form.
        this.keepSkills();
    }

    /**
     * Spawns outside a summoning (spawn eggs, spawners, commands) go through the summon
     * setup with no summoner.
     */
    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType spawnType,
            @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        this.summonedBy(null, null); // Equips the lance and runs the servant setup.
        return result;
    }

    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        //Dracula-only skills: learned in Dracula form, forgotten otherwise.
        for (ManasSkill skill : new ManasSkill[]{
                PersonalFateSkill.MAD_ENHANCEMENT.get(),
                PersonalFateSkill.BLOODSUCKING.get(),
                PersonalFateSkill.SHAPESHIFTER.get(),
                PersonalFateSkill.FEARSOME_IMMORTAL.get()}) {
            // A skill is learned only when missing and forgotten only when present, so running
            // this every 100 ticks changes nothing once the kit matches the form.
            if (this.dracula() && skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
            } else if (!this.dracula() && skills.getSkill(skill).isPresent()) {
                skills.forgetSkill(skill);
            }
        }
        //Skills kept in both forms. An incarnated Vlad wears Dracula Tactique, otherwise plain Tactique.
        ManasSkill tactique = this.incarnated() ? PersonalFateSkill.DRACULA_TACTIQUE.get()
                : PersonalFateSkill.TACTIQUE.get();
        for (ManasSkill skill : new ManasSkill[]{
                PersonalFateSkill.PROTECTION_OF_THE_FAITH.get(),
                PersonalFateSkill.BATTLE_CONTINUATION.get(),
                PersonalFateSkill.INNOCENT_MONSTER.get(),
                IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get(),
                tactique,
                NoblePhantasmFateSkill.KAZIKLI_BEY_ANTI_ARMY.get(),
                NoblePhantasmFateSkill.FORTRESS_OF_IMPALEMENT.get(),
                NoblePhantasmFateSkill.LORD_OF_EXECUTION.get()
        }) {
            if (skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
            }
        }
        //Once incarnated, the plain Tactique he may have arrived with is dropped.
        if (this.incarnated() && skills.getSkill(PersonalFateSkill.TACTIQUE.get()).isPresent()) {
            skills.forgetSkill(PersonalFateSkill.TACTIQUE.get());
        }
    }

    @Override
    protected void becomeWhole() {
        this.keepSkills(); // Restores the kit.
    }

    @Nullable
    private ManasSkillInstance skill(ManasSkill skill) {
        return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) {
            return;
        }
        long now = level.getGameTime();

        //Keep the form's skills in sync.
        if (this.tickCount % 100 == 0) {
            this.keepSkills();
        }

        //Clean up expired bats first — they don't gate the rest of the cast logic.
        if (!this.bats.isEmpty()) {
            this.clearBats(level, now);
        }

        // The line state is left alone in this form. A line still unfinished at transformation
        // resumes from its saved origin after he reverts.
        if (this.dracula()) {
            this.vampire(level, now);
            return; // Dracula doesn't cast the Noble Phantasms.
        }

        //An in-progress Lord of Execution takes over the tick until its spikes are spent.
        if (this.lineTicks >= 0) {
            this.driveLine(level);
            return;
        }

        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive() || this.isOrderedToSit()) {
            return;
        }
        double distance = this.distanceTo(target);

        //Forest hits worthy targets and gatherings of 4+ non-trivial foes; Fortress is the close-quarters burst.
        if (now >= this.forestReady && this.mp() >= FOREST_COST
                && distance <= FOREST_RADIUS
                && (this.worthy(target) || this.foes(level, FOREST_RADIUS).stream()
                        .filter(e -> !this.trivial(e)).count() >= 4)) {
            // The cooldown starts before the energy check. If the check refuses the cast, the next
            // try still waits the full cooldown instead of retrying every tick.
            this.forestReady = now + FOREST_COOLDOWN;
            if (!EnergyHelper.isOutOfEnergy(this, 0.0, FOREST_COST)) {
                this.forest(level);
            }
        } else if (now >= this.fortressReady && distance <= FORTRESS_RADIUS) {
            this.fortressReady = now + FORTRESS_COOLDOWN;
            if (!EnergyHelper.isOutOfEnergy(this, 0.0, FORTRESS_COST)) {
                this.fortress(level);
            }
        } else if (now >= this.lineReady && distance >= 6.0 && distance <= 30.0
                && this.hasLineOfSight(target)) {
            this.lineReady = now + LINE_COOLDOWN;
            if (!EnergyHelper.isOutOfEnergy(this, 0.0, LINE_COST)) {
                this.startLine(level, target);
            }
        }
    }

    private void clearBats(ServerLevel level, long now) {
        this.bats.entrySet().removeIf(e -> {
            // Bats younger than BAT_LIFE are kept. An older entry is removed even when its bat no
            // longer exists, so the map cannot grow without bound.
            if (now - e.getValue() < BAT_LIFE) {
                return false;
            }
            Entity entity = level.getEntity(e.getKey());
            if (entity instanceof Bat bat) {
                level.sendParticles(ParticleTypes.SMOKE, bat.getX(), bat.getY(), bat.getZ(), 3, 0.1, 0.1, 0.1, 0.0);
                bat.discard();
            }
            return true;
        });
    }

    /**
     * Dracula form tick: heals 1% of max HP each second, and when the target is within 16
     * blocks strikes it and the hunted foes within 4 blocks of it, healing a little per
     * foe and releasing bats around each.
     */
    private void vampire(ServerLevel level, long now) {
        // Once a second he heals 1% of max HP, for example 7.6 HP at 760 max health.
        if (this.tickCount % 20 == 0 && this.getHealth() < this.getMaxHealth()) {
            this.heal(this.getMaxHealth() * 0.01f);
        }
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive() || this.isOrderedToSit() || now < this.batsReady) {
            return;
        }
        if (this.distanceTo(target) > 16.0 /* close enough to smell blood */) {
            return;
        }
        // The cooldown starts before the strike, so the volley fires at most once every 120 ticks.
        this.batsReady = now + BATS_COOLDOWN;
        // The target always comes first. The filter below excludes it, so it is not struck twice.
        List<LivingEntity> struck = new ArrayList<>(List.of(target));
        struck.addAll(level.getEntitiesOfClass(LivingEntity.class,
                target.getBoundingBox().inflate(4.0),
                e -> e != target && e != this && e.isAlive() && this.wantsToHunt(e)));
        for (LivingEntity e : struck) {
            e.hurt(this.damageSources().mobAttack(this), BATS_DAMAGE);
            // He heals 2.45 per struck entity, whether or not the hurt lands. That is half of
            // BATS_DAMAGE × LIFE_DRINK, which is 14 × 0.35 = 4.9.
            this.heal(2.45f);
            for (int i = 0; i < 3; i++) {
                this.bat(level, e.position().add(0.0, 1.0, 0.0));
            }
        }
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.BAT_TAKEOFF,
                SoundSource.HOSTILE, 2.0f, 0.6f);
    }

    private void bat(ServerLevel level, Vec3 at) {
        Bat bat = EntityType.BAT.create(level);
        if (bat == null) {
            return;
        }
        // Each bat lands within ±1 block of the point horizontally and up to 1 block above it.
        bat.moveTo(at.x + (this.random.nextDouble() - 0.5) * 2.0, at.y + this.random.nextDouble(),
                at.z + (this.random.nextDouble() - 0.5) * 2.0, this.random.nextFloat() * 360f, 0f);
        bat.setResting(false);
        //Invulnerable so the bat lasts until it is cleared.
        bat.setInvulnerable(true);
        bat.getPersistentData().putBoolean("fate_dracula_bat", true);
        level.addFreshEntity(bat);
        // The spawn game time is what clearBats compares against BAT_LIFE.
        this.bats.put(bat.getUUID(), level.getGameTime());
        level.sendParticles(new DustParticleOptions(new Vector3f(0.5f, 0.02f, 0.05f), 1.2f),
                bat.getX(), bat.getY(), bat.getZ(), 4, 0.2, 0.2, 0.2, 0.0);
    }

    /**
     * In Dracula form a landed melee hit heals him by {@link #LIFE_DRINK} of the health the
     * target actually lost, with a blood-red particle burst.
     */
    @Override
    public boolean doHurtTarget(Entity target) {
        // Health is read before the hit so the loss can be measured. Non-living targets give 0
        // here and are skipped below.
        float before = target instanceof LivingEntity living ? living.getHealth() : 0f;
        boolean hit = super.doHurtTarget(target);
        if (!hit || !this.dracula() || !(target instanceof LivingEntity living)) {
            return hit;
        }
        // The health actually lost is clamped at zero. For example, 20 health falling to 6 is 14
        // lost, which heals 14 × 0.35 = 4.9.
        float actual = Math.max(0f, before - living.getHealth());
        this.heal(actual * LIFE_DRINK);
        if (this.level() instanceof ServerLevel level) {
            level.sendParticles(new DustParticleOptions(new Vector3f(0.6f, 0.02f, 0.06f), 1.4f),
                    living.getX(), living.getY(0.7), living.getZ(), 12, 0.2, 0.3, 0.2, 0.0);
        }
        return true;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Dracula", this.dracula());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Only true is applied; a missing or false tag leaves the defined default of false. The
        // flag is set directly, not through legendOfDracula, so loading does not heal, re-equip or
        // replay effects.
        if (tag.getBoolean("Dracula")) {
            this.entityData.set(DRACULA_FORM, true);
        }
    }

    private boolean worthy(LivingEntity target) {
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        double ep = TensuraStorages.getExistenceFrom(target).getEP();
        // A target is worthy if it is a servant, has at least 500 max HP or at least 200,000 EP,
        // or, when not free(), is any player or has at least 150 max HP.
        return servant
                || target.getMaxHealth() >= 500.0
                || ep >= 200_000.0
                || (!this.free() && (target instanceof Player || target.getMaxHealth() >= 150.0));
    }

    /** Hunted foes within the radius, nearest first. The current target always counts. */
    private List<LivingEntity> foes(ServerLevel level, double radius) {
        LivingEntity target = this.getTarget();
        return level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(radius),
                e -> e != this && e.isAlive() && this.distanceTo(e) <= radius
                        && (e == target || this.wantsToHunt(e)))
                .stream().sorted(Comparator.comparingDouble(this::distanceToSqr)).toList();
    }

    /** Plants a spike under a victim, with the Evil bonus and a FEAR chance. */
    private void impale(ServerLevel level, LivingEntity victim, ManasSkillInstance instance,
                        float damage, double fearChance, int fearTicks) {
        if (FateTraits.has(victim, FateTrait.EVIL)) {
            // The Evil bonus raises Fortress damage from 20 to 35 and Forest damage from 30 to 45.
            damage += EVIL_BONUS;
        }
        KazikliBeySpikes.spawn(level, this, instance, (TensuraSkill) instance.getSkill(), victim, damage, 2.0f, SPIKE_LIFE);
        if (KazikliBeyAntiArmySkill.rollMentalDebuffChance(fearChance, this, victim, FateMagicTier.LESSER)) {
            victim.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.FEAR), fearTicks, 0), this);
        }
    }

    /** Fortress of Impalement — impales up to {@link #MAX_FORTRESS} foes around him, each
     *  with a chance of fear. */
    private void fortress(ServerLevel level) {
        ManasSkillInstance instance = this.skill(NoblePhantasmFateSkill.FORTRESS_OF_IMPALEMENT.get());
        if (instance == null) {
            return;
        }
        List<LivingEntity> foes = this.foes(level, FORTRESS_RADIUS);
        for (int i = 0; i < Math.min(MAX_FORTRESS, foes.size()); i++) {
            this.impale(level, foes.get(i), instance, FORTRESS_DAMAGE, 3.0, 100);
        }
        this.swing(InteractionHand.MAIN_HAND);
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.EVOKER_PREPARE_ATTACK, SoundSource.HOSTILE, 1.4f, 0.7f);
    }

    /** Kazikli Bey — impales up to {@link #MAX_FOREST} foes within {@link #FOREST_RADIUS}
     *  and rings him with spikes. */
    private void forest(ServerLevel level) {
        ManasSkillInstance instance = this.skill(NoblePhantasmFateSkill.KAZIKLI_BEY_ANTI_ARMY.get());
        if (instance == null) {
            return;
        }
        List<LivingEntity> foes = this.foes(level, FOREST_RADIUS);
        for (int i = 0; i < Math.min(MAX_FOREST, foes.size()); i++) {
            this.impale(level, foes.get(i), instance, FOREST_DAMAGE, 15.0, 200);
        }
        //Ringed: 12 extra spikes around him, similar to a static spear field.
        for (int i = 0; i < 12; i++) {
            // Twelve spikes are placed 30° apart on a 4-block ring. They have zero damage.
            double a = Math.PI * 2.0 * i / 12.0;
            BlockPos at = BlockPos.containing(this.getX() + Math.cos(a) * 4.0, this.getY(), this.getZ() + Math.sin(a) * 4.0);
            KazikliBeySpikes.spawnAt(level, this, instance, (TensuraSkill) instance.getSkill(), at, 0.0f, 3.0f, SPIKE_LIFE);
        }
        this.swing(InteractionHand.MAIN_HAND);
        level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, this.getX(), this.getY(1.0), this.getZ(),
                30, 3.0, 0.5, 3.0, 0.1);
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.2f, 1.4f);
    }

    /** Starts Lord of Execution: fixes the line's origin and flat heading toward the target
     *  and stops moving. */
    private void startLine(ServerLevel level, LivingEntity target) {
        Vec3 to = target.position().subtract(this.position());
        // The heading is flattened to the horizontal, so the spikes follow the ground rather than
        // aiming up or down at the target.
        this.lineDir = new Vec3(to.x, 0.0, to.z).normalize();
        // The origin and heading are fixed now, so later target movement does not bend the line.
        this.lineFrom = this.position();
        this.lineTicks = 0;
        this.getNavigation().stop();
        this.lookAt(target, 360.0f, 360.0f);
        this.swing(InteractionHand.MAIN_HAND);
        level.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 1.4f, 0.6f);
    }

    /** Erupts the line spikes outward from the planting point, one every 2 ticks. */
    private void driveLine(ServerLevel level) {
        // Navigation is stopped every tick the line runs, so he stays planted until it ends.
        this.getNavigation().stop();
        ManasSkillInstance instance = this.skill(NoblePhantasmFateSkill.LORD_OF_EXECUTION.get());
        int index = this.lineTicks / 2;
        // Any missing piece ends the line and sets lineTicks back to -1, so aiStep goes back to
        // choosing casts instead of waiting here forever.
        if (instance == null || this.lineFrom == null || this.lineDir == null || index >= LINE_SPIKES) {
            this.lineTicks = -1;
            return;
        }
        // lineTicks is read into index before this increment, so a spike erupts on even ticks
        // only. lineTicks 0 gives spike 0, 1 is skipped, 2 gives spike 1, and 28 gives spike 14.
        // At 30 the index reaches LINE_SPIKES and the line ends: 15 spikes over 30 ticks.
        if ((this.lineTicks++ & 1) != 0) {
            return;
        }
        // The index + 1 keeps the first spike 2 blocks out rather than under him. The 15th lands
        // at 2 × 15 = 30 blocks, which matches the 30-block cast limit in aiStep.
        Vec3 point = this.lineFrom.add(this.lineDir.scale(LINE_SPACING * (index + 1)));
        KazikliBeySpikes.spawnAlongGround(level, this, instance, (TensuraSkill) instance.getSkill(),
                Mth.floor(point.x), Mth.floor(point.z), LINE_DAMAGE, 2.0f, SPIKE_LIFE);
    }
}
