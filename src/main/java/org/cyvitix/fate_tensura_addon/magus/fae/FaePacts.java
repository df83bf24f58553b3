/*
 * Keeps a player's fae bonds in a "PlayerPersisted" compound of their persistent data: a pledged
 * clan id, a list of gift lineages, and contract entries holding each fae's UUID, kind id and,
 * while she is dismissed, her saved NBT. Gifting and full contracts both pledge the player to the
 * fae's clan first. Gifting then removes the fae through depart, which also frees a unique kind's
 * FaeUniques slot. Contracts come from the naming hook that init registers; dismiss stores a fae
 * and removes her, callAll brings contracted fae back for energy, and onDeath drops a dead fae's
 * entry.
 */
package org.cyvitix.fate_tensura_addon.magus.fae;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = "fate_tensura_addon")
public final class FaePacts {
    private FaePacts() {}

    /**
     * Keys inside the PlayerPersisted compound: a clan id string, a string list of lineages, and a
     * compound list of contract entries.
     */
    private static final String CLAN = "fate_fae_clan";
    private static final String GIFTS = "fate_fae_gifts";
    private static final String CONTRACTS = "fate_fae_contracts";

    /** Minimum EP ratio over the fae needed to name her, and energy cost of calling one fae. */
    public static final double NAMING_EP_RATIO = 5.0;
    public static final double CALL_MP = 500.0;

    /**
     * Creates and attaches an empty PlayerPersisted compound if it is absent, so writes made to
     * the returned tag land in the player's data.
     */
    private static CompoundTag persisted(Player player) {
        CompoundTag data = player.getPersistentData();
        if (!data.contains("PlayerPersisted")) {
            data.put("PlayerPersisted", new CompoundTag());
        }
        return data.getCompound("PlayerPersisted");
    }

    /** Clan pledged by this player, or null. */
    @Nullable
    public static FaeClan clan(Player player) {
        // Linear search of the clan ids for the stored string; if nothing matches, the result is
        // null.
        String id = persisted(player).getString(CLAN);
        for (FaeClan clan : FaeClan.values()) {
            if (clan.id().equals(id)) return clan;
        }
        return null;
    }

