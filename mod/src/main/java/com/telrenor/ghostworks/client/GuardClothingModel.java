/*
 * Builds six overlay meshes for a guard villager's outfit and poses them each frame from the
 * render state. Every create method starts from baseMesh, which supplies the six biped parts at
 * their pivots, and then replaces some parts with boxed versions or adds named children. A model
 * built from any of these layers looks up the six parts and, where present, the decoration
 * children. setupAnim applies a walk swing, then overrides the arms for ranged aiming, melee
 * swinging or an idle routine, and finally shows or hides decorations by appearance variant and
 * the ranged flag.
 */
package com.telrenor.ghostworks.client;

import net.minecraft.client.model.AnimationUtils;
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

public final class GuardClothingModel extends EntityModel<GuardVillagerRenderState> {
	/**
	 * Each location comes from layer(), so all six share the ghostworks namespace and the "main"
	 * layer name and differ only by path.
	 */
	public static final ModelLayerLocation CLOTHES_LAYER = layer("gravewatch_clothes");
	public static final ModelLayerLocation ACCENTS_LAYER = layer("gravewatch_accents");
	public static final ModelLayerLocation STITCHES_LAYER = layer("gravewatch_stitches");
	public static final ModelLayerLocation LEATHER_LAYER = layer("gravewatch_leather");
	public static final ModelLayerLocation METAL_LAYER = layer("gravewatch_stone_metal");
	public static final ModelLayerLocation SOUL_LAYER = layer("gravewatch_soul");

	private final ModelPart head;
	private final ModelPart body;
	private final ModelPart rightArm;
	private final ModelPart leftArm;
	private final ModelPart rightLeg;
	private final ModelPart leftLeg;
	/**
	 * These four are null unless the baked layer has them: the face and brow marks exist only
	 * under head in the stitches layer, and bolt_rack only under body in the leather layer.
	 */
	private final ModelPart leftFaceMark;
	private final ModelPart rightFaceMark;
	private final ModelPart browMark;
	private final ModelPart boltRack;

	/**
	 * The six getChild lookups depend on baseMesh adding these parts to every layer built here; a
	 * root without one of them fails construction.
	 */
	public GuardClothingModel(ModelPart root) {
		super(root);
		this.head = root.getChild("head");
		this.body = root.getChild("body");
		this.rightArm = root.getChild("right_arm");
		this.leftArm = root.getChild("left_arm");
		this.rightLeg = root.getChild("right_leg");
		this.leftLeg = root.getChild("left_leg");
		this.leftFaceMark = childOrNull(this.head, "left_face_mark");
		this.rightFaceMark = childOrNull(this.head, "right_face_mark");
		this.browMark = childOrNull(this.head, "brow_mark");
		this.boltRack = childOrNull(this.body, "bolt_rack");
	}

	/**
	 * Returning null lets the shared constructor accept layers that lack a decoration, and
	 * setupAnim then skips it.
	 */
	private static ModelPart childOrNull(ModelPart parent, String name) {
		return parent.hasChild(name) ? parent.getChild(name) : null;
	}

	private static ModelLayerLocation layer(String name) {
		return new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", name), "main");
	}

