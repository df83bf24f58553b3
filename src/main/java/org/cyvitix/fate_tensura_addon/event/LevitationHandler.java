package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.arjuna.ArjunaGod;
import org.cyvitix.fate_tensura_addon.client.arjuna.ArjunaFormClientState;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Personal-fate Levitation.
 *
 * <p>Keeps the Levitation skill in sync with the trait, caps the holder's fall speed while
 * levitating (not crouching, not flying), raises step height while levitating and cancels all
 * fall damage. Inert while the Arjuna human form is active.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class LevitationHandler {
    /** Maximum downward speed while levitating. */
    public static final double MAX_FALL_SPEED = 0.1D;

    /**
     * Fixed id, so the tick handler can replace or remove its own step modifier without stacking
     * copies.
     */
    private static final ResourceLocation STEP_ID = ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "levitation_step");

    private LevitationHandler() {
    }

    /** Whether {@code entity} is a player bearing the Levitation personal-fate trait. */
    public static boolean hasTrait(final Entity entity) {
        if (!(entity instanceof Player player)) return false;
        // While the Arjuna human form is active, the trait counts as absent for everything in this
        // class.
        if (ArjunaGod.isHuman(player)) return false;
        // The client checks its own copy of the human-form state, so client-side levitation also
        // stops in that form.
        if (player.level().isClientSide() && ArjunaFormClientState.isHuman(player)) return false;
        return FateTraits.has(player, FateTrait.LEVITATING);
    }

    /**
     * Whether {@code entity} is currently levitating: a player with the trait who is neither
     * crouching nor flying.
     */
    public static boolean isLevitating(final Entity entity) {
        if (!(entity instanceof Player player)) return false;
        // Crouching or flying switches levitation off, so holding shift lets the holder fall at
        // normal speed.
        return !player.isShiftKeyDown() && !player.getAbilities().flying && hasTrait(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        final Player player = event.getEntity();
        // The skill sync runs only on the server, every 100 ticks. A tick count of 0 also matches,
        // so a new player is synced on the first tick.
        if (!player.level().isClientSide() && player.tickCount % 100 == 0) {
            final SkillStorage skills = SkillAPI.getSkillsFrom(player);
            final boolean has = skills.getSkill(PersonalFateSkill.LEVITATION.get()).isPresent();
            final boolean trait = hasTrait(player);
            if (trait && !has) {
                skills.learnSkill(PersonalFateSkill.LEVITATION.get());
            } else if (!trait && has) {
                skills.forgetSkill(PersonalFateSkill.LEVITATION.get());
            }
        }

        // Extra step height while levitating, removed again as soon as levitation stops.
        final AttributeInstance step = player.getAttribute(Attributes.STEP_HEIGHT);
        if (step != null) {
            if (isLevitating(player)) {
                // The modifier is re-added every tick under the same id, so the bonus stays +0.5
                // and never stacks.
                step.addOrUpdateTransientModifier(new AttributeModifier(STEP_ID, 0.5D,
                        AttributeModifier.Operation.ADD_VALUE));
            } else {
                // This runs on every tick without levitation, so the bonus is gone the moment the
                // holder crouches, flies or loses the trait.
                step.removeModifier(STEP_ID);
            }
        }

        if (!isLevitating(player)) return;
        // Fall distance is cleared every tick, so a levitating player builds up no fall distance.
        player.fallDistance = 0.0F;
        final Vec3 motion = player.getDeltaMovement();
        // Only falls faster than 0.1 are clamped. For example, a y speed of -0.5 becomes -0.1 and
        // x and z are kept. Rising and slower falls are left alone.
        if (!player.onGround() && motion.y < -MAX_FALL_SPEED) {
            player.setDeltaMovement(motion.x, -MAX_FALL_SPEED, motion.z);
        }
    }

    /** Levitation floats, so it never takes fall damage. */
    @SubscribeEvent
    public static void onFall(final LivingFallEvent event) {
        // This uses the trait, not levitation, so fall damage is cancelled even while crouching or
        // flying.
        if (hasTrait(event.getEntity())) event.setCanceled(true);
    }

}
