// Stand-in for NeoForge FML's net.neoforged.fml.event.lifecycle.ModLifecycleEvent: a small working replacement (no loader logic).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModLifecycleEvent extends Event implements IModBusEvent {
    protected ModLifecycleEvent() {
    }
}
