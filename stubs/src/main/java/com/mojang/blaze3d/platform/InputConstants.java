// Stand-in for the game's type com.mojang.blaze3d.platform.InputConstants: key codes (GLFW's) and key kinds.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int KEY_H = GLFW.GLFW_KEY_H;

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;
    }
}
