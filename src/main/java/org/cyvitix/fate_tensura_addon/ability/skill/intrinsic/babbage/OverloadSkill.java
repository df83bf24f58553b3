/*
 * Two skills share this class, chosen by the output flag: the base skill and its evolution. Their
 * state lives in the skill-instance tag: an on/off flag and a seconds counter. onPressed flips the
 * flag, resets the counter, and adds or removes attribute modifiers that share one id. tick,
 * documented as running once a second, checks the drain, re-applies the modifiers, counts up,
 * awards mastery and, past overheatSeconds, deals growing fire damage. stop and onForgetSkill
 * switch the skill off and strip the modifiers.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.babbage;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.race.servant.babbage.BabbageRace;

/**
 * Overload and its evolution, Steam Engine Output Increase. A toggle: while
 * on, attack attributes are boosted (the output build also boosts movement
 * speed and jump strength) and magicule drains every second. It switches off
 * when energy runs out; held past the overheat time, it burns the user.
 */
public class OverloadSkill extends Skill {
    public static final int ATTACK_PERCENT = 40;
    public static final int ATTACK_SPEED_PERCENT = 25;
    public static final int SPEED_PERCENT = 30;
    public static final double MP_PER_SECOND = 50.0;
    public static final int OVERHEAT_SECONDS = 60;
    /** Mastery pushes the overheat mark out... */
    public static final int MASTERED_OVERHEAT_SECONDS = 90;
    /** ...and the mastered output build pushes it further still. */
    public static final int OUTPUT_MASTERED_OVERHEAT_SECONDS = 120;
    public static final double BURN_PERCENT = 2.0;
    public static final int BURN_STEP_SECONDS = 10;

