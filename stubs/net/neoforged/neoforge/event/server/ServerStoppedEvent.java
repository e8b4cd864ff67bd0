// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStoppedEvent: a small working replacement.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
