// Stand-in for ManasCore's Skills: what an entity's skill storage offers.
package io.github.manasmods.manascore.skill.api;

import java.util.Collection;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public interface Skills {
    Collection<ManasSkillInstance> getLearnedSkills();

    Optional<ManasSkillInstance> getSkill(ManasSkill skill);

    /** The learned instance of the skill registered under that id. */
    Optional<ManasSkillInstance> getSkill(ResourceLocation id);

    boolean learnSkill(ManasSkill skill);

    boolean learnSkill(ManasSkillInstance instance);

    /** Learns the instance; the message (null for none) is what the learner is told. */
    boolean learnSkill(ManasSkillInstance instance, @Nullable Component message);

    void forgetSkill(ManasSkill skill);

    void forgetSkill(ManasSkillInstance instance);

    /** Forgets the skill; the message (null for none) is what the holder is told. */
    void forgetSkill(ManasSkillInstance instance, @Nullable Component message);

    /** Puts a changed instance back in place of the stored one for its skill. */
    void updateSkill(ManasSkillInstance instance, boolean sync);

    void markDirty();
}
