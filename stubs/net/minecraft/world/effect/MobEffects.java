// Stand-in for Minecraft 1.21.1's net.minecraft.world.effect.MobEffects: a small working replacement (no game logic).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> SATURATION = Holder.direct(new MobEffect());

    private MobEffects() {
    }
}
