// Stand-in for Minecraft 1.21.1's Util: only the ticker the mod's mixin uses (no game logic).
package net.minecraft;

import com.google.common.base.Ticker;

public final class Util {
    public static final Ticker TICKER = Ticker.systemTicker();

    private Util() {
    }
}
