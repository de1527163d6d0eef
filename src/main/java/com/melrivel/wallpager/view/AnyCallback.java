/*
 * One no-argument callback that callers implement to be told of onBack.
 */
package com.melrivel.wallpager.view;

public interface AnyCallback {
    void onBack();
}
