// Stand-in for the game's type net.minecraft.client.gui.components.AbstractSliderButton: a slider whose value (0 to 1) follows clicks, drags
// and the arrow keys; each change updates the message and applies the value.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setValueFromMouse(event.x());
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!active || !isFocused()) {
            return false;
        }
        setValueFromMouse(event.x());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Arrows change the value at once here; the game's slider first needs Enter or space to
        // start adjusting.
        if (event.key() == GLFW.GLFW_KEY_LEFT || event.key() == GLFW.GLFW_KEY_RIGHT) {
            double step = 1.0 / Math.max(1, width - 8);
            setValue(value + (event.key() == GLFW.GLFW_KEY_LEFT ? -step : step));
            return true;
        }
        return false;
    }

    private void setValueFromMouse(double mouseX) {
        setFocused(true);
        setValue((mouseX - (x + 4)) / (width - 8));
    }

    private void setValue(double next) {
        double old = value;
        value = Math.clamp(next, 0.0, 1.0);
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }
}
