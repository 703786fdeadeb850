/*
 * Puts a given directory first in a class loader's native library search path by rewriting the
 * loader's internal fields through reflection, so lookups reach that directory before the others.
 * installNativeLibraryPath picks an implementation by SDK level and falls back to an older one
 * when the first throws. Each variant drops an existing entry equal to the directory before
 * prepending it, so reinstalling the same directory does not add a second entry.
 */
package jaldalix.common.host;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SoLibraryHooker {
    /**
     * 安装第一优先级so库路径
     */
    public static boolean installNativeLibraryPath(ClassLoader classLoader, File libraryDir) throws Exception {
        // Returns false without changes when the directory is null or missing or the loader is
        // null. Past these checks it either returns true or throws.
        if (libraryDir == null || !libraryDir.exists()) {
            Log.e("Frankie", "SoLibraryHooker hook abort, libraryDir:" + libraryDir);
            return false;
        }

        if (classLoader == null) {
            Log.e("Frankie", "SoLibraryHooker hook abort, classLoader is null");
            return false;
        }
        // Since && binds tighter than ||, this reads as (API 25 preview) or (above API 25). A
        // released API 25 device therefore takes the else branch and tries V23 first, then V14,
        // while API 26 tries V25, then V23.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && Build.VERSION.PREVIEW_SDK_INT != 0
                // Android 7.1 中存在 preview 版本，走这个逻辑
                ||
                Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            try {
                NativeLibraryHookV25.install(classLoader, libraryDir);
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e("Frankie", String.format("installNativeLibraryPath, v25 fail, sdk: %s, try to fallback to V23", Build.VERSION.SDK_INT));
                try {
                    NativeLibraryHookV23.install(classLoader, libraryDir);
                } catch (Throwable e2) {
                    e2.printStackTrace();
                    // Only the fallback's error is chained as the cause; the first failure is just
                    // printed.
                    throw new Exception("hook so library path failed, sdk: " + Build.VERSION.SDK_INT, e2);
                }

            }
        } else {
            try {
                NativeLibraryHookV23.install(classLoader, libraryDir);
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e("Frankie", String.format("installNativeLibraryPath, v23 fail, sdk: %s, try to fallback to V14", Build.VERSION.SDK_INT));
                try {
                    NativeLibraryHookV14.install(classLoader, libraryDir);
                } catch (Throwable e2) {
                    e2.printStackTrace();
                    throw new Exception("hook so library path failed, sdk: " + Build.VERSION.SDK_INT, e2);
                }
            }
        }

        return true;
    }


    /**
     * For loaders whose nativeLibraryDirectories is a File array, builds a new array with libDir
     * first and the other entries in their original order, minus any equal to libDir. For example
     * [/a, /b, libDir] becomes [libDir, /a, /b].
     */
    public static final class NativeLibraryHookV14 {
        private NativeLibraryHookV14() {
        }

        public static void install(ClassLoader classLoader, File libDir) throws Exception {
            Field pathListField = ReflectUtils.findField(classLoader, "pathList");
            Object dexPathList = pathListField.get(classLoader);
            Field nativeLibraryDirsField = ReflectUtils.findField(dexPathList, "nativeLibraryDirectories");

            File[] libraryDirs = (File[]) nativeLibraryDirsField.get(dexPathList);
            List<File> libs = new ArrayList<>(libraryDirs.length + 1);
            libs.add(libDir);

            for (File file : libraryDirs) {
                if (!libDir.equals(file)) {
                    libs.add(file);
                }
            }

            // A new array is written back because an array cannot grow in place.
            nativeLibraryDirsField.set(dexPathList, libs.toArray(new File[0]));
        }
    }

    /**
     * For loaders that keep nativeLibraryDirectories as a List and search a separate
     * nativeLibraryPathElements array. It moves libDir to the front of the list, then rebuilds the
     * elements from that list followed by systemNativeLibraryDirectories.
     */
    public static final class NativeLibraryHookV23 {
        private NativeLibraryHookV23() {
        }

        public static void install(ClassLoader classLoader, File libDir) throws Exception {
            Field pathListField = ReflectUtils.findField(classLoader, "pathList");
            Object dexPathList = pathListField.get(classLoader);
            Field nativeLibraryDirsField = ReflectUtils.findField(dexPathList, "nativeLibraryDirectories");
            List<File> libraryDirs = (List<File>) nativeLibraryDirsField.get(dexPathList);
            // The replacement list is local only: the field keeps null, and only the rebuilt
            // elements reflect libDir.
            if (libraryDirs == null) {
                libraryDirs = new ArrayList<>(2);
            }

            Iterator<File> libraryDirIter = libraryDirs.iterator();
            while (libraryDirIter.hasNext()) {
                if (libDir.equals(libraryDirIter.next())) {
                    libraryDirIter.remove();
                    break;
                }
            }

            libraryDirs.add(0, libDir);

            Field systemNativeLibraryDirsField = ReflectUtils.findField(dexPathList, "systemNativeLibraryDirectories");
            List<File> systemLibraryDirs = (List<File>) systemNativeLibraryDirsField.get(dexPathList);
            if (systemLibraryDirs == null) {
                systemLibraryDirs = new ArrayList<>(2);
            }

            // Element order follows this list, so app directories, with libDir first, come before
            // system ones.
            List<File> allNativeLibraryDirs = new ArrayList<>(libraryDirs.size() + systemLibraryDirs.size() + 1);
            allNativeLibraryDirs.addAll(libraryDirs);
            allNativeLibraryDirs.addAll(systemLibraryDirs);

            // Looks up the three-parameter makePathElements(List, File, List) and calls it with a
            // null File and an empty list. A missing method throws and sends the caller to its
            // fallback.
            Method makePathElements = ReflectUtils.findMethod(dexPathList, "makePathElements", List.class, File.class, List.class);
            Object[] elements = (Object[]) makePathElements.invoke(dexPathList, allNativeLibraryDirs, null, new ArrayList<>());

            Field nativeLibraryPathElementsField = ReflectUtils.findField(dexPathList, "nativeLibraryPathElements");
            nativeLibraryPathElementsField.set(dexPathList, elements);
        }
    }

    /**
     * Same steps as V23, differing only in calling the single-argument makePathElements(List).
     */
    public static final class NativeLibraryHookV25 {
        private NativeLibraryHookV25() {
        }

        public static void install(ClassLoader classLoader, File libDir) throws Exception {
            Field pathListField = ReflectUtils.findField(classLoader, "pathList");
            Object dexPathList = pathListField.get(classLoader);
            Field nativeLibraryDirsField = ReflectUtils.findField(dexPathList, "nativeLibraryDirectories");
            List<File> libraryDirs = (List<File>) nativeLibraryDirsField.get(dexPathList);
            if (libraryDirs == null) {
                libraryDirs = new ArrayList<>(2);
            }

            Iterator<File> libraryDirIter = libraryDirs.iterator();
            while (libraryDirIter.hasNext()) {
                if (libDir.equals(libraryDirIter.next())) {
                    libraryDirIter.remove();
                    break;
                }
            }

            libraryDirs.add(0, libDir);

            Field systemNativeLibraryDirsField = ReflectUtils.findField(dexPathList, "systemNativeLibraryDirectories");
            List<File> systemLibraryDirs = (List<File>) systemNativeLibraryDirsField.get(dexPathList);
            if (systemLibraryDirs == null) {
                systemLibraryDirs = new ArrayList<>(2);
            }

            List<File> allNativeLibraryDirs = new ArrayList<>(libraryDirs.size() + systemLibraryDirs.size() + 1);
            allNativeLibraryDirs.addAll(libraryDirs);
            allNativeLibraryDirs.addAll(systemLibraryDirs);

            Method makePathElements = ReflectUtils.findMethod(dexPathList, "makePathElements", List.class);
            Object[] elements = (Object[]) makePathElements.invoke(dexPathList, allNativeLibraryDirs);

            Field nativeLibraryPathElementsField = ReflectUtils.findField(dexPathList, "nativeLibraryPathElements");
            nativeLibraryPathElementsField.set(dexPathList, elements);
        }
    }

    /**
     * For loaders that hold a colon-separated libPath string and a libraryPathElements list,
     * prepends libDir to both.
     */
    public static final class NativeLibraryHookLibPath {
        private NativeLibraryHookLibPath() {
        }

        public static void install(ClassLoader classLoader, File libDir) throws Exception {
            String libDirPath = libDir.getPath();
            Field libPathField = ReflectUtils.findField(classLoader, "libPath");
            String path = (String) libPathField.get(classLoader);
            // For libPath "/a:/b" and libDir /c the result is "/c:/a:/b". An entry equal to libDir
            // is dropped, so "/a:/c" becomes "/c:/a".
            String[] paths = path.split(":");
            StringBuilder pathBuilder = new StringBuilder(libDirPath);
            for (String str : paths) {
                if (str != null) {
                    if (!libDirPath.equals(str)) {
                        pathBuilder.append(':').append(str);
                    }
                }
            }
            libPathField.set(classLoader, pathBuilder.toString());
            Field libraryPathElementsField = ReflectUtils.findField(classLoader, "libraryPathElements");
            List<String> list = (List<String>) libraryPathElementsField.get(classLoader);
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                String str = iterator.next();
                if (libDirPath.equals(str)) {
                    iterator.remove();
                    break;
                }
            }
            // The list is changed in place, so setting it back below stores the same object.
            list.add(0, libDirPath);

            libraryPathElementsField.set(classLoader, list);
        }
    }
}
