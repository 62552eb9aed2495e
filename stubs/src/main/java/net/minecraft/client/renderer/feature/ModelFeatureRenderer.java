// Stand-in for the game's type net.minecraft.client.renderer.feature.ModelFeatureRenderer: only its crumbling overlay (block breaking progress).
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    /** How far a block is broken, 0 to 9. */
    public static class CrumblingOverlay {
        private final int progress;

        public CrumblingOverlay(int progress) {
            this.progress = progress;
        }

        public int progress() {
            return progress;
        }
    }
}
