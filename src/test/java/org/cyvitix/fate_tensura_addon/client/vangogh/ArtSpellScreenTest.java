/*
 * Runs a Van Gogh's painting and display flow through client input. With four poppies in the off
 * hand, the item construction skill in slot 0 is pressed. A right click in the air with a large
 * blank canvas opens the painting screen, and two clicks there must leave a large artwork in the
 * main hand. Looking down at the easel, one right click hangs the artwork and a second opens the
 * spell screen. Its skill buttons are read into a map from spell name to enabled state, and all
 * but full_recovery must be enabled.
 */
package org.cyvitix.fate_tensura_addon.client.vangogh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.art.Artwork;
import org.cyvitix.fate_tensura_addon.block.art.ArtDisplayBlockEntity;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** A Van Gogh paints a large canvas, hangs it on a large easel and opens its spell screen with the use key. */
class ArtSpellScreenTest {

    /**
     * The player stands at z 2.5 on stone at y 63; the large easel is at z 4.
     */
    private static final int X = 97000, Y = 64;

    private static void tick() {
        Started.server().tickServer(() -> true);
    }

    /** A left click at GUI point (x, y) on the open screen, or the use key (right button) with none. */
    private static void click(double x, double y, int button) {
        // The factor 2 turns GUI units into window pixels. For right-button use clicks the point
        // does not matter, so callers pass 0, 0. The tick afterwards lets the server handle
        // whatever the click sent.
        Minecraft mc = Minecraft.getInstance();
        mc.mouseHandler.onMove(x * 2, y * 2);
        mc.mouseHandler.onPress(button, GLFW.GLFW_PRESS, 0);
        mc.mouseHandler.onPress(button, GLFW.GLFW_RELEASE, 0);
        tick();
    }

    @Test
    void theSpellScreenListsTheLearnedSpellsByTheHungCanvasSize() {
        Minecraft mc = Minecraft.getInstance();
        Started.level().setBlock(new BlockPos(X, Y - 1, 2), Blocks.STONE.defaultBlockState(), 3);
        BlockPos easel = new BlockPos(X, Y, 4);
        Started.level().setBlock(easel, Fate_tensura_addon.EASEL_LARGE.get().defaultBlockState(), 3);
        ServerPlayer player = Started.client(X + 0.5, Y, 2.5);
        RaceAPI.getRaceFrom(player).setRace(RaceAPI.getRaceRegistry().get(AllRaces.VAN_GOGH_FIRST_ASCENSION), false);
        var skills = SkillAPI.getSkillsFrom(player);
        skills.learnSkill(PersonalFateSkill.ITEM_CONSTRUCTION_ART.get());
        skills.learnSkill(PersonalFateSkill.IMAGINARY_NUMBER_FINE_ARTS.get());
        // The four Tensura spells are looked up by registry path; the same names are the keys of
        // the expected map at the end.
        for (String spell : new String[] {"healing", "fire_bolt", "megiddo", "full_recovery"})
            skills.learnSkill(SkillAPI.getSkillRegistry().get(ResourceLocation.fromNamespaceAndPath("tensura", spell)));
        EnergyHelper.setMaxMagicule(player, 1500);
        IExistence energy = TensuraStorages.getExistenceFrom(player);
        energy.setMagicule(900);
        energy.markDirty();

        // Grinding flowers into paint, then painting one pixel of a large blank canvas.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.POPPY, 4));
        // Slot 0 of the active preset is the slot that SkillKeys.press and release use next.
        TensuraStorages.getAbilityFrom(player).setAbilityInActivePreset(PersonalFateSkill.ITEM_CONSTRUCTION_ART.get(), 0);
        SkillKeys.press(player, 0);
        SkillKeys.release(player, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Fate_tensura_addon.BLANK_CANVAS_LARGE.get()));
        // Pitch -90 looks straight up, so the right click uses the canvas in the air and opens the
        // painting screen instead of touching a block.
        player.setXRot(-90);
        tick();
        click(0, 0, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        PaintingScreen painting = assertInstanceOf(PaintingScreen.class, mc.screen);
        // Both painting clicks are offsets from the screen centre, so they land on the same spots
        // at any screen size; for example, on a 427 by 240 screen the first point is (53, 20).
        click(painting.width / 2 - 160, painting.height / 2 - 100, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        click(painting.width / 2 + 40, painting.height / 2 + 95, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        ItemStack art = player.getMainHandItem();
        assertEquals(Artwork.LARGE, Artwork.canvasSize(art));

        // Hanging it, then right-clicking it with the empty hand.
        player.setXRot(30);
        tick();
        click(0, 0, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // Reads the art from the easel's block entity on the server, so the check covers what was
        // actually placed there.
        assertEquals(Artwork.LARGE, Artwork.canvasSize(((ArtDisplayBlockEntity) Started.level().getBlockEntity(easel)).getArt()));
        // This second right click opens the spell screen, which is checked below.
        click(0, 0, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        ArtSpellScreen screen = assertInstanceOf(ArtSpellScreen.class, mc.screen);
        Map<String, Boolean> active = new LinkedHashMap<>();
        for (var child : screen.children())
            if (child instanceof Button b && b.getMessage().getString().contains("tensura.skill."))
                active.put(b.getMessage().getString().replaceAll(".*tensura\\.skill\\.(\\w+).*", "$1"), b.active);
        // The screen is closed before the comparison, so it does not stay open when the assertion
        // fails.
        mc.setScreen(null);
        // Map equality ignores order; the LinkedHashMap only keeps the buttons' order in the
        // failure message.
        assertEquals(Map.of("healing", true, "fire_bolt", true, "megiddo", true, "full_recovery", false), active);
    }
}
