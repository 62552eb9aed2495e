// Stand-in for the game's (or its loader's) type net.minecraft.world.level.levelgen.structure.BuiltinStructures: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The keys of the game's own structures. */
public final class BuiltinStructures {
    private static final List<ResourceKey<Structure>> KEYS = new ArrayList<>();
    public static final ResourceKey<Structure> MINESHAFT = key("mineshaft");
    public static final ResourceKey<Structure> MINESHAFT_MESA = key("mineshaft_mesa");
    public static final ResourceKey<Structure> FORTRESS = key("fortress");
    public static final ResourceKey<Structure> VILLAGE_PLAINS = key("village_plains");
    public static final ResourceKey<Structure> VILLAGE_DESERT = key("village_desert");
    public static final ResourceKey<Structure> VILLAGE_SAVANNA = key("village_savanna");
    public static final ResourceKey<Structure> VILLAGE_SNOWY = key("village_snowy");
    public static final ResourceKey<Structure> VILLAGE_TAIGA = key("village_taiga");
    public static final ResourceKey<Structure> RUINED_PORTAL_STANDARD = key("ruined_portal");
    public static final ResourceKey<Structure> RUINED_PORTAL_DESERT = key("ruined_portal_desert");
    public static final ResourceKey<Structure> RUINED_PORTAL_JUNGLE = key("ruined_portal_jungle");
    public static final ResourceKey<Structure> RUINED_PORTAL_SWAMP = key("ruined_portal_swamp");
    public static final ResourceKey<Structure> RUINED_PORTAL_MOUNTAIN = key("ruined_portal_mountain");
    public static final ResourceKey<Structure> RUINED_PORTAL_OCEAN = key("ruined_portal_ocean");
    public static final ResourceKey<Structure> RUINED_PORTAL_NETHER = key("ruined_portal_nether");

    /** Every key above, in order: the game's data pack always holds these structures. */
    public static final List<ResourceKey<Structure>> ALL = List.copyOf(KEYS);

    private BuiltinStructures() {
    }

    private static ResourceKey<Structure> key(String name) {
        ResourceKey<Structure> key = ResourceKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace(name));
        KEYS.add(key);
        return key;
    }

    /**
     * One of the game's own structures, registered so that it can be looked up and recorded in chunks. The stand-in
     * generates no terrain, so it never finds a place to start by itself.
     */
    public static final class Vanilla extends Structure {
        @Override
        public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
            return Optional.empty();
        }

        @Override
        public StructureType<?> type() {
            return null;
        }
    }
}
