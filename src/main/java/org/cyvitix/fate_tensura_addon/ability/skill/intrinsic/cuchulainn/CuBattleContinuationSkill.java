package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.cuchulainn;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.race.servant.cuchulainn.CuRace;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.joml.Vector3f;

/**
 * Cu Chulainn's death save, in three forms.
 *
 * <ul>
 *     <li>{@code cu_battle_continuation} — on death, off cooldown, revives at 25% health.</li>
 *     <li>{@code ath_ngabla} — the same save, and the attacker's damage grows as their health drops.
 *     Replaces the mastered save on the Lancer path from stage 3.</li>
 *     <li>{@code the_mad_king} — the same save, also restoring 25% of max mana. Replaces the mastered
 *     save on the Berserker path from stage 4.</li>
 * </ul>
 *
 * None of them revives a bearer doomed by {@link AtTheWell}.
 */
public class CuBattleContinuationSkill extends EmiyaSkill {
    /**
     * Shared by all three forms and set in slot 0 on each successful save.
     */
    public static final int COOLDOWN = 900;
    public static final float GUTS_HEALTH = 0.25F;
    public static final double MAD_KING_MP = 0.25;

    public enum Form {
        BASE,
        ATH_NGABLA,
        MAD_KING
    }

    private static final Vector3f RED = new Vector3f(0.75F, 0.05F, 0.10F);

    public final Form form;

    public CuBattleContinuationSkill(Form form) {
        super(switch (form) {
            case BASE -> "cu_battle_continuation";
            case ATH_NGABLA -> "ath_ngabla";
            case MAD_KING -> "the_mad_king";
        }, Skill.SkillType.INTRINSIC);
        this.form = form;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance skillInstance, LivingEntity entity) {
        return false;
    }

    /**
     * Returns true to let the death go ahead and false once the bearer has been revived. On
     * cooldown, or after the well's doom, nothing is restored and no cooldown starts.
     */
    public boolean onDeath(ManasSkillInstance skillInstance, LivingEntity entity, DamageSource source) {
        if (skillInstance.onCoolDown(0) || AtTheWell.doomed(entity)) {
            return true;
        }
        skillInstance.setCoolDown(COOLDOWN, 0);
        // Revives at a quarter of max health, e.g. 10 of 40.
        entity.setHealth(entity.getMaxHealth() * GUTS_HEALTH);
        if (form == Form.MAD_KING) {
            var existence = TensuraStorages.getExistenceFrom(entity);
            // Without existence data no mana is given, but the save still happens.
            if (existence != null) {
                double max = EnergyHelper.getMaxMagicule(entity);
                // Adds a quarter of max mana, capped: 9,000 of 10,000 becomes 10,000, not 11,500.
                existence.setMagicule(Math.min(max, existence.getMagicule() + max * MAD_KING_MP));
                existence.markDirty();
            }
        }
        skillInstance.addMasteryPoint(entity);
        skillInstance.markDirty();
        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), RED, 1.5F),
                    entity.getX(), entity.getY(0.5), entity.getZ(), 50, 0.5, 0.9, 0.5, 0.05);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.8F, 0.8F);
        }
        message(entity, "fate_tensura_addon.skill." + id + ".guts", ChatFormatting.GOLD);
        return false;
    }

    @Override
    public void onSkillMastered(ManasSkillInstance skillInstance, LivingEntity entity) {
        super.onSkillMastered(skillInstance, entity);
        // If path and stage already allow it, mastery evolves the skill at once. Otherwise evolve
        // has to be called again later.
        evolve(entity);
    }

    /**
     * Replaces the mastered base save with the form the current path and stage allow, if any.
     */
    public static void evolve(LivingEntity entity) {
        var path = CuRace.path(entity);
        int stage = CuRace.stage(entity);
        // Lancer at stage 3 or higher is checked first, and Berserker needs stage 4. Any other
        // path or stage keeps the base save.
        Form into = path == CuRace.Path.LANCER && stage >= 3 ? Form.ATH_NGABLA
                : path == CuRace.Path.BERSERKER && stage >= 4 ? Form.MAD_KING
                : null;
        if (into == null) {
            return;
        }
        var storage = SkillAPI.getSkillsFrom(entity);
        var base = storage.getSkill(PersonalFateSkill.CU_BATTLE_CONTINUATION.get()).orElse(null);
        // Only a mastered base save evolves. Once it has been forgotten, further calls do nothing.
        if (base == null || !base.isMastered(entity)) {
            return;
        }
        // The base save is dropped before the new form is learned, so the two are never held
        // together.
        storage.forgetSkill(PersonalFateSkill.CU_BATTLE_CONTINUATION.get());
        storage.learnSkill(into == Form.ATH_NGABLA
                ? PersonalFateSkill.ATH_NGABLA.get()
                : PersonalFateSkill.THE_MAD_KING.get());
        message(entity, "fate_tensura_addon.skill." + (into == Form.ATH_NGABLA ? "ath_ngabla" : "the_mad_king")
                + ".gained", ChatFormatting.GOLD);
    }

    public static boolean has(LivingEntity entity, Form form) {
        // BASE maps to the base save.
        var skill = form == Form.ATH_NGABLA
                ? PersonalFateSkill.ATH_NGABLA.get()
                : form == Form.MAD_KING
                        ? PersonalFateSkill.THE_MAD_KING.get()
                        : PersonalFateSkill.CU_BATTLE_CONTINUATION.get();
        return SkillAPI.getSkillsFrom(entity).getSkill(skill).isPresent();
    }

    /**
     * The Ath nGabla damage multiplier for an attacker: one at full health, rising to two at zero.
     */
    public static float athNGablaFactor(LivingEntity attacker) {
        if (!has(attacker, Form.ATH_NGABLA)) {
            return 1.0F;
        }
        // Fraction of health lost: at 15 of 20 health this is 0.25, giving a factor of 1.25.
        float spent = 1.0F - attacker.getHealth() / attacker.getMaxHealth();
        // Clamped so that health above max never pushes the factor below one.
        return 1.0F + Math.max(0.0F, spent);
    }
}
