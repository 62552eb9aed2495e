// Stand-in for the game's type net.minecraft.world.entity.item.ItemEntity: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A dropped stack. Once its pickup delay has run out, a player it touches (the target player only, when one is set)
 * takes as much of the stack as fits in their inventory; it despawns after 6000 ticks unless its lifetime is
 * unlimited, or when its stack is empty.
 */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private static final int INFINITE_PICKUP_DELAY = Short.MAX_VALUE;
    private static final int INFINITE_LIFETIME = Short.MIN_VALUE;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityTypes.ITEM, level);
        this.setPos(x, y, z);
        this.setItem(stack);
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public boolean hasPickUpDelay() {
        return this.pickupDelay > 0;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setTarget(UUID target) {
        this.target = target;
    }

    public void setUnlimitedLifetime() {
        this.age = INFINITE_LIFETIME;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.pickupDelay > 0 && this.pickupDelay != INFINITE_PICKUP_DELAY) {
            this.pickupDelay--;
        }
        if (this.level().isClientSide()) {
            return;
        }
        if (this.age != INFINITE_LIFETIME) {
            this.age++;
        }
        if (this.item.isEmpty() || this.age >= LIFETIME) {
            this.discard();
            return;
        }
        // It falls and slides as the game's items do: gravity, the move, then the air's drag (and the ground's friction).
        if (!this.isNoGravity()) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, -0.04, 0.0));
        }
        this.move(net.minecraft.world.entity.MoverType.SELF, this.getDeltaMovement());
        double friction = this.onGround() ? 0.588 : 0.98;
        this.setDeltaMovement(this.getDeltaMovement().multiply(friction, 0.98, friction));
        for (Player player : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox(), Entity::isAlive)) {
            this.playerTouch(player);
            if (this.isRemoved()) {
                return;
            }
        }
    }

    @Override
    public void playerTouch(Player player) {
        if (this.level().isClientSide() || this.pickupDelay > 0 || player.isSpectator()
                || this.target != null && !this.target.equals(player.getUUID())) {
            return;
        }
        int count = this.item.getCount();
        if (player.getInventory().add(this.item)) {
            player.take(this, count);
        }
        if (this.item.isEmpty()) {
            this.discard();
        }
    }
}
