/*
 * Drains spiritual health from living entities around a player, kills those whose spiritual health
 * runs out, and keeps on each online owner a bounded log of named subordinates that died. pulse
 * tags every entity it hits with the caster's UUID and an expiry tick, which salvationOf reads
 * back later. onDeath runs at the lowest priority, builds an entry holding a saved soul, a display
 * name and an EP value, and appends it to the owner's persistent list. When that list grows past
 * MAX_FALLEN, the oldest entries are dropped. soulsFor and mpFor derive numbers from an entry's
 * EP, and fallen and setFallen let other code read or replace the list.
 */
package org.cyvitix.fate_tensura_addon.magus.magic;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.jetbrains.annotations.Nullable;

/**
 * 天の杯: 周囲の生き物の魂を削り、名のある従属者の死を主のもとへ記録する。
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class CupOfHeaven {

    /**
     * Persistent-data keys for the caster's UUID and the game tick until which that tag counts;
     * pulse writes both and salvationOf reads them.
     */
    private static final String BY = "fate_salvation_by";
    private static final String UNTIL = "fate_salvation_until";

    /**
     * Key of the owner's list of fallen-subordinate entries, each a compound tag with soul, name
     * and ep.
     */
    private static final String FALLEN = "fate_fallen";

    /** 効果範囲(半径/格納数) */
    public static final double RADIUS = 16.0;
    /**
     * onDeath trims the list from its front down to this many entries, so only the newest 16 are
     * kept.
     */
    public static final int MAX_FALLEN = 16;

    private CupOfHeaven() {
    }

    /** 期限内であれば、直近にこの者へ心臓を向けた者のUUID */
    @Nullable
    public static UUID salvationOf(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        // The tag counts while game time has not passed UNTIL. pulse sets UNTIL to now + 60, so a
        // hit at tick 1000 is reported through tick 1060 inclusive.
        if (!data.hasUUID(BY) || data.getLong(UNTIL) < entity.level().getGameTime()) {
            return null;
        }
        return data.getUUID(BY);
    }

    /** 心臓の対象から外れる者か */
    private static boolean spared(LivingEntity e, ServerPlayer magicien) {
        // Skips the caster, dead entities, entities that HeavensFeel.soulOfMagicien accepts, and
        // players in creative or spectator mode.
        if (e == magicien || !e.isAlive() || HeavensFeel.soulOfMagicien(e)) {
            return true;
        }
        return e instanceof Player p && (p.isCreative() || p.isSpectator());
    }

    /** 周囲の生き物から魂を削り、尽きた者を魂の散逸で倒す。 */
    public static void pulse(ServerPlayer player, boolean mastered) {
        ServerLevel level = player.serverLevel();
        // The caster's EP is read once per pulse and compared against each target below.
        double myEp = TensuraStorages.getExistenceFrom(player).getEP();
        // The inflated box is a cube; the squared-distance filter trims it to a sphere of radius
        // 16.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(RADIUS),
                e -> e.distanceToSqr(player) <= RADIUS * RADIUS)) {
            if (spared(e, player)) {
                continue;
            }

            IExistence its = TensuraStorages.getExistenceFrom(e);
            // Example: an unwounded max SHP of 10,000 gives 10,000 × 0.04 + 100 = 500, or 750 when
            // mastered; a target with more EP than the caster takes half of that, 375.
            double drain = (HeavensFeel.unwoundedMaxShp(e) * 0.04 + 100.0)
                    * (mastered ? 1.5 : 1.0);
            if (its.getEP() > myEp) {
                drain *= 0.5;
            }

            // The mark is written before any kill, so it is already set while die runs below.
            e.getPersistentData().putUUID(BY, player.getUUID());
            e.getPersistentData().putLong(UNTIL, level.getGameTime() + 60);

            double left = its.getSpiritualHealth() - drain;
            level.sendParticles(ParticleTypes.SOUL,
                    e.getX(), e.getY() + e.getBbHeight() * 0.6, e.getZ(),
                    3, 0.2, 0.3, 0.2, 0.02);
            // Only a strictly positive remainder survives; exactly zero falls through to the kill.
            if (left > 0) {
                its.setSpiritualHealth(left);
                its.markDirty();
                continue;
            }

            its.setSpiritualHealth(0);
            its.markDirty();
            DamageSource source = TensuraDamageTypes.getEntityDamageSource(
                    level, TensuraDamageTypes.SOUL_SCATTER, player);
            // Recording the full current health under the soul-scatter source, with the caster as
            // attacker, leaves that source in the combat tracker as the damage that killed the
            // entity.
            e.getCombatTracker().recordDamage(source, e.getHealth());
            e.setHealth(0);
            e.die(source);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // LOWEST priority plus the isCanceled check means a death that another handler cancelled
        // is not logged; players and client-side deaths are ignored.
        if (event.isCanceled() || dead instanceof Player || !(dead.level() instanceof ServerLevel level)) {
            return;
        }

        IExistence existence = TensuraStorages.getExistenceFrom(dead);
        String name = existence.getName();
        // Only existences with a non-empty name are logged.
        if (name == null || name.isEmpty()) {
            return;
        }

        // The subordinate owner takes precedence, with the permanent owner as fallback; the owner
        // must also be online, since the entry is stored on the player object.
        UUID owner = SubordinateHelper.getSubordinateOwnerUUID(dead);
        if (owner == null) {
            owner = existence.getPermanentOwner();
        }
        if (owner == null) {
            return;
        }
        ServerPlayer master = level.getServer().getPlayerList().getPlayer(owner);
        if (master == null) {
            return;
        }

        // Type 10 asks for compound tags; an absent key yields an empty list, which is why the
        // list is put back afterwards.
        ListTag list = master.getPersistentData().getList(FALLEN, 10);
        CompoundTag entry = new CompoundTag();
        entry.put("soul", SoulPreservation.saveSoul(dead));
        entry.putString("name", dead.getName().getString());
        entry.putDouble("ep", existence.getEP());
        list.add(entry);
        // The oldest entries sit at index 0, so with 16 stored, a 17th death removes the first
        // one.
        while (list.size() > MAX_FALLEN) {
            list.remove(0);
        }
        master.getPersistentData().put(FALLEN, list);

        if (HeavensFeel.isMagicien(master)) {
            master.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.cup_of_heaven.fallen",
                    dead.getName(), soulsFor(entry), String.format("%,.0f", mpFor(entry)))
                    .withStyle(ChatFormatting.DARK_PURPLE), false);
        }
    }

    public static ListTag fallen(Player player) {
        return player.getPersistentData().getList(FALLEN, 10);
    }

    public static void setFallen(Player player, ListTag list) {
        player.getPersistentData().put(FALLEN, list);
    }

    /** EPに応じた魂の数(最大20)。 */
    public static int soulsFor(CompoundTag entry) {
        // Example: EP 120,000 gives 1 + 2 = 3 souls; any EP under 50,000 gives 1; EP 950,000 or
        // more reaches the cap of 20.
        return Math.min(20, 1 + (int) (entry.getDouble("ep") / 50_000));
    }

    /** EPに応じたMP量。 */
    public static double mpFor(CompoundTag entry) {
        // Example: EP 120,000 gives 50,000 + 240,000 = 290,000 MP.
        return 50_000 + entry.getDouble("ep") * 2;
    }
}
