package org.cyvitix.fate_tensura_addon.event;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.cuchulainn.CurruidCoinchennSkill;
import org.cyvitix.fate_tensura_addon.barghest.BarghestForm;
import org.cyvitix.fate_tensura_addon.body.Body;
import org.cyvitix.fate_tensura_addon.item.KavachaArmorItem;
import org.cyvitix.fate_tensura_addon.item.altriacaster.MarmyadoseItem;
import org.cyvitix.fate_tensura_addon.item.altriacaster.StaffOfSelectionItem;
import org.cyvitix.fate_tensura_addon.item.azrael.AzraelSwordItem;
import org.cyvitix.fate_tensura_addon.item.azrael.BookOfDeathItem;
import org.cyvitix.fate_tensura_addon.item.azrael.ShieldOfFateItem;
import org.cyvitix.fate_tensura_addon.item.barghest.BlackDogGalatineItem;
import org.cyvitix.fate_tensura_addon.item.barghest.FairyGalatineItem;
import org.cyvitix.fate_tensura_addon.item.cuchulainn.CurruidArmorItem;
import org.cyvitix.fate_tensura_addon.item.cuchulainn.GaeBolgItem;
import org.cyvitix.fate_tensura_addon.item.melusine.InnocenceArondightItem;
import org.cyvitix.fate_tensura_addon.item.melusine.RayHorizonLanceItem;
import org.cyvitix.fate_tensura_addon.item.mori.LimiterArmorItem;
import org.cyvitix.fate_tensura_addon.item.mori.NingenMukotsuItem;
import org.cyvitix.fate_tensura_addon.item.takeda.TatenashiArmorItem;
import org.cyvitix.fate_tensura_addon.item.tristan.FailnaughtItem;
import org.cyvitix.fate_tensura_addon.melusine.MelusineDragon;
import org.cyvitix.fate_tensura_addon.race.servant.altriacaster.AltriaCasterRace;
import org.cyvitix.fate_tensura_addon.race.servant.azrael.AzraelRace;
import org.cyvitix.fate_tensura_addon.registry.altriacaster.AltriaCasterItems;
import org.cyvitix.fate_tensura_addon.registry.azrael.AzraelItems;
import org.cyvitix.fate_tensura_addon.registry.baobhan.BaobhanItems;
import org.cyvitix.fate_tensura_addon.registry.barghest.BarghestItems;
import org.cyvitix.fate_tensura_addon.registry.chacha.ChachaItems;
import org.cyvitix.fate_tensura_addon.registry.cuchulainn.CuItems;
import org.cyvitix.fate_tensura_addon.registry.emiyaassassin.KiritsuguItems;
import org.cyvitix.fate_tensura_addon.registry.gawain.GawainItems;
import org.cyvitix.fate_tensura_addon.registry.melusine.MelusineItems;
import org.cyvitix.fate_tensura_addon.registry.mori.MoriItems;
import org.cyvitix.fate_tensura_addon.registry.okita.OkitaItems;
import org.cyvitix.fate_tensura_addon.registry.ryouma.RyoumaItems;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.registry.takeda.TakedaItems;
import org.cyvitix.fate_tensura_addon.registry.tristan.TristanItems;

/**
 * Keeps skill-bound items tied to their skills:
 * <ul>
 *   <li><b>Regrant</b>: every second, a bound item the player has none of is handed back once
 *       it has been missing for several checks. Carried, armour, offhand and inventory copies
 *       count as "has it"; extra copies are removed.</li>
 *   <li><b>Form swap</b>: when only one of base Excalibur and Morgan's is learned, the other
 *       form is removed from inventory and offhand.</li>
 *   <li>Bound items can't be tossed and aren't dropped on death.</li>
 * </ul>
 */
public class ExcaliburBindingHandler {
    private ExcaliburBindingHandler() {}

