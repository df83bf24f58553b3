/*
 * Implements a charge-and-release beam skill that works only while EaSkill.holdingEa reports the
 * caster holding Ea. onHeld runs on each held tick on the server: it slows the caster, draws
 * orbiting particles, and gives a ready cue when heldTicks reaches the charge time. onRelease
 * checks the charge and computes damage from a fixed base plus a share of the caster's magicules.
 * It then spawns an EaRuptureBeamProjectile that follows its owner and plays broken-space effects.
 * When fired in the reality marble dimension, breakMarble breaks a Medb nest or closes the marble
 * at the caster's position. Charge time and cooldown are both halved once the skill is mastered.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.gilgamesh.EaRuptureBeamProjectile;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

/**
 * King's Enuma Elish &mdash; while wielding Ea, charge and release to fire a rupture beam. Mastery halves the
 * charge time and the cooldown. Fired inside a reality marble, it breaks the marble.
 *
 * Damage is a fixed base plus a share of the caster's magicules.
 */
public class KingsEnumaElishSkill extends Skill {
    /**
     * Flat cost, returned the same for every mode.
     */
    public static final double COST = 400_000;
    /**
     * Fraction of the caster's magicules added to DAMAGE. For example, 2,000,000 magicules add
     * 1,000, for 1,500 damage in total.
     */
    public static final double MP_SHARE = 0.0005;
    /**
     * Held ticks needed before a release fires; charge() halves this to 20 once mastered.
     */
    public static final int CHARGE = 40;
    /**
     * Halved to 300 by onRelease when mastered.
     */
    public static final int COOLDOWN = 600;
    /**
     * Beam lifetime handed to setLife.
     */
    public static final int LIFE = 40;
    public static final float DAMAGE = 500;
    public static final float WIDTH = 3.5f;
    /**
     * Beam reach, which also sets the length of the broken-space line and the size of the crack
     * around the caster.
     */
    public static final float RANGE = 128;

    public KingsEnumaElishSkill() {
        super(SkillType.UNIQUE);
    }

