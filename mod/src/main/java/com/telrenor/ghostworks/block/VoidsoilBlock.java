/*
 * Defines a soil block on which bone meal always succeeds when the space above is air. Each use
 * makes 18 tries at random nearby voidsoil blocks with air above. At each such spot it places a
 * randomly chosen plant from a fixed list, if that plant can survive there.
 */
package com.telrenor.ghostworks.block;

import com.telrenor.ghostworks.Ghostworks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class VoidsoilBlock extends Block implements BonemealableBlock {
    public VoidsoilBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        // Air directly above is the only condition, yet the offsets in performBonemeal can also
        // plant on other voidsoil blocks.
        return level.getBlockState(pos.above()).isAir();
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // STILLMOSS is listed twice, so it is picked with chance 2/13 and each other plant with
        // chance 1/13.
        List<BlockState> flora = List.of(
            Ghostworks.STILLMOSS.get().defaultBlockState(),
            Ghostworks.STILLMOSS.get().defaultBlockState(),
            Ghostworks.DRIFT_ORCHID.get().defaultBlockState(),
            Ghostworks.WATCHERS_BLOOM.get().defaultBlockState(),
            Ghostworks.VOIDDEW_CHALICE.get().defaultBlockState(),
            Ghostworks.COMET_ROSE.get().defaultBlockState(),
            Ghostworks.BLINKBELL.get().defaultBlockState(),
            Ghostworks.END_ASTER.get().defaultBlockState(),
            Ghostworks.CHORUS_BELL.get().defaultBlockState(),
            Ghostworks.RIFT_CLOVER.get().defaultBlockState(),
            Ghostworks.LUMEN_ANEMONE.get().defaultBlockState(),
            Ghostworks.PALE_SPIRAL.get().defaultBlockState(),
            Ghostworks.VOID_TUFT.get().defaultBlockState()
        );

        for (int attempt = 0; attempt < 18; attempt++) {
            // Offsets span -4 to 4 on x and z and -1 to 1 on y, a 9 by 3 by 9 box that includes
            // pos itself.
            BlockPos ground = pos.offset(random.nextInt(9) - 4, random.nextInt(3) - 1, random.nextInt(9) - 4);
            BlockPos plantPos = ground.above();
            // Tries that miss voidsoil or find the spot filled are wasted. A spot planted earlier
            // fails the air test, so nothing is overwritten and at most 18 plants appear.
            if (!level.getBlockState(ground).is(this) || !level.getBlockState(plantPos).isAir()) {
                continue;
            }

            BlockState plant = flora.get(random.nextInt(flora.size()));
            // A failed survival check also uses up the try.
            if (plant.canSurvive(level, plantPos)) {
                level.setBlock(plantPos, plant, Block.UPDATE_ALL);
            }
        }
    }
}
