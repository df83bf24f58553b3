/*
 * Implements the Pact of Alliance skill on top of the Alliances registry. A press on the server
 * finds the player being looked at through MagecraftHelper.lookTarget with RANGE. If the two are
 * already allied the pact is dissolved. Otherwise an offer is recorded through Alliances.offer,
 * and a matching offer from the other side within Alliances.OFFER_TICKS swears them together.
 * Breaking or swearing puts both players' own Pact of Alliance instances on cooldown through cool,
 * while a plain offer leaves the cooldown untouched. The skill is common, costs no magicules and
 * needs no learning points.
 */
package org.cyvitix.fate_tensura_addon.alliance;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Pact of Alliance. Look at another player and invoke it: you extend an offer, and if they offer back in time the two of you
 * are sworn. Look at someone already sworn with you and invoke it again and the pact breaks. Offers carry no obligation until
 * taken.
 */
public class PactOfAllianceSkill extends Skill {
    public static final double RANGE = 6.0;
    public static final int COOLDOWN = 10;

    public PactOfAllianceSkill() {
        super(Skill.SkillType.COMMON);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only a server player whose instance is off cooldown for this mode goes on; every other
        // press does nothing.
        if (!(entity instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)
                || instance.onCoolDown(mode))
            return;

        // Any look target that is not another server player, including no target at all, only
        // shows a notice on the action bar.
        if (!(MagecraftHelper.lookTarget(player, RANGE) instanceof ServerPlayer other)) {
            MagecraftHelper.actionBar(player, Component.translatable("fate_tensura_addon.skill.pact_of_alliance.no_one"));
            return;
        }

        MinecraftServer server = level.getServer();
        if (Alliances.allied(server, player.getUUID(), other.getUUID())) {
            // Breaking puts both sides on cooldown.
            Alliances.dissolve(server, player.getUUID(), other.getUUID());
            player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.pact_of_alliance.broken",
                    other.getDisplayName()).withStyle(ChatFormatting.RED), false);
            other.displayClientMessage(Component.translatable("fate_tensura_addon.skill.pact_of_alliance.broken_by",
                    player.getDisplayName()).withStyle(ChatFormatting.RED), false);
            level.playSound(null, player.blockPosition(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 1.0F, 0.8F);
            cool(player);
            cool(other);
            return;
        }

        // offer returns false when the other player has no fresh offer to this one; this player's
        // offer is then stored and both are told. Example: if the other offered at game time 1000,
        // a press at 1080 (80, within 100 ticks) falls through to swearing, while a press at 1101
        // only records a new offer.
        if (!Alliances.offer(player.getUUID(), other.getUUID(), level.getGameTime())) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.pact_of_alliance.offered",
                    other.getDisplayName()).withStyle(ChatFormatting.GOLD), true);
            other.displayClientMessage(Component.translatable("fate_tensura_addon.skill.pact_of_alliance.offer_from",
                    player.getDisplayName()).withStyle(ChatFormatting.GOLD), false);
            return;
        }

        // The offer was taken in time: sworn.
        Alliances.swear(server, player.getUUID(), other.getUUID());
        // Each of the two gets a message naming the other, enchant particles at their own position
        // and the cooldown.
        for (ServerPlayer p : new ServerPlayer[] { player, other }) {
            p.displayClientMessage(Component.translatable("fate_tensura_addon.skill.pact_of_alliance.sworn",
                    (p == player ? other : player).getDisplayName()).withStyle(ChatFormatting.GREEN), false);
            level.sendParticles(ParticleTypes.ENCHANT, p.getX(), p.getY(1.0), p.getZ(), 40, 0.5, 0.6, 0.5, 0.6);
            cool(p);
        }
        MagecraftHelper.particleLine(level, ParticleTypes.END_ROD, player.position().add(0, 1.2, 0),
                other.position().add(0, 1.2, 0), 0.4);
        level.playSound(null, player.blockPosition(), SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 1.0F, 1.4F);
    }

    /**
     * Sets the cooldown on a player's Pact of Alliance instance and marks it dirty; a player
     * without that instance is left alone.
     */
    private static void cool(ServerPlayer p) {
        SkillAPI.getSkillsFrom(p).getSkill((ManasSkill) PersonalFateSkill.PACT_OF_ALLIANCE.get()).ifPresent(i -> {
            i.setCoolDown(COOLDOWN, 0);
            i.markDirty();
        });
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/common/pact_of_alliance.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.pact_of_alliance");
    }

    public MutableComponent getColoredName() {
        // Styled with the formatting of the skill's type, which the constructor sets to COMMON.
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.pact_of_alliance.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
