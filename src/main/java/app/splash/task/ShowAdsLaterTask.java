/*
 * Posted by UserLoadCallback after a response, and calls the splash activity's showAds just as
 * ShowAdsTask does.
 */
package app.splash.task;

public class ShowAdsLaterTask implements Runnable {
    public final UserLoadCallback parent;
    public ShowAdsLaterTask(UserLoadCallback parent){
        this.parent = parent;
    }
    @Override
    public void run() {
        parent.owner.splashActivity.showAds();
    }
}
