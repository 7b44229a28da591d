/*
 * Shows the stored smilies in a grid inside an alert dialog. The list is read from the smiley
 * table once, when the dialog is built. Each cell loads its image with Glide from the forum's
 * default smiley folder. A tap passes the smiley's code to the listener and closes the dialog.
 * With no smilies stored, the layout's empty view shows instead of the grid.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evnelio.epc.R;

import app.data.AppDatabase;
import app.forum3.CommonUtils;
import app.model.Credentials;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the smilies GetSmiliesJob stored; a tap hands the smiley's code to the listener.
 */
public class SmiliesDialog extends AlertDialog {

    public interface SmiliesDialogListener {
        void onSmiliesSelected(String smiliesCode);
    }

    public SmiliesDialog(Context context, final SmiliesDialogListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_smilies, null);
        GridView grid = view.findViewById(R.id.gv_smilies);
        grid.setEmptyView(view.findViewById(android.R.id.empty));

        // SmileyDao gives null rather than an empty list before the first download.
        List<Credentials> smilies = AppDatabase.getInstance(context).getSmileyDao().getSmilies();
        if (smilies == null) {
            smilies = new ArrayList<>();
        }
        // getView is overridden because each cell is an ImageView to fill from a url, not a text
        // view.
        grid.setAdapter(new ArrayAdapter<Credentials>(context, R.layout.smiley_item, smilies) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A reused cell is loaded again, and Glide replaces its earlier request with this
                // one.
                ImageView imageView = (ImageView) (convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.smiley_item, parent, false));
                // E.g. a file name smile.gif becomes images/smilies/default/smile.gif, which
                // CommonUtils makes absolute.
                Glide.with(getContext())
                        .load(CommonUtils.toAbsoluteUrl("images/smilies/default/" + getItem(position).getFileName()))
                        .into(imageView);
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid returns the adapter's item at that position.
                listener.onSmiliesSelected(((Credentials) parent.getItemAtPosition(position)).getCode());
                dismiss();
            }
        });

        setTitle(R.string.smilies_title);
        setView(view);
    }
}
