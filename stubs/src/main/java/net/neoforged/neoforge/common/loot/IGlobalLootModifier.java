// Stand-in for NeoForge's IGlobalLootModifier: changes the loot of every roll it applies to.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
    /**
     * The "conditions" of a loot modifier file. The stand-in has no loot condition types, so only an
     * empty list reads back; any condition is an error rather than silently dropped.
     */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = new Codec<LootItemCondition>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, LootItemCondition value) {
            return DataResult.error(() -> "Cannot encode loot condition " + value + ": the stand-in has no condition types");
        }

        @Override
        public <T> DataResult<LootItemCondition> parse(DynamicOps<T> ops, T input) {
            return DataResult.error(() -> "Unknown loot condition " + input + ": the stand-in has no condition types");
        }
    }.listOf().xmap(list -> list.toArray(LootItemCondition[]::new), java.util.List::of);

    /** Changes the loot of one roll (the table's id and parameters are in the context). */
    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    MapCodec<? extends IGlobalLootModifier> codec();
}
