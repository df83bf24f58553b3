// Stand-in for Minecraft's EntityDataSerializers: the synced field types this project defines.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import java.util.function.UnaryOperator;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Only a few of Minecraft's serializers exist here, and each one only names and copies its values,
 * with no stream codec, unlike Minecraft's, which also write values to packets.
 */
public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<Byte> BYTE = immutable("byte");
    public static final EntityDataSerializer<Integer> INT = immutable("int");
    public static final EntityDataSerializer<Float> FLOAT = immutable("float");
    public static final EntityDataSerializer<Boolean> BOOLEAN = immutable("boolean");
    public static final EntityDataSerializer<String> STRING = immutable("string");
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = immutable("block_pos");
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = immutable("optional_uuid");
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = new EntityDataSerializer<>("compound_tag", CompoundTag::copy);
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>("item_stack", ItemStack::copy);

    private static <T> EntityDataSerializer<T> immutable(String name) {
        return new EntityDataSerializer<>(name, UnaryOperator.identity());
    }
}
