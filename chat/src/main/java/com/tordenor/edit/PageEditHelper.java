package com.tordenor.edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.tordenor.data.DocumentRepository;
import com.tordenor.edit.callback.PageEditCallback;
import com.tordenor.projectdoc.entity.Page;
import com.tordenor.projectdoc.entity.PageConfig;
import com.tordenor.projectdoc.entity.ProjectDocDetail;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves an edited page of a scanned document: the page picture (content: cropped or original), the finished
 * picture (result: filtered or drawn on), a small preview, and the page's settings (crop, filter, drawings).
 */
public class PageEditHelper {

    private PageEditHelper() {
    }

    private static void write(Bitmap b, String path, int quality) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    public static void savePageEdit(Context context, String identifier, final String pageId, final Bitmap content,
                                    final Bitmap result, final PageConfig pageConfig, final PageEditCallback callback) {
        DocumentRepository.change(identifier, new DocumentRepository.Change() {
            @Override
            public void apply(ProjectDocDetail detail) throws Exception {
                Page page = ProjectDocDetail.findPage(detail.getPageList(), pageId);
                if (page == null) {
                    throw new Exception("page not found");
                }
                File dir = DocumentRepository.documentDir(detail.getIdentifier());
                long stamp = System.currentTimeMillis();
                if (content != null) {
                    String p = new File(dir, pageId + "_content_" + stamp + ".jpg").getAbsolutePath();
                    write(content, p, 95);
                    page.setContentFilePath(p);
                }
                Bitmap finished = result != null ? result : content;
                if (finished != null) {
                    String p = new File(dir, pageId + "_result_" + stamp + ".jpg").getAbsolutePath();
                    write(finished, p, 95);
                    page.setResultFilePath(p);
                    float s = Math.min(1f, 320f / Math.max(finished.getWidth(), finished.getHeight()));
                    Bitmap thumb = Bitmap.createScaledBitmap(finished, Math.max(1, (int) (finished.getWidth() * s)),
                            Math.max(1, (int) (finished.getHeight() * s)), true);
                    String pp = new File(dir, pageId + "_preview_" + stamp + ".jpg").getAbsolutePath();
                    write(thumb, pp, 80);
                    page.setPreviewFilePath(pp);
                }
                if (pageConfig != null) {
                    pageConfig.setProjectId(detail.getIdentifier());
                    page.setPageConfig(pageConfig);
                }
            }
        }, new DocumentRepository.Done<ProjectDocDetail>() {
            @Override
            public void done(ProjectDocDetail detail, String error) {
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    callback.onSuccess(detail);
                }
            }
        });
    }
}
