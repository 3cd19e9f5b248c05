/*
 * Hosts a ViewPager that swipes through one SevenItemMysteryFragment for each entry of the
 * seven_mysteries_item array, using the entry text as the page title. The options menu offers an
 * instructions popup and a preferences screen. When the preferences screen returns, the activity
 * starts a new copy of itself and finishes, so every page is rebuilt with the new settings,
 * because the fragments read preferences only when their views are created. The window flags keep
 * the screen on and show it over the keyguard.
 */
package org.bramerix.messages.pray;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import org.bramerix.messages.MainActivity;
import org.bramerix.messages.R;
import org.bramerix.messages.model.BramerixConstants;
import org.bramerix.messages.preference.SevenItemPreferenceActivity;
import org.ixvatra.library.SlidePageActivity;
import org.ixvatra.library.view.PopupFragment;

public class SevenItemActivity extends SlidePageActivity {

    /**
     * Accepts any Context, so callers outside this activity can open it; the no-animation flag
     * also suppresses the transition when onActivityResult restarts the activity.
     */
    public static void startSevenItemPray(Context context) {
        Intent intent = new Intent(context, SevenItemActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * The parent returned by getParentActivityClass for up navigation.
     */
    private Class<?> parentActivityClass = MainActivity.class;

	/*
     * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.bramerix__activity_screen_slide);
		
		// Keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Turn screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// Dismiss the keyguard
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// Hide the Up button in the action bar.
		final ActionBar actionBar = getSupportActionBar();
		// The Up button is hidden, although getParentActivityClass still names MainActivity as the
		// parent.
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);

	    // Instantiate a ViewPager and a PagerAdapter.
	    mPager = (ViewPager) findViewById(R.id.pager);
	    // mPager and mPagerAdapter are inherited fields. The adapter gets the support
	    // FragmentManager so it can create and destroy page fragments as the user swipes.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The submenu items are inflated first, and the superclass result then decides whether the
        // menu is shown.
        inflater.inflate(R.menu.bramerix__sevenitem_submenu, menu);
        return super.onCreateOptionsMenu(menu);
	}
	
	/*
     * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case R.id.sevenitem_instruction_item:
			PopupFragment sevenitemInstructionPopup = PopupFragment.newInstance(R.string.sevenitem_intro_label, R.string.sevenitem_intro_desc);
			sevenitemInstructionPopup.show(getSupportFragmentManager(), "sevenitem_intro");
			ret = true;
			break;
		case R.id.sevenitem_preference_item:
			Intent preferenceIntent = new Intent(this, SevenItemPreferenceActivity.class);
            // The request code lets onActivityResult recognise the return from the preferences
            // screen.
            startActivityForResult(preferenceIntent, BramerixConstants.SEVENITEM_SETTINGS);
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;	
	}

	/*
     * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Returning from the preferences: restart to apply them
            case BramerixConstants.SEVENITEM_SETTINGS:
                // The restart happens for any result code, including a cancelled preferences
                // screen.
                startSevenItemPray(this);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * A pager adapter that represents one SevenItemMysteryFragment per mystery
     * item, in sequence.
     */
    protected class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    	/**
    	 * Read from the enclosing activity's resources when the adapter is built in onCreate. The
    	 * page count and every title come from this one array, so position n maps to item n.
    	 */
    	private String[] items = getResources().getStringArray(R.array.seven_mysteries_item); 
        
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is returned for each request; FragmentStatePagerAdapter saves the
            // state of pages that leave the screen and restores it when they return.
            return SevenItemMysteryFragment.create(position, getTitle(position));
        }

        @Override
        public int getCount() {
            // Positions run from 0 to length minus one, and each position is also the page number
            // its fragment receives.
            return items.length;
        }

        public String getTitle(int pos) {
            return items[pos];
        }
    }
    
    @Override
    public Class<?> getParentActivityClass() {
        return parentActivityClass;
    }
}
