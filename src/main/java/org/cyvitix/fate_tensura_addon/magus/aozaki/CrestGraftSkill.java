/*
 * Lets a player copy or steal the magecraft of a helpless magus into a bank kept on this skill's
 * instance tag, then lend that bank to himself as real skills and later undo the loan. A hold in
 * graft mode goes through onHeld, which checks the workshop, the target and refusal every tick,
 * then calls graft once after GRAFT_TICKS. Graft builds a crest compound of skill id to mastery,
 * merges it into the bank and records the source names. putOn and takeOff share the RESTORE
 * compound and the GRAFTED marker on each lent slot, so that takeOff reverts only what putOn
 * changed. Static helpers serve other code: toggle state, whether a target still holds a crest,
 * stripping relearned stolen skills, and syncing the flower count.
 */
package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.ArrayList;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.magecraft.MagicCrestSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.MagusProgress;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.network.CrestFlowersPayload;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.joml.Vector3f;

/**
 * Takes the magecraft of a helpless magus inside an owned workshop, and lets the grafted crest be
 * worn or taken off.
 */
public class CrestGraftSkill extends Magecraft {
    /**
     * Mode indexes. nextMode steps 0 to 1 to 0, and getModeId indexes MODE_IDS, so MODES must
     * equal the length of MODE_IDS.
     */
    public static final int GRAFT = 0;
    public static final int WEAR = 1;
    public static final int MODES = 2;
    private static final String[] MODE_IDS = {
            "crest_graft.graft",
            "crest_graft.wear"
    };

    /**
     * Hold length that completes a graft. The progress message shows heldTicks * 100 /
     * GRAFT_TICKS, so 100 held ticks reads 50.
     */
    public static final int GRAFT_TICKS = 200;
    /**
     * Distance passed to MagecraftHelper.lookTarget when picking the graft target.
     */
    public static final double RANGE = 4.0;
    /** Health fraction at or below which a target counts as helpless; bound or downed also counts. */
    public static final double LOW_HP = 0.25;

