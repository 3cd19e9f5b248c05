/*
 * Base list adapter that holds messages loaded through a MessageResolver and turns each one into a
 * row with a title, flattened text, a rounded image and a favourite marker. Subclasses fill the
 * list through the abstract query methods. The sort order is read from preferences once, when the
 * adapter is built.
 */
package org.bramerix.messages.orm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.bramerix.messages.R;
import org.bramerix.messages.util.BramerixUtil;
import org.bramerix.messages.view.RoundedTransformation;
import org.ixvatra.library.model.Message;
import org.ixvatra.library.model.Tag;

public abstract class AMessageAdapter extends BaseAdapter {

    protected Context mContext;
    protected MessageResolver messageResolver;
    protected String sortOrder;
    private SharedPreferences sharedPrefs;
    protected ArrayList<Message> messages = new ArrayList<>();

    public AMessageAdapter(Context c) {
        mContext = c;
        messageResolver = new MessageResolver(c);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        // The order is built only once, here, so a later change to the preference needs a new
        // adapter. For example, a stored value of DESC gives "sort_date DESC".
        sortOrder = "sort_date " + sharedPrefs.getString("sort_menulists_preference", mContext.getString(R.string.menulists_sort_order));
    }

    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    public void clear() {
        // A fresh list is assigned instead of clearing the old one, so a list obtained earlier
        // from getMessages keeps its old items.
        messages = new ArrayList<>();
        notifyDataSetChanged();
    }


    public Object getItem(int i) {
        return messages != null ? messages.get(i) : null;
    }

    public long getItemId(int i) {
        // The message id is a string parsed as a long, so a non-numeric id throws
        // NumberFormatException.
        return Long.valueOf(messages.get(i).getId());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if(rowView == null){
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.fragment_message_adapter, parent, false);
            rowView.setTag(messages.get(position));
        }

        Message message = messages.get(position);

        TextView dateOfMessage = (TextView) rowView.findViewById(R.id.date_of_message);
        dateOfMessage.setText(getSimpleMessageTitle(message));

        TextView textOfMessage = (TextView) rowView.findViewById(R.id.text_of_message);
        String text = message.getText();
        textOfMessage.setText(getTrimMessage(text));

        ImageView icon = (ImageView) rowView.findViewById(R.id.icon);

        // Loads the image for the message's visionary, rounds it and scales it to 100 by 100
        // before placing it in the row icon.
        Picasso
                .with(mContext)
                .load(BramerixUtil.getImage(message.getVisionary()))
                .transform(new RoundedTransformation(50, 4))
                .resize(100,100)
                .into(icon);

        ImageView favorite = (ImageView) rowView.findViewById(R.id.favorite);
        // Only the exact flag "Y" shows the marker. INVISIBLE, unlike GONE, keeps the row layout
        // the same in both cases.
        if(message.getFavorites() != null && message.getFavorites().equals("Y")){
            favorite.setVisibility(View.VISIBLE);
        }else{
            favorite.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    public ArrayList<Message> getMessages() {
        return messages != null ? messages : null;
    }

    private String getSimpleMessageTitle(final Message message){
        StringBuffer text = new StringBuffer();

        // A type starting with S uses the pre_secret_label format, and the rest of the type fills
        // it in: "SX" gives X, and a bare "S" gives an empty string.
        if ((message.getType() != null)
                && (message.getType().startsWith("S"))) {
            String seerOfMessage = "";
            if (message.getType().length() > 1) {
                seerOfMessage = message.getType().substring(1);
            }
            text.append (mContext.getString(R.string.pre_secret_label, seerOfMessage) + " " + message.getDateTitle(mContext));
        }
        else {
            text.append (message.getDateTitle(mContext));
        }

        return text.toString();
    }

    private String getTrimMessage(final String rawMessage){
        String retValue = null;
        if (!TextUtils.isEmpty(rawMessage)) {
            // Each replacement runs once over the whole text, so "a\n\nb" becomes "a b" but three
            // spaces become two. Null or empty input returns null.
            retValue = rawMessage.replace("\n\n", " ").replace("\n", " ").replace("  ", " ");
        }
        return retValue;
    }

    public abstract int updateData(final String filter);
    public abstract ArrayList<Message> findMessageIDs();
    public abstract void updateMessageData(int offset);
    public abstract int getSummaryCount();

    public Tag getTagViaTagID(String idTag) throws RemoteException {
        long idSource = Long.parseLong(idTag);
        return messageResolver.getTagViaTagID(idSource);
    }
}
