package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.race.servant.azrael.AzraelRace;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.joml.Vector3f;

/**
 * Battle Continuation line.
 *  - EX (azrael_battle_continuation): Guts — a lethal hit → 50% HP, then a cooldown
 *    (halved once mastered).
 *  - Abyss (abyss_of_death): the same Guts, plus a rage window and a refund of 25% of
 *    max magicule on the lethal hit. Outgoing damage is raised while it is ready and
 *    while raging (see {@link #abyssFactor}).
 * Mastering EX on the Old Man path at stage 2+ evolves it into Abyss.
 */
public class AzraelBattleContinuationSkill extends EmiyaSkill {

    /**
     * Guts cooldown in slot 0, halved to 300 once mastered; Abyss's ready bonus reads the same
     * slot.
     */
    public static final int COOLDOWN = 600;
    public static final int ABYSS_SECONDS = 30;
    public static final float GUTS_HEALTH = 0.5F;
    /**
     * Bonuses add to a base of 1.0: 1.2 ready, 1.5 raging, 1.7 when both hold.
     */
    public static final float ABYSS_READY = 0.20F;   // +20% outgoing while off cooldown
    public static final float ABYSS_RAGE = 0.50F;    // +50% outgoing while raging
    public static final double ABYSS_MP = 0.25;      // refund on the lethal hit
    private static final String RAGE_UNTIL = "rage_until";

    public enum Form { EX, ABYSS }

    private static final Vector3f BLUE = new Vector3f(0.2F, 0.45F, 1.0F);

    public final Form form;

    public AzraelBattleContinuationSkill(Form form) {
        // The form fixes the id, which picks the translation keys and, for ABYSS, the icon path.
        super(form == Form.EX ? "azrael_battle_continuation" : "abyss_of_death", Skill.SkillType.INTRINSIC);
        this.form = form;
    }

    // the EX form reuses the battle_continuation icon
    @Override
    public ResourceLocation getSkillIcon() {
        // The EX form shares the battle_continuation icon; ABYSS uses the path built from its own
        // id.
        return form == Form.EX
                ? ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/battle_continuation.png")
                : super.getSkillIcon();
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public boolean onDeath(ManasSkillInstance instance, LivingEntity entity, DamageSource source) {
        // While on cooldown, returning true lets the death go ahead.
        if (instance.onCoolDown(0)) return true;
        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN / 2
                : COOLDOWN, 0);
        entity.setHealth(entity.getMaxHealth() * GUTS_HEALTH);
        if (form == Form.ABYSS) {
            // open the rage window
            instance.getOrCreateTag().putLong(RAGE_UNTIL, entity.level().getGameTime() + ABYSS_SECONDS * 20L);
            // refund part of the magicule pool, capped at the maximum
            IExistence ex = TensuraStorages.getExistenceFrom(entity);
            // Entities without an existence store keep the HP restore but get no refund.
            if (ex != null) {
                double max = EnergyHelper.getMaxMagicule(entity);
                // Example: max 1000 and current 100 gives 350; current 900 is capped at 1000.
                ex.setMagicule(Math.min(max, ex.getMagicule() + max * ABYSS_MP));
                ex.markDirty();
            }
        }
        instance.addMasteryPoint(entity);
        instance.markDirty();
        if (entity.level() instanceof ServerLevel sl) {
            sl.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), BLUE, 1.5F),
                    entity.getX(), entity.getY(0.5), entity.getZ(), 50, 0.5, 0.9, 0.5, 0.05);
            sl.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.8F, 0.5F);
        }
        message(entity, "fate_tensura_addon.skill." + id + ".guts", ChatFormatting.DARK_AQUA);
        return false;
    }

    /** Mastering EX may evolve it into Abyss of Death. */
    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        super.onSkillMastered(instance, entity);
        // evolve runs its own path, stage and mastery checks, so mastering off the Old Man path or
        // below stage 2 changes nothing.
        evolve(entity);
    }

    public static void evolve(LivingEntity entity) {
        if (AzraelRace.path(entity) != AzraelRace.Path.OLD_MAN
                || AzraelRace.stage(entity) < 2) return;
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        ManasSkillInstance bc = skills.getSkill(PersonalFateSkill.AZRAEL_BATTLE_CONTINUATION.get()).orElse(null);
        // Mastering the ABYSS form finds no EX instance here and returns.
        if (bc == null || !bc.isMastered(entity)) return;
        // The EX skill is forgotten before Abyss is learned, so the user never holds both.
        skills.forgetSkill(PersonalFateSkill.AZRAEL_BATTLE_CONTINUATION.get());
        skills.learnSkill(PersonalFateSkill.ABYSS_OF_DEATH.get());
        message(entity, "fate_tensura_addon.skill.abyss_of_death.gained", ChatFormatting.DARK_AQUA);
    }

    /** The Abyss damage multiplier (1.0 without Abyss of Death). */
    public static float abyssFactor(LivingEntity attacker) {
        // Only Abyss of Death raises damage; holders of the EX form always get 1.0.
        var held = SkillAPI.getSkillsFrom(attacker).getSkill(PersonalFateSkill.ABYSS_OF_DEATH.get()).orElse(null);
        if (held == null) return 1.0F;
        float f = 1.0F;
        // The ready bonus drops once Guts fires, so it usually gives way to the rage bonus after a
        // lethal hit.
        if (!held.onCoolDown(0)) f += ABYSS_READY;
        if (held.getOrCreateTag().getLong(RAGE_UNTIL) > attacker.level().getGameTime()) f += ABYSS_RAGE;
        return f;
    }

}
