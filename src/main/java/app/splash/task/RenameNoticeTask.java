/*
 * Posted to the splash handler when the user load returns the NO_DATA code; it shows a long toast
 * with the rename-username notice on the splash activity.
 */
package app.splash.task;

import android.widget.Toast;

import com.tiktok.followers.likes.mania.R;

public class RenameNoticeTask implements Runnable {
    public final UserLoadCallback parent;
    public RenameNoticeTask(UserLoadCallback parent){
        this.parent = parent;
    }
    @Override
    public void run() {
        Toast.makeText(parent.owner.splashActivity, parent.owner.splashActivity.getResources().getText(R.string.rename_username_notice), Toast.LENGTH_LONG).show();
    }
}
