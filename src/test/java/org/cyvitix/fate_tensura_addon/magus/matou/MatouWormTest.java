/*
 * Exercises Matou worm entities in the running test server: a blood worm's bite moves magicule
 * from its victim to its master and leaves the victim bleeding, blade worms of one owner merge
 * into a single swarm while another owner's worm stays loose, and one blow to a three-worm swarm
 * removes it and leaves two loose worms. Helpers spawn worms from their registered types at a
 * shared X and Y, set a player's magicule, and gather living entities near a given z. Each test
 * works at its own z and discards what it made at the end.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Matou worms made from their registered types: the draining bite and the blade worm swarm. */
class MatouWormTest {
    /**
     * Shared by all three tests, which use z = 500.5, 530.5 and 560.5; with around() reaching 10
     * blocks each way, the search boxes (490–510, 520–540, 550–570) never overlap.
     */
    private static final double X = 4000.5;
    private static final double Y = 100.0;

    /**
     * Places the new worm one block above Y at (x, z) and adds it to the level before binding it
     * to the owner with bornTo; a null owner leaves the worm unowned.
     */
    private static <T extends MatouBugEntity> T worm(EntityType<T> type, double x, double z, ServerPlayer owner) {
        ServerLevel level = Started.level();
        T worm = type.create(level);
        worm.moveTo(x, Y + 1, z, 0, 0);
        level.addFreshEntity(worm);
        if (owner != null) worm.bornTo(owner);
        return worm;
    }

    /**
     * The max is raised to 1,000 before the current amount is set, so the amounts the tests use
     * (0, 50 and 500) all sit under the max.
     */
    private static void magicule(ServerPlayer p, double amount) {
        EnergyHelper.setMaxMagicule(p, 1_000);
        TensuraStorages.getExistenceFrom(p).setMagicule(amount);
    }

    private static double magicule(ServerPlayer p) {
        return TensuraStorages.getExistenceFrom(p).getMagicule();
    }

    /**
     * Living entities of the given class within 10 blocks of (X, Y, z) on every axis; the isAlive
     * filter drops anything already removed, such as a swarm that has broken apart.
     */
    private static <T extends Entity> List<T> around(Class<T> kind, double z) {
        return Started.level().getEntitiesOfClass(kind, new AABB(X - 10, Y - 10, z - 10, X + 10, Y + 10, z + 10),
                Entity::isAlive);
    }

    @Test
    void bloodWormBiteBleedsAndDrainsMagiculeToItsMaster() {
        ServerPlayer master = Started.player("wormMaster", X, Y, 500.5);
        ServerPlayer victim = Started.player("wormVictim", X + 1, Y, 500.5);
        BloodWormEntity worm = worm(AllEntities.BLOOD_WORM.get(), X + 1, 501.5, master);
        magicule(master, 0);
        magicule(victim, 500);

        // Calling doHurtTarget directly makes exactly one bite, so each change in magicule can be
        // checked against a single MP_STOLEN.
        assertTrue(worm.doHurtTarget(victim));

        // The victim starts at 500 and the master at 0, so one bite leaves 500 − MP_STOLEN on the
        // victim and MP_STOLEN on the master.
        assertEquals(500 - BloodWormEntity.MP_STOLEN, magicule(victim), 1e-6);
        assertEquals(BloodWormEntity.MP_STOLEN, magicule(master), 1e-6);
        assertTrue(victim.hasEffect(AllEffects.BLEED));
        // a victim with less than a bite's worth loses only what it holds
        victim.invulnerableTime = 0;
        magicule(victim, 50);
        assertTrue(worm.doHurtTarget(victim));
        assertEquals(0.0, magicule(victim), 1e-6);
        // The master keeps the first bite's MP_STOLEN and gains only the 50 the victim still held.
        assertEquals(BloodWormEntity.MP_STOLEN + 50, magicule(master), 1e-6);
        worm.discard();
        master.discard();
        victim.discard();
    }

    @Test
    void bladeWormsOfOneOwnerGatherIntoASwarm() {
        double z = 530.5;
        ServerPlayer owner = Started.player("swarmOwner", X - 4, Y, z);
        ServerPlayer stranger = Started.player("swarmStranger", X - 4, Y, z + 3);
        // The owner's three worms are set one block apart along x, and the stranger's worm sits
        // among them one block off in z, so nearness alone doesn't decide which worms join.
        for (int i = 0; i < 3; i++) worm(AllEntities.BLADE_WORM.get(), X + i, z, owner);
        BladeWormEntity foreign = worm(AllEntities.BLADE_WORM.get(), X + 1, z + 1, stranger);

        // Twenty server ticks is the window in which the swarm is expected to form.
        for (int i = 0; i < 20; i++) Started.server().tickServer(() -> true);

        List<BladeWormSwarmEntity> swarms = around(BladeWormSwarmEntity.class, z);
        assertEquals(1, swarms.size());
        BladeWormSwarmEntity swarm = swarms.get(0);
        // Three worms in the swarm and three worms' HEALTH on it: the swarm's health is the sum of
        // the health of each worm it took in.
        assertEquals(3, swarm.count());
        assertEquals(owner.getUUID(), swarm.getOwnerUUID());
        assertEquals(3 * BladeWormEntity.HEALTH, swarm.getHealth(), 1e-3);
        // the owner's worms went into the swarm; the stranger's stayed loose
        assertEquals(List.of(foreign), around(BladeWormEntity.class, z).stream()
                .filter(w -> !(w instanceof BladeWormSwarmEntity)).toList());
        // Discards everything except players inside the box, which takes in the swarm and the
        // stranger's worm alike.
        around(Entity.class, z).forEach(e -> { if (!(e instanceof ServerPlayer)) e.discard(); });
        owner.discard();
        stranger.discard();
    }

    @Test
    void aBlowCostsTheSwarmOneWormAndBelowThreeItScatters() {
        double z = 560.5;
        ServerPlayer owner = Started.player("scatterOwner", X - 4, Y, z);
        // The swarm is built by hand rather than by ticking: inherit is called with the first worm
        // before the swarm is added to the level, and absorb is called only after it is added,
        // once for each of the three worms.
        BladeWormSwarmEntity swarm = AllEntities.BLADE_WORM_SWARM.get().create(Started.level());
        swarm.moveTo(X, Y + 1, z, 0, 0);
        BladeWormEntity first = worm(AllEntities.BLADE_WORM.get(), X, z, owner);
        swarm.inherit(first);
        Started.level().addFreshEntity(swarm);
        swarm.absorb(first);
        swarm.absorb(worm(AllEntities.BLADE_WORM.get(), X + 1, z, owner));
        swarm.absorb(worm(AllEntities.BLADE_WORM.get(), X + 2, z, owner));
        assertEquals(3, swarm.count());

        // a single blow, however hard, takes one worm's worth at most
        assertTrue(swarm.hurt(swarm.damageSources().magic(), 50.0F));

        // A single blow of 50 on a three-worm swarm leaves no swarm and exactly two loose worms,
        // each at full HEALTH and still owned by the owner.
        assertFalse(swarm.isAlive());
        List<BladeWormEntity> loose = around(BladeWormEntity.class, z);
        assertEquals(2, loose.size());
        for (BladeWormEntity w : loose) {
            // A query for BladeWormEntity may also return a swarm, so this check confirms both
            // results are plain worms.
            assertFalse(w instanceof BladeWormSwarmEntity);
            assertEquals(BladeWormEntity.HEALTH, w.getHealth(), 1e-3);
            assertEquals(owner.getUUID(), w.getOwnerUUID());
        }
        loose.forEach(Entity::discard);
        owner.discard();
    }
}
