/*
 * Base for the app's full-screen dialogs. onCreateView inflates the subclass's getLayoutId layout
 * into mParent, then runs initView before initData, so both can look views up with getViewById.
 * Showing goes through show or showSelf, which record the tag and notify DialogFragmentManager.
 * onResume adds that tag to the static showingTags set, and onDismiss removes it and clears isAdd.
 * Key-down events on the dialog are passed to keyBack, which subclasses override to consume keys.
 */
package com.qy.kktv.home.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qy.kktv.home.utils.DialogFragmentManager;
import com.qy.kktv.home.utils.ViewInflater;
import com.qy.kktv.home.utils.BackListener;
import com.qy.kktv.home.utils.DismissListener;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseDialogFragment extends DialogFragment {

    private String tag;
    private long startTime;
    /**
     * Set when the dialog is added and cleared in onDismiss; while it is true, showSelf does
     * nothing, so repeated showSelf calls before a dismiss add the fragment once.
     */
    private boolean isAdd = false ;
    protected DismissListener onDialogDismissListener;
    protected BackListener onDialogBackListener;
    protected Context mContext;
    protected View mParent = null;
    /**
     * Tags of resumed, not yet dismissed dialogs, shared by every subclass through this static
     * set; a dialog shown with an empty or null tag never enters it.
     */
    public static Set<String> showingTags = new HashSet<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        translateAnimation();
        mParent = ViewInflater.inflateView(mContext, getLayoutId(), container);
        // If inflation yields no view, the dialog removes itself before initView or initData run,
        // so subclasses never see a null mParent there.
        if (mParent == null) {
            dismissAllowingStateLoss();
            return null;
        }
        initView();
        initData();
        return mParent;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public final <E extends View> E getView(View parent, @IdRes int id) {

        return parent.findViewById(id);
    }

    public void translateAnimation() {

    }

    protected abstract void initView();

    protected abstract void initData();

    public abstract int getLayoutId();

    /**
     * Precondition: mParent must already be inflated, which holds inside initView and initData.
     */
    public final <E extends View> E getViewById(@IdRes int id) {
        return mParent.findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(tag)) {
            showingTags.add(tag);
        }
        // On API 29 and above, the dialog's view is switched to immersive full-screen each time it
        // resumes, hiding the status and navigation bars.
        if (Build.VERSION.SDK_INT >= 29 && getView() != null){
            getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only key-down events reach keyBack, and key-up returns false so default handling
                // still sees it; when keyBack returns true the event is consumed, so Back then
                // does not close the dialog.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                    if (mParent != null) {
                        mParent.findFocus();
                    }

                    return keyBack(keyCode);
                }
                return false;
            }
        });
    }

    public boolean keyBack(int keycode) {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setOnDialogDismissListener(DismissListener onDialogDismissListener) {
        this.onDialogDismissListener = onDialogDismissListener;
    }

    public void setOnDialogBackListener(BackListener onDialogBackListener) {
        this.onDialogBackListener = onDialogBackListener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        long showTime = System.currentTimeMillis() - startTime;
        // Pairs with the add in onResume; since the set holds tags, two dialogs shown under the
        // same tag share one entry and the first dismiss clears it.
        if (!TextUtils.isEmpty(tag) && showingTags.contains(tag)) {
            showingTags.remove(tag);
        }
        isAdd = false;
        if (onDialogDismissListener != null) {
            onDialogDismissListener.onDismiss();
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
        this.tag = tag;
        // Marks the dialog as added so a later showSelf on this instance skips adding it again.
        isAdd = true;
        DialogFragmentManager.getInstance().show();
    }

    /**
     * This overload records neither tag nor isAdd, so showingTags and the showSelf guard do not see
     * the dialog.
     */
    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        DialogFragmentManager.getInstance().show();
        return super.show(transaction, tag);
    }

    public void showSelf(FragmentManager fragmentManager , String tag){
        this.tag = tag;
        // With no usable manager nothing is shown, and DialogFragmentManager's count is reset
        // instead of being incremented.
        if(fragmentManager == null||fragmentManager.isDestroyed()){
            DialogFragmentManager.getInstance().resetCount();
            return;
        }
        if (!isAdd){
            DialogFragmentManager.getInstance().show();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(this,tag);
            // commitAllowingStateLoss lets the add go through after the host has saved its state,
            // where a plain commit would throw.
            fragmentTransaction.commitAllowingStateLoss();
            isAdd = true;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
