// Stand-in for Minecraft 1.21.1's ResourceOrTagKeyArgument (compile-only, used by a mixin): a small working replacement for the mod's tests and example (no game logic).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.datafixers.util.Either;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class ResourceOrTagKeyArgument<T> implements ArgumentType<ResourceOrTagKeyArgument.Result<T>> {
    @Override
    public Result<T> parse(StringReader reader) {
        throw new UnsupportedOperationException("ResourceOrTagKeyArgument is compile-only in the stand-in");
    }

    public interface Result<T> extends Predicate<Holder<T>> {
        Either<ResourceKey<T>, TagKey<T>> unwrap();

        String asPrintable();
    }
}
