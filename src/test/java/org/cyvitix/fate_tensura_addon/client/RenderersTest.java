/*
 * Checks client rendering in a running game. Three of the add-on's entities are spawned in front
 * of the teleported client player and two blocks are placed, so the block-entity dispatcher can be
 * asked for their renderers; four items are asked for their custom renderers. The entity-type
 * registry is then scanned for any type in the add-on's namespace that has no renderer. Finally
 * one frame is drawn while a vanilla listener and a GeckoLib listener record which entity ids were
 * rendered, and all three spawned entities must be among them.
 */
package org.cyvitix.fate_tensura_addon.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;
import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.client.altria.CorruptedGrailItemRenderer;
import org.cyvitix.fate_tensura_addon.client.altria.ExcaliburItemRenderer;
import org.cyvitix.fate_tensura_addon.client.altria.ExcaliburMorganItemRenderer;
import org.cyvitix.fate_tensura_addon.client.altria.SaintGrailBlockEntityRenderer;
import org.cyvitix.fate_tensura_addon.client.altria.SaintGrailItemRenderer;
import org.cyvitix.fate_tensura_addon.client.aozaki.PuppetStandRenderer;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.event.GeoRenderEvent;

/** From the start the client has a renderer for every entity type of the add-on, and for its grail, stand and relics. */
class RenderersTest {

    /**
     * Flag 3 updates neighbours and sends the change to clients. The dispatcher works on the
     * client level's block entity, so the single server tick is there to let the placed block
     * reach the client before it is looked up.
     */
    private static Object blockRenderer(Block block, int x) {
        BlockPos pos = new BlockPos(x, 64, 260010);
        Started.level().setBlock(pos, block.defaultBlockState(), 3);
        Started.server().tickServer(() -> true);
        Minecraft mc = Minecraft.getInstance();
        return mc.getBlockEntityRenderDispatcher().getRenderer(mc.level.getBlockEntity(pos));
    }

    /**
     * The assertions only look at the class of whatever the item's client extension returns as its
     * custom renderer.
     */
    private static Object itemRenderer(Item item) {
        return IClientItemExtensions.of(item).getCustomRenderer();
    }

    @Test
    void everyTypeHasARendererAndAFrameDrawsARogueAGolemAndAServant() {
        // Yaw 0 faces +z. This puts the entities spawned at z 260006.5 and the blocks at z 260010
        // ahead of the player for the frame drawn below.
        Started.clientPlayer().teleportTo(Started.level(), 260000.5, 64, 260000.5, 0, 0);
        List<Entity> entities = new ArrayList<>();
        for (EntityType<?> type : List.of(AllEntities.ROGUE_MAGUS.get(), AllEntities.RUBY_GOLEM.get(),
                AllEntities.OKITA_SERVANT.get())) {
            Entity entity = type.create(Started.level());
            // The entities are spaced two blocks apart along x, at 259998.5, 260000.5 and
            // 260002.5, all at yaw 180 so they face back toward the player.
            entity.moveTo(259998.5 + 2 * entities.size(), 64, 260006.5, 180, 0);
            Started.level().addFreshEntity(entity);
            entities.add(entity);
        }
        // The two blocks use different cells, x 259998 and 260002, so the second placement does
        // not replace the first.
        assertInstanceOf(PuppetStandRenderer.class, blockRenderer(AozakiItems.PUPPET_STAND.get(), 259998));
        assertInstanceOf(SaintGrailBlockEntityRenderer.class, blockRenderer(Fate_tensura_addon.SAINT_GRAIL_BLOCK.get(), 260002));
        assertInstanceOf(ExcaliburItemRenderer.class, itemRenderer(Fate_tensura_addon.EXCALIBUR_ITEM.get()));
        assertInstanceOf(ExcaliburMorganItemRenderer.class, itemRenderer(Fate_tensura_addon.EXCALIBUR_MORGAN_ITEM.get()));
        assertInstanceOf(SaintGrailItemRenderer.class, itemRenderer(Fate_tensura_addon.HOLY_GRAIL.get()));
        assertInstanceOf(CorruptedGrailItemRenderer.class, itemRenderer(Fate_tensura_addon.CORRUPTED_GRAIL.get()));
        // Collects every add-on entity type for which the dispatcher returns null. An empty list
        // passes; on failure, the assertion message lists the ids that have no renderer.
        assertEquals(List.of(), BuiltInRegistries.ENTITY_TYPE.holders()
                .filter(h -> h.key().location().getNamespace().equals("fate_tensura_addon"))
                .filter(h -> Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(h.value()) == null)
                .map(h -> h.key().location()).toList());

        List<Integer> seen = new ArrayList<>();
        // The two event types cover entities drawn by vanilla living renderers and by GeckoLib
        // renderers, so each entity is recorded whichever path draws it.
        Consumer<RenderLivingEvent.Post<?, ?>> living = e -> seen.add(e.getEntity().getId());
        Consumer<GeoRenderEvent.Entity.Post> geo = e -> seen.add(e.getEntity().getId());
        for (Consumer<? extends Event> listener : List.of(living, geo)) NeoForge.EVENT_BUS.addListener(listener);
        try {
            Minecraft.getInstance().renderFrame(0.5F);
        } finally {
            // Unregistering in finally stops the listeners from adding to this test's list during
            // later frames, even when the frame throws.
            for (Object listener : List.of(living, geo)) NeoForge.EVENT_BUS.unregister(listener);
        }

        // containsAll tolerates other rendered entities, such as the player, being in seen; on
        // failure the message prints every id that was seen.
        assertTrue(seen.containsAll(entities.stream().map(Entity::getId).toList()), seen.toString());
        entities.forEach(Entity::discard);
    }
}
