/*
 * Asks a user who is not VIP to buy VIP, watch an ad, or close, in a dialog that neither an
 * outside touch nor the back key cancels. showIfNeeded checks VIP status first: a VIP user gets
 * onVipActive right away and no dialog, while anyone else triggers an analytics event and sees the
 * dialog. Each button reports its own event before acting, and all three then dismiss the dialog.
 * The buy button opens the VIP center for logged-in users or the login screen otherwise, and the
 * ad button calls onAdWatched and stamps AdActivity.lastSplashTime.
 */
package com.melrivel.wallpager.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bz.ziti.diy.R;
import com.melrivel.wallpager.ad.AdActivity;
import com.melrivel.wallpager.user.UserManager;
import com.melrivel.wallpager.util.TalkingDataReporter;

public class VipToastDialog extends Dialog {

    public VipToastListener listener;
    private ImageView buyButton;
    private ImageView showAdButton;
    private ImageView closeButton;
    /**
     * Chosen at construction and final, so whether the ad button shows is fixed for the life of
     * the dialog.
     */
    private final boolean hideAd;

    public VipToastDialog(Context context, VipToastListener listener, boolean hideAd) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.hideAd = hideAd;
    }

    private void setListeners() {
        // The click handler is attached even when hideAd has hidden the button, but a GONE view
        // cannot be tapped.
        showAdButton.setOnClickListener(this::onAdClick);

        buyButton.setOnClickListener(this::onBuyClick);

        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void findViews() {
        buyButton = findViewById(R.id.buy);
        showAdButton = findViewById(R.id.showAd);
        closeButton = findViewById(R.id.close);
        // hideAd true removes the ad button from the layout, leaving buy and close.
        if (hideAd) {
            showAdButton.setVisibility(View.GONE);
        } else {
            showAdButton.setVisibility(View.VISIBLE);
        }
    }

    private void onAdClick(View view) {
        TalkingDataReporter.trackEvent("vip_toast_advertise");
        if (listener != null) {
            // The listener is told before lastSplashTime is set and the dialog dismisses, and a
            // null listener is skipped.
            listener.onAdWatched();
        }
        // Records the click time in milliseconds in a static field shared with AdActivity.
        AdActivity.lastSplashTime = System.currentTimeMillis();
        dismiss();
    }

    private void onBuyClick(View view) {
        TalkingDataReporter.trackEvent("vip_toast_open");
        // Login state picks the screen: logged-in users get VipCenterActivity, others get
        // LoginIndexActivity started with true.
        if (UserManager.getInstance().isLogin()) {
            getContext().startActivity(new Intent(getContext(), VipCenterActivity.class));
        } else {
            LoginIndexActivity.start(getContext(), true);
        }
        dismiss();
    }

    private void onCloseClick(View view) {
        // Closing only logs the event and dismisses; no listener method is called.
        TalkingDataReporter.trackEvent("vip_toast_closure");
        dismiss();
    }

    /*for simple using*/
    public static void showIfNeeded(Context context, VipToastListener listener, boolean hideAd) {

        // On this path listener is used with no null check, so a caller must pass a non-null
        // listener whenever the user may already be VIP.
        if (UserManager.getInstance().isVip()) {
            listener.onVipActive();
        } else {
            TalkingDataReporter.trackEvent("vip_toast");
            new VipToastDialog(context, listener, hideAd).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_vip);
        setCanceledOnTouchOutside(false);
        // Only the three buttons can dismiss the dialog, so each dismissal goes through one of the
        // tracked click handlers.
        setCancelable(false);
        findViews();
        setListeners();
    }
}
