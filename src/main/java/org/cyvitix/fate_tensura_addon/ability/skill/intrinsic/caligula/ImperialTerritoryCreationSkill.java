/*
 * Lets a caster create a timed circular zone and gives stat multipliers to anyone evaluated inside
 * it. onPressed writes the zone's centre, dimension and expiry tick into the skill instance's tag
 * under ZONE_KEY. update reads that tag back through zoneCentre, measures the entity's distance to
 * the centre, then adds or removes one transient modifier per boosted attribute and can draw the
 * border. The tag is the only state shared between the two paths, and the boost changes only when
 * update is called, since canTick returns false.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.caligula;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Imperial Territory Creation — Caligula's Personal Fate skill.
 *
 * <p><b>Activate:</b> plants a 12-block radius "Imperial Territory" at the caster's feet that lasts
 * 1 minute. While an entity stands inside it, ATK, DEF, movement speed and magicule regeneration
 * are each boosted +20%. Costs 1000 Magicules. The borders can be drawn as a particle ring so the
 * effect's reach is visible.
 *
 * <p>The +20% stat boost is a plain fixed bonus applied as a transient attribute modifier.
 */
public class ImperialTerritoryCreationSkill extends Skill {
    /**
     * Returned by getMagiculeCost for every mode and entity.
     */
    public static final double COST = 1000.0;
    /**
     * Used as the ring radius, in the chat message, and squared (144) for the inside test.
     */
    public static final int RADIUS = 12;
    /**
     * Converted to ticks at 20 per second, so 60 seconds becomes 1200 ticks added to the current
     * game time.
     */
    public static final int DURATION_SECONDS = 60;
    /**
     * Divided by 100.0 to give 0.2, which ADD_MULTIPLIED_TOTAL applies as a final ×1.2 on the
     * attribute's total.
     */
    public static final int BOOST_PERCENT = 20;
    /**
     * One key per instance, so each activation overwrites any earlier zone rather than adding a
     * second one.
     */
    private static final String ZONE_KEY = "fate_imperial_territory";
    /**
     * Shared by all four attributes so a repeated add replaces the existing modifier instead of
     * stacking, and removal finds it by the same id.
     */
    private static final ResourceLocation BOOST_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "imperial_territory");
    /**
     * Dust colour given as RGB fractions, drawn at particle scale 1.5.
     */
    private static final DustParticleOptions BORDER = new DustParticleOptions(new Vector3f(0.6F, 0.2F, 0.75F), 1.5F);

    /**
     * Rebuilt on each call; attributes the entity lacks are skipped in update.
     */
    private static List<Holder<Attribute>> boosted() {
        return List.of(Attributes.ATTACK_DAMAGE, Attributes.ARMOR, Attributes.MOVEMENT_SPEED,
                TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER);
    }

    public ImperialTerritoryCreationSkill() { super(SkillType.INTRINSIC); }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return COST; }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side presses return here, so only the server stores a zone.
        if (!(entity.level() instanceof ServerLevel level)) return;
        // When out of energy nothing is stored, no mastery is gained and no sound plays.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        // The centre is the caster's feet position; the expiry is absolute, e.g. pressed at game
        // time 5000 gives until = 6200.
        CompoundTag zone = new CompoundTag();
        zone.putDouble("x", entity.getX());
        zone.putDouble("y", entity.getY());
        zone.putDouble("z", entity.getZ());
        zone.putString("dimension", level.dimension().location().toString());
        zone.putLong("until", level.getGameTime() + DURATION_SECONDS * 20L);
        instance.getOrCreateTag().put(ZONE_KEY, zone);

        instance.addMasteryPoint(entity);
        // Flags the instance as changed after its tag and mastery were modified.
        instance.markDirty();
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 0.8f);

        // Non-player casters get no message; the true flag shows it on the action bar, with radius
        // and duration as translation arguments.
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.skill.imperial_territory_creation.created", RADIUS, DURATION_SECONDS)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    /** Loads the stored zone's centre if still active in this dimension, else null. */
    @Nullable
    private static Vec3 zoneCentre(ManasSkillInstance instance, ServerLevel level) {
        // getCompound yields an empty compound when the key is absent, so an instance that was
        // never activated returns null here.
        CompoundTag zone = instance.getOrCreateTag().getCompound(ZONE_KEY);
        // Expiry is exclusive: at game time equal to until the zone no longer counts. The
        // dimension check keeps a zone from applying at the same coordinates in another dimension.
        if (zone.isEmpty() || zone.getLong("until") <= level.getGameTime()
                || !zone.getString("dimension").equals(level.dimension().location().toString())) return null;
        return new Vec3(zone.getDouble("x"), zone.getDouble("y"), zone.getDouble("z"));
    }

    /** Re-syncs the +20% boost to whether {@code entity} is currently inside an active Imperial
     *  Territory (always cleared when {@code instance} is null or not in one), and optionally draws the
     *  border ring. */
    public static void update(LivingEntity entity, @Nullable ManasSkillInstance instance, boolean drawBorder) {
        // Starting false means a null instance, a client level or an expired zone all take the
        // removal branch below.
        boolean inside = false;
        if (instance != null && entity.level() instanceof ServerLevel level) {
            Vec3 centre = zoneCentre(instance, level);
            if (centre != null) {
                // Full 3D squared distance, so the zone is a sphere: 8 blocks across and 9 up
                // gives 64 + 81 = 145 > 144, which is outside.
                inside = centre.distanceToSqr(entity.position()) <= (double) RADIUS * RADIUS;
                if (drawBorder) {
                    // 48 points 7.5 degrees apart, 0.2 above the centre's height, one particle
                    // each with no spread or speed.
                    for (int k = 0; k < 48; k++) {
                        double a = Math.PI * 2 * k / 48;
                        level.sendParticles(BORDER, centre.x + Math.cos(a) * RADIUS, centre.y + 0.2,
                                centre.z + Math.sin(a) * RADIUS, 1, 0, 0, 0, 0);
                    }
                }
            }
        }
        // Runs on every call, so leaving the zone or its expiry drops the modifiers on the next
        // update.
        for (Holder<Attribute> att : boosted()) {
            AttributeInstance a = entity.getAttribute(att);
            if (a == null) continue;
            if (inside) {
                a.addOrUpdateTransientModifier(new AttributeModifier(
                        BOOST_ID, BOOST_PERCENT / 100.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            } else {
                a.removeModifier(BOOST_ID);
            }
        }
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/skill/intrinsic/territory_creation.png");
    }

    @Override public MutableComponent getName() { return Component.translatable("fate_tensura_addon.skill.imperial_territory_creation"); }
    public MutableComponent getColoredName() { return getName().withStyle(getType().getChatFormatting()); }
    @Override public MutableComponent getSkillDescription() { return Component.translatable("fate_tensura_addon.skill.imperial_territory_creation.description"); }
    public double getDefaultAcquiringMagiculeCost() { return 0; }
    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) { return 0; }
    /**
     * The skill never ticks itself; only update changes the boost.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return false; }
}
