/*
 * Lists the current user's payment records page by page. onCreateView creates the empty
 * collections, binds the header and XListView, attaches an adapter over the shared list, then
 * requests the first page. requestData signs the game id, the user token (empty when no user is
 * stored), page number and page size, then fetches the record address. handleOrderResponse appends
 * the parsed orders to list, refills statusMap, and advances currentPage only after a full page.
 * Load-more and refresh both call requestData again for whatever page currentPage now holds.
 */
package com.zaldelio.sdk.fragments.payments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldelio.sdk.TBLOnPageChangeListener;
import com.zaldelio.sdk.assistants.TBLParamsMap;
import com.zaldelio.sdk.componets.TBLBaseFragment;
import com.zaldelio.sdk.db.UserDBManager;
import com.zaldelio.sdk.models.TBLResponseModel;
import com.zaldelio.sdk.models.TBLUserModel;
import com.zaldelio.sdk.utils.JsonUtils;
import com.zaldelio.sdk.utils.VolleyUtils;
import com.zaldelio.sdk.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TBLPayRecordFragment extends TBLBaseFragment implements
		View.OnClickListener, XListView.IXListViewListener {

	private ImageView backBtn;
	private TextView titleTv;
	private TextView rightBtn;
	private XListView listview;
	/**
	 * Starts false, so load-more stays off until a full page arrives; handleOrderResponse updates
	 * it after each reply.
	 */
	private boolean mCanLoadMore = false;
	/**
	 * Refresh stays disabled; nothing in this class sets it true.
	 */
	private boolean mRefreshable = false;

	/**
	 * Maps an order's integer status to display text, refilled from each reply for codes 2, 3 and
	 * 4 only; any other code has no entry, so the lookup returns null.
	 */
	private Map<Integer, String> statusMap;
	private List<Order> list;
	private BaseAdapter adapter;

	/**
	 * Page number of the next request, starting at 1; it advances only after a full page, so a
	 * short reply leaves it on the same page.
	 */
	private int currentPage = 1;
	private static final int PAGE_SIZE = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				getLayoutId("fragment_tbl_pay_record"), container, false);
		// initData must come first, because the adapter and handleOrderResponse read list and
		// statusMap.
		initData();
		initView(rootView);
		initListView();
		requestData();
		return rootView;
	}

	private void initData() {
		statusMap = new HashMap<Integer, String>();
		list = new ArrayList<Order>();
	}

	private void initView(View v) {
		backBtn = (ImageView) getViewbyId(v, "tbl_payment_back");
		titleTv = (TextView) getViewbyId(v, "tbl_payment_title");
		rightBtn = (TextView) getViewbyId(v, "tbl_payment_right");
		listview = (XListView) getViewbyId(v, "tbl_pay_record_list");

		titleTv.setText("充值记录");
		rightBtn.setText("");

		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);

		listview.setPullLoadEnable(mCanLoadMore);
		listview.setPullRefreshEnable(mRefreshable);
		listview.setXListViewListener(this);
	}

	private void initListView() {

		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				HolderView holder = null;
				if (convertView == null) {
					holder = new HolderView();
					convertView = getActivity().getLayoutInflater().inflate(
							getLayoutId("item_tbl_pay_record"), null);
					holder.icon = (ImageView) convertView
							.findViewById(getViewId("tbl_item_pay_icon"));
					holder.label = (TextView) convertView
							.findViewById(getViewId("tbl_item_pay_label"));
					holder.time = (TextView) convertView
							.findViewById(getViewId("tbl_item_pay_time"));
					holder.amount = (TextView) convertView
							.findViewById(getViewId("tbl_item_pay_money"));
					holder.status = (TextView) convertView
							.findViewById(getViewId("tbl_item_pay_status"));

					convertView.setTag(holder);
				} else {
					holder = (HolderView) convertView.getTag();
				}

				Order order = (Order) this.getItem(position);
				// platform_id "1" and "2" choose their own icons; any other value, including the
				// empty string optString gives for a missing field, gets the alipay icon.
				if("1".equals(order.platform_id)){
					holder.icon.setImageResource(getActivity().getResources().getIdentifier("zaldelio_unipay_icon", "drawable", getActivity().getPackageName()));
				}else if("2".equals(order.platform_id)){
					holder.icon.setImageResource(getActivity().getResources().getIdentifier("zaldelio_phone_icon", "drawable", getActivity().getPackageName()));
				}else{
					holder.icon.setImageResource(getActivity().getResources().getIdentifier("zaldelio_alipay_icon", "drawable", getActivity().getPackageName()));
				}
				// With platform_name "Bank", gold "100" and goods_desc "coins", the label reads
				// "Bank-100coins".
				holder.label.setText(order.platform_name + "-"
						+ order.gold + order.goods_desc);
				holder.time.setText(order.mtime);
				holder.amount.setText(order.pay_amount);
				holder.status.setText(statusMap.get(order.status));
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public int getCount() {
				return list.size();
			}
		};
		listview.setAdapter(adapter);
	}

	private void requestData() {
		TBLUserModel user = UserDBManager.getInstance(getActivity())
				.currentUser();
		TBLParamsMap<String, String> params = new TBLParamsMap<String, String>();
		// Both branches send the same keys; without a stored user the token goes out as an empty
		// string.
		if (user == null) {
			params.put("gid", gId);
			params.put("mutk", "");
			params.put("page", currentPage + "");
			params.put("num", PAGE_SIZE + "");
		} else {
			params.put("gid", gId);
			params.put("mutk", user.mutk);
			params.put("page", currentPage + "");
			params.put("num", PAGE_SIZE + "");
		}
		// Called after every key has been put, so the signature is computed over the full
		// parameter set.
		params.setSign(params, supplierKey);

		// Both the success and the error listener hide the loading indicator again.
		showLoading();
		VolleyUtils.getInstance(getActivity()).getJsonDatas(
				"http://pay.sdk-host.example/record/", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObj) {
						hideLoading();
						handleOrderResponse(jsonObj);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
					}
				});
	}

	/**
	 * Parses model.data twice, taking the status labels from data.status and the orders from
	 * data.result.order. A JSONException, such as a missing key, skips the remaining steps and
	 * shows model.msg as a toast, but only while the fragment is attached. The adapter is notified
	 * in every case.
	 */
	private void handleOrderResponse(JSONObject jsonObj) {
		TBLResponseModel model = JsonUtils.json2ResponseModel(jsonObj);

		try {
			JSONObject dataObj = new JSONObject(model.data);
			JSONObject statusObj = dataObj.getJSONObject("status");

			statusMap.put(2, statusObj.optString("2"));
			statusMap.put(3, statusObj.optString("3"));
			statusMap.put(4, statusObj.optString("4"));

			JSONObject result = new JSONObject(model.data)
					.getJSONObject("result");
			JSONArray order = result.getJSONArray("order");

			JSONObject item;
			Order o;

			// Orders are appended, never cleared, so each page accumulates below the earlier ones.
			for (int i = 0; i < order.length(); i += 1) {
				item = order.getJSONObject(i);
				o = new Order();
				o.goods_desc = item.optString("goods_desc");
				// optInt yields 0 when status is absent, and 0 has no label in statusMap.
				o.status = item.optInt("status");
				o.pay_amount = item.optString("pay_amount");
				o.mtime = item.optString("mtime");
				o.gold = item.optString("gold");
				o.platform_id = item.optString("platform_id");
				o.platform_name = item.optString("platform_name");
				list.add(o);
			}

			// A full page means there may be more records to load
			if (order.length() != PAGE_SIZE) {
				mCanLoadMore = false;
			} else {
				mCanLoadMore = true;
				currentPage++;
			}
			listview.setPullLoadEnable(mCanLoadMore);
		} catch (JSONException e) {
			e.printStackTrace();
			if (isAdded()) {
				Toast.makeText(getActivity(), model.msg, Toast.LENGTH_SHORT).show();
			}
		}

		// Runs after both a successful parse and a failed one.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageChange(TBLOnPageChangeListener.PAYMENT_MAIN, null);
			}
		}
	}

	/**
	 * Caches the row's child views on convertView's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class HolderView {
		public ImageView icon;
		public TextView label;
		public TextView time;
		public TextView amount;
		public TextView status;
	}

	/**
	 * gid and order_id are never filled by handleOrderResponse.
	 */
	private class Order {
		public String gid;
		public String order_id;
		public String platform_id;
		public String platform_name;
		public String goods_desc;
		public int status;
		public String pay_amount;
		public String mtime;
		public String gold;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Puts the page counter back to 1 for the next time this instance creates its view.
		currentPage = 1;
	}

	/**
	 * Re-requests currentPage without clearing list, so the returned orders are appended to those
	 * already shown.
	 */
	@Override
	public void onRefresh() {
		requestData();
	}

	@Override
	public void onLoadMore() {
		requestData();
	}
}
