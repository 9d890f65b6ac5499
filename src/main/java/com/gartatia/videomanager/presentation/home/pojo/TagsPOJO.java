/*
 * Holds paging meta, a list of named tag links and a list of sub-tags. Each sub-tag adds name,
 * desc, icon and rank to BaseTargetPOJO.
 */
package com.gartatia.videomanager.presentation.home.pojo;

import com.gartatia.videomanager.presentation.common.pojo.ApiListMetaPOJO;
import com.gartatia.videomanager.presentation.common.pojo.BaseTargetPOJO;

import java.util.ArrayList;

public class TagsPOJO {
	public ApiListMetaPOJO meta;
	public ArrayList<Tags> tags;
	public ArrayList<SubTags> list;

	public class Tags {
		public String name;
		public String url;
	}

	public class SubTags extends BaseTargetPOJO{
		public String name;
		public String desc;
		public String icon;
		public int rank;
	}
}
