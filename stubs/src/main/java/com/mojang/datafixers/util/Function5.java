// Stand-in for the game's (or its loader's) type com.mojang.datafixers.util.Function5: a plain replacement written from the mod's calls, not the real code.
package com.mojang.datafixers.util;

/** A function of 5 arguments. */
@FunctionalInterface
public interface Function5<T1, T2, T3, T4, T5, R> {
    R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
}
