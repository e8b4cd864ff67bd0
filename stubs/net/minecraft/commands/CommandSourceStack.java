// Stand-in for Minecraft 1.21.1's CommandSourceStack: a small working replacement for the mod's tests and example (no game logic).
package net.minecraft.commands;

import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final CommandSource sink;
    private final MinecraftServer server;
    private final ServerLevel level;
    @Nullable
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(CommandSource sink, MinecraftServer server, ServerLevel level, @Nullable Entity entity,
            int permissionLevel) {
        this.sink = sink;
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // Always sends and ignores broadcastToAdmins, whereas Minecraft checks the source's
        // acceptsSuccess and silent mode and may also inform operators.
        sink.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        // Sent unstyled, whereas Minecraft colours failures red.
        sink.sendSystemMessage(message);
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Vec3 getPosition() {
        return entity != null ? entity.position() : Vec3.ZERO;
    }
}
