/*
 * GrossPromotion calls onCancel through LoginActivity.promotionListener after dismissing its
 * dialog.
 */
package com.android.m6.guestlogin.listener;

/** Told when the player closes the promotion page. */
public interface M6_PromotionListener {
	void onCancel();
}
