// Stand-in for JEI's annotation mezz.jei.api.JeiPlugin: marks a class JEI loads as a plugin.
package mezz.jei.api;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface JeiPlugin {
}
