/*
 * Handles the button of the not-enough-credits dialog by reaching through CreditsDialogTask back
 * to its fragment and asking the hosting MainActivity to select tab 3.
 */
package app.nw.task;

import android.view.View;

import com.obnotro.tiktok.fans.MainActivity;

public class GoToMainListener implements View.OnClickListener{
    public final CreditsDialogTask parent;
    public GoToMainListener(CreditsDialogTask parent){
        this.parent = parent;
    }
    @Override
    public void onClick(View view) {
        MainActivity mainActivity = (MainActivity) parent.parent.fragment.getActivity();
        mainActivity.selectTab(3);
    }
}
