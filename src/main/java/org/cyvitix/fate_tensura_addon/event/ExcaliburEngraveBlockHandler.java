/*
 * Registers a listener on Tensura's engrave event that interrupts it with a false result when the
 * stack is either Excalibur item type, and passes every other stack on; init must be called to
 * register it.
 */
package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.tensura.event.TensuraEntityEvents;

import org.cyvitix.fate_tensura_addon.item.ExcaliburItem;
import org.cyvitix.fate_tensura_addon.item.ExcaliburMorganItem;

public class ExcaliburEngraveBlockHandler {

    private ExcaliburEngraveBlockHandler() {}

    public static void init() {
        TensuraEntityEvents.ENGRAVE_EVENT.register((entity, stack, enchant, anvil) -> {
            if (stack.getItem() instanceof ExcaliburItem || stack.getItem() instanceof ExcaliburMorganItem) {
                // Interrupting also stops any later listeners from seeing this event.
                return EventResult.interruptFalse();
            }
            return EventResult.pass();
        });
    }
}
