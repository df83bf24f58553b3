package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.melusine;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.AbstractManaBurstSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.ManaBurstTier;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.joml.Vector3f;

/**
 * Dragon Heart.
 *
 * <p>The {@link AbstractManaBurstSkill} machinery with two tiers and extra magic damage
 * on a direct hit, plus a passive body while the skill is held: flat max HP, armor
 * (capped) and empty-handed fist damage, each scaled by {@link #power}, and a
 * double jump.
 */
public class DragonHeartSkill extends AbstractManaBurstSkill {
    private static final ManaBurstTier[] TIERS = {
            new ManaBurstTier(150.0, false, 25.0, 32.0),
            new ManaBurstTier(300.0, false, 50.0, 65.0)
    };
    /** Magic damage on a direct hit, by upgraded level. */
    public static final float[] MAGIC = {15.0F, 30.0F};
    /** Magic damage on a direct hit once mastered, by upgraded level. */
    public static final float[] MAGIC_MASTERED = {20.0F, 40.0F};
    private static final Vector3f COLOR = new Vector3f(0.35F, 0.8F, 1.0F);
    /** Passive body modifiers, scaled by the power factor. */
    public static final double HP_PER = 40.0;
    public static final double ARMOR_PER = 2.0;
    public static final double ARMOR_MAX = 12.0;
    public static final double FIST_PER = 1.5;
    /** Upward impulse of the double jump. */
    public static final double DOUBLE_JUMP_POWER = 0.65;

    private static final ResourceLocation HP_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "dragon_heart_health");
    private static final ResourceLocation ARMOR_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "dragon_heart_armor");
    private static final ResourceLocation FIST_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "dragon_heart_fist");

    @Override protected ManaBurstTier[] getTiers() { return TIERS; }
    @Override protected AllSounds.ManaBurstSounds getSounds() { return AllSounds.DRAGON_REACTOR_CORE_SOUNDS; }
    @Override protected Vector3f getParticleColor() { return COLOR; }

    @Override
    protected float burstDamage(LivingEntity owner, float tierDamage) {
        // Attack damage includes the fist modifier from tick() when the main hand is empty.
        return (float) owner.getAttributeValue(Attributes.ATTACK_DAMAGE) + tierDamage;
    }

    @Override
    protected void onBurstHit(LivingEntity owner, LivingEntity target, boolean upgraded) {
        // Mastery is read from the owner's stored instance; false if the owner does not hold the
        // skill.
        boolean mastered = SkillAPI.getSkillsFrom(owner).getSkill(this)
                .map(i -> i.isMastered(owner)).orElse(false);
        // Index 0 is the base tier and index 1 the upgraded tier, matching TIERS.
        float magic = (mastered ? MAGIC_MASTERED : MAGIC)[upgraded ? 1 : 0];
        // Reset i-frames so the magic damage lands on the same tick as the burst hit.
        target.invulnerableTime = 0;
        target.hurt(TensuraDamageHelper.getAbilityDamageSource(TensuraDamageTypes.MAGIC_GENERIC, owner, new AbilitySlot(this, 0)), magic);
    }

    /** True when the skill is toggled on. */
    public static boolean movementOn(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.DRAGON_HEART.get())
                .map(ManasSkillInstance::isToggled).orElse(false);
    }

    /** True if the entity holds the skill. */
    public static boolean has(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.DRAGON_HEART.get()).isPresent();
    }

    /** {@code log10(maxMagicule / 1000)}, floored at 0. */
    public static double power(LivingEntity entity) {
        // Max magicule is floored at 1 so log10 never sees zero or less. Examples: 100,000 gives
        // power 2, 1,000,000 gives 3, and 1,000 or less gives 0.
        return Math.max(0.0, Math.log10(Math.max(1.0, EnergyHelper.getMaxMagicule(entity)) / 1e3));
    }

    /**
     * (Re)applies the passive body modifiers while the skill is held and removes them
     * otherwise, clamping health to the new maximum.
     */
    public static void tick(LivingEntity entity) {
        // Modifiers follow holding the skill, not its toggle state.
        boolean on = has(entity);
        // At power 3 this gives +120 max HP, +6 armor and +4.5 fist damage. Armor reaches its cap
        // of 12 at power 6.
        double x = on ? power(entity) : 0.0;
        set(entity.getAttribute(Attributes.MAX_HEALTH), HP_ID, on, HP_PER * x);
        // Health is clamped right after max HP changes, so losing the skill or magicule never
        // leaves health above the maximum.
        if (entity.getHealth() > entity.getMaxHealth()) entity.setHealth(entity.getMaxHealth());
        set(entity.getAttribute(Attributes.ARMOR), ARMOR_ID, on, Math.min(ARMOR_MAX, ARMOR_PER * x));
        // Fist damage only applies with an empty main hand.
        set(entity.getAttribute(Attributes.ATTACK_DAMAGE), FIST_ID, on && entity.getMainHandItem().isEmpty(), FIST_PER * x);
    }

    private static void set(AttributeInstance attribute, ResourceLocation id, boolean on, double amount) {
        if (attribute == null) return;
        // Modifiers are keyed by id, so calling every tick updates one modifier instead of
        // stacking. A zero amount or an off flag removes it.
        if (on && amount > 0) attribute.addOrUpdateTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
        else attribute.removeModifier(id);
    }

    /** Server side of the double jump: resets fall distance and plays particles and sound. */
    public void requestDoubleJump(ManasSkillInstance instance, Player player) {
        // Server only. Nothing here moves the player; it only resets falling and plays feedback.
        if (!(player.level() instanceof ServerLevel level) || !movementEnabled(instance)) return;
        // Fall distance is cleared so landing after the jump does not count height fallen before
        // it.
        player.fallDistance = 0.0F;
        level.sendParticles(
                new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), COLOR, 0.8F),
                player.getX(), player.getY(), player.getZ(), 14, 0.4, 0.05, 0.4, 0.02);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/dragon_heart.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.dragon_heart");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.dragon_heart.description");
    }
}
