package org.cyvitix.fate_tensura_addon.magus.emiya;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.emiya.UnlimitedBladeWorksSkill;
import org.cyvitix.fate_tensura_addon.item.emiya.KanshouBakuyaItem;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble;
import org.cyvitix.fate_tensura_addon.realitymarble.UbwBuilder;
import org.cyvitix.fate_tensura_addon.registry.emiya.EmiyaItems;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.jetbrains.annotations.Nullable;

/**
 * Projection: analysing a weapon banks it as a blueprint in the skill's data; projecting makes a
 * temporary, weaker copy of it that belongs to its maker and fades once its time runs out or it
 * leaves his hands.
 */
public final class Projection {
    private Projection() {
    }

    /**
     * Number of projection slots.
     */
    public static final int SLOTS = 4;
    /**
     * Lifetimes are in minutes; lifeTicks converts them to ticks.
     */
    public static final int LIFE_MINUTES = 10;
    public static final int LIFE_MINUTES_MASTERED = 15;
    public static final double COPY_FACTOR = 0.8;

    /**
     * Sword-class projections keep more of their power than other copies.
     */
    public static final double SWORD_COPY_FACTOR = 0.9;

    public static final double HIT_SECONDS = 3.0;
    // ---- Reinforcement Projection (trace on): stronger, cheaper, longer ----
    public static final double TRACE_FACTOR = 0.9;
    public static final double TRACE_SWORD_FACTOR = 0.95;
    public static final double TRACE_COST = 0.7;
    public static final int TRACE_LIFE_MINUTES = 15;
    public static final int TRACE_LIFE_MINUTES_MASTERED = 20;
    // ---- Lesser Projection: weaker, gives out fast ----
    public static final double LESSER_FACTOR = 0.6;
    public static final int LESSER_LIFE_MINUTES = 3;
    public static final int LESSER_LIFE_MINUTES_MASTERED = 5;
    /**
     * The presence of this custom-data key alone marks a stack as a copy.
     */
    public static final String KEY = "fate_projection";
    public static final String OWNER = "owner";
    public static final String UNTIL = "until";

    /**
     * Projecting an Iga shuriken casts a whole barrage, not one blade.
     */
    public static int projectedCount(ItemStack stack) {
        // The barrage count becomes the copy's stack size.
        return stack.is(EmiyaItems.IGA_SHURIKEN.get()) ? 8 : 1;
    }

    @Nullable
    public static ManasSkillInstance skill(LivingEntity entity) {
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        // prefer trace on, fall back to Emiya's Projection.
        return storage.getSkill(MagecraftSkills.TRACE_ON.get())
                .or(() -> storage.getSkill(MagecraftSkills.PROJECTION_EMIYA.get()))
                .orElse(null);
    }

    /**
     * The lesser Projection - slower to analyse, weaker copies, and it cannot analyse relics.
     */
    @Nullable
    public static ManasSkillInstance lesserSkill(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(MagecraftSkills.PROJECTION.get()).orElse(null);
    }

    public static boolean isLesser(@Nullable ManasSkillInstance instance) {
        return instance != null && instance.getSkill() == MagecraftSkills.PROJECTION.get();
    }

    /**
     * Epic-rarity items and anything from this mod count as relics.
     */
    public static boolean relic(ItemStack stack) {
        return stack.getRarity() == net.minecraft.world.item.Rarity.EPIC
                || BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals("fate_tensura_addon");
    }

