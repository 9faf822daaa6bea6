/*
 * initSlidingMenu builds the menu, attaches it to the activity, wires every row to onClick and
 * then fills the header. LoadUserInfo can be called again later to refresh the header. A row tap
 * first closes the drawer, then opens a screen through ActivityJumpControl or directly. The
 * offline row posts an event instead.
 */
package com.sollavik.mobile.topnews.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.common.event.CacheDetailEvent;
import com.sollavik.mobile.topnews.slidingmenu.SlidingMenu;
import com.sollavik.mobile.topnews.ui.activity.SearchActivity;
import com.sollavik.mobile.topnews.ui.activity.UserProfileActivity;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.sollavik.mobile.topnews.utils.UserStatusUtil;

import de.greenrobot.event.EventBus;

/**
 * The main screen's left drawer: the stored user's name and avatar on top, then a row for each
 * screen it opens.
 */
public class DrawerView implements View.OnClickListener {

    private final Activity activity;
    /**
     * Set only by initSlidingMenu, which is also the only place rows get their listener, so
     * onClick always finds it set.
     */
    private SlidingMenu slidingMenu;
    private ImageView avatarView;
    private TextView nameView;

    public DrawerView(Activity activity) {
        this.activity = activity;
    }

    /** Builds the drawer, lays it over the activity (call after setContentView) and returns it. */
    public SlidingMenu initSlidingMenu() {
        slidingMenu = new SlidingMenu(activity);
        // Inflated without a parent, and setMenu supplies the layout parameters.
        View menu = LayoutInflater.from(activity).inflate(R.layout.drawer_view, null);
        slidingMenu.setMenu(menu);
        slidingMenu.attachToActivity(activity);

        avatarView = (ImageView) menu.findViewById(R.id.drawer_avatar);
        nameView = (TextView) menu.findViewById(R.id.drawer_name);
        // Every id must exist in the drawer layout, because a missing one makes findViewById
        // return null and the listener call throw.
        int[] rows = { R.id.drawer_profile_detail, R.id.drawer_user_profile, R.id.drawer_collect,
                R.id.drawer_notice, R.id.drawer_notice_system, R.id.drawer_search,
                R.id.drawer_offline, R.id.drawer_setting, R.id.drawer_more_apps };
        for (int id : rows) {
            menu.findViewById(id).setOnClickListener(this);
        }
        LoadUserInfo();
        return slidingMenu;
    }

    /**
     * Shows the stored account: its nickname and avatar, or "游客" for the guest account (token
     * type "0") and "未登录" when none is stored.
     */
    public void LoadUserInfo() {
        // Before initSlidingMenu the views are null, so the call does nothing.
        if (nameView == null) {
            return;
        }
        UserBean user = UserStatusUtil.getUser();
        // The order matters. An empty token means not logged in even if a nickname is stored. A
        // guest, or a blank nickname, shows 游客.
        if (StringUtils.isEmpty(user.getToken())) {
            nameView.setText("未登录");
        } else if ("0".equals(user.getTokenType()) || StringUtils.isEmpty(user.getNickName())) {
            nameView.setText("游客");
        } else {
            nameView.setText(user.getNickName());
        }
        // Without an avatar URL the default icon is set, which also replaces a previous user's
        // avatar.
        if (StringUtils.isEmpty(user.getHeaderIcon())) {
            avatarView.setImageResource(R.drawable.user_subscribe);
        } else {
            ImageLoader.getInstance().displayImage(user.getHeaderIcon(), avatarView);
        }
    }

    @Override
    public void onClick(View v) {
        // The drawer closes before the jump, so it is hidden when the user comes back.
        slidingMenu.showContent();
        ActivityJumpControl jump = ActivityJumpControl.getInstance(activity);
        switch (v.getId()) {
        case R.id.drawer_profile_detail:
            jump.gotoProfileDetailActivity();
            break;
        case R.id.drawer_user_profile:
            // The profile and search screens open directly, with no extras.
            activity.startActivity(new Intent(activity, UserProfileActivity.class));
            break;
        case R.id.drawer_collect:
            jump.gotoMyCollectListActivity();
            break;
        case R.id.drawer_notice:
            jump.gotoNoticeList();
            break;
        case R.id.drawer_notice_system:
            jump.gotoNoticeSystemList();
            break;
        case R.id.drawer_search:
            activity.startActivity(new Intent(activity, SearchActivity.class));
            break;
        case R.id.drawer_offline:
            // Each open channel page caches the details of its list and toasts when done.
            Toast.makeText(activity, "开始离线下载", Toast.LENGTH_SHORT).show();
            // The event reaches every registered subscriber. The toast only says the download has
            // started.
            EventBus.getDefault().post(new CacheDetailEvent());
            break;
        case R.id.drawer_setting:
            jump.gotoSettingActivity();
            break;
        case R.id.drawer_more_apps:
            jump.gotoMoreAppActivity();
            break;
        default:
            break;
        }
    }
}
