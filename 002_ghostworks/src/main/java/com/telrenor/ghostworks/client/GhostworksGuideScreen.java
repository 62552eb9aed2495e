/*
 * Draws and drives an in-game guide book screen whose pages come from a static table of titled
 * articles, item icons, tagged text lines, forge recipe cards and ritual diagrams. Four view modes
 * share one set of fields: a home grid of categories, a category topic list, a live search list
 * and a scrollable article. Mouse and key handlers move between them through showHome,
 * showCategory, showSearch and openArticle. What the reader sees is gated by three constructor
 * values: a bitmask of restored leaves, a bitmask of discoveries and an end-chapter flag. Page
 * titles are the keys for category, lock and layout decisions, and bookmarks and the last page
 * read live in static fields shared by every instance.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.recipe.CursedForgeRecipeData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Holds no widgets; every button, card and list row is painted by hand in extractRenderState and
 * hit-tested by hand in mouseClicked. Each drawing method therefore has a matching click method
 * that repeats the same rectangles, and the two must be edited together.
 */
public class GhostworksGuideScreen extends Screen {
    /**
     * Fixed book size in GUI pixels. Each handler recomputes the centred origin as left = (width -
     * WIDTH) / 2 and top = (height - HEIGHT) / 2, so a 400-pixel-wide window gives left = (400 -
     * 310) / 2 = 45; drawing and hit boxes line up only because both use these same constants.
     */
    private static final int WIDTH = 310;
    private static final int HEIGHT = 220;
    /**
     * Inset of all content from the book edge, giving a content width of 310 - 2 * 16 = 278 and a
     * wrapped text width of 268 once the 10-pixel scrollbar allowance is removed.
     */
    private static final int CONTENT_MARGIN = 16;
    /**
     * Row pitch of the category and search lists: each card is 15 pixels tall and the remaining 3
     * pixels form a gap. clickTopicList divides by this same pitch, so a click in a gap opens the
     * card above it.
     */
    private static final int LIST_ROW_HEIGHT = 18;
    /**
     * Pixel height of one wrapped text line. Wheel and arrow scrolling in an article move three
     * lines at a time, 33 pixels per step.
     */
    private static final int LINE = 11;
    /**
     * Heights of the block elements placed after a page's text. drawPageContent and
     * getContentHeight both add them, plus 6-pixel gaps, so a change here changes both the layout
     * and the scroll range.
     */
    private static final int RECIPE_CARD_HEIGHT = 74;
    private static final int RITUAL_CARD_HEIGHT = 104;
    private static final int LEAF_INDEX_HEIGHT = 116;
    /**
     * Shared palette for book surfaces and text, written as signed packed colour ints in the form
     * the fill and text calls take.
     */
    private static final int INK = -13295084;
    private static final int FADED_INK = -9152710;
    private static final int PARCHMENT = -1914479;
    private static final int DARK_PARCHMENT = -3692949;
    private static final int LEATHER = -11916517;
    /**
     * Highest value archiveProgress can return: six counted discovery bits, ten leaf bits and one
     * for the end chapter, 6 + 10 + 1 = 17.
     */
    private static final int ARCHIVE_GOAL = 17;
    /**
     * Line tags read by drawPageContent and getContentHeight. A line that begins with OBSCURED is
     * always drawn scrambled with the prefix cut off. "[page:n]" ties a line to leaf bit n of
     * restoredPages, and "[discovery:m]" ties it to the bits of m in discoveries.
     */
    private static final String OBSCURED = "[missing] ";
    private static final String RESTORED = "[page:";
    private static final String DISCOVERY = "[discovery:";
    /**
     * Id of the pseudo-category whose topics come from BOOKMARKED_PAGES instead of from
     * categoryName; it is also a case label in the colour and icon switches.
     */
    private static final String BOOKMARKS = "BOOKMARKS";
    /**
     * Shared placement line reused by the directional machine pages, so the wording is kept in one
     * place.
     */
    private static final String DIRECTIONAL_MACHINE_NOTE = "Placement: the machine's front faces the player who places it and rotates or mirrors correctly in structure builds.";
    /**
     * Order sets the home grid: entry index i is drawn in column i % 2 and row i / 2, so the eight
     * entries fill four rows of two. Each id must equal a string returned by categoryName (or
     * BOOKMARKS) and a case in categoryColorName and categoryIcon; categoryDisplayName looks the
     * title up here.
     */
    private static final List<GuideCategory> CATEGORIES = List.of(
            new GuideCategory("GUIDE", "Getting Started", "Your first steps"),
            new GuideCategory("MACHINES", "Storage & Machines", "Automation and networks"),
            new GuideCategory("CRAFT", "Crafting & Gear", "Recipes and equipment"),
            new GuideCategory("WORLD", "World & Creatures", "Fae, flora, and magic"),
            new GuideCategory("EXPLORE", "Expeditions", "Places and encounters"),
            new GuideCategory("THREATS", "Threats & Rituals", "Bosses and revival rites"),
            new GuideCategory("LORE", "Lore Archive", "Leaves and testimony"),
            new GuideCategory(BOOKMARKS, "Bookmarks", "Your saved topics")
    );
    /**
     * List position is meaningful. It sets the order of category lists, search results and
     * Prev/Next, the ordinal of each leaf page (counted by isPageVisibleInLists among titles
     * matching isLeafPage), and the index stored in bookmarks and rememberedPage. Titles must be
     * unique because categoryName, both lock checks, isDamagedLorePage and the "Torn Leaves"
     * special cases all switch on them. In each line list an empty string becomes a 5-pixel gap,
     * and a leading [page:n] or [discovery:m] tag hides that line until its bit is set.
     */
    private static final List<Page> PAGES = List.of(
            new Page("Start", visuals(
                    () -> Ghostworks.GHOSTWORKS_GUIDE.get().getDefaultInstance(),
                    () -> Ghostworks.MOB_KILLING_MACHINE_ITEM.get().getDefaultInstance(),
                    () -> Ghostworks.CURSED_INCINERATOR_CASING_ITEM.get().getDefaultInstance(),
                    () -> Ghostworks.CURSED_DIAMOND.get().getDefaultInstance(),
                    () -> Ghostworks.HOLY_SWORD.get().getDefaultInstance()),
                    List.of(
                            "This guide was stitched from field notes, trial records, oral testimony, and leaves that someone labored greatly to erase. Where its witnesses disagree, their contradictions have been preserved.",
                            "The oldest passages are dry and faded. Other sentences appear only after their subjects are witnessed, written in ink still dark enough to shine. No hand is ever seen adding them.",
                            "",
                            "Long before the first Cursed Forge burned, the Fae tended wounds no sword could reach. They drew spite from battlefields, venom from nests, hunger from the Nether, and the cold grief that leaketh from the End.",
                            "They named that work the Gentle Burden. What they could soothe became Pixie Dust: pain made small enough to shine.",
                            "",
                            "Then the caretakers vanished. Some records say they dwindled; others preserve only an empty road, a light beyond the horizon, and a return verse cut from the song. Their unfinished burden soaked into root, masonry, steel, and blood. Every machine within this book began with that failure.",
                            "Thou mayst burn the curse into power, cleanse it, or walk the narrow road between. The missing leaves remember what each choice shall cost thee.",
                            "",
                            "Recommended path:",
                            "1. Meet Luma and follow a quest path.",
                            "2. Explore small Fae ruins before seeking the rare ruined towns.",
                            "3. Capture a Fae and build a Core-and-Relay storage network as thy supplies grow.",
                            "4. Build the Mob Killing Machine and Bottler o' Factory.",
                            "5. Form a Cursed Incinerator and press Cursed Diamonds.",
                            "6. Find a Fae Lantern and prepare the Moondew Flask.",
                            "7. Purify, forge, quarry, cleanse corruption, and challenge the oldest wounds."
                    )),
            new Page("Luma Fae", visuals(
                    () -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance(),
                    Items.ROTTEN_FLESH::getDefaultInstance,
                    Items.SPIDER_EYE::getDefaultInstance,
                    () -> Ghostworks.CURSED_DUST.get().getDefaultInstance(),
                    Items.NETHER_STAR::getDefaultInstance),
                    List.of(
                            "A warm Fae egg appears when a player first enters the world. The oldest inventories do not say who placed it. A later hand calls it the last answer to a promise sworn before the ruins fell.",
                            "Use the egg to call Luma, a tiny Fae whom death cannot claim. She remembereth feelings more clearly than names.",
                            "",
                            "Luma asks for dangerous things: rotten flesh, spider eyes, gunpowder, poison, cursed dust, cursed carbon, cursed diamonds, skulls, Nether stars, Void Orbs, and Blood Orbs.",
                            "She doth not seem to hunger for them. The Guide's later notes claim she is finishing the old work, swallowing corruption little by little and returning something gentler. No surviving Fae leaf records that vow in her own words.",
                            "The harsher thy offering, the more of herself she seemeth to remember. Her gifts strengthen; her light deepens; and sometimes her shadow answereth a moment too late.",
                            "",
                            "Luma naps. Luma purrs. Luma trusteth thee before she explaineth why. Blank spaces follow her name in several damaged testimonies.",
                            "Her final request is sealed. The binding says it containeth the memory she feareth most, but that sentence is written in no hand found elsewhere in the archive. Keep her close, and judge what followeth with thine own eyes.",
                            "",
                            "A warning in fresh ink: this binding sometimes recordeth an encounter only after it happeneth. Treat every new sentence as evidence, not prophecy."
                    )),
            new Page("Discoveries", List.of(), List.of(
                    "[discovery:1] Luma: a flying Fae companion whose requests exchange dangerous offerings for gentler gifts. Her oldest history is missing.",
                    "[discovery:2] Fae Flora: wild flowers and ferns that gather in natural clusters and yield ordinary dyes.",
                    "[discovery:32] Fae Ruins: moss-covered remnants containing torn history and guarded paths.",
                    "[discovery:4] The Moldkeeper: an ancient ruin guardian. A Bossfinder Compass can reveal its direction.",
                    "[discovery:8] Voidling Hatchling: a young Voidborn animal hatched from a dragon egg. It is an owner-bound pet, independent of both Fae and curse.",
                    "[discovery:16] The First Evil: the oldest name in the damaged record. The leaves disagree whether it named a burden, a bearer, or both.",
                    "[discovery:256] Fresh ink records the Cursed King's recognition of Luma or the crowned light.",
                    "[discovery:512] Fresh ink records what the Vengeful apparition called Luma.",
                    "[discovery:1024] Fresh ink examines the matter left when a projected light was broken.",
                    "[discovery:2048] Moon-Eater Mountain: a hollow den surrounding a broad moonlit stone basin along the northeast landmark path.",
                    "[discovery:524288] Corgi Hollow: a flower-filled southwest meadow guarded by Atlas and Rio, who prefer play to violence."
            )),
            new Page("Torn Leaves", visuals(
                    () -> Ghostworks.TORN_FAE_PAGE_I.get().getDefaultInstance(),
                    () -> Ghostworks.TORN_FAE_PAGE_II.get().getDefaultInstance(),
                    () -> Ghostworks.TORN_FAE_PAGE_III.get().getDefaultInstance(),
                    () -> Ghostworks.TORN_FAE_PAGE_IV.get().getDefaultInstance(),
                    () -> Ghostworks.TORN_FAE_PAGE_V.get().getDefaultInstance()),
                    List.of(
                            "Ten leaves were cut from this binding by a careful blade. These cuts were censorship, not careless damage. References to names, succession, and the last journeys of the Fae were damaged most heavily.",
                            "",
                            "Small Fae ruins preserve the first clues, including a surveyor's route to the mountain crown. The castle holds the testimony that follows. Guardians and creatures born from the wound carry the final leaves.",
                            "",
                            "Each restored leaf settleth into its own Lore chapter. Thou shouldst read them in order, for together they form a confession."
                    )),
            new Page("I. Wayfinder's Leaf", visuals(() -> Ghostworks.TORN_FAE_PAGE_I.get().getDefaultInstance()), List.of(
                    "[page:0] WAYFINDER'S LEAF — Far southeast of the place where thy world first welcomed thee, thou shouldst seek a mountain wearing broken towers like a crown. Its southern bridge yet pointeth toward a buried road, though roots have swallowed every milestone. We carried the Gentle Burden thither when the lesser sanctuaries could hold no more. If green lights burn beneath the arches, the watch hath not truly ended. When nearer dangers fall silent, a Bossfinder Compass may remember the rest of thy road."
            )),
            new Page("II. The Empty Seat", visuals(() -> Ghostworks.TORN_FAE_PAGE_II.get().getDefaultInstance()), List.of(
                    "[page:1] THE EMPTY SEAT — The Fae never destroyed evil; they gave it boundaries, names, and patient witnesses. When their number grew thin, one keeper accepted the memories no village could safely share. It refused a crown and erased its own name, that no summoner might command it. Above the empty seat, the masons carved this warning: what is forgotten doth not vanish; it merely learneth to move unseen."
            )),
            new Page("III. The First Cut", visuals(() -> Ghostworks.TORN_FAE_PAGE_III.get().getDefaultInstance()), List.of(
                    "[page:2] THE FIRST CUT — The Moldkeeper watched sanctuary after sanctuary fall and mistook silence for mercy. It cut names from ledgers, faces from memorials, and at last these leaves from their binding. Without their stories, the survivors could no longer recognize the curse returning within them. The nameless burden spread through damp stone as mold spreadeth behind a wall: quietly, wholly, and fed by the belief that nothing remained."
            )),
            new Page("IV. The Confession", visuals(() -> Ghostworks.TORN_FAE_PAGE_IV.get().getDefaultInstance()), List.of(
                    "[page:3] THE CONFESSION — No army broke the first seal. The frightened council opened it from within, hoping to divide the burden into pieces small enough for mortal hands. The Moldkeeper obeyed, then hid the order and blamed an absent foe. Its last honest sentence surviveth beneath the rot: restore every leaf, judge us by the whole truth, and call not secrecy a shield."
            )),
            new Page("V. The Closed Gates", visuals(() -> Ghostworks.TORN_FAE_PAGE_V.get().getDefaultInstance()), List.of(
                    "[page:4] THE CLOSED GATES — The castle ledgers begin with blankets, bread, and names carefully counted at the southern gate. They end with doors barred from without. Black roots had reached the wells, and every frightened heartbeat thickened the growth below. Refugees became prisoners; guards became Sentinels; the bridge became the final line between sanctuary and quarantine. Yet someone planted flowers in the upper court long after the kitchens had grown cold."
            )),
            new Page("VI. The Last Watch", visuals(() -> Ghostworks.TORN_FAE_PAGE_VI.get().getDefaultInstance()), List.of(
                    "[page:5] THE LAST WATCH — The Sentinels were volunteers, not constructs. Each surrendered a name so panic could not command them, then stood beside the people they had sealed below. Their Overlord keepeth the ancient watch by choice. It shall not raise the black blade against an unbloodied guest. Defeat it, and the fifteen-step veil over the castle shall lift; the guardian's final mercy is that thou mayst behold the ruin clearly."
            )),
            new Page("VII. Memory Without Mercy", visuals(() -> Ghostworks.TORN_FAE_PAGE_VII.get().getDefaultInstance()), List.of(
                    "[page:6] MEMORY WITHOUT MERCY — Stories older than these ruins agree upon one wonder: whenever the smallest Fae cried loudly enough, a distant guardian cast light, voice, and wrath across wounded lands while remaining beyond their roads. In the oldest telling, the apparition greeted a little companion named Luma as trusted pet and beloved friend. The ending was cut away. Later scribes named every such far-cast judgment Vengeful Fae, but none claimed the light itself was the traveler who sent it."
            )),
            new Page("VIII. The Living Lock", visuals(() -> Ghostworks.TORN_FAE_PAGE_VIII.get().getDefaultInstance()), List.of(
                    "[page:7] THE LIVING LOCK — The Everbloom Matriarch was planted where seals of stone had failed again and again. Each guardian fed one memory and one measure of light into its roots. The flower learned their patience, their fear, and at last their suspicion. To break the bloom doth not create the Matriarch; it awakeneth every oath sleeping beneath it—and every oath nameth thee intruder."
            )),
            new Page("IX. The Hollow Road", visuals(() -> Ghostworks.TORN_FAE_PAGE_IX.get().getDefaultInstance()), List.of(
                    "[page:8] THE HOLLOW ROAD — Moving the Gentle Burden carved paths through realms never meant to touch, but the Fae found the End inhabited long before their wound reached it. Voidstalkers and their lesser kin are Voidborn: neither Fae nor curse, but a third people of instinct, territory, hunger, and strange loyalty. They learned the new roads as predators learn a trail. The Arachnid Sigil is neither crown nor blessing; it forceth an alien map into a Voidstalker's thoughts and driveth the creature into ascension."
            )),
            new Page("X. The Mortal Answer", visuals(() -> Ghostworks.TORN_FAE_PAGE_X.get().getDefaultInstance()), List.of(
                    "[page:9] THE MORTAL ANSWER — Mortals found residue beneath the castle and mistook the curse for ore. They forged a jailer, named it Demon Slayer, and praised the holy steel that bound its furnace-heart. The broken blade proveth their triumph incomplete: sanctified metal may imprison evil, but cannot teach it peace. Every prison shall ask for a keeper, and every keeper shall dream, in time, of opening the door."
            )),
            new Page("Oldest Wound", visuals(() -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance(), () -> Ghostworks.AREA_CHARM_ITEM.get().getDefaultInstance(), () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(), Items.END_CRYSTAL::getDefaultInstance, () -> Ghostworks.RADIANT_VOIDLING_SPAWN_EGG.get().getDefaultInstance()),
                    List.of(
                            "Luma's final request opened this chapter.",
                            "",
                            "END RITE",
                            "Build this in the End on one level.",
                            "Bring 4 Area Charms and 4 Pixie Dust.",
                            "",
                            "Charm  -  Dust  -  Charm",
                            "Dust   -  Empty  -  Dust",
                            "Charm  -  Dust  -  Charm",
                            "Place the Pixie Dust on the ground. Stand in the empty center to begin.",
                            "",
                            "The restored leaves never agree upon a single First Evil. Every proper name hath been cut away.",
                            "The chapter calls this a cleansing circle. The first completed circle opens like a door.",
                            "",
                            "Luma enters your shadow before the threshold answers.",
                            "[discovery:16] When the doorway answereth, the First Evil nameth the hidden purpose of the journey: a spirit could not tear mana from the greater Fae, but a mortal victor could. Every guardian defeated left a measure of mana upon thy soul, and every boss relic obeyed because it recognized that mark.",
                            "[discovery:16] The gathered mana was never the final offering. The First Evil attacketh because it requireth the vessel carrying it—and the player's soul—to complete its return.",
                            "A bonded Voidling is not required to face the oldest wound. Without one, the mortal victor may break the manifested evil directly; when its body faileth, the unfinished rite collapses and loosens its claim upon the marked soul.",
                            "A bonded Voidling is not named among the required offerings. Several lines concerning what it might choose at the threshold have been cut from the record.",
                            "Victory proveth that the manifested body can break. It doth not prove what opened the road, what crossed it, or what may have departed before the battle began."
                    )),
            new Page("Expeditions", visuals(() -> Ghostworks.BOSSFINDER_COMPASS.get().getDefaultInstance(), () -> Ghostworks.MOONDEW_FLASK.get().getDefaultInstance(), () -> Ghostworks.FAE_LANTERN_ITEM.get().getDefaultInstance(), () -> Ghostworks.BELL_RELIQUARY_KEY.get().getDefaultInstance()),
                    List.of(
                            "Ghostworks rewards preparation rather than a straight quest line.",
                            "",
                            "Before leaving camp:",
                            "- Carry food, a Moondew Flask, and a Bossfinder Compass.",
                            "- Leave room for damaged weapons, torn pages, and ruin provisions.",
                            "- Listen before entering. Bells, growls, and distant warnings announce dangerous encounters.",
                            "",
                            "Small Fae ruins are common landmarks. Ruined towns, Bell-Bound pairs, wandering Gloam Butchers, and Fae Lanterns are rarer discoveries.",
                            "Open-world encounters keep their state safely when nearby chunks unload, so retreating is a valid choice."
                    )),
            new Page("Fae Lanterns", visuals(() -> Ghostworks.FAE_LANTERN_ITEM.get().getDefaultInstance(), () -> Ghostworks.FAE_LANTERN_AXE.get().getDefaultInstance(), () -> Ghostworks.MOONDEW_FLASK.get().getDefaultInstance(),
                    () -> Ghostworks.SOUL_WAND.get().getDefaultInstance(), () -> Ghostworks.SOUL_ATTUNED_STICK.get().getDefaultInstance(), () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(), Items.FEATHER::getDefaultInstance, Items.GOLD_INGOT::getDefaultInstance, Items.DIAMOND::getDefaultInstance),
                    List.of(
                            "Fae Lanterns appear rarely in the Overworld. Their roots reject ordinary tools.",
                            "",
                            "Harvest one with the Fae Lantern Axe, crafted from feathers, gold, diamond, and Pixie Dust. Breaking it with another tool yields nothing.",
                            "",
                            "The Moondew Flask begins with 3 charges and heals gradually, making careless use during combat dangerous.",
                            "Right-click a Fae Lantern while holding the flask to refill it and open its attunement panel.",
                            "",
                            "Luma's completed quests permanently add a charge after every 5 completions, up to 8.",
                            "Later Hearth quests unlock Swift healing and Lingering regeneration. The two modes trade duration for speed; Balanced remains available.",
                            "",
                            "Hollow Chorus Planks can be shaped into special sticks. Leave one upon a Cursed Pedestal and feed it 200 nearby kills to make a Soul-attuned Stick.",
                            "Craft the attuned stick with Pixie Dust and a Bound Fae to make a Soul Wand. Use the wand on a Fae Lantern to name and activate it.",
                            "Private lanterns appear only to their keeper. Public lanterns appear in every player's Soul Wand network, though only their keeper may rename them or change their privacy.",
                            "Travel must begin at an activated lantern. Journeys of 100 blocks or less consume 1 hunger point; the price rises with distance to all 20 hunger points at 10,000 blocks. Crossing dimensions always costs 20."
                    )),
            new Page("Ruined Towns", visuals(() -> Ghostworks.FAE_LANTERN_ITEM.get().getDefaultInstance(), () -> Ghostworks.TORN_FAE_PAGE_I.get().getDefaultInstance(), Items.STONE_SWORD::getDefaultInstance, Items.BREAD::getDefaultInstance, Items.MOSS_BLOCK::getDefaultInstance),
                    List.of(
                            "The large Fae ruins are rare, paired settlements built as two layers.",
                            "",
                            "Above ground: collapsed homes, broken streets, modest foundations, and visible clues that a town once stood there.",
                            "Below ground: cleaner halls containing used weapons, food, locked paths, and the settlement's surviving records.",
                            "",
                            "Mountain generation is conservative. A town is rejected on terrain too steep to support it; acceptable slopes receive only modest foundations.",
                            "Small ruins remain in the world and are the safer first introduction.",
                            "",
                            "Underground zombies carry stone swords. Moldsworn Sentinels are tougher, blinded guardians with iron swords or axes that never drop.",
                            "Sentinels remain calm until one is struck. Harm one and nearby Sentinels answer together."
                    )),
            new Page("Ruined Castle", visuals(() -> Ghostworks.BOSSFINDER_COMPASS.get().getDefaultInstance(), () -> Ghostworks.SENTINEL_SWORD.get().getDefaultInstance(), Items.MOSS_BLOCK::getDefaultInstance, Items.CHISELED_QUARTZ_BLOCK::getDefaultInstance),
                    List.of(
                            "The great ruined castle was sanctuary, quarantine, and watchtower in turn. Now the mountain has begun taking it back.",
                            "",
                            "The common Wayfinder's Leaf points far southeast from world spawn, toward a mountain crowned with broken towers.",
                            "Use the Bossfinder Compass for a live bearing and distance when no closer active threat takes priority.",
                            "",
                            "A broken southern bridge and its mossy climbing pier provide the safest approach. Leaf-grown paths coil across the walls and reach the shattered upper floors.",
                            "Froglights still burn beneath garden arches. Flowers return wherever old caretakers left a little soil. Below them, sealed floors hold Sentinels, refugee records, and vaults that grow more dangerous with depth.",
                            "",
                            "[discovery:64] The Sentinel Overlord waits near the old watch and remains peaceful until attacked. While it lives, a fifteen-step veil smothers distant sight inside the grounds. Defeat it and the veil lifts permanently."
                    )),
            new Page("Tree Library", visuals(() -> Ghostworks.CURSED_KING_SPAWN_EGG.get().getDefaultInstance(), () -> Ghostworks.COLOSSAL_ROOT_HAMMER.get().getDefaultInstance(), () -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance(), Items.BOOKSHELF::getDefaultInstance, Items.DARK_OAK_LOG::getDefaultInstance),
                    List.of(
                            "Follow the northwest woodland path until the trees close like a wall around one impossible trunk. Its bridges, reading bays, roots, nests, and crown arena remain beneath the care of the Cursed King.",
                            "",
                            "Village songs call the King a root-crowned general who served a sovereign whose final road was cut from every surviving map. He kept their covenant after courts fell silent and waited for a groundskeeper who never returned.",
                            "",
                            "The King is peaceful until struck. Old accounts say he judged visitors by forgotten signs of service, but every example hath been cut away.",
                            "",
                            "No surviving record state clearly when the sovereign departed, when the egg appeared, or what the waiting general expecteth to find."
                    )),
            new Page("Fresh Ink: The General", visuals(() -> Ghostworks.CURSED_KING_SPAWN_EGG.get().getDefaultInstance(), () -> Ghostworks.FAE_BLOOM_WAND.get().getDefaultInstance(), () -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance()),
                    List.of(
                            "The following lines were not here before the King spoke. Their ink remaineth wet.",
                            "",
                            "He knew Luma without introduction. He mistook her companion for a missing groundskeeper and spoke as though an absent sovereign's trust still rested upon the little Fae.",
                            "If the player bore a Bloom Wand—or had already broken the crowned apparition—he knew its light as well: \"That light upon thee—where didst thou see her?\"",
                            "",
                            "The King remembereth service. The new hand circleth Luma's name twice, then stoppeth before explaining why."
                    )),
            new Page("Moon-Eater Mountain", visuals(() -> Ghostworks.MOON_EATER_SPAWN_EGG.get().getDefaultInstance(), () -> Ghostworks.MOON_EATER_FANG.get().getDefaultInstance(),
                    Items.WATER_BUCKET::getDefaultInstance, Items.DEEPSLATE_BRICKS::getDefaultInstance, Items.PRISMARINE_BRICKS::getDefaultInstance, Items.REDSTONE_BLOCK::getDefaultInstance),
                    List.of(
                            "Follow the northeast landmark path until dry river scars climb toward a jagged, moon-split mountain. Its broken summit openeth above one broad basin of dark, level stone.",
                            "No masons raised this place. Dry channels, eroded arches, black stone teeth, moss, crystal growth, and a great southward cave mouth mark where vanished rivers once turned through the serpent's home.",
                            "",
                            "Old river songs remember a great Fae serpent that drew nightmares from sleeping settlements and carried them away beneath reflected moonlight. When no keeper remained to empty the sanctuary, the serpent continued drinking until the rivers forgot the moon above them.",
                            "The creature now called the Moon-Eater stretcheth roughly eight blocks from its crescent-eyed skull to the final coil of its tail. Its dark scales are not ordinary armor: weapons pass through them as though striking night reflected upon water.",
                            "",
                            "[discovery:2048] Old accounts insist that blades passed through its darkness without finding flesh. Their margins describe no solution, only the moment every scale became red and the river screamed.",
                            "The warning phase sheds red sparks before vulnerability begins. When the color closes back into darkness, withdraw, follow the rivers, and wait for the next opening.",
                            "",
                            "Its Moon-Eater Staff retaineth a measure of river-bound mana. The relic casteth an Undertow Bolt through armor, and the current may tear worn protection from lesser creatures."
                    )),
            new Page("Corgi Hollow", visuals(() -> Ghostworks.TWIN_COLLAR.get().getDefaultInstance(), () -> Ghostworks.TWIN_WARDEN_TROPHY.get().getDefaultInstance(), () -> Ghostworks.ATLAS_PLUSH.get().getDefaultInstance(),
                    () -> Ghostworks.CORGI_PLUSH.get().getDefaultInstance(), Items.OXEYE_DAISY::getDefaultInstance),
                    List.of(
                            "Beyond the southwest roads lies a fenced playground that the old maps mark only with two pawprints. Winding paths join flowered dirt mounds, a hollow-log course, and a spring-fed swimming lake crossed by a timber bridge. A tall waterfall spills beside a hidden pool grotto, while bees hum beneath one immense branching oak.",
                            "Atlas is the larger tricolor brother: calm, watchful, and happiest patrolling the meadow on foot. Rio is smaller, red-gold, and forever one heartbeat from zoomies or a joyful swim through the pond.",
                            "They remain peaceful unless a visitor attacks first. Once challenged, the twins share one encounter bar but keep individual stamina. Atlas guards, Rio circles, and both regroup when separated.",
                            "The meadow itself is the boundary. Step outside and the Wardens stop at home to wait rather than chasing across the world.",
                            "Neither Warden can be killed. When both have grown tired of the sparring match, they recover, lose interest in combat, and hurry back to playing together. No corpse, XP, or ordinary mob drops are created.",
                            "A gift chest then appears near their play space. The Twin Collar rallies nearby animal companions with healing and protection. Atlas and Rio each leave a soft, placeable plush, while their placeable twin trophy and music disc remember a contest that ended as friendship rather than death."
                    )),
            new Page("Revival Rites", visuals(() -> Ghostworks.CURSED_BLOCK_ITEM.get().getDefaultInstance(), Items.CHEST::getDefaultInstance,
                    () -> Ghostworks.REVIVAL_ETHER.get().getDefaultInstance(), Items.NETHER_STAR::getDefaultInstance, () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance()),
                    List.of(
                            "The oldest castle wards may be called back, but only after their living guardian hath first fallen.",
                            "Craft Cursed Blocks from Cursed Carbon and Soul Soil. Set four blocks at the corners of a 9×9 square, with one single chest in the exact middle. Every block and the chest must share one height.",
                            "Place only the named offering into the chest. Any extra item prevents the rite. Right-click any Cursed Block to begin the ten-second consumption.",
                            "The corner stones, chest, and offering are consumed. When the guardian dies, one shared reward chest returns at the same center. Empty it before another rite may begin.",
                            "Castle echoes heed only their own horizontal region; the rite may stand at any Y level with four clear blocks above its chest."
                    ),
                    List.of(),
                    List.of(new RitualDiagram("9×9 Cursed Block frame"))),
            new Page("Sentinel Rite", visuals(() -> Ghostworks.REVIVAL_ETHER.get().getDefaultInstance(), Items.NETHER_STAR::getDefaultInstance,
                    () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(), Items.GOLD_BLOCK::getDefaultInstance,
                    Items.CRACKED_STONE_BRICKS::getDefaultInstance, () -> Ghostworks.SENTINEL_SWORD.get().getDefaultInstance()),
                    List.of(
                            "The Sentinel Overlord can only return near the ruined castle's heart. Retrace the southeast path toward broken towers; the Bossfinder Compass can confirm the bearing.",
                            "Chest offering:",
                            "- 1 Revival Ether",
                            "- 1 Nether Star",
                            "- 32 Pixie Dust",
                            "- 4 Gold Blocks",
                            "- 16 Cracked Stone Bricks",
                            "The revived guardian leaves no loose treasure. Its defeat raises one shared chest for every challenger to divide."
                    ),
                    List.of(),
                    List.of(new RitualDiagram("Sentinel Overlord frame"))),
            new Page("King Rite", visuals(() -> Ghostworks.REVIVAL_ETHER.get().getDefaultInstance(), Items.NETHER_STAR::getDefaultInstance,
                    () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(), Items.DARK_OAK_LOG::getDefaultInstance,
                    Items.MOSS_BLOCK::getDefaultInstance, Items.VINE::getDefaultInstance),
                    List.of(
                            "The Cursed King can only return near the library tree's heart. Retrace the northwest woodland path; the Bossfinder Compass can confirm the bearing.",
                            "Chest offering:",
                            "- 1 Revival Ether",
                            "- 1 Nether Star",
                            "- 32 Pixie Dust",
                            "- 64 Dark Oak Logs",
                            "- 32 Moss Blocks",
                            "- 16 Vines",
                            "The old general returns at the chest's former place. Bring friends if thou wouldst—there is only one reward chest."
                    ),
                    List.of(),
                    List.of(new RitualDiagram("Cursed King frame"))),
            new Page("Moon-Eater Rite", visuals(() -> Ghostworks.REVIVAL_ETHER.get().getDefaultInstance(), Items.NETHER_STAR::getDefaultInstance,
                    () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(), Items.PRISMARINE_BRICKS::getDefaultInstance,
                    Items.CRYING_OBSIDIAN::getDefaultInstance, Items.WATER_BUCKET::getDefaultInstance,
                    () -> Ghostworks.MOON_EATER_FANG.get().getDefaultInstance()),
                    List.of(
                            "The Moon-Eater can only return near the hollow mountain's heart. Retrace the northeast dry-river path; the Bossfinder Compass can confirm the bearing.",
                            "Chest offering:",
                            "- 1 Revival Ether",
                            "- 1 Nether Star",
                            "- 32 Pixie Dust",
                            "- 32 Prismarine Bricks",
                            "- 8 Crying Obsidian",
                            "- 4 Water Buckets",
                            "The revived serpent retains its armored cycle. A shared reward chest includes another Moon-Eater Staff after victory."
                    ),
                    List.of(),
                    List.of(new RitualDiagram("Moon-Eater frame"))),
            new Page("Bell-Bound", visuals(() -> Ghostworks.BELL_RELIQUARY_KEY.get().getDefaultInstance(), Items.BELL::getDefaultInstance,
                    Items.CHEST::getDefaultInstance, Items.IRON_SWORD::getDefaultInstance,
                    Items.IRON_AXE::getDefaultInstance, Items.NETHERITE_SCRAP::getDefaultInstance),
                    List.of(
                            "Some rare ruin pairs are joined by a Bell-Bound Procession.",
                            "",
                            "A warning names the direction when the procession first becomes observable. Moldsworn Sentinels then carry a bell reliquary slowly from one ruin to the other.",
                            "Bell tones and visible particles reveal the danger before the group reaches you.",
                            "",
                            "If every Sentinel is defeated, a Procession Spoils chest appears with the Bell Reliquary Key.",
                            "Take the key to the locked chest in the destination ruin. It unlocks once, consumes the key, and fills from the reliquary loot table.",
                            "Rewards can include Netherite Scrap, mod materials, provisions, and gear with existing wear.",
                            "",
                            "If the procession arrives, the encounter ends without a key. When chunks unload, travel progress is saved and the remaining distance is reported when an explorer returns."
                    )),
            new Page("Gloam Butcher", visuals(() -> Ghostworks.FLESH_BLOCK_ITEM.get().getDefaultInstance(), Items.ROTTEN_FLESH::getDefaultInstance, Items.STRING::getDefaultInstance, Items.SPIDER_EYE::getDefaultInstance, Items.IRON_INGOT::getDefaultInstance, () -> Ghostworks.CINDERFANG_SKITTER_FANG.get().getDefaultInstance()),
                    List.of(
                            "The Gloam Butcher is a timed wandering encounter announced to every player in the dimension.",
                            "It travels with two wolves and uses a familiar merchant interface.",
                            "",
                            "Common exchanges turn Rotten Flesh, Flesh Blocks, String, and Spider Eyes into copper, iron, or gold.",
                            "Its rotating stock can include cursed-spider fangs, web silk, low-tier mod equipment, weapons, and log seeds.",
                            "Rare spider heads can be exchanged for one of several themed tools or armor pieces.",
                            "",
                            "A Flesh Block is crafted from 9 Rotten Flesh and can be placed as compact storage.",
                            "The Butcher eventually departs, but will not vanish while someone is trading with or closely observing it. Its wolves leave safely with it."
                    )),
            new Page("Forsaken Miner", visuals(() -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(), Items.IRON_PICKAXE::getDefaultInstance, Items.SOUL_LANTERN::getDefaultInstance,
                    Items.RAIL::getDefaultInstance, Items.GOLD_ORE::getDefaultInstance, Items.DIAMOND::getDefaultInstance),
                    List.of(
                            "Long ago, miners entered the deepest caverns with Pixie Dust in their packs. Its uncanny luck guided them through cave-ins and back toward daylight.",
                            "",
                            "One miner became separated from his crew. He spent his last dust surviving the collapse and now searches abandoned tunnels for a traveler carrying enough to buy his freedom.",
                            "",
                            "A Forsaken Miner can inhabit an abandoned mineshaft, but only one quarter of mineshafts shelter one. Each encounter is unique and never renews.",
                            "Its merchant offers use Pixie Dust instead of Emeralds. Four to six limited trades exchange dust for coal, rails, and gathered metals. A single rare offer may include Diamonds or Emeralds; an Enchanted Golden Apple is exceptionally uncommon.",
                            "",
                            "The miner inspects ore, clears cobwebs, lights forgotten candles, eats bread, and avoids monsters. If attacked by a player, it draws its ruined pickaxe and fights back.",
                            "When every offer is exhausted, blue fire rises around the miner and it finally vanishes toward home."
                    )),
            new Page("Boss Compass", visuals(() -> Ghostworks.BOSSFINDER_COMPASS.get().getDefaultInstance(), () -> Ghostworks.MOLDKEEPER_SPAWN_EGG.get().getDefaultInstance(), () -> Ghostworks.EVERBLOOM_FLOWER_ITEM.get().getDefaultInstance(), () -> Ghostworks.CURSED_PEDESTAL_ITEM.get().getDefaultInstance(), () -> Ghostworks.ARACHNID_SIGIL.get().getDefaultInstance()),
                    List.of(
                            "The Bossfinder Compass is useful before and after a boss manifests.",
                            "",
                            "Active threat: reports the boss name, direction, distance, current health, maximum health, and the condition that summoned it.",
                            "Dormant signature: can identify a nearby Everbloom Flower or a Voidstalker that can be ascended.",
                            "No loaded threat: lists the bosses that can potentially appear in the current dimension and explains how to awaken each one.",
                            "Landmark paths: after an old rumor, restored leaf, or firsthand discovery names a place, the compass can confirm which direction its trail continues. It never reveals coordinates.",
                            "",
                            "Luma also warns players when a boss manifests nearby. Use that warning to prepare, retreat, or consult the compass for exact details."
                    )),
            new Page("Mob Killer", visuals(() -> Ghostworks.MOB_KILLING_MACHINE_ITEM.get().getDefaultInstance(), () -> Ghostworks.CURSED_SWORD.get().getDefaultInstance(), () -> Ghostworks.SPEED_CARD.get().getDefaultInstance(), Items.DIAMOND::getDefaultInstance),
                    List.of(
                            DIRECTIONAL_MACHINE_NOTE,
                            "",
                            "Inputs: sword, Diamonds, optional Speed Card.",
                            "",
                            "Each Diamond powers 600 attacks. The sword floats in front and attacks only while the machine has redstone power and Diamond charge.",
                            "Speed Cards are not consumed. More cards in the slot raise attack speed up to 3x.",
                            "XP is not bottled here anymore. Nearby Bottler o' Factory handles that."
                    )),
            new Page("Bottler", visuals(() -> Ghostworks.BOTTLER_FACTORY_ITEM.get().getDefaultInstance(), Items.GLASS::getDefaultInstance, Items.EXPERIENCE_BOTTLE::getDefaultInstance),
                    List.of(
                            "Bottler o' Factory stores XP and turns Glass Blocks into Bottles o' Enchanting.",
                            DIRECTIONAL_MACHINE_NOTE,
                            "",
                            "Place it near the Mob Killing Machine so machine XP can be routed into the tank.",
                            "Each output consumes 1 Glass Block and 7 stored XP."
                    )),
            new Page("Collector", visuals(() -> Ghostworks.DROP_COLLECTOR_ITEM.get().getDefaultInstance(), Items.IRON_SHOVEL::getDefaultInstance, Items.DIAMOND::getDefaultInstance, Items.ROTTEN_FLESH::getDefaultInstance),
                    List.of(
                            "Attach it next to the Mob Killing Machine.",
                            DIRECTIONAL_MACHINE_NOTE,
                            "",
                            "It collects drops in a 7x7x7 cube and needs a shovel to operate.",
                            "The Tool Material slot must match the shovel: wood uses planks, stone uses cobblestone, iron uses an iron ingot, gold uses a gold ingot, diamond uses a diamond, and netherite uses a netherite ingot.",
                            "Each matching material powers 64 collections.",
                            "When its storage is full, collection stops."
                    )),
            new Page("Fae Storage Network", visuals(
                    () -> Ghostworks.CURSED_JAR.get().getDefaultInstance(),
                    () -> Ghostworks.BOUND_FAE.get().getDefaultInstance(),
                    () -> Ghostworks.FAE_CORE_ITEM.get().getDefaultInstance(),
                    () -> Ghostworks.FAE_INVENTORY_RELAY_ITEM.get().getDefaultInstance(),
                    () -> Ghostworks.RESONANCE_CARD.get().getDefaultInstance()),
                    List.of(
                            "SETUP",
                            "Capture a Mossbun, Emberkit, Glimmerfin, Moonpuff, Pebblepup, or Dewdrake by using a Cursed Jar upon it.",
                            "",
                            "1. Place the Fae Core and install one Bound Fae inside it.",
                            "2. Use a blank Resonance Card on the powered Core to attune the Card.",
                            "3. Use the attuned Card on a Relay within 6 blocks of that Core.",
                            "Relays borrow the Core's Fae power. They do not require a second Bound Fae.",
                            "",
                            "RELAY CONNECTIONS",
                            "A Core accepts up to 4 Relays. Each Relay exposes no more than 2 adjacent inventories, for up to 8 connected storage inventories.",
                            "A bronze-and-crystal conduit extends from the Relay toward each adjacent usable storage block.",
                            "For a double chest, the half touching the Relay is used first, followed by the other half.",
                            "",
                            "NETWORK CRAFTING",
                            "Open the Core to browse a live six-row view of every connected inventory. Search by item name or registry ID, then scroll with the mouse wheel or drag the scrollbar.",
                            "Search filters real storage slots only. It never sorts inventories or expands large stored counts into thousands of entries, keeping high-capacity storage mods safe.",
                            "The integrated 3x3 crafting table can use materials from the entire network. JEI's Move Items button can find ingredients even when they are in off-screen rows.",
                            "Items remain inside their original storage blocks; the Core does not copy, duplicate, sort, or automate them.",
                            "",
                            "TROUBLESHOOTING",
                            "If a Relay does not answer, confirm that its Resonance Card matches the Core, it is within 6 blocks, the Core still contains its Bound Fae, and the Core has a free Relay connection.",
                            "An empty Cursed Jar can reclaim the Bound Fae installed in a Core or Relay."
                    )),
            new Page("Incinerator", visuals(() -> Ghostworks.CURSED_INCINERATOR_CASING_ITEM.get().getDefaultInstance(), () -> Ghostworks.CURSED_INCINERATOR_ITEM_PORT_ITEM.get().getDefaultInstance(), () -> Ghostworks.CURSED_INCINERATOR_LAVA_PORT_ITEM.get().getDefaultInstance(), () -> Ghostworks.CURSED_INCINERATOR_OUTPUT_ITEM.get().getDefaultInstance(), Items.LAVA_BUCKET::getDefaultInstance),
                    List.of(
                            "A 3x3x4 multiblock with a hollow center.",
                            "",
                            "Required ports:",
                            "- Lava Port: insert lava buckets.",
                            "- Item Port: insert burnable vanilla fuel items.",
                            "- Output Port: stores Cursed Carbon.",
                            "[discovery:4096] - Dust Extractor: optional Vengeful Fae capture port.",
                            "[discovery:4096] - Pixie Dust Chest: place within 2 blocks of the Dust Extractor to collect generated dust automatically.",
                            "",
                            "When complete, the shell locks into a furnace-like multiblock with fire burning inside."
                    )),
            new Page("Fae Vengeance", visuals(() -> Ghostworks.CURSED_FAIRY_SPAWN_EGG.get().getDefaultInstance(), () -> Ghostworks.CURSED_INCINERATOR_DUST_EXTRACTOR_ITEM.get().getDefaultInstance(), () -> Ghostworks.PIXIE_DUST_CHEST_ITEM.get().getDefaultInstance(), () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(), Items.LAVA_BUCKET::getDefaultInstance),
                    List.of(
                            "Mossbun, Emberkit, Glimmerfin, Moonpuff, Pebblepup, and Dewdrake are Fae-touched creatures.",
                            "For thousands of years they pulled evil from the world and condensed it into Pixie Dust.",
                            "",
                            "The first player kill breaks that ancient work. Cursed energy leaks into nearby grass.",
                            "",
                            "After the Fae remember, continued harm may draw their distant answer again.",
                            "The returning light answereth harm with judgment. Old testimony describeth it crossing wounded lands when the little ones cried, bearing an authority the surviving Fae still remember.",
                            "Some testimony calleth it a traveler; other accounts insist that only light, voice, and wrath crossed the wounded roads. None agree whether the distant sender and the figure seen by mortals were wholly the same.",
                            "It is a small flying boss with a glittering boss bar and colorful magic lasers. Old records leave a deliberate blank wherever its words to familiar Fae should be.",
                            "",
                            "If you lure Vengeful Fae within 2 blocks of a formed Cursed Incinerator, the machine pulls it upward into the top-center hollow slot.",
                            "Once it reaches that top hollow spot, the machine installs a Dust Extractor there.",
                            "The extractor's plans claim it can anchor whatever light the encounter leaveth behind. A margin theorizes that the fragment would remain joined to something beyond the old roads.",
                            "If that theory holdeth, the machine could draw fresh light through the unseen connection and condense it into Pixie Dust without end. The plans do not say what might feel the other end.",
                            "Place a Pixie Dust Chest within 2 blocks of the extractor to receive the dust automatically.",
                            "Right-click the Dust Extractor to collect any stored backup dust."
                    )),
            new Page("Fresh Ink: Crowned Voice", visuals(() -> Ghostworks.CURSED_FAIRY_SPAWN_EGG.get().getDefaultInstance(), () -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance()),
                    List.of(
                            "Fresh ink spread across a formerly blank margin the moment the apparition saw Luma.",
                            "",
                            "It called Luma trusted pet and dearest friend. As the battle worsened, command became confusion: why would Luma not return?",
                            "The final sentence promiseth an answer only when the distant speaker returneth. The Guide offereth no answer in her place."
                    )),
            new Page("Fresh Ink: Fallen Light", visuals(() -> Ghostworks.FAE_BLOOM_WAND.get().getDefaultInstance(), Items.TOTEM_OF_UNDYING::getDefaultInstance,
                    () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(), () -> Ghostworks.TORN_FAE_PAGE_VII.get().getDefaultInstance()),
                    List.of(
                            "This page appeared after the apparition broke. Flecks of pink-gold light are pressed into the fresh ink.",
                            "",
                            "A projection is not mere illusion. Cast strongly enough, its light carrieth memory, will, and mana. When the form is shattered, parts of that light cool into temporary matter rather than returning to their source.",
                            "The Bloom Wand, Pixie Dust, restored leaf, and any answering totem are condensed fragments shaped by the apparition's last intent and by the mortal soul that broke its pattern.",
                            "",
                            "Thus the distant speaker remaineth alive while real relics remain in mortal hands. Whether she feeleth each missing fragment is not written."
                    )),
            new Page("Fresh Ink: Two Witnesses", visuals(() -> Ghostworks.CURSED_KING_SPAWN_EGG.get().getDefaultInstance(), () -> Ghostworks.CURSED_FAIRY_SPAWN_EGG.get().getDefaultInstance(), () -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance()),
                    List.of(
                            "Only after both encounters did this narrow page appear between them. The ink matchest neither earlier entry, though all three are still wet.",
                            "",
                            "The old general remembered service. The crowned voice remembered friendship. Neither needed to be told Luma's name.",
                            "A line joineth the two testimonies, passeth beneath Luma's name, and endeth in a blot where an answer might have been."
                    )),
            new Page("Pixie Dust", visuals(() -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(), () -> Ghostworks.PIXIE_BAG.get().getDefaultInstance(), () -> Ghostworks.PIXIE_DUST_CHEST_ITEM.get().getDefaultInstance(), () -> Ghostworks.PIXIE_GROWTH_MEAL.get().getDefaultInstance(), () -> Ghostworks.AREA_CHARM_ITEM.get().getDefaultInstance()),
                    List.of(
                            "Pixie Dust is a magical fuel, crafting ingredient, and placeable light.",
                            "",
                            "Sources:",
                            "- Mossbun, Emberkit, Glimmerfin, Moonpuff, Pebblepup, and Dewdrake.",
                            "[discovery:4096] - Vengeful Fae drops.",
                            "[discovery:4096] - Dust Extractor generation after Vengeful Fae is captured.",
                            "",
                            "Storage and use:",
                            "- Pixie Bag stores 18 stacks of Pixie Dust only.",
                            "- Pixie Dust Chest stores Pixie Dust and receives dust from nearby extractors.",
                            "- Pixie Growth Meal is crafted from bone meal and Pixie Dust.",
                            "- Area Charm and Shield of Divinity consume Pixie Dust."
                    )),
            new Page("Carbon", visuals(Items.COAL::getDefaultInstance, Items.CHARCOAL::getDefaultInstance, Items.BLAZE_ROD::getDefaultInstance, Items.COAL_BLOCK::getDefaultInstance, () -> Ghostworks.CURSED_CARBON.get().getDefaultInstance()),
                    List.of(
                            "The Incinerator converts burn time into Cursed Carbon. The early Cursed Trap offers a slower route before the full machine is built.",
                            "",
                            "1600 burn value = 1 Cursed Carbon.",
                            "Examples:",
                            "- Coal or charcoal: 1 carbon.",
                            "- Blaze rod: 1.5 carbon progress.",
                            "- Coal block: 10 carbon.",
                            "",
                            "Lava heat is consumed at the same rate."
                    )),
            new Page("Cursed Trap", visuals(
                    () -> Ghostworks.CURSED_TRAP_ITEM.get().getDefaultInstance(),
                    () -> Ghostworks.CURSED_TRAP_EXTENDER_ITEM.get().getDefaultInstance(),
                    () -> Ghostworks.MONSTER_BAIT.get().getDefaultInstance(),
                    () -> Ghostworks.CURSED_CARBON.get().getDefaultInstance(),
                    Items.IRON_BARS::getDefaultInstance,
                    Items.COPPER_INGOT::getDefaultInstance),
                    List.of(
                            "The Cursed Trap is an early, deliberately slow way to gather Cursed Carbon before constructing an Incinerator.",
                            "",
                            "Place the Cursed Trap at the center and surround it with eight Trap Extenders to create a 3 x 3 burning surface. Load Monster Bait into the upper nine-slot Bait row. It lures cursed creatures from 12 blocks away and handles no more than three at once.",
                            "",
                            "The trap consumes one Monster Bait when a creature is first seared. Each creature can grant progress only once for its entire lifetime. After 4 to 8 different cursed mobs, one Cursed Carbon is placed into the lower nine-slot Output row, or safely ejected when that row is full.",
                            "",
                            "Mobs are seared when their bodies touch the controller or any of its eight surrounding extenders. A loose extender has no power, and right-clicking a connected extender opens the center trap.",
                            "",
                            "Every pulse records 12.5% of the victim's maximum health as soul-fire damage. Healing cannot raise the creature above its accumulated sear limit, and the eighth pulse kills it regardless of armor or regeneration.",
                            "",
                            "Its interface shows the exact extraction percentage, mob count, bait status, and active occupancy. The center glows while creatures are burning.",
                            "",
                            "Creatures fully seared by the trap leave no ordinary loot or experience; Cursed Carbon is the trap's reward. The fire is intentionally slow. Build the Cursed Incinerator when thou needest reliable Carbon at machine speed. Bosses and player-owned cursed spiders cannot be trapped."
                    )),
            new Page("Sawmill", visuals(() -> Ghostworks.CURSED_SAWMILL_ITEM.get().getDefaultInstance(), () -> Ghostworks.CURSED_CARBON.get().getDefaultInstance(), Items.OAK_LOG::getDefaultInstance, Items.OAK_PLANKS::getDefaultInstance),
                    List.of(
                            "The Cursed Sawmill turns logs into planks with a moving mechanical saw. Hoppers and compatible modded item pipes can feed its inputs and remove its output.",
                            DIRECTIONAL_MACHINE_NOTE,
                            "",
                            "Inputs:",
                            "- 1 log.",
                            "- 1 Carbon.",
                            "",
                            "Output: 6 matching planks.",
                            "It accepts vanilla logs and compatible logs added by other mods. The saw only moves while a valid job is processing."
                    )),
            new Page("Grinder", visuals(() -> Ghostworks.CURSED_GRINDER_ITEM.get().getDefaultInstance(), () -> Ghostworks.CURSED_CARBON.get().getDefaultInstance(), Items.IRON_ORE::getDefaultInstance, () -> Ghostworks.RAW_IRON_DUST.get().getDefaultInstance(), () -> Ghostworks.RAW_COPPER_DUST.get().getDefaultInstance(), () -> Ghostworks.RAW_GOLD_DUST.get().getDefaultInstance()),
                    List.of(
                            "The Cursed Grinder crushes ores between animated metal grinding wheels. Hoppers and compatible modded item pipes can feed its inputs and remove its output.",
                            DIRECTIONAL_MACHINE_NOTE,
                            "",
                            "Ore blocks use genuine Fortune III loot rolls, including compatible modded ores.",
                            "",
                            "Raw Iron, Raw Copper, or Raw Gold can be ground into 2 matching Raw Dust.",
                            "Every operation consumes 1 Carbon."
                    )),
            new Page("Furnace", visuals(() -> Ghostworks.CURSED_FURNACE_ITEM.get().getDefaultInstance(), () -> Ghostworks.RAW_IRON_DUST.get().getDefaultInstance(), Items.IRON_INGOT::getDefaultInstance, () -> Ghostworks.RAW_COPPER_DUST.get().getDefaultInstance(), Items.COPPER_INGOT::getDefaultInstance, () -> Ghostworks.RAW_GOLD_DUST.get().getDefaultInstance(), Items.GOLD_INGOT::getDefaultInstance),
                    List.of(
                            "The Cursed Furnace performs every normal furnace smelting recipe using Cursed Carbon. Hoppers and compatible modded item pipes can feed Carbon and smeltables, then remove the output.",
                            DIRECTIONAL_MACHINE_NOTE,
                            "",
                            "Raw Iron Dust becomes an Iron Ingot.",
                            "Raw Copper Dust becomes a Copper Ingot.",
                            "Raw Gold Dust becomes a Gold Ingot.",
                            "",
                            "It also smelts ores, food, sand, stone, and compatible modded or datapack recipe inputs.",
                            "The fuel slot accepts Cursed Carbon rather than ordinary furnace fuels. Each operation consumes 1 input and 1 Carbon."
                    )),
            new Page("Press", visuals(() -> Ghostworks.CURSED_DIAMOND_PRESS_ITEM.get().getDefaultInstance(), () -> Ghostworks.CURSED_CARBON.get().getDefaultInstance(), Items.TNT::getDefaultInstance, Items.FLINT::getDefaultInstance, () -> Ghostworks.CURSED_DIAMOND.get().getDefaultInstance()),
                    List.of(
                            "The Cursed Diamond Press creates Cursed Diamonds.",
                            DIRECTIONAL_MACHINE_NOTE,
                            "",
                            "Inputs:",
                            "- 16 Cursed Carbon.",
                            "- 1 TNT.",
                            "- 1 Flint.",
                            "",
                            "Engage the Press from its control interface, or pulse it with redstone for automation. The live soul-pressure chamber shows the piston strike cycle before the Cursed Diamond reaches Output."
                    )),
            new Page("Evaporator", visuals(() -> Ghostworks.CURSED_EVAPORATOR_ITEM.get().getDefaultInstance(), Items.WATER_BUCKET::getDefaultInstance, () -> Ghostworks.CURSED_DIAMOND.get().getDefaultInstance(), Items.DIAMOND::getDefaultInstance),
                    List.of(
                            "The Cursed Evaporator purifies Cursed Diamonds back into vanilla diamonds.",
                            DIRECTIONAL_MACHINE_NOTE,
                            "",
                            "Inputs:",
                            "- 1 Water Bucket.",
                            "- Cursed Diamond.",
                            "",
                            "Output: vanilla Diamond."
                    )),
            new Page("Extractor", visuals(() -> Ghostworks.ELEMENT_EXTRACTOR_ITEM.get().getDefaultInstance(), () -> Ghostworks.CURSED_DUST.get().getDefaultInstance(), () -> Ghostworks.ENCHANTED_FARMLAND_ITEM.get().getDefaultInstance(), () -> Ghostworks.OAK_LOG_SEED.get().getDefaultInstance(), () -> Ghostworks.PIXIE_GROWTH_MEAL.get().getDefaultInstance()),
                    List.of(
                            "Element Extractor harvests nearby mature bonsai crops into its internal storage.",
                            DIRECTIONAL_MACHINE_NOTE,
                            "",
                            "Craft it with iron ingots, hopper, diamond, Pixie Dust, and Cursed Dust.",
                            "Each Pixie Dust supplies 64 charges. Every extraction consumes 1 charge and 1 Cursed Dust.",
                            "",
                            "Cursed Dust can drop from hostile mobs.",
                            "",
                            "Cursed Dust also crafts:",
                            "- Dirt + Cursed Dust makes Enchanted Farmland.",
                            "- Pixie Dust + Cursed Dust + a log seed can create the matching log."
                    )),
            new Page("Bonsai", visuals(() -> Ghostworks.ENCHANTED_FARMLAND_ITEM.get().getDefaultInstance(), () -> Ghostworks.OAK_LOG_SEED.get().getDefaultInstance(), () -> Ghostworks.SPRUCE_LOG_SEED.get().getDefaultInstance(), () -> Ghostworks.MANGROVE_LOG_SEED.get().getDefaultInstance(), () -> Ghostworks.CHERRY_LOG_SEED.get().getDefaultInstance()),
                    List.of(
                            "Log seeds grow on Enchanted Farmland as small bonsai crops.",
                            "",
                            "Seed types:",
                            "- Oak, Spruce, Birch, Jungle, Acacia, Dark Oak, Mangrove, and Cherry.",
                            "",
                            "Harvest mature bonsai crops to collect logs and restart the growth cycle.",
                            "Pixie Growth Meal can speed growth.",
                            "Log seed crafting uses the seed, Pixie Dust, and Cursed Dust around it to create the matching log."
                    )),
            new Page("Forge", visuals(() -> Ghostworks.CURSED_FORGE_ITEM.get().getDefaultInstance(), () -> Ghostworks.CURSED_PICKAXE.get().getDefaultInstance(), () -> Ghostworks.GOLDEN_CLOTH.get().getDefaultInstance(), () -> Ghostworks.HOLY_SMITHING_TEMPLATE.get().getDefaultInstance(), () -> Ghostworks.HOLY_PICKAXE.get().getDefaultInstance()),
                    List.of(
                            "The Cursed Forge opens a 3x3 crafting grid.",
                            DIRECTIONAL_MACHINE_NOTE,
                            "",
                            "Use it as the themed station for Cursed gear recipes.",
                            "Cursed tools are diamond-level. The forge records omit how they behave in a living hand.",
                            "Holy upgrades use Golden Cloth and the Holy Smithing Template.",
                            "",
                            "See Forge I-III for every forge pattern, including Starlight Pixie gear and Shield of Divinity."
                    )),
            new Page("Forge I", visuals(() -> Ghostworks.CURSED_DIAMOND.get().getDefaultInstance(), Items.STICK::getDefaultInstance, () -> Ghostworks.CURSED_SWORD.get().getDefaultInstance(), () -> Ghostworks.CURSED_PICKAXE.get().getDefaultInstance(), () -> Ghostworks.CURSED_CHESTPLATE.get().getDefaultInstance()),
                    List.of("Cursed Forge gear uses Cursed Diamonds and sticks in shaped patterns.", "Scroll the cards below to see the exact 3x3 layouts."),
                    forgeRecipes(0, 9)),
            new Page("Forge II", visuals(() -> Ghostworks.HOLY_SMITHING_TEMPLATE.get().getDefaultInstance(), () -> Ghostworks.GOLDEN_CLOTH.get().getDefaultInstance(), () -> Ghostworks.HOLY_SWORD.get().getDefaultInstance(), () -> Ghostworks.HOLY_HELMET.get().getDefaultInstance(), () -> Ghostworks.HOLY_BOOTS.get().getDefaultInstance()),
                    List.of("Holy upgrades use the template, the matching cursed item, and Golden Cloth.", "Each card shows the exact base item for that upgrade."),
                    forgeRecipes(9, 18)),
            new Page("Forge III", visuals(() -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(), () -> Ghostworks.BROKEN_HOLY_ARMOR_PIECE.get().getDefaultInstance(), () -> Ghostworks.INFUSED_BROKEN_METAL.get().getDefaultInstance(), () -> Ghostworks.BROKEN_DEMON_SLAYER_SWORD.get().getDefaultInstance(), () -> Ghostworks.STARLIGHT_PIXIE_CHESTPLATE.get().getDefaultInstance()),
                    List.of("Starlight recipes use Pixie Dust, broken boss drops, and Infused Broken Metal.", "This page also includes the Shield of Divinity forge pattern."),
                    forgeRecipes(18, 24)),
            new Page("Shields", visuals(() -> Ghostworks.CURSED_SHIELD.get().getDefaultInstance(), () -> Ghostworks.SHIELD_OF_DIVINITY.get().getDefaultInstance(), () -> Ghostworks.AREA_CHARM_ITEM.get().getDefaultInstance(), () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(), () -> Ghostworks.HOLY_SWORD.get().getDefaultInstance()),
                    List.of(
                            "Cursed Shield is crafted from a vanilla shield and Cursed Diamonds.",
                            "",
                            "Shield of Divinity requires four Infused Broken Metal, the Broken Demon Slayer Sword, Area Charm, Holy Sword, Pixie Dust, and Cursed Shield.",
                            "Keep it in the offhand. It consumes Pixie Dust from inventory or Pixie Bag to absorb damage.",
                            "When dust runs out, it grants a short final grace period, then sleeps.",
                            "Hold right-click with Pixie Dust for 5 seconds to wake it again."
                    )),
            new Page("Quarry", visuals(() -> Ghostworks.CURSED_QUARRY_ITEM.get().getDefaultInstance(), () -> Ghostworks.CURSED_PICKAXE.get().getDefaultInstance(), Items.ROTTEN_FLESH::getDefaultInstance, () -> Ghostworks.CURSED_CARBON.get().getDefaultInstance(), () -> Ghostworks.SPEED_CARD.get().getDefaultInstance()),
                    List.of(
                            "The Cursed Quarry mines a 3x3 shaft downward to bedrock.",
                            DIRECTIONAL_MACHINE_NOTE,
                            "",
                            "Needs:",
                            "- Cursed Pickaxe.",
                            "- Rotten Flesh.",
                            "- Cursed Carbon.",
                            "- Speed Cards.",
                            "",
                            "Pickaxe durability is not used. Costs scale from 8 flesh/block at low speed to 32 at max speed."
                    )),
            new Page("Pedestal", visuals(() -> Ghostworks.CURSED_PEDESTAL_ITEM.get().getDefaultInstance(), () -> Ghostworks.CURSED_SWORD.get().getDefaultInstance(),
                    () -> Ghostworks.HOLY_SWORD.get().getDefaultInstance(), () -> Ghostworks.SANDAI_KITETSU.get().getDefaultInstance()),
                    List.of(
                            "The Cursed Pedestal feedeth swords with nearby creatures slain by a player's hand.",
                            "It refineth leaked evil not into dust, but into hunger, violence, and will.",
                            "",
                            "Cursed Sword: gains damage up to +7.",
                            "Holy Sword: after 1,000 kills, its sanctified shell cracketh and Sandai Kitetsu awakeneth.",
                            "Leave Sandai upon the pedestal until it hath consumed 1,500 total kills. What answereth that hunger is not written until witnessed.",
                            "It whispereth often as its hunger grows. At first it beggeth; then it demandeth; at last, it seeketh dominion over its bearer.",
                            "",
                            "Sandai is a cursed katana of terrible strength. Its temperament changeth with the condition of its bearer."
                    )),
            new Page("Demon Boss", visuals(() -> Ghostworks.SANDAI_KITETSU.get().getDefaultInstance(), () -> Ghostworks.BROKEN_DEMON_SLAYER_SWORD.get().getDefaultInstance(), () -> Ghostworks.BROKEN_HOLY_ARMOR_PIECE.get().getDefaultInstance(), () -> Ghostworks.VOID_ORB.get().getDefaultInstance()),
                    List.of(
                            "The Demon Slayer is born when awakened Sandai Kitetsu hath fed its fill upon the Cursed Pedestal.",
                            "Where the Vengeful Fae embody ancient grief sharpened into wrath, this creature is weaponized cursed energy given flesh and purpose.",
                            "",
                            "It devoureth the sword, becometh briefly invulnerable as each new phase begins, and claimeth more blades as its strength faileth.",
                            "At 75% health, it draweth a second sword and casteth sweeping slashes.",
                            "At 30% health, it taketh a third blade between its teeth and assaileth thee with a spinning flight.",
                            "",
                            "Drops:",
                            "- Broken Demon Slayer Sword.",
                            "- Broken Holy Armor Pieces."
                    )),
            new Page("Guardian Relics", visuals(() -> Ghostworks.FAE_BLOOM_WAND.get().getDefaultInstance(), () -> Ghostworks.SUNPETAL_CORE.get().getDefaultInstance(), () -> Ghostworks.SENTINEL_SWORD.get().getDefaultInstance(), () -> Ghostworks.COLOSSAL_ROOT_HAMMER.get().getDefaultInstance(), () -> Ghostworks.MOON_EATER_FANG.get().getDefaultInstance(), () -> Ghostworks.BROKEN_DEMON_SLAYER_SWORD.get().getDefaultInstance()),
                    List.of(
                            "The weapons left by great guardians are not ordinary spoils. Each retaineth a measure of the oath, memory, or mana that shaped its former bearer.",
                            "",
                            "Old Fae law claimeth that a spirit cannot directly tear heart-mana from a greater Fae. A mortal hand may break the guardian's covenant, but victory marketh the mortal in return: part of the released mana settleth upon the victor's soul.",
                            "",
                            "This is why the Bloom Wand, Sunpetal Core, Sentinel Sword, Root Hammer, Moon-Eater Staff, and other boss-born relics answer to the player. The relic recognizeth the same mana already carried by the hand that claimeth it.",
                            "",
                            "One damaged margin offereth a warning: a bearer who gathereth many such marks may become more valuable than every relic carried separately. The sentence naming whom this might serve was removed."
                    )),
            new Page("Holy Gear", visuals(() -> Ghostworks.HOLY_SMITHING_TEMPLATE.get().getDefaultInstance(), () -> Ghostworks.GOLDEN_CLOTH.get().getDefaultInstance(), () -> Ghostworks.HOLY_HELMET.get().getDefaultInstance(), () -> Ghostworks.HOLY_CHESTPLATE.get().getDefaultInstance(), () -> Ghostworks.HOLY_SWORD.get().getDefaultInstance()),
                    List.of(
                            "Holy gear is the cleansed late-game path.",
                            "",
                            "Holy tools are netherite-level. Tools grant Haste II in main hand.",
                            "Holy Sword grants Regeneration in main hand.",
                            "Full Holy armor is double netherite protection and clears negative effects."
                    )),
            new Page("Starlight", visuals(() -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(), () -> Ghostworks.INFUSED_BROKEN_METAL.get().getDefaultInstance(), () -> Ghostworks.BROKEN_DEMON_SLAYER_SWORD.get().getDefaultInstance(), () -> Ghostworks.STARLIGHT_PIXIE_HELMET.get().getDefaultInstance(), () -> Ghostworks.STARLIGHT_PIXIE_CHESTPLATE.get().getDefaultInstance()),
                    List.of(
                            "[discovery:4096] Pixie Dust drops from Fae Fauna and Vengeful Fae.",
                            "Place Pixie Dust as a tiny glowing jar light.",
                            "Starlight Pixie gear is the balance path: cursed boss fragments repaired with Fae light.",
                            "",
                            "Cursed Forge chain:",
                            "1. Pixie Dust + Broken Holy Armor Piece + Pixie Dust makes Infused Broken Metal.",
                            "2. Infused Broken Metal plus a Broken Demon Slayer Sword makes Starlight Pixie armor.",
                            "",
                            "Full Starlight Pixie armor has Holy armor protection, clears negative effects, and allows flight."
                    )),
            new Page("Area Charm", visuals(() -> Ghostworks.AREA_CHARM_ITEM.get().getDefaultInstance(), () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(), Items.POPPY::getDefaultInstance, Items.AMETHYST_SHARD::getDefaultInstance, Items.GLOWSTONE_DUST::getDefaultInstance),
                    List.of(
                            "Area Charm is a flower-like Pixie Dust sink for protecting builds.",
                            "",
                            "It prevents natural hostile mob spawns within 16 blocks horizontally and 8 blocks vertically.",
                            "Right-click it to add up to 9 stacks of Pixie Dust. It only protects while dust is loaded.",
                            "One dust is spent slowly while the charm blocks natural spawns.",
                            "Spawner mobs, spawn eggs, bosses, and scripted mod summons are still allowed.",
                            "",
                            "Craft it with Pixie Dust, flowers, glowstone dust, and an amethyst shard."
                    )),
            new Page("Corruption", visuals(() -> Ghostworks.CURSED_GRASS_ITEM.get().getDefaultInstance(), () -> Ghostworks.CURSED_DIRT_ITEM.get().getDefaultInstance(), () -> Ghostworks.DARK_GRASS_ITEM.get().getDefaultInstance(), () -> Ghostworks.TALL_DARK_GRASS_ITEM.get().getDefaultInstance(), () -> Ghostworks.FAE_BLOOM_WAND.get().getDefaultInstance()),
                    List.of(
                            "When the Fae seal cracks, evil leaks into nearby grass and creates Cursed Grass.",
                            "",
                            "Bone meal on Cursed Grass can grow Dark Grass, Tall Dark Grass, Venomshade Flower, or Snapthorn Flower.",
                            "Venomshade and Snapthorn are not as passive as ordinary flowers.",
                            "",
                            "[discovery:4096] Fae Bloom Wand drops after defeating Vengeful Fae.",
                            "Use Pixie Dust with the wand to cleanse a wide area of Cursed Dirt and Cursed Grass back into normal terrain.",
                            "",
                            "Water ritual:",
                            "Drop a cursed spider head into water, then right-click the water with the Fae Bloom Wand.",
                            "The ritual consumes 1 Pixie Dust and 1 head, then returns bones, bone meal, and a themed material.",
                            "- Cinder Head: blaze rods.",
                            "- Rotmaw Head: end stone.",
                            "- Vesper Head: lapis lazuli.",
                            "- Nocthar Head: moss blocks.",
                            "- Maw Head: gold ingots.",
                            "- Gravebow Head: ender pearls."
                    )),
            new Page("Flora", visuals(() -> Ghostworks.VENOMSHADE_FLOWER_ITEM.get().getDefaultInstance(), () -> Ghostworks.SNAPTHORN_FLOWER_ITEM.get().getDefaultInstance()),
                    List.of(
                            "Venomshade Flower and Snapthorn Flower grow from bone meal used on Cursed Grass.",
                            "",
                            "[discovery:16384] Everbloom Flower is a rare surface flower. Breaking it awakens the Everbloom Matriarch.",
                            "[discovery:16384] The Matriarch is an ancient Fae-root guardian, closer to repair than revenge.",
                            "[discovery:16384] Everbloom Matriarch drops Living Leaves, Sunpetal Core, Pixie Dust, and bonus treasure.",
                            "Living Leaves craft leaf tools and armor.",
                            "Sunpetal Cores craft auto-smelting Sunpetal tools."
                    )),
            new Page("Everbloom", visuals(() -> Ghostworks.EVERBLOOM_MATRIARCH_SPAWN_EGG.get().getDefaultInstance(), () -> Ghostworks.EVERBLOOM_FLOWER_ITEM.get().getDefaultInstance(), () -> Ghostworks.LIVING_LEAF.get().getDefaultInstance(), () -> Ghostworks.SUNPETAL_CORE.get().getDefaultInstance(), () -> Ghostworks.BLOOD_ORB.get().getDefaultInstance()),
                    List.of(
                            "Everbloom Flower appears rarely on the surface.",
                            "",
                            "Breaking the flower summons Everbloom Matriarch.",
                            "It protects the old growth that helped hold cursed energy beneath the world.",
                            "Stage one fires damaging petals.",
                            "Stage two summons biting leaves that dry out after a short life.",
                            "Stage three charges once with photosynthesis.",
                            "After charging, daytime attacks use sun beams; night attacks use legs and slashing leaves.",
                            "",
                            "Drops include Living Leaves, Sunpetal Core, Pixie Dust, diamonds, netherite rewards, and Blood Orbs."
                    )),
            new Page("Leaf Gear", visuals(() -> Ghostworks.LIVING_LEAF.get().getDefaultInstance(), () -> Ghostworks.LEAF_SWORD.get().getDefaultInstance(), () -> Ghostworks.LEAF_PICKAXE.get().getDefaultInstance(), () -> Ghostworks.LEAF_HELMET.get().getDefaultInstance(), () -> Ghostworks.LEAF_CHESTPLATE.get().getDefaultInstance()),
                    List.of(
                            "Leaf tools and armor are crafted from Living Leaves.",
                            "",
                            "Tool set: sword, pickaxe, axe, shovel, and hoe.",
                            "Armor set: helmet, chestplate, leggings, and boots.",
                            "Patterns follow vanilla tool and armor shapes, using Living Leaves in place of the main material."
                    )),
            new Page("Sunpetal", visuals(() -> Ghostworks.SUNPETAL_CORE.get().getDefaultInstance(), () -> Ghostworks.LIVING_LEAF.get().getDefaultInstance(), () -> Ghostworks.SUNPETAL_SWORD.get().getDefaultInstance(), () -> Ghostworks.SUNPETAL_PICKAXE.get().getDefaultInstance(), () -> Ghostworks.SUNPETAL_AXE.get().getDefaultInstance()),
                    List.of(
                            "Sunpetal tools use Sunpetal Cores as heads and Living Leaves as handles.",
                            "",
                            "Tool set: sword, pickaxe, axe, shovel, and hoe.",
                            "All Sunpetal tools auto-smelt related drops.",
                            "- Sword cooks raw meat drops.",
                            "- Pickaxe smelts ores and stone-like drops.",
                            "- Axe turns logs into charcoal.",
                            "- Shovel turns sand into glass and clay into bricks.",
                            "- Hoe smelts harvest drops such as cactus, kelp, and chorus fruit."
                    )),
            new Page("Fae Fauna", visuals(() -> Ghostworks.MOSSBUN_SPAWN_EGG.get().getDefaultInstance(), () -> Ghostworks.EMBERKIT_SPAWN_EGG.get().getDefaultInstance(), () -> Ghostworks.GLIMMERFIN_SPAWN_EGG.get().getDefaultInstance(), () -> Ghostworks.MOONPUFF_SPAWN_EGG.get().getDefaultInstance(), () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance()),
                    List.of(
                            "Mossbun, Emberkit, Glimmerfin, Moonpuff, Pebblepup, and Dewdrake can appear during the day in the Overworld.",
                            "",
                            "They drop Pixie Dust when killed.",
                            "Pixie Dust is evil drawn out of the world and made harmless by Fae bodies.",
                            "[discovery:4096] The first player kill opens the leak. Later kills can rarely summon Vengeful Fae."
                    )),
            new Page("Obtaining", visuals(() -> Ghostworks.CINDERFANG_SKITTER_FANG.get().getDefaultInstance(), () -> Ghostworks.CINDERFANG_SKITTER_HEAD.get().getDefaultInstance(), () -> Ghostworks.ARACHNID_SIGIL.get().getDefaultInstance()),
                    List.of(
                            "Everything in the survival progression has a source.",
                            "",
                            "Cursed Carbon comes from the Incinerator. Cursed Diamonds come from the Press.",
                            "Spider materials drop from cursed spiders. Their heads break loose when damaged or killed.",
                            "Arachnid Sigil is crafted from all six spider materials.",
                            "[discovery:32768] Blood Orbs are craftable and also appear in ascended Voidstalker rewards.",
                            "[discovery:4096] Pixie Dust drops from Fae Fauna and Vengeful Fae.",
                            "[discovery:4096] A Vengeful Fae projection trapped in an Incinerator Dust Extractor keeps a living tether to its distant source; the machine siphons that connection into Pixie Dust while the source itself remains free.",
                            "Pixie Dust Chests store only Pixie Dust and receive dust from nearby extractors.",
                            "Area Charm is crafted from Pixie Dust to stop natural hostile spawns near a base.",
                            "[discovery:4096] Fae Bloom Wand drops from Vengeful Fae.",
                            "[discovery:16384] Living Leaves and Sunpetal Core drop from Everbloom Matriarch.",
                            "[discovery:8192] Broken Demon Slayer materials come from The Demon Slayer Boss.",
                            "[discovery:32768] Cursed Incubator drops from ascended Voidstalkers."
                    )),
            new Page("Cursed Mobs", visuals(() -> Ghostworks.CINDERFANG_SKITTER_HEAD.get().getDefaultInstance(), () -> Ghostworks.EBON_ROTMAW_HEAD.get().getDefaultInstance(), () -> Ghostworks.VESPER_BLIGHTFANG_HEAD.get().getDefaultInstance(), () -> Ghostworks.NOCTHAR_WEBREAVER_HEAD.get().getDefaultInstance(), () -> Ghostworks.MAW_OF_NETHERVINE_HEAD.get().getDefaultInstance(), () -> Ghostworks.GRAVEBOW_SKITTERFIEND_HEAD.get().getDefaultInstance()),
                    List.of(
                            "Six cursed spiders are split by dimension.",
                            "They are predators of leaked cursed energy, each adapted to a different realm.",
                            "",
                            "Overworld night: Vesper Blightfang and Nocthar Webreaver.",
                            "Nether: Cinderfang Skitter and Maw of Nethervine.",
                            "End: Ebon Rotmaw and Gravebow Skitterfiend.",
                            "Each type drops its own material and can drop its head.",
                            "Elite spiders are larger, tougher, and guaranteed to drop an Arachnid Sigil when killed by a player.",
                            "Heads combine with spider materials and iron gear to make themed weapons."
                    )),
            new Page("Spider Gear", visuals(() -> Ghostworks.CINDERFANG_ARROW.get().getDefaultInstance(), () -> Ghostworks.EBON_ROTMAW_ARROW.get().getDefaultInstance(), () -> Ghostworks.ROTFANG_BOW.get().getDefaultInstance(), () -> Ghostworks.NETHERBLIGHT_BOW.get().getDefaultInstance(), () -> Ghostworks.VOIDREAVER_BOW.get().getDefaultInstance()),
                    List.of(
                            "Cursed spider materials craft special arrows, bows, and iron weapons.",
                            "",
                            "Arrows: Cinderfang, Ebon Rotmaw, Vesper Blightfang, Nethervine, Nocthar Web, and Gravebow.",
                            "Bows: Rotfang Bow, Netherblight Bow, Voidreaver Bow, and Gravebow Iron Bow.",
                            "Iron weapons: Cinderfang Iron Sword, Ebon Rotmaw Iron Axe, Vesper Blightfang Iron Dagger, Nocthar Webreaver Iron Hoe, and Maw of Nethervine Iron Shovel.",
                            "Each recipe combines the matching head or material with a vanilla iron weapon, bow, or arrow base."
                    )),
            new Page("Void Path", visuals(() -> Ghostworks.VOID_ORB.get().getDefaultInstance(), () -> Ghostworks.VOIDREAVER_BOW.get().getDefaultInstance(), () -> Ghostworks.CURSED_INCUBATOR.get().getDefaultInstance(), () -> Ghostworks.VOIDLING_NEST.get().getDefaultInstance(), () -> Ghostworks.VOIDLING_HATCHLING_SPAWN_EGG.get().getDefaultInstance()),
                    List.of(
                            "The Voidborn are the third power in this history. They are native creatures of the End, owing allegiance to neither the Fae covenants nor the curse that later wounded their territory.",
                            "Voidstalkers are territorial predators, not servants of the First Evil. They investigate Hollow Roads because those wounds cross their hunting grounds.",
                            "",
                            "Void Orbs drop from Voidstalkers.",
                            "An Arachnid Sigil forceth foreign directions into a Voidstalker's mind and driveth it into an unnatural ascension. Defeat an ascended creature for a Cursed Incubator and boss rewards.",
                            "Eight Void Orbs around a Broken Demon Slayer Sword forge The Blade of Greed.",
                            "",
                            "Use the Incubator on the dragon egg to begin incubation. The word Cursed describeth the tool and its coercive magic, not the creature waiting inside the egg.",
                            "The resulting Voidling Hatchling is simply a young Voidborn animal. It bondeth with the player who hatchest it, learneth from ordinary care, and may rest safely in a Voidling Nest.",
                            "It is no chosen messenger, no fragment of any Fae, and no agent of the First Evil. When it later faceth overwhelming danger, any courage it showeth belongeth to the pet itself."
                    )),
            new Page("Greed", visuals(() -> Ghostworks.BROKEN_DEMON_SLAYER_SWORD.get().getDefaultInstance(), () -> Ghostworks.VOID_ORB.get().getDefaultInstance(), () -> Ghostworks.BLADE_OF_GREED.get().getDefaultInstance(), Items.ROTTEN_FLESH::getDefaultInstance, Items.BLAZE_POWDER::getDefaultInstance),
                    List.of(
                            "The Blade of Greed is forged by surrounding a Broken Demon Slayer Sword with Void Orbs.",
                            "It is cursed hunger refined to its sharpest point, powerful but never stable.",
                            "",
                            "The weapon grows restless in the main hand, and the surviving notes refuse to name what it hungereth for.",
                            "Its strikes deal very high damage plus armor-piercing magic damage.",
                            "",
                            "Mastery triggers below 25% health after its cooldown.",
                            "Mastery creates purple flame around the blade, stuns weak nearby hostile mobs, and greatly increases damage."
                    ))
    );

