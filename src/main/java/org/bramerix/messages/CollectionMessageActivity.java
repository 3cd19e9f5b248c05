/*
 * Shows a list of messages one page at a time in a ViewPager, starting at a given index, with one
 * MessageFragment per message. The list comes from saved state on recreation, otherwise from the
 * static DataHolder filled by startActivityForResult, or else from the intent extra set by
 * getIntent. The menu offers previous, next and finish, a jump-to-page prompt, sharing the current
 * message as text, and PDF export or mailing. Each prompt answers through doPositiveClick, which
 * switches on the prompt's string id to either move the pager or call exportPdf. exportPdf builds
 * the PDF on a background thread.
 */
package org.bramerix.messages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bramerix.messages.fcm.BramerixFCM;
import org.bramerix.messages.orm.MessageResolver;
import org.bramerix.messages.util.BramerixUtil;
import org.ixvatra.library.MessageActivity;
import org.ixvatra.library.model.Message;
import org.ixvatra.library.view.TagsDialogFragment;

/**
 * Activity per la pagina di dettaglio di un messaggio nella vista collezione
 *
 * @see android.app.Activity
 */
public class CollectionMessageActivity extends MessageActivity implements TagsDialogFragment.TagsDialogListener {

  /**
   * Key for the zero-based page to open first, used in intent extras and in saved state.
   */
  public static final String ARG_POSITION = "position";
  /**
   * Key for the message list in the getIntent extras and in saved state; startActivityForResult
   * does not use it and passes the list through DataHolder instead.
   */
  public static final String ARG_MESSAGES = "messages";

  MessageCollectionPagerAdapter mCollectionPagerAdapter;
  ViewPager mViewPager;

  private BramerixFCM bramerixFCM;
  private MessageResolver messageResolver;

  /**
   * Start page read in onCreate and written back in onSaveInstanceState; nothing in this class
   * updates it when the pager changes page.
   */
  private int position;
  /**
   * The same list object is given to the pager adapter in onCreate, so the activity and the
   * adapter index the same messages.
   */
  private ArrayList<Message> messageList = new ArrayList<Message>();

