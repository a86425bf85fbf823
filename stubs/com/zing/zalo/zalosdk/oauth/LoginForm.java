package com.zing.zalo.zalosdk.oauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Date;

/**
 * Stand-in for the Zalo SDK's login view (not served): one button a channel; a tap signs in
 * through ZaloSDK and answers the listener. Before a guest sign-in it asks whether to show the
 * protect-guest notice, with its count of guest sign-ins.
 */
public class LoginForm extends LinearLayout {
	public interface ShowProtectGuestAccountListener {
		boolean onShowProtectGuestAccount(int guestlogin_count, int showprotect_count, Date expirationTime);
	}

	private OAuthCompleteListener listener;
	private ShowProtectGuestAccountListener protectListener;

	public LoginForm(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (final LoginChannel channel : LoginChannel.values()) {
			Button button = new Button(context);
			button.setText(channel.name());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					login(channel);
				}
			});
			addView(button);
		}
	}

	/**
	 * Empty, so the choice is ignored; the Zalo SDK's form uses it to pick how a Zalo sign-in is
	 * made.
	 */
	public void setZaloLoginVia(LoginVia via) {
	}

	public void setOAuthCompleteListener(OAuthCompleteListener listener) {
		this.listener = listener;
	}

	public void setOnShowProtectGuestAccountListener(ShowProtectGuestAccountListener listener) {
		protectListener = listener;
	}

	private void login(LoginChannel channel) {
		if (channel == LoginChannel.GUEST) {
			SharedPreferences prefs = getContext().getSharedPreferences("zalo_login_form", 0);
			int guests = prefs.getInt("guests", 0);
			int shown = prefs.getInt("shown", 0);
			if (protectListener != null && protectListener.onShowProtectGuestAccount(guests, shown, null)) {
				Toast.makeText(getContext(), "Hãy liên kết tài khoản khách để bảo vệ tài khoản.",
						Toast.LENGTH_LONG).show();
				shown++;
			}
			prefs.edit().putInt("guests", guests + 1).putInt("shown", shown).apply();
		}
		ZaloSDK.Instance.signIn(getContext(), channel, listener);
	}
}
