/*
 * Runs the server-side behaviour of an Archer servant. keepSkills teaches a fixed set of skills
 * and keeps two toggle skills switched on, rerun every 100 ticks and after summoning. With a live
 * target he presses Into the Heavens when an ally is near, and at low health he starts channelling
 * Manjusaka. A channel counter, -1 when idle, then takes whole ticks until the skill's onHeld
 * returns false.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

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

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobukatsu.NobukatsuAllies;
import org.cyvitix.fate_tensura_addon.registry.chacha.ChachaItems;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.jetbrains.annotations.Nullable;

/**
 * Oda Nobukatsu — Servant Archer. Never refuses orders.
 */
public class NobukatsuServantEntity extends ServantEntity {
    /**
     * Shared by every Nobukatsu instance and returned by profile().
     */
    public static final ServantProfile PROFILE = new ServantProfile(
            "nobukatsu", ServantProfile.ServantClass.ARCHER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.MALE, FateTrait.CHILD, FateTrait.BEAUTIFUL_BOY),
            260.0, 7.0, 4.0, 0.32, 1200.0, 220_000.0, 50.0);

    /** Fraction of his own health below which he channels Manjusaka. */
    public static final float LAST_STAND = 0.25F;

    /**
     * -1 when idle; otherwise the tick index of the Manjusaka channel.
     */
    private int channel = -1;

    public NobukatsuServantEntity(EntityType<? extends NobukatsuServantEntity> type, Level level) {
        super(type, level);
        // The blade never drops when he dies.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public ServantProfile profile() { return PROFILE; }

    // =========================================================
    //  Summoned with the blade in hand
    // =========================================================

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ChachaItems.CHACHA_BLADE.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        // keepSkills runs after the base summon setup has finished.
        this.keepSkills();
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        // Spawns also go through the two-argument summonedBy with no summoner and no war.
        this.summonedBy(null, null);
        return result;
    }

    private @Nullable ManasSkillInstance skill(ManasSkill skill) {
        // Null when the skill is not learned.
        return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
    }

    /** Teaches any missing skill and keeps the toggle skills switched on. */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{
                IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.D).get(),
                IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.C).get(),
                PersonalFateSkill.CLUMSY_SCHEMES.get(), PersonalFateSkill.INTO_THE_HEAVENS.get(),
                PersonalFateSkill.WAR_TORN_FLOWER.get(), NoblePhantasmFateSkill.MANJUSAKA.get()}) {
            // Learns only what is missing, so the periodic refresh leaves held skills alone.
            if (skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
            }
        }
        // Clumsy Schemes and War-Torn Flower stay toggled on.
        for (ManasSkill toggle : new ManasSkill[]{PersonalFateSkill.CLUMSY_SCHEMES.get(),
                PersonalFateSkill.WAR_TORN_FLOWER.get()}) {
            ManasSkillInstance i = skill(toggle);
            // Toggles only skills that are off, so unchanged instances are not marked dirty on
            // every refresh.
            if (i != null && !i.isToggled()) {
                i.setToggled(true);
                i.markDirty();
            }
        }
    }

    // =========================================================
    //  Obedience
    // =========================================================

    @Override
    public boolean refusesOrders() {
        // He always obeys.
        return false;
    }

    // =========================================================
    //  Behaviour
    // =========================================================

    @Override
    public void aiStep() {
        super.aiStep();
        // The client side and dead servants do nothing here.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) {
            return;
        }
        if (this.tickCount % 100 == 0) {
            this.keepSkills();
        }
        // While Manjusaka is channelled nothing else runs.
        if (this.channel >= 0) {
            ManasSkillInstance np = this.skill(NoblePhantasmFateSkill.MANJUSAKA.get());
            // The count passed to onHeld then advances. The channel ends if the skill is gone or
            // onHeld returns false, and it ignores whether the target lives.
            if (np == null || !np.getSkill().onHeld(np, this, this.channel++, 0)) {
                if (np != null) {
                    // onRelease gets the number of ticks held before the counter resets.
                    np.getSkill().onRelease(np, this, this.channel, 0, 0);
                }
                this.channel = -1;
            }
            return;
        }
        LivingEntity target = this.getTarget();
        // Without a live target or while sitting, he starts nothing new.
        if (target == null || !target.isAlive() || this.isOrderedToSit()) {
            return;
        }
        ManasSkillInstance heavens = this.skill(PersonalFateSkill.INTO_THE_HEAVENS.get());
        // Checks once a second, and only after the skill's cooldown has passed.
        if (this.tickCount % 20 == 0 && heavens != null && !heavens.onCoolDown(0)) {
            // Only with an ally nearby.
            if (this.alliesNear(level)) {
                heavens.getSkill().onPressed(heavens, this, 0, 0);
            }
        }
        // Manjusaka as a last stand once his health runs low.
        ManasSkillInstance np = this.skill(NoblePhantasmFateSkill.MANJUSAKA.get());
        // With 260 max health, this needs health below 65, a non-trivial target and at least
        // 50,000 MP.
        if (np != null && !np.onCoolDown(0) && this.getHealth() < this.getMaxHealth() * LAST_STAND
                && !trivial(target) && this.mp() >= 50_000.0) {
            this.getNavigation().stop();
            // The first onHeld call happens on the next tick, through the channel branch above.
            this.channel = 0;
        }
    }

    private boolean alliesNear(ServerLevel level) {
        // Looks for any living ally, other than himself, within a box reaching 12 blocks along
        // each axis.
        return !level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(12.0),
                e -> e != this && e.isAlive() && NobukatsuAllies.ally(this, e)).isEmpty();
    }
}
