/*
 * Defines the spider's mesh and animates it from the render state each frame. createBodyLayer
 * builds a thorax, an abdomen with a group of spines, a mouth carrying fangs and pedipalps, and
 * eight two-segment legs. The constructor fetches those parts back by the same names into fields.
 * setupAnim then drives body sway from entity age and leg motion from the walk animation. The four
 * leg tables are parallel and are indexed front (0) to hind (3).
 */
package com.telrenor.ghostworks.client;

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

public class CursedSpiderModel extends EntityModel<CursedSpiderRenderState> {
  public static final ModelLayerLocation LAYER_LOCATION =
      new ModelLayerLocation(Identifier.fromNamespaceAndPath("ghostworks", "cursed_spider"), "main");
  /**
   * LEG_NAMES, LEG_Z_OFFSETS, LEG_BASE_YAWS and LEG_PHASES must stay the same length (4), because
   * one index walks all four tables and the leg arrays below.
   */
  private static final String[] LEG_NAMES = {"front", "middle_front", "middle_hind", "hind"};
  private static final float[] LEG_Z_OFFSETS = {-7.0F, -3.0F, 1.6F, 6.0F};
  private static final float[] LEG_BASE_YAWS = {0.74F, 0.25F, -0.25F, -0.68F};
  /**
   * Front and hind legs share phase 0 while the middle pair run half a cycle (π) behind them.
   */
  private static final float[] LEG_PHASES = {0.0F, (float) Math.PI, (float) Math.PI, 0.0F};
  private final ModelPart thorax;
  private final ModelPart abdomen;
  private final ModelPart abdomenSpines;
  private final ModelPart mouth;
  private final ModelPart rightFang;
  private final ModelPart leftFang;
  private final ModelPart rightPedipalp;
  private final ModelPart leftPedipalp;
  /**
   * Indexed [side][leg], where side 0 is right and side 1 is left.
   */
  private final ModelPart[][] upperLegs = new ModelPart[2][4];
  private final ModelPart[][] lowerLegs = new ModelPart[2][4];

  /**
   * Each part name here must match one created in createBodyLayer. Lower legs are looked up under
   * their upper leg because that is where they are attached.
   */
  public CursedSpiderModel(ModelPart root) {
    super(root);
    this.thorax = root.getChild("thorax");
    this.abdomen = root.getChild("abdomen");
    this.abdomenSpines = this.abdomen.getChild("abdomen_spines");
    this.mouth = root.getChild("mouth");
    this.rightFang = this.mouth.getChild("right_fang");
    this.leftFang = this.mouth.getChild("left_fang");
    this.rightPedipalp = this.mouth.getChild("right_pedipalp");
    this.leftPedipalp = this.mouth.getChild("left_pedipalp");

    for (int i = 0; i < LEG_NAMES.length; i++) {
      this.upperLegs[0][i] = root.getChild("right_" + LEG_NAMES[i] + "_leg");
      this.lowerLegs[0][i] = this.upperLegs[0][i].getChild("right_" + LEG_NAMES[i] + "_lower_leg");
      this.upperLegs[1][i] = root.getChild("left_" + LEG_NAMES[i] + "_leg");
      this.lowerLegs[1][i] = this.upperLegs[1][i].getChild("left_" + LEG_NAMES[i] + "_lower_leg");
    }
  }

