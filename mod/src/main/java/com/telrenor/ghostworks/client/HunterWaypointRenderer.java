/*
 * Draws hunter waypoints in two ways. onSubmitGeometry places a flat textured chalk quad on the
 * marked block face for nearby player chalk marks. onRenderGui projects waypoints in the current
 * dimension onto the HUD as labelled markers showing their distance. Both read a snapshot from
 * HunterWaypointClient. Both return early when markers are hidden by the toggle or the client
 * config, or when there is no level or player. HUD markers that would fall past a screen margin
 * are clamped to it and get an arrow.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.GhostworksClientConfig;
import com.telrenor.ghostworks.waypoint.HunterWaypoint;
import com.telrenor.ghostworks.waypoint.WaypointType;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class HunterWaypointRenderer {
    /**
     * This is a squared distance, so physical marks draw within 16 blocks (16² = 256), the same
     * cutoff below which the HUD hides player chalk.
     */
    private static final double PHYSICAL_RANGE_SQR = 256.0;
    /**
     * Lifts the quad a thousandth of a block off the face so it does not z-fight with the block
     * surface.
     */
    private static final double MARK_FACE_OFFSET = 0.001;
    /**
     * Gives a square mark 0.68 blocks wide, centred on the face.
     */
    private static final double MARK_HALF_SIZE = 0.34;
    /**
     * Packed maximum block and sky light, so marks look the same in darkness.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    private HunterWaypointRenderer() {
    }

    public static void onSubmitGeometry(SubmitCustomGeometryEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!enabled(minecraft) || minecraft.level == null || minecraft.player == null) {
            return;
        }

        Camera camera = minecraft.gameRenderer.mainCamera();
        Vec3 cameraPos = camera.position();

        for (HunterWaypoint mark : HunterWaypointClient.waypoints()) {
            // Only PLAYER_CHALK marks get a physical drawing; other types appear only on the HUD.
            if (mark.type() != WaypointType.PLAYER_CHALK
                    || !mark.dimension().equals(minecraft.level.dimension().identifier())) {
                continue;
            }

            if (minecraft.player.distanceToSqr(Vec3.atCenterOf(mark.position())) > PHYSICAL_RANGE_SQR) {
                continue;
            }

            submitPhysicalMark(event, mark, cameraPos);
        }
    }

    private static void submitPhysicalMark(
            SubmitCustomGeometryEvent event, HunterWaypoint mark, Vec3 cameraPos) {
        Vec3 normal = new Vec3(mark.face().getStepX(), mark.face().getStepY(), mark.face().getStepZ());
        Vec3 u;
        Vec3 v;
        // Builds an in-plane basis for the face, with u pointing right and v pointing up. For
        // floors and ceilings, u is +X and v runs along Z, flipped on up faces. For side faces, v
        // is world up and u = up × normal. For a NORTH face (normal 0,0,-1), u comes out as
        // (-1,0,0).
        if (mark.face().getAxis().isVertical()) {
            u = new Vec3(1.0, 0.0, 0.0);
            v = new Vec3(0.0, 0.0, mark.face().getStepY() > 0 ? -1.0 : 1.0);
        } else {
            v = new Vec3(0.0, 1.0, 0.0);
            u = v.cross(normal).normalize();
        }

        // Moves from the block centre half a block out along the normal to reach the face, plus
        // the small offset. The result is then expressed relative to the camera position.
        Vec3 center = Vec3.atCenterOf(mark.position())
                .add(normal.scale(0.5 + MARK_FACE_OFFSET))
                .subtract(cameraPos);
        // Corners run top-left, bottom-left, bottom-right, top-right, with UVs (0,0), (0,1),
        // (1,1), (1,0). This puts the texture's top edge along +v.
        Vec3 topLeft = center.subtract(u.scale(MARK_HALF_SIZE)).add(v.scale(MARK_HALF_SIZE));
        Vec3 bottomLeft = center.subtract(u.scale(MARK_HALF_SIZE)).subtract(v.scale(MARK_HALF_SIZE));
        Vec3 bottomRight = center.add(u.scale(MARK_HALF_SIZE)).subtract(v.scale(MARK_HALF_SIZE));
        Vec3 topRight = center.add(u.scale(MARK_HALF_SIZE)).add(v.scale(MARK_HALF_SIZE));

        // Each ChalkSymbol needs a PNG under textures/misc/chalk_mark named after its serialized
        // name.
        Identifier texture = Identifier.fromNamespaceAndPath(
                "ghostworks", "textures/misc/chalk_mark/" + mark.symbol().serializedName() + ".png");
        int color = mark.color().argb(0xFF);
        float normalX = mark.face().getStepX();
        float normalY = mark.face().getStepY();
        float normalZ = mark.face().getStepZ();

        PoseStack pose = event.getPoseStack();
        event.getSubmitNodeCollector().submitCustomGeometry(
                pose, RenderTypes.entityCutoutZOffset(texture),
                (matrix, buffer) -> {
                    buffer.addVertex(matrix.pose(), (float) topLeft.x, (float) topLeft.y, (float) topLeft.z)
                            .setColor(color)
                            .setUv(0, 0)
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(FULL_BRIGHT)
                            .setNormal(matrix, normalX, normalY, normalZ);
                    buffer.addVertex(matrix.pose(), (float) bottomLeft.x, (float) bottomLeft.y, (float) bottomLeft.z)
                            .setColor(color)
                            .setUv(0, 1)
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(FULL_BRIGHT)
                            .setNormal(matrix, normalX, normalY, normalZ);
                    buffer.addVertex(matrix.pose(), (float) bottomRight.x, (float) bottomRight.y, (float) bottomRight.z)
                            .setColor(color)
                            .setUv(1, 1)
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(FULL_BRIGHT)
                            .setNormal(matrix, normalX, normalY, normalZ);
                    buffer.addVertex(matrix.pose(), (float) topRight.x, (float) topRight.y, (float) topRight.z)
                            .setColor(color)
                            .setUv(1, 0)
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(FULL_BRIGHT)
                            .setNormal(matrix, normalX, normalY, normalZ);
                });
    }

    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!enabled(minecraft) || minecraft.level == null || minecraft.player == null
                || minecraft.gui.screen() != null) {
            return;
        }

        Camera camera = minecraft.gameRenderer.mainCamera();
        Vec3 cameraPos = camera.position();
        GuiGraphicsExtractor graphics = event.getGuiGraphics();
        int guiWidth = graphics.guiWidth();
        int guiHeight = graphics.guiHeight();
        // Math.max avoids dividing by zero when the GUI height is 0.
        float aspect = (float) guiWidth / Math.max(1, guiHeight);
        // Half-FOV tangent maps view-space offsets to the -1..1 screen range; a 70-degree FOV
        // gives about 0.700.
        float tangent = (float) Math.tan(Math.toRadians(camera.getFov()) * 0.5);

        for (HunterWaypoint mark : HunterWaypointClient.waypoints()) {
            if (!mark.dimension().equals(minecraft.level.dimension().identifier())) {
                continue;
            }

            double distance = minecraft.player.position().distanceTo(Vec3.atCenterOf(mark.position()));
            // The effective range is the smaller of the mark's own radius and the server limit for
            // its type. For example, a player chalk radius of 1000 with a limit of 500 shows the
            // mark up to 500 blocks away.
            int radius = Math.min(mark.visibilityRadius(), mark.type() == WaypointType.PLAYER_CHALK
                    ? HunterWaypointClient.playerRenderDistance()
                    : HunterWaypointClient.supernaturalRevealDistance());
            // Player chalk within 16 blocks is left to the physical quad.
            if (distance > radius || (mark.type() == WaypointType.PLAYER_CHALK && distance <= 16.0)) {
                continue;
            }

            // Aims 0.65 blocks above the block centre.
            Vec3 target = Vec3.atCenterOf(mark.position()).add(0.0, 0.65, 0.0);
            Vector3f local = new Vector3f(
                    (float) (target.x - cameraPos.x),
                    (float) (target.y - cameraPos.y),
                    (float) (target.z - cameraPos.z));
            // Rotating by the inverse camera rotation puts the point in view space, where the
            // camera looks along -Z; that is why forward is -local.z.
            camera.rotation().conjugate(new Quaternionf()).transform(local);

            float nx;
            float ny;
            float forward = -local.z;
            // Points at or behind the near cutoff (forward ≤ 0.01) cannot be divided safely.
            // Instead their offset is mirrored and multiplied by 100. A point behind and to the
            // right with local.x = 2 gives nx = -200, which clamps to the left margin.
            if (forward > 0.01F) {
                nx = local.x / (forward * tangent * aspect);
                ny = local.y / (forward * tangent);
            } else {
                nx = -local.x * 100.0F;
                ny = -local.y * 100.0F;
            }

            // Maps -1..1 to GUI pixels, flipping y because GUI y grows downward. For example, nx =
            // 0.5 on a 400-wide GUI gives rawX = 300.
            float rawX = (nx + 1.0F) * 0.5F * guiWidth;
            float rawY = (1.0F - ny) * 0.5F * guiHeight;
            // Margins of 28 left and right, 20 at the top and 34 at the bottom leave room for the
            // marker box. Points beyond them, or behind the camera, count as offscreen.
            boolean offscreen = forward <= 0.01F || rawX < 28.0F || rawX > guiWidth - 28
                    || rawY < 20.0F || rawY > guiHeight - 34;
            int x = Math.clamp(Math.round(rawX), 28, guiWidth - 28);
            int y = Math.clamp(Math.round(rawY), 20, guiHeight - 34);
            // Raycasts against block colliders and ignores fluids. An unobstructed line draws at
            // alpha 230, a blocked one at 118.
            int alpha = hasLineOfSight(minecraft, cameraPos, target) ? 230 : 118;
            drawMarker(graphics, minecraft, mark, x, y, distance, alpha, offscreen, rawX, rawY);
        }
    }

    private static void drawMarker(
            GuiGraphicsExtractor graphics, Minecraft minecraft, HunterWaypoint mark, int x, int y,
            double distance, int alpha, boolean offscreen, float rawX, float rawY) {
        float opacity = GhostworksClientConfig.HUNTERS_CHALK_WAYPOINT_OPACITY.get().floatValue();
        float scale = GhostworksClientConfig.HUNTERS_CHALK_WAYPOINT_SCALE.get().floatValue()
                * distanceScale(distance);

        // Config opacity scales alpha, clamped to 1..255. For example, 230 × 0.5 gives 115.
        alpha = Math.clamp(Math.round(alpha * opacity), 1, 255);
        if (mark.type() == WaypointType.SUPERNATURAL_CLUE) {
            // Clue alpha pulses between 0.72 and 1.00 times its value, with a period of 2π × 520
            // ms, about 3.27 s.
            double pulse = 0.86 + 0.14 * Math.sin(System.currentTimeMillis() / 520.0);
            alpha = Math.clamp((int) Math.round(alpha * pulse), 1, 255);
        }

        int color = mark.type() == WaypointType.SUPERNATURAL_CLUE
                ? withAlpha(0xB7ABCA, alpha) : mark.color().argb(alpha);
        // Background alpha is capped at 0xAA (170), so the box stays translucent even at full
        // marker alpha.
        int background = Math.min(0xAA, alpha) << 24 | 0x111017;
        String label = mark.symbol().glyph() + " " + mark.name();
        String distanceText = Math.round(distance) + "m";
        int width = Math.max(minecraft.font.width(label), minecraft.font.width(distanceText)) + 12;

        // Translating to (x, y), scaling, then translating back makes the marker shrink toward its
        // own anchor rather than toward the screen origin.
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        graphics.pose().translate(-x, -y);
        graphics.fill(x - width / 2, y - 8, x + width / 2, y + 17, background);
        graphics.outline(x - width / 2, y - 8, width, 25, color);
        graphics.text(minecraft.font, label, x - minecraft.font.width(label) / 2, y - 4, color, true);
        graphics.text(
                minecraft.font, distanceText, x - minecraft.font.width(distanceText) / 2,
                y + 7, withAlpha(0xE5E1E8, alpha), true);
        if (offscreen) {
            // The arrow follows the first edge check that fails, in the order left, right, top,
            // bottom. A point behind the camera that still lands inside the margins gets ▼.
            String arrow = rawX < 28 ? "◀" : rawX > graphics.guiWidth() - 28 ? "▶"
                    : rawY < 20 ? "▲" : "▼";
            graphics.text(minecraft.font, arrow, x - minecraft.font.width(arrow) / 2, y + 18, color, true);
        }
        graphics.pose().popMatrix();
    }

    private static float distanceScale(double distance) {
        // The scale stays 1 up to 32 blocks, then falls as sqrt(32 / d): 128 blocks gives 0.5. The
        // floor of 0.25 is reached at 512 blocks.
        double scale = Math.sqrt(32.0 / Math.max(32.0, distance));
        return (float) Math.clamp(scale, 0.25, 1.0);
    }

    private static boolean hasLineOfSight(Minecraft minecraft, Vec3 from, Vec3 to) {
        ClipContext context = new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, minecraft.player);
        // The line counts as clear only when the ray hits nothing.
        return minecraft.level.clip(context).getType() == HitResult.Type.MISS;
    }

    private static boolean enabled(Minecraft minecraft) {
        return HunterWaypointClient.visible()
                && GhostworksClientConfig.SHOW_HUNTERS_CHALK_WAYPOINTS.get();
    }

    private static int withAlpha(int rgb, int alpha) {
        return (alpha & 0xFF) << 24 | rgb & 0x00FFFFFF;
    }
}
