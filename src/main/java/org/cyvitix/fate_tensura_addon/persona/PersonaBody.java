package org.cyvitix.fate_tensura_addon.persona;

import org.jetbrains.annotations.Nullable;

/**
 * A body that can present one of several persona forms.
 */
public interface PersonaBody {
    /**
     * May be null, so callers must handle a body that shows no persona form.
     */
    @Nullable PersonaForm form();

    boolean female();
}
