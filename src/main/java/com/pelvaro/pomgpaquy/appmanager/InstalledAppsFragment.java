/*
 * Lists user-installed apps read from the app database, shows their row count and summed size
 * above the list, and lets the user view details, open or uninstall an app. A loader thread reads
 * the cursor and posts numbered messages to the inherited handler, and onMessage applies them to
 * the views. Uninstall and open requests also go through those messages, so they pass the
 * isAdded() check first. Icons load on iconExecutor and return through a Handler made for each
 * loadIcon call. A content observer on the apps URI schedules a reload when that data changes.
 */
package com.pelvaro.pomgpaquy.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.appmanager.apk.ApkInfo;
import com.pelvaro.pomgpaquy.base.HandlerFragment;
import com.pelvaro.pomgpaquy.base.LeafApplication;
import com.pelvaro.pomgpaquy.databases.myapps.AppsContentProvider;
import com.pelvaro.pomgpaquy.databases.myapps.AppsDatabase;
import com.pelvaro.pomgpaquy.util.AppUtils;
import com.pelvaro.pomgpaquy.util.FormatUtils;
import com.pelvaro.pomgpaquy.video.DrawableListener;
import com.pelvaro.pomgpaquy.widget.dialog.BaseDialog;
import com.pelvaro.pomgpaquy.widget.material.MaterialRippleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 已安装应用程序管理
 * 1. 卸载app
 */
public class InstalledAppsFragment extends HandlerFragment implements View.OnClickListener {
  private static final String TAG = "AppInstalledFragment";
  /**
   * Set in onActivityCreated() only when still null; uninstallApp() calls through it.
   */
  protected com.pelvaro.pomgpaquy.appmanager.ApkManager manager;
  private View header;
  private ListView listView;
  private InstalledAppsAdapter adapter;
  /**
   * Only the most recent loader is kept: each reload replaces it, and onDestroy() interrupts only
   * this one.
   */
  private Thread loadThread;
  private TextView occupiedView, itemCountView;
  /**
   * Created once per fragment instance, registered in initViews() and unregistered in onDestroy().
   */
  private AppsChangeObserver observer;

