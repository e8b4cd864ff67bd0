/*
 * Decides which mixins of this config are applied. The Mixin framework calls onLoad with the
 * config's package, then calls shouldApplyMixin for each mixin; that method strips the package and
 * passes the relative name to appliesTo. Names under terrablender. apply only when LoadingModList
 * has a mod file with that id, and every other mixin applies. If the presence check fails, the mod
 * is treated as absent, and the failure is logged only once.
 */
package io.github.ellerix.mixin;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * 条件付き互換Mixinの適用可否を制御するプラグイン。
 * <p>{@code terrablender.} で始まるMixinは、対象Modが読み込まれている場合のみ適用する。
 * それ以外のMixinは常に適用する。</p>
 */
public class CompatMixinPlugin implements IMixinConfigPlugin {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String COMPAT_PACKAGE_TERRABLENDER =
            "terrablender.";

    /**
     * {@code isModLoaded} が例外を投げた際の警告ログを1度だけ出すためのラッチ。
     */
    private static final AtomicBoolean hasLoggedPresenceError = new AtomicBoolean(false);

    /**
     * Holds the mixin package passed to onLoad, which the framework calls before shouldApplyMixin.
     */
    private String ownPackage = "";

    @Override
    public void onLoad(final String mixinPackage) {
        this.ownPackage = mixinPackage;
    }

    @Override
    public String getRefMapperConfig() {
        // Returning null keeps the config's own refmap setting.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(final String targetClassName,
                                    final String mixinClassName) {
        // Strips the package and its dot. For example,
        // "io.github.ellerix.mixin.terrablender.X" with package
        // "io.github.ellerix.mixin" gives "terrablender.X". A name no longer than the
        // prefix is used whole.
        final String relativeMixinClassName =
                mixinClassName.length() > ownPackage.length() + 1
                        ? mixinClassName.substring(ownPackage.length() + 1)
                        : mixinClassName;
        return appliesTo(relativeMixinClassName, CompatMixinPlugin::isModLoaded);
    }

    @Override
    public void acceptTargets(final Set<String> myTargets,
                              final Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(final String targetClassName, final ClassNode targetClass,
                         final String mixinClassName, final IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(final String targetClassName, final ClassNode targetClass,
                          final String mixinClassName, final IMixinInfo mixinInfo) {
    }

    /**
     * パッケージ相対のMixinクラス名について、対象Modのロード状況に応じて適用可否を返す。
     * Modの判定は引数で受け取るため、{@link #shouldApplyMixin(String, String)} から独立して検証できる。
     */
    static boolean appliesTo(final String relativeMixinClassName,
                             final Predicate<String> isModLoaded) {
        if (relativeMixinClassName.startsWith(COMPAT_PACKAGE_TERRABLENDER)) {
            // パッケージのプレフィックスから命名規約でMOD_IDを導出する。
            final String modId = COMPAT_PACKAGE_TERRABLENDER.substring(
                    0, COMPAT_PACKAGE_TERRABLENDER.length() - 1);
            try {
                return isModLoaded.test(modId);
            } catch (RuntimeException e) {
                // 起動を中断せず、互換Mixinを未適用にする（未導入と同等の扱い）。
                if (hasLoggedPresenceError.compareAndSet(false, true)) {
                    LOGGER.warn("Could not determine whether mod '{}' is loaded; "
                            + "treating it as absent so the conditional mixin '{}' is "
                            + "skipped rather than aborting startup", modId, relativeMixinClassName, e);
                }
                return false;
            }
        }
        // Any name that does not start with the terrablender. prefix always applies.
        return true;
    }

    private static boolean isModLoaded(final String modId) {
        // LoadingModListが未初期化の場合はnullになり得るため、null安全に判定する。
        final LoadingModList modList = LoadingModList.get();
        // A mod counts as loaded when the list is available and holds a mod file registered under
        // that id.
        return modList != null && modList.getModFileById(modId) != null;
    }
}
