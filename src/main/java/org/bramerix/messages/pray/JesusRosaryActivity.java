/*
 * Presents the Jesus rosary as swipeable pages, one JesusRosaryMysteryFragment per entry in the
 * jesus_mysteries_item array. Each entry also serves as that page's title. Unlike the Holy Rosary
 * screen, there is no type to choose. Its options menu only opens two popups, one with an
 * introduction and one with the method.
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
import android.view.MenuItem;
import android.view.WindowManager;

import org.bramerix.messages.MainActivity;
import org.bramerix.messages.R;
import org.ixvatra.library.SlidePageActivity;
import org.ixvatra.library.view.PopupFragment;

public class JesusRosaryActivity extends SlidePageActivity {

    /**
     * Returned by getParentActivityClass as this screen's parent.
     */
    private Class<?> parentActivityClass = MainActivity.class;

    /**
     * Starts with no extras, since every page is defined by the array alone.
     */
    public static void startJesusRosaryPray ( Context context ) {
        Intent intent = new Intent( context, JesusRosaryActivity.class );
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
        context.startActivity( intent );
    }

    @SuppressLint( "NewApi" )
    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.bramerix__activity_screen_slide );

        // Keeps the screen on, wakes it and shows over the lock screen while praying.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );

        ActionBar actionBar;
        actionBar = this.getSupportActionBar();
        // The Up arrow is off here. getParentActivityClass still names MainActivity as the parent.
        actionBar.setDisplayHomeAsUpEnabled( false );
        actionBar.setDisplayShowTitleEnabled( true );

        mPager = (ViewPager) findViewById( R.id.pager );
        // The adapter reads its titles from resources at construction, so the page count is fixed
        // for this activity.
        mPagerAdapter = new ScreenSlidePagerAdapter( getSupportFragmentManager() );
        mPager.setAdapter( mPagerAdapter );
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected( int position ) {
                // Rebuilds the options menu each time another page is selected.
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu ( Menu menu ) {
        getMenuInflater().inflate( R.menu.bramerix__jesusrosary_submenu, menu );
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        PopupFragment newFragment;

        switch ( item.getItemId() ) {
            case R.id.jesusrosary_instruction_item:
                // Each popup shows a label string and a description string. The tag given to show
                // identifies the dialog in the fragment manager.
                newFragment = PopupFragment.newInstance( R.string.jesusrosary_intro_label, R.string.jesusrosary_intro_desc );
                newFragment.show( getSupportFragmentManager(), "jesus_rosary_intro" );
                return true;
            case R.id.jesusrosary_method_item:
                newFragment = PopupFragment.newInstance( R.string.jesusrosary_method_label, R.string.jesusrosary_method_desc );
                newFragment.show( getSupportFragmentManager(), "jesus_rosary_method" );
                return true;
            default:
                // Items not handled here go to the base class.
                return super.onOptionsItemSelected( item );
        }
    }

    @Override
    public Class<?> getParentActivityClass () {
        return parentActivityClass;
    }

    protected class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        private String[] items;

        public ScreenSlidePagerAdapter ( FragmentManager fm ) {
            super( fm );
            this.items = getResources().getStringArray( R.array.jesus_mysteries_item );
        }

        @Override
        public Fragment getItem( int position ) {
            // The position is both the page index given to the fragment and the index into the
            // titles array.
            return JesusRosaryMysteryFragment.create( position, getTitle( position ) );
        }

        @Override
        public int getCount () {
            return items.length;
        }

        public String getTitle ( int pos ) {
            return items[ pos ];
        }
    }

}
