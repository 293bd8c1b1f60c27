/*
 * Shows one activity's details and lets the user join its lottery draw. initView reads the
 * serialized "activity" extra, binds and colours the views, then fetches the details. The reply
 * fills the text views and collects image paths into imageUrlList, then posts message 1 so the
 * handler wraps each path in an ADInfo and hands the list to the carousel. Tapping the draw row
 * sends a join request whose reply either shows a custom toast (status 400) or opens a win or fail
 * page. Both requests carry the inherited token and role as headers, and lifecycle callbacks start
 * and stop the carousel.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.ADInfo;
import com.welnelia.tfanaizhong.bean.ActivityItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.ImageCycleView;
import com.welnelia.tfanaizhong.view.NavigationBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailsPage extends BaseActPage {
	
	private TextView activity_details, activity_zdcount_details, activity_details_time, cynum_details, activity_desc_details;
	private ImageCycleView mAdView;
	private LinearLayout activity_details_lottery_draw_linearlayout;
	/**
	 * Slides for the carousel, filled by the handler from imageUrlList and passed to mAdView with
	 * mAdCycleViewListener.
	 */
	private ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
	private String[] imageUrls;
	private NavigationBarView headView;
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	private int id;
	/**
	 * Set from the intent in initView; its id is the path segment for both the details request and
	 * the join request, so it must be set before the draw row can be tapped.
	 */
	private ActivityItem activityItem;
	
	/**
	 * Created with the no-argument constructor, so messages are handled on the thread that builds
	 * the page. Message 1 copies each collected URL into imageUrls and wraps it in an ADInfo, so
	 * two image paths yield two slides.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				imageUrls = new String[imageUrlList.size()];
				for (int i = 0; i < imageUrlList.size(); i++) {
					imageUrls[i] = imageUrlList.get(i);
					ADInfo info = new ADInfo();
					info.setUrl(imageUrlList.get(i));
					infos.add(info);
				}
				mAdView.setImageResources(infos, mAdCycleViewListener);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * The left button closes the page; the right button has no action.
	 */
	private NavigationBarView.OnNavigationBarClickListener onNavigationBarClickListener = new NavigationBarView.OnNavigationBarClickListener() {
		
		@Override
		public void onRightClickListener() {
		}
		
		@Override
		public void onLeftClickListener() {
			finish();
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.activity_details_lottery_draw_linearlayout:
					getLotteryDrawData(String.valueOf(activityItem.id));
					break;

				default:
					break;
			}
		}
	};
	
	@Override
	public int setLayoutResId() {
		return R.layout.act_activity_details_page;
	}

	@Override
	public void initView() {
		super.initView();
		// The caller must put an ActivityItem under "activity"; its id is read at the end of
		// initView without a null check.
		activityItem = (ActivityItem) getIntent().getSerializableExtra("activity");
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		activity_details = (TextView) findViewById(R.id.activity_details);
		// The fixed RGB colours are applied in code rather than taken from the layout.
		activity_details.setTextColor(Color.rgb(25, 180, 219));
		activity_zdcount_details = (TextView) findViewById(R.id.activity_zdcount_details);
		activity_zdcount_details.setTextColor(Color.rgb(255, 153, 67));
		activity_details_time = (TextView) findViewById(R.id.activity_details_time);
		activity_details_time.setTextColor(Color.rgb(121, 121, 121));
		cynum_details = (TextView) findViewById(R.id.cynum_details);
		cynum_details.setTextColor(Color.rgb(121, 121, 121));
		activity_desc_details = (TextView) findViewById(R.id.activity_desc_details);
		activity_details_lottery_draw_linearlayout = (LinearLayout) findViewById(R.id.activity_details_lottery_draw_linearlayout);
		activity_details_lottery_draw_linearlayout.setOnClickListener(onClickListener);
		mAdView = (ImageCycleView) findViewById(R.id.ad_view);
		// Runs last, after every view is bound, because the response writes straight into those
		// views.
		getActivityDetailsData(String.valueOf(activityItem.id));
	}
	
	/**
	 * 活动详情
	 */
	private void getActivityDetailsData(String id){
		// The id becomes the last path segment, so id 7 requests .../activities/7; with a null
		// body Volley sends this as a GET.
		String url = "https://www.school.example/credit_shop/api/activities/"+id;
		ToastUtils.setLog(url);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token); // 存储token
		headers.put("UserType", role == 1 ? "Teacher" : "Student"); // 用户类型
		headers.put("Accept", "application/json"); // 解析json 数据固定值
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				ToastUtils.setLog(jsonObject.toString());
				if (jsonObject != null) {
					JSONObject jObject = jsonObject.optJSONObject("activity");
					try {
						JSONArray array = jObject.getJSONArray("imgs");
						for (int i = 0; i < array.length(); i++) {
							ToastUtils.setLog("https://www.school.example" + array.get(i));
							imageUrlList.add("https://www.school.example" + array.get(i));
						}
						ToastUtils.setLog(imageUrlList.toString());
						// Posted only after every path has been collected, so the handler builds
						// the slides in one pass. If "imgs" is missing, the JSONException skips
						// the carousel, but the text fields below are still filled.
						handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
					} 
					// The opt getters fall back to 0 for missing numbers and "" for missing
					// strings, so a partial payload still renders.
					int id = jObject.optInt("id");
					String title = jObject.optString("title");
					int credit = jObject.optInt("credit");
					int count = jObject.optInt("count");
					String start_time = jObject.optString("start_time");
					String end_time = jObject.optString("end_time");
					String desc = jObject.optString("desc");
					activity_details.setText(title);
					// Appending "" turns the int into text; passing a bare int to setText would be
					// read as a string resource id.
					activity_zdcount_details.setText(credit+"");
					// A start of "a" and an end of "b" are shown as "活动时间: a~b".
					activity_details_time.setText("活动时间: "+start_time+"~"+end_time);
					cynum_details.setText("参与人数: "+count);
					activity_desc_details.setText(desc);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (mDialog != null) {
					mDialog.dismiss();
				}

				// Any network or HTTP failure ends in the same generic server-failure toast.
				ToastUtils.setToast(mContext, R.string.server_fail_txt);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(request);
	}
	
	
	/**
	 * 抽奖接口
	 */
	private void getLotteryDrawData(String id){
		// Joining uses the same base URL plus "/join_activity", for example
		// .../activities/7/join_activity, and is also a GET because the body is null.
		String url = "https://www.school.example/credit_shop/api/activities/"+id+"/join_activity";
		ToastUtils.setLog(url);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token); // 存储token
		headers.put("UserType", role == 1 ? "Teacher" : "Student"); // 用户类型
		headers.put("Accept", "application/json"); // 解析json 数据固定值
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				ToastUtils.setLog(jsonObject.toString());
				if (jsonObject != null) {
					String message = jsonObject.optString("message");
					int status = jsonObject.optInt("status");
					// Status 400 keeps the user on this page and shows the server message in a
					// centred toast with a cancel icon.
					if (status == 400) {
						LayoutInflater inflater = getLayoutInflater();
						// Inflated with a null parent because the toast, not this screen, owns the
						// view.
						View layout = inflater.inflate(R.layout.custom_show_page_dialog, null);
						ImageView imageView = (ImageView) layout.findViewById(R.id.imageView1);
						imageView.setImageResource(R.drawable.icon_edittext_cancel);
						TextView title = (TextView) layout.findViewById(R.id.textView1);
						title.setText(message);
						Toast toast = new Toast(getApplicationContext());
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setView(layout);
						toast.show();
					} else {
						// Only this exact message leads to a result page; any other reply that is
						// not status 400 produces no visible feedback.
						if ("参与成功".equals(message)) {
							// is_win picks the result page. Both pages get the time and count
							// strings copied from the displayed views, labels included, for
							// example "参与人数: 12".
							boolean is_win = jsonObject.optBoolean("is_win");
							if (is_win) {
								Intent win_intent = new Intent(ActivityDetailsPage.this, Lottery_draw_succeed_page.class);
								Bundle win_bundle = new Bundle();
								win_bundle.putString("time", activity_details_time.getText().toString());
								win_bundle.putString("count", cynum_details.getText().toString());
								win_intent.putExtras(win_bundle);
								startActivity(win_intent);
							} else {
								Intent fail_intent = new Intent(ActivityDetailsPage.this, Lottery_draw_fail_page.class);
								Bundle fail_bundle = new Bundle();
								fail_bundle.putString("time", activity_details_time.getText().toString());
								fail_bundle.putString("count", cynum_details.getText().toString());
								fail_intent.putExtras(fail_bundle);
								startActivity(fail_intent);
							}
						}
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (mDialog != null) {
					mDialog.dismiss();
				}

				ToastUtils.setToast(mContext, R.string.server_fail_txt);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(request);
	}
	
	/**
	 * Clicks on slides are ignored; each slide URL is loaded through the caching image loader,
	 * with buyholder as the placeholder.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {

		}

		/**
		 * 显示轮播图片
		 */
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoadingUtils.setImageCacheUrl(imageURL, imageView, R.drawable.buyholder);
		}

	};


	@Override
	protected void onResume() {
		super.onResume();
		// Cycling runs only while the page is visible; onPause and onDestroy both call
		// pushImageCycle.
		mAdView.startImageCycle();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAdView.pushImageCycle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdView.pushImageCycle();
	}
}