    /**
     * Whether the skill sits in one of the active preset's modes.
     */
    private static boolean slotted(LivingEntity entity, ManasSkillInstance instance) {
        var ability = io.github.manasmods.tensura.storage.TensuraStorages.getAbilityFrom(entity);
        if (ability == null) {
            return false;
        }
        for (int preset = 0; preset < Projection.SLOTS; preset++) {
            if (ability.isAbilityInActivePreset(instance.getSkill(), preset)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTrace(@Nullable ManasSkillInstance instance) {
        return instance != null && instance.getSkill() == MagecraftSkills.TRACE_ON.get();
    }

    /**
     * A stable key: the item's registry name, so a weapon can be recognised again later.
     */
    public static String id(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /**
     * Only weapons: anything with attack damage, bows, shields, tridents and maces - never a copy.
     */
    public static boolean analysable(ItemStack stack) {
        if (stack.isEmpty() || isCopy(stack)) {
            return false;
        }
        return attack(stack) > 0
                || stack.getItem() instanceof ProjectileWeaponItem
                || stack.getItem() instanceof ShieldItem
                || stack.getItem() instanceof TridentItem
                || stack.getItem() instanceof MaceItem;
    }

    /**
     * Swords, plus Kanshou and Bakuya - a projected one keeps more of its power and its enchantments.
     */
    public static boolean isSword(ItemStack stack) {
        return stack.getItem() instanceof net.minecraft.world.item.SwordItem
                || stack.is(ItemTags.SWORDS)
                || stack.is(EmiyaItems.KANSHOU.get())
                || stack.is(EmiyaItems.BAKUYA.get());
    }

    public static double attack(ItemStack stack) {
        double total = 0;
        // Counts only flat attack-damage modifiers that apply to the main hand; multiplicative
        // ones are ignored.
        for (ItemAttributeModifiers.Entry entry : stack.getAttributeModifiers().modifiers()) {
            if (!entry.attribute().is(Attributes.ATTACK_DAMAGE)) {
                continue;
            }
            if (entry.modifier().operation() != AttributeModifier.Operation.ADD_VALUE) {
                continue;
            }
            if (entry.slot().test(EquipmentSlot.MAINHAND)) {
                total += entry.modifier().amount();
            }
        }
        return total;
    }

    /**
     * The raw power of a weapon: attack plus bonuses for bows, shields, enchantments, rarity and
     * this mod's items.
     */
    public static double strength(ItemStack stack) {
        // The floor keeps strength non-negative, so analysisSeconds is at least 10 and cost at
        // least 1,000. Example: attack 6, one level-3 enchantment and rare rarity give 7 + 4.5 + 5
        // = 16.5.
        double s = Math.max(0, attack(stack) + 1);

        if (stack.getItem() instanceof ProjectileWeaponItem) {
            s += 6;
        }
        if (stack.getItem() instanceof ShieldItem) {
            s += 4;
        }
        for (var entry : stack.getEnchantments().entrySet()) {
            s += entry.getIntValue() * 1.5;
        }

        var rarity = stack.getRarity();
        s += rarity == Rarity.UNCOMMON ? 2 : rarity == Rarity.RARE ? 5 : rarity == Rarity.EPIC ? 10 : 0;

        if (BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals("fate_tensura_addon")) {
            s += 15;
        }

        return s;
    }

    /**
     * How long careful study takes - proportionate to the weapon, not to a flat constant.
     * Strength 5 takes 30s.
     */
    public static double analysisSeconds(ItemStack stack) {
        return 10.0 + strength(stack) * 4.0;
    }

    /**
     * MP cost of projecting the item.
     */
    public static double cost(ItemStack stack) {
        // Grows faster than linearly with strength. Example: strength 5 costs 1,000 + 600 × 5^1.4
        // ≈ 6,711 MP, and strength 0 costs 1,000.
        return Math.round(1_000 + 600 * Math.pow(strength(stack), 1.4));
    }

    // ------------------------------------------- blueprints

    private static final String BLUEPRINTS = "blueprints";
    private static final String SLOT_LIST = "slots";
    private static final String STACK = "stack";
    private static final String PROGRESS = "progress";

    private static CompoundTag blueprints(ManasSkillInstance instance) {
        // The tag is put in first because getCompound hands back a fresh, detached tag when the
        // key is missing, and writes to that would not be stored.
        CompoundTag root = instance.getOrCreateTag();
        if (!root.contains(BLUEPRINTS)) {
            root.put(BLUEPRINTS, new CompoundTag());
        }
        return root.getCompound(BLUEPRINTS);
    }

    /**
     * Grants the starting blueprints - Kanshou, Bakuya and the Archer's bow, for free - and the
     * default slots.
     */
    public static void ensureDefaults(ManasSkillInstance instance, LivingEntity holder) {
        CompoundTag all = blueprints(instance);
        boolean changed = false;

        List<ItemStack> knownFromStart = new ArrayList<>(List.of(
                new ItemStack(EmiyaItems.KANSHOU.get()),
                new ItemStack(EmiyaItems.BAKUYA.get()),
                new ItemStack(EmiyaItems.ARCHERS_BOW.get())));
        // trace on also knows these from the very first use.
        if (isTrace(instance)) {
            knownFromStart.addAll(List.of(
                    new ItemStack(EmiyaItems.GIANT_SLAYER_LONGBOW.get()),
                    new ItemStack(EmiyaItems.IGA_SHURIKEN.get()),
                    new ItemStack(EmiyaItems.HRUNTING.get()),
                    new ItemStack(EmiyaItems.EXCALIBUR_IMAGE.get())));
        }
        for (ItemStack stack : knownFromStart) {
            if (!all.contains(id(stack))) {
                // Starting blueprints are written as complete. Existing entries, including partial
                // ones, are left untouched.
                all.put(id(stack), entry(stack, 1.0, holder.registryAccess()));
                changed = true;
            }
        }

        // the starting projection slots are prefilled too.
        if (!instance.getOrCreateTag().contains(SLOT_LIST)) {
            ListTag slots = new ListTag();
            slots.add(StringTag.valueOf(id(new ItemStack(EmiyaItems.KANSHOU.get()))));
            slots.add(StringTag.valueOf(id(new ItemStack(EmiyaItems.ARCHERS_BOW.get()))));
            slots.add(StringTag.valueOf(""));
            slots.add(StringTag.valueOf(""));
            instance.getOrCreateTag().put(SLOT_LIST, slots);
            changed = true;
        }

        // Marks the skill dirty only when something was added, so repeated calls cost no sync.
        if (changed) {
            instance.markDirty();
        }
    }

    private static ItemStack load(HolderLookup.Provider registries, CompoundTag tag) {
        ItemStack stack = ItemStack.parseOptional(registries, tag);
        // A stored copy is turned back into the original: strip the copy marker and restore the
        // item's default attribute modifiers.
        if (isCopy(stack)) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.remove(KEY));
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS,
                    stack.getItem().components().getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                            ItemAttributeModifiers.EMPTY));
        }
        return stack;
    }

