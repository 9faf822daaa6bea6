/*
 * Feeds a list of collected news items, one row per element of newsList, and handles deleting
 * them. getView reuses rows through a ViewHolder and fills the title, source, relative publish
 * time and mark label for NewsBean entries. It also wires the delete icon. A delete removes the
 * item from the local CollectDao, sends a removal request through UserApi, drops the item from
 * newsList and refreshes the list. When the list becomes empty, it also takes
 * MyCollectListActivity out of edit mode through that activity's static fields.
 */
package com.sollavik.mobile.topnews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.config.NewsMark;
import com.sollavik.mobile.topnews.config.NewsSourceType;
import com.sollavik.mobile.topnews.db.dao.CollectDao;
import com.sollavik.mobile.topnews.ui.activity.MyCollectListActivity;
import com.sollavik.mobile.topnews.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class CollectAdapter  extends BaseAdapter {
	
  private Context context;
  
				/**
				 * The constructor and setList store the caller's list reference, so the removals
				 * made in the delete handler also change the caller's list.
				 */
				private ArrayList<Object> newsList = new ArrayList<Object>();


  public CollectAdapter(Context context,ArrayList<Object> newsList) {
	
	super();
	this.context = context;
    this.newsList=newsList;
  }
  /** 重新组织列表 **/
  public void setList(ArrayList<Object> newsList) {
    this.newsList=newsList;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return newsList.size();
  }

  @Override
  public Object getItem(int position) {
    return newsList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position is used as the id, so ids of later items shift down by one after each delete.
    return position;
  }

  /*
   * (non-Javadoc)
   * @see android.widget.Adapter#getView(int, android.view.View,
   * android.view.ViewGroup)
   */
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
	View view;
    final ViewHolder mHolder;
	// New rows are inflated and their child views cached in a ViewHolder kept as the tag; recycled
	// rows read that holder back instead of searching again.
	if (convertView == null) {
	        view = LayoutInflater.from(context).inflate(R.layout.list_item_collect, null);
	        mHolder = new ViewHolder();
	        mHolder.textView_title = (TextView) view.findViewById(R.id.item_title);
	        mHolder.textView_mark = (TextView) view.findViewById(R.id.alt_mark);
	        mHolder.textView_source = (TextView) view.findViewById(R.id.item_source);
	        mHolder.textView_publishTime = (TextView) view.findViewById(R.id.publish_time);
	        mHolder.imageView_delete = (ImageView) view.findViewById(R.id.imageView_delete);
		    if(MyCollectListActivity.isEditNews == true){
		    	mHolder.imageView_delete .setVisibility(View.VISIBLE);
		    }
	        view.setTag(mHolder);
      } else {
	        view = convertView;
	        mHolder = (ViewHolder) view.getTag();
	        
      }
      // Skips filling if the position is past the end of the list; such a row is returned as it
      // was inflated or recycled.
      if (newsList.size() > position) {
	        Object o = newsList.get(position);
	        if (o instanceof NewsBean) {
	          NewsBean news = (NewsBean)o;
	          mHolder.textView_title.setText(news.getTitle());
	           // News items show the source name and Thread items show the publisher name.
	           if(news.getSourceType()==NewsSourceType.News){
	        	   mHolder.textView_source.setText(news.getFromName());
	           }else if(news.getSourceType()==NewsSourceType.Thread){
	        	   mHolder.textView_source.setText(news.getPublisherName());
	           }
			
	           
	           // publishTime is in seconds and is multiplied by 1000 to get the milliseconds Date
	           // expects; for example, 1000 becomes 1000000. The formatted string is then passed
	           // to DateTimeUtils.getDateDiff for display.
	           SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	           String time = formatter.format(new Date(news.getPublishTime()*1000));
	           mHolder.textView_publishTime.setText(DateTimeUtils.getDateDiff(time)+"");

			    // Recommend, Hot and Choice each show their own label and background color;
			    // General and any other mark hide the label.
			    if(news.getMark()==NewsMark.General){
				mHolder.textView_mark.setVisibility(View.GONE);
			    }else if(news.getMark()==NewsMark.Recommend){
				mHolder.textView_mark.setText("荐");
				mHolder.textView_mark.setBackgroundColor(context.getResources().getColor(R.color.list_item_rem_background));
				mHolder.textView_mark.setVisibility(View.VISIBLE);
			    }else if(news.getMark()==NewsMark.Hot){
				mHolder.textView_mark.setText("热");
				mHolder.textView_mark.setBackgroundColor(context.getResources().getColor(R.color.list_item_hot_background));
				mHolder.textView_mark.setVisibility(View.VISIBLE);
			    }else if(news.getMark()==NewsMark.Choice){
				mHolder.textView_mark.setText("精");
				mHolder.textView_mark.setBackgroundColor(context.getResources().getColor(R.color.list_item_jx_background));
				mHolder.textView_mark.setVisibility(View.VISIBLE);
			    }else{
				mHolder.textView_mark.setVisibility(View.GONE);
			    }

	        }
	        
	        mHolder.imageView_delete.setOnClickListener(new View.OnClickListener(){
				  @Override
				  public void onClick(View v) {
					  // Both the local delete and the server request read the item at this
					  // position before it is removed from newsList; removing it first would make
					  // them act on the next item.
					  CollectDao db=new CollectDao(context);
					  db.deleteNews(((NewsBean) newsList.get(position)).getNewsId());
						Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								
							}
						};

						
						Response.ErrorListener errorListener = new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								
								
							}
						};
					   // Both listeners are empty, so the server result has no effect on the row,
					   // which is already removed locally.
					   UserApi.removeCollection((NewsBean) newsList.get(position),listener ,errorListener);
					   newsList.remove(position);
					   setList(newsList);
					   // After the last item is deleted, edit mode is switched off and the header
					   // text is reset to "编辑".
					   if(newsList.size()==0){
						   MyCollectListActivity.isEditNews = false;
						   MyCollectListActivity.top_more_title.setText("编辑");
					   }
				  }
				});
	        
	        
      }  
      return view;
  }

  /**
   * Holds the row's child views, found once at inflation, so recycled rows skip findViewById.
   */
  static class ViewHolder {
    // 标题
    TextView textView_title;
    // 标记
    TextView textView_mark;
    // 发布者
    TextView textView_source;
    //删除按钮
    ImageView imageView_delete;
    
    //发布时间
    TextView textView_publishTime;


  }
}
