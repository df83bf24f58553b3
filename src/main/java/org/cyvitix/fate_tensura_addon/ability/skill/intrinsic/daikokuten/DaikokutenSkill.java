/*
 * Shared base for the Daikokuten skills. It builds icon paths and translation keys from the id
 * given to the constructor, reports zero acquire, learn and magicule costs, and disables ticking.
 * The `message` helper sends action-bar text, and only to players. Meritorious Service tests for
 * this type to leave the line's own skills out of its mastery slowdown.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.daikokuten;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Common base for the Daikokuten skill line: namespaced icon/name/description
 *  keys, no acquiring, learning or magicule cost, and no ticking. */
public abstract class DaikokutenSkill extends Skill {
    protected final String id;

    protected DaikokutenSkill(String id, SkillType type) {
        super(type);
        this.id = id;
    }

    @Override
    public ResourceLocation getSkillIcon() {
        // Only UNIQUE skills use the unique/ folder; every other type goes to intrinsic/. Example:
        // id kingdom_of_mice with type INTRINSIC resolves to
        // fate_tensura_addon:textures/skill/intrinsic/kingdom_of_mice.png.
        return ResourceLocation.fromNamespaceAndPath(
                "fate_tensura_addon",
                "textures/skill/" + (this.getType() == SkillType.UNIQUE ? "unique/" : "intrinsic/") + this.id + ".png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + this.id);
    }

    public MutableComponent getColoredName() {
        // Colours the translated name with the chat formatting of this skill's type.
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill." + this.id + ".description");
    }

    /**
     * Non-player entities receive nothing. The true flag shows the text on the action bar rather
     * than in chat.
     */
    protected static void message(LivingEntity entity, String key, ChatFormatting color, Object... args) {
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(key, args).withStyle(color), true);
        }
    }

    /**
     * Acquiring, learning and using these skills cost nothing through these hooks, which all
     * return 0. The pressed skills in this line charge energy themselves through EnergyHelper
     * instead.
     */
    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int evolution) {
        return 0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int args) {
        return 0;
    }

    /**
     * With ticking off, the shown subclasses act only from onPressed.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
