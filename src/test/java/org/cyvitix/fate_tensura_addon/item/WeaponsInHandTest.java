package org.cyvitix.fate_tensura_addon.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.entity.padoru.PadoruEntity;
import org.cyvitix.fate_tensura_addon.entity.servant.AltriaServantEntity;
import org.cyvitix.fate_tensura_addon.registry.cuchulainn.CuItems;
import org.cyvitix.fate_tensura_addon.registry.emiya.EmiyaItems;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Weapons in a player's hand: their attributes while held, and what each hit does to them. */
class WeaponsInHandTest {
    private static final int X = 50100;
    private static final int Y = 100;

    /** A player on a stone floor, and a Padoru two blocks in front of him. */
    private static ServerPlayer fighter(String name, int z) {
        ServerLevel level = Started.level();
        for (int x = X - 3; x <= X + 3; x++)
            for (int dz = -3; dz <= 3; dz++) level.setBlock(new BlockPos(x, Y - 1, z + dz), Blocks.STONE.defaultBlockState(), 3);
        return Started.player(name, X + 0.5, Y, z + 0.5);
    }

    private static PadoruEntity target(ServerPlayer player) {
        PadoruEntity padoru = AllEntities.PADORU.get().create(Started.level());
        padoru.moveTo(player.getX(), Y, player.getZ() + 2, 0, 0);
        Started.level().addFreshEntity(padoru);
        return padoru;
    }

    /** A second, so the equipment is taken up, the swing recharges and the target's hurt time runs out. */
    private static void second() {
        for (int i = 0; i < 20; i++) Started.server().tickServer(() -> true);
    }

    @Test
    void durandalHitsHarderThanABareHandAndNeverWears() {
        ServerPlayer roland = fighter("ph_roland", 0);
        PadoruEntity padoru = target(roland);
        second();
        roland.attack(padoru);
        float bare = 20.0F - padoru.getHealth();

        ItemStack durandal = new ItemStack(Fate_tensura_addon.ROLAND_DURANDAL.get());
        roland.setItemInHand(InteractionHand.MAIN_HAND, durandal);
        second();
        assertEquals(12.0, roland.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        float before = padoru.getHealth();
        roland.attack(padoru);

        assertEquals(1.0F, bare, 1e-4);
        assertEquals(12.0F, before - padoru.getHealth(), 1e-4);
        // Durandal is unbreakable: hits do not wear it.
        assertEquals(0, durandal.getDamageValue());
        padoru.discard();
        roland.discard();
    }

    @Test
    void aBladeWearsOnePerHitAndBreaksWhenWornThrough() {
        ServerPlayer archer = fighter("ph_archer", 20);
        PadoruEntity padoru = target(archer);
        ItemStack kanshou = new ItemStack(EmiyaItems.KANSHOU.get());
        kanshou.setDamageValue(kanshou.getMaxDamage() - 2);
        archer.setItemInHand(InteractionHand.MAIN_HAND, kanshou);
        second();

        archer.attack(padoru);
        assertEquals(kanshou.getMaxDamage() - 1, kanshou.getDamageValue());
        padoru.setHealth(padoru.getMaxHealth());
        second();
        archer.attack(padoru);

        assertTrue(archer.getMainHandItem().isEmpty());
        padoru.discard();
        archer.discard();
    }

    /** A fresh Saber two blocks in front of the player; what one hit with the item takes off her. */
    private static float hitOnASaber(ServerPlayer player, ItemStack weapon) {
        AltriaServantEntity saber = AllEntities.ALTRIA_SERVANT.get().create(Started.level());
        saber.moveTo(player.getX(), Y, player.getZ() + 2, 0, 0);
        Started.level().addFreshEntity(saber);
        player.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        second();
        float before = saber.getHealth();
        player.attack(saber);
        float taken = before - saber.getHealth();
        saber.discard();
        return taken;
    }

    @Test
    void aGoldenSwordAgainstArthropodsHasNoBaneBonusOnAServant() {
        // "altria_servant" holds the letters "ant", but a Servant is no arthropod: the sword
        // fitted against arthropods hits her as hard as the one fitted against the undead.
        ServerPlayer gilgamesh = fighter("ph_gilgamesh", 60);
        float undeadBane = hitOnASaber(gilgamesh, new ItemStack(MagusBlocks.GOLDEN_SWORD_UNDEAD.get()));
        float arthropodBane = hitOnASaber(gilgamesh, new ItemStack(MagusBlocks.GOLDEN_SWORD_ARTHROPOD.get()));

        assertTrue(undeadBane > 0.0F, "the hit landed");
        assertEquals(undeadBane, arthropodBane, 1e-4);
        gilgamesh.discard();
    }

    @Test
    void gaeBolgReachesFurtherThanABareHand() {
        ServerPlayer lancer = fighter("ph_lancer", 40);
        ServerPlayer foe = Started.player("ph_foe", lancer.getX(), Y, lancer.getZ() + 3.5);
        second();
        assertFalse(lancer.canInteractWithEntity(foe, 0.0));

        lancer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CuItems.GAE_BOLG.get()));
        second();

        assertEquals(4.5, lancer.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE), 1e-6);
        assertTrue(lancer.canInteractWithEntity(foe, 0.0));
        // Put away, the spear takes its reach with it.
        lancer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        second();
        assertEquals(3.0, lancer.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE), 1e-6);
        foe.discard();
        lancer.discard();
    }
}
