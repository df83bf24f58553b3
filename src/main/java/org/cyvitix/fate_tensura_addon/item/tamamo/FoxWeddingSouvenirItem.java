/*
 * Creates and reads a carried trinket whose custom data holds a random form name and a list of
 * blessings. Each blessing is either a mob effect from a fixed pool, with a level, or a named
 * Fortune. make writes that data under one root key, and every reader goes through data(). carried
 * collects the souvenir stacks an entity holds, and carries, bless and vigor walk over them.
 * Effects from bless last only 60 or 300 ticks and are renewed near their end, so bless must be
 * called repeatedly; vigor adds or removes a transient max-health modifier on each call.
 */
package org.cyvitix.fate_tensura_addon.item.tamamo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import org.cyvitix.fate_tensura_addon.entity.servant.ServantEntity;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

/**
 * {@code fate_tensura_addon:fox_wedding_souvenir} — the fox wedding trinket.
 * Seven forms (charm, fan, mirror, comb, bell, ribbon, cup) — the form only
 * changes the name. The meaning is a set of <b>blessings</b>: mob effects and
 * {@link Fortune fortunes} granted to whoever carries the souvenir.
 */
public class FoxWeddingSouvenirItem extends Item {
    /**
     * Root key in the stack's custom data under which make stores the form and blessings; data()
     * reads back the compound at this same key.
     */
    private static final String KEY = "fate_souvenir";

    public static final String[] FORMS = {"charm", "fan", "mirror", "comb", "bell", "ribbon", "cup"};

    /**
     * Index order matters: make treats indices below this array's length (14) as effects and the
     * rest as fortunes.
     */
    private static final Holder<MobEffect>[] POOL = new Holder[]{
            MobEffects.REGENERATION, MobEffects.MOVEMENT_SPEED, MobEffects.DIG_SPEED,
            MobEffects.JUMP, MobEffects.NIGHT_VISION, MobEffects.FIRE_RESISTANCE,
            MobEffects.WATER_BREATHING, MobEffects.DAMAGE_RESISTANCE, MobEffects.DAMAGE_BOOST,
            MobEffects.LUCK, MobEffects.DOLPHINS_GRACE, MobEffects.SLOW_FALLING,
            MobEffects.HEALTH_BOOST, MobEffects.SATURATION
    };

    public static final double GOURMAND_SHARE = 0.01;
    /** Max health per level for bearers of a health boost blessing. */
    public static final double VIGOR_PER_LEVEL = 4.0;

    /** The Fox Wedding Fortunes — blessings that are not plain mob effects. */
    public enum Fortune {
        /**
         * Stored by name() in blessing tags and compared as strings in has and bless, so renaming
         * a constant changes which saved blessings match it; the tooltip uses the lower-cased name
         * as a translation suffix.
         */
        GOURMAND,
        PRESENCE,
        LUCK,
        NAMING,
        PRAYER,
        ENGRAVING
    }