	/**
	 * Head boxes form a top slab and three hanging panels (both sides and back), with the front
	 * left open. The body box is inflated by 0.34 and has flaps from y 8.1 down. Legs stay empty
	 * from baseMesh. Every box in every layer uses texture offset 0,0 on a 16 by 16 texture.
	 */
	public static LayerDefinition createClothesLayer() {
		MeshDefinition mesh = baseMesh();
		PartDefinition root = mesh.getRoot();
		root.addOrReplaceChild("head", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-5.15F, -11.2F, -5.15F, 10.30F, 2.2F, 10.30F)
				.texOffs(0, 0).addBox(-5.15F, -9.1F, -5.15F, 1.85F, 8.5F, 10.30F, new CubeDeformation(0.02F))
				.texOffs(0, 0).addBox(3.30F, -9.1F, -5.15F, 1.85F, 8.5F, 10.30F, new CubeDeformation(0.02F))
				.texOffs(0, 0).addBox(-3.30F, -9.1F, 3.30F, 6.60F, 8.5F, 1.85F, new CubeDeformation(0.04F)),
				PartPose.ZERO);
		root.addOrReplaceChild("body", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-4.0F, 0.0F, -3.0F, 8.0F, 11.5F, 6.0F, new CubeDeformation(0.34F))
				.texOffs(0, 0).addBox(-4.4F, 8.1F, -3.48F, 3.7F, 9.2F, 0.72F)
				.texOffs(0, 0).addBox(-0.35F, 8.1F, -3.48F, 4.75F, 6.7F, 0.72F)
				.texOffs(0, 0).addBox(-4.3F, 8.4F, 2.78F, 4.65F, 7.5F, 0.72F)
				.texOffs(0, 0).addBox(0.75F, 8.4F, 2.78F, 3.55F, 9.1F, 0.72F)
				.texOffs(0, 0).addBox(-4.48F, 8.7F, -2.45F, 0.72F, 6.4F, 4.9F)
				.texOffs(0, 0).addBox(3.76F, 8.7F, -2.45F, 0.72F, 8.0F, 4.9F),
				PartPose.ZERO);
		// Replaced arms repeat the baseMesh pivots, so this layer rotates about the same points as
		// the other layers. A different offset here would make the overlay drift from the limb it
		// covers.
		root.addOrReplaceChild("right_arm", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 10.1F, 4.0F, new CubeDeformation(0.24F)),
				PartPose.offset(-5.0F, 2.0F, 0.0F));
		root.addOrReplaceChild("left_arm", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-1.0F, -2.0F, -2.0F, 4.0F, 9.0F, 4.0F, new CubeDeformation(0.24F)),
				PartPose.offset(5.0F, 2.0F, 0.0F));
		return LayerDefinition.create(mesh, 16, 16);
	}

	/**
	 * Thin trim over the clothes: a forehead band and two cheek strips on the head, a front
	 * stripe, a belt and two flap hems on the body, and a cuff on each arm.
	 */
	public static LayerDefinition createAccentsLayer() {
		MeshDefinition mesh = baseMesh();
		PartDefinition root = mesh.getRoot();
		root.addOrReplaceChild("head", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-3.45F, -9.35F, -5.34F, 6.9F, 0.7F, 0.48F)
				.texOffs(0, 0).addBox(-3.72F, -8.7F, -5.34F, 0.7F, 7.7F, 0.48F, new CubeDeformation(0.02F))
				.texOffs(0, 0).addBox(3.02F, -8.7F, -5.34F, 0.7F, 7.7F, 0.48F, new CubeDeformation(0.02F)),
				PartPose.ZERO);
		root.addOrReplaceChild("body", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-0.72F, 0.2F, -3.58F, 1.44F, 10.9F, 0.55F)
				.texOffs(0, 0).addBox(-4.45F, 7.75F, -3.54F, 8.9F, 1.15F, 7.08F)
				.texOffs(0, 0).addBox(-4.52F, 13.0F, -3.62F, 3.8F, 1.1F, 0.48F)
				.texOffs(0, 0).addBox(0.75F, 14.6F, 3.0F, 3.6F, 1.1F, 0.48F),
				PartPose.ZERO);
		root.addOrReplaceChild("right_arm", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-3.3F, 6.6F, -2.3F, 4.6F, 1.25F, 4.6F),
				PartPose.offset(-5.0F, 2.0F, 0.0F));
		root.addOrReplaceChild("left_arm", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-1.3F, 5.55F, -2.3F, 4.6F, 1.25F, 4.6F),
				PartPose.offset(5.0F, 2.0F, 0.0F));
		return LayerDefinition.create(mesh, 16, 16);
	}

	/**
	 * Head is replaced by an empty part that only parents the three marks, so setupAnim can toggle
	 * each mark as a separate child.
	 */
	public static LayerDefinition createStitchesLayer() {
		MeshDefinition mesh = baseMesh();
		PartDefinition root = mesh.getRoot();
		PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
		head.addOrReplaceChild("left_face_mark", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-3.55F, -5.85F, -4.38F, 2.15F, 0.36F, 0.30F)
				.texOffs(0, 0).addBox(-2.65F, -6.4F, -4.4F, 0.34F, 1.45F, 0.32F, new CubeDeformation(0.02F)),
				PartPose.ZERO);
		head.addOrReplaceChild("right_face_mark", CubeListBuilder.create()
				.texOffs(0, 0).addBox(1.4F, -5.85F, -4.38F, 2.15F, 0.36F, 0.30F)
				.texOffs(0, 0).addBox(2.3F, -6.4F, -4.4F, 0.34F, 1.45F, 0.32F, new CubeDeformation(0.02F)),
				PartPose.ZERO);
		head.addOrReplaceChild("brow_mark", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-1.45F, -7.65F, -4.4F, 2.9F, 0.34F, 0.32F)
				.texOffs(0, 0).addBox(-0.17F, -8.25F, -4.42F, 0.34F, 1.55F, 0.34F, new CubeDeformation(0.02F)),
				PartPose.ZERO);
		// Three small cross shapes on the chest, each a bar plus a slightly inflated upright.
		root.addOrReplaceChild("body", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-2.75F, 2.0F, -3.66F, 1.8F, 0.38F, 0.34F)
				.texOffs(0, 0).addBox(-2.0F, 1.45F, -3.68F, 0.38F, 1.5F, 0.36F, new CubeDeformation(0.02F))
				.texOffs(0, 0).addBox(1.0F, 4.45F, -3.66F, 2.1F, 0.38F, 0.34F)
				.texOffs(0, 0).addBox(1.85F, 3.9F, -3.68F, 0.38F, 1.5F, 0.36F, new CubeDeformation(0.02F))
				.texOffs(0, 0).addBox(-2.45F, 6.75F, -3.66F, 2.3F, 0.38F, 0.34F)
				.texOffs(0, 0).addBox(-1.5F, 6.2F, -3.68F, 0.38F, 1.5F, 0.36F, new CubeDeformation(0.02F)),
				PartPose.ZERO);
		return LayerDefinition.create(mesh, 16, 16);
	}

	/**
	 * This is the only layer that puts boxes on the legs: a band near each foot, 9.2 units below
	 * the leg pivot at y 12.
	 */
	public static LayerDefinition createLeatherLayer() {
		MeshDefinition mesh = baseMesh();
		PartDefinition root = mesh.getRoot();
		root.addOrReplaceChild("head", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-5.35F, -2.2F, -3.4F, 0.48F, 1.4F, 6.8F)
				.texOffs(0, 0).addBox(4.87F, -2.2F, -3.4F, 0.48F, 1.4F, 6.8F),
				PartPose.ZERO);
		PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-4.55F, 7.65F, -3.58F, 9.1F, 1.35F, 7.16F)
				.texOffs(0, 0).addBox(-0.58F, -0.3F, -3.65F, 1.16F, 9.5F, 0.60F)
				.texOffs(0, 0).addBox(-0.62F, -0.2F, 3.05F, 1.24F, 9.7F, 0.58F),
				PartPose.ZERO);
		// The strap is a box 12 units long centred on its pivot, at the back of the body (z 3.62).
		// It is rolled 0.62 rad, about 35.5 degrees, about z so it runs diagonally.
		body.addOrReplaceChild("lantern_harness", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-0.55F, -6.0F, -0.35F, 1.1F, 12.0F, 0.7F)
				.texOffs(0, 0).addBox(-0.55F, -6.0F, -0.35F, 1.1F, 12.0F, 0.7F, new CubeDeformation(0.02F)),
				PartPose.offsetAndRotation(0.0F, 5.0F, 3.62F, 0.0F, 0.0F, 0.62F));
		// Named so the constructor can find it and setupAnim can hide it for non-ranged guards.
		// The three thin uprights stick out above the case as bolt shafts.
		body.addOrReplaceChild("bolt_rack", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-1.45F, 0.0F, -0.3F, 2.9F, 6.6F, 1.8F)
				.texOffs(0, 0).addBox(-0.9F, -2.7F, 0.15F, 0.34F, 3.1F, 0.34F)
				.texOffs(0, 0).addBox(0.0F, -3.3F, 0.5F, 0.34F, 3.7F, 0.34F)
				.texOffs(0, 0).addBox(0.85F, -2.3F, 0.1F, 0.34F, 2.7F, 0.34F),
				PartPose.offsetAndRotation(-2.8F, 2.5F, 3.25F, -0.05F, 0.0F, 0.12F));
		root.addOrReplaceChild("right_arm", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-3.45F, 5.75F, -2.45F, 4.9F, 1.6F, 4.9F),
				PartPose.offset(-5.0F, 2.0F, 0.0F));
		root.addOrReplaceChild("left_arm", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-1.45F, 4.7F, -2.45F, 4.9F, 1.6F, 4.9F),
				PartPose.offset(5.0F, 2.0F, 0.0F));
		root.addOrReplaceChild("right_leg", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-2.4F, 9.2F, -2.5F, 4.8F, 2.35F, 5.0F),
				PartPose.offset(-2.0F, 12.0F, 0.0F));
		root.addOrReplaceChild("left_leg", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-2.4F, 9.2F, -2.5F, 4.8F, 2.35F, 5.0F),
				PartPose.offset(2.0F, 12.0F, 0.0F));
		return LayerDefinition.create(mesh, 16, 16);
	}

	/**
	 * The head has a brim slab and a side rivet bar. The two body box pairs at y near -1 form left
	 * and right shoulder plates, and the small front box sits at belt height.
	 */
	public static LayerDefinition createMetalLayer() {
		MeshDefinition mesh = baseMesh();
		PartDefinition root = mesh.getRoot();
		root.addOrReplaceChild("head", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-5.42F, -10.0F, -5.42F, 10.84F, 0.62F, 10.84F)
				.texOffs(0, 0).addBox(-5.50F, -2.45F, -4.25F, 0.65F, 0.65F, 8.50F),
				PartPose.ZERO);
		PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-6.55F, -1.65F, -3.95F, 7.20F, 2.25F, 7.90F)
				.texOffs(0, 0).addBox(-6.15F, 0.35F, -3.50F, 5.10F, 1.45F, 7.00F)
				.texOffs(0, 0).addBox(0.55F, -1.00F, -3.70F, 5.80F, 1.65F, 7.40F)
				.texOffs(0, 0).addBox(1.45F, 0.55F, -3.25F, 4.35F, 1.25F, 6.50F)
				.texOffs(0, 0).addBox(-0.85F, 7.65F, -3.92F, 1.70F, 1.70F, 0.72F),
				PartPose.ZERO);
		// Offset 2.85, 1.6, 4.55 matches soul_core in the soul layer, so the core renders inside
		// this cage. The cage spans x from -2.15 to 2.15, and the wider core box spans -1.15 to
		// 1.15.
		body.addOrReplaceChild("lantern_cage", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-2.15F, -0.65F, -1.65F, 4.30F, 0.55F, 3.30F)
				.texOffs(0, 0).addBox(-2.15F, 5.45F, -1.65F, 4.30F, 0.55F, 3.30F)
				.texOffs(0, 0).addBox(-2.15F, -0.10F, -1.65F, 0.48F, 5.55F, 0.48F)
				.texOffs(0, 0).addBox(1.67F, -0.10F, -1.65F, 0.48F, 5.55F, 0.48F)
				.texOffs(0, 0).addBox(-2.15F, -0.10F, 1.17F, 0.48F, 5.55F, 0.48F)
				.texOffs(0, 0).addBox(1.67F, -0.10F, 1.17F, 0.48F, 5.55F, 0.48F)
				.texOffs(0, 0).addBox(-0.35F, -2.05F, -0.35F, 0.70F, 1.55F, 0.70F)
				.texOffs(0, 0).addBox(-1.15F, -2.55F, -0.30F, 2.30F, 0.48F, 0.60F),
				PartPose.offset(2.85F, 1.6F, 4.55F));
		root.addOrReplaceChild("right_arm", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-3.55F, 6.05F, -2.55F, 5.10F, 0.68F, 5.10F),
				PartPose.offset(-5.0F, 2.0F, 0.0F));
		root.addOrReplaceChild("left_arm", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-1.55F, 5.0F, -2.55F, 5.10F, 0.68F, 5.10F),
				PartPose.offset(5.0F, 2.0F, 0.0F));
		return LayerDefinition.create(mesh, 16, 16);
	}

	/**
	 * Reuses the body from baseMesh rather than replacing it, so the body has no boxes of its own
	 * and only carries the core child.
	 */
	public static LayerDefinition createSoulLayer() {
		MeshDefinition mesh = baseMesh();
		PartDefinition body = mesh.getRoot().getChild("body");
		body.addOrReplaceChild("soul_core", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-1.15F, 0.35F, -0.82F, 2.3F, 4.45F, 1.64F)
				.texOffs(0, 0).addBox(-0.72F, -0.15F, -0.55F, 1.44F, 5.3F, 1.1F),
				PartPose.offset(2.85F, 1.6F, 4.55F));
		return LayerDefinition.create(mesh, 16, 16);
	}

	/**
	 * Standard biped pivots: arms at x ±5 and y 2, legs at x ±2 and y 12. The create methods that
	 * replace a part repeat the same pose.
	 */
	private static MeshDefinition baseMesh() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
		root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
		root.addOrReplaceChild("right_arm", CubeListBuilder.create(), PartPose.offset(-5.0F, 2.0F, 0.0F));
		root.addOrReplaceChild("left_arm", CubeListBuilder.create(), PartPose.offset(5.0F, 2.0F, 0.0F));
		root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-2.0F, 12.0F, 0.0F));
		root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(2.0F, 12.0F, 0.0F));
		return mesh;
	}

	@Override
	public void setupAnim(GuardVillagerRenderState state) {
		super.setupAnim(state);
		// Capping speed at 1 keeps the leg swing at or below 1.4 rad and the arm swing at or below
		// 0.8 rad.
		float weight = Math.min(state.walkAnimationSpeed, 1.0F);
		float phase = state.walkAnimationPos * 0.6662F;

		// 0.017453292 is pi/180, turning the state's degree angles into radians.
		this.head.yRot = state.yRot * 0.017453292F;
		this.head.xRot = state.xRot * 0.017453292F;
		// Parts keep their rotations between frames. Without this reset, the body tilt from
		// routine 3, or the arm yaw and roll set below, would carry over into later frames.
		this.body.yRot = 0.0F;
		this.body.xRot = 0.0F;
		// A pi offset makes each leg opposite the other and each arm opposite its own-side leg.
		// For example, at phase 0 and weight 1: right leg 1.4, left leg -1.4, right arm -0.8, left
		// arm 0.8.
		this.rightLeg.xRot = Mth.cos(phase) * 1.4F * weight;
		this.leftLeg.xRot = Mth.cos(phase + 3.1415927F) * 1.4F * weight;
		this.rightArm.xRot = Mth.cos(phase + 3.1415927F) * 0.8F * weight;
		this.leftArm.xRot = Mth.cos(phase) * 0.8F * weight;
		this.rightArm.yRot = 0.0F;
		this.leftArm.yRot = 0.0F;
		this.rightArm.zRot = 0.0F;
		this.leftArm.zRot = 0.0F;

		// Aiming points both arms forward. The pitch is -pi/2 plus the head pitch, so with a level
		// head the arms sit at -1.5708, straight ahead. The arms follow the head yaw, with the
		// left arm turned 0.55 rad further in to brace.
		if (state.ranged && state.aggressive) {
			float pitch = -1.5707964F + this.head.xRot;
			this.rightArm.yRot = this.head.yRot - 0.1F;
			this.leftArm.yRot = this.head.yRot + 0.55F;
			this.rightArm.xRot = pitch;
			this.leftArm.xRot = pitch;
			this.leftArm.zRot = -0.15F;
		} else if (!state.ranged && state.aggressive) {
			// The vanilla helper overwrites the arm rotations from attack progress and main arm,
			// replacing the walk swing set above.
			AnimationUtils.swingWeaponDown(this.rightArm, this.leftArm, state.mainArm, state.attackTime, state.ageInTicks);
		} else {
			// action swings between -1 and 1 with a period of 2π/0.18, about 35 ticks. Cases 1 to
			// 5 overwrite the walk arm swing, so arms don't swing with walking in those routines.
			// Any other routine value keeps the walk pose.
			float action = Mth.sin(state.ageInTicks * 0.18F);
			switch (state.routine) {
				case 1 -> {
					// Adds a slow look-around of up to ±0.34 rad, with a period of about 114
					// ticks, on top of the look yaw. The pitch, however, is fixed rather than
					// following the look.
					this.head.yRot += Mth.sin(state.ageInTicks * 0.055F) * 0.34F;
					this.head.xRot = 0.16F;
					this.rightArm.xRot = -1.18F + action * 0.05F;
					this.rightArm.yRot = -0.18F;
					this.leftArm.xRot = -0.28F;
					this.leftArm.yRot = 0.12F;
				}
				case 2 -> {
					this.head.xRot = 0.2F;
					// The two arms move in opposite phase, each by ±0.06 rad around -1.08.
					this.rightArm.xRot = -1.08F + action * 0.06F;
					this.leftArm.xRot = -1.08F - action * 0.06F;
					this.rightArm.yRot = -0.38F;
					this.leftArm.yRot = 0.38F;
					this.rightArm.zRot = 0.12F;
					this.leftArm.zRot = -0.12F;
				}
				case 3 -> {
					// This is the only routine that tilts the body; the reset above returns it to
					// 0 in every other case.
					this.body.xRot = 0.1F;
					this.head.xRot = 0.52F;
					this.rightArm.xRot = -0.32F;
					this.rightArm.yRot = -0.12F;
					this.leftArm.xRot = 0.12F;
				}
				case 4 -> {
					this.head.xRot = 0.28F;
					// The same opposite-phase pattern as routine 2, but three times larger at
					// ±0.18 rad.
					this.rightArm.xRot = -0.92F + action * 0.18F;
					this.leftArm.xRot = -1.02F - action * 0.18F;
					this.rightArm.yRot = -0.35F;
					this.leftArm.yRot = 0.42F;
					this.rightArm.zRot = 0.12F;
					this.leftArm.zRot = -0.15F;
				}
				case 5 -> {
					// The head bobs only ±0.02 rad while the right arm holds still.
					this.head.xRot = 0.34F + action * 0.02F;
					this.rightArm.xRot = -1.12F;
					this.leftArm.xRot = -1.08F + action * 0.04F;
					this.rightArm.yRot = -0.46F;
					this.leftArm.yRot = 0.46F;
					this.rightArm.zRot = 0.08F;
					this.leftArm.zRot = -0.08F;
				}
				default -> {
				}
			}
		}

		// Variants 1, 2 and 3 each show exactly one mark; any other value hides all three. The
		// null checks skip layers without these children.
		if (this.leftFaceMark != null) {
			this.leftFaceMark.visible = state.appearanceVariant == 1;
		}
		if (this.rightFaceMark != null) {
			this.rightFaceMark.visible = state.appearanceVariant == 2;
		}
		if (this.browMark != null) {
			this.browMark.visible = state.appearanceVariant == 3;
		}
		// The bolt rack shows only for ranged guards, whatever their appearance variant.
		if (this.boltRack != null) {
			this.boltRack.visible = state.ranged;
		}
	}
}
