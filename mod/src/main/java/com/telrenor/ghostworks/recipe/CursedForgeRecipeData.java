/*
 * Registers a forge recipe type and serializer, and holds the recipe class itself. Each recipe
 * pairs a cursed or holy attunement with a shaped pattern of at most 3x3, a result and a craft
 * time. register must attach both deferred registers to the mod bus before TYPE or SERIALIZER is
 * read. sync pushes these recipes to clients on datapack sync, and recipes lists the loaded ones
 * on the server. ForgeRecipe is read from data files through CODEC, which also validates it, and
 * from the network through STREAM_CODEC. It gives letter keys for display and matches a 3x3 grid
 * of stacks.
 */
package com.telrenor.ghostworks.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CursedForgeRecipeData {
  /**
   * Integer attunement values stored in each recipe and used by the ATTUNEMENT codec.
   */
  public static final int TYPE_CURSED = 1;
  public static final int TYPE_HOLY = 2;
  private static final DeferredRegister<RecipeType<?>> TYPES =
      DeferredRegister.create(Registries.RECIPE_TYPE, "ghostworks");
  private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
      DeferredRegister.create(Registries.RECIPE_SERIALIZER, "ghostworks");
  public static final DeferredHolder<RecipeType<?>, RecipeType<ForgeRecipe>> TYPE =
      TYPES.register(
          "cursed_forge",
          () -> new RecipeType<>() {
            @Override
            public String toString() {
              return "ghostworks:cursed_forge";
            }
          });
  public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ForgeRecipe>> SERIALIZER =
      SERIALIZERS.register(
          "cursed_forge", () -> new RecipeSerializer<>(ForgeRecipe.CODEC, ForgeRecipe.STREAM_CODEC));

  private CursedForgeRecipeData() {}

  public static void register(IEventBus bus) {
    TYPES.register(bus);
    SERIALIZERS.register(bus);
  }

  public static void sync(OnDatapackSyncEvent event) {
    // Sends only this recipe type to clients when datapacks are synced.
    event.sendRecipes(TYPE.get());
  }

  public static Collection<RecipeHolder<ForgeRecipe>> recipes(ServerLevel level) {
    return level.recipeAccess().recipeMap().byType(TYPE.get());
  }

  /**
   * Row-major grid indexes 0–8 of every non-empty cell in a matched grid.
   */
  public record Match(int[] slots) {}

  public static final class ForgeRecipe implements Recipe<CraftingInput> {
    /**
     * Decodes "cursed" to 1 and "holy" to 2 and rejects any other string; encoding writes "holy"
     * for 2 and "cursed" for any other value.
     */
    private static final Codec<Integer> ATTUNEMENT = Codec.STRING.comapFlatMap(
        value -> switch (value) {
          case "cursed" -> DataResult.success(TYPE_CURSED);
          case "holy" -> DataResult.success(TYPE_HOLY);
          default -> DataResult.error(() -> "attunement must be cursed or holy");
        },
        value -> value == TYPE_HOLY ? "holy" : "cursed");
    /**
     * craft_ticks defaults to 200 and must be 1–32767; validate runs after a recipe is built.
     */
    public static final MapCodec<ForgeRecipe> CODEC = RecordCodecBuilder.<ForgeRecipe>mapCodec(
        builder -> builder.group(
            ATTUNEMENT.fieldOf("attunement").forGetter(ForgeRecipe::type),
            ShapedRecipePattern.MAP_CODEC.forGetter(recipe -> recipe.shape),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(recipe -> recipe.result),
            Codec.intRange(1, 32767).optionalFieldOf("craft_ticks", 200).forGetter(ForgeRecipe::craftTicks))
            .apply(builder, ForgeRecipe::new))
        .validate(ForgeRecipe::validate);
    /**
     * Attunement and craft ticks travel as VarInts, and this path applies neither the range check
     * nor validate.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ForgeRecipe> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, ForgeRecipe::type,
        ShapedRecipePattern.STREAM_CODEC, recipe -> recipe.shape,
        ItemStackTemplate.STREAM_CODEC, recipe -> recipe.result,
        ByteBufCodecs.VAR_INT, ForgeRecipe::craftTicks,
        ForgeRecipe::new);
    private final int type;
    private final ShapedRecipePattern shape;
    private final ItemStackTemplate result;
    private final int craftTicks;
    /**
     * Built lazily on the first placementInfo call, then reused.
     */
    private PlacementInfo placement;

    public ForgeRecipe(int type, ShapedRecipePattern shape, ItemStackTemplate result, int craftTicks) {
      this.type = type;
      this.shape = shape;
      this.result = result;
      this.craftTicks = craftTicks;
    }

    private DataResult<ForgeRecipe> validate() {
      // Rejects patterns wider or taller than 3, or with every cell empty.
      return shape.width() > 3 || shape.height() > 3
              || shape.ingredients().stream().noneMatch(Optional::isPresent)
          ? DataResult.error(() -> "Forge patterns must fit a nonempty 3x3 grid")
          : DataResult.success(this);
    }

    public int type() {
      return type;
    }

    public int craftTicks() {
      return craftTicks;
    }

    public Item output() {
      return result.item().value();
    }

    public ItemStack result() {
      return result.create();
    }

    public int patternWidth() {
      return shape.width();
    }

    /**
     * Each filled cell is keyed by 'A' plus its row-major index and each empty cell is a space;
     * for example, a 2x2 pattern filled at 0, 1 and 3 gives "AB" and " D".
     */
    public String[] pattern() {
      String[] lines = new String[shape.height()];
      for (int y = 0; y < lines.length; y++) {
        StringBuilder row = new StringBuilder();
        for (int x = 0; x < shape.width(); x++) {
          int slot = y * shape.width() + x;
          row.append(shape.ingredients().get(slot).isPresent() ? (char) ('A' + slot) : ' ');
        }
        lines[y] = row.toString();
      }
      return lines;
    }

    public Ingredient ingredientFor(char key) {
      // Turns a letter from pattern back into its cell index; it throws for an empty cell or a
      // letter outside the pattern.
      return shape.ingredients().get(key - 'A').orElseThrow();
    }

    public Item itemFor(char key) {
      // Uses the ingredient's first item, or air if it lists none.
      return ingredientFor(key).items().findFirst().map(Holder::value).orElse(Items.AIR);
    }

    public List<ItemStack> displayItems(char key) {
      return ingredientFor(key).items().map(holder -> holder.value().getDefaultInstance()).toList();
    }

    /**
     * Takes a row-major 3x3 grid with no null entries and returns null if the size or shape is
     * wrong.
     */
    public Match match(ItemStack[] grid) {
      if (grid.length != 9) {
        return null;
      }
      // ofPositioned trims empty outer rows and columns, so a smaller pattern matches wherever it
      // sits in the grid.
      CraftingInput.Positioned positioned = CraftingInput.ofPositioned(3, 3, Arrays.asList(grid));
      if (!shape.matches(positioned.input())) {
        return null;
      }
      List<Integer> slots = new ArrayList<>();
      // Collects every non-empty cell after the shape has matched.
      for (int slot = 0; slot < grid.length; slot++) {
        if (!grid[slot].isEmpty()) {
          slots.add(slot);
        }
      }
      return new Match(slots.stream().mapToInt(Integer::intValue).toArray());
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
      return shape.matches(input);
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
      // Ignores the input and builds a fresh stack from the result template on each call.
      return result();
    }

    @Override
    public RecipeSerializer<ForgeRecipe> getSerializer() {
      return SERIALIZER.get();
    }

    @Override
    public RecipeType<ForgeRecipe> getType() {
      return TYPE.get();
    }

    @Override
    public PlacementInfo placementInfo() {
      return placement == null ? placement = PlacementInfo.createFromOptionals(shape.ingredients()) : placement;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
      return RecipeBookCategories.CRAFTING_EQUIPMENT;
    }

    @Override
    public boolean isSpecial() {
      return true;
    }

    @Override
    public boolean showNotification() {
      return false;
    }

    @Override
    public String group() {
      return "";
    }
  }
}
