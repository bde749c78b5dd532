/*
 * Loads the follow orders the logged-in user can act on from the app's server and hands them to an
 * OrderListCallback on the main thread as Order objects. The constructor starts the whole
 * pipeline. sendOrdersRequest posts the user's id and emits the raw response body, flatMap passes
 * that string to parseOrders, and the subscriber forwards either the list or null to the callback.
 * The CompositeDisposable made in the constructor is captured by both terminal handlers, which
 * clear it after delivering a result, so each instance performs a single load.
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

public class AvailableOrdersLoader {

    /**
     * Creating the object starts the request; no method call is needed afterwards. The HTTP call
     * runs on OkHttp's dispatcher threads, because enqueue is asynchronous. observeOn(mainThread)
     * is what guarantees the callback runs on the Android main thread.
     */
    public AvailableOrdersLoader(OrderListCallback orderListCallback){
        CompositeDisposable availableDisposable = new CompositeDisposable();
        availableDisposable.add(createRequestObservable().subscribeOn(Schedulers.io())
                .flatMap(this::createParsedObservable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderList -> onOrdersLoaded(orderListCallback, availableDisposable, orderList), throwable -> onLoadError(orderListCallback, availableDisposable, throwable)));
    }


    /**
     * The emitter is fired from OkHttp's callback thread, not from the thread that subscribed.
     */
    private Observable<String> createRequestObservable() {
        return Observable.create(this::sendOrdersRequest);
    }

    /**
     * flatMap calls this once per raw body emitted upstream, and parsing runs synchronously inside
     * Observable.create.
     */
    private Observable<List<Order>> createParsedObservable(String rawResponse){
        return Observable.create(observableEmitter ->
                parseOrders(rawResponse,observableEmitter));
    }


    /**
     * Any failure, whether network, non-2xx status or malformed JSON, reaches the callback as null
     * rather than a list. Callers must therefore treat null as an error and an empty list as "no
     * orders".
     */
    private static void onLoadError(OrderListCallback orderListCallback, CompositeDisposable availableDisposable, Throwable throwable) {
        throwable.printStackTrace();
        if (orderListCallback != null)
            orderListCallback.getOrderList(null);
        availableDisposable.clear();
    }


    /**
     * The userPk form field is read from the shared instagramClient when the request is built, so
     * it reflects whoever is logged in at that moment.
     */
    private void sendOrdersRequest(ObservableEmitter<String> observableEmitter) {
        String userId = String.valueOf(instagramClient.getUserId());
        FormBody formBody = new FormBody.Builder().add("userPk", userId).build();
        Request request = new Request.Builder().url(baseUrl + "get_orders_to_follow.php").post(formBody).build();

        instagramClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                observableEmitter.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On the success path, body().string() reads the body fully and closes it. The
                // failure branch never reads the body, so it closes the response explicitly to
                // release the connection.
                if (response.isSuccessful()) {
                    assert response.body() != null;
                    String rawResponse = response.body().string();
                    logMessage("RAW RESPONSE (get all orders)--> " + rawResponse);
                    observableEmitter.onNext(rawResponse);
                } else {
                    response.close();
                    observableEmitter.onError(new Throwable("response was not successful"));
                }
            }
        });
    }

    /**
     * The callback may be null, in which case the result is dropped; the subscription is disposed
     * either way.
     */
    private static void onOrdersLoaded(OrderListCallback orderListCallback, CompositeDisposable availableDisposable, List<Order> orderList) {
        if (orderListCallback != null)
            orderListCallback.getOrderList(orderList);
        availableDisposable.clear();
    }

    /**
     * A null or empty body produces an empty list without touching the JSON parser. For example,
     * "" gives an empty list directly, and "[]" also gives an empty list because the loop runs
     * zero times.
     */
    private static void parseOrders(String rawResponse, ObservableEmitter<List<Order>> observableEmitter) {
        List<Order> orderList = new ArrayList<>();

        if (rawResponse != null && !rawResponse.isEmpty()) {
            try {

                JSONArray responseArray = new JSONArray(rawResponse);

                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject object = responseArray.optJSONObject(i);

                    // Each get call throws JSONException if its key is missing or has the wrong
                    // type. That aborts the whole array, so one bad entry means the callback
                    // receives null instead of a partial list.
                    long targetPk = object.getLong("toFollowId");
                    String username = object.getString("username");
                    String profileUrl = object.getString("profilePicUrl");
                    int followsLeft = object.getInt("followsToAssign");

                    Order order = new Order();
                    order.setFollowsToAssign(followsLeft);
                    order.setProfilePicUrl(profileUrl);
                    order.setUsername(username);
                    order.setTargetPk(targetPk);

                    orderList.add(order);
                }
                // onComplete is signalled after the list so that flatMap sees this inner source
                // finish.
                observableEmitter.onNext(orderList);
                observableEmitter.onComplete();
            } catch (JSONException e) {
                e.printStackTrace();
                observableEmitter.onError(e);
            }
        }
        else
            observableEmitter.onNext(orderList);
    }

}
