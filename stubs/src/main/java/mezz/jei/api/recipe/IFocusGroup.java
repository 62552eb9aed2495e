// Stand-in for JEI's interface mezz.jei.api.recipe.IFocusGroup: what the player is looking up; empty in the stand-in.
package mezz.jei.api.recipe;

public interface IFocusGroup {
    IFocusGroup EMPTY = () -> true;

    boolean isEmpty();
}
