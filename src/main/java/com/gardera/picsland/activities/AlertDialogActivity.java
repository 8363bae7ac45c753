/*
 * Shows one of four panels in a dialog-like screen, picked by the intent's layoutName extra: a
 * two-button alert, a three-button alert, a choice of three output sizes, or a width and height
 * editor. The alert and size-choice panels send the user's pick back through setResult extras and
 * then finish. The custom-size panel keeps width and height in fields shared by its text boxes,
 * step buttons and onBackPressed. Its typed and stepped values are limited to 100–5000. It saves
 * the size to the Data Holder preferences and then opens CollageActivity instead of returning a
 * result.
 */
package com.gardera.picsland.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardera.picsland.R;
import com.gardera.picsland.controllers.AppController;

public class AlertDialogActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();
    private EditText etWidth, etHeight;
    /**
     * Current custom-size values. They start at the screen size, which is not clamped. Every later
     * change made here keeps them within 100 to 5000.
     */
    private int width, height;
    private SharedPreferences prefs;
    private SharedPreferences.Editor spEditor;


    private void initView() {
        etWidth = (EditText) findViewById(R.id.et_width);
        etHeight = (EditText) findViewById(R.id.et_height);
        // The custom-size Done button writes the chosen size here.
        prefs = getSharedPreferences("Data Holder", MODE_PRIVATE);
        spEditor = prefs.edit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_dialog);
        // Clears the window background, so only the panel drawn by the layout shows over the
        // screen behind.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        initView();

        Intent intent = getIntent();
        // Each case makes one wrapper visible and wires only that panel's controls. A name that
        // matches no case wires nothing.
        switch (intent.getStringExtra("layoutName")) {
            case "Alert Message 2 Buttons":
                setAlertMessage2Btn();
                break;
            case "Alert Message 3 Buttons":
                setAlertMessage3Btn();
                break;
            case "Choose Ratio":
                setChooseRatio();
                break;
            case "Custom Size":
                // A touch outside the window won't close the size editor, so typed values aren't
                // dropped by a stray tap.
                setFinishOnTouchOutside(false);
                setCustomSize();
                break;
        }

    }

    @SuppressLint("SetTextI18n")
    private void setCustomSize() {
        findViewById(R.id.wrapper_custom_size).setVisibility(View.VISIBLE);
        // Index 0 of AppController.getScreenDisplay is used as the width and index 1 as the
        // height.
        width = AppController.getScreenDisplay(this).get(0);
        etWidth.setText(width+"");
        etWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action is handled. Typed values outside the range are clamped and
                // written back, so 42 becomes 100 and 9000 becomes 5000, and an empty field gets
                // the last value back. Returning true consumes the action, and other actions
                // return false so they pass on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etWidth.getText().toString().isEmpty()) etWidth.setText(width+"");
                    if (Integer.parseInt(etWidth.getText().toString()) >= 100
                            && Integer.parseInt(etWidth.getText().toString()) <= 5000) {
                        width = Integer.parseInt(etWidth.getText().toString());
                    } else {
                        if (Integer.parseInt(etWidth.getText().toString()) < 100) {
                            width = 100;
                            etWidth.setText(width+"");
                        } else if (Integer.parseInt(etWidth.getText().toString()) > 5000) {
                            width = 5000;
                            etWidth.setText(width+"");
                        }
                    }
                    AppController.hideKeyboard(AlertDialogActivity.this);
                    return true;
                }
                return false;
            }
        });
        // This listener runs for every touch event of a gesture. Only the press (ACTION_DOWN)
        // steps the value by one within the limits, so a tap steps it once.
        findViewById(R.id.fab_width_minus).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AppController.hideKeyboard(AlertDialogActivity.this);
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && width > 100) {
                    width--;
                    etWidth.setText(width+"");
                }
                // Returning true consumes every event of the gesture, so the button's own click
                // handling never sees it.
                return true;
            }
        });
        findViewById(R.id.fab_width_plus).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AppController.hideKeyboard(AlertDialogActivity.this);
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && width < 5000) {
                    width++;
                    etWidth.setText(width+"");
                }
                return true;
            }
        });

        // The height controls copy the width controls: same seed, same Done clamping, same
        // one-step buttons.
        height = AppController.getScreenDisplay(this).get(1);
        etHeight.setText(height+"");
        etHeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Same as the width field: empty text restores the last height, 30 becomes 100,
                // 8000 becomes 5000.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etHeight.getText().toString().isEmpty()) etHeight.setText(height+"");
                    if (Integer.parseInt(etHeight.getText().toString()) >= 100
                            && Integer.parseInt(etHeight.getText().toString()) <= 5000) {
                        height = Integer.parseInt(etHeight.getText().toString());
                    } else {
                        if (Integer.parseInt(etHeight.getText().toString()) < 100) {
                            height = 100;
                            etHeight.setText(height+"");
                        } else if (Integer.parseInt(etHeight.getText().toString()) > 5000) {
                            height = 5000;
                            etHeight.setText(height+"");
                        }
                    }
                    AppController.hideKeyboard(AlertDialogActivity.this);
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.fab_height_minus).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AppController.hideKeyboard(AlertDialogActivity.this);
                // Stops at 100, so repeated taps at the limit leave height unchanged.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && height > 100) {
                    height--;
                    etHeight.setText(height+"");
                }
                return true;
            }
        });
        findViewById(R.id.fab_height_plus).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AppController.hideKeyboard(AlertDialogActivity.this);
                // Stops at 5000, matching the upper bound used by the Done clamping.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && height < 5000) {
                    height++;
                    etHeight.setText(height+"");
                }
                return true;
            }
        });

        findViewById(R.id.btn_size_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without writing preferences, so any earlier saved ratioWidth and
                // ratioHeight stay as they were.
                finish();
            }
        });
        // The size is saved rather than returned as a result. The fields' Done actions first take
        // in and clamp typed values. commit() writes it before CollageActivity is started, so that
        // screen can read ratioWidth and ratioHeight.
        findViewById(R.id.btn_size_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Firing the Done action runs each field's editor listener, so text still being
                // edited is parsed and clamped before saving. For example, a typed 7000 is stored
                // as 5000.
                etWidth.onEditorAction(EditorInfo.IME_ACTION_DONE);
                etHeight.onEditorAction(EditorInfo.IME_ACTION_DONE);
                spEditor.putInt("ratioWidth", width);
                spEditor.putInt("ratioHeight", height);
                spEditor.commit();

                // finish() only marks this screen to close. The method keeps running, so
                // CollageActivity is still started and replaces this dialog.
                finish();

                startActivity(new Intent(AlertDialogActivity.this, CollageActivity.class));
                // Sets the slide animation for the switch to CollageActivity.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void setChooseRatio() {
        // Offers three sizes derived from the caller's layout size and highlights the one equal to
        // that size.
        findViewById(R.id.wrapper_choose_ratio).setVisibility(View.VISIBLE);
        TextView tvRatioSmall = (TextView) findViewById(R.id.tv_ratio_small);
        TextView tvRatioMedium = (TextView) findViewById(R.id.tv_ratio_medium);
        TextView tvRatioMax = (TextView) findViewById(R.id.tv_ratio_max);

        int smallWidth, smallHeight, mediumWidth, mediumHeight, maxWidth, maxHeight;
        String ratio;

        // If the caller sends no layout size, the screen size from AppController is used instead.
        int layoutWidth = getIntent().getIntExtra("layoutWidth", AppController.getScreenDisplay(this).get(0));
        int layoutHeight = getIntent().getIntExtra("layoutHeight", AppController.getScreenDisplay(this).get(1));

        // Pick which of the three offered sizes matches the given layout size
        if ((layoutWidth >= 1000 && layoutHeight >= 1000)
                || (layoutWidth >= 1660 || layoutHeight >= 1660)) {

            // Up to 2500 per side, the layout size is the medium option. For 1080 x 1920, the
            // options are 540 x 960, 1080 x 1920 and 2160 x 3840, and Medium is marked.
            if (layoutWidth <= 2500 && layoutHeight <= 2500) {
                smallWidth = layoutWidth / 2;
                smallHeight = layoutHeight / 2;
                mediumWidth = layoutWidth;
                mediumHeight = layoutHeight;
                maxWidth = layoutWidth * 2;
                maxHeight = layoutHeight * 2;
                ratio = "Medium";
            } else {
                // Above 2500 on either side, the layout size becomes the max option and the others
                // are integer thirds and halves. For 3000 x 2000, the options are 1000 x 666, 1500
                // x 1000 and 3000 x 2000, and Max is marked.
                smallWidth = layoutWidth / 3;
                smallHeight = layoutHeight / 3;
                mediumWidth = layoutWidth / 2;
                mediumHeight = layoutHeight / 2;
                maxWidth = layoutWidth;
                maxHeight = layoutHeight;
                ratio = "Max";
            }
        } else {
            // Small layouts become the smallest option and are scaled up. For 800 x 600, the
            // options are 800 x 600, 1600 x 1200 and 2400 x 1800, and Small is marked.
            smallWidth = layoutWidth;
            smallHeight = layoutHeight;
            mediumWidth = layoutWidth * 2;
            mediumHeight = layoutHeight * 2;
            maxWidth = layoutWidth * 3;
            maxHeight = layoutHeight * 3;
            ratio = "Small";
        }

        // Labels show each option as width x height.
        tvRatioSmall.setText(smallWidth + " x " + smallHeight);
        tvRatioMedium.setText(mediumWidth + " x " + mediumHeight);
        tvRatioMax.setText(maxWidth + " x " + maxHeight);

        // The option chosen above gets the accent color and the other two are grayed.
        if (ratio == "Small") {
            tvRatioSmall.setTextColor(getResources().getColor(R.color.colorAccent));
            tvRatioMedium.setTextColor(getResources().getColor(R.color.gray));
            tvRatioMax.setTextColor(getResources().getColor(R.color.gray));
        } else if (ratio == "Medium") {
            tvRatioSmall.setTextColor(getResources().getColor(R.color.gray));
            tvRatioMedium.setTextColor(getResources().getColor(R.color.colorAccent));
            tvRatioMax.setTextColor(getResources().getColor(R.color.gray));
        } else if (ratio == "Max") {
            tvRatioSmall.setTextColor(getResources().getColor(R.color.gray));
            tvRatioMedium.setTextColor(getResources().getColor(R.color.gray));
            tvRatioMax.setTextColor(getResources().getColor(R.color.colorAccent));
        }

        // Each row returns its own size as int width and height extras with RESULT_OK. The caller
        // reads them in its result callback.
        findViewById(R.id.rl_ratio_small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("width", smallWidth);
                intent.putExtra("height", smallHeight);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.rl_ratio_medium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("width", mediumWidth);
                intent.putExtra("height", mediumHeight);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.rl_ratio_max).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("width", maxWidth);
                intent.putExtra("height", maxHeight);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void setAlertMessage2Btn() {
        // Yes/cancel alert. The message text comes from the required message extra.
        findViewById(R.id.wrapper_alert_2_btn).setVisibility(View.VISIBLE);

        TextView tvAlertYes = (TextView) findViewById(R.id.tv_alert_2_btn_yes);
        TextView tvAlertCancel = (TextView) findViewById(R.id.tv_alert_2_btn_cancel);
        TextView tvAlertMsg = (TextView) findViewById(R.id.tv_alert_2_btn_msg);

        tvAlertMsg.setText(getIntent().getStringExtra("message").toString());
        // The message color falls back to red when the caller passes no msgColor.
        tvAlertMsg.setTextColor(getIntent().getIntExtra("msgColor", Color.RED));

        // Yes returns finish=true with RESULT_OK. Cancel returns finish=false with
        // RESULT_CANCELED, so callers can check either the code or the extra.
        tvAlertYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("finish", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        tvAlertCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("finish", false);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    private void setAlertMessage3Btn() {
        findViewById(R.id.wrapper_alert_3_btn).setVisibility(View.VISIBLE);

        TextView tvAlertEdit = (TextView) findViewById(R.id.tv_alert_3_btn_edit);
        TextView tvAlertHome = (TextView) findViewById(R.id.tv_alert_3_btn_home);
        TextView tvAlertCancel = (TextView) findViewById(R.id.tv_alert_3_btn_cancel);
        TextView tvAlertMsg = (TextView) findViewById(R.id.tv_alert_3_btn_msg);

        // An icon extra of 0 or an absent one means no icon. Any other value is used as a drawable
        // resource id.
        if (getIntent().getIntExtra("icon", 0) != 0) {
            ImageView imageView = (ImageView) findViewById(R.id.iv_icon);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(getIntent().getIntExtra("icon", 0));
        }
        // An empty message hides the text view, so only the icon and buttons remain.
        if (getIntent().getStringExtra("message").toString().equals("")) {
            tvAlertMsg.setVisibility(View.GONE);
        }
        tvAlertMsg.setText(getIntent().getStringExtra("message").toString());
        tvAlertMsg.setTextColor(getIntent().getIntExtra("msgColor", Color.RED));

        // The three buttons return distinct int codes in the finish extra: edit 2, home 1, cancel
        // 0. Only cancel uses RESULT_CANCELED.
        tvAlertEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("finish", 2);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        tvAlertHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("finish", 1);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        tvAlertCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("finish", 0);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so Back does not close this screen. With the size
        // editor showing, it takes in the typed width using the same empty-restore and clamping as
        // the width Done action, then hides the keyboard.
        if (findViewById(R.id.wrapper_custom_size).getVisibility() == View.VISIBLE) {
            if (etWidth.getText().toString().isEmpty()) etWidth.setText(width+"");
            if (Integer.parseInt(etWidth.getText().toString()) >= 100
                    && Integer.parseInt(etWidth.getText().toString()) <= 5000) {
                width = Integer.parseInt(etWidth.getText().toString());
            } else {
                if (Integer.parseInt(etWidth.getText().toString()) < 100) {
                    width = 100;
                    etWidth.setText(width+"");
                } else if (Integer.parseInt(etWidth.getText().toString()) > 5000) {
                    width = 5000;
                    etWidth.setText(width+"");
                }
            }
        }
        AppController.hideKeyboard(this);
    }
}
