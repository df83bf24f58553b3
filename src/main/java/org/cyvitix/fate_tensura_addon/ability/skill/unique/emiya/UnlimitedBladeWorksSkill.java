package org.cyvitix.fate_tensura_addon.ability.skill.unique.emiya;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleEvents;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Unlimited Blade Works.
 *
 * Outside the reality marble, pressing starts the chant; pressing again breaks it. When the chant
 * completes, the marble opens and is planted with the caster's projected weapons. Inside the marble,
 * pressing fires a barrage of blades at the looked-at target and sneak + press closes the marble.
 * While it is open, blades rain on nearby foes and incoming projectiles are met by blades.
 */
public class UnlimitedBladeWorksSkill extends EmiyaSkill {

    public static final double COST = 300_000;
    public static final double COST_MASTERED = 200_000;
    /** Mana cost of one barrage. */
    public static final double BARRAGE_COST = 20_000;
    public static final int DURATION = 120;
    public static final int DURATION_MASTERED = 180;
    public static final int COOLDOWN = 300;
    public static final int BARRAGE_BLADES = 12;
    /** Length of the recitation before the reality comes in, in ticks (23.5s). */
    public static final int CHANT_TICKS = 470;
    /** Ticks within the chant at which each chant line is shown. */
    public static final int[] LINES = {3, 53, 120, 188, 218, 240, 332, 394};
    public static final double REACH = 40;
    /** Swords planted when the reality opens. */
    public static final double SWORDS_PLANTED = 320;

    /** Active chanters and the tick they began. */
    private static final Map<UUID, Long> CHANTING = new HashMap<>();
    private static final Vector3f CHANT_BLUE = new Vector3f(0.35F, 0.62F, 1.0F);

