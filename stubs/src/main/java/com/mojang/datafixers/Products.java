// Stand-in for DataFixerUpper's Products: the grouped fields of a record codec, waiting for a constructor.
package com.mojang.datafixers;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class Products {
    private Products() {}

    public static final class P1<F, T1> {
        private final RecordCodecBuilder<?, T1> f1;

        public P1(RecordCodecBuilder<?, T1> f1) { this.f1 = f1; }

        /**
         * The instance is ignored here, whereas DataFixerUpper's apply hands the fields to that
         * applicative instance to combine.
         */
        @SuppressWarnings("unchecked")
        public <O> RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function<T1, O> constructor) {
            return RecordCodecBuilder.build(List.of((RecordCodecBuilder<O, ?>) f1), v -> constructor.apply((T1) v[0]));
        }
    }

    public static final class P2<F, T1, T2> {
        private final RecordCodecBuilder<?, T1> f1;
        private final RecordCodecBuilder<?, T2> f2;

        public P2(RecordCodecBuilder<?, T1> f1, RecordCodecBuilder<?, T2> f2) {
            this.f1 = f1;
            this.f2 = f2;
        }

        /**
         * Ignores the instance as well.
         */
        @SuppressWarnings("unchecked")
        public <O> RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, BiFunction<T1, T2, O> constructor) {
            return RecordCodecBuilder.build(List.of((RecordCodecBuilder<O, ?>) f1, (RecordCodecBuilder<O, ?>) f2),
                    v -> constructor.apply((T1) v[0], (T2) v[1]));
        }
    }
}
