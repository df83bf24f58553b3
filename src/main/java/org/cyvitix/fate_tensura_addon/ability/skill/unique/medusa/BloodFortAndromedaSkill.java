/*
 * Runs a timed blood field: holding the skill for 100 ticks stores the field's centre, radius,
 * dimension and expiry in the skill instance's tag, and pressing again while it stands removes it.
 * The per-tick tick method drains a share of max health from every qualifying entity inside the
 * sphere, turns it into magicules for the owner, and keeps the static ACTIVE map current. Clients
 * learn about the field through BloodFortPayload packets sent to the whole dimension: periodically
 * while it stands, and once with zero ticks left when fall removes it. The DISMISSED and RAISED
 * tag flags link onPressed, onHeld and onRelease within a single key press.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.network.BloodFortPayload;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.territory.Proposals;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Blood Fort Andromeda — hold the skill for 5s to raise a blood field around you for 180s
 * (20000 MP, 10000 once mastered; one mastery point per cast). Pressing again while it stands
 * dismisses it.
 *
 * <p>Every living thing inside the field's radius that isn't friendly to the caster, a construct,
 * exempted, or a creative/spectator player loses a share of its max health, which is converted into
 * magicules for the caster. The field is sent to clients in the dimension as a {@link BloodFortPayload}.</p>
 */
public class BloodFortAndromedaSkill extends Skill {
    /** Hold time: 5 seconds. */
    public static final int CHANNEL_TICKS = 100;
    /** Normal and mastered mana costs. */
    public static final double COST = 20000;
    /**
     * Returned by getMagiculeCost depending on whether the caster has mastered the skill.
     */
    public static final double MASTERED_COST = 10000;
    /** Fort radius. */
    public static final double RADIUS = 32;
    /** Mastered fort is larger. */
    public static final double MASTERED_RADIUS = 40;
    /** Fort lifetime. */
    public static final int DURATION_SECONDS = 180;
    /** % of a victim's max HP drained each maintenance tick. */
    public static final double DRAIN_PERCENT = 2.0;
    /** Drain % once mastered. */
    public static final double MASTERED_DRAIN_PERCENT = 3.0;
    /** One health point drained converts into this much of your MP pool. */
    public static final double MP_PER_HEALTH = 100;

    /**
     * Compound tag holding x, y, z, radius, dimension and until; an empty or missing compound
     * means there is no field.
     */
    private static final String FIELD_KEY = "fate_blood_fort";
    /**
     * Set when the press dismissed a standing field, so onHeld stops at once and onRelease shows
     * no message.
     */
    private static final String DISMISSED_KEY = "fate_blood_fort_dismissed";
    /**
     * Cleared on each press and set once the field is raised; onRelease reads it to tell whether
     * the channel completed.
     */
    private static final String RAISED_KEY = "fate_blood_fort_raised";

