/*
 * Common base for overlay fragments. It keeps the attaching Context in mContext and hides itself
 * with a transaction instead of removing itself.
 */
package com.qy.kktv;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the overlay fragments (channel menu, settings): they live in a container of the live
 * screen and are hidden, not removed, when closed.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;

    public interface FragmentFocusable {
        void requestFocus();

        void discardFocus();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public void hideSelf() {
        FragmentManager fm = getFragmentManager();
        // Skipped when the fragment is detached or already hidden, so repeated calls commit no
        // extra transactions.
        if (fm != null && isAdded() && !isHidden()) {
            fm.beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }

    protected void hideFragmentSelf() {
        hideSelf();
    }
}