    private final int restoredPages;
    /**
     * Opens "Oldest Wound"; while false the page still lists but shows as "Sealed Chapter" with
     * placeholder text.
     */
    private final boolean endChapterUnlocked;
    /**
     * Bitmask tested against the numbers in [discovery:m] tags, isSecretPageLocked,
     * isRitualPageLocked and archiveProgress.
     */
    private final int discoveries;
    /**
     * Index into PAGES of the current or last opened article. It stays meaningful outside ARTICLE
     * mode because the home "Continue reading" card and openAdjacentArticle read it.
     */
    private int pageIndex;
    /**
     * Target vertical scroll of the article body in pixels, kept between 0 and getMaxScroll by
     * clampScroll; smoothScrollOffset trails it for drawing.
     */
    private int scrollOffset;
    /**
     * One scroll offset shared by the category list and the search list. It is reset to 0 on every
     * view change and on each typed or erased search character, so a shorter result list never
     * starts scrolled past its end.
     */
    private int navScrollOffset;
    /**
     * Animated copy of scrollOffset that extractRenderState eases toward the target each frame;
     * the body and the scrollbar thumb are drawn from this value.
     */
    private float smoothScrollOffset;
    /**
     * Start time for the 280 ms accent sweep under the article title, reset by setPage on every
     * page change.
     */
    private long pageChangedAt = System.currentTimeMillis();
    /**
     * +1 when the last page change moved to a higher index and -1 when it moved lower; it chooses
     * the sweep direction and the page-turn sound pitch.
     */
    private int turnDirection = 1;
    private ViewMode viewMode = ViewMode.HOME;
    private String selectedCategory = "GUIDE";
    private String searchQuery = "";
    /**
     * Last page opened by any instance. The constructor starts from it so reopening the book
     * resumes there. Because it is static, it is shared by every screen for as long as the class
     * stays loaded.
     */
    private static int rememberedPage;
    /**
     * Bookmarked PAGES indices, static so they outlive one screen. LinkedHashSet keeps them in the
     * order they were saved, which is the order the Bookmarks list shows, and rejects duplicates.
     */
    private static final Set<Integer> BOOKMARKED_PAGES = new LinkedHashSet<>();

