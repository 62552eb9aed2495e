/*
 * Per-frame values that the dragon renderer copies from the entity and then reads back, in
 * setupAnim and in submit. action defaults to NONE, so an unfilled state animates as idle.
 */
package com.telrenor.ghostworks.client;

import com.telrenor.ghostworks.entity.CrimsonDragonAction;

import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;

public class CrimsonDragonRenderState extends EnderDragonRenderState {
    public CrimsonDragonAction action = CrimsonDragonAction.NONE;
    public float actionFrame;
    public float walk;
    public float stride;
    public boolean enraged;
    public float bodyYaw;
    public float aimYaw;
    public float aimPitch;
    public float turn;
    public float grounded;
    public float breathFrame;
    public float poseAge;
    public float rageFrame;
}
