/*
 * Gives every other player near the caster a flat attack-damage bonus for a fixed time, with the
 * bonus and the aura cost set by rank. A press on the server applies the bonus through
 * CharismaBuff. It stores in the skill instance's tag the UUIDs of the players who actually
 * received it and the game tick at which it ends. Each tick compares the game time with that tick,
 * and once it is reached clearBuff removes the bonus from recorded players who are online and
 * deletes both tag entries. Forgetting the skill runs the same cleanup at once.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Charisma - timed skill: temporarily buffs the attack damage of nearby players.
 */
public class CharismaSkill extends Skill {
    /**
     * Added on every side of the caster's bounding box, so the search area is a box, not a sphere.
     */
    private static final double RADIUS = 16.0D;
    /**
     * 200 ticks is 10 seconds at 20 ticks per second; it sets both the expiry tick and, through
     * CharismaBuff.cooldownSeconds, the cooldown.
     */
    private static final int DURATION_TICKS = 200;
    private static final String TARGETS_KEY = "fate_charisma_targets";
    private static final String EXPIRE_KEY = "fate_charisma_expire";

    /**
     * Fixed at construction, so getBonusDamage gives the same value when a bonus is applied and
     * when it is cleared, which CharismaBuff.clear needs because it removes only a modifier whose
     * amount matches exactly.
     */
    private final FateClassSkillRank rank;

    public CharismaSkill(FateClassSkillRank rank) {
        super(SkillType.INTRINSIC);
        this.rank = rank;
    }

    public FateClassSkillRank getRank() {
        return this.rank;
    }

    public double getBonusDamage() {
        return switch (this.rank) {
            case E -> 2.0D;
            case D -> 5.0D;
            case D_PLUS -> 10.0D;
            case C -> 15.0D;
            case C_PLUS -> 20.0D;
            case B_MINUS -> 22.5D;
            case B -> 25.0D;
            case B_PLUS -> 30.0D;
            case A -> 35.0D;
            case A_PLUS, EX -> 40.0D;
        };
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        double cost = switch (this.rank) {
            case E -> 25.0D;
            case D -> 50.0D;
            case D_PLUS -> 75.0D;
            case C -> 100.0D;
            case C_PLUS -> 125.0D;
            case B_MINUS -> 137.5D;
            case B -> 150.0D;
            case B_PLUS -> 175.0D;
            case A -> 200.0D;
            case A_PLUS, EX -> 225.0D;
        };
        // Mastery halves the cost, e.g. rank C costs 100 unmastered and 50 mastered.
        return instance.isMastered(entity) ? cost / 2.0D : cost;
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/charisma.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.charisma").append(" (" + this.rank.getDisplay() + ")");
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.charisma.description." + this.rank.getLangKey());
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0D;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Modifiers and game time are handled on the server only; clients return at once.
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }

        // A press during cooldown or without enough energy does nothing, not even granting
        // mastery.
        if (instance.onCoolDown(mode) || EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return;
        }

        instance.addMasteryPoint(entity);
        // The previous batch is undone first, so a press before expiry replaces the tracked list
        // instead of orphaning earlier targets.
        this.clearBuff(instance, level);
        double bonus = this.getBonusDamage();
        ListTag targets = new ListTag();

        for (Player ally : this.nearbyAllies(level, entity)) {
            // Only players who accept the bonus are recorded, so one already holding a larger
            // Charisma bonus is skipped and its modifier is never cleared by this skill.
            if (CharismaBuff.apply(ally, bonus)) {
                targets.add(StringTag.valueOf(ally.getUUID().toString()));
            }
        }

        CompoundTag tag = instance.getOrCreateTag();
        tag.put(TARGETS_KEY, targets);
        // E.g. pressed at game time 5000, the buff ends on the first tick at or after 5200.
        tag.putLong(EXPIRE_KEY, level.getGameTime() + DURATION_TICKS);
        // 10 seconds of duration gives a 15-second cooldown when mastered and 20 seconds
        // otherwise.
        instance.setCoolDown(CharismaBuff.cooldownSeconds(DURATION_TICKS, instance.isMastered(entity)), mode);
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }

        CompoundTag tag = instance.getOrCreateTag();
        // No expiry entry means no active batch; otherwise the batch stays until the game time
        // reaches the stored tick.
        if (!tag.contains(EXPIRE_KEY) || level.getGameTime() < tag.getLong(EXPIRE_KEY)) {
            return;
        }

        this.clearBuff(instance, level);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // onTick no longer runs once the skill is forgotten, so the current batch is cleared now.
        if (entity.level() instanceof ServerLevel level) {
            this.clearBuff(instance, level);
        }
    }

    private List<Player> nearbyAllies(ServerLevel level, LivingEntity caster) {
        // Matches every player in the caster's level whose bounding box meets the inflated box,
        // with no team check; the caster is excluded.
        return level.getEntitiesOfClass(Player.class, caster.getBoundingBox().inflate(RADIUS), player -> player != caster);
    }

    private void clearBuff(ManasSkillInstance instance, ServerLevel level) {
        CompoundTag tag = instance.getOrCreateTag();
        if (!tag.contains(TARGETS_KEY)) {
            return;
        }

        double bonus = this.getBonusDamage();
        ListTag targets = tag.getList(TARGETS_KEY, Tag.TAG_STRING);
        for (Tag value : targets) {
            UUID uuid = UUID.fromString(value.getAsString());
            // Targets are looked up across all dimensions; targets not online are skipped, and their
            // modifier is not removed here.
            if (level.getServer().getPlayerList().getPlayer(uuid) instanceof LivingEntity target) {
                CharismaBuff.clear(target, bonus);
            }
        }

        // Dropping both keys stops onTick from clearing again and lets the next press start from
        // an empty list.
        tag.remove(TARGETS_KEY);
        tag.remove(EXPIRE_KEY);
    }
}
