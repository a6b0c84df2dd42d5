/*
 * An ImageView that plays the kg_custom_progressbar animation whenever it is made visible and
 * stops it otherwise. Starting and stopping the spinner is tied to setVisibility, not to a
 * separate call.
 */
package com.zaltatro.game.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zaltatro.game.sdk.utils.ResourceUtils;

public class CustomProgressBar extends ImageView {

	public CustomProgressBar(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	@Override
    public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility==View.VISIBLE){
			int anim_id= ResourceUtils.getAnimId(getContext(), "kg_custom_progressbar");
			// A zero id is skipped, so loadAnimation is never asked for resource 0.
			if(anim_id!=0){
				Animation anim=AnimationUtils.loadAnimation(getContext(), anim_id);
				startAnimation(anim);
			}
		}else{
			// Both INVISIBLE and GONE land here and stop the spinner.
			clearAnimation();
		}
    }
}
