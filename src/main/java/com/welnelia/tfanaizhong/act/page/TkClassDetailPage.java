/*
 * Shows the details of one question bank passed in by the launching screen, loads its image list
 * from the server, and lets the user toggle its collected state. initView fills the header fields
 * from the passed TkItem and binds the image adapter to the shared images list; initDatas then
 * shows the loading dialog and requests the browse endpoint. Both network callbacks dismiss that
 * dialog and report back through mHandler, which refreshes the list or sends the collect
 * broadcast. Requests use the inherited token, role and request queue.
 */
package com.welnelia.tfanaizhong.act.page;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.adapter.ImageTkAdapter;
import com.welnelia.tfanaizhong.base.BaseActPage;
import com.welnelia.tfanaizhong.bean.ImageItem;
import com.welnelia.tfanaizhong.bean.TkItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.CustomListView;
import com.welnelia.tfanaizhong.view.NavigationBarView;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题库 -- 题库详情
 * 
 */
public class TkClassDetailPage extends BaseActPage implements View.OnClickListener {

	private NavigationBarView headView;
	private ImageLoader mImageLoader;

	private TextView tkclass_details_title, tkclass_details_sharer, tkclass_details_download,
			tkclass_details_collect, tkclass_details_brower, tkclass_details_score, tkclass_details_time,
			tkclass_details_txcollect;
	private RatingBar ratingBar_tkclass_details;
	private LinearLayout tkclass_details_layout;
	private ImageView tkclass_details_image;
	private CustomListView tkclass_details_listView;

	/**
	 * Read from the intent in initView; every later step, including both request URLs, uses its id
	 * and fields.
	 */
	private TkItem tkItem;
	/**
	 * Shared with imageAdapter from construction; the browse response appends to this same list.
	 */
	private List<ImageItem> images = new ArrayList<ImageItem>();
	private ImageTkAdapter imageAdapter;

	/**
	 * Handler message sent after a collect request reports success.
	 */
	private static final int TK_COLLECT_TAG = 0x01;
	/**
	 * Handler message sent after the browse response has filled images.
	 */
	private static final int TK_DETAILS_TAG = 0x02;

	@Override
	public int setLayoutResId() {
		return R.layout.tkclass_details;
	}

	@Override
	public void initView() {
		super.initView();
		// Requires the launching intent to carry a TkItem under "tkItems"; without it tkItem is
		// null and the first field read below throws.
		tkItem = (TkItem) getIntent().getSerializableExtra("tkItems");
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.FIFO);
		headView = (NavigationBarView) findViewById(R.id.navBarView);
		headView.setOnNavigationBarClickListener(onNavigationBarClickListener);
		tkclass_details_title = (TextView) findViewById(R.id.tkclass_details_title);
		tkclass_details_sharer = (TextView) findViewById(R.id.tkclass_details_sharer);
		tkclass_details_download = (TextView) findViewById(R.id.tkclass_details_download);
		tkclass_details_collect = (TextView) findViewById(R.id.tkclass_details_collect);
		tkclass_details_brower = (TextView) findViewById(R.id.tkclass_details_brower);
		ratingBar_tkclass_details = (RatingBar) findViewById(R.id.ratingBar_tkclass_details);
		tkclass_details_score = (TextView) findViewById(R.id.tkclass_details_score);
		tkclass_details_time = (TextView) findViewById(R.id.tkclass_details_time);
		tkclass_details_listView = (CustomListView) findViewById(R.id.tkclass_details_listView);
		tkclass_details_layout = (LinearLayout) findViewById(R.id.tkclass_details_layout);
		tkclass_details_image = (ImageView) findViewById(R.id.tkclass_details_image);
		tkclass_details_txcollect = (TextView) findViewById(R.id.tkclass_details_txcollect);
		tkclass_details_layout.setOnClickListener(this);

		/** show details datas */
		tkclass_details_title.setText(tkItem.tkTitle);
		tkclass_details_sharer.setText(tkItem.tkShare);
		tkclass_details_download.setText(tkItem.downCount + "");
		tkclass_details_collect.setText(tkItem.storeCount + "");
		tkclass_details_brower.setText(tkItem.browseCount + "");
		
		// A zero score hides the star bar and shows a "no rating yet" text instead; any other
		// value, for example 4, is shown as four stars.
		if(tkItem.scoreCount == 0){
			ratingBar_tkclass_details.setVisibility(View.GONE);
			tkclass_details_score.setVisibility(View.VISIBLE);
			tkclass_details_score.setText("暂无评价");
		}else{
			ratingBar_tkclass_details.setRating(tkItem.scoreCount);
		}
		
		
		
		tkclass_details_time.setText(tkItem.upTime);

		imageAdapter = new ImageTkAdapter(mContext, images, mImageLoader);
		tkclass_details_listView.setAdapter(imageAdapter);

