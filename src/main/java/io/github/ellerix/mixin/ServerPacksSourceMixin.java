package io.github.ellerix.mixin;

import io.github.ellerix.runtime.WorldDatapackRoot;

import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.ServerPacksSource;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Publishes the world's datapack folder before the server-data packs are gathered. */
@Mixin(ServerPacksSource.class)
abstract class ServerPacksSourceMixin {
    /**
     * The descriptor pins the overload that takes the world's storage access; the Path overload it
     * delegates to builds the repository.
     */
    @Inject(method = "createPackRepository(Lnet/minecraft/world/level/storage/LevelStorageSource$LevelStorageAccess;)"
            + "Lnet/minecraft/server/packs/repository/PackRepository;",
            at = @At("HEAD"))
    private static void ellerix$publishWorldDatapacks(
            final LevelStorageSource.LevelStorageAccess access,
            final CallbackInfoReturnable<PackRepository> cir) {
        // Published at HEAD, so the dimension scan during pack finding reads this world's folder.
        WorldDatapackRoot.publish(access.getLevelPath(LevelResource.DATAPACK_DIR));
    }
}
