/*
 * A press by a server player on the ILLEGITIMATE Aozaki path either brings back the Lugh already
 * recorded for that player or creates a new one for a fixed magicule cost. The id from
 * LughEntity.current is searched for in every loaded level. A living match is moved into the
 * player's dimension if it is elsewhere, then called. With no living Lugh, a rest counted from
 * LughEntity.diedAt blocks summoning. After that the cost is checked and paid, and the new entity
 * is placed in front of the player, owned by them and registered through LughEntity.claim.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.aozaki.LughEntity;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * Summons Lugh, or calls an existing one back to the player. After Lugh dies the
 * summon rests for {@value #COOLDOWN_MINUTES} minutes.
 */
public class LughBeowulfSkill extends Magecraft {
    /**
     * Magicule paid for each new summon; calling back an existing Lugh costs nothing.
     */
    public static final double COST = 500_000.0;
    public static final int COOLDOWN_MINUTES = 30;

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.SUMMONING;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.MAGIC;
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    @Override
    public boolean forbidden(Player player) {
        return AozakiRace.pathOf(player) != AozakiPath.ILLEGITIMATE;
    }

    @Override
    public boolean canStartLearning(Player player) {
        return !forbidden(player) && MagusRace.stageOf(player) >= 5;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity instanceof ServerPlayer player) || instance.getMastery() < 0) return;

        // Already summoned: call it to the player, across dimensions if needed.
        UUID id = LughEntity.current(player);
        // Every loaded level is searched, since the recorded entity may sit in another dimension.
        // Missing or dead matches fall through to the summon path.
        if (id != null)
            for (ServerLevel level : player.server.getAllLevels()) {
                if (!(level.getEntity(id) instanceof LughEntity lugh) || !lugh.isAlive()) continue;
                // The transition targets the player's level and position with zero velocity and
                // keeps Lugh's yaw. The null check below skips call if no entity comes back.
                if (lugh.level() != player.level())
                    lugh = (LughEntity) lugh.changeDimension(new DimensionTransition(player.serverLevel(),
                            player.position(), Vec3.ZERO, lugh.getYRot(), 0, DimensionTransition.DO_NOTHING));
                if (lugh != null) lugh.call(player);
                player.displayClientMessage(Component.translatable("fate_tensura_addon.lugh.called")
                        .withStyle(ChatFormatting.GOLD), true);
                // The message and return happen even when the transfer gave nothing back, so
                // finding a Lugh never also leads to a new summon in the same press.
                return;
            }

        long died = LughEntity.diedAt(player);
        // 36000 ticks is the 30-minute rest at 20 ticks per second, and a negative diedAt means
        // there is nothing to wait for. A death 6,000 ticks ago leaves 30,000.
        long left = died < 0 ? 0 : 36000L - (player.serverLevel().getGameTime() - died);
        if (left > 0) {
            // (left + 1199) / 1200 rounds the remaining ticks up to whole minutes: 30,000 ticks
            // shows 25, and a single tick still shows 1.
            player.displayClientMessage(Component.translatable("fate_tensura_addon.lugh.resting",
                    (left + 1199) / 1200).withStyle(ChatFormatting.RED), true);
            return;
        }

        IExistence existence = TensuraStorages.getExistenceFrom(player);
        if (existence.getMagicule() < COST) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.lugh.no_mp", (long) COST)
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // The entity is created before any magicule is taken, so a failed create costs nothing.
        LughEntity lugh = AllEntities.LUGH.get().create(player.serverLevel());
        if (lugh == null) return;
        existence.setMagicule(existence.getMagicule() - COST);
        existence.markDirty();

        lugh.setOwner(player);
        // The spot is the look vector's horizontal part doubled, so at most two blocks ahead at
        // the player's height. The 180-degree yaw offset turns Lugh to face back toward the
        // player.
        lugh.moveTo(player.getX() + player.getLookAngle().x * 2, player.getY(), player.getZ() + player.getLookAngle().z * 2,
                player.getYRot() + 180, 0);
        player.serverLevel().addFreshEntity(lugh);
        // claim runs after the entity is added to the level, recording it so that later presses
        // find it through current.
        LughEntity.claim(player, lugh);
        player.serverLevel().playSound(null, lugh.blockPosition(), SoundEvents.WOLF_HOWL, SoundSource.PLAYERS, 1.5F, 0.7F);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.lugh.summoned")
                .withStyle(ChatFormatting.GOLD), true);
    }
}
