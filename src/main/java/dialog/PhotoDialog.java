/*
 * Builds an alert dialog from the dialog_photo layout with one url field. OK passes the typed text
 * to PhotoDialogListener.insertImage, and Cancel only closes the dialog. A url of only spaces has
 * a length above zero, so it is passed on as it is.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.evnelio.epc.R;

/**
 * Asks for an image url and hands it to the listener.
 */
public class PhotoDialog extends AlertDialog {

    public interface PhotoDialogListener {
        void insertImage(String url);
    }

    public PhotoDialog(Context context, final PhotoDialogListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_photo, null);
        final EditText urlInput = view.findViewById(R.id.et_photo_url);

        setTitle(R.string.photo_title);
        setView(view);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing is inserted without a url.
                if (urlInput.getText().length() > 0) {
                    listener.insertImage(urlInput.getText().toString());
                }
            }
        });
        // The cast picks the OnClickListener overload of setButton for the null argument.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}
