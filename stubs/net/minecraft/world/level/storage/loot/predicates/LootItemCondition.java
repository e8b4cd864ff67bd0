// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.loot.predicates.LootItemCondition: a small working replacement (no game logic).
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;

import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
}
