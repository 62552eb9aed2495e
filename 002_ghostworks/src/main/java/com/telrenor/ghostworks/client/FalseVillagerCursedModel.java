/*
 * Builds four separate overlay meshes for the villager's cursed look (bones, flesh, decay and
 * glowing eyes) and poses whichever one it is bound to each frame. Each create method starts from
 * baseMesh, which declares all six named parts with empty cube lists and their pivots, then
 * replaces only the parts that layer needs with filled ones. Because every layer keeps the same
 * part names, one constructor can bind any of the four baked layers. setupAnim then drives head,
 * body, arms and legs from the render state, so all four overlays move together.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * One class serves all four overlays. FalseVillagerRenderer bakes it once per layer location and
 * hands the four instances to FalseVillagerCursedLayer.
 */
public final class FalseVillagerCursedModel extends EntityModel<FalseVillagerRenderState> {
	/**
	 * Layer locations use the ghostworks namespace with the "main" layer name. Each is paired with
	 * the create method of matching name, and FalseVillagerRenderer bakes each one into its own
	 * model instance.
	 */
	public static final ModelLayerLocation BONE_LAYER = layer("false_villager_bones");
	public static final ModelLayerLocation FLESH_LAYER = layer("false_villager_flesh");
	public static final ModelLayerLocation DECAY_LAYER = layer("false_villager_decay");
	public static final ModelLayerLocation EYES_LAYER = layer("false_villager_eyes");
	private final ModelPart head;
	private final ModelPart body;
	private final ModelPart rightArm;
	private final ModelPart leftArm;
	private final ModelPart rightLeg;
	private final ModelPart leftLeg;

	/**
	 * The lookups succeed for every layer only because baseMesh declares all six parts even where
	 * a layer leaves them empty. The decay and eyes layers, for example, define only the head.
	 */
	public FalseVillagerCursedModel(ModelPart root) {
		super(root);
		this.head = root.getChild("head");
		this.body = root.getChild("body");
		this.rightArm = root.getChild("right_arm");
		this.leftArm = root.getChild("left_arm");
		this.rightLeg = root.getChild("right_leg");
		this.leftLeg = root.getChild("left_leg");
	}

	private static ModelLayerLocation layer(String name) {
		return new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", name), "main");
	}

