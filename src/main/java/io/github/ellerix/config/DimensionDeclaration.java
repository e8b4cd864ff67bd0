package io.github.ellerix.config;

import com.google.gson.JsonObject;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * A single dimension declared in {@code dimensions.toml}: its id, the dimension
 * type it uses, the complete generator JSON, an optional per-dimension seed and
 * an optional {@code accept_seed_change_from} value.
 *
 * <p>A declaration carries the <em>complete</em> generator JSON so that
 * {@link #toLevelStemJson()} can emit a level-stem document directly.
 *
 * <p>The generator is deep-copied in the compact constructor and again by the
 * {@code generator()} accessor, so callers can never mutate the stored generator.
 */
public record DimensionDeclaration(
        ResourceLocation id,
        ResourceLocation dimensionType,
        JsonObject generator,
        Long seed,
        Long acceptSeedChangeFrom
) {

    /** Declaration without a per-dimension seed. */
    public DimensionDeclaration(ResourceLocation id, ResourceLocation dimensionType, JsonObject generator) {
        this(id, dimensionType, generator, null, null);
    }

    /**
     * seed and acceptSeedChangeFrom may be null, meaning unset; the other three components may
     * not.
     */
    public DimensionDeclaration {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(dimensionType, "dimensionType");
        Objects.requireNonNull(generator, "generator");
        // The copy is taken after the null check, so later changes to the caller's object never
        // reach this record.
        generator = generator.deepCopy();
    }

    /**
     * Returns a deep copy — a new {@link JsonObject} each call — so callers may
     * mutate it freely without disturbing the stored generator.
     */
    public JsonObject generator() {
        return generator.deepCopy();
    }

    /**
     * The complete level-stem JSON for this dimension: the declared dimension
     * type plus the generator. A fresh object is built per call.
     */
    public JsonObject toLevelStemJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", dimensionType.toString());
        // The generator is copied again, so the returned document shares nothing with the record.
        json.add("generator", generator.deepCopy());
        return json;
    }
}
