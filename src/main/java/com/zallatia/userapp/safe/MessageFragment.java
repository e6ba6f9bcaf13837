/*
 * Shows the push messages kept as a JSON array in shared preferences under "push_msg_key", newest
 * first, and lets the user mark rows and delete them. onCreateView runs initData, which loads and
 * sorts the rows and builds the adapter, before initViews, which attaches that adapter to the
 * list. Selection mode is held in three places that must agree: the adapter's show flag,
 * isNormalMode and the bar choiceCk. The checked rows are counted in mSelectedCount, and the tag
 * on cancleAll decides what the select-all button does. Deleting rewrites the stored array so that
 * removed entries stay flagged deleted on the next load.
 */
package com.zallatia.userapp.safe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.library.file.SharedPreferenceService;
import com.zallatia.userapp.MainActivity;
import com.zallatia.userapp.R;
import com.zallatia.userapp.adapter.MessageAdapter;
import com.zallatia.userapp.base.BaseFragment;
import com.zallatia.userapp.bean.MessageInfo;
import com.zallatia.userapp.utils.ClientUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务消息
 */
public class MessageFragment extends BaseFragment {
	private ImageView back;
	private ListView mMessageListView;
	private TextView choice;
	private RelativeLayout deleteChoice;
	private TextView allchoicerText;
	private RelativeLayout cancleAll;
	private MessageAdapter mAdapter;
	private TextView cancelChoice;
	private LinearLayout choiceCk;
	private ArrayList<MessageInfo> mDatalist;
	private SharedPreferenceService mSpService;
	/**
	 * Kept in step by row taps, select-all and resetMessageUnCheck; the delete button refuses to
	 * act while it is zero.
	 */
	private int mSelectedCount = 0;
	private MessageInfo info;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mContentView = mInflater.inflate(R.layout.message_layout, null);
		mStyle = 0;
		// initData must come first, because initViews hands mAdapter to the list and calls
		// setCallBack on it.
		initData();
		initViews();
		setListener();
		return mContentView;
	}

	@Override
	protected void initViews() {
		back = (ImageView) mContentView.findViewById(R.id.back);
		mMessageListView = (ListView) mContentView
				.findViewById(R.id.message_list);
		choice = (TextView) mContentView.findViewById(R.id.choice);
		deleteChoice = (RelativeLayout) mContentView
				.findViewById(R.id.deleteChoice);
		cancleAll = (RelativeLayout) mContentView.findViewById(R.id.allChoice);
		choiceCk = (LinearLayout) mContentView.findViewById(R.id.choiceCk);
		allchoicerText = (TextView) mContentView.findViewById(R.id.allchoicer);
		mMessageListView.setAdapter(mAdapter);
		mAdapter.setCallBack(onChangeListener);
		// The tag "choice" means the next tap checks every row; "cancel" means it unchecks them
		// all.
		cancleAll.setTag("choice");
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter flag is flipped in both branches; if it was showing, this leaves
				// selection mode, otherwise the screen closes.
				boolean isShow = mAdapter.isShow();
				mAdapter.setShow(!isShow);
				mAdapter.notifyDataSetChanged();
				if (isShow) {
					changeState2Normal();
				} else {
					finish();
				}
			}
		});
		choice.setOnClickListener(mClick);
		deleteChoice.setOnClickListener(mClick);
		cancleAll.setOnClickListener(mClick);
		mMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The count is adjusted from the state before it flips below. For example, with
				// two rows checked, tapping a checked row gives 1 and the label stays "全部取消";
				// tapping the last one gives 0 and the label goes back to "全部选择".
				MessageInfo info = mDatalist.get(position);
				if (info.isChecked()) {
					mSelectedCount--;
				} else {
					mSelectedCount++;
				}
				if (mSelectedCount > 0) {
					cancleAll.setTag("cancel");
					allchoicerText.setText("全部取消");
				} else {
					cancleAll.setTag("choice");
					allchoicerText.setText("全部选择");
				}
				info.setChecked(!info.isChecked());
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void initData() {
		mDatalist = new ArrayList<MessageInfo>();
		mSpService = SharedPreferenceService.getInstance(mContext);
		String msgs = mSpService.get("push_msg_key", "");
		JSONArray msgsArray = ClientUtils.string2JsonArray(msgs);
		JSONArray cacheArray = new JSONArray();
		for (int i = 0; i < msgsArray.length(); i++) {
			try {
				JSONObject jobj = msgsArray.getJSONObject(i);
				if (jobj != null) {
					String loginId = ClientUtils.getStringFromJsonObject(jobj, "loginId");
					String bid = ClientUtils.getStringFromJsonObject(jobj, "bid");
					String msg = ClientUtils.getStringFromJsonObject(jobj, "msg");
					int type = ClientUtils.getIntFromJsonObject(jobj, "type");
					long time = ClientUtils.getLongFromJsonObject(jobj, "time");
					String msgId = ClientUtils.getStringFromJsonObject(jobj, "msgId");
					// Every stored entry is marked read and written back below, including deleted
					// ones; only entries not deleted become rows.
					jobj.put("read", true);
					boolean deleted = ClientUtils.getBooleanFromJsonObject(jobj, "deleted");
					cacheArray.put(jobj);
					if (!deleted) { // 排除已经删除了的
						MessageInfo msgInfo = new MessageInfo(loginId, bid, msg.replaceAll("\n", ""), type,
								time, msgId, true);
						mDatalist.add(msgInfo);
					}
				}
			} catch (JSONException e) {
				// An entry that fails to read never reaches cacheArray, so the rewrite below drops
				// it from storage.
				e.printStackTrace();
			}
		}
		mSpService.put("push_msg_key", cacheArray.toString());
		Collections.sort(mDatalist, new Comparator<MessageInfo>() {
			@Override
			public int compare(MessageInfo lhs, MessageInfo rhs) {
				long l = lhs.getTime();
				long r = rhs.getTime();
				// Sorts newest first without subtracting, so there is no overflow. Times 5 and 9:
				// compare(5, 9) returns 1, so 9 is placed ahead.
				return l < r ? 1 : (l == r ? 0 : -1);
			}

		});
		mAdapter = new MessageAdapter(getActivity(), mDatalist);
	}

	private View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != null) {
				switch (v.getId()) {
				case R.id.choice:
					choice();
					break;
				case R.id.allChoice:
					// Checks all rows and sets the count to the list size, so a later single
					// untick counts down from that total.
					if (!("cancel".equals(cancleAll.getTag()))) {
						for (MessageInfo info : mDatalist) {
							info.setChecked(true);
						}
						mSelectedCount = mDatalist.size();
						cancleAll.setTag("cancel");
						allchoicerText.setText("全部取消");
					} else {
						resetMessageUnCheck();
					}
					mAdapter.notifyDataSetChanged();
					break;
				case R.id.deleteChoice:
					if (mSelectedCount == 0) {
						Toast.makeText(mContext, "请选择要删除的消息", Toast.LENGTH_SHORT).show();
					} else {
						deleteSelectedData();
					}
					break;
				}

			}
		}
	};

	private void choice() {
		boolean isShow = mAdapter.isShow();
		mAdapter.setShow(!isShow);
		mAdapter.notifyDataSetChanged();
		// isNormalMode is true in normal mode, so a tap there enters selection mode.
		if (isNormalMode) {
			changeState();
		} else {
			changeState2Normal();
		}
	}

	private void deleteSelectedData() {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		// Works on a copy, so removing from mDatalist does not shift the indexes this loop walks.
		list.addAll(mDatalist);
		for (int i = 0; i < list.size(); i++) {
			info = list.get(i);
			if (info.isChecked()) {
				mDatalist.remove(info);
				info.setDeleted(true);
			}
		}
		// Here isNormalMode is false, so this hides the checkboxes and returns the screen to
		// normal mode.
		choice();

		// save delete status
		JSONArray msgsArray = new JSONArray();
		// The copy still holds the removed rows, so they are written back with deleted set to
		// true. Entries already flagged deleted at load were never in mDatalist: they are kept
		// from storage, so a later poll does not store them again as new.
		JSONArray stored = ClientUtils.string2JsonArray(mSpService.get("push_msg_key", ""));
		for (int i = 0; i < stored.length(); i++) {
			if (ClientUtils.getBooleanFromJsonObject(stored.optJSONObject(i), "deleted")) {
				msgsArray.put(stored.optJSONObject(i));
			}
		}
		for (MessageInfo msg : list) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("loginId", msg.getLoginId());
				jsonObject.put("bid", msg.getBid());
				jsonObject.put("msgId", msg.getMsgId());
				jsonObject.put("msg", msg.getContent());
				jsonObject.put("type", msg.getType());
				jsonObject.put("time", msg.getTime());
				jsonObject.put("read", true);
				jsonObject.put("deleted", msg.isDeleted());
				msgsArray.put(jsonObject);
			} catch (Exception e) {

			}
		}
		mSpService.put("push_msg_key", msgsArray.toString());

		mAdapter.notifyDataSetChanged();
		changeState2Normal();
	}

	private void setTabVisiable(boolean flag) {
		// The bottom tabs are shown or hidden only when the host is MainActivity.
		if (mContext instanceof MainActivity) {
			((MainActivity) mContext).setTabVisiable(flag);
		}
	}

	private MessageAdapter.onCheckChange onChangeListener = new MessageAdapter.onCheckChange() {

		@Override
		public void onDataStateChange(int pos, boolean state) {
		}
	};

	@Override
	protected boolean onBackPressed() {
		boolean isShow = mAdapter.isShow();
		mAdapter.setShow(!isShow);
		mAdapter.notifyDataSetChanged();
		if (isShow) {
			changeState2Normal();
			setTabVisiable(true);
			return true;
		}
		return false;
	}

	/**
	 * This flag is what choice() reads to pick which way to switch modes.
	 */
	private boolean isNormalMode = true;

	private void changeState() {
		setTabVisiable(false);
		choice.setText("取消");
		choiceCk.setVisibility(View.VISIBLE);
		isNormalMode = false;
		// Clears any ticks when entering selection mode, so it always starts with none checked.
		resetMessageUnCheck();
	}

	private void changeState2Normal() {
		setTabVisiable(true);
		choice.setText("选择");
		choiceCk.setVisibility(View.GONE);
		isNormalMode = true;
		resetMessageUnCheck();
	}

	/**
	 * The count is reset even while mDatalist is null; the tag and label are reset only once the
	 * list exists.
	 */
	private void resetMessageUnCheck() {
		mSelectedCount = 0;
		if (mDatalist != null) {
			for (MessageInfo info : mDatalist) {
				info.setChecked(false);
			}
			cancleAll.setTag("choice");
			allchoicerText.setText("全部选择");
		}
	}
}
