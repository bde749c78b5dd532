/*
 * Lets a caller hand a finished list of Order objects to its listener.
 */
package com.quavavel.followersandlikes.callbacks;

import com.quavavel.followersandlikes.models.Order;

import java.util.List;

public interface OrderListCallback {

    void getOrderList(List<Order> orderList);

}
