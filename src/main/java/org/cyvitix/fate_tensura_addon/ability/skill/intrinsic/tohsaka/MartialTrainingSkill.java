/*
 * Defines one passive intrinsic skill whose behaviour is fixed by a level number chosen at
 * construction. That level is used directly as an index into both the battlewill table and the
 * speed table. Callers read speed() and battlewills() to get what the level grants, while the
 * learning cost, point requirement and ticking are all switched off.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Passive intrinsic skill in three levels; each level grants a set of Tensura
 * battlewills and a speed value.
 */
public class MartialTrainingSkill extends Skill {
    /**
     * Battlewill paths in the {@code tensura} namespace, one list per level.
     */
    public static final List<List<String>> BATTLEWILLS = List.of(
            List.of("battlewill", "diamond_path", "earthshatter_kick", "formhide",
                    "heavy_slash", "instant_move", "violent_break"),
            List.of("aura_shield", "aura_slash", "aura_sword", "elephant_stampede",
                    "haze", "ogre_sword_cannon", "ogre_sword_guillotine"),
            List.of("air_flight", "eight_petals_flash", "dark_eight_palms",
                    "death_march_dance", "five_petals_thrust", "roaring_lion_punch"));

    /**
     * Indexed by level alongside BATTLEWILLS, so level 0 gives 1.5 and level 2 gives 3.0.
     */
    private static final double[] SPEED = {1.5, 2.0, 3.0};

    /**
     * Not range-checked here; only 0, 1 and 2 match entries in both tables, and any other value
     * makes speed() and battlewills() throw an index exception.
     */
    private final int level;

    public MartialTrainingSkill(int level) {
        super(SkillType.INTRINSIC);
        this.level = level;
    }

    public int level() {
        return this.level;
    }

    public double speed() {
        return SPEED[this.level];
    }

    /**
     * Builds a new list on each call, turning each path into a tensura id; for example, level 1
     * yields tensura:aura_shield first.
     */
    public List<ResourceLocation> battlewills() {
        return BATTLEWILLS.get(this.level).stream()
                .map(path -> ResourceLocation.fromNamespaceAndPath("tensura", path))
                .toList();
    }

    @Override
    public ResourceLocation getSkillIcon() {
        // The registry name is null until the skill is registered, so the icon then falls back to
        // the martial_training_basic texture.
        ResourceLocation id = this.getRegistryName();
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/" + (id == null ? "martial_training_basic" : id.getPath()) + ".png");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
