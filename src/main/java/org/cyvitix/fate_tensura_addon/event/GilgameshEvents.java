package org.cyvitix.fate_tensura_addon.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.gate.Treasury;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Live rules for {@link org.cyvitix.fate_tensura_addon.race.servant.gilgamesh.GilgameshRace} —
 * the things that cannot be expressed as a passive toggle.
 *
 * <p>The aura ({@link #AURA_RANGE}): the allies and subordinates of the kings within it
 * strike critically more often ({@link #critChance}).
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class GilgameshEvents {

    /** How far from an attacker a king's aura is looked for. */
    public static final double AURA_RANGE = 32.0;
    /** Damage multiplier of an aura-forced critical. */
    public static final float CRIT_MULTIPLIER = 1.5F;

    private GilgameshEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Server only, once a second, and only for a Gilgamesh.
        if (!(player.level() instanceof ServerLevel) || player.tickCount % 20 != 0
                || !org.cyvitix.fate_tensura_addon.race.servant.gilgamesh.GilgameshRace.isGilgamesh(player)) return;
        // Once a second: skill upgrades, Sha Naqba Imuru, the starting treasury and the Collector.
        org.cyvitix.fate_tensura_addon.race.servant.gilgamesh.GilgameshRace.upgradeSkills(player);
        org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh.ShaNaqbaImuruSkill.keep(player);
        seedTreasury(player);
        collector(player);
    }

    /** Ticks the Levitation Treasure for every player. */
    @SubscribeEvent
    public static void onAnyPlayerTick(PlayerTickEvent.Post event) {
        // Unlike onPlayerTick, this has no side, interval or race check, so the treasure ticks
        // every tick for every player.
        org.cyvitix.fate_tensura_addon.item.gilgamesh.LevitationTreasureItem.tick(event.getEntity());
    }

    /** A Gilgamesh gets the standard kit in the treasury — granted once, from stage 3. */
    private static void seedTreasury(Player player) {
        org.cyvitix.fate_tensura_addon.race.servant.gilgamesh.GilgameshRace race =
                org.cyvitix.fate_tensura_addon.race.servant.gilgamesh.GilgameshRace.of(player);
        // Seeding is one-shot: below stage 3, or once seeded, nothing is added.
        if (race == null || race.stage() < 3
                || org.cyvitix.fate_tensura_addon.gate.Treasury.seeded(player)) return;
        java.util.List.of(
                org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks.GOLDEN_ARMOR_HELMET,
                org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks.GOLDEN_ARMOR_CHESTPLATE,
                org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks.GOLDEN_ARMOR_LEGGINGS,
                org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks.GOLDEN_ARMOR_BOOTS,
                org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks.ENKIDU_CHAINS,
                org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks.EA,
                org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks.RETRIEVAL_TREASURE,
                org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks.LEVITATION_TREASURE)
                .forEach(t -> org.cyvitix.fate_tensura_addon.gate.Treasury.add(player,
                        new net.minecraft.world.item.ItemStack(t.get())));
        // Marked after all eight items are added; without the mark the kit would be re-added every
        // second.
        org.cyvitix.fate_tensura_addon.gate.Treasury.markSeeded(player);
        player.displayClientMessage(net.minecraft.network.chat.Component
                .translatable("fate_tensura_addon.treasury.seeded")
                .withStyle(net.minecraft.ChatFormatting.GOLD), false);
    }

    /** The Collector — permanent Attack Damage and Max Health per relic owned (2% / 1% of base
     *  each, capped at 50 relics), re-read on the slow tick. */
    public static final net.minecraft.resources.ResourceLocation COLLECTOR =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "collector");
    /**
     * With ADD_MULTIPLIED_BASE, 10 relics give +20% base attack and +10% base health; the 50 cap
     * tops out at +100% and +50%.
     */
    public static final double COLLECTOR_ATTACK = 0.02;
    public static final double COLLECTOR_HEALTH = 0.01;
    public static final int COLLECTOR_CAP = 50;

    private static void collector(Player player) {
        // Without the Collector skill the count is 0, which strips any existing modifier.
        int relics = org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gilgamesh.GilgameshPassiveSkill
                .has(player, org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill.COLLECTOR.get())
                ? Math.min(COLLECTOR_CAP, org.cyvitix.fate_tensura_addon.gate.Treasury.relicsOwned(player)) : 0;
        modifier(player, Attributes.ATTACK_DAMAGE, relics * COLLECTOR_ATTACK);
        modifier(player, Attributes.MAX_HEALTH, relics * COLLECTOR_HEALTH);
    }

    private static void modifier(Player player, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr, double amount) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) return;
        net.minecraft.world.entity.ai.attributes.AttributeModifier current = inst.getModifier(COLLECTOR);
        // An unchanged amount is left alone, so the permanent modifier is not removed and re-added
        // every second. The tolerance absorbs floating-point drift.
        if (current != null && Math.abs(current.amount() - amount) < 1.0E-6) return;
        // Removed before adding because the id must be unique on the attribute. An amount of 0
        // only removes.
        if (current != null) inst.removeModifier(COLLECTOR);
        if (amount > 0) inst.addPermanentModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                COLLECTOR, amount, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    /** The aura: the crit chance {@code attacker} gets from a king in range (itself, an ally or
     *  a subordinate's king), 0 otherwise. Whichever of {@code KINGS_RETURN} /
     *  {@code THE_ONE_WHO_SAW_IT_ALL} grants more wins — they never stack. */
    public static double critChance(LivingEntity attacker) {
        if (!(attacker.level() instanceof ServerLevel level)) return 0.0;
        double best = 0.0;
        for (LivingEntity king : level.getEntitiesOfClass(LivingEntity.class,
                attacker.getBoundingBox().inflate(AURA_RANGE), LivingEntity::isAlive)) {
            double chance = Math.max(chance(king, PersonalFateSkill.KINGS_RETURN.get()),
                    chance(king, PersonalFateSkill.THE_ONE_WHO_SAW_IT_ALL.get()));
            // Kings that cannot beat the current best are skipped before the alliance checks. A
            // tie keeps the earlier king.
            if (chance <= best) continue;
            // Alliance is tested both ways, plus the subordinate link.
            if (king == attacker || attacker.isAlliedTo(king) || king.isAlliedTo(attacker)
                    || io.github.manasmods.tensura.util.SubordinateHelper.isAlly(king, attacker)) {
                best = chance;
            }
        }
        return best;
    }

    private static double chance(LivingEntity king, io.github.manasmods.manascore.skill.api.ManasSkill skill) {
        return org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gilgamesh.GilgameshPassiveSkill.has(king, skill)
                && skill instanceof org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gilgamesh.GilgameshPassiveSkill p
                ? p.critChance() : 0.0;
    }

    // ---- Uruk territories ----

    @SubscribeEvent
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        // Runs every server tick, not throttled.
        org.cyvitix.fate_tensura_addon.territory.UrukTerritories.tick(event.getServer());
    }

    /** A dying player's own treasures go back into the treasury instead of dropping. */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Each owned treasure is copied into the treasury and removed from the drop list, so it
        // never spawns in the world.
        event.getDrops().removeIf(drop -> {
            ItemStack stack = drop.getItem();
            if (!Treasury.belongsTo(stack, player)) return false;
            Treasury.add(player, stack.copy());
            return true;
        });
    }

    /** A king's claimed chunk can only be broken by that king; outside it, a wall can only be
     *  broken by the owner of the territory it belongs to. Creative players are exempt. */
    @SubscribeEvent
    public static void onBreak(net.neoforged.neoforge.event.level.BlockEvent.BreakEvent event) {
        // Creative players bypass every rule here.
        if (!(event.getLevel() instanceof ServerLevel level) || event.getPlayer().isCreative()) return;
        org.cyvitix.fate_tensura_addon.territory.UrukTerritories data =
                org.cyvitix.fate_tensura_addon.territory.UrukTerritories.get(level.getServer());
        java.util.UUID owner = org.cyvitix.fate_tensura_addon.territory.ChunkClaims.get(level)
                .getOwner(level.dimension(), new net.minecraft.world.level.ChunkPos(event.getPos()));
        // Unclaimed chunks and claims by a non-king fall through to the wall check.
        if (owner == null || !data.isKing(owner)) {
            // Outside a king's claim only a wall block is protected, by its territory's owner.
            if (!org.cyvitix.fate_tensura_addon.territory.UrukTerritories.isWall(event.getState())) return;
            org.cyvitix.fate_tensura_addon.territory.UrukTerritories.Territory wall =
                    data.wallAt(level, event.getPos().getX(), event.getPos().getZ());
            // A wall outside any territory has no owner and may be broken.
            owner = wall == null ? null : wall.owner;
        }
        // The owner may always break their own blocks.
        if (owner != null && !owner.equals(event.getPlayer().getUUID())) event.setCanceled(true);
    }

    /** Explosions never take a wall block. */
    @SubscribeEvent
    public static void onExplosion(net.neoforged.neoforge.event.level.ExplosionEvent.Detonate event) {
        event.getAffectedBlocks().removeIf(p ->
                org.cyvitix.fate_tensura_addon.territory.UrukTerritories.isWall(event.getLevel().getBlockState(p)));
    }

    /** Ea in the king's hand: a direct hit on a worthy foe adds a rupture hit past the
     *  i-frames. */
    @SubscribeEvent
    public static void onDamaged(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post event) {
        var source = event.getSource();
        // Only a direct hit by the causing entity counts. The rupture's own damage is excluded, or
        // the hurt call below would trigger another rupture.
        if (!(source.getDirectEntity() instanceof LivingEntity attacker)
                || source.getEntity() != attacker || source.is(
                org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh.EaSkill.RUPTURE)) return;
        LivingEntity target = event.getEntity();
        if (!target.isAlive()
                || !org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh.EaSkill.holdingEa(attacker)
                || !org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gilgamesh.GilgameshPassiveSkill.has(
                        attacker, org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill.EA.get())
                || !org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh.EaSkill.worthy(target)) return;
        float rupture = org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh.EaSkill.ruptureDamage(attacker);
        if (rupture <= 0) return;
        // Clears the invulnerability window left by the hit just taken; otherwise the rupture
        // would be absorbed.
        target.invulnerableTime = 0;
        target.hurt(org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh.EaSkill.rupture(attacker), rupture);
        if (attacker.level() instanceof ServerLevel level) {
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.DAMAGE_INDICATOR,
                    target.getX(), target.getY(0.6), target.getZ(), 6, 0.3, 0.4, 0.3, 0.1);
        }
    }

    /** An aura-forced critical: the attacker's hit lands {@link #CRIT_MULTIPLIER} times harder
     *  and shows as a crit. Never against the attacker's own allies. */
    @SubscribeEvent
    public static void onIncomingDamage(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        // Keyed on the causing entity, so projectiles fired by the attacker can crit too.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)
                || attacker == event.getEntity()) return;
        if (!(attacker.level() instanceof ServerLevel level)) return;
        double chance = critChance(attacker);
        // The chance is a percent, so 25 means about a quarter of hits. Only the attacker's
        // isAlliedTo is checked here.
        if (chance <= 0 || attacker.isAlliedTo(event.getEntity())
                || attacker.getRandom().nextDouble() * 100.0 >= chance) return;
        // For example, 10 damage becomes 15.
        event.setAmount(event.getAmount() * CRIT_MULTIPLIER);
        LivingEntity target = event.getEntity();
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT,
                target.getX(), target.getY(0.6), target.getZ(), 14, 0.3, 0.4, 0.3, 0.3);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.WAX_ON,
                target.getX(), target.getY(0.6), target.getZ(), 6, 0.3, 0.4, 0.3, 0.1);
        level.playSound(null, target.blockPosition(),
                net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_CRIT,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F);
    }

}
