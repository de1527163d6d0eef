// Stands for RxLife's com.rxjava.rxlife.RxLife (liujingxing/rxlife, rxlife-rxjava3 2.x): toMain(owner) makes an
// Observable deliver on the main thread and stop when the owner reaches ON_DESTROY.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public final class RxLife {

    private RxLife() {
    }

    public static <T> RxConverter<T> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream.observeOn(AndroidSchedulers.mainThread()), owner);
    }
}
