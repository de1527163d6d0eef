/*
 * Shows each coupon as a single image, loaded with Glide from the coupon's getRetUrl into the
 * ivCoupon view of item_vip_coupon.
 */
package com.melrivel.wallpager.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bz.ziti.diy.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrivel.wallpager.loginAndVip.model.CouponModel;

public class VipCouponAdapter extends BaseQuickAdapter<CouponModel, BaseViewHolder> {
    public VipCouponAdapter() {
        super(R.layout.item_vip_coupon);
    }

    @Override
    protected void convert(BaseViewHolder helper, CouponModel item) {
        // Loading into the same ImageView replaces any earlier Glide request on a reused row.
        Glide.with(getContext())
                .load(item.getRetUrl())
                .into((ImageView) helper.getView(R.id.ivCoupon));
    }
}
