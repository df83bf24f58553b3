/*
 * Abstract base for Van Gogh's skills: subclasses pass an id and type and override activate.
 * onPressed runs on the server and sets a press guard in the instance tag, so a held key calls
 * activate at most once until onRelease clears the guard. A press during cooldown shows a grey
 * action-bar message instead of activating. The id drives the icon path, name and description
 * keys, and the type picks the icon folder. isFriend gives subclasses a shared test for who counts
 * as friendly. The base charges no magicule, acquisition or learning cost and does not tick.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh;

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

import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/** Base for Van Gogh's personal fate skills. */
public abstract class VanGoghSkill extends Skill {
    /**
     * NBT key of the per-instance flag that marks a key press as already handled.
     */
    protected static final String PRESS_GUARD = "fate_van_gogh_press_guard";

    /**
     * Shared by the icon path and both translation keys, so it must match the asset and language
     * file names.
     */
    protected final String id;

    protected VanGoghSkill(String id, SkillType type) {
        super(type);
        this.id = id;
    }

    /**
     * No-op by default; it is reached only on the server, once per press, and only when the skill
     * is off cooldown.
     */
    protected void activate(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode) {
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Fire once per key press; the guard is cleared on release.
        CompoundTag tag = instance.getOrCreateTag();
        // The guard is set before the cooldown check, so a press during cooldown shows the message
        // once rather than on every repeated call.
        if (tag.getBoolean(PRESS_GUARD)) return;
        tag.putBoolean(PRESS_GUARD, true);
        if (instance.onCoolDown(mode)) {
            message(entity, "fate_tensura_addon.skill.van_gogh.cooldown", ChatFormatting.GRAY);
            return;
        }
        this.activate(instance, entity, level, mode);
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // Runs on any side and clears the guard unconditionally, re-arming the next press.
        instance.getOrCreateTag().putBoolean(PRESS_GUARD, false);
    }

    /** Van Gogh's friendly definition: volley-friendly entities, allies, and plants. */
    public static boolean isFriend(LivingEntity owner, LivingEntity other) {
        // Any one of the three conditions is enough to count as a friend.
        return ArquebusVolley.isFriendly(owner, other) || owner.isAlliedTo(other)
                || FateTraits.has(other, FateTrait.PLANT);
    }

    protected static void message(LivingEntity entity, String key, ChatFormatting colour, Object... args) {
        // Non-player entities get no message; true sends it to the action bar instead of chat.
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(key, args).withStyle(colour), true);
        }
    }

    @Override
    public ResourceLocation getSkillIcon() {
        // Only UNIQUE skills use the unique/ folder; every other type falls back to intrinsic/.
        String folder = this.getType() == SkillType.UNIQUE ? "unique/" : "intrinsic/";
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/" + folder + this.id + ".png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + this.id);
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill." + this.id + ".description");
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
     * No per-tick work is done; all behaviour runs through key press and release.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
