package org.bramerix.messages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import org.ixvatra.library.SlidePageActivity;

/**
 * A pager of information pages with Up to MainActivity, one page for each entry of a string array
 * of titles.
 */
public abstract class TitledPagesActivity extends SlidePageActivity {

	/**
	 * The string array of the page titles.
	 */
	protected abstract int getTitlesId();

	/**
	 * The page of the title; the pages' resources are numbered from 1.
	 */
	protected abstract Fragment createPage(int pageNumber, String title);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bramerix__activity_screen_slide);

		// Show the Up button in the action bar.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		// Instantiate a ViewPager and a PagerAdapter.
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position) {
				// When changing pages, reset the action bar actions.
				invalidateOptionsMenu();
			}
		});
	}

	/**
	 * A pager adapter that represents one page per title, in sequence.
	 */
	protected class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		private String[] items = getResources().getStringArray(getTitlesId());

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return createPage(position + 1, items[position]);
		}

		@Override
		public int getCount() {
			return items.length;
		}
	}

	@Override
	public Class<?> getParentActivityClass() {
		return MainActivity.class;
	}
}