    /**
     * Call this once during mod setup. Each call registers the three listeners again, so a second
     * call would run every handler twice per event.
     */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(ExcaliburBindingHandler::onToss);
        NeoForge.EVENT_BUS.addListener(ExcaliburBindingHandler::onDrops);
        NeoForge.EVENT_BUS.addListener(ExcaliburBindingHandler::onPlayerTick);
    }

    /**
     * Runs after every player tick but only does work on every 20th tick of that player's own tick
     * count, so the once-a-second checks of different players fall on different server ticks.
     */
    private static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Only the server edits inventories here; the client just skips the check.
        if (player.level().isClientSide()) return;
        // Once per second on the server: regrant/strip bound items, then drop the Excalibur
        // form that the learned skill no longer matches.
        if (player.tickCount % CHECK_INTERVAL_TICKS == 0) {
            SkillStorage skills = SkillAPI.getSkillsFrom(player);
            // This runs before the form check below. A form whose skill is missing is already
            // fully stripped by this call, including armour, cursor and crafting grid.
            regrantMissingItems(player, skills);
            boolean hasMorgan = skills.getSkill(NoblePhantasmFateSkill.EXCALIBUR_MORGAN.get()).isPresent();
            boolean hasBase = skills.getSkill(NoblePhantasmFateSkill.EXCALIBUR.get()).isPresent();
            // When both forms or neither form is learned, nothing is removed at this step.
            if (hasMorgan != hasBase) {
                Item stale = hasMorgan ? Fate_tensura_addon.EXCALIBUR_ITEM.get()
                        : Fate_tensura_addon.EXCALIBUR_MORGAN_ITEM.get();
                Inventory inventory = player.getInventory();
                // Only the main inventory and offhand are cleared here. Armour, cursor and
                // crafting-grid copies are covered by the strip in regrantMissingItems.
                removeAll(inventory.items, stale);
                removeAll(inventory.offhand, stale);
            }
        }
    }

    /** Consecutive checks each bound item has been missing, keyed by player UUID and item. */
    private static final Map<String, Integer> MISSING = new ConcurrentHashMap<>();
    private static final int CHECK_INTERVAL_TICKS = 20;
    // Number of consecutive missing checks before a bound item is handed back.
    private static final int MISSING_CHECKS_BEFORE_REGRANT = 3;

    /**
     * Keeps a single copy of the item (cursor stack first, then armour, offhand and inventory)
     * and removes any further copies. Returns 1 if the player has the item, otherwise 0.
     */
    private static int keepOne(Player player, Item item) {
        Inventory inventory = player.getInventory();
        boolean found = player.containerMenu.getCarried().is(item);
        for (NonNullList<ItemStack> slots : List.of(inventory.armor, inventory.offhand, inventory.items)) {
            for (int i = 0; i < slots.size(); i++) {
                if (slots.get(i).is(item)) {
                    // The first match only sets found. Every later match is emptied.
                    if (found) {
                        slots.set(i, ItemStack.EMPTY);
                    }
                    found = true;
                }
            }
        }
        return found ? 1 : 0;
    }

    private static void regrantMissingItems(Player player, Skills skills) {
        // Each bound skill paired with an item it grants. While the skill is learned but the
        // item is gone, one copy is handed back.
        List<Map.Entry<ManasSkill, Item>> bound = List.of(
                Map.entry(NoblePhantasmFateSkill.EXCALIBUR.get(), Fate_tensura_addon.EXCALIBUR_ITEM.get()),
                Map.entry(NoblePhantasmFateSkill.EXCALIBUR_MORGAN.get(), Fate_tensura_addon.EXCALIBUR_MORGAN_ITEM.get()),
                Map.entry(NoblePhantasmFateSkill.USUMIDORI.get(), Fate_tensura_addon.USUMIDORI_ITEM.get()),
                Map.entry(NoblePhantasmFateSkill.BREAKER_GORGON.get(), Fate_tensura_addon.BREAKER_GORGON_ITEM.get()),
                Map.entry(NoblePhantasmFateSkill.BELLEROPHON.get(), Fate_tensura_addon.BELLEROPHON_ITEM.get()),
                Map.entry(NoblePhantasmFateSkill.VASAVI_SHAKTI.get(), Fate_tensura_addon.VASAVI_SHAKTI_ITEM.get()),
                Map.entry(NoblePhantasmFateSkill.AGNI_GANDIVA.get(), Fate_tensura_addon.AGNI_GANDIVA_ITEM.get()),
                Map.entry(NoblePhantasmFateSkill.MYSTERY_BISECTION.get(), KiritsuguItems.MYSTERY_BISECTION.get()),
                Map.entry(PersonalFateSkill.CHACHA_MAD_ENHANCEMENT.get(), ChachaItems.CHACHA_BLADE.get()),
                Map.entry(NoblePhantasmFateSkill.EXCALIBUR_GALATINE.get(), GawainItems.GALATINE.get()),
                Map.entry(NoblePhantasmFateSkill.OKITA_KATANAS.get(), OkitaItems.KASHUU_KIYOMITSU.get()),
                Map.entry(NoblePhantasmFateSkill.OKITA_KATANAS.get(), OkitaItems.KIKU_ICHIMONJI.get()),
                Map.entry(NoblePhantasmFateSkill.NINGEN_MUKOTSU.get(), MoriItems.NINGEN_MUKOTSU.get()),
                Map.entry(NoblePhantasmFateSkill.FAILNAUGHT.get(), TristanItems.FAILNAUGHT.get()),
                Map.entry(NoblePhantasmFateSkill.FAIRY_SWORD_GALATINE.get(), BarghestItems.FAIRY_GALATINE.get()),
                Map.entry(NoblePhantasmFateSkill.AZRAEL_SWORD.get(), AzraelItems.AZRAEL_SWORD.get()),
                Map.entry(NoblePhantasmFateSkill.AZRAEL_SWORD.get(), AzraelItems.AZRAEL_SWORD_ANGEL.get()),
                Map.entry(NoblePhantasmFateSkill.SHIELD_OF_FATE.get(), AzraelItems.SHIELD_OF_FATE.get()),
                Map.entry(NoblePhantasmFateSkill.BOOK_OF_DEATH.get(), AzraelItems.BOOK_OF_DEATH.get()),
                Map.entry(NoblePhantasmFateSkill.FETCH_FAILNAUGHT.get(), BaobhanItems.FETCH_FAILNAUGHT.get()),
                Map.entry(NoblePhantasmFateSkill.INNOCENCE_ARONDIGHT.get(), MelusineItems.INNOCENCE_ARONDIGHT.get()),
                Map.entry(NoblePhantasmFateSkill.STAFF_OF_SELECTION.get(), AltriaCasterItems.STAFF_OF_SELECTION.get()),
                Map.entry(NoblePhantasmFateSkill.STAFF_OF_SELECTION.get(), AltriaCasterItems.MARMYADOSE.get()),
                Map.entry(PersonalFateSkill.RAY_HORIZON.get(), MelusineItems.RAY_HORIZON_PIERCE.get()),
                Map.entry(PersonalFateSkill.RAY_HORIZON.get(), MelusineItems.RAY_HORIZON_SLASH.get()),
                Map.entry(NoblePhantasmFateSkill.GAE_BOLG.get(), CuItems.GAE_BOLG.get()),
                Map.entry(NoblePhantasmFateSkill.GAE_BOLG_ALTER.get(), CuItems.GAE_BOLG_ALTER.get()),
                Map.entry(PersonalFateSkill.SHIELDLESS.get(), TakedaItems.TATENASHI_HELMET.get()),
                Map.entry(PersonalFateSkill.SHIELDLESS.get(), TakedaItems.TATENASHI_CHESTPLATE.get()),
                Map.entry(PersonalFateSkill.SHIELDLESS.get(), TakedaItems.TATENASHI_LEGGINGS.get()),
                Map.entry(PersonalFateSkill.SHIELDLESS.get(), TakedaItems.TATENASHI_BOOTS.get()));
        for (Map.Entry<ManasSkill, Item> entry : bound) {
            Item item = entry.getValue();
            // One counter per player and item, for example "<uuid>/<item>". Two entries that share
            // a skill but grant different items are counted separately.
            String key = player.getUUID() + "/" + item;
            // Gae Bolg is never regranted while the Curruid Coinchenn set is worn.
            if (item instanceof GaeBolgItem && CurruidCoinchennSkill.worn(player)) {
                MISSING.remove(key);
                continue;
            }
            // Fairy Galatine is stripped and not regranted while the horn is gone.
            if (item instanceof FairyGalatineItem && BarghestForm.hornGone(player)) {
                MISSING.remove(key);
                strip(player, item);
                continue;
            }
            // Innocence Arondight belongs to the non-dragon form, the Ray Horizon lances to the
            // dragon form; the blade that doesn't match the current form is stripped.
            if (item instanceof InnocenceArondightItem == MelusineDragon.dragon(player)
                    && (item instanceof InnocenceArondightItem || item instanceof RayHorizonLanceItem)) {
                MISSING.remove(key);
                strip(player, item);
                continue;
            }
            // Marmyadose matches Avalon, the plain Staff of Selection doesn't; the mismatched
            // one is stripped.
            if (item instanceof StaffOfSelectionItem
                    && item instanceof MarmyadoseItem != AltriaCasterRace.avalon(player)) {
                MISSING.remove(key);
                strip(player, item);
                continue;
            }
            // The Azrael sword whose angel state doesn't match the player's is stripped.
            if (item instanceof AzraelSwordItem sword
                    && sword.angel != AzraelRace.angelLast(player)) {
                MISSING.remove(key);
                strip(player, item);
                continue;
            }
            // Skill no longer learned: remove the item and stop tracking it.
            if (skills.getSkill(entry.getKey()).isEmpty()) {
                MISSING.remove(key);
                strip(player, item);
                continue;
            }
            // Body items that are worn count as present; loose inventory copies are removed.
            if (Body.isBodyItem(item) && Body.wears(player, item)) {
                MISSING.remove(key);
                removeAll(player.getInventory().items, item);
                continue;
            }
            // Having the item resets the count, so only consecutive misses lead to a regrant.
            if (keepOne(player, item) > 0) {
                MISSING.remove(key);
                continue;
            }
            // Checks run every 20 ticks. An item first missed at tick 100 counts 1 there, 2 at
            // tick 120 and 3 at tick 140, and it is handed back at tick 140.
            int missing = MISSING.merge(key, 1, Integer::sum);
            if (missing < MISSING_CHECKS_BEFORE_REGRANT) continue;
            // If the inventory is full, add fails and the counter is kept. The count keeps rising
            // past the threshold, and the add is retried every second until it fits.
            if (player.getInventory().add(new ItemStack(item))) {
                MISSING.remove(key);
            }
        }

        // Items that are only stripped, never regranted: every copy is removed while the
        // skill that grants them is absent.
        List<Map.Entry<ManasSkill, List<Item>>> stripOnly = List.of(
                Map.entry(PersonalFateSkill.HERO_OF_THE_RESTORATION.get(),
                        List.of(RyoumaItems.KATANA.get(), RyoumaItems.REVOLVER.get())),
                Map.entry(NoblePhantasmFateSkill.KAVACHA_AND_KUNDALA.get(),
                        List.of(Fate_tensura_addon.KAVACHA_HEAD_ITEM.get(),
                                Fate_tensura_addon.KAVACHA_CHEST_ITEM.get(),
                                Fate_tensura_addon.KAVACHA_LEGS_ITEM.get(),
                                Fate_tensura_addon.KAVACHA_FEET_ITEM.get())),
                Map.entry(PersonalFateSkill.SEVEN_CROWNS_OF_THE_BEAST.get(),
                        List.of(Fate_tensura_addon.BEAST_CROWN.get())),
                Map.entry(NoblePhantasmFateSkill.ZABANIYA.get(),
                        List.of(Fate_tensura_addon.ZABANIYA_HEART.get())),
                Map.entry(NoblePhantasmFateSkill.ROLAND_DURANDAL.get(),
                        List.of(Fate_tensura_addon.ROLAND_DURANDAL.get())));
        // These items are never handed back. While their skill is learned, nothing here touches
        // them.
        for (Map.Entry<ManasSkill, List<Item>> entry : stripOnly) {
            if (skills.getSkill(entry.getKey()).isEmpty()) {
                entry.getValue().forEach(item -> strip(player, item));
            }
        }
    }

    /** Removes every copy of the item from inventory, offhand, armor slots, the held cursor
     *  stack and the inventory-crafting grid. */
    private static void strip(Player player, Item item) {
        Inventory inventory = player.getInventory();
        removeAll(inventory.items, item);
        removeAll(inventory.offhand, item);
        removeAll(inventory.armor, item);
        if (player.containerMenu.getCarried().is(item)) {
            player.containerMenu.setCarried(ItemStack.EMPTY);
        }
        // 2x2 inventory-crafting grid.
        CraftingContainer craft = player.inventoryMenu.getCraftSlots();
        for (int i = 0; i < craft.getContainerSize(); i++) {
            if (craft.getItem(i).is(item)) craft.setItem(i, ItemStack.EMPTY);
        }
    }

    private static void removeAll(NonNullList<ItemStack> slots, Item item) {
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).is(item)) slots.set(i, ItemStack.EMPTY);
        }
    }

    /**
     * Toss and death-drop protection depend only on this list, which is not the same set as the
     * regrant list in regrantMissingItems. Items that are only in the regrant list can still be
     * tossed and dropped.
     */
    private static boolean isBoundSword(ItemStack stack) {
        return stack.is(Fate_tensura_addon.EXCALIBUR_ITEM.get())
                || stack.is(Fate_tensura_addon.EXCALIBUR_MORGAN_ITEM.get())
                || stack.is(Fate_tensura_addon.USUMIDORI_ITEM.get())
                || stack.is(Fate_tensura_addon.BREAKER_GORGON_ITEM.get())
                || stack.is(Fate_tensura_addon.BELLEROPHON_ITEM.get())
                || stack.is(Fate_tensura_addon.VASAVI_SHAKTI_ITEM.get())
                || stack.is(Fate_tensura_addon.AGNI_GANDIVA_ITEM.get())
                || stack.getItem() instanceof KavachaArmorItem
                || stack.is(ChachaItems.CHACHA_BLADE.get())
                || stack.getItem() instanceof TatenashiArmorItem
                || stack.getItem() instanceof NingenMukotsuItem
                || stack.getItem() instanceof FailnaughtItem
                || stack.getItem() instanceof FairyGalatineItem
                || stack.getItem() instanceof AzraelSwordItem
                || stack.getItem() instanceof ShieldOfFateItem
                || stack.getItem() instanceof BookOfDeathItem
                || stack.getItem() instanceof BlackDogGalatineItem
                || stack.getItem() instanceof GaeBolgItem
                || stack.getItem() instanceof CurruidArmorItem
                || stack.getItem() instanceof LimiterArmorItem
                || stack.getItem() instanceof RayHorizonLanceItem
                || stack.getItem() instanceof InnocenceArondightItem
                || stack.getItem() instanceof StaffOfSelectionItem;
    }

    // Bound items can't be tossed: the toss is cancelled and the stack goes back into the
    // inventory, or is re-spawned if there's no room.
    private static void onToss(ItemTossEvent event) {
        // The stack is taken from the spawned entity, so the same object is what gets added back
        // below.
        ItemStack stack = event.getEntity().getItem();
        if (!isBoundSword(stack)) return;
        // Cancelling keeps the entity out of the world, so the stack must be put back here or it
        // is lost.
        event.setCanceled(true);
        Player player = event.getPlayer();
        // If there is no room, the item entity is spawned anyway and lands in the world with
        // whatever is left of the stack.
        if (!player.getInventory().add(stack)) {
            player.level().addFreshEntity(event.getEntity());
        }
    }

    private static void onDrops(LivingDropsEvent event) {
        Iterator<ItemEntity> it = event.getDrops().iterator();
        while (it.hasNext()) {
            // Removing through the iterator avoids a ConcurrentModificationException. The removed
            // items are gone, not kept, and a still-learned skill hands its item back through the
            // missing-count check after respawn.
            if (isBoundSword(it.next().getItem())) it.remove();
        }
    }
}