    /**
     * Uses integer division, so the mastered charge is 40 / 2 = 20 ticks.
     */
    private static int charge(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isMastered(entity) ? CHARGE / 2 : CHARGE;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return COST;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Every failed check returns false; only a charging tick returns true.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) {
            return false;
        }
        if (!EaSkill.holdingEa(entity)) {
            // The no-Ea message appears only on the first held tick, so it is not repeated on
            // every tick of the hold.
            if (heldTicks == 1 && entity instanceof Player player) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.kings_enuma_elish.no_ea")
                        .withStyle(ChatFormatting.RED), true);
            }
            return false;
        }
        // While charging, the caster is slowed and smoke and crimson spores circle around them.
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 5, 3, false, false, false));
        // The slowness lasts 5 ticks at amplifier 3 and is renewed on every held tick. The angle
        // advances 0.7 radians per tick. The three particles sit 2.094 radians (about a third of a
        // turn) apart on a circle of radius 1.6; index 0 is smoke and the others are crimson
        // spores.
        double a = heldTicks * 0.7;
        double r = 1.6;
        for (int k = 0; k < 3; k++) {
            double b = a + k * 2.094;
            level.sendParticles(k == 0 ? ParticleTypes.SMOKE : ParticleTypes.CRIMSON_SPORE, entity.getX() + Math.cos(b) * r,
                    entity.getY(0.6), entity.getZ() + Math.sin(b) * r, 1, 0, 0.1, 0, 0.02);
        }
        // The charge sound plays on ticks 1, 25, 49 and so on, once every 24 ticks.
        if (heldTicks % 24 == 1) {
            level.playSound(null, entity.blockPosition(), AllSounds.KINGS_ENUMA_ELISH_CHARGE.get(),
                    SoundSource.PLAYERS, 2.5f, 1f);
        }
        // The ready cue fires on exactly one tick, when heldTicks equals the charge time; holding
        // longer keeps the charging effects but gives no new cue.
        if (heldTicks == charge(instance, entity)) {
            level.playSound(null, entity.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.5f, 0.6f);
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.kings_enuma_elish.ready")
                        .withStyle(ChatFormatting.DARK_RED), true);
            }
        }
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // Ea is checked again on release, so a caster who stops holding Ea before letting go gets
        // no shot.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode) || !EaSkill.holdingEa(entity)) {
            return;
        }
        // An early release only shows a message; the energy check, cooldown and mastery are never
        // reached.
        if (heldTicks < charge(instance, entity)) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.kings_enuma_elish.not_ready")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return;
        }
        var existence = TensuraStorages.getExistenceFrom(entity);
        // A missing existence storage adds nothing, which leaves the 500 base. Damage is computed
        // before the energy check runs.
        float damage = DAMAGE + (existence == null ? 0 : (float) (existence.getMagicule() * MP_SHARE));
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return;
        }
        EaRuptureBeamProjectile beam = AllEntities.EA_RUPTURE_BEAM.get().create(level);
        if (beam == null) {
            return;
        }
        beam.setOwner(entity);
        // The beam tracks its owner, and updateAngle sets its direction from the caster's current
        // look before it is spawned.
        beam.setFollowingOwner(true);
        beam.setLife(LIFE);
        beam.setDamage(damage);
        beam.setSize(WIDTH);
        beam.setRange(RANGE);
        beam.setPos(entity.getEyePosition());
        beam.setSkill(instance);
        beam.setMode(mode);
        beam.updateAngle(entity);
        level.addFreshEntity(beam);
        level.playSound(null, entity.blockPosition(), AllSounds.KINGS_ENUMA_ELISH_CRY.get(), SoundSource.PLAYERS, 4f, 1f);
        level.playSound(null, entity.blockPosition(), AllSounds.KINGS_ENUMA_ELISH_RAY.get(), SoundSource.PLAYERS, 5f, 1f);
        // Broken-space effects: shards in front of the caster, along the beam's line, and a crack around the caster.
        Vec3 look = entity.getLookAngle();
        // Shards are centred two blocks ahead of the eyes along the unit look vector.
        org.cyvitix.fate_tensura_addon.event.BrokenSpace.shards(level, entity.getX() + look.x * 2,
                entity.getEyeY() + look.y * 2, entity.getZ() + look.z * 2, 160, 2.5);
        org.cyvitix.fate_tensura_addon.event.BrokenSpace.along(level, entity.getEyePosition(), look, RANGE, 6, 12, 2.1);
        org.cyvitix.fate_tensura_addon.event.BrokenSpace.crack(level, entity.getX(), entity.getY(), entity.getZ(), RANGE);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.kings_enuma_elish.fired")
                    .withStyle(ChatFormatting.DARK_RED), true);
        }
        // Runs after the beam is spawned and does nothing outside the reality marble dimension.
        breakMarble(level, entity);
        // Integer halving: 600 becomes 300 when mastered.
        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN / 2 : COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /** Inside the reality marble dimension, breaks a Medb nest if there is one; otherwise closes the marble
     *  in the caster's slot, if any. */
    private static void breakMarble(ServerLevel level, LivingEntity caster) {
        if (level.dimension() != org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble.DIMENSION) {
            return;
        }
        // Breaking a nest takes precedence: the marble is left open and the method returns.
        if (org.cyvitix.fate_tensura_addon.ability.skill.unique.medb.MedbNest.breakNest(level, caster)) {
            if (caster instanceof Player player) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.kings_enuma_elish.nest_broken")
                        .withStyle(ChatFormatting.GOLD), false);
            }
            return;
        }
        MinecraftServer server = level.getServer();
        // The marble to close is the one in the slot that RealityMarble.slotAt gives for the
        // caster's x coordinate, whoever opened it.
        org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager manager =
                org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager.get(server);
        org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager.Marble marble =
                manager.getBySlot(org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble.slotAt(caster.getX()));
        // If no marble is in that slot, nothing is closed and no message is shown.
        if (marble == null) {
            return;
        }
        manager.close(server, marble);
        if (caster instanceof Player player) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.kings_enuma_elish.marble_broken")
                    .withStyle(ChatFormatting.GOLD), false);
        }
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/kings_enuma_elish.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.kings_enuma_elish");
    }

    /** The name in the skill type's colour. */
    public MutableComponent getColoredName() {
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.kings_enuma_elish.description");
    }
}
