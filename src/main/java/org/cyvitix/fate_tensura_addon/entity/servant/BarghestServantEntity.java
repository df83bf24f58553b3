/*
 * Drives a Barghest Servant mob: it supplies her fixed profile, keeps a set list of core skills
 * learned, and keeps the sword that matches her form in her hand. It also fires her combat skills
 * from the server-side AI step. aiStep is the hub: it runs Predatory Horns every tick, the form,
 * Sun Blessing and sword checks every 20 ticks, and the skill re-grant every 100 ticks. Then,
 * every 10 ticks with a live target, it picks skills by distance. Skills are pressed through use,
 * which needs a learned instance that is off cooldown, and worthy gates the Noble Phantasm. Sworn
 * entities are kept out of both targeting and attacks.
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

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest.FairyKnightSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gawain.SunBlessing;
import org.cyvitix.fate_tensura_addon.barghest.BarghestForm;
import org.cyvitix.fate_tensura_addon.barghest.BarghestLord;
import org.cyvitix.fate_tensura_addon.barghest.PredatoryHorns;
import org.cyvitix.fate_tensura_addon.registry.barghest.BarghestItems;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * The Barghest Servant (Saber). Holds Fairy Galatine, or Black Dog Galatine in form 3,
 * keeps her skill set, and uses Wild Rule, Foul Weather and Black Dog Galatine in combat.
 */
public class BarghestServantEntity extends ServantEntity {