  /**
   * Attiva l'activity per la modalità collection
   *
   * @param context
   * @param position
   * @param objectList
   */
  public static void startActivityForResult(Activity context, int position, ArrayList<Message> objectList,
                                            int requestCode) {
    Intent intent = new Intent(context, CollectionMessageActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent.putExtra(ARG_POSITION, position);
    // The list is parked in the static DataHolder, not in the intent; onCreate checks the holder
    // first, and getData clears it, so the list is handed over exactly once.
    DataHolder.setData(objectList);
    context.startActivityForResult(intent, requestCode);
  }

  /**
   * Crea l'intent per caricare la pagina relativa al messaggio
   *
   * @param position
   * @param objectList
   */
  public static Intent getIntent(Context context, int position, ArrayList<Message> objectList) {
    Intent intent = new Intent(context, CollectionMessageActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent.putExtra(ARG_POSITION, position);
    // Here the list travels as a parcelable extra, which onCreate reads only when DataHolder holds
    // nothing.
    intent.putParcelableArrayListExtra(ARG_MESSAGES, objectList);
    return intent;
  }


  @Override
  public void onTagsDialogClick(TagsDialogFragment dialog) {

  }

  /**
   * Gestione del ciclo vitale
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_collection_message);

    // RECUPERO DAL SAVEINSTANCE
    if (savedInstanceState != null) {
      // On recreation, the saved position and list take precedence over both the holder and the
      // intent.
      position = savedInstanceState.getInt(ARG_POSITION, 0);
      messageList = savedInstanceState.getParcelableArrayList(ARG_MESSAGES);
    } else {
      // RECUPERO DALL'INTENT
      position = getIntent().getIntExtra(ARG_POSITION, 0);
      // posizione e lista del messaggi recuperati dal DataHolder
      if (DataHolder.hasData()) {
        // getData empties the holder, so a later launch made without setData falls back to the
        // intent extra.
        messageList = DataHolder.getData();
      } else {
        messageList = getIntent().getParcelableArrayListExtra(ARG_MESSAGES);
      }

      // Sono stato recuperato da un intent di notifica
      boolean openFromNotification = getIntent().getBooleanExtra("open-from-notification", false);
      // A launch from a notification also re-checks the push registration; a recreated activity
      // skips this because it takes the saved-state branch.
      if (openFromNotification) {
        bramerixFCM = new BramerixFCM(this);
        bramerixFCM.verifyRegid();
      }
    }

    // Create an adapter that when requested, will return a fragment representing an object in
    // the collection.
    //
    // ViewPager and its adapters use support library fragments, so we must use
    // getSupportFragmentManager.
    mCollectionPagerAdapter = new MessageCollectionPagerAdapter(this, getSupportFragmentManager(), messageList);

    // Resolver
    messageResolver = new MessageResolver(this);

    // Set up action bar.
    final ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);

    // Set up the ViewPager, attaching the adapter.
    mViewPager = (ViewPager) findViewById(R.id.pager);
    mViewPager.setAdapter(mCollectionPagerAdapter);
    // The current item is set after the adapter is attached, so the index refers to the adapter's
    // pages.
    mViewPager.setCurrentItem(position);

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(ARG_POSITION, position);
    outState.putParcelableArrayList(ARG_MESSAGES, messageList);
  }

  @Override
  protected void doPositiveClick(int idTitle, String input) {
    // idTitle is the string id the prompt was created with in onOptionsItemSelected, so it
    // identifies which dialog answered.
    switch (idTitle) {
      case R.string.go_to_label:
        try {
          int position = Integer.parseInt(input);
          // Input is one-based: with 5 pages, "3" shows index 2, while "0", "6" or text that is
          // not a number is ignored without any message.
          if (position >= 1 && position <= mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(position - 1);
          }
        } catch (NumberFormatException e) {

        }
        break;
      // Both PDF prompts go to exportPdf, which branches on the same id later to either open the
      // file or mail it.
      case R.string.insert_pdf_num_label:
        exportPdf(input, idTitle);
        break;
      case R.string.insert_mail_pdf_num_label:
        exportPdf(input, idTitle);
        break;
      default:
        break;
    }
  }

  /**
   * Validates the copy count on the calling thread, then shows a modal progress dialog and builds
   * the PDF on a new thread.
   */
  private void exportPdf(final String numMessage, final int typeChoose) {
    final int type = typeChoose;
    try {
      final int num = Integer.parseInt(numMessage);
      // Accepted counts are 1 to 100; "0", "101" or a non-number all reach the outer catch and
      // report num_occurrence_pdf_error.
      if (num <= 0 || num > 100) {
        throw new IllegalArgumentException();
      }
      final ProgressDialog loader = ProgressDialog.show(this, "", getString(R.string.create_pdf), true);
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            // The message on the current page is read again by id, then added num times; for
            // example, a count of 3 gives a list with three entries of the same message.
            Message messageArgs = mCollectionPagerAdapter.getMessage(mViewPager.getCurrentItem());
            Message message = messageResolver.getMessageViaMessageID(Long.valueOf(messageArgs.getId()));
            ArrayList<Message> messages = new ArrayList<Message>();
            for (int i = 0; i < num; i++) {
              messages.add(message);
            }
            // The second argument is the message's sort value as text; the file is then checked
            // before it is used.
            File fileExport = BramerixUtil.getPdfFile(getApplicationContext(), String.valueOf(message.getSort()), messages);
            // A missing or unreadable file is turned into the generic create_file_pdf_error below.
            if (!fileExport.exists() || !fileExport.canRead()) {
              throw new Exception();
            }
            // The id saved from doPositiveClick selects the outcome: open the PDF in a viewer, or
            // attach it to a send chooser.
            if (type == R.string.insert_pdf_num_label) {
              BramerixUtil.startIntentViewPdf(getApplicationContext(), fileExport);
            } else if (type == R.string.insert_mail_pdf_num_label) {
              Intent intentSendMail = new Intent(Intent.ACTION_SEND);
              intentSendMail.setType("text/plain");
              intentSendMail.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
              intentSendMail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_email));
              intentSendMail.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_email, BramerixUtil.getMessageTitle(getApplicationContext(), message)));
              intentSendMail.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileExport));
              startActivity(Intent.createChooser(intentSendMail, getString(R.string.send_email)));
            }
          } catch (ActivityNotFoundException e) {
            // No app to view or send the PDF gives no_apps_pdf; any other failure in this block
            // gives create_file_pdf_error.
            threadHandler.sendEmptyMessage(R.string.no_apps_pdf);
          } catch (Exception e) {
            threadHandler.sendEmptyMessage(R.string.create_file_pdf_error);
          } finally {
            // The progress dialog is dismissed on every path, whether the export succeeded or
            // failed.
            if (loader != null) {
              loader.dismiss();
            }
          }
        }
      }).start();

    } catch (Exception e) {
      threadHandler.sendEmptyMessage(R.string.num_occurrence_pdf_error);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.screen_slide_menu, menu);
    getMenuInflater().inflate(R.menu.collection_message_menu, menu);
    MenuItem precItem = menu.findItem(R.id.action_previous);
    // Previous is enabled only past the first page; on the first page it is disabled and shows the
    // grey icon.
    if (mViewPager.getCurrentItem() > 0) {

      precItem.setEnabled(true);
      precItem.setIcon(R.drawable.previous);
    } else {
      precItem.setEnabled(false);
      precItem.setIcon(R.drawable.previous_disable);
    }
    MenuItem currItem = menu.findItem(R.id.action_current);
    // The title gets the one-based page and the page count, so index 0 of 5 messages passes 1 and
    // 5.
    currItem.setTitle(getString(R.string.action_current, mViewPager.getCurrentItem() + 1, mCollectionPagerAdapter.getCount()));

    MenuItem nextItem = menu.findItem(R.id.action_next);
    MenuItem finishItem = menu.findItem(R.id.action_finish);
    // On the last page, finish replaces next; with an empty list, count - 1 is -1, so next stays
    // visible.
    if (mViewPager.getCurrentItem() == mCollectionPagerAdapter.getCount() - 1) {
      finishItem.setVisible(true);
      nextItem.setVisible(false);
    } else {
      finishItem.setVisible(false);
      nextItem.setVisible(true);
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Stays true for the items handled here; only the default case asks the superclass.
    boolean actionPerformed = true;

    // A reader opened with no messages has none to share.
    Message message = mCollectionPagerAdapter.getCount() > 0 ? messageList.get(mViewPager.getCurrentItem()) : null;

    switch (item.getItemId()) {
      case R.id.action_finish:
        NavUtils.navigateUpTo(this, new Intent(this, MainActivity.class));
        break;
      case R.id.action_current:
        // The jump prompt is offered only when there are more than two pages.
        if (mViewPager.getAdapter().getCount() > 2) {
          DialogFragment promptGoTo = PromptFragment.newInstance(R.string.go_to_label, null, InputType.TYPE_CLASS_NUMBER,
            1, true, null);
          promptGoTo.show(getSupportFragmentManager(), "go_to");
        }
        break;
      case R.id.action_next:
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        break;
      case R.id.action_previous:
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        break;
      case R.id.share_item:
        // With an empty list there is nothing to share, so the item does nothing.
        if (message == null)
          break;
        // oggetto da inviare
        try {
          // The pager's list holds only ids and dates: the message is read again by id (a failed
          // read keeps that copy).
          message = messageResolver.getMessageViaMessageID(Long.valueOf(message.getId()));
        } catch (RemoteException e) {
        }
        try {
          Intent intent = new Intent(Intent.ACTION_SEND);
          intent.setType("text/plain");
          // The shared text is the app name and a colon, the date title, a newline, the body, and,
          // when they are non-empty, the intentions after a separator line.
          StringBuffer messageText = new StringBuffer(getString(R.string.app_name) + ": ");
          messageText.append(message.getDateTitle(this) + "\n");
          messageText.append(message.getText());
          if (message.getIntentions() != null && !"".equals(message.getIntentions())) {
            messageText.append("\n\n-\n\n" + message.getIntentions());
          }
          intent.putExtra(Intent.EXTRA_TEXT, messageText.toString());
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          // No app can take the text, so the error is shown instead.
          displayError(getString(R.string.no_apps_sms));
        }
        break;
      case R.id.export_pdf_item:
        // Both PDF items open the same numeric prompt with their own string id, and the answer
        // comes back in doPositiveClick.
        DialogFragment promptExportPdf = PromptFragment.newInstance(R.string.insert_pdf_num_label, null, InputType.TYPE_CLASS_NUMBER,
          1, true, null);
        promptExportPdf.show(getSupportFragmentManager(), "export_pdf");
        break;
      case R.id.send_mail_pdf_item:
        DialogFragment promptMailPdf = PromptFragment.newInstance(R.string.insert_mail_pdf_num_label, null, InputType.TYPE_CLASS_NUMBER,
          1, true, null);
        promptMailPdf.show(getSupportFragmentManager(), "mail_pdf");
        break;
      default:
        actionPerformed = super.onOptionsItemSelected(item);
        break;
    }

    return actionPerformed;

  }


  /**
   * Pager adapter over the activity's message list; FragmentStatePagerAdapter creates pages on
   * demand through getItem.
   */
  private static class MessageCollectionPagerAdapter extends FragmentStatePagerAdapter {
    private Context mContext;
    private List<Message> messages;

    public MessageCollectionPagerAdapter(Context context, FragmentManager fm, List<Message> messages) {
      super(fm);
      mContext = context;
      this.messages = messages;
    }

    public Message getMessage(int i) {
      // Returns null only when the list is null; an index out of range still throws from the list.
      return messages != null ? messages.get(i) : null;
    }

    @Override
    public Fragment getItem(int i) {
      // Each call builds a new fragment that carries its message as a parcelable under the
      // "message" argument.
      Fragment fragment = new MessageFragment();
      Bundle args = new Bundle();
      args.putParcelable("message", messages.get(i));
      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public int getCount() {
      // Both a null list and an empty list count as zero pages.
      return messages != null && !messages.isEmpty() ? messages.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return messages == null ? null : messages.get(position).getDateTitle(mContext);
    }
  }

  /**
   * A single-instance enum used as a static slot that hands the list from startActivityForResult
   * to the next onCreate.
   */
  private enum DataHolder {
    INSTANCE;

    private ArrayList<Message> mObjectList;

    public static boolean hasData() {
      return INSTANCE.mObjectList != null;
    }


    /**
     * Read-and-clear: the first call returns the list, and later calls return null until setData
     * runs again.
     */
    public static ArrayList<Message> getData() {
      ArrayList<Message> retList = INSTANCE.mObjectList;
      INSTANCE.mObjectList = null;
      return retList;
    }

    public static void setData(ArrayList<Message> objectList) {
      INSTANCE.mObjectList = objectList;
    }
  }
}