    private static CompoundTag entry(ItemStack stack, double progress, HolderLookup.Provider registries) {
        CompoundTag entry = new CompoundTag();
        // Blueprints are kept at a count of one and with no wear, so the item's condition at
        // analysis never carries into its copies.
        ItemStack clean = stack.copyWithCount(1);
        clean.setDamageValue(0);
        entry.put(STACK, clean.save(registries));
        entry.putDouble(PROGRESS, progress);
        return entry;
    }

    /**
     * One entry of the archive.
     */
    public record Blueprint(String id, ItemStack stack, double progress) {
        public boolean known() {
            return progress >= 1.0;
        }
    }

    /**
     * All blueprints, complete or not, weakest first.
     */
    public static List<Blueprint> list(ManasSkillInstance instance, HolderLookup.Provider registries) {
        List<Blueprint> out = new ArrayList<>();
        CompoundTag all = blueprints(instance);
        for (String key : all.getAllKeys()) {
            CompoundTag entry = all.getCompound(key);
            ItemStack stack = load(registries, entry.getCompound(STACK));
            // Entries whose item no longer parses are skipped rather than listed as empty.
            if (!stack.isEmpty()) {
                out.add(new Blueprint(key, stack, entry.getDouble(PROGRESS)));
            }
        }
        // Sorts ascending by strength, which is recomputed at every comparison.
        out.sort((a, b) -> Double.compare(strength(a.stack()), strength(b.stack())));
        return out;
    }

