/*
 * Adapter for the message list. addData swaps in the caller's list as a whole and redraws it. Each
 * bound row sets the title style and the unread label explicitly, so a recycled view never keeps
 * another message's bold or unread state.
 */
package com.solsavio.mobile.personcenter.fragment.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsavio.mobile.base.R;
import com.solsavio.sdk.net.model.MsgFragmentJBean;

import java.util.List;

/**
 * 消息列表：每行标题、时间，未读（read == 0）的显示“未读”并加粗标题。第n行就是list.get(n)。
 */
public class GrMsgFragmentAdapter extends BaseAdapter {

	private List<MsgFragmentJBean.Datas> mList;

	public GrMsgFragmentAdapter() {
	}

	/**
	 * Keeps the caller's list reference rather than merging. A null list gives an empty view.
	 */
	public void addData(List<MsgFragmentJBean.Datas> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gr_msg_item, parent, false);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.gr_msg_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.gr_msg_item_time);
			holder.unread = (TextView) convertView.findViewById(R.id.gr_msg_item_unread);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MsgFragmentJBean.Datas data = mList.get(position);
		// Only read == 0 counts as unread; any other value, such as 1 or 2, is shown as read.
		boolean isUnread = data.getRead() == 0;
		holder.title.setText(data.getTitle());
		// Bold and normal are both set explicitly because a recycled row may still carry the
		// previous row's style.
		holder.title.setTypeface(null, isUnread ? Typeface.BOLD : Typeface.NORMAL);
		holder.time.setText(data.getTime());
		holder.unread.setVisibility(isUnread ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class Holder {
		TextView title;
		TextView time;
		TextView unread;
	}
}
