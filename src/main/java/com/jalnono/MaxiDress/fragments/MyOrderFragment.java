/*
 * Shows the signed-in user's orders. onCreateView sends a GetUserOrders request for the userId
 * kept in default shared preferences, and the Clear button sends a ClearOrders request to the same
 * service; both replies come back through one shared handler. The handler drops replies once the
 * fragment is detached and shows a network alert for message 99. For message 100 it either parses
 * the order list or, once Clear has been pressed, empties the list and the tvMyCartDressName text.
 * parseResponse flattens orders and their items into allOrderList, updates tvMyCartDressName in
 * MainActivity and binds MyOrderListAdapter, and one progress dialog is created lazily and reused
 * for every request.
 */
package com.jalnono.MaxiDress.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalnono.MaxiDress.MainActivity;
import com.jalnono.MaxiDress.R;
import com.jalnono.MaxiDress.Util;
import com.jalnono.MaxiDress.adapters.MyOrderListAdapter;
import com.jalnono.MaxiDress.network.ParsingMain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFragment extends Fragment {

    /**
     * Created on the first showpDialog call and kept for reuse; hidepDialog only dismisses it, it
     * never clears the field.
     */
    private ProgressDialog pDialog;

    /**
     * Flat list fed to the adapter: each order's map (holding only id and created) is followed
     * directly by one map per item of that order. For example, orders with 2 and 1 items give 5
     * entries: order, item, item, order, item.
     */
    private ArrayList<HashMap<String, String>> allOrderList = new ArrayList<HashMap<String, String>>();


    private ListView lvMyOrderList;
    /**
     * Set by the Clear button and read by the handler to decide whether a 100 reply is parsed or
     * only empties the screen; no code in this class sets it back to false.
     */
    private Boolean isClearClicked = false;

    /**
     * JSON keys of the order service's reply; TAG_ID and TAG_CREATED also serve as keys of the
     * maps built from the order and item objects.
     */
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_ORDERLIST = "orderList";
    public static final String TAG_ID = "id";

    public static final String TAG_ORDERDATE = "orderDate";
    public static final String TAG_SHIPPADDRESS = "shippAddress";
    public static final String TAG_SHIPPSTATE = "shippState";
    public static final String TAG_SHIPPCITYCODE = "shippCityCode";
    public static final String TAG_SHIPPCOUNTRY = "shippCountry";
    public static final String TAG_MOBILEPHONE = "mobilePhone";
    public static final String TAG_SHIPPCITY = "shippCity";
    public static final String TAG_ISPAYMENT = "isPayment";
    public static final String TAG_AFTERDISCOUNTAMOUNT = "afterDiscountAmount";
    public static final String TAG_USERID = "userId";
    public static final String TAG_CREATED = "created";
    public static final String TAG_DELIVEREDDATE = "deliveredDate";
    public static final String TAG_DISCOUNTRATE = "discountRate";

    public static final String TAG_ITEMLIST_OBJ_ID = "id";
    public static final String TAG_ITEMLIST_OBJ_CREATED = "created";

    public static final String TAG_TOTALITEM = "totalItem";
    public static final String TAG_TOTALAMOUNT = "totalAmount";
    public static final String TAG_ISUSERSEEN = "isUserSeen";

    public static final String TAG_ITEMLIST = "itemList";

    public static final String TAG_TOTAL = "total";
    public static final String TAG_PRODUCTMAINIMAGE = "productMainImage";
    public static final String TAG_QTY = "qty";
    public static final String TAG_COLOR = "color";
    public static final String TAG_PRODUCTNAME = "productName";
    public static final String TAG_ORDERID = "orderId";
    public static final String TAG_SIZE = "size";
    public static final String TAG_PRODUCTID = "productId";


    /**
     * Shared by both requests, so the message alone does not say which request it answers;
     * isClearClicked decides that. Built with the callback constructor, it runs on the looper of
     * the thread that creates the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Without this check, getActivity() in the alert and adapter code below could be null.
            if (!isAdded()) {
                return false; // the user has left this screen
            }

            // 99 is handled as a failed request: the dialog is closed and a network alert shown,
            // with the list and counter left unchanged.
            if (msg.what == 99) {
                hidepDialog();
                Util.showNewtworkAlert(getActivity());

            } else if (msg.what == 100) {
                JSONObject response = (JSONObject) msg.obj;

                // A null payload on 100 only closes the dialog, leaving the list and counter as
                // they were.
                if (response != null) {
                    if (!isClearClicked)
                        parseResponse(response);
                    else {
                        // After Clear, the reply body is not inspected; the counter is set to 0
                        // and the list emptied whatever the server returned.
                        MainActivity.getInstance().tvMyCartDressName.setText("0");
                        lvMyOrderList.setAdapter(null);
                    }
                }
                hidepDialog();
            }
            return false;
        }
    });


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MainActivity.getInstance().setTitleOfScreen("My Order");

        View view = inflater.inflate(R.layout.order_fragment, null);

        setWidgetReferences(view);

        showpDialog();

        ParsingMain parser = new ParsingMain();
        // With no stored userId preference the value is empty, so the URL ends in "userId=".
        String url = "http://shop.example/maxi/jsonservice/order.php?action=GetUserOrders&userId="
                + PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("userId", "");
        // The dialog is shown before the request is sent, so it is already up when the handler
        // goes to hide it.
        parser.makeJsonObjectRequest(url, handler);

        return view;
    }

    /**
     * getString and getJSONArray throw JSONException on a missing key, so one absent field in any
     * order or item aborts the whole parse. The counter is then reset to "0", the adapter is not
     * rebound, and the maps added so far stay in allOrderList.
     */
    private void parseResponse(JSONObject response) {

        String success = null;

        try {
            // Read before the list is cleared, so a reply without "success" leaves the previous
            // list untouched.
            success = response.getString(TAG_SUCCESS);

            allOrderList.clear();

            JSONArray orderListArray = response.getJSONArray(TAG_ORDERLIST);

            // The counter shows the number of orders, not items: 3 orders holding 7 items in total
            // show "3".
            MainActivity.getInstance().tvMyCartDressName.setText(orderListArray.length() + "");

            for (int i = 0; i < orderListArray.length(); i++) {

                JSONObject orderListArrayObj = orderListArray.getJSONObject(i);

                HashMap<String, String> outerOrderHashmap = new HashMap<String, String>();

                String isPayment = orderListArrayObj.getString(TAG_ISPAYMENT);

                String afterDiscountAmount = orderListArrayObj.getString(TAG_AFTERDISCOUNTAMOUNT);

                String orderDate = orderListArrayObj.getString(TAG_ORDERDATE);

                String shippAddress = orderListArrayObj.getString(TAG_SHIPPADDRESS);

                String shippState = orderListArrayObj.getString(TAG_SHIPPSTATE);

                String shippCityCode = orderListArrayObj.getString(TAG_SHIPPCITYCODE);

                String shippCountry = orderListArrayObj.getString(TAG_SHIPPCOUNTRY);

                String id = orderListArrayObj.getString(TAG_ID);
                outerOrderHashmap.put(TAG_ID, id);

                String mobilePhone = orderListArrayObj.getString(TAG_MOBILEPHONE);

                String created = orderListArrayObj.getString(TAG_CREATED);
                outerOrderHashmap.put(TAG_CREATED, created);


                String shippCity = orderListArrayObj.getString(TAG_SHIPPCITY);

                // The order map is added before its items, so each order's header entry precedes
                // its items in the adapter list.
                allOrderList.add(outerOrderHashmap);

                // Here Get the Inner Item List Array

                JSONArray orderListInnerArray = orderListArrayObj.getJSONArray(TAG_ITEMLIST);
                // An order with an empty itemList adds only its own map.
                for (int j = 0; j < orderListInnerArray.length(); j++) {

                    JSONObject orderListInnerArrayObj = orderListInnerArray.getJSONObject(j);

                    HashMap<String, String> outerInnerOrderHashmap = new HashMap<String, String>();

                    String total = orderListInnerArrayObj.getString(TAG_TOTAL);
                    outerInnerOrderHashmap.put(TAG_TOTAL, total);

                    String itemId = orderListInnerArrayObj.getString(TAG_ID);
                    outerInnerOrderHashmap.put(TAG_ID, itemId);

                    String color = orderListInnerArrayObj.getString(TAG_COLOR);
                    outerInnerOrderHashmap.put(TAG_COLOR, color);

                    String productMainImage = orderListInnerArrayObj.getString(TAG_PRODUCTMAINIMAGE);
                    outerInnerOrderHashmap.put(TAG_PRODUCTMAINIMAGE, productMainImage);

                    String qty = orderListInnerArrayObj.getString(TAG_QTY);
                    outerInnerOrderHashmap.put(TAG_QTY, qty);

                    String productName = orderListInnerArrayObj.getString(TAG_PRODUCTNAME);
                    outerInnerOrderHashmap.put(TAG_PRODUCTNAME, productName);

                    String orderId = orderListInnerArrayObj.getString(TAG_ORDERID);
                    outerInnerOrderHashmap.put(TAG_ORDERID, orderId);

                    String size = orderListInnerArrayObj.getString(TAG_SIZE);
                    outerInnerOrderHashmap.put(TAG_SIZE, size);

                    String productId = orderListInnerArrayObj.getString(TAG_PRODUCTID);
                    outerInnerOrderHashmap.put(TAG_PRODUCTID, productId);

                    allOrderList.add(outerInnerOrderHashmap);

                }

                String isUserSeen = orderListArrayObj.getString(TAG_ISUSERSEEN);

                String totalItem = orderListArrayObj.getString(TAG_TOTALITEM);

                String userId = orderListArrayObj.getString(TAG_USERID);

                String deliveredDate = orderListArrayObj.getString(TAG_DELIVEREDDATE);

                String totalAmount = orderListArrayObj.getString(TAG_TOTALAMOUNT);

                String discountRate = orderListArrayObj.getString(TAG_DISCOUNTRATE);

            }

            // Reached only after every order has parsed; a new adapter is built each time rather
            // than refreshing the old one.
            setMyOrderListAdpater();

        } catch (JSONException e) {
            MainActivity.getInstance().tvMyCartDressName.setText("0");
        }

    }

    private void setMyOrderListAdpater() {

        MyOrderListAdapter myOrderListAdapter = new MyOrderListAdapter(getActivity(), allOrderList);
        lvMyOrderList.setAdapter(myOrderListAdapter);

    }

    /**
     * Besides finding the list, wires the Clear button, which reuses handler so its reply goes
     * through the isClearClicked branch.
     */
    private void setWidgetReferences(View view) {

        lvMyOrderList = (ListView) view.findViewById(R.id.lvMyOrderList);

        view.findViewById(R.id.llClearList).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Must be set before the request is sent, since the reply is handled by reading
                // this flag.
                isClearClicked = true;

                showpDialog();

                ParsingMain parser = new ParsingMain();
                String url = "http://shop.example/maxi/jsonservice/order.php?action=ClearOrders&userId="
                        + PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("userId", "");
                parser.makeJsonObjectRequest(url, handler);

            }
        });

    }

    /**
     * ProgressDialog.show creates the indeterminate, non-cancelable dialog once and also displays
     * it; later calls re-show that same instance if it was dismissed.
     */
    private void showpDialog() {
        if (pDialog == null)
            pDialog = ProgressDialog.show(getActivity(), "", "Loading...", true, false);

        if (pDialog != null && (!pDialog.isShowing()))
            pDialog.show();
    }

    /**
     * Dismissing keeps the instance for showpDialog to reuse; with no dialog, or a hidden one,
     * this does nothing.
     */
    private void hidepDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }
}
