// Stand-in for GeckoLib's GeoArmorRenderer: a humanoid armour model driven by a GeoModel. Nothing is drawn here.
package software.bernie.geckolib.renderer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.GeoModel;

public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel<LivingEntity> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    /** What prepForRender bound for the next draw. */
    protected T animatable;
    @Nullable
    protected Entity currentEntity;
    protected ItemStack currentStack;
    @Nullable
    protected EquipmentSlot currentSlot;
    @Nullable
    protected HumanoidModel<?> baseModel;

    public GeoArmorRenderer(GeoModel<T> model) {
        super(LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0), 0), 64, 32).bakeRoot());
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    /** Binds the wearer, stack, slot and vanilla model this renderer draws next. */
    @SuppressWarnings("unchecked")
    public void prepForRender(@Nullable Entity entity, ItemStack stack, @Nullable EquipmentSlot slot,
                              @Nullable HumanoidModel<?> baseModel) {
        // GeckoLib returns without binding anything when the entity, slot or base model is null;
        // this stub binds all of them regardless.
        this.animatable = (T) stack.getItem();
        this.currentEntity = entity;
        this.currentStack = stack;
        this.currentSlot = slot;
        this.baseModel = baseModel;
    }

    public ItemStack getCurrentStack() {
        return currentStack;
    }
}
