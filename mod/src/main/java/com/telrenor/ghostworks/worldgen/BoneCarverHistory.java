/*
 * Builds the lore book that tomb lecterns hold, from a fixed title and six fixed page strings.
 */
package com.telrenor.ghostworks.worldgen;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

/** Lore book placed on the tomb's lecterns. */
public final class BoneCarverHistory {
    public static final String TITLE = "The Unfinished Name";
    /**
     * Each string becomes exactly one book page, in list order.
     */
    public static final List<String> PAGES = List.of(
        "A sickness took the mortal queen of this frozen court whilst the sanctuary roads still carried aid. Her royal sculptor could shape her likeness, yet could not accept that his hands would never restore her life.",
        "He took cursed residue from the sanctuary carts and carved vessels for her soul. When the dead could give no more, he sacrificed the living. Something answered his work. Nothing that returned was his queen.",
        "The Fae Queen stopped him: 'For every life thou hast unmade, carve its name in stone. Touch the living no more. Keep their memory until thou understandest what thou hast taken.' She bound him to the court's burial grounds.",
        "The Fae Queen bade him begin with his own queen's grave. He carved its crown, but could not finish the name that would acknowledge her death. He turned to other stones. When the roads fell silent, the Fae Queen ceased returning.",
        "Later hands record a watch without end. Faces faded, then names, then the reason for his sentence. Only the command remained: carve. Stone, bone, ice, and living flesh became unfinished work beneath the same restless hands.",
        "The royal stone remaineth blank beneath its crown. The Carver forgot whom he awaited and mistook each visitor for another unfinished likeness. The cold preserveth his work; it hath not preserved the meaning of his oath."
    );

    private BoneCarverHistory() {
    }

    /**
     * Returns a new written-book stack on each call, so every lectern gets its own copy. Title and
     * pages are wrapped with passThrough, which gives the filtered and raw text the same value.
     * The author is fixed, generation is 0 (an original), and resolved is true.
     */
    public static ItemStack record() {
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
            Filterable.passThrough(TITLE), "Hands of the Court", 0,
            PAGES.stream().map(page -> Filterable.<Component>passThrough(Component.literal(page))).toList(),
            true
        ));
        return book;
    }
}
