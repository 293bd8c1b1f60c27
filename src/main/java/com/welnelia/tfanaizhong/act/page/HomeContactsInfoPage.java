/*
 * Shows one contact received in the launching intent and offers two actions: open the message page
 * for that contact, or call its mobile number. The launching intent's flags value is read as the
 * teacher/student index and passed on unchanged to the message page.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.ContactsItem;
import com.welnelia.tfanaizhong.view.NavigationBarView;

/**
 * 联系人详情：姓名、手机、时间；可发消息或拨打电话
 */
public class HomeContactsInfoPage extends BaseActPage {

	private int mIndex;//1教师 2学生
	private NavigationBarView headView;
	private TextView nameTv, mobileTv, timeTv;
	private Button smsBtn, phoneBtn;
	private ContactsItem mContactsItem;

	@Override
	public int setLayoutResId() {
		return R.layout.act_contacts_info_page;
	}

	@Override
	public void initView() {
		super.initView();
		// Read under the key contact; the text views below use it without a null check, so every
		// caller must supply it.
		mContactsItem = (ContactsItem) getIntent().getSerializableExtra("contact");
		// The index comes in the intent flags rather than in an extra, so callers set it with
		// setFlags.
		mIndex = getIntent().getFlags();

		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);

		nameTv = (TextView) findViewById(R.id.infoName_tv);
		mobileTv = (TextView) findViewById(R.id.infoMoblie_tv);
		timeTv = (TextView) findViewById(R.id.infoTime_tv);
		nameTv.setText(mContactsItem.name);
		mobileTv.setText(mContactsItem.moblie);
		timeTv.setText(mContactsItem.date);

		smsBtn = (Button) findViewById(R.id.infoSms_btn);
		smsBtn.setOnClickListener(onClickListener);
		phoneBtn = (Button) findViewById(R.id.infoPhone_btn);
		phoneBtn.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.infoSms_btn:
				// MessageNoticeTxlPage：flags 1 发给教师，其余发给学生
				Intent intent = new Intent(mContext, MessageNoticeTxlPage.class);
				// Passes on the same flags value this page received.
				intent.setFlags(mIndex);
				intent.putExtra("contactsItem", mContactsItem);
				startActivity(intent);
				break;
			case R.id.infoPhone_btn:
				callPhone();
				break;
			default:
				break;
			}
		}
	};

	private void callPhone() {
		// The CALL action starts the call at once instead of showing the dialer, and on Android
		// this needs the CALL_PHONE permission.
		Intent intent = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + mContactsItem.moblie));
		startActivity(intent);
	}

	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
		@Override
		public void onRightClickListener() {
		}

		@Override
		public void onLeftClickListener() {
			finish();
		}
	};
}
