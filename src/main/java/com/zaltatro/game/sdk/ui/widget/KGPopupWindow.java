/*
 * Abstract PopupWindow base that places its content relative to an anchor view through subclass
 * hooks. Every show, showAsDropDown and showAtLocation path first runs initAnchorView. That method
 * records the anchor's screen rectangle and rebuilds the action items if the list changed. It then
 * asks onMeasureAndLayout for coordinates, checks that setWidgetSpecs was called, and finally runs
 * showArrow, prepareAnimationStyle and onShow in that order. The action item list and the dirty
 * flag connect addActionItem and clearAllActionItems to the next show. The window is focusable,
 * sized to wrap its content and dismissed by outside touches, and the screen size is read once at
 * construction.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.ArrayList;

public abstract class KGPopupWindow extends PopupWindow {

    /**
     * Reused on every show to receive the anchor's screen x and y.
     */
    private final int[] mLocation = new int[2];
    private final Rect mRect = new Rect();
    /**
     * This is the bit in mPrivateFlags that setWidgetSpecs sets. Nothing clears it, so after the
     * first layout the check in initAnchorView passes on later shows even if setWidgetSpecs is not
     * called again.
     */
    private static final int MEASURE_AND_LAYOUT_DONE = 2;
    private Context mContext;
    private int mArrowOffsetY;
    private boolean mDismissOnClick;
    /**
     * Set by any change to the list. Only setDirty sets it back to false, so after one change the
     * items are rebuilt on every later show.
     */
    private boolean mIsDirty;
    private boolean mIsOnTop;
    private int mOffsetX;

    private int mOffsetY;

    /**
     * Stays 0 unless a subclass calls setWidgetSpecsX; RecomendUsernamePopWindow does not call it.
     */
    private int mPopupX = 0;

    private int mPrivateFlags;
    private int mPopupY;

    private int mScreenHeight;
    private int mScreenWidth;
    private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
    private OnActionItemClickListener mOnActionItemClickListener;
    private int mGravity = 0;

    public interface OnActionItemClickListener {
        void onActionItemClicked(KGPopupWindow menu, int position);
    }

    public KGPopupWindow(Context context) {
        super(context);
        mContext=context;
        initializeDefault();
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager manager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The screen size is captured once, so rotating the screen later does not change
        // getScreenWidth or getScreenHeight.
        mScreenWidth=manager.getDefaultDisplay().getWidth();
        mScreenHeight=manager.getDefaultDisplay().getHeight();

    }

    public void addActionItem(ActionItem item) {
        if (item != null) {
            mActionItems.add(item);
            mIsDirty = true;
        }
    }


    /**
     * Only asks the subclass to clear its own views; mActionItems is kept so that
     * populateActionItems can rebuild from it.
     */
    protected void clearActionItems() {
        if (!mActionItems.isEmpty()) {
            onClearActionItems();
        }

    }

    public void clearAllActionItems() {
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
            mIsDirty = true;
        }
    }

    @Override
    public void dismiss() {
        // onDismiss runs while the window is still showing, before the platform removes it.
        onDismiss();
        super.dismiss();
    }

    protected abstract void onMeasureAndLayout(Rect anchorRect, View contentView);
    protected abstract void showArrow();
    protected abstract void onShow();
    protected abstract void onDismiss();
    protected abstract void prepareAnimationStyle();
    protected abstract void populateActionItems(ArrayList<ActionItem> actionItems);

    protected View findViewById(int id) {
        return getContentView().findViewById(id);

    }


    public int getArrowOffsetY() {
        return this.mArrowOffsetY;
    }

    protected Context getContext() {
        return this.mContext;
    }


    public boolean getDismissOnClick() {
        return this.mDismissOnClick;
    }


    protected OnActionItemClickListener getOnActionItemClickListener() {
        return this.mOnActionItemClickListener;
    }

    protected int getScreenHeight() {
        return this.mScreenHeight;
    }

    protected int getScreenWidth() {
        return this.mScreenWidth;
    }

    private void initAnchorView(View anchor) {
        View contentView = getContentView();
        if (contentView == null) {
            throw new IllegalStateException("You need to set the content view using the setContentView method");
        }

        // PopupWindow needs a background drawable to dismiss itself on outside touches; color 0
        // keeps that background fully transparent.
        setBackgroundDrawable(new ColorDrawable(0));
        int[] anchorLocation = this.mLocation;
        anchor.getLocationOnScreen(anchorLocation);

        Rect anchorRect = this.mRect;
        // Example: an anchor at screen position (100, 200) that is 50 wide and 40 high gives the
        // rect (100, 200, 150, 240).
        anchorRect.set(anchorLocation[0], anchorLocation[1], anchorLocation[0] + anchor.getWidth(),
                anchorLocation[1] + anchor.getHeight());
        if (this.mIsDirty) {
            clearActionItems();
            populateActionItems(mActionItems);
        }
        onMeasureAndLayout(anchorRect, contentView);
        // Throws if the subclass's onMeasureAndLayout has never called setWidgetSpecs, since y
        // would then be unset.
        if ((this.mPrivateFlags & MEASURE_AND_LAYOUT_DONE) != MEASURE_AND_LAYOUT_DONE) {
            throw new IllegalStateException("onMeasureAndLayout() did not set the widget specification by calling setWidgetSpecs()");
        }
        showArrow();
        prepareAnimationStyle();
        onShow();
    }

    private void initializeDefault() {
        this.mDismissOnClick = true;
        // A 5px default that subclasses can read through getArrowOffsetY.
        this.mArrowOffsetY = 5;
    }

    // Shows the popup at the given x with the configured gravity and y
    private void showAtLocation(View anchor, int x) {
        showAtLocation(anchor, mGravity, x, mPopupY);
    }

    protected void onClearActionItems() {
    }



    public void setArrowOffsetY(int offsetY) {
        this.mArrowOffsetY = offsetY;
    }

    public void setContentView(int resourceId) {
        View contentView = LayoutInflater.from(mContext).inflate(resourceId, null);
        setContentView(contentView);

    }


    protected void setDirty(boolean dirty) {
        this.mIsDirty = dirty;

    }


    public void setDismissOnClick(boolean dismiss) {
        this.mDismissOnClick = dismiss;
    }

    public void setGravity(int gravity) {
        this.mGravity = gravity;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.mOnActionItemClickListener = listener;
    }

    /**
     * Must be called from onMeasureAndLayout, because it sets the flag that initAnchorView
     * requires.
     */
    protected void setWidgetSpecs(int popupY, boolean isOnTop) {
        this.mPopupY = popupY;
        this.mIsOnTop = isOnTop;
        this.mPrivateFlags |= MEASURE_AND_LAYOUT_DONE;
    }

    protected void setWidgetSpecsX(int popupX){
        mPopupX=popupX;
    }


    public void show(View anchor) {
        initAnchorView(anchor);
        // Uses the x from setWidgetSpecsX and the gravity from setGravity, which defaults to 0.
        showAtLocation(anchor, mPopupX);
    }

    public void show(View anchor, int gravity) {
        initAnchorView(anchor);
        // The gravity given here applies to this call only; mGravity does not change.
        showAtLocation(anchor, gravity, mPopupX, mPopupY);
    }

    @Override
    public void showAsDropDown(View anchor) {
        initAnchorView(anchor);
        // The platform places a drop-down relative to the anchor, so the mPopupX and mPopupY
        // values from onMeasureAndLayout are not used on this path.
        super.showAsDropDown(anchor);

    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        initAnchorView(anchor);
        super.showAsDropDown(anchor, xOff, yOff);

    }

    @Override
    public void showAtLocation(View anchor, int gravity, int x, int y) {
        initAnchorView(anchor);
        // Both show methods end up here, so layout runs just before the window appears.
        super.showAtLocation(anchor, gravity, x, y);
    }


}
