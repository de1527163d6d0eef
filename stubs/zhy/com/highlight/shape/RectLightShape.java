// Stands for HighLight's zhy.com.highlight.shape.RectLightShape (hongyangAndroid/isanwenyu HighLight 1.8): a
// rounded-rectangle hole in the mask around the highlighted view.
package zhy.com.highlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public class RectLightShape implements HighLight.LightShape {

    private static final float PADDING = 8f;
    private static final float RADIUS = 12f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RectLightShape() {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void shape(Canvas canvas, RectF rectF) {
        RectF hole = new RectF(rectF.left - PADDING, rectF.top - PADDING, rectF.right + PADDING, rectF.bottom + PADDING);
        canvas.drawRoundRect(hole, RADIUS, RADIUS, paint);
    }
}
