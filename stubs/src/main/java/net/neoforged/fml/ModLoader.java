// Stand-in for the loader's class net.neoforged.fml.ModLoader: finds the mods on the class path (the entries that hold
// META-INF/neoforge.mods.toml), constructs their @Mod classes with a mod event bus and a ModContainer, then posts the loading
// events on the mod buses in the game's order. As an integrated game does, the client's @Mod classes are constructed too.
// A plain replacement, not the real code: no mod jar handling, dependency sorting or parallel loading.
package net.neoforged.fml;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String ENUM_EXTENSIONS = "META-INF/enumextensions.json";
    private static final Map<String, ModContainer> MODS = new LinkedHashMap<>();
    private static boolean loaded;

    private ModLoader() {}

    /** Constructs every @Mod class found (common ones first, then the client's) and fills the registries. Runs once. */
    public static synchronized void loadMods() {
        if (loaded) {
            return;
        }
        loaded = true;
        checkEnumExtensions();
        List<Class<?>> modClasses = findModClasses();
        modClasses.sort((a, b) -> Boolean.compare(isClientOnly(a), isClientOnly(b)));
        for (Class<?> modClass : modClasses) {
            String modId = modClass.getAnnotation(Mod.class).value();
            ModContainer container = MODS.computeIfAbsent(modId, id -> new ModContainer(id, BusBuilder.builder().build()));
            construct(modClass, container);
            System.out.println("Constructed " + modClass.getName() + " of mod " + modId);
        }
        ModList.set(MODS.values());
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            postEvent(new RegisterEvent(registry));
        }
        postEvent(new EntityAttributeCreationEvent(LivingEntity.DEFAULT_ATTRIBUTES));
        postEvent(new net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent());
        postEvent(new RegisterCapabilitiesEvent());
        postEvent(new RegisterPayloadHandlersEvent());
        postEvent(new FMLCommonSetupEvent()).runEnqueuedWork();
        postEvent(new RegisterGameTestsEvent());
        // The stand-in runs as the integrated client (mods are constructed for Dist.CLIENT): the client's registration events follow.
        net.minecraft.client.Minecraft.getInstance().start();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            long added = registry.keySet().stream().filter(id -> MODS.containsKey(id.getNamespace())).count();
            if (added > 0) {
                System.out.println("Registered " + added + " " + registry.key().identifier() + " entries");
            }
        }
    }

    /**
     * The real loader adds the constants a mod's META-INF/enumextensions.json names to the game's enums. Java enums cannot grow
     * here, so the stand-in's enums declare them; this checks that each one named is there.
     */
    private static void checkEnumExtensions() {
        try {
            for (URL file : Collections.list(Thread.currentThread().getContextClassLoader().getResources(ENUM_EXTENSIONS))) {
                try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    for (JsonElement entry : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("entries")) {
                        String enumName = entry.getAsJsonObject().get("enum").getAsString().replace('/', '.');
                        String constant = entry.getAsJsonObject().get("name").getAsString();
                        Object[] constants = Class.forName(enumName).getEnumConstants();
                        if (constants == null || Arrays.stream(constants).noneMatch(c -> ((Enum<?>) c).name().equals(constant))) {
                            throw new IllegalStateException("Enum extension " + enumName + "." + constant + " is not available");
                        }
                    }
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot apply the enum extensions", e);
        }
    }

    /** Posts a loading event on every mod's event bus, in mod order. */
    public static <T extends Event> T postEvent(T event) {
        for (ModContainer container : MODS.values()) {
            container.getEventBus().post(event);
        }
        return event;
    }

    private static boolean isClientOnly(Class<?> modClass) {
        return !Arrays.asList(modClass.getAnnotation(Mod.class).dist()).contains(Dist.DEDICATED_SERVER);
    }

    /** The constructor takes any of the mod event bus, the container and the side, in any order. */
    private static Object construct(Class<?> modClass, ModContainer container) {
        for (Constructor<?> constructor : modClass.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean usable = true;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) {
                    args[i] = container.getEventBus();
                } else if (types[i] == ModContainer.class) {
                    args[i] = container;
                } else if (types[i] == Dist.class) {
                    args[i] = Dist.CLIENT;
                } else {
                    usable = false;
                }
            }
            if (usable) {
                try {
                    return constructor.newInstance(args);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("Failed to construct mod class " + modClass.getName(), e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("No usable public constructor on mod class " + modClass.getName());
    }

    /** Loads (without initialising) each class beside a mods.toml on the class path, keeping the @Mod ones. */
    private static List<Class<?>> findModClasses() {
        List<Class<?>> found = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (URL toml : Collections.list(loader.getResources(MODS_TOML))) {
                for (String name : classNames(toml)) {
                    Class<?> type = load(name, loader);
                    if (type != null && type.isAnnotationPresent(Mod.class)) {
                        found.add(type);
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the mods on the class path", e);
        }
        return found;
    }

    /** The classes of the directory or jar that holds the given mods.toml. */
    private static List<String> classNames(URL toml) throws IOException, URISyntaxException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            String jar = toml.getPath().substring(0, toml.getPath().indexOf("!/"));
            try (JarFile file = new JarFile(new File(new URI(jar)))) {
                file.stream().map(JarEntry::getName).filter(n -> n.endsWith(".class")).forEach(n -> names.add(n));
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> names.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
            }
        }
        names.replaceAll(n -> n.substring(0, n.length() - ".class".length()).replace('/', '.'));
        return names;
    }

    private static Class<?> load(String name, ClassLoader loader) {
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
