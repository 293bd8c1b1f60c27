/*
 * Builds the rows of a message list: each row shows a time, a name, an avatar, either text or a
 * voice bar, and a flow of image thumbnails. bindView builds a row only the first time its message
 * is seen and caches it in mHashMap, so later calls return the same view without binding it again.
 * Each built row stores a Player in mediaPlayers at its position, and the voice bar's click
 * handler looks that Player up by the same position to start, pause or resume playback. addView
 * fills the thumbnail flow from the message's image list.
 */
package com.welnelia.tfanaizhong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelia.tfanaizhong.R;
import com.welnelia.tfanaizhong.base.BaseListAdapter;
import com.welnelia.tfanaizhong.base.ViewHolder;
import com.welnelia.tfanaizhong.bean.MessageItem;
import com.welnelia.tfanaizhong.utils.ImageLoadingUtils;
import com.welnelia.tfanaizhong.utils.Player;
import com.welnelia.tfanaizhong.utils.ToastUtils;
import com.welnelia.tfanaizhong.view.CircleImageView;
import com.welnelia.tfanaizhong.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 聊天对话框
 * 
 * 
 */
public class MessageAdapter extends BaseListAdapter<MessageItem> {
	/**
	 * Holds the Player of the row built most recently; each build replaces it, and the click
	 * handlers read from mediaPlayers instead.
	 */
	private Player player;
	/**
	 * Indexed by row position in the click handler: one Player per built row, at its position.
	 */
	private List<Player> mediaPlayers = new ArrayList<Player>();

	/**
	 * Built rows are cached by their message and reused instead of convertView; a refresh brings new
	 * messages, so their rows are built again.
	 */
	private WeakHashMap<MessageItem, View> mHashMap = new WeakHashMap<MessageItem, View>();
	/**
	 * Passed to every Player created for a row.
	 */
	public int screenWidth;
	/**
	 * Chooses which name a row shows: 2 shows the receiver's name, and any other value shows the
	 * sender's.
	 */
	public int mIndex;

	public MessageAdapter(Context context, List<MessageItem> list, int screenWidth,int index) {
		super(context, list);
		this.screenWidth = screenWidth;
		this.mIndex = index;
	}


	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		// convertView is not used; a row comes only from the cache keyed by the message object, so
		// a message built before returns its view as it was, even if its fields have changed
		// since.
		View itemView = mHashMap.get(getList().get(position));
		if (itemView == null) {
			itemView = mInflater.inflate(R.layout.item_message, null);
			TextView timeTv = ViewHolder.get(itemView, R.id.messageTime_tv);
			TextView nameTv = ViewHolder.get(itemView, R.id.messageName_tv);
			TextView infoTv = ViewHolder.get(itemView, R.id.messageInfo1_tv);
			CircleImageView iconIv = ViewHolder.get(itemView,
					R.id.messageHeader_iv);
			LinearLayout voiceLine = ViewHolder.get(itemView,
					R.id.messageVoice_line);
			final ImageView voiceIv = ViewHolder.get(itemView,
					R.id.messageVoice_iv);
			TextView voiceLongTv = ViewHolder.get(itemView,
					R.id.messageLong_tv);
			final FlowLayout imageList = ViewHolder.get(itemView,
					R.id.imgeList_line);

			final MessageItem messageItem = getList().get(position);

			timeTv.setText(messageItem.time);
			if (mIndex == 2) {
				nameTv.setText(messageItem.receiverName);
			} else {
				nameTv.setText(messageItem.name);
			}
			ImageLoadingUtils.setImageCacheUrl(messageItem.icon,iconIv, R.drawable.icon_header);
			// A message with a voice value shows only the voice bar and hides the text; with no
			// voice value the text is shown and the bar is hidden.
			if (messageItem.voice == null) {
				infoTv.setText(messageItem.info);
				infoTv.setVisibility(View.VISIBLE);
				voiceLine.setVisibility(View.GONE);
			} else {
				infoTv.setVisibility(View.GONE);
				voiceLine.setVisibility(View.VISIBLE);
			}
			// Each built row gets its own Player at its position (a rebuilt row replaces the old one);
			// rows not built yet hold null, so index and position stay aligned in any build order.
			player = new Player(voiceIv, voiceLongTv, voiceLine, screenWidth);
			// Pads with nulls up to position. For example, with size 2 and position 5, nulls are
			// added at 2, 3 and 4, so the player lands at index 5.
			while (mediaPlayers.size() < position) {
				mediaPlayers.add(null);
			}
			if (position < mediaPlayers.size()) {
				mediaPlayers.set(position, player);
			} else {
				mediaPlayers.add(player);
			}
			voiceLine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The Player is read by the captured position at click time, so a row rebuilt
					// at the same position is served by its newest Player.
					final Player currentPlayer = mediaPlayers.get(position);
					// When isFirstClick is true, a click toggles between pause and play once
					// loading has finished; before that it only logs. Otherwise playUrl is started
					// for the message's voice.
					if (currentPlayer.isFirstClick()) {
						if (currentPlayer.isLoadingFinish()) {
							if (currentPlayer.isPlaying()) {
								currentPlayer.pause();
								ToastUtils.setLog("播放暂停" + position);
							} else {
								currentPlayer.play();
								ToastUtils.setLog("播放开始" + position);
							}
						} else {
							ToastUtils.setLog("正在加载中" + position);
						}
					} else {
						ToastUtils.setLog("开始缓冲" + position);
						// playUrl runs on its own thread so the click returns at once; each click
						// that takes this branch starts one more thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								currentPlayer.playUrl(messageItem.voice);
							}
						}).start();
					}
				}
			});
			addView(imageList, messageItem);
			// The row is cached only after its listener and images are set, so a cached row that
			// is returned is complete.
			mHashMap.put(messageItem, itemView);
		}
		return itemView;
	}
	
	/**
	 * Rebuilds the thumbnail flow for one message. It clears the flow first so no earlier children
	 * stay, then inflates one image view per URL in list order.
	 */
	private void addView(FlowLayout imageLine, MessageItem messageItem){
		imageLine.removeAllViews();
		// One params object is shared by every thumbnail, with margins in pixels of 5 left, 5
		// right, 10 top and 5 bottom.
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 10;
		lp.bottomMargin = 5;
		
		// A null or empty image list leaves the flow empty, since it was cleared above.
		if (messageItem.images==null || messageItem.images.size()<=0){
			return;
		}
		for (int i = 0; i < messageItem.images.size(); i++) {
			View mView = LayoutInflater.from(mContext).inflate(R.layout.item_image, null);
			ImageView imageIv = (ImageView)mView.findViewById(R.id.imageBg_iv);
			ImageLoadingUtils.setImageCacheUrl(messageItem.images.get(i),imageIv, R.drawable.icon_image_square);
			imageLine.addView(mView, lp);
		}
		
	}

}
