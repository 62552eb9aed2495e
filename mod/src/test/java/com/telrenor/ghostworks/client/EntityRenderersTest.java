/*
 * Checks the entity renderers on the integrated client that ClientWorld builds. Every entity type
 * registered under the mod's namespace must resolve to a renderer that takes a submission. A
 * Voidstalker's held item must be submitted under the same light as its body. The player renderer
 * must add exactly the relic armour shells for the pieces worn. Each test starts and closes its
 * own server and client with try-with-resources, and the two player tests switch the shared
 * Minecraft.getInstance() client to third person and back in finally so that later tests start in
 * first person.
 */
package com.telrenor.ghostworks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.telrenor.ghostworks.Ghostworks;
import com.telrenor.ghostworks.entity.VoidstalkerEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The client's start created every renderer from its provider (baking each layer it uses, which fails for a layer never
 * registered); every entity type of the mod has one, and each draws an entity of its type. The player renderers carry the
 * armour layers the mod adds.
 */
class EntityRenderersTest {
    @Test
    void everyEntityTypeOfTheModHasARendererThatSubmitsIt() {
        try (ClientWorld world = new ClientWorld()) {
            List<String> missing = new ArrayList<>();
            int drawn = 0;
            for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
                // Types from other namespaces are skipped, so vanilla renderers play no part; a
                // type with no renderer is collected instead of failing at once, so one run lists
                // every such type.
                if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals(Ghostworks.MODID)) {
                    continue;
                }
                // create only builds the entity, which is never added to the level; a null fails
                // with the type's name, and the entity is then placed three blocks along z from
                // the player.
                Entity entity = type.create(world.level, EntitySpawnReason.COMMAND);
                assertNotNull(entity, type.toString());
                entity.snapTo(0.5, world.level.getMinY() + 4, 3.5, 0.0F, 0.0F);
                if (world.client.getEntityRenderDispatcher().getRenderer(entity) == null) {
                    missing.add(type.toString());
                    continue;
                }
                // Each entity gets a fresh storage and an identity pose; the submit call only has
                // to finish, so a renderer that throws fails the test here.
                SubmitNodeStorage submits = new SubmitNodeStorage();
                world.client.getEntityRenderDispatcher().submit(entity, 0.5F, new PoseStack(), submits, new CameraRenderState());
                drawn++;
            }
            assertEquals(List.of(), missing);
            // This stops the test from passing with nothing checked when the namespace has no
            // entity types at all.
            assertFalse(drawn == 0);
        }
    }

    @Test
    void aCrippledVoidstalkersWandIsLitLikeItsBody() {
        try (ClientWorld world = new ClientWorld()) {
            VoidstalkerEntity stalker = Ghostworks.VOIDSTALKER.get().create(world.level, EntitySpawnReason.COMMAND);
            stalker.snapTo(0.5, world.level.getMinY() + 4, 3.5, 0.0F, 0.0F);
            world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Ghostworks.ARACHNID_SIGIL.get()));
            world.player.interactOn(stalker, InteractionHand.MAIN_HAND);
            // Both the sigil used on the stalker and its health cut to 40% of the maximum happen
            // before the submission, so the renderer sees that state.
            stalker.setHealth(stalker.getMaxHealth() * 0.4F);
            SubmitNodeStorage submits = new SubmitNodeStorage();
            world.client.getEntityRenderDispatcher().submit(stalker, 0.5F, new PoseStack(), submits, new CameraRenderState());
            // Only the first model submission is taken as the body's light, so bodyLight has at
            // most one element.
            List<Integer> bodyLight = submits.submits().stream().filter(SubmitNodeStorage.ModelSubmit.class::isInstance)
                    .map(submit -> ((SubmitNodeStorage.ModelSubmit) submit).lightCoords()).limit(1).toList();
            // With body light L the item submissions must be exactly [L], so a second item, a
            // missing item or one lit differently fails; only with no model submission at all
            // would both lists be empty.
            assertEquals(bodyLight, submits.submits().stream().filter(SubmitNodeStorage.ItemSubmit.class::isInstance)
                    .map(submit -> ((SubmitNodeStorage.ItemSubmit) submit).lightCoords()).toList(), "the wand, in the body's light");
        }
    }

    @Test
    void thePlayerRendererDrawsTheWornRelicArmourShell() {
        try (ClientWorld world = new ClientWorld()) {
            // In third person the local player's own renderer runs, so its armour layers produce
            // submissions in the extracted frame.
            world.client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            world.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Ghostworks.HOLY_CHESTPLATE.get()));
            // world.frame() extracts a whole frame; only model submissions from the world pass are
            // kept, as plain Objects so that the counts below can test their classes.
            List<Object> models = world.frame().world().submits().stream()
                    .filter(SubmitNodeStorage.ModelSubmit.class::isInstance)
                    .map(submit -> (Object) ((SubmitNodeStorage.ModelSubmit) submit).model()).toList();
            assertEquals(1, models.stream().filter(RelicArmorModel.class::isInstance).count(), "one shell, of the worn set");
            assertEquals(0, models.stream().filter(ViridianHiveArmorModel.class::isInstance).count());
        } finally {
            // Options belong to the shared client instance, so the camera is reset even when an
            // assertion fails.
            Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
        }
    }

    @Test
    void twoPlayersWearingPiecesOfOneRelicSetEachShowTheirOwn() {
        try (ClientWorld world = new ClientWorld()) {
            world.client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            GameProfile profile = new GameProfile(UUID.randomUUID(), "other");
            CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
            ServerPlayer other = new ServerPlayer(world.server, world.level, profile, cookie.clientInformation());
            // The second player joins after the client has joined, and stands three blocks ahead
            // on z, in front of the local player who faces +z at yaw 0, so both appear in the
            // third-person frame.
            world.server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), other, cookie);
            other.snapTo(0.5, world.level.getMinY() + 4, 3.5, 0.0F, 0.0F);
            world.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Ghostworks.HOLY_HELMET.get()));
            other.setItemSlot(EquipmentSlot.FEET, new ItemStack(Ghostworks.HOLY_BOOTS.get()));
            // The game draws a frame's submissions at its end, each posed from the state it was submitted with.
            List<String> drawn = new ArrayList<>();
            for (SubmitNodeStorage.Submit submit : world.frame().world().submits()) {
                if (submit instanceof SubmitNodeStorage.ModelSubmit shell && shell.model() instanceof RelicArmorModel model) {
                    // Each shell is posed from the state it was submitted with before its parts
                    // are read, so a submission for the player with the helmet gives "helmet" and
                    // one for the player with the boots gives "boots".
                    model.setupAnim((AvatarRenderState) shell.state());
                    drawn.add((model.root().getChild("head").getChild("helmet").visible ? "helmet" : "")
                            + (model.root().getChild("left_leg").getChild("boot").visible ? "boots" : ""));
                }
            }
            // Sorting removes the order in which the two players were submitted; a shell that
            // showed both pieces would add "helmetboots" and fail, as would a player with no
            // shell.
            assertEquals(List.of("boots", "helmet"), drawn.stream().sorted().toList());
        } finally {
            Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
        }
    }
}
