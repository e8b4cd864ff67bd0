// Stand-in for DataFixerUpper's RecordCodecBuilder (builds the shape eagerly; no real encoding/decoding): a small working replacement for the mod's tests and example (no game logic).
package com.mojang.serialization.codecs;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import java.util.function.Supplier;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    /** Produces the field value lazily (the stand-in has no input to decode from). */
    private final Supplier<F> decoder;

    private RecordCodecBuilder(Supplier<F> decoder) {
        this.decoder = decoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    public static <O, F> RecordCodecBuilder<O, F> point(F value) {
        return new RecordCodecBuilder<>(() -> value);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> built = unbox(builder.apply(new Instance<>()));
        // The returned codec only overrides toString and never runs the built decoder, whereas
        // DataFixerUpper's mapCodec returns a codec that really encodes and decodes records
        // through the field codecs.
        return new MapCodec<>() {
            @Override
            public String toString() {
                return "RecordCodec[" + built + "]";
            }
        };
    }

    public static final class Mu<O> implements K1 {
    }

    public static final class Instance<O> implements Applicative<RecordCodecBuilder.Mu<O>, Instance.Mu<O>> {
        @Override
        public <A> App<RecordCodecBuilder.Mu<O>, A> point(A value) {
            return RecordCodecBuilder.point(value);
        }

        @Override
        public <A, R> App<RecordCodecBuilder.Mu<O>, R> map(Function<? super A, ? extends R> function,
                App<RecordCodecBuilder.Mu<O>, A> value) {
            RecordCodecBuilder<O, A> field = unbox(value);
            return new RecordCodecBuilder<>(() -> function.apply(field.decoder.get()));
        }

        public static final class Mu<O> implements Applicative.Mu {
        }
    }
}
