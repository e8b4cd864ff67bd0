/*
 * Global loot modifier that removes generated stacks the active runtime's loot filter rejects. Its
 * codec reads only the standard loot conditions, and doApply builds a predicate bound to the loot
 * context's level, handing it to the static helper, which edits the list in place.
 */
package io.github.ellerix.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.ellerix.ElleRixRuntime;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.LootModifier;

public final class RouterLootModifier extends LootModifier {
    public static final MapCodec<RouterLootModifier> CODEC = RecordCodecBuilder.mapCodec(instance -> codecStart(instance)
        .apply(instance, RouterLootModifier::new));

    public RouterLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // With no active runtime the Optional is empty and the loot is returned unchanged;
        // otherwise each stack is checked at the LOOT point against context.getLevel().
        Optional<Predicate<ItemStack>> allowed = ElleRixRuntime.active()
            .map(runtime -> stack -> runtime.lootFilter().allowLoot(context.getLevel(), stack));
        return filterGeneratedLoot(generatedLoot, allowed);
    }

    static ObjectArrayList<ItemStack> filterGeneratedLoot(
        ObjectArrayList<ItemStack> generatedLoot,
        Optional<Predicate<ItemStack>> allowed) {
        allowed.ifPresent(predicate -> generatedLoot.removeIf(predicate.negate()));
        return generatedLoot;
    }

    @Override
    public MapCodec<RouterLootModifier> codec() {
        return CODEC;
    }
}
