/*
 * A chanted offensive magecraft that pours almost all of the caster's magicule into one magic
 * bullet, whose damage grows with mastery and with the logarithm of the amount spent. Holding the
 * key runs a four-verse chant on the server: it announces each verse, sends bullet-pose packets
 * and draws particles gathering at the hand. Releasing fires the bullet if the hold lasted the
 * whole chant and otherwise charges a penalty. Each stage checks cooldown slot 0 and requires the
 * magicule above the kept 10% to be at least 20% of the maximum. A shot sets the cooldown, adds
 * mastery and reports to OffensiveIncantation, whose factor also shortens later chants.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.aozaki.MagicBulletProjectile;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.network.AozakiPayloads;
import org.cyvitix.fate_tensura_addon.race.magus.aozaki.AozakiRace;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.joml.Vector3f;

public class ForceToFourthSkill extends Magecraft {
    /**
     * KEEP_SHARE of maximum magicule is the level this skill's own writes never go below.
     * MIN_SHARE is the smallest spendable amount, also a fraction of the maximum, needed to chant
     * or fire.
     */
    public static final double KEEP_SHARE = 0.10;
    public static final double MIN_SHARE = 0.20;

    /**
     * CHANT is the base chant length in ticks, split into VERSES equal verses; COOLDOWN is written
     * to slot 0.
     */
    public static final int CHANT = 100;
    public static final int VERSES = 4;
    public static final int COOLDOWN = 120;

    private static final Vector3f DEEP = new Vector3f(0.3F, 0.55F, 1.0F);
    private static final Vector3f PALE = new Vector3f(0.8F, 0.9F, 1.0F);

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.NUMEROLOGY;
    }

    /** Also counts as explosion magecraft. */
    @Override
    public Set<MagecraftField> extraTypes() {
        return Set.of(MagecraftField.EXPLOSION);
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.GREATER;
    }

    @Override
    public boolean forbidden(Player player) {
        return AozakiRace.pathOf(player) != AozakiPath.LEGITIMATE;
    }

    @Override
    public boolean offensive() {
        return true;
    }

    // ---------- the rule ----------

    /** Ticks a full chant takes: shorter once mastered or with Offensive Incantation, one tick per verse during a redshift. */
    public static int chantTicks(ManasSkillInstance instance, LivingEntity entity) {
        if (Redshift.active(entity)) return VERSES;
        // Unmastered with a factor of 1, the chant takes 100 ticks. Mastered with a factor of 0.5
        // it takes 100 * 0.75 * 0.5 = 37.5, which rounds to 38. The factor is floored at 0.5 and
        // the result at 32 ticks (VERSES * 8).
        double t = CHANT * (instance.isMastered(entity) ? 0.75 : 1.0)
                * Math.max(0.5, OffensiveIncantation.factor(entity));
        return Math.max(VERSES * 8, (int) Math.round(t));
    }

    /** Magicule above the share of the reservoir that always stays behind. */
    public static double spendable(LivingEntity entity) {
        double max = EnergyHelper.getMaxMagicule(entity);
        // With a maximum of 100,000 and a current 50,000, spendable is 50,000 - 10,000 = 40,000.
        // At or below 10,000 current it is 0, never negative.
        return Math.max(0.0, TensuraStorages.getExistenceFrom(entity).getMagicule() - max * KEEP_SHARE);
    }

    /** Bullet force: grows with mastery and logarithmically with the magicule spent. */
    public static double force(double mastery, double spent) {
        // Spending 1,000 at mastery 0 gives 100 * ln 2 ≈ 69; full mastery doubles the base to 200,
        // and spending nothing gives 0.
        return (100.0 + 100.0 * mastery) * Math.log(1.0 + spent / 1000.0);
    }

    private static double mastery(ManasSkillInstance instance) {
        // Mastery is clamped to 0..1, and max(1, ...) keeps a zero maximum from becoming a zero
        // divisor.
        return Math.max(0.0, Math.min(1.0, instance.getMastery() / Math.max(1, instance.getMaxMastery())));
    }

    // ---------- the chant ----------

    private static void say(LivingEntity entity, ChatFormatting colour, String key, Object... args) {
        // Only players receive the action-bar message; other entities cast silently.
        if (entity instanceof Player player)
            player.displayClientMessage(Component.translatable("fate_tensura_addon.force_fourth." + key, args)
                    .withStyle(colour), true);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // A press only gives early feedback. On the server and off cooldown, it warns when
        // spendable magicule is too low, while the chant itself runs in onHeld.
        if (!(entity.level() instanceof ServerLevel)) return;
        if (instance.onCoolDown(0)) return;
        if (spendable(entity) < EnergyHelper.getMaxMagicule(entity) * MIN_SHARE) {
            say(entity, ChatFormatting.RED, "too_little");
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Both guards are checked again on every call, so losing magicule or gaining a cooldown
        // mid-chant ends the hold.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(0)) return false;
        if (spendable(entity) < EnergyHelper.getMaxMagicule(entity) * MIN_SHARE) {
            return false; // too little magicule: the chant is cancelled
        }

        int chant = chantTicks(instance, entity);
        // verse counts completed quarter-chants: with a 100-tick chant, ticks 25, 50, 75 and 100
        // give verses 1 to 4.
        int verse = Math.min(VERSES, heldTicks * VERSES / chant); // 0-3 before the firing verse
        // A verse is announced only on the tick where verse rises above its value for the previous
        // tick, so each verse sounds once. Tick 50 of 100 gives 2 while tick 49 gives 1, and ticks
        // past the chant never announce. The pitch rises by 0.25 per verse.
        if (heldTicks > 0 && heldTicks <= chant && verse > (heldTicks - 1) * VERSES / chant) {
            say(entity, ChatFormatting.AQUA, "verse_" + verse);
            level.playSound(null, entity.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS,
                    0.8F, 0.6F + 0.25F * verse);
            if (verse == VERSES) level.playSound(null, entity.blockPosition(), AllSounds.AOKO_DRAW_CHARGE.get(),
                    SoundSource.PLAYERS, 1.5F, 0.6F); // the release moment
        }
        // The bullet pose follows the chant while the force gathers at the hand.
        if (heldTicks % 2 == 0) {
            // f is chant progress from 0 to 1. It is sent in the pose payload every other tick and
            // scales the glow at the hand from 0.4 up to 1.6.
            float f = Math.min(1.0F, heldTicks / (float) chant);
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity,
                    new AozakiPayloads.BulletPose(entity.getId(), 6, f), new CustomPacketPayload[0]);
            // The gathering point is the hand position from AozakiArm, pushed 0.6 blocks along the
            // look direction.
            Vec3 hand = AozakiArm.hand(entity, 1.0F).add(entity.getLookAngle().scale(0.6));
            // 2 + verse particles spawn at Gaussian offsets around the point. With count 0 the
            // vector arguments act as a velocity, so each particle moves 15% of its offset back
            // toward the hand.
            for (int k = 0; k < 2 + verse; k++) {
                Vec3 from = hand.add(level.random.nextGaussian() * 1.5,
                        level.random.nextGaussian() * 1.5, level.random.nextGaussian() * 1.5);
                Vec3 v = hand.subtract(from).scale(0.15);
                level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), k % 2 == 0 ? DEEP : PALE, 0.8F),
                        from.x, from.y, from.z, 0, v.x, v.y, v.z, 1.0);
            }
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), DEEP, 0.4F + 1.2F * f),
                    hand.x, hand.y, hand.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(0)) return;
        // Spendable magicule is read before anything changes, so the bullet gets the whole amount
        // above the kept share at the moment of release.
        double max = EnergyHelper.getMaxMagicule(entity), spent = spendable(entity);
        if (spent < max * MIN_SHARE) return;

        if (heldTicks < chantTicks(instance, entity)) {
            // Released before the chant is done: the broken chant costs 5% of the reservoir.
            say(entity, ChatFormatting.GRAY, "broken");
            IExistence existence = TensuraStorages.getExistenceFrom(entity);
            // With a maximum of 100,000 and a current 50,000, the caster drops to 45,000. The
            // floor at the kept share cannot bind here, because passing the check above means at
            // least 30% remains.
            existence.setMagicule(Math.max(max * KEEP_SHARE, existence.getMagicule() - max * 0.05));
            existence.markDirty();
            return;
        }

        // Everything above the kept share goes into the bullet.
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setMagicule(max * KEEP_SHARE);
        existence.markDirty();

        // log is the same ln(1 + spent / 1000) used inside force, reused to size the effect and
        // the crater. Spending 40,000 gives ln 41 ≈ 3.71, an effect of about 6.2 and a crater of
        // about 8.1.
        double log = Math.log(1.0 + spent / 1000.0);
        // Damage is the force multiplied by potency for mode 0 and by MagicBulletSkill.destruction
        // for the caster.
        float damage = (float) (force(mastery(instance), spent) * potency(entity, 0)
                * MagicBulletSkill.destruction(entity));
        double effect = 4.0 + 0.6 * log;

        // The calls chained after fire set style 2, a range of 120 and the log-based crater on the
        // returned projectile.
        MagicBulletProjectile.fire(level, entity, entity.getLookAngle(), 1.2, damage,
                        effect, 3.5F, instance, 0)
                .style(2).range(120.0).crater(4.0 + 1.1 * log);

        // After the shot the pose is sent with 16 and a progress of -1, unlike the 0-to-1 progress
        // sent while chanting.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity,
                new AozakiPayloads.BulletPose(entity.getId(), 16, -1f), new CustomPacketPayload[0]);
        level.playSound(null, entity.blockPosition(), AllSounds.AOKO_DRAW_BEAM.get(), SoundSource.PLAYERS, 2.5F, 0.5F);
        // The spent amount is rounded and formatted with grouping separators, so 40000.4 shows as
        // 40,000 in an English locale.
        say(entity, ChatFormatting.AQUA, "fired", String.format("%,d", Math.round(spent)));

        // Cooldown, mastery and the OffensiveIncantation report happen only after a full chant
        // that fires; a broken chant leaves the cooldown unset.
        instance.setCoolDown(COOLDOWN, 0);
        instance.addMasteryPoint(entity);
        OffensiveIncantation.used(entity);
    }
}
