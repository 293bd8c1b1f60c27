/*
 * Publishes a school news item through BaseAddPage. Photos are stored under /welnelia/image/news/,
 * success sends the news broadcast, and both title and content are required.
 */
package com.welnelia.tfanaizhong.act.page;

import android.text.TextUtils;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.base.BaseAddPage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 学校动态发布：标题、内容、照片
 */
public class SchoolNewsAddPage extends BaseAddPage {

	public SchoolNewsAddPage() {
		super("news", WelneLia.SCHOOL_NEWS_LIST_URL, WelneLia.BROADCAST_NEWS_TAG);
	}

	@Override
	public int setLayoutResId() {
		return R.layout.act_shcool_news_add_page;
	}

	@Override
	protected String refusal() {
		if (TextUtils.isEmpty(title_Str)) {
			return "抱歉，请填写标题";
		} else if (TextUtils.isEmpty(info_Str)) {
			return "抱歉，请填写内容";
		}
		return null;
	}

	@Override
	protected Map<String, String> fields() {
		// A LinkedHashMap keeps event[title] before event[content] in the multipart body.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("event[title]", title_Str);
		fields.put("event[content]", info_Str);
		return fields;
	}
}
