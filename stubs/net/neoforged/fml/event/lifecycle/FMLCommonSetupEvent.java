// Stand-in for NeoForge FML's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent: a small working replacement (no loader logic).
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {
    }
}
