package com.qy.kktv;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.qy.kktv.view.ToastView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base activity: sets the layout, then lets the screen find its views, then bind its player.
 */
public abstract class x2Activity extends FragmentActivity {
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    protected ToastView mToastView;

    protected abstract int getLayoutId();

    protected abstract void initView();

    public void bindPlayer() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToastView = new ToastView(this);
        setContentView(getLayoutId());
        initView();
        bindPlayer();
    }

    protected void addSubscribe(Disposable disposable) {
        mDisposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        mDisposables.clear();
        super.onDestroy();
    }
}