  public static LayerDefinition createBodyLayer() {
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.getRoot();
    // The thorax pivots at (0, 15.6, -3.6). Its two 2-wide side boxes sit on its flanks.
    root.addOrReplaceChild("thorax", CubeListBuilder.create()
        .texOffs(0, 0).addBox(-5.0F, -4.0F, -5.2F, 10.0F, 7.0F, 10.0F)
        .texOffs(34, 0).addBox(-4.0F, -5.4F, -3.7F, 8.0F, 2.0F, 7.0F)
        .texOffs(42, 9).addBox(-5.8F, -1.0F, -3.8F, 2.0F, 4.0F, 7.0F, new CubeDeformation(0.02F))
        .texOffs(42, 20).addBox(3.8F, -1.0F, -3.8F, 2.0F, 4.0F, 7.0F, new CubeDeformation(0.02F)),
        PartPose.offset(0.0F, 15.6F, -3.6F));
    PartDefinition abdomen = root.addOrReplaceChild("abdomen", CubeListBuilder.create()
        .texOffs(0, 10).addBox(-6.2F, -5.0F, -5.6F, 12.4F, 9.0F, 13.0F)
        .texOffs(0, 0).addBox(-4.4F, -6.4F, -2.6F, 8.8F, 2.0F, 8.0F)
        .texOffs(24, 12).addBox(-5.0F, 2.6F, -4.8F, 10.0F, 2.0F, 10.0F, new CubeDeformation(0.03F)),
        PartPose.offset(0.0F, 14.7F, 5.0F));
    // An empty group holds every spine, so a single rotation in setupAnim moves them all. As a
    // child of the abdomen, the group also follows the abdomen's own rotation.
    PartDefinition abdomenSpines = abdomen.addOrReplaceChild("abdomen_spines", CubeListBuilder.create(), PartPose.ZERO);
    addSpine(abdomenSpines, "center_front_spine", 0.0F, -5.8F, -3.6F, -0.42F, 0.0F, 0.0F, 5.2F);
    addSpine(abdomenSpines, "center_mid_spine", 0.0F, -6.3F, 0.0F, -0.15F, 0.0F, 0.0F, 6.4F);
    addSpine(abdomenSpines, "center_rear_spine", 0.0F, -5.4F, 3.5F, 0.36F, 0.0F, 0.0F, 4.8F);
    addSpine(abdomenSpines, "right_front_spine", -3.2F, -5.3F, -2.0F, -0.28F, -0.18F, -0.35F, 4.8F);
    addSpine(abdomenSpines, "left_front_spine", 3.2F, -5.3F, -2.0F, -0.28F, 0.18F, 0.35F, 4.8F);
    addSpine(abdomenSpines, "right_rear_spine", -3.6F, -4.6F, 2.6F, 0.24F, -0.15F, -0.42F, 4.2F);
    addSpine(abdomenSpines, "left_rear_spine", 3.6F, -4.6F, 2.6F, 0.24F, 0.15F, 0.42F, 4.2F);

    // The fangs and pedipalps are children of the mouth, so they swing with it.
    PartDefinition mouth = root.addOrReplaceChild("mouth", CubeListBuilder.create()
        .texOffs(0, 10).addBox(-4.0F, -2.5F, -3.0F, 8.0F, 4.0F, 5.0F)
        .texOffs(30, 0).addBox(-2.8F, 0.8F, -4.1F, 5.6F, 2.0F, 2.0F),
        PartPose.offset(0.0F, 17.2F, -9.0F));
    mouth.addOrReplaceChild("right_fang", CubeListBuilder.create()
        .texOffs(54, 0).addBox(-0.7F, -0.4F, -0.7F, 1.4F, 6.0F, 1.4F),
        PartPose.offsetAndRotation(-2.1F, 1.3F, -3.2F, -0.45F, -0.12F, 0.18F));
    mouth.addOrReplaceChild("left_fang", CubeListBuilder.create()
        .texOffs(54, 0).addBox(-0.7F, -0.4F, -0.7F, 1.4F, 6.0F, 1.4F),
        PartPose.offsetAndRotation(2.1F, 1.3F, -3.2F, -0.45F, 0.12F, -0.18F));
    mouth.addOrReplaceChild("right_pedipalp", CubeListBuilder.create()
        .texOffs(46, 9).addBox(-1.0F, -0.9F, -1.0F, 2.0F, 7.0F, 2.0F)
        .texOffs(46, 18).addBox(-1.3F, 5.0F, -1.3F, 2.6F, 2.6F, 2.6F),
        PartPose.offsetAndRotation(-4.1F, 0.6F, -1.8F, -0.34F, -0.18F, 0.52F));
    mouth.addOrReplaceChild("left_pedipalp", CubeListBuilder.create()
        .texOffs(46, 9).addBox(-1.0F, -0.9F, -1.0F, 2.0F, 7.0F, 2.0F)
        .texOffs(46, 18).addBox(-1.3F, 5.0F, -1.3F, 2.6F, 2.6F, 2.6F),
        PartPose.offsetAndRotation(4.1F, 0.6F, -1.8F, -0.34F, 0.18F, -0.52F));

    // Right legs pivot at x -5 and left legs at x 5, each pair sharing its z offset. With four
    // names this creates eight legs.
    for (int i = 0; i < LEG_NAMES.length; i++) {
      addLeg(root, "right_" + LEG_NAMES[i], -5.0F, LEG_Z_OFFSETS[i], true);
      addLeg(root, "left_" + LEG_NAMES[i], 5.0F, LEG_Z_OFFSETS[i], false);
    }
    // The texture is 64 by 32.
    return LayerDefinition.create(mesh, 64, 32);
  }

