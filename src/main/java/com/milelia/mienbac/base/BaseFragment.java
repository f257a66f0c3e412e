package com.milelia.mienbac.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import rx.Subscription;

/**
 * Keeps the RxBus subscription of subscribeEvents() while the fragment's view lives, since the
 * handlers update its views.
 */
public abstract class BaseFragment extends Fragment {
    private Subscription subscription = null;

    protected abstract Subscription subscribeEvents();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subscription = subscribeEvents();
    }

    @Override
    public void onDestroyView() {
        if (subscription != null)
            subscription.unsubscribe();
        super.onDestroyView();
    }
}
