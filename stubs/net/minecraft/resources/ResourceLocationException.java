// Stand-in for Minecraft 1.21.1's ResourceLocationException: a small working replacement (no game logic).
package net.minecraft.resources;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
