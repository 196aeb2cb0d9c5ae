/*
 * Adapter that shows each Comment as one line of colored text in a list. Plain comments color the
 * publisher's name. Replies color both the publisher's name and the name after the "@".
 */
package com.example.adapterUtil;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.a_pro_shunlu.R;
import com.example.costbean.Comment;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList<Comment> comments;
	private String str;
	private String text;
	/**
	 * Scratch values that getView overwrites on every call; they carry nothing from one row to the
	 * next.
	 */
	private int number,firstNameInder,secondNameIndex;

	public CommentListAdapter(Context context, ArrayList<Comment> list)
	{
		this.mContext = context;
		this.comments = list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount()
	{
		return comments.size();
	}

	@Override
	public Object getItem(int position)
	{
		return comments.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			// A new row layout is inflated only when there is no recycled view; the holder is
			// stored as the view's tag so reused views skip the findViewById lookups.
			convertView = inflater.inflate(R.layout.discover_discussitemlayout, null);
			holder = new ViewHolder();
			holder.commentItemText = ((TextView) convertView.findViewById(R.id.commentText));
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		Comment itemComment = comments.get(position);
		SpannableStringBuilder builder = null;
		// The type string decides the layout: for "评论" with publisher "ab" and text "hi", text is
		// "ab:hi", number is 3, and the span covers [0,3), which is "ab".
		if(itemComment.getCommenttype().equals("评论")){    //区分评论的Item和回复的Item
			text = itemComment.getPublisher() + ":" + itemComment.getCommenttext();
			builder = new SpannableStringBuilder(text);
			number = itemComment.getPublisher().length();
			ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#3FCDA7"));
			builder.setSpan(greenSpan, 0, number, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if(itemComment.getCommenttype().equals("回复")){
			// With publisher "ab", target "cd" and text "hi", text becomes "ab@cd:hi";
			// firstNameInder is 2 and secondNameIndex is 3, just past the "@".
			text = itemComment.getPublisher() + "@" + itemComment.getPublishobject() + ":"
					+itemComment.getCommenttext();
			builder = new SpannableStringBuilder(text);
			firstNameInder = itemComment.getPublisher().length();
			secondNameIndex = firstNameInder +1;

			// 被回复者名字在其后第一个冒号处结束
			for(int i=secondNameIndex;i<text.length();i++){
				char ch = text.charAt(i);
				str = String.valueOf(ch);
				if(str.equals(":")){
					// In that example the scan from index 3 reaches ':' at index 5, so the second
					// span covers [3,5), which is "cd".
					number = i;
					break;
				}
			}
			ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#3FCDA7"));
			ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#3FCDA7"));

			builder.setSpan(greenSpan, 0, firstNameInder, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(colorSpan2, secondNameIndex, number, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		holder.commentItemText.setText(builder);
		return convertView;
	}


	public class ViewHolder
	{
		private TextView commentItemText;
	}

}
