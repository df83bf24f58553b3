package org.cyvitix.fate_tensura_addon.magus.aozaki;

/** The branch of the Aozaki line a player follows. */
public enum AozakiPath {
    NONE(""),
    LEGITIMATE("legitimate"),
    ILLEGITIMATE("illegitimate");

    /**
     * Lowercase name of the branch; NONE's is empty.
     */
    private final String id;

    AozakiPath(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
