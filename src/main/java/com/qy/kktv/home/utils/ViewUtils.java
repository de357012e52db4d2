/*
 * Static view helpers for a TV home screen: focus scale animations, screen-half hit tests, and
 * screen capture. They also save and reload a screenshot at one fixed path under external storage
 * and place items in a leanback VerticalGridView. Other helpers show and hide the soft keyboard
 * and animate layout widths with a ValueAnimator kept in a view tag. getScreenBitmap reads the
 * very file saveToSD writes.
 */
package com.qy.kktv.home.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.leanback.widget.VerticalGridView;

import com.qy.kktv.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewUtils {

    /**
     * Focus zoom to 103% over 200 ms; scaleDown undoes it over 10 ms.
     */
    public static void scaleUp(View item) {
        ViewCompat.animate(item).setDuration(200).scaleX(1.03f).scaleY(1.03f).start();
    }

    /**
     * Stretches only vertically, to 106%, leaving the width as it is.
     */
    public static void scalePayUp(View item) {
        ViewCompat.animate(item).setDuration(200).scaleX(1.00f).scaleY(1.06f).start();
    }

    public static void scaleDown(View item) {
        ViewCompat.animate(item).setDuration(10).scaleX(1f).scaleY(1f).start();
    }

    /**
     * The view tag is true while the scale runs and false once it ends; at the end the background
     * becomes unfocusedBackgroundId. No duration is set, so the animator's default applies.
     * setListener replaces any listener left on this view's animator.
     */
    public static void scaleItem(View view, float scale, int unfocusedBackgroundId){

        try {
            if(view == null){
                return;
            }
            view.setTag(R.id.tag_view_animating, true);
            // The old listener goes first, so its end callback does not undo the new scale's state.
            view.animate().setListener(null).cancel();
            view.setVisibility(View.VISIBLE);
            view.animate().scaleX(scale).scaleY(scale).setListener(new
                     AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setTag(R.id.tag_view_animating, false);
                    view.setBackgroundResource(unfocusedBackgroundId);
                }
            });
        }catch (Exception e){
            e.getMessage();
        }


    }

    /**
     * Same as the overload above, without swapping the background at the end.
     */
    public static void scaleItem(View view, float scale){

        try {
            if(view == null){
                return;
            }
            view.setTag(R.id.tag_view_animating, true);
            // The old listener goes first, so its end callback does not undo the new scale's state.
            view.animate().setListener(null).cancel();
            view.setVisibility(View.VISIBLE);
          view.animate().scaleX(scale).scaleY(scale).setListener(new
                    AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setTag(R.id.tag_view_animating, false);
                }
            });
        }catch (Exception e){
            e.getMessage();
        }


    }

    /**
     * half is integer-divided, so for a 1921-pixel width it is 960; x exactly 960 counts as
     * neither left nor right, since both tests are strict.
     */
    public static boolean isInLeft(Context context, float x) {

        int width = getWidth(context);

        int half = width / 2;

        return x < half;
    }

    public static int getHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static boolean isInRight(Context context, float x) {

        int width = getWidth(context);

        int half = width / 2;

        return x >  half;
    }

    /**
     * Multiplies before dividing: 1920 * 2 / 3 gives 1280, and only x above that counts.
     */
    public static boolean isInRightThird(Context context, float x) {

        int width = getWidth(context);

        int twoThirds = width * 2/ 3;

        return x >  twoThirds;
    }

    /**
     * Copies the decor view's drawing cache and cuts off the top rect.top pixels (the visible
     * frame's top, the status bar), keeping the display width and the remaining height. The cache
     * is enabled before it is read and destroyed only after the crop.
     */
    public static Bitmap activityShot(Activity activity) {
        /*获取windows中最顶层的view*/
        View view = activity.getWindow().getDecorView();
        view.buildDrawingCache();

        /*获取状态栏高度*/
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int statusBarHeights = rect.top;
        Display display = activity.getWindowManager().getDefaultDisplay();

        /*获取屏幕宽和高*/
        int widths = display.getWidth();
        int heights = display.getHeight();

        /*允许当前窗口保存缓存信息*/
        view.setDrawingCacheEnabled(true);

        /*去掉状态栏*/
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0,
                statusBarHeights, widths, heights - statusBarHeights);

        /*销毁缓存信息*/
        view.destroyDrawingCache();

        return bmp;
    }

    /**
     * Predicts where the item at indexItem will sit inside the grid when it is actualHeight tall
     * and the others are itemHeight. It centres the item when the content can fill the grid and
     * the item reaches the centre, but moves it down so the items below end at the bottom instead
     * of leaving a gap. Otherwise it stacks from the top. Returns null before layout (height 0).
     * Example: height 1000, itemHeight 100, actualHeight 200, 10 items, index 8: centre 400,
     * fromEnd 100, 300 < 600, so top = 1000 - 100 - 200 = 700.
     */
    public static Rect getCategoryTargetItemPosition(VerticalGridView gridView, int itemHeight, int actualHeight, int indexItem) {

        int hostH = gridView.getHeight();
        int w = gridView.getWidth();
        if (hostH == 0) {
            return null;
        }
        Rect itemLocation;

        int offsetY = (hostH - actualHeight) / 2;
        itemLocation = new Rect(0, offsetY, w, actualHeight + offsetY);

        // The grid must already have a layout manager.
        int itemCount = gridView.getLayoutManager().getItemCount();

        //总的高度大于等于控件的高度
        if ((itemCount - 1) * itemHeight + actualHeight >= hostH) {
            // Items above the centre line are placed at their stacked position below.
            if (indexItem * itemHeight >= itemLocation.top) {
                //处在中间部分 判断下面是否有空白
                int fromEnd = (itemCount - (indexItem + 1)) * itemHeight;
                if (fromEnd + actualHeight < (hostH - itemLocation.top)) {
                    offsetY = hostH - fromEnd - actualHeight;
                    itemLocation = new Rect(0, offsetY, w, actualHeight + offsetY);
                }
                return itemLocation;
            }
        }

        //按位置从顶部排列
        offsetY = indexItem * itemHeight;
        itemLocation = new Rect(0, offsetY, w, actualHeight + offsetY);
        return itemLocation;
    }

    /**
     * Returns null when the fixed file is absent; BitmapFactory also returns null for a file it
     * cannot decode.
     */
    public static Bitmap getScreenBitmap() {

        String screenshotsPath = String.format("%s/%s/%s", Environment.getExternalStorageDirectory().toString(), "screenShots", "Screenshot.jpg");
        File file = new File(screenshotsPath);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(screenshotsPath);
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Uniform-height form of getCategoryTargetItemPosition; here fromEnd counts the item itself.
     * Example: height 1000, item 100, 12 items, index 10: centre 450, fromEnd 200 < 550, so top =
     * 800 and the last item ends at 1000.
     */
    public static Rect getTargetItemPosition(VerticalGridView gridView, int itemHeight, int indexItem) {

        int hostH = gridView.getHeight();
        int w = gridView.getWidth();
        if (hostH == 0) {
            return null;
        }
        Rect itemLocation;
        int offsetY = (hostH - itemHeight) / 2;
        itemLocation = new Rect(0, offsetY, w, itemHeight + offsetY);

        int itemCount = gridView.getLayoutManager().getItemCount();

        //总的高度大于等于控件的高度
        if (itemCount * itemHeight >= hostH) {
            if (indexItem * itemHeight >= itemLocation.top) {
                //处在中间部分  判断下面是否有空白
                int fromEnd = (itemCount - (indexItem)) * itemHeight;
                if (fromEnd < (hostH - itemLocation.top)) {
                    //有空白
                    offsetY = hostH - fromEnd;
                    itemLocation = new Rect(0, offsetY, w, itemHeight + offsetY);
                }
                return itemLocation;
            }
        }

        //按位置从顶部排列
        offsetY = indexItem * itemHeight;
        itemLocation = new Rect(0, offsetY, w, itemHeight + offsetY);
        return itemLocation;
    }


    /**
     * 隐藏软键盘
     */
    public static void hideSoftInputFromWindow(EditText etSearch) {
        // Sets plain text input and requests focus before hiding the keyboard; the EditText must
        // be attached for its window token to be valid.
        InputMethodManager imm = (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        etSearch.requestFocus();
        //隐藏软键盘
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    /**
     * Animates LayoutParams.width from the current measured width to newWidth. The first call
     * builds a linear animator and stores it in the view's tag; later calls retarget and restart
     * that same animator from the width at that moment, so one view never runs two width
     * animators. A duration of 0 jumps straight to the target.
     */
    public static void layoutWidthAnimation(final View view, int newWidth, long duration) {
        // Before layout this is 0, so the first animation then starts from zero width.
        int oldValue = view.getWidth();
        Object tag = view.getTag(R.id.tag_animator);
        if (tag != null && tag instanceof ValueAnimator) {
            ValueAnimator animator = (ValueAnimator) tag;
            animator.setIntValues(oldValue, newWidth);
            animator.setDuration(duration);
            animator.start();
        } else {
            ValueAnimator animator = ValueAnimator.ofInt(oldValue, newWidth);
            animator.setDuration(duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int newWidth = (Integer) valueAnimator.getAnimatedValue();

                    // Views without LayoutParams are left untouched on every frame.
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = newWidth;
                        view.setLayoutParams(layoutParams);
                    }
                }
            });
            view.setTag(R.id.tag_animator, animator);
            animator.start();
        }
    }

    /**
     * Converts rect in place into parent coordinates; returns false instead of throwing when view
     * is not a descendant of parent.
     */
    public static boolean offsetDescendantRectToMyCoords(ViewGroup parent, View view, Rect rect) {
        try {
            parent.offsetDescendantRectToMyCoords(view, rect);
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Restores what onTransitionStart turned off, and also turns on child layout animation and
     * scrolling, which the start call does not change.
     */
    public static void onTransitionEnd(VerticalGridView gridView) {
        if (gridView != null) {
            gridView.setAnimateChildLayout(true);
            gridView.setPruneChild(true);
            gridView.setFocusSearchDisabled(false);
            gridView.setScrollEnabled(true);
        }
    }

    /**
     * Stops child pruning and focus search while a transition runs; call onTransitionEnd
     * afterwards to restore them.
     */
    public static void onTransitionStart(VerticalGridView gridView) {
        if (gridView != null) {
            gridView.setPruneChild(false);
            gridView.setFocusSearchDisabled(true);
        }
    }

    /**
     * Short shake to show that a move is blocked: direction 0 moves 20 px left, 1 moves 50 px
     * down, 2 moves 20 px right, 3 moves 50 px up, and any other value does nothing. One REVERSE
     * repeat plays out for 200 ms and back for 200 ms, ending where it began.
     */
    public static void performDisableAnimation(View view, int direction) {
        if (view == null) {
            return;
        }
        final int offset = 20;
        final int time = 200;
        final int repeat = 1;

        Animation disableAnim = null;
        switch (direction) {
            case 0:
                disableAnim = new TranslateAnimation(0, -offset, 0, 0);
                break;
            case 1:
                disableAnim = new TranslateAnimation(0, 0, 0, 50);
                break;
            case 2:
                disableAnim = new TranslateAnimation(0, offset, 0, 0);
                break;
            case 3:
                disableAnim = new TranslateAnimation(0, 0, 0, -50);
                break;
        }

        if (disableAnim != null) {
            disableAnim.setDuration(time);
            disableAnim.setRepeatCount(repeat);
            disableAnim.setRepeatMode(Animation.REVERSE);
            view.startAnimation(disableAnim);
        }
    }

    public static void performLayoutWidthAnimation(final View view, int newWidth) {
        layoutWidthAnimation(view, newWidth, 300);
    }

    public static void performLayoutWidthAnimationImmediately(final View view, int newWidth) {
        layoutWidthAnimation(view, newWidth, 0);
    }

    /**
     * No animation despite the name: it sets the colour directly, and only when it differs.
     */
    public static void performTextColorAnimation(int toColor, TextView textView) {
        if (textView.getCurrentTextColor() == toColor) {
            return;
        }
        textView.setTextColor(toColor);
    }

    /**
     * Returns null when external storage is not mounted. Otherwise it creates the folder if
     * needed, deletes any earlier file and writes the bitmap compressed as PNG. The fixed path
     * comes back even when writing failed, because the I/O exceptions are only printed.
     */
    public static String saveToSD(Bitmap bmp) {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED))
            return null;

        String folder = Environment.getExternalStorageDirectory().toString();
        String fileName = "Screenshot.jpg";
        String picFilePath = String.format("%s/%s/%s", folder, "screenShots", fileName);

        String storageDirectory = folder + "/screenShots";

        //需要检查一下是否存在这个目录 如果不存在 则需要创建
        File storageDirectoryFolder = new File(storageDirectory);
        if (!storageDirectoryFolder.exists()) {
            storageDirectoryFolder.mkdirs();
        }

        File picFile = new File(picFilePath);
        if (picFile.exists()) {
            //如果存在文件 则删除文件
            picFile.delete();
        }

        if (!picFile.exists()) {
            //如果不存在 则创建文件
            try {
                picFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fos = null;
        try {
            //创建文件输出流对象
            fos = new FileOutputStream(picFile);
            //向文件中写入内容
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return picFilePath;
    }

    /**
     * true gives marquee scrolling, which has no repeat limit (-1 means forever); false gives an
     * end ellipsis.
     */
    public static void setHorseRaceLamp(TextView textView, boolean b) {
        textView.setEllipsize(b ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        textView.setMarqueeRepeatLimit(-1);
    }

    public static void setItem(View view, Object item) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.vh_tag_listrow_item, item);
    }

    /**
     * Compares against the laid-out height, so before layout (height 0) a 0 request returns false.
     * Returns true when new params were applied; when the view has none, they are created with
     * MATCH_PARENT width.
     */
    public static boolean setViewHeight(View view, int height) {
        if (view.getHeight() == height)
            return false;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            layoutParams.height = height;
        }
        view.setLayoutParams(layoutParams);
        return true;
    }

    public static void setViewHolder(View view, androidx.leanback.widget.Presenter.ViewHolder viewHolder) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.vh_tag_listrow_vh, viewHolder);
    }

    /**
     * Width twin of setViewHeight; created params get MATCH_PARENT height.
     */
    public static boolean setViewWidth(View view, int width) {
        if (view.getWidth() == width)
            return false;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams.width = width;
        }
        view.setLayoutParams(layoutParams);
        return true;
    }

    public static void showSoftInputFromWindow(EditText etSearch) {
        InputMethodManager imm = (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        etSearch.requestFocus();
        //显示软键盘
        imm.showSoftInput(etSearch, 0);
    }
}
