/*
 * Loads the follow orders that the logged-in user has placed, including whether each is enabled,
 * and delivers them to an OrderListCallback on the main thread. The constructor reads the user id
 * once and passes it to sendOrdersRequest, which emits the raw JSON body. flatMap then feeds that
 * body to parseOrders, which builds Order objects with their active flag. Success hands over the
 * list and failure hands over null, and either way the per-instance CompositeDisposable is cleared
 * afterwards.
 */
package com.quavavel.followersandlikes.classes.follows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.quavavel.followersandlikes.callbacks.OrderListCallback;
import com.quavavel.followersandlikes.models.Order;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.quavavel.followersandlikes.helpers.InstagramHelper.baseUrl;
import static com.quavavel.followersandlikes.helpers.InstagramHelper.instagramClient;
import static com.quavavel.followersandlikes.helpers.InstagramHelper.logMessage;

public class FollowOrdersLoader {

    /**
     * instagramClient.getUserId() is evaluated here at construction, not when the request is sent.
     */
    public FollowOrdersLoader(OrderListCallback orderListCallback){
        CompositeDisposable ordersDisposable = new CompositeDisposable();
        ordersDisposable.add(createRawOrdersObservable(instagramClient.getUserId())
                .subscribeOn(Schedulers.io())
                .flatMap(this::createParsedOrdersObservable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderList -> onOrdersLoaded(orderListCallback, ordersDisposable, orderList), throwable -> onOrdersError(orderListCallback, ordersDisposable, throwable)));
    }

    /**
     * The userId argument becomes the userPk form field.
     */
    private Observable<String> createRawOrdersObservable(long userId){
        return Observable.create(observableEmitter ->
                FollowOrdersLoader.this.sendOrdersRequest(userId, observableEmitter));
    }

    /**
     * Parsing runs inside Observable.create, so a JSONException is routed to onError rather than
     * thrown.
     */
    private Observable<List<Order>> createParsedOrdersObservable(String rawResponse){
        return Observable.create(observableEmitter -> parseOrders(rawResponse,observableEmitter));
    }

    /**
     * null tells the callback that loading failed; an empty list means the user has no orders.
     */
    private static void onOrdersError(OrderListCallback orderListCallback, CompositeDisposable ordersDisposable, Throwable throwable) {
        throwable.printStackTrace();
        if (orderListCallback != null)
            orderListCallback.getOrderList(null);
        ordersDisposable.clear();
    }

    /**
     * orderList may be empty but is never null on this path.
     */
    private static void onOrdersLoaded(OrderListCallback orderListCallback, CompositeDisposable ordersDisposable, List<Order> orderList) {
        if (orderListCallback != null)
            orderListCallback.getOrderList(orderList);
        ordersDisposable.clear();
    }

    /**
     * Posts only the user id; the server decides which orders belong to that user.
     */
    private void sendOrdersRequest(long userPk, ObservableEmitter<String> observableEmitter){
        FormBody formBody = new FormBody.Builder()
                .add("userPk", String.valueOf(userPk))
                .build();

        Request request = new Request.Builder().url(baseUrl + "get_own_follow_orders.php")
                .post(formBody).build();

        instagramClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                observableEmitter.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx responses are not read, so the response is closed explicitly before
                // signalling an error.
                if (response.isSuccessful()){
                    assert response.body() != null;
                    String rawResponse = response.body().string();
                    logMessage("RAW RESPONSE (getFollowOrders) --> "+ rawResponse);
                    observableEmitter.onNext(rawResponse);
                } else {
                    response.close();
                    observableEmitter.onError(new Throwable("response was not successful"));
                }
            }
        });
    }


    /**
     * A null or empty body yields an empty list. A JSON array of objects yields one Order per
     * element, in the same order as the array.
     */
    private static void parseOrders(String rawResponse, ObservableEmitter<List<Order>> observableEmitter) {
        List<Order> orderList = new ArrayList<>();
        if (rawResponse != null && !rawResponse.isEmpty()) {

            try {
                JSONArray responseArray = new JSONArray(rawResponse);
                for (int i = 0; i < responseArray.length(); i++) {
                    // Each element must carry username, profilePicUrl, toFollowId, followsToAssign
                    // and enabled. A missing key throws JSONException, which fails the whole list.
                    JSONObject object = responseArray.optJSONObject(i);
                    String username = object.getString("username");
                    String profileUrl = object.getString("profilePicUrl");
                    long targetPk = object.getLong("toFollowId");
                    int followsLeft = object.getInt("followsToAssign");
                    // Only the integer 1 counts as enabled: 0 gives false and 2 also gives false.
                    boolean isEnabled = object.getInt("enabled") == 1;

                    Order order = new Order();
                    order.setTargetPk(targetPk);
                    order.setProfilePicUrl(profileUrl);
                    order.setUsername(username);
                    order.setFollowsToAssign(followsLeft);
                    order.setActive(isEnabled);

                    orderList.add(order);
                }
                // This emits the list but does not signal onComplete.
                observableEmitter.onNext(orderList);
            } catch (JSONException e) {
                observableEmitter.onError(e);
            }
        } else
            observableEmitter.onNext(orderList);
    }
}
