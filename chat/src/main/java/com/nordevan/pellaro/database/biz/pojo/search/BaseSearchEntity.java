/*
 * Base result of full-text search, holding a code that locates the hit plus a title, subtype,
 * content and a map of render data for each match kind. Subclasses key that map with their own
 * constants, and some override getTitle and getContent to derive the text from their own fields.
 */
package com.nordevan.pellaro.database.biz.pojo.search;

import android.content.Context;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.search.sort.SortDataItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 全文检索最基础的实体
 */
public class BaseSearchEntity implements Serializable {

	private static final long serialVersionUID = -8405590717460580423L;

	protected String code;// 如果是联系人首页(key)，群、消息就是群code，msg就是消息的msg_id（需要用到这个定位）
	protected String title;
	protected int subType;
	protected String content;
	private Map<Integer, SortDataItem> baseSortDataMap = new HashMap<>();

	/**
	 * 增加一种检索出来的子实体，key：子实体的KEY(子类声明)，sortData：其对应的检索渲染数据
	 * @param key
	 * @param sortData
	 */
	public void addBaseSortData(int key, SortDataItem sortData){
		// Keyed by a subclass constant such as KEY_USERNAME. A second put with the same key
		// replaces the first, so only one item is kept per kind.
		baseSortDataMap.put(key,sortData);
	}
	public Map<Integer, SortDataItem> getBaseSortDataMap() {
		// Returns the live map rather than a copy, so changes a caller makes show up in this
		// entity.
		return baseSortDataMap;
	}

	public String getCode() {
		return code;
	}

	public String getContent() {
		return content;
	}

	public int getSubType() {
		return subType;
	}

	public String getTitle() {
		return title;
	}

	//获取自己的<自己名>对象，用于搜索自己
	public String getTitleWithSelf(Context context){
		// Appends the localized "myself" resource string in parentheses after the title, so a
		// title of "Lee" becomes "Lee(" + myself + ")".
		String showName = title;
		String mySelf = context.getResources().getString(R.string.myself);
		showName = title + "(" + mySelf +")";
		return showName;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
