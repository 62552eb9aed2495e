// Stand-in for the game's type net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

/** A container that may name a loot table to fill it from (chests in structures). */
public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity() {
    }

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    public void setLootTable(ResourceKey<LootTable> lootTable) {
        this.lootTable = lootTable;
    }

    public void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    /** Fills the container from its loot table, once (the table is then dropped), as the game does when a player opens it. */
    public void unpackLootTable(net.minecraft.world.entity.player.Player player) {
        if (lootTable == null || !(level instanceof net.minecraft.server.level.ServerLevel serverLevel)) {
            return;
        }
        LootTable table = serverLevel.getServer().reloadableRegistries().getLootTable(lootTable);
        lootTable = null;
        // The game adds the player's luck and the player as a loot parameter when one is given;
        // this stub ignores the player.
        var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(serverLevel)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN,
                        net.minecraft.world.phys.Vec3.atCenterOf(worldPosition))
                .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.CHEST);
        int slot = 0;
        // Stacks fill empty slots in order from slot 0; the game's fill scatters them over random
        // empty slots.
        for (net.minecraft.world.item.ItemStack stack : table.getRandomItems(params, lootTableSeed)) {
            while (slot < getContainerSize() && !getItem(slot).isEmpty()) {
                slot++;
            }
            if (slot == getContainerSize()) {
                break;
            }
            setItem(slot++, stack);
        }
        setChanged();
    }

    /** Opening the container fills it from its loot table first. */
    @Override
    public net.minecraft.world.inventory.AbstractContainerMenu createMenu(int containerId,
            net.minecraft.world.entity.player.Inventory inventory, net.minecraft.world.entity.player.Player player) {
        // Only opening unpacks here; the game also unpacks when items are read or changed through
        // the container.
        unpackLootTable(player);
        return createMenu(containerId, inventory);
    }

    public long getLootTableSeed() {
        return lootTableSeed;
    }

    public void setLootTableSeed(long seed) {
        this.lootTableSeed = seed;
    }

    @Override
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
        super.loadAdditional(input);
        lootTable = input.getString("LootTable").map(Identifier::tryParse)
                .map(id -> ResourceKey.create(Registries.LOOT_TABLE, id)).orElse(null);
        lootTableSeed = input.getLongOr("LootTableSeed", 0L);
    }

    @Override
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
        super.saveAdditional(output);
        if (lootTable != null) {
            output.putString("LootTable", lootTable.identifier().toString());
            if (lootTableSeed != 0L) output.putLong("LootTableSeed", lootTableSeed);
        }
    }
}
