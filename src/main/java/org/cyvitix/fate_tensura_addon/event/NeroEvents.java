package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.ItemConstructionOddSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.NumberOfTheBeastSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.SevenCrownsOfTheBeastSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.nero.NeroTheaterSkill;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.territory.NeroTheaters;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/** Event handlers for the Nero skills and theaters. */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class NeroEvents {

    /** Migraine roll interval in ticks, and its chance in percent. */
    public static final int MIGRAINE_TICKS = 600;
    /**
     * A roll every 600 ticks at 8% gives on average one migraine per 7500 ticks.
     */
    public static final int MIGRAINE_PERCENT = 8;

    /**
     * The same id is used on armour and toughness, so pierce replaces an earlier pierce instead of
     * stacking with it.
     */
    private static final ResourceLocation PIERCE_ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "seven_crown_pierce");

    /**
     * Targets that currently have the defence-pierce modifier. Tracked so the temporary armour reduction
     * can be lifted again.
     */
    private static final java.util.Set<LivingEntity> PIERCED = new java.util.HashSet<>();

    private NeroEvents() {}

    /** Apply (or refresh) a temporary defence reduction of {@code fraction} to the target. */
    public static void pierce(LivingEntity target, double fraction) {
        for (var stat : java.util.List.of(
                net.minecraft.world.entity.ai.attributes.Attributes.ARMOR,
                net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS)) {
            var attribute = target.getAttribute(stat);
            if (attribute != null) {
                // The stat is multiplied by (1 - fraction); a fraction of 0.07 turns 20 armour
                // into 18.6.
                attribute.addOrUpdateTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        PIERCE_ID, -fraction,
                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
        // PIERCED is shared across all levels; each level tick lifts only the entries in its own
        // level.
        PIERCED.add(target);
    }

    /** Strip the temporary defence reduction. */
    private static void unpierce(LivingEntity target) {
        for (var stat : java.util.List.of(
                net.minecraft.world.entity.ai.attributes.Attributes.ARMOR,
                net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS)) {
            var attribute = target.getAttribute(stat);
            if (attribute != null) {
                attribute.removeModifier(PIERCE_ID);
            }
        }
        PIERCED.remove(target);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        var player = event.getEntity();
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        NeroTheaterSkill.tickChannels(player, level);
        NumberOfTheBeastSkill.tick(player, level);

        // Number of the Beast: particles around the player while the effect is active.
        if (player.tickCount % 10 == 0 && player.hasEffect(AllEffects.NUMBER_OF_THE_BEAST)) {
            level.sendParticles(AllParticles.BEAST_SIX.get(), player.getX(),
                    player.getY() + 0.8, player.getZ(), 1, 0.5, 0.6, 0.5, 0.0);
        }

        // Migraine: an occasional roll for nausea, unless the player has the Nero Avalon gift.
        if (player.tickCount % MIGRAINE_TICKS == 0
                && player.getRandom().nextInt(100) < MIGRAINE_PERCENT
                && SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.MIGRAINE.get()).isPresent()
                && !org.cyvitix.fate_tensura_addon.altriacaster.AvalonGifts.has(player, "nero")) {
            // Nausea for 120 ticks at amplifier 0.
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 0));
        }
    }

    /** Lifts leftover crown pierces and ticks the theaters of the level. */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Crown pierces last at most until the next level tick.
        if (!PIERCED.isEmpty()) {
            // The set is copied because unpierce removes entries from it while the stream runs.
            new java.util.ArrayList<>(PIERCED).stream()
                    .filter(e -> e.level() == level).forEach(NeroEvents::unpierce);
        }
        // Theaters are only ticked when the level has any.
        NeroTheaters data = NeroTheaters.get(level);
        if (!data.theaters().isEmpty()) {
            data.tick(level);
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        var target = event.getEntity();
        // With no living attacker, only the target-side Number of the Beast reduction below
        // applies.
        var attacker = event.getSource().getEntity() instanceof net.minecraft.world.entity.LivingEntity living
                ? living : null;

        if (attacker != null) {
            // Flower of Earth: flat extra damage per effect level.
            var flower = attacker.getEffect(AllEffects.FLOWER_OF_EARTH);
            if (flower != null) {
                // Amplifier 0 adds 1 damage, and amplifier 2 adds 3.
                event.setAmount(event.getAmount() + flower.getAmplifier() + 1);
            }
            // Slayer: bonus against dragons and Romans.
            double slayer = SevenCrownsOfTheBeastSkill.slayer(attacker);
            if (slayer > 0 && (FateTraits.has(target, FateTrait.DRAGON)
                    || FateTraits.has(target, FateTrait.ROMAN))) {
                // Modifiers stack in order: 10 damage with Flower amplifier 0 gives 11, slayer 0.5
                // makes 16.5, and a crit makes 33.
                event.setAmount((float) (event.getAmount() * (1 + slayer)));
            }
            // Critical strike: chance-based double damage.
            double crit = SevenCrownsOfTheBeastSkill.crit(attacker);
            var beast = attacker.getEffect(AllEffects.NUMBER_OF_THE_BEAST);
            if (beast != null) {
                // crit is in percent; each Number of the Beast level adds 6 points, and 100 or
                // more always crits.
                crit += (beast.getAmplifier() + 1) * 6.0;
            }
            if (crit > 0 && attacker.getRandom().nextDouble() * 100 < crit) {
                event.setAmount(event.getAmount() * 2.0F);
            }
            // Seven Crowns: a temporary defence pierce on the target.
            double pierce = SevenCrownsOfTheBeastSkill.pierce(attacker);
            if (SkillAPI.getSkillsFrom(attacker)
                    .getSkill(PersonalFateSkill.SEVEN_CROWN.get()).isPresent()) {
                // Holders of Seven Crown always pierce at least this much.
                pierce = Math.max(pierce, 0.07);
            }
            if (pierce > 0) {
                // Incoming damage comes before armour is applied, so the pierce lowers armour for
                // this hit; onDamage lifts it again after armour is counted.
                pierce(target, pierce);
            }
            // Authority of the Beast: humans and Servants deal 20% less damage to the holder.
            if ((FateTraits.has(attacker, FateTrait.HUMAN) || FateTraits.has(attacker, FateTrait.SERVANT))
                    && SkillAPI.getSkillsFrom(target)
                            .getSkill(PersonalFateSkill.AUTHORITY_OF_THE_BEAST.get()).isPresent()) {
                // For example, 10 damage becomes 8.
                event.setAmount((float) (event.getAmount() * 0.8));
            }
        }

        // Number of the Beast: the holder takes reduced damage.
        var beast = target.getEffect(AllEffects.NUMBER_OF_THE_BEAST);
        if (beast != null) {
            // Each level removes 6%: amplifier 1 turns 10 damage into 8.8.
            event.setAmount((float) (event.getAmount()
                    * (1 - (beast.getAmplifier() + 1) * 6.0 / 100.0)));
        }
    }

    /** Seven Crowns of the Beast: bonus to received healing. */
    @SubscribeEvent
    public static void onHeal(net.neoforged.neoforge.event.entity.living.LivingHealEvent event) {
        double bonus = org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero
                .SevenCrownsOfTheBeastSkill.healing(event.getEntity());
        if (bonus > 0) {
            // A bonus of 0.25 turns a heal of 4 into 5.
            event.setAmount((float) (event.getAmount() * (1.0 + bonus)));
        }
    }

    /** Crown pierce is lifted once the target takes damage. */
    @SubscribeEvent
    public static void onDamage(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre event) {
        // LivingDamageEvent.Pre fires after armour reduction, so the pierce has done its work for
        // this hit.
        if (PIERCED.contains(event.getEntity())) {
            unpierce(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onCrafted(PlayerEvent.ItemCraftedEvent event) {
        ItemConstructionOddSkill.onCrafted(event.getEntity(), event.getCrafting());
    }

    /** Protected theater blocks cannot be broken; breakable ones are broken through the theater. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        NeroTheaters data = NeroTheaters.get(level);
        // The protected check comes first; a protected block is never treated as breakable.
        if (data.isProtected(event.getPos())) {
            event.setCanceled(true);
            return;
        }
        NeroTheaters.Theater breakable = data.breakableAt(event.getPos());
        if (breakable != null) {
            // The vanilla break is cancelled and the theater breaks the block itself.
            event.setCanceled(true);
            data.breakBlock(level, breakable, event.getPos());
        }
    }

    /** Explosions leave protected theater blocks alone and break breakable ones through the theater. */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        NeroTheaters data = NeroTheaters.get(level);
        // Levels without theaters leave the explosion untouched.
        if (data.theaters().isEmpty()) {
            return;
        }
        // Removing a position from the affected list keeps the explosion from destroying that
        // block.
        event.getAffectedBlocks().removeIf(data::isProtected);
        event.getAffectedBlocks().removeIf(pos -> {
            NeroTheaters.Theater t = data.breakableAt(pos);
            if (t == null) {
                return false;
            }
            // A breakable block is broken by the theater and then removed, so the explosion does
            // not break it a second time.
            data.breakBlock(level, t, pos);
            return true;
        });
    }
}
