// Stand-in for JEI's enum mezz.jei.api.gui.placement.HorizontalAlignment. Part P7.
package mezz.jei.api.gui.placement;

public enum HorizontalAlignment {
    LEFT,
    CENTER,
    RIGHT;
}
