/*
 * Keeps the Saturation effect off players whose dimension's world set uses the NO_SATURATION
 * hunger mode. Two hooks share refusesSaturation: the applicable-effect hook blocks Saturation
 * before it is applied, and the player-tick hook removes any Saturation still present, checking at
 * most once every 20 ticks. With no active runtime or an unmanaged dimension, Saturation behaves
 * as usual.
 */
package io.github.ellerix.filter;

import io.github.ellerix.ElleRixRuntime;
import io.github.ellerix.profile.EnforcementPolicy;
import io.github.ellerix.profile.WorldSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class HungerGate {
    /**
     * Period between strip checks in ticks; at the standard 20 ticks per second this is about once
     * a second.
     */
    private static final int STRIP_INTERVAL_TICKS = 20;

    private HungerGate() {
    }

    /**
     * Only NO_SATURATION refuses; any other hunger mode keeps Saturation.
     */
    static boolean shouldRefuseSaturation(EnforcementPolicy.HungerMode mode) {
        return mode == EnforcementPolicy.HungerMode.NO_SATURATION;
    }

    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Only Saturation is affected; other effects reach the player as usual.
        if (!event.getEffectInstance().is(MobEffects.SATURATION)) {
            return;
        }
        if (refusesSaturation(player)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Runs only when tickCount is a multiple of 20, e.g. ticks 0, 20 and 40, so the check
        // costs at most one resolve per player per second.
        if (player.tickCount % STRIP_INTERVAL_TICKS != 0) {
            return;
        }
        if (refusesSaturation(player) && player.hasEffect(MobEffects.SATURATION)) {
            player.removeEffect(MobEffects.SATURATION);
        }
    }

    /**
     * Returns false when no runtime is active or the dimension resolves to no world set, so
     * unmanaged worlds keep normal Saturation.
     */
    private static boolean refusesSaturation(ServerPlayer player) {
        ElleRixRuntime runtime = ElleRixRuntime.activeOrNull();
        if (runtime == null) {
            return false;
        }
        WorldSet worldSet = runtime.resolver().resolveOrNull(player.level().dimension());
        return worldSet != null
                && shouldRefuseSaturation(worldSet.enforcementPolicy().hungerMode());
    }
}
