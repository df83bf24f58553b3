/*
 * Implements one item class whose behaviour is chosen by the Kind passed to its constructor. use()
 * either acts at once (the table cloth, cooker, night, autodefensors, fortune gloves and venom
 * kinds) or starts a held use, and finishUsingItem then applies the effect once getUseAnimation
 * and getUseDuration have run their course. Per-player state sits in persistent data, mostly in
 * the PlayerPersisted compound returned by kept, and applyPermanent turns the herb, Bullworker and
 * youth entries there into attribute modifiers. Per-stack state, namely cooked Hydra flesh and
 * venom charges on a weapon, lives in the stack's custom data component. Kinds with no branch of
 * their own fall through to the superclass use.
 */
package org.cyvitix.fate_tensura_addon.item.gilgamesh;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.item.servant.Catalyst;

/**
 * Gilgamesh's carried treasures; each {@link Kind} selects the item's behaviour.
 */
public class GateTreasureItem extends TreasureItem implements Catalyst {

    /**
     * Each constant selects a branch in use, finishUsingItem, getUseAnimation and getUseDuration.
     * CARRIED and HYDRA_SKIN have no branch in any of them, so they get the NONE animation, a
     * duration of 0 and the superclass use.
     */
    public enum Kind {
        CARRIED, VIEWING_LENS, HERB, YOUTH, INVISIBILITY, TABLE_CLOTH, MEAT, COOKER,
        NIGHT, AUTODEFENSORS, BULLWORKER, FORTUNE_GLOVES, BOTTLE_OF_REASON,
        HYDRA_FLESH, HYDRA_SKIN, HYDRA_BLOOD, HYDRA_VENOM, HYDRA_ANTIVENOM
    }