    @Nullable
    public static Blueprint get(ManasSkillInstance instance, String id, HolderLookup.Provider registries) {
        CompoundTag all = blueprints(instance);
        if (!all.contains(id)) {
            return null;
        }
        ItemStack stack = load(registries, all.getCompound(id).getCompound(STACK));
        // An entry whose item no longer parses counts as unknown.
        if (stack.isEmpty()) {
            return null;
        }
        return new Blueprint(id, stack, all.getCompound(id).getDouble(PROGRESS));
    }

    /**
     * The blueprint id stored in a projection slot, or empty.
     */
    public static String slot(ManasSkillInstance instance, int slot) {
        // Type 8 is the NBT string tag, so a list stored with another element type reads as empty.
        // An out-of-range slot yields an empty id.
        ListTag slots = instance.getOrCreateTag().getList(SLOT_LIST, 8);
        return slot >= 0 && slot < slots.size() ? slots.getString(slot) : "";
    }

    public static void assign(ManasSkillInstance instance, int slot, String id) {
        if (slot < 0 || slot >= SLOTS) {
            return;
        }
        ListTag slots = instance.getOrCreateTag().getList(SLOT_LIST, 8);
        // Pads the list to SLOTS with empty ids first, because ListTag.set needs the index to
        // exist already. The list is put back afterwards because getList returns a detached empty
        // list when the key is absent.
        while (slots.size() < SLOTS) {
            slots.add(StringTag.valueOf(""));
        }
        slots.set(slot, StringTag.valueOf(id));
        instance.getOrCreateTag().put(SLOT_LIST, slots);
        instance.markDirty();
    }

