// Stand-in for the game's type net.minecraft.util.ProblemReporter (collects problems met while loading or saving): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.util;

public interface ProblemReporter {
    /** Drops every problem. */
    ProblemReporter DISCARDING = message -> { };

    void report(String message);
}
