/*
 * Holds the latest kills payload in a static field, replaced whole by accept() and read by
 * state(); until a packet arrives it holds (false, 0, 0).
 */
package org.cyvitix.fate_tensura_addon.client.azrael;

import org.cyvitix.fate_tensura_addon.network.AzraelKillsPayload;

/** Client copy of the last received Azrael kills state. */
public final class AzraelKillsClient {
    private static AzraelKillsPayload state =
            new AzraelKillsPayload(false, 0, 0);

    private AzraelKillsClient() {
    }

    public static void accept(AzraelKillsPayload payload) {
        state = payload;
    }

    public static AzraelKillsPayload state() {
        return state;
    }
}