    /**
     * Receives the reader's progress as bitmasks from the caller; none of the three values change
     * for the life of the screen.
     */
    public GhostworksGuideScreen(int restoredPages, boolean endChapterUnlocked, int discoveries) {
        super(Component.translatable("item.ghostworks.ghostworks_guide"));
        this.restoredPages = restoredPages;
        this.endChapterUnlocked = endChapterUnlocked;
        this.discoveries = discoveries;
        // Pulls a remembered index back into range, so a value of 99 with 80 pages becomes 79.
        this.pageIndex = Math.clamp(rememberedPage, 0, PAGES.size() - 1);
        // The remembered page may be hidden under this reader's masks, for example an unrestored
        // leaf or a page whose discovery bits are missing. The book then falls back to the first
        // page and forgets the stale index.
        if (!isPageVisibleInLists(pageIndex)) {
            pageIndex = 0;
            rememberedPage = 0;
        }
    }

    /**
     * Returns false so that opening the guide does not pause a single-player game.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Runs every frame. It draws the book, the optional damage notches and then the view for the
     * current mode, in that order, so later layers paint over earlier ones.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Same centring formula as the input handlers, so the positions drawn here match the
        // positions they test.
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        // Eases the drawn offset 28% of the remaining gap per frame. A jump from 0 to 33 draws at
        // 9.24, then about 15.9, and so on, shrinking toward the target.
        smoothScrollOffset += (scrollOffset - smoothScrollOffset) * 0.28F;
        // Snaps the last fraction of a pixel so the easing settles exactly on the target rather
        // than approaching it forever.
        if (Math.abs(scrollOffset - smoothScrollOffset) < 0.2F) smoothScrollOffset = scrollOffset;
        drawOldBook(graphics, left, top);
        // Damage notches are drawn only for article views of damaged lore pages, and before the
        // page content so text lands above them.
        if (viewMode == ViewMode.ARTICLE && isDamagedLorePage(PAGES.get(pageIndex))) drawPageDamage(graphics, left, top);
        switch (viewMode) {
            case HOME -> drawHome(graphics, left, top, mouseX, mouseY);
            case CATEGORY -> drawCategory(graphics, left, top, mouseX, mouseY);
            case SEARCH -> drawSearch(graphics, left, top, mouseX, mouseY);
            case ARTICLE -> {
                drawArticleHeader(graphics, left, top, mouseX, mouseY);
                drawPage(graphics, left, top, mouseX, mouseY);
                drawFooter(graphics, left, top, mouseX, mouseY);
            }
        }
    }

    /**
     * Picks the click handler for the current mode; if it does not consume the click, the base
     * Screen gets it.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        double mouseX = event.x();
        double mouseY = event.y();
        // Only the left button (0) reaches the book's own hit tests; other buttons go straight to
        // the base class.
        if (event.button() == 0) {
            return switch (viewMode) {
                case HOME -> clickHome(mouseX, mouseY, left, top) || super.mouseClicked(event, doubleClick);
                case CATEGORY -> clickCategory(mouseX, mouseY, left, top) || super.mouseClicked(event, doubleClick);
                case SEARCH -> clickSearch(mouseX, mouseY, left, top) || super.mouseClicked(event, doubleClick);
                case ARTICLE -> clickArticle(mouseX, mouseY, left, top) || super.mouseClicked(event, doubleClick);
            };
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Inside the book the wheel is always consumed, even on HOME where nothing scrolls. Outside
     * it, the event is left to the base class.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        if (!inside(mouseX, mouseY, left, top, WIDTH, HEIGHT)) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        // Positive scrollY (wheel up) lowers the offset. Only the sign is used, so one notch moves
        // 33 pixels in an article or 54 in a list whatever the wheel's magnitude.
        if (viewMode == ViewMode.ARTICLE) scrollOffset = clampScroll(scrollOffset - (int) Math.signum(scrollY) * LINE * 3);
        else if (viewMode == ViewMode.CATEGORY || viewMode == ViewMode.SEARCH) navScrollOffset = clampListScroll(navScrollOffset - (int) Math.signum(scrollY) * LIST_ROW_HEIGHT * 3);
        return true;
    }

    /**
     * Checks run in a fixed order and each match returns at once. Escape and Backspace are tested
     * before the generic arrow, Home and End keys, so Backspace edits the query instead of
     * reaching the base class.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Escape steps back one level (article to category, list to home). Only on HOME is it
        // passed on to the base class.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE && viewMode != ViewMode.HOME) {
            navigateBack();
            return true;
        }
        // Deletes one character and restarts the result list at the top. On an empty query the key
        // is still consumed.
        if (viewMode == ViewMode.SEARCH && keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) {
            if (!searchQuery.isEmpty()) {
                searchQuery = searchQuery.substring(0, searchQuery.length() - 1);
                navScrollOffset = 0;
            }
            return true;
        }
        // Enter opens the first match, which is the lowest page index; with no matches it does
        // nothing but still consumes the key.
        if (viewMode == ViewMode.SEARCH && keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER) {
            List<Integer> results = searchResults();
            if (!results.isEmpty()) openArticle(results.getFirst());
            return true;
        }
        // Left and Right walk Prev and Next within the current page's category, as the footer
        // buttons do.
        if (viewMode == ViewMode.ARTICLE && keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT) {
            openAdjacentArticle(1);
            return true;
        }
        if (viewMode == ViewMode.ARTICLE && keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT) {
            openAdjacentArticle(-1);
            return true;
        }
        // In list modes this adjusts navScrollOffset. On HOME getMaxListScroll is 0, so the offset
        // stays 0.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN) {
            if (viewMode == ViewMode.ARTICLE) scrollOffset = clampScroll(scrollOffset + LINE * 3);
            else navScrollOffset = clampListScroll(navScrollOffset + LIST_ROW_HEIGHT * 3);
            return true;
        }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_UP) {
            if (viewMode == ViewMode.ARTICLE) scrollOffset = clampScroll(scrollOffset - LINE * 3);
            else navScrollOffset = clampListScroll(navScrollOffset - LIST_ROW_HEIGHT * 3);
            return true;
        }
        // Page Up and Page Down move the article by 90 pixels, clamped like every other scroll.
        if (viewMode == ViewMode.ARTICLE && keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_UP) {
            scrollOffset = clampScroll(scrollOffset - 90);
            return true;
        }
        if (viewMode == ViewMode.ARTICLE && keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_DOWN) {
            scrollOffset = clampScroll(scrollOffset + 90);
            return true;
        }
        // Home always returns to the home view, from any mode.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_HOME) {
            showHome();
            return true;
        }
        // Integer.MAX_VALUE is clamped down to the current maximum, which jumps to the end of the
        // article or list.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_END) {
            if (viewMode == ViewMode.ARTICLE) scrollOffset = clampScroll(Integer.MAX_VALUE); else navScrollOffset = clampListScroll(Integer.MAX_VALUE);
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Typing feeds the search field only in SEARCH mode; elsewhere characters go to the base
     * class.
     */
    @Override
    public boolean charTyped(CharacterEvent event) {
        // The query is capped at 40 characters and accepts only characters the game allows in
        // chat.
        if (viewMode == ViewMode.SEARCH && event.isAllowedChatCharacter() && searchQuery.length() < 40) {
            searchQuery += event.codepointAsString();
            navScrollOffset = 0;
            return true;
        }
        return super.charTyped(event);
    }

