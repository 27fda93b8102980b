/*
 * Shared font built from the quatadex_font_awesome raw resource. The constructor is private, so
 * getInstance is the only way to get it, and the first caller's context does the copy.
 */
package com.quatadex.android.ui.font;

import android.content.Context;

import com.quatadex.android.R;

public class FontAwesome extends BaseFont {

    private static FontAwesome instance;

    private FontAwesome(Context context) {
        super(context);
    }

    public static FontAwesome getInstance(Context context) {
        if (instance == null) {
            instance = new FontAwesome(context);
        }

        return (instance);
    }

    @Override
    int fontResource() {
        return R.raw.quatadex_font_awesome;
    }
}
