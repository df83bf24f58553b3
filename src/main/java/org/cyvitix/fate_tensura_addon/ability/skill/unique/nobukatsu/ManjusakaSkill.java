/*
 * Channels a self-sacrificing bloom: holding the skill for 60 ticks roots the caster in place and
 * swirls widening lily petals around them. On completion it pays the cost, starts a cooldown,
 * blooms a field through ManjusakaFields and kills the caster with a custom damage type. onHeld
 * wraps channel and adds or removes the movement root according to whether the hold continues,
 * while onRelease clears the root if the key is let go early. die is public and static so it can
 * be used on any entity, and it sets a persistent flag only while the death call runs. keep and
 * restore form a pair: keep stashes a player's inventory and experience in persistent data, and
 * restore copies them onto the reborn player.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.nobukatsu;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.altria.AbstractSwordOfPromisedVictorySkill;
import org.cyvitix.fate_tensura_addon.entity.nobukatsu.ScatteringEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.nobukatsu.ManjusakaFields;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

public class ManjusakaSkill extends EmiyaSkill {
    /**
     * Channel length in ticks; the petals grow to full size over this span and the field blooms on
     * the tick it is reached.
     */
    public static final int CHANNEL = 60;
    /**
     * Cooldown in ticks, picked against COOLDOWN_MASTERED by mastery at completion.
     */
    public static final int COOLDOWN = 600;
    public static final int COOLDOWN_MASTERED = 300;
    public static final double COST = 50_000D;
    /**
     * Damage type key for the killing blow in die.
     */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "manjusaka"));
    /**
     * Persistent-data key present only during die's death call.
     */
    public static final String DYING = "fate_manjusaka_dying";
    /**
     * Tag key that holds the inventory and experience written by keep and read by restore.
     */
    public static final String KEPT = "fate_manjusaka_kept";
    /** Roots the caster in place for the whole channel. */
    private static final AttributeModifier ROOT =
            new AttributeModifier(AbstractSwordOfPromisedVictorySkill.ROOT_MODIFIER_ID, -1.0D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    public ManjusakaSkill() { super("manjusaka", SkillType.UNIQUE); }

    @Override public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return false; }
    /**
     * Mastery halves the cost to 25,000.
     */
    @Override public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return instance.isMastered(entity) ? COST * 0.5 : COST;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        boolean keep = channel(instance, entity, heldTicks, mode);
        var speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // ADD_MULTIPLIED_TOTAL with -1.0 multiplies speed by 1 + (-1) = 0, and the id is
            // shared with the promised-victory root, so removing it clears a root with that id
            // from either skill.
            if (keep) speed.addOrUpdateTransientModifier(ROOT);
            else speed.removeModifier(AbstractSwordOfPromisedVictorySkill.ROOT_MODIFIER_ID);
        }
        return keep;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        var speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        // Without this, releasing before the channel completes would leave the caster rooted.
        if (speed != null) speed.removeModifier(AbstractSwordOfPromisedVictorySkill.ROOT_MODIFIER_ID);
    }

    private boolean channel(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (entity.level() instanceof ServerLevel level) {
            // Cooldown and balance are checked on the first tick only.
            if (heldTicks == 0) {
                if (instance.onCoolDown(mode)) {
                    message(entity, "fate_tensura_addon.skill.manjusaka.cooldown", ChatFormatting.GRAY, instance.getCoolDown(mode));
                    return false;
                }
                var existence = TensuraStorages.getExistenceFrom(entity);
                // Only compares the balance against the cost, so nothing is deducted here; a
                // missing existence record counts as not enough energy.
                if (existence == null || existence.getMagicule() < getMagiculeCost(entity, instance, mode)) {
                    message(entity, "fate_tensura_addon.skill.manjusaka.no_energy", ChatFormatting.RED);
                    return false;
                }
                message(entity, "fate_tensura_addon.skill.manjusaka.chant", ChatFormatting.DARK_RED);
                level.playSound(null, entity.blockPosition(), AllSounds.MANJUSAKA.get(), SoundSource.PLAYERS, 2.0F, 1.0F);
            }

            // Progress is clamped to 1, so at tick 30 it is 0.5 and from tick 60 on it is 1.
            petals(level, entity, Math.min(1.0, heldTicks / (double) CHANNEL), heldTicks);
            // Before tick 60 the channel only shows petals and keeps the hold going.
            if (heldTicks < CHANNEL) return true;

            // The energy check runs again at completion through the instance and mode, and failing
            // it ends the hold with no cooldown or death.
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return false;

            // Channel complete: pay, start the cooldown, bloom the field and die.
            instance.addMasteryPoint(entity);
            // The mastery point is added first, so the hold that masters the skill already gets
            // the 300-tick cooldown.
            instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN_MASTERED : COOLDOWN, mode);
            instance.markDirty();
            // The field is placed around the caster before die runs.
            ManjusakaFields.bloom(level, entity);
            message(entity, "fate_tensura_addon.skill.manjusaka.bloom", ChatFormatting.RED);
            die(level, entity);
            // Returning false ends the hold, and onHeld then removes the root.
            return false;
        }
        // Clients return true and leave all effects to the server.
        return true;
    }

    /** The channel: lily petals swirling and climbing around the bearer, spreading as it builds. */
    private static void petals(ServerLevel level, LivingEntity entity, double progress, int ticks) {
        SimpleParticleType petal = AllParticles.LILY_PETAL.get();
        // Orbit radius grows from 0.9 to 4.4, for example 2.65 at progress 0.5.
        double r = 0.9 + progress * 3.5;
        // orbiting curls
        for (int arm = 0; arm < 3; arm++) {
            // Each arm draws 2 petals at the start and 6 at full progress, so the three arms give
            // 6 to 18 petals per tick.
            for (int k = 0; k < 2 + (int) (progress * 4); k++) {
                // The pattern turns 0.32 radians per tick, the arms sit 120 degrees apart and the
                // petals in an arm trail by 0.18 radians.
                double a = ticks * 0.32 + arm * Math.PI * 2 / 3 + k * 0.18;
                double h = level.random.nextDouble() * (0.4 + progress * 2.6);
                double x = entity.getX() + Math.cos(a) * r;
                double z = entity.getZ() + Math.sin(a) * r;
                // With a count of 0 the three offsets act as a velocity, and (-sin a, cos a) is
                // tangent to the circle, so petals drift around it while rising.
                level.sendParticles(petal, x, entity.getY() + h, z, 0, -Math.sin(a) * 0.18, 0.06 + progress * 0.08, Math.cos(a) * 0.18, 1.0);
            }
        }
        // ground scatter ring
        double ring = progress * 9;
        for (int i = 0; i < 6; i++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            // Six petals per tick at random angles, each pushed outward from the centre.
            level.sendParticles(petal, entity.getX() + Math.cos(a) * ring, entity.getY() + 0.15, entity.getZ() + Math.sin(a) * ring, 0, Math.cos(a) * 0.05, 0.05, Math.sin(a) * 0.05, 1.0);
        }
    }

    /**
     * Bursts the entity into lily petals and ash, leaves a scattering effect for players and servants,
     * and kills it with the manjusaka damage type.
     */
    public static void die(ServerLevel level, LivingEntity entity) {
        // a burst of lily petals
        SimpleParticleType petal = AllParticles.LILY_PETAL.get();
        // 160 petals burst at random headings with horizontal speed 0.15 to 0.6 and upward speed
        // 0.10 to 0.45.
        for (int i = 0; i < 160; i++) {
            double a = level.random.nextDouble() * Math.PI * 2, s = 0.15 + level.random.nextDouble() * 0.45;
            level.sendParticles(petal, entity.getX(), entity.getY() + level.random.nextDouble() * 1.8, entity.getZ(), 0,
                    Math.cos(a) * s, 0.10 + level.random.nextDouble() * 0.35, Math.sin(a) * s, 1.0);
        }
        // Sixty ash particles spread around the body.
        level.sendParticles(ParticleTypes.ASH, entity.getX(), entity.getY(0.6), entity.getZ(), 60, 0.5, 0.9, 0.5, 0.05);
        // players scatter without a texture, servants with their own
        if (entity instanceof Player) ScatteringEntity.of(level, entity, "", false);
        else if (entity instanceof ServantEntity servant)
            ScatteringEntity.of(level, entity, "fate_tensura_addon:textures/entity/servant/" + servant.profile().id() + ".png", true);
        // the DYING flag is only set for the duration of the death call
        entity.setInvisible(true);
        // The flag is visible only to code that runs inside entity.die.
        entity.getPersistentData().putBoolean(DYING, true);
        // Health is forced to 0 before die so the entity is dead whatever its health was.
        entity.setHealth(0);
        entity.die(level.damageSources().source(DAMAGE, entity));
        // Removing the flag right after means it never outlives this call.
        entity.getPersistentData().remove(DYING);
    }

    /** Stash a player's inventory and exp so it survives the rebirth. */
    public static void keep(Player player) {
        // The inventory is saved before it is cleared, so the tag holds the only copy of the
        // items.
        CompoundTag kept = new CompoundTag();
        kept.put("Inventory", player.getInventory().save(new ListTag()));
        kept.putInt("Level", player.experienceLevel);
        kept.putFloat("Progress", player.experienceProgress);
        kept.putInt("Total", player.totalExperience);
        player.getPersistentData().put(KEPT, kept);
        // Items and experience are zeroed so the live player carries none of them into the death.
        player.getInventory().clearContent();
        player.experienceLevel = 0;
        player.experienceProgress = 0;
        player.totalExperience = 0;
    }

    /** Restore a kept inventory/exp onto a reborn player. */
    public static void restore(Player original, ServerPlayer reborn) {
        // Without a stash the reborn player is left unchanged.
        if (!original.getPersistentData().contains(KEPT)) return;
        CompoundTag kept = original.getPersistentData().getCompound(KEPT);
        // The list is read as compound entries, matching what Inventory.save wrote.
        reborn.getInventory().load(kept.getList("Inventory", Tag.TAG_COMPOUND));
        reborn.experienceLevel = kept.getInt("Level");
        reborn.experienceProgress = kept.getFloat("Progress");
        reborn.totalExperience = kept.getInt("Total");
    }
}
