/*
 * Charms the entity the caster is looking at within 24 blocks, or halves its armour for a while
 * when the charm fails. The charm chance comes from AlluringEuphonySkill. A successful roll must
 * also pass MedusaDomination.dominate. On failure, a transient −50% total armour modifier is
 * applied and its expiry game time is recorded in a static map. That modifier is removed only by
 * `restore`, which drops entries once their time is up. The skill costs no magicules and always
 * sets a cooldown after a target is found.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.medb;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medb.AlluringEuphonySkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.MedusaDomination;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.joml.Vector3f;

/** My Red Mead — charms the looked-at target, or halves its armour for a while when the charm fails. */
public class MyRedMeadSkill extends Skill {
    public static final double RANGE = 24.0;
    /**
     * These are percentages passed to AlluringEuphonySkill.chance and compared against a roll of
     * 0–100.
     */
    public static final double MALE_CHANCE = 85.0;
    public static final double UNDEFINED_CHANCE = 70.0;
    public static final int COOLDOWN = 60;
    public static final int ARMOUR_SECONDS = 30;
    private static final ResourceLocation STRIPPED = ResourceLocation.fromNamespaceAndPath(
        "fate_tensura_addon", "red_mead_armour");
    private static final DustParticleOptions MEAD = new DustParticleOptions(
        new Vector3f(0.75F, 0.1F, 0.15F), 1.2F);
    /**
     * The map is keyed by entity UUID and shared across every level. Each entry holds the game
     * time at which that strip expires.
     */
    private static final Map<UUID, Long> STRIPPED_UNTIL = new HashMap<>();

    public MyRedMeadSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) {
            return;
        }
        LivingEntity target = MagecraftHelper.lookTarget(entity, RANGE);
        if (target == null) {
            return;
        }
        boolean mastered = instance.isMastered(entity);
        double chance = AlluringEuphonySkill.chance(entity, target, MALE_CHANCE, UNDEFINED_CHANCE);
        // Short-circuiting means `dominate` runs only after a successful roll. A chance of 85
        // passes when the roll is below 85, about 85% of the time. A chance of 0 never charms.
        boolean charmed = chance > 0 && entity.getRandom().nextDouble() * 100.0 < chance
            && MedusaDomination.dominate(entity, target, -1, this);
        MagecraftHelper.particleLine(level, MEAD, entity.getEyePosition(), target.getEyePosition(), 0.4);
        if (charmed) {
            level.sendParticles(ParticleTypes.HEART, target.getX(), target.getY(1.1), target.getZ(),
                10, 0.4, 0.3, 0.4, 0.0);
            level.playSound(null, target.blockPosition(), SoundEvents.HONEY_DRINK,
                SoundSource.PLAYERS, 1.0F, 0.8F);
        } else {
            // Failing to charm includes a passed roll that `dominate` rejects, and either way the
            // target's armour is stripped.
            strip(target, level.getGameTime());
            level.playSound(null, target.blockPosition(), SoundEvents.ARMOR_EQUIP_CHAIN.value(),
                SoundSource.PLAYERS, 1.0F, 0.5F);
        }
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(charmed
                ? "fate_tensura_addon.skill.my_red_mead.charmed"
                : "fate_tensura_addon.skill.my_red_mead.refused",
                target.getDisplayName()).withStyle(ChatFormatting.DARK_RED), true);
        }
        // The cooldown is set whether the charm worked or not. It is 60, or 30 once mastered.
        instance.setCoolDown(mastered ? COOLDOWN / 2 : COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    private static void strip(LivingEntity target, long now) {
        AttributeInstance armour = target.getAttribute(Attributes.ARMOR);
        // An entity with no armour attribute gets no modifier and no map entry.
        if (armour == null) {
            return;
        }
        // ADD_MULTIPLIED_TOTAL with −0.5 multiplies the final armour by 0.5, so 20 armour becomes
        // 10. Reusing the same id means repeated strips replace each other rather than stacking.
        armour.addOrUpdateTransientModifier(new AttributeModifier(STRIPPED, -0.5,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        // The strip lasts 30 seconds, or 600 ticks. A repeat strip pushes the expiry forward.
        STRIPPED_UNTIL.put(target.getUUID(), now + ARMOUR_SECONDS * 20L);
    }

    /** Removes expired armour strips; entries whose entity stays unloaded are dropped after a while. */
    public static void restore(ServerLevel level) {
        STRIPPED_UNTIL.entrySet().removeIf(entry -> {
            // An entry stays while the level's game time is before its expiry.
            if (level.getGameTime() < entry.getValue()) {
                return false;
            }
            Entity entity = level.getEntity(entry.getKey());
            // An expired entry is removed together with its modifier when the entity is found in
            // this level with an armour attribute.
            if (entity instanceof LivingEntity living && living.getAttribute(Attributes.ARMOR) != null) {
                living.getAttribute(Attributes.ARMOR).removeModifier(STRIPPED);
                return true;
            }
            // If the entity cannot be found, the entry is kept for 300 seconds (6000 ticks) past
            // expiry in case it loads again. After that it is dropped without touching any
            // modifier.
            return level.getGameTime() > entry.getValue() + 300L * 20L;
        });
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
            "textures/skill/unique/my_red_mead.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.my_red_mead");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.my_red_mead.description");
    }
}
