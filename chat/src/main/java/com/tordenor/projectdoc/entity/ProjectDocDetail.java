/*
 * Extends the scanner document record with the list of Page objects of a project document.
 * Instances come from pojo2Detail or clone, and both round-trip through JSON using a named Gson
 * given DrawingObjAdapter for drawing lists. The inherited pages string matches pageList only
 * after calibrationPages runs, for example after deletePage.
 */
package com.tordenor.projectdoc.entity;

import android.text.TextUtils;

import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.tordenor.utils.adapter.DrawingObjAdapter;
import com.tordenor.database.biz.pojo.ScannerDocumentPojo;
import com.tordenor.projectdoc.entity.drawobj.BaseDrawingObj;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * Project document detail
 * 项目文档库项目详细配置实体类
 */
public class ProjectDocDetail extends ScannerDocumentPojo implements Serializable {

    private static final long serialVersionUID = -7373955154475070695L;
    private List<Page> pageList; // 对应PAGES

    // ---------- START ----------
    public ProjectDocDetail() {

    }

    // ---------- PUBLIC FUNCTION ----------

    public static ProjectDocDetail pojo2Detail(ScannerDocumentPojo pojo) {
        if (pojo == null) {
            LogUtils.log(TAG, "pojo2Detail pojo is null>error!");
            return null;
        }
        // BaseDrawingObj is abstract, so Gson can't build list elements by itself; the adapter
        // passed for List<BaseDrawingObj> handles them. Converting by toJson then fromJson copies
        // every field whose JSON key both classes share.
        Gson gson = GsonHelper.getInstance().getGson("project_document_gson",
                new TypeToken<List<BaseDrawingObj>>() {}.getType(), new DrawingObjAdapter());
        return gson.fromJson(gson.toJson(pojo), ProjectDocDetail.class);
    }

    private static final String TAG = "ProjectDocDetail";

    public static Page findPage(List<Page> pageList, String pageId) {
        // Returns null when the list is null or empty, the id is empty, or no page matches; with
        // duplicate ids the first match wins.
        if (!ListUtils.isNotEmpty(pageList)) {
            LogUtils.log(TAG, "findPage pageList is null>error!");
            return null;
        }
        if (TextUtils.isEmpty(pageId)) {
            LogUtils.log(TAG, "findPage pageId is null>error!");
            return null;
        }
        for (Page page : pageList) {
            if (pageId.equals(page.getPageId())) {
                return page;
            }
        }
        return null;
    }

    public void calibrationPages() {
        if (!ListUtils.isNotEmpty(pageList)) {
            LogUtils.log(TAG, "calibrationPages pageList is null>error!");
            return;
        }
        // Joins page ids in list order, e.g. ids p1, p2, p3 give pages "p1,p2,p3"; a null id is
        // written as the text null. On an empty list pages is left as it was.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pageList.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(pageList.get(i).getPageId());
        }
        setPages(sb.toString());
    }

    @Override
    public ProjectDocDetail clone() {
        // Deep copy by JSON round trip with the same Gson as pojo2Detail, so pages and drawings
        // are new objects.
        Gson gson = GsonHelper.getInstance().getGson("project_document_gson",
                new TypeToken<List<BaseDrawingObj>>() {}.getType(), new DrawingObjAdapter());
        return gson.fromJson(gson.toJson(this), ProjectDocDetail.class);
    }

    public void deletePage(int position) {
        if (!ListUtils.isNotEmpty(pageList)) {
            LogUtils.log(TAG, "deletePage pageList is null>error!");
            return;
        }
        // Out-of-range positions are logged and ignored. Removal leaves the pages string
        // untouched; calibrationPages brings it back in line.
        if (position < 0 || position >= pageList.size()) {
            LogUtils.log(TAG, "deletePage pageId is null>error!");
            return;
        }
        pageList.remove(position);
    }

    // ---------- GETTER & SETTER ----------
    public List<Page> getPageList() {
        return pageList;
    }
    public void setPageList(List<Page> pageList) {
        this.pageList = pageList;
    }

}
