// Stand-in for Minecraft 1.21.1's net.minecraft.world.effect.MobEffectInstance: a small working replacement (no game logic).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private final int duration;

    /**
     * Keeps only effect and duration; the game's amplifier and other settings are absent.
     */
    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this.effect = effect;
        this.duration = duration;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public boolean is(Holder<MobEffect> other) {
        return effect.equals(other)
                || (effect.unwrapKey().isPresent() && effect.unwrapKey().equals(other.unwrapKey()));
    }
}
