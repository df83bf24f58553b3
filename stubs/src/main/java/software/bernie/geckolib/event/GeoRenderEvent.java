// Stand-in for GeckoLib's GeoRenderEvent: a GeckoLib renderer has drawn an animatable (here: an entity, Post only).
package software.bernie.geckolib.event;

import net.neoforged.bus.api.Event;

public abstract class GeoRenderEvent extends Event {
    public abstract static class Entity extends GeoRenderEvent {
        private final net.minecraft.world.entity.Entity entity;

        protected Entity(net.minecraft.world.entity.Entity entity) {
            this.entity = entity;
        }

        public net.minecraft.world.entity.Entity getEntity() {
            return entity;
        }

        /** Posted once the entity's model is drawn. */
        public static class Post extends Entity {
            public Post(net.minecraft.world.entity.Entity entity) {
                super(entity);
            }
        }
    }
}
