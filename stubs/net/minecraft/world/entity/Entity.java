// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Entity: a small working replacement (no game logic).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    public int tickCount;
    private double x;
    private double y;
    private double z;
    private boolean removed;
    private boolean addedToLevel;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /**
     * Repeated calls do nothing, and the level is told only if the entity was added to one; the
     * game instead records a removal reason and notifies the entity's level callback.
     */
    public void discard() {
        if (removed) {
            return;
        }
        removed = true;
        if (addedToLevel && level instanceof ServerLevel serverLevel) {
            serverLevel.removeEntity(this);
        }
        addedToLevel = false;
    }

    public boolean isRemoved() {
        return removed;
    }

    public final boolean isAddedToLevel() {
        return addedToLevel;
    }

    public void setAddedToLevel(boolean addedToLevel) {
        this.addedToLevel = addedToLevel;
    }
}
