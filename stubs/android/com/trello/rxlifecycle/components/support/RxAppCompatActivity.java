// Stand-in for rxlifecycle-components' RxAppCompatActivity, whose published build extends the old
// support library; this one extends androidx's AppCompatActivity and reports its lifecycle the same way.
package com.trello.rxlifecycle.components.support;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;
import rx.Observable;
import rx.subjects.BehaviorSubject;

public abstract class RxAppCompatActivity extends AppCompatActivity implements LifecycleProvider<ActivityEvent> {
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    @Override public final Observable<ActivityEvent> lifecycle() { return lifecycleSubject.asObservable(); }

    @Override public final <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
    }

    @Override protected void onStart() { super.onStart(); lifecycleSubject.onNext(ActivityEvent.START); }

    @Override protected void onResume() { super.onResume(); lifecycleSubject.onNext(ActivityEvent.RESUME); }

    @Override protected void onPause() { lifecycleSubject.onNext(ActivityEvent.PAUSE); super.onPause(); }

    @Override protected void onStop() { lifecycleSubject.onNext(ActivityEvent.STOP); super.onStop(); }

    @Override protected void onDestroy() { lifecycleSubject.onNext(ActivityEvent.DESTROY); super.onDestroy(); }
}
