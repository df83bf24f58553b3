/*
 * Runs a two-stage area blessing. A key press checks the held staff, the energy and the cooldown,
 * then records the caster in a tolling table and starts a visual field. A per-player tick then
 * tolls bells and draws particle rings until the toll length passes, and at that point it blesses
 * allies in range. A blessing cleanses and heals each ally, adds a transient attack multiplier and
 * stamps an expiry tick in the ally's persistent data. The stamp is read by guard to reduce
 * incoming damage and by sweep to strip the modifier once it has passed.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.altriacaster.AvalonGate;
import org.cyvitix.fate_tensura_addon.altriacaster.HopeField;
import org.cyvitix.fate_tensura_addon.entity.altriacaster.CarnwennanBladeEntity;
import org.cyvitix.fate_tensura_addon.item.altriacaster.StaffOfSelectionItem;
import org.cyvitix.fate_tensura_addon.network.AltriaCasterPayloads;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.joml.Vector3f;

public class AroundCaliburnSkill extends EmiyaSkill {
    /**
     * Energy checked through EnergyHelper on each cast; players with instabuild (creative) skip
     * the check entirely.
     */
    public static final double COST = 200_000.0;
    /**
     * Serves as both the outer radius of the gold ring drawn each second and the blessing reach,
     * in blocks.
     */
    public static final double RADIUS = 32D;
    /**
     * Ticks from the press to the blessing in the standard form; at 20 ticks per second this is
     * three seconds.
     */
    public static final int TOLL = 60;
    /** Toll length in ticks for the Round of Avalon form. */
    public static final int ROUND_TOLL = 120;
    /**
     * Blessing length in seconds; both bless and the HopeField duration multiply it by 20 to get
     * ticks.
     */
    public static final int SECONDS = 60;
    public static final int SECONDS_MASTERED = 90;
    /**
     * Passed to setCoolDown at the press and halved to 150 when the skill is mastered.
     */
    public static final int COOLDOWN = 300;
    /**
     * A multiplier, not a bonus: bless subtracts 1.0 and applies 0.30 as ADD_MULTIPLIED_TOTAL, so
     * attack damage becomes 1.30 times its value.
     */
    public static final float ATTACK = 1.30F;
    public static final float ATTACK_MASTERED = 1.45F;
    /** Damage taken by a blessed entity is multiplied by this. */
    public static final float GUARD = 0.8F;
    /**
     * Fraction of maximum health, and of maximum spiritual health, restored on blessing; an ally
     * with 40 max health gains 20.
     */
    public static final float HEAL = 0.5F;

    /**
     * Persistent-data key holding the game tick at which the blessing ends; an absent key reads as
     * 0, so an unblessed entity never counts as guarded.
     */
    public static final String UNTIL = "fate_around_caliburn_until";
    /**
     * Fixed modifier id, so a second blessing updates the existing modifier instead of stacking,
     * and sweep can remove it by id.
     */
    private static final ResourceLocation ATTACK_ID =
        ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "around_caliburn");

    private static final Vector3f GOLD = new Vector3f(1.0F, 0.86F, 0.42F);
    private static final Vector3f WHITE = new Vector3f(0.97F, 0.98F, 1.0F);
    private static final Vector3f PINK = new Vector3f(1.0F, 0.75F, 0.85F);

    /**
     * At most one pending toll per caster UUID; onPressed refuses a new cast while an entry
     * exists, and tick removes it on death or completion.
     */
    private static final Map<UUID, long[]> TOLLING = new ConcurrentHashMap<>(); // {startTick, mastered(0|1), round(0|1)}
    /**
     * Used as a set of entities sweep must visit; the weak keys let an unloaded entity drop out
     * without an explicit removal.
     */
    private static final Map<LivingEntity, Boolean> BLESSED = new WeakHashMap<>(); // modifier + blessing, swept per-entity when the deadline passes

    public AroundCaliburnSkill() {
        this("around_caliburn");
    }

    /**
     * Shared body, also used by {@code RoundOfAvalonSkill}, which differs only in its start
     * animation, longer toll and the extra gifts handed out on blessing.
     */
    protected AroundCaliburnSkill(String id) {
        super(id, Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // The skill only acts on key presses and is never held as a toggle.
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Everything below runs server side only, because the toll state and the particles are
        // driven from the server.
        if (!(entity.level() instanceof ServerLevel level)) return;
        // A press during an active toll is ignored, so a second cast cannot restart or duplicate
        // the toll.
        if (instance.onCoolDown(mode) || TOLLING.containsKey(entity.getUUID())) return;
        if (!StaffOfSelectionItem.held(entity)) {
            message(entity, "fate_tensura_addon.skill.around_caliburn.no_staff", ChatFormatting.RED);
            return;
        }
        // Creative players bypass the cost; for everyone else the cast stops when the energy check
        // reports too little energy.
        if (!(entity instanceof ServerPlayer p && p.getAbilities().instabuild) &&
            EnergyHelper.isOutOfEnergy(entity, 0.0, COST)) return;

        // Mastery and form are frozen into the record at the press, so the static tick and bless
        // need no skill instance and mastery gained mid-toll cannot change this cast.
        TOLLING.put(entity.getUUID(), new long[]{level.getGameTime(),
            instance.isMastered(entity) ? 1L : 0L,
            this instanceof RoundOfAvalonSkill ? 1L : 0L});
        if (this instanceof RoundOfAvalonSkill) {
            Direction facing = entity.getDirection();
            level.playSound(null, entity.blockPosition(), AllSounds.ROUND_OF_AVALON_VOICE.get(),
                SoundSource.PLAYERS, 3.0F, 1.0F);
            AvalonGate.get(level.getServer()).start(level, entity.blockPosition(), facing, 60, 180);
            // Tell every client in the dimension to play the Round of Avalon show
            PacketDistributor.sendToPlayersInDimension(level, new AltriaCasterPayloads.RoundShow(
                level.dimension().location(), entity.blockPosition(),
                AvalonGate.crown(entity.blockPosition(), facing),
                level.getGameTime(), ROUND_TOLL, level.getGameTime() + ROUND_TOLL + 60L));
            // Show the Carnwennan blade during the toll if the caster knows it and has none out
            if (SkillAPI.getSkillsFrom(entity).getSkill(NoblePhantasmFateSkill.CARNWENNAN.get()).isPresent()
                && CarnwennanBladeEntity.of(entity).isEmpty()) {
                // The display blade outlives the toll by 20 ticks, which makes 140 ticks in all.
                CarnwennanBladeEntity.display(level, entity, ROUND_TOLL + 20);
            }
        } else {
            // The field covers both the toll and the blessing: 60 + 60 × 20 = 1260 ticks
            // unmastered, or 60 + 90 × 20 = 1860 ticks when mastered.
            HopeField.get(level.getServer()).start(level, entity.blockPosition(), 32, 60,
                TOLL + (instance.isMastered(entity) ? SECONDS_MASTERED : SECONDS) * 20);
        }
        // The cooldown starts at the press rather than at the blessing, so a toll cut short by
        // death still leaves the skill on cooldown.
        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN / 2 : COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        message(entity, "fate_tensura_addon.skill.around_caliburn.begin", ChatFormatting.GOLD);
    }

    /**
     * Called per server player; it returns at once unless that player has a pending toll record.
     */
    public static void tick(ServerPlayer player) {
        long[] t = TOLLING.get(player.getUUID());
        if (t == null) return;
        ServerLevel level = player.serverLevel();
        long age = level.getGameTime() - t[0];
        // A dead caster loses the toll with no blessing, while the cooldown already set stays in
        // place.
        if (!player.isAlive()) {
            TOLLING.remove(player.getUUID());
            return;
        }

        // Bell toll once per second, rising in pitch, with a gold ring expanding from the caster
        if (age % 20 == 0) {
            level.playSound(null, player.blockPosition(), SoundEvents.BELL_BLOCK, SoundSource.PLAYERS,
                3.0F, 0.7F + age / 200.0F);
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 2.0F, 1.0F);
        }
        // The ring grows within each second and then resets: age%20 runs 0 to 19, so the radius
        // goes from 0 to 32 × 19/20 = 30.4 blocks.
        double r = RADIUS * ((age % 20) / 20.0);
        var ring = new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
            AllParticles.FATE_GLOW.get(), GOLD, 0.45F);
        // The 64 points sit evenly around the circle, 2π/64 radians apart.
        for (int k = 0; k < 64; k++) {
            double a = k * Math.PI * 2 / 64;
            level.sendParticles(ring, player.getX() + Math.cos(a) * r, player.getY() + 0.15,
                player.getZ() + Math.sin(a) * r, 1, 0.0, 0.0, 0.0, 0.0);
        }
        level.sendParticles(new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
            AllParticles.FATE_GLOW.get(), WHITE, 0.6F), player.getX(), player.getY() + 2.6, player.getZ(),
            3, 0.2, 0.4, 0.2, 0.02);
        boolean round = t[2] == 1L;
        if (round) {
            // Blue glow above the caster for the first two seconds, then a gold haze around them
            if (age < 40) {
                level.sendParticles(new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
                    AllParticles.FATE_GLOW.get(), new Vector3f(0.4F, 0.65F, 1.0F), 0.5F),
                    player.getX(), player.getY() + 4.0 + level.random.nextDouble() * 10.0, player.getZ(),
                    4, 0.3, 2.0, 0.3, 0.0);
            }
            level.sendParticles(new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
                AllParticles.FATE_GLOW.get(), GOLD, 0.25F), player.getX(), player.getY() + 2.0, player.getZ(),
                3, 4.0, 2.5, 4.0, 0.01);
        }

        // Uses >= rather than ==, so a skipped tick still finishes the toll; the record is removed
        // before bless so the blessing fires exactly once.
        if (age < (round ? ROUND_TOLL : TOLL)) return;
        TOLLING.remove(player.getUUID());
        bless(level, player, t[1] == 1L, round);
    }

    /**
     * n counts blessed allies for the closing message; the caster is never among them.
     */
    private static void bless(ServerLevel level, ServerPlayer caster, boolean mastered, boolean round) {
        int n = 0;
        // Absolute end tick; a toll finishing at game time 1000 unmastered stamps 1000 + 1200 =
        // 2200.
        long until = level.getGameTime() + (mastered ? SECONDS_MASTERED : SECONDS) * 20L;
        double attack = (mastered ? ATTACK_MASTERED : ATTACK) - 1.0;
        // The inflated box is a cube, and the squared-distance test trims it to a 32-block sphere;
        // alliance is accepted in either direction.
        for (LivingEntity ally : level.getEntitiesOfClass(LivingEntity.class, caster.getBoundingBox().inflate(RADIUS),
            e -> e != caster && e.isAlive() && (e.isAlliedTo(caster) || caster.isAlliedTo(e))
                && e.distanceToSqr(caster) <= RADIUS * RADIUS)) {
            org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.ProtectionOfTheLakeSkill.cleanse(ally);
            ally.heal(ally.getMaxHealth() * HEAL);
            var existence = io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(ally);
            if (existence != null) {
                double max = ally.getAttributeValue(io.github.manasmods.tensura.registry.attribute.TensuraAttributes
                    .MAX_SPIRITUAL_HEALTH);
                existence.setSpiritualHealth(Math.min(max, existence.getSpiritualHealth() + max * HEAL));
                existence.markDirty();
            }
            var a = ally.getAttribute(Attributes.ATTACK_DAMAGE);
            // The modifier is transient, so it is not written to save data; the UNTIL stamp in
            // persistent data is what guard relies on.
            if (a != null) a.addOrUpdateTransientModifier(new AttributeModifier(ATTACK_ID, attack,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            // A repeat blessing overwrites the stamp, so the blessing is extended rather than
            // added on top of the old one.
            ally.getPersistentData().putLong(UNTIL, until);
            BLESSED.put(ally, true);
            if (round) org.cyvitix.fate_tensura_addon.altriacaster.AvalonGifts.give(ally, level.getGameTime());
            // Gold burst on each blessed ally
            level.sendParticles(new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
                AllParticles.FATE_GLOW.get(), GOLD, 0.45F), ally.getX(), ally.getY() + ally.getBbHeight() * 0.5,
                ally.getZ(), 30, 0.4, 0.7, 0.4, 0.05);
            // Round of Avalon: a column of light rising from each blessed ally
            if (round) {
                // Stacks particle pairs every 0.35 blocks to form a column about 14 blocks tall
                // above the ally.
                for (double y = 0; y < 14.0; y += 0.35) {
                    level.sendParticles(new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
                        AllParticles.FATE_GLOW.get(), WHITE, 0.6F), ally.getX(), ally.getY() + y, ally.getZ(),
                        1, 0.12, 0.1, 0.12, 0.0);
                    level.sendParticles(new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
                        AllParticles.FATE_GLOW.get(), new Vector3f(0.7F, 1.0F, 0.75F), 0.4F), ally.getX(),
                        ally.getY() + y, ally.getZ(), 1, 0.45, 0.1, 0.45, 0.0);
                }
            }
            if (ally instanceof ServerPlayer p) p.displayClientMessage(Component.translatable(
                "fate_tensura_addon.skill.around_caliburn.blessed").withStyle(ChatFormatting.GOLD), true);
            n++;
        }
        // Petals bursting outward from the caster
        for (int k = 0; k < 160; k++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            double s = 0.15 + level.random.nextDouble() * 0.35;
            level.sendParticles(org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.HOPE_PETAL.get(),
                caster.getX(), caster.getY() + 1.0, caster.getZ(), 0, Math.cos(a) * s,
                0.15 + level.random.nextDouble() * 0.25, Math.sin(a) * s, 1.0);
        }
        level.playSound(null, caster.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS,
            3.0F, 1.2F);
        level.playSound(null, caster.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS,
            2.0F, 0.8F);
        // Passes the number of blessed allies to the message as its argument.
        message(caster, round ? "fate_tensura_addon.skill.round_of_avalon.done"
            : "fate_tensura_addon.skill.around_caliburn.done", ChatFormatting.GOLD, n);
    }

    /**
     * Scales incoming damage by GUARD while the stamp lies ahead of the target's level time, so 10
     * damage becomes 8; at the stamp tick itself the guard has already lapsed.
     */
    public static float guard(LivingEntity target, float amount) {
        return target.getPersistentData().getLong(UNTIL) > target.level().getGameTime() ? amount * GUARD : amount;
    }

    /**
     * Removes the attack modifier from blessed entities that are gone or whose blessing has expired.
     */
    public static void sweep(long now) {
        // Uses the same boundary as guard (stamp <= now means expired); removing through the key
        // set both drops the entry and strips the modifier in one pass.
        BLESSED.keySet().removeIf(e -> {
            if (e.isRemoved() || e.getPersistentData().getLong(UNTIL) <= now) {
                var a = e.getAttribute(Attributes.ATTACK_DAMAGE);
                if (a != null) a.removeModifier(ATTACK_ID);
                return true;
            }
            return false;
        });
    }
}
