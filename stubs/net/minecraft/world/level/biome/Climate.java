// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.Climate: a small working replacement (no game logic).
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;

import java.util.List;

public class Climate {
    private Climate() {
    }

    public static long quantizeCoord(float value) {
        return (long) (value * 10000.0F);
    }

    public static ParameterPoint parameters(float temperature, float humidity, float continentalness, float erosion,
            float depth, float weirdness, float offset) {
        return new ParameterPoint(Parameter.point(temperature), Parameter.point(humidity), Parameter.point(continentalness),
                Parameter.point(erosion), Parameter.point(depth), Parameter.point(weirdness), quantizeCoord(offset));
    }

    public record Parameter(long min, long max) {
        public static Parameter point(float value) {
            return span(value, value);
        }

        public static Parameter span(float min, float max) {
            return new Parameter(quantizeCoord(min), quantizeCoord(max));
        }

        public long distance(long target) {
            return target > max ? target - max : Math.max(min - target, 0);
        }
    }

    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness, Parameter erosion,
            Parameter depth, Parameter weirdness, long offset) {
        long fitness(TargetPoint t) {
            return square(temperature.distance(t.temperature())) + square(humidity.distance(t.humidity()))
                    + square(continentalness.distance(t.continentalness())) + square(erosion.distance(t.erosion()))
                    + square(depth.distance(t.depth())) + square(weirdness.distance(t.weirdness())) + square(offset);
        }

        private static long square(long value) {
            return value * value;
        }
    }

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth,
            long weirdness) {
    }

    /** The climate noise at a quart position. */
    @FunctionalInterface
    public interface Sampler {
        /**
         * Any lambda can supply targets here; in the game Sampler is a record that evaluates six
         * density functions.
         */
        TargetPoint sample(int x, int y, int z);
    }

    public static class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> values;

        public ParameterList(List<Pair<ParameterPoint, T>> values) {
            if (values.isEmpty()) {
                throw new IllegalArgumentException("Need at least one value");
            }
            this.values = List.copyOf(values);
        }

        public List<Pair<ParameterPoint, T>> values() {
            return values;
        }

        /** The value whose parameter point is closest to the target (first wins on ties). */
        public T findValue(TargetPoint target) {
            // Scans every entry linearly; the game instead searches an R-tree index built when the
            // list is constructed.
            Pair<ParameterPoint, T> best = values.get(0);
            long bestFitness = best.getFirst().fitness(target);
            for (Pair<ParameterPoint, T> entry : values) {
                long fitness = entry.getFirst().fitness(target);
                if (fitness < bestFitness) {
                    best = entry;
                    bestFitness = fitness;
                }
            }
            return best.getSecond();
        }
    }
}
