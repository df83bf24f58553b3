package org.cyvitix.fate_tensura_addon.ability.magecraft.insect;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.joml.Vector3f;

/**
 * Swarm Body — a toggled passive for Matou magi of stage 4 or higher.
 * <p>
 * While on, the body is a swarm: any hit that is not wide, agentless damage (explosions, fire,
 * lightning, falls, drowning, freezing, the void, kill commands) is capped at {@value #BUG_HP},
 * a killing blow from such a hit is survived while more than one bug's worth of health was left,
 * and ordinary healing is swallowed. Instead the body rebreeds one bug ({@value #BUG_HP} HP) every
 * {@value #BREED_TICKS} ticks for {@value #BREED_MP} magicule and some hunger, and shows the
 * current bug count on the action bar.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public class SwarmBodySkill extends InsectMagecraft {
    /** Health held by one bug — also the most a single hit can take. */
    public static final float BUG_HP = 20.0F;
    /** Magicule per rebred bug. */
    public static final double BREED_MP = 120.0;
    /** Ticks between rebreeding swarms — bugs do not seed a full body at once. */
    public static final int BREED_TICKS = 40;
    /** Dark specks drifting around an active swarm body. */
    private static final DustParticleOptions SPECK =
            new DustParticleOptions(new Vector3f(0.12F, 0.09F, 0.08F), 0.7F);

    /** Set while the swarm itself heals the body, so {@link #onHeal} lets that heal through. */
    private static boolean breeding;

    @Override
    public double baseMagiculeCost(LivingEntity caster, ManasSkillInstance instance, int mode) {
        return 1000.0;
    }

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.RITUAL;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.GREATER;
    }

    @Override
    public boolean canStartLearning(Player player) {
        return MagusRace.familyOf(player) == MagusFamily.MATOU
                && MagusRace.stageOf(player) >= 4;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity holder) {
        return MagusRace.familyOf(holder) == MagusFamily.MATOU
                && MagusRace.stageOf(holder) >= 4;
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity holder) {
        if (!(holder.level() instanceof ServerLevel level)) return;
        level.sendParticles(ParticleTypes.SQUID_INK,
                holder.getX(), holder.getY(0.5), holder.getZ(), 50, 0.4, 0.8, 0.4, 0.05);
        level.playSound(null, holder.blockPosition(), SoundEvents.SILVERFISH_AMBIENT, SoundSource.PLAYERS, 1.4F, 0.5F);
        MagecraftHelper.actionBar(holder, Component.translatable(
                "fate_tensura_addon.swarm_body.on").withStyle(ChatFormatting.DARK_GREEN));
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity holder) {
        if (!(holder.level() instanceof ServerLevel level)) return;
        level.sendParticles(ParticleTypes.SQUID_INK,
                holder.getX(), holder.getY(0.5), holder.getZ(), 30, 0.4, 0.8, 0.4, 0.05);
        MagecraftHelper.actionBar(holder, Component.translatable(
                "fate_tensura_addon.swarm_body.off").withStyle(ChatFormatting.GRAY));
    }

    public static boolean active(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(MagecraftSkills.SWARM_BODY.get())
                .map(ManasSkillInstance::isToggled).orElse(false);
    }

    /** Wide, agentless damage no swarm can route around. */
    private static boolean wide(DamageSource source) {
        return source.is(DamageTypeTags.IS_EXPLOSION)
                || source.is(DamageTypeTags.IS_FIRE)
                || source.is(DamageTypeTags.IS_LIGHTNING)
                || source.is(DamageTypeTags.IS_FALL)
                || source.is(DamageTypeTags.IS_DROWNING)
                || source.is(DamageTypeTags.IS_FREEZING)
                || source.is(DamageTypes.FELL_OUT_OF_WORLD)
                || source.is(DamageTypes.GENERIC_KILL);
    }

    // ---- the hit dispersal: each hit is met by a slice of the swarm ----

    /** Health of each active swarm body just before its latest incoming hit, by entity id. */
    private static final Map<Integer, Float> BEFORE = new HashMap<>();

    /**
     * HIGHEST priority takes the snapshot before later handlers can change the body's health.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        LivingEntity body = event.getEntity();
        if (body.level().isClientSide() || !active(body)) return;
        // Keyed by entity id and overwritten on every hit. An entry is removed only when
        // saveFromDeath runs, so a hit that does not kill leaves a stale value until the next hit.
        BEFORE.put(body.getId(), body.getHealth());
    }

    /**
     * Called when a swarm body would die: unless the blow was wide damage or the body had no
     * more than one bug's worth of health left before the hit, the death is cancelled and the
     * body keeps its previous health minus one bug.
     *
     * @return whether the body walked off the death
     */
    public static boolean saveFromDeath(LivingDeathEvent event) {
        LivingEntity body = event.getEntity();
        // remove, not get, so one snapshot can spare the body at most once.
        Float before = BEFORE.remove(body.getId());
        if (before == null || !active(body) || wide(event.getSource())
                || before <= 20.01F) {                    // the last bug cannot be spared
            return false;
        }
        event.setCanceled(true);
        // Example: 55 HP before a killing blow leaves the body at 35, whatever the blow's size.
        body.setHealth(before - BUG_HP);
        if (body.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SQUID_INK, body.getX(), body.getY(0.6), body.getZ(),
                    16, 0.3, 0.5, 0.3, 0.06);
        }
        return true;
    }

    /**
     * LOWEST priority applies the cap after other handlers have set the damage. Example: 35
     * becomes 20, while a 35-point explosion passes untouched.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent.Pre event) {
        LivingEntity body = event.getEntity();
        if (body.level().isClientSide() || !active(body) || wide(event.getSource())) return;
        if (event.getNewDamage() > BUG_HP) event.setNewDamage(BUG_HP);   // one bug's worth, at most
        if (body.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SQUID_INK, body.getX(), body.getY(0.6), body.getZ(),
                    8, 0.3, 0.4, 0.3, 0.05);
        }
    }

    // ---- you cannot mend the hive by hand: heals are swallowed ----
    // Only the swarm rebreeding below writes hp while the skill is toggled on (the breeding flag).
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        // Client-side heals and bodies with the skill off are left alone; only the breeding flag
        // lets a heal through.
        if (breeding || event.getEntity().level().isClientSide() || !active(event.getEntity())) return;
        event.setCanceled(true);
    }

    // ---- rebreeding + the live bug-count readout ----
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Particles and the rest run every 5th tick, server side only.
        if (!(player.level() instanceof ServerLevel level) || player.tickCount % 5 != 0) return;
        if (!active(player)) return;

        level.sendParticles(SPECK,
                player.getX(), player.getY(0.5), player.getZ(), 6, 0.35, 0.6, 0.35, 0.0);

        // This test runs only on ticks that are multiples of 5. A BREED_TICKS that is not a
        // multiple of 5 would stretch the interval to their least common multiple (42 would become
        // 210).
        if (player.tickCount % BREED_TICKS != 0) return;

        // A partial bug counts as a whole one. Example: 45 of 60 HP gives ceil(2.25) = 3 bugs of
        // 3.
        int bugs = (int) Math.ceil(player.getHealth() / BUG_HP);
        int max = (int) Math.ceil(player.getMaxHealth() / BUG_HP);
        // The cheaper health and food checks come first, so energy is consulted only for a body
        // that would actually breed.
        if (player.getHealth() < player.getMaxHealth()                            // a body on the mend only
                && player.getFoodData().getFoodLevel() > 6                        // the hive eats along
                && !EnergyHelper.isOutOfEnergy(player, 0, BREED_MP)) {
            // This is one static flag for every body, raised only around the single heal call
            // below; finally clears it even if heal throws.
            breeding = true;                                                      // the swarm's own writes
            try {
                // The heal is clamped to the missing health. Example: at 55 of 60 it heals 5, not
                // 20.
                player.heal(Math.min(BUG_HP, player.getMaxHealth() - player.getHealth()));
            } finally {
                breeding = false;
            }
            player.causeFoodExhaustion(3.0F);
            level.sendParticles(ParticleTypes.SQUID_INK,
                    player.getX(), player.getY(0.5), player.getZ(), 6, 0.3, 0.5, 0.3, 0.02);
            // Recount after the heal so the readout shows the new bug.
            bugs = (int) Math.ceil(player.getHealth() / BUG_HP);
        }
        // The count is shown every BREED_TICKS, whether or not a bug was bred.
        MagecraftHelper.actionBar(player, Component.translatable(
                "fate_tensura_addon.swarm_body.count", bugs, max).withStyle(ChatFormatting.DARK_GREEN));
    }
}
