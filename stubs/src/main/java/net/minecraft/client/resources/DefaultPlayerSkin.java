// Stand-in for Minecraft's DefaultPlayerSkin: the built-in skins, one chosen per player id.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final PlayerSkin[] DEFAULTS = {
            skin("steve", PlayerSkin.Model.WIDE),
            skin("alex", PlayerSkin.Model.SLIM)
    };

    private static PlayerSkin skin(String name, PlayerSkin.Model model) {
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/" + name + ".png"), model);
    }

    public static ResourceLocation getDefaultTexture() {
        return DEFAULTS[0].texture();
    }

    /** The same id always gets the same default skin. */
    public static PlayerSkin get(UUID id) {
        return DEFAULTS[Math.floorMod(id.hashCode(), DEFAULTS.length)];
    }
}
