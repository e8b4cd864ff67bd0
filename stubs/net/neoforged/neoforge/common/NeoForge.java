// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge: the game event bus (real bus 8).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(eventType -> {
                if (IModBusEvent.class.isAssignableFrom(eventType)) {
                    throw new IllegalArgumentException("Mod bus event " + eventType.getName()
                            + " cannot be used on NeoForge.EVENT_BUS");
                }
            })
            .build();

    private NeoForge() {
    }
}
