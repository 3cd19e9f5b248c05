/*
 * Presents the Holy Rosary as swipeable pages for one set of mysteries, chosen by the int extra
 * rosaryType. The static starter picks the set for the current weekday, and the options menu can
 * switch to another set. Switching restarts this activity with the new type and finishes the old
 * one. Returning from the preference screen does the same, so the pages are rebuilt with the new
 * settings. Each page is a HolyRosaryMysteryFragment, created by the pager adapter from the type,
 * the page position and a title from the mysteries_item array.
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

import java.util.Calendar;

import org.bramerix.messages.MainActivity;
import org.bramerix.messages.R;
import org.bramerix.messages.model.BramerixConstants;
import org.bramerix.messages.preference.HolyRosaryPreferenceActivity;
import org.ixvatra.library.SlidePageActivity;

public class HolyRosaryActivity extends SlidePageActivity {

    /**
     * Request code for the preference screen; onActivityResult matches on it.
     */
    private static final int HOLYROSARY_SHOW_PREFERENCE_REQUEST_ID = BramerixConstants.HOLYROSARY_SETTINGS;

    /**
     * Returned by getParentActivityClass as this screen's parent for the base class.
     */
    private Class<?> parentActivityClass = MainActivity.class;

    public static void startHolyRosaryPray ( Context context ) {
        Intent intent = new Intent( context, HolyRosaryActivity.class );
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
        // The extra holds the weekday's mysteries. onCreate falls back to joyful when it is
        // absent.
        intent.putExtra( "rosaryType", getDailyMysteries() );
        context.startActivity( intent );
    }

    /**
     * Monday and Saturday give the joyful, Tuesday and Friday the sorrowful, Thursday the light,
     * Wednesday and Sunday the glorious mysteries. The day comes from the device clock and time zone.
     */
    private static int getDailyMysteries() {
        int type = BramerixConstants.JOYFUL_TYPE;
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get( Calendar.DAY_OF_WEEK );
        // Saturday and Monday have no case of their own and reach the default joyful branch.
        switch ( dayOfWeek ) {
            case Calendar.TUESDAY:
                type = BramerixConstants.SORROWFUL_TYPE;
                break;
            case Calendar.THURSDAY:
                type = BramerixConstants.LIGHT_TYPE;
                break;
            case Calendar.FRIDAY:
                type = BramerixConstants.SORROWFUL_TYPE;
                break;
            case Calendar.SUNDAY:
                type = BramerixConstants.GLORIOUS_TYPE;
                break;
            case Calendar.WEDNESDAY:
                type = BramerixConstants.GLORIOUS_TYPE;
                break;
            default:
                type = BramerixConstants.JOYFUL_TYPE;
                break;
        }
        return type;
    }

    /**
     * Instance twin of the static starter that takes an explicit type. Every caller finishes this
     * activity right after, so the new instance replaces it.
     */
    private void startHolyRosaryPray( Context context , int type ) {
        Intent intent = new Intent( context, HolyRosaryActivity.class );
        intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
        intent.putExtra("rosaryType", type);
        context.startActivity( intent );
    }

    /**
     * The type shown by this instance. It is read once in onCreate and reused when restarting
     * after the preference screen.
     */
    private int rosaryType;

    @SuppressLint( "NewApi" )
    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.bramerix__activity_screen_slide );

        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );

        ActionBar actionBar;
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled( false );
        actionBar.setDisplayShowTitleEnabled( true );

        // A missing extra falls back to the joyful mysteries.
        rosaryType = getIntent().getIntExtra( "rosaryType", BramerixConstants.JOYFUL_TYPE );
        // The title string is looked up by name, mysteries_label_ followed by the type number, so
        // each type constant needs a string resource of that name.
        actionBar.setTitle( getResources().getIdentifier( "mysteries_label_" + this.rosaryType, "string", getPackageName() ) );

        mPager = (ViewPager) findViewById( R.id.pager );
        // The adapter keeps its own copy of the type, fixed for the life of this activity.
        mPagerAdapter = new ScreenSlidePagerAdapter( getSupportFragmentManager(), this.rosaryType );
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
        getMenuInflater().inflate( R.menu.bramerix__holyrosary_submenu, menu );
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        switch ( item.getItemId() ) {
            case R.id.daily_mysteries_item:
                // Restarts with the set for today, then finishes, so Back does not return to the
                // previous set.
                startHolyRosaryPray( this, getDailyMysteries() );
                finish();
                return true;
            case R.id.joyful_mysteries_item:
                startHolyRosaryPray( this, BramerixConstants.JOYFUL_TYPE );
                finish();
                return true;
            case R.id.light_mysteries_item:
                startHolyRosaryPray( this, BramerixConstants.LIGHT_TYPE );
                finish();
                return true;
            case R.id.sorrowful_mysteries_item:
                startHolyRosaryPray( this, BramerixConstants.SORROWFUL_TYPE );
                finish();
                return true;
            case R.id.glorious_mysteries_item:
                startHolyRosaryPray( this, BramerixConstants.GLORIOUS_TYPE );
                finish();
                return true;
            case R.id.holyrosary_preference_item:
                Intent preferenceIntent;
                preferenceIntent = new Intent( this, HolyRosaryPreferenceActivity.class );
                // Started for a result so that onActivityResult can rebuild the pages once the
                // user leaves the settings.
                startActivityForResult( preferenceIntent, HOLYROSARY_SHOW_PREFERENCE_REQUEST_ID);
                return true;
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        switch ( requestCode ) {
            case HOLYROSARY_SHOW_PREFERENCE_REQUEST_ID:
                // Restarts whatever the result code is, so changed settings such as the invocation
                // or message options reach every page.
                startHolyRosaryPray( this, this.rosaryType );
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public Class<?> getParentActivityClass () {
        return parentActivityClass;
    }

    /**
     * A state pager adapter destroys pages out of view and recreates them through getItem, so each
     * page must rebuild itself from its arguments.
     */
    protected class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        private String[] items;
        private int type;

        public ScreenSlidePagerAdapter ( FragmentManager fm, int type ) {
            super( fm );
            this.type = type;
            // Page count and titles both come from this array, so its length decides how many
            // pages exist.
            this.items = getResources().getStringArray( R.array.mysteries_item );
        }

        @Override
        public Fragment getItem( int position ) {
            // Each page receives the fixed type, its own position and the title at that position.
            return HolyRosaryMysteryFragment.create( type, position, getTitle( position ) );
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
