/*
 * A skill that lets a server-side player pick one of ten skills from a fixed list and temporarily
 * grants the chosen one through the creation menu of IAbilityCreator. onPressed checks the mode-0
 * cooldown and, if it is clear, opens the menu with registry ids built by choices. The framework
 * then reads the cooldown and granted-skill timer from the overrides, and after a grant calls
 * onCreateAbility to announce it and onGainingCreatingMastery to add mastery. The rank passed at
 * construction selects which ranked variants appear in the list, and the ex flag switches the name
 * and description keys.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula;

import dev.architectury.registry.registries.DeferredSupplier;
import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.subclass.IAbilityCreator;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Imperial Privilege: pick one skill from a fixed list to manifest for
 * {@value #DURATION_SECONDS} seconds. The cooldown is {@value #COOLDOWN_SECONDS} seconds,
 * halved once mastered.
 */
public class ImperialPrivilegeSkill extends Skill implements IAbilityCreator {
    /** Duration of the granted skill, also the cooldown once mastered. */
    public static final int DURATION_SECONDS = 150;
    /** Base cooldown; mastery halves it. */
    public static final int COOLDOWN_SECONDS = 300;
    /** Mode used for the cooldown check and the creation menu. */
    private static final int MODE = 0;

    /**
     * Used only as the key for the five ranked entries in choices; the other five entries are the
     * same at every rank.
     */
    private final FateClassSkillRank rank;
    /**
     * When true, the name and description use the translation keys ending in _ex.
     */
    private final boolean ex;

    public ImperialPrivilegeSkill() {
        // The no-argument form is rank B without the ex variant.
        this(FateClassSkillRank.B, false);
    }

    public ImperialPrivilegeSkill(FateClassSkillRank rank, boolean ex) {
        super(SkillType.INTRINSIC);
        this.rank = rank;
        this.ex = ex;
    }

    /** Everything this Privilege is allowed to manifest, ranked skills at this skill's rank. */
    private List<ResourceLocation> choices() {
        FateClassSkillRank skillRank = this.rank;
        // Each .get(skillRank) picks one supplier out of a rank-keyed collection, so a rank-A
        // instance offers the A variants of those five skills.
        List<RegistrySupplier<?>> skills = List.of(
                IntrinsicFateSkill.RIDING,
                IntrinsicFateSkill.PRESENCE_CONCEALMENT.get(skillRank),
                PersonalFateSkill.IMPERIAL_TERRITORY_CREATION,
                PersonalFateSkill.IMPERIAL_ITEM_CONSTRUCTION,
                IntrinsicFateSkill.INDEPENDENT_ACTION.get(skillRank),
                IntrinsicFateSkill.DIVINITY.get(skillRank),
                PersonalFateSkill.IMPERIAL_ART,
                IntrinsicFateSkill.SWORDSMANSHIP.get(skillRank),
                PersonalFateSkill.TACTIQUE,
                IntrinsicFateSkill.CHARISMA.get(skillRank));
        // The menu receives registry ids rather than skill objects, in the same order as the list
        // above.
        return skills.stream().map(DeferredSupplier::getId).toList();
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side calls and non-player entities do nothing, so the menu only opens on the
        // server.
        if (!(entity instanceof ServerPlayer player)) return;
        // The cooldown is stored under the same mode the menu is opened with, so each successful
        // grant blocks the next one here until it runs out.
        if (instance.onCoolDown(MODE)) {
            // Passing true shows the message on the action bar rather than in chat, and the early
            // return keeps the menu closed.
            player.displayClientMessage(Component
                    .translatable("fate_tensura_addon.skill.imperial_privilege.cooldown").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        this.openSkillCreationMenu(instance, player, MODE, this.choices());
    }

    @Override
    public int getCreationCooldown(ManasSkillInstance instance, Player player) {
        // An unmastered skill waits 300 seconds between grants; once mastered it waits 150, equal
        // to how long the granted skill lasts.
        return instance.isMastered(player) ? DURATION_SECONDS : COOLDOWN_SECONDS;
    }

    @Override
    public int getCreatedSkillTimer(ManasSkillInstance instance, Player player) {
        // The granted skill lasts 150 seconds whether or not this skill is mastered.
        return DURATION_SECONDS;
    }

    @Override
    public void onGainingCreatingMastery(ManasSkillInstance instance, Player player) {
        // Each time mastery from creating is awarded, exactly one point is added.
        instance.addMasteryPoint(player);
    }

    @Override
    public void onCreateAbility(ManasSkillInstance instance, Player player, ManasSkillInstance created) {
        // The created skill's name and the duration in seconds fill the translation's two
        // arguments, shown in gold on the action bar.
        player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.imperial_privilege.granted",
                        created.getSkill().getName(), DURATION_SECONDS)
                .withStyle(ChatFormatting.GOLD), true);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/imperial_privilege.png");
    }

    @Override
    public MutableComponent getName() {
        // The ex flag decides between the two name keys; the rank does not change the name.
        return this.ex ? Component.translatable("fate_tensura_addon.skill.imperial_privilege_ex")
                : Component.translatable("fate_tensura_addon.skill.imperial_privilege");
    }

    @Override
    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        // Concatenation yields either imperial_privilege.description or
        // imperial_privilege_ex.description, matching the name key.
        return Component.translatable("fate_tensura_addon.skill.imperial_privilege"
                + (this.ex ? "_ex" : "") + ".description");
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // No per-tick work; everything happens on key press and in the creation callbacks.
        return false;
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    @Override
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
