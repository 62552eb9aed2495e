// Stand-in for JEI's enum mezz.jei.api.gui.placement.VerticalAlignment.
package mezz.jei.api.gui.placement;

public enum VerticalAlignment {
    TOP,
    CENTER,
    BOTTOM;
}
