/*
 * A Saber servant mob whose server-side aiStep keeps her skills and katana, toggles Coat of Oaths
 * every 20 ticks by fight state and mana, and calls OkitaEvents.tick every 5 ticks. It then either
 * holds her still while Mumyou Sandanzuki is running, or tries Mumyou Sandanzuki and then Shukuchi
 * against the current target. npUntil is her only timing state of her own, and it is not saved.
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
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita.ShukuchiSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.okita.MumyouSandanzukiSkill;
import org.cyvitix.fate_tensura_addon.event.OkitaEvents;
import org.cyvitix.fate_tensura_addon.registry.okita.OkitaItems;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Saber servant. Keeps a katana in hand, wears Coat of Oaths while fighting, closes
 * distance with Shukuchi and uses Mumyou Sandanzuki against worthy foes.
 */
public class OkitaServantEntity extends ServantEntity {

    public static final ServantProfile PROFILE = new ServantProfile(
            "okita",
            ServantProfile.ServantClass.SABER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.FEMALE, FateTrait.SHINSENGUMI),
            280, 9, 4,
            0.26,
            2000, 250_000, 100);

    /** Mumyou Sandanzuki: how long she holds still after using it, and the mana it needs. */
    public static final int NP_TICKS = 171;
    /**
     * Checked against mp() before pressing; no mana is taken in this class.
     */
    public static final double NP_COST = 30_000;

    /**
     * Game time until which she stands still after a successful Mumyou Sandanzuki; zero means no
     * hold.
     */
    private long npUntil;

    public OkitaServantEntity(EntityType<? extends OkitaServantEntity> type, Level level) {
        super(type, level);
        // A zero drop chance keeps the katana from dropping as loot.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(OkitaItems.KIKU_ICHIMONJI.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        // Spawns without a summon go through the same setup, with no summoner and no war.
        summonedBy(null, null);
        return result;
    }

    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (var skill : new ManasSkill[]{IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.E).get(),
                IntrinsicFateSkill.RIDING.get(),
                PersonalFateSkill.ABSOLUTE_BLADE.get(),
                PersonalFateSkill.MIND_EYES_FAKE_A.get(),
                PersonalFateSkill.SHUKUCHI.get(),
                NoblePhantasmFateSkill.COAT_OF_OATHS.get(),
                NoblePhantasmFateSkill.OKITA_KATANAS.get(),
                NoblePhantasmFateSkill.MUMYOU_SANDANZUKI.get()}) {
            if (skills.getSkill(skill).isEmpty()) skills.learnSkill(skill);
        }
        // Any main-hand item that OkitaItems.isKatana rejects is replaced with Kiku Ichimonji.
        // Because this runs every 100 ticks, a swapped or removed sword returns within five
        // seconds.
        if (!OkitaItems.isKatana(getMainHandItem())) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(OkitaItems.KIKU_ICHIMONJI.get()));
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel level) || !isAlive()) return;
        long now = level.getGameTime();

        if (tickCount % 100 == 0) keepSkills();

        LivingEntity target = getTarget();
        boolean fighting = target != null && target.isAlive();

        // Running every 20 ticks means Coat of Oaths can lag up to a second behind the start or
        // end of a fight.
        if (tickCount % 20 == 0) coat(fighting);
        if (tickCount % 5 == 0) OkitaEvents.tick(this, 4);

        // The hold comes before the sitting check, so it applies while sitting too. She only keeps
        // looking at her target and starts nothing new.
        if (now < npUntil || MumyouSandanzukiSkill.active(this)) {
            getNavigation().stop();
            if (fighting) this.getLookControl().setLookAt(target, 90.0F, 90.0F);
            return;
        }
        if (!fighting || isOrderedToSit()) return;

        double dist = distanceTo(target);
        SkillStorage skills = SkillAPI.getSkillsFrom(this);

        ManasSkillInstance np = skills.getSkill(NoblePhantasmFateSkill.MUMYOU_SANDANZUKI.get()).orElse(null);
        // Cooldown, a distance of 8 to 40 blocks and worth are checked first, then mana and line
        // of sight. A press that leaves the skill off cooldown counts as not fired, and she falls
        // through to Shukuchi in the same tick.
        if (np != null && !np.onCoolDown(0) && dist >= 8 && dist <= 40 && worthy(target)) {
            if (mp() >= NP_COST && hasLineOfSight(target)) {
                lookAt(target, 360, 360);
                np.getSkill().onPressed(np, this, 0, 0);
                if (np.onCoolDown(0)) {
                    // Pressed at tick 2000, she stands still until tick 2176 (NP_TICKS plus 5).
                    npUntil = now + NP_TICKS + 5;
                    return;
                }
            }
        }

        ManasSkillInstance shukuchi = skills.getSkill(PersonalFateSkill.SHUKUCHI.get()).orElse(null);
        // Used from 5 blocks out to ShukuchiSkill.range(true), with line of sight, whenever it is
        // off cooldown. It runs after Mumyou Sandanzuki, so both can fire in one tick only if the
        // first press did not take.
        if (shukuchi != null && !shukuchi.onCoolDown(0) && dist >= 5
                && dist <= ShukuchiSkill.range(true)
                && hasLineOfSight(target)) {
            lookAt(target, 360, 360);
            shukuchi.getSkill().onPressed(shukuchi, this, 0, 0);
        }
    }

    /** Coat of Oaths: toggled on while fighting with more than a tenth of her mana left. */
    private void coat(boolean fighting) {
        // The skill changes only when the wanted state differs from the current one. With a maxMp
        // of 2000, she needs more than 200 mana while fighting to keep it on.
        ManasSkillInstance coat = SkillAPI.getSkillsFrom(this).getSkill(NoblePhantasmFateSkill.COAT_OF_OATHS.get()).orElse(null);
        if (coat == null) return;
        boolean want = fighting && mp() > maxMp() * 0.1;
        if (want != coat.isToggled()) {
            coat.setToggled(want);
            coat.markDirty();
            if (want) coat.getSkill().onToggleOn(coat, this);
            else coat.getSkill().onToggleOff(coat, this);
        }
    }

    /** Whether a foe is worth Mumyou Sandanzuki. */
    private boolean worthy(LivingEntity target) {
        // A missing existence counts as 0 EP. Any servant, player, foe with at least 150 max
        // health or foe with at least 50000 EP qualifies. When free() is false, 60 max health is
        // enough.
        if (trivial(target)) return false;
        boolean seasoned = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        double ep = existence == null ? 0 : existence.getEP();
        return seasoned || target instanceof Player || target.getMaxHealth() >= 150 || ep >= 50_000
                || (!free() && target.getMaxHealth() >= 60);
    }
}
