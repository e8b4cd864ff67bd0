package io.github.ellerix.rules;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;

/**
 * Rewrites a multi-noise biome parameter list so that every entry denied by a
 * {@link BiomeSubstitution} is substituted up front.
 *
 * <p>Code that searches the parameter list directly bypasses the resolver;
 * rewriting the list makes that search land on the same substitute.
 */
public final class BiomePalette {

    private BiomePalette() {
    }

    /** A rewritten palette plus how many entries were substituted. */
    public record Result(List<Pair<Climate.ParameterPoint, Holder<Biome>>> entries, int substituted) {

        public Result {
            // List.copyOf makes the result unmodifiable and throws on null entries.
            entries = List.copyOf(entries);
        }
    }

    /** Maps every denied entry to its substitution target, leaving the rest as they are. */
    public static Result rewrite(
            final List<Pair<Climate.ParameterPoint, Holder<Biome>>> entries,
            final BiomeSubstitution substitution
    ) {
        // The output keeps the input's order and size, so position i still pairs with the climate
        // point at position i.
        final List<Pair<Climate.ParameterPoint, Holder<Biome>>> rewritten = new ArrayList<>(entries.size());
        int substituted = 0;
        for (final Pair<Climate.ParameterPoint, Holder<Biome>> entry : entries) {
            final Holder<Biome> original = entry.getSecond();
            final Holder<Biome> replacement = substitution.substituteIfDenied(original);
            // This is an identity check: substituteIfDenied returns the same holder when the biome
            // is allowed. A denied biome that is itself the fallback also comes back unchanged and
            // is not counted. Example: ten entries with three replaced give substituted = 3.
            if (replacement != original) {
                substituted++;
                rewritten.add(new Pair<>(entry.getFirst(), replacement));
            } else {
                // An untouched entry reuses its original Pair instance.
                rewritten.add(entry);
            }
        }
        return new Result(rewritten, substituted);
    }
}
