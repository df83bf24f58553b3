/*
 * Provides the Mixin service MixinBoot relies on: classes, resources and raw class bytes all come
 * from the loader that loaded this class, and global properties sit in a static map keyed by name.
 * The wire callback stores Mixin's phase consumer, which gotoPhase later feeds; until Mixin calls
 * wire, gotoPhase throws NullPointerException. MixinBoot calls gotoPhase and then
 * createTransformer, in that order, once Mixin is initialised. Log prints Mixin's warnings and
 * errors to stderr.
 */
package org.cyvitix.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

/**
 * The Mixin service of the launcher, as a mod loader provides one: classes and their bytes come from
 * the loader that loaded the launcher, global properties live in a map, and Mixin's warnings and
 * errors are printed.
 */
public final class MixinHost extends MixinServiceAbstract
        implements IGlobalPropertyService, IClassProvider, IClassBytecodeProvider {
    /**
     * Shared by every instance of the service and keyed by the key's name.
     */
    private static final Map<String, Object> PROPERTIES = new HashMap<>();
    private static IConsumer<MixinEnvironment.Phase> phases;

    /**
     * The launcher's application loader, the same one MixinBoot's transformer watches.
     */
    private final ClassLoader loader = MixinHost.class.getClassLoader();

    /**
     * Keys compare by name, and the property methods cast to Key, so only keys made by resolveKey
     * are accepted.
     */
    private record Key(String name) implements IPropertyKey {}

    @Override
    public String getName() {
        // Also names the virtual primary container.
        return "fate_tensura_addon launcher";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /** Moves the environment on to the given phase; Mixin selects the configs of the DEFAULT phase. */
    static void gotoPhase(MixinEnvironment.Phase phase) {
        phases.accept(phase);
    }

    /** The transformer made from the factory Mixin offered this service. */
    IMixinTransformer createTransformer() {
        return getInternal(IMixinTransformerFactory.class).createTransformer();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
        // The base wiring runs first; the consumer is then kept for gotoPhase.
        super.wire(phase, phaseConsumer);
        phases = phaseConsumer;
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        // No transformer chain of its own is offered, since the agent transformer in MixinBoot
        // does the transforming.
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        // No platform agents, so Mixin scans no extra containers.
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return loader.getResourceAsStream(name);
    }

    @Override
    protected ILogger createLogger(String name) {
        return new Log(name);
    }

    // IClassProvider

    @Override
    public URL[] getClassPath() {
        // An empty class path: classes are found only through the loader.
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        // Initialises the class it loads; the two-argument form lets Mixin choose.
        return Class.forName(name, true, loader);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader);
    }

    // IClassBytecodeProvider: the class file as the loader finds it, before any transformation

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        // Defaults to EXPAND_FRAMES; runTransformers is never read, so every form returns the
        // stored bytes.
        return getClassNode(name, true, ClassReader.EXPAND_FRAMES);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, ClassReader.EXPAND_FRAMES);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        // Dotted names become the resource path, for example a.b.C to a/b/C.class.
        String file = name.replace('.', '/') + ".class";
        try (InputStream in = loader.getResourceAsStream(file)) {
            // A missing resource is reported as ClassNotFoundException rather than null.
            if (in == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, readerFlags);
            return node;
        }
    }

    // IGlobalPropertyService

    @Override
    public IPropertyKey resolveKey(String name) {
        return new Key(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key) {
        // Absent names give null; the unchecked cast means a wrong type fails only where the
        // caller uses the value.
        return (T) PROPERTIES.get(((Key) key).name());
    }

    @Override
    public void setProperty(IPropertyKey key, Object value) {
        PROPERTIES.put(((Key) key).name(), value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key, T defaultValue) {
        // The default is used only when the name is absent; a stored null is returned as null.
        return (T) PROPERTIES.getOrDefault(((Key) key).name(), defaultValue);
    }

    @Override
    public String getPropertyString(IPropertyKey key, String defaultValue) {
        Object value = PROPERTIES.get(((Key) key).name());
        // Any stored object is given as its toString, and null falls back to the default.
        return value == null ? defaultValue : value.toString();
    }

    /** Prints Mixin's warnings and errors to stderr; Mixin's own default logger drops everything. */
    private static final class Log extends LoggerAdapterAbstract {
        Log(String name) {
            super(name);
        }

        @Override
        public String getType() {
            return "stderr";
        }

        @Override
        public void catching(Level level, Throwable t) {
            log(level, "Catching", t);
        }

        @Override
        public void log(Level level, String message, Object... params) {
            // FormattedMessage substitutes the params into the message and separates any throwable
            // from them.
            FormattedMessage formatted = new FormattedMessage(message, params);
            log(level, formatted.getMessage(), formatted.getThrowable());
        }

        @Override
        public void log(Level level, String message, Throwable t) {
            // Levels after WARN in the enum, such as INFO and DEBUG, are dropped.
            if (level.ordinal() > Level.WARN.ordinal()) return;
            System.err.println("[" + getId() + "/" + level + "] " + message);
            if (t != null) t.printStackTrace();
        }

        @Override
        public <T extends Throwable> T throwing(T t) {
            // Logs at WARN and returns the same throwable, so a caller can write throw
            // logger.throwing(e).
            log(Level.WARN, "Throwing", t);
            return t;
        }
    }
}
