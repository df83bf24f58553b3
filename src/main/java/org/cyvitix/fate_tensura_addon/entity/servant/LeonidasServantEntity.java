package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.leonidas.PrideOfTheRearguardSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.leonidas.ThermopylaeSkill;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.registry.leonidas.LeonidasItems;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Leonidas I the Spartan king — Lancer.
 *
 * <p>Armed with dory and aspis, he keeps his kit learned and, while he has a live target and is not
 * sitting, uses Pride of the Rearguard and Warrior War Cry at need and saves Thermopylae Enomotia for
 * worthy foes. While Thermopylae holds he stands in place facing his target.</p>
 */
public class LeonidasServantEntity extends ServantEntity {

    public static final ServantProfile PROFILE = new ServantProfile(
            "leonidas", ServantProfile.ServantClass.LANCER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.MALE, FateTrait.KING),
            420.0, 8.0, 12.0, 0.20, 3_000.0, 300_000.0, 100.0);

    /** Game time until which he holds the pass after casting Thermopylae. */
    private long npUntil;

    public LeonidasServantEntity(EntityType<? extends LeonidasServantEntity> type, Level level) {
        super(type, level);
        // His dory and aspis never drop, since arm() recreates them whenever they are missing.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        this.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
    }

    @Override public ServantProfile profile() { return PROFILE; }

    // ---- gear + skills ----

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID warUuid, double loyaltyPoints) {
        arm();
        super.summonedBy(summoner, warUuid, loyaltyPoints);
        keepSkills();                                    // grant Leonidas's kit the instant he arrives
    }

    @Override
    @Nullable
    public net.minecraft.world.entity.SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level,
                                                                   net.minecraft.world.DifficultyInstance difficulty,
                                                                   net.minecraft.world.entity.MobSpawnType reason,
                                                                   @Nullable net.minecraft.world.entity.SpawnGroupData data) {
        var sd = super.finalizeSpawn(level, difficulty, reason, data);
        summonedBy(null, null);                          // natural-spawn arrival runs the arm routine too
        return sd;
    }

    private void arm() {
        // Each slot is replaced only when it holds a different item, so gear already in hand is
        // left as it is.
        if (!this.getMainHandItem().is(LeonidasItems.HIGH_MAGISTEEL_DORY.get())) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(LeonidasItems.HIGH_MAGISTEEL_DORY.get()));
        }
        if (!this.getOffhandItem().is(LeonidasItems.HIGH_MAGISTEEL_ASPIS.get())) {
            this.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(LeonidasItems.HIGH_MAGISTEEL_ASPIS.get()));
        }
    }

    /** Learn the kit, master Pride of the Rearguard and re-equip his gear. */
    private void keepSkills() {
        SkillStorage store = SkillAPI.getSkillsFrom(this);
        var want = Arrays.<ManasSkill>asList(
                IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.C).get(),   // マジックレジスト C
                PersonalFateSkill.PRIDE_OF_THE_REARGUARD.get(),
                PersonalFateSkill.DEFIANCE_OF_THE_300.get(),
                PersonalFateSkill.WARRIOR_WAR_CRY.get(),
                NoblePhantasmFateSkill.THERMOPYLAE_ENOMOTIA.get());
        // Only missing skills are learned, so the 100-tick repeats leave skills he already holds
        // untouched.
        for (ManasSkill s : want) { if (store.getSkill(s).isEmpty()) store.learnSkill(s); }
        // Pride of the Rearguard is kept fully mastered.
        store.getSkill(PersonalFateSkill.PRIDE_OF_THE_REARGUARD.get()).ifPresent(pride -> {
            // Mastery is set and marked dirty only when it is below the maximum.
            if (!pride.isMastered(this)) { pride.setMastery(pride.getMaxMastery()); pride.markDirty(); }
        });
        arm();                                           // re-equip the dory and aspis
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // All of this runs server-side and only while he is alive.
        if (!(this.level() instanceof ServerLevel serverLevel) || !this.isAlive()) return;
        long now = serverLevel.getGameTime();

        // keep his kit learned and Pride mastered
        if (this.tickCount % 100 == 0) keepSkills();

        // periodic Pride of the Rearguard upkeep
        if (this.tickCount % 20 == 0) PrideOfTheRearguardSkill.tick(this);

        LivingEntity target = this.getTarget();
        boolean combat = target != null && target.isAlive();

        // While Thermopylae holds, he stands in place facing his target.
        if (now < this.npUntil || ThermopylaeSkill.active(this)) {
            // Navigation is stopped every tick of the hold, so he keeps his place. The return
            // below skips all other skill use, even with no target or while sitting.
            this.getNavigation().stop();
            if (combat) { this.getLookControl().setLookAt(target, 90.0F, 90.0F); this.lookAt(target, 360.0F, 360.0F); }
            return;
        }

        if (!combat || this.isOrderedToSit()) return;     // only fights with a live target while not sitting
        var store = SkillAPI.getSkillsFrom(this);

        // Pride when foes press his allies, War Cry when the target is close; checked every 10 ticks.
        if (this.tickCount % 10 == 0) {
            store.getSkill(PersonalFateSkill.PRIDE_OF_THE_REARGUARD.get()).ifPresent(pride -> {
                // Needs at least 2,000 MP and at least two mobs pressing his owner or allies.
                if (!pride.onCoolDown(0) && this.mp() >= 2_000 && foesOnOthers(serverLevel) >= 2)
                    pride.getSkill().onPressed(pride, this, 0, 0);
            });
            store.getSkill(PersonalFateSkill.WARRIOR_WAR_CRY.get()).ifPresent(cry -> {
                // Needs at least 3,000 MP and the target within 16 blocks.
                if (!cry.onCoolDown(0) && this.mp() >= 3_000 && this.distanceTo(target) <= 16)
                    cry.getSkill().onPressed(cry, this, 0, 0);
            });
        }

        // Noble Phantasm — only against worthy targets in range and in sight.
        store.getSkill(NoblePhantasmFateSkill.THERMOPYLAE_ENOMOTIA.get()).ifPresent(thermo -> {
            // Unlike Pride and War Cry, Thermopylae is checked every tick once he has a live
            // target and is not sitting.
            double dist = this.distanceTo(target);
            if (!thermo.onCoolDown(0) && dist <= 24 && worthy(target)
                    && this.mp() >= 135_000 && this.hasLineOfSight(target)) {
                // He turns to the target before pressing, so the cast starts facing it.
                this.lookAt(target, 360.0F, 360.0F);
                thermo.getSkill().onPressed(thermo, this, 0, 0);
                // The hold runs 210 ticks from the cast and is set only if the cast took effect.
                // For example, a cast at game time 1,000 holds him until 1,210, and longer while
                // ThermopylaeSkill.active stays true.
                if (ThermopylaeSkill.active(this)) this.npUntil = now + 200 + 10;
            }
        });
    }

    /** Counts nearby mobs targeting his owner or an ally rather than himself. */
    private int foesOnOthers(ServerLevel level) {
        // The box grows by 16 on every side. Mobs with no target, or targeting him, are never
        // counted.
        return level.getEntitiesOfClass(Mob.class, this.getBoundingBox().inflate(16),
                m -> m.isAlive() && m.getTarget() != null && m.getTarget() != this
                        && (m.getTarget() == this.getOwner() || ArquebusVolley.isFriendly(this, m.getTarget()))).size();
    }

    /**
     * Thermopylae is saved for servants, players and strong foes; while he is bound, moderately
     * tough foes qualify too. Trivial targets never do.
     */
    private boolean worthy(LivingEntity target) {
        // A trivial target is refused before any other test, so no health or EP value can make it
        // worthy.
        if (trivial(target)) return false;
        boolean servantOrElite = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        // With no existence storage, EP counts as 0 and only the other tests can qualify the
        // target.
        double ep = existence == null ? 0 : existence.getEP();
        boolean superBoss = target instanceof Player || target.getMaxHealth() >= 150 || ep >= 50_000;
        // When free() is false, max health of 60 or more is enough. An 80-health target with no EP
        // qualifies only then.
        return servantOrElite || superBoss || (!this.free() && target.getMaxHealth() >= 60);
    }
}
