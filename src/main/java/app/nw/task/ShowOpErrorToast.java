/*
 * Does the same as ShowOpErrorTask, hiding the progress view and showing the operation-error
 * toast, but holds the fragment directly, so no NWVideoCallback is needed to build it.
 */
package app.nw.task;

import android.view.View;
import android.widget.Toast;

import com.obnotro.tiktok.fans.ui.nw.NWFragment;
import com.tiktok.followers.likes.mania.R;

public class ShowOpErrorToast implements Runnable {
    public final NWFragment fragment;
    public ShowOpErrorToast(NWFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void run() {
        fragment.progressView.setVisibility(View.INVISIBLE);
        Toast.makeText(fragment.getContext(), R.string.op_error, Toast.LENGTH_SHORT).show();
    }
}
