package org.cyvitix.fate_tensura_addon.trait;

/** An entity that reports its own gender. */
public interface GenderedEntity {
    /**
     * True gives FEMALE and false gives MALE. Such entities never resolve to UNDEFINED or NONE.
     */
    boolean female();
}