  /**
   * Created in onActivityCreated() and shut down in onDestroy(); loadIcon submits work to it, so
   * it must exist before the adapter first draws rows.
   */
  private ExecutorService iconExecutor = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_app_layout, container, false);
    // initViews() registers the content observer through getActivity(), so the fragment must
    // already be attached here.
    initViews(view);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (null == manager) {
      manager = com.pelvaro.pomgpaquy.appmanager.ApkManager.getInstance(getActivity());
    }

    // A fresh cached pool is made on each onActivityCreated() call; it creates threads on demand
    // and reuses idle ones.
    iconExecutor = Executors.newCachedThreadPool();

    // Must run after initViews(), because initAdapter() sets the adapter on listView.
    initAdapter();
  }

  private View createHeaderView() {
    // Inflated with no parent so it can be added as a ListView header; both the whole header and
    // its app_view button open the system apps screen.
    View headerView = getLayoutInflater((Bundle) null).inflate(R.layout.fragment_manager_apps_header, null);
    MaterialRippleButton appViewButton = (MaterialRippleButton) headerView.findViewById(R.id.app_view);
    appViewButton.setOnClickListener(this);
    headerView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            openSystemApps();
          }
        });
    return headerView;
  }

  private void openSystemApps() {
    Intent intent = new Intent();
    intent.setClass(getActivity(), AppSystemActivity.class);
    getActivity().startActivity(intent);
    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  private void initViews(View view) {
    listView = (ListView) view.findViewById(R.id.app_list);
    occupiedView = (TextView) view.findViewById(R.id.head_occupied);
    itemCountView = (TextView) view.findViewById(R.id.head_item);
    header = createHeaderView();
    if (header != null) {
      // The header takes list position 0, so every app row sits one position after its adapter
      // index.
      listView.addHeaderView(header);
    }

    listView.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Skips the header at position 0 and positions past the last row; for example, with 5
            // apps position 5 maps to adapter item 4 and position 6 is ignored.
            if (position < 1 || !isAdded() || null == adapter || adapter.getCount() < position) {
              return;
            }

            ApkInfo apkInfo = (ApkInfo) adapter.getItem(position - 1);
            if (null != apkInfo) {
              showDetailDialog(getActivity(), apkInfo);
            }
          }
        });

    if (null == observer) {
      observer = new AppsChangeObserver(handler);
    }
    // With notifyForDescendants false, only changes reported for this exact apps URI reach the
    // observer.
    getActivity().getContentResolver()
        .registerContentObserver(AppsContentProvider.getContentUri(getActivity(), AppsContentProvider.APPS), false, observer);
  }

  /**
   * Called for every row read, so the size climbs while the count already shows the full row
   * count.
   */
  private void showStats(int count, long totalSize) {
    Log.d(TAG, "apk: " + count + "  totalSize: " + totalSize);

    occupiedView
        .setText(getString(R.string.occupied_colon, new Object[]{FormatUtils.formatFileSize(getActivity(), totalSize)}));

    itemCountView
        .setText(getString(R.string.itme_colon, new Object[]{String.valueOf(count)}));
  }

  private void initAdapter() {
    // The adapter starts with no list and shows nothing until message 5 delivers the query result.
    adapter = new InstalledAppsAdapter(getActivity());
    listView.setAdapter(adapter);

    startLoadingThread();
  }

  private void startLoadingThread() {
    // The query runs on its own thread; when it returns null (no cursor or no rows), no message 5
    // is sent and the adapter keeps its previous list.
    loadThread = new Thread(
        new Runnable() {
          @Override
          public void run() {
            List<ApkInfo> apps = queryApps();
            if (null != apps) {
              Message msg = handler.obtainMessage();
              msg.what = 5;
              msg.obj = apps;
              handler.sendMessage(msg);
            }
          }
        });
    loadThread.start();
  }

  /**
   * Runs on the loader thread. Rows with a package already in the list are skipped, so the first
   * row for a package wins. If a row throws, the rows read so far are returned. The cursor is
   * closed on every path.
   */
  private List<ApkInfo> queryApps() {
    Cursor cursor = AppsDatabase.queryUserApps(getActivity());
    if (null == cursor || cursor.getCount() <= 0) {
      if (null != cursor) {
        cursor.close();
      }
      return null;
    }

    List<ApkInfo> apps = new ArrayList<>();
    String label, version, pkg;
    long apksize;
    long firsttime;
    // The count check above guarantees at least one row, and the do-while needs the cursor on that
    // row before its first read.
    cursor.moveToFirst();
    long apkSizeSumTotal = 0;
    try {
      do {
        label = cursor.getString(cursor.getColumnIndex("name"));
        version = cursor.getString(cursor.getColumnIndex("version"));
        apksize = cursor.getLong(cursor.getColumnIndex("apksize"));
        firsttime = cursor.getLong(cursor.getColumnIndex("fisttime"));
        pkg = cursor.getString(cursor.getColumnIndex("package"));

        ApkInfo info = new ApkInfo();
        info.label = label;
        info.versionName = version;
        info.installTime = firsttime;
        info.packageName = pkg;
        info.fileSize = apksize;

        // A package already listed is skipped, but its size is still added to the running total
        // below.
        if (!containsPackage(apps, pkg)) {
          apps.add(info);
        }

        apkSizeSumTotal += apksize;

        // One stats message is posted per row, with arg1 the cursor's full row count including
        // duplicates and obj the running sum. Rows of sizes 10, 20 and 30 post (3, 10), (3, 30)
        // and (3, 60), leaving the final total on screen.
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.arg1 = cursor.getCount();
        msg.obj = apkSizeSumTotal;
        handler.sendMessage(msg);
      }
      while (cursor.moveToNext());
    }
    catch (Exception e) {
      if (null != cursor && !cursor.isClosed()) {
        cursor.close();
      }
      Log.d(TAG, "e:" + e.toString());
    }
    finally {
      cursor.close();
    }
    return apps;
  }

  private boolean containsPackage(List<ApkInfo> apps, String pkg) {
    // Compares with pkg.equals, so a null pkg throws NullPointerException once the list is
    // non-empty, and queryApps' catch then returns the rows read so far. Each call scans every
    // kept row, so the whole load grows quadratically with row count.
    for (ApkInfo info : apps) {
      if (pkg.equals(info.packageName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * 卸载APP
   */
  public void uninstallApp(final String pkg) {
    // Null or empty package names are ignored; otherwise the request goes to the shared manager.
    if (!TextUtils.isEmpty(pkg)) {
      manager.uninstall(pkg);
    }
  }

  /**
   * 打开APP
   */
  public void openApp(Context context, String pkg) {
    AppUtils.openApp(context, pkg);
  }

  private class AppsChangeObserver extends ContentObserver {

    /**
     * Built with the fragment's handler, so onChange is delivered on that handler's thread and can
     * post to it directly.
     */
    public AppsChangeObserver(Handler handler) {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
      super.onChange(selfChange, uri);
      if (isAdded()) {
        // Changes within 100 ms start one reload.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 100);
      }
    }
  }

  @Override
  public void onClick(View v) {
    if (!isAdded()) {
      return;
    }

    switch (v.getId()) {
      // The package comes from the button's tag set in getView. It is posted as message 4 so that
      // onMessage re-checks isAdded() before uninstalling.
      case R.id.app_uninstall:
        final String pkg = (String) v.getTag();
        if (!TextUtils.isEmpty(pkg)) {
          Message msg = handler.obtainMessage();
          msg.obj = pkg;
          msg.what = 4;
          handler.sendMessage(msg);
        }
        break;
      case R.id.app_view:
        openSystemApps();
        break;
      default:
        break;
    }
  }

  static class ViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView size;
    public TextView uninstallButton;
  }

  private class InstalledAppsAdapter extends android.widget.BaseAdapter {

    private Context context;
    private PackageManager packageManager;
    private List<ApkInfo> apps = null;
    private com.pelvaro.pomgpaquy.cache.MemoryCache iconCache;

    public InstalledAppsAdapter(Context context) {
      this.context = context;
      this.packageManager = context.getPackageManager();

      // The cast binds before the division: with a 268435456-byte max heap, the size requested is
      // 268435456 / 8 = 33554432.
      iconCache =
          com.pelvaro.pomgpaquy.cache.MemoryCache.getInstance((int) Runtime.getRuntime().maxMemory() / 8);
    }

    public void setApps(List<ApkInfo> apps) {
      this.apps = apps;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return (null != apps) ? apps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      return (null != apps && position < apps.size()) ? apps.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = getLayoutInflater((Bundle) null).inflate(R.layout.fragment_app_list_item, null);
        holder = new ViewHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
        holder.title = (TextView) convertView.findViewById(R.id.app_title);
        holder.size = (TextView) convertView.findViewById(R.id.app_size);
        holder.uninstallButton = (TextView) convertView.findViewById(R.id.app_uninstall);
        holder.uninstallButton.setOnClickListener(InstalledAppsFragment.this);
        convertView.setTag(holder);
      }
      else {
        holder = (ViewHolder) convertView.getTag();
      }

      final ApkInfo info = apps.get(position);
      holder.title.setText(info.label);
      holder.size.setText(FormatUtils.formatSize(info.fileSize));

      // With an empty package name, the icon and the uninstall tag stay as the recycled row had
      // them.
      if (!TextUtils.isEmpty(info.packageName)) {
        // Tagged before loading so that loadIcon's callback can tell whether this view still shows
        // the same package when the icon arrives.
        holder.icon.setTag(info.packageName);

        Drawable drawable = (Drawable) iconCache.get(info.packageName);
        if (drawable != null) {
          holder.icon.setImageDrawable(drawable);
        }
        else {
          // On a cache miss the icon loads in the background; the listener caches it only after it
          // has been applied to a view that still shows this package.
          loadIcon(holder.icon, info.packageName, new DrawableListener() {
            @Override
            public void onDrawableLoaded(Drawable drawable) {
              iconCache.put(info.packageName, drawable);
            }
          });
        }
        holder.uninstallButton.setTag(info.packageName);
      }
      return convertView;
    }
  }

  /**
   * Message codes: 1 stats (arg1 count, obj Long sum), 2 reload, 3 open app (obj package), 4
   * uninstall (obj package), 5 list loaded (obj List<ApkInfo>). Nothing is handled unless isAdded()
   * holds.
   */
  @Override
  protected void onMessage(Message msg) {
    if (!isAdded()) {
      return;
    }
    switch (msg.what) {
      case 2:
        startLoadingThread();
        break;
      case 1:
        long sizeTotal = (Long) msg.obj;
        showStats(msg.arg1, sizeTotal);
        break;
      case 4:
        uninstallApp((String) msg.obj);
        break;
      case 3:
        String packageName = (String) msg.obj;
        openApp(getActivity(), packageName);
        break;
      case 5:
        // Unchecked cast; in this code only startLoadingThread() posts message 5, and it always
        // carries a List<ApkInfo>.
        List<ApkInfo> apps = (List<ApkInfo>) msg.obj;
        if (null != adapter && null != apps) {
          Log.d(TAG, "mApkList:" + apps.size());
          adapter.setApps(apps);
        }
        break;
      default:
        break;
    }
  }

  public void showDetailDialog(Context context, ApkInfo apkInfo) {
    AppDetailDialog dialog = new AppDetailDialog(context, apkInfo);
    dialog.show();
  }

  /**
   * Shows one app's label, version, size, install date and package, with buttons to open the app
   * or close the dialog.
   */
  private class AppDetailDialog extends BaseDialog {

    private Context context;
    private ApkInfo app;

    public AppDetailDialog(Context context, ApkInfo app) {
      super(context);
      this.context = context;
      this.app = app;
    }

    @Override
    protected View createView() {
      ViewGroup view =
          (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_detail_open, null, false);
      view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT));

      ImageView iconImg = (ImageView) view.findViewById(R.id.dialog_appicon);
      TextView nameTxt = (TextView) view.findViewById(R.id.dialog_appname);
      TextView versionTxt = (TextView) view.findViewById(R.id.dialog_version);
      TextView sizeTxt = (TextView) view.findViewById(R.id.dialog_size);
      TextView dateTxt = (TextView) view.findViewById(R.id.dialog_installdate);
      TextView packageNameTxt = (TextView) view.findViewById(R.id.dialog_package);
      TextView openTxt = (TextView) view.findViewById(R.id.dialog_open);
      TextView cancelTxt = (TextView) view.findViewById(R.id.dialog_cancel);

      nameTxt.setText(app.label);
      versionTxt
          .setText(context.getString(R.string.version_colon, app.versionName));
      sizeTxt.setText(context.getString(R.string.size_colon,
          FormatUtils.formatSize(app.fileSize)));
      dateTxt.setText(context.getString(R.string.date_colon,
          FormatUtils.formatDate(app.installTime)));
      packageNameTxt.setText(context.getString(R.string.apk_colon, app.packageName));
      // The icon loads synchronously while the dialog is built; a package that is no longer
      // installed leaves the icon view empty.
      if (!TextUtils.isEmpty(app.packageName)) {
        try {
          Drawable drawable = context.getPackageManager().getApplicationIcon(app.packageName);
          iconImg.setImageDrawable(drawable);
        }
        catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
      }
      openTxt.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Opening is posted as message 3 from a short-lived thread, so onMessage checks
              // isAdded() before launching; the dialog closes without waiting for it.
              new Thread(
                  new Runnable() {
                    @Override
                    public void run() {
                      Message msg = handler.obtainMessage();
                      msg.what = 3;
                      msg.obj = app.packageName;
                      handler.sendMessage(msg);
                    }
                  })
                  .start();

              dismiss();
            }
          });

      cancelTxt.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dismiss();
            }
          });

      // An empty listener makes the root clickable, so taps on the dialog body stop at it.
      view.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
          });

      return view;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cleanup runs only while the fragment is still added; otherwise the loader, the observer and
    // the icon executor are left as they are.
    if (isAdded()) {
      if (null != loadThread && loadThread.isAlive()) {
        loadThread.interrupt();
        loadThread = null;
      }

      if (null != observer) {
        getActivity().getContentResolver().unregisterContentObserver(observer);
      }

      if (null != iconExecutor) {
        // shutdownNow interrupts running icon loads and drops queued ones.
        iconExecutor.shutdownNow();
        iconExecutor = null;
      }
    }
  }

  public void loadIcon(final ImageView imageView, final String packageName,
      final DrawableListener listener) {
    // A no-argument Handler binds to the calling thread's Looper, so each call must come from a
    // thread that has one, such as the thread running getView.
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(final Message message) {
        super.handleMessage(message);
        // Tags are compared by reference. This matches because getView tags the view with the same
        // packageName String it passes here; a row recycled for another package fails the test and
        // the result is dropped.
        if (imageView != null && imageView.getTag() == packageName && null != message.obj) {
          Drawable drawable = (Drawable) message.obj;
          imageView.setImageDrawable(drawable);
          listener.onDrawableLoaded(drawable);
        }
        else if (imageView.getTag() == packageName) {
          imageView.setImageResource(R.drawable.thumb_home_apk_icon);
        }
      }
    };
    iconExecutor.execute(new Runnable() {
      @Override
      public void run() {
        Drawable icon = null;
        try {
          // A package that is no longer installed leaves icon null, and the handler then shows the
          // placeholder icon.
          icon = LeafApplication.getInstance().getPackageManager().getApplicationIcon(packageName);
        }
        catch (PackageManager.NameNotFoundException e) {
          Log.d(TAG, "e:" + e.toString());
        }
        Message message = handler.obtainMessage();
        message.obj = icon;
        handler.sendMessage(message);
      }
    });
  }
}
