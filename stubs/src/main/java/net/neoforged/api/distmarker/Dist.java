// Stand-in for the loader's enum net.neoforged.api.distmarker.Dist: the side a piece of code runs on.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
