/*
 * Loads a font for TextViews by copying a subclass's raw resource into the cache directory and
 * building a Typeface from that file; apply then sets it on a view.
 */
package com.quatadex.android.ui.font;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseFont {
    public Typeface typeface;

    public BaseFont(Context context) {
        InputStream is = context.getResources().openRawResource(fontResource());
        // The file name ends in the resource id, so each subclass writes its own file.
        File destFile = new File(context.getCacheDir(), "font" + fontResource());
        try {
            byte[] data = new byte[is.available()];
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destFile));
            while (true) {
                int size = is.read(data);
                if (size <= 0) {
                    break;
                }
                bos.write(data, 0, size);
            }
            bos.close();
            // Skipped on any IOException during the copy, leaving typeface null.
            this.typeface = Typeface.createFromFile(destFile);
        } catch (IOException ignored) {
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Called from the BaseFont constructor before any subclass field is set, so it must not depend
     * on subclass state.
     */
    abstract int fontResource();

    public void apply(TextView view) {
        view.setTypeface(typeface);
    }
}
