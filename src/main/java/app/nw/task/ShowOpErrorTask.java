/*
 * Run on the UI thread when the video result is neither OK with data nor not-enough-credits; it
 * hides the fragment's progress view and shows a short operation-error toast.
 */
package app.nw.task;

import android.view.View;
import android.widget.Toast;

import com.tiktok.followers.likes.mania.R;

public class ShowOpErrorTask implements Runnable{
    public final NWVideoCallback parent;
    public ShowOpErrorTask(NWVideoCallback parent){
        this.parent = parent;
    }
    @Override
    public void run() {
        parent.fragment.progressView.setVisibility(View.INVISIBLE);
        Toast.makeText(parent.fragment.getContext(), R.string.op_error, Toast.LENGTH_SHORT).show();
    }
}
