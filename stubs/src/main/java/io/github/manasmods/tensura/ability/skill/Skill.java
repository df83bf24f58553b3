// Stand-in for Tensura's Skill: a TensuraSkill of one type (common, intrinsic, unique, resistance).
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.tensura.ability.TensuraSkill;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;

public abstract class Skill extends TensuraSkill {
    public enum SkillType {
        COMMON(ChatFormatting.GRAY),
        EXTRA(ChatFormatting.BLUE),
        INTRINSIC(ChatFormatting.GREEN),
        UNIQUE(ChatFormatting.GOLD),
        ULTIMATE(ChatFormatting.DARK_PURPLE),
        RESISTANCE(ChatFormatting.DARK_AQUA);

        private final ChatFormatting color;

        SkillType(ChatFormatting color) {
            this.color = color;
        }

        public ChatFormatting getChatFormatting() { return color; }
    }

    private final SkillType type;

    protected Skill(SkillType type) {
        this.type = type;
    }

    public SkillType getType() { return type; }

    /** The name in the colour of the skill's type. */
    @Override
    public MutableComponent getColoredName() {
        return getName().withStyle(type.getChatFormatting());
    }
}
