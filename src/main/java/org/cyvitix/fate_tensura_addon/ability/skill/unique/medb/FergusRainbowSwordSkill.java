/*
 * Fires a long beam of light on a server-side press, but only while the user holds the spiral
 * sword in either hand. The press checks cooldown first, then the sword, telling players in the
 * action bar when it is missing, then energy. It then spawns a RainbowBeamProjectile configured
 * from the constants (64 range, 1.6 width, 150 damage, life of 30) that follows its owner and
 * carries the skill instance and mode. Finally it swings the sword hand, plays two sounds and
 * starts a 120 cooldown in the pressed mode. The cost is a fixed 60,000 with no mastery discount.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.medb;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

import org.cyvitix.fate_tensura_addon.entity.medb.RainbowBeamProjectile;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

// Requires the spiral sword in hand; fires a long beam of light.
public class FergusRainbowSwordSkill extends Skill {

    public static final double LENGTH = 64.0;
    public static final double COST = 60_000d;
    public static final float DAMAGE = 150f;
    public static final float WIDTH = 1.6f;
    public static final int LIFE = 30;
    public static final int COOLDOWN = 120;

    public FergusRainbowSwordSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public double getMagiculeCost(LivingEntity livingEntity, ManasSkillInstance instance, int mode) {
        return COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (instance.onCoolDown(mode)) return;

        // The sword is checked before energy, so a press without the sword returns after the
        // message and never reaches the energy check.
        InteractionHand hand = swordHand(entity);
        if (hand == null) {
            // Non-player users get no message; the true flag shows the text in the action bar
            // instead of chat.
            if (entity instanceof Player player)
                player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.fergus_rainbow_sword.no_sword")
                        .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        RainbowBeamProjectile beam = AllEntities.RAINBOW_BEAM.get().create(level);
        // A null beam ends the press before any cooldown is set.
        if (beam == null) return;
        beam.setOwner(entity);
        beam.setFollowingOwner(true);
        beam.setLife(LIFE);
        beam.setDamage(DAMAGE);
        beam.setSize(WIDTH);
        // The double LENGTH is narrowed to float, so 64.0 becomes 64f.
        beam.setRange((float) LENGTH);
        beam.setPos(entity.getEyePosition());
        beam.setSkill(instance);
        beam.setMode(mode);
        beam.updateAngle(entity);
        // Every setter runs before the beam enters the level, so it appears fully configured with
        // the owner, skill and mode it needs.
        level.addFreshEntity(beam);
        // Swings whichever hand swordHand found.
        entity.swing(hand, true);

        level.playSound(null, entity.blockPosition(), net.minecraft.sounds.SoundEvents.TRIDENT_THUNDER.value(),
                SoundSource.PLAYERS, 1.5f, 1.2f);
        level.playSound(null, entity.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                SoundSource.PLAYERS, 1.5f, 1.6f);

        // Cooldown is set only after a beam has been spawned; a missing sword, lack of energy or a
        // null beam leaves it untouched.
        instance.setCoolDown(COOLDOWN, mode);
        instance.markDirty();
    }

    // hand holding the spiral sword, or null if neither does
    private static InteractionHand swordHand(LivingEntity entity) {
        Item sword = MagusBlocks.SPIRAL_SWORD.get();
        // The main hand is checked first, so when both hands hold the sword the main hand is used
        // and swung.
        if (entity.getMainHandItem().is(sword)) return InteractionHand.MAIN_HAND;
        if (entity.getOffhandItem().is(sword)) return InteractionHand.OFF_HAND;
        return null;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/fergus_rainbow_sword.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.fergus_rainbow_sword");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.fergus_rainbow_sword.description");
    }
}
