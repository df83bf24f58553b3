package org.cyvitix.fate_tensura_addon.network;

import io.github.manasmods.tensura.menu.ReincarnationMenu;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.cyvitix.fate_tensura_addon.trait.Gender;

/** Gender choice.  The client sends a {@link Gender} ordinal and the server applies it, only while
 *  the player has a {@link ReincarnationMenu} open. */
public record ChooseGenderPayload(int gender) implements CustomPacketPayload {
    public static final Type<ChooseGenderPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "choose_gender"));
    /**
     * The raw ordinal is sent, so reordering Gender changes what every number means on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChooseGenderPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeVarInt(p.gender),
                    buf -> new ChooseGenderPayload(buf.readVarInt()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** Server-side apply.  Ignores the request outside the menu or for an out-of-range ordinal,
     *  otherwise delegates to {@link Gender#choose} and confirms the choice to the player. */
    public static void apply(ServerPlayer player, int ordinal) {
        // The menu check comes first, so a request sent outside the reincarnation screen does
        // nothing.
        if (!(player.containerMenu instanceof ReincarnationMenu)) return;
        Gender[] all = Gender.values();
        // A negative or too-large ordinal from the client is dropped instead of throwing on the
        // array index.
        if (ordinal < 0 || ordinal >= all.length) return;
        Gender.choose(player, all[ordinal]);
        // The message reads Gender.chosen(player) after choose, so it names the stored choice, not
        // the requested one. true shows it on the action bar.
        player.displayClientMessage(
                Component.translatable("fate_tensura_addon.gender.chosen",
                        Component.translatable("fate_tensura_addon.gender." + Gender.chosen(player).name().toLowerCase(Locale.ROOT)))
                        .withStyle(ChatFormatting.GOLD), true);
    }
}
