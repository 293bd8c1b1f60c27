/*
 * Reuses the hygiene feedback page and changes only its configuration fields, which the
 * constructor sets before any lifecycle method can read them.
 */
package com.welnelia.tfanaizhong.act.page;

import com.welnelia.tfanaizhong.WelneLia;

/**
 * 纪律反馈提交：卫生反馈的页面与布局（act_hygiene_add_page），换成纪律的分类、字段与地址
 */
public class DisciplineAddPage extends HygieneAddPage {

	public DisciplineAddPage() {
		file_url = "/welnelia/image/discipline/";
		crop_image = "/welnelia/image/discipline/discipline";
		title = "纪律反馈";
		types = new String[] {"课堂", "课间"};
		infoHint = "抱歉，请填写纪律描述";
		record = "discipline_check";
		dutyField = "duty_id";
		postUrl = WelneLia.DISCIPLINE_LIST_URL;
	}
}
