/*
 * Tracks which Barghest form a living entity is in (none, lord, hound or black dog) and an
 * optional expiry tick, keeping it in the entity's persistent NBT on the server and mirroring it
 * on clients in a map keyed by entity id. Every change goes through set, which writes the tag and
 * at once sends a Form packet that clients apply through accept. The event handlers resend the
 * form on login, respawn, dimension change and start of tracking, and clear it when a player is
 * cloned after death, while trait lets an active form force trait checks.
 */
package org.cyvitix.fate_tensura_addon.barghest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.BarghestPayloads;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;

@EventBusSubscriber(modid = "fate_tensura_addon")
public final class BarghestForm {

    public static final int NONE = 0;
    public static final int LORD = 1;
    public static final int HOUND = 2;
    public static final int BLACK_DOG = 3;

    private static final String KEY = "fate_bg_form";
    private static final String UNTIL = "fate_bg_form_until";

    /**
     * Client-side mirror keyed by entity id, holding only non-NONE forms, so a missing entry reads
     * as NONE.
     */
    public static final Map<Integer, Integer> CLIENT = new ConcurrentHashMap<>();

    private BarghestForm() {
    }


    /**
     * Players keep the data in the "PlayerPersisted" sub-compound; when it is absent getCompound
     * hands back a fresh tag that is not attached to the entity, which is why save has to put it
     * back.
     */
    private static CompoundTag data(LivingEntity entity) {
        return entity instanceof Player
                ? entity.getPersistentData().getCompound("PlayerPersisted")
                : entity.getPersistentData();
    }

    /**
     * For non-players data returns the persistent tag itself, so edits already land there and
     * nothing needs writing back.
     */
    private static void save(LivingEntity entity, CompoundTag tag) {
        if (entity instanceof Player) {
            entity.getPersistentData().put("PlayerPersisted", tag);
        }
    }


    /**
     * On the server a missing key reads as 0, which is NONE.
     */
    public static int of(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            return CLIENT.getOrDefault(entity.getId(), NONE);
        }
        return data(entity).getInt(KEY);
    }

    /**
     * 0 when absent; BarghestLord.tick treats 0 as a form with no expiry.
     */
    public static long until(LivingEntity entity) {
        return data(entity).getLong(UNTIL);
    }

    public static boolean hornGone(LivingEntity entity) {
        return of(entity) != NONE;
    }

    /**
     * Clearing removes both keys instead of storing zeros; an untilTick of 0 makes the form last
     * until something else changes it.
     */
    public static void set(LivingEntity entity, int form, long untilTick) {
        CompoundTag tag = data(entity);
        if (form == NONE) {
            tag.remove(KEY);
            tag.remove(UNTIL);
        } else {
            tag.putInt(KEY, form);
            tag.putLong(UNTIL, untilTick);
        }
        save(entity, tag);
        sync(entity);
    }

    /**
     * Hound is untimed, and entering it frees every subordinate through release.
     */
    public static void becomeHound(LivingEntity entity) {
        set(entity, HOUND, 0L);
        if (entity.level() instanceof ServerLevel sl) {
            BarghestLord.release(sl, entity);
        }
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.barghest.hound")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), false);
        }
    }

    /**
     * Only an entity with no form becomes lord, so a broken horn never downgrades a hound or black
     * dog. The direct tick call applies stats at once instead of at the next 20-tick slot, and one
     * black dog is spawned as the start of the pack.
     */
    public static void hornBroken(LivingEntity entity) {
        if (of(entity) != NONE) {
            return;
        }
        set(entity, LORD, 0L);
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.barghest.horn_broken")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), false);
        }
        entity.level().playSound(null, entity.blockPosition(), SoundEvents.WOLF_GROWL,
                SoundSource.PLAYERS, 2.0f, 0.5f);
        BarghestLord.tick(entity);
        if (entity.level() instanceof ServerLevel sl) {
            BarghestLord.pack(sl, entity, 1);
        }
    }

    /**
     * NONE is sent too, so clients drop their entry; a player also receives its own form, since
     * being tracked by others does not reach its own client.
     */
    public static void sync(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            return;
        }
        var packet = new BarghestPayloads.Form(entity.getId(), of(entity));
        if (entity instanceof ServerPlayer) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, packet);
        } else {
            PacketDistributor.sendToPlayersTrackingEntity(entity, packet);
        }
    }

    public static void accept(BarghestPayloads.Form packet) {
        if (packet.form() == NONE) {
            CLIENT.remove(packet.entityId());
        } else {
            CLIENT.put(packet.entityId(), packet.form());
        }
    }

    /**
     * null means "no override"; TRUE or FALSE forces the trait. For example HUMAN gives FALSE in
     * hound form but null as lord.
     */
    @Nullable
    public static Boolean trait(LivingEntity entity, FateTrait trait) {
        int form = of(entity);
        if (form == NONE) {
            return null;
        }
        return switch (trait) {
            case BEAST, GIANT -> Boolean.TRUE;
            case KNIGHT, ROUND_TABLE_KNIGHT -> Boolean.FALSE;
            case HUMAN -> form == HOUND ? Boolean.FALSE : null;
            case FAIRY_KNIGHT -> form == HOUND ? Boolean.FALSE : null;
            case DIVINE_BEAST, THREAT_TO_HUMANITY -> form == HOUND ? Boolean.TRUE : null;
            default -> null;
        };
    }


    /**
     * Only death clones reset the form; other clones keep it.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (!event.isWasDeath()) {
            return;
        }
        set(event.getEntity(), NONE, 0L);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        sync(event.getEntity());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        sync(event.getEntity());
        BarghestLord.tick(event.getEntity());
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        sync(event.getEntity());
    }

    /**
     * Only active forms are sent, because a viewer with no entry already reads NONE.
     */
    @SubscribeEvent
    public static void onTrack(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof LivingEntity living && of(living) != NONE
                && event.getEntity() instanceof ServerPlayer viewer) {
            PacketDistributor.sendToPlayer(viewer,
                    new BarghestPayloads.Form(living.getId(), of(living)));
        }
    }
}
