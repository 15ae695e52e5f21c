/*
 * A ToggleButton subclass with only the inflation constructor. Its checked state works as in
 * ToggleButton, and its faces come from layout attributes.
 */
package com.jallania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * A toggle button whose face is a picture for each state: its background is a selector on the
 * checked state.
 */
public class ImageToggleButten extends ToggleButton {

    public ImageToggleButten(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
