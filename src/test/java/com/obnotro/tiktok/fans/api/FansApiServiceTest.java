/*
 * Robolectric tests, under a plain Application, that send real HTTP requests from FansApiService
 * and ApiService to a local FansServer. Each call completes a CompletableFuture from its callback
 * with either the parsed Result or the exception. await blocks up to ten seconds for that value,
 * so success and transport failure both surface as the awaited value. userId is reset before each
 * test because the backend identifies the caller by it.
 */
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

    /**
     * The unchecked cast lets each test name the type it expects; a wrong guess fails with
     * ClassCastException at the assignment.
     */
    @SuppressWarnings("unchecked")
    private static <T> T await(Consumer<CompletableFuture<Object>> call) throws Exception {
        CompletableFuture<Object> future = new CompletableFuture<>();
        call.accept(future);
        // get with a timeout turns a callback that never fires into a TimeoutException instead of
        // a hung test.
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
                // A failing assert here throws on the client's thread before complete, so the
                // future stays open and await times out after ten seconds.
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

    /**
     * Arguments alternate between keys and values; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void backendCallsPostTheCallerAndParseIntoTheCallbacksClass() throws Exception {
        // A newly registered user starts with 100 credits on this server.
        Result<GetUseResponse> registered = await(f -> FansApiService.registerUser(params("username", "alice"), callback(f, GetUseResponse.class)));
        assertTrue(registered.isOK());
        assertEquals(100, registered.getData().getCredits());
        Result<GetMediaResponse> page = await(f -> FansApiService.getMedia(new HashMap<>(), callback(f, GetMediaResponse.class)));
        assertEquals(ResultCode.UNAUTHORIZED, page.getCode()); // no userid yet: the server does not know the caller
        FansApplication.userId = registered.getData().getId();
        page = await(f -> FansApiService.getMedia(new HashMap<>(), callback(f, GetMediaResponse.class)));
        List<Media> medias = page.getData().getMedias();
        assertEquals(2, medias.size());
        assertTrue(medias.get(0).isLike());

        String itemId = server.addVideo("alice", 5);
        // like_100 costs more than the 100 credits, so publish answers not-enough-credits and
        // charges nothing. like_once_20 then leaves 100 - 20 = 80.
        Result tooDear = await(f -> FansApiService.publish(params("promoteItem", "like_100", "action", "1", "username", "alice",
                "itemId", itemId), f::complete));
        assertTrue(tooDear.isNoEnoughCredits());
        Result published = await(f -> FansApiService.publish(params("promoteItem", "like_once_20", "action", "1", "username", "alice",
                "itemId", itemId), f::complete));
        assertTrue(published.isOK());
        assertEquals(80, ((GetUseResponse) published.getData()).getCredits());
    }

    @Test
    public void siteLookupsAnswerNoDataForUnknownNames_andTransportErrorsReachTheCallbacks() throws Exception {
        Result<User> alice = await(f -> ApiService.getUserByWebApi("alice", raw(f)));
        assertEquals(ResultCode.SUCCESS, alice.getCode());
        // The first video of the site profile gives the tid used to fetch that single video, whose
        // itemId must match.
        Media first = alice.getData().getVideos().get(0);
        Result<Media> video = await(f -> ApiService.getVideo(first.getTid(), raw(f)));
        assertEquals(first.getItemId(), video.getData().getItemId());

        server.removeSiteUser("bob");
        // An unknown name is an answer, not a failure: the Result has code NO_DATA and no data.
        Result<User> gone = await(f -> ApiService.getUserByPrivateApi("bob", raw(f)));
        assertEquals(ResultCode.NO_DATA, gone.getCode());
        assertNull(gone.getData());

        // With the server stopped, the raw lookups and the backend query end in an IOException
        // through onError or onFailure. publish still calls back with a Result whose code is
        // INTERNAL_SERVER_ERROR.
        server.stop();
        assertTrue(await(f -> ApiService.getUserByWebApi("alice", raw(f))) instanceof java.io.IOException);
        assertTrue(await(f -> FansApiService.query(callback(f, GetUseResponse.class))) instanceof java.io.IOException);
        Result failed = await(f -> FansApiService.publish(params("action", "1"), f::complete));
        assertEquals(ResultCode.INTERNAL_SERVER_ERROR, failed.getCode());
    }
}