    // --- consumable state & stat modifiers ---------------------------------
    public static final ResourceLocation HERB_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "herb_of_immortality");
    /**
     * Id of the SCALE modifier, so applyPermanent can check for it, add it and remove it without
     * stacking copies.
     */
    public static final ResourceLocation YOUTH_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "potion_of_youth");
    public static final String HERB_TAG = "fate_herb_of_immortality";   // PersistentData: eaten
    public static final String YOUTH_TAG = "fate_potion_of_youth";      // PersistentData: youthful
    public static final String UNSEEN = "fate_unseen_until";            // PersistentData: game-time the temporary invisibility ends
    public static final double HERB_HEALTH = 20.0; // extra max health once the herb is eaten
    /**
     * Applied with ADD_MULTIPLIED_TOTAL, so a total scale of 1.0 becomes 1.0 × (1 − 0.40) = 0.6.
     */
    public static final double YOUTH_SCALE = -0.40;

    /**
     * Id of the single attack damage modifier that holds the whole Bullworker bonus; it is
     * replaced, never stacked.
     */
    public static final ResourceLocation BULL_ID = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "bullworker");
    public static final String COOKED = "fate_cooked";                  // the Hydra flesh stack has been cooked

    /**
     * Int count of completed trainings kept in the PlayerPersisted compound, clamped to BULL_MAX
     * when written.
     */
    public static final String BULL_TAG = "fate_bullworker";
    public static final String VENOM = "fate_hydra_venom";          // coats a weapon with N venom hits
    public static final String ANTIVENOM = "fate_hydra_antivenom_until"; // PersistentData until this game-time
    public static final int BULL_MAX = 20;             // 20 x +0.25 attack damage = +5.0 AD

    // --- cooldowns (ticks) ---------------------------------------------------
    public static final int BULL_TICKS = 100;          // hold to train
    /**
     * Cooldowns are in ticks at 20 per second, so 600 is 30 seconds and 900 is 45 seconds.
     */
    public static final int BULL_COOLDOWN = 600;
    public static final int FORESIGHT_COOLDOWN = 900;
    public static final int REASON_COOLDOWN = 600;
    public static final int FLESH_COOLDOWN = 1200;
    public static final int BLOOD_COOLDOWN = 1800;
    public static final int VENOM_COOLDOWN = 600;
    /**
     * The count written into the coated item's custom data; a new coat overwrites the old count
     * instead of adding to it.
     */
    public static final int VENOM_HITS = 8;
    public static final int ANTIVENOM_COOLDOWN = 1200;
    /**
     * Added to the current game time to give an absolute end tick: at time 1000 the stored value
     * is 7000.
     */
    public static final int ANTIVENOM_TICKS = 6000;
    /**
     * A multiple of 0.25 is exact in binary floating point, which lets applyPermanent compare the
     * stored modifier amount with == and get a reliable result.
     */
    public static final double BULL_STEP = 0.25;

    public static final int INVISIBLE_TICKS = 6000;    // 5 minutes
    /**
     * 2400 ticks is two minutes between feasts.
     */
    public static final int CLOTH_COOLDOWN = 2400;
    public static final int MEAT_COOLDOWN = 100;

    /**
     * 6000 ticks is five minutes, so the night can't be forced again within that time.
     */
    public static final int NIGHT_COOLDOWN = 6000;
    public static final int YOUTH_COOLDOWN = 100;

    /**
     * Fixed at construction; every switch in the class reads it.
     */
    private final Kind kind;

    /**
     * List.copyOf makes an unmodifiable copy and throws on null elements, so a later change to the
     * caller's list never shows up in servants().
     */
    private final java.util.List<String> calls;

    /**
     * An item built without calls reports an empty servants list.
     */
    public GateTreasureItem(Kind kind) { this(kind, java.util.List.of()); }

    public GateTreasureItem(Kind kind, java.util.List<String> calls) { this.kind = kind; this.calls = java.util.List.copyOf(calls); }

    @Override
    public Component getName(ItemStack stack) {
        // Only Hydra flesh whose stack carries the cooked flag gets the cooked name; every other
        // case keeps the superclass name.
        return kind == Kind.HYDRA_FLESH && cooked(stack)
                ? Component.translatable("item.fate_tensura_addon.hydra_flesh.cooked")
                : super.getName(stack);
    }


    @Override
    public java.util.List<String> servants() { return calls; }

    /**
     * Reports false for every kind.
     */
    @Override
    public boolean consumed() { return false; }

    // ---------------------------------------------------------------------------
    // Use
    // ---------------------------------------------------------------------------

    @Override
    public net.minecraft.world.item.UseAnim getUseAnimation(ItemStack stack) {
        // Only kinds that start a held use need an animation; every other kind falls to NONE.
        return switch (kind) {
            case VIEWING_LENS -> net.minecraft.world.item.UseAnim.SPYGLASS;
            case HERB, MEAT, HYDRA_FLESH -> net.minecraft.world.item.UseAnim.EAT;
            case YOUTH, INVISIBILITY, BOTTLE_OF_REASON, HYDRA_BLOOD, HYDRA_ANTIVENOM -> net.minecraft.world.item.UseAnim.DRINK;
            case BULLWORKER -> net.minecraft.world.item.UseAnim.BOW;
            default -> net.minecraft.world.item.UseAnim.NONE;
        };
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 32 ticks is the usual eat and drink length. The lens can be held for up to 1200 ticks (a
        // minute). Kinds that never call startUsingItem return 0.
        return switch (kind) {
            case VIEWING_LENS -> 1200;
            case HERB, YOUTH, INVISIBILITY, MEAT, BOTTLE_OF_REASON, HYDRA_FLESH, HYDRA_BLOOD, HYDRA_ANTIVENOM -> 32;
            case BULLWORKER -> BULL_TICKS;
            default -> 0;
        };
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        switch (kind) {
            // Hold to use — the finish below lands the effect, so an interrupted
            // use never grants it.
            case VIEWING_LENS, YOUTH, INVISIBILITY, BULLWORKER, BOTTLE_OF_REASON, HYDRA_BLOOD, HYDRA_ANTIVENOM -> {
                // Needs at least 6 food before training starts, because finishing costs 24
                // exhaustion.
                if (kind == Kind.BULLWORKER && player.getFoodData().getFoodLevel() < 6) {
                    say(player, "bullworker_hungry"); return InteractionResultHolder.fail(stack);
                }
                // Nothing is applied here; finishUsingItem runs only if the use lasts the full
                // getUseDuration, which the lens has no branch in.
                player.startUsingItem(hand);
                if (kind == Kind.VIEWING_LENS) {
                    player.playSound(SoundEvents.SPYGLASS_USE, 1.0F, 1.0F);
                }
                return InteractionResultHolder.consume(stack);
            }
            case HERB -> {
                // The herb works once per player: the flag is set on finishing and is never
                // cleared in this class.
                if (kept(player).getBoolean(HERB_TAG)) {
                    say(player, "herb_eaten");
                    return InteractionResultHolder.fail(stack);
                }
                player.startUsingItem(hand); // eaten on completion
                return InteractionResultHolder.consume(stack);
            }
            case TABLE_CLOTH -> { // hand out a feast
                // The feast is handed out only on the server. The cooldown below is set on both
                // sides so the client shows it as well.
                if (level instanceof ServerLevel server) {
                    feast(server, player);
                }
                player.getCooldowns().addCooldown(this, CLOTH_COOLDOWN);
                return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
            }
            case MEAT, HYDRA_FLESH -> {
                // Meat is refused when the player can't eat. Hydra flesh skips this check, so raw
                // flesh can be eaten, and can poison, even on a full hunger bar.
                if (kind == Kind.MEAT && !player.canEat(false)) {
                    return InteractionResultHolder.fail(stack);
                }
                player.startUsingItem(hand); // eaten on completion
                return InteractionResultHolder.consume(stack);
            }
            case COOKER -> { // cook whatever is in the other hand
                // The cooker acts on the stack in the opposite hand from the one that used it.
                InteractionHand other = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
                ItemStack raw = player.getItemInHand(other);
                if (raw.isEmpty()) {
                    say(player, "cooker_empty");
                    return InteractionResultHolder.fail(stack);
                }
                if (level instanceof ServerLevel server) {
                    cook(server, player, raw);
                }
                // A 10-tick (half-second) cooldown limits cooking to one item per click.
                player.getCooldowns().addCooldown(this, 10);
                return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
            }
            case NIGHT -> { // skip ahead to the next nightfall
                if (level instanceof ServerLevel server) {
                    // Rounds down to the start of the current day. For example, 30000 gives 24000,
                    // and because 30000 % 24000 = 6000 is below 13000 the result is 37000. At
                    // 40000 the remainder 16000 is already past 13000, so a day is added and the
                    // result is 61000, the next evening.
                    long day = server.getDayTime() / 24000L * 24000L;
                    server.setDayTime(day + 13000L + (server.getDayTime() % 24000L >= 13000L ? 24000L : 0L));
                    org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.gawain.SunBlessing.forceNight(server);
                    server.playSound(null, player.blockPosition(),
                            SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 0.8F, 0.4F);
                    say(player, "night");
                }
                player.getCooldowns().addCooldown(this, NIGHT_COOLDOWN);
                return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
            }
            case AUTODEFENSORS -> { // toggle the autodefensors
                if (!level.isClientSide()) {
                    // The flag is stored in the root of persistent data rather than in kept(), and
                    // each use flips it.
                    boolean on = !player.getPersistentData().getBoolean("fate_autodefensors");
                    player.getPersistentData().putBoolean("fate_autodefensors", on);
                    level.playSound(null, player.blockPosition(),
                            on ? SoundEvents.BEACON_ACTIVATE : SoundEvents.BEACON_DEACTIVATE,
                            SoundSource.PLAYERS, 0.8F, 1.6F);
                    say(player, on ? "autodefensors_on" : "autodefensors_off");
                }
                return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
            }
            case FORTUNE_GLOVES -> { // foresight: nearby hostiles glow
                if (level instanceof ServerLevel server) {
                    // The box grows by 32 blocks on every side. It catches monsters implementing
                    // Enemy and any mob whose current target is this player.
                    for (net.minecraft.world.entity.Mob mob : server.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(32.0),
                            m -> m instanceof net.minecraft.world.entity.monster.Enemy || m.getTarget() == player)) {
                        // Glowing lasts 300 ticks (15 seconds), with no particles or icon.
                        mob.addEffect(new MobEffectInstance(MobEffects.GLOWING, 300, 0, false, false, false));
                    }
                    server.playSound(null, player.blockPosition(),
                            SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 0.6F);
                    say(player, "foresight");
                }
                player.getCooldowns().addCooldown(this, FORESIGHT_COOLDOWN);
                return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
            }
            case HYDRA_VENOM -> { // coat the weapon in the other hand with venom
                InteractionHand other = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
                ItemStack weapon = player.getItemInHand(other);
                if (weapon.isEmpty()) {
                    say(player, "venom_empty");
                    return InteractionResultHolder.fail(stack);
                }
                if (!level.isClientSide()) {
                    // Any non-empty stack in the other hand is coated, not only weapons, and its
                    // venom count is set to VENOM_HITS.
                    net.minecraft.world.item.component.CustomData.update(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                            weapon, t -> t.putInt(VENOM, VENOM_HITS));
                    level.playSound(null, player.blockPosition(),
                            SoundEvents.BREWING_STAND_BREW, SoundSource.PLAYERS, 1.0F, 0.6F);
                    say(player, "venom");
                }
                // The cooldown is set even on the client, so both sides agree the item is
                // unavailable.
                player.getCooldowns().addCooldown(this, VENOM_COOLDOWN);
                return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
            }
            default -> { }
        }
        // Only kinds without a branch above reach this line, because every branch returns.
        return super.use(level, player, hand);
    }


    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Effects are applied only on the server and only for players; in every other case the
        // stack comes back unchanged.
        if (!(entity instanceof Player player) || level.isClientSide()) {
            return stack;
        }
        switch (kind) {
            case HERB -> {
                // The flag must be written before applyPermanent, which reads it to decide whether
                // to add the health modifier.
                kept(player).putBoolean(HERB_TAG, true);
                applyPermanent(player);
                level.playSound(null, player.blockPosition(),
                        SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.4F);
                say(player, "herb");
                // Returning EMPTY removes the whole held stack.
                return ItemStack.EMPTY;
            }
            case YOUTH -> { // toggles youth on and off
                // Flips the stored flag, so drinking while young ends the effect and
                // applyPermanent removes the scale modifier.
                boolean young = !kept(player).getBoolean(YOUTH_TAG);
                kept(player).putBoolean(YOUTH_TAG, young);
                applyPermanent(player);
                player.getCooldowns().addCooldown(this, YOUTH_COOLDOWN);
                level.playSound(null, player.blockPosition(),
                        SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 1.0F, young ? 1.6F : 0.8F);
                say(player, young ? "youth" : "youth_ended");
                return stack;
            }
            case INVISIBILITY -> {
                // 5 minutes of invisibility, with its end time recorded.
                player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, INVISIBLE_TICKS, 0, false, false, true));
                // Records the end tick as absolute game time, the same way the antivenom window is
                // recorded.
                player.getPersistentData().putLong(UNSEEN, level.getGameTime() + INVISIBLE_TICKS);
                level.playSound(null, player.blockPosition(),
                        SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 1.0F, 1.0F);
                return new ItemStack(Items.GLASS_BOTTLE); // a used potion leaves its bottle
            }
            case MEAT -> {
                // Feeds 8 hunger points, and the stack is kept, so the meat can be reused after
                // its 100-tick cooldown.
                player.getFoodData().eat(8, 0.8F);
                level.playSound(null, player.blockPosition(),
                        SoundEvents.PLAYER_BURP, SoundSource.PLAYERS, 0.6F, 1.0F);
                player.getCooldowns().addCooldown(this, MEAT_COOLDOWN);
                return stack;
            }
            case BULLWORKER -> {
                // Adds one training, capped at BULL_MAX: 19 becomes 20, and 20 stays 20, but the
                // hunger cost and cooldown still apply.
                int n = Math.min(BULL_MAX, kept(player).getInt(BULL_TAG) + 1);
                kept(player).putInt(BULL_TAG, n);
                applyPermanent(player);
                player.causeFoodExhaustion(24.0F);   // the growth is paid for in hunger
                player.getCooldowns().addCooldown(this, BULL_COOLDOWN);
                level.playSound(null, player.blockPosition(),
                        SoundEvents.ARMOR_EQUIP_CHAIN.value(), SoundSource.PLAYERS, 1.0F, 0.6F);
                // Shows the total bonus to two decimals, then the count and the cap; with n = 3
                // that is "0.75", 3 and 20.
                player.displayClientMessage(Component.translatable("fate_tensura_addon.gate_treasure.bullworker",
                        String.format("%.2f", n * BULL_STEP), n, BULL_MAX).withStyle(ChatFormatting.GOLD), true);
                return stack;
            }
            case BOTTLE_OF_REASON -> { // strip confusion, blindness, darkness and mind-affecting effects
                // Takes a snapshot of the active effects with toList, so removeEffect doesn't
                // change the collection being looped over.
                for (Holder<MobEffect> e : player.getActiveEffects().stream().map(MobEffectInstance::getEffect).toList()) {
                    // Effects without a registry key give an empty path, which matches none of the
                    // substrings below.
                    String path = e.unwrapKey().map(k -> k.location().getPath()).orElse("");
                    // The substring tests match effects from any mod whose registry path contains
                    // one of these words, alongside the three vanilla effects checked by identity.
                    if (e.equals(MobEffects.CONFUSION) || e.equals(MobEffects.BLINDNESS)
                            || e.equals(MobEffects.DARKNESS) || path.contains("charm") || path.contains("mind")
                            || path.contains("madness") || path.contains("insanity") || path.contains("fear")
                            || path.contains("domination")) {
                        player.removeEffect(e);
                    }
                }
                player.getCooldowns().addCooldown(this, REASON_COOLDOWN);
                level.playSound(null, player.blockPosition(),
                        SoundEvents.BOTTLE_EMPTY, SoundSource.PLAYERS, 1.0F, 1.4F);
                say(player, "reason");
                return stack;
            }
            case HYDRA_FLESH -> {
                // Raw flesh poisons, adding Tensura's fatal poison; cooked flesh feeds
                // and regenerates, and the stack turns raw again.
                if (!cooked(stack)) {
                    // Raw flesh gives Poison at amplifier 2 for 600 ticks, plus Tensura's fatal
                    // poison at amplifier 1 for 400 ticks.
                    player.addEffect(new MobEffectInstance(MobEffects.POISON, 600, 2));
                    player.addEffect(new MobEffectInstance(fatalPoison(), 400, 1));
                    say(player, "flesh_raw");
                } else {
                    player.getFoodData().eat(6, 0.6F);
                    player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1));
                    // Clears the cooked flag, so the next bite is raw unless the cooker is used
                    // again.
                    net.minecraft.world.item.component.CustomData.update(
                            net.minecraft.core.component.DataComponents.CUSTOM_DATA, stack,
                            t -> t.remove(COOKED));
                }
                // The cooldown applies whether the flesh was raw or cooked.
                player.getCooldowns().addCooldown(this, FLESH_COOLDOWN);
                return stack;
            }
            case HYDRA_BLOOD -> { // instant mend
                // Heals 10 health points (five hearts) at once, followed by regeneration at
                // amplifier 2 for 100 ticks.
                player.heal(10.0F);
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 2));
                player.getCooldowns().addCooldown(this, BLOOD_COOLDOWN);
                level.playSound(null, player.blockPosition(),
                        SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 1.0F, 0.7F);
                return stack;
            }
            case HYDRA_ANTIVENOM -> { // strip poisons and record the immunity window
                // Uses the same snapshot-then-remove pattern as the Bottle of Reason, matching
                // "poison" or "venom" in any effect's path.
                for (Holder<MobEffect> e : player.getActiveEffects().stream().map(MobEffectInstance::getEffect).toList()) {
                    String path = e.unwrapKey().map(k -> k.location().getPath()).orElse("");
                    if (path.contains("poison") || path.contains("venom")) {
                        player.removeEffect(e);
                    }
                }
                // Each drink overwrites the end tick, so the window restarts rather than adding
                // time.
                player.getPersistentData().putLong(ANTIVENOM, level.getGameTime() + ANTIVENOM_TICKS);
                player.getCooldowns().addCooldown(this, ANTIVENOM_COOLDOWN);
                level.playSound(null, player.blockPosition(),
                        SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 1.0F, 1.2F);
                say(player, "antivenom");
                return stack;
            }
            default -> { }
        }
        return stack;
    }

    // ---------------------------------------------------------------------------
    // Shared machinery
    // ---------------------------------------------------------------------------

    /** The PlayerPersisted compound inside the player's persistent data, created if missing. */
    public static CompoundTag kept(Player player) {
        // The compound is put into the root first, so getCompound returns the stored instance and
        // writes made through it persist.
        CompoundTag root = player.getPersistentData();
        if (!root.contains("PlayerPersisted")) {
            root.put("PlayerPersisted", new CompoundTag());
        }
        return root.getCompound("PlayerPersisted");
    }

    /**
     * Re-applies the owned consumables' stat state. Idempotent: the herb's extra max
     * health once eaten, the Bullworker's attack damage per training, and the youth
     * potion's scale while youthful.
     */
    public static void applyPermanent(Player player) {
        // Each attribute is looked up and null-checked separately, because an entity may lack it.
        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        // The herb modifier is added only when it is missing, and this method never removes it.
        if (health != null && kept(player).getBoolean(HERB_TAG)
                && !health.hasModifier(HERB_ID)) {
            health.addPermanentModifier(new AttributeModifier(HERB_ID,
                    HERB_HEALTH, AttributeModifier.Operation.ADD_VALUE));
        }

        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        int bull = kept(player).getInt(BULL_TAG);
        // With zero trainings the attack attribute is not touched.
        if (attack != null && bull > 0) {
            net.minecraft.world.entity.ai.attributes.AttributeModifier have = attack.getModifier(BULL_ID);
            // Replaces the modifier only when its amount differs from count × step; for example, 3
            // trainings give 0.75.
            if (have == null || have.amount() != bull * BULL_STEP) {
                attack.removeModifier(BULL_ID);
                attack.addPermanentModifier(new AttributeModifier(BULL_ID,
                        bull * BULL_STEP, AttributeModifier.Operation.ADD_VALUE));
            }
        }

        // The scale step runs last, because it returns early when SCALE is missing and must not
        // skip the health and attack steps.
        AttributeInstance scale = player.getAttribute(Attributes.SCALE);
        if (scale == null) {
            return;
        }
        boolean young = kept(player).getBoolean(YOUTH_TAG);
        // Scale 0.6 (40% smaller) while youthful, the default 1.0 again once aged.
        if (young && !scale.hasModifier(YOUTH_ID)) {
            // Added only if absent, so repeated calls leave a single modifier.
            scale.addPermanentModifier(new AttributeModifier(
                    YOUTH_ID, YOUTH_SCALE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        } else if (!young && scale.hasModifier(YOUTH_ID)) {
            // Removed only once the youth flag is false, returning the player to their unmodified
            // scale.
            scale.removeModifier(YOUTH_ID);
        }
    }

    /** Hands the player a feast, dropping whatever doesn't fit in the inventory. */
    private static void feast(ServerLevel level, Player player) {
        // New stacks are built on each call, so no stack is shared between feasts.
        ItemStack[] sides = {new ItemStack(Items.BREAD, 4), new ItemStack(Items.COOKED_BEEF, 3),
                new ItemStack(Items.BAKED_POTATO, 3),
                new ItemStack(Items.GOLDEN_CARROT, 1),
                new ItemStack(Items.HONEY_BOTTLE, 1)};
        for (ItemStack s : sides) {
            // Inventory.add lowers the stack's count by what fits, so only the remainder is
            // dropped when add reports failure.
            if (!player.getInventory().add(s)) {
                player.drop(s, false);
            }
        }
        level.playSound(null, player.blockPosition(),
                SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 1.0F, 0.8F);
        say(player, "feast");
    }

    // ---------------------------------------------------------------------------
    // Per-stack Hydra cooking state
    // ---------------------------------------------------------------------------

    public static boolean cooked(ItemStack stack) {
        // Stacks with no custom data, or without the key, read as not cooked.
        net.minecraft.world.item.component.CustomData data = stack.get(
                net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        // copyTag gives a copy, so reading the flag can't change the stack.
        return data != null && data.copyTag().getBoolean(COOKED);
    }

    public static Holder<MobEffect> fatalPoison() {
        // Looks up the registry holder for Tensura's fatal poison, for use as an effect in raw
        // flesh's MobEffectInstance.
        return TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Any stack whose custom data has the cooked flag gets the enchantment glint.
        return cooked(stack) || super.isFoil(stack);
    }

    /** Marks Hydra flesh as cooked; any other item is cooked one at a time into a food. */
    private static void cook(ServerLevel level, Player player, ItemStack raw) {
        // Hydra flesh is marked cooked as a whole stack without being shrunk, and the method
        // returns before the smelting path.
        if (raw.getItem() instanceof GateTreasureItem t && t.kind == Kind.HYDRA_FLESH) {
            net.minecraft.world.item.component.CustomData.update(
                    net.minecraft.core.component.DataComponents.CUSTOM_DATA, raw,
                    tag -> tag.putBoolean(COOKED, true));
            level.playSound(null, player.blockPosition(),
                    SoundEvents.FURNACE_FIRE_CRACKLE, SoundSource.PLAYERS, 1.0F, 0.9F);
            say(player, "flesh_cooked");
            return;
        }
        // Use the item's smelting result, but only if that result is a food.
        net.minecraft.world.item.ItemStack one = raw.copyWithCount(1);
        // Looks up a smelting recipe for a single item and copies its result. The result is kept
        // only if it has a food component; otherwise it becomes EMPTY.
        net.minecraft.world.item.ItemStack out = level.getRecipeManager()
                .getRecipeFor(net.minecraft.world.item.crafting.RecipeType.SMELTING,
                        new net.minecraft.world.item.crafting.SingleRecipeInput(one), level)
                .map(h -> h.value().getResultItem(level.registryAccess()).copy())
                .filter(s -> s.has(net.minecraft.core.component.DataComponents.FOOD))
                .orElse(net.minecraft.world.item.ItemStack.EMPTY);
        // Reached when there is no smelting recipe or its result is not edible.
        if (out.isEmpty()) {
            // Anything else becomes Tensura's dubious food, or rotten flesh without it.
            net.minecraft.world.item.Item dubious = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("tensura", "dubious_food"));
            // The item registry returns AIR for an unknown id, which is how the rotten flesh
            // fallback is chosen.
            out = new net.minecraft.world.item.ItemStack(dubious == net.minecraft.world.item.Items.AIR
                    ? net.minecraft.world.item.Items.ROTTEN_FLESH : dubious);
        }
        // One input item is used up even when the output is the fallback food.
        raw.shrink(1);
        // Follows the same rule as feast: only what doesn't fit in the inventory is dropped.
        if (!player.getInventory().add(out)) {
            player.drop(out, false);
        }
        level.playSound(null, player.blockPosition(),
                SoundEvents.FURNACE_FIRE_CRACKLE, SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    private static void say(Player player, String key) {
        // Every message key shares the gate_treasure prefix and is shown gold above the hotbar.
        player.displayClientMessage(Component.translatable("fate_tensura_addon.gate_treasure." + key)
                .withStyle(ChatFormatting.GOLD), true);
    }
}
