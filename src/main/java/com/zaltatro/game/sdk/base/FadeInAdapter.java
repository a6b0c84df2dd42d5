/*
 * Adapter base that fades in each view once per tag. It remembers recent tags in a bounded set, so
 * a row scrolled back into view does not replay the animation.
 */
package com.zaltatro.game.sdk.base;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;

import com.zaltatro.game.sdk.utils.ResourceUtils;

import java.util.HashSet;

public abstract class FadeInAdapter extends BaseAdapter {

    protected Context context;

    /**
     * When a new tag pushes the set past this size, one tag is evicted, so after every call the
     * set holds at most 10 tags; for example, the 11th add brings it back to 10.
     */
    private int maxAnimatedCount = 10;

    /**
     * HashSet order is unspecified, so the evicted tag is an arbitrary one, not the oldest.
     */
    private HashSet<String> animatedTags = new HashSet<String>();

    public FadeInAdapter(Context context) {
        this.context = context;
    }
    
    /**
     * 获取已播放动画的view的tag的列表的大小,判断是否列表已满
     */
    private boolean isCacheFull() {
        return animatedTags.size() > maxAnimatedCount;
    }

    /**
     * Animates in the view passed in as a parameter. The animation will not be performed if the view's tag
     * has been animated before.
     */
    protected void animateIn(View target, long initialDelayMs) {
        String tag = (String) target.getTag();  //获取针对view的tag
        if (!animatedTags.contains(tag)) {  //判断animateTag中是否有这个tag
            animatedTags.add(tag);  //没有就添加
            Animation anim = AnimationUtils.loadAnimation(context, ResourceUtils.getAnimId(context, "kg_anim_fade_in"));
            anim.setDuration(600);
            anim.setStartOffset(initialDelayMs);
            anim.setInterpolator(new DecelerateInterpolator()); //减速的
            target.startAnimation(anim);
            if(isCacheFull()){  //如果满了，移除一个tag
                animatedTags.remove(animatedTags.iterator().next());
            }
        }
    }

    /**
     * Animates in the image view with a default delay of 300ms
     */
    protected void animateInDefault(View target) {
        animateIn(target, 300);
    }
}
