package org.cyvitix.launcher;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import net.bytebuddy.agent.ByteBuddyAgent;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Applies the add-on's mixin config, as the mod loader does: boots Mixin with the launcher's service
 * before any host class loads, and from then on runs Mixin's transformer on each class the launcher's
 * loader defines. Names no host type, so it can run first.
 */
public final class MixinBoot {
    public static final String CONFIG = "fate_tensura_addon.mixins.json";
    /** The transformer's own libraries, which it loads while it works. */
    private static final List<String> LIBRARIES = List.of("org/spongepowered/", "com/llamalad7/mixinextras/",
            "org/objectweb/asm/", "com/google/", "net/bytebuddy/");
    private static final List<String> FAILURES = new ArrayList<>();
    private static boolean booted;

    private MixinBoot() {}

    /** The start: boots, then runs the launcher. */
    public static void main(String[] args) throws Exception {
        boot();
        Launcher.main(args);
    }

    /** Boots once; later calls do nothing. */
    public static synchronized void boot() {
        if (booted) return;
        booted = true;
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Mixins.addConfiguration(CONFIG);
        MixinHost.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((MixinHost) MixinService.getService()).createTransformer();
        MixinExtrasBootstrap.init();
        ClassLoader app = MixinBoot.class.getClassLoader();
        ByteBuddyAgent.install().addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                                    byte[] bytes) {
                if (loader != app || name == null || LIBRARIES.stream().anyMatch(name::startsWith)) return null;
                try {
                    byte[] out = transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    synchronized (FAILURES) {
                        FAILURES.add(name);
                    }
                    System.err.println("mixin failure on " + name);
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }

    /** The classes Mixin failed to transform so far. */
    public static List<String> failures() {
        synchronized (FAILURES) {
            return List.copyOf(FAILURES);
        }
    }
}
