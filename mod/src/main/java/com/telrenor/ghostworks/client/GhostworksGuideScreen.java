/*
 * Draws and drives the in-game guide book: a client screen that shows a fixed table of pages
 * through a home grid of categories, per-category and search lists, and a scrolling article view.
 * The caller passes in the player's progress as leaf bits, discovery bits and two flags, and every
 * lock, tagged line, list filter and story page built at draw time reads those four values.
 * Rendering and input each recompute the centred book position and dispatch on the current view
 * mode, and each click rectangle repeats the coordinates used to draw it. Article scroll limits
 * come from getContentHeight, which has to measure exactly what drawPageContent draws. The last
 * page read, the progress it was read under, and the bookmarks are static, so they carry over from
 * one opening to the next.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.BoneCarversTomb;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.Gravebound;
import com.telrenor.ghostworks.Herbalism;
import com.telrenor.ghostworks.Hollowback;
import com.telrenor.ghostworks.RegionalCaverns;
import com.telrenor.ghostworks.recipe.CursedForgeRecipeData;
import com.telrenor.ghostworks.staff.CursedHeartContent;
import com.telrenor.ghostworks.worldgen.BoneCarverHistory;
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
 * One instance serves one opening of the book. Its progress fields are final and set only in the
 * constructor, so progress earned while the screen is open appears only after the screen is opened
 * again.
 */
public class GhostworksGuideScreen extends Screen {
  /**
   * Only a title is stored because drawRitualCard draws the same 9×9 frame, corner blocks, centre
   * chest and legend for every diagram. The title is the only part of a ritual card that changes
   * from page to page.
   */
  private record RitualDiagram(String title) {}

  /**
   * The id is the key that categoryName returns and that selectedCategory, the colour switches and
   * categoryIcon all match against. The title is what categoryDisplayName returns for headers,
   * buttons and footers. The description is drawn under the home card, except for the Bookmarks
   * card, which shows a saved-topic count instead.
   */
  private record GuideCategory(String id, String title, String description) {}

  /**
   * A guide page. The title doubles as the key for its category, its locks, its damage overlay and
   * any lines generated at draw time. Visuals and recipes are suppliers, so each registry lookup
   * and each recipe query runs when the page is drawn or measured, not when the PAGES table is
   * built. Lines may carry "[page:N] ", "[discovery:N] " or "[missing] " prefixes, which the
   * renderer strips or replaces. Rituals are drawn after the text and recipe cards.
   */
  private record Page(String title, List<Supplier<ItemStack>> visuals, List<String> lines,
      Supplier<List<CursedForgeRecipeData.ForgeRecipe>> recipes, List<RitualDiagram> rituals) {
    /**
     * For plain pages. List::of as the recipe supplier yields an empty list, and rituals are
     * empty, so drawPageContent and getContentHeight add nothing below the text lines.
     */
    private Page(String title, List<Supplier<ItemStack>> visuals, List<String> lines) {
      this(title, visuals, lines, List::of, List.of());
    }

    /**
     * For pages with forge recipe cards and no ritual diagrams. The Forge I–III pages pass
     * forgeRecipes(n) here.
     */
    private Page(String title, List<Supplier<ItemStack>> visuals, List<String> lines,
        Supplier<List<CursedForgeRecipeData.ForgeRecipe>> recipes) {
      this(title, visuals, lines, recipes, List.of());
    }
  }

  /**
   * Book size in GUI pixels. Every draw and input method recomputes the top-left corner as (screen
   * size − book size) / 2. On a 480-pixel-wide screen, for example, left = (480 − 310) / 2 = 85.
   */
  private static final int WIDTH = 310;
  /**
   * With top = (height − 220) / 2, the list area ends at top + 203, the article viewport at top +
   * 195, and the footer buttons sit at top + 201.
   */
  private static final int HEIGHT = 220;
  /**
   * Inner padding on each side. 310 − 2 × 16 = 278 is the content width that drawPage,
   * clampScroll, the list cards and the featured card all write out as a literal.
   */
  private static final int CONTENT_MARGIN = 16;
  /**
   * Vertical stride of list rows. Each card is 15 pixels tall, which leaves a 3-pixel gap.
   * clickTopicList divides by this stride, so a click in a gap selects the row above it. A wheel
   * notch or arrow key moves the list by three rows, 54 pixels.
   */
  private static final int LIST_ROW_HEIGHT = 18;
  /**
   * Pixel height of one wrapped text line. drawPageContent and getContentHeight both advance by
   * it, and one wheel notch in an article scrolls 3 × 11 = 33 pixels.
   */
  private static final int LINE = 11;
  /**
   * Drawn height of a recipe card. Both the draw loop and the height measure step by 80 per card,
   * leaving a 6-pixel gap, and this constant is used only to cull cards above the viewport.
   */
  private static final int RECIPE_CARD_HEIGHT = 74;
  /**
   * Drawn height of a ritual card. The layout stride is 110 per card, 6 pixels more than the card
   * itself, in both drawPageContent and getContentHeight.
   */
  private static final int RITUAL_CARD_HEIGHT = 104;
  /**
   * Height reserved for the ten-leaf index under Torn Leaves. getContentHeight adds 122, which is
   * this value plus the 6-pixel gap drawPageContent inserts before it.
   */
  private static final int LEAF_INDEX_HEIGHT = 116;
  /**
   * Colours in this block are packed ARGB ints, as passed to fill and text, written as signed
   * decimals.
   */
  private static final int INK = -13295084;
  private static final int FADED_INK = -10469338;
  private static final int PARCHMENT = -1914479;
  private static final int DARK_PARCHMENT = -3692949;
  /**
   * Used as the outline of cards, buttons and the book cover. drawPageDamage also paints it over
   * the parchment so the torn corner and notch show the cover through.
   */
  private static final int LEATHER = -11916517;
  /**
   * Equals the most archiveProgress can return: 32 discovery bits, plus 10 leaf bits, plus 1 for
   * the end chapter, 32 + 10 + 1 = 43. drawHome writes the same 43 into its "Chronicle n/43" text.
   */
  private static final int ARCHIVE_GOAL = 43;
  /**
   * Line-prefix markers the page text uses. drawPageContent, getContentHeight, getRestoredPage and
   * getDiscovery spell the same literals inline, so a change to a marker has to reach those places
   * as well.
   */
  private static final String OBSCURED = "[missing] ";
  private static final String RESTORED = "[page:";
  /**
   * A tagged line is built as "[discovery:" + (1L << n) + "]", which concatenates the decimal
   * mask. For example, 1L << 12 gives "[discovery:4096] ..." and getDiscovery reads 4096 back.
   */
  private static final String DISCOVERY = "[discovery:";
  /**
   * The category id whose topic list comes from BOOKMARKED_PAGES instead of from categoryName.
   */
  private static final String BOOKMARKS = "BOOKMARKS";
  private static final String DIRECTIONAL_MACHINE_NOTE = "Placement: the machine's front faces the player who places it and rotates or mirrors correctly in structure builds.";

  /**
   * List order sets the home grid: entry i goes to column i % 2 and row i / 2, so the eight
   * entries fill four rows. Ids must match the strings returned by categoryName and the cases in
   * categoryColorName, categoryTextColorName and categoryIcon. No entry has the id ARCHIVE, so
   * pages that fall to that default get no home card.
   */
  private static final List<GuideCategory> CATEGORIES = List.of(
      new GuideCategory("STORY", "Living Chronicle", "Your place in the mystery"),
      new GuideCategory("MACHINES", "Storage & Machines", "Automation and networks"),
      new GuideCategory("CRAFT", "Crafting & Gear", "Recipes and equipment"),
      new GuideCategory("WORLD", "World & Creatures", "Fae, flora, and magic"),
      new GuideCategory("EXPLORE", "Expeditions", "Places and encounters"),
      new GuideCategory("THREATS", "Threats & Rituals", "Bosses and revival rites"),
      new GuideCategory("LORE", "Recovered Archive", "Leaves and testimony"),
      new GuideCategory("BOOKMARKS", "Bookmarks", "Your saved topics"));

