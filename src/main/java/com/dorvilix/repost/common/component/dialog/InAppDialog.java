/*
 * Lists purchasable items in a dialog and starts a purchase when an item the account lacks is
 * tapped. The constructor copies the matching items from RepostActivity.InAppPurchaseList once, so
 * later changes to that list do not show up here. onCreate sets up a ListView whose adapter builds
 * each row a single time and keeps it in a weak per-position cache. Each row's marker line and
 * each tap check the same "account" preference flags ("caption", "author", "watermark",
 * "fullpkg"), chosen by purchase type. getAdapterDataSetChanged swaps in a fresh adapter so that
 * rows are rebuilt from the current flags.
 */
package com.dorvilix.repost.common.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilix.repost.R;
import com.dorvilix.repost.activity.RepostActivity;
import com.dorvilix.repost.api.model.client.PurchaseConfig;
import com.dorvilix.repost.common.core.AppContext;
import com.dorvilix.repost.common.inapp.InAppHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InAppDialog extends Dialog {
	private Context mContext;
	private ListView mListView;
	private InAppAdapter mAdapter;
	private InAppHelper mInAppHelper;
	/**
	 * Filled only in the constructor; the adapter and the click listener both index into it by
	 * list position.
	 */
	private List<PurchaseConfig> inAppList = new ArrayList<PurchaseConfig>();

	private class InAppAdapter extends BaseAdapter {

		class ViewHolder {
			TextView item_sale_text;
			TextView item_title;
			TextView item_price;
			TextView item_effect;
			View item_line;
		}

		/**
		 * Rows built earlier, keyed by position. The references are weak, so a row the system has
		 * collected is simply rebuilt on its next request.
		 */
		private final SparseArray<WeakReference<View>> viewArray = new SparseArray<WeakReference<View>>();

		InAppAdapter() {
			viewArray.clear();
		}

		@Override
		public int getCount() {
			return inAppList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Serves a cached row for this position if it is still alive and ignores the recycled
		 * convertView. Otherwise it inflates and binds a new row, so each position keeps its own
		 * view and is bound only once per adapter.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (viewArray != null && viewArray.get(position) != null) {
				convertView = viewArray.get(position).get();
				if (convertView != null) {
					return convertView;
				}
			}

			try {
				convertView = View.inflate(getContext(), R.layout.dialog_inapp_getview, null);
				ViewHolder holder = new ViewHolder();
				holder.item_sale_text = (TextView) convertView.findViewById(R.id.inapp_item_sale_text);
				holder.item_title = (TextView) convertView.findViewById(R.id.inapp_item_title);
				holder.item_price = (TextView) convertView.findViewById(R.id.inapp_item_price);
				holder.item_effect = (TextView) convertView.findViewById(R.id.inapp_item_effect);
				holder.item_line = convertView.findViewById(R.id.inapp_item_line);
				convertView.setTag(holder);

				// "Y" shows the sale label and switches the price to the sale colour. Any other
				// value hides the label and uses the normal price colour.
				if (inAppList.get(position).getDiscountyn().equals("Y")) {
					holder.item_sale_text.setVisibility(View.VISIBLE);
					holder.item_price.setTextColor(mContext.getResources().getColor(R.color.inapp_sale_price_text));
				} else {
					holder.item_sale_text.setVisibility(View.GONE);
					holder.item_price.setTextColor(mContext.getResources().getColor(R.color.inapp_price_text));
				}

				// The effect text view is hidden only when there is no sticker text. A non-null
				// value is shown as given.
				if (inAppList.get(position).getSticker_text() == null) {
					holder.item_effect.setVisibility(View.GONE);
				} else {
					holder.item_effect.setText(inAppList.get(position).getSticker_text());
				}

				// Korean locale uses display_text and display_price; every other locale uses the
				// _global fields.
				if ("ko".equals(AppContext.localeInfo())) {
					int plusindex = inAppList.get(position).getDisplay_text().indexOf("+");
					int length = inAppList.get(position).getDisplay_text().length();
					if (plusindex >= 0) {
						SpannableStringBuilder sp = new SpannableStringBuilder(inAppList.get(position).getDisplay_text());
						// The red span runs from the first "+" to the end of the text. For
						// example, "Coins 100 +20" has "+" at index 10 and length 13, so
						// characters 10 to 12 ("+20") turn red.
						sp.setSpan(new ForegroundColorSpan(Color.RED), plusindex, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.item_title.append(sp);
						holder.item_price.setText(inAppList.get(position).getDisplay_price());
					} else {
						holder.item_title.setText(inAppList.get(position).getDisplay_text());
						holder.item_price.setText(inAppList.get(position).getDisplay_price());
					}
				} else {
					int plusindex = inAppList.get(position).getDisplay_text_global().indexOf("+");
					int length = inAppList.get(position).getDisplay_text_global().length();
					if (plusindex >= 0) {
						SpannableStringBuilder sp = new SpannableStringBuilder(inAppList.get(position).getDisplay_text_global());
						sp.setSpan(new ForegroundColorSpan(Color.RED), plusindex, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.item_title.append(sp);
						holder.item_price.setText(inAppList.get(position).getDisplay_price_global());
					} else {
						holder.item_title.setText(inAppList.get(position).getDisplay_text_global());
						holder.item_price.setText(inAppList.get(position).getDisplay_price_global());
					}
				}

				// The marker line is shown when the account flag for this type is "Y" and hidden
				// otherwise; a flag that was never stored reads as "N". Types outside 0001 to 0004
				// leave the line as the layout defines it.
				switch (inAppList.get(position).getPurchase_type()) {
					case "0001":
						if (AppContext.getAppPref("account").getString("caption", "N").equals("Y")) {
							holder.item_line.setVisibility(View.VISIBLE);
						} else {
							holder.item_line.setVisibility(View.GONE);
						}
						break;
					case "0002":
						if (AppContext.getAppPref("account").getString("author", "N").equals("Y")) {
							holder.item_line.setVisibility(View.VISIBLE);
						} else {
							holder.item_line.setVisibility(View.GONE);
						}
						break;
					case "0003":
						if (AppContext.getAppPref("account").getString("watermark", "N").equals("Y")) {
							holder.item_line.setVisibility(View.VISIBLE);
						} else {
							holder.item_line.setVisibility(View.GONE);
						}
						break;
					case "0004":
						if (AppContext.getAppPref("account").getString("fullpkg", "N").equals("Y")) {
							holder.item_line.setVisibility(View.VISIBLE);
						} else {
							holder.item_line.setVisibility(View.GONE);
						}
						break;
				}
			} finally {
				// Runs in finally, so the view is cached for this position even if binding stops
				// with an exception.
				viewArray.put(position, new WeakReference<View>(convertView));
			}
			return convertView;
		}
	}

	public InAppDialog(Context context, InAppHelper inAppHelper) {
		super(context);
		mContext = context;
		mInAppHelper = inAppHelper;
		// Keeps only items whose purchase type starts with "0". For example, "0003" is kept and
		// "1001" is dropped.
		for (PurchaseConfig purchase : RepostActivity.InAppPurchaseList) {
			if (purchase.getPurchase_type().startsWith("0")) {
				inAppList.add(purchase);
			}
		}
	}

	/**
	 * Must be called after onCreate has assigned mListView. The new adapter starts with an empty
	 * view cache, so every row is rebuilt and reflects the current account flags.
	 */
	public void getAdapterDataSetChanged() {
		mAdapter = new InAppAdapter();
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_inapp);

		mListView = (ListView) findViewById(R.id.inapp_listview);

		// The adapter reads inAppList, which the constructor has already filled, so the rows are
		// available as soon as the list is laid out.
		mAdapter = new InAppAdapter();
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Start a purchase only for items the account does not own yet
				switch (inAppList.get(position).getPurchase_type()) {
					// A flag that was never stored defaults to "N", so it counts as not owned and
					// the purchase goes ahead. A flag of "Y" makes the tap do nothing.
					case "0001":
						if (AppContext.getAppPref("account").getString("caption", "N").equals("N")) {
							// With no helper supplied, taps are ignored instead of failing.
							if (mInAppHelper != null) {
								mInAppHelper.InAppClick(inAppList.get(position).getProduct_id());
							}
						}
						break;
					case "0002":
						if (AppContext.getAppPref("account").getString("author", "N").equals("N")) {
							if (mInAppHelper != null) {
								mInAppHelper.InAppClick(inAppList.get(position).getProduct_id());
							}
						}
						break;
					case "0003":
						if (AppContext.getAppPref("account").getString("watermark", "N").equals("N")) {
							if (mInAppHelper != null) {
								mInAppHelper.InAppClick(inAppList.get(position).getProduct_id());
							}
						}
						break;
					case "0004":
						if (AppContext.getAppPref("account").getString("fullpkg", "N").equals("N")) {
							if (mInAppHelper != null) {
								mInAppHelper.InAppClick(inAppList.get(position).getProduct_id());
							}
						}
						break;
				}
			}
		});
	}
}
