/*
 * Shows an error screen with a fixed attention image, plus the code and description taken from the
 * intent extras that startActivity puts there.
 */
package org.bramerix.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;
import android.widget.TextView;

import org.ixvatra.library.MyAppCompatActivity;

public class ErrorActivity extends MyAppCompatActivity {

	public static final String TAG = "ErrorActivity";

	public static final String ERROR_CODE = "code";
	public static final String ERROR_DESCRIPTION = "description";
	public static final String ERROR_IMAGE = "image";

	private ImageView errorImage;
	private TextView errorCode;
	private TextView errorDescription;

	/**
	 * Builds the intent with the code and description under ERROR_CODE and ERROR_DESCRIPTION and
	 * starts it from the given context without an animation.
	 */
	public static void startActivity(Context context, String code, String message) {

		Intent intent = new Intent(context, ErrorActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra(ERROR_CODE, code);
		intent.putExtra(ERROR_DESCRIPTION, message);
		context.startActivity(intent);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		errorImage = (ImageView) findViewById(R.id.error_image);
		errorCode = (TextView) findViewById(R.id.error_code);
		errorDescription = (TextView) findViewById(R.id.error_description);

		Intent intent = getIntent();
		// The image is always the attention drawable; only the two text fields depend on the
		// intent, and a missing extra yields null text.
		Drawable drawable = getResources().getDrawable(R.drawable.attention);
		errorImage.setImageDrawable(drawable);
		errorCode.setText(intent.getStringExtra(ERROR_CODE));
		errorDescription.setText(intent.getStringExtra(ERROR_DESCRIPTION));

	}

}
