// Stand-in for the game's type net.minecraft.network.chat.MutableComponent (chat text that can be styled and extended): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.ChatFormatting;

/**
 * Literal text or a translation key with arguments, a style (one colour and any formats) and appended siblings.
 * No language table is loaded here, so a translatable text prints its key, followed by its arguments in
 * brackets when it has any: {@code key[arg1, arg2]}.
 */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private ChatFormatting color;
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);
    private final List<Component> siblings = new ArrayList<>();

    protected MutableComponent() {
        this("", null, new Object[0]);
    }

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** The translation key, or null for literal text. */
    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args.clone();
    }

    public ChatFormatting getColor() {
        return color;
    }

    public Set<ChatFormatting> getFormats() {
        return Set.copyOf(formats);
    }

    public MutableComponent withStyle(ChatFormatting... formatting) {
        for (ChatFormatting f : formatting) {
            if (f == ChatFormatting.RESET) {
                color = null;
                formats.clear();
            } else if (f.isColor()) {
                color = f;
            } else {
                formats.add(f);
            }
        }
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.color = color;
        copy.formats.addAll(formats);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(ownText());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    private String ownText() {
        if (key == null) {
            return text;
        }
        if (args.length == 0) {
            return key;
        }
        return key + Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a))
                .collect(Collectors.joining(", ", "[", "]"));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent c && java.util.Objects.equals(text, c.text)
                && java.util.Objects.equals(key, c.key) && Arrays.equals(args, c.args) && color == c.color
                && formats.equals(c.formats) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, key, Arrays.hashCode(args), siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
