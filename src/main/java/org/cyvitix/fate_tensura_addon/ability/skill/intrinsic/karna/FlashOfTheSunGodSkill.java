/*
 * Holds Karna's Flash of the Sun God, which has two ways in. The first is the mana burst inherited
 * from AbstractManaBurstSkill; the overrides here pick its tiers, fire damage source, ignition on
 * hit, sun colour and sounds. The second is onPressed, the Agni blast, which runs in a fixed
 * order: a server-only guard, then the cooldown check, then the energy check, then cleansing the
 * caster, then area damage with knockback, then visuals and sound, and last the cooldown and
 * mastery gain. requestDoubleJump is a separate entry that only plays jump effects and clears fall
 * distance.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.karna;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.AbstractManaBurstSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.ManaBurstTier;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.joml.Vector3f;

/**
 * 太陽神の一閃 — Flash of the Sun God.
 *
 * <ul>
 *   <li>Active (Agni): spend 10000 energy (5000 with mastery) to cleanse the
 *       caster's harmful effects and fire, then deal 80 fire damage to,
 *       ignite and knock back all non-friendly entities within 8 blocks.
 *       Cooldown 30s (15s with mastery).</li>
 *   <li>Mana burst: sun-coloured burst that ignites what it hits.</li>
 * </ul>
 */
public class FlashOfTheSunGodSkill extends AbstractManaBurstSkill {

    /**
     * Two burst tiers used by the inherited mana-burst logic; every numeric value in the second is
     * double the first, for example 150 to 300 and 15.0 to 30.0.
     */
    private static final ManaBurstTier[] TIERS = {
        new ManaBurstTier(150, false, 15.0,  20.0),
        new ManaBurstTier(300,  false, 30.0,  40.0),
    };

    /**
     * Full Agni energy cost; onPressed halves it to 5000 once the skill is mastered.
     */
    public static final double AGNI_COST = 10000.0;
    /**
     * Agni cooldown as passed to setCoolDown; integer halving gives 15 when mastered.
     */
    public static final int AGNI_COOLDOWN = 30;
    /**
     * Agni reach in blocks, used both to inflate the search box and as the spherical distance
     * limit.
     */
    public static final double AGNI_RADIUS = 8.0;
    public static final float AGNI_DAMAGE = 80.0F;
    public static final double DOUBLE_JUMP_POWER = 0.65;

    @Override protected ManaBurstTier[] getTiers() { return TIERS; }

    @Override
    protected DamageSource burstDamageSource(LivingEntity owner) {
        // Burst hits use the same fire-elemental ability source as Agni, attributed to this skill.
        return KarnaFire.source(owner, this);
    }

    @Override
    protected void onBurstHit(LivingEntity owner, LivingEntity target, boolean upgraded) {
        // Burst targets burn for 10 seconds when the burst is upgraded, otherwise 5.
        target.igniteForSeconds(upgraded ? 10.0F : 5.0F);
    }

    @Override protected Vector3f getParticleColor() { return KarnaFire.SUN; }
    @Override protected AllSounds.ManaBurstSounds getSounds() { return AllSounds.DRAGON_REACTOR_CORE_SOUNDS; }

    @Override public boolean canBeToggled(ManasSkillInstance skill, LivingEntity entity) { return false; }

    @Override public boolean movementEnabled(ManasSkillInstance skill) { return true; }

