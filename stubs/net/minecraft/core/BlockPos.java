// Stand-in for Minecraft 1.21.1's BlockPos: a small working replacement (vanilla long packing, no game logic).
package net.minecraft.core;

public class BlockPos extends Vec3i {
    private static final int BITS_XZ = 26;
    private static final int BITS_Y = 12;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1L;
    private static final long MASK_Y = (1L << BITS_Y) - 1L;
    private static final int OFFSET_Z = BITS_Y;
    private static final int OFFSET_X = BITS_Y + BITS_XZ;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos of(long packed) {
        return new BlockPos(getX(packed), getY(packed), getZ(packed));
    }

    public static int getX(long packed) {
        return (int) (packed << (64 - OFFSET_X - BITS_XZ) >> (64 - BITS_XZ));
    }

    public static int getY(long packed) {
        return (int) (packed << (64 - BITS_Y) >> (64 - BITS_Y));
    }

    public static int getZ(long packed) {
        return (int) (packed << (64 - OFFSET_Z - BITS_XZ) >> (64 - BITS_XZ));
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & MASK_XZ) << OFFSET_X | ((long) y & MASK_Y) | ((long) z & MASK_XZ) << OFFSET_Z;
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(Position position) {
        return containing(position.x(), position.y(), position.z());
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos set(int x, int y, int z) {
            setX(x);
            setY(y);
            setZ(z);
            return this;
        }
    }
}
