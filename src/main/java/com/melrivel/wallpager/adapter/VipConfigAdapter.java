/*
 * Binds VIP plan entries into a selectable price list using the item_price_vip_pay layout. Each
 * row shows the plan name, price, an optional discount caption and an optional struck-through
 * original price. The row at selectedPosition, inherited from the base class and preset to 0 so
 * the first plan starts selected, is drawn in its selected state.
 */
package com.melrivel.wallpager.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.bz.ziti.diy.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrivel.wallpager.loginAndVip.model.VipGoodsModel;

public class VipConfigAdapter extends BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder> {

    public VipConfigAdapter() {
        super(R.layout.item_price_vip_pay);
        selectedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, VipGoodsModel item) {
        // The discount caption is hidden when its text is null or empty.
        helper.setVisible(R.id.tvDiscountDesc,!TextUtils.isEmpty(item.getPaperWork()));
        helper.setText(R.id.tvDiscountDesc,item.getPaperWork());
        helper.setText(R.id.tvVipName, item.getAccName());
        helper.setText(R.id.tvVipPrice, item.getProductPrice());
        if (!TextUtils.isEmpty(item.getProductOriginalPrice())){
            // "68" becomes "¥68", and the strike-through flag marks it as the pre-discount price.
            helper.setText(R.id.tvOriginalPrice,"¥"+item.getProductOriginalPrice());
            ((TextView)helper.getView(R.id.tvOriginalPrice)).setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }else {
            // Cleared so a reused row does not keep an earlier plan's original price.
            helper.setText(R.id.tvOriginalPrice,"");
        }

        boolean isSelected = false;
        // Selection is matched by list index, and that state is applied to the row layout and its
        // name, unit and price views.
        if (selectedPosition == getItemPosition(item)) {
            isSelected = true;
        }
        helper.getView(R.id.vipLayout).setSelected(isSelected);
        helper.getView(R.id.tvVipName).setSelected(isSelected);
        helper.getView(R.id.tvVipPriceUnit).setSelected(isSelected);
        helper.getView(R.id.tvVipPrice).setSelected(isSelected);
    }
}
