/*
 * Fills a ListView of messages, one row per MessageInfo, showing its content, its time as a
 * Chinese-style year-month-day string, and an icon picked by type. Rows are recycled through a
 * ViewHolder stored in the view's tag. The isShow flag switches delete checkboxes on for edit mode
 * and off otherwise. When shown, each checkbox mirrors the item's checked state.
 */
package com.zallatia.userapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallatia.userapp.R;
import com.zallatia.userapp.bean.MessageInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter{
	private ArrayList<MessageInfo> data;
	private Context context;
	private onCheckChange mStateChange;
	/**
	 * Edit-mode flag read in getView; when false, every checkbox is hidden and unchecked.
	 */
	private boolean isShow; 
	
	public interface onCheckChange{
		public void onDataStateChange(int itemId, boolean isChecked);
	}
	
	public MessageAdapter(Context mcontext, ArrayList<MessageInfo> mdata){
		this.context = mcontext;
		// Keeps the caller's list itself, not a copy, so the count and rows follow that list.
		this.data = mdata;
	}
	
	public void setCallBack(onCheckChange call){
		mStateChange = call;
	}
	
	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, not any id carried by MessageInfo.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item, null);
			holder = new ViewHolder();
			//消息日期
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.message_icon = (ImageView) convertView.findViewById(R.id.message_icon);
			//消息内容
			holder.message_content = (TextView) convertView.findViewById(R.id.message_text);
			//选择删除的复选框
			holder.deleteCheck = (CheckBox) convertView.findViewById(R.id.item_cb); 
			// The holder is stored in the tag so a recycled row skips the findViewById lookups in
			// the else branch.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		MessageInfo info = data.get(position);
		//设置消息内容
		holder.message_content.setText(info.getContent());
        //设置消息日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// The yyyyMMdd pattern always gives eight digits for a four-digit year. Substrings 0–4,
		// 4–6 and 6–8 are the year, month and day: "20240105" becomes 2024年01月05日.
		String timeStr = sdf.format(info.getTime()); 
		String year = timeStr.substring(0, 4);
		String month = timeStr.substring(4, 6);
		String day = timeStr.substring(6, 8);
		try {
			sdf.parse(timeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.date.setText(year+"年"+month+"月"+day+"日");
		//根据类型显示图标
		int type = info.getType();
		// A recycled row may have been hidden by an unknown type below, so visibility is restored
		// first.
		holder.message_icon.setVisibility(View.VISIBLE);
		if(type == 1){
			holder.message_icon.setImageResource(R.drawable.message_weiyi);
		}else if(type == 2){
			holder.message_icon.setImageResource(R.drawable.message_shock);
		}else if(type == 3){
			holder.message_icon.setImageResource(R.drawable.message_lock);
		}else if(type == 11){
			holder.message_icon.setImageResource(R.drawable.message_lowpoint);
		}else if(type == 12){
			holder.message_icon.setImageResource(R.drawable.message_signal);
		}else if(type == 21){
			holder.message_icon.setImageResource(R.drawable.message_cuted);
		}else if(type == 31){
			holder.message_icon.setImageResource(R.drawable.message_weilan);
		}else{
			// Types other than 1, 2, 3, 11, 12, 21 and 31 hide the icon but keep its space in the
			// row.
			holder.message_icon.setVisibility(View.INVISIBLE);
		}
		//根据是否编辑，显示复选框
		if(isShow){
			holder.deleteCheck.setVisibility(View.VISIBLE);
			if(info.isChecked()){
				holder.deleteCheck.setChecked(true);
			}else{
				holder.deleteCheck.setChecked(false);
			}
		}else{
			holder.deleteCheck.setVisibility(View.GONE);
			// Resetting the checked state keeps a recycled row from carrying a check into the next
			// edit session.
			holder.deleteCheck.setChecked(false);
		}
		return convertView;
	}
	class ViewHolder{
		TextView date;//日期
		ImageView message_icon;//报警图标
		TextView message_content;//内容
		CheckBox deleteCheck;//删除复选框	
	}
}
