// Stand-in for the game's type net.minecraft.world.item.component.SwingAnimation: how an arm swing plays.
package net.minecraft.world.item.component;

public record SwingAnimation(String type, int duration) {
    public static final SwingAnimation DEFAULT = new SwingAnimation("whack", 6);
}
