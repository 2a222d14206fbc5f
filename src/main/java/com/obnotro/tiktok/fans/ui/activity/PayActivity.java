/*
 * Sells one chosen product on a payment screen, either through the in-app billing client or
 * through a PayPal web page, then reports a completed purchase to the backend and refreshes the
 * shown coin balance. onCreate reads the buy type and product from the intent, picks a product
 * list from remote or default config, shows the matching panel and registers observers on the
 * billing and user lifecycles. The pay button either opens a browser URL carrying a generated
 * preOrderId, which onActivityResult later queries, or builds billing parameters with an accountId
 * and an underscore-joined profileId and launches the billing flow. Purchases posted by the
 * billing lifecycle are matched to productList by product ID and passed to handlePurchase, which
 * stores the order under the "orders" preference, consumes it and sends it to the server. The view
 * model's loading flag drives the progress display through ShowLoadingTask.
 */
package com.obnotro.tiktok.fans.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.api.ApiService;
import com.obnotro.tiktok.fans.api.FansApiService;
import com.obnotro.tiktok.fans.billing.BillingClientLifecycle;
import com.obnotro.tiktok.fans.config.DefaultConfig;
import com.obnotro.tiktok.fans.config.FansConfig;
import com.obnotro.tiktok.fans.config.RemoteConfig;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.domain.ProductItem;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.user.UserLifecycle;
import com.obnotro.tiktok.fans.utils.GetOrderResponse;
import com.obnotro.tiktok.fans.utils.GetSubscribeResponse;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tiktok.followers.likes.mania.R;

import androidx.lifecycle.Observer;

