package com.tordenor.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.tordenor.helper.callback.PageEditCallback;
import com.tordenor.projectdoc.entity.PageConfig;

/** Saves an edited page (see {@link com.tordenor.edit.PageEditHelper}). */
public class PageEditHelper {

    private PageEditHelper() {
    }

    public static void savePageEdit(Context context, String identifier, String pageId, Bitmap content, Bitmap result,
                                    PageConfig pageConfig, PageEditCallback callback) {
        com.tordenor.edit.PageEditHelper.savePageEdit(context, identifier, pageId, content, result, pageConfig, callback);
    }
}
