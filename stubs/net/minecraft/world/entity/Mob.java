// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Mob: a small working replacement (no game logic).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
