package com.gardera.picsland.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gardera.picsland.R;
import com.gardera.picsland.controllers.AppController;
import com.gardera.picsland.holders.DataHolderClass;
import com.gardera.picsland.utils.ConstantUtils;

import java.io.File;

/**
 * Shows a saved picture (the "savedImageFile" extra) with share and delete. Opened from the
 * creations list ("FromCreation") back just closes; after a save it asks where to go.
 */
public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();

    private ImageView ivPreview;
    private File savedImageFile;
    private boolean fromCreation;

    private void initView() {
        ivPreview = (ImageView) findViewById(R.id.iv_preview);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    private void initValue() {
        savedImageFile = (File) getIntent().getSerializableExtra("savedImageFile");
        fromCreation = getIntent().getBooleanExtra("FromCreation", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        initView();
        initValue();
        Glide.with(this).load(savedImageFile).into(ivPreview);

        //Analytics
        if (AppController.runAnalytics(this)) AppController.trackScreen(getApplicationContext(), TAG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_share:
                // No package, so the system lets the user choose the app.
                AppController.shareIntent(this, null, "Made with " + getString(R.string.app_name),
                        Uri.fromFile(savedImageFile));
                break;
            case R.id.btn_delete:
                Intent mIntent = new Intent(this, AlertDialogActivity.class);
                mIntent.putExtra("layoutName", "Alert Message 2 Buttons");
                mIntent.putExtra("message", "Delete this picture?");
                mIntent.putExtra("msgColor", Color.RED);
                startActivityForResult(mIntent, ConstantUtils.REQUEST_ALERT_2_BTN);
                break;
        }
    }

    /**
     * The flag makes CreationActivity reload its list when it comes back.
     */
    private void deletePhoto() {
        savedImageFile.delete();
        DataHolderClass.getInstance().setDeletedPhoto(true);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only yes, edit and home come back with RESULT_OK; cancel and a touch outside the dialog
        // leave the preview as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == ConstantUtils.REQUEST_ALERT_2_BTN) {
                if (data.getBooleanExtra("finish", false)) deletePhoto();
            } else if (requestCode == ConstantUtils.REQUEST_ALERT_3_BTN) {
                switch (data.getIntExtra("finish", 0)) {
                    case 2:
                        // edit: back to the editor the picture was saved from
                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    case 1:
                        // home: the screens above the home screen are closed
                        Intent mIntent = new Intent(this, MainActivity.class);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mIntent);
                        finish();
                        break;
                }
            }
        }
    }

    // Events: if user click the back button
    @Override
    public void onBackPressed() {
        if (fromCreation) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            // After a save the user chooses: back to the editor, home, or stay.
            Intent mIntent = new Intent(this, AlertDialogActivity.class);
            mIntent.putExtra("layoutName", "Alert Message 3 Buttons");
            mIntent.putExtra("message", "");
            mIntent.putExtra("msgColor", Color.RED);
            mIntent.putExtra("icon", R.drawable.icon_edit);
            startActivityForResult(mIntent, ConstantUtils.REQUEST_ALERT_3_BTN);
        }
    }
}
