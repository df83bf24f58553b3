/*
 * A staff variant with the same wind-up behavior, built with 8 attack damage and -2.9 speed.
 */
package org.cyvitix.fate_tensura_addon.item.altriacaster;

public class MarmyadoseItem extends StaffOfSelectionItem {

    public MarmyadoseItem() {
        super(8, -2.9F);
    }
}
