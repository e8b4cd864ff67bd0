// Stand-in for Minecraft 1.21.1's NumericTag: a small working NBT replacement (no game logic).
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        // NaN doubles match and 0.0 mismatches -0.0, unlike vanilla DoubleTag's ==.
        return this == other || other != null && other.getClass() == getClass()
                && getAsNumber().equals(((NumericTag) other).getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }
}
