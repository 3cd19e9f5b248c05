/*
 * Shows the dedication text in a padded text view built in code and wrapped in a scroll view, with
 * an action-bar Up button that leads back to MainActivity.
 */
package org.bramerix.messages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import org.ixvatra.library.MyAppCompatActivity;

/**
 * Shows the dedication of the app.
 */
public class DedicatedToActivity extends MyAppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Show the Up button in the action bar.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		TextView text = new TextView(this);
		// getDimension gives pixels as a float, and the cast drops the fraction for setPadding.
		int padding = (int) getResources().getDimension(R.dimen.title_padding);
		text.setPadding(padding, padding, padding, padding);
		text.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		text.setText(R.string.dedicatedto_text);
		// The text is wrapped so that a dedication longer than the screen can be scrolled.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up always leads to MainActivity, whichever screen opened this one.
			NavUtils.navigateUpTo(this, new Intent(this, MainActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