		// The label text set here doubles as the collect state that onClick reads, so label and
		// icon must always be set together.
		if (tkItem.is_collection == 0) {
			tkclass_details_image.setImageResource(R.drawable.collect_nor);
			tkclass_details_txcollect.setText("收藏");
		} else {
			tkclass_details_image.setImageResource(R.drawable.collect_sel);
			tkclass_details_txcollect.setText("取消收藏");
		}

	}

	@Override
	public void initDatas() {
		// Stored in the inherited mDialog so that the response and error callbacks can dismiss it.
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		GetTkDetailsListData();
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

	/** listener some events */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tkclass_details_layout:
			// The current label decides the direction. The icon and label flip before the request
			// is sent, and the same collect request goes out in both branches.
			if ("收藏".equals(tkclass_details_txcollect.getText().toString())) {
				ToastUtils.setLog("收藏============");
				tkclass_details_image.setImageResource(R.drawable.collect_sel);
				tkclass_details_txcollect.setText("取消收藏");
				getTkCollectsResponse();
			} else {
				ToastUtils.setLog("取消收藏============");
				tkclass_details_image.setImageResource(R.drawable.collect_nor);
				tkclass_details_txcollect.setText("收藏");
				getTkCollectsResponse();
			}
			break;

		default:
			break;
		}
	}

	/** 题库收藏 */
	private void getTkCollectsResponse() {

		Map<String, String> headers = new HashMap<String, String>();
		// Both requests send these same three headers; UserType is "Teacher" only when role is 1,
		// otherwise "Student".
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");

		JSONObject json = new JSONObject();
		try {
			json.put("test_bank_id", tkItem.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.school-api.example/api/v2/test_bank/" + tkItem.id
				+ "/collect", json, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				// mDialog may still be the one shown by initDatas, so it is dismissed only when
				// present.
				if (mDialog != null) {
					mDialog.dismiss();
				}

				ToastUtils.setLog("题库收藏接口返回 ===== " + jsonObject.toString());
				if (jsonObject != null) {
					String status = jsonObject.optString("status");
					String message = jsonObject.optString("message");
					// Only a status of "successed" counts as success; any other status shows no
					// toast and sends no broadcast.
					if ("successed".equals(status)) {
						ToastUtils.setToast(mContext, message);
						mHandler.sendEmptyMessage(TK_COLLECT_TAG);
					}
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// An error that still carries a 200 or 201 response is handled like a normal
				// reply: its body is parsed and checked for "successed".
				if (volleyError.networkResponse != null
						&& (volleyError.networkResponse.statusCode == 201 || volleyError.networkResponse.statusCode == 200)) {
					byte[] mByte = volleyError.networkResponse.data;
					String str = new String(mByte);
					ToastUtils.setLog("题库收藏接口返回 ++++  " + str);
					JSONObject jsonObject = null;
					try {
						// Unparsable JSON leaves jsonObject null, so nothing is shown or sent for
						// that case.
						jsonObject = new JSONObject(str);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (jsonObject != null) {
						String status = jsonObject.optString("status");
						String message = jsonObject.optString("message");
						if ("successed".equals(status)) {
							ToastUtils.setToast(mContext, message);
							mHandler.sendEmptyMessage(TK_COLLECT_TAG);
						} else {
							ToastUtils.setToast(mContext, R.string.server_fail_txt);
						}
					}

				} else {
					// Any other failure, including no network response at all, shows the generic
					// server failure text.
					ToastUtils.setToast(mContext, R.string.server_fail_txt);
				}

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
	 * Created on the thread that builds the activity, so both message cases touch the adapter and
	 * send broadcasts from that thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TK_DETAILS_TAG:
				// Passes the same list the adapter already holds; notifyDataSetChanged then
				// redraws it with the appended items.
				imageAdapter.setList(images);
				imageAdapter.notifyDataSetChanged();
				break;
			case TK_COLLECT_TAG:
				// Other screens can listen for this action to learn that a collection changed.
				Intent intent = new Intent("com.welnelia.tfanaizhong.broadcast.tkcollect");
				sendBroadcast(intent);
				break;
			default:
				break;
			}
		};
	};

	/** 题库明细返回接口 */
	private void GetTkDetailsListData() {

		// No method is given, so the request goes out as a GET with no body.
		String url = "https://www.school-api.example/api/v2/test_bank/" + tkItem.id + "/browse";
		ToastUtils.setLog("题库浏览接口：====   " + url);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");

		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				ToastUtils.setLog("题库浏览接口11：====   " + jsonObject.toString());
				if (jsonObject != null) {
					// Each element of "images" is read as a string URL. For example,
					// ["a.png","b.png"] adds two ImageItems. A missing array adds nothing, but the
					// refresh message is still sent.
					JSONArray array = jsonObject.optJSONArray("images");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							String urlString = array.optString(i);
							ImageItem item = new ImageItem();
							item.image = urlString;
							images.add(item);
						}
					}

					ToastUtils.setLog("题库浏览接口22：====   " + images.toString());
					mHandler.sendEmptyMessage(TK_DETAILS_TAG);
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Any failure of the browse request leaves the image list empty and shows the
				// generic server failure text.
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

}
