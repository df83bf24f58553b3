package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.paracelsus.SwordOfParacelsusSkill;
import org.cyvitix.fate_tensura_addon.entity.paracelsus.ElementalEntity;
import org.cyvitix.fate_tensura_addon.entity.paracelsus.ParacelsusHomunculusEntity;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.ElementKind;
import org.cyvitix.fate_tensura_addon.magus.paracelsus.Elementals;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.jetbrains.annotations.Nullable;

/**
 * Paracelsus (caster). Casts Magecraft spells picked by distance, keeps his four Elementals around,
 * calls up to two Homunculi against worthy targets and fires the {@link SwordOfParacelsusSkill Sword of
 * Paracelsus} at worthy targets once all four Elementals are present.
 *
 * <p>The Philosopher's Stone is an MP pool stored in the persistent data: it heals him by 2 % of max HP
 * per second at 100 MP per HP, and it can refuse his death on a cooldown.
 */
public class ParacelsusServantEntity extends ServantEntity {
    public static final ServantProfile PROFILE = new ServantProfile("paracelsus", ServantProfile.ServantClass.CASTER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.MALE), 300, 7, 5, 0.3, 1600, 700_000, 140);

    /**
     * At STONE_PER_HP of 100, a full Stone pays for 4000 HP of healing in total.
     */
    public static final double STONE_MP = 400_000;
    /** Stone MP spent per HP healed. */
    public static final double STONE_PER_HP = 100;
    /** Natural regen from the Stone — 2 % of max HP per second, fed out of the Stone pool. */
    public static final double STONE_HEAL_PER_SECOND = 0.02;
    /**
     * 6000 ticks is five minutes at 20 ticks per second.
     */
    public static final int DEATH_REFUSAL_COOLDOWN = 6000;
    private static final String STONE = "fate_paracelsus_stone";
    private static final String DEATH_REFUSED = "fate_paracelsus_death_refused";
    private static final String ELEMENT_LOST = "fate_paracelsus_lost_";

    /** Ticks an Elemental stays lost before he calls it back. */
    public static final int ELEMENTAL_RETURN = 1800;
    public static final int SPELL_COOLDOWN = 30;
    /** Ticks between summoning Homunculi. */
    public static final int HOMUNCULI_COOLDOWN = 3600;
    public static final int NP_COOLDOWN = 6000;
    public static final int HOMUNCULI = 2;

    /**
     * Game-time ticks at which each action is next allowed. Zero means ready at once.
     */
    private long spellReady;
    private long homunculiReady;
    private long npReady;

    public ParacelsusServantEntity(EntityType<? extends ParacelsusServantEntity> type, Level level) {
        super(type, level);
        // Zero drop chance keeps the Sword from dropping.
        this.setDropChance(EquipmentSlot.MAINHAND, 0F);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // Hand him the Sword and fill the Stone.
        this.setItemSlot(EquipmentSlot.MAINHAND,
                new ItemStack(org.cyvitix.fate_tensura_addon.registry.paracelsus.ParacelsusItems.SWORD_OF_PARACELSUS.get()));
        // Every summon refills the Stone to full.
        this.getPersistentData().putDouble(STONE, STONE_MP);
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    /** Spawned servants go through the same setup as a summoning without a summoner. */
    @Nullable
    @Override
    public net.minecraft.world.entity.SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level,
            net.minecraft.world.DifficultyInstance difficulty, net.minecraft.world.entity.MobSpawnType type,
            @Nullable net.minecraft.world.entity.SpawnGroupData data) {
        var group = super.finalizeSpawn(level, difficulty, type, data);
        this.summonedBy(null, null);
        return group;
    }

    /** Re-teaches any of his skills he lacks and resets spells that are missing or below mastery 0. */
    private void keepSkills() {
        var skills = SkillAPI.getSkillsFrom(this);
        for (var fate : new ManasSkill[]{
                org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill.PARACELSUS_TERRITORY_CREATION.get(),
                org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill.PARACELSUS_ITEM_CONSTRUCTION.get(),
                org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill.HIGH_SPEED_INCANTATION.get(),
                org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill.ELEMENTAL.get(),
                org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill.PHILOSOPHERS_STONE.get(),
                org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill.SWORD_OF_PARACELSUS.get()})
            if (skills.getSkill(fate).isEmpty()) skills.learnSkill(fate);
        // Replace any spell instance that is missing or stuck at mastery < 0 with a default instance.
        for (ManasSkill spell : spells()) {
            // An absent spell counts as broken too, so it is learned anew from a default instance.
            boolean broken = skills.getSkill(spell).map(i -> i.getMastery() < 0).orElse(true);
            if (broken) {
                skills.forgetSkill(spell);
                skills.learnSkill(spell.createDefaultInstance());
            }
        }
    }

    private static ManasSkill[] spells() {
        return new ManasSkill[]{
                org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.ICICLES.get(),
                org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.STORM.get(),
                org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.GANDR.get(),
                org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.EIN_KOERPER.get(),
                org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.SECHS_FUENF_VIER.get()};
    }

    @Nullable
    private ManasSkillInstance skill(ManasSkill s) {
        // Null when he lacks the skill, and callers then skip the cast.
        return SkillAPI.getSkillsFrom(this).getSkill(s).orElse(null);
    }

    private void aimAt(LivingEntity target) {
        this.getLookControl().setLookAt(target, 90, 90);
        this.lookAt(target, 360F, 360F);
        // Head and body are snapped to the new yaw so the spell leaves in the facing direction
        // this tick.
        this.setYHeadRot(this.getYRot());
        this.setYBodyRot(this.getYRot());
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) return;
        long now = level.getGameTime();

        // Skills are checked every 100 ticks (5 seconds) and Elementals every 40 ticks (2
        // seconds).
        if (this.tickCount % 100 == 0) keepSkills();
        if (this.tickCount % 40 == 0) keepElementals(level);

        if (this.getMainHandItem().isEmpty())
            this.setItemSlot(EquipmentSlot.MAINHAND,
                    new ItemStack(org.cyvitix.fate_tensura_addon.registry.paracelsus.ParacelsusItems.SWORD_OF_PARACELSUS.get()));

        stoneHeal();

        LivingEntity target = this.getTarget();
        // Sitting counts as not fighting, so Homunculi are released and no spells are cast.
        boolean fighting = target != null && target.isAlive() && !this.isOrderedToSit();
        // Once a second. With no fight the target passed is null and idle handling applies.
        if (this.tickCount % 20 == 0) commandHomunculi(level, fighting ? target : null);

        // While the Sword charges he keeps aiming and does nothing else.
        if (SwordOfParacelsusSkill.charging(this)) {
            if (target != null) aimAt(target);
            SwordOfParacelsusSkill.chargeTick(this);
            return;
        }
        if (!fighting) return;

        double dist = this.distanceTo(target);
        boolean sees = this.hasLineOfSight(target);
        boolean worthy = worthy(target);

        // Summon Homunculi against a worthy target when none are around.
        if (worthy && now >= homunculiReady && homunculi(level).isEmpty()) {
            wakeHomunculi(level, target);
            homunculiReady = now + HOMUNCULI_COOLDOWN;
        }

        // The Sword of Paracelsus needs all four Elementals present.
        if (worthy && sees && now >= npReady && dist <= 57.599999999999994
                && Elementals.present(this).containsAll(EnumSet.allOf(ElementKind.class))) {
            ManasSkillInstance np = skill(NoblePhantasmFateSkill.SWORD_OF_PARACELSUS.get());
            if (np != null) {
                aimAt(target);
                np.getSkill().onPressed(np, this, 0, 0);
                // The cooldown starts on every press, so a press that fails to start a charge
                // still costs the full NP_COOLDOWN before the next try.
                this.npReady = now + NP_COOLDOWN;
                if (SwordOfParacelsusSkill.charging(this)) return; // the cast took; the charge owns the ticks
                // otherwise fall through to a spell rather than stand idle
            }
        }

        // Casting band: close enough to hold a spell on him, far enough to have time.
        if (!sees || dist < 3.5 || dist > 28.0 || now < spellReady) return;

        // Pick by distance: far → Icicles or Gandr; close and worthy → Storm or Sechs Fuenf Vier; else Ein Koerper.
        ManasSkill pick;
        // Beyond 14 blocks he picks a long-range spell. From 3.5 to 14 blocks the pick depends on
        // the target's worth.
        if (dist > 14.0) {
            pick = this.random.nextBoolean() ? org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.ICICLES.get()
                    : org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.GANDR.get();
        } else if (worthy) {
            pick = this.random.nextBoolean() ? org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.STORM.get()
                    : org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.SECHS_FUENF_VIER.get();
        } else {
            pick = org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills.EIN_KOERPER.get();
        }
        ManasSkillInstance spell = skill(pick);
        if (spell != null) {
            aimAt(target);
            spell.getSkill().onPressed(spell, this, 0, 0);
            this.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        }
        // This is set even when the chosen spell is missing, so a missing skill still waits. The
        // delay is 30 plus 0 to 19 ticks, 30 to 49 in all.
        this.spellReady = now + SPELL_COOLDOWN + this.random.nextInt(20);
    }

    /** Call a lost Elemental back, but only after it has been missing for {@link #ELEMENTAL_RETURN} ticks.
     *  The time it was first seen missing is kept in the persistent data. */
    private void keepElementals(ServerLevel level) {
        java.util.Set<ElementKind> have = Elementals.present(this);
        long now = level.getGameTime();
        // tickCount starts from zero each time the entity is created or loaded, so the relaxed
        // window also follows a reload.
        boolean relaxed = this.tickCount < 100; // right after spawning, missing Elementals come at once
        for (ElementKind kind : ElementKind.values()) {
            String key = ELEMENT_LOST + kind.name();
            if (have.contains(kind)) {
                this.getPersistentData().remove(key);
                continue;
            }
            if (!relaxed) {
                // The first-seen time is written once and kept until the Elemental is present
                // again or called back.
                if (!this.getPersistentData().contains(key))
                    this.getPersistentData().putLong(key, now);
                // ELEMENTAL_RETURN of 1800 ticks is 90 seconds.
                if (now - this.getPersistentData().getLong(key) < ELEMENTAL_RETURN) continue;
            }
            // Cleared before spawning so the next loss starts a fresh timer.
            this.getPersistentData().remove(key);
            ElementalEntity e = new org.cyvitix.fate_tensura_addon.entity.paracelsus.ElementalEntity(
                    org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.ELEMENTAL.get(), level);
            e.setup(kind, this);
            e.servantOwned();
            e.moveTo(this.getX(), this.getY() + 1.9, this.getZ(), this.getYRot(), 0);
            level.addFreshEntity(e);
        }
    }

    // ---- Homunculi -------------------------------------------------------------------------------------

    private List<ParacelsusHomunculusEntity> homunculi(ServerLevel level) {
        // Only living Homunculi he owns within 48 blocks count. Ones farther off are neither
        // commanded nor counted, so more may be summoned.
        return level.getEntitiesOfClass(ParacelsusHomunculusEntity.class, this.getBoundingBox().inflate(48),
                h -> h.isAlive() && this.getUUID().equals(h.getOwnerUUID()));
    }

    /** Top the Homunculi up to two. */
    private void wakeHomunculi(ServerLevel level, LivingEntity target) {
        int have = homunculi(level).size();
        for (int i = have; i < HOMUNCULI; i++) {
            ParacelsusHomunculusEntity h = new ParacelsusHomunculusEntity(
                    org.cyvitix.fate_tensura_addon.registry.entity.AllEntities.PARACELSUS_HOMUNCULUS.get(), level);
            double a = this.random.nextDouble() * Math.PI * 2;
            h.moveTo(this.getX() + Math.cos(a) * 2.0, this.getY(), this.getZ() + Math.sin(a) * 2.0, this.getYRot(), 0);
            h.setTame(true, true);
            h.setOwnerUUID(this.getUUID());
            h.setTarget(target);
            level.addFreshEntity(h);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD, h.getX(), h.getY(1.0), h.getZ(), 30,
                    0.4, 0.8, 0.4, 0.03);
        }
        level.playSound(null, this.blockPosition(), net.minecraft.sounds.SoundEvents.BOTTLE_EMPTY,
                net.minecraft.sounds.SoundSource.HOSTILE, 1f, 0.6f);
    }

    /** Homunculi attack his target while he fights. Without one, idle Homunculi are discarded once he has
     *  not been hurt for 600 ticks; the rest follow him when more than 12 blocks away. */
    private void commandHomunculi(ServerLevel level, @Nullable LivingEntity target) {
        for (var h : homunculi(level)) {
            if (target != null) {
                h.setTarget(target);
            } else if (this.getLastHurtByMobTimestamp() + 600 < this.tickCount && h.getTarget() == null) {
                h.discard();
            } else if (h.distanceToSqr(this) > 144) {
                h.getNavigation().moveTo(this, 1.1);
            }
        }
    }

    // ---- Philosopher's Stone ---------------------------------------------------------------------------

    private double stone() {
        // A missing key reads as 0, so a Stone that was never filled neither heals nor refuses
        // death. Stored values above STONE_MP are clamped down.
        return Math.min(STONE_MP, this.getPersistentData().getDouble(STONE));
    }

    /** 2 %/s of max HP, paid from the Stone pool; healing stops when the pool is empty. */
    private void stoneHeal() {
        // Worked example: at 1000 max HP the cap is 1000 × 0.02 / 20 = 1 HP per tick, costing 100
        // MP. Healing without pause drains a full 400 000 MP Stone in 4000 ticks, 200 seconds.
        float perTickCap = (float) (this.getMaxHealth() * STONE_HEAL_PER_SECOND / 20);
        float missing = Math.min(this.getMaxHealth() - this.getHealth(), perTickCap);
        if (missing <= 0 || this.stone() <= 0) return;
        // Heal events may reduce or cancel the heal; only what is actually healed is paid for.
        float emit = Math.min(missing, net.neoforged.neoforge.event.EventHooks.onLivingHeal(this, missing));
        if (emit <= 0) return;
        // A low Stone limits the heal: 50 MP left pays for 0.5 HP.
        float healed = (float) Math.min(emit, this.stone() / STONE_PER_HP);
        this.getPersistentData().putDouble(STONE, this.stone() - healed * STONE_PER_HP);
        this.setHealth(this.getHealth() + healed);
    }

    /** {@code true} = the Stone refused death and restored up to half his max HP. Each refusal costs
     *  {@link #STONE_PER_HP} per HP and has a {@link #DEATH_REFUSAL_COOLDOWN} tick cooldown. */
    public boolean refuseDeath() {
        // At least one HP worth of MP is needed.
        if (this.stone() < STONE_PER_HP) return false; // the Stone is too dry
        long now = this.level().getGameTime();
        if (this.getPersistentData().contains(DEATH_REFUSED)
                && now - this.getPersistentData().getLong(DEATH_REFUSED) < DEATH_REFUSAL_COOLDOWN)
            return false;
        // The cooldown timestamp is written before the heal, and it lives in persistent data so it
        // stays with the entity.
        this.getPersistentData().putLong(DEATH_REFUSED, now);

        // Worked example: at 600 max HP he gets up to 300 HP for 30 000 MP. With only 5 000 MP
        // left he gets 50 HP.
        float healed = (float) Math.min(this.getMaxHealth() * 0.5f, this.stone() / STONE_PER_HP);
        this.getPersistentData().putDouble(STONE, this.stone() - healed * STONE_PER_HP);
        // Health is set to the healed amount, not added to his current health.
        this.setHealth(healed);
        if (this.level() instanceof ServerLevel level) {
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.TOTEM_OF_UNDYING, this.getX(), this.getY(1.0),
                    this.getZ(), 40, 0.4, 0.8, 0.4, 0.3);
            level.playSound(null, this.blockPosition(), net.minecraft.sounds.SoundEvents.BEACON_POWER_SELECT,
                    net.minecraft.sounds.SoundSource.HOSTILE, 1f, 0.6f);
        }
        return true;
    }

    private boolean worthy(LivingEntity target) {
        if (trivial(target)) return false;
        boolean servant = target instanceof ServantEntity || org.cyvitix.fate_tensura_addon.trait.FateTraits.has(target, FateTrait.SERVANT);
        var existence = io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(target);
        // A target without existence data counts as 0 EP.
        double ep = existence == null ? 0 : existence.getEP();
        if (servant || target instanceof Player || target.getMaxHealth() >= 150 || ep >= 50_000) return true;
        // Otherwise only sturdier targets count, and only when he is not free.
        return !this.free() && target.getMaxHealth() >= 60;
    }
}
