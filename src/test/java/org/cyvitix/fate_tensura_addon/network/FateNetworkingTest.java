/*
 * Exercises three networking paths: a client-to-server gender choice that the server honours only
 * in the reincarnation menu, a stream codec for the consciousness-transfer input that is encoded
 * and decoded by hand, and the server-to-client sync of bounded fields when a player logs in. Each
 * test undoes its changes in a finally block, since the player and level are shared with later
 * tests.
 */
package org.cyvitix.fate_tensura_addon.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.netty.buffer.Unpooled;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.cyvitix.fate_tensura_addon.client.magus.BoundedFieldRenderer;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedField;
import org.cyvitix.fate_tensura_addon.magus.field.BoundedFields;
import org.cyvitix.fate_tensura_addon.magus.field.FieldType;
import org.cyvitix.fate_tensura_addon.trait.Gender;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Payloads registered by FateNetworking: both directions through PacketDistributor, and a codec. */
class FateNetworkingTest {

    @Test
    void aGenderChoiceSentToTheServerIsAppliedOnlyWhileTheReincarnationMenuIsOpen() {
        ServerPlayer player = Started.clientPlayer();
        try {
            PacketDistributor.sendToServer(new ChooseGenderPayload(Gender.FEMALE.ordinal()));
            assertEquals(Gender.UNDEFINED, Gender.chosen(player), "ignored outside the menu");

            // An open ReincarnationMenu is the condition the handler checks; before this line, the
            // same payload left the gender UNDEFINED.
            player.containerMenu = new ReincarnationMenu(1);
            PacketDistributor.sendToServer(new ChooseGenderPayload(Gender.FEMALE.ordinal()));
            assertEquals(Gender.FEMALE, Gender.chosen(player));
            // The reply is a translation key with the chosen gender's key as its argument,
            // compared as raw text.
            assertEquals("fate_tensura_addon.gender.chosen[fate_tensura_addon.gender.female]",
                    player.getReceivedMessages().get(player.getReceivedMessages().size() - 1).getString());

            // An ordinal past the last gender is dropped.
            PacketDistributor.sendToServer(new ChooseGenderPayload(Gender.values().length));
            assertEquals(Gender.FEMALE, Gender.chosen(player));
        } finally {
            // Restores the player's own inventory menu so the reincarnation menu does not leak
            // into later tests.
            player.containerMenu = player.inventoryMenu;
        }
    }

    @Test
    void theTransferInputCodecRoundTripsEveryFieldInNineteenBytes() {
        var input = new ConsciousnessPayloads.Input(0.75F, -0.5F, true, false, 123.5F, -42.25F, true);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());

        ConsciousnessPayloads.Input.STREAM_CODEC.encode(buf, input);
        // Four floats at four bytes each plus three booleans at one byte each make 16 + 3 = 19
        // bytes.
        assertEquals(19, buf.readableBytes());
        assertEquals(input, ConsciousnessPayloads.Input.STREAM_CODEC.decode(buf));
        // Decoding must consume every byte, so an encoder that writes more than the decoder reads
        // fails here.
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void aPlayerLoggingInReceivesTheBoundedFieldsOfTheLevel() {
        var level = Started.level();
        BlockPos centre = new BlockPos(5000, 64, 5600);
        BoundedField soundproof = new BoundedField(UUID.randomUUID(), FieldType.SOUNDPROOF, BoundedFields.dimension(level),
                centre, 4, UUID.randomUUID(), 1.0, null, 1.0E9);
        Vec3 inside = new Vec3(5000.5, 65, 5600.5);
        // Twenty blocks south of the centre and outside the field, while inside is the centre
        // block one level up.
        Vec3 outside = new Vec3(5000.5, 65, 5620.5);
        BoundedFields.add(level, soundproof);
        try {
            // A new ServerPlayer with the client's own game profile; placeNewPlayer below runs the
            // login, which sends the level's bounded fields to that client.
            ServerPlayer player = new ServerPlayer(Started.server(), level, Minecraft.getInstance().getGameProfile());
            player.moveTo(5000.5, 64, 5610.5, 0, 0);
            Started.server().getPlayerList().placeNewPlayer(player);

            // The client now muffles sound made inside the field for a listener outside it.
            assertTrue(BoundedFieldRenderer.soundproofed(inside, outside));
            assertFalse(BoundedFieldRenderer.soundproofed(inside, inside));
        } finally {
            BoundedFields.remove(level, soundproof);
        }
    }
}
