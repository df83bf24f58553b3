/*
 * Runs a two-mode teleport skill whose normal press can be replaced by a RIOT branch when health
 * is low. A sneaking press writes the dimension id and coordinates into the instance tag, and a
 * normal press reads them back to teleport. The RIOT check runs before any saved-spot check, so it
 * can fire with no spot stored and it skips the teleport. Both non-sneak branches check energy
 * only after their own checks pass, then call cleanse, set a cooldown and add a mastery point. The
 * riot flag set at construction picks the translation keys and icon, and decides whether mastery
 * evolves the skill.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.race.servant.ibaraki.IbarakiRace;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Disengage — Shift-press saves the current spot; a normal press teleports
 * back to it (same dimension only), with flame bursts at both ends, cleansing
 * debuffs and fire. When the riot trigger is up — the riot variant, or the
 * Oni of Ooe Riot skill learned — at ≤20% health it becomes RIOT instead:
 * heals 20% of max health, restores 20% magicule, cleanses debuffs, grants
 * Oni of Ooe Riot to the user and Oni Fervor to nearby allied oni.
 */
public class DisengageSkill extends Skill {
    /**
     * Aura cost that getAuraCost reports for a non-sneaking press.
     */
    public static final double COST = 1500.0;
    /**
     * Cooldown set after a teleport; MASTERED_COOLDOWN replaces it once the instance is mastered.
     */
    public static final int COOLDOWN = 30;
    public static final int MASTERED_COOLDOWN = 20;
    /**
     * Cooldown set after the RIOT branch, in place of either teleport cooldown.
     */
    public static final int RIOT_COOLDOWN = 300;
    /**
     * Length of both RIOT effects in seconds, multiplied by 20 ticks per second, so 30 * 20 = 600
     * ticks.
     */
    public static final int RIOT_SECONDS = 30;
    /**
     * Serves as both the trigger threshold (at or below) and the heal fraction: an entity with 40
     * max health triggers at 8 health or less and heals 8.
     */
    public static final float RIOT_HEALTH = 0.20F;
    /**
     * Added on every side of the user's bounding box when searching for allied oni.
     */
    public static final double RIOT_RADIUS = 16.0;
    /**
     * Instance-tag key of the compound holding Dim, X, Y and Z.
     */
    private static final String SPOT = "fate_disengage_spot";

    /**
     * True for the RIOT variant, which always has the trigger up and uses the oni_of_ooe_riot
     * keys.
     */
    private final boolean riot;

    public DisengageSkill(boolean riot) {
        super(Skill.SkillType.INTRINSIC);
        this.riot = riot;
    }

    public boolean isRiot() {
        return riot;
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Shift-press only marks the spot and is free
        return entity.isShiftKeyDown() ? 0 : COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Particles, teleports and tag edits run only on the server, so a client-side call stops
        // here.
        if (!(entity.level() instanceof ServerLevel level)) return;
        CompoundTag data = instance.getOrCreateTag();

        // Saving overwrites any earlier spot, sets no cooldown and checks no energy.
        if (entity.isShiftKeyDown()) {
            CompoundTag spot = new CompoundTag();
            spot.putString("Dim", level.dimension().location().toString());
            spot.putDouble("X", entity.getX());
            spot.putDouble("Y", entity.getY());
            spot.putDouble("Z", entity.getZ());
            data.put(SPOT, spot);
            instance.markDirty();
            level.sendParticles(ParticleTypes.FLAME,
                    entity.getX(), entity.getY() + 0.1, entity.getZ(), 20, 0.4, 0.05, 0.4, 0.01);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.6F, 1.4F);
            tell(entity, Component.translatable("fate_tensura_addon.skill.disengage.saved"));
            return;
        }

