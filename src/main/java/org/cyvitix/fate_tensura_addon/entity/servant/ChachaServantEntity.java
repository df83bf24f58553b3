/*
 * Drives a Chacha Servant mob: it puts her blade in her hand, keeps a fixed skill list learned,
 * and upgrades one skill. From the server-side AI step it also raises the Dazzling Castle of the
 * Sun. aiStep re-checks skills every 100 ticks and refreshes her height and Golden Rule every 20
 * ticks. It runs her aura on ticks where tickCount % 10 is 3, then tries the castle against a live
 * target. The castle is gated by castleReady, a game-time stamp set after each cast, and by
 * worthy, which uses the same test as the Barghest Servant.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.ChachaAura;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha.GoldenRule;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.chacha.DazzlingCastleSkill;
import org.cyvitix.fate_tensura_addon.event.ChachaEvents;
import org.cyvitix.fate_tensura_addon.registry.chacha.ChachaItems;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * The Chacha Servant (Berserker). Holds her blade, keeps her skill set, runs her aura and
 * Golden Rule, and raises the Dazzling Castle of the Sun against worthy targets.
 */
public class ChachaServantEntity extends ServantEntity {

    /**
     * Shared by every instance and returned by profile(); the numbers are read by position by the
     * ServantProfile constructor.
     */
    public static final ServantProfile PROFILE = new ServantProfile(
            "chacha",
            ServantProfile.ServantClass.BERSERKER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.FEMALE, FateTrait.CHILD),
            340.0, 9.0, 6.0, 0.3, 2_400.0, 600_000.0, 90.0);

    /** Game time from which the castle may be raised again. */
    private long castleReady;
    /** Dazzling Castle of the Sun's recast cooldown - ticks. */
    public static final int CASTLE_COOLDOWN = 4_800;

    public ChachaServantEntity(EntityType<? extends ChachaServantEntity> type, Level level) {
        super(type, level);
        // The held blade is never dropped.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        // Height is set in the constructor as well as every 20 ticks in aiStep, so it applies
        // before the first AI step runs.
        ChachaEvents.setHeight(this, true);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // The blade is equipped before the base summon runs, and the skills are granted after it.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ChachaItems.CHACHA_BLADE.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        this.keepSkills();
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level,
                                                  DifficultyInstance difficulty,
                                                  MobSpawnType spawnType,
                                                  @Nullable SpawnGroupData data) {
        var result = super.finalizeSpawn(level, difficulty, spawnType, data);
        this.summonedBy(null, null); // natural spawns are set up like an unowned summon
        return result;
    }

    /**
     * The forget step runs before the loop, so the Wicked version is dropped and the Plus version
     * learned in the same pass; if neither is present, only the Plus version is added.
     */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        // Golden Rule (Wicked) is replaced by its Plus version below.
        if (skills.getSkill(PersonalFateSkill.GOLDEN_RULE_WICKED.get()).isPresent())
            skills.forgetSkill(PersonalFateSkill.GOLDEN_RULE_WICKED.get());
        for (ManasSkill core : new ManasSkill[]{
                PersonalFateSkill.CHACHA_MAD_ENHANCEMENT.get(),
                PersonalFateSkill.GOLDEN_RULE_WICKED_PLUS.get(),
                PersonalFateSkill.INNOCENT_MONSTER_FLAME.get(),
                PersonalFateSkill.CONSORT_OF_THE_SUN.get(),
                NoblePhantasmFateSkill.DAZZLING_CASTLE_OF_THE_SUN.get()
        }) {
            if (skills.getSkill(core).isEmpty()) skills.learnSkill(core);
        }
        // Consort of the Sun is always fully mastered.
        skills.getSkill(PersonalFateSkill.CONSORT_OF_THE_SUN.get())
                .ifPresent(i -> { if (!i.isMastered(this)) { i.setMastery(i.getMaxMastery()); i.markDirty(); } });
    }

    /**
     * Returns false for every state, without consulting anything.
     */
    @Override
    public boolean refusesOrders() {
        return false;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The pattern binding gives the ServerLevel that is used below for game time and for
        // activating the castle.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) return;

        if (this.tickCount % 100 == 0) this.keepSkills();

        if (this.tickCount % 20 == 0) {
            ChachaEvents.setHeight(this, true);
            GoldenRule.tick(this);
        }
        // The remainder 3 keeps the aura off the ticks used by the % 20 and % 100 work; it runs on
        // ticks 3, 13, 23 and so on.
        if (this.tickCount % 10 == 3) {
            ChachaAura.tick(this);
        }

        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive() || this.isOrderedToSit()) return;
        // No new castle is started while one is already active.
        if (DazzlingCastleSkill.active(this)) return;

        // castleReady is compared against world game time, not tickCount; as a long field it
        // starts at 0, so the first cast is not delayed.
        long now = level.getGameTime();
        if (now < castleReady) return;
        // Dazzling Castle of the Sun against a worthy target in sight and range.
        if (this.distanceTo(target) <= 20.0f && this.worthy(target) && this.mp() >= 100_000.0 && this.hasLineOfSight(target)) {
            this.getLookControl().setLookAt(target, 90.0f, 90.0f);
            this.lookAt(target, 360.0f, 360.0f);
            DazzlingCastleSkill.activate(this, level, true);
            // The MP is subtracted and the cooldown set here; a cast at game time 10,000 blocks
            // the next cast until 14,800.
            this.gainMp(-100_000.0);
            castleReady = now + CASTLE_COOLDOWN;
        }
    }

    /** Whether the target is strong enough to spend her Noble Phantasm on. */
    private boolean worthy(LivingEntity target) {
        // Example: a player always qualifies; a target with 60 to 149 health and under 50,000 EP
        // qualifies only when free() is false.
        if (trivial(target)) return false;
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        double ep = existence == null ? 0.0 : existence.getEP();
        if (servant || target instanceof Player || target.getMaxHealth() >= 150.0 || ep >= 50_000.0) return true;
        return !this.free() && target.getMaxHealth() >= 60.0;
    }
}
