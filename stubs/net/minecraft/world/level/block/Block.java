// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Block: a small working replacement (no game logic).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this);

    public Block() {
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
