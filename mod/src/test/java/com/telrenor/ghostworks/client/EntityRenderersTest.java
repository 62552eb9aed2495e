package com.telrenor.ghostworks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mojang.blaze3d.vertex.PoseStack;
import com.telrenor.ghostworks.Ghostworks;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;

/**
 * The client's start created every renderer from its provider (baking each layer it uses, which fails for a layer never
 * registered); every entity type of the mod has one, and each draws an entity of its type.
 */
class EntityRenderersTest {
    @Test
    void everyEntityTypeOfTheModHasARendererThatSubmitsIt() {
        try (ClientWorld world = new ClientWorld()) {
            List<String> missing = new ArrayList<>();
            int drawn = 0;
            for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
                if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals(Ghostworks.MODID)) {
                    continue;
                }
                Entity entity = type.create(world.level, EntitySpawnReason.COMMAND);
                assertNotNull(entity, type.toString());
                entity.snapTo(0.5, world.level.getMinY() + 4, 3.5, 0.0F, 0.0F);
                if (world.client.getEntityRenderDispatcher().getRenderer(entity) == null) {
                    missing.add(type.toString());
                    continue;
                }
                SubmitNodeStorage submits = new SubmitNodeStorage();
                world.client.getEntityRenderDispatcher().submit(entity, 0.5F, new PoseStack(), submits, new CameraRenderState());
                drawn++;
            }
            assertEquals(List.of(), missing);
            assertFalse(drawn == 0);
        }
    }
}
