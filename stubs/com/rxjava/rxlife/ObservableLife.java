// Stands for RxLife's com.rxjava.rxlife.ObservableLife (liujingxing/rxlife, rxlife-rxjava3 2.x): the subscribe
// calls of an Observable tied to a LifecycleOwner; the subscription is disposed when the owner is destroyed.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public class ObservableLife<T> {

    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    /** An error with no handler goes to RxJavaPlugins.onError, as RxJava's own subscribe(onNext) does. */
    public Disposable subscribe(Consumer<? super T> onNext) {
        return subscribe(onNext, e -> RxJavaPlugins.onError(new OnErrorNotImplementedException(e)));
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        LifeObserver<T> observer = new LifeObserver<>(owner, null, onNext, onError);
        upstream.subscribe(observer);
        return observer;
    }

    public void subscribe(Observer<? super T> observer) {
        upstream.subscribe(new LifeObserver<T>(owner, observer, null, null));
    }

    private static final class LifeObserver<T> implements Observer<T>, Disposable, LifecycleEventObserver {

        private final LifecycleOwner owner;
        /** Either the observer or the two consumers get the events. */
        private final Observer<? super T> downstream;
        private final Consumer<? super T> onNext;
        private final Consumer<? super Throwable> onError;
        private final AtomicReference<Disposable> upstream = new AtomicReference<>();

        LifeObserver(LifecycleOwner owner, Observer<? super T> downstream, Consumer<? super T> onNext,
                     Consumer<? super Throwable> onError) {
            this.owner = owner;
            this.downstream = downstream;
            this.onNext = onNext;
            this.onError = onError;
        }

        private static void onMain(Runnable action) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run();
            } else {
                new Handler(Looper.getMainLooper()).post(action);
            }
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            if (!DisposableHelper.setOnce(upstream, d)) {
                return;
            }
            if (downstream != null) {
                downstream.onSubscribe(this);
            }
            onMain(() -> {
                if (isDisposed()) {
                    return;
                }
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    dispose();
                } else {
                    owner.getLifecycle().addObserver(this);
                }
            });
        }

        @Override
        public void onNext(@NonNull T t) {
            if (isDisposed()) {
                return;
            }
            if (downstream != null) {
                downstream.onNext(t);
                return;
            }
            try {
                onNext.accept(t);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                upstream.get().dispose();
                onError(e);
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            if (upstream.getAndSet(DisposableHelper.DISPOSED) == DisposableHelper.DISPOSED) {
                RxJavaPlugins.onError(e);
                return;
            }
            removeObserver();
            if (downstream != null) {
                downstream.onError(e);
                return;
            }
            try {
                onError.accept(e);
            } catch (Throwable inner) {
                Exceptions.throwIfFatal(inner);
                RxJavaPlugins.onError(new CompositeException(e, inner));
            }
        }

        @Override
        public void onComplete() {
            if (upstream.getAndSet(DisposableHelper.DISPOSED) == DisposableHelper.DISPOSED) {
                return;
            }
            removeObserver();
            if (downstream != null) {
                downstream.onComplete();
            }
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                dispose();
            }
        }

        @Override
        public void dispose() {
            if (DisposableHelper.dispose(upstream)) {
                removeObserver();
            }
        }

        @Override
        public boolean isDisposed() {
            return upstream.get() == DisposableHelper.DISPOSED;
        }

        private void removeObserver() {
            onMain(() -> owner.getLifecycle().removeObserver(this));
        }
    }
}