  /**
   * The whole guide. A page's position in this list is its identity for bookmarks, rememberedPage,
   * the Continue Reading card and neighbour navigation, so inserting a page shifts every later
   * index. Titles are switch keys elsewhere and have to match those cases exactly. The order of
   * the roman-numbered leaf pages decides which restoredPages bit unlocks each one. Current
   * Thread, After the Threshold and Boss Bestiary have empty line lists because pageLines builds
   * their text at draw time.
   */
  private static final List<Page> PAGES = List.of(
      new Page("Current Thread",
          visuals(() -> Ghostworks.GHOSTWORKS_GUIDE.get().getDefaultInstance(),
              () -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.TORN_FAE_PAGE_I.get().getDefaultInstance(),
              () -> Ghostworks.BOSSFINDER_COMPASS.get().getDefaultInstance()),
          List.of()),
      new Page("Start",
          visuals(() -> Ghostworks.GHOSTWORKS_GUIDE.get().getDefaultInstance(),
              () -> Ghostworks.MOB_KILLING_MACHINE_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_INCINERATOR_CASING_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_DIAMOND.get().getDefaultInstance(),
              () -> Ghostworks.HOLY_SWORD.get().getDefaultInstance()),
          List.of(
          "No author signed this binding. The first page bears only a warm, five-toed pawprint and a sentence written in ink that hath never dried:",
          "",
          "FIND THE LITTLE LIGHT. KEEP HER CLOSE. LET NO MISSING PAGE CHOOSE WHAT THOU BELIEVEST.",
          "",
          "This guide was stitched from field notes, trial records, oral testimony, and ten leaves removed by a careful blade. It will change when thou witnessest what its earlier keepers tried to hide.",
          "",
          "BEGIN HERE",
          "1. Use the warm Fae egg that appeared with thee.",
          "2. Ask village elders about mossy ruins and missing roads.",
          "3. Restore every torn leaf thou findest.",
          "4. Return to Current Thread whenever fresh ink appears.",
          "",
          "The remaining sections are practical reference. The Living Chronicle recordeth what the world hath made personal.")),
      new Page("Roads of the Keepers",
          visuals(Items.COMPASS::getDefaultInstance),
          List.of(
              "Ere the lesser sanctuaries fell, their roads bore bread, iron, ashes and sealed vessels. Seek what remaineth of those roads, and thou mayst find the hands that served them.",
              "Beneath oak and birch, amid the pines, and where the dry savanna meeteth stone, moss may conceal the Hollowback threshold. Follow the worked earth downward; the colony hath roots deeper than the trees.",
              "In shaded woodland and old pine country, look for a low arch of worn masonry. Beyond it lie the halls of Gravebound. An abandoned byre may tell thee more than any grave.",
              "Where pale dunes meet the red badlands, seek cut stone half swallowed by sand. Sahret keepeth the Ash Vault beneath the Ruined Dunes.",
              "Beneath the temperate and warmer seas, a worked descent and cold lantern-light betray the Forsaken Deep. The Abyssal Custodian hath kept its watch beyond the reach of bells.",
              "The small Fae ruins bear the same marks upon their broken stones. Their torn leaves remember the road to a mountain crowned with towers. Ask an elder what the old carts carried.")),
      new Page("Hollowback",
          visuals(() -> Hollowback.CRAB_EGG.get().getDefaultInstance()),
          List.of(
              "These halls were a home ere they became a refuge. The Hollowback Queen's brood cut timber, tended gardens and sent provisions along the sanctuary roads. Her people remember the Fae Queen's protection, though the roads have long been silent.",
              "The dead now trouble her gardens. Her anger is the anger of a mother who hath yielded room after room, yet will yield no more. Below the busy chambers standeth a hall still kept with flowers and care.",
              "The queen fashioned a dark wheel when the last relief cart returned unopened. Its teeth could mend a roof; they could not bring an absent guardian home.",
              "If her watch should end, attend to the hush behind the old masonry. What she hid was her labour, and what she guarded was her home.")),
      new Page("Gravebound",
          visuals(() -> Gravebound.CHESTPLATE.get().getDefaultInstance()),
          List.of(
              "The order upon the gate was plain: burn the afflicted, and bar the road. Gravebound brought the herd below instead. The sickness followed them into the earth.",
              "He wrought plates to bear the burden flesh could not endure. Each tempering darkened the forge; each morning the cattle answered his step. Their voices became the measure of his vigil.",
              "The council named the byres a prison. He named them shelter. Those who would judge his wrath should first ask whose blood marketh their hands.",
              "Beyond his last watch lieth an unfinished answer, sealed away from every hand but his own.")),
      new Page("Sahret",
          visuals(() -> RegionalCaverns.DUNE_WALKER_LEGGINGS.get().getDefaultInstance()),
          List.of(
              "Sahret received the garments, vessels and little keepsakes which no sanctuary dared retain. He built the first furnace beneath the Ash Vault and watched its flame until dawn.",
              "The cloth was consumed. The curse remained. When the castle's smith offered gold for the residue, the keeper understood that his duty had become another man's trade.",
              "His name endureth in the oaths of the vaults. The figure which keepeth each threshold is an echo bound to that old office, still awaiting a command that never came.",
              "A greater engine was begun beside his chamber. Its last stones were never laid.")),
      new Page("Abyssal Custodian",
          visuals(() -> RegionalCaverns.TIDEBOUND_BOOTS.get().getDefaultInstance()),
          List.of(
              "Many custodians were shaped for the drowned repositories. This one learned to fashion tools of its own, measuring clear water against the dark matter left behind.",
              "It remade the vessels, sealed the dregs, and set glass above the stored burden. The sea grew clearer. The vault grew darker.",
              "Its keepers departed whilst one command remained: let the burden pass unto no living soul. The machine remembereth duty more faithfully than mercy.",
              "Within its silent works, a light meant for returning hands hath yet to wake.")),
      new Page("Four Blessings",
          visuals(() -> Hollowback.CROWN.get().getDefaultInstance()),
          List.of(
              "Four offices served the lesser sanctuaries: the hand that sheltered, the hand that endured, the hand that tended the flame, and the hand that carried others home. Unto their keepers the Fae Queen bestowed four blessings.",
              "Shelter she laid upon the Hollowback Queen's crown. Endurance she bound within Gravebound's breastplate. The Ember she entrusted unto Sahret. Passage she set beneath the Custodian's feet.",
              "Their engines were of their own devising; these gifts were older than the engines. When fear divided the Gentle Burden, the keepers turned to darker craft that their duties might endure.",
              "The same seal marketh their records and the castle's abandoned stores. They were neither strangers to its sorrow nor authors of the whole design. Each held one corner of a failing refuge.",
              "Bear crown, breastplate, leggings and boots together, and their covenant shall be named Four Blessings. Each gift keepeth its own nature; the joining granteth no fifth blessing.")),
      new Page("Gifts of the Four",
          visuals(() -> Gravebound.CHESTPLATE.get().getDefaultInstance(),
              () -> RegionalCaverns.TIDEBOUND_BOOTS.get().getDefaultInstance()),
          List.of(
              "SHELTER — The Hollowback Crown. Whilst thine head is beneath water, the shell granteth two measures of armour toughness and one quarter more resistance to knockback. Its eye extendeth thy sight through the water, without kindling false daylight.",
              "ENDURANCE — The Gravebound Chestplate. It granteth one heart of greater vitality. Those who wound thee are briefly weakened. Beneath eight blocks of earth, with no sky above thee, Cave Ward granteth Resistance I.",
              "EMBER — Sahret's Ashwalker Leggings. Whilst thou wearest them, Fire Resistance endureth.",
              "PASSAGE — The Custodian's Tidebound Boots. Whilst thou art in water, Dolphin's Grace quickeneth thy passage.",
              "The shield named Four Blessings gathereth these signs whilst all four relics are worn. Lay one aside and the separate signs return. The gifts themselves neither swell nor diminish through the joining.")),
      new Page("Luma Fae",
          visuals(() -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance(),
              Items.ROTTEN_FLESH::getDefaultInstance, Items.SPIDER_EYE::getDefaultInstance,
              () -> Ghostworks.CURSED_DUST.get().getDefaultInstance(), Items.NETHER_STAR::getDefaultInstance),
          List.of(
              "A warm Fae egg appeared when thy world first welcomed thee. The oldest inventories do not say who placed it. A later hand calls it the last answer to a promise sworn before the ruins fell.",
              "Use the egg to call Luma, a tiny Fae whom death cannot claim. She remembereth feelings more clearly than names—and trusted thee before either of you understood why.",
              "",
              "Luma asks for dangerous things: rotten flesh, spider eyes, gunpowder, poison, cursed dust, cursed carbon, cursed diamonds, skulls, Nether stars, Void Orbs, and Blood Orbs.",
              "She doth not seem to hunger for them. The Guide's later notes claim she is finishing the old work, swallowing corruption little by little and returning something gentler. No surviving Fae leaf records that vow in her own words.",
              "The harsher thy offering, the more of herself she seemeth to remember. Her gifts strengthen; her light deepens; and sometimes her shadow answereth a moment too late.",
              "",
              "Luma naps. Luma purrs. Luma trusteth thee before she explaineth why. Blank spaces follow her name in several damaged testimonies.",
              "Her final request is sealed. The binding says it containeth the memory she feareth most, but that sentence is written in no hand found elsewhere in the archive. Keep her close, and judge what followeth with thine own eyes.",
              "",
              "A warning in fresh ink: this binding sometimes recordeth an encounter only after it happeneth. Treat every new sentence as evidence, not prophecy.")),
      new Page("Luma's Memory I",
          visuals(() -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance(),
              Items.FEATHER::getDefaultInstance),
          List.of(
              "The ink appeared after Luma finished her fifth Balance request. It is shaped less like writing than something remembered through touch.",
              "",
              "Small hands placed sharp things before a row of young Fae: thorn, fang, broken arrow, bitter seed. A patient voice taught them to draw out the hurt without keeping it.",
              "",
              "Luma remembereth the lesson. She cannot yet remember the teacher's face.",
              "",
              "In the lower margin, a pawprint pointeth toward the words: MAKE IT SMALL ENOUGH TO SHINE.")),
      new Page("Luma's Memory II",
          visuals(() -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance(),
              Items.BOOK::getDefaultInstance),
          List.of(
              "Ten Balance requests loosened a memory of the sanctuary roads.",
              "",
              "Luma rode inside a keeper's hood while carts passed beneath green lanterns. Every cart bore a name. Every sealed vessel bore two: the wound within, and the witness sworn to remember it.",
              "",
              "Someone laughed when Luma stole a scrap of ribbon from the ledger. The sound is clear. The speaker remaineth blank.",
              "",
              "The book addeth: forgetting was never part of the work.")),
      new Page("Luma's Memory III",
          visuals(() -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance(),
              Items.ENDER_PEARL::getDefaultInstance),
          List.of(
              "A pearl opened beneath Luma's paw, and the page filled with a road ending at the horizon.",
              "",
              "A crowned silhouette knelt to fasten a little bell around her neck. Beyond them, another figure waited beside a root-grown gate. Neither face will remain upon the page.",
              "",
              "The crowned one said, \"Go with the last gentle thing. I shall follow when the burden is quiet.\"",
              "",
              "Luma remembereth waiting. She doth not remember a return.")),
      new Page("Luma's Memory IV",
          visuals(() -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_DIAMOND.get().getDefaultInstance()),
          List.of(
              "The first Cursed Diamond Luma cleansed did not frighten her. Recognition did.",
              "",
              "She remembereth black residue climbing a sanctuary wall while frightened hands divided it among furnaces, roots, armor, and living vessels. Each smaller prison made the room feel safer. None made the burden gentler.",
              "",
              "Luma was carried away before the first seal opened. The memory endeth with her claws caught in a familiar sleeve.",
              "",
              "Fresh ink asketh: was she rescued, hidden, or sent?")),
      new Page("Luma's Memory V",
          visuals(() -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.FAE_BLOOM_WAND.get().getDefaultInstance(),
              Items.TOTEM_OF_UNDYING::getDefaultInstance),
          List.of(
              "After the two paths touched again, Luma slept with her shadow curled in the wrong direction.",
              "",
              "She remembereth the crowned voice calling her friend. She remembereth the old general promising to keep every name. Most clearly, she remembereth being told never to bring the key home.",
              "",
              "No key appeareth in the memory. Only Luma, a mortal-shaped shadow, and a doorway drawn where no doorway stood.",
              "",
              "The last line is in the Guide's own hand: perhaps the key was never an object.")),
      new Page("Hearth Remembered",
          visuals(() -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.MOONDEW_FLASK.get().getDefaultInstance(),
              Items.GOLDEN_CARROT::getDefaultInstance),
          List.of(
              "Luma completed the Hearth path and curled beside the warmest page in the binding.",
              "",
              "The Gentle Burden was not first performed in castles. It lived in cooked meals, mended leads, quiet roads, and the small promise that pain need not be passed onward merely because it was received.",
              "",
              "The Moondew Flask keepeth that lesson. Swift mercy and lingering care are not lesser works than victory; they are the reason victory ought to matter.",
              "",
              "The Chronicle recordeth: thou madest room in an ancient pursuit for ordinary lives.")),
      new Page("Wanderer Remembered",
          visuals(() -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance(),
              Items.ENDER_EYE::getDefaultInstance, Items.RECOVERY_COMPASS::getDefaultInstance),
          List.of(
              "Luma completed the Wanderer path. A map appeared beneath her sleeping paws, though none of its roads remain still.",
              "",
              "The old caretakers followed suffering beyond the borders assigned to them: fortress, monument, hollow city, and lightless deep. Their greatest error was not wandering too far. It was believing every wound encountered belonged to them to contain.",
              "",
              "Luma remembereth the difference between answering a cry and claiming its owner.",
              "",
              "The Chronicle recordeth: thou followedst wounds beyond the road chosen for thee, and returned with their names intact.")),
      new Page("Discoveries",
          List.of(),
          List.of(
              "[discovery:" + (1L << 20) + "] Hollowback Cavern: a rare mossy entrance, winding furnished caves, restless brood and a very possessive crab downstairs. Its finest books and battered diamond gear await in the den.",
              "[discovery:" + (1L << 0) + "] Luma: a flying Fae companion whose requests exchange dangerous offerings for gentler gifts. Her oldest history is missing.",
              "[discovery:" + (1L << 1) + "] Fae Flora: wild flowers and ferns that gather in natural clusters and yield ordinary dyes.",
              "[discovery:" + (1L << 5) + "] Fae Ruins: moss-covered remnants containing torn history and guarded paths.",
              "[discovery:" + (1L << 2) + "] The Moldkeeper: an ancient ruin guardian. A Bossfinder Compass can reveal its direction.",
              "[discovery:" + (1L << 3) + "] Voidling Hatchling: a young Voidborn animal hatched from a dragon egg. It is an owner-bound pet, independent of both Fae and curse.",
              "[discovery:" + (1L << 4) + "] The First Evil: the oldest name in the damaged record. The leaves disagree whether it named a burden, a bearer, or both.",
              "[discovery:" + (1L << 8) + "] Fresh ink records the Cursed King's recognition of Luma or the crowned light.",
              "[discovery:" + (1L << 9) + "] Fresh ink records what the Vengeful apparition called Luma.",
              "[discovery:" + (1L << 10) + "] Fresh ink examines the matter left when a projected light was broken.",
              "[discovery:" + (1L << 11) + "] Moon-Eater Mountain: a hollow den surrounding a broad moonlit stone basin along the northeast landmark path.",
              "[discovery:" + (1L << 19) + "] Corgi Hollow: a flower-filled southwest meadow guarded by Atlas and Rio, who prefer play to violence.")),
      new Page("Torn Leaves",
          visuals(() -> Ghostworks.TORN_FAE_PAGE_I.get().getDefaultInstance(),
              () -> Ghostworks.TORN_FAE_PAGE_II.get().getDefaultInstance(),
              () -> Ghostworks.TORN_FAE_PAGE_III.get().getDefaultInstance(),
              () -> Ghostworks.TORN_FAE_PAGE_IV.get().getDefaultInstance(),
              () -> Ghostworks.TORN_FAE_PAGE_V.get().getDefaultInstance()),
          List.of(
              "Ten leaves were cut from this binding by a careful blade. These cuts were censorship, not careless damage. References to names, succession, and the last journeys of the Fae were damaged most heavily.",
              "",
              "Small Fae ruins preserve the first clues, including a surveyor's route to the mountain crown. The castle holds the testimony that follows. Guardians and creatures born from the wound carry the final leaves.",
              "",
              "Each restored leaf settleth into its own Lore chapter. Thou shouldst read them in order, for together they form a confession.")),
      new Page("I. Wayfinder's Leaf",
          visuals(() -> Ghostworks.TORN_FAE_PAGE_I.get().getDefaultInstance()),
          List.of(
              "[page:0] FINAL ROAD LEDGER",
              "[page:0] Third bell. The last cart hath left for the mountain southeast of the world's first hearth. Blankets above, sealed vessels below, and six names the council ordered me not to copy.",
              "[page:0] I copied them.",
              "[page:0] Seek the mountain wearing broken towers like a crown. Its southern bridge still pointeth toward the buried road. If green lights burn beneath the arches, someone yet keepeth watch.",
              "[page:0] When nearer dangers fall silent, a Bossfinder Compass may remember the rest of thy road.")),
      new Page("II. The Empty Seat",
          visuals(() -> Ghostworks.TORN_FAE_PAGE_II.get().getDefaultInstance()),
          List.of(
              "[page:1] INSCRIPTION ABOVE AN EMPTY SEAT",
              "[page:1] We did not destroy evil. We gave each wound a boundary, a name, and a witness who would not look away.",
              "[page:1] When our number grew thin, one keeper accepted the memories no village could safely share. It refused a crown. It erased its own name so no summoner might command it.",
              "[page:1] What is forgotten doth not vanish. It merely learneth to move unseen.")),
      new Page("III. The First Cut",
          visuals(() -> Ghostworks.TORN_FAE_PAGE_III.get().getDefaultInstance()),
          List.of(
              "[page:2] THE KEEPER'S HAND",
              "[page:2] I cut the first name because its children still lived. I cut the second because the council begged me. By the twentieth, the knife moved more readily than my hand.",
              "[page:2] I removed faces from memorials and leaves from this binding. The halls grew quiet, and I called that quiet mercy.",
              "[page:2] Then the nameless burden returned through damp stone like mold behind a wall. The survivors felt it growing, but I had stolen the stories by which they might recognize it.")),
      new Page("IV. The Confession",
          visuals(() -> Ghostworks.TORN_FAE_PAGE_IV.get().getDefaultInstance()),
          List.of(
              "[page:3] COUNCIL RECORD, NIGHT OF THE BREACH",
              "[page:3] \"Open it,\" said the first voice. \"One vessel will fail. Ten may endure.\"",
              "[page:3] \"And when ten fail?\" asked the keeper.",
              "[page:3] No army broke the first seal. We opened it from within. I obeyed, hid the order, and gave the frightened an absent foe to blame.",
              "[page:3] Restore every leaf. Judge us by the whole truth. Call not secrecy a shield merely because the blade was held inward.")),
      new Page("V. The Closed Gates",
          visuals(() -> Ghostworks.TORN_FAE_PAGE_V.get().getDefaultInstance()),
          List.of(
              "[page:4] SOUTHERN GATE LEDGER",
              "[page:4] Dawn: forty-three admitted. Bread issued. Blankets short by nine.",
              "[page:4] Dusk: black roots found in the lower well. The western doors barred from without.",
              "[page:4] Midnight: Do not write prisoners. They are refugees. Do not write Sentinels. They are the same guards who counted every child this morning.",
              "[page:4] A final line, added many winters later: planted white flowers in the upper court. Someone should know we remained people here.")),
      new Page("VI. The Last Watch",
          visuals(() -> Ghostworks.TORN_FAE_PAGE_VI.get().getDefaultInstance()),
          List.of(
              "[page:5] OATH OF THE LAST WATCH",
              "[page:5] We surrender our names, not our choosing. Panic shall not command us. Hunger shall not move us from those we sealed below.",
              "[page:5] The Overlord took the black blade last. \"An unbloodied guest is still a guest,\" it told us. \"If one defeat me, let the veil fall. Let them behold plainly what we did.\"",
              "[page:5] The Sentinels were volunteers. Remember this before thou callest them constructs—and before thou strikest first.")),
      new Page("VII. Memory Without Mercy",
          visuals(() -> Ghostworks.TORN_FAE_PAGE_VII.get().getDefaultInstance()),
          List.of(
              "[page:6] A CHILD'S TESTIMONY",
              "[page:6] The little Fae cried once. Every lantern bowed toward her.",
              "[page:6] Then a great crowned light stood in the road without leaving footprints. It called our Luma trusted pet and beloved friend. Its voice came from very far away, but its anger broke the stones beside us.",
              "[page:6] The ending was cut away. Later scribes called every such judgment Vengeful Fae. None wrote that the light itself was the traveler who sent it.")),
      new Page("VIII. The Living Lock",
          visuals(() -> Ghostworks.TORN_FAE_PAGE_VIII.get().getDefaultInstance()),
          List.of(
              "[page:7] THE GARDENER'S LAST NOTE",
              "[page:7] Stone failed again. Today we planted the lock.",
              "[page:7] Each guardian pressed one memory and one measure of light into its roots. I gave it the smell of rain upon the court. Another gave it the terror of the opened seal.",
              "[page:7] The flower learned patience first, fear second, and suspicion last. Break the bloom and thou dost not create the Matriarch. Thou awakenest every oath sleeping beneath it—and every oath nameth thee intruder.")),
      new Page("IX. The Hollow Road",
          visuals(() -> Ghostworks.TORN_FAE_PAGE_IX.get().getDefaultInstance()),
          List.of(
              "[page:8] FIELD NOTE FROM THE HOLLOW ROAD",
              "[page:8] We believed the End empty. A pair of bright eyes watched us unload the first vessel and proved us arrogant.",
              "[page:8] The Voidborn were here before our wound: neither Fae nor curse, but a people of instinct, territory, hunger, and strange loyalty. They learned the roads we carved as predators learn a trail.",
              "[page:8] Burn this warning into the sigil-maker's door: the Arachnid Sigil is no blessing. It forceth our map into an alien mind and calleth the resulting agony ascension.")),
      new Page("X. The Mortal Answer",
          visuals(() -> Ghostworks.TORN_FAE_PAGE_X.get().getDefaultInstance()),
          List.of(
              "[page:9] THE FORGE-MASTER'S ANSWER",
              "[page:9] We found residue beneath the castle and called it ore because ore hath no memory and demandeth no apology.",
              "[page:9] We forged a jailer. We named it Demon Slayer. When the holy steel closed around its furnace-heart, the whole workshop cheered. I did not.",
              "[page:9] Sanctified metal may imprison evil. It cannot teach evil peace. Every prison asketh for a keeper, and every keeper dreameth, in time, of opening the door.",
              "[page:9] If thou findest the blade broken, know that our triumph broke before it did.")),
      new Page("Oldest Wound",
          visuals(() -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.AREA_CHARM_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(),
              Items.END_CRYSTAL::getDefaultInstance,
              () -> Ghostworks.RADIANT_VOIDLING_SPAWN_EGG.get().getDefaultInstance()),
          List.of(
              "Luma's final request hath opened this chapter.",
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
              "The chapter calleth this a cleansing circle. Yet the first completed circle openeth like a door.",
              "",
              "A familiar shape shall answer ere the threshold openeth. Heed its voice.",
              "[discovery:" + (1L << 4) + "] The rite called forth Luma. Her purr became laughter, and her gentle shape fell away. She named herself the First Evil; the companion who guided thee had worn that guise from the beginning.",
              "[discovery:" + (1L << 4) + "] When the doorway answereth, the First Evil nameth the hidden purpose of the journey: a spirit could not tear mana from the greater Fae, but a mortal victor could. Every guardian defeated left a measure of mana upon thy soul, and every boss relic obeyed because it recognized that mark.",
              "[discovery:" + (1L << 4) + "] The gathered mana was never the final offering. The First Evil attacketh because it requireth the vessel carrying it—and the player's soul—to complete its return.",
              "A bonded Voidling is not required to face the oldest wound. When the First Evil's first body faileth, the rite doth not end: crimson wings rise from the ruin.",
              "A bonded Voidling is not named among the required offerings. Several lines concerning what it might choose at the threshold have been cut from the record.",
              "Break the crimson dragon to close the rite. Its orbs burst against flesh yet leave the land whole; when it descendeth in wrath, flee the force of its landing.")),
      new Page("After the Threshold",
          visuals(() -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.TORN_FAE_PAGE_X.get().getDefaultInstance(),
              () -> Ghostworks.RADIANT_VOIDLING_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.GHOSTWORKS_GUIDE.get().getDefaultInstance()),
          List.of()),
      new Page("Expeditions",
          visuals(() -> Ghostworks.BOSSFINDER_COMPASS.get().getDefaultInstance(),
              () -> Ghostworks.MOONDEW_FLASK.get().getDefaultInstance(),
              () -> Ghostworks.FAE_LANTERN_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.BELL_RELIQUARY_KEY.get().getDefaultInstance()),
          List.of(
              "Ghostworks rewards preparation rather than a straight quest line.",
              "",
              "Before leaving camp:",
              "- Carry food, a Moondew Flask, and a Bossfinder Compass.",
              "- Leave room for damaged weapons, torn pages, and ruin provisions.",
              "- Listen before entering. Bells, growls, and distant warnings announce dangerous encounters.",
              "",
              "Small Fae ruins are common landmarks. Ruined towns, Bell-Bound pairs, wandering Gloam Butchers, and Fae Lanterns are rarer discoveries.",
              "Open-world encounters keep their state safely when nearby chunks unload, so retreating is a valid choice.")),
      new Page("Fae Lanterns",
          visuals(() -> Ghostworks.FAE_LANTERN_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.FAE_LANTERN_AXE.get().getDefaultInstance(),
              () -> Ghostworks.MOONDEW_FLASK.get().getDefaultInstance(),
              () -> Ghostworks.SOUL_WAND.get().getDefaultInstance(),
              () -> Ghostworks.SOUL_ATTUNED_STICK.get().getDefaultInstance(),
              () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(),
              Items.FEATHER::getDefaultInstance,
              Items.GOLD_INGOT::getDefaultInstance,
              Items.DIAMOND::getDefaultInstance),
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
              "Travel must begin at an activated lantern. Journeys of 100 blocks or less consume 1 hunger point; the price rises with distance to all 20 hunger points at 10,000 blocks. Crossing dimensions always costs 20.")),
      new Page("Ruined Towns",
          visuals(() -> Ghostworks.FAE_LANTERN_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.TORN_FAE_PAGE_I.get().getDefaultInstance(),
              Items.STONE_SWORD::getDefaultInstance, Items.BREAD::getDefaultInstance,
              Items.MOSS_BLOCK::getDefaultInstance),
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
              "Sentinels remain calm until one is struck. Harm one and nearby Sentinels answer together.")),
      new Page("Ruined Castle",
          visuals(() -> Ghostworks.BOSSFINDER_COMPASS.get().getDefaultInstance(),
              () -> Ghostworks.SENTINEL_SWORD.get().getDefaultInstance(),
              Items.MOSS_BLOCK::getDefaultInstance, Items.CHISELED_QUARTZ_BLOCK::getDefaultInstance),
          List.of(
              "The great ruined castle was sanctuary, quarantine, and watchtower in turn. Now the mountain has begun taking it back.",
              "",
              "The common Wayfinder's Leaf points far southeast from world spawn, toward a mountain crowned with broken towers.",
              "Use the Bossfinder Compass for a live bearing and distance when no closer active threat takes priority.",
              "",
              "A broken southern bridge and its mossy climbing pier provide the safest approach. Leaf-grown paths coil across the walls and reach the shattered upper floors.",
              "Froglights still burn beneath garden arches. Flowers return wherever old caretakers left a little soil. Below them, sealed floors hold Sentinels, refugee records, and vaults that grow more dangerous with depth.",
              "",
              "[discovery:" + (1L << 6) + "] The Sentinel Overlord waits near the old watch and remains peaceful until attacked. While it lives, a fifteen-step veil smothers distant sight inside the grounds. Defeat it and the veil lifts permanently.")),
      new Page("Tree Library",
          visuals(() -> Ghostworks.CURSED_KING_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.COLOSSAL_ROOT_HAMMER.get().getDefaultInstance(),
              () -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance(),
              Items.BOOKSHELF::getDefaultInstance, Items.DARK_OAK_LOG::getDefaultInstance),
          List.of(
              "Follow the northwest woodland path until the trees close like a wall around one impossible trunk. Its bridges, reading bays, roots, nests, and crown arena remain beneath the care of the Cursed King.",
              "",
              "Village songs call the King a root-crowned general who served a sovereign whose final road was cut from every surviving map. He kept their covenant after courts fell silent and waited for a groundskeeper who never returned.",
              "",
              "The King is peaceful until struck. Old accounts say he judged visitors by forgotten signs of service, but every example hath been cut away.",
              "",
              "No surviving record state clearly when the sovereign departed, when the egg appeared, or what the waiting general expecteth to find.")),
      new Page("Fresh Ink: The General",
          visuals(() -> Ghostworks.CURSED_KING_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.FAE_BLOOM_WAND.get().getDefaultInstance(),
              () -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance()),
          List.of(
              "The following lines were not here before the King spoke. Their ink remaineth wet.",
              "",
              "He knew Luma without introduction. He mistook her companion for a missing groundskeeper and spoke as though an absent sovereign's trust still rested upon the little Fae.",
              "If the player bore a Bloom Wand—or had already broken the crowned apparition—he knew its light as well: \"That light upon thee—where didst thou see her?\"",
              "",
              "The King remembereth service. The new hand circleth Luma's name twice, then stoppeth before explaining why.")),
      new Page("Moon-Eater Mountain",
          visuals(() -> Ghostworks.MOON_EATER_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.MOON_EATER_FANG.get().getDefaultInstance(),
              Items.WATER_BUCKET::getDefaultInstance, Items.DEEPSLATE_BRICKS::getDefaultInstance,
              Items.PRISMARINE_BRICKS::getDefaultInstance, Items.REDSTONE_BLOCK::getDefaultInstance),
          List.of(
              "Follow the northeast landmark path until dry river scars climb toward a jagged, moon-split mountain. Its broken summit openeth above one broad basin of dark, level stone.",
              "No masons raised this place. Dry channels, eroded arches, black stone teeth, moss, crystal growth, and a great southward cave mouth mark where vanished rivers once turned through the serpent's home.",
              "",
              "Old river songs remember a great Fae serpent that drew nightmares from sleeping settlements and carried them away beneath reflected moonlight. When no keeper remained to empty the sanctuary, the serpent continued drinking until the rivers forgot the moon above them.",
              "The creature now called the Moon-Eater stretcheth roughly eight blocks from its crescent-eyed skull to the final coil of its tail. Its dark scales are not ordinary armor: weapons pass through them as though striking night reflected upon water.",
              "",
              "[discovery:" + (1L << 11) + "] Old accounts insist that blades passed through its darkness without finding flesh. Their margins describe no solution, only the moment every scale became red and the river screamed.",
              "The warning phase sheds red sparks before vulnerability begins. When the color closes back into darkness, withdraw, follow the rivers, and wait for the next opening.",
              "",
              "Its Moon-Eater Staff retaineth a measure of river-bound mana. The relic casteth an Undertow Bolt through armor, and the current may tear worn protection from lesser creatures.")),
      new Page("Corgi Hollow",
          visuals(() -> Ghostworks.TWIN_COLLAR.get().getDefaultInstance(),
              () -> Ghostworks.TWIN_WARDEN_TROPHY.get().getDefaultInstance(),
              () -> Ghostworks.ATLAS_PLUSH.get().getDefaultInstance(),
              () -> Ghostworks.CORGI_PLUSH.get().getDefaultInstance(),
              Items.OXEYE_DAISY::getDefaultInstance),
          List.of(
              "Beyond the southwest roads lies a fenced playground that the old maps mark only with two pawprints. Winding paths join flowered dirt mounds, a hollow-log course, and a spring-fed swimming lake crossed by a timber bridge. A tall waterfall spills beside a hidden pool grotto, while bees hum beneath one immense branching oak.",
              "Atlas is the larger tricolor brother: calm, watchful, and happiest patrolling the meadow on foot. Rio is smaller, red-gold, and forever one heartbeat from zoomies or a joyful swim through the pond.",
              "They remain peaceful unless a visitor attacks first. Once challenged, the twins share one encounter bar but keep individual stamina. Atlas guards, Rio circles, and both regroup when separated.",
              "The meadow itself is the boundary. Step outside and the Wardens stop at home to wait rather than chasing across the world.",
              "Neither Warden can be killed. When both have grown tired of the sparring match, they recover, lose interest in combat, and hurry back to playing together. No corpse, XP, or ordinary mob drops are created.",
              "A gift chest then appears near their play space. The Twin Collar rallies nearby animal companions with healing and protection. Atlas and Rio each leave a soft, placeable plush, while their placeable twin trophy and music disc remember a contest that ended as friendship rather than death.")),
      new Page("Revival Rites",
          visuals(() -> Ghostworks.CURSED_BLOCK_ITEM.get().getDefaultInstance(),
              Items.CHEST::getDefaultInstance, () -> Ghostworks.REVIVAL_ETHER.get().getDefaultInstance(),
              Items.NETHER_STAR::getDefaultInstance, () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance()),
          List.of(
              "The oldest castle wards may be called back, but only after their living guardian hath first fallen.",
              "Craft Cursed Blocks from Cursed Carbon and Soul Soil. Set four blocks at the corners of a 9×9 square, with one single chest in the exact middle. Every block and the chest must share one height.",
              "Place only the named offering into the chest. Any extra item prevents the rite. Right-click any Cursed Block to begin the ten-second consumption.",
              "The corner stones, chest, and offering are consumed. When the guardian dies, one shared reward chest returns at the same center. Empty it before another rite may begin.",
              "Castle echoes heed only their own horizontal region; the rite may stand at any Y level with four clear blocks above its chest."),
          List::of, List.of(new RitualDiagram("9×9 Cursed Block frame"))),
      new Page("Sentinel Rite",
          visuals(() -> Ghostworks.REVIVAL_ETHER.get().getDefaultInstance(),
              Items.NETHER_STAR::getDefaultInstance,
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
              "The revived guardian leaves no loose treasure. Its defeat raises one shared chest for every challenger to divide."),
          List::of, List.of(new RitualDiagram("Sentinel Overlord frame"))),
      new Page("King Rite",
          visuals(() -> Ghostworks.REVIVAL_ETHER.get().getDefaultInstance(),
              Items.NETHER_STAR::getDefaultInstance,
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
              "The old general returns at the chest's former place. Bring friends if thou wouldst—there is only one reward chest."),
          List::of, List.of(new RitualDiagram("Cursed King frame"))),
      new Page("Moon-Eater Rite",
          visuals(() -> Ghostworks.REVIVAL_ETHER.get().getDefaultInstance(),
              Items.NETHER_STAR::getDefaultInstance,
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
              "The revived serpent retains its armored cycle. A shared reward chest includes another Moon-Eater Staff after victory."),
          List::of, List.of(new RitualDiagram("Moon-Eater frame"))),
      new Page("Bell-Bound",
          visuals(() -> Ghostworks.BELL_RELIQUARY_KEY.get().getDefaultInstance(),
              Items.BELL::getDefaultInstance, Items.CHEST::getDefaultInstance, Items.IRON_SWORD::getDefaultInstance,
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
              "If the procession arrives, the encounter ends without a key. When chunks unload, travel progress is saved and the remaining distance is reported when an explorer returns.")),
      new Page("Gloam Butcher",
          visuals(() -> Ghostworks.FLESH_BLOCK_ITEM.get().getDefaultInstance(),
              Items.ROTTEN_FLESH::getDefaultInstance, Items.STRING::getDefaultInstance,
              Items.SPIDER_EYE::getDefaultInstance, Items.IRON_INGOT::getDefaultInstance,
              () -> Ghostworks.CINDERFANG_SKITTER_FANG.get().getDefaultInstance()),
          List.of(
              "The Gloam Butcher is a timed wandering encounter announced to every player in the dimension.",
              "It travels with two wolves and uses a familiar merchant interface.",
              "",
              "Common exchanges turn Rotten Flesh, Flesh Blocks, String, and Spider Eyes into copper, iron, or gold.",
              "Its rotating stock can include cursed-spider fangs, web silk, low-tier mod equipment, weapons, and log seeds.",
              "Rare spider heads can be exchanged for one of several themed tools or armor pieces.",
              "",
              "A Flesh Block is crafted from 9 Rotten Flesh and can be placed as compact storage.",
              "The Butcher eventually departs, but will not vanish while someone is trading with or closely observing it. Its wolves leave safely with it.")),
      new Page("Forsaken Miner",
          visuals(() -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(),
              Items.IRON_PICKAXE::getDefaultInstance, Items.SOUL_LANTERN::getDefaultInstance,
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
              "When every offer is exhausted, blue fire rises around the miner and it finally vanishes toward home.")),
      new Page("Boss Compass",
          visuals(() -> Ghostworks.BOSSFINDER_COMPASS.get().getDefaultInstance(),
              () -> Ghostworks.MOLDKEEPER_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.EVERBLOOM_FLOWER_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_PEDESTAL_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.ARACHNID_SIGIL.get().getDefaultInstance()),
          List.of(
              "The Bossfinder Compass is useful before and after a boss manifests.",
              "",
              "Active threat: reports the boss name, direction, distance, current health, maximum health, and the condition that summoned it.",
              "Dormant signature: can identify a nearby Everbloom Flower or a Voidstalker that can be ascended.",
              "No loaded threat: lists the bosses that can potentially appear in the current dimension and explains how to awaken each one.",
              "Landmark paths: after an old rumor, restored leaf, or firsthand discovery names a place, the compass can confirm which direction its trail continues. It never reveals coordinates.",
              "",
              "Luma also warns players when a boss manifests nearby. Use that warning to prepare, retreat, or consult the compass for exact details.")),
      new Page("Mob Killer",
          visuals(() -> Ghostworks.MOB_KILLING_MACHINE_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_SWORD.get().getDefaultInstance(),
              () -> Ghostworks.SPEED_CARD.get().getDefaultInstance(), Items.DIAMOND::getDefaultInstance),
          List.of("Placement: the machine's front faces the player who places it and rotates or mirrors correctly in structure builds.",
              "",
              "Inputs: sword, Diamonds, optional Speed Card.",
              "",
              "Each Diamond powers 600 attacks. The sword floats in front and attacks only while the machine has redstone power and Diamond charge.",
              "Speed Cards are not consumed. More cards in the slot raise attack speed up to 3x.",
              "XP is not bottled here anymore. Nearby Bottler o' Factory handles that.")),
      new Page("Bottler",
          visuals(() -> Ghostworks.BOTTLER_FACTORY_ITEM.get().getDefaultInstance(),
              Items.GLASS::getDefaultInstance, Items.EXPERIENCE_BOTTLE::getDefaultInstance),
          List.of(
              "Bottler o' Factory stores XP and turns Glass Blocks into Bottles o' Enchanting.",
              "Placement: the machine's front faces the player who places it and rotates or mirrors correctly in structure builds.",
              "",
              "Place it near the Mob Killing Machine so machine XP can be routed into the tank.",
              "Each output consumes 1 Glass Block and 7 stored XP.")),
      new Page("Collector",
          visuals(() -> Ghostworks.DROP_COLLECTOR_ITEM.get().getDefaultInstance(),
              Items.IRON_SHOVEL::getDefaultInstance, Items.DIAMOND::getDefaultInstance,
              Items.ROTTEN_FLESH::getDefaultInstance),
          List.of(
              "Attach it next to the Mob Killing Machine.",
              "Placement: the machine's front faces the player who places it and rotates or mirrors correctly in structure builds.",
              "",
              "It collects drops in a 7x7x7 cube and needs a shovel to operate.",
              "The Tool Material slot must match the shovel: wood uses planks, stone uses cobblestone, iron uses an iron ingot, gold uses a gold ingot, diamond uses a diamond, and netherite uses a netherite ingot.",
              "Each matching material powers 64 collections.",
              "When its storage is full, collection stops.")),
      new Page("Fae Storage Network",
          visuals(() -> Ghostworks.CURSED_JAR.get().getDefaultInstance(),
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
              "An empty Cursed Jar can reclaim the Bound Fae installed in a Core or Relay.")),
      new Page("Incinerator",
          visuals(() -> Ghostworks.CURSED_INCINERATOR_CASING_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_INCINERATOR_ITEM_PORT_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_INCINERATOR_LAVA_PORT_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_INCINERATOR_OUTPUT_ITEM.get().getDefaultInstance(),
              Items.LAVA_BUCKET::getDefaultInstance),
          List.of("A 3x3x4 multiblock with a hollow center.",
              "",
              "Required ports:",
              "- Lava Port: insert lava buckets.",
              "- Item Port: insert burnable vanilla fuel items.",
              "- Output Port: stores Cursed Carbon.",
              "[discovery:" + (1L << 12) + "] - Dust Extractor: optional Vengeful Fae capture port.",
              "[discovery:" + (1L << 12) + "] - Pixie Dust Chest: place within 2 blocks of the Dust Extractor to collect generated dust automatically.",
              "",
              "When complete, the shell locks into a furnace-like multiblock with fire burning inside.")),
      new Page("Fae Vengeance",
          visuals(() -> Ghostworks.CURSED_FAIRY_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_INCINERATOR_DUST_EXTRACTOR_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.PIXIE_DUST_CHEST_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(),
              Items.LAVA_BUCKET::getDefaultInstance),
          List.of("Mossbun, Emberkit, Glimmerfin, Moonpuff, Pebblepup, and Dewdrake are Fae-touched creatures.",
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
              "Right-click the Dust Extractor to collect any stored backup dust.")),
      new Page("Fresh Ink: Crowned Voice",
          visuals(() -> Ghostworks.CURSED_FAIRY_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance()),
          List.of(
              "Fresh ink spread across a formerly blank margin the moment the apparition saw Luma.",
              "",
              "It called Luma trusted pet and dearest friend. As the battle worsened, command became confusion: why would Luma not return?",
              "The final sentence promiseth an answer only when the distant speaker returneth. The Guide offereth no answer in her place.")),
      new Page("Fresh Ink: Fallen Light",
          visuals(() -> Ghostworks.FAE_BLOOM_WAND.get().getDefaultInstance(),
              Items.TOTEM_OF_UNDYING::getDefaultInstance,
              () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.TORN_FAE_PAGE_VII.get().getDefaultInstance()),
          List.of(
              "This page appeared after the apparition broke. Flecks of pink-gold light are pressed into the fresh ink.",
              "",
              "A projection is not mere illusion. Cast strongly enough, its light carrieth memory, will, and mana. When the form is shattered, parts of that light cool into temporary matter rather than returning to their source.",
              "The Bloom Wand, Pixie Dust, restored leaf, and any answering totem are condensed fragments shaped by the apparition's last intent and by the mortal soul that broke its pattern.",
              "",
              "Thus the distant speaker remaineth alive while real relics remain in mortal hands. Whether she feeleth each missing fragment is not written.")),
      new Page("Fresh Ink: Two Witnesses",
          visuals(() -> Ghostworks.CURSED_KING_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_FAIRY_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.FIRST_FAE_SPAWN_EGG.get().getDefaultInstance()),
          List.of(
              "Only after both encounters did this narrow page appear between them. The ink matchest neither earlier entry, though all three are still wet.",
              "",
              "The old general remembered service. The crowned voice remembered friendship. Neither needed to be told Luma's name.",
              "A line joineth the two testimonies, passeth beneath Luma's name, and endeth in a blot where an answer might have been.")),
      new Page("Pixie Dust",
          visuals(() -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.PIXIE_BAG.get().getDefaultInstance(),
              () -> Ghostworks.PIXIE_DUST_CHEST_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.PIXIE_GROWTH_MEAL.get().getDefaultInstance(),
              () -> Ghostworks.AREA_CHARM_ITEM.get().getDefaultInstance()),
          List.of("Pixie Dust is a magical fuel, crafting ingredient, and placeable light.",
              "",
              "Sources:",
              "- Mossbun, Emberkit, Glimmerfin, Moonpuff, Pebblepup, and Dewdrake.",
              "[discovery:" + (1L << 12) + "] - Vengeful Fae drops.",
              "[discovery:" + (1L << 12) + "] - Dust Extractor generation after Vengeful Fae is captured.",
              "",
              "Storage and use:",
              "- Pixie Bag stores 18 stacks of Pixie Dust only.",
              "- Pixie Dust Chest stores Pixie Dust and receives dust from nearby extractors.",
              "- Pixie Growth Meal is crafted from bone meal and Pixie Dust.",
              "- Area Charm and Shield of Divinity consume Pixie Dust.")),
      new Page("Carbon",
          visuals(Items.COAL::getDefaultInstance, Items.CHARCOAL::getDefaultInstance,
              Items.BLAZE_ROD::getDefaultInstance, Items.COAL_BLOCK::getDefaultInstance,
              () -> Ghostworks.CURSED_CARBON.get().getDefaultInstance()),
          List.of("The Incinerator converts burn time into Cursed Carbon. The early Cursed Trap offers a slower route before the full machine is built.",
              "",
              "1600 burn value = 1 Cursed Carbon.",
              "Examples:",
              "- Coal or charcoal: 1 carbon.",
              "- Blaze rod: 1.5 carbon progress.",
              "- Coal block: 10 carbon.",
              "",
              "Lava heat is consumed at the same rate.")),
      new Page("Cursed Trap",
          visuals(() -> Ghostworks.CURSED_TRAP_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_TRAP_EXTENDER_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.MONSTER_BAIT.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_CARBON.get().getDefaultInstance(), Items.IRON_BARS::getDefaultInstance,
              Items.COPPER_INGOT::getDefaultInstance),
          List.of("The Cursed Trap is an early, deliberately slow way to gather Cursed Carbon before constructing an Incinerator.",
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
              "Creatures fully seared by the trap leave no ordinary loot or experience; Cursed Carbon is the trap's reward. The fire is intentionally slow. Build the Cursed Incinerator when thou needest reliable Carbon at machine speed. Bosses and player-owned cursed spiders cannot be trapped.")),
      new Page("Sawmill",
          visuals(() -> Ghostworks.CURSED_SAWMILL_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_CARBON.get().getDefaultInstance(), Items.OAK_LOG::getDefaultInstance,
              Items.OAK_PLANKS::getDefaultInstance),
          List.of("The Cursed Sawmill turns logs into planks with a moving mechanical saw. Hoppers and compatible modded item pipes can feed its inputs and remove its output.",
              "Placement: the machine's front faces the player who places it and rotates or mirrors correctly in structure builds.",
              "",
              "Inputs:",
              "- 1 log.",
              "- 1 Carbon.",
              "",
              "Output: 6 matching planks.",
              "It accepts vanilla logs and compatible logs added by other mods. The saw only moves while a valid job is processing.")),
      new Page("Grinder",
          visuals(() -> Ghostworks.CURSED_GRINDER_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_CARBON.get().getDefaultInstance(), Items.IRON_ORE::getDefaultInstance,
              () -> Ghostworks.RAW_IRON_DUST.get().getDefaultInstance(),
              () -> Ghostworks.RAW_COPPER_DUST.get().getDefaultInstance(),
              () -> Ghostworks.RAW_GOLD_DUST.get().getDefaultInstance()),
          List.of("The Cursed Grinder crushes ores between animated metal grinding wheels. Hoppers and compatible modded item pipes can feed its inputs and remove its output.",
              "Placement: the machine's front faces the player who places it and rotates or mirrors correctly in structure builds.",
              "",
              "Ore blocks use genuine Fortune III loot rolls, including compatible modded ores.",
              "",
              "Raw Iron, Raw Copper, or Raw Gold can be ground into 2 matching Raw Dust.",
              "Every operation consumes 1 Carbon.")),
      new Page("Furnace",
          visuals(() -> Ghostworks.CURSED_FURNACE_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.RAW_IRON_DUST.get().getDefaultInstance(), Items.IRON_INGOT::getDefaultInstance,
              () -> Ghostworks.RAW_COPPER_DUST.get().getDefaultInstance(),
              Items.COPPER_INGOT::getDefaultInstance, () -> Ghostworks.RAW_GOLD_DUST.get().getDefaultInstance(),
              Items.GOLD_INGOT::getDefaultInstance),
          List.of("The Cursed Furnace performs every normal furnace smelting recipe using Cursed Carbon. Hoppers and compatible modded item pipes can feed Carbon and smeltables, then remove the output.",
              "Placement: the machine's front faces the player who places it and rotates or mirrors correctly in structure builds.",
              "",
              "Raw Iron Dust becomes an Iron Ingot.",
              "Raw Copper Dust becomes a Copper Ingot.",
              "Raw Gold Dust becomes a Gold Ingot.",
              "",
              "It also smelts ores, food, sand, stone, and compatible modded or datapack recipe inputs.",
              "The fuel slot accepts Cursed Carbon rather than ordinary furnace fuels. Each operation consumes 1 input and 1 Carbon.")),
      new Page("Press",
          visuals(() -> Ghostworks.CURSED_DIAMOND_PRESS_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_CARBON.get().getDefaultInstance(), Items.TNT::getDefaultInstance,
              Items.FLINT::getDefaultInstance, () -> Ghostworks.CURSED_DIAMOND.get().getDefaultInstance()),
          List.of("The Cursed Diamond Press creates Cursed Diamonds.",
              "Placement: the machine's front faces the player who places it and rotates or mirrors correctly in structure builds.",
              "",
              "Inputs:",
              "- 16 Cursed Carbon.",
              "- 1 TNT.",
              "- 1 Flint.",
              "",
              "Engage the Press from its control interface, or pulse it with redstone for automation. The live soul-pressure chamber shows the piston strike cycle before the Cursed Diamond reaches Output.")),
      new Page("Evaporator",
          visuals(() -> Ghostworks.CURSED_EVAPORATOR_ITEM.get().getDefaultInstance(),
              Items.WATER_BUCKET::getDefaultInstance,
              () -> Ghostworks.CURSED_DIAMOND.get().getDefaultInstance(), Items.DIAMOND::getDefaultInstance),
          List.of("The Cursed Evaporator purifies Cursed Diamonds back into vanilla diamonds.",
              "Placement: the machine's front faces the player who places it and rotates or mirrors correctly in structure builds.",
              "",
              "Inputs:",
              "- 1 Water Bucket.",
              "- Cursed Diamond.",
              "",
              "Output: vanilla Diamond.")),
      new Page("Extractor",
          visuals(() -> Ghostworks.ELEMENT_EXTRACTOR_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_DUST.get().getDefaultInstance(),
              () -> Ghostworks.ENCHANTED_FARMLAND_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.OAK_LOG_SEED.get().getDefaultInstance(),
              () -> Ghostworks.PIXIE_GROWTH_MEAL.get().getDefaultInstance()),
          List.of("Element Extractor harvests nearby mature bonsai crops into its internal storage.",
              "Placement: the machine's front faces the player who places it and rotates or mirrors correctly in structure builds.",
              "",
              "Craft it with iron ingots, hopper, diamond, Pixie Dust, and Cursed Dust.",
              "Each Pixie Dust supplies 64 charges. Every extraction consumes 1 charge and 1 Cursed Dust.",
              "",
              "Cursed Dust can drop from hostile mobs.",
              "",
              "Cursed Dust also crafts:",
              "- Dirt + Cursed Dust makes Enchanted Farmland.",
              "- Pixie Dust + Cursed Dust + a log seed can create the matching log.")),
      new Page("Bonsai",
          visuals(() -> Ghostworks.ENCHANTED_FARMLAND_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.OAK_LOG_SEED.get().getDefaultInstance(),
              () -> Ghostworks.SPRUCE_LOG_SEED.get().getDefaultInstance(),
              () -> Ghostworks.MANGROVE_LOG_SEED.get().getDefaultInstance(),
              () -> Ghostworks.CHERRY_LOG_SEED.get().getDefaultInstance()),
          List.of("Log seeds grow on Enchanted Farmland as small bonsai crops.",
              "",
              "Seed types:",
              "- Oak, Spruce, Birch, Jungle, Acacia, Dark Oak, Mangrove, and Cherry.",
              "",
              "Harvest mature bonsai crops to collect logs and restart the growth cycle.",
              "Pixie Growth Meal can speed growth.",
              "Log seed crafting uses the seed, Pixie Dust, and Cursed Dust around it to create the matching log.")),
      new Page("Forge",
          visuals(() -> Ghostworks.CURSED_FORGE_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_PICKAXE.get().getDefaultInstance(),
              () -> Ghostworks.GOLDEN_CLOTH.get().getDefaultInstance(),
              () -> Ghostworks.HOLY_SMITHING_TEMPLATE.get().getDefaultInstance(),
              () -> Ghostworks.HOLY_PICKAXE.get().getDefaultInstance()),
          List.of("The Cursed Forge opens a 3x3 crafting grid.",
              "Placement: the machine's front faces the player who places it and rotates or mirrors correctly in structure builds.",
              "",
              "Use it as the themed station for Cursed gear recipes.",
              "Cursed tools are diamond-level. The forge records omit how they behave in a living hand.",
              "Holy upgrades use Golden Cloth and the Holy Smithing Template.",
              "",
              "See Forge I-III for every forge pattern, including Starlight Pixie gear and Shield of Divinity.")),
      new Page("Forge I",
          visuals(() -> Ghostworks.CURSED_DIAMOND.get().getDefaultInstance(),
              Items.STICK::getDefaultInstance, () -> Ghostworks.CURSED_SWORD.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_PICKAXE.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_CHESTPLATE.get().getDefaultInstance()),
          List.of("Cursed Forge gear uses Cursed Diamonds and sticks in shaped patterns.",
              "Scroll the cards below to see the exact 3x3 layouts."),
          forgeRecipes(1)),
      new Page("Forge II",
          visuals(() -> Ghostworks.HOLY_SMITHING_TEMPLATE.get().getDefaultInstance(),
              () -> Ghostworks.GOLDEN_CLOTH.get().getDefaultInstance(),
              () -> Ghostworks.HOLY_SWORD.get().getDefaultInstance(),
              () -> Ghostworks.HOLY_HELMET.get().getDefaultInstance(),
              () -> Ghostworks.HOLY_BOOTS.get().getDefaultInstance()),
          List.of("Holy upgrades use the template, the matching cursed item, and Golden Cloth.",
              "Each card shows the exact base item for that upgrade."),
          forgeRecipes(2)),
      new Page("Forge III",
          visuals(() -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.BROKEN_HOLY_ARMOR_PIECE.get().getDefaultInstance(),
              () -> Ghostworks.INFUSED_BROKEN_METAL.get().getDefaultInstance(),
              () -> Ghostworks.BROKEN_DEMON_SLAYER_SWORD.get().getDefaultInstance(),
              () -> Ghostworks.STARLIGHT_PIXIE_CHESTPLATE.get().getDefaultInstance()),
          List.of("Starlight recipes use Pixie Dust, broken boss drops, and Infused Broken Metal.",
              "This page also includes the Shield of Divinity forge pattern."),
          forgeRecipes(3)),
      new Page("Shields",
          visuals(() -> Ghostworks.CURSED_SHIELD.get().getDefaultInstance(),
              () -> Ghostworks.SHIELD_OF_DIVINITY.get().getDefaultInstance(),
              () -> Ghostworks.AREA_CHARM_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.HOLY_SWORD.get().getDefaultInstance()),
          List.of("Cursed Shield is crafted from a vanilla shield and Cursed Diamonds.",
              "",
              "Shield of Divinity requires four Infused Broken Metal, the Broken Demon Slayer Sword, Area Charm, Holy Sword, Pixie Dust, and Cursed Shield.",
              "Hold right-click to block with either shield, in either hand. Normal blocking needs no Pixie Dust.",
              "Awake in the offhand, Divinity spends one Pixie Dust per damaging hit to reduce the remaining damage by 25%. Fully blocked hits cost no dust.",
              "After fuel runs out, its next damaging hit grants 3 seconds of protection, then it sleeps. This blessing has a 60-second player cooldown, including across shield swaps and death.",
              "Hold right-click with Pixie Dust for 5 seconds to wake it again.")),
      new Page("Quarry",
          visuals(() -> Ghostworks.CURSED_QUARRY_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_PICKAXE.get().getDefaultInstance(), Items.ROTTEN_FLESH::getDefaultInstance,
              () -> Ghostworks.CURSED_CARBON.get().getDefaultInstance(),
              () -> Ghostworks.SPEED_CARD.get().getDefaultInstance()),
          List.of("The Cursed Quarry mines a 3x3 shaft downward to bedrock.",
              "Placement: the machine's front faces the player who places it and rotates or mirrors correctly in structure builds.",
              "",
              "Needs:",
              "- Cursed Pickaxe.",
              "- Rotten Flesh.",
              "- Cursed Carbon.",
              "- Speed Cards.",
              "",
              "Pickaxe durability is not used. Costs scale from 8 flesh/block at low speed to 32 at max speed.")),
      new Page("Pedestal",
          visuals(() -> Ghostworks.CURSED_PEDESTAL_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_SWORD.get().getDefaultInstance(),
              () -> Ghostworks.HOLY_SWORD.get().getDefaultInstance(),
              () -> Ghostworks.SANDAI_KITETSU.get().getDefaultInstance()),
          List.of("The Cursed Pedestal feedeth swords with nearby creatures slain by a player's hand.",
              "It refineth leaked evil not into dust, but into hunger, violence, and will.",
              "",
              "Cursed Sword: gains damage up to +7.",
              "Holy Sword: after 1,000 kills, its sanctified shell cracketh and Sandai Kitetsu awakeneth.",
              "Leave Sandai upon the pedestal until it hath consumed 1,500 total kills. What answereth that hunger is not written until witnessed.",
              "It whispereth often as its hunger grows. At first it beggeth; then it demandeth; at last, it seeketh dominion over its bearer.",
              "",
              "Sandai is a cursed katana of terrible strength. Its temperament changeth with the condition of its bearer.")),
      new Page("Demon Boss",
          visuals(() -> Ghostworks.SANDAI_KITETSU.get().getDefaultInstance(),
              () -> Ghostworks.BROKEN_DEMON_SLAYER_SWORD.get().getDefaultInstance(),
              () -> Ghostworks.BROKEN_HOLY_ARMOR_PIECE.get().getDefaultInstance(),
              () -> Ghostworks.VOID_ORB.get().getDefaultInstance()),
          List.of("The Demon Slayer is born when awakened Sandai Kitetsu hath fed its fill upon the Cursed Pedestal.",
              "Where the Vengeful Fae embody ancient grief sharpened into wrath, this creature is weaponized cursed energy given flesh and purpose.",
              "",
              "It devoureth the sword, becometh briefly invulnerable as each new phase begins, and claimeth more blades as its strength faileth.",
              "At 75% health, it draweth a second sword and casteth sweeping slashes.",
              "At 30% health, it taketh a third blade between its teeth and assaileth thee with a spinning flight.",
              "",
              "Drops:",
              "- Broken Demon Slayer Sword.",
              "- Broken Holy Armor Pieces.")),
      new Page("Guardian Relics",
          visuals(() -> Ghostworks.FAE_BLOOM_WAND.get().getDefaultInstance(),
              () -> Ghostworks.SUNPETAL_CORE.get().getDefaultInstance(),
              () -> Ghostworks.SENTINEL_SWORD.get().getDefaultInstance(),
              () -> Ghostworks.COLOSSAL_ROOT_HAMMER.get().getDefaultInstance(),
              () -> Ghostworks.MOON_EATER_FANG.get().getDefaultInstance(),
              () -> Ghostworks.BROKEN_DEMON_SLAYER_SWORD.get().getDefaultInstance()),
          List.of("The weapons left by great guardians are not ordinary spoils. Each retaineth a measure of the oath, memory, or mana that shaped its former bearer.",
              "",
              "Old Fae law claimeth that a spirit cannot directly tear heart-mana from a greater Fae. A mortal hand may break the guardian's covenant, but victory marketh the mortal in return: part of the released mana settleth upon the victor's soul.",
              "",
              "This is why the Bloom Wand, Sunpetal Core, Sentinel Sword, Root Hammer, Moon-Eater Staff, and other boss-born relics answer to the player. The relic recognizeth the same mana already carried by the hand that claimeth it.",
              "",
              "One damaged margin offereth a warning: a bearer who gathereth many such marks may become more valuable than every relic carried separately. The sentence naming whom this might serve was removed.")),
      new Page("Herbal Brewing",
          visuals(() -> Herbalism.ELDERBERRY_FLOWER.get().getDefaultInstance(),
              () -> Herbalism.PELARGONIUM_ROOTS.get().getDefaultInstance(),
              () -> Herbalism.HERBAL_BLEND.get().getDefaultInstance()),
          List.of("Elderberry bears cream-white blossoms on Beaches, Snowy Beaches, and Stony Shores. Harvest it for an Elderberry Flower.",
              "Pelargonium bears magenta flowers beneath the earth in Dripstone Caves, Sulfur Caves, and the Deep Dark. Harvest it for Pelargonium Roots.",
              "Combine one Elderberry Flower and one Pelargonium Roots in any crafting grid to make one Herbal Blend. Both ingredients can be replanted; bone meal on a planted herb yields another ingredient.",
              "Brew Herbal Blend into a Potion of Fire Resistance to make a three-minute Potion of Freeze Resistance. An eight-minute Fire Resistance potion keeps its duration when converted. Redstone also extends Freeze Resistance to eight minutes.",
              "Freeze Resistance replaces the potion's fire protection. It clears freezing and Shivering, prevents freezing damage, and protects against powder snow, frozen flowers, and chilling attacks. Ordinary impact damage and unrelated slowing effects still apply.",
              "Gunpowder makes the potion splash; Dragon's Breath turns the splash potion into a lingering potion. Seek naturally growing herbs in newly explored chunks.")),
      new Page("Curse Pressure",
          visuals(() -> Ghostworks.CURSED_SWORD.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_DIAMOND.get().getDefaultInstance(),
              () -> Ghostworks.HOLY_HELMET.get().getDefaultInstance()),
          List.of("A small heart beside thy health reveals the burden. Red is clear; spreading black veins show the curse taking hold. A rising arrow means buildup, a falling arrow recovery.",
              "",
              "Carried cursed materials and spare gear build only a trace, capped at 20%. Holding cursed equipment or wearing cursed armor builds a greater burden. Attacks, mining, bow shots, and cursed abilities add pressure through use.",
              "",
              "Below 25%, the burden is quiet. At 25%, nearby ordinary monsters gain Strength I. At 50%, they also gain Speed I. At 75%, they also gain Resistance I, and thy heart pulses purple. Bosses do not feed upon this pressure.",
              "",
              "Put cursed gear away to recover. After ten seconds without renewed buildup, black veins slowly recede. Carried items still sustain their small burden; store them to become fully clear. Recovery from full pressure takes about five minutes without exposure.",
              "Holy armor slows buildup and speeds recovery with each worn piece. No consumable is required to recover.",
              "Above 85% pressure, Lost Souls become visible. Above 90%, they sense thee and begin hunting after a warning. Recover to 85% or below to break the hunt. Wandering souls fade when their quarry departs.",
              "A Lost Soul slain by a player leaves one Soul Fragment. Brew the fragment into a Potion of Weaving to make Matter Weaving. Its Soulless effect lasts five seconds: WASD moves thy soul-view, Space rises, Shift descends. Thy body stays behind and remains vulnerable. The soul cannot attack or use items; it returns when the effect ends.",
              "",
              "The burden follows thee through logout, dimension travel, and death. Creative and spectator modes pause it. The heart can be moved or hidden, and its pulse disabled, in the client configuration.")),
      new Page("Holy Gear",
          visuals(() -> Ghostworks.HOLY_SMITHING_TEMPLATE.get().getDefaultInstance(),
              () -> Ghostworks.GOLDEN_CLOTH.get().getDefaultInstance(),
              () -> Ghostworks.HOLY_HELMET.get().getDefaultInstance(),
              () -> Ghostworks.HOLY_CHESTPLATE.get().getDefaultInstance(),
              () -> Ghostworks.HOLY_SWORD.get().getDefaultInstance()),
          List.of("Holy gear is the cleansed late-game path.",
              "",
              "Holy tools are netherite-level. Tools grant Haste II in main hand.",
              "Holy Sword grants Regeneration in main hand.",
              "Full Holy armor is double netherite protection and clears negative effects.")),
      new Page("Starlight",
          visuals(() -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.INFUSED_BROKEN_METAL.get().getDefaultInstance(),
              () -> Ghostworks.BROKEN_DEMON_SLAYER_SWORD.get().getDefaultInstance(),
              () -> Ghostworks.STARLIGHT_PIXIE_HELMET.get().getDefaultInstance(),
              () -> Ghostworks.STARLIGHT_PIXIE_CHESTPLATE.get().getDefaultInstance()),
          List.of("[discovery:" + (1L << 12) + "] Pixie Dust drops from Fae Fauna and Vengeful Fae.",
              "Place Pixie Dust as a tiny glowing jar light.",
              "Starlight Pixie gear is the balance path: cursed boss fragments repaired with Fae light.",
              "",
              "Cursed Forge chain:",
              "1. Pixie Dust + Broken Holy Armor Piece + Pixie Dust makes Infused Broken Metal.",
              "2. Infused Broken Metal plus a Broken Demon Slayer Sword makes Starlight Pixie armor.",
              "",
              "Full Starlight Pixie armor has Holy armor protection, clears negative effects, and allows flight.")),
      new Page("Area Charm",
          visuals(() -> Ghostworks.AREA_CHARM_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance(), Items.POPPY::getDefaultInstance,
              Items.AMETHYST_SHARD::getDefaultInstance, Items.GLOWSTONE_DUST::getDefaultInstance),
          List.of("Area Charm is a flower-like Pixie Dust sink for protecting builds.",
              "",
              "It prevents natural hostile mob spawns within 16 blocks horizontally and 8 blocks vertically.",
              "Right-click it to add up to 9 stacks of Pixie Dust. It only protects while dust is loaded.",
              "One dust is spent slowly while the charm blocks natural spawns.",
              "Spawner mobs, spawn eggs, bosses, and scripted mod summons are still allowed.",
              "",
              "Craft it with Pixie Dust, flowers, glowstone dust, and an amethyst shard.")),
      new Page("Corruption",
          visuals(() -> Ghostworks.CURSED_GRASS_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_DIRT_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.DARK_GRASS_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.TALL_DARK_GRASS_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.FAE_BLOOM_WAND.get().getDefaultInstance()),
          List.of("When the Fae seal cracks, evil leaks into nearby grass and creates Cursed Grass.",
              "",
              "Bone meal on Cursed Grass can grow Dark Grass, Tall Dark Grass, Venomshade Flower, or Snapthorn Flower.",
              "Venomshade and Snapthorn are not as passive as ordinary flowers.",
              "",
              "[discovery:" + (1L << 12) + "] Fae Bloom Wand drops after defeating Vengeful Fae.",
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
              "- Gravebow Head: ender pearls.")),
      new Page("Flora",
          visuals(() -> Ghostworks.VENOMSHADE_FLOWER_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.SNAPTHORN_FLOWER_ITEM.get().getDefaultInstance()),
          List.of("Venomshade Flower and Snapthorn Flower grow from bone meal used on Cursed Grass.",
              "",
              "[discovery:" + (1L << 14) + "] Everbloom Flower is a rare surface flower. Breaking it awakens the Everbloom Matriarch.",
              "[discovery:" + (1L << 14) + "] The Matriarch is an ancient Fae-root guardian, closer to repair than revenge.",
              "[discovery:" + (1L << 14) + "] Everbloom Matriarch drops Living Leaves, Sunpetal Core, Pixie Dust, and bonus treasure.",
              "Living Leaves craft leaf tools and armor.",
              "Sunpetal Cores craft auto-smelting Sunpetal tools.")),
      new Page("Everbloom",
          visuals(() -> Ghostworks.EVERBLOOM_MATRIARCH_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.EVERBLOOM_FLOWER_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.LIVING_LEAF.get().getDefaultInstance(),
              () -> Ghostworks.SUNPETAL_CORE.get().getDefaultInstance(),
              () -> Ghostworks.BLOOD_ORB.get().getDefaultInstance()),
          List.of("Everbloom Flower appears rarely on the surface.",
              "",
              "Breaking the flower summons Everbloom Matriarch.",
              "It protects the old growth that helped hold cursed energy beneath the world.",
              "Stage one fires damaging petals.",
              "Stage two summons biting leaves that dry out after a short life.",
              "Stage three charges once with photosynthesis.",
              "After charging, daytime attacks use sun beams; night attacks use legs and slashing leaves.",
              "",
              "Drops include Living Leaves, Sunpetal Core, Pixie Dust, diamonds, netherite rewards, and Blood Orbs.")),
      new Page("Leaf Gear",
          visuals(() -> Ghostworks.LIVING_LEAF.get().getDefaultInstance(),
              () -> Ghostworks.LEAF_SWORD.get().getDefaultInstance(),
              () -> Ghostworks.LEAF_PICKAXE.get().getDefaultInstance(),
              () -> Ghostworks.LEAF_HELMET.get().getDefaultInstance(),
              () -> Ghostworks.LEAF_CHESTPLATE.get().getDefaultInstance()),
          List.of("Leaf tools and armor are crafted from Living Leaves.",
              "",
              "Tool set: sword, pickaxe, axe, shovel, and hoe.",
              "Armor set: helmet, chestplate, leggings, and boots.",
              "Patterns follow vanilla tool and armor shapes, using Living Leaves in place of the main material.")),
      new Page("Sunpetal",
          visuals(() -> Ghostworks.SUNPETAL_CORE.get().getDefaultInstance(),
              () -> Ghostworks.LIVING_LEAF.get().getDefaultInstance(),
              () -> Ghostworks.SUNPETAL_SWORD.get().getDefaultInstance(),
              () -> Ghostworks.SUNPETAL_PICKAXE.get().getDefaultInstance(),
              () -> Ghostworks.SUNPETAL_AXE.get().getDefaultInstance()),
          List.of("Sunpetal tools use Sunpetal Cores as heads and Living Leaves as handles.",
              "",
              "Tool set: sword, pickaxe, axe, shovel, and hoe.",
              "All Sunpetal tools auto-smelt related drops.",
              "- Sword cooks raw meat drops.",
              "- Pickaxe smelts ores and stone-like drops.",
              "- Axe turns logs into charcoal.",
              "- Shovel turns sand into glass and clay into bricks.",
              "- Hoe smelts harvest drops such as cactus, kelp, and chorus fruit.")),
      new Page("Fae Fauna",
          visuals(() -> Ghostworks.MOSSBUN_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.EMBERKIT_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.GLIMMERFIN_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.MOONPUFF_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance()),
          List.of("Mossbun, Emberkit, Glimmerfin, Moonpuff, Pebblepup, and Dewdrake can appear during the day in the Overworld.",
              "",
              "They drop Pixie Dust when killed.",
              "Pixie Dust is evil drawn out of the world and made harmless by Fae bodies.",
              "[discovery:" + (1L << 12) + "] The first player kill opens the leak. Later kills can rarely summon Vengeful Fae.")),
      new Page("Obtaining",
          visuals(() -> Ghostworks.CINDERFANG_SKITTER_FANG.get().getDefaultInstance(),
              () -> Ghostworks.CINDERFANG_SKITTER_HEAD.get().getDefaultInstance(),
              () -> Ghostworks.ARACHNID_SIGIL.get().getDefaultInstance()),
          List.of("Everything in the survival progression has a source.",
              "",
              "Cursed Carbon comes from the Incinerator. Cursed Diamonds come from the Press.",
              "Spider materials drop from cursed spiders. Their heads break loose when damaged or killed.",
              "Arachnid Sigil is crafted from all six spider materials.",
              "[discovery:" + (1L << 15) + "] Blood Orbs are craftable and also appear in ascended Voidstalker rewards.",
              "[discovery:" + (1L << 12) + "] Pixie Dust drops from Fae Fauna and Vengeful Fae.",
              "[discovery:" + (1L << 12) + "] A Vengeful Fae projection trapped in an Incinerator Dust Extractor keeps a living tether to its distant source; the machine siphons that connection into Pixie Dust while the source itself remains free.",
              "Pixie Dust Chests store only Pixie Dust and receive dust from nearby extractors.",
              "Area Charm is crafted from Pixie Dust to stop natural hostile spawns near a base.",
              "[discovery:" + (1L << 12) + "] Fae Bloom Wand drops from Vengeful Fae.",
              "[discovery:" + (1L << 14) + "] Living Leaves and Sunpetal Core drop from Everbloom Matriarch.",
              "[discovery:" + (1L << 13) + "] Broken Demon Slayer materials come from The Demon Slayer Boss.",
              "[discovery:" + (1L << 15) + "] Cursed Incubator drops from ascended Voidstalkers.")),
      new Page("Cursed Mobs",
          visuals(() -> Ghostworks.CINDERFANG_SKITTER_HEAD.get().getDefaultInstance(),
              () -> Ghostworks.EBON_ROTMAW_HEAD.get().getDefaultInstance(),
              () -> Ghostworks.VESPER_BLIGHTFANG_HEAD.get().getDefaultInstance(),
              () -> Ghostworks.NOCTHAR_WEBREAVER_HEAD.get().getDefaultInstance(),
              () -> Ghostworks.MAW_OF_NETHERVINE_HEAD.get().getDefaultInstance(),
              () -> Ghostworks.GRAVEBOW_SKITTERFIEND_HEAD.get().getDefaultInstance()),
          List.of("Six cursed spiders are split by dimension.",
              "They are predators of leaked cursed energy, each adapted to a different realm.",
              "",
              "Overworld night: Vesper Blightfang and Nocthar Webreaver.",
              "Nether: Cinderfang Skitter and Maw of Nethervine.",
              "End: Ebon Rotmaw and Gravebow Skitterfiend.",
              "Each type drops its own material and can drop its head.",
              "Elite spiders are larger, tougher, and guaranteed to drop an Arachnid Sigil when killed by a player.",
              "Heads combine with spider materials and iron gear to make themed weapons.")),
      new Page("Spider Gear",
          visuals(() -> Ghostworks.CINDERFANG_ARROW.get().getDefaultInstance(),
              () -> Ghostworks.EBON_ROTMAW_ARROW.get().getDefaultInstance(),
              () -> Ghostworks.ROTFANG_BOW.get().getDefaultInstance(),
              () -> Ghostworks.NETHERBLIGHT_BOW.get().getDefaultInstance(),
              () -> Ghostworks.VOIDREAVER_BOW.get().getDefaultInstance()),
          List.of("Cursed spider materials craft special arrows, bows, and iron weapons.",
              "",
              "Arrows: Cinderfang, Ebon Rotmaw, Vesper Blightfang, Nethervine, Nocthar Web, and Gravebow.",
              "Bows: Rotfang Bow, Netherblight Bow, Voidreaver Bow, and Gravebow Iron Bow.",
              "Iron weapons: Cinderfang Iron Sword, Ebon Rotmaw Iron Axe, Vesper Blightfang Iron Dagger, Nocthar Webreaver Iron Hoe, and Maw of Nethervine Iron Shovel.",
              "Each recipe combines the matching head or material with a vanilla iron weapon, bow, or arrow base.")),
      new Page("Void Path",
          visuals(() -> Ghostworks.VOID_ORB.get().getDefaultInstance(),
              () -> Ghostworks.VOIDREAVER_BOW.get().getDefaultInstance(),
              () -> Ghostworks.CURSED_INCUBATOR.get().getDefaultInstance(),
              () -> Ghostworks.VOIDLING_NEST.get().getDefaultInstance(),
              () -> Ghostworks.VOIDLING_HATCHLING_SPAWN_EGG.get().getDefaultInstance()),
          List.of("The Voidborn are the third power in this history. They are native creatures of the End, owing allegiance to neither the Fae covenants nor the curse that later wounded their territory.",
              "Voidstalkers are territorial predators, not servants of the First Evil. They investigate Hollow Roads because those wounds cross their hunting grounds.",
              "",
              "Void Orbs drop from Voidstalkers.",
              "An Arachnid Sigil forceth foreign directions into a Voidstalker's mind and driveth it into an unnatural ascension. Defeat an ascended creature for a Cursed Incubator and boss rewards.",
              "Eight Void Orbs around a Broken Demon Slayer Sword forge The Blade of Greed.",
              "",
              "Use the Incubator on the dragon egg to begin incubation. The word Cursed describeth the tool and its coercive magic, not the creature waiting inside the egg.",
              "The resulting Voidling Hatchling is simply a young Voidborn animal. It bondeth with the player who hatchest it, learneth from ordinary care, and may rest safely in a Voidling Nest.",
              "It is no chosen messenger, no fragment of any Fae, and no agent of the First Evil. When it later faceth overwhelming danger, any courage it showeth belongeth to the pet itself.")),
      new Page("Greed",
          visuals(() -> Ghostworks.BROKEN_DEMON_SLAYER_SWORD.get().getDefaultInstance(),
              () -> Ghostworks.VOID_ORB.get().getDefaultInstance(),
              () -> Ghostworks.BLADE_OF_GREED.get().getDefaultInstance(),
              Items.ROTTEN_FLESH::getDefaultInstance, Items.BLAZE_POWDER::getDefaultInstance),
          List.of("The Blade of Greed is forged by surrounding a Broken Demon Slayer Sword with Void Orbs.",
              "It is cursed hunger refined to its sharpest point, powerful but never stable.",
              "",
              "The weapon grows restless in the main hand, and the surviving notes refuse to name what it hungereth for.",
              "Its strikes deal very high damage plus armor-piercing magic damage.",
              "",
              "Mastery triggers below 25% health after its cooldown.",
              "Mastery creates purple flame around the blade, stuns weak nearby hostile mobs, and greatly increases damage.")),
      new Page("Boss Bestiary",
          visuals(() -> Ghostworks.BOSSFINDER_COMPASS.get().getDefaultInstance()),
          List.of()),
      new Page("The Moldkeeper",
          visuals(() -> Ghostworks.MOLDKEEPER_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.TORN_FAE_PAGE_IV.get().getDefaultInstance(),
              () -> Ghostworks.REVIVAL_ETHER.get().getDefaultInstance(), Items.MOSS_BLOCK::getDefaultInstance),
          List.of("The Moldkeeper is a rare skeleton guardian within the damp Fae ruins. Its green boss bar marketh an older watch than that of the common Mossrot guards.",
              "It fighteth with a bow and periodically releaseth a cloud of spores. The cloud harmeth and sloweth nearby players; leave room to retreat instead of crowding its feet.",
              "At half health, it calleth two bow-bearing Mossrot Skeletons to its defence. Clear the guards whilst keeping the Moldkeeper's arrows in sight.",
              "Its spoils include Torn Fae Page IV, with moss, bones, arrows, or Pixie Dust. Revival Ether is a possible additional reward.",
              "A Bossfinder Compass can point toward a loaded Moldkeeper. Read Ruined Towns for the roads and ruins which shelter it.")),
      new Page("Swarmblossom Colossus",
          visuals(() -> Ghostworks.SWARMBLOSSOM_COLOSSUS_SPAWN_EGG.get().getDefaultInstance(),
              () -> Ghostworks.SWARMBLOSSOM_ITEM.get().getDefaultInstance(),
              () -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance()),
          List.of("The Swarmblossom Colossus is a rare rooted hive-flower in swamps and mangrove swamps. It remaineth planted whilst its reach and living swarm defend the surrounding ground.",
              "A yellow pollen warning precedeth a nova that harmeth, poisoneth, sloweth, and throweth back nearby players. Give the flower room when its crown brightens.",
              "Green warnings herald a Root Lance or a Viridian Swarm. The lance striketh its target and sharply sloweth movement; the swarm releaseth short-lived attacking bees.",
              "Below 30% health, its attacks quicken, the pollen groweth stronger, and a fresh swarm may contain six bees instead of four.",
              "Its spoils are 4-8 Swarmblossoms and 10-18 Pixie Dust. Breaking an ordinary Swarmblossom releaseth flies; it doth not summon this Colossus.",
              "A Bossfinder Compass can reveal a loaded Colossus.")),
      new Page("Bone Carver",
          visuals(() -> BoneCarversTomb.BOSS_EGG.get().getDefaultInstance(),
              () -> BoneCarversTomb.LAST_SPIKE.get().getDefaultInstance(),
              () -> BoneCarversTomb.FROZEN_MARROW.get().getDefaultInstance(),
              () -> BoneCarversTomb.FROSTBELL_ITEM.get().getDefaultInstance(), Items.BLUE_ICE::getDefaultInstance),
          List.of("Seek the Bone Carver's Tomb beneath snowy mountain country. A summit lodge concealeth a ladderless descent into a landing pool, a frozen garden, and a twilight castle.",
              "Pass through the castle and its catacombs, cross the cold bridge, and enter the separate frozen ossuary. The Bone Carver, also called the Crowned Carver, waiteth upon a central resting place.",
              "He was the sculptor of this court's mortal queen. Her death drove him to sacrifice others in failed attempts to restore her. The Fae Queen bound him to carving the names of the dead in stone; centuries stole the meaning of that sentence until only carving remained.",
              "His memories stir as his arms break. Beyond his resting place, a crowned gravestone beareth no name. New tombs keep a court record beside it. Read The Unfinished Name for its testimony.",
              "Its broken spine anchoreth a six-block-tall torso. Spike arms carve a forward arc after a visible windup. Step back from the arms and watch for the longer shockwave warning.",
              "The freezing ring expandeth to fifteen blocks and inflicteth Shivering. Shivering sloweth movement and sustaineth freezing; leave enough room to withdraw beyond the ring.",
              "At 75%, 50%, and 25% health, one spike arm breaketh away. In its last-arm phase, the Carver throweth three bone spears, roareth, then unleasheth blue cold-fire bolts. Walls can stop the projectiles.",
              "Arrows cannot harm it until the first blue-fire attack begins. Thereafter its arrow vulnerability remaineth. Dodge the spears and cold fire whilst seeking an opening.",
              "It leaveth one Carver's Last Spike, 3-5 Frozen Marrow, 24 bones, and 8 Blue Ice. Frozen Marrow repaireth the Last Spike in an anvil.",
              "Frozen flowers and powder snow along the tomb's route can build freezing even before the battle.")),
      new Page("The Unfinished Name",
          visuals(() -> BoneCarversTomb.LAST_SPIKE.get().getDefaultInstance(), Items.WRITTEN_BOOK::getDefaultInstance),
          BoneCarverHistory.PAGES),
      new Page("Cursed Heart Staff",
          visuals(() -> CursedHeartContent.HEART.get().getDefaultInstance(),
              () -> CursedHeartContent.STAFF.get().getDefaultInstance(), () -> Ghostworks.CURSED_CARBON.get().getDefaultInstance()),
          List.of("The First Evil's final crimson wyvern leaves one Cursed Heart when mob loot is enabled. Its first shape leaves no Heart.",
              "At the Cursed Forge, place Cursed Diamond above the Heart above a stick. Complete cursed attunement; forging takes 200 ticks. Forge I lists the current server recipe.",
              "Hold the staff in your main hand and right-click to open its chamber. Choose a power and place up to nine stacks (576) of Cursed Carbon in the fuel row. Close the screen, then left-click once to cast. Casting does not mine or punch.",
              "Fuel and the chosen spell travel with each staff. Powers and cooldowns belong to their wielder. Swapping staffs, spells or reconnecting does not reset recovery.",
              "Earn powers by damaging the boss within two minutes of its defeat and remaining alive within 128 blocks. First-form participation carries into the final form. Meeting a boss alone grants no powers.",
              "Bone Carver grants Blue Fire, Marrow Spear and Shivering Wave; Cursed King grants Root Grasp; Abyssal Custodian grants Prism Beam and Tidal Burst.",
              "Dune Jackal grants Soul Tomb; Gravebound grants Grave Mark; Demon Slayer grants Spectral Whirl; Moldkeeper grants Mossrot Guard. The First Evil's first form grants Curse Beam; its final form grants Crimson Orb.",
              "Death Mark makes its victim more vulnerable to undead and cursed attackers. Mossrot Guard follows you and attacks your combat targets for 20 seconds. Only one guard may serve you at a time.",
              "A cooldown bar above the hotbar and countdowns on each spell icon show when powers recover. Carbon costs range from 8 to 64 per cast. Homing projectiles seek the closest visible target ahead of the projectile, never an enemy behind you. Beams and Root Grasp assist aim near the crosshair.",
              "Cold is weaker against undead; fire and radiant magic are stronger. Fireproof foes resist fire but take more cold and water damage. Marrow Spear remains primarily physical. Hover spell icons for matchups. Players take base damage; armor and effect immunities still apply.",
              "Walls stop spells. Aim Soul Tomb at visible ground and Root Grasp at an enemy. Powers spare you and your owned allies; server PvP and team rules apply. Creative wielders may test every power without fuel."))
  );

    /**
     * Selects what extractRenderState draws and which click, scroll and key handlers apply. HOME
     * shows the category grid, CATEGORY and SEARCH share the scrolling topic list, and ARTICLE
     * shows one page with a header and a footer.
     */
    private enum ViewMode {
        HOME,
        CATEGORY,
        SEARCH,
        ARTICLE
    }

    /**
     * Index into PAGES of the current article. The home screen shows it as Continue Reading even
     * when no article is open.
     */
    private int pageIndex;
    /**
     * Target article scroll in pixels, kept within 0..max by clampScroll. Key and wheel input
     * change this value, and smoothScrollOffset follows it.
     */
    private int scrollOffset;
    /**
     * Scroll in pixels for the CATEGORY and SEARCH lists. Every view change and every query edit
     * resets it to 0, because the list underneath it changes.
     */
    private int navScrollOffset;
    /**
     * The scroll actually drawn. extractRenderState eases it toward scrollOffset each frame, and
     * drawPage rounds it before positioning the text.
     */
    private float smoothScrollOffset;
    /**
     * Time of the last page change. drawPageTurnSweep animates the title rule for 280 ms after it.
     */
    private long pageChangedAt = System.currentTimeMillis();
    /**
     * +1 when the last change moved to a higher index, −1 when it moved to a lower one. It sets
     * the sweep direction and the pitch of the page-turn sound.
     */
    private int turnDirection = 1;
    /**
     * Static, so the last article survives closing and reopening the screen. The constructor
     * clears it to 0 when the progress snapshot below no longer matches.
     */
    private static int rememberedPage;
    /**
     * These static fields hold the progress values from the last opening. The constructor compares
     * the new values against them to decide whether the remembered page still applies.
     */
    private static boolean rememberedStoryStateInitialized;
    private static int rememberedDiscoveries;
    private static int rememberedRestoredPages;
    private static boolean rememberedEndChapterUnlocked;
    private static boolean rememberedDragonDefeated;

    /**
     * Bookmarked page indices, shared by every instance because the field is static. LinkedHashSet
     * keeps the order in which topics were saved, which is the order the Bookmarks list shows, and
     * rejects duplicates.
     */
    private static final Set<Integer> BOOKMARKED_PAGES = new LinkedHashSet<>();
    /**
     * Bit n set means torn leaf n has been restored. Only the low ten bits are read anywhere in
     * this screen.
     */
    private final int restoredPages;
    private final boolean endChapterUnlocked;
    /**
     * Discovery bitmask. Page locks, tagged lines, boss entries and the story branches all test
     * bits of it.
     */
    private final int discoveries;
    private final boolean dragonDefeated;
    /**
     * Every opening starts on the home grid, whatever view was showing when the book was last
     * closed.
     */
    private ViewMode viewMode = ViewMode.HOME;
    /**
     * Category for the CATEGORY view. openArticle also sets it, so going back from an article
     * returns to that article's own category.
     */
    private String selectedCategory = "STORY";
    /**
     * Typed search text, at most 40 characters because charTyped stops appending there.
     */
    private String searchQuery = "";

    /**
     * Takes a snapshot of the player's progress. The screen never refreshes these values while it
     * is open.
     */
    public GhostworksGuideScreen(int restoredPages, boolean endChapterUnlocked, int discoveries, boolean dragonDefeated) {
        // The screen title comes from the guide item's translation key.
        super(Component.translatable("item.ghostworks.ghostworks_guide"));
        this.restoredPages = restoredPages;
        this.endChapterUnlocked = endChapterUnlocked;
        this.discoveries = discoveries;
        this.dragonDefeated = dragonDefeated;
        // A change in story progress resets the remembered reading position
        if (!rememberedStoryStateInitialized || discoveries != rememberedDiscoveries
                || restoredPages != rememberedRestoredPages || endChapterUnlocked != rememberedEndChapterUnlocked
                || dragonDefeated != rememberedDragonDefeated) {
            rememberedStoryStateInitialized = true;
            rememberedDiscoveries = discoveries;
            rememberedRestoredPages = restoredPages;
            rememberedEndChapterUnlocked = endChapterUnlocked;
            rememberedDragonDefeated = dragonDefeated;
            // Page 0 is Current Thread, so any change in progress reopens the book on the story
            // summary instead of the page read before.
            rememberedPage = 0;
        }
        // Keeps a remembered index inside the table. Math.clamp with a long value and int bounds
        // returns an int.
        pageIndex = Math.clamp(rememberedPage, 0, PAGES.size() - 1);
        // Only discovery-bit locks send the reader back to page 0. A page under the end-chapter or
        // ritual lock can still be reopened, and drawPage shows its placeholder text.
        if (isSecretPageLocked(PAGES.get(pageIndex))) {
            pageIndex = 0;
            rememberedPage = 0;
        }
    }

    /**
     * Returning false keeps a single-player world running while the guide is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Lets the base Screen contribute first so the book is layered on top of it.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Recomputed every frame, so the book re-centres as soon as the window is resized.
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        // Moves 28% of the remaining gap each frame. From 0 toward 33: 9.24, then 15.89, and so
        // on. The gap shrinks by a factor of 0.72 each frame and falls under 0.2 after about 16
        // frames.
        smoothScrollOffset += (scrollOffset - smoothScrollOffset) * 0.28F;
        // Snaps the last fraction of a pixel so the eased value lands exactly on the target and
        // stops changing.
        if (Math.abs(scrollOffset - smoothScrollOffset) < 0.2F) {
            smoothScrollOffset = scrollOffset;
        }
        // Order matters. The cover and parchment go down first, the tear marks on top of them, and
        // the view's text and cards last, so the content stays readable over the damage.
        drawOldBook(graphics, left, top);
        // The torn-page overlay appears only in the article view and only on the story and leaf
        // pages listed in isDamagedLorePage.
        if (viewMode == ViewMode.ARTICLE && isDamagedLorePage(PAGES.get(pageIndex))) {
            drawPageDamage(graphics, left, top);
        }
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

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        double mouseX = event.x();
        double mouseY = event.y();
        // Only the left button reaches the view handlers. Every other button goes to the base
        // Screen directly.
        if (event.button() == 0) {
            return switch (viewMode) {
                // A handler returns false when the click missed all of its rectangles, and the
                // click then passes to the base Screen.
                case HOME -> clickHome(mouseX, mouseY, left, top) || super.mouseClicked(event, doubleClick);
                case CATEGORY -> clickCategory(mouseX, mouseY, left, top) || super.mouseClicked(event, doubleClick);
                case SEARCH -> clickSearch(mouseX, mouseY, left, top) || super.mouseClicked(event, doubleClick);
                case ARTICLE -> clickArticle(mouseX, mouseY, left, top) || super.mouseClicked(event, doubleClick);
            };
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int left = (width - WIDTH) / 2;
        int top = (height - HEIGHT) / 2;
        // Wheel events outside the book go to the base handler, so the book scrolls only while the
        // pointer is over it.
        if (!inside(mouseX, mouseY, left, top, WIDTH, HEIGHT)) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        if (viewMode == ViewMode.ARTICLE) {
            // Math.signum turns any wheel delta into one step, so a fast flick still moves exactly
            // 3 lines, 33 pixels. A positive scrollY lowers the offset, which moves the text down
            // toward the top of the page.
            scrollOffset = clampScroll(scrollOffset - (int) Math.signum(scrollY) * LINE * 3);
        } else if (viewMode == ViewMode.CATEGORY || viewMode == ViewMode.SEARCH) {
            navScrollOffset = clampListScroll(navScrollOffset - (int) Math.signum(scrollY) * LIST_ROW_HEIGHT * 3);
        }
        return true;
    }

    // GLFW key codes: 256 escape, 257 enter, 259 backspace, 262/263 right/left, 264/265 down/up,
    // 266/267 page up/down, 268 home, 269 end
    @Override
    public boolean keyPressed(KeyEvent event) {
        // The first matching branch wins, so the view-specific keys below take priority over the
        // general arrow, Home and End handling.
        int keyCode = event.key();
        // Escape steps back one level while inside the book. On the home grid it falls through to
        // the base Screen.
        if (keyCode == 256 && viewMode != ViewMode.HOME) {
            navigateBack();
            return true;
        }
        // Backspace is consumed even with an empty query, so it never reaches the base handler
        // while searching.
        if (viewMode == ViewMode.SEARCH && keyCode == 259) {
            if (!searchQuery.isEmpty()) {
                searchQuery = searchQuery.substring(0, searchQuery.length() - 1);
                // A shorter query can produce a longer result list, so the list scrolls back to
                // its top.
                navScrollOffset = 0;
            }
            return true;
        }
        // Enter opens the top result, which is the matching page with the lowest index in PAGES.
        // With no matches it does nothing but is still consumed.
        if (viewMode == ViewMode.SEARCH && keyCode == 257) {
            List<Integer> results = searchResults();
            if (!results.isEmpty()) {
                openArticle(results.getFirst());
            }
            return true;
        }
        // Right and left step through the visible pages of the current article's category, in
        // PAGES order. At either end of that list nothing happens.
        if (viewMode == ViewMode.ARTICLE && keyCode == 262) {
            openAdjacentArticle(1);
            return true;
        }
        if (viewMode == ViewMode.ARTICLE && keyCode == 263) {
            openAdjacentArticle(-1);
            return true;
        }
        // The step sizes match the wheel: 33 pixels in an article, 54 in a list. The HOME view
        // also lands in the list branch, where getMaxListScroll returns 0, so the offset stays at
        // 0.
        if (keyCode == 264) {
            if (viewMode == ViewMode.ARTICLE) {
                scrollOffset = clampScroll(scrollOffset + 33);
            } else {
                navScrollOffset = clampListScroll(navScrollOffset + 54);
            }
            return true;
        }
        if (keyCode == 265) {
            if (viewMode == ViewMode.ARTICLE) {
                scrollOffset = clampScroll(scrollOffset - 33);
            } else {
                navScrollOffset = clampListScroll(navScrollOffset - 54);
            }
            return true;
        }
        // Page up and page down move an article by 90 pixels and do nothing in the list views.
        if (viewMode == ViewMode.ARTICLE && keyCode == 266) {
            scrollOffset = clampScroll(scrollOffset - 90);
            return true;
        }
        if (viewMode == ViewMode.ARTICLE && keyCode == 267) {
            scrollOffset = clampScroll(scrollOffset + 90);
            return true;
        }
        // The Home key returns to the category grid from any view, search included.
        if (keyCode == 268) {
            showHome();
            return true;
        }
        if (keyCode == 269) {
            if (viewMode == ViewMode.ARTICLE) {
                // Integer.MAX_VALUE is clamped down to the maximum scroll, which jumps to the end
                // without computing it here.
                scrollOffset = clampScroll(Integer.MAX_VALUE);
            } else {
                navScrollOffset = clampListScroll(Integer.MAX_VALUE);
            }
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Text is accepted only in search mode, only for characters the event allows in chat, and
        // only while the query is under 40 characters, so it stops at exactly 40.
        if (viewMode == ViewMode.SEARCH && event.isAllowedChatCharacter() && searchQuery.length() < 40) {
            // codepointAsString appends the whole code point, so characters outside the Basic
            // Multilingual Plane arrive as one unit.
            searchQuery = searchQuery + event.codepointAsString();
            navScrollOffset = 0;
            return true;
        }
        return super.charTyped(event);
    }

    /**
     * Renders the home screen showing all categories and a "continue reading" section.
     */
    private void drawHome(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        // The title and subtitle are literal text, not translation keys.
        graphics.text(font, Component.literal("Ghostworks Guide"), left + CONTENT_MARGIN, top + 14, INK, false);
        graphics.text(font, Component.literal("The story changes when thou dost."), left + CONTENT_MARGIN, top + 24, FADED_INK,
                false);

        // This rectangle (right edge − 61, top + 12, 47 × 13) is repeated as a hit test in
        // clickHome, clickCategory and clickArticle. Moving the button means changing all four
        // places.
        drawSmallButton(graphics, left + WIDTH - 61, top + 12, 47, "Search",
                inside(mouseX, mouseY, left + WIDTH - 61, top + 12, 47, 13));

        // The Continue Reading card. Clicking it opens pageIndex, which may hold a page remembered
        // from an earlier opening.
        int featuredTop = top + 36;
        boolean featuredHovered = inside(mouseX, mouseY, left + CONTENT_MARGIN, featuredTop, 278, 24);
        // The frame uses the page's category accent and the CONTINUE READING label uses the darker
        // text colour of the same category.
        int accent = categoryColor(PAGES.get(pageIndex));
        int readableAccent = categoryTextColor(PAGES.get(pageIndex));
        drawCard(graphics, left + CONTENT_MARGIN, featuredTop, 278, 24, accent, featuredHovered);
        graphics.text(font, Component.literal("CONTINUE READING"), left + CONTENT_MARGIN + 7, featuredTop + 4, readableAccent, false);
        // Titles are cut to 168 pixels so they stay clear of the card's right edge.
        String featuredTitle = font.plainSubstrByWidth(PAGES.get(pageIndex).title(), 168);
        graphics.text(font, Component.literal(featuredTitle), left + CONTENT_MARGIN + 100, featuredTop + 4, INK, false);
        graphics.text(font, Component.literal(categoryDisplayName(categoryName(PAGES.get(pageIndex)))),
                left + CONTENT_MARGIN + 100, featuredTop + 13, FADED_INK, false);

        // Two columns of 134-pixel cards with a 140-pixel stride and rows 34 pixels apart. Index 5
        // lands at x + 140, y = top + 68 + 2 × 34 = top + 136, and index 7 at top + 170.
        for (int index = 0; index < CATEGORIES.size(); index++) {
            GuideCategory category = CATEGORIES.get(index);
            int x = left + CONTENT_MARGIN + index % 2 * 140;
            int y = top + 68 + index / 2 * 34;
            boolean hovered = inside(mouseX, mouseY, x, y, 134, 29);
            int cardAccent = categoryColorName(category.id());
            drawCard(graphics, x, y, 134, 29, cardAccent, hovered);
            ItemStack icon = categoryIcon(category.id());
            // categoryIcon returns an empty stack for unknown ids, and that case draws no icon.
            if (!icon.isEmpty()) {
                graphics.fakeItem(icon, x + 5, y + 6);
            }
            String title = font.plainSubstrByWidth(category.title(), 106);
            graphics.text(font, Component.literal(title), x + 25, y + 5, INK, false);
            // The Bookmarks card shows the raw size of the saved set, which counts every saved
            // index, including pages the Bookmarks list later filters out.
            String description = category.id().equals("BOOKMARKS") ? BOOKMARKED_PAGES.size() + " saved topics" : category.description();
            graphics.text(font, Component.literal(font.plainSubstrByWidth(description, 105)),
                    x + 25, y + 15, FADED_INK, false);
        }

        // For example, 2 discovery bits, 3 restored leaves and no end chapter make 5, drawn as
        // "Chronicle 5/43".
        int progress = archiveProgress();
        graphics.text(font, Component.literal("Chronicle " + progress + "/43"),
                left + CONTENT_MARGIN, top + HEIGHT - CONTENT_MARGIN, FADED_INK, false);
    }

    /**
     * Renders the category topic list browser.
     */
    private void drawCategory(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        drawSmallButton(graphics, left + 14, top + 12, 38,
                "Home", inside(mouseX, mouseY, left + 14, top + 12, 38, 13));
        drawSmallButton(graphics, left + WIDTH - 61, top + 12, 47,
                "Search", inside(mouseX, mouseY, left + WIDTH - 61, top + 12, 47, 13));

        categoryColorName(selectedCategory);
        // Text on parchment uses the category's darker text colour rather than its card accent.
        int readableAccent = categoryTextColorName(selectedCategory);
        graphics.text(font, Component.literal(categoryDisplayName(selectedCategory)),
                left + 60, top + 14, INK, false);
        // The first number counts only visible pages. categoryTotal counts every page in the
        // category, locked ones included, which gives "3/5 discovered" when two of five are still
        // hidden.
        int visibleCategoryCount = categoryPages(selectedCategory).size();
        int total = categoryTotal(selectedCategory);
        // Bookmarks have no locked total to compare against, so the line shows only how many saved
        // topics are visible.
        String progress = selectedCategory.equals("BOOKMARKS") ? visibleCategoryCount + " saved topics"
                : visibleCategoryCount + "/" + total + " discovered";
        graphics.text(font, Component.literal(progress), left + CONTENT_MARGIN, top + 31, readableAccent, false);

        drawTopicList(graphics, categoryPages(selectedCategory), left, top, mouseX, mouseY);
    }

    /**
     * Renders the search screen with query input field and topic list.
     */
    private void drawSearch(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        drawSmallButton(graphics, left + 14, top + 12, 38,
                "Home", inside(mouseX, mouseY, left + 14, top + 12, 38, 13));

        // Search input field
        int fieldX = left + 60;
        // 236 pixels wide from left + 60, so the field ends at left + 296, 14 pixels inside the
        // book's right edge.
        int fieldWidth = 236;
        graphics.fill(fieldX, top + 11, fieldX + fieldWidth, top + 26, LEATHER);
        graphics.fill(fieldX + 1, top + 12, fieldX + fieldWidth - 1, top + 25, -1518950);
        // The cursor blinks at half-second intervals: it shows while the current millisecond count
        // divided by 500 is even.
        String displayed = searchQuery.isEmpty() ? "Search topics..."
                : searchQuery + (System.currentTimeMillis() / 500L % 2L == 0L ? "_" : "");
        // plainSubstrByWidth keeps the start of the string, so a long query loses its end, cursor
        // included, rather than scrolling.
        graphics.text(font, Component.literal(font.plainSubstrByWidth(displayed, fieldWidth - 8)),
                fieldX + 4, top + 15, searchQuery.isEmpty() ? FADED_INK : INK, false);

        List<Integer> results = searchResults();
        // A query of only spaces counts as blank, which matches searchResults stripping it to
        // nothing and returning no results.
        String summary = searchQuery.isBlank() ? "Type a machine, creature, item, or place"
                : results.size() + " matching topics";
        graphics.text(font, Component.literal(summary), left + CONTENT_MARGIN,
                top + 31, FADED_INK, false);

        drawTopicList(graphics, results, left, top, mouseX, mouseY);
    }

    /**
     * Draws a scrollable list of topic entries.
     */
    private void drawTopicList(GuiGraphicsExtractor graphics, List<Integer> pages, int left, int top, int mouseX, int mouseY) {
        // The list spans from top + 43 to top + 203, 160 pixels, the same viewport height
        // getMaxListScroll assumes.
        int listTop = top + 43;
        int listBottom = top + HEIGHT - 17;
        // Clamped again every frame because the list can shrink between frames, for example after
        // a bookmark is removed.
        navScrollOffset = clampListScroll(navScrollOffset);
        // The scissor clips rows that hang partly over the top or bottom edge of the list area.
        graphics.enableScissor(left + CONTENT_MARGIN, listTop, left + WIDTH - CONTENT_MARGIN, listBottom);
        for (int row = 0; row < pages.size(); row++) {
            int page = pages.get(row);
            int y = listTop + row * LIST_ROW_HEIGHT - navScrollOffset;
            // Skips rows wholly outside the viewport. A row's 15-pixel card is still drawn when
            // any part of it reaches the visible area.
            if (y + 15 < listTop || y > listBottom) {
                continue;
            }
            boolean hovered = inside(mouseX, mouseY, left + CONTENT_MARGIN, y, 278, 15);
            drawCard(graphics, left + CONTENT_MARGIN, y, 278, 15, categoryColor(PAGES.get(page)), hovered);
            Page topic = PAGES.get(page);
            // Torn Leaves shows a live restored count such as "3/10 restored". The end chapter and
            // locked rites get neutral names in place of their titles. Pages under a discovery
            // lock never reach this list, because categoryPages and searchResults filter them out
            // first.
            String label = topic.title().equals("Torn Leaves")
                    ? "Torn Leaves - " + Integer.bitCount(restoredPages & 1023) + "/10 restored"
                    : isEndChapterLocked(topic) ? "Sealed Chapter"
                    : isRitualPageLocked(topic) ? "Unknown Rite" : topic.title();
            // 196 pixels for the label leaves room for the 68-pixel category badge drawn 74 pixels
            // from the right edge.
            graphics.text(font, Component.literal(font.plainSubstrByWidth(label, 196)),
                    left + CONTENT_MARGIN + 7, y + 4, INK, false);
            String category = categoryDisplayName(categoryName(topic));
            graphics.text(font, Component.literal(font.plainSubstrByWidth(category, 68)),
                    left + WIDTH - CONTENT_MARGIN - 74,
                    y + 4, categoryTextColor(topic), false);
        }
        graphics.disableScissor();

        // The scrollbar is drawn only when the rows are taller than the viewport, that is, more
        // than eight rows (8 × 18 = 144 fits, 9 × 18 = 162 does not).
        int maxScroll = getMaxListScroll();
        if (maxScroll > 0) {
            int viewport = listBottom - listTop;
            // The thumb is proportional to the visible fraction, with a minimum of 18 pixels. For
            // 20 rows, maxScroll = 360 − 160 = 200 and the thumb is 160 × 160 / 360 = 71 pixels.
            int thumbHeight = Math.max(18, viewport * viewport / (viewport + maxScroll));
            // The thumb moves through the space not covered by the thumb. At the maximum offset of
            // 200, thumbY = listTop + 200 × (160 − 71) / 200, which puts its bottom exactly at
            // listBottom.
            int thumbY = listTop + navScrollOffset * (viewport - thumbHeight) / maxScroll;
            graphics.fill(left + WIDTH - 14, listTop,
                    left + WIDTH - 11, listBottom, -6589115);
            // Category lists tint the thumb with the category accent. Search results span every
            // category, so they use the same colour as the track.
            int scrollAccent = viewMode == ViewMode.CATEGORY ? categoryColorName(selectedCategory) : -6589115;
            graphics.fill(left + WIDTH - 13, thumbY,
                    left + WIDTH - 12, thumbY + thumbHeight, scrollAccent);
        }
    }

    /**
     * Renders the article view header with home, category, bookmark toggle and search buttons.
     */
    private void drawArticleHeader(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        drawSmallButton(graphics, left + 14, top + 12, 38,
                "Home", inside(mouseX, mouseY, left + 14, top + 12, 38, 13));
        String category = categoryDisplayName(categoryName(PAGES.get(pageIndex)));
        // The category button fits its label plus 10 pixels, within 54 to 132 pixels. clickArticle
        // recomputes the same width for its hit test.
        int categoryWidth = Math.min(132, Math.max(54,
                font.width(category) + 10));
        drawSmallButton(graphics, left + 56, top + 12,
                categoryWidth, category, inside(mouseX, mouseY, left + 56, top + 12, categoryWidth, 13));
        // "*" marks a bookmarked page and "+" an unsaved one. clickArticle toggles the set with
        // the same rectangle.
        drawSmallButton(graphics, left + WIDTH - 86,
                top + 12, 20, BOOKMARKED_PAGES.contains(pageIndex) ? "*" : "+",
                inside(mouseX, mouseY, left + WIDTH - 86, top + 12, 20, 13));
        drawSmallButton(graphics, left + WIDTH - 61, top + 12,
                47, "Search", inside(mouseX, mouseY, left + WIDTH - 61, top + 12, 47, 13));
    }

    private boolean clickHome(double mouseX, double mouseY, int left, int top) {
        // Hit tests mirror the rectangles drawn in drawHome, checked in the same order: search
        // button, featured card, then category cards.
        if (inside(mouseX, mouseY, left + WIDTH - 61, top + 12, 47, 13)) {
            showSearch();
            return true;
        }
        // Reopens the remembered page. openArticle still refuses it when it is no longer visible
        // in the lists.
        if (inside(mouseX, mouseY, left + CONTENT_MARGIN, top + 36, 278, 24)) {
            openArticle(pageIndex);
            return true;
        }
        // Same grid arithmetic as drawHome. A click in the 6-pixel gaps between cards matches no
        // card and returns false.
        for (int index = 0; index < CATEGORIES.size(); index++) {
            int x = left + CONTENT_MARGIN + index % 2 * 140;
            int y = top + 68 + index / 2 * 34;
            if (inside(mouseX, mouseY, x, y, 134, 29)) {
                showCategory(CATEGORIES.get(index).id());
                return true;
            }
        }
        return false;
    }

    private boolean clickCategory(double mouseX, double mouseY, int left, int top) {
        if (inside(mouseX, mouseY, left + 14, top + 12, 38, 13)) {
            showHome();
            return true;
        }
        if (inside(mouseX, mouseY, left + WIDTH - 61, top + 12, 47, 13)) {
            showSearch();
            return true;
        }
        // Rows are hit-tested against the same visible-page list that drawCategory drew, so a row
        // index maps to the same page.
        return clickTopicList(categoryPages(selectedCategory), mouseX, mouseY, left, top);
    }

    private boolean clickSearch(double mouseX, double mouseY, int left, int top) {
        if (inside(mouseX, mouseY, left + 14, top + 12, 38, 13)) {
            showHome();
            return true;
        }
        // searchResults is recomputed here, and the query cannot change between the frame that
        // drew the list and the click, so row numbers agree with the drawn rows.
        return clickTopicList(searchResults(), mouseX, mouseY, left, top);
    }

    private boolean clickTopicList(List<Integer> pages, double mouseX, double mouseY, int left, int top) {
        int listTop = top + 43;
        int listBottom = top + HEIGHT - 17;
        // Clicks outside the list rectangle, including the scrollbar strip to its right, are not
        // handled here.
        if (!inside(mouseX, mouseY, left + CONTENT_MARGIN, listTop, 278, listBottom - listTop)) {
            return false;
        }
        // The scrolled list offset is added back before dividing by the row stride. With mouseY =
        // listTop + 40 and navScrollOffset = 54, (40 + 54) / 18 = 5, so row 5 opens.
        int row = (int) (mouseY - listTop + navScrollOffset) / LIST_ROW_HEIGHT;
        // A click below the last row gives an index past the end and is ignored.
        if (row >= 0 && row < pages.size()) {
            openArticle(pages.get(row));
            return true;
        }
        return false;
    }

    /**
     * One filled slot of a forge pattern: grid position plus the item for that pattern character.
     */
    private record RecipeItem(int row, int column, Item item) {}

    /**
     * Hit tests mirror drawArticleHeader and drawFooter: Home, category button, bookmark toggle,
     * Search, then Next and Prev.
     */
    private boolean clickArticle(double mouseX, double mouseY, int left, int top) {
        if (inside(mouseX, mouseY, left + 14, top + 12, 38, 13)) { showHome(); return true; }
        // Must use the same width formula as drawArticleHeader, or the clickable area and the
        // drawn button would differ.
        int categoryWidth = Math.min(132, Math.max(54, this.font.width(categoryDisplayName(categoryName(PAGES.get(pageIndex)))) + 10));
        if (inside(mouseX, mouseY, left + 56, top + 12, categoryWidth, 13)) {
            // Opens the list for the page's own category, which for a bookmarked page is not
            // Bookmarks.
            showCategory(categoryName(PAGES.get(pageIndex))); return true;
        }
        if (inside(mouseX, mouseY, left + WIDTH - 86, top + 12, 20, 13)) {
            // Set.remove takes an Object, so the int is boxed. When the page was not saved, remove
            // returns false and the page is added, so one click toggles it.
            if (!BOOKMARKED_PAGES.remove(pageIndex)) BOOKMARKED_PAGES.add(pageIndex);
            return true;
        }
        if (inside(mouseX, mouseY, left + WIDTH - 61, top + 12, 47, 13)) { showSearch(); return true; }
        // Next and Prev are not checked for being enabled here; openAdjacentArticle does nothing
        // when no neighbour exists in that direction.
        if (inside(mouseX, mouseY, left + WIDTH - 58, top + HEIGHT - 19, 49, 13)) { openAdjacentArticle(1); return true; }
        if (inside(mouseX, mouseY, left + WIDTH - 112, top + HEIGHT - 19, 49, 13)) { openAdjacentArticle(-1); return true; }
        return false;
    }

    /**
     * An outline in LEATHER, a lighter fill while hovered, and a 3-pixel accent stripe down the
     * left edge.
     */
    private void drawCard(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int accent, boolean hovered) {
        graphics.fill(x, y, x + width, y + height, LEATHER);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, hovered ? 0xFFE8D29A : 0xFFD4B979);
        graphics.fill(x + 1, y + 1, x + 4, y + height - 1, accent);
    }

    /**
     * Fixed at 13 pixels high, matching the 13-pixel hit rectangles used by every click handler.
     * The label is cut to fit 3 pixels of padding on each side.
     */
    private void drawSmallButton(GuiGraphicsExtractor graphics, int x, int y, int width, String label, boolean hovered) {
        graphics.fill(x, y, x + width, y + 13, LEATHER);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 12, hovered ? 0xFFE8D29A : 0xFFD1B374);
        graphics.text(font, Component.literal(font.plainSubstrByWidth(label, width - 6)), x + 3, y + 3, INK, false);
    }

    /**
     * Draws the article: a placeholder for locked pages, or else the title bar, visuals, then the
     * scrolled text and cards inside a clipped viewport, then the scrollbar.
     */
    private void drawPage(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        Page page = PAGES.get(pageIndex);
        int contentLeft = left + CONTENT_MARGIN;
        // 33 pixels below the book top, which leaves room for the header buttons at top + 12.
        int contentTop = top + 33;
        int contentWidth = 278;
        String category = categoryName(page);
        int accent = categoryColor(page);

        // Lock placeholders are checked before the real content, in the order discovery lock,
        // end-chapter lock, ritual lock. The first match returns early, so nothing from the page
        // itself is drawn.
        if (isSecretPageLocked(page)) {
            graphics.text(font, Component.literal("Undiscovered Chapter"), contentLeft, contentTop, INK, false);
            graphics.fill(contentLeft, contentTop + 12, contentLeft + contentWidth, contentTop + 13, 0xFF9B7545);
            int textY = contentTop + 30;
            for (String line : wrap("This place hath not entered thy story. Seek old testimony, restore the surviving leaves, or discover its path firsthand.", contentWidth - 10)) {
                graphics.text(font, Component.literal(line).withStyle(ChatFormatting.OBFUSCATED), contentLeft, textY, FADED_INK, false);
                textY += LINE;
            }
            return;
        }

        if (isEndChapterLocked(page)) {
            graphics.text(font, Component.literal("Sealed Chapter"), contentLeft, contentTop, INK, false);
            graphics.fill(contentLeft, contentTop + 12, contentLeft + contentWidth, contentTop + 13, 0xFF9B7545);
            int textY = contentTop + 30;
            for (String line : wrap("The binding is warm, but this chapter will not open until Luma's oldest request is complete.", contentWidth - 10)) {
                graphics.text(font, Component.literal(line).withStyle(ChatFormatting.OBFUSCATED), contentLeft, textY, FADED_INK, false);
                textY += LINE;
            }
            return;
        }

        if (isRitualPageLocked(page)) {
            graphics.text(font, Component.literal("Unknown Rite"), contentLeft, contentTop, INK, false);
            graphics.fill(contentLeft, contentTop + 12, contentLeft + contentWidth, contentTop + 13, 0xFF9B7545);
            int textY = contentTop + 30;
            for (String line : wrap("The binding will not name this guardian until thou hast reached its castle.", contentWidth - 10)) {
                graphics.text(font, Component.literal(line).withStyle(ChatFormatting.OBFUSCATED), contentLeft, textY, FADED_INK, false);
                textY += LINE;
            }
            return;
        }

        boolean hasVisuals = !page.visuals().isEmpty();
        // The visual strip takes 49 pixels below the title, 22 without it. The viewport is
        // therefore 113 or 140 pixels tall, the same values clampScroll assumes.
        int viewportTop = contentTop + (hasVisuals ? 49 : 22);
        int viewportBottom = top + HEIGHT - 25;
        int textWidth = contentWidth - 10;
        int viewportHeight = viewportBottom - viewportTop;
        // The maximum scroll is measured from the real text width and viewport each frame.
        int maxScroll = getMaxScroll(textWidth, viewportHeight);
        // Clamping both offsets here keeps a stale offset from drawing past the end of the
        // content, for example when a locked line's placeholder is shorter than the text it
        // replaces.
        scrollOffset = Math.min(scrollOffset, maxScroll);
        smoothScrollOffset = Math.min(smoothScrollOffset, maxScroll);

        // The badge shows the raw category id, such as STORY, not the display title. Its width is
        // the text width plus 8 pixels of padding.
        int categoryWidth = this.font.width(category) + 8;
        // The title gets the width left over beside the badge, never less than 20 pixels.
        int titleWidth = Math.max(20, contentWidth - categoryWidth - 8);
        String fittedPageTitle = this.font.plainSubstrByWidth(page.title(), titleWidth);
        graphics.text(font, Component.literal(fittedPageTitle), contentLeft, contentTop, INK, false);
        graphics.fill(contentLeft + contentWidth - categoryWidth, contentTop - 1, contentLeft + contentWidth, contentTop + 10, 0xAA4A2B1B);
        graphics.text(font, Component.literal(category), contentLeft + contentWidth - categoryWidth + 4, contentTop + 1, accent, false);
        graphics.fill(contentLeft, contentTop + 12, contentLeft + contentWidth, contentTop + 14, 0xFF9B7545);
        // The accent covers the first third of the 278-pixel rule, 92 pixels, never less than 24.
        graphics.fill(contentLeft, contentTop + 12, contentLeft + Math.max(24, contentWidth / 3), contentTop + 14, accent);
        drawPageTurnSweep(graphics, contentLeft, contentTop, contentWidth, accent);
        drawVisuals(graphics, page, contentLeft, contentTop + 18, mouseX, mouseY);
        // Only story pages get the blinking sigil, drawn 28 pixels from the right edge at the
        // height of the visual strip.
        if (category.equals("STORY")) drawLivingInkSigil(graphics, contentLeft + contentWidth - 28, contentTop + 22, accent);

        graphics.enableScissor(contentLeft, viewportTop, contentLeft + contentWidth, viewportBottom);
        // Rounding the eased offset keeps text on whole pixels while it glides.
        int renderedScroll = Math.round(smoothScrollOffset);
        int startY = viewportTop - renderedScroll;
        drawPageContent(graphics, page, contentLeft, viewportTop, viewportBottom, textWidth, mouseX, mouseY, startY);
        graphics.disableScissor();

        if (maxScroll > 0) {
            int scrollX = contentLeft + contentWidth - 5;
            // Same proportional thumb as the list scrollbar. With 400 pixels of content in a
            // 113-pixel viewport, maxScroll = 287 and the thumb is 12769 / 400 = 31 pixels.
            int thumbHeight = Math.max(18, viewportHeight * viewportHeight / (viewportHeight + maxScroll));
            // Positioned from the eased value, so the thumb glides together with the text.
            int thumbY = viewportTop + renderedScroll * (viewportHeight - thumbHeight) / maxScroll;
            graphics.fill(scrollX, viewportTop, scrollX + 4, viewportBottom, 0xFFB18C55);
            graphics.fill(scrollX + 1, thumbY, scrollX + 3, thumbY + thumbHeight, accent);
        }
    }

    /**
     * Lays out every block of the page from startY downward and returns the y just past the last
     * one. getContentHeight has to advance by the same amounts for every block or the scroll range
     * will not match.
     */
    private int drawPageContent(GuiGraphicsExtractor graphics, Page page, int contentLeft, int viewportTop, int viewportBottom, int textWidth, int mouseX, int mouseY, int startY) {
        int y = startY;
        List<String> renderedLines = pageLines(page);
        for (String line : renderedLines) {
            // A blank source line becomes a 5-pixel paragraph gap, not a full 11-pixel line.
            if (line.isEmpty()) { y += 5; continue; }
            int discovery = getDiscovery(line);
            // A tag hides its line while none of its mask bits are set. For the single-bit tags
            // used in PAGES, that means while that one bit is missing.
            boolean locked = discovery >= 0 && (discoveries & discovery) == 0;
            int restoredPage = getRestoredPage(line);
            // A leaf line hides until bit N of restoredPages is set. For example, "[page:3] ..."
            // needs the value 8 in the mask.
            boolean pageMissing = restoredPage >= 0 && !isPageRestoredInOrder(restoredPage);
            boolean missing = line.startsWith("[missing] ") || pageMissing || locked;
            // The + 2 skips both "]" and the space after it. "[discovery:4096] - Dust
            // Extractor..." becomes "- Dust Extractor...".
            String body = line.startsWith("[missing] ") ? line.substring("[missing] ".length())
                    : (restoredPage >= 0 || discovery >= 0) ? line.substring(line.indexOf(']') + 2) : line;
            // Replacement texts must match getContentHeight word for word, since the measure wraps
            // these same strings.
            if (pageMissing) body = "A torn page is missing from this part of the binding.";
            else if (locked) body = "Undiscovered entry";
            // A heading is a shown line of at most 32 characters that is entirely upper case and
            // has a letter. "BEGIN HERE" qualifies, while the longer upper-case sentence on the
            // Start page does not. Locale.ROOT keeps the case test independent of the player's
            // language.
            boolean heading = !missing && body.length() <= 32
                    && body.equals(body.toUpperCase(Locale.ROOT)) && body.chars().anyMatch(Character::isLetter);
            // One source line can wrap into several rows, and every row advances y whether or not
            // it is drawn, so the layout stays stable while scrolling.
            for (String wrapped : wrap(body, textWidth)) {
                // Only lines that can reach the visible viewport are drawn.
                if (y > viewportTop - LINE && y < viewportBottom) {
                    Component renderedLine = missing ? Component.literal(wrapped).withStyle(ChatFormatting.OBFUSCATED) : Component.literal(wrapped);
                    // Headings use the category text colour, and hidden text and bullet lines use
                    // the faded ink.
                    int color = heading ? categoryTextColor(page) : missing || line.startsWith("-") ? FADED_INK : INK;
                    graphics.text(font, renderedLine, contentLeft, y, color, false);
                    // The underline runs 16 pixels past the heading text but never beyond the text
                    // width.
                    if (heading) graphics.fill(contentLeft, y + 9, contentLeft + Math.min(textWidth, font.width(wrapped) + 16), y + 10, 0x6674573A);
                }
                y += LINE;
            }
        }
        // The supplier is queried each time, so the cards reflect the recipe list currently
        // returned by the client.
        if (!page.recipes().get().isEmpty()) {
            y += 6;
            for (var recipe : page.recipes().get()) {
                // Cards that cannot reach the viewport are skipped, but y still advances by the
                // full 80-pixel stride.
                if (y > viewportTop - RECIPE_CARD_HEIGHT && y < viewportBottom) drawRecipeCard(graphics, recipe, contentLeft, y, textWidth, mouseX, mouseY);
                y += 80;
            }
        }
        if (!page.rituals().isEmpty()) {
            y += 6;
            for (var ritual : page.rituals()) {
                // Each ritual card is drawn 104 pixels tall on a 110-pixel stride.
                if (y > viewportTop - RITUAL_CARD_HEIGHT && y < viewportBottom) drawRitualCard(graphics, ritual, contentLeft, y, textWidth);
                y += 110;
            }
        }
        // Only the Torn Leaves page gets the fixed leaf index, placed 6 pixels below its text.
        if (page.title().equals("Torn Leaves")) {
            y += 6;
            if (y > viewportTop - LEAF_INDEX_HEIGHT && y < viewportBottom) drawLeafIndex(graphics, contentLeft, y, textWidth);
            y += LEAF_INDEX_HEIGHT;
        }
        return y;
    }

    /**
     * The roman number and a two-line short title for one card in the leaf index.
     */
    private record LeafLabel(String number, String lineOne, String lineTwo) {}

    /**
     * The ten labels are fixed and drawn whether or not their leaves are restored; restoration
     * shows up in the topic list count and the leaf pages themselves.
     */
    private void drawLeafIndex(GuiGraphicsExtractor graphics, int x, int y, int width) {
        graphics.text(font, Component.literal("LEAF INDEX"), x, y, INK, false);
        // Two columns with a 4-pixel gutter. For the usual 268-pixel text width each column is 132
        // pixels.
        int column = (width - 4) / 2;
        LeafLabel[] labels = {
            new LeafLabel("I", "Wayfinder's", "Leaf"), new LeafLabel("II", "The Empty", "Seat"),
            new LeafLabel("III", "The First", "Cut"), new LeafLabel("IV", "The", "Confession"),
            new LeafLabel("V", "The Closed", "Gates"), new LeafLabel("VI", "The Last", "Watch"),
            new LeafLabel("VII", "Memory Without", "Mercy"), new LeafLabel("VIII", "The Living", "Lock"),
            new LeafLabel("IX", "The Hollow", "Road"), new LeafLabel("X", "The Mortal", "Answer")
        };
        for (int i = 0; i < labels.length; i++) {
            int cardX = x + (i % 2) * (column + 4);
            // Five rows on a 19-pixel stride under a 13-pixel heading. The last row starts at y +
            // 89 and ends at y + 106, inside the 116 pixels reserved.
            int cardY = y + 13 + (i / 2) * 19;
            var label = labels[i];
            graphics.fill(cardX, cardY, cardX + column, cardY + 17, 0xFF9B7545);
            graphics.fill(cardX + 1, cardY + 1, cardX + column - 1, cardY + 16, 0x66FFF0C1);
            graphics.text(font, Component.literal(label.number), cardX + 3, cardY + 3, 0xFF8C612B, false);
            graphics.text(font, Component.literal(label.lineOne), cardX + 16, cardY + 2, INK, false);
            graphics.text(font, Component.literal(label.lineTwo), cardX + 16, cardY + 9, FADED_INK, false);
        }
    }

    private void drawRitualCard(GuiGraphicsExtractor graphics, RitualDiagram ritual, int x, int y, int width) {
        graphics.fill(x, y, x + width, y + RITUAL_CARD_HEIGHT, 0xFF4C2B62);
        graphics.fill(x + 1, y + 1, x + width - 1, y + RITUAL_CARD_HEIGHT - 1, 0xFFD7C38D);
        graphics.text(font, Component.literal(ritual.title), x + 4, y + 4, INK, false);
        // Nine cells of 7 pixels span 63 pixels, matching the 9×9 square the revival text
        // describes.
        int grid = 9, cell = 7, gx = x + 6, gy = y + 20;
        for (int row = 0; row < grid; row++) for (int col = 0; col < grid; col++) {
            // The four corner cells get an extra inner square and the centre cell a lower filled
            // band. These are the only highlighted positions, matching the four blocks and one
            // chest of the rite.
            boolean corner = (row == 0 || row == grid - 1) && (col == 0 || col == grid - 1);
            boolean center = row == 4 && col == 4;
            int color = corner ? 0xFF6D3BC4 : center ? 0xFF9C622D : 0xFF8E704A;
            graphics.fill(gx + col*cell, gy + row*cell, gx + col*cell+cell-1, gy + row*cell+cell-1, color);
            if (corner) graphics.fill(gx + col*cell+2, gy + row*cell+2, gx + col*cell+cell-2, gy + row*cell+cell-2, 0xFF50DDE8);
            if (center) graphics.fill(gx + col*cell+1, gy + row*cell+3, gx + col*cell+cell-1, gy + row*cell+cell-1, 0xFFF0BE56);
        }
        // The legend starts 72 pixels from the grid's left edge, 9 pixels past its 63-pixel width.
        int dx = gx + 72, dy = gy + 2;
        graphics.fakeItem(Ghostworks.CURSED_BLOCK_ITEM.get().getDefaultInstance(), dx, dy);
        graphics.text(font, Component.literal("Cursed Block"), dx + 20, dy + 3, INK, false);
        graphics.fakeItem(Items.CHEST.getDefaultInstance(), dx, dy + 23);
        graphics.text(font, Component.literal("Offering chest"), dx + 20, dy + 26, INK, false);
        graphics.text(font, Component.literal("Same Y level • 9×9 • four clear blocks above"), dx, dy + 48, FADED_INK, false);
        graphics.text(font, Component.literal("Right-click a corner block to begin"), dx, dy + 61, FADED_INK, false);
    }

    /**
     * Lays out one shaped forge recipe: a title, a 3×3 input grid, a drawn arrow and an output
     * slot, each item with a hover tooltip.
     */
    private void drawRecipeCard(
            GuiGraphicsExtractor graphics,
            CursedForgeRecipeData.ForgeRecipe recipe,
            int x,
            int y,
            int width,
            int mouseX,
            int mouseY
    ) {
        int height = RECIPE_CARD_HEIGHT;
        graphics.fill(x, y, x + width, y + height, 0xFF8C6338);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFFD4B878);

        ItemStack result = recipe.result();
        String title = result.getHoverName().getString();
        // Titles wider than the card lose characters until they fit in width − 18, and then "..."
        // is added in the space that leaves.
        if (this.font.width(title) > width - 8) {
            title = trimToWidth(title, width - 18) + "...";
        }
        graphics.text(this.font, Component.literal(title), x + 4, y + 4, INK, false);

        int gridX = x + 5;
        int gridY = y + 16;
        // All nine slots are drawn first, so the empty cells of a partial pattern still show as
        // slots.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                GhostworksScreenStyle.drawSlot(graphics, gridX + column * 18, gridY + row * 18, 0, 0, 0);
            }
        }

        // Items are placed by their row and column in the pattern, 18 pixels apart, with a 2-pixel
        // inset inside each slot.
        for (RecipeItem recipeItem : recipeItems(recipe)) {
            int slotX = gridX + recipeItem.column() * 18;
            int slotY = gridY + recipeItem.row() * 18;
            ItemStack stack = recipeItem.item().getDefaultInstance();
            graphics.fakeItem(stack, slotX + 2, slotY + 2);

            if (inside(mouseX, mouseY, slotX + 2, slotY + 2, 16, 16)) {
                graphics.setTooltipForNextFrame(this.font, stack, mouseX, mouseY);
            }
        }

        // The arrow is built from three rectangles: a 3-pixel shaft, a taller block and a short
        // tip.
        int arrowX = x + 68;
        int arrowY = y + 39;
        graphics.fill(arrowX, arrowY, arrowX + 22, arrowY + 3, 0xFF4A2B1B);
        graphics.fill(arrowX + 16, arrowY - 4, arrowX + 20, arrowY + 7, 0xFF4A2B1B);
        graphics.fill(arrowX + 20, arrowY - 2, arrowX + 22, arrowY + 5, 0xFF4A2B1B);

        int outputX = x + 105;
        int outputY = y + 33;
        GhostworksScreenStyle.drawSlot(graphics, outputX, outputY, 0, 0, 0);
        graphics.fakeItem(result, outputX + 2, outputY + 2);

        // The output keeps the full result stack, so its tooltip shows that stack rather than a
        // bare default instance.
        if (inside(mouseX, mouseY, outputX + 2, outputY + 2, 16, 16)) {
            graphics.setTooltipForNextFrame(this.font, result, mouseX, mouseY);
        }
    }

    /**
     * Drops one character at a time until the text fits, and stops at an empty string when nothing
     * fits.
     */
    private String trimToWidth(String value, int maxWidth) {
        String result = value;
        while (!result.isEmpty() && this.font.width(result) > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Draws each visual item in a 20-pixel slot on a 24-pixel stride, so the 278-pixel content
     * width has room for eleven.
     */
    private void drawVisuals(GuiGraphicsExtractor graphics, Page page, int x, int y, int mouseX, int mouseY) {
        int slot = 0;
        for (Supplier<ItemStack> supplier : page.visuals()) {
            ItemStack stack = supplier.get();
            // Empty stacks are skipped without using a slot, so the icons after them close the
            // gap.
            if (stack.isEmpty()) continue;
            int slotX = x + slot * 24;
            GhostworksScreenStyle.drawSlot(graphics, slotX, y, 0, 0, 0);
            graphics.fakeItem(stack, slotX + 2, y + 2);
            // The hover area is the whole 20-pixel slot, slightly larger than the 16-pixel item.
            if (inside(mouseX, mouseY, slotX, y, 20, 20)) {
                // Hovered item gets an underline in the category colour.
                graphics.fill(slotX, y + 18, slotX + 20, y + 20, categoryColor(page));
                graphics.setTooltipForNextFrame(this.font, stack, mouseX, mouseY);
            }
            slot++;
        }
    }

    /**
     * A small blinking mark made of ink spots drawn as filled rectangles.
     */
    private void drawLivingInkSigil(GuiGraphicsExtractor graphics, int x, int y, int accent) {
        // Alternates between the category accent and a fixed colour every 450 ms, from whether the
        // current millisecond count divided by 450 is even or odd.
        boolean bright = (System.currentTimeMillis() / 450L & 1L) == 0L;
        int inkColor = bright ? accent : 0xFFEED47B;
        graphics.fill(x + 8, y + 9, x + 15, y + 15, 0x88352214);
        graphics.fill(x + 9, y + 10, x + 14, y + 14, inkColor);
        graphics.fill(x + 3, y + 4, x + 7, y + 8, inkColor);
        graphics.fill(x + 8, y + 1, x + 12, y + 6, inkColor);
        graphics.fill(x + 14, y + 3, x + 18, y + 8, inkColor);
        graphics.fill(x + 19, y + 7, x + 22, y + 11, inkColor);
        graphics.fill(x + 11, y + 15, x + 13, y + 18, 0x66352214);
    }

    /**
     * Maps a page to its category id by title. Leaf pages are tested first, so every title of the
     * form "I." through "X." is LORE whatever else it says.
     */
    private static String categoryName(Page page) {
        if (isLeafPage(page))
            return "LORE";
        return switch (page.title()) {
            case "Start", "Current Thread", "Roads of the Keepers", "Luma Fae", "Luma's Memory I",
                    "Luma's Memory II", "Luma's Memory III", "Luma's Memory IV", "Luma's Memory V",
                    "Hearth Remembered", "Wanderer Remembered", "Discoveries", "Oldest Wound",
                    "After the Threshold", "Fresh Ink: The General", "Fresh Ink: Crowned Voice",
                    "Fresh Ink: Fallen Light", "Fresh Ink: Two Witnesses" -> "STORY";
            case "Gifts of the Four", "Four Blessings", "Torn Leaves", "The Unfinished Name" -> "LORE";
            case "Expeditions", "Ruined Towns", "Hollowback", "Fae Lanterns", "Ruined Castle",
                    "Tree Library",
                    "Moon-Eater Mountain", "Corgi Hollow", "Bell-Bound", "Gloam Butcher", "Forsaken Miner",
                    "Sahret", "Abyssal Custodian", "Gravebound", "Boss Compass" ->
                "EXPLORE";
            case "Quarry", "Extractor", "Evaporator", "Press", "Furnace", "Grinder", "Sawmill", "Cursed Trap",
                    "Carbon", "Incinerator",
                    "Fae Storage Network", "Collector", "Bottler", "Mob Killer" -> "MACHINES";
            case "Obtaining", "Cursed Heart Staff", "Herbal Brewing", "Forge", "Forge I", "Forge II", "Forge III",
                    "Shields", "Holy Gear", "Starlight", "Leaf Gear", "Sunpetal", "Spider Gear" ->
                "CRAFT";
            case "Pixie Dust", "Area Charm", "Bonsai", "Fae Fauna", "Flora", "Corruption", "Fae Vengeance" ->
                "WORLD";
            case "Boss Bestiary", "The Moldkeeper", "Swarmblossom Colossus", "Bone Carver", "Void Path",
                    "Cursed Mobs", "Demon Boss", "Guardian Relics", "Everbloom", "Greed", "Curse Pressure",
                    "Pedestal",
                    "Moon-Eater Rite", "Sentinel Rite",
                    "King Rite", "Revival Rites" ->
                "THREATS";
            // A title missing from every case lands in ARCHIVE. That id has no GuideCategory, so
            // it is shown as "Archive", gets the default colours and has no home card.
            default -> "ARCHIVE";
        };
    }

    private static int categoryColor(Page page) {
        return categoryColorName(categoryName(page));
    }

    private static int categoryTextColor(Page page) {
        return categoryTextColorName(categoryName(page));
    }

    /**
     * Card accent for each category id. The default case covers ARCHIVE and any other unknown id.
     */
    private static int categoryColorName(String name) {
        return switch (name) {
            case "STORY" -> -1654438;
            case "LORE" -> -1787812;
            case "EXPLORE" -> -9054245;
            case "MACHINES" -> -947643;
            case "CRAFT" -> -3695893;
            case "WORLD" -> -7747221;
            case "THREATS" -> -1873310;
            case "BOOKMARKS" -> -864407;
            default -> -2572926;
        };
    }

    /**
     * Darker counterpart for text drawn on parchment, used for headings, labels and badges.
     * Unknown ids fall back to INK.
     */
    private static int categoryTextColorName(String name) {
        return switch (name) {
            case "STORY" -> -9419246;
            case "LORE" -> -9023467;
            case "EXPLORE" -> -14130842;
            case "MACHINES" -> -7652074;
            case "CRAFT" -> -9944710;
            case "WORLD" -> -12885458;
            case "THREATS" -> -7983315;
            case "BOOKMARKS" -> -9219307;
            default -> INK;
        };
    }

    /**
     * Linear search over the eight categories. Unknown ids, ARCHIVE included, read as "Archive".
     */
    private static String categoryDisplayName(String category) {
        return CATEGORIES.stream().filter(entry -> entry.id().equals(category)).findFirst()
                .map(GuideCategory::title).orElse("Archive");
    }

    /**
     * Icons are built on each call, once per card per frame, so the item suppliers are read only
     * while drawing.
     */
    private static ItemStack categoryIcon(String category) {
        return switch (category) {
            case "STORY" -> Ghostworks.GHOSTWORKS_GUIDE.get().getDefaultInstance();
            case "MACHINES" -> Ghostworks.FAE_CORE_ITEM.get().getDefaultInstance();
            case "CRAFT" -> Ghostworks.CURSED_FORGE_ITEM.get().getDefaultInstance();
            case "WORLD" -> Ghostworks.PIXIE_DUST_ITEM.get().getDefaultInstance();
            case "EXPLORE" -> Ghostworks.BOSSFINDER_COMPASS.get().getDefaultInstance();
            case "THREATS" -> Ghostworks.CURSED_SWORD.get().getDefaultInstance();
            case "LORE" -> Ghostworks.TORN_FAE_PAGE_I.get().getDefaultInstance();
            case "BOOKMARKS" -> Items.BOOK.getDefaultInstance();
            default -> ItemStack.EMPTY;
        };
    }

    private List<Integer> categoryPages(String category) {
        // Bookmarks keep the order they were saved in. Entries outside PAGES or currently hidden
        // are filtered out here but stay in the set.
        if (category.equals("BOOKMARKS")) {
            return BOOKMARKED_PAGES.stream()
                    .filter(pageIndex -> pageIndex >= 0 && pageIndex < PAGES.size()
                            && isPageVisibleInLists(pageIndex))
                    .toList();
        }
        var pages = new ArrayList<Integer>();
        // Every other category lists its visible pages in PAGES order, which is also the order
        // Prev and Next follow.
        for (int index = 0; index < PAGES.size(); index++)
            if (categoryName(PAGES.get(index)).equals(category) && isPageVisibleInLists(index))
                pages.add(index);
        // Returns an unmodifiable copy, so callers cannot change the list.
        return List.copyOf(pages);
    }

    /**
     * Counts every page in the category, locked or not, as the denominator for "n/m discovered".
     * For Bookmarks it is the raw size of the saved set.
     */
    private int categoryTotal(String category) {
        if (category.equals("BOOKMARKS"))
            return BOOKMARKED_PAGES.size();
        int count = 0;
        for (Page page : PAGES)
            if (categoryName(page).equals(category))
                count++;
        return count;
    }

    /**
     * Requires every bit of the mask. A mask of 0 is always satisfied, and a multi-bit mask such
     * as 0x1E00000 needs all four of its bits.
     */
    private boolean hasDiscovery(int mask) {
        return (discoveries & mask) == mask;
    }

    /**
     * Three pages take their lines from the current progress instead of their empty static lists.
     * Search and height measurement also go through this method, so they see the same text.
     */
    private List<String> pageLines(Page page) {
        return switch (page.title()) {
            case "Current Thread" -> currentThreadLines();
            case "After the Threshold" -> aftermathLines();
            case "Boss Bestiary" -> bossBestiaryLines();
            default -> page.lines();
        };
    }

    /**
     * Lists one line per boss whose mask is satisfied, after two fixed intro lines and a blank
     * gap.
     */
    private List<String> bossBestiaryLines() {
        var lines = new ArrayList<String>();
        lines.add(
                "The binding gathereth its known bosses and keeper challenges here. More names appear as thou discoverest their roads and witnessest their arrival.");
        lines.add("Search the named topic to read its encounter, relics, or rite.");
        lines.add("");
        // Entries appear in BOSS_ENTRIES order, not in the order they were discovered.
        for (BossEntry boss : BOSS_ENTRIES) {
            // Entries with a mask of 0, the Swarmblossom Colossus and the Bone Carver, pass
            // hasDiscovery every time, so they are always listed.
            if (hasDiscovery(boss.discovery()))
                lines.add(boss.name() + " \u2014 Read " + boss.topic() + ".");
        }
        return List.copyOf(lines);
    }

    /**
     * Boss name, the page title to point the reader to, and the discovery mask that reveals the
     * line. Several masks equal the lock of the page named: Ruined Castle 0x40, Tree Library 0x80,
     * Everbloom 0x4000.
     */
    private static final List<BossEntry> BOSS_ENTRIES = List.of(
            new BossEntry("The Moldkeeper", "The Moldkeeper", 0x00000004),
            new BossEntry("Everbloom Matriarch", "Everbloom", 0x00004000),
            new BossEntry("Swarmblossom Colossus", "Swarmblossom Colossus", 0x00000000),
            new BossEntry("Vengeful Fae", "Fae Vengeance", 0x00001000),
            new BossEntry("The Demon Slayer", "Demon Boss", 0x00002000),
            new BossEntry("Sentinel Overlord", "Ruined Castle", 0x00000040),
            new BossEntry("Cursed King", "Tree Library", 0x00000080),
            new BossEntry("The Moon-Eater", "Moon-Eater Mountain", 0x00000800),
            new BossEntry("Twin Wardens: Atlas & Rio", "Corgi Hollow", 0x00080000),
            new BossEntry("Hollowback Queen", "Hollowback", 0x01000000),
            new BossEntry("Gravebound", "Gravebound", 0x00200000),
            new BossEntry("Sahret, the Dune Jackal", "Sahret", 0x00400000),
            new BossEntry("Abyssal Custodian", "Abyssal Custodian", 0x00800000),
            new BossEntry("The Bone Carver", "Bone Carver", 0x00000000),
            new BossEntry("Ascended Arachnid Voidstalker", "Void Path", 0x00008000),
            new BossEntry("The First Evil", "Oldest Wound", 0x00000010),
            new BossEntry("Crimson First Evil Dragon", "Oldest Wound", 0x00000010));

    /**
     * Builds the Current Thread page from progress. Exactly one act is chosen, then its four parts
     * are laid out under fixed headings.
     */
    private List<String> currentThreadLines() {
        // Only leaf bits 0–9 count. For example, 0b111 gives 3.
        int leafCount = Integer.bitCount(restoredPages & 0x3FF);
        String act;
        String progress;
        String objective;
        String dread;

        var lines = new ArrayList<String>();

        // Branches go from the latest stage to the earliest, so a player with many flags sees the
        // furthest act reached. Dragon defeat overrides everything else.
        if (dragonDefeated) {
            act = "AFTERMATH \u2014 WHAT CROSSED";
            progress = "The crimson dragon fell, and the rite closed. Yet the binding refuseth to write the word ended.";
            objective = "Read After the Threshold. Its verdict changes with the witnesses, memories, and paths thou completed.";
            dread = "What did Luma set free before the battle began, and what yet remaineth beyond the circle?";
        } else if (hasDiscovery(0x00000010)) {
            // The First Evil bit, the same bit that unlocks After the Threshold and its two boss
            // entries.
            act = "ACT V \u2014 THE CRIMSON WYRM";
            progress = "The First Evil wore Luma's face. When her first body breaketh, a crimson dragon riseth.";
            objective = "Face both forms in the End. The dragon's orbs harm players, and its rage followeth each landing.";
            dread = "Canst thou break the wings beneath the borrowed face?";
        } else if (endChapterUnlocked) {
            // The end-chapter flag comes from the constructor, not from the discovery mask.
            act = "ACT IV \u2014 THE OLDEST WOUND";
            progress = "Luma's final request opened a sealed chapter, then warm pawprints vanished into thy shadow.";
            objective = "Read Oldest Wound. Build the cleansing circle in the End and stand at its empty center.";
            dread = "Is the circle a cure, a doorway, or both?";
        } else if (hasDiscovery(256) && hasDiscovery(512)) {
            // Both witness bits are required, the same pair that unlocks Fresh Ink: Two Witnesses.
            act = "ACT III \u2014 TWO WITNESSES";
            progress = "An old general and a distant crowned voice both knew Luma without being told her name.";
            // Leaves take priority: with fewer than ten restored, the lead asks for leaves before
            // Luma's requests.
            objective = leafCount < 10
                    ? "Restore the remaining torn leaves. The late guardians carry the testimony nearest the breach."
                    : "Continue Luma's Balance requests. Her oldest memory is close enough to darken the page.";
            dread = "Was Luma sent away for protection\u2014or because she carried something no one else could keep?";
        } else if (!hasDiscovery(0x00000040)
                && !hasDiscovery(0x00000080)
                && !hasDiscovery(0x01E0_0000)) {
            if (hasDiscovery(1)) {
                act = "ACT I \u2014 THE LAST LIGHT";
                progress = leafCount == 0
                        ? "Luma trusted thee before she remembered thy name. The book began writing in answer."
                        : leafCount + " of 10 torn leaves have returned to the binding.";
                // Bit 32 is the same bit that unlocks Ruined Towns. Worked example: discoveries 33
                // with 3 restored leaves passes both this test and the leafCount test, giving the
                // southeast-route lead.
                if (!hasDiscovery(32))
                    objective = "Ask village elders about mossy Fae ruins. Search every old chest where flowers still grow.";
                else if (leafCount < 3)
                    objective = "Search the smaller Fae ruins for the first three leaves and a road leading southeast.";
                else
                    objective = "The restored route points southeast toward a mountain wearing broken towers like a crown.";
                dread = "Why did someone erase Luma from the surviving histories while leaving her egg for thee?";
            } else {
                act = "PROLOGUE \u2014 THE WARM EGG";
                progress = "A Fae egg appeared beside the first steps of thy journey. No inventory recordeth who left it.";
                objective = "Use the warm egg. When the little light answers, return to this page.";
                dread = "Why doth an unwritten page already bear her pawprint?";
            }
        } else {
            // Reached once the castle bit, the library bit or all four keeper bits are set, with
            // no later stage reached.
            act = "ACT II \u2014 THE BROKEN ROADS";
            progress = "The sanctuary roads joined shelter, endurance, ember, and passage to a castle that closed its own gates.";
            // Leads follow the castle first, then the library, then the meeting with the Cursed
            // King.
            if (!hasDiscovery(0x00000040))
                objective = "Follow the Wayfinder's Leaf southeast toward the mountain crowned with broken towers.";
            else if (!hasDiscovery(0x00000080))
                objective = "The northwest woodland road ends at an impossible tree. Its general is said to remember names.";
            else
                objective = "Bring Luma to the Cursed King before choosing whether to raise a weapon.";
            dread = "Who ordered the first seal opened, and why were the names cut away afterward?";
        }

        // The act title and the three section labels are short upper-case lines, so
        // drawPageContent draws them as underlined headings.
        lines.add(act);
        lines.add("");
        lines.add("WHAT CHANGED");
        lines.add(progress);
        lines.add("");
        lines.add("NEXT LEAD");
        lines.add(objective);
        lines.add("");
        lines.add("UNANSWERED");
        lines.add(dread);
        lines.add("");
        // Memories count bits 25–29, the same five bits that unlock Luma's Memory I–V.
        lines.add("Recovered leaves: " + leafCount + "/10. Living memories: "
                + Integer.bitCount(discoveries & 0x3E00_0000) + "/5.");

        return List.copyOf(lines);
    }

    /**
     * The footer shows the current category's visible count over its total, with Prev and Next
     * buttons greyed out when no neighbour exists in that direction.
     */
    private void drawFooter(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        var page = PAGES.get(pageIndex);
        String category = categoryName(page);
        // Computed from the article's own category, even when the article was opened from
        // Bookmarks or search.
        String footer = categoryDisplayName(category) + "  " + categoryPages(category).size() + "/"
                + categoryTotal(category) + " discovered";
        graphics.text(this.font, Component.literal(this.font.plainSubstrByWidth(footer, 168)),
                left + CONTENT_MARGIN, top + HEIGHT - CONTENT_MARGIN, FADED_INK, false);
        drawButton(graphics, left + WIDTH - 112, top + HEIGHT - 19, "Prev", hasAdjacentArticle(-1),
                inside(mouseX, mouseY, left + WIDTH - 112, top + HEIGHT - 19, 49, 13));
        drawButton(graphics, left + WIDTH - 58, top + HEIGHT - 19, "Next", hasAdjacentArticle(1),
                inside(mouseX, mouseY, left + WIDTH - 58, top + HEIGHT - 19, 49, 13));
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, String label, boolean enabled,
            boolean hovered) {
        // Disabled buttons get a fixed fill and do not change on hover.
        int color = enabled ? (hovered ? -1518950 : -3034252) : -6389418;
        graphics.fill(x, y, x + 49, y + 13, LEATHER);
        graphics.fill(x + 1, y + 1, x + 48, y + 12, color);
        // The label is centred in the 49-pixel button by subtracting half its width from the
        // midpoint.
        graphics.text(this.font, Component.literal(label), x + 25 - this.font.width(label) / 2,
                y + 3, enabled ? INK : -9413308, false);
    }

    /**
     * Animates the title rule for 280 ms after a page change. The accent bar shrinks from full
     * width to 3 pixels.
     */
    private void drawPageTurnSweep(GuiGraphicsExtractor graphics, int left, int top, int pageWidth, int color) {
        long elapsed = System.currentTimeMillis() - pageChangedAt;
        // Once the animation is over nothing is drawn, and the static accent third drawn by
        // drawPage remains.
        if (elapsed >= 280)
            return;
        float t = Math.clamp(elapsed / 280F, 0F, 1F);
        // At 140 ms, t = 0.5 and the bar is round(278 × 0.5) = 139 pixels wide.
        int width = Math.max(3, Math.round(pageWidth * (1F - t)));
        // Going forward, the bar's left end moves right, with its right end held at the page edge
        // by the min below. Going back, the left end stays put and the bar shrinks toward it.
        int x = turnDirection > 0 ? left + Math.round(pageWidth * t) : left;
        graphics.fill(x, top + 12, Math.min(left + pageWidth, x + width), top + 14, color);
    }

    /**
     * One point per discovery bit, per restored leaf among bits 0–9, and for the unlocked end
     * chapter.
     */
    private int archiveProgress() {
        return Integer.bitCount(discoveries) + Integer.bitCount(restoredPages & 0x3FF)
                + (endChapterUnlocked ? 1 : 0);
    }

    /**
     * One line of the boss list. A discovery value of 0 means the entry is always shown.
     */
    private record BossEntry(String name, String topic, int discovery) {
    }

    /**
     * Builds the After the Threshold page. A short bridge passage is shown before the dragon
     * falls, and afterwards a verdict assembled from leaves, memories and path bits.
     */
    private List<String> aftermathLines() {
        List<String> lines = new ArrayList<>();

        // The page itself unlocks on the First Evil bit, so it can be read between the two phases
        // of the fight. This passage covers that interval.
        if (!dragonDefeated) {
            lines.add("THE PAGE BETWEEN TWO BATTLES");
            lines.add("");
            lines.add("Luma's borrowed shape hath fallen away. The First Evil's first body may break, yet the rite endureth.");
            lines.add("From its ruin riseth a dragon of black scales and crimson fire. Its wings cut the End's still air; its orbs burst against the living, and its wrath shaketh the ground beneath its feet.");
            lines.add("Only when those wings fail shall the Guide write what followed the threshold.");
            return List.copyOf(lines);
        }

        // Same counts as Current Thread: leaf bits 0–9 and memory bits 25–29.
        int leaves = Integer.bitCount(restoredPages & 0x3FF);
        int memories = Integer.bitCount(discoveries & 0x3E000000);
        lines.add("THE PAGE AFTER THE END");
        lines.add("");
        lines.add("The First Evil's first body fell, and a crimson dragon rose. When the dragon fell in turn, the circle closed. For three breaths the Guide contained no writing at all.");
        lines.add("");

        if (leaves == 10) {
            lines.add("Every severed witness is present. The council's fear, the keeper's guilt, and the volunteers' mercy can no longer be mistaken for one simple villain.");
        } else {
            // Nine leaves give "1 severed witness remaineth absent"; seven give "3 severed
            // witnesses remain absent".
            lines.add((10 - leaves) + " severed witness" + (10 - leaves == 1 ? " remaineth" : "es remain")
                    + " absent. The book warneth that an ending built upon missing testimony is another kind of censorship.");
        }

        if (memories == 5) {
            lines.add("All five living memories are restored. Luma wore a little witness's face, yet the voice beneath it was the First Evil's own. Each tender memory led thee nearer to the End. Whether aught within them was true, the Guide cannot say.");
        } else {
            lines.add(memories + " of five living memories are restored. The rite hath unmasked Luma as the First Evil, though much of her long deceit remaineth unwritten.");
        }

        // Both witness bits are needed, the same pair as Act III.
        if (hasDiscovery(0x100) && hasDiscovery(0x200)) {
            lines.add("The General remembered service. The crowned voice remembered friendship. Together their testimony proveth Luma belonged to both household and covenant.");
        }

        // All four keeper bits, the same mask as the Four Blessings pages.
        if (hasDiscovery(0x1E00000)) {
            lines.add("All four Keepers were witnessed. Their relics answer not to conquest, but to the duties they refused to abandon.");
        }

        if (hasDiscovery(1 << 30)) {
            lines.add("The completed Hearth path recordeth that thy journey preserved ordinary lives as well as pursued ancient answers.");
        }

        // 1 << 31 is Integer.MIN_VALUE, the sign bit, which is the same bit that locks Wanderer
        // Remembered.
        if (hasDiscovery(1 << 31)) {
            lines.add("The completed Wanderer path recordeth that thou followedst wounds beyond the roads chosen for thee.");
        }

        if (hasDiscovery(0x8)) {
            lines.add("A bonded Voidling knew thy shadow before the threshold opened. The margin leaveth room for the choice it made there.");
        }

        lines.add("");
        lines.add("THE BOOK'S VERDICT");
        // The full verdict needs all ten leaves and all five memories. Anything less gives the
        // general one.
        if (leaves == 10 && memories == 5) {
            lines.add("Thou knowest now that Luma was the First Evil from the first. Though her manifested body fell, seek what passed through the threshold ere the battle began.");
        } else {
            lines.add("The battle is finished; the testimony is not. Recover what remaineth, for victory without memory is the first cut made anew.");
        }
        return List.copyOf(lines);
    }

    /**
     * Decides whether a page appears in lists and whether it can be opened. Discovery-locked pages
     * are hidden; end-chapter and ritual-locked pages stay listed under neutral names.
     */
    private boolean isPageVisibleInLists(int index) {
        Page page = PAGES.get(index);
        if (isSecretPageLocked(page)) {
            return false;
        }
        if (!isLeafPage(page)) {
            return true;
        }
        // Leaf pages are visible only once their own leaf, counted in page order, is restored.
        int leaf = 0;
        // Counts leaf pages in PAGES order up to this one. "IV. The Confession" is the fourth, so
        // it is leaf 3 and needs bit 3, which matches the "[page:3]" tags on its lines.
        for (int cursor = 0; cursor <= index; cursor++) {
            if (isLeafPage(PAGES.get(cursor))) {
                if (cursor == index) {
                    return isPageRestoredInOrder(leaf);
                }
                leaf++;
            }
        }
        return false;
    }

    /**
     * Lists the visible pages whose title, category title or raw lines contain the query,
     * case-insensitively, in PAGES order. The result is recomputed on every call.
     */
    private List<Integer> searchResults() {
        // Surrounding spaces are stripped, so " Lantern " searches for "lantern".
        String query = searchQuery.strip().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            return List.of();
        }
        List<Integer> results = new ArrayList<>();
        for (int index = 0; index < PAGES.size(); index++) {
            // Only visible pages are searched. Within them the raw lines are used, prefixes
            // included, whatever the discovery state of the tagged lines.
            if (isPageVisibleInLists(index)) {
                Page page = PAGES.get(index);
                StringBuilder searchable = new StringBuilder(page.title()).append(' ')
                        .append(categoryDisplayName(categoryName(page)));
                // Goes through pageLines, so the generated story pages match on their current
                // text.
                for (String line : pageLines(page)) {
                    searchable.append(' ').append(line);
                }
                if (searchable.toString().toLowerCase(Locale.ROOT).contains(query)) {
                    results.add(index);
                }
            }
        }
        return List.copyOf(results);
    }

    /**
     * For 12 rows, 12 × 18 − 160 = 56 pixels of scroll. Eight rows or fewer fit and give 0. HOME
     * and ARTICLE have no list, so they also give 0.
     */
    private int getMaxListScroll() {
        int rows = switch (viewMode) {
            case CATEGORY -> categoryPages(selectedCategory).size();
            case SEARCH -> searchResults().size();
            default -> 0;
        };
        // Must equal the list height in drawTopicList, top + 43 to top + 203.
        int viewport = 160;
        return Math.max(0, rows * LIST_ROW_HEIGHT - viewport);
    }

    private int clampListScroll(int value) {
        return Math.max(0, Math.min(value, getMaxListScroll()));
    }

    /**
     * View switches leave pageIndex and the search query alone, so Continue Reading and the last
     * search survive moving between views.
     */
    private void showHome() {
        viewMode = ViewMode.HOME;
        navScrollOffset = 0;
    }

    /**
     * A new category list always starts at its top.
     */
    private void showCategory(String category) {
        selectedCategory = category;
        viewMode = ViewMode.CATEGORY;
        navScrollOffset = 0;
    }

    /**
     * The previous query is kept, so returning to search shows the same results.
     */
    private void showSearch() {
        viewMode = ViewMode.SEARCH;
        navScrollOffset = 0;
    }

    /**
     * Backs out one level: from an article to its category list, and from either list to the home
     * grid.
     */
    private void navigateBack() {
        if (viewMode == ViewMode.ARTICLE) {
            showCategory(categoryName(PAGES.get(pageIndex)));
        } else {
            showHome();
        }
    }

    /**
     * Indices outside PAGES and hidden pages are ignored. Otherwise the view switches to ARTICLE
     * and setPage does the rest.
     */
    private void openArticle(int page) {
        if (page >= 0 && page < PAGES.size() && isPageVisibleInLists(page)) {
            // The category is set from the page itself, so Escape from a page opened through
            // search or Bookmarks lands in its real category.
            selectedCategory = categoryName(PAGES.get(page));
            viewMode = ViewMode.ARTICLE;
            setPage(page);
        }
    }

    /**
     * Steps to the neighbouring visible page of the same category. From Bottler, Next opens
     * Collector; from Mob Killer, Prev does nothing.
     */
    private void openAdjacentArticle(int direction) {
        List<Integer> pages = categoryPages(categoryName(PAGES.get(pageIndex)));
        // indexOf gives −1 when the current page is not in its category's visible list, and then
        // neither direction moves.
        int current = pages.indexOf(pageIndex);
        int target = current + Integer.signum(direction);
        if (current >= 0 && target >= 0 && target < pages.size()) {
            openArticle(pages.get(target));
        }
    }

    /**
     * The same neighbour test as openAdjacentArticle, used to enable or grey out the footer
     * buttons.
     */
    private boolean hasAdjacentArticle(int direction) {
        List<Integer> pages = categoryPages(categoryName(PAGES.get(pageIndex)));
        int current = pages.indexOf(pageIndex);
        int target = current + Integer.signum(direction);
        return current >= 0 && target >= 0 && target < pages.size();
    }

    /**
     * Greedy word wrap on single spaces against the font's pixel width. An empty string produces
     * no lines.
     */
    private List<String> wrap(String text, int maxWidth) {
        ArrayList<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.split(" ")) {
            String next = current.isEmpty() ? word : current + " " + word;
            // A single word wider than maxWidth is never split. It goes on a line of its own, and
            // the viewport scissor clips whatever overflows.
            if (font.width(next) > maxWidth && !current.isEmpty()) {
                lines.add(current.toString());
                current = new StringBuilder(word);
            } else {
                current = new StringBuilder(next);
            }
        }
        if (!current.isEmpty()) {
            lines.add(current.toString());
        }
        return lines;
    }

    /**
     * Ignores indices outside PAGES and pages under a discovery lock.
     */
    private void setPage(int page) {
        if (page >= 0 && page < PAGES.size() && !isSecretPageLocked(PAGES.get(page))) {
            // Reselecting the current page changes nothing: its scroll position stays and no sound
            // plays.
            if (pageIndex != page) {
                turnDirection = page > pageIndex ? 1 : -1;
                pageIndex = page;
                // Saved to the static field so the next opening resumes here, unless progress has
                // changed by then.
                rememberedPage = page;
                // A new page starts at its top, with the eased offset reset too so the text does
                // not glide from the old position.
                scrollOffset = 0;
                smoothScrollOffset = 0.0F;
                pageChangedAt = System.currentTimeMillis();
                // The page-turn sound plays at pitch 1.05 going forward and 0.92 going back.
                Minecraft.getInstance().getSoundManager()
                        .play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, turnDirection > 0 ? 1.05F : 0.92F));
            }
        }
    }

    /**
     * Clamps a target offset for the current article using the same fixed sizes drawPage computes.
     */
    private int clampScroll(int value) {
        int contentWidth = 278;
        int textWidth = contentWidth - 10;
        // 140 pixels without a visual strip, 113 with one, matching top + 195 minus a viewport top
        // of top + 55 or top + 82.
        int viewportHeight = PAGES.get(pageIndex).visuals().isEmpty() ? 140 : 113;
        return Math.max(0, Math.min(value, getMaxScroll(textWidth, viewportHeight)));
    }

    /**
     * Content shorter than the viewport gives 0, so the page does not scroll.
     */
    private int getMaxScroll(int textWidth, int viewportHeight) {
        return Math.max(0, getContentHeight(PAGES.get(pageIndex), textWidth) - viewportHeight);
    }

    /**
     * Measures the full height drawPageContent will lay out, block for block: 5 per blank line, 11
     * per wrapped row, 6 + 80 per recipe, 6 + 110 per ritual, and 122 for the leaf index.
     */
    private int getContentHeight(Page page, int textWidth) {
        int height = 0;
        for (String line : pageLines(page)) {
            if (line.isEmpty()) {
                height += 5;
                continue;
            }
            int discovery = getDiscovery(line);
            boolean undiscovered = discovery >= 0 && (discoveries & discovery) == 0;
            int restoredPage = getRestoredPage(line);
            // Only torn-leaf lines are swapped for placeholder text here. "[missing] " lines wrap
            // their own stripped text in both places, so their height still matches.
            boolean missing = restoredPage >= 0 && !isPageRestoredInOrder(restoredPage);
            // Strip the "[...] " prefix from tagged lines.
            String visibleLine = line.startsWith("[missing] ") ? line.substring("[missing] ".length())
                    : restoredPage < 0 && discovery < 0 ? line : line.substring(line.indexOf(']') + 2);
            if (missing) {
                visibleLine = "A torn page is missing from this part of the binding.";
            } else if (undiscovered) {
                visibleLine = "Undiscovered entry";
            }
            // Wraps the same strings as drawPageContent, so the row counts agree.
            height += wrap(visibleLine, textWidth).size() * LINE;
        }
        if (!page.recipes().get().isEmpty()) {
            height += 6 + page.recipes().get().size() * 80;
        }
        if (!page.rituals().isEmpty()) {
            height += 6 + page.rituals().size() * 110;
        }
        if (page.title().equals("Torn Leaves")) {
            // 6-pixel gap plus LEAF_INDEX_HEIGHT, 116.
            height += 122;
        }
        return height;
    }

    /**
     * Rite pages unlock on a single bit, and the Revival Rites overview on any one of the three
     * guardian bits.
     */
    private boolean isRitualPageLocked(Page page) {
        return switch (page.title()) {
            // 0x8C0 combines 0x40, 0x80 and 0x800, the bits of the three named rites. The page is
            // locked only while none of them is set.
            case "Revival Rites" -> (discoveries & 0x8C0) == 0;
            case "Sentinel Rite" -> (discoveries & 0x40) == 0;
            case "King Rite" -> (discoveries & 0x80) == 0;
            case "Moon-Eater Rite" -> (discoveries & 0x800) == 0;
            default -> false;
        };
    }

    private boolean isSecretPageLocked(Page page) {
        // Discovery bits a page needs before it can be shown.
        int requiredDiscovery = switch (page.title()) {
            // Most locks are single bits. The Luma memory pages use bits 25 to 29 in order.
            case "Luma's Memory I" -> 33554432;
            case "Luma's Memory II" -> 67108864;
            case "Luma's Memory III" -> 134217728;
            case "Luma's Memory IV" -> 268435456;
            case "Luma's Memory V" -> 536870912;
            case "Hearth Remembered" -> 1073741824;
            case "Wanderer Remembered" -> Integer.MIN_VALUE;
            case "After the Threshold" -> 16;
            case "Hollowback" -> 1048576;
            case "Gravebound" -> 2097152;
            case "Sahret" -> 4194304;
            case "Abyssal Custodian" -> 8388608;
            // 31457280 is 0x1E00000, bits 21–24. Both pages need all four.
            case "Four Blessings", "Gifts of the Four" -> 31457280;
            case "Ruined Towns" -> 32;
            case "Ruined Castle" -> 64;
            case "Tree Library" -> 128;
            case "Moon-Eater Mountain" -> 2048;
            case "Corgi Hollow" -> 524288;
            case "Bell-Bound" -> 65536;
            case "Gloam Butcher" -> 131072;
            case "Forsaken Miner" -> 262144;
            case "Fae Vengeance" -> 4096;
            case "The Moldkeeper" -> 4;
            case "Demon Boss" -> 8192;
            case "Everbloom" -> 16384;
            case "Void Path" -> 32768;
            // Greed's mask combines the Demon Boss bit 8192 with the Void Path bit 32768, so both
            // are needed.
            case "Greed" -> 40960;
            case "Shields" -> 8192;
            // 24576 is 8192 + 16384, the Demon Boss and Everbloom bits together.
            case "Forge III", "Starlight" -> 24576;
            case "Leaf Gear", "Sunpetal" -> 16384;
            // 30720 is 2048 + 4096 + 8192 + 16384, so all four of those boss bits are needed.
            case "Guardian Relics" -> 30720;
            case "Fresh Ink: The General" -> 256;
            case "Fresh Ink: Crowned Voice" -> 512;
            case "Fresh Ink: Fallen Light" -> 1024;
            // 768 is the General bit 256 plus the Crowned Voice bit 512.
            case "Fresh Ink: Two Witnesses" -> 768;
            default -> 0;
        };
        // A page with mask 0 is never locked. Otherwise it stays locked until every required bit
        // is present.
        return requiredDiscovery != 0 && (discoveries & requiredDiscovery) != requiredDiscovery;
    }

    /**
     * Half-open test: the right and bottom edges are outside, so touching rectangles never both
     * match.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void drawOldBook(GuiGraphicsExtractor graphics, int left, int top) {
        // Fills the whole screen behind the book before the layered cover is drawn.
        graphics.fill(0, 0, width, height, -1341125880);
        // An offset rectangle behind the cover, shifted down and right.
        graphics.fill(left - 5, top + 4, left + WIDTH + 6, top + HEIGHT + 7, -1728053248);
        // The rim, the cover, then two parchment layers, each inset a little further than the
        // last.
        graphics.fill(left - 3, top - 3, left + WIDTH + 3, top + HEIGHT + 3, -14084337);
        graphics.fill(left, top, left + WIDTH, top + HEIGHT, LEATHER);
        graphics.fill(left + 5, top + 5, left + WIDTH - 5, top + HEIGHT - 5, DARK_PARCHMENT);
        graphics.fill(left + 8, top + 8, left + WIDTH - 8, top + HEIGHT - 8, PARCHMENT);
        // Thin strips along the four parchment edges.
        graphics.fill(left + 8, top + 8, left + WIDTH - 8, top + 10, -4812971);
        graphics.fill(left + 8, top + HEIGHT - 10, left + WIDTH - 8, top + HEIGHT - 8, -4812971);
        graphics.fill(left + 8, top + 8, left + 10, top + HEIGHT - 8, -3956893);
        graphics.fill(left + WIDTH - 10, top + 8, left + WIDTH - 8, top + HEIGHT - 8, -5406390);
        // Faint stains on the paper.
        graphics.fill(left + 20, top + 20, left + 35, top + 22, 577258015);
        graphics.fill(left + WIDTH - 52, top + 31, left + WIDTH - 41, top + 34, 677461279);
        graphics.fill(left + 112, top + HEIGHT - 29, left + 130, top + HEIGHT - 27, 610352415);
        graphics.fill(left + WIDTH - 24, top + HEIGHT - 38, left + WIDTH - 19, top + HEIGHT - 31, 811679007);
    }

    /**
     * Paints cover-coloured steps over the parchment edge, three at the top-right corner and three
     * at the bottom, so the page looks torn.
     */
    private void drawPageDamage(GuiGraphicsExtractor graphics, int left, int top) {
        // Torn top-right corner.
        int right = left + WIDTH - 8;
        // Three strips narrowing from 11 to 7 to 3 pixels wide give the corner a stepped shape.
        graphics.fill(right - 11, top + 8, right, top + 12, LEATHER);
        graphics.fill(right - 7, top + 12, right, top + 16, LEATHER);
        graphics.fill(right - 3, top + 16, right, top + 20, LEATHER);
        // Notch torn from the bottom edge.
        int bottom = top + HEIGHT - 8;
        // Three overlapping columns of increasing height form the notch, starting 34 pixels from
        // the content margin.
        graphics.fill(left + 16 + 34, bottom - 3, left + 16 + 47, bottom, LEATHER);
        graphics.fill(left + 16 + 38, bottom - 7, left + 16 + 45, bottom, LEATHER);
        graphics.fill(left + 16 + 41, bottom - 11, left + 16 + 44, bottom, LEATHER);
    }

    /**
     * Decides which articles get the torn-page overlay: the story pages named here, all five Luma
     * memories by their title prefix, Torn Leaves, and every leaf page.
     */
    private static boolean isDamagedLorePage(Page page) {
        return page.title().equals("Current Thread") || page.title().equals("Start") || page.title().equals("Luma Fae")
                || page.title().startsWith("Luma's Memory") || page.title().equals("Torn Leaves") || isLeafPage(page)
                || page.title().equals("Oldest Wound") || page.title().equals("After the Threshold");
    }

    private static boolean isLeafPage(Page page) {
        return page.title().matches("(I|II|III|IV|V|VI|VII|VIII|IX|X)\\..*");
    }

    /**
     * Applies only to Oldest Wound, and only until the constructor's end-chapter flag is set.
     */
    private boolean isEndChapterLocked(Page page) {
        return page.title().equals("Oldest Wound") && !endChapterUnlocked;
    }

    private boolean isPageRestoredInOrder(int pageIndex) {
        // Shift binds tighter than &, so this tests restoredPages & (1 << n). Java uses only the
        // low five bits of the shift count, so n = 32 would test bit 0 again.
        return (restoredPages & 1 << pageIndex) != 0;
    }

    /**
     * Returns N from a leading "[page:N]", or −1 when the prefix, the closing bracket or a
     * parsable integer is missing. A −1 result makes the caller treat the line as plain text.
     */
    private static int getRestoredPage(String line) {
        if (!line.startsWith("[page:")) {
            return -1;
        }
        int end = line.indexOf(']');
        if (end < 0) {
            return -1;
        }
        try {
            // "[page:".length() is 6, so "[page:3] ..." yields the text between index 6 and the
            // bracket, "3".
            return Integer.parseInt(line.substring("[page:".length(), end));
        }
        catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * Returns the mask from a leading "[discovery:N]", or −1 as for leaf tags. A mask above
     * Integer.MAX_VALUE would fail to parse and the line would be treated as plain text.
     */
    private static int getDiscovery(String line) {
        if (!line.startsWith("[discovery:")) {
            return -1;
        }
        int end = line.indexOf(']');
        if (end < 0) {
            return -1;
        }
        try {
            // "[discovery:".length() is 11, so "[discovery:4096] ..." parses "4096".
            return Integer.parseInt(line.substring("[discovery:".length(), end));
        }
        catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * List.of gives an unmodifiable list and rejects null elements. The annotation is acceptable
     * because the varargs array is only copied into that list.
     */
    @SafeVarargs
    private static List<Supplier<ItemStack>> visuals(Supplier<ItemStack>... stacks) {
        return List.of(stacks);
    }

    /**
     * Chapter 3 takes exactly the six recipes whose output is Infused Broken Metal, Shield of
     * Divinity or a Starlight Pixie armour piece. Chapters 1 and 2 take every other recipe whose
     * type equals the chapter number.
     */
    private static Supplier<List<CursedForgeRecipeData.ForgeRecipe>> forgeRecipes(int chapter) {
        // The filter runs each time the supplier is read, which happens each frame for drawing and
        // for height measurement.
        return () -> ForgeRecipeClient.recipes().stream()
            .filter(recipe -> {
                boolean relic = recipe.output() == Ghostworks.INFUSED_BROKEN_METAL.get()
                    || recipe.output() == Ghostworks.SHIELD_OF_DIVINITY.get()
                    || recipe.output() == Ghostworks.STARLIGHT_PIXIE_HELMET.get()
                    || recipe.output() == Ghostworks.STARLIGHT_PIXIE_CHESTPLATE.get()
                    || recipe.output() == Ghostworks.STARLIGHT_PIXIE_LEGGINGS.get()
                    || recipe.output() == Ghostworks.STARLIGHT_PIXIE_BOOTS.get();
                // Output tests come before the type test, so one of the six outputs lands only in
                // chapter 3, whatever its type.
                return chapter == 3 ? relic : !relic && recipe.type() == chapter;
            })
            .toList();
    }

    /**
     * Turns a recipe's pattern rows into positioned slot entries, one per non-space character, row
     * by row.
     */
    private static List<RecipeItem> recipeItems(CursedForgeRecipeData.ForgeRecipe recipe) {
        List<RecipeItem> items = new ArrayList<>();
        String[] pattern = recipe.pattern();
        for (int row = 0; row < pattern.length; row++) {
            String line = pattern[row];
            for (int col = 0; col < line.length(); col++) {
                char key = line.charAt(col);
                // A space marks an empty cell. Its slot is still drawn but holds no item.
                if (key != ' ') {
                    items.add(new RecipeItem(row, col, recipe.itemFor(key)));
                }
            }
        }
        return items;
    }
}
