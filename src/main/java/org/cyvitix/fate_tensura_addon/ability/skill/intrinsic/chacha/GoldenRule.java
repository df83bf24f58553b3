package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.chacha;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.TensuraMagicTiers;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.network.ChachaPayloads;
import org.cyvitix.fate_tensura_addon.race.servant.chacha.ChachaRace;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Golden Rule (Wicked): Chacha's gold economy.
 *
 * <p>Two forms:
 * <ul>
 *   <li><b>Wicked (B)</b> — every kill grants
 *       {@code 5 + 2·√(max EP)} gold. On death you lose a quarter of
 *       your gold, which goes to the killer if they also hold Golden Rule.
 *       Gold items in the inventory can be deposited into the balance, and
 *       gold can be spent on the passive tiers listed in {@link Stat}: each
 *       tier costs {@code 1000 × (n+1)²} gold. Tiers cap at 10.</li>
 *   <li><b>Wicked++</b> — learned once a Stage&nbsp;2+ Chacha has mastered the
 *       B form. Kill income is multiplied by 1.5, and a shop unlocks that
 *       sells skills and spells for gold.</li>
 * </ul>
 *
 * <p>Gold and tiers live in the skill instance's tag.
 */
public final class GoldenRule {
    /** Instance-tag key of the gold balance (a double). */
    public static final String GOLD = "gold";

    /** Instance-tag key of the compound holding per-stat tiers. */
    public static final String TIERS = "tiers";

    /** On-death gold loss (fraction), handed to the killer if they hold Golden Rule. */
    public static final double DEATH_LOSS = 0.25;

    /** Income multiplier of the ++ form. */
    public static final double PLUS_INCOME = 1.5;

    /** Tier cap of the passive stats. */
    public static final int MAX_TIER = 10;

    /** The stats a tier can buy. */
    public enum Stat {
        DAMAGE(Attributes.ATTACK_DAMAGE, 2.0, AttributeModifier.Operation.ADD_VALUE),
        HEALTH(Attributes.MAX_HEALTH, 20.0, AttributeModifier.Operation.ADD_VALUE),
        SPIRIT(TensuraAttributes.MAX_SPIRITUAL_HEALTH, 50.0, AttributeModifier.Operation.ADD_VALUE),
        /** Raises max magicule and max aura together. */
        ENERGY(null, 0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
        ARMOR(Attributes.ARMOR, 2.0, AttributeModifier.Operation.ADD_VALUE);

        /** The attribute this tier buys; null for the energy stat, which writes to several. */
        @Nullable
        final Holder<Attribute> attribute;
        public final double perTier;
        final AttributeModifier.Operation operation;

        Stat(@Nullable Holder<Attribute> attribute, double perTier, AttributeModifier.Operation operation) {
            this.attribute = attribute;
            this.perTier = perTier;
            this.operation = operation;
        }

        public String key() {
            return this.name().toLowerCase(Locale.ROOT);
        }

        /** The attributes this tier writes to — energy raises max magicule AND aura together. */
        List<Holder<Attribute>> attributes() {
            return this.attribute != null
                    ? List.of(this.attribute)
                    : List.of(TensuraAttributes.MAX_MAGICULE, TensuraAttributes.MAX_AURA);
        }

        ResourceLocation modifierId() {
            return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                    "golden_rule_" + this.key());
        }
    }

    private GoldenRule() {
    }

    /** The price of a tier of a stat: {@code 1000 × (n+1)²}. */
    public static long tierCost(int currentTier) {
        // Tiers are zero-based, so buying tier 1 costs 1,000 and buying tier 10 costs 100,000. The
        // 1000L keeps the arithmetic in long.
        return 1000L * (currentTier + 1) * (currentTier + 1);
    }

