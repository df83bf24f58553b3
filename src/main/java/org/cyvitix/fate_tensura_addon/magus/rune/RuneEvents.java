package org.cyvitix.fate_tensura_addon.magus.rune;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.ability.magic.Magic;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.cyvitix.fate_tensura_addon.magus.Magecraft;

/**
 * Event hooks for rune effects: punishment, ticking of zones, duels, bursts and bolts, damage modifiers,
 * weapon edges, crits, resurrection and teleport seals.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class RuneEvents {
    public static final String RETALIATE = "fate_rune_retaliate";
    public static final String BOND = "fate_rune_bond";
    public static final String VICTORY = "fate_rune_victory";
    public static final String SEAL = "fate_rune_seal";
    public static final String PUNISH = "fate_rune_punish";
    public static final String RESURRECT = "fate_rune_resurrect";
    public static final String CHANCE = "fate_rune_chance";
    public static final String DEFLECT = "fate_rune_deflect";

    private RuneEvents() {}

    /** While Punished, the victim cannot move sideways or rise, and mobs stop pathing. */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof LivingEntity living) || living.level().isClientSide()
                || !living.getPersistentData().contains(PUNISH)) return;
        CompoundTag tag = living.getPersistentData().getCompound(PUNISH);
        // Until is an absolute game time, so the mark is dropped on the first tick at or past it,
        // even when no one strikes the victim.
        if (tag.getLong("Until") <= living.level().getGameTime()) {
            living.getPersistentData().remove(PUNISH); // expired — freedom returns
            return;
        }
        // Runs after the entity's own tick. It zeroes horizontal motion and keeps only downward y,
        // so the victim still falls but cannot jump or be knocked upward.
        living.setDeltaMovement(0, Math.min(0, living.getDeltaMovement().y), 0);
        if (living instanceof Mob mob) mob.getNavigation().stop();
        if (living.tickCount % 10 == 0 && living.level() instanceof ServerLevel sl)
            RuneFx.glyph(sl, living.position().add(0, living.getBbHeight() + 0.4, 0), Rune.PUNISHMENT.ordinal(), RuneFx.PURPLE, 0.6);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        RuneZones.tick(event.getServer());
        RuneDuels.tick(event.getServer());
        RuneBursts.tick(event.getServer());
        RuneBolts.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onStarted(ServerStartedEvent event) {
        RuneZones.load(event.getServer());
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // Static rune state is cleared on stop so it does not carry into the next server in the
        // same process.
        RuneZones.clear();
        RuneDuels.clear();
        RuneBursts.clear();
        RuneBolts.clear();
        RuneElements.clear();
    }

    public static void init() {
        // Casting Tensura magic or a Magecraft art marks a 6 m magic zone at the caster and at the point they look at.
        // Our own rune casts are skipped.
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, keyNumber, mode) -> {
            ManasSkillInstance i = instance.get();
            if (i == null || !(entity.level() instanceof ServerLevel sl)) return EventResult.pass();
            ManasSkill skill = i.getSkill();
            // This is checked first so rune casts never mark zones, even if they also match the
            // types below.
            if (skill instanceof RuneMagecraftSkill) return EventResult.pass(); // ignore our own rune casts
            if (skill instanceof Magic || skill instanceof Magecraft) {
                RuneZones.magicAt(sl, entity.position(), 6);
                RuneZones.magicAt(sl, RuneCasting.lookPoint(entity, 32), 6);
            }
            return EventResult.pass();
        });
    }

    /** An active rune-flag, stored as the gametime it ends. */
    private static boolean active(LivingEntity e, String tag) {
        // A missing flag reads as 0, so it counts as inactive.
        return e.getPersistentData().getLong(tag) > e.level().getGameTime();
    }

    /**
     * Damage modifiers and interceptions from the victory, duel, deflection, punishment and bond runes.
     * Runs at LOW priority.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel sl)) return;
        float amount = event.getAmount();
        DamageSource source = event.getSource();

        // Magic damage marks the ground where it lands.
        Optional<ResourceKey<DamageType>> sk = source.typeHolder().unwrapKey();
        // Any damage type whose path contains elemental, magic or rune counts. A source with no
        // registered key never does.
        if (sk.map(k -> { String p = k.location().getPath(); return p.contains("elemental") || p.contains("magic") || p.contains("rune"); }).orElse(false))
            RuneZones.magicAt(sl, victim.position());

        // A tracked element carrier striking home triggers its strike effect.
        if (source.getDirectEntity() != null && RuneElements.tracked(source.getDirectEntity()))
            RuneElements.struck(sl, source.getDirectEntity(), victim);

        // Deflection — a projectile shot at the warded one is turned aside outright.
        if (active(victim, DEFLECT) && source.getDirectEntity() instanceof Projectile && source.getEntity() != victim) {
            // The cancel returns before punishment and bond, so neither reacts to a deflected
            // projectile.
            event.setCanceled(true);
            return;
        }

        if (source.getEntity() instanceof LivingEntity attacker && attacker != victim) {
            CompoundTag vp = victim.getPersistentData();
            // Victory — the branded enemy takes bonus damage from its marker.
            CompoundTag v = vp.getCompound(VICTORY);
            // The multipliers stack. A branded duellist hit for 10 takes 10 × 1.25 × 1.2 = 15.
            if (v.hasUUID("Owner") && v.getUUID("Owner").equals(attacker.getUUID()) && v.getLong("Until") > sl.getGameTime())
                amount *= 1.25F;
            // A forced duel: the duellists' blows against each other count for more.
            if (RuneDuels.dueling(attacker, victim)) amount *= 1.2F;
        }

        // Punishment — only the marker can wound the punished; anyone else's strike is cancelled and the striker
        // takes magic damage in return.
        CompoundTag pu = victim.getPersistentData().getCompound(PUNISH);
        if (pu.hasUUID("Owner") && pu.getLong("Until") > sl.getGameTime()) {
            // Only a living striker other than the marker is blocked. The marker's blows and
            // damage with no living source fall through to the bond.
            if (source.getEntity() instanceof LivingEntity a && !a.getUUID().equals(pu.getUUID("Owner"))) {
                event.setCanceled(true);
                // While set, any nested strike skips its backlash. onDamaged also returns early,
                // so a backlash never triggers Revenge or an edge.
                if (!STRIKING) {
                    STRIKING = true;
                    try {
                        a.invulnerableTime = 0; // clear the striker's i-frames so the backlash always lands
                        // The strike is cancelled even when the backlash is skipped. The backlash
                        // is Power × 3, so Power 4 deals 12 magic damage.
                        a.hurt(victim.damageSources().magic(), pu.getFloat("Power") * 3.0F);
                    } finally { STRIKING = false; }
                }
                return;
            }
        } else if (!pu.isEmpty()) {
            victim.getPersistentData().remove(PUNISH); // expired — clear it so the next strike is just a strike
        }

        // Bond — a pact of pain: the struck member shares half their wound with the bond's other party.
        CompoundTag bd = victim.getPersistentData().getCompound(BOND);
        // The foe must be loaded in this level, alive and within 64 blocks (squared distance under
        // 4096).
        if (!STRIKING && bd.hasUUID("Foe") && bd.getLong("Until") > sl.getGameTime()
                && sl.getEntity(bd.getUUID("Foe")) instanceof LivingEntity foe && foe.isAlive() && foe.distanceToSqr(victim) < 64 * 64) {
            // This halves the amount after the victory and duel multipliers. A hit of 15 leaves
            // 7.5 on the victim and sends 7.5 to the foe.
            float shared = amount * 0.5F;
            amount -= shared; // the victim keeps only half — the rest is shared with their foe
            STRIKING = true;
            try { foe.hurt(victim.damageSources().magic(), shared); }
            finally { STRIKING = false; }
        }

        // The amount is written back only when a modifier changed it.
        if (amount != event.getAmount()) event.setAmount(amount);
    }

    /** Guards the rune-dealt damage so it can't recurse into another rune reaction. */
    private static boolean STRIKING = false;

    /** After a hit lands: retaliate if the victim carries Revenge, and discharge any edge the attacker holds. */
    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        if (STRIKING || !(event.getEntity().level() instanceof ServerLevel sl)) return;
        LivingEntity victim = event.getEntity();
        // This takes melee-style hits only, where the direct entity is the attacker itself.
        // Self-inflicted and sourceless damage is ignored.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker) || attacker == victim
                || event.getSource().getDirectEntity() != attacker) return; // direct hits only — not projectiles

        // Revenge — hurt the attacker back for 30% of their strike.
        if (active(victim, RETALIATE)) {
            STRIKING = true;
            // This uses the damage after reductions. A landed hit of 10 returns 3 as thorns.
            try { attacker.hurt(victim.damageSources().thorns(victim), event.getNewDamage() * 0.3F); }
            finally { STRIKING = false; }
        }

        // Edge — take one charge off the held weapon, or else off the attacker, and unleash it on the victim.
        CompoundTag volley = null;
        ItemStack mainHand = attacker.getMainHandItem();
        CustomData cd = mainHand.get(DataComponents.CUSTOM_DATA);
        // Custom data is read as a copy. The edited tag only persists because it is written back
        // to the stack.
        if (cd != null && cd.copyTag().contains("fate_rune_edge")) {
            CompoundTag all = cd.copyTag();
            CompoundTag edge = all.getCompound("fate_rune_edge");
            int left = edge.getInt("Charges");
            if (edge.getLong("Until") > sl.getGameTime() && left > 0) {
                // The volley is copied before the decrement, so the spell reads the stored data
                // and not the lowered count.
                volley = edge.copy();
                edge.putInt("Charges", left - 1);
            }
            // A dead edge (expired or out of charges) or a spent last charge is wiped from the
            // weapon. With no volley, the attacker's own edge is tried next.
            if (volley == null || left <= 1) all.remove("fate_rune_edge");
            mainHand.set(DataComponents.CUSTOM_DATA, CustomData.of(all));
        }
        if (volley == null) {
            CompoundTag pd = attacker.getPersistentData();
            // When present, this compound is the one stored in persistent data, so the decrement
            // below persists without a write-back.
            CompoundTag edge = pd.getCompound("fate_rune_edge");
            int left = edge.getInt("Charges");
            if (!edge.isEmpty() && edge.getLong("Until") > sl.getGameTime() && left > 0) {
                volley = edge.copy();
                edge.putInt("Charges", left - 1);
                if (left <= 1) pd.remove("fate_rune_edge");
            }
        }
        if (volley == null) return; // nothing charged
        RuneSpell spell = RuneSpell.load(volley);
        if (spell == null) return;
        STRIKING = true;
        try {
            RuneCasting.Caster caster = new RuneCasting.Caster(attacker, RuneMagecraftSkill.instanceOf(attacker), 0);
            // This only changes the loaded copy. The stored edge keeps its original power.
            if (spell.riders.contains(Interp.Rider.HARDEN)) spell.power *= 1.2F; // harden the edge it looses
            RuneCasting.deliver(sl, caster, spell, victim, 0.35F);
            RuneFx.spark(sl, victim.position().add(0, victim.getBbHeight() / 2, 0), spell);
        } finally { STRIKING = false; }
    }

    /** Chance — a marked player's attacks have a chance to crit. */
    @SubscribeEvent
    public static void onCrit(CriticalHitEvent event) {
        Player player = event.getEntity();
        // This only upgrades hits that were not already crits, with a 30% roll. It raises the
        // multiplier to at least 1.5 and never lowers a higher one.
        if (!event.isCriticalHit() && active(player, CHANCE) && player.getRandom().nextFloat() < 0.3F) {
            event.setCriticalHit(true);
            event.setDamageMultiplier(Math.max(event.getDamageMultiplier(), 1.5F));
        }
    }

    /** Seal — blocks teleports of the sealed one, except the teleport and spreadplayers commands. */
    @SubscribeEvent
    public static void onTeleport(EntityTeleportEvent event) {
        // Teleport and spreadplayers commands still move a sealed entity.
        if (event.getEntity() instanceof LivingEntity living && !(event instanceof EntityTeleportEvent.TeleportCommand)
                && !(event instanceof EntityTeleportEvent.SpreadPlayersCommand) && active(living, SEAL))
            event.setCanceled(true);
    }

    /** Resurrection — consumed to cancel one death, leaving the bearer at 30% health. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity living = event.getEntity();
        // HIGH priority runs this before normal-priority death listeners.
        if (living.level().isClientSide() || !active(living, RESURRECT)) return;
        // The flag is removed before cancelling, so it saves exactly one death.
        living.getPersistentData().remove(RESURRECT);
        event.setCanceled(true);
        // With 20 max health the bearer returns at 6.
        living.setHealth(living.getMaxHealth() * 0.3F);
        if (living.level() instanceof ServerLevel sl) RuneFx.aura(sl, living, Interp.Element.SUN);
        RuneCasting.message(living, "fate_tensura_addon.rune.resurrected");
    }
}
