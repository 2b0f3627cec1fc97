/*
 * A RatingBar that adds no behaviour; its two-argument constructor is the one that layout
 * inflation calls.
 */
package com.telmelor.lib.ui.titratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * 评分弹窗里的星级条。
 */
public class TitRatingBar extends RatingBar {

    public TitRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