    /** The owner's Golden Rule skill instance — the ++ form when present. */
    @Nullable
    public static ManasSkillInstance find(LivingEntity entity) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // The ++ form is looked up first, so if both forms are present it is the one read and
        // written.
        return skills.getSkill(PersonalFateSkill.GOLDEN_RULE_WICKED_PLUS.get())
                .or(() -> skills.getSkill(PersonalFateSkill.GOLDEN_RULE_WICKED.get()))
                .orElse(null);
    }

    /** Whether the ++ form (shop) is active. */
    public static boolean plus(ManasSkillInstance instance) {
        return instance.getSkill() instanceof GoldenRuleWickedSkill skill && skill.plus();
    }

    /** The gold balance. */
    public static double gold(ManasSkillInstance instance) {
        return instance.getOrCreateTag().getDouble(GOLD);
    }

    /** Sets the gold balance. */
    private static void setGold(ManasSkillInstance instance, double gold) {
        // Gold is never stored below zero, so an overdraw clamps to 0 instead of going negative.
        instance.getOrCreateTag().putDouble(GOLD, Math.max(0, gold));
        instance.markDirty();
    }

    /** A stat's current tier. */
    public static int tier(ManasSkillInstance instance, Stat stat) {
        // A missing tiers compound or stat key reads as tier 0.
        return instance.getOrCreateTag().getCompound(TIERS).getInt(stat.key());
    }

    /** The income a kill of this magnitude pays. */
    public static double income(LivingEntity victim, boolean plus) {
        // Negative max EP is clamped to 0, so a kill pays at least 5. Example: max EP 10,000 gives
        // 5 + 2·100 = 205, or 307.5 with ++.
        double base = 5.0 + 2.0 * Math.sqrt(Math.max(0.0, EnergyHelper.getMaxEP(victim)));
        return base * (plus ? PLUS_INCOME : 1.0);
    }

    /** Every kill gives gold. */
    public static void onKill(LivingEntity killer, LivingEntity victim) {
        ManasSkillInstance instance = find(killer);
        // Killing yourself earns nothing.
        if (instance == null || killer == victim) {
            return;
        }
        double gain = income(victim, plus(instance));
        setGold(instance, gold(instance) + gain);
        // Every counted kill also trains the skill, whichever form it is.
        instance.addMasteryPoint(killer);
        if (killer instanceof Player player) {
            // The message truncates both amounts to whole numbers, while the stored balance keeps
            // its fraction.
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.golden_rule.gain", (long) gain, (long) gold(instance))
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }

    /**
     * The fallen lose a quarter of their gold; a killer holding Golden Rule
     * receives it.
     */
    public static void onDeath(LivingEntity victim, @Nullable LivingEntity killer) {
        ManasSkillInstance ours = find(victim);
        if (ours == null) {
            return;
        }
        // The loss applies whoever the killer is. Without a Golden Rule killer, the quarter simply
        // disappears. Example: 1,000 gold drops to 750.
        double lost = gold(ours) * DEATH_LOSS;
        setGold(ours, gold(ours) - lost);

        // A null killer or a self-kill gets no transfer.
        ManasSkillInstance theirs = killer != null && killer != victim ? find(killer) : null;
        if (theirs != null && lost > 0) {
            setGold(theirs, gold(theirs) + lost);
            if (killer instanceof Player player) {
                player.displayClientMessage(Component.translatable(
                        "fate_tensura_addon.golden_rule.plunder", (long) lost, victim.getDisplayName())
                        .withStyle(ChatFormatting.GOLD), false);
            }
        }
    }

    /** Evolves the skill if due and applies the per-tier stat bonuses. */
    public static void tick(LivingEntity entity) {
        // Evolving first means find() below already sees the ++ form on the same tick.
        evolve(entity);

        ManasSkillInstance instance = find(entity);
        for (Stat stat : Stat.values()) {
            // With no Golden Rule at all, every tier counts as 0, so leaving the skill strips all
            // bonuses.
            int tier = instance == null ? 0 : tier(instance, stat);
            for (Holder<Attribute> attribute : stat.attributes()) {
                AttributeInstance attr = entity.getAttribute(attribute);
                if (attr == null) {
                    continue;
                }
                if (tier <= 0) {
                    attr.removeModifier(stat.modifierId());
                    continue;
                }
                // The modifier id is fixed per stat, so each tick replaces the modifier instead of
                // stacking it. Example: DAMAGE tier 3 gives +6. ENERGY tier 5 adds 0.2 × base to
                // both max magicule and max aura.
                attr.addOrUpdateTransientModifier(new AttributeModifier(stat.modifierId(),
                        stat.perTier * tier, stat.operation));
            }
        }
    }

    /**
     * Evolves a Stage-2 Chacha's Wicked into Wicked++ once it is mastered:
     * learns the ++ form, carries the gold and the per-stat tiers over, and
     * forgets the B form. A no-op once the B form is gone.
     */
    private static void evolve(LivingEntity entity) {
        if (ChachaRace.stage(entity) < 2) {
            return;
        }
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        ManasSkillInstance wicked = skills.getSkill(PersonalFateSkill.GOLDEN_RULE_WICKED.get()).orElse(null);
        if (wicked == null) {
            return; // nothing to evolve (already ++, or never learned)
        }
        ManasSkillInstance plus = skills.getSkill(PersonalFateSkill.GOLDEN_RULE_WICKED_PLUS.get()).orElse(null);
        // If the ++ form already exists alongside B, the mastery check is skipped and the two are
        // merged straight away.
        if (plus == null) {
            if (!wicked.isMastered(entity)) {
                return;
            }
            skills.learnSkill(PersonalFateSkill.GOLDEN_RULE_WICKED_PLUS.get());
            plus = skills.getSkill(PersonalFateSkill.GOLDEN_RULE_WICKED_PLUS.get()).orElse(null);
            // If learning failed, nothing is moved and B stays, so the attempt repeats on the next
            // tick.
            if (plus == null) {
                return;
            }
        }
        // Inherit gold + per-stat tiers.
        plus.getOrCreateTag().putDouble(GOLD, gold(plus) + gold(wicked));
        CompoundTag tiers = plus.getOrCreateTag().getCompound(TIERS);
        CompoundTag old = wicked.getOrCreateTag().getCompound(TIERS);
        for (String key : old.getAllKeys()) {
            tiers.putInt(key, Math.max(tiers.getInt(key), old.getInt(key)));
        }
        // getCompound hands back a fresh, detached compound when the key is absent, so it has to
        // be put back explicitly.
        plus.getOrCreateTag().put(TIERS, tiers);
        plus.markDirty();
        // Forgetting B makes the next tick return early, so the merge runs only once.
        skills.forgetSkill(PersonalFateSkill.GOLDEN_RULE_WICKED.get());
        skills.markDirty();
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.golden_rule.plus").withStyle(ChatFormatting.GOLD), false);
        }
    }

    /**
     * The Wicked++ shop catalogue — every kind of skill the Golden Rule can
     * buy: common/extra skills, resistances, spells and magecraft.
     */
    public enum Category {
        COMMON, EXTRA, RESISTANCE, SPELL, MAGECRAFT
    }

    /**
     * The shop category of a skill, or null if it is not for sale. Magecraft
     * is only sold when it is not innate, not forbidden and learnable by the player.
     */
    @Nullable
    public static Category category(ManasSkill skill, Player player) {
        // Magecraft is tested before Magic and Skill, so it is always subject to its own gating
        // and never falls into another category.
        if (skill instanceof Magecraft magecraft) {
            return !magecraft.isInnate()
                    && !magecraft.forbidden(player)
                    && magecraft.canStartLearning(player)
                    ? Category.MAGECRAFT
                    : null;
        }
        if (skill instanceof Magic) {
            return Category.SPELL;
        }
        if (skill instanceof Skill tensuraSkill) {
            return switch (tensuraSkill.getType()) {
                case COMMON -> Category.COMMON;
                case RESISTANCE -> Category.RESISTANCE;
                case EXTRA -> Category.EXTRA;
                // Skill types other than common, resistance and extra are not for sale.
                default -> null;
            };
        }
        return null;
    }

    private static long byRank(FateMagicTier tier) {
        return switch (tier) {
            case LESSER -> 10_000;
            case MEDIUM -> 25_000;
            case GREATER -> 60_000;
            case MAGIC -> 150_000;
        };
    }

    /**
     * Prerequisites per skill id, read from the bundled data file; they raise
     * the shop price of the skills that need them.
     */
    private static final Map<String, List<String>> PREREQUISITES = loadPrerequisites();

    private static Map<String, List<String>> loadPrerequisites() {
        Map<String, List<String>> map = new HashMap<>();
        // If the data file is missing, the map stays empty and every skill costs just its base
        // price.
        try (InputStream in = GoldenRule.class.getResourceAsStream(
                "/data/fate_tensura_addon/golden_rule/prerequisites.json")) {
            if (in == null) {
                return map;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                List<String> reqs = new ArrayList<>();
                e.getValue().getAsJsonArray().forEach(v -> reqs.add(v.getAsString()));
                map.put(e.getKey(), reqs);
            }
        } catch (Exception ignored) {
            // a malformed data file leaves whatever was read so far
        }
        return map;
    }

    public static long skillPrice(ManasSkill skill, Player player) {
        return skillPrice(skill, player, 0);
    }

    /**
     * Priced as {@code max(base, 2 × Σ prerequisite prices)}, recursing down
     * the prerequisite chain to a depth of 6.
     */
    private static long skillPrice(ManasSkill skill, Player player, int depth) {
        long base = basePrice(skill, player);
        // A negative base (not for sale) is passed up unchanged. The depth cap stops cycles in the
        // data file from recursing forever, and past depth 6 only base prices count.
        if (base < 0 || depth > 6) {
            return base;
        }
        ResourceLocation id = SkillAPI.getSkillRegistry().getId(skill);
        // Skills without an entry, or without a registry id, cost their base price.
        List<String> reqs = id == null ? null : PREREQUISITES.get(id.toString());
        if (reqs == null) {
            return base;
        }
        long sum = 0;
        for (String req : reqs) {
            ResourceLocation rl = ResourceLocation.tryParse(req);
            ManasSkill r = rl == null ? null : SkillAPI.getSkillRegistry().get(rl);
            // Prerequisite ids that don't parse or aren't registered are skipped and add nothing.
            if (r == null) {
                continue;
            }
            long p = skillPrice(r, player, depth + 1);
            // A prerequisite that is unsellable or priced at 0 counts as 25,000.
            sum += p > 0 ? p : basePriceAnyway(r);
        }
        // Doubling compounds down the chain. Example: prerequisites at 5,000 and 25,000 sum to
        // 30,000, giving 60,000, which beats an extra skill's base of 25,000.
        return Math.max(base, sum * 2);
    }

    /** Fallback price for prerequisites that are not for sale themselves. */
    private static long basePriceAnyway(ManasSkill skill) {
        return 25_000L;
    }

    /** Base price by category; nullification resistances are priced as Magic-tier. */
    private static long basePrice(ManasSkill skill, Player player) {
        Category category = category(skill, player);
        if (category == null) {
            return -1; // not for sale
        }
        return switch (category) {
            case COMMON -> 5_000;
            case EXTRA -> 25_000;
            case RESISTANCE -> {
                ResourceLocation id = SkillAPI.getSkillRegistry().getId(skill);
                // Any resistance whose id path contains "nullification" costs 150,000. All others
                // cost 50,000.
                yield id != null && id.getPath().contains("nullification")
                        ? 150_000 : 50_000;
            }
            case SPELL -> {
                ResourceLocation id = SkillAPI.getSkillRegistry().getId(skill);
                FateMagicTier tier = id == null
                        ? null
                        : TensuraMagicTiers.getTier(id);
                // A spell with no known tier is priced as MEDIUM, 25,000.
                yield byRank(tier == null ? FateMagicTier.MEDIUM : tier);
            }
            // Magecraft is priced by index 1 of its rank range.
            case MAGECRAFT -> byRank(((Magecraft) skill).rankRange()[1]);
        };
    }

    /**
     * Gold value of a single item of the stack.
     */
    public static double itemValue(ItemStack stack) {
        // Values are per single item. Anything else, including gold tools and armour, is worth 0
        // and stays in the inventory.
        if (stack.is(Items.GOLD_NUGGET)) {
            return 5.0;
        }
        if (stack.is(Items.GOLD_INGOT) || stack.is(Items.RAW_GOLD)) {
            return 45.0;
        }
        if (stack.is(Items.GOLD_BLOCK) || stack.is(Items.RAW_GOLD_BLOCK)) {
            return 400.0;
        }
        return 0.0;
    }

    /** Converts every gold item in the inventory into gold balance. */
    public static void deposit(ServerPlayer player) {
        ManasSkillInstance instance = find(player);
        if (instance == null) {
            return;
        }
        double total = 0;
        Inventory inv = player.getInventory();
        // This walks every container slot of the inventory, armour and offhand included.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            double value = itemValue(stack);
            if (value <= 0) {
                continue;
            }
            // Example: 64 gold ingots come to 64 × 45 = 2,880.
            total += value * stack.getCount();
            inv.setItem(i, ItemStack.EMPTY);
        }
        // If nothing was found, the balance is untouched and the shop is not reopened.
        if (total <= 0) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.golden_rule.no_gold").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        setGold(instance, gold(instance) + total);
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.golden_rule.deposit", (long) total)
                .withStyle(ChatFormatting.GOLD), true);
        paid(player);
        // Reopening resends the shop so the client sees the new balance.
        open(player);
    }

    // ---- networking ----

    private static boolean knows(Player player, ManasSkill skill) {
        // Negative mastery means the skill is still being learned, so it doesn't count as known.
        // An absent skill isn't known either.
        return SkillAPI.getSkillsFrom(player).getSkill(skill)
                .map(i -> i.getMastery() >= 0).orElse(false);
    }

    /** Opens the shop on the client. */
    public static void open(ServerPlayer player) {
        ManasSkillInstance instance = find(player);
        if (instance == null) {
            return;
        }
        CompoundTag data = new CompoundTag();
        data.putDouble(GOLD, gold(instance));
        data.putBoolean("plus", plus(instance));
        // The packet gets a copy, not the live tiers compound.
        data.put(TIERS, instance.getOrCreateTag().getCompound(TIERS).copy());
        // The skill catalogue is built and sent only for the ++ form.
        if (plus(instance)) {
            ListTag shop = new ListTag();
            for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
                long price = skillPrice(skill, player);
                // Skills that are unsellable or already learned are left out. Ones still being
                // learned stay listed.
                if (price < 0 || knows(player, skill)) {
                    continue;
                }
                ResourceLocation id = SkillAPI.getSkillRegistry().getId(skill);
                if (id == null) { continue; }
                CompoundTag entry = new CompoundTag();
                entry.putString("id", id.toString());
                entry.putLong("price", price);
                // A non-negative price means category() returned non-null here.
                entry.putString("cat", category(skill, player).name());
                shop.add(entry);
            }
            data.put("shop", shop);
        }
        PacketDistributor.sendToPlayer(player,
                new ChachaPayloads.OpenGoldenRule(data), new CustomPacketPayload[0]);
    }

    /** Buys the next tier of a stat, or deposits gold items for the "deposit" key. */
    public static void buyStat(ServerPlayer player, String key) {
        // "deposit" shares the stat-purchase path, and it is checked before stat lookup since no
        // Stat has that key.
        if (key.equals("deposit")) {
            deposit(player);
            return;
        }
        ManasSkillInstance instance = find(player);
        Stat stat = Arrays.stream(Stat.values())
                .filter(s -> s.key().equals(key)).findFirst().orElse(null);
        if (instance == null || stat == null) {
            return;
        }
        int tier = tier(instance, stat);
        long cost = tierCost(tier);
        // The cap and the balance are checked before anything is deducted.
        if (tier >= MAX_TIER || gold(instance) < cost) {
            return;
        }
        setGold(instance, gold(instance) - cost);
        CompoundTag tiers = instance.getOrCreateTag().getCompound(TIERS);
        tiers.putInt(stat.key(), tier + 1);
        // Written back because the compound may have been freshly created and detached.
        instance.getOrCreateTag().put(TIERS, tiers);
        instance.markDirty();
        // Applying the modifier now means the bonus shows up without waiting for the next tick.
        tick(player);
        paid(player);
        open(player);
    }

    /**
     * Buys a skill or spell from the shop. Prerequisites are not required;
     * they only raise the price.
     */
    public static void buySkill(ServerPlayer player, String id) {
        ManasSkillInstance instance = find(player);
        ResourceLocation rl = ResourceLocation.tryParse(id);
        ManasSkill skill = rl == null ? null : SkillAPI.getSkillRegistry().get(rl);
        // The id is checked again here: the ++ form is required, the skill must be registered, and
        // it must not already be learned.
        if (instance == null || !plus(instance) || skill == null || knows(player, skill)) {
            return;
        }
        long price = skillPrice(skill, player);
        if (price < 0 || gold(instance) < price) {
            return;
        }
        var skills = SkillAPI.getSkillsFrom(player);
        var learning = skills.getSkill(skill).orElse(null);
        if (learning != null) {
            // An instance still being learned (negative mastery) becomes a learned skill at zero mastery.
            learning.setMastery(0);
            learning.markDirty();
        } else if (!skills.learnSkill(skill)) {
            return;
        }
        skills.markDirty();
        // Gold is deducted only after the skill has been granted.
        setGold(instance, gold(instance) - price);
        // Each purchase also trains the Golden Rule itself.
        instance.addMasteryPoint(player);
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.golden_rule.bought", skill.getName())
                .withStyle(ChatFormatting.GOLD), false);
        paid(player);
        open(player);
    }

    /**
     * Two layered sounds with no excluded player, so the buyer hears them along with anyone
     * nearby.
     */
    private static void paid(ServerPlayer player) {
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 0.7F);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 0.8F, 1.4F);
    }
}
