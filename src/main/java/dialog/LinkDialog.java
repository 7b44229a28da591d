/*
 * Builds an alert dialog from the dialog_link layout, with a url field and a text field. OK passes
 * both texts to LinkDialogListener.insertLink. Cancel has no listener, so it only closes the
 * dialog. The listener is called once per OK press, and never with an empty url.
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
 * Asks for a link's url and text and hands both to the listener.
 */
public class LinkDialog extends AlertDialog {

    public interface LinkDialogListener {
        void insertLink(String url, String title);
    }

    public LinkDialog(Context context, final LinkDialogListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_link, null);
        final EditText urlInput = view.findViewById(R.id.et_link_url);
        final EditText titleInput = view.findViewById(R.id.et_link_title);

        setTitle(R.string.link_title);
        setView(view);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing is inserted without a url.
                if (urlInput.getText().length() > 0) {
                    // The title may be empty; it is passed on as typed.
                    listener.insertLink(urlInput.getText().toString(), titleInput.getText().toString());
                }
            }
        });
        // The cast picks the OnClickListener overload of setButton for the null argument.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }
}
