/*
 * Shows a two-tab promotion screen for a media item passed in the launching intent, starts in-app
 * purchases for it, and reports finished purchases to the server. buyProduct packs the chosen
 * product and a profile string built from the media into purchase parameters. When
 * billingClientLifecycle.purchasesLiveData later delivers purchases, the observer in onCreate
 * matches each one against the remote IAP likes config and passes it to handlePurchase.
 * handlePurchase saves the request under the "orders" pref, consumes the purchase and uploads the
 * receipt. The coin balance is kept in FansApplication and shared through UserLifecycle's
 * statusLiveData, which keeps tvCoins current.
 */
package com.obnotro.tiktok.fans.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.obnotro.tiktok.fans.BaseFragment;
import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.api.FansApiService;
import com.obnotro.tiktok.fans.billing.BillingClientLifecycle;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.GetLikesItem;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.ui.fragment.GetLikesAndFollowFragment;
import com.obnotro.tiktok.fans.ui.fragment.GetLikesFragment;
import com.obnotro.tiktok.fans.ui.fragment.GetLikesViewModel;
import com.obnotro.tiktok.fans.ui.fragment.LikesSuccessConfirmListener;
import com.obnotro.tiktok.fans.ui.fragment.LikesSuccessDismissListener;
import com.obnotro.tiktok.fans.user.UserLifecycle;
import com.obnotro.tiktok.fans.utils.GetOrderResponse;
import com.obnotro.tiktok.fans.utils.GetUseResponse;
import com.obnotro.tiktok.fans.utils.OnSelectedListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tiktok.followers.likes.mania.R;

import g.a.a.a.g_2;
import g.a.a.a.k_2;
import g.a.a.a.m_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnSelectedListener so both tab fragments report the package the user picks through
 * selectItem, and handles taps on the coin views through onClick.
 */
public class PromoteActivity extends FragmentActivity implements View.OnClickListener, OnSelectedListener<GetLikesItem> {

    public FirebaseAnalytics mFirebaseAnalytics;
    public TabLayout mTabLayout;
    public ViewPager mViewPager;
    public PromoteFragmentAdapter mFragmentAdapter;
    public ProgressBar progressBar;

    public BillingClientLifecycle billingClientLifecycle;

    public GetLikesViewModel getLikesViewModel;
    /**
     * Both fragment references are set only in onAttachFragment, and they stay null until the
     * pager attaches their pages.
     */
    public GetLikesAndFollowFragment likesAndFollowFragment;
    public GetLikesFragment likesFragment;

    /**
     * Holds the Serializable "media" extra of the launching intent, which is read again each time
     * a page fragment attaches.
     */
    public Media media;
    public TextView tvCoins;

    /**
     * Opens a chooser for a support email whose subject and body carry the user name, device id,
     * ad id, app and device versions, and the given order id and time.
     */
    public final void sendEmail(String orderId, long time) {
        String model = android.os.Build.MODEL;
        String version_release = android.os.Build.VERSION.RELEASE;
        String brand = android.os.Build.BRAND;
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String app_version = packageInfo.versionName;
        //调用系统邮件
        Intent intent = new Intent(Intent.ACTION_SEND);
        //根据意图选择邮件客户端
        intent.setType("message/rfc822");

        String payment_verification = getString(R.string.payment_verification);
        String app_name = getResources().getString(R.string.app_name);

        String android_id = FansApplication.instance.androidId;
        String username = FansApplication.currentUser.getUsername();

        String[] emails = {"support@mail.example"};
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        //邮件主题
        intent.putExtra(Intent.EXTRA_SUBJECT, payment_verification + ": " + username + "-" + app_name + " uid: " + android_id + " aid: "+ FansApplication.adId);
        //邮件内容
        StringBuilder sb = new StringBuilder();
        // Eight blank lines of each kind come first, so the device details sit below an empty area
        // at the top of the message.
        sb.append("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
        sb.append("<br><br><br><br><br><br><br><br>");
        // Each field line ends with both a CRLF and a br tag, so line breaks show whether the mail
        // app treats the body as plain text or as HTML.
        sb.append("tiktok name: ").append(username).append("         \r\n<br>");
        sb.append("uid: ").append(android_id).append("         \r\n<br>");
        sb.append("app version: \t").append(app_version).append("         \r\n<br>");
        sb.append("model: \t").append(model).append("         \r\n<br>");
        sb.append("brand: \t").append(brand).append("         \r\n<br>");
        sb.append("version_release: \t").append(version_release).append("         \r\n<br>");
        sb.append("orderId: \t").append(orderId).append("         \r\n<br>");
        sb.append("time: \t").append(time).append("         \r\n<br>");

        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());

        try {
            startActivity(Intent.createChooser(intent,
                    getResources().getString(R.string.send_email_title)));
        } catch (ActivityNotFoundException ignored) {

        }
    }

