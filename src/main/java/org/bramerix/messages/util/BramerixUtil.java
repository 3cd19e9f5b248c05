/*
 * Static helpers for the app: mapping a code to a drawable, reading a stream into bytes, string
 * cleanup, date reordering, message titles, language and app version. For PDF export, getPdfFile
 * creates the file, createTable lays out one row per message using getMessageTitle, and
 * startIntentViewPdf opens the result in another app.
 */
package org.bramerix.messages.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.bramerix.messages.R;
import org.ixvatra.library.model.Message;
import org.ixvatra.library.model.MessagesUtil;
import org.ixvatra.library.model.Tag;

public class BramerixUtil {

	/**
	 * Compares the code case-insensitively with each VisionaryEnum code and returns the first
	 * drawable that matches. A null or unmatched code falls back to the default church drawable.
	 */
	public static int getImage(String codice) {
		int image = R.drawable.bramerix__church;
		if(codice != null) {
		    for(VisionaryEnum visionaryEnum : VisionaryEnum.values()) {
		        if(codice.equalsIgnoreCase(visionaryEnum.getCod())) {
		            image = visionaryEnum.getImage();
		            break;
		        }
		    }
		}
		return image;

	}

	/**
	 * Copies the stream one byte at a time until read returns -1. The finally block closes the
	 * stream even when a read throws, so the caller gives up ownership of the stream.
	 */
	public static byte[] getImage(InputStream in_s) throws IOException {

	    ByteArrayOutputStream img_bytes = new ByteArrayOutputStream();

	    try {
	        while (true) {
	            int rc = in_s.read();
				if (rc == -1) {
					break;
				}
				img_bytes.write(rc);
	        }
	    } finally {
	        in_s.close();
	    }
	    return img_bytes.toByteArray();
	}

	/**
	 * Replaces every char that is not a letter or digit with an underscore and keeps the length,
	 * so "my list!" becomes "my_list_". Used to build the PDF file name.
	 */
	public static String clean(String input_word) {

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < input_word.length(); i++) {
			char current = input_word.charAt(i);
			if (Character.isLetterOrDigit(current))
				sb.append(current);
			else
				sb.append("_");
		}

