/*
 * Exercises servants made from their registered types. It covers Heracles's attribute profile and
 * Altria spilling her pack both on death and on fading. It also covers a bound servant turning on
 * whoever hurts its master, a master's click cycling orders while madness refuses them, and upkeep
 * paid from the master's magicules. spawn lays one shared stone floor the first time it runs and
 * places each entity at x 4002.5 on the given z. Each test uses its own z row, advances the server
 * with tick, and discards what it made.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.tensura.entity.template.subclass.ISubordinate;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.cyvitix.fate_tensura_addon.entity.padoru.PadoruEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Servants made from their registered types: stats, death, orders, targeting and upkeep. */
class ServantEntityTest {
    /**
     * Entities go at X + 2 = 4002.5 and players at X; the floor is at y 99.
     */
    private static final double X = 4000.5;
    private static final double Y = 100.0;

    /** A stone floor under this class's area, laid once. */
    private static boolean floored;

    private static <T extends Entity> T spawn(EntityType<T> type, double z) {
        ServerLevel level = Started.level();
        if (!floored) {
            // The floor is 16 by 81 blocks, x 3995 to 4010 and z 10 to 90, covering every row the
            // tests use, from 20.5 to 80.5.
            for (int x = 3995; x <= 4010; x++)
                for (int zz = 10; zz <= 90; zz++)
                    level.setBlock(new BlockPos(x, (int) Y - 1, zz), Blocks.STONE.defaultBlockState(), 3);
            floored = true;
        }
        T e = type.create(level);
        e.moveTo(X + 2, Y, z, 0, 0);
        level.addFreshEntity(e);
        return e;
    }

    /**
     * Each pass runs the whole server one tick; 20 ticks make one second.
     */
    private static void tick(int times) {
        for (int i = 0; i < times; i++) Started.server().tickServer(() -> true);
    }

