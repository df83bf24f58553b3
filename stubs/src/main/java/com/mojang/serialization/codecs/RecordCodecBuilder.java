// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a record MapCodec from fields bound to getters.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.codec;
    }

    /** Marks the builder family of one record type (only used in generic signatures). */
    public static final class Mu<O> {
        private Mu() {}
    }

    /** Groups the fields of a record of type O. */
    public static final class Instance<O> {
        public <T1> Products.P1<Mu<O>, T1> group(RecordCodecBuilder<O, T1> f1) {
            return new Products.P1<>(f1);
        }

        public <T1, T2> Products.P2<Mu<O>, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new Products.P2<>(f1, f2);
        }
    }

    /**
     * The record codec over the given fields: encoding writes every field read through its getter,
     * decoding reads every field and hands the values, in order, to the constructor.
     */
    @SuppressWarnings("unchecked")
    public static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        MapCodec<O> record = new MapCodec<>() {
            @Override
            public <T> DataResult<Void> encode(O value, DynamicOps<T> ops, Map<String, T> out) {
                for (RecordCodecBuilder<O, ?> f : fields) {
                    DataResult<Void> r = ((RecordCodecBuilder<O, Object>) f).codec.encode(((RecordCodecBuilder<O, Object>) f).getter.apply(value), ops, out);
                    if (r.isError()) return r;
                }
                return DataResult.success(null);
            }

            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> in) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> r = fields.get(i).codec.decode(ops, in);
                    if (r.isError()) return DataResult.error(r::message);
                    values[i] = r.result().orElse(null);
                }
                return DataResult.success(constructor.apply(values));
            }
        };
        return new RecordCodecBuilder<>(Function.identity(), record);
    }
}
