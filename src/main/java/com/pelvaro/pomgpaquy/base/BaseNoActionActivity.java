/*
 * Base screen without a toolbar that hosts fragments in content_frame and receives Handler
 * messages on the main thread. onCreate creates a MessageHandler that holds only a weak reference
 * to this activity and forwards each message to onMessage, which subclasses override. handler
 * stays null until onCreate has run.
 */
package com.pelvaro.pomgpaquy.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvaro.pomgpaquy.R;

import java.lang.ref.WeakReference;

public class BaseNoActionActivity extends AppCompatActivity {

    protected MessageHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_noaction_layout);
        // Created in onCreate on the main thread, so the no-argument Handler constructor binds it
        // to the main looper and messages are handled there.
        handler = new MessageHandler(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean ret = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;

        }
        return ret;
    }

    public void showFragment(Class<? extends Fragment> clz, Bundle bundle, String tag, boolean backStack) {
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

        // Reuses the fragment under tag unless the lookup gives null or a detached fragment; a
        // reused fragment keeps its old arguments.
        if (fragment == null || fragment.isDetached()) fragment = Fragment.instantiate(this, clz.getName(), bundle);
        replaceFragment(fragment, tag, backStack);

    }

    public void replaceFragment(Fragment f, String tag,boolean backStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, f, tag);
        if(backStack)
            ft.addToBackStack("F#" + System.currentTimeMillis());
        ft.commit();
    }

    /**
     * Does nothing by default; subclasses override it to react to messages sent through handler.
     */
    protected void onMessage(Message msg) {
    }

    /**
     * Static with a weak reference, so queued or delayed messages do not keep a finished activity
     * from being collected.
     */
    protected static final class MessageHandler extends Handler {

        private final WeakReference<BaseNoActionActivity> activityRef;

        public MessageHandler(BaseNoActionActivity activity) {
            this.activityRef = new WeakReference<BaseNoActionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected, and null messages, are
            // dropped.
            if (activityRef != null && activityRef.get() != null && msg != null) {
                BaseNoActionActivity activity = activityRef.get();
                activity.onMessage(msg);
            }
        }
    }
}
