/*
 * Shows a list of prayers built from the prayers_item string array and opens each one in a dialog
 * when tapped. getListAdapter turns each array entry into a map holding its id, its label text and
 * the resource ids of its title and body; SimpleAdapter binds these maps to the list rows, and the
 * click listener reads the same map back. Ids listed in BramerixConstants.PRAYERS_MENU open a
 * submenu dialog instead of the prayer text. Both the Up button and the back button lead to
 * MainActivity.
 */
package org.bramerix.messages.pray;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bramerix.messages.MainActivity;
import org.bramerix.messages.R;
import org.bramerix.messages.model.BramerixConstants;
import org.ixvatra.library.MyAppCompatActivity;
import org.ixvatra.library.view.PopupFragment;
import org.ixvatra.library.view.SubMenuDialogFragment;

public class PrayersActivity extends MyAppCompatActivity {

	/**
	 * Fixed when the class loads; for each tapped id, a contains check against it chooses between
	 * the submenu and the popup.
	 */
	private static final List<String> subMenu = Arrays.asList(BramerixConstants.PRAYERS_MENU);

	private ListView prayers;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bramerix__activity_prayers);
		// Show the Up button in the action bar.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		prayers = (ListView) findViewById(R.id.prayers);
		prayers.setAdapter(getListAdapter());

		prayers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> prayer = (HashMap<String, Object>) parent.getItemAtPosition(position);

				String attributeId = (String) prayer.get("id");
				// title and content are resource ids, not text, and are 0 when the matching _title
				// or _pray string is missing.
				Integer title = (Integer) prayer.get("title");
				if (subMenu.contains(attributeId)) {
					// The menu resource must be named "bramerix__<id>_submenu". If it is
					// missing, getIdentifier returns 0.
					Integer menu = getResources().getIdentifier("bramerix__" + attributeId + "_submenu", "menu", getPackageName());
					SubMenuDialogFragment subMenuFragment = SubMenuDialogFragment.newInstance(title, menu);
					subMenuFragment.show(getSupportFragmentManager(), "Menu");
				} else {
					Integer content = (Integer) prayer.get("content");
					PopupFragment prayPopup = PopupFragment.newInstance(title, content);
					prayPopup.show(getSupportFragmentManager(), "Prayer");
				}
			}

		});
	}

	/**
	 * @return List adapter
	 */
	private ListAdapter getListAdapter() {

		List<Map<String, Object>> prayers = new ArrayList<>();

		// For an entry e, the loop looks up the strings e_label, e_title and e_pray. Only the
		// label is resolved to text here, and getString throws Resources.NotFoundException if
		// e_label is absent. The other two stay as ids for the dialogs.
		String[] prayersItem = getResources().getStringArray(R.array.prayers_item);

		for (int i = 0; i < prayersItem.length; ++i) {
			Map<String, Object> prayer = new HashMap<>();
			String label = getString(getResources().getIdentifier(prayersItem[i] + "_label", "string", getPackageName()));

			Integer title = getResources().getIdentifier(prayersItem[i] + "_title", "string", getPackageName());

			Integer pray = getResources().getIdentifier(prayersItem[i] + "_pray", "string", getPackageName());
			prayer.put("id", prayersItem[i]);
			prayer.put("label", label);
			prayer.put("title", title);
			prayer.put("content", pray);

			prayers.add(prayer);
		}

		// Each row shows only the label key, in the view with id prayer_item; the id, title and
		// content keys stay in the map for the click handler.
		String[] from = {"label"};
		int[] to = {R.id.prayer_item};

		ListAdapter adapter = new SimpleAdapter(this, prayers, R.layout.bramerix__activity_prayers_item, from, to);

		return adapter;
	}

	/**
	 * Set main button handler
	 *
	 * @param item
	 *            menu item
	 * @return Boolean
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
			case android.R.id.home:
				// This is true when the activity runs in another app's task. In that case a fresh
				// task is started from the parent's intent, and this instance is finished.
				Intent upIntent = new Intent(this, MainActivity.class);
				if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
					TaskStackBuilder.from(this)
					                .addNextIntent(upIntent)
					                .startActivities();
					finish();
				} else {
					NavUtils.navigateUpTo(this, upIntent);
				}
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Set back button handler
	 */
	@Override
	public void onBackPressed() {
		// Back is handled as Up navigation to MainActivity instead of the default finish of this
		// activity.
		NavUtils.navigateUpTo(this, new Intent(this, MainActivity.class));
	}
}
