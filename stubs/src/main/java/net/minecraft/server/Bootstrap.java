// Stand-in for Minecraft's Bootstrap: loads the vanilla content classes, so their entries are in the
// registries before any mod is constructed, as the game does at start.
package net.minecraft.server;

public final class Bootstrap {
    private static final String[] CONTENT = {
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
            "net.minecraft.world.level.material.Fluids", "net.minecraft.sounds.SoundEvents",
            "net.minecraft.core.particles.ParticleTypes", "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.level.block.entity.BlockEntityType", "net.minecraft.world.item.crafting.RecipeType",
            "net.minecraft.world.item.crafting.RecipeSerializer",
            "net.minecraft.world.damagesource.DamageTypes",
            "net.minecraft.world.item.CreativeModeTabs"};
    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        for (String name : CONTENT) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