    /** True if the player may pact with this fae (same clan, unpledged, or clanless fae). */
    public static boolean mayPact(Player player, FaeEntity fae) {
        FaeClan pledged = clan(player);
        FaeClan theirs = fae.clan();
        // Only two known clans that differ block the pact, so an unpledged player or a clanless
        // fae always passes; the false flag sends the refusal to chat.
        if (theirs != null && pledged != null && pledged != theirs) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.fae.other_clan",
                    Component.translatable("fate_tensura_addon.fae.clan." + pledged.id()),
                    fae.getDisplayName()).withStyle(ChatFormatting.RED), false);
            return false;
        }
        return true;
    }

    /** Pledges the player to the fae's clan, if they have none yet. */
    private static void pledge(Player player, FaeEntity fae) {
        // An existing pledge is never overwritten, so the first clanned fae a player gifts or
        // contracts with sets their clan for good in this code.
        if (fae.clan() != null && clan(player) == null) {
            persisted(player).putString(CLAN, fae.clan().id());
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.fae.pledged",
                    Component.translatable("fate_tensura_addon.fae.clan." + fae.clan().id()))
                    .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
    }

    /** Power tier of a lineage gift (1–4). */
    public static int giftPower(String lineage) {
        // Lineages not listed here get tier 3; for example "devour" gives 1 and a factor of 1.0,
        // while "overlord" gives 4 and a factor of 30.0.
        return switch (lineage) {
            case "heart_of_the_wind", "heart_of_the_earth", "heart_of_the_rain",
                 "mirror_sight", "devour" -> 1;
            case "sound_of_the_forge", "lucky_spinning", "stone_body",
                 "shrinking_world", "soul_hound" -> 2;
            case "voice_of_the_wind", "lungs_of_the_planet", "fae_domain",
                 "overlord", "secret_of_the_earth" -> 4;
            default -> 3;
        };
    }

    /** Cost multiplier for a gift of the given power. */
    public static double pactCostFactor(int power) {
        // Any power outside 1–3, including 0 or a negative number, maps to 30.0.
        return switch (power) {
            case 1 -> 1.0;
            case 2 -> 4.0;
            case 3 -> 12.0;
            default -> 30.0;
        };
    }

    /**
     * Copies the stored strings into a new list, so changing the result leaves the player's data
     * as it was; a missing key gives an empty list.
     */
    public static List<String> gifts(Player player) {
        List<String> out = new ArrayList<>();
        ListTag list = persisted(player).getList(GIFTS, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) out.add(list.getString(i));
        return out;
    }

    public static boolean hasGift(Player player, String lineage) {
        return gifts(player).contains(lineage);
    }

    /**
     * A fae grants the player her lineage gift once, then departs.
     */
    public static void gift(ServerPlayer player, FaeEntity fae) {
        // The pledge comes before the gift check, so a fae whose gift is already known still sets
        // the clan.
        pledge(player, fae);
        String lineage = fae.lineage();
        if (!hasGift(player, lineage)) {
            // The list is put back after the add because getList returns a new, detached list when
            // the key is missing; the lineage is recorded before FaeGifts.grant runs.
            ListTag list = persisted(player).getList(GIFTS, Tag.TAG_STRING);
            list.add(StringTag.valueOf(lineage));
            persisted(player).put(GIFTS, list);
            FaeGifts.grant(player, lineage);
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.fae.gift_granted", fae.getDisplayName(),
                    Component.translatable("fate_tensura_addon.fae.gift." + lineage))
                    .withStyle(ChatFormatting.GOLD), false);
        } else {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.fae.gift_known", fae.getDisplayName())
                    .withStyle(ChatFormatting.YELLOW), false);
        }
        // The fae departs in both branches, whether the gift was new or already known.
        depart(fae);
    }

    /** Removes a fae from the world with a departing effect, freeing her unique slot. */
    public static void depart(FaeEntity fae) {
        // Only unique kinds on a server level release their slot, and gone clears it only if it
        // still records this fae's UUID.
        if (fae.kind().unique() && fae.level() instanceof ServerLevel l) {
            FaeUniques.gone(l.getServer(), fae);
        }
        if (fae.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.END_ROD, fae.getX(), fae.getY(0.5),
                    fae.getZ(), 30, 0.4, 0.6, 0.4, 0.05);
            level.playSound(null, fae.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.NEUTRAL, 1.2f, 1.5f);
        }
        fae.discard();
    }

    // ---- full contracts ---------------------------------------------------

    private static ListTag contracts(Player player) {
        // A missing list comes back new and detached, so callers that change it must put it back
        // under CONTRACTS.
        return persisted(player).getList(CONTRACTS, Tag.TAG_COMPOUND);
    }

    public static int contractCount(Player player) {
        // Dismissed fae count too, since their entries stay in the list.
        return contracts(player).size();
    }

    /** Binds a fae to the player under a full contract and teaches Fae Call if missing. */
    public static void fullContract(ServerPlayer player, FaeEntity fae) {
        // The binding happens before the entry is written; the entry holds the UUID and kind id,
        // and "Stored" is added only by dismiss.
        pledge(player, fae);
        fae.bindTo(player, FaeEntity.Pact.FULL);

        ListTag list = contracts(player);
        CompoundTag entry = new CompoundTag();
        entry.putUUID("Id", fae.getUUID());
        entry.putString("Kind", fae.kind().id());
        list.add(entry);
        persisted(player).put(CONTRACTS, list);

        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        // Fae Call is learned only when the player lacks it, so later contracts leave the existing
        // skill as it is.
        if (skills.getSkill(MagecraftSkills.FAE_CALL.get()).isEmpty()) {
            skills.learnSkill(MagecraftSkills.FAE_CALL.get());
        }
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.fae.contracted", fae.getDisplayName())
                .withStyle(ChatFormatting.GOLD), false);
    }

    /** Returns a fae to the realm but keeps her contract to summon again. */
    public static boolean dismiss(ServerPlayer player, FaeEntity fae) {
        // Finds the first entry with this fae's UUID, saves her full NBT into it, and only then
        // removes her; a fae with no entry stays in the world and the method returns false.
        ListTag list = contracts(player);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (entry.hasUUID("Id") && entry.getUUID("Id").equals(fae.getUUID())) {
                CompoundTag saved = new CompoundTag();
                // saveWithoutId leaves out the entity type id, which withId adds back from the
                // stored kind when callAll reloads her.
                fae.saveWithoutId(saved);
                entry.put("Stored", saved);
                persisted(player).put(CONTRACTS, list);
                depart(fae);
                return true;
            }
        }
        return false;
    }

    /**
     * Calls every contracted fae to the player: rematerialises dismissed ones and
     * fetches far or other-dimension ones, each call costing energy, stopping once
     * the player runs out. Returns how many came.
     */
    public static int callAll(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        ListTag list = contracts(player);
        int came = 0;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (!entry.hasUUID("Id")) continue;
            UUID id = entry.getUUID("Id");

            // For a stored fae, energy is checked before spawning, and a failed check ends the
            // whole loop: later fae are not called, but the list is still saved.
            if (entry.contains("Stored")) {
                if (EnergyHelper.isOutOfEnergy(player, 0.0, CALL_MP)) break;
                FaeKind kind = kindOf(entry.getString("Kind"));
                Entity made = EntityType.loadEntityRecursive(
                        withId(entry.getCompound("Stored"), kind), level, e -> e);
                if (made != null) {
                    // Places her near the player with Gaussian horizontal scatter of about one
                    // block's standard deviation, half a block up.
                    made.moveTo(player.getX() + level.random.nextGaussian(), player.getY() + 0.5,
                            player.getZ() + level.random.nextGaussian(), player.getYRot(), 0);
                    // Restoring the contract UUID lets the entry, dismiss and onDeath keep
                    // matching the new entity.
                    made.setUUID(id);
                    level.addFreshEntity(made);
                    // "Stored" is cleared only after a successful load, so a failed load keeps the
                    // data for a later call and does not count toward the result.
                    entry.remove("Stored");
                    arrive(level, made);
                    came++;
                }
            } else {
                Entity out = findAnywhere(player, id);
                // Live fae that can't be found, or that are already within 24 blocks in the
                // player's dimension, are skipped before any energy check.
                if (out == null || (out.distanceTo(player) < 24 && out.level() == level)) continue;
                if (EnergyHelper.isOutOfEnergy(player, 0.0, CALL_MP)) break;
                // A fae in another dimension is moved across first; changeDimension may return
                // null, which the next check guards against.
                if (out.level() != level) {
                    out = out.changeDimension(new DimensionTransition(level, player.position(),
                            Vec3.ZERO, player.getYRot(), 0, DimensionTransition.DO_NOTHING));
                }
                if (out != null) {
                    out.teleportTo(player.getX(), player.getY() + 0.5, player.getZ());
                    arrive(level, out);
                    came++;
                }
            }
        }
        // The list is written back even after a break, so the "Stored" tags removed so far are
        // kept.
        persisted(player).put(CONTRACTS, list);
        return came;
    }

    /**
     * Works on a copy so the saved entry is unchanged; the "id" tag tells loadEntityRecursive
     * which entity type to build.
     */
    private static CompoundTag withId(CompoundTag saved, FaeKind kind) {
        CompoundTag copy = saved.copy();
        copy.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(kind.type()).toString());
        return copy;
    }

    /**
     * The same particle burst as depart, but with a chime sound at pitch 1.2.
     */
    private static void arrive(ServerLevel level, Entity e) {
        level.sendParticles(ParticleTypes.END_ROD, e.getX(), e.getY(0.5), e.getZ(),
                30, 0.4, 0.6, 0.4, 0.05);
        level.playSound(null, e.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.NEUTRAL, 1.2f, 1.2f);
    }

    @Nullable
    private static Entity findAnywhere(ServerPlayer player, UUID id) {
        // Only fae in loaded dimensions whose entity is present can be found, so callAll skips the
        // rest.
        for (ServerLevel level : player.server.getAllLevels()) {
            Entity e = level.getEntity(id);
            if (e != null && e.isAlive()) return e;
        }
        return null;
    }

    private static FaeKind kindOf(String id) {
        for (FaeKind k : FaeKind.values()) if (k.id().equals(id)) return k;
        // Unknown kind ids fall back to WIND_FAIRY, so such an entry reloads as that type.
        return FaeKind.WIND_FAIRY;
    }

    /** Death of a contracted fae ends the contract for good. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Returns early unless the fae is fully contracted, on the server, and her owner is
        // online; with the owner offline, the entry stays.
        if (!(event.getEntity() instanceof FaeEntity fae)) return;
        if (fae.pact() != FaeEntity.Pact.FULL || fae.getOwnerUUID() == null) return;
        if (!(fae.level() instanceof ServerLevel level)) return;
        Player owner = level.getServer().getPlayerList().getPlayer(fae.getOwnerUUID());
        if (!(owner instanceof ServerPlayer sp)) return;

        ListTag list = contracts(sp);
        // Iterates backwards so that removing an index does not skip the next entry; every
        // matching entry is removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            CompoundTag entry = list.getCompound(i);
            if (entry.hasUUID("Id") && entry.getUUID("Id").equals(fae.getUUID())) {
                list.remove(i);
            }
        }
        persisted(sp).put(CONTRACTS, list);
        sp.displayClientMessage(Component.translatable(
                "fate_tensura_addon.fae.contract_ended", fae.getDisplayName())
                .withStyle(ChatFormatting.DARK_PURPLE), false);
    }

    /** Naming an unowned fae binds her under a full contract. */
    public static void init() {
        // Returning pass lets naming go ahead; interruptFalse cancels it.
        TensuraEntityEvents.NAMING_EVENT.register((entity, player, epGain, mpCost, ritual, name) -> {
            // Fae that are already owned or subordinate to this player go through normal naming
            // with no contract.
            if (!(entity instanceof FaeEntity fae)) return EventResult.pass();
            if (player == null) return EventResult.pass();
            if (fae.getOwnerUUID() != null || SubordinateHelper.isSubordinate(fae, player))
                return EventResult.pass();
            // naming demands 5× the fae's max EP
            if (!player.isCreative() && EnergyHelper.getMaxEP(player) <
                    EnergyHelper.getMaxEP(fae) * NAMING_EP_RATIO) {
                // Reached when max EP is below five times the fae's, for example 4,999 against a
                // fae with 1,000; creative players never get here.
                player.displayClientMessage(Component.translatable(
                        "fate_tensura_addon.fae.naming_weak", fae.getDisplayName(),
                        (int) NAMING_EP_RATIO).withStyle(ChatFormatting.RED), false);
                return EventResult.interruptFalse();
            }
            // mayPact sends its own clan-clash message before naming is cancelled.
            if (!mayPact(player, fae)) return EventResult.interruptFalse();
            // On a player that is not a ServerPlayer, no contract is made, but naming still
            // passes.
            if (player instanceof ServerPlayer sp) fullContract(sp, fae);
            return EventResult.pass();
        });
    }
}
