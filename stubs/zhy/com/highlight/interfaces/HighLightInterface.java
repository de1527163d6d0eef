// Stands for HighLight's zhy.com.highlight.interfaces.HighLightInterface (hongyangAndroid/isanwenyu HighLight 1.8):
// the callbacks of a highlight guide.
package zhy.com.highlight.interfaces;

/**
 * This stub lacks the library's show, remove and next callbacks.
 */
public interface HighLightInterface {

    /** The mask was clicked. */
    interface OnClickCallback {
        void onClick();
    }

    /** The anchor has been laid out, so the views to highlight have their places. */
    interface OnLayoutCallback {
        void onLayouted();
    }
}
