/*
 * Handles a key press on the server: a ray up to 24 blocks from the eye, cut short at the first
 * block collider, picks a living target whose art skills are listed to the user. For each art, the
 * game time at which resistance ends is stored in this skill instance's NBT under RESISTED_KEY,
 * and resistanceAgainst later compares that time with the current game time. The melody flag
 * switches the variant's name, icon, sound pitch and mastery behaviour, and adds cooldowns on the
 * target's arts. holder finds an instance of either variant so other code can query the stored
 * resistance.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.race.servant.mozart.MozartRace;
import org.jetbrains.annotations.Nullable;

/**
 * Mozart's Appreciation of Art: look at a target to list its art skills and gain 50% resistance
 * to each of them for 6000 ticks. Melody of Angel additionally puts those art skills on cooldown.
 */
public class AppreciationOfArtSkill extends Skill {
    /** Percent of resistance against a recognised art. */
    public static final double RESISTANCE_PERCENT = 50.0;
    /** How long a recognised art stays resisted, in ticks. */
    public static final int RESISTANCE_TICKS = 6000;

    /**
     * Length in blocks of the look ray, before walls shorten it.
     */
    private static final double RANGE = 24.0;
    private static final int COOLDOWN_SECONDS = 10;
    /**
     * Cooldown applied to every art skill of the target, only when melody is set.
     */
    private static final int MELODY_COOLDOWN_SECONDS = 60;
    /** Skill NBT: "<art skill id>" → game time until which the resistance holds. */
    public static final String RESISTED_KEY = "fate_resisted_art";

    /**
     * Selects the Melody of Angel variant; both variants share this class, so instanceof checks
     * match either.
     */
    private final boolean melody;

    public AppreciationOfArtSkill(boolean melody) {
        super(SkillType.INTRINSIC);
        this.melody = melody;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client calls and presses during cooldown return silently, so no cooldown or mastery is
        // spent.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;
        LivingEntity target = lookTarget(level, entity);
        if (target == null) {
            message(entity, Component.translatable("fate_tensura_addon.skill.appreciation_of_art.no_target")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // Cooldown and mastery are charged only once a target is found, including a target with no
        // arts.
        instance.setCoolDown(COOLDOWN_SECONDS, mode);
        instance.addMasteryPoint(entity);

        List<ManasSkillInstance> arts = MusicSkills.artSkillsOf(target);
        if (arts.isEmpty()) {
            message(entity, Component.translatable(
                    "fate_tensura_addon.skill.appreciation_of_art.none", target.getDisplayName())
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // When the key is absent, getCompound yields a fresh empty compound not yet attached to
        // the tag, which is why it is put back afterwards.
        CompoundTag resisted = instance.getOrCreateTag().getCompound(RESISTED_KEY);
        // Example: at game time 1000 every art found now is resisted until 7000.
        long until = level.getGameTime() + (long) RESISTANCE_TICKS;
        MutableComponent list = Component.empty();
        for (int i = 0; i < arts.size(); i++) {
            ManasSkillInstance art = arts.get(i);
            ResourceLocation id = MusicSkills.idOf(art.getSkill());
            // An art without a resolvable id still appears in the list and, for melody, still gets
            // its cooldown, but gains no resistance entry.
            if (id != null) resisted.putLong(id.toString(), until);
            // Separators go before every name but the first, giving "A, B, C" for three arts.
            if (i > 0) list.append(", ");
            list.append(art.getSkill().getName());
            if (this.melody) {
                // This changes the target's own skill instance, so it is marked dirty for the
                // change to be kept.
                art.setCoolDowns(MELODY_COOLDOWN_SECONDS);
                art.markDirty();
            }
        }
        instance.getOrCreateTag().put(RESISTED_KEY, resisted);
        instance.markDirty();
        message(entity, Component.translatable(
                this.melody ? "fate_tensura_addon.skill.melody_of_angel.found"
                        : "fate_tensura_addon.skill.appreciation_of_art.found",
                target.getDisplayName(), list).withStyle(ChatFormatting.GOLD));
        // Eight note particles spawn 0.3 blocks above the top of the target's bounding box.
        level.sendParticles(ParticleTypes.NOTE, target.getX(), target.getY() + target.getBbHeight() + 0.3,
                target.getZ(), 8, 0.4, 0.2, 0.4, 1.0);
        // Melody plays the chime at a higher pitch (1.4 instead of 1.0).
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 1.0f, this.melody ? 1.4f : 1.0f);
    }

    /** Resistance percent the holder has against the given art; 0 when not resisted. */
    public static double resistanceAgainst(ManasSkillInstance instance, ResourceLocation skillId, long gameTime) {
        CompoundTag resisted = instance.getOrCreateTag().getCompound(RESISTED_KEY);
        // A missing key reads as 0, so it gives no resistance for any positive game time; the
        // strict comparison ends resistance at the stored tick itself, e.g. stored 7000 holds at
        // 6999 but not at 7000.
        return resisted.getLong(skillId.toString()) > gameTime ? RESISTANCE_PERCENT : 0;
    }

    @Nullable
    private static LivingEntity lookTarget(ServerLevel level, LivingEntity entity) {
        Vec3 eye = entity.getEyePosition();
        Vec3 look = entity.getLookAngle();
        // Stop the ray at walls — targets beyond cover are not "looked at".
        Vec3 end = eye.add(look.scale(RANGE));
        // Fluids are ignored, so the ray passes through water and lava and only solid collision
        // shapes stop it.
        Vec3 blocked = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, entity)).getLocation();
        // The search box spans the shortened ray, inflated by one block so entities beside it are
        // considered, and the squared-distance limit keeps hits in front of the wall.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(entity, eye, blocked,
                new AABB(eye, blocked).inflate(1.0),
                e -> e instanceof LivingEntity && e != entity && e.isAlive(),
                eye.distanceToSqr(blocked));
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /**
     * Only players get feedback; other users act silently.
     */
    private static void message(LivingEntity entity, Component text) {
        if (entity instanceof Player player) {
            player.displayClientMessage(text, false);
        }
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        super.onSkillMastered(instance, entity);
        // Only the base skill checks the race's evolution on mastery.
        if (!this.melody) {
            MozartRace.evolveAppreciationIfEligible(entity);
        }
    }

    /** The first learned Appreciation of Art or Melody of Angel instance, or null. */
    @Nullable
    public static ManasSkillInstance holder(LivingEntity entity) {
        // Returns the first match in learned-skill order, so with both variants learned only one
        // is returned.
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(entity).getLearnedSkills()) {
            if (instance.getSkill() instanceof AppreciationOfArtSkill) return instance;
        }
        return null;
    }

    /**
     * Shared suffix for the icon path and the name and description translation keys.
     */
    private String key() {
        return this.melody ? "melody_of_angel" : "appreciation_of_art";
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/" + this.key() + ".png");
    }

    @Override public MutableComponent getName() { return Component.translatable("fate_tensura_addon.skill." + this.key()); }
    public MutableComponent getColoredName() { return this.getName().withStyle(this.getType().getChatFormatting()); }
    @Override public MutableComponent getSkillDescription() { return Component.translatable("fate_tensura_addon.skill." + this.key() + ".description"); }
    /**
     * Both variants cost no magicules or learning points to acquire and are never ticked.
     */
    public double getDefaultAcquiringMagiculeCost() { return 0.0; }
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int currentMastery) { return 0.0; }
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return false; }
}
