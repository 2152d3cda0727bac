/*
 * One titled section of search results, holding a list of one BaseSearchEntity subtype and an int
 * type. The generic bound keeps a section to a single kind, such as only contacts or only
 * messages.
 */
package com.nordevan.pellaro.database.biz.pojo.search;

import java.io.Serializable;
import java.util.List;

/**
 * searchGroupName：一级分组名称
 * type:标识每组按id或time（对应BaseSortData）排序或定制的排序
 */
public class SearchGroup<T extends BaseSearchEntity>  implements Serializable {

	private String searchGroupName;
	private int type;
	/**
	 * Package-private and null until setBaseSearchEntityList is called.
	 */
	List<T> baseSearchEntityList;

	public List<T> getBaseSearchEntityList() {
		return baseSearchEntityList;
	}

	public String getSearchGroupName() {
		return searchGroupName;
	}

	public int getType() {
		return type;
	}

	public void setBaseSearchEntityList(List<T> baseSearchEntityList) {
		this.baseSearchEntityList = baseSearchEntityList;
	}

	public void setSearchGroupName(String searchGroupName) {
		this.searchGroupName = searchGroupName;
	}

	public void setType(int type) {
		this.type = type;
	}

}