import g.a.a.a.g_2;
import g.a.a.a.k_2;
import g.a.a.a.m_2;
import g.f.a.a.z.a.PurchaseSuccessTask;
import g.f.a.a.z.a.SubscribeQueryCallback;
import g.f.a.a.z.a.ShowCoinsTask;
import g.f.a.a.z.a.ShowLoadingTask;
import g.f.a.a.z.a.BalanceQueryCallback;
import g.f.a.a.z.a.PreOrderQueryCallback;
import g.f.a.a.z.a.PurchaseNetworkErrorTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayActivity extends AppCompatActivity implements View.OnClickListener {
    public BillingClientLifecycle billingLifecycle;
    public UserLifecycle userLifecycle;
    public PayViewModel viewModel;
    public AppCompatTextView coinsText;
    public ProgressBar progressBar;
    public FirebaseAnalytics analytics;

    /**
     * Catalog for the current buy type, set once in onCreate. Both purchase observers look
     * products up here by productId, so a purchase whose product is not in this list is skipped
     * and never reported.
     */
    public List<ProductItem> productList;
    /**
     * Value of the "iapBuy" extra: "like", "follow", "likeFollow" or "followCredits", and any
     * other value is laid out and billed as a coin purchase. Several methods call equals on it
     * directly, so it must be set before they run.
     */
    public String iapBuyType;
    /**
     * Starts as the serialized "productItem" extra and is replaced in onCreate by the productList
     * entry whose productId matches the "productId" extra.
     */
    public ProductItem selectedProduct = null;
    /**
     * Promotion JSON from the intent, used by handlePurchase only when the "buy_promote"
     * preference is empty.
     */
    public String json;
    public Media media;
    /**
     * Set to userid_millis each time the PayPal page is opened; for non-coin buys onActivityResult
     * queries the pre-order only when this is non-empty.
     */
    public String preOrderId;
    /**
     * Read when a followCredits billing flow is launched; if it holds a transaction ID, its
     * product and transaction are copied into the billing parameters.
     */
    public GetSubscribeResponse subscribeResponse;
    public ImageView payLikeIcon, payFollowIcon, payCoinsIcon;
    /**
     * 1 selects the billing client and 2 selects PayPal; onClick sets it and the pay button
     * branches on it.
     */
    public int selectedPayMethod = 1;
    public ImageView googleSelect;
    public ImageView paypalSelect;

    /**
     * Turns one purchase into a flat string map, saves it, consumes the purchase and, when d() is
     * 1, posts it to the backend; isOld is true only for purchases from restoreLiveData. The
     * action code is taken from the profileId prefix, and the promotion parameters are merged only
     * for actions 1, 2, 11 and 12. On success with processed 1, the returned credits become the
     * new balance and are pushed to the user lifecycle, which this activity's statusLiveData
     * observer shows.
     */
    public void handlePurchase(k_2 purchase, ProductItem item, boolean isOld) {
        viewModel.loading.postValue(true);
        String orderId = purchase.b();
        String originalJson = purchase.a;
        String signature = purchase.b;
        String packageName = purchase.c();
        String productId = purchase.g();
        int orderStatus = purchase.d();
        String transactionId = purchase.f();
        int action = 0;
        long purchaseTime = purchase.e();
        Bundle trackBundle = new Bundle();
        trackBundle.putString("userid", String.valueOf(FansApplication.userId));
        trackBundle.putString("aaid", String.valueOf(FansApplication.adId));
        trackBundle.putString("deviceId", FansApplication.instance.androidId);
        trackBundle.putString("productId", productId);
        trackBundle.putString("purchaseTime", String.valueOf(purchaseTime));
        trackBundle.putString("orderId", orderId);

        Map<String, String> paramMap = new HashMap<>();
        g.a.a.a.a accountInfo = purchase.a();
        if (accountInfo != null) {
            String accountId = accountInfo.a;
            String profileId = accountInfo.b;
            int count = 0;
            // Both IDs go into the map only when accountId is non-empty, but the action below
            // depends on profileId alone.
            if(!TextUtils.isEmpty(accountId)){
                paramMap.put("accountId", accountId);
                paramMap.put("profileId", profileId);
            }
            if(!TextUtils.isEmpty(profileId)){
                String params[] = profileId.split("_");
                count = params.length;
                // Prefixes are tested in order, and "11_" cannot match "1_" because its second
                // character is not an underscore. Example: profileId "11_500_alice" yields action
                // 11, "2_300" yields 2, and "7_10" yields 0.
                action = profileId.startsWith("1_") ? 1 : profileId.startsWith("2_") ? 2 : profileId.startsWith("11_") ? 11 : profileId.startsWith("12_") ? 12 : 0;
            }
        }
        if (action == 1 || action == 2 || action == 11 || action == 12) {
            // The stored "buy_promote" JSON wins over the intent's json; if both are empty, no
            // promotion keys are added.
            String buyPromoteJson = FansApplication.instance.getStringPref("buy_promote", null);
            if (TextUtils.isEmpty(buyPromoteJson)) {
                buyPromoteJson = this.json;
            }
            if (!TextUtils.isEmpty(buyPromoteJson)) {
                Gson gson = new Gson();
                // Promotion keys go in before the fixed purchase fields below, so any key the two
                // share ends up with the purchase value.
                Map<String, String> promoteParam = gson.fromJson(buyPromoteJson, Map.class);
                paramMap.putAll(promoteParam);
            }
        }

        paramMap.put("orderId", orderId);
        paramMap.put("action", action + "");
        paramMap.put("packageName", packageName);
        paramMap.put("productId", productId);
        paramMap.put("purchaseTime", purchaseTime + "");
        paramMap.put("orderStatus", orderStatus + "");
        paramMap.put("transactionId", transactionId);
        paramMap.put("signature", signature);
        paramMap.put("iapSource", "gp");
        paramMap.put("product_tag", item.tag + "");
        paramMap.put("originalJson", originalJson);
        Gson gson = new Gson();
        String json = gson.toJson(paramMap);
        // Saved before the purchase is consumed and sent, so the order stays in preferences if the
        // request fails; only the server responses handled below remove it.
        FansApplication.instance.putPref("orders", json);
        // Consumption happens before the server call and whether or not the state check below
        // passes.
        billingLifecycle.consumePurchase(purchase);
        // purchased state
        if (purchase.d() == 1) {
            FansApiService.buy(isOld, paramMap, new ApiService.ApiCallback() {
                @Override
                public Class getResponseClass() {
                    return GetOrderResponse.class;
                }

                @Override
                public void onFailure(Exception e) {
                    PayActivity.this.viewModel.loading.postValue(false);
                    runOnUiThread(new PurchaseNetworkErrorTask(PayActivity.this));
                }

                @Override
                public void onSuccess(Object resp) {
                    Result result = (Result) resp;
                    PayActivity.this.viewModel.loading.postValue(false);
                    final int errCode = result.getCode();
                    if (result.isOK()) {
                        GetOrderResponse getOrderResponse = (GetOrderResponse) result.getData();
                        int credits = getOrderResponse.getCredits();
                        int shares = getOrderResponse.getDelta();
                        // A response that is OK but not processed still clears the saved order and
                        // is tracked, but it leaves the balance unchanged and shows no success
                        // message.
                        if (getOrderResponse.getProcessed() == 1) {
                            FansApplication.instance.setCoins(credits);
                            FansApplication.instance.putPref("credits", credits);
                            // Tag 3 products also set the "once_buy" flag.
                            if (item != null && item.tag == 3) {
                                FansApplication.instance.putPref("once_buy", "1");
                            }
                            // Posting the new credits here reaches the statusLiveData observer in
                            // onCreate, which updates the coin text through ShowCoinsTask.
                            PayActivity.this.userLifecycle.statusLiveData.postValue(credits);
                            PayActivity.this.userLifecycle.countLiveData.postValue(1);
                            if (item != null) {
                                PayActivity.this.userLifecycle.messageLiveData.postValue(item.productId);
                            }
                            showPurchaseSuccess(PayActivity.this, getOrderResponse, credits, item);
                        }
                        FansApplication.instance.removePref("orders");
                        FansApplication.instance.trackPurchase(orderId, item);
                    } else {
                        // Only error codes 1001 and 1002 drop the saved order; any other code
                        // keeps it.
                        if (errCode == 1001) {
                            FansApplication.instance.removePref("orders");
                        } else if (errCode == 1002) {
                            FansApplication.instance.removePref("orders");
                        }
                    }
                }
            });
        }
    }

    /**
     * Dereferences iapBuyType, so it must not be called before onCreate has read the extra.
     */
    public boolean isLikeBuy() {
        String buyType = "like";
        return iapBuyType.equals(buyType);
    }

    /**
     * Chooses the success text by item.tag, so item must be non-null. Tags 0 to 4 show the credit
     * total, while 10, 11, 15 and 16 show a title with a promotion message. Tag 13 shows the
     * product's credits and the lucky shares. Any other tag leaves title and msg empty, but
     * PurchaseSuccessTask still runs.
     */
    public static void showPurchaseSuccess(PayActivity activity, GetOrderResponse getOrderResponse, int credits, ProductItem item) {
        String title = "";
        String msg = "";
        int counsValue = 0;
        switch (item.tag) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                counsValue = credits;
                // Example: credits 500 fills the store_buy_success format with the text "500".
                msg = String.format(activity.getResources().getString(R.string.store_buy_success), String.valueOf(counsValue));
                break;
            case 11: {
                title = activity.getString(R.string.promote_follow_success_title);
                msg = activity.getString(R.string.promote_follow_success);
                break;
            }
            case 10: {
                title = activity.getString(R.string.promote_follow_success_title);
                msg = activity.getString(R.string.promote_likes_success);
                break;
            }
            case 16: {
                title = activity.getString(R.string.promote_follow_success_title);
                msg = activity.getString(R.string.promote_follow_creditts_sub_success);
                break;
            }
            case 15: {
                title = activity.getString(R.string.promote_follow_success_title);
                msg = activity.getString(R.string.promote_likes_follow_success);
                break;
            }

            case 13:
                int shares = getOrderResponse.getLuckyShares();
                // Example: item.credits 100 and 2 lucky shares give "You have got 100 Coins and 2
                // Share".
                msg = String.format("Thank you for joining the lottery. You have got %s Coins and %s Share. Wish you win!", item.credits, shares);
                break;

            default:
                break;
        }

        // Posted with runOnUiThread so the task runs on the main thread whichever thread calls
        // this, such as a network callback.
        activity.runOnUiThread(new PurchaseSuccessTask(activity, title, msg));
    }

    /**
     * Shows exactly one of the three type icons; a view other than these three leaves all
     * visibility unchanged.
     */
    public final void highlightPayIcon(ImageView imageView) {
        if (imageView == payLikeIcon) {
            payLikeIcon.setVisibility(View.VISIBLE);
            payFollowIcon.setVisibility(View.GONE);
            payCoinsIcon.setVisibility(View.GONE);
        } else if (imageView == payFollowIcon) {
            payLikeIcon.setVisibility(View.GONE);
            payFollowIcon.setVisibility(View.VISIBLE);
            payCoinsIcon.setVisibility(View.GONE);
        } else if (imageView == payCoinsIcon) {
            payLikeIcon.setVisibility(View.GONE);
            payFollowIcon.setVisibility(View.GONE);
            payCoinsIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(iapBuyType.equals("coin")){
            final int oldCri = FansApplication.coins;
            viewModel.loading.postValue(true);
            FansApiService.query(new BalanceQueryCallback(this, oldCri));
        }else{
            if(!TextUtils.isEmpty(preOrderId)){
                final int oldCri = FansApplication.coins;
                viewModel.loading.postValue(true);
                HashMap<String, String> params = new HashMap<>();
                params.put("orderId", preOrderId);
                FansApiService.queryPreOrder(params, new PreOrderQueryCallback(this));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.tvCoins || id == R.id.ivCoins) {
            final int oldCri = FansApplication.coins;

            viewModel.loading.postValue(true);
            FansApiService.query(new BalanceQueryCallback(this, oldCri));
        } else if (id == R.id.ivGoogleSelect || id == R.id.layoutGoogle) {
            Bundle paramBundle = new Bundle();
            analytics.logEvent("google_select", paramBundle);
            selectedPayMethod = 1;
            paypalSelect.setImageDrawable(getDrawable(R.drawable.pay_select));
            googleSelect.setImageDrawable(getDrawable(R.drawable.pay_selected));
        } else if (id == R.id.ivPaypalSelect || id == R.id.layoutPayPal) {
            Bundle paramBundle = new Bundle();
            analytics.logEvent("paypal_select", paramBundle);
            selectedPayMethod = 2;
            googleSelect.setImageDrawable(getDrawable(R.drawable.pay_select));
            paypalSelect.setImageDrawable(getDrawable(R.drawable.pay_selected));
        }
    }

    @Keep
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        final String productId = getIntent().getStringExtra("productId");
        iapBuyType = getIntent().getStringExtra("iapBuy");
        json = getIntent().getStringExtra("json");
        selectedProduct = (ProductItem) getIntent().getSerializableExtra("productItem");
        // Remote lists serve the four named types; every other type uses the default products with
        // the countdown and card-sales products appended.
        if ("like".equals(iapBuyType)) {
            this.productList = RemoteConfig.getIapLikesConfig;
        } else if ("follow".equals(iapBuyType)) {
            this.productList = RemoteConfig.getIapFollowConfig;
        } else if ("likeFollow".equals(iapBuyType)) {
            this.productList = RemoteConfig.getIapLikeFollowConfig;
        } else if ("followCredits".equals(iapBuyType)) {
            this.productList = RemoteConfig.getIapFollowCreditsSubConfig;
        } else {
            this.productList = DefaultConfig.getProduct();
            this.productList.addAll(DefaultConfig.COUNT_DOWN_PRODUCT);
            this.productList.addAll(DefaultConfig.CARD_SALES_PRODUCT);
        }
        // If no entry matches the productId extra, the serialized extra stays; if that was also
        // absent, selectedProduct is null and the pay button does nothing.
        for (ProductItem item : this.productList) {
            if (item.productId.equals(productId)) {
                selectedProduct = item;
                break;
            }
        }
        billingLifecycle = ((FansApplication) getApplication()).getBillingClient();
        viewModel = new ViewModelProvider(this).get(PayViewModel.class);
        userLifecycle = UserLifecycle.instance;
        analytics = FirebaseAnalytics.getInstance(this);

        // Registering both as lifecycle observers ties them to this activity's start and stop
        // events.
        getLifecycle().addObserver(billingLifecycle);
        getLifecycle().addObserver(userLifecycle);

        findViewById(R.id.back).setOnClickListener(this);
        View payTopLayout = findViewById(R.id.payTopLayout);
        View payLikeFollowLayout = findViewById(R.id.payLikeFollowLayout);
        View payFollowCreditsLayout = findViewById(R.id.payFollowCreditsLayout);
        ((AppCompatTextView) findViewById(R.id.tvTitle)).setText("Payments");
        TextView tvPayPal = findViewById(R.id.tvPayPal);
        TextView tvPayRewards = findViewById(R.id.payRewards);
        ImageView payPal = findViewById(R.id.ivPayPal);
        TextView tvBuyCoins = findViewById(R.id.tvBuyCoins);
        payLikeIcon = findViewById(R.id.ivPayLike);
        payFollowIcon = findViewById(R.id.ivPayFollow);
        payCoinsIcon = findViewById(R.id.ivPayCoins);

        // The likeFollow and followCredits panels read selectedProduct fields directly, so those
        // two types need a product by this point.
        if ("likeFollow".equalsIgnoreCase(iapBuyType)) {
            payTopLayout.setVisibility(View.INVISIBLE);
            payLikeFollowLayout.setVisibility(View.VISIBLE);
            payFollowCreditsLayout.setVisibility(View.INVISIBLE);
            tvBuyCoins.setVisibility(View.INVISIBLE);
            TextView tvBuyLikeCount = findViewById(R.id.tvBuyLikeCount);
            TextView tvBuyFollowCount = findViewById(R.id.tvBuyFollowCount);
            tvBuyLikeCount.setText(String.valueOf(selectedProduct.count));
            tvBuyFollowCount.setText(String.valueOf(selectedProduct.followCount));
        } else if ("followCredits".equalsIgnoreCase(iapBuyType)) {
            payTopLayout.setVisibility(View.INVISIBLE);
            payLikeFollowLayout.setVisibility(View.INVISIBLE);
            payFollowCreditsLayout.setVisibility(View.VISIBLE);
            TextView tvBuyLikeCount = findViewById(R.id.tvFollowers2);
            TextView tvBuyFollowCount = findViewById(R.id.tvCredits2);
            tvBuyLikeCount.setText(String.valueOf(selectedProduct.followCount));
            tvBuyFollowCount.setText(String.valueOf(selectedProduct.credits));
        } else {
            payTopLayout.setVisibility(View.VISIBLE);
            payLikeFollowLayout.setVisibility(View.INVISIBLE);
            payFollowCreditsLayout.setVisibility(View.INVISIBLE);
            tvBuyCoins.setVisibility(View.VISIBLE);
        }

        // Only like buys read the "media" extra; the PayPal branch and profileId building use it
        // later.
        if ("like".equals(iapBuyType)) {
            media = (Media) getIntent().getSerializableExtra("media");
            highlightPayIcon(payLikeIcon);
            tvPayRewards.setText("You will get 20% extra likes by PayPal.");
        } else if ("follow".equals(iapBuyType)) {
            highlightPayIcon(payFollowIcon);
            tvPayRewards.setText("You will get 20% extra followers by PayPal.");
        } else if ("likeFollow".equalsIgnoreCase(iapBuyType)) {
            highlightPayIcon(payFollowIcon);
            tvPayRewards.setText("You will get 20% extra followers by PayPal.");
        } else if ("followCredits".equalsIgnoreCase(iapBuyType)) {
            highlightPayIcon(payFollowIcon);
            tvPayRewards.setText("You will get 20% extra followers by PayPal.");
            Map<String, String> params = new HashMap<>();
            params.put("action", "12");
            // followCredits asks the server for the current subscription with action 12 when the
            // screen opens.
            FansApiService.getSubscribe(params, new SubscribeQueryCallback(this));
        } else {
            highlightPayIcon(payCoinsIcon);
            tvPayRewards.setText("You will get 10% extra coins by using PayPal.");
        }

        final TextView pay = findViewById(R.id.tvButtonPay);
        ImageView payButtonIcon = findViewById(R.id.ivButtonPay);

        TextView tvCoins = findViewById(R.id.tvCoins);
        tvCoins.setOnClickListener(this);
        ImageView ivCoins = findViewById(R.id.ivCoins);
        ivCoins.setOnClickListener(this);
        View layoutGoogle = findViewById(R.id.layoutGoogle);
        View layoutPayPal = findViewById(R.id.layoutPayPal);

        layoutGoogle.setOnClickListener(this);
        layoutPayPal.setOnClickListener(this);
        googleSelect = findViewById(R.id.ivGoogleSelect);
        paypalSelect = findViewById(R.id.ivPaypalSelect);

        googleSelect.setOnClickListener(this);
        paypalSelect.setOnClickListener(this);

        coinsText = findViewById(R.id.tvCoins);
        coinsText.setText(String.valueOf(FansApplication.coins));

        progressBar = findViewById(R.id.loading);
        // Example of the label: with no pendingRequests entry for the productId and a price of
        // 4.99, the button reads "Pay $ 4.99"; an entry's a() value replaces that price text.
        Map<String, m_2> skuMaps = FansApplication.instance.pendingRequests;
        String priceText = "";
        if (selectedProduct != null) {
            priceText = "$ " + selectedProduct.price;
            if ("like".equals(iapBuyType)) {
                tvBuyCoins.setText("+" + selectedProduct.count);
            } else if ("follow".equals(iapBuyType)) {
                tvBuyCoins.setText("+" + selectedProduct.count);
            } else if ("likeFollow".equals(iapBuyType)) {
                tvBuyCoins.setText("+" + selectedProduct.count + " + Follow " + selectedProduct.followCount);
            } else {
                tvBuyCoins.setText("+" + selectedProduct.credits);
            }
        }
        pay.setText("Pay " + (skuMaps != null && skuMaps.containsKey(productId) ? skuMaps.get(productId).a() : priceText));
        // PayPal is hidden only when the remote pay setting exists and lacks "PayPal"; a null
        // setting keeps it visible.
        if (RemoteConfig.pay != null && !RemoteConfig.pay.contains("PayPal")) {
            payPal.setVisibility(View.GONE);
            tvPayPal.setVisibility(View.GONE);
            paypalSelect.setVisibility(View.GONE);
            paypalSelect.setVisibility(View.GONE);
            findViewById(R.id.layoutPayPal).setVisibility(View.GONE);
        }

        payButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedProduct == null) {
                    FansApplication.placeholder();
                    return;
                }
                // PayPal path: a preOrderId such as "42_" plus the current milliseconds ties the
                // web payment to this user, and onActivityResult later checks it.
                if (selectedPayMethod == 2) {
                    // PAY BY PAYPAL...
                    viewModel.loading.setValue(true);
                    String aaid = FansApplication.instance.getStringPref("aaid", "");
                    int userid = FansApplication.instance.prefs.getInt("userid", 0);
                    preOrderId = userid + "_" + System.currentTimeMillis();
                    String purchaseUrl = String.format("%s/iap/paypal?appId=%s&userid=%s&aaid=%s&productId=%s&preOrderId=%s", FansConfig.API_SERVICE, FansConfig.APP_ID, userid, aaid, selectedProduct.productId, preOrderId);
                    User me = FansApplication.currentUser;
                    String avatar = me.getAvatar();
                    try {
                        // For like buys the media owner's avatar replaces the user's, and it is
                        // URL-encoded before it goes into the query string.
                        avatar = isLikeBuy() ? media.getAvatar() : avatar;
                        if (avatar != null) {
                            avatar = URLEncoder.encode(avatar, "UTF-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // follow and followCredits send the current user's profile, like sends the
                    // media owner's profile and item, and every other type, including coin and
                    // likeFollow, only appends count set to the product's credits.
                    Uri url = Uri.parse(iapBuyType.equals("follow") ? (purchaseUrl + String.format("&action=%s&username=%s&uid=%s&avatar=%s&fansCount=%s", selectedProduct.action, me.getUsername(), me.getUid(), avatar, me.getFans()))
                            : isLikeBuy() ? (purchaseUrl + String.format("&action=%s&username=%s&uid=%s&avatar=%s&likeCount=%s&itemId=%s", selectedProduct.action, media.getUsername(), media.getUid(), avatar, media.getLikesCount(), media.getItemId()))
                            : iapBuyType.equals("followCredits") ? (purchaseUrl + String.format("&action=%s&username=%s&uid=%s&avatar=%s&fansCount=%s", selectedProduct.action, me.getUsername(), me.getUid(), avatar, me.getFans()))
                            : purchaseUrl + "&count=" + selectedProduct.credits);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(url);
                    // Request code 0; the result comes back to onActivityResult, which ignores the
                    // code.
                    startActivityForResult(intent, 0);

                    return;
                }
                // followCredits looks up details in cachedRequests, not pendingRequests; a detail
                // already on the product takes priority, and a missing one shows a network error
                // instead of launching.
                if (iapBuyType.equals("followCredits")) {
                    if (selectedProduct == null) {
                        Toast.makeText(PayActivity.this, R.string.store_purchase_network_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Map<String, m_2> skuMaps = FansApplication.instance.cachedRequests;
                    m_2 skuDetails = selectedProduct.skuDetail != null ? selectedProduct.skuDetail :
                            skuMaps == null ? null : skuMaps.get(selectedProduct.productId);
                    if (skuDetails == null) {
                        Toast.makeText(PayActivity.this, R.string.store_purchase_network_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    viewModel.loading.postValue(true);
                    g_2.a builder = new g_2.a();
                    builder.b(skuDetails);
                    String accountId = "";
                    String profileId = "";
                    // Example: userId 42, adId A and androidId D give accountId "42_A_D"; the same
                    // format is used for every billing buy.
                    accountId = FansApplication.userId + "_" + FansApplication.adId + "_" + FansApplication.instance.androidId;
                    // action_count_username_coins
                    profileId = "" + selectedProduct.action + "_" + selectedProduct.followCount + "_" + FansApplication.currentUser.getUsername() + "_" + selectedProduct.credits;
                    builder.a = accountId;
                    builder.d = profileId;
                    GetSubscribeResponse response = subscribeResponse;
                    // With an existing transaction ID, the old product ID and token go into fields
                    // b and c and e is set to 4 before the flow starts.
                    if (response != null && response.getTransactionId() != null) {
                        String oldPuchasedSkuId = response.getProductId();
                        String token = response.getTransactionId();
                        builder.b = oldPuchasedSkuId;
                        builder.c = token;
                        builder.e = 4;
                    }
                    g_2 billingParams = builder.a();
                    billingLifecycle.launchBillingFlow(PayActivity.this, billingParams);
                    return;
                }

                if (selectedProduct == null) {
                    Toast.makeText(PayActivity.this, R.string.store_purchase_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // All remaining billing types take details from pendingRequests.
                Map<String, m_2> skuMaps = FansApplication.instance.pendingRequests;
                m_2 skuDetails = selectedProduct.skuDetail != null ? selectedProduct.skuDetail :
                        skuMaps == null ? null : skuMaps.get(selectedProduct.productId);
                if (skuDetails == null) {
                    Toast.makeText(PayActivity.this, R.string.store_purchase_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                viewModel.loading.setValue(true);
                g_2.a builder = new g_2.a();
                builder.b(skuDetails);
                String accountId = "";
                String profileId = "";
                accountId = FansApplication.userId + "_" + FansApplication.adId + "_" + FansApplication.instance.androidId;
                // Example: action 1, count 100, username bob and uid 77 give "1_100_bob_77", and
                // item ID 9 is appended as "_9" only when the action is 1.
                if (isLikeBuy() && media != null) {
                    // action_count_username_uid_itemId
                    profileId = "" + media.getAction() + "_" + selectedProduct.count + "_" + media.getUsername() + "_" + media.getUid();
                    if (media.getAction() == 1) {
                        profileId = profileId + "_" + media.getItemId();
                    }
                }
                // Each ternary overwrites profileId only for its own type, so the last match wins.
                // Example for coin: action 2 with 500 credits gives "2_500", which handlePurchase
                // reads back as action 2.
                profileId = iapBuyType.equals("follow") ? "" + selectedProduct.action + "_" + selectedProduct.count + "_" + FansApplication.currentUser.getUsername()
                        : profileId;
                profileId = iapBuyType.equals("coin") ? "" + selectedProduct.action + "_" + selectedProduct.credits : profileId;
                // action_count_username_followCount
                profileId = iapBuyType.equals("likeFollow") ? "" + selectedProduct.action + "_" + selectedProduct.count + "_" + FansApplication.currentUser.getUsername() + "_" + selectedProduct.followCount : profileId;
                // action_count_username_coins
                profileId = iapBuyType.equals("followCredits") ? "" + selectedProduct.action + "_" + selectedProduct.followCount + "_" + FansApplication.currentUser.getUsername() + "_" + selectedProduct.credits : profileId;
                builder.a = accountId;
                builder.d = profileId;

                g_2 billingParams = builder.a();
                billingLifecycle.launchBillingFlow(PayActivity.this, billingParams);
            }
        });

        // New purchases are reported with isOld false; loading is cleared on each post and
        // handlePurchase sets it again for each matched purchase.
        billingLifecycle.purchasesLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                List<k_2> purchases = (List<k_2>) o;
                PayActivity.this.viewModel.loading.postValue(false);
                Map<String, m_2> skuMaps = FansApplication.instance.pendingRequests;
                if (purchases != null && purchases.size() != 0) {
                    // Indexes productList by productId; if two entries share an ID, the later one
                    // is used.
                    Map<String, ProductItem> getKey = new HashMap<>();
                    for (ProductItem productItem : productList) {
                        getKey.put(productItem.productId, productItem);
                    }

                    for (k_2 purchase : purchases) {
                        String productId = purchase.g();
                        if (!getKey.containsKey(productId)) {
                            continue;
                        }
                        ProductItem getProductItem = getKey.get(productId);
                        // The pendingRequests detail is attached to the matched product before the
                        // purchase is reported.
                        getProductItem.skuDetail = skuMaps.get(productId);
                        // our product matched in our list
                        handlePurchase(purchase, getProductItem, false);
                    }
                }
            }
        });

        // Restored purchases take the same path but use cachedRequests details and report with
        // isOld true.
        billingLifecycle.restoreLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                List<k_2> purchases = (List<k_2>) o;
                PayActivity.this.viewModel.loading.postValue(false);
                Map<String, m_2> skuMaps = FansApplication.instance.cachedRequests;
                if (purchases != null && purchases.size() != 0) {
                    Map<String, ProductItem> getKey = new HashMap<>();
                    for (ProductItem productItem : productList) {
                        getKey.put(productItem.productId, productItem);
                    }

                    for (k_2 purchase : purchases) {
                        String productId = purchase.g();
                        if (!getKey.containsKey(productId)) {
                            continue;
                        }
                        ProductItem getProductItem = getKey.get(productId);
                        getProductItem.skuDetail = skuMaps.get(productId);
                        // our product matched in our list
                        handlePurchase(purchase, getProductItem, true);
                    }
                }
            }
        });

        // Each non-null balance posted to statusLiveData updates the coin text on the main thread.
        userLifecycle.statusLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                Integer coins = (Integer) o;
                if (coins != null) {
                    runOnUiThread(new ShowCoinsTask(PayActivity.this, coins));
                }
            }
        });

        userLifecycle.countLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
            }
        });

        // Every loading change is forwarded to ShowLoadingTask on the main thread, so postValue
        // and setValue calls elsewhere both reach the progress display.
        viewModel.loading.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                final Boolean isNetworking = (Boolean) o;
                runOnUiThread(new ShowLoadingTask(PayActivity.this, isNetworking));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens a mail chooser prefilled with the user's name, androidId, app version, device model,
     * brand, OS release, orderId and purchase time. Each body line carries both a CRLF and a <br>
     * break.
     */
    public static void sendPaymentEmail(PayActivity activity, String orderId, long purchaseTime) {
        String manufacturer = Build.MODEL;
        String version_release = Build.VERSION.RELEASE;
        String brand = Build.BRAND;
        PackageInfo pInfo = null;
        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;
        String payment = activity.getString(R.string.payment_verification);
        String appName = activity.getResources().getString(R.string.app_name);
        String uid = FansApplication.instance.androidId;
        String dest = FansApplication.currentUser.getUsername();
        android.content.Intent testIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        testIntent.setType("message/rfc822");
        testIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});

        testIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, payment + ": " + dest + "-" + appName + " uid: " + uid + " aid: " + FansApplication.adId);

        String msg = "";
        msg += "\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<br><br><br><br><br><br><br><br>";
        msg += "tiktok name: " + dest + "         \r\n<br>";
        msg += "uid: " + uid + "         \r\n<br>";
        msg += "app version: " + "\t" + version + "         \r\n<br>";
        msg += "model: " + "\t" + manufacturer + "         \r\n<br>";
        msg += "brand: " + "\t" + brand + "         \r\n<br>";
        msg += "version_release: " + "\t" + version_release + "         \r\n<br>";
        msg += "orderId: " + "\t" + orderId + "         \r\n<br>";
        msg += "time: " + "\t" + purchaseTime + "         \r\n<br>";
        testIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);

        try {
            // If no app can handle the chooser, the ActivityNotFoundException is swallowed and
            // nothing is shown.
            activity.startActivity(android.content.Intent.createChooser(testIntent, activity.getResources().getString(R.string.send_email_title)));
        } catch (ActivityNotFoundException ex) {
        }
    }
}
