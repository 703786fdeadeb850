package com.bytedance.ttgame.tob.common.host.base.api.core;

/** Loads classes of the host's plugins. */
public interface IPluginService {
    Class<?> loadClass(String className);

    boolean isPluginSdk();

    boolean isLoadedPlugin(String pkgName);

    /** The host built in one piece: classes come from the app's own class loader. */
    class Default implements IPluginService {
        @Override
        public Class<?> loadClass(String className) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean isPluginSdk() {
            return false;
        }

        @Override
        public boolean isLoadedPlugin(String pkgName) {
            return false;
        }
    }
}
