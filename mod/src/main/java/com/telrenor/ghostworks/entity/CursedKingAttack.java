/*
 * Attacks of the cursed king, each with contact and duration counts; contact is below duration
 * except NONE's zeros.
 */
package com.telrenor.ghostworks.entity;

public enum CursedKingAttack {
	NONE(0, 0),
	SWEEP(16, 34),
	BRANCH_VOLLEY(20, 38),
	VINE_CALL(26, 48),
	ROOT_SLAM(24, 46),
	ROAR(22, 44);
	public final int contact, duration;
	CursedKingAttack(int contact, int duration) {
		this.contact = contact;
		this.duration = duration;
	}
}
