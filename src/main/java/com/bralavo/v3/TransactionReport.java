/*
 * Shows four report lists as action bar tabs, one fragment per tab. Each fragment is created on
 * first selection and then kept with the tab's name as its tag. Selecting a tab records its
 * position in the launching intent. Unselecting detaches the old fragment without destroying it.
 * The position read from the intent decides which tab is selected when the tabs are built.
 */
package com.bralavo.v3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * The logged-in account's transaction report: the Pending, Approved, Failed and Entered lists as
 * action bar tabs. The open tab is kept in the intent, so a restart of this screen (the Entered
 * tab's refresh) opens the same tab again.
 */
public class TransactionReport extends SherlockFragmentActivity implements ActionBar.TabListener {

	public static final String EXTRA_TAB = "tab";
	/**
	 * Tab names double as fragment tags, so their order must match the positions in
	 * onTabSelected's switch.
	 */
	private static final String[] TABS = { "Pending", "Approved", "Failed", "Entered" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		int selected = getIntent().getIntExtra(EXTRA_TAB, 0);
		for (int i = 0; i < TABS.length; i++) {
			// Passing true for the remembered position marks that tab as selected, which runs
			// onTabSelected for it.
			actionBar.addTab(actionBar.newTab().setText(TABS[i]).setTabListener(this), i == selected);
		}
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		getIntent().putExtra(EXTRA_TAB, tab.getPosition());
		// A fragment found by its tag was detached earlier and is reattached, not rebuilt.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TABS[tab.getPosition()]);
		if (fragment == null) {
			switch (tab.getPosition()) {
			case 0:
				fragment = new PendingFragment();
				break;
			case 1:
				fragment = new ApprovedFragment();
				break;
			case 2:
				fragment = new FailedFragment();
				break;
			default:
				fragment = new EnteredFragment();
			}
			ft.add(android.R.id.content, fragment, TABS[tab.getPosition()]);
		} else {
			ft.attach(fragment);
		}
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TABS[tab.getPosition()]);
		if (fragment != null) {
			ft.detach(fragment);
		}
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
