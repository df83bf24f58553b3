/*
 * A Tensura magic spike that carries an element as a synced integer, which defaults to THORN and
 * is set by setElement. getTexture turns the synced value back into an element and builds the
 * texture path from suffix. THORN, which falls to the default branch, gives the plain thorn_spike
 * texture.
 */
package org.cyvitix.fate_tensura_addon.magus.rune;

import io.github.manasmods.tensura.entity.magic.spike.MagicSpikeEntity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A Tensura {@link MagicSpikeEntity} whose texture follows a synced element.
 */
public class ThornSpikeEntity extends MagicSpikeEntity {

    /**
     * Holds the element's ordinal, so reordering Interp.Element changes which element a synced
     * value means.
     */
    private static final EntityDataAccessor<Integer> ELEMENT =
            SynchedEntityData.defineId(ThornSpikeEntity.class, EntityDataSerializers.INT);

    public ThornSpikeEntity(EntityType<? extends ThornSpikeEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ELEMENT, Interp.Element.THORN.ordinal());
    }

    public void setElement(Interp.Element element) {
        this.entityData.set(ELEMENT, element.ordinal());
    }

    /**
     * The texture suffix for an element.
     */
    public static String suffix(Interp.Element e) {
        return switch (e) {
            case FIRE -> "_fire";
            case WATER -> "_water";
            case WIND -> "_wind";
            case THUNDER -> "_thunder";
            case ICE, HAIL -> "_ice";
            case SUN -> "_sun";
            // NONE maps to the crimson texture rather than the plain one.
            case NONE -> "_crimson";
            default -> "";
        };
    }

    public ResourceLocation getTexture() {
        Interp.Element[] all = Interp.Element.values();
        // The ordinal is clamped into range, so -1 reads as the first element and any too-large
        // value reads as the last.
        Interp.Element element = all[Math.max(0, Math.min(all.length - 1, this.entityData.get(ELEMENT)))];
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                "textures/entity/spike/thorn_spike" + suffix(element) + ".png");
    }
}