    /**
     * Purchases are refused with a network-error toast when productItem is null or when no details
     * object can be found for it. The result of the flow arrives later through purchasesLiveData,
     * not as a return value.
     */
    public void buyProduct(Activity activity, ProductItem productItem, Media media) {
        if (productItem == null) {
            Toast.makeText(activity, R.string.store_purchase_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        m_2 skuDetails = productItem.skuDetail;

        // When the item has no details of its own, they are looked up by productId in the
        // application's pendingRequests map.
        if (skuDetails == null && FansApplication.instance.pendingRequests != null) {
            skuDetails = FansApplication.instance.pendingRequests.get(productItem.productId);
        }

        if (skuDetails == null) {
            Toast.makeText(activity, R.string.store_purchase_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // Builds action_count_username_uid, and for action 1 the item id is appended. For example,
        // action 1, count 100, user "user1", uid 42 and item 7 give "1_100_user1_42_7". Without
        // media the string stays empty. handlePurchase derives its action from the same "1_", "2_"
        // and "3_" prefixes on the profileId it reads back from the purchase.
        String profileId = "";
        if (media != null) {
            profileId = media.getAction() + "_" + productItem.count + "_" + media.getUsername() + "_" + media.getUid();
            if (media.getAction() == 1) {
                profileId = profileId + "_" + media.getItemId();
            }
        }

        final g_2.a b =  new g_2.a();
        b.b(skuDetails);

        // Joins userId, adId and androidId with underscores. handlePurchase sends the value it
        // reads back as accountId only when that value is not empty.
        b.a = FansApplication.userId + "_" + FansApplication.adId + "_" + FansApplication.instance.androidId;
        b.d = profileId;
        final g_2 purchaseParams = b.a();

        billingClientLifecycle.launchBillingFlow(activity, purchaseParams);
    }


    public void initTab(Activity rootActivity) {
        mTabLayout = rootActivity.findViewById(R.id.tabs);
        mViewPager = rootActivity.findViewById(R.id.pager);
        // With only two pages, this limit keeps both page fragments attached while the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(2);

        mFragmentAdapter = new PromoteFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mFragmentAdapter);

        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The tab labels come from getPageTitle on the adapter.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Supplies exactly two pages: a GetLikesFragment at position 0 and a GetLikesAndFollowFragment
     * at position 1.
     */
    public class PromoteFragmentAdapter extends FragmentPagerAdapter {

        public PromoteFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new GetLikesFragment();
                case 1:
                    return new GetLikesAndFollowFragment();
                default:
                    break;
            }
            // Because getCount returns 2, the pager only asks for positions 0 and 1, so this null
            // is not reached.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Like";
                case 1:
                    return "Package Growth";
                default:
                    break;
            }
            return null;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof GetLikesFragment) {
            media = (Media) this.getIntent().getSerializableExtra("media");
            likesFragment = (GetLikesFragment) fragment;
            likesFragment.selectListener = this;
            likesFragment.selectedMedia = media;
        }
        else if (fragment instanceof GetLikesAndFollowFragment) {
            media = (Media) this.getIntent().getSerializableExtra("media");
            likesAndFollowFragment = (GetLikesAndFollowFragment) fragment;
            likesAndFollowFragment.selectListener = this;
            likesAndFollowFragment.promoteMedia = media;
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on either the coin text or the coin icon triggers the balance query. Taps on any
        // other view registered here are ignored.
        if (view.getId() == R.id.tvCoins || view.getId() == R.id.ivCoins) {
            // re-query the balance, as the same taps do on the pay page
            FansApiService.query(new ApiService.ApiCallback() {
                @Override
                public Class getResponseClass() {
                    return GetUseResponse.class;
                }

                @Override
                public void onSuccess(Object response) {
                    Result result = (Result) response;
                    if (result.isOK()) {
                        int credits = ((GetUseResponse) result.getData()).getCredits();
                        FansApplication.instance.setCoins(credits);
                        // postValue may be called off the main thread. The statusLiveData observer
                        // registered in onCreate also sets tvCoins from this value.
                        UserLifecycle.instance.statusLiveData.postValue(credits);
                        runOnUiThread(() -> tvCoins.setText(String.valueOf(credits)));
                    }
                }

                // A failed query leaves the displayed balance unchanged and shows nothing to the
                // user.
                @Override
                public void onFailure(Exception e) {
                }
            });
        }
    }

    @Keep
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote);

        billingClientLifecycle = ((FansApplication) getApplication()).getBillingClient();
        getLikesViewModel = new ViewModelProvider(this).get(GetLikesViewModel.class);

        // Registers the billing client as an observer of this activity's lifecycle, so it receives
        // this screen's lifecycle events.
        getLifecycle().addObserver(billingClientLifecycle);

        media = (Media) this.getIntent().getSerializableExtra("media");



        AppCompatTextView tv = findViewById(R.id.tvTitle);
        tv.setText(getResources().getString(R.string.tab_title_promote));

        initTab(this);

        tvCoins = findViewById(R.id.tvCoins);
        // Shows the cached balance right away. Later changes arrive through statusLiveData, which
        // also covers updates posted from other screens.
        tvCoins.setText(String.valueOf(FansApplication.coins));
        UserLifecycle.instance.statusLiveData.observe(this, coins -> tvCoins.setText(String.valueOf(coins)));

        ImageView ivCoins = findViewById(R.id.ivCoins);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView imageView = findViewById(R.id.avatarImageView);

        progressBar = findViewById(R.id.progressBar);
        // The spinner stays visible until Glide reports that the cover has either loaded or
        // failed.
        progressBar.setVisibility(View.VISIBLE);
        BaseRequestOptions options = new RequestOptions()
                .priority(Priority.HIGH)
                .error(R.drawable.default_video);

        RequestBuilder<Drawable> drawableTypeRequest = Glide.with(this).load(media.getCover());
        RequestListener listener = new RequestListener() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                progressBar.setVisibility(View.INVISIBLE);
                // Returning false lets Glide continue as usual, so on failure the default_video
                // error drawable is still shown.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.INVISIBLE);
                return false;
            }
        };

        // The listener has to be on the builder before into() starts the request, or the spinner
        // would never be hidden.
        drawableTypeRequest.listener(listener);

        drawableTypeRequest.apply(options).into(imageView);

        tvCoins.setOnClickListener(this);
        ivCoins.setOnClickListener(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Fires when handlePurchase posts a product for an action-1 order. The dialog is built
        // from likesFragment, so that fragment must already be attached by then.
        getLikesViewModel.itemLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object item) {
                GetLikesFragment fragment = PromoteActivity.this.likesFragment;
                String title = fragment.getString(R.string.promote_follow_success_title);
                String message = fragment.getString(R.string.promote_likes_success);
                BaseFragment.showDialog(fragment.getContext(), title, message, "",
                        new LikesSuccessConfirmListener(fragment), null, new LikesSuccessDismissListener(fragment));
            }
        });

        //订单支付成功后会调用
        billingClientLifecycle.purchasesLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(final Object object) {
                // The observer does nothing when the list is null or empty.
                List<k_2> purchases = (List<k_2>) object;
                Map<String, m_2> skuLis = FansApplication.instance.pendingRequests;
      
                if (purchases == null || purchases.size() == 0) {
                    return;
                }

                List<ProductItem> getIapLikesConfig = RemoteConfig.getIapLikesConfig;
                Map<String, ProductItem> getIapLikesConfigMap = new HashMap<>();
                // If two config entries share a productId, the later one wins because put
                // overwrites the earlier entry.
                for (ProductItem productItem : getIapLikesConfig) {
                    getIapLikesConfigMap.put(productItem.productId, productItem);
                }
                ProductItem productItem;

                for (k_2 purchase : purchases) {
                    String productId = purchase.g();
                    // Purchases whose product is not in the likes config are skipped, so they are
                    // neither saved, consumed nor uploaded here.
                    if(!getIapLikesConfigMap.containsKey(productId)) {
                        continue;
                    }

                    productItem = getIapLikesConfigMap.get(productId);
                    // Sets the details on the shared config object itself, using the
                    // pendingRequests entry for this product.
                    productItem.skuDetail = skuLis.get(productId);

                    handlePurchase(purchase, productItem);
                }
            }
        });

        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Turns one purchase into a string map, saves it as JSON under the "orders" pref, and consumes
     * the purchase. When the purchase state is 1, it also uploads the map and handles the server's
     * answer.
     */
    public void handlePurchase(k_2 purchase, ProductItem productItem) {
        String signature = purchase.b;
        String orderId = purchase.b();
        String packageName = purchase.c();
        String productId = purchase.g();
        long purchaseTime = purchase.e();
        int purchaseState = purchase.d();
        String purchaseToken = purchase.f();

        final Bundle params = new Bundle();
        params.putString("userid", String.valueOf(FansApplication.userId));
        params.putString("aaid", String.valueOf(FansApplication.adId));
        params.putString("deviceId", FansApplication.instance.androidId);
        params.putString("productId", productId);
        params.putString("purchaseTime", String.valueOf(purchaseTime));
        params.putString("orderId", orderId);

        final Map<String, String> requestParams = new HashMap<>();

        // The action stays 0 unless the profileId starts with "1_", "2_" or "3_". For example,
        // "1_100_user1_42_7" gives 1 and "2_50_user1_42" gives 2.
        int action = 0;
        g.a.a.a.a accountIdentifiers = purchase.a();
        if (accountIdentifiers != null) {
            String accountId = accountIdentifiers.a;
            String profileId = accountIdentifiers.b;
            // accountId and profileId are added only when accountId is not empty, even if
            // profileId alone is present.
            if (!TextUtils.isEmpty(accountId)) {
                requestParams.put("accountId", accountId);
                requestParams.put("profileId", profileId);
            }

            if (!TextUtils.isEmpty(profileId)) {
                String[] profileParts = profileId.split("_");
                if (profileId.startsWith("1_")) {
                    action = 1;
                } else if (profileId.startsWith("2_")) {
                    action = 2;
                } else if (profileId.startsWith("3_")) {
                    action = 3;
                }
            }
        }

        // For actions 1 and 2, the JSON object saved under the "buy_promote" pref is merged in
        // first. The puts that follow therefore override any of its keys with the same names.
        if(action == 1 || action == 2 || action == 11) {
            String url = FansApplication.instance.getStringPref("buy_promote", null);
            if (!TextUtils.isEmpty(url)) {
                Gson gson = new Gson();
                Map<String, String> detail = gson.fromJson(url, Map.class);
                requestParams.putAll(detail);
            }
        }

        requestParams.put("orderId", orderId);
        requestParams.put("action", action + "");
        requestParams.put("packageName", packageName);
        requestParams.put("productId", productId);
        requestParams.put("purchaseTime", purchaseTime + "");
        requestParams.put("orderStatus", purchaseState + "");
        requestParams.put("transactionId", purchaseToken);
        requestParams.put("signature", signature);
        requestParams.put("iapSource", "gp");

        if(productItem != null) {
            requestParams.put("product_tag", productItem.tag + "");
        }

        requestParams.put("originalJson", purchase.a);

        Gson gson = new Gson();
        String json = gson.toJson(requestParams);

        // The order is saved before consuming and uploading. If the upload fails, the record stays
        // under "orders".
        FansApplication.instance.putPref("orders", json);
        // The purchase is consumed before the upload, whatever the purchase state or the server's
        // answer turns out to be.
        billingClientLifecycle.consumePurchase(purchase);

        // A final copy is needed because the anonymous callback below reads the action, and the
        // local variable action is reassigned above.
        final int actionType = action;

        // 1 = purchased
        if(purchase.d() == 1) {
            //upload
            FansApiService.uploadReceipt(requestParams, new ApiService.ApiCallback() {
                @Override
                public Class getResponseClass() {
                    return GetOrderResponse.class;
                }

                @Override
                public void onSuccess(Object response) {
                    Result result = (Result) response;
                    int code = result.getCode();
                    if(result.isOK()) {
                        GetOrderResponse orderResponse = (GetOrderResponse) result.getData();
                        int credits = orderResponse.getCredits();
                        int deltas = orderResponse.getDelta();
                        int policy = orderResponse.getProcessed();

                        // Coins and the "credits" pref change only when the server's processed
                        // value is 1. A tag-3 product also sets the "once_buy" pref then.
                        if(policy == 1) {
                            FansApplication.instance.setCoins(credits);
                            FansApplication.instance.putPref("credits", credits);

                            if(productItem != null && productItem.tag == 3) {
                                FansApplication.instance.putPref("once_buy", "1");
                            }
                        }

                        //删除本地订单库
                        FansApplication.instance.removePref("orders");
                        FansApplication.instance.trackPurchase(orderId, productItem);

                        // Only actionType 1 passes these checks, so only that case posts
                        // productItem and opens the success dialog through the observer in
                        // onCreate.
                        if( actionType != 0 && actionType != 2) {
                            if(actionType == 1) {
                                PromoteActivity.this.getLikesViewModel.itemLiveData.postValue(productItem);
                            }
                        }
                    } else {
                        // Code 1001 drops the saved order and calls consumePurchase again, and
                        // code 1002 only drops the saved order. Any other failure code keeps the
                        // saved order.
                        if(code == 1001) {
                            FansApplication.instance.removePref("orders");
                            billingClientLifecycle.consumePurchase(purchase);
                        }  else if(code == 1002) {
                            FansApplication.instance.removePref("orders");

                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    PromoteActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // as on the pay page: the order stays saved under "orders"
                            Toast.makeText(PromoteActivity.this, R.string.store_purchase_network_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void selectItem(GetLikesItem item) {
        tvCoins.setText(String.valueOf(FansApplication.coins));
        UserLifecycle.instance.statusLiveData.postValue(FansApplication.coins);
        Bundle bundle = new Bundle();
        String eventName = String.format("Get%sLikes_click", item.getCount());
        this.mFirebaseAnalytics.logEvent(eventName, bundle);
    }
}
