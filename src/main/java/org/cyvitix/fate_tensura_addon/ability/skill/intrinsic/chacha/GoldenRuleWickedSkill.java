package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;

/**
 * Chacha's Golden Rule (Wicked). One class, two registered forms: the B form
 * and the B++ form it evolves into. {@link #plus()} tells the two apart for
 * all the gating in {@link GoldenRule}. The key press opens the gold shop.
 */
public class GoldenRuleWickedSkill extends EmiyaSkill {
    /**
     * Fixed at construction, this flag picks which of the two registered forms the instance is.
     */
    private final boolean plus;

    public GoldenRuleWickedSkill(boolean plus) {
        // The registry path differs per form, while both forms share one translation key and one
        // icon.
        super(plus ? "golden_rule_wicked_plus" : "golden_rule_wicked", Skill.SkillType.INTRINSIC);
        this.plus = plus;
    }

    /** Whether this is the ++ form with the shop. */
    public boolean plus() {
        return this.plus;
    }

    @Override
    public MutableComponent getName() {
        // The suffix is appended as plain text, so it is not translated.
        return Component.translatable("fate_tensura_addon.skill.golden_rule_wicked")
                .append(this.plus ? " (B++)" : " (B)");
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/golden_rule_wicked.png");
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only the server side opens the shop, since open() sends a packet to the player.
        if (entity instanceof ServerPlayer player) {
            GoldenRule.open(player);
        }
    }
}
