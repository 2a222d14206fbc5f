/*
 * Posted to the fragment's handler when a video request is refused for lack of credits. It hides
 * the progress view, then loads the title, message and button text from resources and shows a
 * dialog. The dialog's button, through GoToMainListener, switches the main activity's tab.
 */
package app.nw.task;

import android.view.View;

import com.obnotro.tiktok.fans.BaseFragment;
import com.tiktok.followers.likes.mania.R;

public class CreditsDialogTask implements Runnable{
    public final NWVideoCallback parent;
    public CreditsDialogTask(NWVideoCallback parent){
        this.parent = parent;
    }
    @Override
    public void run() {
        parent.fragment.progressView.setVisibility(View.INVISIBLE);
        String title = parent.fragment.getString(R.string.promote_credits_unenough);
        String msg = parent.fragment.getString(R.string.promote_credits_unenough_nw_content);
        String button = parent.fragment.getString(R.string.promote_credits_unenough_button);

        BaseFragment.showDialog(parent.fragment.getContext(),
                title,
                msg,
                button,new GoToMainListener(this), null, null);
    }
}