    /**
     * Lays out the home view: title, Search button, a "Continue reading" card for pageIndex, the
     * category grid and the archive counter. clickHome repeats each rectangle.
     */
    private void drawHome(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        graphics.text(font, Component.literal("Ghostworks Guide"), left + CONTENT_MARGIN, top + 14, INK, false);
        graphics.text(font, Component.literal("Choose a path, not a page."), left + CONTENT_MARGIN, top + 24, FADED_INK, false);
        // Search button box (WIDTH - 61, 12, 47 x 13) is shared with drawCategory,
        // drawArticleHeader and the click handlers.
        drawSmallButton(graphics, left + WIDTH - 61, top + 12, 47, "Search", inside(mouseX, mouseY, left + WIDTH - 61, top + 12, 47, 13));
        int continueY = top + 36;
        // The Continue card spans the content width and is 24 pixels tall; clickHome opens
        // pageIndex when it is hit.
        boolean continueHovered = inside(mouseX, mouseY, left + CONTENT_MARGIN, continueY, WIDTH - CONTENT_MARGIN * 2, 24);
        int continueAccent = categoryColor(PAGES.get(pageIndex));
        drawCard(graphics, left + CONTENT_MARGIN, continueY, WIDTH - CONTENT_MARGIN * 2, 24, continueAccent, continueHovered);
        graphics.text(font, Component.literal("CONTINUE READING"), left + CONTENT_MARGIN + 7, continueY + 4, continueAccent, false);
        // Titles are cut to 168 pixels so they fit between x + 100 and the card's right edge.
        graphics.text(font, Component.literal(font.plainSubstrByWidth(PAGES.get(pageIndex).title(), 168)), left + CONTENT_MARGIN + 100, continueY + 4, INK, false);
        graphics.text(font, Component.literal(categoryDisplayName(categoryName(PAGES.get(pageIndex)))), left + CONTENT_MARGIN + 100, continueY + 13, FADED_INK, false);
        // Grid position comes from the list index: index 3 gives cardX = left + 16 + 140 and cardY
        // = top + 68 + 34. The eighth entry sits at top + 170 and ends at top + 199, above the
        // archive counter.
        for (int index = 0; index < CATEGORIES.size(); index++) {
            GuideCategory category = CATEGORIES.get(index);
            int cardX = left + CONTENT_MARGIN + (index % 2) * 140;
            int cardY = top + 68 + (index / 2) * 34;
            boolean hovered = inside(mouseX, mouseY, cardX, cardY, 134, 29);
            int accent = categoryColorName(category.id());
            drawCard(graphics, cardX, cardY, 134, 29, accent, hovered);
            ItemStack icon = categoryIcon(category.id());
            // Categories with no icon case get an empty stack and are drawn without an icon.
            if (!icon.isEmpty()) graphics.fakeItem(icon, cardX + 5, cardY + 6);
            graphics.text(font, Component.literal(font.plainSubstrByWidth(category.title(), 106)), cardX + 25, cardY + 5, INK, false);
            // The Bookmarks card shows a live count instead of its static description.
            String description = category.id().equals(BOOKMARKS) ? BOOKMARKED_PAGES.size() + " saved topics" : category.description();
            graphics.text(font, Component.literal(font.plainSubstrByWidth(description, 105)), cardX + 25, cardY + 15, FADED_INK, false);
        }
        // Shows progress toward ARCHIVE_GOAL; a reader with bits 1 and 2, three leaves and the end
        // chapter sees "Archive 6/17".
        int progress = archiveProgress();
        graphics.text(font, Component.literal("Archive " + progress + "/" + ARCHIVE_GOAL), left + CONTENT_MARGIN, top + HEIGHT - 16, FADED_INK, false);
    }

