/*
 * Registers the loot modifier codec as a global loot modifier serializer named filter_by_world_set
 * under the ellerix namespace.
 */
package io.github.ellerix.loot;

import com.mojang.serialization.MapCodec;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class RouterLootModifiers {
    /**
     * Holds the serializer entries under the ellerix namespace.
     */
    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> SERIALIZERS =
        DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "ellerix");

    static {
        // Runs at class initialization, so the entry is queued before register attaches the
        // DeferredRegister to the event bus.
        SERIALIZERS.register("filter_by_world_set", () -> RouterLootModifier.CODEC);
    }

    private RouterLootModifiers() {
    }

    public static void register(IEventBus modEventBus) {
        SERIALIZERS.register(modEventBus);
    }
}