        // The cooldown check comes after the sneak branch, so a spot can be re-saved while on
        // cooldown.
        if (instance.onCoolDown(mode)) return;
        boolean mastered = instance.isMastered(entity);
        // The trigger is up for the riot variant, or when the user also holds the Oni of Ooe Riot
        // skill.
        boolean riotReady = this.riot || SkillAPI.getSkillsFrom(entity)
                .getSkill(PersonalFateSkill.ONI_OF_OOE_RIOT.get()).isPresent();
        // With 40 max health, 7/40 = 0.175 goes to RIOT, while 9/40 = 0.225 falls through to the
        // teleport path.
        if (riotReady && entity.getHealth() / entity.getMaxHealth() <= RIOT_HEALTH) {
            // A true result ends the press with nothing applied.
            if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
            // RIOT: partial heal + magicule restore + cleanse + the riot buff,
            // and allied oni within 16 blocks get Oni Fervor
            entity.heal(entity.getMaxHealth() * RIOT_HEALTH);
            // Magicule rises by 20% of the maximum and is capped at it, so max 1000 and current
            // 900 give min(1000, 1100) = 1000. A null existence skips this step.
            IExistence existence = TensuraStorages.getExistenceFrom(entity);
            if (existence != null) {
                existence.setMagicule(Math.min(EnergyHelper.getMaxMagicule(entity),
                        existence.getMagicule() + EnergyHelper.getMaxMagicule(entity) * 0.20));
                existence.markDirty();
            }
            cleanse(entity);
            entity.addEffect(new MobEffectInstance(AllEffects.OOE_RIOT, RIOT_SECONDS * 20, 0, false, true, true));
            // Allies are living entities in the enlarged box, other than the user, that are alive,
            // carry the ONI trait and pass OniKindDemonSkill.isAlly.
            for (LivingEntity ally : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(RIOT_RADIUS),
                    e -> e != entity && e.isAlive() && FateTraits.has(e, FateTrait.ONI) && OniKindDemonSkill.isAlly(entity, e))) {
                ally.addEffect(new MobEffectInstance(AllEffects.ONI_FERVOR, RIOT_SECONDS * 20, 0, false, true, true));
            }
            instance.setCoolDown(RIOT_COOLDOWN, mode);
            instance.addMasteryPoint(entity);
            instance.markDirty();
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), OniKindDemonSkill.FLAME, 1.5F),
                    entity.getX(), entity.getY(0.5), entity.getZ(), 60, 0.8, 1.0, 0.8, 0.08);
            level.sendParticles(ParticleTypes.LAVA, entity.getX(), entity.getY(0.5), entity.getZ(), 20, 0.6, 0.6, 0.6, 0.1);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.2F, 1.2F);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0F, 0.6F);
            tell(entity, Component.translatable("fate_tensura_addon.skill.oni_of_ooe_riot.triggered").withStyle(ChatFormatting.RED));
            return;
        }

        // A missing spot or one in another dimension ends the press with only a message: no energy
        // check and no cooldown.
        if (!data.contains(SPOT)) {
            tell(entity, Component.translatable("fate_tensura_addon.skill.disengage.no_spot"));
            return;
        }
        CompoundTag spot = data.getCompound(SPOT);
        // Dimensions are compared by their resource-location strings.
        if (!spot.getString("Dim").equals(level.dimension().location().toString())) {
            tell(entity, Component.translatable("fate_tensura_addon.skill.disengage.other_dimension"));
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        // One burst marks the departure point and the second, after the teleport, marks the
        // arrival.
        burst(level, entity);
        double x = spot.getDouble("X"), y = spot.getDouble("Y"), z = spot.getDouble("Z");
        // Server players take the level-aware teleport and keep their current yaw and pitch; other
        // entities use the plain coordinate teleport.
        if (entity instanceof ServerPlayer player) {
            player.teleportTo(level, x, y, z, player.getYRot(), player.getXRot());
        } else {
            entity.teleportTo(x, y, z);
        }
        // Clears fall distance built up before the jump, so landing at the saved spot does not
        // count it.
        entity.resetFallDistance();
        cleanse(entity);
        burst(level, entity);

        instance.setCoolDown(mastered ? MASTERED_COOLDOWN : COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();

        // Rounded health percent, such as 9/40 giving 23.
        int pct = Math.round(entity.getHealth() / entity.getMaxHealth() * 100);
        // With the trigger up, this path was reached only because health was above the threshold,
        // so the message shows the current and needed percent, such as 23 and 20. Without the
        // trigger, low health brings a hint instead.
        if (riotReady) {
            tell(entity, Component.translatable("fate_tensura_addon.skill.oni_of_ooe_riot.not_low",
                    pct, Math.round(RIOT_HEALTH * 100)));
        } else if (pct <= RIOT_HEALTH * 100) {
            tell(entity, Component.translatable("fate_tensura_addon.skill.disengage.not_riot"));
        }
    }

    public static void cleanse(LivingEntity entity) {
        // Loops over a copy because removeEffect changes the active-effect collection during the
        // loop.
        for (MobEffectInstance instance : List.copyOf(entity.getActiveEffects())) {
            if (instance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                entity.removeEffect(instance.getEffect());
            }
        }
        entity.clearFire();
    }

    private static void burst(ServerLevel level, LivingEntity entity) {
        level.sendParticles(ParticleTypes.FLAME,
                entity.getX(), entity.getY(0.5), entity.getZ(), 30, 0.4, 0.8, 0.4, 0.04);
        level.sendParticles(ParticleTypes.LARGE_SMOKE,
                entity.getX(), entity.getY(0.5), entity.getZ(), 12, 0.4, 0.8, 0.4, 0.02);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.8F, 1.2F);
    }

    /**
     * Only players get messages, shown in gray on the action bar because of the true overlay flag.
     */
    private static void tell(LivingEntity entity, Component message) {
        if (entity instanceof Player player) {
            player.displayClientMessage(message.copy().withStyle(ChatFormatting.GRAY), true);
        }
    }

    /** The plain Disengage evolves to RIOT on mastery; the riot variant
     *  needs no upgrade. */
    @Override
    public void onSkillMastered(ManasSkillInstance skillInstance, LivingEntity entity) {
        super.onSkillMastered(skillInstance, entity);
        if (!riot) IbarakiRace.evolveDisengage(entity);
    }

    /**
     * Id fragment shared by the icon path, name key and description key.
     */
    private String key() {
        return riot ? "oni_of_ooe_riot" : "disengage";
    }

    public ResourceLocation getSkillIcon() {
        // The plain variant resolves to textures/skill/intrinsic/disengage.png.
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/intrinsic/" + key() + ".png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill." + key());
    }

    public MutableComponent getColoredName() {
        return this.getName().withStyle(this.getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill." + key() + ".description");
    }

    /**
     * The skill costs no magicule to acquire and needs no learning points.
     */
    public double getDefaultAcquiringMagiculeCost() {
        return 0;
    }

    public double getLearningPointRequirement(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return 0;
    }
}
