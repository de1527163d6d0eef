/*
 * Shows a promotional VIP dialog, sized to 80% of screen width, with a banner, a coupon list and a
 * countdown. Neither an outside touch nor the back key cancels it. The constructor only stores the
 * model, countdown length, listener and the model's coupon list. onCreate then inflates the
 * layout, sizes the window, binds views, fills the adapter, wires the buttons and starts the
 * timer, and each later step relies on views found earlier. The buy and close buttons both cancel
 * the timer, notify the listener and dismiss. When the countdown ends, the time views and the
 * coupon list are hidden.
 */
package com.melrivel.wallpager.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bz.ziti.diy.R;
import com.melrivel.wallpager.adapter.VipCouponAdapter;
import com.melrivel.wallpager.loginAndVip.model.CouponModel;
import com.melrivel.wallpager.loginAndVip.model.VipActivityModel;
import com.melrivel.wallpager.view.DownTimerTextView1;
import com.melrivel.wallpager.view.MaxLimitRecyclerView;

import java.util.List;

public class VipActivityDialog extends Dialog {

    public VipActivityListener listener;
    private long downTime;
    private List<CouponModel> coupons;
    private ImageView buyView;
    private TextView closeView;
    private DownTimerTextView1 countDownView;
    private View timeView;
    private TextView timeTitleView;
    private ImageView bannerView;
    private VipCouponAdapter couponAdapter;
    public MaxLimitRecyclerView couponRecyclerView;
    private VipActivityModel activityModel;

    /**
     * A null model is allowed: coupons stays null and the banner is not loaded, and findViews then
     * hides the time views.
     */
    public VipActivityDialog(Context context, VipActivityModel model, long downTime, VipActivityListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.downTime = downTime;
        this.activityModel = model;
        if (model != null) {
            this.coupons = model.getCouponList();
        }
    }

    /**
     * Runs only when the countdown ends. Unlike the empty-coupon branch in findViews, it also
     * hides the coupon list.
     */
    private void hideTimeViews() {
        timeView.setVisibility(View.GONE);
        timeTitleView.setVisibility(View.GONE);
        couponRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Must run after findViews, since it uses couponRecyclerView. It passes coupons straight to
     * the adapter, even when that list is null.
     */
    private void setupCoupons() {
        couponAdapter = new VipCouponAdapter();
        couponRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        couponRecyclerView.setAdapter(couponAdapter);
        couponAdapter.setList(coupons);
    }

    private void setListeners() {
        buyView.setOnClickListener(this::onBuyClick);
        closeView.setOnClickListener(this::onCloseClick);
    }

    /**
     * Binds every view used later, so onCreate calls it right after setContentView and before
     * setupCoupons, setListeners and startCountDown.
     */
    private void findViews() {
        buyView = findViewById(R.id.buy);
        closeView = findViewById(R.id.close);
        timeTitleView = findViewById(R.id.tvTimeTitle);
        countDownView = findViewById(R.id.downTimeView);
        timeView = findViewById(R.id.viewTime);
        bannerView = findViewById(R.id.ivVipBanner);
        couponRecyclerView = findViewById(R.id.rvCoupon);
        // An empty or null list hides only the time title and the time view. The coupon list stays
        // visible, and the countdown is still started in onCreate.
        if(coupons == null || coupons.isEmpty()) {
            timeTitleView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
        }
        // The banner loads only when both the model and its obj are non-null; otherwise the image
        // from the layout stays.
        if(activityModel!=null&&activityModel.getObj()!=null){
            Glide.with(getContext()).load(activityModel.getObj().getSaleBanner()).into(bannerView);
        }
    }


    private void onBuyClick(View view) {
        // The timer is stopped first so it does not keep running and later call
        // onCountDownFinished after the dialog closes.
        if (countDownView != null) countDownView.cancelDownTimer();
        if (listener != null) {
            // The listener is told before dismiss, and a null listener just skips the callback.
            listener.doBuy();
        }
        dismiss();
    }

    private void onCloseClick(View view) {
        // Same order as onBuyClick: stop the timer, notify onClose, then dismiss.
        if (countDownView != null) countDownView.cancelDownTimer();
        if (listener != null) {
            listener.onClose();
        }
        dismiss();
    }

    private void onCountDownFinished() {
        hideTimeViews();
    }

    // set dialog to 80% of screen width
    private void setWindowWidth() {
        Window w = getWindow();
        Display display = w.getWindowManager().getDefaultDisplay();
        // Only the width is changed; the height in the current layout params is left as it was.
        WindowManager.LayoutParams lp = w.getAttributes();

        Point size = new Point();
        display.getSize(size);
        // For a 1080 px wide display, 1080 * 0.8 = 864.0, which is cast to 864; any fraction is
        // dropped by truncation.
        lp.width = (int) (size.x * 0.8);

        w.setAttributes(lp);
    }

    /*for simple using*/
    public static void showDialog(Context context, VipActivityModel model, long downTime,
                             VipActivityListener listener) {
        // No reference is returned, and the dialog cannot be cancelled, so only its buy or close
        // button can dismiss it.
        new VipActivityDialog(context, model, downTime, listener).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip);
        setWindowWidth();
        // Together with setCancelable(false) below, this means only the two buttons close the
        // dialog, so one of the listener's callbacks runs before any dismissal.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        findViews();
        setupCoupons();
        setListeners();
        startCountDown();
    }

    private void startCountDown() {
        // The duration from the constructor is handed to the view unchanged.
        countDownView.setDownTime(downTime);
        // When the view reports the end of the countdown, onCountDownFinished hides the time and
        // coupon views.
        countDownView.setDownTimerListener(() -> onCountDownFinished());
        countDownView.startDownTimer();
    }

    /**
     * doBuy is called from the buy button and onClose from the close button, each just before the
     * dialog dismisses.
     */
    public interface VipActivityListener {
        void doBuy();

        void onClose();
    }
}
