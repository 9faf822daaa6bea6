/*
 * Shows one news channel's articles in a pull-to-refresh list, with pull-down for newer items and
 * pull-up or scrolling to the end for older pages. The channel id and name come from the fragment
 * arguments. Once the views exist and the fragment is visible, initData either fills the list from
 * the disc cache or requests it through NewsApi. remoteData merges each response into the shared
 * newsList, drops duplicates, posts SET_NEWSLIST so the handler binds the adapter, and saves the
 * response as the new cache. The fields isDown, type, timestamp, currentPage and isloading carry
 * state between requests, and isloading stops a second request from starting while one is running.
 */
package com.sollavik.mobile.topnews.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.adapter.TopicAdapter;
import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.bean.ListRefershItem;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.api.bean.NewsBeanList;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.common.event.ThemeChangedEvent;
import com.sollavik.mobile.topnews.config.NewsType;
import com.sollavik.mobile.topnews.db.dao.NewsDetailDao;
import com.sollavik.mobile.topnews.listener.UmengListener;
import com.sollavik.mobile.topnews.ui.BaseFragment;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicFragment extends BaseFragment {
	Activity activity;
	private ListView mListView;
	/**
	 * Holds NewsBean items mixed with ListRefershItem markers; it is changed in place, so the
	 * adapter built from it keeps seeing the current contents.
	 */
	ArrayList<Object> newsList = new ArrayList<Object>();
	TopicAdapter mAdapter = null;

	private PullToRefreshListView mRefreshListView;

	public static final int SET_NEWSLIST = 0x00;

	private OnLoadingListener mListener;
	/**
	 * True when the next response should be put at the top of the list, false when it should be
	 * appended; every successful response sets it back to false.
	 */
	boolean isDown = true;
	/**
	 * Set when loadCache filled the list, so the next append-type response replaces the cached
	 * items instead of adding to them, and is then cleared.
	 */
	boolean isFromCache = false;
	/**
	 * Request type sent to the server: 2 for a pull-down refresh, 1 for loading more. After each
	 * successful response it takes the response's "type" value, or 2 if that is absent.
	 */
	int type = 1;
	/**
	 * Stays "0" until the first successful response after initData, then holds the server's
	 * timestamp for the next request.
	 */
	String timestamp = "0";
	private RelativeLayout notify_view;
	private TextView notify_view_text;
	String retmsg = "";
	/**
	 * Set when a request is sent and cleared on every success, failure and early-return path, so
	 * each refresh trigger can check it before starting another request.
	 */
	boolean isloading = false;
	
	UmengListener listener;
	HashMap<String,String> map;

	/**
	 * Reset to 1 on pull-down and raised by one on every load-more request; pages 3 and 4 get a
	 * refresh marker inserted.
	 */
	int currentPage = 1;

	int channel_id;
	String text;

	ImageView detail_loading;
	/**
	 * Set only after the views are bound, so lazyLoad never calls initData while the view fields
	 * are still null.
	 */
	private boolean isPrepared;

	private int count = 0;
	private NewsDetailDao dao;

	/**
	 * On SET_NEWSLIST it hides the loading image and builds the adapter the first time, or
	 * notifies the existing one on later messages.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEWSLIST:
				detail_loading.setVisibility(View.GONE);
				if (mAdapter == null) {
					mAdapter = new TopicAdapter(activity, newsList);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
				if (newsList != null) {
					mAdapter.setList(newsList);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the name is empty and the channel id is 0.
		Bundle args = getArguments();
		text = (args != null ? args.getString("text") : "");
		channel_id = args != null ? args.getInt("id", 0) : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.topic_fragmnet, null);
		mRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.mListView);
		mListView = mRefreshListView.getRefreshableView();
		DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE);
		// BOTH turns on pull-down and pull-up gestures, which go to the two callbacks of the
		// OnRefreshListener2 set in setListener.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉刷新");
		mRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多");
		mRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
				"拼命加载中...");
		mRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放加载");
		mRefreshListView
				.getLoadingLayoutProxy()
				.setLoadingDrawable(
						getActivity().getResources().getDrawable(
								R.drawable.img_progress));
		mRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		mRefreshListView.setShowIndicator(false);

		TextView item_textview = (TextView) view
				.findViewById(R.id.item_textview);
		detail_loading = (ImageView) view.findViewById(R.id.detail_loading);
		notify_view = (RelativeLayout) view.findViewById(R.id.notify_view);
		notify_view_text = (TextView) view
				.findViewById(R.id.notify_view_text);

		item_textview.setText(text);
		// Must be set before lazyLoad so that, if the isVisible flag from the base class is
		// already true, the first load starts here.
		isPrepared = true;
		lazyLoad();

		setListener();
		return view;
	}

	@Override
	protected void lazyLoad() {
		// The channel id and name go to UmengListener on every call, before the readiness check,
		// so this runs even when no data is loaded.
		listener = new UmengListener();
		map = new HashMap<String, String>();
		map.put("频道id", new StringBuilder().append(channel_id).toString());
		map.put("频道名称", text);
		listener.channelClickListener(getActivity(), map);
		if (!isPrepared || !isVisible) {
			return;
		}
		initData();
	}

	public void setOnLoadingListener(OnLoadingListener listener) {
		mListener = listener;
	}

	/**
	 * Forwards a View visibility value to the registered listener: VISIBLE when a load starts,
	 * GONE when it ends. It does nothing if no listener is set.
	 */
	public void reLoad(int status) {
		if (mListener != null)
			mListener.onLoadingStatus(status);
	}

	public void reLoadDate() {
	}

	private void initData() {
		
	
			// The static refresh flag is used up here, so only this call forces a type 2 remote
			// refresh until something sets the flag again.
			if (NewsApplication.sRefershType) {
				type = 2;
				NewsApplication.sRefershType = false;
				reLoad(View.VISIBLE);
				mRefreshListView.onLoadRefreshing(true);
				remoteData(true);
				
			} else {
				type = 1;
				timestamp = "0";
				loadCache();
				if (newsList == null || newsList.size() <= 0) {
					reLoad(View.VISIBLE);
					mRefreshListView.onLoadRefreshing(true);
					remoteData(true);
				} else {
					// The list already has cached items, so no request is made; after 400 ms type
					// is put back to 1 unless a request has started in the meantime.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!isloading) {
								type = 1;
							}
						}
					}, 400);
				}
			}
	}

	/**
	 * Puts the cached items for this channel in newsList. A JSON error leaves the list
	 * unchanged.
	 */
	private void loadCache() {
		Bundle args = getArguments();
		// The channel id is read again from the arguments, so the cache key always matches the
		// current arguments.
		channel_id = args != null ? args.getInt("id", 0) : 0;
		NewsBeanList newsBeanList = null;
		try {
			newsBeanList = NewsApplication.getInstance().getCacheController()
					.loadColumnsDiscCache(channel_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A null result leaves the list as it is. Otherwise the adapter is updated directly, and
		// the SET_NEWSLIST message also hides the loading image.
		if (newsBeanList != null) {
			isFromCache = true;
			newsList.clear();
			newsList.addAll(newsBeanList.getDataList());
			if (mAdapter == null) {
				mAdapter = new TopicAdapter(activity, newsList);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			handler.obtainMessage(SET_NEWSLIST).sendToTarget();
		}

	}

	private void remoteData(boolean refresh) {
		Bundle args = getArguments();
		// Name and channel id are read again on every request, falling back to empty and 0 when
		// there are no arguments.
		text = (args != null ? args.getString("text") : "");

		channel_id = args != null ? args.getInt("id", 0) : 0;

		isloading = true;
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The "ok" field is compared as the text "true"; any other value counts as a
				// failed request and shows its message.
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {
						retmsg = JSONUtils.getString(response, "msg", "");
						// When the server message says there is no more content, the banner shows
						// and the method returns before the list is updated or the cache is saved,
						// after the same cleanup as below, so later loads still start.
						if (retmsg.contains("已经没有内容了")) {
							initNotify1();
							mRefreshListView.onRefreshComplete();
							reLoad(View.GONE);
							mRefreshListView.onLoadRefreshing(false);
							isloading = false;
							return;
						}
						// Pull-down path: new items go in at index 0, then duplicates and old
						// markers are removed. For a type 2 request with new items, a fresh marker
						// goes in at index newl, right after them. For example, 5 new items on top
						// of 10 old ones put the marker at index 5.
						if (isDown) {
							if (newsList != null) {
								List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
								refershlist.add(new ListRefershItem());
								List<NewsBean> news = NewsApi.getNewsBeanList(
										response).getDataList();
								int newl = news.size();
								// With no new items the refresh indicator is finished early, but
								// the list is still deduplicated below.
								if (newl <= 0) {
									mRefreshListView.onRefreshComplete();
									reLoad(View.GONE);
								} else {
									newsList.addAll(0, news);
								}
								
								newsList=getNewList();
								if (newl > 0 && type == 2) {
									newsList.addAll(newl, refershlist);
								}
							}
						}
						// Here type is still the type of the request; the response's type only
						// replaces it further down.
						if (type == 2) {
							initNotify();
						}

						// Load-more path, exclusive with the branch above because isDown does not
						// change in between. Items that came from the cache are replaced by this
						// page; otherwise the page is appended.
						if (!isDown) {
							if (newsList != null) {
								if (isFromCache) {
									newsList.clear();
									newsList.addAll(NewsApi
											.getNewsBeanList(response)
											.getDataList());
									
									newsList=getNewList();
									if (type == 1) {
										// On page 3 a marker is added at the end of the list.
										if (currentPage == 3) {
											List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
											refershlist
													.add(new ListRefershItem());
											newsList.addAll(refershlist);
										}
										// On page 4 the marker goes just before this page's items.
										// For example, 40 items with a 20-item page puts it at
										// index 20.
										if (currentPage == 4) {
											List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
											refershlist
													.add(new ListRefershItem());
											newsList.addAll(
													newsList.size()
															- NewsApi
																	.getNewsBeanList(
																			response)
																	.getDataList()
																	.size(),
													refershlist);
										}
									}
									isFromCache = false;
								} else {
									newsList.addAll(NewsApi
											.getNewsBeanList(response)
											.getDataList());
									newsList=getNewList();
									if (type == 1) {
										if (currentPage == 3) {
											List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
											refershlist
													.add(new ListRefershItem());
											newsList.addAll(refershlist);
										}
										if (currentPage == 4) {
											List<ListRefershItem> refershlist = new ArrayList<ListRefershItem>();
											refershlist
													.add(new ListRefershItem());
											newsList.addAll(
													newsList.size()
															- NewsApi
																	.getNewsBeanList(
																			response)
																	.getDataList()
																	.size(),
													refershlist);
										}
									}
								}
		
							}
						}
						// Every later response is appended unless a pull-down or a marker tap sets
						// isDown to true again.
						isDown = false;
						type = JSONUtils.getInt(response, "type", 2);
						// The first successful response after initData also shows the server
						// message in the banner.
						if (timestamp.equals("0")) {
							initNotify();
						}
						timestamp = JSONUtils
								.getString(response, "timestamp", "");
						handler.obtainMessage(SET_NEWSLIST).sendToTarget();
						// Stores this response's JSON text under the channel id, which loadCache
						// reads back; the merged list itself is not saved.
						NewsApplication.getInstance().getCacheController()
								.saveColumnsDiscCache(channel_id, response.toString());
					} catch (Exception e) {
						if (getActivity() != null)
							Toast.makeText(getActivity(), "数据格式错误!",
									Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					if (getActivity() != null)
						Toast.makeText(getActivity(),
								"请求失败，" + JSONUtils.getString(response, "msg", ""),
								Toast.LENGTH_SHORT).show();
				}

				// Shared cleanup for successful, rejected and unparsable responses: hides the
				// loading state, stops the refresh indicator and allows new requests.
				reLoad(View.GONE);
				mRefreshListView.onRefreshComplete();
				mRefreshListView.onLoadRefreshing(false);

				isloading = false;
			}

			
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() != null)
					Toast.makeText(getActivity(), "请求失败，请检查你的网络",
							Toast.LENGTH_SHORT).show();
				mRefreshListView.onRefreshComplete();
				reLoad(View.GONE);
				// Clearing isloading lets the next pull or scroll to the end try again after a
				// network error.
				isloading = false;
			}
		};

		NewsApi.getNewsBeanList(channel_id, type, timestamp,
				listener, errorListener);
	}

	private void setListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are one ahead of newsList indexes, so position 1 is the first item in
				// the list.
				Object o = newsList.get(position - 1);
				if (o instanceof NewsBean) {
					NewsBean news = (NewsBean) o;

					// Opens the news, video or thread detail screen by content type; other types
					// are ignored.
					switch (news.getContentType()) {
					case NewsType.News:
						ActivityJumpControl
						.getInstance(getActivity()).gotoNewsDetail(news);
						break;
					case NewsType.Video:
						ActivityJumpControl
								.getInstance(getActivity()).gotoVideoDetail(news);
						break;
					case NewsType.Thread:
						ActivityJumpControl
								.getInstance(getActivity()).gotoTopicDetail(news);

						break;
					default:
						break;
					}

				} else {
					// Tapping a marker scrolls to the top, shows the refreshing state, and after
					// 400 ms runs a pull-down style refresh (type 2, put at the top) if no request
					// is running.
					if (o instanceof ListRefershItem) {
						mRefreshListView.onLoadRefreshing(true);

						mListView.setSelection(0);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (!isloading) {
									type = 2;
									isDown = true;
									remoteData(true);
								}
							}
						}, 400);

					}

				}
			}
		});

		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase mPullToRefreshBase) {
						if (!isloading) {
							DateUtils.formatDateTime(
									getActivity(), System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_DATE);
							mPullToRefreshBase.getLoadingLayoutProxy()
									.setLastUpdatedLabel("");
							listener = new UmengListener();
							map = new HashMap<String, String>();
							map.put("频道id", new StringBuilder().append(channel_id).toString());
							map.put("频道名称", text);
							listener.downToRefreshListener(getActivity(), map);
							// Pull-down asks for newer items: type 2, page back to 1, and the
							// response is put at the top.
							type = 2;
							currentPage = 1;
							isDown = true;
							remoteData(false);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase mPullToRefreshBase) {

						if (!isloading) {
							// Pull-up asks for the next page with type 1 and appends the response.
							type = 1;
							listener = new UmengListener();
							map = new HashMap<String, String>();
							map.put("频道id", new StringBuilder().append(channel_id).toString());
							map.put("频道名称", text);
							listener.upToRefreshListener(getActivity(), map);
							isDown = false;
							currentPage = currentPage + 1;
							isDown = false;
							remoteData(false);
						}
					}
				});
		// Reaching the last item does the same as pull-up, so pages load as the user scrolls; the
		// isloading check stops a second request when both fire.
		mRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (!isloading) {
							listener = new UmengListener();
							map = new HashMap<String, String>();
							map.put("频道id", new StringBuilder().append(channel_id).toString());
							map.put("频道名称", text);
							listener.upToRefreshListener(getActivity(), map);
							type = 1;
							isDown = false;
							currentPage = currentPage + 1;
							isDown = false;
							remoteData(false);
						}
					}
				});

	}

	/**
	 * Shows retmsg in the banner after 10 ms and hides it again after 1000 ms; an empty message
	 * shows nothing.
	 */
	private void initNotify() {

		if (!StringUtils.isEmpty(retmsg)) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					notify_view_text.setText(retmsg);

					notify_view.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							notify_view.setVisibility(View.GONE);
						}
					}, 1000);
				}
			}, 10);
		}

	}

	/**
	 * Same banner as initNotify; used for the no-more-content reply, which returns before the list
	 * is changed.
	 */
	private void initNotify1() {

		if (!StringUtils.isEmpty(retmsg)) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					notify_view_text.setText(retmsg);

					notify_view.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							notify_view.setVisibility(View.GONE);
						}
					}, 1000);
				}
			}, 10);
		}

	}

	public void onEventMainThread(ThemeChangedEvent event) {
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored for building the adapter in loadCache and the handler.
		this.activity = activity;
		super.onAttach(activity);
	}

	/**
	 * Receives View.VISIBLE or View.GONE from reLoad to match the loading state.
	 */
	public interface OnLoadingListener {
		void onLoadingStatus(int visibility);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the adapter makes the next loadCache or SET_NEWSLIST build a new one for the
		// new ListView, while newsList keeps its items.
		mAdapter=null;
	}

	// Drops duplicate news items and refresh markers, keeping the original order
	private ArrayList<Object> getNewList(){
		// Duplicates are found with NewsBean's equals and hashCode, and the linked set keeps
		// first-seen order; markers are never added to the set. For example, [A, marker, B, A]
		// gives a set {A, B}.
		Set<NewsBean> mLinkedSet = Collections.synchronizedSet(new LinkedHashSet<NewsBean>());

		for(Object item : newsList)
		{
			if(item instanceof NewsBean)
			{
				mLinkedSet.add((NewsBean) item);
			}
		}
		
		// The list is rebuilt only when something must be dropped, so [A, marker, B, A] becomes
		// [A, B] while [A, B] stays untouched. The same list object is returned, which keeps the
		// adapter's reference valid.
		if(mLinkedSet.size()<newsList.size())
		{
			newsList.clear();
			Iterator<NewsBean> setNews = mLinkedSet.iterator();
			while(setNews.hasNext())
			{
				newsList.add(setNews.next());
			}
			
		}
		return newsList;

	}
	@Override
	public String getFragmentTag() {
		// Fixed tag the base class can use to identify this fragment.
		return "TopicFragment";
	}

}
