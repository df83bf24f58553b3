package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.magus.MysticEyes;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * The <b>Fairy Eyes</b>: see through illusions and read what a creature is.
 * <ul>
 *   <li><b>Illusion immunity:</b> {@link #onEffectAdded} voids illusion-family effects and resists mind control.</li>
 *   <li><b>Read the target:</b> {@link #onPressed} finds what you look at and reports its race and traits.
 *       Mastery builds from sight used.</li>
 * </ul>
 */
public class FairyEyesSkill extends EmiyaSkill {
    public static final double RANGE = 32.0;

    public FairyEyesSkill() {
        // Default id for the full-rank skill. Subclasses pass their own id.
        this("fairy_eyes");
    }

    protected FairyEyesSkill(String id) {
        super(id, Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Works only through presses and the effect hook, never as a toggle.
        return false;
    }

    /** True while the holder has either Fairy Eyes rank and the eyes are not suppressed by MysticEyes. */
    public static boolean has(LivingEntity entity) {
        if (entity == null) return false;
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // Either rank counts. Suppression by MysticEyes overrides both.
        return (skills.getSkill(PersonalFateSkill.FAIRY_EYES.get()).isPresent()
                || skills.getSkill(PersonalFateSkill.FAIRY_EYES_C.get()).isPresent())
                && !MysticEyes.suppressed(entity);
    }

    /** Whether an effect is one of the illusions Fairy Eyes see through. */
    protected static boolean illusion(MobEffectInstance effect) {
        return illusions().contains(effect.getEffect());
    }

    /** The illusion-family mob effects the Fairy Eyes see through. */
    private static List<Holder<MobEffect>> illusions() {
        // The list is rebuilt on each call and matched by effect holder.
        return List.of(TensuraMobEffects.getReference(TensuraMobEffects.HYPNOSIS),
                TensuraMobEffects.getReference(TensuraMobEffects.CONFUSION),
                TensuraMobEffects.getReference(TensuraMobEffects.INSANITY),
                TensuraMobEffects.getReference(TensuraMobEffects.LUST_EMBRACEMENT));
    }

    /**
     * Stop an incoming effect unless the Eyes are suppressed: a hypnosis/confusion/insanity/charm effect is voided
     * outright; mind control is always resisted once mastered, and half the time before that.
     */
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source,
                                 Changeable<MobEffectInstance> effect) {
        MobEffectInstance incoming = effect.get();
        // Returning true lets the effect through. A null effect, or eyes that MysticEyes
        // suppresses, lets everything through.
        if (incoming == null || MysticEyes.suppressed(entity)) return true;
        if (illusions().contains(incoming.getEffect())) return false;
        if (incoming.getEffect().equals(TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL))) {
            // Once mastered this is always false, so mind control is always blocked. Before that,
            // nextBoolean lets it through half the time.
            return !instance.isMastered(entity) && entity.getRandom().nextBoolean();
        }
        return true;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Reading needs a server player whose eyes MysticEyes has not shut.
        if (!(entity instanceof ServerPlayer player) || MysticEyes.shut(entity)) return;
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(RANGE));
        // The ray stops at the first block in the way, so only what is seen can be read.
        BlockHitResult blockHit = player.level().clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (blockHit.getType() != HitResult.Type.MISS) end = blockHit.getLocation();
        // The box spans eye to ray end, widened by 1 so entities near the ray are tested. The last
        // argument caps the squared distance at 32² = 1024.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end,
                new AABB(eye, end).inflate(1.0), e -> e instanceof LivingEntity && e != player, RANGE * RANGE);
        // A miss sends a gray notice and grants no mastery.
        if (hit == null || !(hit.getEntity() instanceof LivingEntity target)) {
            message(player, "fate_tensura_addon.skill.fairy_eyes.nothing", ChatFormatting.GRAY);
            return;
        }

        // Report the target's race (or its entity type) and every Fate trait it carries.
        MutableComponent race = RaceAPI.getRaceFrom(target).getRace()
                .map(ManasRaceInstance::getRace)
                .map(r -> r.getName())
                .orElse(target.getType().getDescription().copy());
        MutableComponent traits = Component.empty();
        // Tracks whether any trait was written. It both places the ", " separators and picks the
        // no-traits text.
        boolean first = true;
        for (FateTrait trait : FateTrait.values()) {
            if (FateTraits.has(target, trait)) {
                if (!first) traits.append(", ");
                // Locale.ROOT keeps the translation key independent of the server's default locale
                // casing.
                traits.append(Component.translatable("fate_tensura_addon.trait." + trait.name().toLowerCase(Locale.ROOT)));
                first = false;
            }
        }
        if (first) traits.append(Component.translatable("fate_tensura_addon.skill.fairy_eyes.no_traits"));

        player.sendSystemMessage(Component.translatable("fate_tensura_addon.skill.fairy_eyes.read",
                target.getDisplayName(), race, traits).withStyle(ChatFormatting.AQUA));
        // Mastery is earned only when a target was actually read.
        instance.addMasteryPoint(player);
        instance.markDirty();
    }
}
