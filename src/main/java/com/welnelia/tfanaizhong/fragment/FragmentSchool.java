/*
 * Builds the school home screen: it finds the header, the two slideshows and nine feature tiles in
 * the fragment layout, adapts them to the stored role, and sends every tap through one onClick
 * switch that opens the matching page. Role 1 keeps the plain slideshow, the print tile and the
 * repair tile. Any other role gets the student slideshow, a grades tile in the print slot and an
 * invisible repair tile. The header title comes from the "school" preference and the unread badge
 * from the "tips" preference. The badge view sits in a static field so setTipsView can toggle it
 * without an instance, which works only after initView has run.
 */
package com.welnelia.tfanaizhong.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.act.page.AttStatisticsPage;
import com.welnelia.tfanaizhong.act.page.CourseTablePage;
import com.welnelia.tfanaizhong.act.page.DyPage;
import com.welnelia.tfanaizhong.act.page.GradePage;
import com.welnelia.tfanaizhong.act.page.HomeContactsPage;
import com.welnelia.tfanaizhong.act.page.MessageNoticePage;
import com.welnelia.tfanaizhong.act.page.MessagePage;
import com.welnelia.tfanaizhong.act.page.MessageStudentPage;
import com.welnelia.tfanaizhong.act.page.MyConsultAddPage;
import com.welnelia.tfanaizhong.act.page.RepairsPage;
import com.welnelia.tfanaizhong.act.page.SchoolNewsPage;
import com.welnelia.tfanaizhong.act.page.StudentAttStatisticsPage;
import com.welnelia.tfanaizhong.act.page.VacateMyPage;
import com.welnelia.tfanaizhong.act.page.VotePage;
import com.welnelia.tfanaizhong.base.BaseFragmentPage;
import com.welnelia.tfanaizhong.bean.ActionItem;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.SlideShowView;
import com.welnelia.tfanaizhong.view.StudentSlideShowView;
import com.welnelia.tfanaizhong.view.TitlePopup;

public class FragmentSchool extends BaseFragmentPage implements View.OnClickListener {
	private RelativeLayout messageBtn;
	/**
	 * Static, so it points at the title view of whichever instance ran initView last.
	 */
	private static TextView homeTitle_tv;
	private ImageView homeAdd;
	private SlideShowView slideshowView;
	private StudentSlideShowView student_slideshowView;
	private TitlePopup titlePopup;
	private LinearLayout homeItemJxhd_layout, homeItemKqtj_layout,
			homeItemKcb_layout, homeItemTxl_layout, homeItemVacate_layout,
			homeItemXxdt_layout, homeItemTp_layout, homeItemDy_layout,homeItemBx_layout;
	private ImageView homeItemDy_iv;
	private TextView homeItemDy_tv;
	/**
	 * Static so setTipsView can reach it without an instance; it is null until initView has run
	 * once, and each later initView replaces it with the new view.
	 */
	private static TextView messageTipsTv;
	
	@Override
	public int setLayoutRes() {
		return R.layout.fragment_school;
	}

