// Stands for RxLife's com.rxjava.rxlife.RxConverter (liujingxing/rxlife, rxlife-rxjava3 2.x): what RxLife.toMain
// gives to Observable.to(...).
package com.rxjava.rxlife;

import io.reactivex.rxjava3.core.ObservableConverter;

public interface RxConverter<T> extends ObservableConverter<T, ObservableLife<T>> {
}