    public FoxWeddingSouvenirItem() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
    }

    /** A souvenir with 2–4 distinct random blessings, one more if strong. */
    public static ItemStack make(Item item, RandomSource random, boolean strong) {
        ItemStack stack = new ItemStack(item);
        CompoundTag tag = new CompoundTag();
        tag.putString("Form", FORMS[random.nextInt(FORMS.length)]);
        // One index space of 14 effects plus 6 fortunes, 20 in all; for example index 16 falls
        // past the pool and maps to Fortune 16 − 14 = 2, LUCK.
        int pool = POOL.length + Fortune.values().length;
        List<Integer> picked = new ArrayList<>();
        // Gives 2 to 4 blessings, or 3 to 5 when strong; with 20 indices available the rejection
        // loop below always finds enough distinct ones.
        int count = 2 + random.nextInt(3) + (strong ? 1 : 0);
        while (picked.size() < count) {
            int i = random.nextInt(pool);
            if (!picked.contains(i)) picked.add(i);
        }
        ListTag blessings = new ListTag();
        for (int i : picked) {
            CompoundTag b = new CompoundTag();
            if (i < POOL.length) {
                // The effect is saved as its registry key text, which bless, vigor and the tooltip
                // parse or compare back.
                b.putString("Effect", String.valueOf(BuiltInRegistries.MOB_EFFECT.getKey(POOL[i].value())));
                // Amplifier 1 only on strong souvenirs, with a one-in-three chance; otherwise 0.
                b.putInt("Level", strong && random.nextInt(3) == 0 ? 1 : 0);
            } else {
                b.putString("Fortune", Fortune.values()[i - POOL.length].name());
            }
            blessings.add(b);
        }
        tag.put("Blessings", blessings);
        CompoundTag root = new CompoundTag();
        root.put(KEY, tag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        return stack;
    }

    private static CompoundTag data(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack without custom data, or without this key, yields an empty compound, so readers
        // see no form and no blessings. The copy keeps reads from touching the stack's component.
        return data == null ? new CompoundTag() : data.copyTag().getCompound(KEY);
    }

    private static boolean has(ItemStack stack, Fortune fortune) {
        if (!(stack.getItem() instanceof FoxWeddingSouvenirItem)) return false;
        // 10 is the compound tag type, so only compound entries are read.
        for (Tag raw : data(stack).getList("Blessings", 10))
            if (fortune.name().equals(((CompoundTag) raw).getString("Fortune"))) return true;
        return false;
    }

    /**
     * The souvenirs the entity carries. Players: hotbar and off-hand.
     * Anyone else: main hand and off-hand, plus a servant's pack.
     */
    public static List<ItemStack> carried(LivingEntity entity) {
        List<ItemStack> list = new ArrayList<>();
        if (entity instanceof Player player) {
            // Slots 0 to 8 are the hotbar; the rest of the inventory is not checked.
            for (int slot = 0; slot < 9; slot++) list.add(player.getInventory().getItem(slot));
        } else {
            list.add(entity.getMainHandItem());
            if (entity instanceof ServantEntity servant)
                for (int i = 0; i < servant.pack().getContainerSize(); i++)
                    list.add(servant.pack().getItem(i));
        }
        list.add(entity.getOffhandItem());
        // Filters after gathering, which also drops empty stacks and any other items.
        list.removeIf(s -> !(s.getItem() instanceof FoxWeddingSouvenirItem));
        return list;
    }

    /** Does any souvenir the entity carries hold this fortune? */
    public static boolean carries(LivingEntity entity, Fortune fortune) {
        for (ItemStack stack : carried(entity))
            if (has(stack, fortune)) return true;
        return false;
    }

    /** Apply the blessings of one souvenir to its bearer. */
    public static void bless(LivingEntity bearer, ItemStack stack) {
        for (Tag raw : data(stack).getList("Blessings", 10)) {
            CompoundTag b = (CompoundTag) raw;
            // Among fortunes, only PRESENCE and LUCK grant an effect here; other fortunes are
            // skipped, and carries reports them instead.
            if (b.contains("Fortune")) {
                if ("PRESENCE".equals(b.getString("Fortune")))
                    refresh(bearer, AllEffects.WEDDING_PRESENCE, 0, 60);
                if ("LUCK".equals(b.getString("Fortune")))
                    refresh(bearer, AllEffects.WEDDING_LUCK, 0, 60);
                continue;
            }
            BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.tryParse(b.getString("Effect")))
                    .ifPresent(effect -> {
                        // Health boost is left to vigor, whose attribute modifier is the only way
                        // this blessing raises max health.
                        if (effect == MobEffects.HEALTH_BOOST) return; // handled by vigor instead
                        // Night vision gets 300 ticks instead of 60; the stored Level becomes the
                        // amplifier.
                        refresh(bearer, effect, b.getInt("Level"),
                                effect == MobEffects.NIGHT_VISION ? 300 : 60);
                    });
        }
    }

    /**
     * A carried health_boost blessing raises max health by a flat amount per
     * level — a transient ADD_VALUE modifier on {@code max_health}. The
     * strongest carried health_boost wins; the modifier is removed once no
     * such blessing is carried.
     */
    private static final ResourceLocation VIGOR =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "wedding_vigor");

    public static void vigor(LivingEntity bearer) {
        // For example, one carried blessing of level 1 gives best = 2, and the modifier below is 2
        // × 4.0 = 8 max health.
        int best = 0; // levels + 1, so 0 == not vigorous
        for (ItemStack stack : carried(bearer))
            for (Tag raw : data(stack).getList("Blessings", 10)) {
                CompoundTag b = (CompoundTag) raw;
                // Matches by comparing the stored effect text with the key of health boost itself.
                if (String.valueOf(BuiltInRegistries.MOB_EFFECT.getKey(MobEffects.HEALTH_BOOST.value()))
                        .equals(b.getString("Effect")))
                    best = Math.max(best, b.getInt("Level") + 1);
            }
        AttributeInstance health = bearer.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) return;
        if (best == 0) {
            if (health.getModifier(VIGOR) != null) {
                health.removeModifier(VIGOR);
                // Without the modifier, current health could exceed the lowered maximum, so it is
                // clamped.
                if (bearer.getHealth() > bearer.getMaxHealth()) bearer.setHealth(bearer.getMaxHealth());
            }
        } else {
            // Uses the same id on each call, so the value is replaced rather than stacked.
            health.addOrUpdateTransientModifier(new AttributeModifier(
                    VIGOR, best * VIGOR_PER_LEVEL, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /** Is the bearer currently carrying health-boost vigor? */
    public static boolean vigorous(LivingEntity bearer) {
        AttributeInstance health = bearer.getAttribute(Attributes.MAX_HEALTH);
        return health != null && health.getModifier(VIGOR) != null;
    }

    /** Reapply only while missing or about to lapse. */
    private static void refresh(LivingEntity bearer, Holder<MobEffect> effect, int level, int ticks) {
        MobEffectInstance current = bearer.getEffect(effect);
        // && binds tighter than ||. An effect is reapplied when it is missing, or when its
        // amplifier is at most the level and fewer than ticks − 40 remain; for 60 ticks that means
        // under 20. A stronger effect from elsewhere is left alone. The new instance is ambient
        // and hides particles but shows its icon.
        if (current == null || current.getAmplifier() <= level && current.getDuration() < ticks - 40)
            bearer.addEffect(new MobEffectInstance(effect, ticks, level, true, false, true));
    }

    @Override
    public Component getName(ItemStack stack) {
        String form = data(stack).getString("Form");
        // With no form, which is the case for stacks not made by make, the base item name is used.
        // Otherwise the form is appended to a per-form translation key.
        return form.isEmpty() ? super.getName(stack)
                : Component.translatable("item.fate_tensura_addon.fox_wedding_souvenir." + form);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.fox_wedding_souvenir.tooltip")
                .withStyle(ChatFormatting.GOLD));
        for (Tag raw : data(stack).getList("Blessings", 10)) {
            CompoundTag b = (CompoundTag) raw;
            if (b.contains("Fortune")) {
                // Fortunes are listed in light purple and effects in blue, each indented by two
                // spaces.
                tooltip.add(Component.literal("  ").append(Component.translatable(
                        "item.fate_tensura_addon.fox_wedding_souvenir.fortune."
                                + b.getString("Fortune").toLowerCase(Locale.ROOT))).withStyle(ChatFormatting.LIGHT_PURPLE));
                continue;
            }
            BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.tryParse(b.getString("Effect")))
                    .ifPresent(effect -> {
                        Component name = effect.value().getDisplayName();
                        // A level above 0 is shown with the potency suffix, as for amplifier 1. An
                        // effect key that fails to resolve adds no line.
                        tooltip.add(Component.literal("  ").append(b.getInt("Level") > 0
                                ? Component.translatable("potion.withAmplifier", name,
                                Component.translatable("potion.potency.1"))
                                : name).withStyle(ChatFormatting.BLUE));
                    });
        }
    }

    @Override // always glints
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}
