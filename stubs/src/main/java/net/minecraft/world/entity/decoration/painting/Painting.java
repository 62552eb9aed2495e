// Stand-in for the game's type net.minecraft.world.entity.decoration.painting.Painting: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.entity.decoration.painting;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.Level;

/**
 * A painting hung on a wall, facing away from it. Its motif covers width by height blocks around its block (an even
 * size reaching one further clockwise and up); it survives while every covered block is free and the wall behind
 * each is not air.
 */
public class Painting extends Entity {
    private BlockPos pos = BlockPos.ZERO;
    private Direction direction = Direction.SOUTH;
    private Holder<PaintingVariant> variant;

    public Painting(EntityType<? extends Painting> type, Level level) {
        super(type, level);
    }

    public Painting(Level level, BlockPos pos, Direction direction, Holder<PaintingVariant> variant) {
        this(EntityTypes.PAINTING, level);
        this.pos = pos;
        this.direction = direction;
        this.variant = variant;
        this.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }

    /** A painting of the largest registered motif that survives at the spot, if any does. */
    public static Optional<Painting> create(Level level, BlockPos pos, Direction direction) {
        Registry<PaintingVariant> variants = level.registryAccess().lookupOrThrow(Registries.PAINTING_VARIANT);
        List<Painting> fitting = variants.stream()
                .map(variant -> new Painting(level, pos, direction, variants.wrapAsHolder(variant)))
                .filter(Painting::survives)
                .toList();
        return fitting.stream().max(Comparator.comparingInt(p -> p.variant.value().width() * p.variant.value().height()));
    }

    public boolean survives() {
        if (this.variant == null) {
            return false;
        }
        int width = this.variant.value().width();
        int height = this.variant.value().height();
        for (int w = -(width - 1) / 2; w <= width / 2; w++) {
            for (int h = -(height - 1) / 2; h <= height / 2; h++) {
                BlockPos cell = this.pos.relative(this.direction.getClockWise(), w).above(h);
                if (!this.level().getBlockState(cell).isAir()
                        || this.level().getBlockState(cell.relative(this.direction.getOpposite())).isAir()) {
                    return false;
                }
            }
        }
        return true;
    }
}
