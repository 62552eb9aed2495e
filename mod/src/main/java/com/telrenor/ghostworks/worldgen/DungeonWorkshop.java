/*
 * Builds one cached, unmodifiable block plan per dungeon entrance kind: a walled room, an entry
 * passage, and fixed furniture, with positions local to a structure's origin. State holds one
 * structure's enabled, unlocked and built flags and keeps them in NBT. During generation, resolve
 * swaps planned cells for the kind's stone until the workshop is built, then for the planned
 * blocks. finish needs unlock to have succeeded first. It writes the plan into the live level,
 * puts a written book on the lectern, registers the lantern as a sanctuary and plays a sound.
 */
package com.telrenor.ghostworks.worldgen;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.block.CursedEvaporatorBlock;
import com.telrenor.ghostworks.block.CursedForgeBlock;
import com.telrenor.ghostworks.block.CursedFurnaceBlock;
import com.telrenor.ghostworks.block.CursedSawmillBlock;
import com.telrenor.ghostworks.block.FaeLanternBlock;
import com.telrenor.ghostworks.block.HorizontalFacingEntityBlock;
import com.telrenor.ghostworks.world.SoulLanternData;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.Filterable;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class DungeonWorkshop {
    /**
     * Equals maxX of the bounds built for DUNES and DEEP, which run x 91..116.
     */
    public static final int REGIONAL_MAX_X = 116;

    /**
     * Lazily filled cache, so each kind's plan is built at most once and then shared by every
     * State.
     */
    private static final Map<DungeonEntrance.Kind, DungeonWorkshop> PLANS =
            new EnumMap<>(DungeonEntrance.Kind.class);

    public final DungeonEntrance.Kind kind;
    /**
     * Structure-local, like every position here; finish adds the structure origin to each one.
     */
    public final BlockPos center;
    /**
     * One block above the floor, 3 blocks toward +z from the center; the lectern sits 3 blocks
     * further toward -x in the same row.
     */
    public final BlockPos lantern;
    public final BlockPos lectern;
    public final BoundingBox bounds;
    /**
     * Every planned cell mapped to its block state; cells inside bounds but outside the room or
     * passage are absent.
     */
    private final Map<BlockPos, BlockState> blocks;

    /**
     * Synchronized so two threads asking for the same kind at once cannot both run the
     * constructor; the returned plan is never changed afterwards.
     */
    public static synchronized DungeonWorkshop of(DungeonEntrance.Kind kind) {
        return PLANS.computeIfAbsent(kind, DungeonWorkshop::new);
    }

    private DungeonWorkshop(DungeonEntrance.Kind kind) {
        this.kind = kind;
        // HOLLOWBACK and GRAVEBOUND get the layout centered at x -27, with the passage along z;
        // the other kinds get the layout centered at x 110, with the passage along x.
        boolean tall = kind == DungeonEntrance.Kind.HOLLOWBACK
                || kind == DungeonEntrance.Kind.GRAVEBOUND;
        // Floor height: 2 for the tall kinds, 4 for DUNES, 18 for DEEP.
        int floor = tall ? 2 : kind == DungeonEntrance.Kind.DUNES ? 4 : 18;
        this.center = tall ? new BlockPos(-27, floor, 45) : new BlockPos(110, floor, 43);
        this.lantern = center.offset(0, 1, 3);
        this.lectern = center.offset(-3, 1, 3);
        // The box holds the 13x13 room plus the passage, 8 blocks high. For the tall kinds, the
        // room covers z 39..51 and the passage z 28..39.
        this.bounds = tall
                ? new BoundingBox(-33, floor, 28, -21, floor + 7, 51)
                : new BoundingBox(91, floor, 37, 116, floor + 7, 49);

        // Re-putting an existing key replaces its value but keeps its first iteration position, so
        // furniture takes the slot of the air it overwrites.
        LinkedHashMap<BlockPos, BlockState> placed = new LinkedHashMap<>();
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                int dx = x - center.getX();
                int dz = z - center.getZ();
                // Room cells lie within 6 of the center on both axes. Passage cells lie within 2
                // across the passage axis and at or before the room's near wall. For example, tall
                // kind at x -27, z 30 is passage only.
                boolean room = Math.abs(dx) <= 6 && Math.abs(dz) <= 6;
                boolean passage = tall
                        ? Math.abs(dx) <= 2 && z <= center.getZ() - 6
                        : Math.abs(dz) <= 2 && x <= center.getX() - 6;
                if (!room && !passage) continue;
                boolean wall = room
                        ? Math.abs(dx) == 6 || Math.abs(dz) == 6
                        : tall ? Math.abs(dx) == 2 : Math.abs(dz) == 2;
                // Clears a 3-wide doorway through the room's near wall (dx -1..1 at z 39 for the
                // tall kinds), while the passage's side walls at offset 2 stay.
                if (tall ? Math.abs(dx) <= 1 && z <= center.getZ() - 5
                        : Math.abs(dz) <= 1 && x <= center.getX() - 5) wall = false;
                // The room is 8 blocks tall, from floor to floor+7; passage-only cells are 5
                // blocks tall, from floor to floor+4.
                int ceiling = room ? floor + 7 : floor + 4;
                for (int y = floor; y <= ceiling; y++) {
                    // Wall columns are stone from floor to ceiling; other columns get stone only
                    // at the floor and ceiling, with cave air between.
                    boolean shell = wall || y == floor || y == ceiling;
                    placed.put(new BlockPos(x, y, z),
                            (shell ? stone() : Blocks.CAVE_AIR).defaultBlockState());
                }
            }
        }

        // Offsets are from the center, so y 1 means one block above the floor, overwriting cave
        // air.
        put(placed, -4, 1, -3, machine());
        put(placed, -4, 1, -1, Blocks.SMITHING_TABLE);
        put(placed, -4, 1, 1, Blocks.CHIPPED_ANVIL);
        put(placed, 3, 1, -3, prototype());
        put(placed, 4, 1, -3, Blocks.IRON_BARS);
        // Stacked on the prototype block placed just below it.
        put(placed, 3, 2, -3, Blocks.HEAVY_WEIGHTED_PRESSURE_PLATE);
        put(placed, 4, 1, -1, Blocks.CRAFTING_TABLE);
        put(placed, 4, 1, 1, kind == DungeonEntrance.Kind.GRAVEBOUND
                ? Blocks.HAY_BLOCK : (Block) Blocks.COPPER_BLOCK.weathering().unaffected());
        put(placed, 4, 2, 1, kind == DungeonEntrance.Kind.GRAVEBOUND
                ? Blocks.BONE_BLOCK : (Block) Blocks.LIGHTNING_ROD.weathering().unaffected());
        put(placed, -4, 1, 4, Blocks.FLOWER_POT);
        placed.put(lantern, Ghostworks.FAE_LANTERN.get().defaultBlockState());
        // HAS_BOOK is set here, but the actual book is only put into the block entity by finish.
        placed.put(lectern, Blocks.LECTERN.defaultBlockState()
                .setValue(LecternBlock.FACING, Direction.NORTH)
                .setValue(LecternBlock.HAS_BOOK, true));
        // Light sources at floor+5, below the room ceiling at floor+7.
        put(placed, -4, 5, -4, Blocks.SEA_LANTERN);
        put(placed, 4, 5, 4, Blocks.SEA_LANTERN);
        this.blocks = Collections.unmodifiableMap(placed);
    }

    private void put(Map<BlockPos, BlockState> blocks, int x, int y, int z, Block block) {
        blocks.put(center.offset(x, y, z), block.defaultBlockState());
    }

    /**
     * The switch has no default, so it compiles only while it covers every Kind constant; stone(),
     * machine() and name() each need a new case if a Kind is added.
     */
    public Block stone() {
        return switch (kind) {
            case HOLLOWBACK -> Blocks.POLISHED_DEEPSLATE;
            case GRAVEBOUND -> Blocks.DEEPSLATE_BRICKS;
            case DUNES -> Blocks.NETHER_BRICKS;
            case DEEP -> Blocks.PRISMARINE_BRICKS;
        };
    }

    public Block machine() {
        return switch (kind) {
            case HOLLOWBACK -> Ghostworks.CURSED_SAWMILL.get();
            case GRAVEBOUND -> Ghostworks.CURSED_FORGE.get();
            case DUNES -> Ghostworks.CURSED_FURNACE.get();
            case DEEP -> Ghostworks.CURSED_EVAPORATOR.get();
        };
    }

    private Block prototype() {
        return kind == DungeonEntrance.Kind.DUNES
                ? Ghostworks.CURSED_INCINERATOR_CASING.get()
                : Blocks.CHISELED_DEEPSLATE;
    }

    public Map<BlockPos, BlockState> blocks() { return blocks; }

    public String name() {
        return switch (kind) {
            case HOLLOWBACK -> "The Brood's Rest";
            case GRAVEBOUND -> "The Herd's Vigil";
            case DUNES -> "The Ashen Rest";
            case DEEP -> "The Drowned Vigil";
        };
    }

    /**
     * Builds a fresh written book each call: titled with name(), with two literal pages chosen by
     * kind.
     */
    public ItemStack record() {
        String[] pages = switch (kind) {
            case HOLLOWBACK -> new String[]{
                    "By mine own claw was this saw devised. The old roads asked timber; the sanctuaries asked bread. Whilst her light endured, no child of mine went hungry.",
                    "The last cart returned unopened. Upon its seal, the castle's crown. I set the dark wheel turning, and bade my little ones sleep. Let no stranger call this place forsaken."};
            case GRAVEBOUND -> new String[]{
                    "I wrought these plates when the sickness entered the herd. Iron shall bear what flesh cannot, I swore. The forge answered. The cattle did not mend.",
                    "The council's seal is upon every order. Burn the afflicted. Close the lower gate. I have obeyed neither. If my watch endeth here, let their names outlive mine."};
            case DUNES -> new String[]{
                    "I, Sahret, set the first furnace beneath this vault. The third firing consumed the cloth. The stain remained. By dawn, the castle's smith had offered gold for it.",
                    "They ask for a greater furnace. They ask what strength the ashes hold. None ask whose garments fed the flame. Let the unfinished engine remain so."};
            case DEEP -> new String[]{
                    "I fashioned the vessel anew. Salt remained upon the lip; the water ran clear. Within the dregs, a little darkness stirred. I sealed it beneath a weight of glass.",
                    "The crystal press was never finished. The last command endureth: keep the burden from the living. Yet each clear measure of water leaveth a darker measure in my keeping."};
        };
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        // The arguments are title, author, generation 0, pages, and resolved set to true.
        // passThrough gives each text no separate filtered version.
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                Filterable.passThrough(name()), "An Unfinished Hand", 0,
                Arrays.stream(pages)
                        .map(page -> Filterable.passThrough((Component) Component.literal(page)))
                        .toList(),
                true));
        return book;
    }

    /**
     * Per-structure progress: unlock and then finish move it from hidden to built, and load and
     * save carry it through NBT.
     */
    public static final class State {
        /**
         * Starts enabled, so a State that is never loaded counts as enabled and its save writes
         * the tag.
         */
        private boolean enabled = true;
        private boolean unlocked;
        private boolean built;

        public boolean enabled() { return enabled; }
        public boolean unlocked() { return unlocked; }
        public boolean built() { return built; }

        public void load(CompoundTag parent) {
            CompoundTag tag = parent.getCompound("KeeperWorkshop").orElse(null);
            // No saved tag means the workshop is disabled for this structure.
            this.enabled = tag != null;
            this.unlocked = tag != null && tag.getBooleanOr("Unlocked", false);
            this.built = tag != null && tag.getBooleanOr("Built", false);
        }

        public void save(CompoundTag parent) {
            // Writes nothing when disabled, so a reload of the same tag reads the state as
            // disabled again.
            if (!enabled) return;
            CompoundTag tag = new CompoundTag();
            tag.putBoolean("Unlocked", unlocked);
            tag.putBoolean("Built", built);
            parent.put("KeeperWorkshop", tag);
        }

        /**
         * Returns true only on the first successful unlock; repeat calls, or calls while disabled,
         * return false.
         */
        public boolean unlock() {
            if (!enabled || unlocked) return false;
            unlocked = true;
            return true;
        }

        public BlockState resolve(DungeonEntrance.Kind kind, int x, int y, int z, BlockState original) {
            if (!enabled) return original;
            DungeonWorkshop plan = DungeonWorkshop.of(kind);
            // Cheap box test before building a BlockPos and looking it up in the map.
            if (!plan.bounds.isInside(x, y, z)) return original;
            BlockState target = plan.blocks.get(new BlockPos(x, y, z));
            // Box corners outside the room and passage keep the generator's block. For example,
            // tall kind at x -33, z 30 is in the box but not in the plan.
            if (target == null) return original;
            // Until the workshop is built, every planned cell stays solid stone.
            return built ? target : plan.stone().defaultBlockState();
        }

        public boolean finish(ServerLevel level, BlockPos origin, DungeonEntrance.Kind kind) {
            // Requires a prior unlock; once built is true, later calls do nothing.
            if (!enabled || !unlocked || built) return false;
            DungeonWorkshop plan = DungeonWorkshop.of(kind);
            // Checks every cell first, so if any chunk is unloaded or any cell is past the world
            // border, nothing is placed and built stays false, and the call can be retried later.
            for (BlockPos local : plan.blocks.keySet()) {
                BlockPos pos = origin.offset(local);
                if (!level.hasChunkAt(pos) || !level.getWorldBorder().isWithinBounds(pos)) {
                    return false;
                }
            }
            // Solid blocks first, then air.
            for (var entry : plan.blocks.entrySet()) {
                // Flag 2 sends the change to clients.
                if (!entry.getValue().isAir()) level.setBlock(origin.offset(entry.getKey()), entry.getValue(), 2);
            }
            for (var entry : plan.blocks.entrySet()) {
                if (entry.getValue().isAir()) level.setBlock(origin.offset(entry.getKey()), entry.getValue(), 2);
            }
            // The lectern block was just placed, so its block entity should exist; the instanceof
            // guard skips the book if it does not.
            if (level.getBlockEntity(origin.offset(plan.lectern)) instanceof LecternBlockEntity desk) {
                desk.setBook(plan.record());
            }
            SoulLanternData.get(level).registerSanctuary(
                    level, origin.offset(plan.lantern), plan.name());
            // Set only after all placement has succeeded, so every later finish returns false.
            built = true;
            level.playSound(null, origin.offset(plan.lantern),
                    SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.BLOCKS, 1.0F, 0.65F);
            return true;
        }
    }
}
