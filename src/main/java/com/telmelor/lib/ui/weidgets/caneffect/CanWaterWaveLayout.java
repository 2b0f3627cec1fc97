/*
 * Wraps a view in a FrameLayout whose foreground is a RippleDrawable, so the ripple is drawn above
 * the child. Builder.create moves the wrapper into the child's old place.
 */
package com.telmelor.lib.ui.weidgets.caneffect;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 水波纹效果：把一个控件包进本布局，按下时在控件上方画出扩散的波纹。
 * 用法：CanWaterWaveLayout.Builder.on(view).create()。
 */
public class CanWaterWaveLayout extends FrameLayout {

    public CanWaterWaveLayout(Context context) {
        super(context);
        // The ripple is white at alpha 60 out of 255. The white ColorDrawable is only the mask
        // that bounds the ripple and is never drawn itself.
        setForeground(new RippleDrawable(ColorStateList.valueOf(Color.argb(60, 255, 255, 255)),
                null, new ColorDrawable(Color.WHITE)));
        // 子控件按下时本布局也进入按下状态，波纹才会显示
        setAddStatesFromChildren(true);
    }

    public static class Builder {
        private final View target;

        private Builder(View target) {
            this.target = target;
        }

        public static Builder on(View view) {
            return new Builder(view);
        }

        /**
         * 用波纹布局替换控件在父布局中的位置，控件的布局参数和点击都保留；没有父布局时不包装。
         */
        public CanWaterWaveLayout create() {
            CanWaterWaveLayout layout = new CanWaterWaveLayout(target.getContext());
            ViewGroup parent = (ViewGroup) target.getParent();
            if (parent != null) {
                // Index and params are read before removal, because removing the child clears its
                // parent and its slot. For example, a button at index 2 becomes a wrapper at index
                // 2 that carries the button's own params.
                int index = parent.indexOfChild(target);
                ViewGroup.LayoutParams params = target.getLayoutParams();
                parent.removeViewAt(index);
                // The child fills the wrapper, so the ripple covers exactly its area.
                layout.addView(target, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                parent.addView(layout, index, params);
            }
            return layout;
        }
    }
}
