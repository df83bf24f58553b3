// Stand-in for NeoForge's ModelEvent: model loading (RegisterAdditional: models to load that no block
// or item names) (mod bus).
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event implements IModBusEvent {
    public static class RegisterAdditional extends ModelEvent {
        private final Set<ModelResourceLocation> models = new LinkedHashSet<>();

        /** For the launcher: post on the mod bus; getModels() lists the extra models. */
        public RegisterAdditional() {}

        public void register(ModelResourceLocation model) {
            models.add(model);
        }
    }
}
