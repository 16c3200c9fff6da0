// Stand-in for LWJGL's GLFW bindings (org.lwjgl.glfw.GLFW); not the real library. There is no
// display here, so the keyboard is the host's key lines: a key is down from its press until its
// release, as the game's keyboard callback receives them.
package org.lwjgl.glfw;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_REPEAT = 2;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_MOD_SHIFT = 1;
    public static final int GLFW_MOD_CONTROL = 2;
    public static final int GLFW_MOD_ALT = 4;

    private static final Set<Integer> keysDown = ConcurrentHashMap.newKeySet();

    private GLFW() {}

    /** A key event from the keyboard, before GLFW hands it to the key callback. */
    public static void keyEvent(int key, int action) {
        if (action == GLFW_RELEASE) keysDown.remove(key);
        else keysDown.add(key);
    }

    public static int glfwGetKey(long window, int key) {
        return keysDown.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    /** A printable key's name on a US layout (letters in lower case); null for every other key. */
    public static String glfwGetKeyName(int key, int scancode) {
        if (key >= 'A' && key <= 'Z') return String.valueOf((char) (key + 32));
        return key > 0 && "',-./0123456789;=[\\]`".indexOf(key) >= 0 ? String.valueOf((char) key) : null;
    }
}