	/**
	 * Each bone is a thin box at the front of its part, with z near -4.3 on the head. All of them
	 * sample texture offset 0,0, so every box maps from the same corner of whatever texture the
	 * layer binds.
	 */
	public static LayerDefinition createBoneLayer() {
		MeshDefinition mesh = baseMesh();
		PartDefinition root = mesh.getRoot();
		PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
			.texOffs(0, 0).addBox(-4.25f, -9.20f, -4.28f, 3.40f, 5.80f, 0.55f)
			.texOffs(0, 0).addBox(-3.80f, -7.25f, -4.62f, 3.10f, 0.65f, 0.72f)
			.texOffs(0, 0).addBox(-3.90f, -4.40f, -4.48f, 1.00f, 2.50f, 0.72f)
			.texOffs(0, 0).addBox(-3.70f, -3.50f, -4.48f, 5.20f, 0.80f, 0.72f)
			.texOffs(0, 0).addBox(-3.50f, -1.75f, -4.55f, 6.30f, 0.70f, 0.78f)
			.texOffs(0, 0).addBox(-3.15f, -1.00f, -4.48f, 0.55f, 1.10f, 0.65f)
			.texOffs(0, 0).addBox(-1.85f, -1.00f, -4.48f, 0.55f, 0.80f, 0.65f)
			.texOffs(0, 0).addBox(-0.45f, -1.00f, -4.48f, 0.55f, 1.20f, 0.65f)
			.texOffs(0, 0).addBox(0.95f, -1.00f, -4.48f, 0.55f, 0.75f, 0.65f)
			.texOffs(0, 0).addBox(2.15f, -1.00f, -4.48f, 0.50f, 1.05f, 0.65f), PartPose.ZERO);
		// The nose is a child of the head, so it inherits the head's yaw and pitch. It is also
		// tilted by its own fixed rotation about its pivot at 0.2, -4.0, -4.15. The flesh layer
		// repeats the same pose so its nose piece stays aligned with this one.
		head.addOrReplaceChild("broken_nose", CubeListBuilder.create()
			.texOffs(0, 0).addBox(-0.55f, -1.30f, -1.00f, 1.10f, 3.00f, 1.15f)
			.texOffs(0, 0).addBox(-0.40f, 1.25f, -1.65f, 1.25f, 0.85f, 1.30f), PartPose.offsetAndRotation(0.2f, -4.0f, -4.15f, 0.12f, 0.0f, -0.22f));
		root.addOrReplaceChild("body", CubeListBuilder.create()
			.texOffs(0, 0).addBox(-0.45f, 1.00f, -3.42f, 0.90f, 10.00f, 0.65f)
			.texOffs(0, 0).addBox(-3.40f, 2.00f, -3.50f, 6.80f, 0.70f, 0.70f)
			.texOffs(0, 0).addBox(-3.65f, 4.00f, -3.48f, 7.30f, 0.70f, 0.70f)
			.texOffs(0, 0).addBox(-3.25f, 6.00f, -3.46f, 6.50f, 0.70f, 0.70f), PartPose.ZERO);
		// Replacing a part resets its pose, so each arm and leg repeats the pivot from baseMesh.
		// Without it the limb would swing about the model origin instead of the shoulder or hip.
		root.addOrReplaceChild("right_arm", CubeListBuilder.create()
			.texOffs(0, 0).addBox(-2.10f, 0.00f, -1.00f, 1.25f, 9.20f, 1.25f)
			.texOffs(0, 0).addBox(-2.45f, 4.00f, -1.35f, 1.90f, 1.25f, 1.90f), PartPose.offset(-5.0f, 2.0f, 0.0f));
		root.addOrReplaceChild("left_arm", CubeListBuilder.create()
			.texOffs(0, 0).addBox(0.85f, 0.00f, -1.00f, 1.25f, 9.20f, 1.25f)
			.texOffs(0, 0).addBox(0.55f, 4.00f, -1.35f, 1.90f, 1.25f, 1.90f), PartPose.offset(5.0f, 2.0f, 0.0f));
		root.addOrReplaceChild("right_leg", CubeListBuilder.create()
			.texOffs(0, 0).addBox(-0.65f, 1.00f, -0.80f, 1.30f, 9.80f, 1.30f), PartPose.offset(-2.0f, 12.0f, 0.0f));
		root.addOrReplaceChild("left_leg", CubeListBuilder.create()
			.texOffs(0, 0).addBox(-0.65f, 1.00f, -0.80f, 1.30f, 9.80f, 1.30f), PartPose.offset(2.0f, 12.0f, 0.0f));
		// The texture size is declared as 16 by 16 for every layer. UVs are computed against that
		// size regardless of which texture is drawn.
		return LayerDefinition.create(mesh, 16, 16);
	}

	/**
	 * Flesh patches sit slightly further forward than the bones; for example, head boxes are near
	 * z -4.4 to -4.6. The legs are not replaced, so they keep the empty parts from baseMesh.
	 */
	public static LayerDefinition createFleshLayer() {
		MeshDefinition mesh = baseMesh();
		PartDefinition root = mesh.getRoot();
		PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
			.texOffs(0, 0).addBox(0.50f, -9.80f, -4.38f, 3.70f, 2.00f, 0.68f)
			.texOffs(0, 0).addBox(1.10f, -7.75f, -4.42f, 3.15f, 2.30f, 0.72f)
			.texOffs(0, 0).addBox(2.65f, -5.40f, -4.43f, 1.60f, 3.10f, 0.72f)
			.texOffs(0, 0).addBox(-0.60f, -4.65f, -4.50f, 2.45f, 1.20f, 0.80f)
			.texOffs(0, 0).addBox(0.65f, -3.35f, -4.52f, 3.45f, 0.90f, 0.82f)
			.texOffs(0, 0).addBox(-3.80f, -2.65f, -4.58f, 1.45f, 1.55f, 0.85f)
			.texOffs(0, 0).addBox(1.65f, -2.45f, -4.60f, 2.40f, 1.25f, 0.86f), PartPose.ZERO);
		head.addOrReplaceChild("broken_nose", CubeListBuilder.create()
			.texOffs(0, 0).addBox(-0.65f, 1.15f, -1.78f, 1.45f, 1.00f, 1.45f), PartPose.offsetAndRotation(0.2f, -4.0f, -4.15f, 0.12f, 0.0f, -0.22f));
		root.addOrReplaceChild("body", CubeListBuilder.create()
			.texOffs(0, 0).addBox(-4.25f, 0.30f, -3.58f, 2.00f, 7.00f, 0.70f)
			.texOffs(0, 0).addBox(2.10f, 5.00f, -3.58f, 2.15f, 5.80f, 0.70f), PartPose.ZERO);
		// The two arm slabs are placed asymmetrically: the right one sits near the shoulder at y
		// -1.7 and the left one lower, at y 4.6.
		root.addOrReplaceChild("right_arm", CubeListBuilder.create()
			.texOffs(0, 0).addBox(-3.20f, -1.70f, -2.20f, 2.00f, 5.00f, 4.40f), PartPose.offset(-5.0f, 2.0f, 0.0f));
		root.addOrReplaceChild("left_arm", CubeListBuilder.create()
			.texOffs(0, 0).addBox(1.20f, 4.60f, -2.20f, 2.00f, 5.00f, 4.40f), PartPose.offset(5.0f, 2.0f, 0.0f));
		return LayerDefinition.create(mesh, 16, 16);
	}

	/**
	 * Only the head gets decay patches. The remaining five parts stay empty but still exist, so
	 * the constructor's getChild calls succeed.
	 */
	public static LayerDefinition createDecayLayer() {
		MeshDefinition mesh = baseMesh();
		PartDefinition root = mesh.getRoot();
		root.addOrReplaceChild("head", CubeListBuilder.create()
			.texOffs(0, 0).addBox(-3.40f, -6.90f, -4.56f, 2.45f, 1.80f, 0.72f)
			.texOffs(0, 0).addBox(1.05f, -6.30f, -4.57f, 2.00f, 1.20f, 0.74f)
			.texOffs(0, 0).addBox(-2.90f, -2.55f, -4.60f, 5.45f, 1.20f, 0.76f)
			.texOffs(0, 0).addBox(-0.90f, -4.15f, -4.58f, 2.80f, 0.85f, 0.75f), PartPose.ZERO);
		return LayerDefinition.create(mesh, 16, 16);
	}

	/**
	 * The eye boxes sit furthest forward, at z about -4.8, so they lie in front of the other head
	 * overlays.
	 */
	public static LayerDefinition createEyesLayer() {
		MeshDefinition mesh = baseMesh();
		mesh.getRoot().addOrReplaceChild("head", CubeListBuilder.create()
			.texOffs(0, 0).addBox(-3.08f, -6.58f, -4.82f, 1.78f, 1.15f, 0.42f)
			.texOffs(0, 0).addBox(1.52f, -5.98f, -4.83f, 1.02f, 0.58f, 0.43f)
			.texOffs(0, 0).addBox(-2.55f, -5.45f, -4.78f, 0.55f, 0.72f, 0.38f), PartPose.ZERO);
		return LayerDefinition.create(mesh, 16, 16);
	}

	/**
	 * Sets up the shared skeleton: every part name the constructor looks up, with the pivots the
	 * create methods repeat when they replace a part.
	 */
	private static MeshDefinition baseMesh() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
		root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
		root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-5.0f, 2.0f, 0.0f));
		root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(5.0f, 2.0f, 0.0f));
		root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-2.0f, 12.0f, 0.0f));
		root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(2.0f, 12.0f, 0.0f));
		return mesh;
	}

	/**
	 * Every field written here is assigned an absolute value rather than adjusted, so nothing
	 * builds up from one frame to the next.
	 */
	@Override
	public void setupAnim(FalseVillagerRenderState state) {
		super.setupAnim(state);
		// Walk speed is capped at 1, which limits leg swing to plus or minus 1.25 rad and arm
		// swing to 0.65 rad around the arm's bias.
		float speed = Math.min(state.walkAnimationSpeed, 1.0F);
		float stride = state.walkAnimationPos * 0.6662f;
		this.head.yRot = state.yRot * (float) (Math.PI / 180.0);
		// While vomitTicks is positive, head pitch is fixed at 0.55 rad and ignores the look
		// direction. Otherwise it is the look pitch converted to radians plus 0.2. For example, a
		// look pitch of 10 degrees gives 0.1745 + 0.2 = 0.3745 rad.
		this.head.xRot = state.vomitTicks > 0 ? 0.55F : state.xRot * (float) (Math.PI / 180.0) + 0.2F;
		this.body.xRot = 0.16F;
		// The legs are half a cycle apart through the added PI. At stride 0 and speed 1, the right
		// leg is at 1.25 and the left leg at -1.25.
		this.rightLeg.xRot = Mth.cos(stride) * 1.25f * speed;
		this.leftLeg.xRot = Mth.cos(stride + (float) Math.PI) * 1.25f * speed;
		// Each arm swings in phase with the opposite leg and is biased forward by -0.35 rad. At
		// stride 0 and speed 1, the right arm is -0.65 - 0.35 = -1.0 and the left arm is 0.65 -
		// 0.35 = 0.30.
		this.rightArm.xRot = Mth.cos(stride + (float) Math.PI) * 0.65F * speed - 0.35F;
		this.leftArm.xRot = Mth.cos(stride) * 0.65F * speed - 0.35F;
		// The arms splay outward by 0.12 rad, widening to 0.28 while vomiting. The signs are
		// mirrored so the two sides stay symmetric.
		this.rightArm.zRot = state.vomitTicks > 0 ? 0.28F : 0.12F;
		this.leftArm.zRot = state.vomitTicks > 0 ? -0.28F : -0.12F;
	}
}
