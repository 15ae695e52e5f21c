/*
 * A Button subclass with only the constructor that layout inflation uses, so its look comes
 * entirely from XML attributes.
 */
package com.jallania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button whose face is its picture (its background); it can carry a word as well.
 */
public class ImageButton extends Button {

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
