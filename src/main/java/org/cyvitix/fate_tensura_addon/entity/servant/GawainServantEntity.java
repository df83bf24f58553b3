/*
 * Runs a Gawain servant mob that always carries Galatine. Summoning and a 100-tick refresh keep
 * his skills learned, the Belt of Bertilak mastered and Galatine in his main hand. Once a second,
 * aiStep updates the Nightless toggle and passes numeralStat to SunBlessing.tick. If a Sword of
 * Revolving Victory cast goes through, npUntil holds him still and facing the target for 192
 * ticks, and no other combat logic runs during that time.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.registry.gawain.GawainItems;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Gawain — Saber servant. Always wields Galatine; his Numeral of the Saint
 * bonuses are applied through SunBlessing, and Nightless covers fights outside
 * the sun's window.
 */
public class GawainServantEntity extends ServantEntity {

    public static final ServantProfile PROFILE = new ServantProfile(
        "gawain", ServantProfile.ServantClass.SABER,
        java.util.Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.MALE, FateTrait.ROUND_TABLE_KNIGHT),
        360, 10, 7, 0.2, 3000, 400_000, 120);

    /**
     * An absolute game time; 0 means no hold is active.
     */
    private long npUntil;   // while the Noble Phantasm plays out he stands still

    public GawainServantEntity(EntityType<? extends GawainServantEntity> type, Level level) {
        super(type, level);
        // Galatine is never dropped; it is handed out again on summon and on each refresh.
        setDropChance(EquipmentSlot.MAINHAND, 0f);
    }

    @Override
    public ServantProfile profile() { return PROFILE; }

    // ─── Incarnation ──────────────────────────────────────────────────────────

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // Galatine is equipped before the base summoning runs.
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(GawainItems.GALATINE.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    @Nullable
    @Override
    public net.minecraft.world.entity.SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level,
                                                                   net.minecraft.world.DifficultyInstance difficulty,
                                                                   net.minecraft.world.entity.MobSpawnType type,
                                                                   @Nullable net.minecraft.world.entity.SpawnGroupData data) {
        var result = super.finalizeSpawn(level, difficulty, type, data);
        // Spawning runs the summon path with no summoner or war, so a spawned Gawain is armed and
        // has his skills.
        summonedBy(null, null);
        return result;
    }

    private void keepSkills() {
        // Missing skills are learned, the Belt is kept fully mastered, and the main hand is reset
        // to Galatine.
        var storage = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{
            IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get(),
            IntrinsicFateSkill.RIDING.get(),
            NoblePhantasmFateSkill.EXCALIBUR_GALATINE.get(),
            PersonalFateSkill.NUMERAL_OF_THE_SAINT.get(),
            IntrinsicFateSkill.CHARISMA.get(FateClassSkillRank.E).get(),
            PersonalFateSkill.BELT_OF_BERTILAK.get(),
            PersonalFateSkill.NIGHTLESS.get(),
            NoblePhantasmFateSkill.SWORD_OF_REVOLVING_VICTORY.get()}) {
            if (storage.getSkill(skill).isEmpty()) storage.learnSkill(skill);
        }
        // The Belt of Bertilak is always kept fully mastered.
        storage.getSkill(PersonalFateSkill.BELT_OF_BERTILAK.get())
            .ifPresent(i -> { if (!i.isMastered(this)) { i.setMastery(i.getMaxMastery()); i.markDirty(); } });
        // Whatever he holds instead of Galatine is replaced.
        if (!getMainHandItem().is(GawainItems.GALATINE.get())) {
            setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(GawainItems.GALATINE.get()));
        }
    }

    /**
     * These are the per-attribute Numeral amounts that numeralStat passes to SunBlessing.
     */
    private static final double NUMERAL_ATTACK = 4.5, NUMERAL_ATTACKSPEED = 0.7,
        NUMERAL_SPEED = 0.03, NUMERAL_HEALTH = 360;
    /**
     * Compares attribute holders by identity; any attribute not listed gives 0.
     */
    private static double numeralStat(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> a) {
        if (a == Attributes.ATTACK_DAMAGE) return NUMERAL_ATTACK;
        if (a == Attributes.ATTACK_SPEED) return NUMERAL_ATTACKSPEED;
        if (a == Attributes.MOVEMENT_SPEED) return NUMERAL_SPEED;
        if (a == Attributes.MAX_HEALTH) return NUMERAL_HEALTH;
        return 0;
    }

    // ─── Combat ───────────────────────────────────────────────────────────────

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;
        long now = level.getGameTime();
        // Lost skills or a lost weapon are restored every 100 ticks.
        if (tickCount % 100 == 0) keepSkills();
        LivingEntity target = getTarget();
        boolean fighting = target != null && target.isAlive();

        // Once a second: Nightless and the sun-driven Numeral bonuses.
        if (tickCount % 20 == 0) {
            // Passes the fighting flag, so Nightless turns off once he has no living target.
            nightless(level, fighting);
            org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gawain.SunBlessing.tick(this, GawainServantEntity::numeralStat);
        }

        // While the Noble Phantasm plays out he holds still and keeps facing the target.
        if (now < npUntil) {
            // During the hold this returns even if he is not fighting, so no cast can start until
            // npUntil passes.
            getNavigation().stop();
            if (fighting) {
                getLookControl().setLookAt(target, 90f, 90f);
                lookAt(target, 360f, 360f);
            }
            return;
        }
        // A sitting Gawain, or one with no living target, does not cast.
        if (!fighting || isOrderedToSit()) return;

        // ── Sword of Revolving Victory: mid range, worthy foe, Galatine in hand ──
        ManasSkillInstance np = SkillAPI.getSkillsFrom(this).getSkill(NoblePhantasmFateSkill.SWORD_OF_REVOLVING_VICTORY.get()).orElse(null);
        double dist = distanceTo(target);
        // The cast needs a distance of 6 to 36 blocks, a worthy target, at least 80,000 MP, line
        // of sight and Galatine in hand.
        if (np != null && !np.onCoolDown(0) && dist >= 6 && dist <= 36 && worthy(target)
            && mp() >= 80_000 && hasLineOfSight(target)
            && getMainHandItem().is(GawainItems.GALATINE.get())) {
            lookAt(target, 360f, 360f);
            np.getSkill().onPressed(np, this, 0, 0);
            // A press that did not start the cooldown leaves npUntil unchanged, so he keeps moving
            // and can retry on the next tick.
            if (np.onCoolDown(0)) npUntil = now + 192; // only once the cast went through
        }
    }

    /** Toggles Nightless on while fighting outside the sun's window and any forced
     * night, with MP above a fifth of the maximum; the toggle hooks fire only when
     * the state changes. */
    private void nightless(ServerLevel level, boolean fighting) {
        ManasSkillInstance nl = SkillAPI.getSkillsFrom(this)
            .getSkill(PersonalFateSkill.NIGHTLESS.get()).orElse(null);
        if (nl == null) return;
        // MP must be strictly above a fifth of the maximum. With 1,000 max MP, 200 MP leaves
        // Nightless off, while 201 MP lets it turn on.
        boolean want = fighting
            && !org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gawain.SunBlessing.sunWindow(level)
            && !org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gawain.SunBlessing.nightForced(level)
            && mp() > maxMp() * 0.2;
        // The toggle hooks run only on a change, never once per second.
        if (want != nl.isToggled()) {
            nl.setToggled(want);
            nl.markDirty();
            if (want) nl.getSkill().onToggleOn(nl, this);
            else nl.getSkill().onToggleOff(nl, this);
        }
    }

    /** Whether a target warrants the Noble Phantasm. */
    private boolean worthy(LivingEntity target) {
        if (trivial(target)) return false;
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        var ex = io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(target);
        // A target with no existence data counts as having 0 EP.
        double ep = ex == null ? 0 : ex.getEP();
        // Lesser targets qualify only for a contracted servant, and only at 60+ max health.
        if (!(servant || target instanceof Player || target.getMaxHealth() >= 150 || ep >= 50_000)) return !free() && target.getMaxHealth() >= 60;
        // Reached when the target is a servant or a player, has at least 150 max health, or has at
        // least 50,000 EP. A target with 100 max health and no EP is worthy only while he is
        // contracted, not while free.
        return true;
    }
}
