// Stand-in for Minecraft 1.21.1's LocateCommand (compile-only mixin target): a small working replacement for the mod's tests and example (no game logic).
package net.minecraft.server.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Pair;
import java.time.Duration;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.ResourceOrTagKeyArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;

public class LocateCommand {
    private static int locateStructure(CommandSourceStack source, ResourceOrTagKeyArgument.Result<Structure> structure)
            throws CommandSyntaxException {
        // Always throws, where Minecraft searches for the structure and reports the result.
        throw new UnsupportedOperationException("LocateCommand is compile-only in the stand-in");
    }

    public static int showLocateResult(CommandSourceStack source, ResourceOrTagKeyArgument.Result<?> result,
            BlockPos sourcePosition, Pair<BlockPos, ? extends Holder<?>> found, String translationKey,
            boolean absoluteY, Duration duration) {
        throw new UnsupportedOperationException("LocateCommand is compile-only in the stand-in");
    }
}