    /**
     * Shared by every instance and returned by profile(); the numeric arguments are read by
     * position by the ServantProfile constructor.
     */
    public static final ServantProfile PROFILE = new ServantProfile(
            "barghest",
            ServantProfile.ServantClass.SABER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.FEMALE, FateTrait.KNIGHT,
                    FateTrait.ROUND_TABLE_KNIGHT, FateTrait.FAE, FateTrait.FAIRY_KNIGHT, FateTrait.FANG_CLAN),
            400.0, 11.0, 8.0, 0.22, 3000.0, 300_000.0, 120.0);

    // Per-attribute bonuses handed to Sun Blessing.
    private static final double NUMERAL_ATTACK = 4.5;
    private static final double NUMERAL_ATTACK_SPEED = 0.8;
    private static final double NUMERAL_SPEED = 0.03;
    private static final double NUMERAL_HEALTH = 400.0;

    public BarghestServantEntity(EntityType<? extends BarghestServantEntity> type, Level level) {
        super(type, level);
        // The held sword is never dropped.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    /**
     * Both checks must pass, so a sworn target is refused even where the base class would allow
     * the attack.
     */
    @Override
    public boolean canAttack(LivingEntity target) {
        return super.canAttack(target) && !FairyKnightSkill.sworn(this, target);
    }

    /**
     * Passing null instead of returning early means that choosing a sworn target also clears any
     * target she already had.
     */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Sworn entities are never taken as a target.
        super.setTarget(target != null && FairyKnightSkill.sworn(this, target) ? null : target);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    /**
     * Only form 0 maps to the "barghest" look; every other form value, including 3, uses
     * "barghest_lord".
     */
    @Override
    public String look() {
        int form = BarghestForm.of(this);
        return form == 0 ? "barghest" : "barghest_lord";
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // The sword is equipped before the base summon runs, and keepSkills afterwards calls
        // holdSword, which swaps in Black Dog Galatine if her form is already 3.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(BarghestItems.FAIRY_GALATINE.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        this.keepSkills();
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // The base spawn setup runs first, and its result is returned unchanged after the summon
        // setup.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        this.summonedBy(null, null); // natural spawns are set up like an unowned summon
        return result;
    }

    /**
     * Re-grants any of her core skills she is missing, then fixes her held sword.
     */
    private void keepSkills() {
        // Only missing skills are learned, so existing instances keep their state; because this
        // runs on summon and every 100 ticks, a removed core skill returns within about five
        // seconds.
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill core : new ManasSkill[]{
                IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.C).get(),
                PersonalFateSkill.BARGHEST_MAD_ENHANCEMENT.get(),
                NoblePhantasmFateSkill.FAIRY_SWORD_GALATINE.get(),
                PersonalFateSkill.NUMERAL_OF_THE_SAINT_B.get(),
                PersonalFateSkill.WILD_RULE.get(),
                PersonalFateSkill.FOUL_WEATHER.get(),
                PersonalFateSkill.FAIRY_KNIGHT.get(),
                NoblePhantasmFateSkill.BLACK_DOG_GALATINE.get()}) {
            if (skills.getSkill(core).isEmpty()) skills.learnSkill(core);
        }
        this.holdSword();
    }

    /** Keep her holding the galatine that matches her form. */
    private void holdSword() {
        // Form 3 is the only value mapped to Black Dog Galatine; any other form value gets Fairy
        // Galatine.
        Item want = BarghestForm.of(this) == 3
                ? BarghestItems.BLACK_DOG_GALATINE.get()
                : BarghestItems.FAIRY_GALATINE.get();
        // The stack is replaced only on a mismatch, so a matching sword already held is not
        // recreated on each call.
        if (!this.getMainHandItem().is(want)) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(want));
        }
    }

    /**
     * Lookup passed to SunBlessing.tick; attributes are compared by reference against the vanilla
     * holders, so any attribute other than the four listed, for example armor, gets 0.0.
     */
    private static double numeralStat(Holder<Attribute> attribute) {
        if (attribute == Attributes.ATTACK_DAMAGE) return NUMERAL_ATTACK;
        if (attribute == Attributes.ATTACK_SPEED) return NUMERAL_ATTACK_SPEED;
        if (attribute == Attributes.MOVEMENT_SPEED) return NUMERAL_SPEED;
        if (attribute == Attributes.MAX_HEALTH) return NUMERAL_HEALTH;
        return 0.0;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Everything below runs only on the server and only while she is alive; the client and a
        // dead entity stop after the base step.
        if (!(this.level() instanceof ServerLevel) || !this.isAlive()) return;

        // Predatory Horns run every tick.
        PredatoryHorns.tick(this);

        // At 20 ticks per second this runs about once a second: tick 40 runs it, tick 41 does not.
        if (this.tickCount % 20 == 0) {
            BarghestLord.tick(this);
            SunBlessing.tick(this, BarghestServantEntity::numeralStat);
            this.holdSword();
        }

        if (this.tickCount % 100 == 0) {
            this.keepSkills();
        }

        // While a pull is running she stands still and does nothing else.
        if (PredatoryHorns.pulling(this)) {
            // The periodic checks above still run during a pull; only the targeting and skill use
            // below are skipped.
            this.getNavigation().stop();
            return;
        }

        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive() || this.isOrderedToSit()) return;
        // Skills are tried only on every tenth tick; use's cooldown check further limits how often
        // a press reaches a skill.
        if (this.tickCount % 10 != 0) return;

        // dist is measured once and reused: under 12 tries Wild Rule, under 20 tries Foul Weather,
        // and up to 24 tries Black Dog Galatine. At 15 blocks, for example, only Foul Weather and
        // possibly Black Dog Galatine are tried.
        double dist = this.distanceTo(target);

        // Wild Rule, unless its effect is already on her.
        if (!this.hasEffect(AllEffects.SURVIVAL_OF_THE_FITTEST) && dist < 12.0) {
            this.use(PersonalFateSkill.WILD_RULE.get());
        }

        if (dist < 20.0) {
            this.use(PersonalFateSkill.FOUL_WEATHER.get());
        }

        // Black Dog Galatine, only from her base form.
        if (BarghestForm.of(this) == 0 && dist <= 24.0 && this.worthy(target) && this.mp() >= 100_000.0) {
            // Form, range, worthiness and a 100,000 MP floor must all hold; this method checks the
            // MP but does not subtract it.
            this.lookAt(target, 360.0F, 360.0F);
            this.use(NoblePhantasmFateSkill.BLACK_DOG_GALATINE.get());
        }
    }

    /**
     * Does nothing if the skill is not learned or if its instance reports a cooldown; the 0 passed
     * to onCoolDown matches the first 0 passed to onPressed.
     */
    private void use(ManasSkill skill) {
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
        if (instance != null && !instance.onCoolDown(0)) {
            instance.getSkill().onPressed(instance, this, 0, 0);
        }
    }

    /** Whether the target is strong enough to spend her Noble Phantasm on. */
    private boolean worthy(LivingEntity target) {
        // The trivial check comes first, so even a Servant or a player that the base class flags
        // as trivial never qualifies.
        if (trivial(target)) return false;
        // Servants, players, high-health and high-EP targets always qualify.
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        // A target with no Tensura existence storage counts as 0 EP, so it can qualify only
        // through the other tests.
        double ep = existence == null ? 0.0 : existence.getEP();
        // Example: a 100-health mob with 10,000 EP fails this line and qualifies only when free()
        // is false, while a 40-health mob with low EP never qualifies.
        if (servant || target instanceof Player || target.getMaxHealth() >= 150.0 || ep >= 50_000.0) return true;
        // Otherwise only a non-free Servant takes on mid-sized targets.
        return !this.free() && target.getMaxHealth() >= 60.0;
    }
}
