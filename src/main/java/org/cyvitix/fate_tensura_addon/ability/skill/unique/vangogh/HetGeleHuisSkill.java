/*
 * Runs a timed storm house around the caster. Activation charges energy, ends the caster's earlier
 * house in both the static HOUSES list and the NeroTheaters data, starts a new theater at the
 * caster's block, and records a House with its centre and absolute end tick. The static
 * tick(level) must be driven once per server tick for each level. It drops houses whose time is up
 * or whose owner is not a player in that level, and draws particles every third tick. Once a
 * second it blesses the owner and friends inside the box and storms every other living entity
 * there.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.vangogh;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.SoulOfWaterChannelsSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vangogh.VanGoghSkill;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.territory.NeroTheaters;

/**
 * Yellow storm house: blesses the caster and their allies inside it, and batters
 * other entities inside the chamber with swirling yellow wind.
 */
public class HetGeleHuisSkill extends VanGoghSkill {

    public static final double COST = 200000.0;
    public static final int COOLDOWN_SECONDS = 240;
    public static final int DURATION_SECONDS = 30;
    public static final double INSIDE = 9.5;
    public static final float WIND_DAMAGE = 25.0f;
    public static final int MAX_CURSE = 3;

    /**
     * Each House holds its level, checked by identity in tick, and end, the absolute game tick at
     * which it stops.
     */
    private record House(ServerLevel level, UUID owner, Vec3 centre, long end, HetGeleHuisSkill skill) {}
    private static final List<House> HOUSES = new ArrayList<>();

    public HetGeleHuisSkill() {
        super("het_gele_huis", SkillType.UNIQUE);
    }

    @Override
    protected void activate(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, int mode) {
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, COST)) return;
        // Clearing the caster's previous House first keeps at most one per owner, so a recast
        // cannot make two houses bless or storm on the same second.
        HOUSES.removeIf(h -> h.owner.equals(entity.getUUID()));
        NeroTheaters data = NeroTheaters.get(level);
        NeroTheaters.Theater old = data.ofOwner(entity.getUUID(), NeroTheaters.Kind.YELLOW_HOUSE);
        if (old != null) data.end(level, old);
        NeroTheaters.Theater h = data.start(level, entity, NeroTheaters.Kind.YELLOW_HOUSE,
                entity.blockPosition(), entity.getDirection(), DURATION_SECONDS * 20L);
        // The centre is the bottom-centre of the theater's centre block, so block (10,64,-3) gives
        // (10.5,64,-2.5). The end is now plus 30*20 = 600 ticks.
        HOUSES.add(new House(level, entity.getUUID(), Vec3.atBottomCenterOf(h.center),
                level.getGameTime() + DURATION_SECONDS * 20L, this));

        // A mastered skill gets half the cooldown, 120 seconds instead of 240.
        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN_SECONDS / 2 : COOLDOWN_SECONDS, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        level.playSound(null, entity.blockPosition(), SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 2f, 0.6f);
        level.playSound(null, entity.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 2f, 0.8f);
        message(entity, "fate_tensura_addon.skill.het_gele_huis.cast", ChatFormatting.GOLD);
    }

    public static void tick(ServerLevel level) {
        if (HOUSES.isEmpty()) return;
        long now = level.getGameTime();
        Iterator<House> it = HOUSES.iterator();
        while (it.hasNext()) {
            House h = it.next();
            if (h.level != level) continue;
            // Only players present in this level are found, so an owner who leaves the level ends
            // the house on the next tick.
            LivingEntity owner = level.getPlayerByUUID(h.owner);
            if (now >= h.end || owner == null) {
                it.remove();
                continue;
            }
            if (now % 3 == 0) visuals(level, h, now);
            // Effects run only on game ticks divisible by 20, which is once a second.
            if (now % 20 != 0) continue;
            // The start tick is end minus 600, so a check made 250 ticks after the start gives an
            // age of 12 seconds.
            long age = (now - (h.end - DURATION_SECONDS * 20L)) / 20;
            // The box is a 19 by 19 square around the centre and runs from 1 block below it to 12
            // blocks above it.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(h.centre, h.centre).inflate(INSIDE, 1.0, INSIDE).expandTowards(0, 11, 0),
                    HetGeleHuisSkill::isAlive)) {
                if (e == owner || isFriend(owner, e)) bless(e, age);
                else storm(level, owner, h, e);
            }
        }
    }

    private static void bless(LivingEntity e, long age) {
        e.addEffect(new MobEffectInstance(AllEffects.YELLOW_HOUSE, 40, 0, true, true, true));
        e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 1, true, false, true));
        // Curse level is 1 for ages 0 to 9 seconds, 2 for 10 to 19, and 3 from 20 on, capped by
        // MAX_CURSE.
        int curse = (int) Math.min(MAX_CURSE, 1 + age / 10);
        int current = SoulOfWaterChannelsSkill.level(e);
        // Insanity is only applied when the target's current level is lower, so a stronger
        // existing curse is never replaced. The amplifier is curse - 1.
        if (current < curse) {
            e.addEffect(new MobEffectInstance(SoulOfWaterChannelsSkill.insanity(), 200, curse - 1, false, false, true));
        }
    }

    private static void storm(ServerLevel level, LivingEntity owner, House h, LivingEntity e) {
        // Zeroing the hurt cooldown lets this once-a-second hit land even right after other
        // damage.
        e.invulnerableTime = 0;
        e.hurt(TensuraDamageHelper.getAbilityDamageSource(TensuraDamageTypes.WIND_ELEMENTAL, owner,
                new AbilitySlot(h.skill, 0)), WIND_DAMAGE);
        Vec3 away = e.position().subtract(h.centre).multiply(1, 0, 1);
        // The push is the tangent to the outward vector scaled to 0.6, plus 0.25 outward. For an
        // entity 4 blocks east, away is (4,0,0), which gives a push of (0.25, 0.15, 0.6).
        Vec3 swirl = new Vec3(-away.z, 0, away.x).normalize().scale(0.6).add(away.normalize().scale(0.25));
        e.push(swirl.x, 0.15, swirl.z);
        // Marking the entity makes the changed velocity reach the client.
        e.hurtMarked = true;
        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
    }

    private static boolean isAlive(LivingEntity e) {
        return e.isAlive();
    }

    private static void visuals(ServerLevel level, House h, long now) {
        Vec3 c = h.centre;
        for (int i = 0; i < 8; i++) {
            // Eight particles are placed at a random angle, 1 to 9.5 blocks out and 0.5 to 7.5
            // blocks up. With a count of 0, the offsets act as a tangential velocity, so the
            // particles circle the centre.
            double a = level.random.nextDouble() * (float) (Math.PI * 2);
            double r = 1 + level.random.nextDouble() * 8.5;
            double x = c.x + Math.cos(a) * r;
            double z = c.z + Math.sin(a) * r;
            double y = c.y + 0.5 + level.random.nextDouble() * 7;
            level.sendParticles(AllParticles.MISTRAL.get(), x, y, z, 0,
                    -Math.sin(a) * 0.5, 0.02, Math.cos(a) * 0.5, 1);
        }
    }
}
