// Stands for HighLight's zhy.com.highlight.HighLight (hongyangAndroid/isanwenyu HighLight 1.8): a guide overlay
// that dims the activity's content, leaves a hole around each highlighted view, shows a tip layout beside it (placed
// by the position callback) and reports clicks on the mask.
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.interfaces.HighLightInterface;

public class HighLight {

    /** Where the tip goes, as margins in the mask; a right or bottom margin anchors the tip to that side. */
    public static class MarginInfo {
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    /** Cuts the hole for a highlighted view out of the mask. */
    public interface LightShape {
        void shape(Canvas canvas, RectF rectF);
    }

    /**
     * The mask colour is fixed here; the library lets callers change it with maskColor.
     */
    private static final int MASK_COLOR = 0xCC000000;

    private static final class Item {
        View view;
        int decorLayoutId;
        OnPosCallback onPosCallback;
        LightShape lightShape;
        RectF rect;
    }

    private final Context context;
    /**
     * This is always the activity's content view here; the library can point it elsewhere with
     * anchor(View).
     */
    private final ViewGroup anchor;
    private final List<Item> items = new ArrayList<>();
    private boolean autoRemove = true;
    private HighLightInterface.OnClickCallback clickCallback;
    private FrameLayout mask;

    public HighLight(Context context) {
        this.context = context;
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        anchor = ((Activity) c).findViewById(android.R.id.content);
    }

    /** Whether a click on the mask removes it (default true). */
    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    /** The callback runs once, after the next layout of the activity's content. */
    public HighLight setOnLayoutCallback(HighLightInterface.OnLayoutCallback callback) {
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onLayouted();
            }
        });
        return this;
    }

    public HighLight setClickCallback(HighLightInterface.OnClickCallback callback) {
        clickCallback = callback;
        return this;
    }

    public HighLight addHighLight(View view, int decorLayoutId, OnPosCallback onPosCallback, LightShape lightShape) {
        Item item = new Item();
        item.view = view;
        item.decorLayoutId = decorLayoutId;
        item.onPosCallback = onPosCallback;
        item.lightShape = lightShape;
        items.add(item);
        return this;
    }

    /** Adds the mask over the content (or redraws it with the current highlights if it is already shown). */
    public HighLight show() {
        if (mask == null) {
            mask = new FrameLayout(context) {
                @Override
                protected void onDraw(Canvas canvas) {
                    int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
                    canvas.drawColor(MASK_COLOR);
                    for (Item item : items) {
                        item.lightShape.shape(canvas, item.rect);
                    }
                    canvas.restoreToCount(layer);
                }
            };
            mask.setWillNotDraw(false);
            mask.setOnClickListener(v -> {
                if (clickCallback != null) {
                    clickCallback.onClick();
                }
                if (autoRemove) {
                    remove();
                }
            });
        }
        mask.removeAllViews();
        int[] origin = new int[2];
        int[] location = new int[2];
        anchor.getLocationInWindow(origin);
        for (Item item : items) {
            item.view.getLocationInWindow(location);
            float left = location[0] - origin[0];
            float top = location[1] - origin[1];
            item.rect = new RectF(left, top, left + item.view.getWidth(), top + item.view.getHeight());
            MarginInfo margins = new MarginInfo();
            item.onPosCallback.getPos(anchor.getWidth() - item.rect.right, anchor.getHeight() - item.rect.bottom,
                    item.rect, margins);
            View tip = LayoutInflater.from(context).inflate(item.decorLayoutId, mask, false);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tip.getLayoutParams();
            params.leftMargin = (int) margins.leftMargin;
            params.topMargin = (int) margins.topMargin;
            params.rightMargin = (int) margins.rightMargin;
            params.bottomMargin = (int) margins.bottomMargin;
            params.gravity = (margins.rightMargin != 0 ? Gravity.RIGHT : Gravity.LEFT)
                    | (margins.bottomMargin != 0 ? Gravity.BOTTOM : Gravity.TOP);
            mask.addView(tip, params);
        }
        if (mask.getParent() == null) {
            anchor.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mask.invalidate();
        return this;
    }

    public HighLight remove() {
        if (mask != null && mask.getParent() != null) {
            ((ViewGroup) mask.getParent()).removeView(mask);
        }
        return this;
    }
}
