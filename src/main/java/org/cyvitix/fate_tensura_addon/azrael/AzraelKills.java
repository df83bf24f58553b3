package org.cyvitix.fate_tensura_addon.azrael;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.client.azrael.AzraelKillsClient;
import org.cyvitix.fate_tensura_addon.network.AzraelKillsPayload;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Kill counts kept on Azrael's sword skill tag: whether a boss was slain with it, how many Malak kills
 * it holds and how many of those were bosses.
 * <p>
 * The counts are synced to the owner's client (see {@link AzraelKillsPayload}); on the client side they
 * are read from {@link AzraelKillsClient}.
 */
public final class AzraelKills {
    public static final int MALAK_KILLS = 30;
    public static final int MALAK_BOSSES = 19;
    /** Max EP from which an entity counts as a boss. */
    public static final double BOSS_EP = 100000;
    /** Max EP from which a kill counts. */
    public static final double KILL_EP = 10000;

    private static final String BOSS_SLAIN = "boss_slain";
    private static final String KILLS = "malak_kills";
    private static final String BOSSES = "malak_bosses";

    /**
     * Entity types in the tensura:boss_for_hero tag count as bosses.
     */
    private static final TagKey<EntityType<?>> BOSS_FOR_HERO =
            TagKey.create(Registries.ENTITY_TYPE,
                    ResourceLocation.fromNamespaceAndPath("tensura", "boss_for_hero"));

    private AzraelKills() {}

    private static boolean client(LivingEntity e) {
        return e.level().isClientSide;
    }

    // -- Reading the counts --

    public static boolean bossSlainWithSword(LivingEntity e) {
        // On the client, counts come from the last synced state, because the skill tag is read
        // only on the server.
        if (client(e)) return AzraelKillsClient.state().bossSlain();
        var s = sword(e);
        // Without the sword skill the flag reads false and the counts read 0.
        return s != null && s.getOrCreateTag().getBoolean(BOSS_SLAIN);
    }

    public static int malakKills(LivingEntity e) {
        if (client(e)) return AzraelKillsClient.state().kills();
        var s = sword(e);
        return s == null ? 0 : s.getOrCreateTag().getInt(KILLS);
    }

    public static int malakBosses(LivingEntity e) {
        if (client(e)) return AzraelKillsClient.state().bosses();
        var s = sword(e);
        return s == null ? 0 : s.getOrCreateTag().getInt(BOSSES);
    }

    // -- The write side (server owns the skill tag) --

    /**
     * Sets the boss-slain flag once and syncs it.
     *
     * @return whether the flag was newly set
     */
    public static boolean markBossSlain(LivingEntity e) {
        var s = sword(e);
        // An already-set flag returns false without writing or syncing, so the flag is set only
        // once.
        if (s == null || s.getOrCreateTag().getBoolean(BOSS_SLAIN)) return false;
        s.getOrCreateTag().putBoolean(BOSS_SLAIN, true);
        // The skill instance is flagged as changed so the new tag value is kept.
        s.markDirty();
        sync(e);
        return true;
    }

    /** Adds a kill for {@code slain} if it counts, and a boss kill if it is a boss, then syncs. */
    public static void addMalakKill(LivingEntity owner, LivingEntity slain) {
        var s = sword(owner);
        if (s == null || !counts(slain)) return;
        var tag = s.getOrCreateTag();
        // A missing key reads as 0, so the first kill stores 1.
        tag.putInt(KILLS, tag.getInt(KILLS) + 1);
        // A boss kill raises both counts, so this method never lets bosses exceed kills.
        if (isBoss(slain)) tag.putInt(BOSSES, tag.getInt(BOSSES) + 1);
        s.markDirty();
        sync(owner);
    }

    /**
     * Whether {@code slain} counts: enemies, players, bosses and entities of at least {@link #KILL_EP}
     * max EP, and otherwise any entity not from the vanilla namespace.
     */
    public static boolean counts(LivingEntity slain) {
        // Any single condition is enough. Because isBoss is included, every boss also counts.
        if (slain instanceof Enemy
                || slain instanceof Player
                || isBoss(slain)
                || EnergyHelper.getMaxEP(slain) >= KILL_EP) {
            return true;
        }
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(slain.getType());
        // Any entity from another namespace counts. Vanilla passive mobs under 10000 max EP do
        // not.
        return id != null && !"minecraft".equals(id.getNamespace());
    }

    /** Boss-tagged types, the Wither, the Ender Dragon, Servants and entities of at least {@link #BOSS_EP}. */
    public static boolean isBoss(LivingEntity slain) {
        // Reaching 100000 max EP alone makes a boss, whatever the type.
        return slain.getType().is(Tags.EntityTypes.BOSSES)
                || slain.getType().is(BOSS_FOR_HERO)
                || slain instanceof WitherBoss
                || slain instanceof EnderDragon
                || FateTraits.has(slain, FateTrait.SERVANT)
                || EnergyHelper.getMaxEP(slain) >= BOSS_EP;
    }

    /** Bosses by tag only. */
    public static boolean taggedBoss(LivingEntity e) {
        // Unlike isBoss, this applies no EP, Servant or Wither/Dragon class checks.
        return e.getType().is(Tags.EntityTypes.BOSSES)
                || e.getType().is(BOSS_FOR_HERO);
    }

    @Nullable
    private static ManasSkillInstance sword(LivingEntity e) {
        return SkillAPI.getSkillsFrom(e).getSkill(NoblePhantasmFateSkill.AZRAEL_SWORD.get()).orElse(null);
    }

    // -- Sync to the owner's client --

    private static final Map<UUID, AzraelKillsPayload> SENT = new ConcurrentHashMap<>();

    /** Sends the current counts to {@code owner}'s client and remembers what was sent. */
    public static void sync(LivingEntity owner) {
        if (owner instanceof ServerPlayer player) {
            // The owner is a server player here, so these reads take the skill tag, not the client
            // state.
            var payload = new AzraelKillsPayload(bossSlainWithSword(player), malakKills(player), malakBosses(player));
            // The payload is stored before sending so syncIfChanged compares against exactly what
            // was sent.
            SENT.put(player.getUUID(), payload);
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /** Sends the counts only when they differ from the last ones sent. */
    public static void syncIfChanged(LivingEntity owner) {
        if (owner instanceof ServerPlayer player) {
            var now = new AzraelKillsPayload(bossSlainWithSword(player), malakKills(player), malakBosses(player));
            // A player with no stored entry gets null here and is always synced.
            if (!now.equals(SENT.get(player.getUUID()))) sync(player);
        }
    }
}
