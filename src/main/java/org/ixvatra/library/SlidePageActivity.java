/*
 * Base activity for stepping through pages of a ViewPager with previous, next and finish actions
 * in the options menu. Subclasses must set mPager and mPagerAdapter before the menu is created,
 * because onCreateOptionsMenu reads both. The menu state reflects the current page only when the
 * menu is rebuilt. Up and finish both navigate to the class from getParentActivityClass. Each
 * resume adds window flags that dismiss the keyguard, show the window over the lock screen and
 * turn the screen on.
 */
package org.ixvatra.library;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 *
 * An activity representing Messages on a pager.
 *
 */
public abstract class SlidePageActivity extends AppCompatActivity {

	/**
	 * Null until a subclass assigns it.
	 */
	protected PagerAdapter mPagerAdapter;
	protected ViewPager mPager;

	/**
	 * Runs first in each subclass's onCreate, through its super call.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove hardware physical menu
		try{
			ViewConfiguration config = ViewConfiguration.get(this);
			// Forcing this ViewConfiguration field to false makes the framework act as if the
			// device has no menu key; if the reflection fails, the default stays.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null){
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		}
		catch(Exception ignored){
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.screen_slide_menu, menu);
	
		MenuItem precItem = menu.findItem(R.id.action_previous);
		// Previous is enabled only past the first page and gets a different icon when disabled.
		if(mPager.getCurrentItem() > 0){
			precItem.setEnabled(true);
			precItem.setIcon(R.drawable.previous);
		}
		else{
			precItem.setEnabled(false);
			precItem.setIcon(R.drawable.previous_disable);
		}
		MenuItem currItem = menu.findItem(R.id.action_current);
		// The position shown is 1-based: index 2 of 5 pages passes 3 and 5 to the format string.
		currItem.setTitle(getString(R.string.action_current, 
			mPager.getCurrentItem() + 1, mPagerAdapter.getCount()));
		MenuItem nextItem = menu.findItem(R.id.action_next);
		MenuItem finishItem = menu.findItem(R.id.action_finish);
		// On the last page, finish replaces next; with 0 pages the index 0 never equals -1, so
		// next stays visible.
		if(mPager.getCurrentItem() == mPagerAdapter.getCount() - 1){
			finishItem.setVisible(true);
			nextItem.setVisible(false);
		}
		else{
			finishItem.setVisible(false);
			nextItem.setVisible(true);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result = true;
		if (item.getItemId() ==  android.R.id.home){
			NavUtils.navigateUpTo(this, new Intent(this, getParentActivityClass()));
		}
		else if(item.getItemId() == R.id.action_previous){
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}
		else if(item.getItemId() == R.id.action_next){
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		}
		else if(item.getItemId() == R.id.action_finish){
			NavUtils.navigateUpTo(this, new Intent(this, getParentActivityClass()));
		}
		else{
			// Items not handled here go to the superclass, whose result is returned.
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	
	}

	/**
	 * Returns the activity class to navigate up to.
	 */
	public abstract Class<?> getParentActivityClass();
	
	@Override
	protected void onResume() {
		// The flags are added before super.onResume runs.
		unlockScreen();
		super.onResume();
	}
	
    private void unlockScreen(){
    	Window window = getWindow();
    	window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

}
