package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.magecraft.emiya.TraceOnSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaClairvoyanceSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.MindsEyeTrueSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.emiya.UnlimitedBladeWorksSkill;
import org.cyvitix.fate_tensura_addon.entity.arjuna.ArrowHoming;
import org.cyvitix.fate_tensura_addon.race.servant.emiya.EmiyaRace;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

/**
 * Emiya event hooks.
 *
 * <p><b>Mind's Eye (True)</b>: the dodge chance is written to Tensura's auto-dodge attributes as a
 * transient modifier.
 *
 * <p><b>Magecraft tiers</b>: Projection is granted from stage 3 and removed below it; Weapon Reinforcement
 * from stage 3, Reinforcement Overload from stage 4. A mastered Projection turns into Trace On at stage 4.
 *
 * <p><b>UBW</b>: the chant ticker and the blade-body while Unlimited Blade Works is toggled.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class EmiyaEvents {

    /**
     * Fixed ids mean each refresh replaces the same modifier instead of stacking a new one.
     */
    private static final ResourceLocation MELEE_DODGE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "minds_eye_true_melee");
    private static final ResourceLocation PROJECTILE_DODGE =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "minds_eye_true_projectile");

    private EmiyaEvents() {
    }

    @Nullable
    private static ManasSkillInstance skill(LivingEntity entity, ManasSkill skill) {
        return SkillAPI.getSkillsFrom(entity).getSkill(skill).orElse(null);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The dodge chance is re-read on a coarse tick.
        if (event.getEntity() instanceof ServerPlayer player && player.tickCount % 10 == 0) {
            refreshDodge(player);
        }

        // This runs at offset 5, away from the dodge refresh at offset 0.
        if (event.getEntity() instanceof ServerPlayer player && player.tickCount % 20 == 5) {
            grantMagecraft(player);
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            // The chant ticks every tick. The blade-body runs every 10 ticks.
            UnlimitedBladeWorksSkill.chantTick(player);
            // The UBW blade-body: tougher the more health is missing.
            if (player.tickCount % 10 == 0) bladeBody(player);
        }
    }

    // ===================== UBW BLADE-BODY ===================================

    private static final ResourceLocation BLADE_BODY =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "ubw_blade_body");

    /** The most the blade-body can add when fully forged. */
    public static final double BLADE_BODY_ARMOR = 30.0;
    public static final double BLADE_BODY_TOUGHNESS = 20.0;
    /** Missing health at which the blade-body is fully forged. */
    public static final double BLADE_BODY_FULL = 0.40;
    /** The largest share of incoming damage the blade-body removes. */
    public static final double BLADE_BODY_GUARD = 0.40;

    @Nullable
    private static ManasSkillInstance bladeBodyOn(LivingEntity entity) {
        ManasSkillInstance ubw = skill(entity, NoblePhantasmFateSkill.UNLIMITED_BLADE_WORKS.get());
        // A held but untoggled UBW counts as off.
        return ubw != null && ubw.isToggled() ? ubw : null;
    }

    /**
     * The more hurt you are, the tougher you stand: armor and toughness grow with missing health while
     * UBW is toggled, and are removed otherwise.
     */
    public static void bladeBody(LivingEntity entity) {
        boolean on = bladeBodyOn(entity) != null;
        // With UBW off, missing is 0, so both modifiers are removed below. Math.max(1, ...) avoids
        // dividing by a max health below 1.
        double missing = on ? 1.0 - entity.getHealth() / Math.max(1, entity.getMaxHealth()) : 0;

        // With 20 max health and 14 health, missing is 0.3, so grown is 0.75: 22.5 armor and 15
        // toughness. From 40% missing on, it is capped at 30 and 20.
        double grown = Math.min(1.0, missing / BLADE_BODY_FULL);
        set(entity.getAttribute(Attributes.ARMOR), BLADE_BODY, grown * BLADE_BODY_ARMOR);
        set(entity.getAttribute(Attributes.ARMOR_TOUGHNESS), BLADE_BODY, grown * BLADE_BODY_TOUGHNESS);

        // Sparks off the steel once a quarter of the health is gone.
        if (on && missing > 0.25 && entity.tickCount % 20 == 0 && entity.level() instanceof ServerLevel level) {
            // bladeBody runs every 10 ticks, but this fires only on every second call. The count
            // is missing × 10, so 0.3 gives 3 particles.
            level.sendParticles(ParticleTypes.CRIT,
                    entity.getX(), entity.getY(0.6), entity.getZ(),
                    (int) (missing * 10), 0.3, 0.4, 0.3, 0.1);
        }
    }

    /** Incoming damage is reduced with missing health, reaching the full guard at 60% missing. */
    @SubscribeEvent
    public static void onBladeBodyHit(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (bladeBodyOn(entity) == null) return;
        double missing = 1.0 - entity.getHealth() / Math.max(1, entity.getMaxHealth());
        // The cut is min(0.4, missing × 0.4 / 0.6). Missing 0.3 cuts 0.2, so damage is multiplied
        // by 0.8. From 60% missing on, it is capped at 0.4, so damage is multiplied by 0.6.
        event.setAmount((float) (event.getAmount() * (1.0 - Math.min(BLADE_BODY_GUARD, missing * BLADE_BODY_GUARD / 0.6))));
    }

    /** No healing while the blade-body is active. */
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        // Every source of healing is cancelled, so health only falls while UBW is toggled.
        if (bladeBodyOn(event.getEntity()) != null) event.setCanceled(true);
    }

    /**
     * Keeps the stage-bound magecraft in line with the race stage, and turns a mastered Projection into
     * Trace On at stage 4, carrying its tag over.
     */
    private static void grantMagecraft(ServerPlayer player) {
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        int stage = EmiyaRace.stage(player);
        TraceOnSkill trace = MagecraftSkills.TRACE_ON.get();
        // This is read once before any change. The Projection rule and the awakening check both
        // use this earlier state.
        boolean traced = skills.getSkill(trace).isPresent();

        boolean changed = false;
        // Projection is removed as soon as Trace On is held, and also below stage 3.
        changed |= keep(skills, MagecraftSkills.PROJECTION_EMIYA.get(), stage >= 3 && !traced);
        // Weapon Reinforcement from stage 3.
        if (stage >= 3) changed |= keep(skills, MagecraftSkills.WEAPON_REINFORCEMENT.get(), true);
        // Reinforcement Overload from stage 4.
        changed |= keep(skills, MagecraftSkills.REINFORCEMENT_OVERLOAD.get(), stage >= 4);

        // Below stage 3 Trace On is taken away.
        if (traced && stage < 3) {
            // At stage 3 Trace On is kept. It is only removed below stage 3.
            skills.forgetSkill(trace);
            changed = true;
        }

        // A mastered Projection awakens into Trace On at stage 4.
        ManasSkillInstance projection = skills.getSkill(MagecraftSkills.PROJECTION_EMIYA.get()).orElse(null);
        // If Projection was just re-learned above, it is a fresh instance and will normally fail
        // the mastery check.
        if (stage >= 4 && !traced && projection != null && projection.isMastered(player)) {
            ManasSkillInstance awakened = trace.createDefaultInstance();
            // The tag is copied before Projection is forgotten. Its keys are merged over the
            // default Trace On tag.
            awakened.getOrCreateTag().merge(projection.getOrCreateTag().copy());
            skills.forgetSkill(MagecraftSkills.PROJECTION_EMIYA.get());
            skills.learnSkill(awakened);
            player.displayClientMessage(
                    Component.translatable("fate_tensura_addon.trace_on.awakened")
                            .withStyle(ChatFormatting.GOLD), false);
            changed = true;
        }

        // One markDirty covers every change made above.
        if (changed) skills.markDirty();
    }

    /**
     * Returns whether anything changed. A held instance with negative mastery is rebuilt, just
     * like a missing one.
     */
    private static boolean keep(Skills skills, ManasSkill magecraft, boolean should) {
        ManasSkillInstance held = skills.getSkill(magecraft).orElse(null);
        if (should && (held == null || held.getMastery() < 0)) {
            if (held != null) skills.forgetSkill(magecraft);
            skills.learnSkill(magecraft.createDefaultInstance());
            return true;
        }
        if (!should && held != null) {
            skills.forgetSkill(magecraft);
            return true;
        }
        return false;
    }

    public static void refreshDodge(LivingEntity entity) {
        ManasSkillInstance eye = skill(entity, PersonalFateSkill.MINDS_EYE_TRUE.get());
        // Without the skill the chance is 0, so both dodge modifiers are removed.
        double chance = eye == null ? 0 : MindsEyeTrueSkill.dodge(eye, entity);
        set(entity.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE), MELEE_DODGE, chance);
        set(entity.getAttribute(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE), PROJECTILE_DODGE, chance);
    }

    /** Sets one transient modifier, or clears it. Transient so it never reaches disk. */
    private static void set(@Nullable AttributeInstance attribute,
                            ResourceLocation id, double value) {
        if (attribute == null) return;
        // Zero or negative values remove the modifier instead of writing it.
        if (value <= 0) {
            attribute.removeModifier(id);
        } else {
            attribute.addOrUpdateTransientModifier(
                    new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    // ---------------------------------------------------------------------
    // Clairvoyance — applied to the arrow as it is loosed
    // ---------------------------------------------------------------------

    /**
     * A freshly spawned arrow whose owner holds Clairvoyance is sped up once and, unless it already has
     * a homing target, marked to home on a nearby target.
     */
    @SubscribeEvent
    public static void onArrow(EntityJoinLevelEvent event) {
        // Arrows loaded from disk are skipped, so a reload never speeds an arrow up again.
        if (event.getLevel().isClientSide() || event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof AbstractArrow arrow)) return;
        // Only arrows that have not ticked yet count as loosed.
        if (!(arrow.getOwner() instanceof LivingEntity owner) || arrow.tickCount > 0) return;

        ManasSkillInstance eye = skill(owner, PersonalFateSkill.EMIYA_CLAIRVOYANCE.get());
        // The marker stops a second boost if the same arrow joins a level again.
        if (eye == null || arrow.getPersistentData().getBoolean("fate_clairvoyant")) return;

        arrow.getPersistentData().putBoolean("fate_clairvoyant", true);
        arrow.setDeltaMovement(arrow.getDeltaMovement().scale(EmiyaClairvoyanceSkill.speed(eye, owner)));
        // A homing target that is already set is kept.
        if (!arrow.getPersistentData().contains("fate_homing_target")) {
            ArrowHoming.mark(arrow,
                    ArrowHoming.findTarget(owner, 96, 8),
                    EmiyaClairvoyanceSkill.homing(eye, owner));
        }
    }
}