    @Override
    public void onPressed(ManasSkillInstance skill, LivingEntity entity, int keyCode, int modifier) {
        // All effects run only on the server; on the client side the press returns without doing
        // anything.
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Checked before energy, so a press during cooldown spends nothing; a player gets a grey
        // action-bar message, and any other entity just stops.
        if (skill.onCoolDown(modifier)) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.flash_of_the_sun_god.cooldown")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return;
        }
        boolean mastered = skill.isMastered(entity);
        // Mastered casters need half the cost; when the helper reports too little energy the press
        // ends before any cleanse, damage or cooldown.
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, mastered ? AGNI_COST / 2.0 : AGNI_COST)) return;

        // Indomitability: cleanse detrimental (ailment) effects
        List<MobEffectInstance> ailments = entity.getActiveEffects().stream()
                .filter(e -> !e.getEffect().value().isBeneficial())
                .toList();
        // Harmful effects are gathered into a separate list first, so removing them does not
        // change the effect collection while it is being streamed.
        for (MobEffectInstance ailment : ailments) {
            entity.removeEffect(ailment.getEffect());
        }
        // Burning is cleared too, so the caster comes out of Agni free of fire.
        entity.clearFire();

        // Agni — AoE.
        DamageSource source = KarnaFire.source(entity, this);
        // The inflated box is only a coarse search, and the squared-distance check trims it to a
        // sphere. For example, a target 6 blocks east and 6 north lies inside the box, but its
        // distance squared is 72, above 64, so it is skipped. The caster, dead entities and
        // anything ArquebusVolley judges friendly are excluded.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(AGNI_RADIUS),
                e -> e != entity && e.isAlive()
                        && !ArquebusVolley.isFriendly(entity, e)
                        && e.distanceToSqr(entity) <= AGNI_RADIUS * AGNI_RADIUS)) {
            // Each target takes 80 fire damage and then burns for 6 seconds.
            target.hurt(source, AGNI_DAMAGE);
            target.igniteForSeconds(6.0F);
            // Knock the target away from the caster
            Vec3 away = target.position().subtract(entity.position()).normalize();
            // Knockback uses only the horizontal part of the direction, scaled by 1.5, plus a
            // fixed 0.5 upward; hurtMarked makes the server send the new velocity to the client.
            target.push(away.x * 1.5, 0.5, away.z * 1.5);
            target.hurtMarked = true;
        }

        FateColoredParticleOptions sun = new FateColoredParticleOptions(
                AllParticles.FATE_GLOW_SOFT.get(), KarnaFire.SUN, 1.4F);
        // A soft sun glow at mid-height and a wider, lower flame spread cover roughly the Agni
        // radius, with one explosion emitter at the caster.
        level.sendParticles(sun, entity.getX(), entity.getY(0.5), entity.getZ(),
                60, 3.2, 1.0, 3.2, 0.1);
        level.sendParticles(ParticleTypes.FLAME, entity.getX(), entity.getY(0.3), entity.getZ(),
                200, 3.6, 0.6, 3.6, 0.15);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, entity.getX(), entity.getY(0.5), entity.getZ(),
                1, 0, 0, 0, 0);
        // A null player means every nearby player, the caster included, hears both sounds.
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 2.0F, 0.6F);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5F, 1.1F);

        // Cooldown, mastery gain and the dirty flag are reached only after a cast has actually
        // happened; the mastered cooldown is 30 / 2 = 15.
        skill.setCoolDown(mastered ? AGNI_COOLDOWN / 2 : AGNI_COOLDOWN, modifier);
        skill.addMasteryPoint(entity);
        skill.markDirty();
    }

    /** Air Step — resets fall distance and plays the jump effects. */
    public void requestDoubleJump(ManasSkillInstance skill, Player player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        // Only the fall distance is reset and effects played, so fall damage on landing counts
        // from this point; the client side does nothing.
        player.fallDistance = 0;
        FateColoredParticleOptions sun = new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), KarnaFire.SUN, 0.8F);
        level.sendParticles(sun, player.getX(), player.getY(), player.getZ(),
                12, 0.4, 0.05, 0.4, 0.02);
        level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY(), player.getZ(),
                10, 0.3, 0.05, 0.3, 0.02);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.6F, 1.4F);
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/flash_of_the_sun_god.png");
    }
    @Override public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.flash_of_the_sun_god");
    }
    /**
     * The name, styled with the chat formatting of this skill's type.
     */
    public MutableComponent getColoredName() { return getName().withStyle(getType().getChatFormatting()); }
    @Override public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.flash_of_the_sun_god.description");
    }
}