    /**
     * Draws a category's visible topics with a count of how many are visible out of all pages in
     * that category. With no discoveries at all, THREATS shows "6/11 discovered": Demon Boss,
     * Everbloom, Void Path, Greed and Guardian Relics are hidden.
     */
    private void drawCategory(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        drawSmallButton(graphics, left + 14, top + 12, 38, "Home", inside(mouseX, mouseY, left + 14, top + 12, 38, 13));
        drawSmallButton(graphics, left + WIDTH - 61, top + 12, 47, "Search", inside(mouseX, mouseY, left + WIDTH - 61, top + 12, 47, 13));
        int accent = categoryColorName(selectedCategory);
        graphics.text(font, Component.literal(categoryDisplayName(selectedCategory)), left + 60, top + 14, INK, false);
        int visible = categoryPages(selectedCategory).size();
        int total = categoryTotal(selectedCategory);
        // Bookmarks has no fixed total, so its header counts saved topics instead of showing a
        // fraction.
        String progress = selectedCategory.equals(BOOKMARKS) ? visible + " saved topics" : visible + "/" + total + " discovered";
        graphics.text(font, Component.literal(progress), left + CONTENT_MARGIN, top + 31, accent, false);
        drawTopicList(graphics, categoryPages(selectedCategory), left, top, mouseX, mouseY, accent);
    }

