/*
 * Implements a two-form intrinsic area skill, with the constructor flag choosing the form. Pressed
 * on the server, off cooldown and not out of energy, it gives nearby foes Poison Weakness; in the
 * pale form it also gives the caster Pale Death. The same flag picks the radius, duration, energy
 * threshold and effect levels, and the id used for the name, description and icon. Mastering the
 * plain form calls SerenityRace.evolveDance. The static silent check reports whether an entity
 * holds either dance or the Zabaniya poison body.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.serenity;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.race.servant.serenity.SerenityRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Dance of Silence — gives nearby foes Poison Weakness for a while.
 * <p>
 * <b>Dance of the Pale Death</b> ({@link #pale()}) is the evolved form: the radius,
 * duration and cost grow, poison weakness gains a level, and the caster is wrapped
 * in Pale Death for the duration.
 */
public class DanceSkill extends Skill {
    public static final double RADIUS = 6.0;
    public static final double PALE_RADIUS = 8.0;
    public static final double COST = 15_000;
    public static final double PALE_COST = 25_000;
    public static final int TICKS = 400;       // 20 s
    public static final int PALE_TICKS = 600;  // 30 s
    public static final int COOLDOWN = 30;

    /**
     * True selects Dance of the Pale Death; it is fixed at construction and read by every cost,
     * radius, duration and naming choice.
     */
    private final boolean pale;

    public DanceSkill(boolean pale) {
        super(SkillType.INTRINSIC);
        this.pale = pale;
    }

    public boolean pale() {
        return pale;
    }

    /** Whether the entity has either dance or the Zabaniya poison body. */
    public static boolean silent(LivingEntity entity) {
        var skills = SkillAPI.getSkillsFrom(entity);
        return skills.getSkill(PersonalFateSkill.DANCE_OF_SILENCE.get()).isPresent()
            || skills.getSkill(PersonalFateSkill.DANCE_OF_THE_PALE_DEATH.get()).isPresent()
            || skills.getSkill(NoblePhantasmFateSkill.ZABANIYA_POISON_BODY.get()).isPresent();
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side presses stop here, so effects, cooldown and mastery are applied only on the
        // server.
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (instance.onCoolDown(mode)) return;

        if (EnergyHelper.isOutOfEnergy(entity, pale ? PALE_COST : COST, 0)) return;

        double radius = pale ? PALE_RADIUS : RADIUS;
        int ticks = pale ? PALE_TICKS : TICKS;
        // Mastery raises every amplifier by one. For example, a mastered pale dance gives foes
        // Poison Weakness amplifier 2 and the caster Pale Death amplifier 1, while an unmastered
        // plain dance gives amplifier 0.
        int base = instance.isMastered(entity) ? 1 : 0;

        // The inflated box is a cube; the distanceTo filter trims it to a sphere of the radius.
        // The caster, dead entities and anything AgeOfBabylonSkill.foe rejects are left out.
        List<LivingEntity> foes = level.getEntitiesOfClass(LivingEntity.class,
            entity.getBoundingBox().inflate(radius),
            o -> o != entity && o.isAlive() && o.distanceTo(entity) <= radius
                && AgeOfBabylonSkill.foe(entity, o));
        for (LivingEntity foe : foes) {
            // Passing the caster as the source ties the effect to it.
            foe.addEffect(new MobEffectInstance(AllEffects.POISON_WEAKNESS, ticks,
                base + (pale ? 1 : 0)), entity);
        }

        if (pale) {
            // Pale Death is not ambient, shows no particles, and shows its icon.
            entity.addEffect(new MobEffectInstance(AllEffects.PALE_DEATH, ticks, base,
                false, false, true));
        }

        // The sound goes only to the caster's own connection, at its position, with volume 0.25
        // and pitch 0.6.
        if (entity instanceof ServerPlayer sp) {
            sp.connection.send(new ClientboundSoundPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(SoundEvents.BREEZE_INHALE),
                SoundSource.PLAYERS,
                entity.getX(), entity.getY(), entity.getZ(), 0.25F, 0.6F, level.random.nextLong()));
        }

        // The action-bar message carries the number of foes hit, which can be zero.
        if (entity instanceof Player sp) sp.displayClientMessage(
            Component.translatable("fate_tensura_addon.dance.breathed", foes.size()), true);

        instance.setCoolDown(COOLDOWN, mode);
        // One mastery point is given per foe hit, with at least one. Three foes give 3 points;
        // hitting none still gives 1.
        for (int i = 0; i < Math.max(1, foes.size()); i++) instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        super.onSkillMastered(instance, entity);
        // Only the plain form evolves; mastering the pale form does nothing beyond the base
        // behaviour.
        if (!pale) SerenityRace.evolveDance(entity);
    }

    /**
     * Returns false, so the skill asks not to be ticked.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity livingEntity) {
        return false;
    }

    private String id() {
        return pale ? "dance_of_the_pale_death" : "dance_of_silence";
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Reported as zero; the energy check is made in onPressed instead.
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "textures/skill/intrinsic/" + id() + ".png");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + id());
    }

    public MutableComponent getColoredName() {
        // The colour comes from the skill type, which the constructor sets to INTRINSIC.
        return getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill." + id() + ".description");
    }
}
