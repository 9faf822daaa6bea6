/*
 * Holds the app's current theme, either light or dark, and looks up its style id in a fixed
 * two-entry map. The constructor builds the map and then reads the saved dark-mode preference.
 * Each real change made through switchTheme does two things in order. It saves the dark-mode flag
 * back to preferences, and it posts a ThemeChangedEvent on the default EventBus. Activities apply
 * the current theme through applyTheme.
 */
package com.sollavik.mobile.topnews.theme;

import android.app.Activity;

import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.common.event.ThemeChangedEvent;
import com.mcxiaoke.next.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppTheme {
  private NewsApplication mApp;
  private Map<String, ThemeMode> mMap;
  private String mName;

  public AppTheme(NewsApplication app) {
    mApp = app;
    initThemes();
  }

  private void initThemes() {
    // style resource ids
    ThemeMode light = new ThemeMode(ThemeMode.LIGHT, 2131361932);
    ThemeMode dark = new ThemeMode(ThemeMode.DARK, 2131361928);
    Map<String, ThemeMode> map = new HashMap<String, ThemeMode>(5);
    map.put(light.name, light);
    map.put(dark.name, dark);

    // The map is read-only after this, so getTheme only ever finds the two entries put above.
    mMap = Collections.unmodifiableMap(map);
    loadTheme();
  }

  /**
   * Reads preferences through NewsApplication.getInstance() rather than through mApp.
   */
  private void loadTheme() {
    boolean dark = NewsApplication.getInstance().getPreferenceController().isDarkMode();
    if (dark) {
      switchTheme(ThemeMode.DARK);
    } else {
      switchTheme(ThemeMode.LIGHT);
    }
  }

  private void notifyThemeChanged() {
    EventBus.getDefault().post(new ThemeChangedEvent(getTheme()));
  }

  private void saveTheme() {
    NewsApplication.getInstance().getPreferenceController().saveDarkMode(isDarkMode());
  }

  public void applyTheme(Activity context) {
    context.setTheme(getThemeId());
  }

  public NewsApplication getApp() {
    return mApp;
  }

  public ThemeMode getTheme() {
    return mMap.get(mName);
  }

  public int getThemeId() {
    return getTheme().id;
  }

  public String getThemeName() {
    return mName;
  }

  public boolean isDarkMode() {
    return ThemeMode.DARK.equals(mName);
  }

  public boolean switchTheme(String name) {
    boolean changed = false;
    // The first call, when mName is still null, counts as a change. So construction always saves
    // the preference and posts an event.
    if (!StringUtils.nullSafeEquals(mName, name)) {
      changed = true;
      mName = name;
      saveTheme();
      notifyThemeChanged();
    }
    return changed;
  }

  public boolean toggleTheme() {
    // A name of LIGHT goes to DARK; DARK, or any other value including null, goes to LIGHT.
    if (ThemeMode.LIGHT.equals(mName)) {
      return switchTheme(ThemeMode.DARK);
    } else {
      return switchTheme(ThemeMode.LIGHT);
    }
  }

  /**
   * Pairs a theme name with the style resource id that applyTheme passes to setTheme.
   */
  public static class ThemeMode {
    public static final String LIGHT = "light";
    public static final String DARK = "dark";

    public String name;
    public final int id;

    // theme resource id
    public ThemeMode(String name, int id) {
      this.name = name;
      this.id = id;
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder("ThemeMode{");
      sb.append("name='").append(name).append('\'');
      sb.append(", id=").append(id);
      sb.append('}');
      return sb.toString();
    }
  }
}
