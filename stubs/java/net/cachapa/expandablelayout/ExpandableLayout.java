// Stand-in for ExpandableLayout (net.cachapa.expandablelayout): a FrameLayout that shows all,
// part or none of its content's height. It starts collapsed (height 0 and GONE); expand and
// collapse change the state at once, or over 300 ms when asked to animate. No XML attributes.
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    private static final long ANIMATION_MS = 300;

    /** The state asked for last, reached at once or at the end of the animation. */
    private boolean expanded;
    /** Share of the content's height shown, from 0 (collapsed) to 1 (expanded). */
    private float expansion;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setExpansion(0f);
    }

    /**
     * True once expand was called (even while its animation runs), false once collapse was.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void expand(boolean animate) {
        setExpanded(true, animate);
    }

    public void collapse(boolean animate) {
        setExpanded(false, animate);
    }

    private void setExpanded(boolean expand, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        expanded = expand;
        final float target = expand ? 1f : 0f;
        if (!animate || expansion == target) {
            setExpansion(target);
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The last frame lands exactly on the target, whatever the interpolator gives.
                boolean done = animation.getAnimatedFraction() >= 1f;
                setExpansion(done ? target : (Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setExpansion(float value) {
        expansion = value;
        setVisibility(value == 0f ? GONE : VISIBLE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}
