// Stand-in for the game's (or its loader's) type mezz.jei.api.JeiPlugin: a plain replacement written from the mod's calls, not the real code. Part P7.
package mezz.jei.api;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface JeiPlugin {
}
