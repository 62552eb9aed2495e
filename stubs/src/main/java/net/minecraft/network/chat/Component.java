// Stand-in for the game's type net.minecraft.network.chat.Component (chat text): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The plain text, siblings included, without formatting. */
    String getString();

    MutableComponent copy();

    List<Component> getSiblings();

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
