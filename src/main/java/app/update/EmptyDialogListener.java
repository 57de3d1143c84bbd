/*
 * A click listener that does nothing, neither at construction nor on click, for buttons whose only
 * effect is closing.
 */
package app.update;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * A dialog button that only closes its dialog (the dialog closes itself).
 */
public class EmptyDialogListener implements DialogInterface.OnClickListener {

    public EmptyDialogListener(Activity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
