package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.race.magus.BaseMagusFamilyRace;
import org.cyvitix.fate_tensura_addon.race.servant.BaseServantRace;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.FateGameRules;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.servant.ServantClaims;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Race selection hooks. A generic {@link BaseServantRace} is replaced by a random
 * registered Base servant variant, a {@link BaseMagusFamilyRace} by a random magus
 * family, and a servant already claimed by another player is re-rolled (or blocked
 * when no free variant remains).
 */
@Mixin(value = ReincarnationMenu.class, remap = false)
public class MixinRaceSelectionMenu {

    /** Suppresses re-entry while we apply the chosen variant (see {@link #fate$interceptBaseServant}). */
    @Unique
    private static final ThreadLocal<Boolean> FATE_SETTING_VARIANT = ThreadLocal.withInitial(() -> false);

    /** The menu's own race setter. */
    @Shadow(remap = false)
    public static void setRace(Player pPlayer, ManasRace race, boolean resetEP, boolean grantUnique) {
    }

    /**
     * Swap a generic servant base, a magus family base, or a servant taken by another
     * player for a random variant, then cancel the original call.
     */
    @Inject(method = "setRace(Lnet/minecraft/world/entity/player/Player;Lio/github/manasmods/manascore/race/api/ManasRace;ZZ)V",
            at = @At("HEAD"), remap = false, cancellable = true)
    private static void fate$interceptBaseServant(Player player, ManasRace race, boolean resetEP, boolean grantUnique,
                                                 CallbackInfo ci) {
        // Family rolls never look at servant claims; only servant rolls drop variants held by
        // others.
        boolean magus = race instanceof BaseMagusFamilyRace;
        // Our own re-entrant call with the rolled variant — let it through.
        if (FATE_SETTING_VARIANT.get()) {
            return;
        }
        // A race is taken when claims are enforced and another player already holds it.
        boolean taken = player.getServer() != null && ServantClaims.enforced(player)
                && ServantClaims.takenByOther(player.getServer(), race, player.getUUID());
        if (!(race instanceof BaseServantRace) && !magus && !taken) {
            return; // any other race with a free claim goes through unchanged
        }

        // A taken race that is neither a servant base nor a magus base is swapped for a random
        // servant variant, not for another race of its own kind.
        ManasRace variant = magus ? fate$randomFamily() : fate$randomVariant(player);
        if (variant == null) {
            // Nothing to roll: servants are told every class is taken; a taken pick stays blocked.
            if (!magus) {
                player.displayClientMessage(Component.translatable("fate_tensura_addon.race.servant_taken_all")
                        .withStyle(ChatFormatting.RED), false);
            }
            // A magus base with no registered family, or a free servant base with nothing to roll,
            // still reaches the stock setter unchanged.
            if (taken) {
                ci.cancel();
            }
            // Otherwise fall through to the stock behaviour.
            return;
        }

        // Tell the player their pick was taken before announcing the replacement.
        if (taken) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.race.servant_taken", race.getName())
                    .withStyle(ChatFormatting.RED), false);
        }

        // Re-drive the real setter with the rolled variant.
        FATE_SETTING_VARIANT.set(true);
        // The finally block clears the flag even if the setter throws; a stuck flag would let
        // every later setRace on this thread skip these checks.
        try {
            // This call runs this HEAD hook again, where the flag lets it through, and then the
            // TAIL claim hook, so the claim is recorded for the variant.
            setRace(player, variant, resetEP, grantUnique);
            player.displayClientMessage(Component.translatable(
                    magus ? "fate_tensura_addon.race.select_magus" : "fate_tensura_addon.race.select_servant",
                    variant.getName()).withStyle(ChatFormatting.GOLD), false);
        } finally {
            FATE_SETTING_VARIANT.set(false);
        }
        // Cancelling at HEAD keeps the original race from being applied over the variant, and the
        // TAIL claim hook never sees that race.
        ci.cancel();
    }

    /** Set while {@link #fate$noServantUniqueStart} grants on a servant's behalf. */
    @Unique
    private static final ThreadLocal<Boolean> FATE_SERVANT_GRANT = ThreadLocal.withInitial(() -> false);

    /**
     * While the {@code no_servant_unique_start} gamerule is on, a servant's starting
     * unique skill grant is limited to the number of its locked skills that are in
     * the reincarnation pool and not yet held.
     */
    @Inject(method = "grantUniqueSkill(Lnet/minecraft/world/entity/player/Player;)V", at = @At("HEAD"),
            remap = false, cancellable = true)
    private static void fate$noServantUniqueStart(Player player, CallbackInfo ci) {
        // The flag is set around our own call to grantUniqueSkill below, which runs this hook
        // again; without the check that call would recurse forever.
        if (FATE_SERVANT_GRANT.get() || !player.level().getGameRules().getBoolean(FateGameRules.NO_SERVANT_UNIQUE_START)) {
            return;
        }
        // A player with no race, or one whose race is not a ServantRace, keeps the stock grant.
        boolean servant = RaceAPI.getRaceFrom(player).getRace()
                .map(inst -> inst.getRace() instanceof ServantRace).orElse(false);
        if (!servant) {
            return;
        }
        // Cancelled before the level and gamerule checks, so a servant gets no stock grant even
        // when those checks return early.
        ci.cancel();
        ServerLevel level = player.level() instanceof ServerLevel sl ? sl : null;
        if (level == null || level.getGameRules().getBoolean(TensuraGameRules.NO_UNIQUE_START)) {
            return;
        }
        // Count the locked skills still available to this player.
        ITensuraPlayer data = TensuraStorages.getPlayerDataFrom(player);
        // Example: locked ids a, b, a, with a already held and b in the pool, give locked = 1.
        int locked = 0;
        // With no bonus lock and a reset-per-lock rule of 0, locked stays 0 and the grant below
        // runs with a count of 0.
        if (data.getBonusSkillLock() > 0 || level.getGameRules().getInt(TensuraGameRules.RESET_PER_SKILL_LOCK) > 0) {
            // Called before the locked list is read, so the count works on the list as this call
            // leaves it.
            data.limitLockedSkills(level);
            List<ManasSkill> pool = ReincarnationMenu.getReincarnationSkills(
                    ReincarnationMenu.getSkillPool(), level, false, player);
            SkillStorage skills = SkillAPI.getSkillsFrom(player);
            var counted = new java.util.HashSet<>();
            for (ResourceLocation id : data.getLockedSkills()) {
                ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
                // Each skill instance counts once, only if it's in the pool and not yet held.
                if (skill != null && pool.contains(skill) && skills.getSkill(skill).isEmpty()
                        && counted.add(skill)) {
                    locked++;
                }
            }
        }
        // Grant exactly `locked` skills through the stock granter by temporarily
        // overriding the configured count, restored right after.
        var config = ReincarnationMenu.CONFIG.Skills;
        // CONFIG.Skills is static and shared, so the stock count must be saved and put back.
        int base = config.skillNumber;
        config.skillNumber = locked;
        FATE_SERVANT_GRANT.set(true);
        // The finally block restores the count and clears the flag even if the grant throws, so
        // later grants use the configured count and pass through this hook again.
        try {
            // The flag lets this call's own run through this hook reach the stock grant.
            ReincarnationMenu.grantUniqueSkill(player);
        } finally {
            config.skillNumber = base;
            FATE_SERVANT_GRANT.set(false);
        }
    }

    /** Roll a random registered magus family (Einzbern / Matou / Tohsaka / Aozaki). */
    @Unique
    private static ManasRace fate$randomFamily() {
        // Families that are not registered are skipped; the result is null when none are.
        java.util.List<ManasRace> families = new java.util.ArrayList<>();
        ManasRace r;
        if ((r = RaceAPI.getRaceRegistry().get(AllRaces.einzbern(0))) != null) families.add(r);
        if ((r = RaceAPI.getRaceRegistry().get(AllRaces.matou(0))) != null)   families.add(r);
        if ((r = RaceAPI.getRaceRegistry().get(AllRaces.tohsaka(0))) != null) families.add(r);
        if ((r = RaceAPI.getRaceRegistry().get(AllRaces.aozaki(0, org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiPath.NONE))) != null) families.add(r);
        // Each registered family has the same chance, for example 1 in 4 when all four are
        // present.
        return families.isEmpty() ? null
                : families.get(new java.util.Random().nextInt(families.size()));
    }

    /** Record the player's race in the server-wide servant claims. */
    @Inject(method = "setRace(Lnet/minecraft/world/entity/player/Player;Lio/github/manasmods/manascore/race/api/ManasRace;ZZ)V",
            at = @At("TAIL"), remap = false)
    private static void fate$claimServant(Player player, ManasRace race, boolean resetEP, boolean grantUnique,
                                          CallbackInfo ci) {
        // Client-side calls record nothing. Calls cancelled at HEAD never reach this point.
        if (player instanceof ServerPlayer sp) {
            ServantClaims.update(sp);
        }
    }

    /** Roll a random registered variant, skipping variants another player holds. */
    @Unique
    private static ManasRace fate$randomVariant(Player player) {
        java.util.List<ManasRace> variants = fate$variants();
        // Without a server, or with claims not enforced, every registered variant can be rolled,
        // even one another player holds.
        if (player.getServer() != null && ServantClaims.enforced(player)) {
            // fate$variants builds a new list on every call, so removing from it here changes
            // nothing shared.
            variants.removeIf(v -> ServantClaims.takenByOther(player.getServer(), v, player.getUUID()));
        }
        return variants.isEmpty() ? null
                : variants.get(new java.util.Random().nextInt(variants.size()));
    }

    /** Every registered Base servant variant. */
    @Unique
    private static java.util.List<ManasRace> fate$variants() {
        // A new mutable list on every call; fate$randomVariant removes the claimed entries from
        // it.
        java.util.List<ManasRace> variants = new java.util.ArrayList<>();
        var reg = RaceAPI.getRaceRegistry();
        ManasRace r;
        // A variant that is not in the registry is left out. The order here only decides which
        // index the random pick lands on.
        if ((r = reg.get(AllRaces.VLAD_III_BASE)) != null)        variants.add(r);
        if ((r = reg.get(AllRaces.HERACLES_BASE)) != null)        variants.add(r);
        if ((r = reg.get(AllRaces.CONSORT_YU_BASE)) != null)      variants.add(r);
        if ((r = reg.get(AllRaces.ALTRIA_BASE)) != null)          variants.add(r);
        if ((r = reg.get(AllRaces.NOBUNAGA_BASE)) != null)        variants.add(r);
        if ((r = reg.get(AllRaces.MOZART_BASE)) != null)          variants.add(r);
        if ((r = reg.get(AllRaces.USHIWAKAMARU_BASE)) != null)    variants.add(r);
        if ((r = reg.get(AllRaces.CALIGULA_BASE)) != null)        variants.add(r);
        if ((r = reg.get(AllRaces.MEDUSA_BASE)) != null)          variants.add(r);
        if ((r = reg.get(AllRaces.KARNA_BASE)) != null)           variants.add(r);
        if ((r = reg.get(AllRaces.BABBAGE_BASE)) != null)         variants.add(r);
        if ((r = reg.get(AllRaces.HASSAN_BASE)) != null)            variants.add(r);
        if ((r = reg.get(AllRaces.NERO_BASE)) != null)            variants.add(r);
        if ((r = reg.get(AllRaces.VAN_GOGH_BASE)) != null)        variants.add(r);
        if ((r = reg.get(AllRaces.ARJUNA_BASE)) != null)          variants.add(r);
        if ((r = reg.get(AllRaces.MEDB_BASE)) != null)            variants.add(r);
        if ((r = reg.get(AllRaces.ENKIDU_BASE)) != null)          variants.add(r);
        if ((r = reg.get(AllRaces.GILGAMESH_BASE)) != null)       variants.add(r);
        if ((r = reg.get(AllRaces.SERENITY_BASE)) != null)        variants.add(r);
        if ((r = reg.get(AllRaces.HUNDRED_FACE_BASE)) != null)    variants.add(r);
        if ((r = reg.get(AllRaces.IBARAKI_BASE)) != null)         variants.add(r);
        if ((r = reg.get(AllRaces.CHACHA_BASE)) != null)           variants.add(r);
        if ((r = reg.get(AllRaces.NOBUKATSU_BASE)) != null)        variants.add(r);
        if ((r = reg.get(AllRaces.DAIKOKUTEN_BASE)) != null)         variants.add(r);
        if ((r = reg.get(AllRaces.GAWAIN_BASE)) != null)            variants.add(r);
        if ((r = reg.get(AllRaces.OKITA_BASE)) != null)             variants.add(r);
        if ((r = reg.get(AllRaces.TAKEDA_BASE)) != null)            variants.add(r);
        if ((r = reg.get(AllRaces.MORI_BASE)) != null)              variants.add(r);
        if ((r = reg.get(AllRaces.TRISTAN_BASE)) != null)           variants.add(r);
        if ((r = reg.get(AllRaces.BARGHEST_BASE)) != null)          variants.add(r);
        if ((r = reg.get(AllRaces.BAOBHAN_BASE)) != null)           variants.add(r);
        if ((r = reg.get(AllRaces.MELUSINE_BASE)) != null)          variants.add(r);
        if ((r = reg.get(AllRaces.ALTRIA_CASTER_BASE)) != null)     variants.add(r);
        if ((r = reg.get(AllRaces.HABETROT_BASE)) != null)          variants.add(r);
        if ((r = reg.get(AllRaces.MORGAN_BASE)) != null)            variants.add(r);
        if ((r = reg.get(AllRaces.AZRAEL_BASE)) != null)            variants.add(r);
        if ((r = reg.get(AllRaces.CU_BASE)) != null)                variants.add(r);
        if ((r = reg.get(AllRaces.RYOUMA_BASE)) != null)            variants.add(r);
        if ((r = reg.get(AllRaces.LEONIDAS_BASE)) != null)          variants.add(r);
        if ((r = reg.get(AllRaces.ROLAND_BASE)) != null)            variants.add(r);
        if ((r = reg.get(AllRaces.TAMAMO_BASE)) != null)            variants.add(r);
        if ((r = reg.get(AllRaces.EMIYA_BASE)) != null)             variants.add(r);
        if ((r = reg.get(AllRaces.PARACELSUS_BASE)) != null)        variants.add(r);
        if ((r = reg.get(AllRaces.EMIYA_ASSASSIN_BASE)) != null)    variants.add(r);
        return variants;
    }
}
