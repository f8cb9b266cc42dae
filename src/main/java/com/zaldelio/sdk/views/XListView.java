/*
 * Builds its footer in every constructor and keeps it hidden until load-more is enabled. Footer
 * clicks are forwarded to the listener's onLoadMore.
 */
package com.zaldelio.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

/**
 * 可加载更多的 ListView：开启上拉加载时显示底部 zaldelio_xlistview_footer，点击它调用 onLoadMore
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private View mFooterContent;
	private boolean mEnablePullLoad;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		String pack = context.getPackageName();
		// The layout and the id are looked up by name in the app package, so the view works
		// without compiled resource constants.
		View footerView = LayoutInflater.from(context).inflate(
				getResources().getIdentifier("zaldelio_xlistview_footer", "layout", pack), null);
		mFooterContent = footerView.findViewById(getResources().getIdentifier("xlistview_footer_content", "id", pack));
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click is ignored while load-more is off or no listener is set.
				if (mEnablePullLoad && mListViewListener != null) {
					mListViewListener.onLoadMore();
				}
			}
		});
		// Added in the constructor, so it always comes before any setAdapter call. It is passed as
		// not selectable, so it never counts as a list item selection.
		addFooterView(footerView, null, false);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Turning load-more off hides the footer again.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 没有下拉刷新头部，刷新始终关闭 */
	public void setPullRefreshEnable(boolean enable) {
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}
}
