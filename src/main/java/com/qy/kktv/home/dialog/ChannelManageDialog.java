/*
 * Lists the channel categories from CustomDataManager and lets the user toggle each between shown
 * and deleted by clicking it. Each toggle rewrites the '#'-separated list of deleted category
 * codes in LocalDataPref, flips the item's delete flag, asks CustomDataManager to refresh its
 * shown categories and recolours the clicked row. Moving focus onto a row updates the adapter's
 * selected position.
 */
package com.qy.kktv.home.dialog;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.qy.kktv.R;
import com.qy.kktv.home.LocalDataPref;
import com.qy.kktv.home.adapter.ManageTypeAdapter;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.presenter.LivePresenter;
import com.qy.kktv.home.utils.CustomDataManager;
import com.qy.kktv.home.view.OnItemViewFocusedListener;

import java.util.ArrayList;
import java.util.List;

public class ChannelManageDialog extends BaseDialogFragment {

    public static final String TAG = "xxx";

    private VerticalGridView recyclerView;
    private ManageTypeAdapter manageTypeAdapter;

    public static ChannelManageDialog newInstance() {
        ChannelManageDialog dialog = new ChannelManageDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogTheme);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_channel_manage;
    }

    @Override
    public void initView() {
        recyclerView = getViewById(R.id.recycler);
        manageTypeAdapter = new ManageTypeAdapter(mContext);
        recyclerView.setAdapter(manageTypeAdapter);
        manageTypeAdapter.setOnItemClickListener(new ManageTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int position) {
                // dataTypeList is the list handed to the adapter in initData, so the clicked
                // position indexes the same items the grid shows.
                DataType dataType = dataTypeList.get(position);
                if (dataType == null) {
                    return;
                }

                // The category LivePresenter is currently playing cannot be toggled; a toast says
                // so and nothing is changed.
                if (!TextUtils.isEmpty(dataType.getType()) && LivePresenter.getCurrentCategory() != null && dataType.getType().equals(LivePresenter.getCurrentCategory().getType())) {
                    ToastUtils.show("不能删除正在播放的频道组");
                    return;
                }

                boolean isDelete = dataType.isDelete();
                String selectType = dataType.getCateCode();
                String deleteTypeList = LocalDataPref.getInstance().getDeleteType();
                //未删除的频道组加入删除列表，已删除的从列表中移除
                if (!isDelete) {
                    if (TextUtils.isEmpty(deleteTypeList)) {
                        LocalDataPref.getInstance().setDeleteType(selectType);
                    } else {
                        // Codes are appended with '#' as separator, e.g. a stored 'a' plus code
                        // 'b' becomes 'a#b'.
                        deleteTypeList = deleteTypeList + "#" + selectType;
                        LocalDataPref.getInstance().setDeleteType(deleteTypeList);
                    }
                }else {
                    // Restoring rebuilds the list without every entry equal to the selected code,
                    // each kept entry followed by '#': removing 'b' from 'a#b#c' stores 'a#c#'.
                    StringBuilder resultList = new StringBuilder();
                    String[] strings = deleteTypeList.split("#");
                    for (int i = 0; i < strings.length; i++) {
                        String text = strings[i];
                        if (!selectType.equals(text)){
                            resultList.append(text);
                            resultList.append("#");
                        }
                    }
                    LocalDataPref.getInstance().setDeleteType(resultList.toString());
                }

                // The in-memory flag is flipped only after the stored list is written, then
                // CustomDataManager refreshes and the row is recoloured with the new flag.
                dataType.setDelete(!isDelete);
                CustomDataManager.getInstance().refreshShowTypeList();
                ManageTypeAdapter.CategoryHolder categoryHolder = (ManageTypeAdapter.CategoryHolder) viewHolder;
                manageTypeAdapter.updateNameColor(categoryHolder ,true,position , dataType.isDelete());
            }
        });
        manageTypeAdapter.setOnItemViewFocusedListener(new OnItemViewFocusedListener() {
            @Override
            public void onItemFocusChanged(View v, RecyclerView.ViewHolder holder, int position, boolean focus) {
                // Only gaining focus moves the selection, so losing focus leaves the last focused
                // row selected.
                if(focus){
                    manageTypeAdapter.setSelectedPosition(position);
                }
            }
        });


    }

    /**
     * Replaced in initData by CustomDataManager's list; the base class runs initData right after
     * initView, before any click can arrive.
     */
    private List<DataType> dataTypeList =new ArrayList<>();
    @Override
    protected void initData() {
        dataTypeList = CustomDataManager.getInstance().getTypeList();
        manageTypeAdapter.setData(dataTypeList);
    }
}
