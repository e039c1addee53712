package com.MilaLix.Albukhari.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * A TabHost whose tabs are android.app.Fragments. Each tab's fragment is created the first time
 * its tab shows and is put in the container given to setup; a tab change detaches the fragment
 * left and attaches the chosen one.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	/**
	 * This list is kept in addTab order. The tag in each entry is the key used both for
	 * findFragmentByTag and for matching the tabId of a tab change.
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private Context mContext;
	private FragmentManager mFragmentManager;
	private int mContainerId;
	private OnTabChangeListener mOnTabChangeListener;
	private TabInfo mLastTab;
	private boolean mAttached;

	private static final class TabInfo {
		final String tag;
		final Class<?> clss;
		final Bundle args;
		Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Call this before addTab, because TabHost needs setup() before tabs are added. The host
	 * registers itself as TabHost's listener, so a listener set by the caller is only stored and
	 * is called after the fragment switch.
	 */
	public void setup(Context context, FragmentManager manager, int containerId) {
		setup();
		mContext = context;
		mFragmentManager = manager;
		mContainerId = containerId;
		super.setOnTabChangedListener(this);
	}

	/**
	 * This does not replace the host as TabHost's listener. The listener given here is called from
	 * onTabChanged once the fragments have switched.
	 */
	@Override
	public void setOnTabChangedListener(OnTabChangeListener l) {
		mOnTabChangeListener = l;
	}

	public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
		// The tab's own content is an empty view: the fragment shows in the container instead.
		tabSpec.setContent(new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(mContext);
			}
		});
		mTabs.add(new TabInfo(tabSpec.getTag(), clss, args));
		addTab(tabSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Fragments of an earlier view of this host are still in the manager with views in the old
		// container: detach them, then attach the current tab's so it shows in this container.
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		for (TabInfo tab : mTabs) {
			tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
			if (tab.fragment != null && !tab.fragment.isDetached())
				ft.detach(tab.fragment);
		}
		// Clearing mLastTab makes doTabChanged attach the current tab's fragment even when it was
		// the last one shown.
		mLastTab = null;
		doTabChanged(getCurrentTabTag(), ft);
		// This is set only after the catch-up transaction has been built, so tab changes before
		// attachment commit nothing and this method covers them.
		mAttached = true;
		ft.commit();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();
		state.putParcelable("super", super.onSaveInstanceState());
		state.putString("tab", getCurrentTabTag());
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The state must be the Bundle that onSaveInstanceState made; any other Parcelable fails
		// the cast.
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("super"));
		setCurrentTabByTag(bundle.getString("tab"));
	}

	@Override
	public void onTabChanged(String tabId) {
		// Before the host is attached, no transaction is made: onAttachedToWindow shows the
		// current tab then.
		if (mAttached) {
			FragmentTransaction ft = doTabChanged(tabId, null);
			if (ft != null)
				ft.commit();
		}
		if (mOnTabChangeListener != null)
			mOnTabChangeListener.onTabChanged(tabId);
	}

	/**
	 * Returns ft unchanged, possibly null, when the tag is unknown or the tab is already shown. A
	 * fragment is created the first time its tab shows and is added with its tab's tag, so a later
	 * view of the host finds it.
	 */
	private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
		TabInfo newTab = null;
		for (TabInfo tab : mTabs)
			if (tab.tag.equals(tabId))
				newTab = tab;
		if (newTab == null || mLastTab == newTab)
			return ft;
		if (ft == null)
			ft = mFragmentManager.beginTransaction();
		if (mLastTab != null && mLastTab.fragment != null)
			ft.detach(mLastTab.fragment);
		if (newTab.fragment == null) {
			newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
			ft.add(mContainerId, newTab.fragment, newTab.tag);
		} else {
			ft.attach(newTab.fragment);
		}
		mLastTab = newTab;
		return ft;
	}
}
