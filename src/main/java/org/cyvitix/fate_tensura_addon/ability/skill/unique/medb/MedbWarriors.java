/*
 * Keeps a per-player roster of warriors copied from defeated or targeted entities, and supplies
 * the list the summoning skill chooses from. The roster is an NBT list under the player's
 * persistent "PlayerPersisted" compound. `record` snapshots a target into a Warrior, merges it
 * with any entry of the same id, sorts by cost, trims the list and writes it back. `all` reads
 * that list and puts the fixed Connacht soldier in front, so index 0 is always that soldier and
 * stored records start at index 1. `Warrior.save` and `Warrior.load` are the NBT round trip used
 * by both.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.medb;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.item.TensuraToolItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class MedbWarriors {
    private static final String KEY = "fate_medb_warriors";
    /**
     * The limit counts only stored records, so `all` can return up to 25 entries once the Connacht
     * soldier is added.
     */
    public static final int MAX_KEPT = 24;

    private MedbWarriors() {
    }

    /** A warrior Medb can field: a recorded target or the standing Connacht soldier. */
    public record Warrior(String id, String name, double hp, double attack, double armor, double scale,
                          ItemStack weapon, List<String> skills) {
        /**
         * Each stat is weighted by its own factor on top of a flat 5000. For the Connacht soldier:
         * 5000 + 40*100 + 8*500 + 6*200 = 14200.
         */
        public double cost() {
            return 5000.0 + hp * 100.0 + attack * 500.0 + armor * 200.0;
        }

        CompoundTag save(HolderLookup.Provider registries) {
            CompoundTag tag = new CompoundTag();
            tag.putString("Id", id);
            tag.putString("Name", name);
            tag.putDouble("Hp", hp);
            tag.putDouble("Atk", attack);
            tag.putDouble("Armor", armor);
            tag.putDouble("Scale", scale);
            // An empty hand writes no "Weapon" key, and `load` turns a missing key back into
            // ItemStack.EMPTY.
            if (!weapon.isEmpty()) {
                tag.put("Weapon", weapon.save(registries));
            }
            ListTag list = new ListTag();
            for (String s : skills) {
                list.add(StringTag.valueOf(s));
            }
            tag.put("Skills", list);
            return tag;
        }

        static Warrior load(CompoundTag tag, HolderLookup.Provider registries) {
            ItemStack weapon = tag.contains("Weapon")
                ? ItemStack.parseOptional(registries, tag.getCompound("Weapon"))
                : ItemStack.EMPTY;
            List<String> skills = new ArrayList<>();
            // Type 8 is the NBT string tag, so only a list of strings is read here.
            for (Tag t : tag.getList("Skills", 8)) {
                skills.add(t.getAsString());
            }
            return new Warrior(tag.getString("Id"), tag.getString("Name"),
                tag.getDouble("Hp"), tag.getDouble("Atk"), tag.getDouble("Armor"),
                tag.getDouble("Scale"), weapon, skills);
        }
    }

    /** A combat art is a battlewill skill from a melee or projectile package. */
    public static boolean isCombatArt(Object skill) {
        if (!(skill instanceof Battlewill)) {
            return false;
        }
        // Only the class's package decides between a combat art and other battlewill, so this test
        // depends on where the skill class lives.
        String pkg = skill.getClass().getPackageName();
        return pkg.endsWith(".melee") || pkg.endsWith(".projectile");
    }

    /** What an entity knows worth copying: its combat arts, resistances and regeneration skills. */
    public static List<String> inheritedSkills(LivingEntity target) {
        List<String> ids = new ArrayList<>();
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(target).getLearnedSkills()) {
            ResourceLocation id = instance.getSkill().getRegistryName();
            // A skill with no registry name is skipped because the stored id string is all a
            // warrior keeps of it.
            if (id == null) {
                continue;
            }
            // Combat arts are tested first. Any other skill qualifies only if it is a resistance
            // or its id path contains "regeneration".
            if (isCombatArt(instance.getSkill())) {
                ids.add(id.toString());
            } else if (instance.getSkill() instanceof Skill skill
                && (skill.getType() == Skill.SkillType.RESISTANCE
                || id.getPath().contains("regeneration"))) {
                ids.add(id.toString());
            }
        }
        return ids;
    }

    public static Warrior connacht() {
        ItemStack spear = new ItemStack(TensuraToolItems.IRON_SPEAR.get());
        return new Warrior("connacht", "Connacht Soldier", 40.0, 8.0, 6.0, 1.1, spear, List.of());
    }

    /** Every raisable warrior: the Connacht soldier first, then the stored records by cost. */
    public static List<Warrior> all(Player medb) {
        List<Warrior> list = new ArrayList<>();
        list.add(connacht());
        list.addAll(stored(medb));
        return list;
    }

    private static List<Warrior> stored(Player medb) {
        List<Warrior> list = new ArrayList<>();
        // For a player with nothing stored yet, both the compound and the list read as empty, so
        // the result is an empty list.
        CompoundTag persisted = medb.getPersistentData().getCompound("PlayerPersisted");
        // Type 10 is the NBT compound tag, which is the form `Warrior.save` writes.
        for (Tag t : persisted.getList(KEY, 10)) {
            list.add(Warrior.load((CompoundTag) t, medb.registryAccess()));
        }
        return list;
    }

    /**
     * Stores the target as a warrior of a player Medb. Keeps the more costly record of a warrior
     * and merges its skills, then keeps only the most costly records.
     */
    public static void record(LivingEntity medb, LivingEntity target) {
        if (!(medb instanceof Player player)) {
            return;
        }
        // A player is keyed by profile name, but any other entity is keyed by its type, so all
        // mobs of one type share a single record.
        String id = target instanceof Player p
            ? "player:" + p.getGameProfile().getName()
            : BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()).toString();
        double attack = target.getAttribute(Attributes.ATTACK_DAMAGE) != null
            ? target.getAttributeValue(Attributes.ATTACK_DAMAGE) : 2.0;
        // Scale is height relative to 1.9, clamped to 0.7–2.5. A 1.8-tall target gives about
        // 0.947, and a 6.0-tall one is capped at 2.5.
        double scale = Math.max(0.7, Math.min(2.5, target.getBbHeight() / 1.9));
        Warrior warrior = new Warrior(id, target.getName().getString(), target.getMaxHealth(),
            attack, target.getArmorValue(), scale,
            target.getMainHandItem().copyWithCount(1), inheritedSkills(target));
        List<Warrior> list = stored(player);
        Warrior old = list.stream().filter(w -> w.id().equals(id)).findFirst().orElse(null);
        if (old != null) {
            // Nothing is saved and no message is sent when the existing record already costs at
            // least as much and holds every new skill.
            if (old.cost() >= warrior.cost() && old.skills().containsAll(warrior.skills())) {
                return;
            }
            // Stats come whole from the costlier record, and a tie keeps the old one. Skills are
            // the union, with the old order first.
            Warrior base = old.cost() >= warrior.cost() ? old : warrior;
            List<String> skills = new ArrayList<>(old.skills());
            for (String s : warrior.skills()) {
                if (!skills.contains(s)) {
                    skills.add(s);
                }
            }
            warrior = new Warrior(id, base.name(), base.hp(), base.attack(), base.armor(),
                base.scale(), base.weapon(), skills);
            list.remove(old);
        }
        list.add(warrior);
        // The list is sorted from most to least costly, so trimming drops the cheapest records.
        // That can include the warrior just recorded, yet the message below is still sent.
        list.sort(Comparator.comparingDouble(Warrior::cost).reversed());
        while (list.size() > MAX_KEPT) {
            list.remove(list.size() - 1);
        }
        ListTag tags = new ListTag();
        for (Warrior w : list) {
            tags.add(w.save(player.registryAccess()));
        }
        // The compound is put back after the list is written, so that one read as missing is
        // actually stored on the player.
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        persisted.put(KEY, tags);
        player.getPersistentData().put("PlayerPersisted", persisted);
        player.displayClientMessage(Component.translatable(
            "fate_tensura_addon.medb.warrior_taken", target.getDisplayName())
            .withStyle(ChatFormatting.DARK_RED), false);
    }
}
