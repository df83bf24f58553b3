// Stand-in for Tensura's ExtraSkillConfig: the numbers of extra skills the add-on reads.
package io.github.manasmods.tensura.config.ability.skill;

import io.github.manasmods.manascore.config.api.ManasConfig;

public class ExtraSkillConfig extends ManasConfig {
    public ThoughtAcceleration ThoughtAcceleration = new ThoughtAcceleration();

    @Override
    public String getFileName() {
        return "tensura-extra-skills";
    }

    public static class ThoughtAcceleration {
        public double chantSpeed = 0.5;
        public double dodgeInvulnerability = 10.0;
    }
}
