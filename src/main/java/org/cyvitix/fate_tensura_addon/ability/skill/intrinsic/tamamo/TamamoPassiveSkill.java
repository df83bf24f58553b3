/*
 * Builds one intrinsic skill per string key and rebuilds its translation keys and icon path from
 * that key on each call, so two instances made with the same key show the same name, description
 * and icon.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * A passive intrinsic skill of Tamamo-no-Mae whose name, description and icon
 * ({@code skill/intrinsic/<key>.png}) come from its key. It has no press action and costs nothing.
 */
public class TamamoPassiveSkill extends Skill {

    /**
     * The key is spliced into a ResourceLocation path, so it must be a valid path segment; for key
     * "foo" the icon is textures/skill/intrinsic/foo.png.
     */
    private final String key;

    public TamamoPassiveSkill(String key) {
        super(SkillType.INTRINSIC);
        this.key = key;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/" + this.key + ".png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + this.key);
    }

    /**
     * The style comes from the chat formatting of the type passed to the constructor, INTRINSIC.
     */
    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        // For key "foo" this looks up fate_tensura_addon.skill.foo.description, which is the name
        // key plus a suffix.
        return Component.translatable("fate_tensura_addon.skill." + this.key + ".description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
