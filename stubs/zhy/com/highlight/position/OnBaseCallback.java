// Stands for HighLight's zhy.com.highlight.position.OnBaseCallback (hongyangAndroid/isanwenyu HighLight 1.8): a
// position callback with an offset for subclasses, which place the tip in getPosition.
package zhy.com.highlight.position;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public abstract class OnBaseCallback implements HighLight.OnPosCallback {

    protected float offset;

    public OnBaseCallback(float offset) {
        this.offset = offset;
    }

    @Override
    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
        getPosition(rightMargin, bottomMargin, rectF, marginInfo);
    }

    /**
     * @param rightMargin  distance from the highlighted view's right edge to the mask's right edge
     * @param bottomMargin distance from the highlighted view's bottom edge to the mask's bottom edge
     * @param rectF        the highlighted view's bounds in the mask
     * @param marginInfo   filled in: the tip's margins in the mask
     */
    public abstract void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo);
}
