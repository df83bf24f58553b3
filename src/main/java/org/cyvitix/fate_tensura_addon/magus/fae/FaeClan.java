/*
 * Lists the fairy clans, each with an id that is its constant name in lowercase.
 */
package org.cyvitix.fate_tensura_addon.magus.fae;

/** The fairy clans. */
public enum FaeClan {
    WIND,
    EARTH,
    FANG,
    WING,
    MIRROR,
    RAIN,
    KING;

    public String id() {
        return name().toLowerCase();
    }
}
