// Part of the host stand-in, in place of JEI's loader: finds the classes marked @JeiPlugin among the mods' classes, makes each one and calls its
// registration methods in JEI's order with registrations that record what was registered (categories, recipes, catalysts, transfer infos,
// ingredient info), so a plugin's output can be read back. lay out() runs a category's setRecipe and createRecipeExtras on a recording builder.
package mezz.jei.library;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.placement.HorizontalAlignment;
import mezz.jei.api.gui.placement.VerticalAlignment;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.ITextWidget;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class JeiRuntime implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IRecipeTransferRegistration, IJeiHelpers, IGuiHelper {
    /** Information text about some items. */
    public record Info(List<ItemStack> stacks, List<Component> lines) {
    }

    /** A laid-out slot: its role, place, items and background. */
    public static final class Slot implements IRecipeSlotBuilder {
        public final RecipeIngredientRole role;
        public final int x;
        public final int y;
        public final List<ItemStack> items = new ArrayList<>();
        public String background;

        Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder add(ItemStack stack) {
            items.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
            items.addAll(stacks);
            return this;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            background = "slot";
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() {
            background = "output_slot";
            return this;
        }
    }

    /** A text placed on a recipe. */
    public static final class Text implements ITextWidget {
        public final Component text;
        public final int maxWidth;
        public final int maxHeight;
        public Font font;
        public int color;
        public boolean shadow = true;
        public HorizontalAlignment horizontal = HorizontalAlignment.LEFT;
        public VerticalAlignment vertical = VerticalAlignment.TOP;
        public int x;
        public int y;

        Text(Component text, int maxWidth, int maxHeight) {
            this.text = text;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Override
        public ITextWidget setFont(Font font) {
            this.font = font;
            return this;
        }

        @Override
        public ITextWidget setColor(int color) {
            this.color = color;
            return this;
        }

        @Override
        public ITextWidget setShadow(boolean shadow) {
            this.shadow = shadow;
            return this;
        }

        @Override
        public ITextWidget setTextAlignment(HorizontalAlignment alignment) {
            this.horizontal = alignment;
            return this;
        }

        @Override
        public ITextWidget setTextAlignment(VerticalAlignment alignment) {
            this.vertical = alignment;
            return this;
        }

        @Override
        public ITextWidget setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }
    }

    /** A recipe laid out by its category: the slots and the extras. */
    public record Layout(List<Slot> slots, List<Text> texts) {
    }

    public final List<IModPlugin> plugins = new ArrayList<>();
    public final Map<IRecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<IRecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<IRecipeType<?>, List<ItemLike>> craftingStations = new LinkedHashMap<>();
    public final List<IRecipeTransferInfo<?, ?>> transferInfos = new ArrayList<>();
    public final List<Info> infos = new ArrayList<>();

    /** Finds and runs every @JeiPlugin on the class path. */
    public static JeiRuntime start() {
        JeiRuntime runtime = new JeiRuntime();
        // Plugins are found by this class's own scan of the class path, not through the mod
        // loader's annotation scan data, which is what JEI reads.
        for (Class<?> type : findPluginClasses()) {
            try {
                runtime.plugins.add((IModPlugin) type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                // A plugin that cannot be made ends start() with this exception, whereas JEI logs
                // the failure and loads the other plugins.
                throw new IllegalStateException("Cannot make JEI plugin " + type.getName(), e);
            }
        }
        // Only these four hooks are called, in JEI's order; JEI also calls others such as
        // registerItemSubtypes, registerGuiHandlers and onRuntimeAvailable, which never run here.
        // An exception thrown by a plugin leaves start() at once, where JEI logs it and goes on
        // with the next plugin.
        runtime.plugins.forEach(plugin -> plugin.registerCategories(runtime));
        runtime.plugins.forEach(plugin -> plugin.registerRecipes(runtime));
        runtime.plugins.forEach(plugin -> plugin.registerRecipeTransferHandlers(runtime));
        runtime.plugins.forEach(plugin -> plugin.registerRecipeCatalysts(runtime));
        return runtime;
    }

    /** Lays out one recipe with its category (setRecipe, then createRecipeExtras). */
    @SuppressWarnings("unchecked")
    public <T> Layout layOut(IRecipeType<T> type, T recipe) {
        IRecipeCategory<T> category = (IRecipeCategory<T>) categories.get(type);
        List<Slot> slots = new ArrayList<>();
        List<Text> texts = new ArrayList<>();
        IRecipeLayoutBuilder builder = (role, x, y) -> {
            Slot slot = new Slot(role, x, y);
            slots.add(slot);
            return slot;
        };
        IRecipeExtrasBuilder extras = (text, maxWidth, maxHeight) -> {
            Text widget = new Text(text, maxWidth, maxHeight);
            texts.add(widget);
            return widget;
        };
        // The layout always gets the empty focus group, while JEI passes what the player has
        // looked up, so a category whose slots depend on focus is laid out here only in its
        // unfocused form.
        category.setRecipe(builder, recipe, IFocusGroup.EMPTY);
        category.createRecipeExtras(extras, recipe, IFocusGroup.EMPTY);
        return new Layout(slots, texts);
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> category : added) {
            if (categories.putIfAbsent(category.getRecipeType(), category) != null) {
                throw new IllegalArgumentException("Duplicate recipe category " + category.getRecipeType().getUid());
            }
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public <T> void addRecipes(IRecipeType<T> recipeType, List<T> added) {
        recipes.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(added);
    }

    @Override
    public void addIngredientInfo(ItemLike item, Component... lines) {
        infos.add(new Info(List.of(new ItemStack(item)), List.of(lines)));
    }

    @Override
    public void addItemStackInfo(List<ItemStack> stacks, Component... lines) {
        infos.add(new Info(List.copyOf(stacks), List.of(lines)));
    }

    @Override
    public void addCraftingStation(IRecipeType<?> recipeType, ItemLike... stations) {
        craftingStations.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(Arrays.asList(stations));
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferInfo<C, R> info) {
        transferInfos.add(info);
    }

    @Override
    public IDrawable createDrawableItemLike(ItemLike item) {
        return drawable(16, 16, (graphics, x, y) -> graphics.item(new ItemStack(item), x, y));
    }

    @Override
    public IDrawable getSlotDrawable() {
        return drawable(18, 18, (graphics, x, y) -> graphics.blit(null,
                Identifier.fromNamespaceAndPath("jei", "textures/jei/atlas/gui/slot.png"), x, y, 0, 0, 18, 18, 18, 18));
    }

    @Override
    public IDrawable getRecipeArrow() {
        return drawable(24, 17, (graphics, x, y) -> graphics.blit(null,
                Identifier.fromNamespaceAndPath("jei", "textures/jei/atlas/gui/recipe_arrow.png"), x, y, 0, 0, 24, 17,
                24, 17));
    }

    private interface Painter {
        void draw(GuiGraphicsExtractor graphics, int x, int y);
    }

    private static IDrawable drawable(int width, int height, Painter painter) {
        return new IDrawable() {
            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public void draw(GuiGraphicsExtractor graphics, int x, int y) {
                painter.draw(graphics, x, y);
            }
        };
    }

    /** The @JeiPlugin classes among the classes beside each mods.toml on the class path (loaded without initialising). */
    private static List<Class<?>> findPluginClasses() {
        List<Class<?>> found = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                for (String name : classNames(toml)) {
                    try {
                        Class<?> type = Class.forName(name, false, loader);
                        if (type.isAnnotationPresent(JeiPlugin.class)) {
                            found.add(type);
                        }
                    } catch (ClassNotFoundException | LinkageError e) {
                        // a class that cannot load is no plugin
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot scan the mods for JEI plugins", e);
        }
        return found;
    }

    private static List<String> classNames(URL toml) throws IOException, URISyntaxException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            String jar = toml.getPath().substring(0, toml.getPath().indexOf("!/"));
            try (ZipFile file = new ZipFile(new File(new URI(jar)))) {
                for (ZipEntry entry : Collections.list(file.entries())) {
                    names.add(entry.getName());
                }
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.forEach(file -> names.add(root.relativize(file).toString().replace(File.separatorChar, '/')));
            }
        }
        return names.stream().filter(name -> name.endsWith(".class"))
                .map(name -> name.substring(0, name.length() - ".class".length()).replace('/', '.')).toList();
    }
}
