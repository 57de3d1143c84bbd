package app.permission;

import android.content.Context;

import androidx.appcompat.app.AlertController;

import b.b.k.k;

import com.dorvanor.happyorder.R;

import app.common.Logger;

public class RationaleHandler implements c.f.a.d_2 {

    public String message;
    public String title;

    /**
     * Title and message are resolved once, here, from the permission's settings resources.
     */
    public RationaleHandler(Context context, PermissionType permission) {
        this.title = context.getString(permission.settingTitleRes);
        this.message = context.getString(permission.settingMessageRes);
    }

    @Override
    public void a(Context context, Object data, c.f.a.e_2 request) {
        // The data must be null or a Void.
        Logger.logMessage("#### showRationale data  :" + (Void) data);
        // The dialog uses the context passed to this call, not the one given at construction.
        k.a_2 aVar = new k.a_2(context);
        AlertController.b_2 alertParams = aVar.a;
        alertParams.r = false;
        alertParams.f = this.title;
        alertParams.h = this.message;
        // Both buttons share one request, so either choice ends in request.cancel().
        SettingsClickListener settingsClick = new SettingsClickListener((RationaleHandler) this, context, request);
        alertParams.i = alertParams.a.getText((R.string.setting));
        alertParams.k = settingsClick;
        CancelClickListener cancelClick = new CancelClickListener((RationaleHandler) this, request);
        alertParams.l = alertParams.a.getText((R.string.cancel));
        alertParams.n = cancelClick;
        aVar.a().show();
    }
}
