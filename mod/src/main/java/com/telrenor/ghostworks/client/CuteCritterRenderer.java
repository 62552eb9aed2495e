package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.CuteCritterEntity;
import com.telrenor.ghostworks.entity.FirstFaeEntity;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

/**
 * One renderer for the six critter species. The species, found from the entity type, becomes the
 * model variant (CuteCritterModel.MOSSBUN to DEWDRAKE) and picks the texture.
 */
public final class CuteCritterRenderer extends MobRenderer<CuteCritterEntity, CuteCritterRenderState, CuteCritterModel> {
    /** In the order of the model's variant numbers. */
    private static final List<Supplier<? extends EntityType<?>>> SPECIES = List.of(
            Ghostworks.MOSSBUN, Ghostworks.EMBERKIT, Ghostworks.GLIMMERFIN,
            Ghostworks.MOONPUFF, Ghostworks.PEBBLEPUP, Ghostworks.DEWDRAKE);
    private static final String[] TEXTURES = {"mossbun", "emberkit", "glimmerfin", "moonpuff", "pebblepup", "dewdrake"};

    public CuteCritterRenderer(EntityRendererProvider.Context context) {
        super(context, new CuteCritterModel(context.bakeLayer(CuteCritterModel.LAYER_LOCATION)), 0.3F);
    }

    @Override
    public Identifier getTextureLocation(CuteCritterRenderState state) {
        int variant = state.variant >= 0 && state.variant < TEXTURES.length ? state.variant : 0;
        return Identifier.fromNamespaceAndPath("ghostworks", "textures/entity/" + TEXTURES[variant] + ".png");
    }

    @Override
    public CuteCritterRenderState createRenderState() {
        return new CuteCritterRenderState();
    }

    @Override
    public void extractRenderState(CuteCritterEntity entity, CuteCritterRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.entityType = entity.getType();
        state.variant = variant(entity.getType());
        state.lumaNapping = entity instanceof FirstFaeEntity luma && luma.isNapping();
    }

    /** The species index of the type; -1 (no species parts) for a type that is none of the six. */
    static int variant(EntityType<?> type) {
        for (int index = 0; index < SPECIES.size(); index++) {
            if (SPECIES.get(index).get() == type) {
                return index;
            }
        }
        return -1;
    }
}
