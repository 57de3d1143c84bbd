/*
 * Shows every PermissionType's notice title and message in one text view and waits for the confirm
 * button. The click sets first_visit to false in PrefStore, starts MainActivity with a copy of
 * this screen's extras, and closes. PrefStore must already be loaded for that write.
 */
package com.dorvanor.happyorder.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.permission.PermissionType;
import app.storage.PrefStore;

import com.dorvanor.happyorder.R;

/**
 * The first visit's screen: what each permission is for. Confirmed, the visit is recorded and the
 * start goes on to MainActivity with what this screen was given.
 */
public class PermissionActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        // Notices follow the enum's declaration order, each as title, line break, message, blank
        // line; the final blank line is trimmed.
        StringBuilder notices = new StringBuilder();
        for (PermissionType type : PermissionType.values()) {
            notices.append(getString(type.notiTitleRes)).append('\n')
                    .append(getString(type.notiMessageRes)).append("\n\n");
        }
        ((TextView) findViewById(R.id.permission_notices)).setText(notices.toString().trim());

        findViewById(R.id.permission_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefStore.getInstance().putBoolean("first_visit", false);
                Intent intent = new Intent(PermissionActivity.this, MainActivity.class);
                // Copies this screen's extras, so the data the start was given reaches
                // MainActivity.
                intent.putExtras(getIntent());
                startActivity(intent);
                // Finishing takes this screen off the back stack, so back from MainActivity does
                // not return here.
                finish();
            }
        });
    }
}
