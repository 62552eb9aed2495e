// Stand-in for the game's type net.minecraft.client.renderer.rendertype.RenderTypes: the render type factories the mod calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/**
 * Each call makes a new object, where the game caches; equals compares name and texture.
 */
public class RenderTypes {
    private static final RenderType ENTITY_GLINT = new RenderType("entity_glint", null);

    public static RenderType entityCutout(Identifier texture) {
        return new RenderType("entity_cutout", texture);
    }

    public static RenderType entityCutoutZOffset(Identifier texture) {
        return new RenderType("entity_cutout_z_offset", texture);
    }

    public static RenderType armorCutoutNoCull(Identifier texture) {
        return new RenderType("armor_cutout_no_cull", texture);
    }

    public static RenderType eyes(Identifier texture) {
        return new RenderType("eyes", texture);
    }

    public static RenderType entityGlint() {
        return ENTITY_GLINT;
    }
}