		return sb.toString();
	}


	/**
	 * Joins tag names with "; " and no trailing separator: tags A, B, C give "A; B; C", and an
	 * empty list gives an empty string.
	 */
	public static String getTagsDescriprion(final List<Tag> tags_message) {

		String descriprion = "";
		for (int i = 0; i < tags_message.size(); i++) {

			if (i == 0)
				descriprion += tags_message.get(i).getTagName();
			else
				descriprion += "; " + tags_message.get(i).getTagName();

		}

		return descriprion;
	}

	/**
	 * Reorders by fixed positions: characters 6-9, 3-4 and 0-1 are joined with dashes, so
	 * "AB.CD.EFGH" becomes "EFGH-CD-AB". Strings shorter than ten characters come back unchanged.
	 */
	public static String trasformDate(final String date_message) {
		String retValue = date_message;
		if(date_message.length() >= 10)
			retValue = date_message.substring(6, 10) + "-" + date_message.substring(3, 5) + "-"
					+ date_message.substring(0, 2);
		return retValue;
	}
    /**
     * Newline pairs are replaced first, so a blank line becomes one space rather than two. The
     * double-space pass runs only once.
     */
    public static String getTrimMessage(String raw_message) {

        return raw_message.replace("\n\n", " ").replace("\n", " ").replace("  ", " ");

    }

	/**
	 * Each constant pairs the code that getImage(String) compares against with a display
	 * description and a drawable id.
	 */
	public enum VisionaryEnum {

		Mirjana("Mirjana", "Mirjana Dragicevic-Soldo", R.drawable.visionary_1),
		Ivanka("Ivanka", "Ivanka Ivankovic-Elez", R.drawable.visionary_2),
		Jakov("Jakov", "Jakov Colo", R.drawable.visionary_3),
		Ivan("Ivan", "Ivan Dragicevic", R.drawable.visionary_4),
		Vicka("Vicka", "Vicka Ivankovic-Mijatovic", R.drawable.visionary_5),
		Marija("Marija", "Marija Pavlovic-Lunetti", R.drawable.visionary_6);
		
		private String cod;
		private String desc;
		private int image;
		
		private VisionaryEnum(String cod, String desc, int image) {
			this.cod = cod;
			this.desc = desc;
			this.image = image;
		}
		
		public String getCod() {
			return cod;
		}
		
		public String getDesc() {
			return desc;
		}
		
		public int getImage() {
			return image;
		}
		
	}

    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns the two characters at indices 13 and 14 of the stored language preference, or null
     * when the preference is unset.
     */
    public static String getLanguage(Context context) {

        String lang = PreferenceManager.getDefaultSharedPreferences(context).getString("language_preference", null);
        if(lang != null)
            lang = lang.substring(13, 15);
        return lang;
    }

    /**
     * Type "1" or "2" puts a fixed type string into the message label. A type starting with S uses
     * the secret label with the rest of the type, so "S3" passes "3" and a bare "S" passes an
     * empty string. Any other type, or null, gives the message label with an empty number.
     */
    public static String getMessageTitle(Context context, Message message) {
        boolean isSegreto = false;
        String initTitle = "";
        String number = "";
        if(message.getType() != null && message.getType().equals("1")) {
            number = context.getString(R.string.message_type_1);
        }
        else if(message.getType() != null && message.getType().equals("2")) {
            number = context.getString(R.string.message_type_2);
        }
        else if(message.getType() != null && message.getType().startsWith("S")) {
            number = message.getType();
            initTitle = context.getString(R.string.pre_secret_label, (number.length() > 1 ? number.substring(1) : "")) + " ";
            isSegreto = true;
        }
        if(!isSegreto)
            initTitle = context.getString(R.string.pre_message_label, number) + " ";
        String title = initTitle + message.getDateTitle(context);
        if(message.getVisionary() != null && !message.getVisionary().equals("null"))
            title += " (" + message.getVisionary() + ")";
        return title;
    }

    public static File getPdfFile(Context mContext, String keyword, ArrayList<Message> messages_public) throws Exception {

        // The folder is named after the app and sits under the app-specific external files dir;
        // mkdir creates only this last level.
        File pdfFolder = new File(mContext.getExternalFilesDir(null) + File.separator + mContext.getString(R.string.app_name));
        if (!pdfFolder.exists()) {
            pdfFolder.mkdir();
        }

        // The keyword is trimmed, lowercased and cleaned, so "My List" becomes my_list.pdf. An
        // existing file with that name is overwritten.
        File file = new File(pdfFolder, clean(keyword.trim().toLowerCase()) + ".pdf");

        Document document = new Document();

        document.setMargins(5f, 5f, 5f, 5f);

        document.setPageSize(PageSize.A4);

        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();


        PdfPTable table = createTable(mContext, messages_public);

        document.add(table);
        document.close();
        return file;
    }

    public static PdfPTable createTable(Context mContext, final List<Message> messages_public) throws Exception {
        // The 1:3 ratio gives the image column a quarter of the page width and the text column
        // three quarters.
        float[] columnWidths = new float[]{1f, 3f};
        PdfPTable table = new PdfPTable(columnWidths);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.setWidthPercentage(100f);

        Font fontMessage = new Font(Font.FontFamily.HELVETICA, 12, Font.ITALIC, BaseColor.BLACK);
        Font fontTitle = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD, BaseColor.BLACK);

        byte[] image = MessagesUtil.getImage(mContext.getAssets().open("ourlady.png"));
        Image image_madonna = Image.getInstance(image);



        for (Message message : messages_public) {
            // Each message adds exactly two cells, which fill one row: the scaled image, then a
            // nested table with the centered title above the text. An empty list gives a table
            // with no rows.
            PdfPCell cell = new PdfPCell(image_madonna, true);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPaddingBottom(5f);
            cell.setPaddingTop(5f);
            cell.setPaddingRight(5f);
            cell.setPaddingLeft(5f);
            table.addCell(cell);
            PdfPTable nestedTable = new PdfPTable(1);
            PdfPCell nestedCellTitle = new PdfPCell(new Phrase(getMessageTitle(mContext, message), fontTitle));
            PdfPCell nestedCellMessage = new PdfPCell(new Phrase(MessagesUtil.getTrimMessage(message.getText()), fontMessage));
            nestedCellTitle.setBorder(Rectangle.NO_BORDER);
            nestedCellTitle.setHorizontalAlignment(Element.ALIGN_CENTER);
            nestedCellMessage.setBorder(Rectangle.NO_BORDER);
            nestedCellMessage.setHorizontalAlignment(Element.ALIGN_LEFT);
            nestedTable.addCell(nestedCellTitle);
            nestedTable.addCell(nestedCellMessage);
            table.addCell(nestedTable);
        }
        return table;
    }

    public static void startIntentViewPdf(Context mContext, File fileExport) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // The extension is the text after the last dot, so "my_list.pdf" gives "pdf", which
        // MimeTypeMap turns into a MIME type.
        String extension = fileExport.getName().substring(fileExport.getName().lastIndexOf(".") + 1);
        String type = mime.getMimeTypeFromExtension(extension);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // From API level N, file URIs may not be passed to other apps, so a FileProvider content
        // URI with a read grant is used instead. The authority string must match the provider the
        // app declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri pdfURI =
                    FileProvider.getUriForFile(mContext, "org.bramerix.messages.fileProvider", fileExport);
            intent.setDataAndType(pdfURI, type);
        } else {
            intent.setDataAndType(Uri.fromFile(fileExport), type);
        }
        // Callers may hand in the application context, which can only start a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
