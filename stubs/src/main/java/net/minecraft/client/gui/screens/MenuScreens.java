// Stand-in for the game's type net.minecraft.client.gui.screens.MenuScreens: the screen factory of each menu type. When the server opens a
// menu for the player, open(...) builds that menu's screen and shows it (the integrated stand-in hands the client the same menu).
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }

    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> FACTORIES = new HashMap<>();

    private MenuScreens() {}

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type,
                                                                                   ScreenConstructor<M, U> factory) {
        if (FACTORIES.putIfAbsent(type, factory) != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for menu type " + type);
        }
    }

    /** Forgets the mods' factories, keeping the game's own (the chest's); the client start does this before the mods register theirs. */
    public static void reset() {
        FACTORIES.clear();
        register(MenuType.GENERIC_9x3, ContainerScreen::new);
    }

    /** Shows the screen of the menu's type for it; a menu type with no screen opens nothing, as in the game. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Screen open(MenuType<?> type, AbstractContainerMenu menu, Inventory inventory, Component title) {
        ScreenConstructor factory = FACTORIES.get(type);
        if (factory == null) {
            return null;
        }
        Screen screen = factory.create(menu, inventory, title);
        Minecraft.getInstance().gui.setScreen(screen);
        return screen;
    }
}
