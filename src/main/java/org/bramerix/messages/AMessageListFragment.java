/*
 * Shows a paged, filterable list of messages held in messageAdapter with a count summary above it,
 * and exports or mails the listed messages as a PDF. A touch listener records the vertical
 * direction of each drag. When scrolling stops, the scroll listener uses that direction to ask the
 * adapter for the next or previous chunk, tracking the chunk in mScrollPage and its first row in
 * mOffset. Item clicks add mOffset to open a message at its absolute index, and the update, load,
 * clear and reload methods requery the adapter and rewrite the summary.
 */
package org.bramerix.messages;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.bramerix.messages.model.BramerixConstants;
import org.bramerix.messages.orm.AMessageAdapter;
import org.bramerix.messages.orm.MessageResolver;
import org.bramerix.messages.util.BramerixUtil;
import org.ixvatra.library.MessageActivity;
import org.ixvatra.library.MyAppCompatActivity;
import org.ixvatra.library.model.Message;

public abstract class AMessageListFragment extends Fragment {

	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Rows the reloaded chunk reaches back before the first visible row, so that row lands at
	 * index 50 of the new data and stays on screen.
	 */
	protected static final int BUFFER_ITEM_VALUE = 50;
	/**
	 * Values of mScrollDirection; 0 means no pending direction.
	 */
	protected static int SCROLLING_UP = 1;
	protected static int SCROLLING_DOWN = 2;
	protected ListView listView;
	protected AMessageAdapter messageAdapter;
	protected TextView summaryView;
	protected Context mContext;
	/**
	 * Set by the touch listener on ACTION_UP, then read and reset to 0 by the scroll listener once
	 * a chunk is loaded.
	 */
	protected int mScrollDirection = 0;
	protected int mTotalMessage = 0;
	/**
	 * Absolute index of the adapter's first loaded row. It is passed to updateMessageData and
	 * added to clicked positions.
	 */
	protected int mOffset = 0;
	protected int mScrollPage = 0;
	/**
	 * Last filter given to updateData; loadData and clearData set it back to null.
	 */
	protected String filter = null;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list, container, false);
		summaryView = (TextView) rootView.findViewById(android.R.id.summary);
		// messageAdapter is read here without a null check, so it must be assigned before the view
		// is created.
		mTotalMessage = messageAdapter.getSummaryCount();
		// The count both picks the plural form and fills the placeholder.
		String summaryText = getResources().getQuantityString(R.plurals.search_summary, mTotalMessage, mTotalMessage);
		summaryView.setText(summaryText);
		listView = (ListView) rootView.findViewById(android.R.id.list);
		listView.setAdapter(messageAdapter);
		listView.setOnTouchListener(new View.OnTouchListener() {
			// Holds the ACTION_DOWN Y between events.
			float downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				float y = event.getY();
				if (action == MotionEvent.ACTION_DOWN)
					downY = y;
				else if (action == MotionEvent.ACTION_UP) {
					// A finger moving down the screen pulls the list toward its top, so it counts
					// as scrolling up. Equal Y values leave the previous direction as it was.
					if (downY < y)
						mScrollDirection = SCROLLING_UP;
					else if (downY > y)
						mScrollDirection = SCROLLING_DOWN;
				}
				// Returning false leaves the event unconsumed, so the ListView still scrolls
				// normally.
				return false;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int mFirstVisibleItem;
			private int mVisibleItemCount;
			private int mTotalItemCount;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Cached because onScrollStateChanged gets no positions and needs the last ones
				// seen.
				mFirstVisibleItem = firstVisibleItem;
				mVisibleItemCount = visibleItemCount;
				mTotalItemCount = totalItemCount;
			}

			// Loads the next or previous chunk of messages when scrolling stops at a chunk boundary
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// A page only loads when the last visible row sits exactly on a multiple of
					// MessageResolver.LIMIT_VALUE.
					if ((mScrollDirection == SCROLLING_DOWN)
							&& (mFirstVisibleItem + mVisibleItemCount) % MessageResolver.LIMIT_VALUE == 0) {
						mScrollPage++;
						View item0 = listView.getChildAt(0);
						// The first child's top pixel is kept so the reload restores the exact
						// scroll position; it is 0 when no child is laid out.
						int itemTop = item0 == null ? 0 : item0.getTop();
						// For example, first visible row 90 on page 1 gives offset (90 - 50) * 1 =
						// 40; on page 2 the same row gives 80.
						mOffset = (mFirstVisibleItem - BUFFER_ITEM_VALUE) * mScrollPage;
						messageAdapter.updateMessageData(mOffset);
						listView.setSelectionFromTop(BUFFER_ITEM_VALUE, itemTop);
						// Clearing the direction stops a later idle event without a new drag from
						// loading again.
						mScrollDirection = 0;
					} else if (mScrollDirection == SCROLLING_UP && mFirstVisibleItem == 0 && mScrollPage > 0) {
						mScrollPage--;
						mOffset = (mScrollPage == 0) ? 0
								: (MessageResolver.LIMIT_VALUE - mVisibleItemCount - BUFFER_ITEM_VALUE) * mScrollPage;
						messageAdapter.updateMessageData(mOffset);
						// This places the user near the end of the earlier chunk, LIMIT_VALUE - 50
						// - visibleCount rows in.
						listView.setSelection(MessageResolver.LIMIT_VALUE - BUFFER_ITEM_VALUE - mVisibleItemCount);
						mScrollDirection = 0;
					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ArrayList<Message> messageIDs = messageAdapter.findMessageIDs();
				// The position counts from the loaded chunk, so row 5 with mOffset 40 opens
				// absolute index 45.
				int mPosition = mOffset + position;
				CollectionMessageActivity.startActivityForResult(getActivity(), mPosition, messageIDs, BramerixConstants.MESSAGE_LIST);
			}
		});

		listView.setEmptyView(rootView.findViewById(android.R.id.empty));
		return rootView;
	}

	protected ActionBar getActionBar() {
		ActionBar actionBar = ((MessageActivity) getActivity()).getSupportActionBar();
		return actionBar;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value = true;
		switch (item.getItemId()) {
		case R.id.export_pdf_list:
			// With no rows, or when detached, the activity's threadHandler shows an error instead
			// of building a PDF.
			if (isAdded() && messageAdapter.getCount() > 0) {
				final ProgressDialog loader = ProgressDialog.show(getActivity(), "", getString(R.string.create_pdf),
						true);
				// The PDF is built off the UI thread. Errors go back through the activity's
				// threadHandler, kept in mContext in case the fragment is detached meanwhile.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The action bar title names the PDF; an empty title falls back to the
							// app name.
							String keyword = getActionBar().getTitle().toString();
							if (TextUtils.isEmpty(keyword))
								keyword = getString(R.string.app_name);
							File fileExport = BramerixUtil.getPdfFile(getActivity(), keyword,
									messageAdapter.getMessages());
							// A missing or unreadable file becomes a plain exception, so it is
							// reported through the generic error path below.
							if (fileExport.exists() && fileExport.canRead()) {
								BramerixUtil.startIntentViewPdf(getActivity(), fileExport);
							} else {
								throw new Exception();
							}

						} catch (ActivityNotFoundException exception) {
							((MyAppCompatActivity) mContext).threadHandler.sendEmptyMessage(R.string.no_apps_pdf);
							return;
						} catch (Exception e) {
							// The message goes to threadHandler with the exception text under
							// "error". For the file check above, that text is null.
							android.os.Message msg = android.os.Message
									.obtain(((MyAppCompatActivity) mContext).threadHandler);
							Bundle bundle = new Bundle();
							bundle.putString("error", e.getMessage());
							msg.setData(bundle);
							((MyAppCompatActivity) mContext).threadHandler.sendMessage(msg);
							return;
						} finally {
							// Runs on success and on both error paths, so the progress dialog is
							// always closed.
							if (loader != null) {
								loader.dismiss();
							}
						}
					}
				}).start();

			} else {
				((MyAppCompatActivity) getActivity()).threadHandler.sendEmptyMessage(R.string.no_messages_pdf_error);
			}
			break;
		// Same build steps as the export, but the file goes to a send chooser. Every failure here
		// reports create_file_pdf_error.
		case R.id.send_mail_pdf_list:
			if (isAdded() && messageAdapter.getCount() > 0) {

				final ProgressDialog loader = ProgressDialog.show(getActivity(), "", getString(R.string.create_pdf),
						true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String keyword = getActionBar().getTitle().toString();
							if (TextUtils.isEmpty(keyword))
								keyword = getString(R.string.app_name);
							File fileExport = BramerixUtil.getPdfFile(getActivity(), keyword,
									messageAdapter.getMessages());
							if (fileExport.exists() && fileExport.canRead()) {
								Intent intentSendMail = new Intent(android.content.Intent.ACTION_SEND);
								intentSendMail.setType("text/plain");
								intentSendMail.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
								intentSendMail.putExtra(android.content.Intent.EXTRA_SUBJECT,
										getString(R.string.subject_email));
								intentSendMail.putExtra(android.content.Intent.EXTRA_TEXT,
										getString(R.string.text_email, keyword));
								// The PDF is attached as a file Uri through EXTRA_STREAM.
								intentSendMail.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileExport));
								startActivity(Intent.createChooser(intentSendMail, getString(R.string.send_email)));
							} else {
								throw new Exception();
							}
						} catch (Exception e) {
							((MyAppCompatActivity) mContext).threadHandler
									.sendEmptyMessage(R.string.create_file_pdf_error);
							return;
						} finally {
							if (loader != null) {
								loader.dismiss();
							}
						}
					}
				}).start();

			} else {
				((MyAppCompatActivity) getActivity()).threadHandler.sendEmptyMessage(R.string.no_messages_pdf_error);
			}
			break;
		default:
			value = super.onOptionsItemSelected(item);
			break;
		}
		return value;
	}

	/**
	 * Requeries the current chunk at mOffset and refreshes the count. It does nothing when
	 * detached or when there is no adapter.
	 */
	public void reloadData() {
		if (isAdded() && messageAdapter != null) {
			messageAdapter.updateMessageData(mOffset);
			mTotalMessage = messageAdapter.getSummaryCount();
			String summaryText = getResources().getQuantityString(R.plurals.search_summary, mTotalMessage,
					mTotalMessage);
			summaryView.setText(summaryText);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this the fragment's menu items never reach onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	/**
	 * Writes the zero-count summary into the empty view if that view is a TextView. listView must
	 * already exist because it is read before the isAdded check.
	 */
	public void setEmptyText(CharSequence emptyText) {
		View emptyView = listView.getEmptyView();
		if (!isAdded())
			return;

		if (emptyView instanceof TextView) {
			String text = getResources().getQuantityString(R.plurals.search_summary, 0, 0);
			((TextView) emptyView).setText(text);
		}
	}

	protected void updateData(String filter) {
		int totalMessages = 0;
		// Does nothing when both the new and the previous filter are empty. The field
		// mTotalMessage is left unchanged.
		if (isAdded() && messageAdapter != null && (!TextUtils.isEmpty(filter) || !TextUtils.isEmpty(this.filter))) {
			// Filters of one or two characters clear the list and show a zero count. For example,
			// "ab" clears it and "abc" runs a query.
			if (!TextUtils.isEmpty(filter) && filter.length() > 2) {
				// The new filter lists from its first row, on its first page.
				mOffset = 0;
				mScrollPage = 0;
				totalMessages = messageAdapter.updateData(filter);
			} else {
				messageAdapter.clear();
			}
			String summaryText = getResources().getQuantityString(R.plurals.search_summary, totalMessages,
					totalMessages);
			summaryView.setText(summaryText);

		}
		// Stored even when nothing was refreshed, so the next call can tell whether a filter was
		// active.
		this.filter = filter;
	}

	protected void loadData() {
		int totalMessages = 0;
		if (isAdded() && messageAdapter != null) {
			// A null filter loads the unfiltered list; mOffset and mScrollPage are not reset here.
			totalMessages = messageAdapter.updateData(null);
			String summaryText = getResources().getQuantityString(R.plurals.search_summary, totalMessages,
					totalMessages);
			summaryView.setText(summaryText);
		}
		filter = null;
	}

	protected void clearData() {
		if (messageAdapter != null) {
			messageAdapter.clear();
		}
		// The summary is rewritten even without an adapter, so summaryView must already be
		// created.
		String summaryText = getResources().getQuantityString(R.plurals.search_summary, 0, 0);
		summaryView.setText(summaryText);
		filter = null;
	}

	/**
	 * Redraws the rows from data already loaded, without requerying.
	 */
	public void notifyDataChanged() {
		if (messageAdapter != null) {
			messageAdapter.notifyDataSetChanged();
		}
	}
}