    /**
     * Draws the search field and the current matches; results are recomputed from searchQuery each
     * frame rather than cached.
     */
    private void drawSearch(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        drawSmallButton(graphics, left + 14, top + 12, 38, "Home", inside(mouseX, mouseY, left + 14, top + 12, 38, 13));
        int fieldX = left + 60;
        int fieldWidth = 236;
        graphics.fill(fieldX, top + 11, fieldX + fieldWidth, top + 26, LEATHER);
        graphics.fill(fieldX + 1, top + 12, fieldX + fieldWidth - 1, top + 25, -1518950);
        // The cursor underscore toggles every 500 ms: it shows in even half-second periods of the
        // system clock and hides in odd ones.
        String displayed = searchQuery.isEmpty() ? "Search topics..." : searchQuery + ((System.currentTimeMillis() / 500) % 2 == 0 ? "_" : "");
        graphics.text(font, Component.literal(font.plainSubstrByWidth(displayed, fieldWidth - 8)), fieldX + 4, top + 15, searchQuery.isEmpty() ? FADED_INK : INK, false);
        List<Integer> results = searchResults();
        // A blank query shows a hint, because searchResults returns nothing until the stripped
        // query has a character.
        graphics.text(font, Component.literal(searchQuery.isBlank() ? "Type a machine, creature, item, or place" : results.size() + " matching topics"), left + CONTENT_MARGIN, top + 31, FADED_INK, false);
        drawTopicList(graphics, results, left, top, mouseX, mouseY, -2572926);
    }

    /**
     * Shared by category and search views. Rows are 18 pixels apart from top + 43 down to HEIGHT -
     * 17 above the bottom, a 160-pixel viewport, and are shifted up by navScrollOffset.
     */
    private void drawTopicList(GuiGraphicsExtractor graphics, List<Integer> pages, int left, int top, int mouseX, int mouseY, int accent) {
        int listTop = top + 43;
        int listBottom = top + HEIGHT - 17;
        // Re-clamped every frame because the list can shrink between frames, for example when the
        // query narrows, leaving the stored offset past the new end.
        navScrollOffset = clampListScroll(navScrollOffset);
        // Clips rows to the list area so partly scrolled cards are cut at its edges rather than
        // drawn over the header or footer.
        graphics.enableScissor(left + CONTENT_MARGIN, listTop, left + WIDTH - CONTENT_MARGIN, listBottom);
        for (int row = 0; row < pages.size(); row++) {
            int page = pages.get(row);
            int y = listTop + row * LIST_ROW_HEIGHT - navScrollOffset;
            // Skips rows wholly above or below the viewport; rows that only overlap an edge are
            // drawn and clipped by the scissor.
            if (y + 15 < listTop || y > listBottom) continue;
            boolean hovered = inside(mouseX, mouseY, left + CONTENT_MARGIN, y, WIDTH - CONTENT_MARGIN * 2, 15);
            drawCard(graphics, left + CONTENT_MARGIN, y, WIDTH - CONTENT_MARGIN * 2, 15, categoryColor(PAGES.get(page)), hovered);
            Page topic = PAGES.get(page);
            // Three titles get replacement labels. Torn Leaves shows its restored count (bits 0
            // and 4 set give "2/10 restored"). A locked Oldest Wound shows "Sealed Chapter", and a
            // locked rite shows "Unknown Rite", so list rows never reveal those names.
            String label = topic.title().equals("Torn Leaves") ? "Torn Leaves - " + Integer.bitCount(restoredPages & 0b1111111111) + "/" + LEAF_COUNT + " restored" : isEndChapterLocked(topic) ? "Sealed Chapter" : isRitualPageLocked(topic) ? "Unknown Rite" : topic.title();
            graphics.text(font, Component.literal(font.plainSubstrByWidth(label, WIDTH - CONTENT_MARGIN * 2 - 82)), left + CONTENT_MARGIN + 7, y + 4, INK, false);
            String category = categoryDisplayName(categoryName(topic));
            // The right column shows the category name in the list's accent colour, cut to 68
            // pixels.
            graphics.text(font, Component.literal(font.plainSubstrByWidth(category, 68)), left + WIDTH - CONTENT_MARGIN - 74, y + 4, accent, false);
        }
        graphics.disableScissor();
        // The scrollbar appears only when rows overflow. For 12 rows the content is 216 pixels,
        // maxScroll is 56 and the thumb is 25600 / 216 = 118 pixels tall, travelling 42 pixels as
        // the offset goes from 0 to 56.
        int maxScroll = getMaxListScroll();
        if (maxScroll > 0) {
            int viewport = listBottom - listTop;
            int thumbHeight = Math.max(18, viewport * viewport / (viewport + maxScroll));
            int thumbY = listTop + navScrollOffset * (viewport - thumbHeight) / maxScroll;
            graphics.fill(left + WIDTH - 14, listTop, left + WIDTH - 11, listBottom, -6589115);
            graphics.fill(left + WIDTH - 13, thumbY, left + WIDTH - 12, thumbY + thumbHeight, accent);
        }
    }

    /**
     * Top bar of the article view: Home, a button naming the page's category, a bookmark toggle
     * and Search. clickArticle repeats these rectangles.
     */
    private void drawArticleHeader(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        drawSmallButton(graphics, left + 14, top + 12, 38, "Home", inside(mouseX, mouseY, left + 14, top + 12, 38, 13));
        String category = categoryDisplayName(categoryName(PAGES.get(pageIndex)));
        // Category button width is text width plus 10, held between 54 and 132 pixels; a 30-pixel
        // name gets 54. clickArticle computes the same width for its hit box.
        int categoryWidth = Math.min(132, Math.max(54, font.width(category) + 10));
        drawSmallButton(graphics, left + 56, top + 12, categoryWidth, category, inside(mouseX, mouseY, left + 56, top + 12, categoryWidth, 13));
        // "*" marks a bookmarked page and "+" an unbookmarked one.
        drawSmallButton(graphics, left + WIDTH - 86, top + 12, 20, BOOKMARKED_PAGES.contains(pageIndex) ? "*" : "+", inside(mouseX, mouseY, left + WIDTH - 86, top + 12, 20, 13));
        drawSmallButton(graphics, left + WIDTH - 61, top + 12, 47, "Search", inside(mouseX, mouseY, left + WIDTH - 61, top + 12, 47, 13));
    }

    /**
     * Hit boxes here must match drawHome exactly; the first rectangle that contains the point
     * wins.
     */
    private boolean clickHome(double mouseX, double mouseY, int left, int top) {
        if (inside(mouseX, mouseY, left + WIDTH - 61, top + 12, 47, 13)) { showSearch(); return true; }
        // Reopens the page under the Continue card. setPage leaves scrollOffset alone when the
        // index is unchanged, so the reader returns to the same scroll position.
        if (inside(mouseX, mouseY, left + CONTENT_MARGIN, top + 36, WIDTH - CONTENT_MARGIN * 2, 24)) { openArticle(pageIndex); return true; }
        for (int index = 0; index < CATEGORIES.size(); index++) {
            int cardX = left + CONTENT_MARGIN + (index % 2) * 140;
            int cardY = top + 68 + (index / 2) * 34;
            if (inside(mouseX, mouseY, cardX, cardY, 134, 29)) { showCategory(CATEGORIES.get(index).id()); return true; }
        }
        return false;
    }

    /**
     * Home and Search are checked before the list so the header buttons take priority.
     */
    private boolean clickCategory(double mouseX, double mouseY, int left, int top) {
        if (inside(mouseX, mouseY, left + 14, top + 12, 38, 13)) { showHome(); return true; }
        if (inside(mouseX, mouseY, left + WIDTH - 61, top + 12, 47, 13)) { showSearch(); return true; }
        return clickTopicList(categoryPages(selectedCategory), mouseX, mouseY, left, top);
    }

    private boolean clickSearch(double mouseX, double mouseY, int left, int top) {
        if (inside(mouseX, mouseY, left + 14, top + 12, 38, 13)) { showHome(); return true; }
        return clickTopicList(searchResults(), mouseX, mouseY, left, top);
    }

    /**
     * Turns a click into a row by the same maths drawTopicList uses. Clicks outside the list area
     * or below the last row return false.
     */
    private boolean clickTopicList(List<Integer> pages, double mouseX, double mouseY, int left, int top) {
        int listTop = top + 43;
        int listBottom = top + HEIGHT - 17;
        if (!inside(mouseX, mouseY, left + CONTENT_MARGIN, listTop, WIDTH - CONTENT_MARGIN * 2, listBottom - listTop)) return false;
        // The cast covers the whole sum. A click 40 pixels below the list top with offset 54 gives
        // 94 / 18 = 5, the sixth topic.
        int row = (int) (mouseY - listTop + navScrollOffset) / LIST_ROW_HEIGHT;
        if (row < 0 || row >= pages.size()) return false;
        openArticle(pages.get(row));
        return true;
    }

    /**
     * Hit boxes match drawArticleHeader and drawFooter. Prev and Next return true even when no
     * adjacent page exists, so such clicks are swallowed.
     */
    private boolean clickArticle(double mouseX, double mouseY, int left, int top) {
        if (inside(mouseX, mouseY, left + 14, top + 12, 38, 13)) { showHome(); return true; }
        String category = categoryDisplayName(categoryName(PAGES.get(pageIndex)));
        int categoryWidth = Math.min(132, Math.max(54, font.width(category) + 10));
        if (inside(mouseX, mouseY, left + 56, top + 12, categoryWidth, 13)) { showCategory(categoryName(PAGES.get(pageIndex))); return true; }
        if (inside(mouseX, mouseY, left + WIDTH - 86, top + 12, 20, 13)) {
            // Set.remove reports whether the page was present, so one call both tests and clears
            // the bookmark, and an absent page is added instead.
            if (!BOOKMARKED_PAGES.remove(pageIndex)) BOOKMARKED_PAGES.add(pageIndex);
            return true;
        }
        if (inside(mouseX, mouseY, left + WIDTH - 61, top + 12, 47, 13)) { showSearch(); return true; }
        // Next sits at WIDTH - 58 and Prev at WIDTH - 112, both 49 x 13 in the footer row.
        if (inside(mouseX, mouseY, left + WIDTH - 58, top + HEIGHT - 19, 49, 13)) { openAdjacentArticle(1); return true; }
        if (inside(mouseX, mouseY, left + WIDTH - 112, top + HEIGHT - 19, 49, 13)) { openAdjacentArticle(-1); return true; }
        return false;
    }

