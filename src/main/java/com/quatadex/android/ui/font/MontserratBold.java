/*
 * Font built from the quatadex_font_montserrat_bold raw resource and shared through getInstance;
 * the constructor is public, so direct construction makes a separate instance and rewrites the
 * cached file.
 */
package com.quatadex.android.ui.font;

import android.content.Context;

import com.quatadex.android.R;

public class MontserratBold extends BaseFont {

    private static MontserratBold instance;

    public MontserratBold(Context context) {
        super(context);
    }

    public static MontserratBold getInstance(Context context) {
        if (instance == null) {
            instance = new MontserratBold(context);
        }

        return (instance);
    }

    @Override
    int fontResource() {
        return R.raw.quatadex_font_montserrat_bold;
    }
}