    /**
     * GRAFTED marks each lent skill slot, while CREST, FROM, WORN and RESTORE are keys in this
     * skill's own instance tag. TAKEN_TAG is an entity tag, and STOLEN is a compound in a
     * non-player's persistent data.
     */
    public static final String GRAFTED = "fate_grafted";
    private static final String CREST = "graft_crest";
    private static final String FROM = "graft_from";
    private static final String WORN = "graft_worn";
    private static final String RESTORE = "graft_restore";
    public static final String TAKEN_TAG = "fate_crest_taken";
    public static final String STOLEN = "fate_crest_stolen";

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MAGECRAFT;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.ALCHEMY;
    }

    @Override
    public Set<MagecraftField> extraTypes() {
        return Set.of(MagecraftField.HEALING);
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.GREATER;
    }

    @Override
    public boolean isInnate() {
        return true;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return MODES;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // The reverse flag is ignored. With two modes, stepping either way gives the same result.
        return (mode + 1) % MODES;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // floorMod keeps out-of-range modes valid: -1 maps to 1 (wear) and 2 maps to 0 (graft).
        return MODE_IDS[Math.floorMod(mode, MODES)];
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            say(player, ChatFormatting.DARK_RED, "alive_on");
        }
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            say(player, ChatFormatting.GRAY, "alive_off");
        }
    }

    /** Whether the player has the skill learned and toggled on to take targets alive. */
    public static boolean takesAlive(Player player) {
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player)
                .getSkill(MagecraftSkills.CREST_GRAFT.get()).orElse(null);
        // A learned instance with negative mastery does not count. The skill needs mastery of zero
        // or more and must be toggled on.
        return instance != null && instance.getMastery() >= 0.0 && instance.isToggled();
    }

    public static boolean hasCrestToTake(ServerLevel level, LivingEntity target) {
        // && binds tighter than ||, so a non-player magus always qualifies until tagged. A player
        // qualifies only on a hardcore server with a zero crest_taken count. This matches refusal
        // without its helplessness check.
        if (FateTraits.has(target, FateTrait.MAGUS) && !target.getTags().contains(TAKEN_TAG)) {
            return !(target instanceof Player player)
                    || level.getServer().isHardcore() && MagusProgress.count(player, "crest_taken") == 0;
        }
        return false;
    }

    /** Strips any stolen magecraft a non-player entity has learned again. */
    public static void keepStolen(LivingEntity entity) {
        // Only non-players are stripped here. Keys in STOLEN are skill ids as strings, the same
        // form graft writes.
        if (!(entity instanceof Player) && entity.getPersistentData().contains(STOLEN)) {
            CompoundTag stolen = entity.getPersistentData().getCompound(STOLEN);
            Skills skills = SkillAPI.getSkillsFrom(entity);
            boolean changed = false;
            // The loop runs over a copy so that forgetSkill can remove entries while the list is
            // being walked.
            for (ManasSkillInstance skill : new ArrayList<>(skills.getLearnedSkills())) {
                if (stolen.contains(String.valueOf(skill.getSkillId()))) {
                    skills.forgetSkill(skill);
                    changed = true;
                }
            }
            if (changed) {
                skills.markDirty();
            }
        }
    }

    /**
     * The number of flowers to show: one per distinct source the worn crest came from, between one
     * and four, or zero when nothing is worn.
     */
    public static int wornCrests(Player player) {
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player)
                .getSkill(MagecraftSkills.CREST_GRAFT.get()).orElse(null);
        if (instance == null || instance.getTag() == null || !instance.getTag().getBoolean(WORN)) {
            return 0;
        }
        String from = instance.getTag().getString(FROM);
        // The count is the number of ", "-separated names in FROM, clamped to 1 to 4. "A" gives 1,
        // "A, B, C, D, E" gives 4, and an empty FROM gives 1.
        return Math.max(1, Math.min(4, from.isEmpty() ? 1 : from.split(", ").length));
    }

    /** Sends the flower count to the player and everyone tracking him. */
    public static void syncFlowers(ServerPlayer player) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new CrestFlowersPayload(player.getId(), wornCrests(player)));
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only wear mode reacts to a press, and only for server players. Graft mode works through
        // onHeld instead.
        if (mode != WEAR || !(entity instanceof ServerPlayer player)) return;
        CompoundTag tag = instance.getOrCreateTag();
        // No CREST compound means nothing has been grafted yet, so there is nothing to wear.
        if (!tag.contains(CREST)) {
            say(player, ChatFormatting.GRAY, "none");
        } else if (tag.getBoolean(WORN)) {
            takeOff(player, instance);
        } else {
            putOn(player, instance);
        }
    }

    /**
     * The graft. The hold must last {@link #GRAFT_TICKS} ticks on a helpless magus while the player or
     * the target is inside an owned workshop.
     */
    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (mode != GRAFT || !(entity instanceof ServerPlayer player)
                || !(player.level() instanceof ServerLevel level)) {
            return false;
        }
        // If nothing is in sight, a passenger riding the player is used, provided TakeAlive.downed
        // accepts it.
        LivingEntity target = MagecraftHelper.lookTarget(player, RANGE);
        if (target == null && player.getFirstPassenger() instanceof LivingEntity mount && TakeAlive.downed(mount)) {
            target = mount;
        }
        // The player or the target has to be inside one of the player's own workshops.
        if (Workshops.ownedAt(level, player.blockPosition(), player.getUUID(), MagusFamily.AOZAKI, 2, 2.0) == null
                && (target == null || Workshops.ownedAt(level, target.blockPosition(), player.getUUID(),
                MagusFamily.AOZAKI, 2, 2.0) == null)) {
            // Messages repeat only every 20 held ticks rather than every tick. Returning false
            // ends the hold.
            if (heldTicks % 20 == 0) {
                double far = Workshops.nearestOwned(level, player.blockPosition(), player.getUUID(),
                        MagusFamily.AOZAKI, 2);
                // A negative distance from nearestOwned means no owned workshop was found at all.
                // Otherwise the rounded distance is shown.
                if (far < 0.0) {
                    say(player, ChatFormatting.RED, "needs_atelier");
                } else {
                    say(player, ChatFormatting.RED, "outside_atelier", (int) Math.round(far));
                }
            }
            return false;
        }
        if (target == null) {
            // Without a target the hold continues briefly before giving up.
            if (heldTicks % 20 == 0) {
                say(player, ChatFormatting.GRAY, "no_target");
            }
            // Returns true while heldTicks is below 40, so the hold survives briefly without a
            // target and then ends.
            return heldTicks < 40;
        }
        // Refusal is checked on every tick, so a target that leaves the helpless state mid-hold
        // cancels the graft.
        String refusal = refusal(level, target);
        if (refusal != null) {
            say(player, ChatFormatting.RED, refusal);
            return false;
        }
        // Particles appear every 5 ticks at 70% of the target's height.
        if (heldTicks % 5 == 0) {
            level.sendParticles(
                    new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), new Vector3f(0.95f, 0.75f, 0.30f), 0.6f),
                    target.getX(), target.getY() + target.getBbHeight() * 0.7, target.getZ(),
                    3, 0.25, 0.2, 0.25, 0.01);
        }
        if (heldTicks % 20 == 0) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.crest_graft.progress",
                            heldTicks * 100 / GRAFT_TICKS)
                    .withStyle(ChatFormatting.GOLD), true);
            level.playSound(null, target.blockPosition(), SoundEvents.SCULK_CLICKING, SoundSource.PLAYERS, 0.6f, 0.8f);
        }
        // Returning true keeps the hold going. At GRAFT_TICKS the graft runs once, and false ends
        // the hold.
        if (heldTicks < GRAFT_TICKS) {
            return true;
        }
        graft(level, player, instance, target);
        return false;
    }

    /** The translation key suffix explaining why the target can't be grafted from, or null if it can. */
    private static String refusal(ServerLevel level, LivingEntity target) {
        // Checks run in order: not a magus, already tagged, player rules, then helplessness. With
        // 20 max health, health of 5 counts as helpless (5 <= 5), while 6 resists unless bound or
        // downed.
        if (!FateTraits.has(target, FateTrait.MAGUS)) {
            return "not_magus";
        }
        if (target.getTags().contains(TAKEN_TAG)) {
            return "taken";
        }
        if (target instanceof Player player) {
            if (!level.getServer().isHardcore()) {
                return "not_hardcore";
            }
            if (MagusProgress.count(player, "crest_taken") > 0) {
                return "taken";
            }
        }
        boolean helpless = target.hasEffect(AllEffects.BOUND) || target.hasEffect(AllEffects.DOWNED)
                || target.getHealth() <= target.getMaxHealth() * LOW_HP;
        return helpless ? null : "resists";
    }

    private void graft(ServerLevel level, ServerPlayer player, ManasSkillInstance instance, LivingEntity target) {
        // The Tensura game rule decides between removing the skills from the target and only
        // copying them.
        boolean steal = TensuraGameRules.canStealSkill(level);
        CompoundTag crest = new CompoundTag();
        Skills theirs = SkillAPI.getSkillsFrom(target);
        // For a player, the crest is the merge of the fate_crest_stored compounds of each
        // MagicCrestSkill. On a key clash, later entries overwrite earlier ones.
        if (target instanceof Player magus) {
            for (ManasSkillInstance skill : theirs.getLearnedSkills()) {
                if (!(skill.getSkill() instanceof MagicCrestSkill)) continue;
                MagicCrestSkill.record(magus, skill);
                crest.merge(skill.getOrCreateTag().getCompound("fate_crest_stored"));
            }
            if (steal) {
                // Stealing removes the crest skills and everything recorded in them.
                for (ManasSkillInstance skill : new ArrayList<>(theirs.getLearnedSkills())) {
                    if (skill.getSkill() instanceof MagicCrestSkill
                            || crest.contains(String.valueOf(skill.getSkillId()))) {
                        theirs.forgetSkill(skill);
                    }
                }
                theirs.markDirty();
            }
            // Set even when only copying, so hasCrestToTake and refusal turn this player down from
            // now on.
            MagusProgress.set(magus, "crest_taken", 1);
            magus.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.crest_graft." + (steal ? "lost" : "copied"), player.getDisplayName())
                    .withStyle(ChatFormatting.DARK_RED), false);
        } else {
            // For a non-player, each Magecraft with non-negative mastery is taken, with its
            // mastery as the value.
            for (ManasSkillInstance skill : theirs.getLearnedSkills()) {
                if (!(skill.getSkill() instanceof Magecraft magecraft)) continue;
                // Innate magecraft is only taken from servants.
                if (skill.getMastery() < 0 || magecraft.isInnate() && !(target instanceof ServantEntity)) continue;
                crest.putDouble(String.valueOf(skill.getSkillId()), skill.getMastery());
            }
            if (steal) {
                for (ManasSkillInstance skill : new ArrayList<>(theirs.getLearnedSkills())) {
                    if (crest.contains(String.valueOf(skill.getSkillId()))) {
                        theirs.forgetSkill(skill);
                    }
                }
                theirs.markDirty();
                // Remembered so keepStolen can strip these skills if they are learned again.
                target.getPersistentData().put(STOLEN, crest.copy());
            }
            // The tag is added before the empty check, so even a target with nothing to take
            // cannot be tried again.
            target.addTag(TAKEN_TAG);
        }
        // An empty crest leaves the bank, FROM and mastery untouched.
        if (crest.isEmpty()) {
            say(player, ChatFormatting.GRAY, "empty");
            return;
        }
        // a worn crest is taken off and put back on so that the new entries apply
        boolean wasWorn = instance.getOrCreateTag().getBoolean(WORN);
        if (wasWorn) {
            takeOff(player, instance);
        }
        CompoundTag stored = instance.getOrCreateTag();
        CompoundTag bank = stored.getCompound(CREST);
        int gained = 0;
        for (String key : crest.getAllKeys()) {
            // gained counts only new keys. An existing entry keeps the higher mastery: a bank
            // value of 0.3 and a crest value of 0.5 store 0.5. A missing key starts from -1.
            if (!bank.contains(key)) gained++;
            bank.putDouble(key, Math.max(bank.contains(key) ? bank.getDouble(key) : -1, crest.getDouble(key)));
        }
        stored.put(CREST, bank);
        // Each source name is listed only once.
        String from = stored.getString(FROM);
        String name = target.getDisplayName().getString();
        // Padding both sides with ", " matches whole names only. With FROM "A, B", name "B" leaves
        // it unchanged, name "C" gives "A, B, C", and name "BB" is not taken for "B".
        stored.putString(FROM, from.isEmpty() ? name
                : (", " + from + ", ").contains(", " + name + ", ") ? from : from + ", " + name);
        instance.markDirty();
        // A mastery point is awarded only for a graft that added a non-empty crest.
        instance.addMasteryPoint(player);
        if (wasWorn) {
            putOn(player, instance);
        }
        // The message arguments are the target's name, the number of new skill ids and the bank's
        // total size.
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.crest_graft." + (steal ? "done" : "done_copy"),
                target.getDisplayName(), gained, bank.size())
                .withStyle(ChatFormatting.GOLD), false);
        level.playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    /**
     * Lends the grafted magecraft to the player as real skills. Skills the player lacks are learned and
     * marked for forgetting; skills with negative mastery have it remembered, so that taking the crest
     * off restores them.
     */
    private static void putOn(ServerPlayer player, ManasSkillInstance instance) {
        CompoundTag stored = instance.getOrCreateTag();
        CompoundTag bank = stored.getCompound(CREST);
        CompoundTag restore = new CompoundTag();
        Skills skills = SkillAPI.getSkillsFrom(player);
        int worn = 0;
        for (String key : bank.getAllKeys()) {
            // Bank keys are skill ids. Entries that do not resolve to a Magecraft are skipped.
            ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(key));
            if (!(skill instanceof Magecraft)) continue;
            ManasSkillInstance slot = skills.getSkill(skill).orElse(null);
            // A slot the player already holds with mastery of zero or more is left alone, so the
            // player's own skills are never overwritten or later reverted.
            if (slot != null && slot.getMastery() >= 0) continue;
            // A missing skill is learned and stored in RESTORE as a boolean, which takeOff reads
            // as "forget". An existing negative mastery is stored as a double, which takeOff puts
            // back.
            if (slot == null) {
                skills.learnSkill(skill);
                slot = skills.getSkill(skill).orElse(null);
                if (slot == null) continue;
                restore.putBoolean(key, true);
            } else {
                restore.putDouble(key, slot.getMastery());
            }
            // Lent mastery is the banked value floored at 0, so a banked -1 lends 0.
            slot.setMastery(Math.max(0, bank.getDouble(key)));
            slot.getOrCreateTag().putBoolean(GRAFTED, true);
            slot.markDirty();
            worn++;
        }
        // RESTORE is replaced, not merged. That holds only because putOn runs when the crest is
        // not worn: onPressed checks WORN, and graft calls takeOff first.
        stored.put(RESTORE, restore);
        stored.putBoolean(WORN, true);
        instance.markDirty();
        skills.markDirty();
        player.displayClientMessage(Component.translatable("fate_tensura_addon.crest_graft.worn",
                stored.getString(FROM), worn).withStyle(ChatFormatting.GOLD), true);
        syncFlowers(player);
        player.level().playSound(null, player.blockPosition(), SoundEvents.ARMOR_EQUIP_ELYTRA.value(), SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    private static void takeOff(ServerPlayer player, ManasSkillInstance instance) {
        CompoundTag stored = instance.getOrCreateTag();
        CompoundTag restore = stored.getCompound(RESTORE);
        Skills skills = SkillAPI.getSkillsFrom(player);
        // Only entries that putOn recorded are visited, so skills the player learned normally are
        // never touched.
        for (String key : restore.getAllKeys()) {
            ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(key));
            if (skill == null) continue;
            ManasSkillInstance slot = skills.getSkill(skill).orElse(null);
            // only skills still marked as grafted are restored
            if (slot == null || !slot.getOrCreateTag().getBoolean(GRAFTED)) continue;
            // putBoolean stores a ByteTag and putDouble a DoubleTag, so the tag type tells the two
            // restore cases apart.
            if (restore.get(key) instanceof ByteTag) {
                // learned only for the graft, so forget it again
                skills.forgetSkill(slot);
            } else {
                // A slot that existed before gets its previous negative mastery back and loses the
                // GRAFTED marker.
                slot.setMastery(restore.getDouble(key));
                slot.getOrCreateTag().remove(GRAFTED);
                slot.markDirty();
            }
        }
        // The bank and FROM are kept, so the crest can be worn again later.
        stored.remove(RESTORE);
        stored.putBoolean(WORN, false);
        instance.markDirty();
        skills.markDirty();
        player.displayClientMessage(Component.translatable("fate_tensura_addon.crest_graft.off")
                .withStyle(ChatFormatting.GRAY), true);
        syncFlowers(player);
    }

    /**
     * True only for slots lent by putOn. Reading with getTag avoids creating an empty tag on
     * instances that have none.
     */
    public static boolean grafted(ManasSkillInstance instance) {
        return instance.getTag() != null && instance.getTag().getBoolean(GRAFTED);
    }

    /**
     * Prefixes the key with the crest_graft translation path and shows the text on the action bar
     * rather than in chat.
     */
    private static void say(ServerPlayer player, ChatFormatting colour, String key, Object... args) {
        player.displayClientMessage(Component.translatable("fate_tensura_addon.crest_graft." + key, args)
                .withStyle(colour), true);
    }
}
