/*
 * Handles the startup request for the saved user that SplashActivity's StartupRunnable makes. Both
 * paths set the application's current user and post a task that shows ads. On error, the saved
 * user is kept and a separate profile lookup by username is started. On a response, the returned
 * user replaces the saved one when present.
 */
package app.splash.task;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.api.FansApiService;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.splash.SplashActivity.StartupRunnable;
import com.obnotro.tiktok.fans.utils.ResultCode;

public class UserLoadCallback implements ApiService.RawCallback {
    public final StartupRunnable owner;
    public final User user;
    public UserLoadCallback(StartupRunnable owner, User user){
        this.owner = owner;
        this.user = user;
    }
    @Override
    public void onError(Exception e) {
        FansApiService.getTikUser(user.getUsername(), new ProfileUpdateCallback(UserLoadCallback.this));
        this.owner.splashActivity.handler.post(new ShowAdsTask(this));
        FansApplication.instance.setCurrentUser(user);
    }

    @Override
    public void onResponse(Object data) {
        Result<User> result = (Result<User>) data;
        // code 1101 triggers the rename-username notice
        if(result != null && result.getCode() == ResultCode.NO_DATA) {
            this.owner.splashActivity.handler.post(new RenameNoticeTask(this));
        }
        // Falls back to the saved user, so a response without data, a NO_DATA one included, still
        // leaves a current user set before the ads task is posted.
        User u = user;
        if(result != null && result.getData() != null) {
            u  = result.getData();
            this.owner.splashActivity.updateProfile(u);
        }
        FansApplication.instance.setCurrentUser(u);
        this.owner.splashActivity.handler.post(new ShowAdsLaterTask(this));
    }
}