  /**
   * The box runs from y = -length up to 0, so each spine grows upward from its pivot and rotates
   * about its base.
   */
  private static void addSpine(
      PartDefinition parent,
      String name,
      float x,
      float y,
      float z,
      float xRot,
      float yRot,
      float zRot,
      float length) {
    parent.addOrReplaceChild(name, CubeListBuilder.create()
        .texOffs(48, 21).addBox(-0.55F, -length, -0.55F, 1.1F, length, 1.1F),
        PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot));
  }

  /**
   * A right leg's box extends toward -x from its pivot and a left leg's toward +x. A knob sits at
   * the tip of each segment. The lower segment pivots at ±11.6, just inside the 12-long upper
   * segment, so it hinges near that segment's end.
   */
  private static void addLeg(PartDefinition root, String name, float x, float z, boolean right) {
    PartDefinition upperLeg = root.addOrReplaceChild(name + "_leg", CubeListBuilder.create()
        .texOffs(0, 0).addBox(right ? -12.0F : 0.0F, -1.0F, -1.0F, 12.0F, 2.0F, 2.0F)
        .texOffs(36, 4).addBox(right ? -13.8F : 11.0F, -1.4F, -1.4F, 2.8F, 2.8F, 2.8F),
        PartPose.offset(x, 17.0F, z));
    upperLeg.addOrReplaceChild(name + "_lower_leg", CubeListBuilder.create()
        .texOffs(0, 4).addBox(right ? -12.5F : 0.0F, -0.75F, -0.75F, 12.5F, 1.5F, 1.5F)
        .texOffs(30, 4).addBox(right ? -14.2F : 11.2F, -1.1F, -1.1F, 3.0F, 2.0F, 2.2F),
        PartPose.offset(right ? -11.6F : 11.6F, 0.0F, 0.0F));
  }

  /**
   * super.setupAnim runs first, so every value assigned below is the one that stands for this
   * frame.
   */
  @Override
  public void setupAnim(CursedSpiderRenderState state) {
    super.setupAnim(state);
    float age = state.ageInTicks;
    float walk = state.walkAnimationPos * 0.72F;
    // Capping the speed at 1 keeps very fast movement from exaggerating leg swing beyond its
    // designed range.
    float speed = Math.min(state.walkAnimationSpeed, 1.0F);
    float breathe = Mth.sin(age * 0.17F);
    // Two quick sines are summed into a small jitter, peaking at 0.018 + 0.01 = 0.028 rad.
    float twitch = Mth.sin(age * 1.63F) * 0.018F + Mth.sin(age * 3.1F) * 0.01F;
    this.thorax.xRot = -0.06F + breathe * 0.018F;
    this.thorax.zRot = twitch * 0.45F;
    this.abdomen.xRot = 0.08F - breathe * 0.035F;
    this.abdomen.yRot = Mth.sin(age * 0.09F) * 0.018F;
    this.abdomen.zRot = -twitch * 0.32F;
    this.abdomenSpines.xRot = breathe * 0.035F;
    this.abdomenSpines.zRot = twitch * 0.55F;
    this.mouth.xRot = 0.08F + Mth.sin(age * 0.41F) * 0.025F;
    this.rightFang.xRot = -0.45F + Mth.sin(age * 0.36F) * 0.045F;
    // The left fang is 0.4 rad out of phase with the right one, and the pedipalps below are a full
    // π apart, so the pairs do not move in lockstep.
    this.leftFang.xRot = -0.45F + Mth.sin(age * 0.36F + 0.4F) * 0.045F;
    this.rightPedipalp.xRot = -0.34F + Mth.sin(age * 0.48F) * 0.08F + speed * 0.05F;
    this.leftPedipalp.xRot = -0.34F + Mth.sin(age * 0.48F + (float) Math.PI) * 0.08F + speed * 0.05F;

    for (int i = 0; i < LEG_NAMES.length; i++) {
      // At zero speed both gait and lift are 0, so the legs rest at their base yaws and only the
      // restless jitter remains.
      float gait = Mth.sin(walk + LEG_PHASES[i]) * speed;
      float lift = Mth.cos(walk + LEG_PHASES[i]) * speed;
      poseLeg(0, i, gait, lift, age);
      // The left side gets negated gait and lift, which puts each left leg half a cycle from its
      // right twin. Adding 0.7 to its age desynchronises its jitter.
      poseLeg(1, i, -gait, -lift, age + 0.7F);
    }
  }

  /**
   * Example for the front legs at speed 1 with walk + phase = π/2, so gait = 1 and lift = 0. The
   * right leg's base yaw is 0.74 × -1 = -0.74, giving yRot = -0.74 + 0.24 = -0.50. The left leg
   * receives gait -1, giving 0.74 - 0.24 = 0.50, an exact mirror.
   */
  private void poseLeg(int side, int index, float gait, float lift, float age) {
    boolean right = side == 0;
    float sideSign = right ? -1.0F : 1.0F;
    ModelPart upper = this.upperLegs[side][index];
    ModelPart lower = this.lowerLegs[side][index];
    float baseYaw = LEG_BASE_YAWS[index] * sideSign;
    // Each leg index gets its own frequency (0.19 + 0.03 × index) and phase offset, so legs drift
    // independently by up to 0.02 rad.
    float restless = Mth.sin(age * (0.19F + index * 0.03F) + index) * 0.02F;
    upper.yRot = baseYaw + gait * 0.24F;
    // The abs() lifts the leg whichever way lift swings. For the right side this gives zRot
    // between 0.18 and 0.30 before the jitter is added.
    upper.zRot = sideSign * (-0.18F - Mth.abs(lift) * 0.12F) + restless;
    upper.xRot = lift * 0.08F;
    lower.yRot = gait * 0.1F;
    // Only positive lift bends the knee further, so the lower segment's zRot stays between 0.72
    // and 0.90 in magnitude.
    lower.zRot = sideSign * (0.72F + Math.max(0.0F, lift) * 0.18F);
    lower.xRot = -lift * 0.12F + restless * 0.6F;
  }
}
