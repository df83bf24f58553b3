// Stand-in for Brigadier's CommandContext: the source, input and parsed arguments a command runs with.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = Map.copyOf(arguments);
    }

    public S getSource() { return source; }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (clazz.isPrimitive() ? !wrap(clazz).isInstance(value) : !clazz.isInstance(value))
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + clazz);
        @SuppressWarnings("unchecked")
        V v = (V) value;
        return v;
    }

    /**
     * Byte, short and char are not mapped, so asking for them always fails the type check;
     * Brigadier maps every primitive.
     */
    private static Class<?> wrap(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == double.class) return Double.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == float.class) return Float.class;
        if (primitive == long.class) return Long.class;
        return primitive;
    }
}
