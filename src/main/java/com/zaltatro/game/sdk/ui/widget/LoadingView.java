/*
 * A vertical, centered layout that shows a kg_loading image above a text label. The image spins
 * with the kg_login_loading animation only while this view is visible. Callers show progress by
 * setting the text and changing the visibility, and setVisibility starts or stops the animation.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.sdk.utils.ResourceUtils;

public class LoadingView extends LinearLayout {
    private ImageView mImage;
    private TextView mText;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        mImage=new ImageView(context);
        mText=new TextView(context);
        initDrawable(context);

        // The shared params give the image and the text each a 10px top margin.
        LinearLayout.LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin=10;
        addView(mImage, params);
        addView(mText, params);
    }

    public LoadingView(Context context) {
        // A null attribute set means no XML attributes apply.
        this(context, null);
    }

    private void initDrawable(Context context) {
        int icon_id = ResourceUtils.getDrawableId(context, "kg_loading");
        mImage.setImageResource(icon_id);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    @Override
    public void setVisibility(int visibility) {
        // The animation starts only when this method is called with VISIBLE, not on construction.
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            int id = ResourceUtils.getAnimId(getContext(), "kg_login_loading");
            // A zero id is skipped, so loadAnimation is never asked for resource 0.
            if (id != 0) {
                Animation anim = AnimationUtils.loadAnimation(getContext(),
                        id);
                mImage.startAnimation(anim);
            }
        } else {
            // Only the image is animated, so only the image is cleared for INVISIBLE or GONE.
            mImage.clearAnimation();
        }
    }
}
