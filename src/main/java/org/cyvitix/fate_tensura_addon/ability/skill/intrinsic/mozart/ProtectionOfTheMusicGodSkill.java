package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.cyvitix.fate_tensura_addon.race.servant.mozart.MozartRace;

/**
 * The Protection of the Music God - Mozart's (and Amadeus') intrinsic skill.
 *
 * While held it grants a sound-skill boost and learning gain, and opens the
 * music and sound skills to learning. For Mozart, mastery also tries to evolve
 * the protection.
 */
public class ProtectionOfTheMusicGodSkill extends Skill {

    /** Flat bonus to the sound-skill boost. */
    public static final double SOUND_BOOST = 1.5;
    /** Flat bonus to ability learning gain. */
    public static final double LEARNING_GAIN = 2.0;
    public static final double COST_MULTIPLIER = 0.7;

    /**
     * Fixed ids let each refresh replace the earlier modifier instead of stacking a new one, and
     * let onForgetSkill remove exactly these two.
     */
    private static final ResourceLocation SOUND_BOOST_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "music_god_sound_boost");
    private static final ResourceLocation LEARNING_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "music_god_learning");

    /** The Amadeus variant of the skill. */
    private final boolean amadeus;

    /**
     * The flag picks the Amadeus variant, which changes the icon, name and description keys and
     * skips the evolution attempt on mastery.
     */
    public ProtectionOfTheMusicGodSkill(boolean amadeus) {
        super(SkillType.INTRINSIC);
        this.amadeus = amadeus;
    }

    public boolean isAmadeus() {
        return amadeus;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onLearnSkill(instance, entity);
        // Applies the bonuses at once rather than waiting for the first tick.
        refresh(instance, entity);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        // Removes only the two modifiers; skills already opened to learning stay with the entity.
        remove(entity, TensuraAttributes.SOUND_BOOST, SOUND_BOOST_ID);
        remove(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARNING_ID);
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Always ticks, so the transient modifiers are put back every tick, including after a
        // reload, since transient modifiers are not saved with the entity.
        return true;
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        refresh(instance, entity);
    }

    /** (Re)applies the sound-skill boost and learning bonus, and opens the music skills to learning. */
    private void refresh(ManasSkillInstance instance, LivingEntity entity) {
        // Only the server applies modifiers and grants learning instances.
        if (entity.level().isClientSide()) return;

        apply(entity, TensuraAttributes.SOUND_BOOST, SOUND_BOOST_ID, SOUND_BOOST);
        apply(entity, TensuraAttributes.ABILITY_LEARNING_GAIN, LEARNING_ID, LEARNING_GAIN);

        // every music and sound skill can now be learned by practice
        for (ResourceLocation id : MusicSkills.LEARNABLE_SOUND_SKILLS) {
            // Runs every tick, but openToLearning skips skills already held, so nothing is granted
            // twice.
            openToLearning(entity, id);
        }

        // once mastered, the Musician opens to learning as well
        if (instance.isMastered(entity)) {
            // Also covers an entity that was already mastered before onSkillMastered could run for
            // it.
            openToLearning(entity, MusicSkills.MUSICIAN);
        }
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        super.onSkillMastered(instance, entity);
        // the protection of the Music God has taught the Musician
        openToLearning(entity, MusicSkills.MUSICIAN);

        // Mozart's protection tries to evolve on mastery
        if (!amadeus) MozartRace.evolveProtectionIfEligible(entity);
    }

    /** Offers the skill as a learning target unless it is already held. */
    private static void openToLearning(LivingEntity entity, ResourceLocation id) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
        // Ids that are unregistered or not a TensuraSkill are skipped silently.
        if (!(skill instanceof TensuraSkill tensuraSkill)) return;

        // Already held, nothing to offer.
        if (SkillAPI.getSkillsFrom(entity).getSkill(skill).isPresent()) return;

        // Grants a learning instance to be practised, not the finished skill.
        SkillHelper.learnSkill(entity, tensuraSkill.createLearningInstance(entity));
    }

    /** Adds (or refreshes) a transient modifier. */
    private static void apply(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id, double amount) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // Entities without this attribute are left alone.
        if (instance != null) {
            // Same id, so repeat calls keep a single flat addition, e.g. +1.5 to the sound boost,
            // never +3.0.
            instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void remove(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) instance.removeModifier(id);
    }

    /** Whether this skill is held at all, regardless of mastery. */
    public static boolean has(LivingEntity entity) {
        return holder(entity) != null;
    }

    /**
     * Returns the first learned instance of either variant, or null if none is held.
     */
    public static ManasSkillInstance holder(LivingEntity entity) {
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(entity).getLearnedSkills()) {
            if (instance.getSkill() instanceof ProtectionOfTheMusicGodSkill) return instance;
        }
        return null;
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0;
    }

    private String key() {
        // This key builds the icon path and both translation keys.
        return amadeus ? "amadeus" : "protection_of_the_music_god";
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/" + key() + ".png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + key());
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill." + key() + ".description");
    }
}