    private static void chantFx(ServerLevel level, LivingEntity ub, long t, double r, double f) {
        net.minecraft.util.RandomSource rnd = level.getRandom();
        // blue gathering: a soft mist swirling up along the rising spiral
        org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions mist =
                new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
                        org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.FATE_GLOW_SOFT.get(),
                        CHANT_BLUE, 0.45f + 0.4f * (float) f);
        // Two swirling puffs at the start, up to six at the end of the chant.
        for (int k = 0, swirl = 2 + (int) (f * 4); k < swirl; k++) {
            double a = t * 0.35 + k * Math.PI * 2 / swirl;
            double rr = 0.9 + rnd.nextDouble() * 1.4;
            double x = ub.getX() + Math.cos(a) * rr, z = ub.getZ() + Math.sin(a) * rr;
            double y = ub.getY() + rnd.nextDouble() * 0.6;
            // With a count of 0, the offsets act as a velocity; (-sin a, cos a) is tangent to the
            // circle, which gives the swirl.
            level.sendParticles(mist, x, y, z, 0, -Math.sin(a) * 0.12, 0.08 + rnd.nextDouble() * 0.06,
                    Math.cos(a) * 0.12, 1.0);
        }
        // Faint blue smoke steadily rising throughout the cast.
        if (t % 3 == 0) level.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                ub.getX(), ub.getY() + 0.1, ub.getZ(), 3, 0.8, 0.05, 0.8, 0.02);
        // a ring of flame at the radius his mana reaches
        if (t % 2 == 0) {
            // 19 points at the smallest radius, 83 at the largest; the random offset inside each
            // step keeps the ring from looking fixed.
            for (int k = 0, pts = 16 + (int) (r * 2); k < pts; k++) {
                double a = Math.PI * 2 * (k + rnd.nextDouble()) / pts;
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                        ub.getX() + Math.cos(a) * r, ub.getY() + 0.1, ub.getZ() + Math.sin(a) * r, 1, 0.05, 0.02, 0.05, 0.01);
            }
        }
    }

    public UnlimitedBladeWorksSkill() {
        super("unlimited_blade_works", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Toggling only sends the on and off messages defined here.
        return true;
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        message(entity, "fate_tensura_addon.ubw.blade_body.on", ChatFormatting.DARK_RED);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        message(entity, "fate_tensura_addon.ubw.blade_body.off", ChatFormatting.GRAY);
    }

    /** The marble this caster owns and is standing in, or null. */
    @Nullable
    public static RealityMarbleManager.Marble own(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return null;
        RealityMarbleManager.Marble m = RealityMarbleManager.get(level.getServer()).getByOwner(entity.getUUID());
        // The theme string must match the one passed to manager.open and the skill id.
        if (m == null || !"unlimited_blade_works".equals(m.theme)) return null;
        // Owning a marble is not enough: he must be in the marble dimension and in the same slot
        // along x as his marble.
        if (level.dimension() != RealityMarble.DIMENSION || RealityMarble.slotAt(entity.getX()) != m.slot) return null;
        return m;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        RealityMarbleManager.Marble m = own(entity);
        if (m != null) {
            if (entity.isShiftKeyDown()) RealityMarbleEvents.requestClose(entity.getUUID());
            else barrage(level, instance, entity);
            return;
        }
        // pressing again mid-chant breaks the recitation
        if (CHANTING.remove(entity.getUUID()) != null) {
            stopChant(level, entity);
            message(entity, "fate_tensura_addon.ubw.broken", ChatFormatting.GRAY);
            return;
        }
        if (instance.onCoolDown(mode)) return;
        // Starting a chant is refused anywhere in the marble dimension, including inside another
        // caster's marble.
        if (level.dimension() == RealityMarble.DIMENSION) return; // not inside a marble calling another one
        CHANTING.put(entity.getUUID(), level.getGameTime());
        level.playSound(null, entity, org.cyvitix.fate_tensura_addon.registry.sound.AllSounds.UBW_CHANT.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 1.0f);
    }

    /** Interrupts an ongoing chant; returns whether one was broken. */
    public static boolean breakChant(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level) || CHANTING.remove(entity.getUUID()) == null) return false;
        stopChant(level, entity);
        message(entity, "fate_tensura_addon.ubw.broken", ChatFormatting.GRAY);
        return true;
    }

    /** Stops the chant sound for every player within 64 blocks. */
    private static void stopChant(ServerLevel level, LivingEntity entity) {
        net.minecraft.network.protocol.game.ClientboundStopSoundPacket stop =
                new net.minecraft.network.protocol.game.ClientboundStopSoundPacket(
                        org.cyvitix.fate_tensura_addon.registry.sound.AllSounds.UBW_CHANT.getId(),
                        net.minecraft.sounds.SoundSource.PLAYERS);
        for (net.minecraft.server.level.ServerPlayer p : level.players()) {
            // Compares squared distance, so 64 * 64 means 64 blocks.
            if (p.distanceToSqr(entity) < 64 * 64) p.connection.send(stop);
        }
    }

    /** Drive the recitation: chant lines at their timestamps, and at the end the reality comes in. */
    public static void chantTick(LivingEntity entity) {
        Long start = CHANTING.get(entity.getUUID());
        if (start == null || !(entity.level() instanceof ServerLevel level)) return;
        // A dead chanter is dropped silently, with no broken message.
        if (!entity.isAlive()) { CHANTING.remove(entity.getUUID()); stopChant(level, entity);
            return; }
        long t = level.getGameTime() - start;

        // A line shows only when t exactly equals its timestamp, so this relies on chantTick
        // running on every game tick; a skipped tick loses that line. The eight entries map to
        // keys chant.0 to chant.7.
        for (int i = 0; i < LINES.length; i++) {
            if (t == LINES[i] && entity instanceof Player player) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.ubw.chant." + i)
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC), true);
            }
        }

        // Clamped so the effects stop growing once t passes CHANT_TICKS.
        double f = Math.min(1.0, (double) t / CHANT_TICKS);
        // The ring grows from 1.5 blocks at the start to 33.5 at the end of the chant.
        double r = 1.5 + f * 32.0; // the radius his mana reaches
        chantFx(level, entity, t, r, f);

        if (t < CHANT_TICKS) return;
        // Removed before opening, so the reality opens only once even though the caller keeps
        // ticking. Without a skill instance the chant still ends and nothing opens.
        CHANTING.remove(entity.getUUID());
        // burst as the reality opens
        org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions wave =
                new org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions(
                        org.cyvitix.fate_tensura_addon.registry.particle.AllParticles.FATE_GLOW_SOFT.get(), CHANT_BLUE, 1.2f);
        for (int k = 0; k < 72; k++) {
            double a = Math.PI * 2 * k / 72;
            level.sendParticles(wave, entity.getX(), entity.getY() + 0.4, entity.getZ(), 0,
                    Math.cos(a) * 1.4, 0.05, Math.sin(a) * 1.4, 1.0);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                    entity.getX(), entity.getY() + 0.2, entity.getZ(), 0, Math.cos(a) * 0.9, 0.02, Math.sin(a) * 0.9, 1.0);
        }
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLASH, entity.getX(), entity.getY() + 1.0, entity.getZ(), 1, 0, 0, 0, 0);
        SkillAPI.getSkillsFrom(entity)
                .getSkill(NoblePhantasmFateSkill.UNLIMITED_BLADE_WORKS.get())
                .ifPresent(instance -> open(level, instance, entity));
    }

    private static void open(ServerLevel level, ManasSkillInstance instance, LivingEntity entity) {
        boolean mastered = instance.isMastered(entity);
        boolean free = entity instanceof Player p && p.getAbilities().instabuild;
        // Creative players with instabuild skip the mana check.
        if (!free && EnergyHelper.isOutOfEnergy(entity, 0, mastered ? COST_MASTERED : COST)) {
            message(entity, "fate_tensura_addon.ubw.no_mp", ChatFormatting.RED);
            return;
        }
        RealityMarbleManager manager = RealityMarbleManager.get(level.getServer());
        // DURATION is in seconds and is turned into ticks here: 120 s gives 2400 ticks, 180 s
        // gives 3600.
        if (!manager.open(level, entity, "unlimited_blade_works", (mastered ? DURATION_MASTERED : DURATION) * 20)) {
            message(entity, "fate_tensura_addon.ubw.failed", ChatFormatting.GRAY);
            return;
        }
        RealityMarbleManager.Marble m = manager.getByOwner(entity.getUUID());
        if (m != null) {
            net.minecraft.server.level.ServerLevel ub = level.getServer().getLevel(RealityMarble.DIMENSION);
            // Plants his own plantable kinds, padded with vanilla swords when he knows fewer than four.
            if (ub != null) {
                java.util.List<ItemStack> kinds = new java.util.ArrayList<>();
                for (ItemStack w : weapons(entity)) if (org.cyvitix.fate_tensura_addon.realitymarble.UbwBuilder.plantable(w)) kinds.add(w);
                // Known plantable kinds are kept; with fewer than four, three vanilla swords are
                // added, e.g. two known gives five kinds.
                if (kinds.size() < 4) kinds.addAll(java.util.List.of(new ItemStack(Items.IRON_SWORD), new ItemStack(Items.STONE_SWORD), new ItemStack(Items.DIAMOND_SWORD)));
                org.cyvitix.fate_tensura_addon.realitymarble.UbwBuilder.plantSwords(ub,
                        RealityMarble.slotCenter(m.slot), kinds, 320);
            }
        }
        message(entity, "fate_tensura_addon.ubw.open", ChatFormatting.GOLD);
        // Mastery is only gained when the reality actually opens.
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /** Every weapon whose blueprint he knows through Projection. */
    public static java.util.List<ItemStack> weapons(LivingEntity entity) {
        java.util.List<ItemStack> out = new java.util.ArrayList<>();
        ManasSkillInstance projection = org.cyvitix.fate_tensura_addon.magus.emiya.Projection.skill(entity);
        // Without Projection the list is empty, and callers fall back to vanilla swords.
        if (projection == null) return out;
        for (org.cyvitix.fate_tensura_addon.magus.emiya.Projection.Blueprint b
                : org.cyvitix.fate_tensura_addon.magus.emiya.Projection.list(projection, entity.registryAccess())) {
            if (b.known()) out.add(b.stack());
        }
        return out;
    }

    /** Known weapons built to be swung — never a projectile weapon or a shield. */
    public static java.util.List<ItemStack> blades(LivingEntity entity) {
        java.util.List<ItemStack> out = new java.util.ArrayList<>();
        for (ItemStack w : weapons(entity)) {
            // Items with no attack value are skipped, as are bows and crossbows
            // (ProjectileWeaponItem) and shields.
            if (org.cyvitix.fate_tensura_addon.magus.emiya.Projection.attack(w) <= 0) continue;
            if (w.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem) continue;
            if (w.getItem() instanceof net.minecraft.world.item.ShieldItem) continue;
            out.add(w);
        }
        return out;
    }

    /** Damage multiplier: grows with the number of known blades (up to 40), boosted when mastered. */
    private static double power(int known, boolean mastered) {
        // 0 known gives 1.0, 20 gives 1.5, 40 or more caps at 2.0; mastery multiplies by 1.25, up
        // to 2.5.
        return (1.0 + Math.min(1.0, known / 40.0)) * (mastered ? 1.25 : 1.0);
    }

    private static float bladeDamage(ItemStack stack, int known, boolean mastered) {
        // Example: attack 6 with 20 known, unmastered, gives 7 * 1.5 * 1.5 = 15.75. The +1 keeps a
        // zero-attack fallback above zero.
        return (float) ((org.cyvitix.fate_tensura_addon.magus.emiya.Projection.attack(stack) + 1) * 1.5 * power(known, mastered));
    }

    private static boolean foe(LivingEntity owner, LivingEntity e) {
        // Excludes himself, the dead, spectators, allies, arquebus-friendly entities and creative
        // players.
        return e != owner && e.isAlive() && !e.isSpectator() && !owner.isAlliedTo(e)
                && !org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley.isFriendly(owner, e)
                && !(e instanceof Player p && p.isCreative());
    }

    /**
     * Runs while his reality is open: blades rain on nearby foes, and incoming projectiles are met
     * by a blade strong enough to match them.
     */
    public static void tick(ServerLevel level, org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager.Marble m,
            @Nullable LivingEntity owner, long now) {
        // With no owner, neither rain nor interception runs; a missing skill instance only counts
        // as unmastered.
        if (owner == null) return;
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(owner)
                .getSkill(NoblePhantasmFateSkill.UNLIMITED_BLADE_WORKS.get()).orElse(null);
        boolean mastered = instance != null && instance.isMastered(owner);
        java.util.List<ItemStack> weapons = blades(owner);
        // Fallback so the list is never empty: nextInt(0) below would throw. The fallback also
        // counts as one known blade for power.
        if (weapons.isEmpty()) weapons = java.util.List.of(new ItemStack(Items.IRON_SWORD));
        net.minecraft.util.RandomSource rnd = owner.getRandom();

        // Every half second, blades launch at random foes within reach; more known blades, more blades per volley.
        if (now % 10 == 0) {
            java.util.List<LivingEntity> foes = level.getEntitiesOfClass(LivingEntity.class,
                    owner.getBoundingBox().inflate(REACH), e -> foe(owner, e));
            // 0 to 7 blades give one launch per volley, 8 to 15 give two, 24 or more give the cap
            // of four. Foes are drawn with replacement, so one foe can take several.
            int rate = 1 + Math.min(3, weapons.size() / 8);
            for (int i = 0; i < rate && !foes.isEmpty(); i++) {
                LivingEntity foe = foes.get(rnd.nextInt(foes.size()));
                ItemStack blade = weapons.get(rnd.nextInt(weapons.size()));
                level.addFreshEntity(new org.cyvitix.fate_tensura_addon.entity.emiya.UbwBladeEntity(level, owner, blade,
                        foe, bladeDamage(blade, weapons.size(), mastered), risePoint(owner)));
            }
        }

        // Each moving projectile not fired by him or an ally is met once, by the weakest blade
        // whose damage matches its threat.
        if (now % 2 == 0) {
            for (net.minecraft.world.entity.projectile.Projectile p : level.getEntitiesOfClass(
                    net.minecraft.world.entity.projectile.Projectile.class, owner.getBoundingBox().inflate(32),
                    pr -> !(pr instanceof org.cyvitix.fate_tensura_addon.entity.emiya.UbwBladeEntity) && pr.isAlive())) {
                if (p.getPersistentData().getBoolean("fate_ubw_met")) continue;
                // 0.04 squared is a speed of 0.2 blocks per tick.
                if (p.getDeltaMovement().lengthSqr() < 0.04) continue; // standing still is not an attack
                Entity shooter = p.getOwner();
                // A projectile with no shooter gets past this check and is met; those fired by
                // him, an ally, or anyone else foe() rejects are ignored.
                if (shooter == owner || (shooter instanceof LivingEntity sh && !foe(owner, sh))) continue;
                // Arrows threaten base damage times speed, e.g. base 2.0 at 3.0 blocks per tick
                // gives 6.0; every other projectile counts as 8.0.
                double threat = (p instanceof net.minecraft.world.entity.projectile.AbstractArrow a)
                        ? a.getBaseDamage() * p.getDeltaMovement().length() : 8.0;
                ItemStack match = null;
                // Among blades whose damage reaches the threat, picks the one with the lowest
                // attack value; null when none is strong enough.
                for (ItemStack w : weapons) {
                    if (bladeDamage(w, weapons.size(), mastered) < threat) continue;
                    if (match == null || org.cyvitix.fate_tensura_addon.magus.emiya.Projection.attack(w)
                            < org.cyvitix.fate_tensura_addon.magus.emiya.Projection.attack(match)) match = w;
                }
                // The flag is set before checking for a match, so a projectile no blade can answer
                // is judged once and not scanned again every other tick.
                p.getPersistentData().putBoolean("fate_ubw_met", true);
                if (match == null) continue;
                // Spawns where the projectile will be about two ticks on, raised 1.2 blocks; the
                // counter blade deals 0 damage.
                Vec3 ahead = p.position().add(p.getDeltaMovement().scale(2.0)).add(0, 1.2, 0);
                org.cyvitix.fate_tensura_addon.entity.emiya.UbwBladeEntity counter =
                        new org.cyvitix.fate_tensura_addon.entity.emiya.UbwBladeEntity(level, owner, match, p, 0, ahead);
                counter.tickCount = 8;
                level.addFreshEntity(counter);
            }
        }
    }

    /** A random launch point in the air behind the owner, spread to either side. */
    private static Vec3 risePoint(LivingEntity owner) {
        net.minecraft.util.RandomSource rnd = owner.getRandom();
        // Pitch 0 keeps this horizontal; side is that direction turned a quarter turn in the
        // horizontal plane.
        Vec3 look = Vec3.directionFromRotation(0, owner.getYRot());
        Vec3 side = new Vec3(-look.z, 0, look.x);
        // 1.5 to 4 blocks behind him, up to 6 to either side, and 3 to 7 blocks up.
        return owner.position().add(look.scale(-1.5 - rnd.nextDouble() * 2.5))
                .add(side.scale((rnd.nextDouble() - 0.5) * 12.0))
                .add(0, 3.0 + rnd.nextDouble() * 4.0, 0);
    }

    /**
     * Press inside his reality: fires a barrage of random known blades at the entity he is looking at.
     */
    private static void barrage(ServerLevel level, ManasSkillInstance instance, LivingEntity owner) {
        if (instance.onCoolDown(0)) return;
        LivingEntity target = lookedAt(owner);
        // With no target, no mana is checked and no cooldown is set.
        if (target == null) return; // point at something to kill first
        boolean free = owner instanceof Player p && p.getAbilities().instabuild;
        if (!free && EnergyHelper.isOutOfEnergy(owner, 0, BARRAGE_COST)) return;
        java.util.List<ItemStack> weapons = blades(owner);
        if (weapons.isEmpty()) weapons = java.util.List.of(new ItemStack(Items.IRON_SWORD));
        boolean mastered = instance.isMastered(owner);
        for (int i = 0; i < BARRAGE_BLADES; i++) {
            ItemStack blade = weapons.get(owner.getRandom().nextInt(weapons.size()));
            var blade2 = new org.cyvitix.fate_tensura_addon.entity.emiya.UbwBladeEntity(level, owner, blade, target,
                    bladeDamage(blade, weapons.size(), mastered), risePoint(owner));
            // A random start of 0 to 5 ticks staggers the twelve blades.
            blade2.tickCount = owner.getRandom().nextInt(6); // folds are never simultaneous
            level.addFreshEntity(blade2);
        }
        // The cooldown is set only after the blades are fired.
        instance.setCoolDown(3, 0);
    }

    /**
     * The living entity the caster is looking at within 64 blocks, or null.
     */
    @Nullable
    private static LivingEntity lookedAt(LivingEntity entity) {
        Vec3 eye = entity.getEyePosition();
        Vec3 end = eye.add(entity.getLookAngle().scale(64));
        // The box is swept along the whole 64-block ray and widened by 1.5, so entities beside the
        // ray are considered; 0.5 widens each candidate's hitbox.
        net.minecraft.world.phys.AABB box = entity.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.5);
        net.minecraft.world.phys.EntityHitResult hit = net.minecraft.world.entity.projectile.ProjectileUtil
                .getEntityHitResult(entity.level(), entity, eye, end, box,
                        e -> e instanceof LivingEntity l && l.isAlive() && e != entity, 0.5f);
        return hit != null && hit.getEntity() instanceof LivingEntity l ? l : null;
    }

    /** The reality has come down: the skill goes on cooldown. */
    public static void onClose(net.minecraft.server.MinecraftServer server,
            org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager.Marble marble, @Nullable LivingEntity owner) {
        if (owner == null) return;
        SkillAPI.getSkillsFrom(owner)
                .getSkill(NoblePhantasmFateSkill.UNLIMITED_BLADE_WORKS.get()).ifPresent(instance -> {
                    // Mastery halves the cooldown.
                    instance.setCoolDown(instance.isMastered(owner) ? COOLDOWN / 2 : COOLDOWN, 0);
                    instance.markDirty();
                });
        message(owner, "fate_tensura_addon.ubw.closed", ChatFormatting.GRAY);
    }

    /** Whether the entity is currently chanting. */
    public static boolean chanting(LivingEntity entity) {
        return CHANTING.containsKey(entity.getUUID());
    }

    public static BlockPos centre(RealityMarbleManager.Marble marble) {
        return RealityMarble.slotCenter(marble.slot);
    }
}