    /**
     * Dark red dust at 1.5 scale, used for the channel ring and the drain particles.
     */
    private static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.7f, 0.05f, 0.1f), 1.5f);

    public BloodFortAndromedaSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return instance.isMastered(entity) ? MASTERED_COST : COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // True means a live field already exists in this dimension, so this press dismisses it
        // rather than starting a new cast.
        boolean raising = field(instance, level) != null;
        instance.getOrCreateTag().putBoolean(DISMISSED_KEY, raising);
        instance.getOrCreateTag().putBoolean(RAISED_KEY, false);
        if (raising) {
            fall(instance, entity, level);
            message(entity, "fate_tensura_addon.skill.blood_fort_andromeda.dismissed");
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return true;
        }
        // A press that just dismissed a field ends the hold here, so it cannot also start a new
        // channel.
        if (instance.getOrCreateTag().getBoolean(DISMISSED_KEY)) {
            return false;
        }
        // Gathering ring of blood around you.
        if (heldTicks % 5 == 0) {
            // The ring widens from 1.5 blocks at tick 0, to 2.75 at tick 50, to 4.0 at tick 100.
            double ring = 1.5 + 2.5 * heldTicks / (double) CHANNEL_TICKS;
            for (int i = 0; i < 12; i++) {
                // Twelve points spaced evenly around the circle, with the whole ring turning 0.05
                // radians per held tick.
                double angle = ((float) (Math.PI * 2) * i / 12f) + heldTicks * 0.05;
                level.sendParticles(BLOOD, entity.getX() + Math.cos(angle) * ring, entity.getY() + 0.1,
                        entity.getZ() + Math.sin(angle) * ring, 1, 0, 0.05, 0, 0);
            }
        }
        if (heldTicks < CHANNEL_TICKS) {
            return true; // still channelling
        }
        // No field is raised if the caster lacks the energy, and RAISED stays false, so the
        // release shows the broken message.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return false;
        }
        boolean mastered = instance.isMastered(entity);
        CompoundTag fort = new CompoundTag();
        fort.putDouble("x", entity.getX());
        fort.putDouble("y", entity.getY());
        fort.putDouble("z", entity.getZ());
        fort.putDouble("radius", mastered ? MASTERED_RADIUS : RADIUS);
        fort.putString("dimension", level.dimension().location().toString());
        // 180 seconds × 20 = 3600 ticks after the current game time.
        fort.putLong("until", level.getGameTime() + DURATION_SECONDS * 20L);
        instance.getOrCreateTag().put(FIELD_KEY, fort);
        instance.getOrCreateTag().putBoolean(RAISED_KEY, true);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        // Clients are told right away instead of waiting for the periodic re-broadcast in tick.
        broadcast(instance, entity, level);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, 1.0f, 0.5f);
        message(entity, "fate_tensura_addon.skill.blood_fort_andromeda.raised");
        return false; // channelled to completion already
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (entity.level().isClientSide()) {
            return;
        }
        // Releasing before 100 held ticks, or after running out of energy, leaves both flags
        // false.
        if (!instance.getOrCreateTag().getBoolean(DISMISSED_KEY) && !instance.getOrCreateTag().getBoolean(RAISED_KEY)) {
            message(entity, "fate_tensura_addon.skill.blood_fort_andromeda.broken");
        }
    }

    /** The live fort tag, or null. */
    @Nullable
    private static CompoundTag field(ManasSkillInstance instance, ServerLevel level) {
        // getCompound gives an empty tag when the key is missing, so a missing field, an expired
        // field and a field in another dimension all return null.
        CompoundTag fort = instance.getOrCreateTag().getCompound(FIELD_KEY);
        return (!fort.isEmpty() && fort.getLong("until") > level.getGameTime()
                && fort.getString("dimension").equals(level.dimension().location().toString())) ? fort : null;
    }

    /**
     * Snapshot of a live field kept in ACTIVE: dimension id, centre and radius.
     */
    public record Fort(String dimension, Vec3 centre, double radius) {
    }

    /** Active forts by caster. */
    public static final Map<UUID, Fort> ACTIVE = new ConcurrentHashMap<>();

    /** Maintenance tick: drain everyone inside into the owner's magicules, and put the fort down once it expires. */
    public static void tick(ManasSkillInstance instance, LivingEntity owner, ServerLevel level, long gameTime) {
        CompoundTag stored = instance.getOrCreateTag().getCompound(FIELD_KEY);
        if (stored.isEmpty()) {
            return;
        }
        CompoundTag fort = field(instance, level);
        if (fort == null) {
            // A field stored in another dimension is kept without draining anyone; only an expired
            // one is removed.
            if (stored.getLong("until") <= gameTime) {
                fall(instance, owner, level);
            }
            return;
        }
        Vec3 centre = new Vec3(fort.getDouble("x"), fort.getDouble("y"), fort.getDouble("z"));
        double radius = fort.getDouble("radius");
        ACTIVE.put(owner.getUUID(), new Fort(level.dimension().location().toString(), centre, radius));

        double percent = instance.isMastered(owner) ? MASTERED_DRAIN_PERCENT : DRAIN_PERCENT;
        double gained = 0;
        // The box only pre-selects candidates; the distance check narrows them to a sphere.
        // Entities friendly to the owner, CONSTRUCT entities, those passing the owner-specific
        // Proposals key, and creative or spectator players are left out.
        List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(centre, centre).inflate(radius),
                e -> e != owner && e.isAlive() && !ArquebusVolley.isFriendly(owner, e)
                        && e.position().distanceToSqr(centre) <= radius * radius
                        && !FateTraits.has(e, FateTrait.CONSTRUCT)
                        && !Proposals.passes(e, "bloodfort:" + owner.getUUID())
                        && !(e instanceof Player p && (p.isCreative() || p.isSpectator())));
        for (LivingEntity victim : victims) {
            // For example, 20 max health at 2% gives 0.4 drained per pass, and 0.6 once mastered.
            float drain = (float) (victim.getMaxHealth() * percent / 100);
            float taken = Math.min(drain, victim.getHealth());
            // When the drain would take the victim to zero or below, the invulnerability frames
            // are cleared so the maximum-damage magic hit is not ignored.
            if (victim.getHealth() - drain <= 0) {
                // Lethal: clear invulnerability and finish it.
                victim.invulnerableTime = 0;
                victim.hurt(level.damageSources().magic(), Float.MAX_VALUE);
            } else {
                victim.setHealth(victim.getHealth() - drain);
            }
            // The credit is capped at the victim's remaining health: 0.4 health drained gives 40
            // magicules.
            gained += taken * MP_PER_HEALTH;
            level.sendParticles(BLOOD, victim.getX(), victim.getY(0.5), victim.getZ(),
                    2, victim.getBbWidth() * 0.4, victim.getBbHeight() * 0.3, victim.getBbWidth() * 0.4, 0);
        }
        if (gained > 0) {
            EnergyHelper.gainMagicule(owner, gained, EnergyHelper.GainType.NORMAL);
        }

        // Re-broadcast the dome periodically.
        if (gameTime % 100 < 20) {
            broadcast(instance, owner, level);
        }
    }

    /** Tells everyone in the dimension where the dome is. */
    private static void broadcast(ManasSkillInstance instance, LivingEntity owner, ServerLevel level) {
        CompoundTag fort = instance.getOrCreateTag().getCompound(FIELD_KEY);
        if (fort.isEmpty()) {
            return;
        }
        // Ticks left, never negative; fall sends 0 in its place to signal removal.
        int left = (int) Math.max(0, (fort.getLong("until") - level.getGameTime()));
        PacketDistributor.sendToPlayersInDimension(level, new BloodFortPayload(owner.getId(),
                fort.getDouble("x"), fort.getDouble("y"), fort.getDouble("z"),
                (float) fort.getDouble("radius"), left));
    }

    /** Puts the owner's fort down, if there is one. */
    public static void collapse(LivingEntity owner) {
        // Looks up the owner's instance so other code can put the field down without holding a
        // skill instance.
        if (!(owner.level() instanceof ServerLevel level)) {
            return;
        }
        SkillAPI.getSkillsFrom(owner).getSkill(NoblePhantasmFateSkill.BLOOD_FORT_ANDROMEDA.get())
                .ifPresent(instance -> fall(instance, owner, level));
    }

    /** Puts the fort down and tells clients to remove it. */
    public static void fall(ManasSkillInstance instance, LivingEntity owner, ServerLevel level) {
        CompoundTag fort = instance.getOrCreateTag().getCompound(FIELD_KEY);
        if (fort.isEmpty()) {
            return;
        }
        // The same payload with zero ticks left tells clients to remove the field.
        PacketDistributor.sendToPlayersInDimension(level, new BloodFortPayload(owner.getId(),
                fort.getDouble("x"), fort.getDouble("y"), fort.getDouble("z"),
                (float) fort.getDouble("radius"), 0)); // 0 ticks left
        instance.getOrCreateTag().remove(FIELD_KEY);
        instance.markDirty();
        // The ACTIVE entry is removed along with the tag, so both record that no field stands.
        ACTIVE.remove(owner.getUUID());
    }

    private static void message(LivingEntity entity, String key) {
        // Entities that are not players get no message.
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/blood_fort_andromeda.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.blood_fort_andromeda");
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.blood_fort_andromeda.description");
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0.0;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }
}
