/*
 * Shown when the video request returns no result at all: it hides the fragment's progress view and
 * shows a short network-error toast. It touches views, so it is run on the UI thread.
 */
package app.nw.task;

import android.view.View;
import android.widget.Toast;

import com.obnotro.tiktok.fans.ui.nw.NWFragment;
import com.tiktok.followers.likes.mania.R;

public class NetworkErrorTask implements Runnable {
    public final NWFragment fragment;
    public NetworkErrorTask(NWFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void run() {
        fragment.progressView.setVisibility(View.INVISIBLE);
        Toast.makeText(fragment.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
    }
}
