// Stand-in for Architectury's Event: keeps listeners; invoker() calls them in order.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The invoker calls every listener in registration order. For listeners that return an
 * EventResult, the first one that interrupts ends the call and its result is returned; when none
 * does, the result is pass().
 */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    @SuppressWarnings("unchecked")
    private Event(Class<T> type) {
        this.invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == args[0];
                    default -> "Event.invoker(" + type.getSimpleName() + ")";
                };
            }
            boolean verdict = method.getReturnType() == EventResult.class;
            for (T listener : listeners) {
                Object result;
                try {
                    result = method.invoke(listener, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (verdict && result instanceof EventResult r && r.interruptsFurtherEvaluation()) return r;
            }
            return verdict ? EventResult.pass() : null;
        });
    }

    /** An event for a listener interface with a single abstract method. */
    public static <T> Event<T> of(Class<T> type) {
        return new Event<>(type);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