	@Override
	public void initView() {
		ToastUtils.setLog("FragmentSchool == "+role);
		messageBtn = (RelativeLayout) mView.findViewById(R.id.homeMessage_line);
		homeTitle_tv = (TextView) mView.findViewById(R.id.homeTitle_tv);
		homeAdd = (ImageView) mView.findViewById(R.id.homeAdd);
		slideshowView = (SlideShowView) mView.findViewById(R.id.slideshowView);
		student_slideshowView = (StudentSlideShowView) mView
				.findViewById(R.id.student_slideshowView);
		// Only role 1 keeps the default slideshow; every other role value, including 0, gets the
		// student slideshow instead.
		if (role != 1) {
			slideshowView.setVisibility(View.GONE);
			student_slideshowView.setVisibility(View.VISIBLE);
		}
		homeItemJxhd_layout = (LinearLayout) mView
				.findViewById(R.id.homeItemJxhd_layout);
		homeItemKqtj_layout = (LinearLayout) mView
				.findViewById(R.id.homeItemKqtj_layout);
		homeItemKcb_layout = (LinearLayout) mView
				.findViewById(R.id.homeItemKcb_layout);
		homeItemTxl_layout = (LinearLayout) mView
				.findViewById(R.id.homeItemTxl_layout);
		homeItemVacate_layout = (LinearLayout) mView
				.findViewById(R.id.homeItemVacate_layout);
		homeItemXxdt_layout = (LinearLayout) mView
				.findViewById(R.id.homeItemXxdt_layout);
		homeItemTp_layout = (LinearLayout) mView
				.findViewById(R.id.homeItemTp_layout);
		homeItemDy_layout = (LinearLayout) mView
				.findViewById(R.id.homeItemDy_layout);
		homeItemBx_layout = (LinearLayout) mView
				.findViewById(R.id.homeItemBx_layout);
		homeItemDy_iv = (ImageView) mView.findViewById(R.id.homeItemDy_iv);
		homeItemDy_tv = (TextView) mView.findViewById(R.id.homeItemDy_tv);

		// 家长获取成绩
		if (role != 1) {
			// The print tile is reused as the grades tile, and onClick matches this by opening
			// GradePage instead of DyPage for the same id; the repair tile goes INVISIBLE rather
			// than GONE, so it keeps its space in the layout.
			homeItemDy_iv.setImageResource(R.drawable.icon_home_item_grade);
			homeItemDy_tv.setText("成绩");
			homeItemBx_layout.setVisibility(View.INVISIBLE);
		}

		messageBtn.setOnClickListener(this);
		homeAdd.setOnClickListener(this);
		homeItemJxhd_layout.setOnClickListener(this);
		homeItemKqtj_layout.setOnClickListener(this);
		homeItemKcb_layout.setOnClickListener(this);
		homeItemTxl_layout.setOnClickListener(this);
		homeItemVacate_layout.setOnClickListener(this);
		homeItemXxdt_layout.setOnClickListener(this);
		homeItemTp_layout.setOnClickListener(this);
		homeItemDy_layout.setOnClickListener(this);
		homeItemBx_layout.setOnClickListener(this);

		// The default is an empty string, so the title stays blank until a school name has been
		// stored.
		homeTitle_tv.setText((String) SharePreferencesUtils.getData(mContext,
				"school", ""));
		
		messageTipsTv=(TextView) mView.findViewById(R.id.homeMessageTip_tv);
		// The cast relies on the stored "tips" value being a boolean; the default false hides the
		// badge when nothing is stored.
		if((Boolean) SharePreferencesUtils.getData(mContext,
				"tips", false)){
			messageTipsTv.setVisibility(View.VISIBLE);
		}else {
			messageTipsTv.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Each case matches a view id registered in initView; any other id falls to default and
		// does nothing.
		switch (v.getId()) {
		// Both branches pass the same "title" extra and differ only in which page the role
		// selects.
		case R.id.homeMessage_line:
			// 跳转到消息中心
			if (role == 1) {
				Intent intent1 = new Intent(mContext, MessagePage.class);
				intent1.putExtra("title", "消息中心");
				startActivity(intent1);
			} else {
				Intent intentJxhd = new Intent(mContext,
						MessageStudentPage.class);
				intentJxhd.putExtra("title", "消息中心");
				startActivity(intentJxhd);
			}
			// Only the badge view is hidden here; the "tips" preference keeps its stored value, so
			// initView shows the badge again if that value is still true.
			setTipsView(false);
			break;

		case R.id.homeAdd:
			// A fresh popup is built on every tap, so its two actions are added once per popup
			// rather than piling up on a reused one.
			initTitlePopup();
			titlePopup.show(homeAdd);
			break;
		// Same routing as the message entry but with a different title extra; it also clears the
		// badge.
		case R.id.homeItemJxhd_layout:
			// 家校互动
			if (role == 1) {
				Intent intent1 = new Intent(mContext, MessagePage.class);
				intent1.putExtra("title", "家校互动");
				startActivity(intent1);
			} else {
				Intent intentJxhd = new Intent(mContext,
						MessageStudentPage.class);
				intentJxhd.putExtra("title", "家校互动");
				startActivity(intentJxhd);
			}
			setTipsView(false);
			break;
		case R.id.homeItemKqtj_layout:
			// 考勤统计
			if (role == 1) {
				Intent intentKqtj = new Intent(mContext,
						AttStatisticsPage.class);
				startActivity(intentKqtj);
			} else {
				Intent intentStudentKqtj = new Intent(mContext,
						StudentAttStatisticsPage.class);
				startActivity(intentStudentKqtj);
			}
			break;
		case R.id.homeItemKcb_layout:
			// 课程表
			Intent intentCourse = new Intent(mContext, CourseTablePage.class);
			startActivity(intentCourse);
			break;
		case R.id.homeItemTxl_layout:
			// 通讯录
			Intent intentContacts = new Intent(mContext,
					HomeContactsPage.class);
			startActivity(intentContacts);
			break;
		case R.id.homeItemVacate_layout:
			// 请假
			Intent intentVacate = new Intent(mContext, VacateMyPage.class);
			startActivity(intentVacate);
			break;
		case R.id.homeItemXxdt_layout:
			// 学校动态
			Intent intentNews = new Intent(mContext, SchoolNewsPage.class);
			startActivity(intentNews);
			break;
		case R.id.homeItemTp_layout:
			// 投票
			Intent intentVote = new Intent(mContext, VotePage.class);
			startActivity(intentVote);
			break;
		// Opens DyPage for role 1 and GradePage otherwise, matching the icon and label set in
		// initView.
		case R.id.homeItemDy_layout:
			// 打印
			if (role == 1) {
				Intent intentDy = new Intent(mContext, DyPage.class);
				startActivity(intentDy);
			}else {
				Intent intentGrade = new Intent(mContext, GradePage.class);
				startActivity(intentGrade);
			}
			
			break;
		case R.id.homeItemBx_layout:
			// 报修
			Intent intentRepairs = new Intent(mContext, RepairsPage.class);
			startActivity(intentRepairs);
			break;
		default:
			break;
		}
	}

	private static final int SCANNING_REQUEST_CODE = 1;

	private void initTitlePopup() {
		// 自定义的打开
		titlePopup = new TitlePopup(mContext, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// onitemClick identifies items by position, so the order of the addAction calls below
		// decides what each position means.
		titlePopup.setItemOnClickListener(onitemClick);
		// 给标题栏弹窗添加子项
		if (role == 1) {
			titlePopup.addAction(new ActionItem(mContext, R.string.menu_publish,
					R.drawable.icon_start_message));
		} else {
			titlePopup.addAction(new ActionItem(mContext, R.string.menu_consult,
					R.drawable.icon_start_consult));
		}

		// Always added last, so it sits at position 1 for both roles.
		titlePopup.addAction(new ActionItem(mContext, R.string.menu_sao,
				R.drawable.icon_menu_sao));
	}

	private TitlePopup.OnItemOnClickListener onitemClick = new TitlePopup.OnItemOnClickListener() {

		@Override
		public void onItemClick(ActionItem item, int position) {
			// Position 0 is the role-dependent first action; position 1 is the scan action, which
			// only shows a long toast.
			switch (position) {
			case 0:
				if (role == 1) {
					Intent intent = new Intent(mContext,
							MessageNoticePage.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, MyConsultAddPage.class);
					startActivity(intent);
				}
				break;
			case 1:
				Toast.makeText(mContext, "即将上线", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}

		}
	};

	
	/**
	 * Call only after initView has run, because the static view is null before that; true shows
	 * the badge, and false removes it from the layout with GONE.
	 */
	public static void setTipsView(boolean visible) {
		if (visible) {
			messageTipsTv.setVisibility(View.VISIBLE);
		}else {
			messageTipsTv.setVisibility(View.GONE);
		}
	}
	
}
