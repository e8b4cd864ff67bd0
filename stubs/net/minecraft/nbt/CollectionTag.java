// Stand-in for Minecraft 1.21.1's CollectionTag: a small working NBT replacement (no game logic).
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
    public abstract byte getElementType();
}