    /**
     * Card look used by the home grid and list rows: a one-pixel border, a lighter face while
     * hovered and a 3-pixel accent strip along the inside left edge.
     */
    private void drawCard(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int accent, boolean hovered) {
        graphics.fill(x, y, x + width, y + height, LEATHER);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, hovered ? -1518950 : -2836103);
        graphics.fill(x + 1, y + 1, x + 4, y + height - 1, accent);
    }

    /**
     * Fixed 13-pixel-tall button; the label is cut to width - 6 so it stays inside the border.
     */
    private void drawSmallButton(GuiGraphicsExtractor graphics, int x, int y, int width, String text, boolean hovered) {
        graphics.fill(x, y, x + width, y + 13, LEATHER);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 12, hovered ? -1518950 : -3034252);
        graphics.text(font, Component.literal(font.plainSubstrByWidth(text, width - 6)), x + 3, y + 3, INK, false);
    }

    /**
     * Draws one article: a placeholder for locked pages, otherwise the title row, category chip,
     * icon row and scrolled body with its own scrollbar.
     */
    private void drawPage(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        Page page = PAGES.get(pageIndex);
        int contentLeft = left + CONTENT_MARGIN;
        int contentTop = top + 33;
        int contentWidth = WIDTH - CONTENT_MARGIN * 2;
        String category = categoryName(page);
        int accent = categoryColor(page);
        // Checks run secret, then sealed, then ritual; each draws a scrambled notice and returns
        // before any real content or scroll state is touched.
        if (isSecretPageLocked(page)) {
            graphics.text(font, Component.literal("Undiscovered Chapter"), contentLeft, contentTop, INK, false);
            graphics.fill(contentLeft, contentTop + 12, contentLeft + contentWidth, contentTop + 13, -6589115);
            int y = contentTop + 30;
            for (String line : wrap("This place hath not entered thy story. Seek old testimony, restore the surviving leaves, or discover its path firsthand.", contentWidth - 10)) {
                graphics.text(font, Component.literal(line).withStyle(ChatFormatting.OBFUSCATED), contentLeft, y, FADED_INK, false);
                y += LINE;
            }
            return;
        }
        if (isEndChapterLocked(page)) {
            graphics.text(font, Component.literal("Sealed Chapter"), contentLeft, contentTop, INK, false);
            graphics.fill(contentLeft, contentTop + 12, contentLeft + contentWidth, contentTop + 13, -6589115);
            int y = contentTop + 30;
            for (String line : wrap("The binding is warm, but this chapter will not open until Luma's oldest request is complete.", contentWidth - 10)) {
                graphics.text(font, Component.literal(line).withStyle(ChatFormatting.OBFUSCATED), contentLeft, y, FADED_INK, false);
                y += LINE;
            }
            return;
        }
        if (isRitualPageLocked(page)) {
            graphics.text(font, Component.literal("Unknown Rite"), contentLeft, contentTop, INK, false);
            graphics.fill(contentLeft, contentTop + 12, contentLeft + contentWidth, contentTop + 13, -6589115);
            int y = contentTop + 30;
            for (String line : wrap("The binding will not name this guardian until thou hast reached its castle.", contentWidth - 10)) {
                graphics.text(font, Component.literal(line).withStyle(ChatFormatting.OBFUSCATED), contentLeft, y, FADED_INK, false);
                y += LINE;
            }
            return;
        }
        int textWidth = contentWidth - 10;
        // The body starts 22 pixels under the title when there are no icons, or 49 when the
        // 20-pixel icon row at +18 has to fit. clampScroll assumes these same numbers.
        int bodyTop = contentTop + (page.visuals().isEmpty() ? 22 : 49);
        int bodyBottom = top + HEIGHT - 25;
        int viewportHeight = bodyBottom - bodyTop;
        int maxScroll = getMaxScroll(textWidth, viewportHeight);
        // Pulls both offsets back into range in case they were set against a different page or a
        // larger maximum.
        scrollOffset = Math.min(scrollOffset, maxScroll);
        smoothScrollOffset = Math.min(smoothScrollOffset, maxScroll);
        // The chip shows the raw category id such as "MACHINES" at the right end, and the title is
        // cut to the space left over, never less than 20 pixels.
        int categoryWidth = font.width(category) + 8;
        int titleWidth = Math.max(20, contentWidth - categoryWidth - 8);
        String fittedPageTitle = font.plainSubstrByWidth(page.title(), titleWidth);
        graphics.text(font, Component.literal(fittedPageTitle), contentLeft, contentTop, INK, false);
        int chipLeft = contentLeft + contentWidth - categoryWidth;
        graphics.fill(chipLeft, contentTop - 1, contentLeft + contentWidth, contentTop + 10, -1437979877);
        graphics.text(font, Component.literal(category), chipLeft + 4, contentTop + 1, accent, false);
        graphics.fill(contentLeft, contentTop + 12, contentLeft + contentWidth, contentTop + 14, -6589115);
        // Accent segment over the divider is a third of the content width, but at least 24 pixels.
        graphics.fill(contentLeft, contentTop + 12, contentLeft + Math.max(24, contentWidth / 3), contentTop + 14, accent);
        drawPageTurnSweep(graphics, contentLeft, contentTop, contentWidth, accent);
        drawVisuals(graphics, page, contentLeft, contentTop + 18, mouseX, mouseY);
        graphics.enableScissor(contentLeft, bodyTop, contentLeft + contentWidth, bodyBottom);
        // Body content starts at bodyTop minus the rounded smoothed offset, so scrolling moves it
        // up beneath the scissor.
        drawPageContent(graphics, page, contentLeft, bodyTop, bodyBottom, textWidth, mouseX, mouseY, bodyTop - Math.round(smoothScrollOffset));
        graphics.disableScissor();
        // Thumb size follows the same proportional formula as the list scrollbar, using the
        // smoothed offset so it animates along with the text.
        if (maxScroll > 0) {
            int trackX = contentLeft + contentWidth - 5;
            int thumbHeight = Math.max(18, viewportHeight * viewportHeight / (viewportHeight + maxScroll));
            int thumbY = bodyTop + Math.round(smoothScrollOffset) * (viewportHeight - thumbHeight) / maxScroll;
            graphics.fill(trackX, bodyTop, trackX + 4, bodyBottom, -5141419);
            graphics.fill(trackX + 1, thumbY, trackX + 3, thumbY + thumbHeight, accent);
        }
    }

    /**
     * Lays out text lines, then recipe cards, then ritual cards, then the leaf index, advancing y
     * through each. It returns the y below the last block. getContentHeight repeats this
     * arithmetic, so any spacing change must be made in both.
     */
    private int drawPageContent(GuiGraphicsExtractor graphics, Page page, int contentLeft, int bodyTop, int bodyBottom, int textWidth, int mouseX, int mouseY, int y) {
        int lineHeight = LINE;
        for (String line : page.lines()) {
            // Empty strings are 5-pixel spacers and are never wrapped or drawn.
            if (line.isEmpty()) { y += 5; continue; }
            int discovery = getDiscovery(line);
            // A tagged line stays hidden until every bit of its number is set in discoveries;
            // untagged lines give -1 and are never hidden this way.
            boolean undiscovered = discovery >= 0 && (discoveries & discovery) == 0;
            int restoredPage = getRestoredPage(line);
            // A "[page:n]" line is replaced while leaf bit n is clear.
            boolean pageMissing = restoredPage >= 0 && !isPageRestoredInOrder(restoredPage);
            boolean obscured = line.startsWith(OBSCURED) || pageMissing || undiscovered;
            // Cuts the tag and the following space: for "[discovery:16] When..." the ']' is at
            // index 13, so the text starts at index 15. An OBSCURED prefix is removed by length
            // instead.
            String visibleLine = line.startsWith(OBSCURED) ? line.substring(OBSCURED.length()) : (restoredPage < 0 && discovery < 0) ? line : line.substring(line.indexOf(']') + 2);
            if (pageMissing) visibleLine = "A torn page is missing from this part of the binding.";
            else if (undiscovered) visibleLine = "Undiscovered entry";
            // Short, fully upper-case, visible lines with at least one letter become headings,
            // such as "SETUP" or "NETWORK CRAFTING"; "1600 burn value = 1 Cursed Carbon." fails
            // the upper-case test.
            boolean sectionHeading = !obscured && visibleLine.length() <= 32 && visibleLine.equals(visibleLine.toUpperCase(Locale.ROOT)) && visibleLine.chars().anyMatch(Character::isLetter);
            for (String wrapped : wrap(visibleLine, textWidth)) {
                // Only wrapped lines that overlap the body are drawn, but y still advances for
                // every line so positions below stay correct.
                if (y > bodyTop - lineHeight && y < bodyBottom) {
                    Component text = obscured ? Component.literal(wrapped).withStyle(ChatFormatting.OBFUSCATED) : Component.literal(wrapped);
                    // Headings take the category colour; hidden lines and lines starting with "-"
                    // use faded ink; the rest use normal ink.
                    graphics.text(font, text, contentLeft, y, sectionHeading ? categoryColor(page) : obscured || line.startsWith("-") ? FADED_INK : INK, false);
                    // Underline under a heading runs 16 pixels past the text, limited to the text
                    // width.
                    if (sectionHeading) graphics.fill(contentLeft, y + 9, contentLeft + Math.min(textWidth, font.width(wrapped) + 16), y + 10, 1718900538);
                }
                y += lineHeight;
            }
        }
        // Recipe cards follow the text after a 6-pixel gap and are spaced RECIPE_CARD_HEIGHT + 6
        // apart; cards fully outside the body are skipped but still take their space.
        if (!page.recipes().isEmpty()) {
            y += 6;
            for (CursedForgeRecipeData.ForgeRecipe recipe : page.recipes()) {
                if (y > bodyTop - RECIPE_CARD_HEIGHT && y < bodyBottom) drawRecipeCard(graphics, recipe, contentLeft, y, textWidth, mouseX, mouseY);
                y += RECIPE_CARD_HEIGHT + 6;
            }
        }
        // Ritual cards use the same gap-and-skip scheme with the taller ritual height.
        if (!page.rituals().isEmpty()) {
            y += 6;
            for (RitualDiagram ritual : page.rituals()) {
                if (y > bodyTop - RITUAL_CARD_HEIGHT && y < bodyBottom) drawRitualCard(graphics, ritual, contentLeft, y, textWidth);
                y += RITUAL_CARD_HEIGHT + 6;
            }
        }
        // The leaf index is added only under the page titled "Torn Leaves", matching the extra
        // height getContentHeight gives that title.
        if (page.title().equals("Torn Leaves")) {
            y += 6;
            if (y > bodyTop - LEAF_INDEX_HEIGHT && y < bodyBottom) drawLeafIndex(graphics, contentLeft, y, textWidth);
            y += LEAF_INDEX_HEIGHT;
        }
        return y;
    }

    /**
     * Shows all ten leaf titles whether or not they are restored, as a two-column grid of 17-pixel
     * cards.
     */
    private void drawLeafIndex(GuiGraphicsExtractor graphics, int x, int y, int width) {
        graphics.text(font, Component.literal("LEAF INDEX"), x, y, INK, false);
        int columnWidth = (width - 4) / 2;
        LeafLabel[] leaves = {
                new LeafLabel("I", "Wayfinder's", "Leaf"), new LeafLabel("II", "The Empty", "Seat"),
                new LeafLabel("III", "The First", "Cut"), new LeafLabel("IV", "The", "Confession"),
                new LeafLabel("V", "The Closed", "Gates"), new LeafLabel("VI", "The Last", "Watch"),
                new LeafLabel("VII", "Memory Without", "Mercy"), new LeafLabel("VIII", "The Living", "Lock"),
                new LeafLabel("IX", "The Hollow", "Road"), new LeafLabel("X", "The Mortal", "Answer")
        };
        // With a 268-pixel body, columns are (268 - 4) / 2 = 132 wide at x and x + 136. Rows are
        // 19 apart from y + 13, so the fifth row ends at y + 106, inside LEAF_INDEX_HEIGHT.
        for (int index = 0; index < leaves.length; index++) {
            int cardX = x + (index % 2) * (columnWidth + 4);
            int cardY = y + 13 + (index / 2) * 19;
            LeafLabel leaf = leaves[index];
            graphics.fill(cardX, cardY, cardX + columnWidth, cardY + 17, -6589115);
            graphics.fill(cardX + 1, cardY + 1, cardX + columnWidth - 1, cardY + 16, 1728049345);
            graphics.text(font, Component.literal(leaf.number()), cardX + 3, cardY + 3, -7577301, false);
            graphics.text(font, Component.literal(leaf.lineOne()), cardX + 16, cardY + 2, INK, false);
            graphics.text(font, Component.literal(leaf.lineTwo()), cardX + 16, cardY + 9, FADED_INK, false);
        }
    }

    /**
     * Draws the same 9 by 9 frame for every ritual; only the title comes from the diagram record.
     */
    private void drawRitualCard(GuiGraphicsExtractor graphics, RitualDiagram ritual, int x, int y, int width) {
        graphics.fill(x, y, x + width, y + RITUAL_CARD_HEIGHT, -11785374);
        graphics.fill(x + 1, y + 1, x + width - 1, y + RITUAL_CARD_HEIGHT - 1, -2636915);
        graphics.text(font, Component.literal(ritual.title()), x + 4, y + 4, INK, false);
        // Cells are 7 pixels apart and filled 6 wide, leaving a one-pixel grid line. The whole
        // grid is 63 pixels, and the legend starts 9 pixels to its right.
        int gridX = x + 6, gridY = y + 20, cell = 7;
        for (int row = 0; row < 9; row++) for (int col = 0; col < 9; col++) {
            // The four corner cells hold the Cursed Block marks and cell (4, 4) holds the chest
            // mark, matching the layout described on the Revival Rites page.
            boolean corner = (row == 0 || row == 8) && (col == 0 || col == 8);
            boolean chest = row == 4 && col == 4;
            int color = corner ? -9618492 : chest ? -6528467 : -7442358;
            graphics.fill(gridX + col * cell, gridY + row * cell, gridX + col * cell + cell - 1, gridY + row * cell + cell - 1, color);
            if (corner) graphics.fill(gridX + col * cell + 2, gridY + row * cell + 2, gridX + col * cell + cell - 2, gridY + row * cell + cell - 2, -11477528);
            if (chest) graphics.fill(gridX + col * cell + 1, gridY + row * cell + 3, gridX + col * cell + cell - 1, gridY + row * cell + cell - 1, -999850);
        }
        int legendX = gridX + 72;
        graphics.fakeItem(Ghostworks.CURSED_BLOCK_ITEM.get().getDefaultInstance(), legendX, gridY + 2);
        graphics.text(font, Component.literal("Cursed Block"), legendX + 20, gridY + 5, INK, false);
        graphics.fakeItem(Items.CHEST.getDefaultInstance(), legendX, gridY + 25);
        graphics.text(font, Component.literal("Offering chest"), legendX + 20, gridY + 28, INK, false);
        graphics.text(font, Component.literal("Same Y level • 9×9 • four clear blocks above"), legendX, gridY + 50, FADED_INK, false);
        graphics.text(font, Component.literal("Right-click a corner block to begin"), legendX, gridY + 63, FADED_INK, false);
    }

    /**
     * Draws one forge recipe: a cut-down title, a 3 by 3 slot grid filled from the pattern, a
     * drawn arrow and the output slot, with item tooltips on hover.
     */
    private void drawRecipeCard(GuiGraphicsExtractor graphics, CursedForgeRecipeData.ForgeRecipe recipe, int x, int y, int width, int mouseX, int mouseY) {
        graphics.fill(x, y, x + width, y + RECIPE_CARD_HEIGHT, -7576776);
        graphics.fill(x + 1, y + 1, x + width - 1, y + RECIPE_CARD_HEIGHT - 1, -2836360);
        ItemStack output = recipe.output().getDefaultInstance();
        String title = output.getHoverName().getString();
        // Titles wider than width - 8 are trimmed to width - 18 and given "...", so the dots still
        // fit.
        if (font.width(title) > width - 8) title = trimToWidth(title, width - 18) + "...";
        graphics.text(font, Component.literal(title), x + 4, y + 4, INK, false);
        int gridX = x + 5, gridY = y + 16;
        // All nine slots are drawn first so empty pattern cells still appear as slots.
        for (int row = 0; row < 3; row++) for (int col = 0; col < 3; col++) GhostworksScreenStyle.drawSlot(graphics, gridX + col * 18, gridY + row * 18, 0, 0, 0);
        // Items sit at their pattern row and column, 18 pixels per cell, inset 2 pixels inside
        // each slot.
        for (RecipeItem item : recipeItems(recipe)) {
            int slotX = gridX + item.column() * 18;
            int slotY = gridY + item.row() * 18;
            ItemStack stack = item.item().getDefaultInstance();
            graphics.fakeItem(stack, slotX + 2, slotY + 2);
            if (inside(mouseX, mouseY, slotX + 2, slotY + 2, 16, 16)) graphics.setTooltipForNextFrame(font, stack, mouseX, mouseY);
        }
        // The arrow is three fills: a shaft and two stepped blocks forming the head.
        int arrowX = x + 68, arrowY = y + 39;
        graphics.fill(arrowX, arrowY, arrowX + 22, arrowY + 3, LEATHER);
        graphics.fill(arrowX + 16, arrowY - 4, arrowX + 20, arrowY + 7, LEATHER);
        graphics.fill(arrowX + 20, arrowY - 2, arrowX + 22, arrowY + 5, LEATHER);
        int outputX = x + 105, outputY = y + 33;
        GhostworksScreenStyle.drawSlot(graphics, outputX, outputY, 0, 0, 0);
        graphics.fakeItem(output, outputX + 2, outputY + 2);
        if (inside(mouseX, mouseY, outputX + 2, outputY + 2, 16, 16)) graphics.setTooltipForNextFrame(font, output, mouseX, mouseY);
    }

    /**
     * Removes one character at a time until the text fits; if nothing fits it returns an empty
     * string.
     */
    private String trimToWidth(String text, int maxWidth) {
        String result = text;
        while (!result.isEmpty() && font.width(result) > maxWidth) result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Suppliers are called on every draw, so building PAGES never calls any of the item getters
     * itself.
     */
    private void drawVisuals(GuiGraphicsExtractor graphics, Page page, int x, int y, int mouseX, int mouseY) {
        int slot = 0;
        for (Supplier<ItemStack> supplier : page.visuals()) {
            ItemStack stack = supplier.get();
            // Empty stacks are skipped without using a slot, so later icons close the gap at
            // 24-pixel spacing.
            if (stack.isEmpty()) continue;
            int slotX = x + slot * 24;
            GhostworksScreenStyle.drawSlot(graphics, slotX, y, 0, 0, 0);
            graphics.fakeItem(stack, slotX + 2, y + 2);
            // A hovered icon gets a two-pixel accent bar under its slot along with its tooltip.
            if (inside(mouseX, mouseY, slotX, y, 20, 20)) {
                graphics.fill(slotX, y + 18, slotX + 20, y + 20, categoryColor(page));
                graphics.setTooltipForNextFrame(font, stack, mouseX, mouseY);
            }
            slot++;
        }
    }

    /**
     * Footer shows the current category's visible and total counts; Prev and Next are drawn greyed
     * out when hasAdjacentArticle finds no neighbour.
     */
    private void drawFooter(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        String category = categoryName(PAGES.get(pageIndex));
        String progress = categoryDisplayName(category) + "  " + categoryPages(category).size() + "/" + categoryTotal(category) + " discovered";
        graphics.text(font, Component.literal(font.plainSubstrByWidth(progress, 168)), left + CONTENT_MARGIN, top + HEIGHT - 16, FADED_INK, false);
        drawButton(graphics, left + WIDTH - 112, top + HEIGHT - 19, "Prev", hasAdjacentArticle(-1), inside(mouseX, mouseY, left + WIDTH - 112, top + HEIGHT - 19, 49, 13));
        drawButton(graphics, left + WIDTH - 58, top + HEIGHT - 19, "Next", hasAdjacentArticle(1), inside(mouseX, mouseY, left + WIDTH - 58, top + HEIGHT - 19, 49, 13));
    }

    /**
     * Fixed 49 x 13 button with the label centred on x + 25. Disabled buttons get their own face
     * and text colour, and hover has no effect on them.
     */
    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, String text, boolean enabled, boolean hovered) {
        int face = !enabled ? -6389418 : hovered ? -1518950 : -3034252;
        graphics.fill(x, y, x + 49, y + 13, LEATHER);
        graphics.fill(x + 1, y + 1, x + 48, y + 12, face);
        graphics.text(font, Component.literal(text), x + 25 - font.width(text) / 2, y + 3, enabled ? INK : -9413308, false);
    }

    /**
     * For 280 ms after a page change an accent bar shrinks along the divider. Going forward its
     * right end stays fixed while its left edge moves right; going back it stays at the left and
     * shrinks leftward. At 140 ms with width 278 it is 139 wide, starting at x + 139 going
     * forward.
     */
    private void drawPageTurnSweep(GuiGraphicsExtractor graphics, int x, int y, int width, int accent) {
        long age = System.currentTimeMillis() - pageChangedAt;
        if (age < 280L) {
            float progress = Math.clamp(age / 280.0F, 0.0F, 1.0F);
            int sweepWidth = Math.max(3, Math.round(width * (1.0F - progress)));
            int sweepX = turnDirection > 0 ? x + Math.round(width * progress) : x;
            graphics.fill(sweepX, y + 12, Math.min(x + width, sweepX + sweepWidth), y + 14, accent);
        }
    }

    /**
     * Counts only the six discovery bits in the mask (1 + 2 + 4 + 8 + 16 + 32 = 63), plus the ten
     * leaf bits and the end-chapter flag. Later discovery bits such as 64 or 4096 unlock pages but
     * do not add to this score.
     */
    private int archiveProgress() {
        int discoveryMask = 1 | 2 | 32 | 4 | 8 | 16;
        return Integer.bitCount(discoveries & discoveryMask) + Integer.bitCount(restoredPages & ((1 << LEAF_COUNT) - 1)) + (endChapterUnlocked ? 1 : 0);
    }

    /**
     * Maps a page title to its category id. The leaf check runs first so the ten numbered leaves
     * need no case of their own.
     */
    private static String categoryName(Page page) {
        if (isLeafPage(page)) return "LORE";
        return switch (page.title()) {
            case "Start", "Luma Fae", "Discoveries", "Obtaining" -> "GUIDE";
            case "Torn Leaves", "Oldest Wound", "Fresh Ink: The General", "Fresh Ink: Crowned Voice", "Fresh Ink: Fallen Light", "Fresh Ink: Two Witnesses" -> "LORE";
            case "Expeditions", "Fae Lanterns", "Ruined Towns", "Ruined Castle", "Tree Library",
                    "Moon-Eater Mountain", "Corgi Hollow", "Bell-Bound", "Gloam Butcher", "Forsaken Miner", "Boss Compass" -> "EXPLORE";
            case "Mob Killer", "Bottler", "Collector", "Fae Storage Network", "Incinerator", "Carbon",
                    "Cursed Trap", "Sawmill", "Grinder", "Furnace", "Press", "Evaporator", "Extractor", "Quarry" -> "MACHINES";
            case "Forge", "Forge I", "Forge II", "Forge III", "Shields", "Holy Gear", "Starlight", "Leaf Gear", "Sunpetal", "Spider Gear" -> "CRAFT";
            case "Fae Vengeance", "Pixie Dust", "Bonsai", "Area Charm", "Corruption", "Flora", "Fae Fauna" -> "WORLD";
            case "Pedestal", "Demon Boss", "Guardian Relics", "Everbloom", "Cursed Mobs", "Void Path", "Greed", "Revival Rites", "Sentinel Rite", "King Rite", "Moon-Eater Rite" -> "THREATS";
            // A title missing from every case gets "ARCHIVE", which has no CATEGORIES entry. Such
            // a page appears in no category list, shows "Archive" as its name and has no icon.
            default -> "ARCHIVE";
        };
    }

    private static int categoryColor(Page page) {
        return categoryColorName(categoryName(page));
    }

    /**
     * Accent colour per category id; unknown ids, including "ARCHIVE", share the default.
     */
    private static int categoryColorName(String category) {
        return switch (category) {
            case "GUIDE" -> -4728456;
            case "LORE" -> -1787812;
            case "EXPLORE" -> -9054245;
            case "MACHINES" -> -947643;
            case "CRAFT" -> -3695893;
            case "WORLD" -> -7747221;
            case "THREATS" -> -1873310;
            case BOOKMARKS -> -864407;
            default -> -2572926;
        };
    }

    /**
     * Linear search over the eight categories; ids with no entry fall back to "Archive".
     */
    private static String categoryDisplayName(String category) {
        for (GuideCategory entry : CATEGORIES) if (entry.id().equals(category)) return entry.title();
        return "Archive";
    }

    /**
     * Each icon is a fresh default stack built per call; unknown ids get the empty stack, which
     * drawHome skips.
     */
    private static ItemStack categoryIcon(String category) {
        return switch (category) {
            case "GUIDE" -> Ghostworks.GHOSTWORKS_GUIDE.get().getDefaultInstance();
            case "MACHINES" -> Ghostworks.FAE_CORE_ITEM.get().getDefaultInstance();
            case "CRAFT" -> Ghostworks.CURSED_FORGE_ITEM.get().getDefaultInstance();
            case "WORLD" -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance();
            case "EXPLORE" -> Ghostworks.BOSSFINDER_COMPASS.get().getDefaultInstance();
            case "THREATS" -> Ghostworks.CURSED_SWORD.get().getDefaultInstance();
            case "LORE" -> Ghostworks.TORN_FAE_PAGE_I.get().getDefaultInstance();
            case BOOKMARKS -> Items.BOOK.getDefaultInstance();
            default -> ItemStack.EMPTY;
        };
    }

    /**
     * Indices of visible pages in a category, in PAGES order, or in save order for Bookmarks.
     */
    private List<Integer> categoryPages(String category) {
        if (category.equals(BOOKMARKS)) {
            // Bookmarks are re-checked against the current range and visibility, so a saved index
            // that is out of range or now hidden is left out without being removed from the set.
            return BOOKMARKED_PAGES.stream().filter(index -> index >= 0 && index < PAGES.size() && isPageVisibleInLists(index)).toList();
        }
        List<Integer> pages = new ArrayList<>();
        for (int index = 0; index < PAGES.size(); index++) {
            if (categoryName(PAGES.get(index)).equals(category) && isPageVisibleInLists(index)) pages.add(index);
        }
        // Returns an unmodifiable copy so callers cannot alter the list.
        return List.copyOf(pages);
    }

    /**
     * Counts every page in the category, hidden ones included, so "visible/total" shows how many
     * remain to be found.
     */
    private int categoryTotal(String category) {
        if (category.equals(BOOKMARKS)) return BOOKMARKED_PAGES.size();
        int total = 0;
        for (Page page : PAGES) if (categoryName(page).equals(category)) total++;
        return total;
    }

    /**
     * A page is listed unless it is secret-locked or is an unrestored leaf. Sealed and
     * ritual-locked pages still list, under their placeholder labels.
     */
    private boolean isPageVisibleInLists(int index) {
        Page page = PAGES.get(index);
        if (isSecretPageLocked(page)) return false;
        if (!isLeafPage(page)) return true;
        int leaf = 0;
        // Counts leaf titles up to this index to get the leaf's ordinal. The fifth leaf title in
        // PAGES is ordinal 4 and needs bit 4 of restoredPages.
        for (int cursor = 0; cursor <= index; cursor++) {
            if (isLeafPage(PAGES.get(cursor))) {
                if (cursor == index) return isPageRestoredInOrder(leaf);
                leaf++;
            }
        }
        return false;
    }

    /**
     * Case-insensitive substring match over the title, the category's display name and the page's
     * lines joined with spaces. Hidden pages are never matched, and a blank query returns no
     * results.
     */
    private List<Integer> searchResults() {
        String query = searchQuery.strip().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) return List.of();
        List<Integer> results = new ArrayList<>();
        for (int index = 0; index < PAGES.size(); index++) {
            if (!isPageVisibleInLists(index)) continue;
            Page page = PAGES.get(index);
            StringBuilder searchable = new StringBuilder(page.title()).append(' ').append(categoryDisplayName(categoryName(page)));
            for (String line : page.lines()) searchable.append(' ').append(line);
            if (searchable.toString().toLowerCase(Locale.ROOT).contains(query)) results.add(index);
        }
        return List.copyOf(results);
    }

    /**
     * Rows come from the same lists the view draws. The viewport is HEIGHT - 60 = 160 pixels,
     * equal to the drawn list area, so 9 rows (162 pixels) allow 2 pixels of scroll.
     */
    private int getMaxListScroll() {
        int rows = switch (viewMode) {
            case CATEGORY -> categoryPages(selectedCategory).size();
            case SEARCH -> searchResults().size();
            default -> 0;
        };
        int viewport = HEIGHT - 60;
        return Math.max(0, rows * LIST_ROW_HEIGHT - viewport);
    }

    /**
     * Clamps to between 0 and the current list's maximum; outside CATEGORY and SEARCH the result
     * is always 0.
     */
    private int clampListScroll(int value) {
        return Math.max(0, Math.min(value, getMaxListScroll()));
    }

    /**
     * Each view switch resets the list scroll; the article scroll is untouched so the Continue
     * card returns to the same spot.
     */
    private void showHome() { viewMode = ViewMode.HOME; navScrollOffset = 0; }

    private void showCategory(String category) { selectedCategory = category; viewMode = ViewMode.CATEGORY; navScrollOffset = 0; }

    private void showSearch() { viewMode = ViewMode.SEARCH; navScrollOffset = 0; }

    /**
     * Back from an article goes to that page's own category, even if the page was opened from
     * Bookmarks or Search.
     */
    private void navigateBack() {
        if (viewMode == ViewMode.ARTICLE) showCategory(categoryName(PAGES.get(pageIndex)));
        else showHome();
    }

    /**
     * Ignores out-of-range or hidden pages, so a stale index never opens. selectedCategory is
     * updated before the page changes so Back and the header button agree with the page shown.
     */
    private void openArticle(int page) {
        if (page < 0 || page >= PAGES.size() || !isPageVisibleInLists(page)) return;
        selectedCategory = categoryName(PAGES.get(page));
        viewMode = ViewMode.ARTICLE;
        setPage(page);
    }

    /**
     * Moves one step within the visible pages of the current page's category; only the sign of
     * direction counts. Nothing happens at either end or when the current page is not in that
     * list.
     */
    private void openAdjacentArticle(int direction) {
        List<Integer> pages = categoryPages(categoryName(PAGES.get(pageIndex)));
        int current = pages.indexOf(pageIndex);
        int target = current + Integer.signum(direction);
        if (current >= 0 && target >= 0 && target < pages.size()) openArticle(pages.get(target));
    }

    /**
     * Repeats the bounds check of openAdjacentArticle without moving, so button state and click
     * behaviour agree.
     */
    private boolean hasAdjacentArticle(int direction) {
        List<Integer> pages = categoryPages(categoryName(PAGES.get(pageIndex)));
        int current = pages.indexOf(pageIndex);
        int target = current + Integer.signum(direction);
        return current >= 0 && target >= 0 && target < pages.size();
    }

    /**
     * Greedy word wrap by pixel width. Splitting on single spaces keeps runs of spaces, so "Charm
     * -  Dust" keeps its doubled gaps. A word wider than maxWidth goes on its own line uncut, and
     * empty text yields no lines.
     */
    private List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.split(" ")) {
            String next = current.isEmpty() ? word : current + " " + word;
            // A line is ended only when it already holds text; this way the first word always goes
            // onto the current line.
            if (font.width(next) > maxWidth && !current.isEmpty()) {
                lines.add(current.toString());
                current = new StringBuilder(word);
            } else current = new StringBuilder(next);
        }
        if (!current.isEmpty()) lines.add(current.toString());
        return lines;
    }

    /**
     * Changes page only when the index differs. A reopened page keeps its scroll and does not
     * replay the sweep or sound; a new page starts at the top with a fresh sweep.
     */
    private void setPage(int page) {
        if (page < 0 || page >= PAGES.size() || isSecretPageLocked(PAGES.get(page))) return;
        if (pageIndex != page) {
            // Direction comes from list order, not from which button was pressed, so jumping from
            // search to an earlier page still counts as turning back.
            turnDirection = page > pageIndex ? 1 : -1;
            pageIndex = page;
            rememberedPage = page;
            scrollOffset = 0;
            smoothScrollOffset = 0.0F;
            pageChangedAt = System.currentTimeMillis();
            // The page-turn sound is pitched up (1.05) going forward and down (0.92) going back.
            Minecraft.getInstance().getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, turnDirection > 0 ? 1.05F : 0.92F));
        }
    }

    /**
     * Computes the same body height drawPage uses: 220 - 80 = 140 pixels without icons, or 220 -
     * 107 = 113 with them.
     */
    private int clampScroll(int value) {
        int contentWidth = WIDTH - CONTENT_MARGIN * 2;
        int textWidth = contentWidth - 10;
        int viewportHeight = PAGES.get(pageIndex).visuals().isEmpty() ? HEIGHT - 80 : HEIGHT - 107;
        return Math.max(0, Math.min(value, getMaxScroll(textWidth, viewportHeight)));
    }

    /**
     * Content taller than the viewport scrolls by the excess; a 200-pixel page in a 140-pixel body
     * gives 60.
     */
    private int getMaxScroll(int textWidth, int viewportHeight) {
        return Math.max(0, getContentHeight(PAGES.get(pageIndex), textWidth) - viewportHeight);
    }

    /**
     * Measures a page the same way drawPageContent lays it out, including each hidden line's
     * replacement text, because that text wraps to a different number of lines than the original.
     */
    private int getContentHeight(Page page, int textWidth) {
        int height = 0;
        for (String line : page.lines()) {
            if (line.isEmpty()) { height += 5; continue; }
            int discovery = getDiscovery(line);
            boolean undiscovered = discovery >= 0 && (discoveries & discovery) == 0;
            int restoredPage = getRestoredPage(line);
            boolean missing = restoredPage >= 0 && !isPageRestoredInOrder(restoredPage);
            String visibleLine = line.startsWith(OBSCURED) ? line.substring(OBSCURED.length()) : (restoredPage < 0 && discovery < 0) ? line : line.substring(line.indexOf(']') + 2);
            if (missing) visibleLine = "A torn page is missing from this part of the binding.";
            else if (undiscovered) visibleLine = "Undiscovered entry";
            height += wrap(visibleLine, textWidth).size() * LINE;
        }
        if (!page.recipes().isEmpty()) height += 6 + page.recipes().size() * (RECIPE_CARD_HEIGHT + 6);
        if (!page.rituals().isEmpty()) height += 6 + page.rituals().size() * (RITUAL_CARD_HEIGHT + 6);
        if (page.title().equals("Torn Leaves")) height += LEAF_INDEX_HEIGHT + 6;
        return height;
    }

    /**
     * Rite pages list under "Unknown Rite" until the matching discovery bit is set. The general
     * Revival Rites page opens once any one of the three bits 128, 64 or 2048 is set.
     */
    private boolean isRitualPageLocked(Page page) {
        return switch (page.title()) {
            case "Revival Rites" -> (discoveries & (128 | 64 | 2048)) == 0;
            case "Sentinel Rite" -> (discoveries & 64) == 0;
            case "King Rite" -> (discoveries & 128) == 0;
            case "Moon-Eater Rite" -> (discoveries & 2048) == 0;
            default -> false;
        };
    }

    // A page stays hidden until every one of its required discovery bits is set.
    private boolean isSecretPageLocked(Page page) {
        // A title with no case maps to 0 and is never secret-locked. A combined value such as
        // 16384 | 8192 needs both bits.
        int requiredDiscovery = switch (page.title()) {
            case "Ruined Towns" -> 32;
            case "Ruined Castle" -> 64;
            case "Tree Library" -> 128;
            case "Moon-Eater Mountain" -> 2048;
            case "Corgi Hollow" -> 524288;
            case "Bell-Bound" -> 65536;
            case "Gloam Butcher" -> 131072;
            case "Forsaken Miner" -> 262144;
            case "Fae Vengeance" -> 4096;
            case "Demon Boss" -> 8192;
            case "Everbloom" -> 16384;
            case "Void Path" -> 32768;
            case "Greed" -> 32768 | 8192;
            case "Shields" -> 8192;
            case "Forge III", "Starlight" -> 16384 | 8192;
            case "Leaf Gear", "Sunpetal" -> 16384;
            case "Guardian Relics" -> 16384 | 8192 | 4096 | 2048;
            case "Fresh Ink: The General" -> 256;
            case "Fresh Ink: Crowned Voice" -> 512;
            case "Fresh Ink: Fallen Light" -> 1024;
            case "Fresh Ink: Two Witnesses" -> 256 | 512;
            default -> 0;
        };
        // Every required bit must be present: for Greed (32768 | 8192 = 40960), discoveries
        // holding only 32768 give 32768, not 40960, so the page stays locked.
        return requiredDiscovery != 0 && (discoveries & requiredDiscovery) != requiredDiscovery;
    }

    /**
     * Half-open rectangle test: the left and top edges count as inside, the right and bottom edges
     * do not.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Paints the backdrop in layers: a full-screen dim, an offset shadow, the cover edge, leather,
     * dark parchment, light parchment, edge shading and four small stains. Later fills cover
     * earlier ones.
     */
    private void drawOldBook(GuiGraphicsExtractor graphics, int left, int top) {
        graphics.fill(0, 0, width, height, -1341125880);
        graphics.fill(left - 5, top + 4, left + WIDTH + 6, top + HEIGHT + 7, -1728053248);
        graphics.fill(left - 3, top - 3, left + WIDTH + 3, top + HEIGHT + 3, -14084337);
        graphics.fill(left, top, left + WIDTH, top + HEIGHT, LEATHER);
        graphics.fill(left + 5, top + 5, left + WIDTH - 5, top + HEIGHT - 5, DARK_PARCHMENT);
        graphics.fill(left + 8, top + 8, left + WIDTH - 8, top + HEIGHT - 8, PARCHMENT);
        graphics.fill(left + 8, top + 8, left + WIDTH - 8, top + 10, -4812971);
        graphics.fill(left + 8, top + HEIGHT - 10, left + WIDTH - 8, top + HEIGHT - 8, -4812971);
        graphics.fill(left + 8, top + 8, left + 10, top + HEIGHT - 8, -3956893);
        graphics.fill(left + WIDTH - 10, top + 8, left + WIDTH - 8, top + HEIGHT - 8, -5406390);
        graphics.fill(left + 20, top + 20, left + 35, top + 22, 577258015);
        graphics.fill(left + WIDTH - 52, top + 31, left + WIDTH - 41, top + 34, 677461279);
        graphics.fill(left + 112, top + HEIGHT - 29, left + 130, top + HEIGHT - 27, 610352415);
        graphics.fill(left + WIDTH - 24, top + HEIGHT - 38, left + WIDTH - 19, top + HEIGHT - 31, 811679007);
    }

    /**
     * Cuts stepped leather-coloured notches into the top-right corner and the bottom edge so
     * damaged pages look torn.
     */
    private void drawPageDamage(GuiGraphicsExtractor graphics, int left, int top) {
        int right = left + WIDTH - 8;
        graphics.fill(right - 11, top + 8, right, top + 12, LEATHER);
        graphics.fill(right - 7, top + 12, right, top + 16, LEATHER);
        graphics.fill(right - 3, top + 16, right, top + 20, LEATHER);
        int bottom = top + HEIGHT - 8;
        graphics.fill(left + CONTENT_MARGIN + 34, bottom - 3, left + CONTENT_MARGIN + 47, bottom, LEATHER);
        graphics.fill(left + CONTENT_MARGIN + 38, bottom - 7, left + CONTENT_MARGIN + 45, bottom, LEATHER);
        graphics.fill(left + CONTENT_MARGIN + 41, bottom - 11, left + CONTENT_MARGIN + 44, bottom, LEATHER);
    }

    /**
     * Picks the pages that get the torn-edge overlay: four named titles plus every leaf.
     */
    private static boolean isDamagedLorePage(Page page) {
        return page.title().equals("Start") || page.title().equals("Luma Fae")
                || page.title().equals("Torn Leaves") || isLeafPage(page)
                || page.title().equals("Oldest Wound");
    }

    private static boolean isLeafPage(Page page) {
        return page.title().matches("(I|II|III|IV|V|VI|VII|VIII|IX|X)\\..*");
    }

    /**
     * Number of leaves; it sets the bit range read from restoredPages and the denominator of the
     * Torn Leaves counter.
     */
    private static final int LEAF_COUNT = 10;
    private boolean isEndChapterLocked(Page page) { return page.title().equals("Oldest Wound") && !endChapterUnlocked; }

    /**
     * Tests the single bit for leaf n; the parameter is a leaf ordinal, not a PAGES index, and no
     * other leaf bit is consulted.
     */
    private boolean isPageRestoredInOrder(int pageIndex) { return (restoredPages & (1 << pageIndex)) != 0; }

    /**
     * Reads n from a leading "[page:n]"; a missing ']' or a non-number gives -1, and the line is
     * then drawn in full, tag included.
     */
    private static int getRestoredPage(String line) {
        if (!line.startsWith(RESTORED)) return -1;
        int end = line.indexOf(']');
        if (end < 0) return -1;
        try { return Integer.parseInt(line.substring(RESTORED.length(), end)); }
        catch (NumberFormatException ignored) { return -1; }
    }

    /**
     * Reads m from a leading "[discovery:m]" the same way; m is used as a bitmask, and any
     * unparsable tag gives -1.
     */
    private static int getDiscovery(String line) {
        if (!line.startsWith(DISCOVERY)) return -1;
        int end = line.indexOf(']');
        if (end < 0) return -1;
        try { return Integer.parseInt(line.substring(DISCOVERY.length(), end)); }
        catch (NumberFormatException ignored) { return -1; }
    }

    /**
     * Collects icon suppliers without calling them, so the item lookups inside run only when
     * drawVisuals draws the page.
     */
    @SafeVarargs
    private static List<Supplier<ItemStack>> visuals(Supplier<ItemStack>... stacks) {
        return List.of(stacks);
    }

    /**
     * Slices the shared recipe list by position for the three Forge pages, so recipes() must hold
     * at least 24 entries in the order those pages assume; a shorter list makes subList throw
     * while PAGES is being built.
     */
    private static List<CursedForgeRecipeData.ForgeRecipe> forgeRecipes(int fromInclusive, int toExclusive) {
        return CursedForgeRecipeData.recipes().subList(fromInclusive, toExclusive);
    }

    /**
     * Turns each non-space character of the recipe pattern into a placed item at its row and
     * column; a space leaves the cell empty, and rows shorter than three leave their right cells
     * empty.
     */
    private static List<RecipeItem> recipeItems(CursedForgeRecipeData.ForgeRecipe recipe) {
        List<RecipeItem> items = new ArrayList<>();
        String[] pattern = recipe.pattern();
        for (int row = 0; row < pattern.length; row++) {
            String line = pattern[row];
            for (int col = 0; col < line.length(); col++) {
                char key = line.charAt(col);
                if (key != ' ') items.add(new RecipeItem(row, col, recipe.itemFor(key)));
            }
        }
        return items;
    }

    /**
     * One ingredient placed on the 3 by 3 recipe grid.
     */
    private record RecipeItem(int row, int column, Item item) {
    }

    /**
     * One article. visuals are the icon row, lines the tagged text, recipes the forge cards and
     * rituals the diagram cards, drawn in that order below the text.
     */
    private record Page(String title, List<Supplier<ItemStack>> visuals, List<String> lines,
                        List<CursedForgeRecipeData.ForgeRecipe> recipes, List<RitualDiagram> rituals) {
        /**
         * Shortcut for a plain text article with no recipe or ritual cards.
         */
        private Page(String title, List<Supplier<ItemStack>> visuals, List<String> lines) {
            this(title, visuals, lines, List.of(), List.of());
        }

        private Page(String title, List<Supplier<ItemStack>> visuals, List<String> lines,
                     List<CursedForgeRecipeData.ForgeRecipe> recipes) {
            this(title, visuals, lines, recipes, List.of());
        }
    }

    /**
     * The four views; extractRenderState, mouseClicked and the key handlers all switch on it.
     */
    private enum ViewMode { HOME, CATEGORY, SEARCH, ARTICLE }

    /**
     * Home-grid entry: id is the key used across the switches, title is shown on cards and
     * buttons, and description is the card's second line.
     */
    private record GuideCategory(String id, String title, String description) { }
    /**
     * Fixed text for one leaf-index card: its numeral and two title lines.
     */
    private record LeafLabel(String number, String lineOne, String lineTwo) { }
    /**
     * Only the title differs between ritual cards; the grid and legend are the same for all of
     * them.
     */
    private record RitualDiagram(String title) { }
}
