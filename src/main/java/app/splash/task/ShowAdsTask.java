/*
 * Posted by UserLoadCallback when the user request errors, and calls the splash activity's
 * showAds.
 */
package app.splash.task;

public class ShowAdsTask implements Runnable {
    public final UserLoadCallback parent;
    public ShowAdsTask(UserLoadCallback parent){
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.owner.splashActivity.showAds();
    }
}
