/*
 * Shows the system apps from the app database in a cursor-backed list, with a header giving the
 * app count and total APK size. Tapping a row opens the platform's app-details settings screen for
 * that package. onActivityCreated() queries the cursor, hands it to the adapter and posts it as
 * message 1, whose handler sums the apksize column and fills the header. The handler reaches the
 * fragment only through a WeakReference, and onDestroyView() releases the cursor.
 */
package com.pelvaro.pomgpaquy.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.databases.myapps.AppsDatabase;
import com.pelvaro.pomgpaquy.util.FormatUtils;

import java.lang.ref.WeakReference;

/**
 * 已安装应用程序列表 系统应用程序
 */
public class SystemAppsFragment extends Fragment {

  protected com.pelvaro.pomgpaquy.appmanager.ApkManager manager;

  private ListView listView;

  private SystemAppsAdapter adapter;

  private TextView occupiedView, itemCountView;

  /**
   * Holds the fragment weakly, so a message still queued does not keep a discarded fragment
   * reachable.
   */
  private Handler handler = new SystemAppsHandler(this);

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_manager_apps, container, false);
    initViews(view);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (null == manager) {
      manager = com.pelvaro.pomgpaquy.appmanager.ApkManager.getInstance(getActivity());
    }

    loadCursor();
  }

  private void initViews(View view) {

    listView = (ListView) view.findViewById(R.id.listview);
    occupiedView = (TextView) view.findViewById(R.id.head_occupied);
    itemCountView = (TextView) view.findViewById(R.id.head_item);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header is added here, so list positions equal cursor positions.
        if (position > 0 && !isAdded()) {
          return;
        }
        if (null == adapter || adapter.getCount() <= position) {
          return;
        }

        // CursorAdapter.getItem returns the shared cursor moved to that row.
        Cursor cursor = (Cursor) adapter.getItem(position);
        if (null == cursor || cursor.getCount() <= 0) {
          return;
        }
        String packageName = cursor
            .getString(cursor.getColumnIndexOrThrow("package"));
        openAppSettings(packageName);
      }
    });
  }

  private void openAppSettings(String packageName) {
    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
    // Builds a package: URI for the tapped package, the form that the app-details settings action
    // reads.
    intent.setData(Uri.fromParts("package", packageName, null));
    startActivity(intent);
  }

  private void loadCursor() {
    Cursor cursor = AppsDatabase.querySystemApps(getActivity());
    // With no cursor, the list gets no adapter and the header stays unfilled.
    if (null == cursor) {
      return;
    }

    adapter = new SystemAppsAdapter(getActivity(), cursor);
    listView.setAdapter(adapter);

    // The sum is posted rather than computed here, so it runs on the handler's thread after the
    // adapter is set.
    if (handler != null) {
      Message msg = handler.obtainMessage();
      msg.what = 1;
      msg.obj = cursor;
      handler.sendMessage(msg);
    }
  }

  /**
   * The list's cursor is closed with the view; onActivityCreated() opens a new one when the view comes back.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (null != adapter) {
      adapter.changeCursor(null);
    }
  }

  private void showStats(int count, long totalSize) {
    occupiedView
        .setText(getString(R.string.occupied_colon,
            new Object[]{FormatUtils.formatFileSize(getActivity(), totalSize)}));

    itemCountView
        .setText(getString(R.string.itme_colon, new Object[]{String.valueOf(count)}));
  }

  static class ViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView size;
  }

  private static class SystemAppsHandler extends android.os.Handler {
    private WeakReference<SystemAppsFragment> fragmentRef;

    public SystemAppsHandler(SystemAppsFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
      // Messages that arrive after the fragment has been collected are dropped.
      if (fragmentRef.get() != null) {
        fragmentRef.get().handleStatusMessage(msg);
      }
    }
  }

  public void handleStatusMessage(Message msg) {
    if (!isAdded()) {
      return;
    }

    switch (msg.what) {
      case 1: {
        Cursor cursor = (Cursor) msg.obj;
        if (null == cursor || cursor.getCount() <= 0) {
          // With no rows no stats are shown, and the header text stays as the layout set it.
          return;
        }
        // Walks the same cursor the adapter binds from; CursorAdapter moves it to each row before
        // binding, so the position left here does not affect the list. For rows sized 100 and 250,
        // the header shows 2 items and 350 bytes formatted.
        cursor.moveToFirst();
        long sizeTotal = 0;
        do {
          sizeTotal += cursor.getLong(cursor.getColumnIndexOrThrow("apksize"));
        }
        while (cursor.moveToNext());

        showStats(cursor.getCount(), sizeTotal);
        break;
      }

      default:
        break;
    }
  }

  private class SystemAppsAdapter extends CursorAdapter {

    private Context context;
    private PackageManager packageManager;

    public SystemAppsAdapter(Context context, Cursor cursor) {
      // The true flag turns on auto-requery, so the cursor is re-queried when its content changes.
      super(context, cursor, true);
      this.context = context;
      this.packageManager = context.getPackageManager();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

      // Inflated with no parent; bindView reads back the holder stored in the tag.
      View convertView = getLayoutInflater((Bundle) null).inflate(R.layout.fragment_systemapp_item, null);

      ViewHolder holder = new ViewHolder();
      holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
      holder.title = (TextView) convertView.findViewById(R.id.app_title);
      holder.size = (TextView) convertView.findViewById(R.id.app_size);

      convertView.setTag(holder);
      return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

      ViewHolder holder = (ViewHolder) view.getTag();
      // getColumnIndexOrThrow throws IllegalArgumentException if the query lacks the column.
      String packageName = cursor.getString(cursor.getColumnIndexOrThrow("package"));
      String label = cursor.getString(cursor.getColumnIndexOrThrow("name"));
      long apkSize = cursor.getLong(cursor.getColumnIndexOrThrow("apksize"));
      holder.title.setText(label);
      holder.size.setText(FormatUtils.formatFileSize(context, apkSize));

      Drawable drawable;
      // Icons load synchronously on every bind. A package that is no longer installed shows the
      // placeholder, and an empty package name leaves the recycled icon unchanged.
      if (!TextUtils.isEmpty(packageName)) {
        try {
          drawable = packageManager.getApplicationIcon(packageName);
          holder.icon.setImageDrawable(drawable);
        }
        catch (PackageManager.NameNotFoundException e) {
          holder.icon.setImageResource(R.drawable.thumb_home_apk_icon);
          e.printStackTrace();
        }
      }
    }
  }
}
