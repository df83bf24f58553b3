/*
 * Implements a pressed skill that orders every live Uruk ballista listed in the caster's territory
 * to fire a barrage at the point the caster aims at. onPressed looks up the territory in
 * UrukTerritories by the caster's UUID and keeps the ballistas that resolve to living entities in
 * the caster's current level. If none remain, it refuses with a message. After the energy check it
 * counts allies standing in the caster's land, and each ally adds one shot and 20 damage to every
 * ballista's barrage. The cooldown is halved when mastered.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.entity.gilgamesh.UrukBallistaEntity;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.territory.UrukTerritories;

/** Melammu Dingir — every living Uruk ballista in the caster's territory fires a barrage at the aimed point.
 *  A hundred thousand magicules a barrage. */
public class MelammuDingirSkill extends Skill {
    public static final double COST = 100_000;
    public static final double RANGE = 128;
    /**
     * Each barrage receives half of this, 10, as its spread.
     */
    public static final double ZONE = 20;
    public static final int BASE_SHOTS = 4;
    public static final int COOLDOWN = 300;
    /**
     * Channel duration handed to every barrage.
     */
    public static final int CHANNEL = 210;
    public static final float BASE_DAMAGE = 80;
    public static final float ALLY_DAMAGE = 20;

    public MelammuDingirSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) {
            return;
        }
        var territory = UrukTerritories.get(level.getServer()).of(entity.getUUID());
        List<UrukBallistaEntity> ballistas = new ArrayList<>();
        // Ballistas are resolved only when the territory lies in the caster's current dimension,
        // because level.getEntity searches only this level.
        if (territory != null && territory.dimension == level.dimension()) {
            for (UUID id : territory.ballistas) {
                // UUIDs that do not resolve, resolve to another type, or belong to dead ballistas
                // are skipped for this press but left in the territory's list.
                if (level.getEntity(id) instanceof UrukBallistaEntity b && b.isAlive()) {
                    ballistas.add(b);
                }
            }
        }
        if (ballistas.isEmpty()) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.melammu_dingir.none")
                        .withStyle(ChatFormatting.RED), true);
            }
            return;
        }
        // Energy is checked only once at least one ballista can fire.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return;
        }
        // Allies within the caster's land add shots and damage to every barrage.
        int allies = level.getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(160, 64, 160),
                e -> e != entity && e.isAlive() && UrukTerritories.inLand(level, entity.getUUID(),
                        e.getX(), e.getZ()) && AgeOfBabylonSkill.ally(entity, e)).size();
        // Ally counting above scans a box reaching 160 blocks horizontally and 64 vertically from
        // the caster. It keeps living entities other than the caster whose x and z fall in the
        // caster's land and that AgeOfBabylonSkill.ally accepts.
        Vec3 at = AgeOfBabylonSkill.aimPoint(entity, RANGE);
        for (UrukBallistaEntity b : ballistas) {
            // Every ballista gets the same numbers. For example, with 3 allies each fires 4 + 3 =
            // 7 shots at 80 + 20 × 3 = 140 damage.
            b.barrage(entity, at, ZONE / 2, BASE_SHOTS + allies, BASE_DAMAGE + ALLY_DAMAGE * allies, CHANNEL);
        }
        level.playSound(null, entity.blockPosition(), AllSounds.MELAMMU_DINGIR_VOICE.get(),
                SoundSource.PLAYERS, 3f, 1f);
        level.playSound(null, entity.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1f, 0.5f);
        // The message receives the ballista count and the ally count as its arguments.
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.melammu_dingir.fired",
                    ballistas.size(), allies).withStyle(ChatFormatting.GOLD), true);
        }
        // Integer halving: 300 becomes 150 when mastered.
        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN / 2 : COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/melammu_dingir.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.melammu_dingir");
    }

    /** The name in the skill type's colour. */
    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.melammu_dingir.description");
    }
}
