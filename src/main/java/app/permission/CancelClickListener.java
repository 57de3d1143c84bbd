package app.permission;

import android.content.DialogInterface;

public class CancelClickListener
        implements DialogInterface.OnClickListener {
    public final c.f.a.e_2 request;

    /**
     * The RationaleHandler argument is not stored. Only the request is kept and cancelled on
     * click.
     */
    public CancelClickListener(RationaleHandler rationaleHandler, c.f.a.e_2 request) {
        this.request = request;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.request.cancel();
    }
}
