/*
 * Fixes the arguments BeanListPage reads: key "page" holds an empty string and key "index" holds
 * 1, both set in the constructor.
 */
package com.welnelia.tfanaizhong.fragment;

import android.os.Bundle;

/**
 * 积分商城"全部"页：所有商品，即 BeanListPage.newInstance("", 1) 所示的那一页
 */
public class AllFragment extends BeanListPage {

	public AllFragment() {
		Bundle args = new Bundle();
		args.putSerializable("page", "");
		args.putSerializable("index", 1);
		setArguments(args);
	}
}
