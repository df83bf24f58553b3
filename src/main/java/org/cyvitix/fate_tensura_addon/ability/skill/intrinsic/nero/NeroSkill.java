/*
 * Shared base for Nero's key-pressed skills. A press runs only on the server and sets a flag in
 * the instance's tag so that further presses are ignored until onRelease clears it. If the pressed
 * mode is on cooldown, the player gets a grey notice; otherwise the press is handed to activate,
 * which subclasses override. Static helpers decide who counts as an ally, find the ally in the
 * line of sight and flash action-bar messages. The id string builds the icon path and the
 * translation keys, and costs, learning points and ticking are all switched off.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.jetbrains.annotations.Nullable;

/**
 * Base for Nero's skills.
 *
 * Guards key presses, checks cooldowns, and offers the shared ally resolution
 * and message helpers each skill needs.
 */
public abstract class NeroSkill extends Skill {
    /**
     * Tag key that marks a press in progress; while it is true, onPressed returns at once, so
     * activate fires at most once between a press and its release.
     */
    protected static final String PRESS_GUARD = "fate_nero_press_guard";

    /**
     * Builds the icon path and the name and description keys, e.g. id "x" gives
     * "fate_tensura_addon.skill.x" and "fate_tensura_addon.skill.x.description".
     */
    protected final String id;

    protected NeroSkill(String id, SkillType type) {
        super(type);
        this.id = id;
    }

    /**
     * Activates the skill. Called after the press guard and the cooldown have been
     * checked; {@code instance.onCoolDown(keyMode)} is clear.
     */
    protected void activate(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int keyMode) {
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int keyMode) {
        // Returns before the tag is touched, so only the server-side instance ever sets the guard.
        if (!(entity.level() instanceof ServerLevel level)) return;

        CompoundTag tag = instance.getOrCreateTag();
        // The guard is set before the cooldown check, so even a press refused for cooldown needs a
        // release before the next press is heard.
        if (tag.getBoolean(PRESS_GUARD)) return;
        tag.putBoolean(PRESS_GUARD, true);

        // On cooldown the player gets a message and activate is skipped, but the guard stays set
        // until release.
        if (instance.onCoolDown(keyMode)) {
            message(entity, "fate_tensura_addon.skill.nero.cooldown", ChatFormatting.GRAY);
            return;
        }

        activate(instance, entity, level, keyMode);
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int duration, int keyNumber, int keyMode) {
        instance.getOrCreateTag().putBoolean(PRESS_GUARD, false);
    }

    /** Cooldown in seconds; halved once the skill is mastered. */
    protected static int cooldown(ManasSkillInstance instance, LivingEntity entity, int seconds) {
        // Integer division rounds down, so a 15-second cooldown becomes 7 once mastered.
        return instance.isMastered(entity) ? seconds / 2 : seconds;
    }

    /** Anyone Nero can lean on: holder side, or a player. */
    public static boolean isAlly(LivingEntity nero, LivingEntity candidate) {
        // Any Player passes, whether or not isFriend holds for them.
        return isFriend(nero, candidate) || candidate instanceof Player;
    }

    /** A friend in the holder's own sense: friendly to the volley, or explicitly allied. */
    public static boolean isFriend(LivingEntity nero, LivingEntity candidate) {
        // Accepts either ArquebusVolley.isFriendly or the holder's own team alliance; only the
        // holder-to-candidate direction of isAlliedTo is checked.
        return ArquebusVolley.isFriendly(nero, candidate) || nero.isAlliedTo(candidate);
    }

    /** The ally Nero is looking at, within reach of the gaze. */
    @Nullable
    protected static LivingEntity allyInSight(LivingEntity nero, double range) {
        // The search box is the holder's box stretched along the look vector by range and widened
        // by 1.5 blocks on every side, so entities near the ray are considered.
        Vec3 eye = nero.getEyePosition();
        Vec3 look = nero.getLookAngle();
        AABB lane = nero.getBoundingBox().expandTowards(look.scale(range)).inflate(1.5);

        // ProjectileUtil returns the closest entity whose box, grown by 0.5, the eye-to-range
        // segment hits; dead entities, spectators and non-allies are filtered out first, and the
        // result is null when nothing qualifies.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(nero.level(), nero, eye, eye.add(look.scale(range)),
                lane, e -> e instanceof LivingEntity living && living.isAlive() && !e.isSpectator()
                        && isAlly(nero, living), 0.5f);
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /** Flashes a line over the hotbar if the entity is a player. */
    protected static void message(LivingEntity entity, String key, ChatFormatting colour, Object... args) {
        if (entity instanceof Player player) {
            // The true flag shows the text above the hotbar instead of in chat.
            player.displayClientMessage(Component.translatable(key, args).withStyle(colour), true);
        }
    }

    /**
     * A UNIQUE skill type counts as a Noble Phantasm and takes its icon from
     * textures/skill/unique/; every other type uses textures/skill/intrinsic/.
     */
    protected boolean isNoblePhantasm() {
        return getType() == SkillType.UNIQUE;
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/" + (isNoblePhantasm() ? "unique/" : "intrinsic/") + id + ".png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + id);
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill." + id + ".description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0;
    }

    /**
     * Ticking is off for every Nero skill unless a subclass overrides this.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
