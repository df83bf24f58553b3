/*
 * Hooks two static helpers of the tensura menu. After the tab list is built, it appends a button.
 * Before a tab icon is drawn, it may draw its own icon instead. The tab hook checks
 * MagecraftScreen.isOpen(), while the icon hook checks whether the screen being drawn is a
 * MagecraftScreen.
 */
package org.cyvitix.fate_tensura_addon.mixin.client;

import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import io.github.manasmods.tensura.util.client.RenderHelper;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.cyvitix.fate_tensura_addon.client.screen.magecraft.MagecraftCategoriesScreen;
import org.cyvitix.fate_tensura_addon.client.screen.magecraft.MagecraftScreen;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds a magecraft tab to the tensura menu tab strip. While the magecraft screen is open,
 * no magecraft tab is added; instead tab 2 is added back when it is the current tab, and
 * tab 2's icon is drawn as the magecraft icon.
 */
@Mixin(value = ScreenHelper.class, remap = false)
public abstract class MixinScreenHelperMagecraftTab {

	/**
	 * The one-based strip position that is used for the magecraft tab button.
	 */
	@Unique
	private static final int TAB_SLOT = 4;

	@Unique
	private static int fate$tabX(int guiLeft, int slot) {
		// Tabs sit 26 pixels apart, starting 4 pixels in from guiLeft. Slot 1 is at guiLeft + 4,
		// slot 2 at guiLeft + 30, and slot 4 at guiLeft + 82.
		return guiLeft + 4 + (slot - 1) * 26;
	}

	@Inject(method = "getMenuTabs", at = @At("RETURN"), remap = false)
	private static void fate$magecraftTab(int currentTab, int guiLeft, int guiTop,
										   CallbackInfoReturnable<List<SimpleButton>> cir) {
		// The returned list is appended to in place, so it must be mutable. The added buttons
		// become part of what getMenuTabs returns.
		List<SimpleButton> tabs = cir.getReturnValue();
		if (MagecraftScreen.isOpen()) {
			// Tab 2's button is rebuilt at its own x with its own texture and name, and clicking
			// it opens screen 2 through ScreenHelper.
			if (currentTab == 2) {
				tabs.add(new SimpleButton(
					fate$tabX(guiLeft, 2), guiTop + 2, 24, 21,
					ScreenHelper.getTabTexture(2), null,
					ScreenHelper.getMenuName(2),
					button -> ScreenHelper.clicked(() -> ScreenHelper.openScreen(2))));
			}
			// With the magecraft screen open, no magecraft tab is added for any currentTab.
			return;
		}
		// Clicking this tab opens MagecraftCategoriesScreen through ScreenHelper.clicked. Its
		// 24x21 size and guiTop + 2 y match the tab 2 button above.
		tabs.add(new SimpleButton(
			fate$tabX(guiLeft, TAB_SLOT), guiTop + 2, 24, 21,
			MagecraftScreen.TAB, null, Component.translatable("fate_tensura_addon.magecraft_menu"),
			button -> ScreenHelper.clicked(MagecraftCategoriesScreen::open)));
	}

	@Inject(method = "renderTabIcon", at = @At("HEAD"), cancellable = true, remap = false)
	private static void fate$magecraftTabIcon(GuiGraphics graphics, Screen screen, int id, int guiLeft,
											   int guiTop, float mouseX, float mouseY, CallbackInfo ci) {
		// Only icon id 2 on a MagecraftScreen is replaced, and every other icon falls through to
		// the normal drawing.
		if (!(screen instanceof MagecraftScreen) || id != 2) return;
		// draw the magecraft icon in place of tab 2's icon
		int iconX = guiLeft + 8 + 78, iconY = guiTop + 5;
		// The icon lands at guiLeft + 86, four pixels right of slot 4's tab edge, and is drawn as
		// the full 16x16 texture.
		graphics.blit(MagecraftScreen.TAB_ICON, iconX, iconY, 0.0F, 0.0F, 16, 16, 16, 16);
		// The hover box spans from iconX - 5 to iconX + 20, which is guiLeft + 81 to guiLeft +
		// 106, and from guiTop - 1 to guiTop + 23.
		if (RenderHelper.mouseOver(mouseX, mouseY, iconX - 5, iconX + 20, guiTop - 1, guiTop + 23)) {
			screen.setTooltipForNextRenderPass(
				Component.translatable("fate_tensura_addon.magecraft_menu"));
		}
		// Cancelling skips the normal drawing of tab 2's icon on this screen.
		ci.cancel();
	}
}
