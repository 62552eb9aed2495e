/*
 * Builds and animates a crab entity model. layer() defines a shell carrying eyes, six three-joint
 * legs and two jointed claws with two pincers each, and the constructor fetches the animated
 * joints from the baked tree by the same names. Each frame, setupAnim reads a
 * HollowbackCrabRenderState and first adds an idle bob, body lean and a leg gait. When an attack
 * is set, it then lays a claw pose for that attack over the idle pose, driven by three eased
 * curves of the attack frame.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.HollowbackCrab;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class HollowbackCrabModel extends EntityModel<HollowbackCrabRenderState> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(
                    Identifier.fromNamespaceAndPath("ghostworks", "hollowback_crab"), "main");

    private final ModelPart shell;
    private final ModelPart[] hip = new ModelPart[6];
    private final ModelPart[] knee = new ModelPart[6];
    private final ModelPart[] toe = new ModelPart[6];
    private final ModelPart[] shoulder = new ModelPart[2];
    private final ModelPart[] elbow = new ModelPart[2];
    private final ModelPart[] wrist = new ModelPart[2];
    private final ModelPart[] outer = new ModelPart[2];
    private final ModelPart[] inner = new ModelPart[2];

    /**
     * These names must match those given in layer(); a part renamed there makes getChild fail here
     * when the layer is baked.
     */
    public HollowbackCrabModel(ModelPart root) {
        super(root);
        shell = root.getChild("shell");
        for (int i = 0; i < 6; i++) {
            hip[i] = shell.getChild("hip" + i);
            knee[i] = hip[i].getChild("knee");
            toe[i] = knee[i].getChild("toe");
        }
        for (int i = 0; i < 2; i++) {
            shoulder[i] = shell.getChild("shoulder" + i);
            elbow[i] = shoulder[i].getChild("elbow");
            wrist[i] = elbow[i].getChild("wrist");
            outer[i] = wrist[i].getChild("outer");
            inner[i] = wrist[i].getChild("inner");
        }
    }

    private static CubeListBuilder cube(
            int u, int v, float x, float y, float z, float w, float h, float d) {
        return CubeListBuilder.create().texOffs(u, v).addBox(x, y, z, w, h, d);
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition shell = mesh.getRoot().addOrReplaceChild("shell",
                cube(0,0,-8,-7,-7,16,4.5f,14), PartPose.offset(0,15,0));
        shell.addOrReplaceChild("belly", cube(64,64,-6.8f,-3,-5.8f,13.6f,5,11.6f), PartPose.ZERO);
        shell.addOrReplaceChild("crest", cube(0,64,-6.5f,-9,-5.5f,13,2.5f,11), PartPose.ZERO);
        shell.addOrReplaceChild("brow", cube(64,0,-5,-4,-8,10,2,2), PartPose.ZERO);
        for (int side : new int[]{-1,1}) {
            PartDefinition eye = shell.addOrReplaceChild("eye" + side,
                    CubeListBuilder.create().texOffs(192,0)
                            .addBox(-0.55f,-2,-0.55f,1.1f,2.5f,1.1f,new CubeDeformation(-0.02f)),
                    PartPose.offset(side*3,-3,-7.3f));
            eye.addOrReplaceChild("pupil", cube(145,80,-1,-1.2f,-1,2,1.5f,1.5f), PartPose.offset(0,-1.6f,-0.2f));
        }
        for (int i=0;i<6;i++) {
            // s is -1 for legs 0 to 2 and +1 for legs 3 to 5, and i%3-1 gives -1, 0 or 1, which
            // spaces the hips 4.4 apart along z and fans the front and back hips in opposite yaw.
            int s = i < 3 ? -1 : 1;
            PartDefinition hip = shell.addOrReplaceChild("hip" + i,
                    cube(192,64, s < 0 ? -5.5f : 0,-1,-1.2f,5.5f,2.4f,2.4f),
                    PartPose.offsetAndRotation(s*6.5f,0,(i%3-1)*4.4f,0,s*(i%3-1)*-0.35f,s*0.18f));
            PartDefinition knee = hip.addOrReplaceChild("knee",
                    cube(192,0,-1,-0.3f,-1,2,5.5f,2),
                    PartPose.offsetAndRotation(s*5,0,0,0,0,s*-0.28f));
            knee.addOrReplaceChild("toe", cube(128,0,-0.7f,0,-1.8f,1.4f,3.5f,2),
                    PartPose.offsetAndRotation(0,4.7f,0,0.18f,0,0));
        }
        // Claw 0 sits on the negative-x side and claw 1 on the positive side; every joint is
        // offset toward negative z, the direction the claws point.
        for (int i=0;i<2;i++) {
            int s = i == 0 ? -1 : 1;
            PartDefinition arm = shell.addOrReplaceChild("shoulder" + i,
                    cube(192,0,-1.3f,-1.3f,-5,2.6f,2.6f,5.5f),
                    PartPose.offsetAndRotation(s*6,-0.5f,-5,0,-s*0.22f,0));
            PartDefinition elbow = arm.addOrReplaceChild("elbow",
                    cube(64,0,-1.7f,-1.7f,-5.5f,3.4f,3.4f,6), PartPose.offset(0,0,-4.5f));
            PartDefinition wrist = elbow.addOrReplaceChild("wrist",
                    cube(64,0,-3,-2,-3,6,4,4), PartPose.offset(0,0,-5));
            PartDefinition outer = wrist.addOrReplaceChild("outer",
                    cube(64,0,-1.5f,-1.8f,-5,2.8f,3.6f,5.4f), PartPose.offset(-2,0,-2.5f));
            outer.addOrReplaceChild("tip", cube(128,0,-1,-1.3f,-3.7f,2.5f,2.6f,4), PartPose.offset(0,0,-4.4f));
            PartDefinition inner = wrist.addOrReplaceChild("inner",
                    cube(64,0,-1.3f,-1.8f,-5,2.8f,3.6f,5.4f), PartPose.offset(2,0,-2.5f));
            inner.addOrReplaceChild("tip", cube(128,0,-1.5f,-1.3f,-3.7f,2.5f,2.6f,4), PartPose.offset(0,0,-4.4f));
        }
        return LayerDefinition.create(mesh, 256, 128);
    }

    /**
     * Clamped smoothstep: t = 0.5 gives 0.5, and t = 0.25 gives 0.0625 × 2.5 = 0.15625.
     */
    private static float smooth(float t) {
        t = Mth.clamp(t, 0f, 1f);
        return t * t * (3 - 2 * t);
    }

    @Override
    public void setupAnim(HollowbackCrabRenderState s) {
        // The base call returns parts to their baked pose, so the += and -= steps below start
        // fresh each frame instead of piling up.
        super.setupAnim(s);
        // Gait amplitude reaches its cap of 1 once walk speed is about 0.56.
        float speed = Math.min(1, s.walkAnimationSpeed * 1.8f);
        float phase = s.walkAnimationPos * 1.4f;
        shell.y += Mth.sin(s.ageInTicks * 0.07f) * 0.16f;
        shell.zRot = -s.sideways * 0.055f;
        shell.xRot = s.forward * 0.04f;
        for (int i=0;i<6;i++) {
            // Legs on one side are a third of a cycle apart and the other side is half a cycle
            // behind, so at phase 0 leg 0 has p = 0 and leg 3 has p = π.
            int side = i < 3 ? -1 : 1; float p = phase + (i%3)*Mth.TWO_PI/3 + (side < 0 ? 0 : Mth.PI);
            // lift uses only the positive half of the cosine, so each knee rises for half the
            // cycle: at p = 0 lift equals speed, and at p = π it is 0.
            float swing = Mth.sin(p) * speed, lift = Math.max(0, Mth.cos(p)) * speed;
            hip[i].yRot += swing * (0.22f + Math.abs(s.forward) * 0.18f);
            hip[i].zRot += side * swing * s.sideways * 0.24f;
            knee[i].zRot += side * lift * 0.45f;
            toe[i].xRot -= lift * 0.25f;
        }
        for (int i=0;i<2;i++) {
            // These are plain assignments, and the attack branches overwrite them.
            float open = 0.23f + Mth.sin(s.ageInTicks * 0.065f + i) * 0.025f;
            shoulder[i].xRot = Mth.sin(s.ageInTicks * 0.08f + i) * 0.025f;
            outer[i].yRot = open; inner[i].yRot = -open;
        }
        if (s.attack == HollowbackCrab.Attack.NONE) return;
        int active = s.left ? 0 : 1;
        // For windup W, active A and recovery R: load rises over the first W - 4 frames, hit rises
        // over the last 4 frames of windup, and settle falls from 1 to 0 over recovery. For
        // example, with W = 10, A = 3 and R = 5, frame 8 gives load 1 and hit smooth(0.5) = 0.5,
        // and frame 15.5 gives settle 1 - smooth(0.5) = 0.5.
        float load = smooth(s.attackFrame / Math.max(1, s.attack.windup - 4));
        float hit = smooth((s.attackFrame - s.attack.windup + 4) / 4);
        float settle = 1 - smooth((s.attackFrame - s.attack.windup - s.attack.active) / s.attack.recovery);
        float pose = load * settle;
        if (s.attack == HollowbackCrab.Attack.SLASH) {
            float side = active == 0 ? -1 : 1;
            // The shoulder swings from side × 0.9 to side × -0.7 as hit goes from 0 to 1, and the
            // shell roll peaks at hit 0.5.
            shoulder[active].yRot += side * (0.9f - 1.6f * hit) * pose;
            shoulder[active].xRot = -0.2f * pose;
            elbow[active].yRot = -side * 0.35f * pose;
            wrist[active].zRot = side * 0.5f * pose;
            // These pincer angles are not scaled by pose, so the active claw keeps them for as
            // long as the attack stays SLASH.
            outer[active].yRot = 0.3f; inner[active].yRot = -0.3f;
            shell.zRot += side * Mth.sin(hit * Mth.PI) * 0.1f * settle;
        } else if (s.attack == HollowbackCrab.Attack.SNAP) {
            for (int i=0;i<2;i++) {
                shoulder[i].xRot = -0.1f * pose; elbow[i].z -= hit * 2 * settle;
                // The opening blends from the idle 0.23 at pose 0 to 0.8 wide before the hit, then
                // to -0.05 at hit 1.
                float opening = (0.8f * (1 - hit) - 0.05f * hit) * pose + 0.23f * (1 - pose);
                outer[i].yRot = opening; inner[i].yRot = -opening;
            }
            shell.z -= hit * 0.6f * settle;
        } else if (s.attack == HollowbackCrab.Attack.SLAM) {
            for (int i=0;i<2;i++) {
                shoulder[i].xRot = (-1.25f * (1 - hit) + 0.2f * hit) * pose;
                elbow[i].xRot = 0.2f * pose; wrist[i].xRot = -0.12f * pose;
                outer[i].yRot = -0.05f * pose; inner[i].yRot = 0.05f * pose;
            }
            shell.y += hit * 0.7f * settle; shell.xRot += hit * 0.08f * settle;
        } else if (s.attack == HollowbackCrab.Attack.PUNCH) {
            // At full pose, multiplying by 1 - pose cancels the shoulder's baked yaw; the elbow
            // draws back 2.5, then drives to -3.5 at hit 1.
            shoulder[active].yRot *= 1 - pose; elbow[active].z += (2.5f - 6 * hit) * pose;
            shoulder[active].xRot = -0.08f * pose; wrist[active].zRot = (active == 0 ? -1 : 1) * Mth.HALF_PI * pose;
            outer[active].yRot = -0.05f * pose; inner[active].yRot = 0.05f * pose;
            shell.z -= hit * 0.8f * settle;
        } else if (s.attack == HollowbackCrab.Attack.SPIT) {
            for (int i=0;i<2;i++) {
                shoulder[i].xRot = -0.55f * pose; elbow[i].xRot = -0.35f * pose;
                outer[i].yRot = (0.45f + 0.25f * hit) * pose; inner[i].yRot = (-0.45f - 0.25f * hit) * pose;
            }
            shell.xRot -= 0.18f * pose;
        }
    }
}
