// Stand-in for Fabric Loader's class loading (not the real loader): the game's classes (stand-ins
// and mod) are defined here, child-first, each passed through the Mixin transformer. Java's,
// Mixin's, ASM's, Guava's, gson's, slf4j's, Nashorn's, JOML's, JUnit's and the launcher's own
// classes stay with the parent loader.
package net.fabricmc.loader.launch;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.io.IOException;
import java.io.InputStream;

public class GameClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.", "com.google.",
        "org.slf4j.", "org.openjdk.nashorn.", "org.joml.", "org.junit.", "org.opentest4j.",
        "org.apiguardian.", "net.fabricmc.loader.launch."
    };

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    public GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("game", parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = isParentFirst(name) ? null : readClass(name);
                if (bytes == null) return getParent().loadClass(name);
                if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private static boolean isParentFirst(String name) {
        for (String prefix : PARENT_FIRST) if (name.startsWith(prefix)) return true;
        return false;
    }

    private byte[] readClass(String name) throws ClassNotFoundException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
