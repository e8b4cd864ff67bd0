// Stand-in for NeoForge's net.neoforged.neoforge.event.level.BlockDropsEvent: a small working replacement.
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.ICancellableEvent;

public class BlockDropsEvent extends BlockEvent implements ICancellableEvent {
    private final ServerLevel serverLevel;
    private final List<ItemEntity> drops;

    /**
     * Takes no block entity, breaker or tool, unlike NeoForge's constructor, so their getters are
     * absent.
     */
    public BlockDropsEvent(ServerLevel level, BlockPos pos, BlockState state, List<ItemEntity> drops) {
        super(level, pos, state);
        this.serverLevel = level;
        this.drops = drops;
    }

    @Override
    public ServerLevel getLevel() {
        return serverLevel;
    }

    public List<ItemEntity> getDrops() {
        return drops;
    }
}
