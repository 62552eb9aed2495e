// Stand-in for the game's (or its loader's) type com.mojang.datafixers.Products: a plain replacement written from the mod's calls, not the real code. Part P9.
package com.mojang.datafixers;

public class Products {
    public static class P1 {
    }
    public static class P11 {
    }
    public static class P12 {
    }
    public static class P2 {
    }
    public static class P3 {
    }
    public static class P4 {
    }
    public static class P6 {
    }
    public static class P7 {
    }
    public static class P8 {
    }
    public static class P9 {
    }
}
