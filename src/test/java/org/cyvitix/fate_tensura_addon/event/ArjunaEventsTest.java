/*
 * Marks the rabbit type passive in the server's MahapralayaData and checks two things: a rabbit's
 * attack on a player is refused with health unchanged, and setTarget leaves no target. After
 * reset, both work again. The finally block resets the record so a failed assertion does not leave
 * rabbits passive for later tests.
 */
package org.cyvitix.fate_tensura_addon.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Rabbit;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.arjuna.MahapralayaData;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Kinds that Mahapralaya made passive can neither pick targets nor deal damage. */
class ArjunaEventsTest {

    @Test
    void aPassiveKindCannotTargetOrHurtUntilTheRecordIsReset() {
        var level = Started.level();
        ServerPlayer player = Started.player("mahapralayaVictim", 5000, 64, 5800);
        Rabbit rabbit = EntityType.RABBIT.create(level);
        rabbit.moveTo(5001, 64, 5800, 0, 0);
        level.addFreshEntity(rabbit);
        MahapralayaData data = MahapralayaData.get(Started.server());
        // makePassive takes the registry key of the type, so the whole kind is marked, not one
        // rabbit.
        data.makePassive(BuiltInRegistries.ENTITY_TYPE.getKey(EntityType.RABBIT));
        try {
            float before = player.getHealth();
            // hurt must report the damage as not taken, and health must stay at its starting
            // value.
            assertFalse(player.hurt(player.damageSources().mobAttack(rabbit), 3.0F));
            assertEquals(before, player.getHealth());
            rabbit.setTarget(player);
            // The target set just before is not kept.
            assertNull(rabbit.getTarget());

            data.reset();
            rabbit.setTarget(player);
            assertSame(player, rabbit.getTarget());
            assertTrue(player.hurt(player.damageSources().mobAttack(rabbit), 3.0F));
            // After reset, the 3 damage lands in full.
            assertEquals(before - 3.0F, player.getHealth(), 1.0E-4);
        } finally {
            data.reset();
        }
    }
}