    private static final String ON_KEY = "fate_overload_on";
    private static final String SECONDS_KEY = "fate_overload_seconds";
    /**
     * One id is used for every attribute and both builds. addOrUpdateTransientModifier therefore
     * replaces the modifier instead of stacking it, and removeModifier with this id clears it.
     */
    private static final ResourceLocation MOD_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "overload");

    /** True for Steam Engine Output Increase (the evolution). */
    private final boolean output;

    public OverloadSkill(boolean output) {
        super(SkillType.INTRINSIC);
        this.output = output;
    }

    // The output build adds movement speed and jump strength.
    private Map<Holder<Attribute>, Double> boosts() {
        // The fractions are 0.4 for attack damage, 0.25 for attack speed and 0.3 for movement
        // speed. Jump strength's 0.25 is a flat amount, not a fraction (see apply). The map is
        // rebuilt on each call.
        return this.output
                ? Map.of(Attributes.ATTACK_DAMAGE, ATTACK_PERCENT / 100.0, Attributes.ATTACK_SPEED, ATTACK_SPEED_PERCENT / 100.0, Attributes.MOVEMENT_SPEED, SPEED_PERCENT / 100.0, Attributes.JUMP_STRENGTH, 0.25)
                : Map.of(Attributes.ATTACK_DAMAGE, ATTACK_PERCENT / 100.0, Attributes.ATTACK_SPEED, ATTACK_SPEED_PERCENT / 100.0);
    }

    public static int seconds(ManasSkillInstance instance) {
        return instance.getOrCreateTag().getInt(SECONDS_KEY);
    }

    public boolean isOutput() {
        return this.output;
    }

    public static boolean isOn(ManasSkillInstance instance) {
        return instance.getOrCreateTag().getBoolean(ON_KEY);
    }

    /**
     * Unmastered Overload gives 60 seconds, and mastered Overload 90. Unmastered Output Increase
     * also gives 90, and mastered Output Increase 120.
     */
    public int overheatSeconds(ManasSkillInstance instance, LivingEntity entity) {
        boolean mastered = instance.isMastered(entity);
        return this.output ? (mastered ? OUTPUT_MASTERED_OVERHEAT_SECONDS : MASTERED_OVERHEAT_SECONDS)
                : (mastered ? MASTERED_OVERHEAT_SECONDS : OVERHEAT_SECONDS);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Turning on is refused when isOutOfEnergy reports true for one second of drain; turning
        // off is never blocked.
        boolean next = !isOn(instance);
        if (next && EnergyHelper.isOutOfEnergy(entity, 0, MP_PER_SECOND)) return;

        instance.getOrCreateTag().putBoolean(ON_KEY, next);
        // The counter is zeroed on both on and off, so the overheat countdown starts fresh with
        // each activation.
        instance.getOrCreateTag().putInt(SECONDS_KEY, 0);
        instance.markDirty();
        apply(entity, next);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                next ? SoundEvents.PISTON_EXTEND : SoundEvents.FIRE_EXTINGUISH,
                SoundSource.PLAYERS, 1.0f, next ? 0.6f : 1.2f);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(
                    next ? "fate_tensura_addon.skill.overload.on" : "fate_tensura_addon.skill.overload.off"
            ).withStyle(ChatFormatting.GOLD), true);
        }
    }

    /** Adds or removes the boost modifiers. */
    private void apply(LivingEntity entity, boolean on) {
        for (Map.Entry<Holder<Attribute>, Double> entry : boosts().entrySet()) {
            AttributeInstance instance = entity.getAttribute(entry.getKey());
            // Attributes the entity does not have are skipped instead of failing.
            if (instance == null) continue;
            if (on) {
                // Jump strength gets a flat +0.25. The others use ADD_MULTIPLIED_TOTAL, which
                // multiplies the final value by (1 + fraction); for example, 10 attack damage
                // becomes 14.
                AttributeModifier.Operation op = entry.getKey() == Attributes.JUMP_STRENGTH
                        ? AttributeModifier.Operation.ADD_VALUE
                        : AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
                instance.addOrUpdateTransientModifier(new AttributeModifier(MOD_ID, entry.getValue(), op));
            } else {
                instance.removeModifier(MOD_ID);
            }
        }
    }

    /** Once a second: pays, counts, puffs steam, and past the overheat mark
     * burns the user.
     */
    public void tick(ManasSkillInstance instance, LivingEntity entity, ServerLevel level) {
        if (!isOn(instance)) {
            apply(entity, false); // defensive: never leave the attributes up
            return;
        }
        // When the drain can't be paid, the flag is cleared and the modifiers are removed. The
        // seconds count is left as it is until the next press resets it.
        if (EnergyHelper.isOutOfEnergy(entity, 0, MP_PER_SECOND)) {
            instance.getOrCreateTag().putBoolean(ON_KEY, false);
            instance.markDirty();
            apply(entity, false);
            return;
        }
        // This runs every tick while on. Transient modifiers are not saved with the entity, so
        // re-applying them restores the boost after a reload, and the shared id keeps it to a
        // single modifier.
        apply(entity, true);

        // The count is stored as an int in the tag, and a missing key reads as 0, so the first
        // tick after activation gives 1.
        int seconds = instance.getOrCreateTag().getInt(SECONDS_KEY) + 1;
        instance.getOrCreateTag().putInt(SECONDS_KEY, seconds);
        if (seconds % 30 == 0) instance.addMasteryPoint(entity); // a mastery point every 30 seconds
        instance.markDirty();

        level.sendParticles(ParticleTypes.CLOUD, entity.getX(), entity.getY() + entity.getBbHeight(),
                entity.getZ(), 4, 0.3, 0.1, 0.3, 0.03);

        // Integer division makes the burn step up every BURN_STEP_SECONDS. Take unmastered
        // Overload and an entity with 20 max health: at second 61, over is 1 and the damage is 20
        // × 0.02 × 1 = 0.4. At second 75, over is 15, 15/10 is 1, and the damage is 0.8.
        int over = seconds - overheatSeconds(instance, entity);
        if (over > 0) {
            // The burn grows by one step every BURN_STEP_SECONDS past the mark.
            float dmg = (float) (entity.getMaxHealth() * BURN_PERCENT / 100.0 * (1 + over / BURN_STEP_SECONDS));
            // Invulnerability frames are cleared, so the burn isn't absorbed by the immunity
            // window left from a recent hit.
            entity.invulnerableTime = 0;
            entity.hurt(level.damageSources().onFire(), dmg);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, entity.getX(), entity.getY(0.7), entity.getZ(),
                    6, 0.3, 0.3, 0.3, 0.02);
        }
    }

    /**
     * The seconds counter is not touched; the next press that turns the skill on resets it.
     */
    public void stop(ManasSkillInstance instance, LivingEntity entity) {
        instance.getOrCreateTag().putBoolean(ON_KEY, false);
        instance.markDirty();
        apply(entity, false);
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        super.onSkillMastered(instance, entity);
        // Mastering Overload may evolve it; Output Increase has no further step.
        if (!this.output) BabbageRace.evolveOverloadIfEligible(entity);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Switch off so no boosts stay behind.
        stop(instance, entity);
        super.onForgetSkill(instance, entity);
    }

    private String key() {
        // The key drives the icon path and both translation keys, for example
        // textures/skill/intrinsic/overload.png.
        return this.output ? "steam_engine_output_increase" : "overload";
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/" + this.key() + ".png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + this.key());
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill." + this.key() + ".description");
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
