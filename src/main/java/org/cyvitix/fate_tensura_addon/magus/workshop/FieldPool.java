package org.cyvitix.fate_tensura_addon.magus.workshop;

/**
 * Where a workshop draws its telluric current from.
 */
public interface FieldPool {
    /** Draws up to {@code amount}, returning what was actually granted. */
    int draw(int amount);

    /** Grants everything that is asked for. */
    FieldPool TELLURIC = amount -> amount;
}
