/*
 * Shows a pull-to-refresh list of votes fetched page by page from the server, in a mode set by the
 * index argument: index 1 loads the votes the user joined, and any other index loads the user's
 * own votes. onCreateView inflates once, and initView binds the adapter to the shared votes list
 * and then starts the first request through initData. Each successful response parses its entries
 * into VoteItem objects in votes, clearing the list only for page 1, then posts REFRESH_LIST_TAG
 * so mHandler updates the adapter and the refresh mode. A broadcast reloads page 1 when the index
 * is 2, and a result from the voting screen replaces the matching item.
 */
package com.welnelia.tfanaizhong.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.WelneLia;
import com.welnelia.tfanaizhong.act.page.VoteIngPage;
import com.welnelia.tfanaizhong.act.page.VoteResultPage;
import com.welnelia.tfanaizhong.adapter.VoteAdapter;
import com.welnelia.tfanaizhong.bean.VoteItem;
import com.welnelia.tfanaizhong.bean.VoteOptionsItem;
import com.welnelia.tfanaizhong.dialog.CustomLoadingDialog;
import com.welnelia.tfanaizhong.utils.SharePreferencesUtils;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteListPage extends Fragment {


	private VoteAdapter adapter;
	/**
	 * Shared by both parsers, the handler, the result callback and the click listener; the adapter
	 * is given this same list.
	 */
	private List<VoteItem> votes = new ArrayList<VoteItem>();
	private Dialog mDialog;

	private PullToRefreshListView listView;
	private View mView;
	private Context mContext;

	/**
	 * Holds total_pages from the last successful response and is compared with page to decide
	 * whether pulling up may load more.
	 */
	private int pageSize;
	/**
	 * One-based page number sent in the query: pull-down and the broadcast reset it to 1, pull-up
	 * increments it, and a failed request steps it back.
	 */
	private int page = 1;
	/**
	 * Selects the mode: 1 requests joined votes, and 2 makes the broadcast reload and makes taps
	 * open the result page; other values behave like 2 except for those two cases.
	 */
	private int mIndex;

	private static final String INDEX = "index";

	private static final String DATA = "page";

	private String mPage;

	private RequestQueue mRequestQueue;

	private static final int REFRESH_LIST_TAG = 1;

	/**
	 * Token and role are read from preferences before any request, because both go into the
	 * request headers; role 1 sends UserType Teacher and anything else sends Student.
	 */
	private String token;
	private int role;

	/**
	 * Acts only in mode 2: it shows the loading dialog, goes back to page 1 and reloads the user's
	 * own votes, so the list is replaced rather than appended to.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1.getAction().equals(
					"com.welnelia.tfanaizhong.broadcast.vote")) {
				if (mIndex == 2) {
					if (mDialog != null) {
						mDialog.show();
					}
					page = 1;
					GetListData();
				}
			}
		}
	};

	/**
	 * The adapter and the list mode are updated from this message queue rather than inside the
	 * parsers. For example, page 2 of 5 gives mode BOTH so pull-up can fetch page 3, while page 5
	 * of 5 gives PULL_FROM_START only.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_TAG:
				adapter.setList(votes);
				adapter.notifyDataSetChanged();
				if (page >= pageSize) {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else
					listView.setMode(PullToRefreshBase.Mode.BOTH);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stores the page string and the index in the argument bundle; onCreate reads them back under
	 * the same keys.
	 */
	public static VoteListPage newInstance(String page, int index) {
		VoteListPage fragment = new VoteListPage();
		Bundle args = new Bundle();
		args.putSerializable(DATA, page);
		args.putSerializable(INDEX, index);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Without arguments mIndex stays 0, so the fragment loads the user's own votes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mPage = getArguments().getString(DATA);
			mIndex = getArguments().getInt(INDEX);
		}
	}

	/**
	 * The view is inflated and wired only the first time. Later calls reuse it, and it is detached
	 * from its old parent first, because Android refuses to add a view that already has a parent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_message_page, container,
					false);
			mContext = getActivity();
			initView();
		}

		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	/**
	 * The list starts with refreshing DISABLED until the first response sets a mode through the
	 * handler. The adapter is attached before initData starts a request, so the callbacks always
	 * have an adapter to update.
	 */
	private void initView() {
		listView = (PullToRefreshListView) mView.findViewById(R.id.listView);

		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new VoteAdapter(mContext, votes, mIndex);
		listView.setAdapter(adapter);
		initData();
		initBroadcast();
	}

	/**
	 * Registered on the activity context once per instance, because initView runs only on first
	 * inflation; onDestroy removes it.
	 */
	private void initBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welnelia.tfanaizhong.broadcast.vote");
		mContext.registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * Handles only results carrying WelneLia.VOTE_CODE with flags 1, replacing every entry whose
	 * id matches the returned vote so the row shows the new state.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == WelneLia.VOTE_CODE) {
			int flags = data.getIntExtra("flags", 0);
			VoteItem item = (VoteItem) data.getSerializableExtra("vote");
			ToastUtils.setLog(item.isVote + "");
			if (flags == 1) {
				for (int i = 0; i < votes.size(); i++) {
					if (votes.get(i).id == item.id) {
						votes.set(i, item);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * The queue and the dialog are created before any request, because the response and error
	 * callbacks use both.
	 */
	private void initData() {
		mRequestQueue = Volley.newRequestQueue(mContext);
		mDialog = CustomLoadingDialog.setLoadingDialog(mContext, "");
		getUserData();
		if (mIndex == 1) {
			GetJoinData();
		} else {
			GetListData();
		}
	}

	private void getUserData() {
		token = (String) SharePreferencesUtils.getData(mContext, "token", "");
		role = (Integer) SharePreferencesUtils.getData(mContext, "role", 0);
	}

	/**
	 * Requests one page of the user's own votes and maps each entry to a VoteItem without
	 * vote-status or checked-option data.
	 */
	private void GetListData() {
		String url = "https://www.school-service.example/question_texts/mine?page=" + page;
		ToastUtils.setLog(url);
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog(jsonObject.toString());
						listView.onRefreshComplete();
						if (jsonObject != null) {
							// A missing total_pages reads as 0, so the handler then allows
							// pull-down only.
							pageSize = jsonObject.optInt("total_pages");
							JSONArray array = jsonObject
									.optJSONArray("entires");
							if (array != null) {
								// Page 1 replaces the list, and any later page is appended after
								// the rows already shown.
								if (page == 1) votes.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jObject = array.optJSONObject(i);
									int id = jObject.optInt("id");
									String title = jObject.optString("title");
									String update = jObject
											.optString("updated_at");
									String creatDate = jObject
											.optString("created_at");
									boolean isOptions = jObject
											.optBoolean("is_allow_multi_choice");
									int max = jObject.optInt("max_choice");
									int voteNum = jObject
											.optInt("vote_user_count");
									int user_range = jObject
											.optInt("user_range");
									String creater = jObject.optJSONObject(
											"owner").optString("realname");
									JSONArray jsonArray = jObject
											.optJSONArray("question_items");
									List<VoteOptionsItem> options = new ArrayList<VoteOptionsItem>();
									int num = 0;
									for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
										JSONObject object = jsonArray
												.optJSONObject(j);
										String option = object
												.optString("title");
										int optionid = object.optInt("id");
										int optionNum = object
												.optInt("vote_count");
										num += optionNum;
										VoteOptionsItem voteOptionsItem = new VoteOptionsItem();
										voteOptionsItem.id = optionid;
										voteOptionsItem.title = option;
										voteOptionsItem.count = optionNum;
										options.add(voteOptionsItem);
									}
									VoteItem item = new VoteItem();
									item.id = id;
									item.title = title;
									item.creatDate = creatDate;
									item.checkDate = update;
									item.isChoice = isOptions;
									item.max = max;
									item.rang = user_range;
									// When vote_user_count is 0, the count falls back to the sum
									// of the options' vote_count; options with 3 and 4 votes give
									// 7.
									if (voteNum == 0)
										item.count = num;
									else
										item.count = voteNum;
									item.creater = creater;
									item.options = options;
									votes.add(item);
								}
							}
							// Sent even when entries is missing, so the adapter and the refresh
							// mode are still updated.
							mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						listView.onRefreshComplete();
						// Steps back the page that failed, so the next pull-up asks for it again;
						// for example, a failed page 3 leaves page at 2, and page 1 stays 1.
						if (page > 1) {
							page = page - 1;
						}
						// The mode is recomputed from the restored page, because the handler never
						// runs on failure.
						listView.setMode(page >= pageSize ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setToast(mContext, R.string.server_fail_txt);
					}
				}) {
			// Volley calls this to get the headers for the request, and it returns the map built
			// above.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers;
			}
		};
		mRequestQueue.add(request);
	}

	/**
	 * Requests one page of joined votes. Unlike GetListData, it reads the vote id and owner from
	 * the nested question_text object, and it also reads end_date, the user's status and the
	 * options the user chose.
	 */
	private void GetJoinData() {
		String url = "https://www.school-service.example/question_texts/joined?page="
				+ page;
		ToastUtils.setLog(url);
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("SECAuthorization", token);
		headers.put("UserType", role == 1 ? "Teacher" : "Student");
		headers.put("Accept", "application/json");
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						ToastUtils.setLog(jsonObject.toString());
						listView.onRefreshComplete();
						if (jsonObject != null) {
							pageSize = jsonObject.optInt("total_pages");
							JSONArray array = jsonObject
									.optJSONArray("entires");
							if (array != null) {
								if (page == 1) votes.clear();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jObject = array.optJSONObject(i);
									String title = jObject.optString("title");
									ToastUtils.setLog(title);
									String update = jObject
											.optString("updated_at");
									String creatDate = jObject
											.optString("created_at");
									String endDate = jObject
											.optString("end_date");
									boolean isOptions = jObject
											.optBoolean("is_allow_multi_choice");
									int max = jObject.optInt("max_choice");
									int voteNum = jObject
											.optInt("vote_user_count");
									int user_range = jObject
											.optInt("user_range");
									// If question_text is absent, the item keeps id 0, an empty
									// creator and, through the null check below, an empty option
									// list.
									int id = 0;
									String creater = "";
									JSONObject questionTextObj = jObject
											.optJSONObject("question_text");
									if (questionTextObj != null) {
										id = questionTextObj.optInt("id");
										ToastUtils.setLog(id + "");
										JSONObject ownerObj = questionTextObj
												.optJSONObject("owner");
										if (ownerObj != null) {
											creater = ownerObj
													.optString("realname");
										}
									}
									// The status flag becomes isVote, which decides in the click
									// listener whether the voting screen or the result screen
									// opens.
									boolean isVote = jObject
											.optBoolean("status");
									JSONArray array2 = jObject
											.optJSONArray("votes");
									// ids of the options the user has chosen
									int[] checks = null;
									// Collects the ids of the options the user already picked; it
									// stays null when the votes array is missing or empty, leaving
									// every option unchecked.
									if (array2 != null && array2.length() > 0) {
										checks = new int[array2.length()];
										for (int j = 0; j < array2.length(); j++) {
											checks[j] = array2.optJSONObject(j)
													.optInt("id");
										}
									}
									JSONArray jsonArray = questionTextObj == null ? null
											: questionTextObj.optJSONArray("question_items");
									List<VoteOptionsItem> options = new ArrayList<VoteOptionsItem>();
									int num = 0;
									for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
										JSONObject object = jsonArray
												.optJSONObject(j);
										String option = object
												.optString("title");
										int optionid = object.optInt("id");
										int optionNum = object
												.optInt("vote_count");
										num += optionNum;
										// An option is marked checked when its id appears in
										// checks; with checks {5, 9}, option 9 is checked and
										// option 7 is not.
										boolean ischeck = false;
										if (checks != null) {
											for (int k = 0; k < checks.length; k++) {
												if (optionid == checks[k]) {
													ischeck = true;
												}
											}
										}
										VoteOptionsItem voteOptionsItem = new VoteOptionsItem();
										voteOptionsItem.id = optionid;
										voteOptionsItem.title = option;
										voteOptionsItem.count = optionNum;
										voteOptionsItem.isCheck = ischeck;
										options.add(voteOptionsItem);
									}
									VoteItem item = new VoteItem();
									item.id = id;
									item.title = title;
									item.creatDate = creatDate;
									item.checkDate = update;
									item.endDate = endDate;
									item.isChoice = isOptions;
									item.isVote = isVote;
									item.max = max;
									item.rang = user_range;
									if (voteNum == 0)
										item.count = num;
									else
										item.count = voteNum;
									item.creater = creater;
									item.options = options;
									votes.add(item);
								}
							}
							mHandler.sendEmptyMessage(REFRESH_LIST_TAG);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						listView.onRefreshComplete();
						if (page > 1) {
							page = page - 1;
						}
						listView.setMode(page >= pageSize ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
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
	 * Both directions pick the request by mode in the same way as initData; only the page step
	 * differs.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			page = 1;
			if(mIndex == 1) {
				GetJoinData();				
			}else {
				GetListData();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			page++;
			if(mIndex == 1) {
				GetJoinData();				
			}else {
				GetListData();
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		// positions are offset by one because of the pull-to-refresh header row
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// In mode 2 every tap opens the result page, whatever the vote status.
			if (mIndex == 2) {
				Intent intent = new Intent(mContext, VoteResultPage.class);
				intent.putExtra("vote", votes.get(arg2 - 1));
				startActivity(intent);
			} else {
				ToastUtils.setLog(arg3 + "");
				ToastUtils.setLog(votes.get(arg2 - 1).id + "");
				ToastUtils.setLog(votes.get(arg2 - 1).title + "");
				Intent intent = new Intent(mContext, VoteIngPage.class);
				intent.putExtra("vote", votes.get(arg2 - 1));
				// The mode value is passed as the intent's flags.
				intent.setFlags(mIndex);
				// An item the user hasn't voted on opens the voting page for a result, so
				// onActivityResult can replace it; an item already voted on falls through to the
				// result page.
				if (!votes.get(arg2 - 1).isVote) {
					startActivityForResult(intent, WelneLia.VOTE_CODE);
					return;
				}
				Intent intent2 = new Intent(mContext, VoteResultPage.class);
				intent2.putExtra("vote", votes.get(arg2 - 1));
				startActivity(intent2);
			}
		}
	};

	/**
	 * Removes the receiver that initBroadcast registered on the same context.
	 */
	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
}
