/*
 * Fixed body presets that a persona can take, each with a lookup id, a display name, slim and
 * female flags and height and width scales. Callers store or send the id string and turn it back
 * into a form with byId.
 */
package org.cyvitix.fate_tensura_addon.persona;

import org.jetbrains.annotations.Nullable;

public enum PersonaForm {
    /**
     * Arguments follow the constructor order: id, display name, slim, height, width, female. Only
     * ASAKO and CHILD are slim and female. HOODED (0.60) and CHILD (0.62) are the shortest forms
     * and WRAITH (1.45) is the tallest.
     */
    ZAYD("zayd", "Zayd", false, 1.02F, 0.93F, false),
    GOZURU("gozuru", "Gozuru", false, 1.32F, 1.0F, false),
    MAKURU("makuru", "Makuru", false, 1.0F, 1.0F, false),
    ASAKO("asako", "Asako", true, 0.97F, 0.98F, true),
    WRAITH("wraith", "Tall One", false, 1.45F, 0.82F, false),
    CHILD("child", "Little One", true, 0.62F, 1.0F, true),
    GLUTTON("glutton", "Glutton", false, 1.25F, 1.0F, false),
    BRUTE("brute", "Beast", false, 1.2F, 1.0F, false),
    ELDER("elder", "Elder", false, 0.86F, 1.08F, false),
    HOODED("hooded", "Small Hood", false, 0.60F, 1.0F, false),
    PEAKED("peaked", "Peaked Hood", false, 1.05F, 0.95F, false);

    public final String id;
    public final String displayName;
    public final boolean slim;
    public final boolean female;
    public final float height;
    public final float width;

    PersonaForm(String id, String displayName, boolean slim, float height, float width, boolean female) {
        this.id = id;
        this.displayName = displayName;
        this.slim = slim;
        this.height = height;
        this.width = width;
        this.female = female;
    }

    /**
     * Linear search on the exact, case-sensitive id. A null id or an unknown one gives null, so
     * "child" returns CHILD but "Child" returns null.
     */
    public static @Nullable PersonaForm byId(@Nullable String id) {
        if (id == null) return null;
        for (PersonaForm form : values()) if (form.id.equals(id)) return form;
        return null;
    }
}