    @Test
    void heraclesGetsHisProfileStatsAndScale() {
        // Heracles is created but never added to the level, and his attributes are read from the
        // new entity directly.
        HeraclesServantEntity h = AllEntities.HERACLES_SERVANT.get().create(Started.level());
        assertEquals(650.0, h.getMaxHealth(), 1e-6);
        assertEquals(16.0, h.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(16.0, h.getAttributeValue(Attributes.ARMOR), 1e-6);
        // toughness is half the armour
        assertEquals(8.0, h.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-6);
        assertEquals(0.6, h.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6);
        assertEquals(48.0, h.getAttributeValue(Attributes.FOLLOW_RANGE), 1e-6);
        // A SCALE of 1.6 makes him larger than an entity at the default scale of 1.
        assertEquals(1.6, h.getAttributeValue(Attributes.SCALE), 1e-6);
    }

    @Test
    void slainServantSpillsHisPack() {
        ServerPlayer killer = Started.player("packKiller", X, Y, 20.5);
        AltriaServantEntity altria = spawn(AllEntities.ALTRIA_SERVANT.get(), 20.5);
        // After summonedBy with two null arguments, her health must read 600.
        altria.summonedBy(null, null);
        assertEquals(600.0F, altria.getHealth(), 1e-3);
        // Five gold ingots in pack slot 0 are what the drop check looks for.
        altria.pack().setItem(0, new ItemStack(Items.GOLD_INGOT, 5));

        // 100,000 damage from a player kills her outright.
        assertTrue(altria.hurt(altria.damageSources().playerAttack(killer), 100_000F));

        assertTrue(altria.isDeadOrDying());
        // Only gold ingot drops within two blocks are counted, so other drops do not matter; one
        // stack of five means the pack came out whole.
        List<ItemEntity> drops = Started.level().getEntitiesOfClass(ItemEntity.class,
                new AABB(altria.blockPosition()).inflate(2), d -> d.getItem().is(Items.GOLD_INGOT));
        assertEquals(1, drops.size());
        assertEquals(5, drops.get(0).getItem().getCount());
        // The drops are removed so later item counts in the shared level do not see them.
        drops.forEach(Entity::discard);
        altria.discard();
        killer.discard();
    }

    @Test
    void fadingServantSpillsHisPack() {
        ServerPlayer witness = Started.player("fadeWitness", X, Y, 30.5);
        // no master feeds him and his own pool is empty, so he fades on his next second
        AltriaServantEntity altria = spawn(AllEntities.ALTRIA_SERVANT.get(), 30.5);
        TensuraStorages.getExistenceFrom(altria).setMagicule(0);
        altria.pack().setItem(0, new ItemStack(Items.GOLD_INGOT, 5));

        // Twenty ticks reach the once-a-second upkeep check that makes her fade.
        tick(20);

        // She ends removed yet not dead: fading takes her out of the world without killing her,
        // and the pack still spills.
        assertTrue(altria.isRemoved());
        assertFalse(altria.isDeadOrDying());
        List<ItemEntity> drops = Started.level().getEntitiesOfClass(ItemEntity.class,
                new AABB(altria.blockPosition()).inflate(2), d -> d.getItem().is(Items.GOLD_INGOT));
        assertEquals(1, drops.size());
        assertEquals(5, drops.get(0).getItem().getCount());
        drops.forEach(Entity::discard);
        // altria is not discarded here because she is already removed.
        witness.discard();
    }

    @Test
    void boundServantTurnsOnWhoeverHurtsHisMaster() {
        ServerPlayer master = Started.player("hurtMaster", X, Y, 40.5);
        AltriaServantEntity altria = spawn(AllEntities.ALTRIA_SERVANT.get(), 40.5);
        altria.summonedBy(null, null);
        // bindTo makes the player her master; the padoru three blocks off at z 43.5 is ignored
        // while the master is unhurt.
        altria.bindTo(master);
        // a harmless creature, which a bound Servant would never hunt of his own accord
        PadoruEntity padoru = spawn(AllEntities.PADORU.get(), 43.5);
        // Two ticks give her AI a chance to run, and she must still have no target.
        tick(2);
        assertNull(altria.getTarget());

        // mobAttack names the padoru as the one who hurt the master.
        master.hurt(master.damageSources().mobAttack(padoru), 1.0F);
        tick(2);

        assertSame(padoru, altria.getTarget());
        padoru.discard();
        altria.discard();
        master.discard();
    }

    @Test
    void mastersClickCyclesOrdersButMadnessRefusesThem() {
        ServerPlayer master = Started.player("orderMaster", X, Y, 60.5);
        AltriaServantEntity altria = spawn(AllEntities.ALTRIA_SERVANT.get(), 60.5);
        altria.bindTo(master);

        // Each main hand click by the master moves her to the next command: first STAY, which also
        // sits her, then WANDER, which stands her up.
        master.interactOn(altria, InteractionHand.MAIN_HAND);
        assertEquals(ISubordinate.STAY, altria.getOwnerCommand());
        assertTrue(altria.isOrderedToSit());
        master.interactOn(altria, InteractionHand.MAIN_HAND);
        assertEquals(ISubordinate.WANDER, altria.getOwnerCommand());
        assertFalse(altria.isOrderedToSit());

        // a berserker takes no orders while no command is in force
        HeraclesServantEntity heracles = spawn(AllEntities.HERACLES_SERVANT.get(), 62.5);
        heracles.bindTo(master);
        // For Heracles the click still sets FOLLOW; only the sit order that follows is refused.
        master.interactOn(heracles, InteractionHand.MAIN_HAND);
        assertEquals(ISubordinate.FOLLOW, heracles.getOwnerCommand());
        heracles.setOrderedToSit(true);
        assertFalse(heracles.isOrderedToSit());
        // The refusal must be the last message the master received, recognised by its text
        // starting with the mad key.
        assertTrue(master.getReceivedMessages().get(master.getReceivedMessages().size() - 1).getString()
                .startsWith("fate_tensura_addon.servant.mad"));
        // under a command in force he obeys
        heracles.command(200);
        // After command(200), the same sit order is obeyed.
        heracles.setOrderedToSit(true);
        assertTrue(heracles.isOrderedToSit());

        heracles.discard();
        altria.discard();
        master.discard();
    }

    @Test
    void masterPaysUpkeepEachSecondAndAnUnfedServantDecays() {
        ServerPlayer master = Started.player("upkeepMaster", X, Y, 80.5);
        // The master gets a 10,000 maximum and 1,000 current magicules.
        EnergyHelper.setMaxMagicule(master, 10_000);
        TensuraStorages.getExistenceFrom(master).setMagicule(1_000);
        AltriaServantEntity altria = spawn(AllEntities.ALTRIA_SERVANT.get(), 80.5);
        altria.bindTo(master);
        // a full pool, without the skills a summoning would teach her
        double full = altria.maxMp();
        EnergyHelper.setMaxMagicule(altria, full);
        altria.gainMp(full);

        // One second of ticks triggers one upkeep payment.
        tick(20);
        // full, so no refill: the master pays the bare upkeep of 150
        assertEquals(850.0, TensuraStorages.getExistenceFrom(master).getMagicule(), 1e-6);
        // Her pool stays at full, since nothing was drawn from it.
        assertEquals(full, altria.mp(), 1e-6);

        // a master who cannot pay in full pays nothing, and the Servant lives off his own pool
        TensuraStorages.getExistenceFrom(master).setMagicule(100);
        // 100 is below the 150 upkeep, so this second the master is charged nothing.
        tick(20);
        assertEquals(100.0, TensuraStorages.getExistenceFrom(master).getMagicule(), 1e-6);
        // For the unpaid second she loses the FREE_DECAY fraction of her full pool: full minus
        // full times FREE_DECAY.
        assertEquals(full - full * ServantEntity.FREE_DECAY, altria.mp(), 1e-6);

        altria.discard();
        master.discard();
    }
}
