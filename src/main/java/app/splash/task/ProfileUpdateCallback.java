/*
 * Receives the profile lookup by username that UserLoadCallback starts when its own request
 * errors. A result with data replaces the application's current user and refreshes the splash
 * profile view. A failure or an empty result changes nothing and leaves whatever user
 * UserLoadCallback set.
 */
package app.splash.task;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.network.response.Result;

public class ProfileUpdateCallback implements ApiService.ApiCallback {
    public final UserLoadCallback parent;
    public ProfileUpdateCallback(UserLoadCallback parent){
        this.parent = parent;
    }
    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onSuccess(Object data) {
        Result<User> result = (Result<User>) data;
        if(result != null && result.getData() != null) {
            User user = result.getData();
            FansApplication.instance.setCurrentUser(user);
            parent.owner.splashActivity.updateProfile(user);
        }
    }

    @Override
    public Class getResponseClass() {
        return User.class;
    }
}
