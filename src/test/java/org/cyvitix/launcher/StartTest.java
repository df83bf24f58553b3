/*
 * Checks that the shared start constructs the mod, fills the block, item and manascore race
 * registries, and registers the fategrail command.
 */
package org.cyvitix.launcher;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startRegistersTheAddOn() {
        Launcher.Start start = Started.get();
        assertNotNull(start.mod(), "the mod class is constructed");
        assertTrue(start.registered().get("minecraft:block") > 0);
        assertTrue(start.registered().get("minecraft:item") > 0);
        assertTrue(start.registered().get("manascore:races") > 0);
        assertTrue(start.commands().contains("fategrail"), start.commands().toString());
    }
}
