// Stand-in for Minecraft 1.21.1's net.minecraft.world.effect.MobEffect: a small working replacement (no game logic).
package net.minecraft.world.effect;

public class MobEffect {
    public MobEffect() {
    }
}
