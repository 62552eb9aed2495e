// Part of the host stand-in: the in-game HUD's shown/hidden state (F1 hides it), as the mod reads it from Gui.hud.
package net.minecraft.client.gui;

public class Hud {
    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