    /**
     * Study tick. Advances the weapon's blueprint and returns true the moment it becomes complete.
     * The lesser Projection refuses relics.
     */
    public static boolean analyse(LivingEntity entity, ManasSkillInstance instance, ItemStack stack, double seconds) {
        if (!analysable(stack) || isCopy(stack)) {
            return false;
        }
        boolean lesser = isLesser(instance);
        if (lesser && relic(stack)) {
            if (entity instanceof Player player && slotted(player, instance)) {
                player.displayClientMessage(Component
                        .translatable("fate_tensura_addon.projection.relic", stack.getHoverName())
                        .withStyle(net.minecraft.ChatFormatting.RED), true);
            }
            return false;
        }

        // trace on reads a weapon far quicker; the lesser Projection slower.
        double speed = lesser
                ? (instance.isMastered(entity) ? 0.75 : 0.5)
                : isTrace(instance)
                ? (instance.isMastered(entity) ? 3.0 : 2.0)
                : instance.isMastered(entity) ? 1.5 : 1.0;
        // inside his own Reality Marble study runs four times faster.
        if (inOwnMarble(entity)) {
            speed *= 4;
        }

        CompoundTag all = blueprints(instance);
        String id = id(stack);
        double progressSeconds = analysisSeconds(stack);
        double progress = 0;
        if (all.contains(id)) {
            CompoundTag existing = all.getCompound(id);
            ItemStack known = load(entity.registryAccess(), existing.getCompound(STACK));
            progress = existing.getDouble(PROGRESS);
            if (!known.isEmpty() && strength(stack) <= strength(known)) {
                if (progress >= 1.0) {
                    return false; // complete, and no finer example presented
                }
                // A weaker or equal stack keeps studying the stored exemplar, so the entry written
                // below never downgrades to the weaker stack.
                stack = known; // keep studying the better exemplar
                progressSeconds = analysisSeconds(known);
            } else if (!known.isEmpty()) {
                // a stronger exemplar - the same amount of study, scaled to its longer analysis.
                progress *= analysisSeconds(known) / progressSeconds;
            }
        }

        // Each real second adds speed / analysisSeconds. Example: a 30s weapon under mastered
        // trace on inside his own Marble (speed 3 × 4 = 12) gains 0.4 a second and completes in
        // 2.5s.
        double advanced = progress + seconds * speed / progressSeconds;
        double next = Math.min(1.0, advanced);
        all.put(id, entry(stack, next, entity.registryAccess()));
        instance.markDirty();

        // Compares against progress before this tick's advance, so the completion rewards fire
        // only on the tick that crosses 1.0.
        if (next >= 1.0 && progress < 1.0) {
            // completion grants ten mastery points.
            for (int i = 0; i < 10; i++) {
                instance.addMasteryPoint(entity);
            }
            // and plants the weapon he learned in his Reality Marble - if he has one.
            // The lesser Projection plants nothing.
            var marble = lesser ? null : UnlimitedBladeWorksSkill.own(entity);
            if (marble != null && entity.level() instanceof ServerLevel level) {
                UbwBuilder.plantNew(level, RealityMarble.slotCenter(marble.slot),
                        entity.position(), stack, 10);
            }
            if (entity instanceof Player player) {
                player.displayClientMessage(Component
                        .translatable("fate_tensura_addon.projection.analysed", stack.getHoverName())
                        .withStyle(net.minecraft.ChatFormatting.GOLD), true);
            }
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    net.minecraft.sounds.SoundEvents.ENCHANTMENT_TABLE_USE,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.4F);
            return true;
        }
        return false;
    }

    // ------------------------------------------- the copy (item)

    /**
     * Whether he stands in his own Reality Marble; the client can only check the dimension.
     */
    public static boolean inOwnMarble(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            // On the client this is true in any Reality Marble dimension, not only his own, so
            // both sides can disagree about study speed.
            return entity.level().dimension() == RealityMarble.DIMENSION;
        }
        return org.cyvitix.fate_tensura_addon.ability.skill.unique.emiya.UnlimitedBladeWorksSkill.own(entity) != null;
    }

    public static boolean isCopy(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().contains(KEY);
    }

    @Nullable
    public static UUID owner(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return null;
        }
        CompoundTag tag = data.copyTag().getCompound(KEY);
        // Null when the stack carries no owner; fades treats that as a foreign holder.
        return tag.hasUUID(OWNER) ? tag.getUUID(OWNER) : null;
    }

    /**
     * When the copy falls apart; 0 when the stack carries no projection data.
     */
    public static long until(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? 0 : data.copyTag().getCompound(KEY).getLong(UNTIL);
    }

    /**
     * Synthesises the copy of a single item.
     */
    public static ItemStack copy(ItemStack original, LivingEntity maker, long until) {
        return copy(original, maker, until, false);
    }

    /**
     * {@code traced} casts it stronger - reinforcement projection.
     */
    public static ItemStack copy(ItemStack original, LivingEntity maker, long until, boolean traced) {
        boolean sword = isSword(original);
        double factor = traced ? (sword ? TRACE_SWORD_FACTOR : TRACE_FACTOR)
                : sword ? SWORD_COPY_FACTOR : COPY_FACTOR;
        // Swords and traced copies keep their enchantments; every other copy loses a level of
        // each.
        return copy(original, maker, until, factor, sword || traced);
    }

    /**
     * The lesser Projection's copy: weakest grade, with each enchantment a level lower.
     */
    public static ItemStack copyLesser(ItemStack original, LivingEntity maker, long until) {
        ItemStack stack = copy(original, maker, until, LESSER_FACTOR, false);
        // and it starts half worn.
        if (stack.isDamageableItem()) {
            stack.setDamageValue(stack.getMaxDamage() / 2);
        }
        return stack;
    }

    private static ItemStack copy(ItemStack original, LivingEntity maker, long until, double factor,
                                  boolean keepEnchantments) {
        ItemStack stack = original.copyWithCount(projectedCount(original));
        stack.setDamageValue(0);

        // the copy's attack damage is scaled by the factor.
        ItemAttributeModifiers modifiers = stack.getAttributeModifiers();
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            AttributeModifier modifier = entry.modifier();
            // Only flat attack damage is scaled, and the modifier keeps its id, so it replaces the
            // original rather than stacking with it. Example: 6 × 0.8 = 4.8. Every other modifier
            // is copied unchanged.
            if (entry.attribute().is(Attributes.ATTACK_DAMAGE)
                    && modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                modifier = new AttributeModifier(modifier.id(), modifier.amount() * factor,
                        modifier.operation());
            }
            builder.add(entry.attribute(), modifier, entry.slot());
        }
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, builder.build().withTooltip(modifiers.showInTooltip()));

        // copies that don't keep their enchantments lose a level of each; level-one enchantments vanish.
        if (!keepEnchantments) {
            net.minecraft.world.item.enchantment.ItemEnchantments.Mutable dull =
                    new net.minecraft.world.item.enchantment.ItemEnchantments.Mutable(
                            net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY);
            for (var enchantment : stack.getEnchantments().entrySet()) {
                if (enchantment.getIntValue() > 1) {
                    dull.set(enchantment.getKey(), enchantment.getIntValue() - 1);
                }
            }
            stack.set(DataComponents.ENCHANTMENTS, dull.toImmutable());
        }
        // Replaces any previous projection data, so owner and expiry always belong to this copy.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag projection = new CompoundTag();
            projection.putUUID(OWNER, maker.getUUID());
            projection.putLong(UNTIL, until);
            tag.put(KEY, projection);
        });
        return stack;
    }

    /**
     * How long the copy holds, by skill and mastery.
     */
    public static long lifeTicks(ManasSkillInstance instance, LivingEntity maker) {
        if (isLesser(instance)) {
            // Minutes to ticks at 20 a second. Example: 10 minutes is 12,000 ticks. The long
            // literals keep the product in long arithmetic.
            return (instance.isMastered(maker) ? LESSER_LIFE_MINUTES_MASTERED : LESSER_LIFE_MINUTES)
                    * 60L * 20L;
        }
        if (isTrace(instance)) {
            return (instance.isMastered(maker) ? TRACE_LIFE_MINUTES_MASTERED : TRACE_LIFE_MINUTES)
                    * 60L * 20L;
        }
        return (instance.isMastered(maker) ? LIFE_MINUTES_MASTERED : LIFE_MINUTES) * 60L * 20L;
    }

    /**
     * Whether a copy has run out - or has been taken out of the hands it was made for.
     */
    public static boolean fades(ItemStack stack, @Nullable LivingEntity holder, long time) {
        if (!isCopy(stack)) {
            return false;
        }
        // Expiry is checked first, and the copy fades on the exact tick it reaches its until
        // value. A stack with no until value reads 0 and fades at once.
        if (until(stack) <= time) {
            return true;
        }
        // a copy fades in anyone's hands but its maker's.
        UUID owner = owner(stack);
        // A copy with no holder, such as one on the ground, or with no recorded owner also fades.
        return holder == null || owner == null || !owner.equals(holder.getUUID());
    }

    /**
     * Cuts a copy's remaining life short; never extends it.
     */
    public static void shorten(ItemStack stack, long until) {
        // Only lowers the expiry; a later value is ignored.
        if (isCopy(stack) && until(stack) > until) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
                CompoundTag projection = tag.getCompound(KEY);
                projection.putLong(UNTIL, until);
                tag.put(KEY, projection);
            });
        }
    }

    /**
     * Outside his own Reality Marble, the Excalibur image lasts no more than twenty seconds.
     */
    public static void imageOutside(ItemStack stack, LivingEntity holder, long time) {
        if (stack.is(EmiyaItems.EXCALIBUR_IMAGE.get()) && !inOwnMarble(holder)) {
            // Twenty seconds is 400 ticks from now.
            shorten(stack, time + IMAGE_SECONDS_OUTSIDE * 20L);
        }
    }

    // ------------------------------------------- overload / break

    /**
     * Attack multiplier of an overloaded copy.
     */
    public static final double OVERLOAD_FACTOR = 1.2;
    /**
     * Extra reach of an overloaded Kanshou or Bakuya.
     */
    public static final double OVEREDGE_REACH = 1.5;
    /**
     * The Excalibur image lives twenty seconds outside his own Reality Marble.
     */
    public static final int IMAGE_SECONDS_OUTSIDE = 20;

    public static ItemStack overload(ItemStack original, int projected, LivingEntity maker, long until) {
        // At least one copy is made, even when projected is zero or negative.
        ItemStack stack = original.copyWithCount(Math.max(1, projected));
        stack.setDamageValue(0);

        ItemAttributeModifiers modifiers = stack.getAttributeModifiers();
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            AttributeModifier modifier = entry.modifier();
            if (entry.attribute().is(Attributes.ATTACK_DAMAGE)
                    && modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                // Unlike copy, the overload keeps every enchantment and raises flat attack damage
                // by 20%.
                modifier = new AttributeModifier(modifier.id(), modifier.amount() * OVERLOAD_FACTOR,
                        modifier.operation());
            }
            builder.add(entry.attribute(), modifier, entry.slot());
        }

        // an overloaded Kanshou or Bakuya gains extra reach (overedge).
        if (stack.getItem() instanceof KanshouBakuyaItem) {
            // The reach bonus applies only while the weapon is in the main hand.
            builder.add(Attributes.ENTITY_INTERACTION_RANGE,
                    new AttributeModifier(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "overedge_reach"),
                            OVEREDGE_REACH, AttributeModifier.Operation.ADD_VALUE),
                    net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND);
        }

        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, builder.build().withTooltip(modifiers.showInTooltip()));
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag projection = new CompoundTag();
            projection.putUUID(OWNER, maker.getUUID());
            projection.putLong(UNTIL, until);
            projection.putBoolean("overload", true);
            tag.put(KEY, projection);
        });
        // reinforcement is layered on top of the overload.
        org.cyvitix.fate_tensura_addon.magus.emiya.Reinforce.apply(stack, until, 0.4);
        return stack;
    }

    public static boolean overloaded(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Reads false for a copy without the flag and for a stack with no projection data.
        return data != null && data.copyTag().getCompound(KEY).getBoolean("overload");
    }

    // ------------------------------------------- dissolution

    public static void breakFx(ServerLevel level, double x, double y, double z) {
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION, x, y, z, 2, 0.2, 0.2, 0.2, 0.0);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                x, y, z, 30, 0.4, 0.4, 0.4, 0.2);
        level.playSound(null, x, y, z, net.minecraft.sounds.SoundEvents.ITEM_BREAK,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.2F, 0.7F);
        level.playSound(null, x, y, z, net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.5F, 1.6F);
    }

    public static void fadeFx(ServerLevel level, double x, double y, double z) {
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                x, y, z, 12, 0.3, 0.3, 0.3, 0.05);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD, x, y, z, 4, 0.2, 0.2, 0.2, 0.01);
        level.playSound(null, x, y, z, net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_BREAK,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6F, 1.6F);
    }

    // ------------------------------------------- project

    /**
     * Projects a known blueprint into his main hand. The item he held there is not discarded unless
     * it is itself a copy - it is pushed into the inventory.
     */
    public static boolean project(Player player, ManasSkillInstance instance, String id) {
        Blueprint blueprint = id.isEmpty() ? null : get(instance, id, player.registryAccess());
        if (blueprint == null || !blueprint.known()) {
            player.displayClientMessage(Component
                    .translatable("fate_tensura_addon.projection.empty_slot")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return false;
        }

        // The trace on discount is applied after rounding, so this cost may be fractional. The
        // message below truncates it.
        double cost = cost(blueprint.stack()) * (isTrace(instance) ? TRACE_COST : 1.0);
        // Creative players skip the energy check.
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, cost)) {
            player.displayClientMessage(Component
                    .translatable("fate_tensura_addon.projection.no_mp", (int) cost)
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return false;
        }

        // One expiry tick is shared by the main-hand copy and the paired Bakuya, so the pair fades
        // together.
        long until = player.level().getGameTime() + lifeTicks(instance, player);
        boolean traced = isTrace(instance);
        boolean lesser = isLesser(instance);
        ItemStack made = lesser ? copyLesser(blueprint.stack(), player, until)
                : copy(blueprint.stack(), player, until, traced);
        // the Excalibur image, projected outside his own Reality Marble, lasts only twenty seconds.
        imageOutside(made, player, player.level().getGameTime());
        place(player, InteractionHand.MAIN_HAND, made);

        // Kanshou comes with Bakuya in the off hand.
        if (!lesser && made.is(EmiyaItems.KANSHOU.get())) {
            place(player, InteractionHand.OFF_HAND, copy(new ItemStack(EmiyaItems.BAKUYA.get()), player, until, traced));
        }

        // Every successful projection grants exactly one mastery point.
        instance.addMasteryPoint(player);
        instance.markDirty();

        // sparks and ringing metal as the weapon takes shape.
        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                    player.getX(), player.getY() + 1, player.getZ(), 20, 0.4, 0.5, 0.4, 0.08);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.ANVIL_PLACE,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.35F, 1.9F);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.2F);
        }
        player.displayClientMessage(Component.translatable(
                lesser ? "fate_tensura_addon.projection.made" : "fate_tensura_addon.projection.trace_on",
                made.getHoverName()).withStyle(net.minecraft.ChatFormatting.AQUA), true);
        return true;
    }

    /**
     * Whatever real item stood in the hand is filed into the inventory; only when it does not fit is
     * it dropped, so projecting can never delete a held weapon. A held copy is simply replaced.
     */
    private static void place(Player player, InteractionHand hand, ItemStack made) {
        ItemStack previous = player.getItemInHand(hand);
        if (!previous.isEmpty() && !isCopy(previous)) {
            // The previous stack is copied because setItemInHand below replaces the hand's stack.
            // For the main hand the selected hotbar slot is skipped, since that is the slot about
            // to be overwritten. The off hand is not in the items list, so -1 skips nothing.
            ItemStack rest = stash(player, previous.copy(),
                    hand == InteractionHand.MAIN_HAND ? player.getInventory().selected : -1);
            if (!rest.isEmpty()) {
                player.drop(rest, false);
            }
        }
        player.setItemInHand(hand, made);
    }

    /**
     * Packs {@code stack} into the inventory - top up matching stacks, then first empty slot - sparing
     * {@code skip}. Returns whatever will not fit, which the caller drops.
     */
    private static ItemStack stash(Player player, ItemStack stack, int skip) {
        net.minecraft.core.NonNullList<ItemStack> items = player.getInventory().items;
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack contained = items.get(i);
            if (i != skip && !contained.isEmpty()
                    && ItemStack.isSameItemSameComponents(contained, stack)) {
                int moved = Math.min(stack.getCount(), contained.getMaxStackSize() - contained.getCount());
                if (moved > 0) {
                    contained.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (i != skip && items.get(i).isEmpty()) {
                items.set(i, stack);
                return ItemStack.EMPTY;
            }
        }
        return stack;
    }

    /**
     * Parses a stored item id back into a ResourceLocation.
     */
    public static ResourceLocation key(String id) {
        // Expects an id in the form produced by id().
        return ResourceLocation.parse(id);
    }
}
