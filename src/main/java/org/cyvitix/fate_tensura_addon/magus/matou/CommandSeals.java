package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.CommandSealsPayload;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;

/**
 * Command Seals: up to {@link #MAX} regular seals plus any number of superior
 * seals.
 *
 * The ledger lives in the player's persisted data. Everything here is
 * authoritative on the server; the client view is fed by
 * {@link CommandSealsPayload}.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class CommandSeals {
    /** Cap on regular seals; superior seals are not capped. */
    public static final int MAX = 3;

    /**
     * Both keys live inside the player's "PlayerPersisted" compound.
     */
    private static final String SEALS = "fate_command_seals";
    private static final String SUPERIOR = "fate_superior_seals";

    private CommandSeals() {}

    private static CompoundTag persisted(Player player) {
        // getCompound returns a detached empty tag when the key is missing, which is why set()
        // puts the tag back.
        return player.getPersistentData().getCompound("PlayerPersisted");
    }

    public static int seals(Player player) {
        return persisted(player).getInt(SEALS);
    }

    public static int superior(Player player) {
        return persisted(player).getInt(SUPERIOR);
    }

    public static int total(Player player) {
        return seals(player) + superior(player);
    }

    private static void set(Player player, int seals, int superior) {
        CompoundTag root = persisted(player);
        // Regular seals are clamped to 0..MAX and superior seals to at least 0, so set(p, 5, -1)
        // stores 3 and 0.
        root.putInt(SEALS, Math.max(0, Math.min(MAX, seals)));
        root.putInt(SUPERIOR, Math.max(0, superior));
        player.getPersistentData().put("PlayerPersisted", root);
        // The skill is granted once any seal is held; nothing here ever removes it.
        if (total(player) > 0) grantSkill(player);
        // Every change is pushed to the client right away.
        sync(player);
    }

    /** Adds a seal; regular seals stop at the cap. Returns false when nothing fits. */
    public static boolean add(Player player, boolean superior) {
        // Superior seals always fit; only regular ones hit the cap.
        if (!superior && seals(player) >= MAX) return false;
        set(player, seals(player) + (superior ? 0 : 1), superior(player) + (superior ? 1 : 0));
        return true;
    }

    /** Spend one seal — non-superior first. */
    public static boolean spend(Player player) {
        if (seals(player) > 0) {
            set(player, seals(player) - 1, superior(player));
            return true;
        }
        if (superior(player) > 0) {
            set(player, 0, superior(player) - 1);
            return true;
        }
        return false;
    }

    /** Grants the Command Seals skill if the player doesn't have it yet. */
    private static void grantSkill(Player player) {
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        if (skills.getSkill(MagecraftSkills.COMMAND_SEALS.get()).isEmpty()) {
            skills.learnSkill(MagecraftSkills.COMMAND_SEALS.get());
        }
    }

    /** Mirror the ledger to the client: self, and anyone tracking the player. */
    public static void sync(Player player) {
        // Does nothing on the client; only the server sends.
        if (!(player instanceof ServerPlayer server)) return;
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(server,
                new CommandSealsPayload(player.getId(), seals(player), superior(player)));
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof Player tracked && event.getEntity() instanceof ServerPlayer to) {
            // Players with no seals send nothing to new trackers.
            if (total(tracked) > 0) {
                PacketDistributor.sendToPlayer(to,
                        new CommandSealsPayload(tracked.getId(), seals(tracked), superior(tracked)));
            }
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login, respawn and dimension change each resend the ledger.
        sync(event.getEntity());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        sync(event.getEntity());
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        sync(event.getEntity());
    }
}
