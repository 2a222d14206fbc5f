package com.obnotro.tiktok.fans.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obnotro.tiktok.fans.FansApplication;
import com.obnotro.tiktok.fans.domain.Media;
import com.obnotro.tiktok.fans.domain.User;
import com.obnotro.tiktok.fans.network.response.GetMediaResponse;
import com.obnotro.tiktok.fans.network.response.Result;
import com.obnotro.tiktok.fans.utils.ActionResult;
import com.obnotro.tiktok.fans.utils.GetOrderResponse;
import com.obnotro.tiktok.fans.utils.GetUseResponse;
import com.obnotro.tiktok.fans.utils.ResultCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import server.FansServer;

/** The HTTP clients against the replacement server: real requests, Result<T> on a background thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FansApiServiceTest {
    private FansServer server;

    @Before
    public void setUp() throws Exception {
        server = FansServer.start(0);
        FansApplication.userId = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static <T> T await(Consumer<CompletableFuture<Object>> call) throws Exception {
        CompletableFuture<Object> future = new CompletableFuture<>();
        call.accept(future);
        return (T) future.get(10, TimeUnit.SECONDS);
    }

    private static ApiService.ApiCallback callback(CompletableFuture<Object> future, Class<?> type) {
        return new ApiService.ApiCallback() {
            @Override
            public void onFailure(Exception e) {
                future.complete(e);
            }

            @Override
            public void onSuccess(Object result) {
                assertFalse("callbacks run off the main thread", Thread.currentThread().getName().startsWith("main"));
                future.complete(result);
            }

            @Override
            public Class getResponseClass() {
                return type;
            }
        };
    }

    private static ApiService.RawCallback raw(CompletableFuture<Object> future) {
        return new ApiService.RawCallback() {
            @Override
            public void onError(Exception e) {
                future.complete(e);
            }

            @Override
            public void onResponse(Object data) {
                future.complete(data);
            }
        };
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private int register(String username) throws Exception {
        Result<GetUseResponse> result = await(f -> FansApiService.registerUser(params("username", username), callback(f, GetUseResponse.class)));
        assertTrue(result.isOK());
        FansApplication.userId = result.getData().getId();
        return result.getData().getCredits();
    }

    private int feedback(Media media) throws Exception {
        Result<GetUseResponse> result = await(f -> FansApiService.feedback(params("id", media.getId(), "action", "" + media.getAction(),
                "result", "" + ActionResult.SUCCESS.getValue()), callback(f, GetUseResponse.class)));
        return result.getData().getCredits();
    }

    @Test
    public void likesAndFollowsEarnOnlyWhatTheSiteShows_andPublishSpendsCredits() throws Exception {
        assertEquals(100, register("alice"));
        Result<GetMediaResponse> page = await(f -> FansApiService.getMedia(new HashMap<>(), callback(f, GetMediaResponse.class)));
        List<Media> medias = page.getData().getMedias();
        assertEquals(2, medias.size());
        Media like = medias.get(0), follow = medias.get(1);
        assertTrue(like.isLike());
        assertEquals("carol", follow.getUsername());

        // claimed, but alice never followed carol on the site: nothing earned
        assertEquals(100, feedback(follow));
        // alice likes bob's video on the site between leaving the app and coming back
        assertTrue(server.like("alice", like.getItemId()));
        Result<Media> video = await(f -> ApiService.getVideo(like.getTid(), raw(f)));
        assertEquals(like.getLikesCount() + 1, video.getData().getLikesCount());
        assertEquals(100 + like.getCredits(), feedback(like));
        assertEquals(100 + like.getCredits(), feedback(like));
        page = await(f -> FansApiService.getMedia(new HashMap<>(), callback(f, GetMediaResponse.class)));
        assertTrue(page.getData().getMedias().isEmpty());

        String itemId = server.addVideo("alice", 5);
        Result tooDear = await(f -> FansApiService.publish(params("promoteItem", "like_100", "action", "1", "username", "alice",
                "itemId", itemId), f::complete));
        assertTrue(tooDear.isNoEnoughCredits());
        Result published = await(f -> FansApiService.publish(params("promoteItem", "like_once_20", "action", "1", "username", "alice",
                "itemId", itemId), f::complete));
        assertTrue(published.isOK());
        assertEquals(82, ((GetUseResponse) published.getData()).getCredits());
        assertEquals(82, server.credits("alice"));

        // bob now gets alice's video in his queue
        FansApplication.userId = server.account("bob");
        page = await(f -> FansApiService.getMedia(new HashMap<>(), callback(f, GetMediaResponse.class)));
        assertEquals(itemId, page.getData().getMedias().get(page.getData().getMedias().size() - 1).getItemId());
    }

    @Test
    public void siteLookups_unknownNames_andTransportErrors() throws Exception {
        Result<User> alice = await(f -> ApiService.getUserByWebApi("alice", raw(f)));
        assertEquals(ResultCode.SUCCESS, alice.getCode());
        assertEquals(2, alice.getData().getVideos().size());
        Result<User> web = await(f -> ApiService.getUserByWebApi("dave", raw(f)));
        Result<User> app = await(f -> ApiService.getUserByPrivateApi("dave", raw(f)));
        assertTrue(web.getData().isSecret());
        assertTrue(web.getData().getVideos().isEmpty());
        assertEquals(1, app.getData().getVideos().size());

        server.removeSiteUser("bob");
        Result<User> gone = await(f -> ApiService.getUserByWebApi("bob", raw(f)));
        assertEquals(ResultCode.NO_DATA, gone.getCode());
        assertNull(gone.getData());
        Result<User> tikUser = await(f -> FansApiService.getTikUser("bob", callback(f, User.class)));
        assertEquals(ResultCode.NO_DATA, tikUser.getCode());

        server.stop();
        Object failure = await(f -> FansApiService.query(callback(f, GetUseResponse.class)));
        assertTrue(failure instanceof java.io.IOException);
        Result failed = await(f -> FansApiService.publish(params("action", "1"), f::complete));
        assertEquals(ResultCode.INTERNAL_SERVER_ERROR, failed.getCode());
    }

    @Test
    public void purchasesAreCreditedOnce_andPayPalOrdersStayUnpaidUntilPaid() throws Exception {
        register("alice");
        Map<String, String> order = params("productId", "coins_600_1.0.0", "orderStatus", "1", "transactionId", "token-1",
                "originalJson", "{\"productId\":\"coins_600_1.0.0\"}");
        Result<GetOrderResponse> bought = await(f -> FansApiService.buy(false, order, callback(f, GetOrderResponse.class)));
        assertEquals(1, bought.getData().getProcessed());
        assertEquals(700, bought.getData().getCredits());
        Result<GetOrderResponse> again = await(f -> FansApiService.uploadReceipt(order, callback(f, GetOrderResponse.class)));
        assertEquals(ResultCode.OrderProccesed, again.getCode());
        assertEquals(700, server.credits("alice"));

        String preOrderId = FansApplication.userId + "_1";
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(server.apiUrl() + "/iap/paypal?userid="
                + FansApplication.userId + "&productId=coins_100_1.0.0&preOrderId=" + preOrderId).openConnection();
        assertEquals(200, page.getResponseCode());
        Result<GetOrderResponse> unpaid = await(f -> FansApiService.queryPreOrder(params("orderId", preOrderId), callback(f, GetOrderResponse.class)));
        assertEquals(0, unpaid.getData().getProcessed());
        assertTrue(server.markPaid(preOrderId));
        assertFalse(server.markPaid(preOrderId));
        Result<GetOrderResponse> paid = await(f -> FansApiService.queryPreOrder(params("orderId", preOrderId), callback(f, GetOrderResponse.class)));
        assertEquals(1, paid.getData().getProcessed());
        assertEquals(800, paid.getData().getCredits());
    }
}
