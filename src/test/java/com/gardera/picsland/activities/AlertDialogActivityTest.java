/*
 * Drives AlertDialogActivity under Robolectric in each of its layouts, which the test picks
 * through intent extras. Each check builds a fresh activity with open and acts on it by clicks,
 * raw touch events or the keyboard's Done action. It then reads back the result code and extras,
 * the field text, the "Data Holder" preferences or the next started activity. The button dialogs
 * answer through a "finish" extra and the ratio chooser through "width" and "height". The custom
 * size dialog answers through preferences and a started CollageActivity.
 */
package com.gardera.picsland.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.gardera.picsland.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dialogs as their callers start them: the "layoutName" extra picks the layout.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogActivityTest {

    @Test
    public void buttonDialogsAnswerWithTheTappedButton() {
        // The two-button dialog answers with a Boolean: yes gives RESULT_OK and true, cancel gives
        // RESULT_CANCELED and false.
        assertAnswer("Alert Message 2 Buttons", R.id.tv_alert_2_btn_yes, Activity.RESULT_OK, true);
        assertAnswer("Alert Message 2 Buttons", R.id.tv_alert_2_btn_cancel, Activity.RESULT_CANCELED, false);
        // The three-button dialog answers with an int: edit is 2 and home is 1, both with
        // RESULT_OK, and only cancel, 0, comes back as RESULT_CANCELED. The expected values are
        // boxed Integers, so an extra stored as another type, such as a Long, would not match.
        assertAnswer("Alert Message 3 Buttons", R.id.tv_alert_3_btn_edit, Activity.RESULT_OK, 2);
        assertAnswer("Alert Message 3 Buttons", R.id.tv_alert_3_btn_home, Activity.RESULT_OK, 1);
        assertAnswer("Alert Message 3 Buttons", R.id.tv_alert_3_btn_cancel, Activity.RESULT_CANCELED, 0);
    }

    @Test
    public void chooseRatioOffersThreeSizesAroundTheCanvas() {
        // A small canvas is the smallest offer, a middle one the medium, a large one the largest.
        assertRatios(800, 600, "800 x 600", "1600 x 1200", "2400 x 1800", R.id.tv_ratio_small);
        // 1200 x 1500 is offered at half size, as is and doubled, and as the middle offer it is
        // the highlighted one.
        assertRatios(1200, 1500, "600 x 750", "1200 x 1500", "2400 x 3000", R.id.tv_ratio_medium);
        // 3000 x 2000 is offered at a third, a half and as is; 2000 / 3 shows as 666, so the sizes
        // are cut down, not rounded.
        assertRatios(3000, 2000, "1000 x 666", "1500 x 1000", "3000 x 2000", R.id.tv_ratio_max);

        AlertDialogActivity dialog = open(new Intent().putExtra("layoutName", "Choose Ratio")
                .putExtra("layoutWidth", 1200).putExtra("layoutHeight", 1500));
        // The click goes to the row, not to its label; picking the largest offer for 1200 x 1500
        // answers 2400 x 3000.
        dialog.findViewById(R.id.rl_ratio_max).performClick();
        ShadowActivity shadow = shadowOf(dialog);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(2400, shadow.getResultIntent().getIntExtra("width", 0));
        assertEquals(3000, shadow.getResultIntent().getIntExtra("height", 0));
    }

    @Test
    public void customSizeKeepsTheSidesWithin100To5000AndDoneOpensTheCollage() {
        AlertDialogActivity dialog = open(new Intent().putExtra("layoutName", "Custom Size"));
        EditText width = dialog.findViewById(R.id.et_width);
        EditText height = dialog.findViewById(R.id.et_height);

        // Done after 42 raises the width to the floor of 100; minus at the floor stays at 100, and
        // plus then steps by one to 101.
        type(width, "42");
        assertEquals("100", width.getText().toString());
        tap(dialog, R.id.fab_width_minus);
        assertEquals("100", width.getText().toString());
        tap(dialog, R.id.fab_width_plus);
        assertEquals("101", width.getText().toString());
        // 9000 is cut to the cap of 5000, and plus at the cap leaves it there.
        type(height, "9000");
        assertEquals("5000", height.getText().toString());
        tap(dialog, R.id.fab_height_plus);
        assertEquals("5000", height.getText().toString());

        // Back clamps the width too, and leaves the dialog open.
        width.setText("6000");
        dialog.onBackPressed();
        assertEquals("5000", width.getText().toString());
        assertFalse(dialog.isFinishing());

        // Done saves both sides under ratioWidth and ratioHeight, starts CollageActivity and
        // finishes; mode 0 is MODE_PRIVATE, the same "Data Holder" file the collage tests read.
        dialog.findViewById(R.id.btn_size_done).performClick();
        assertEquals(5000, dialog.getSharedPreferences("Data Holder", 0).getInt("ratioWidth", 0));
        assertEquals(5000, dialog.getSharedPreferences("Data Holder", 0).getInt("ratioHeight", 0));
        assertEquals(CollageActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }

    /**
     * Emptying a field keeps its last value, on the Done key and on Back; the Done button takes in
     * and clamps sizes typed without the Done key.
     */
    @Test
    public void customSizeEmptyFieldKeepsItsValueAndDoneTakesTheTypedSize() {
        AlertDialogActivity dialog = open(new Intent().putExtra("layoutName", "Custom Size"));
        EditText width = dialog.findViewById(R.id.et_width);
        EditText height = dialog.findViewById(R.id.et_height);
        // The starting height is recorded rather than fixed, so the check does not depend on what
        // the dialog puts there first.
        String screenHeight = height.getText().toString();

        type(width, "300");
        // An empty field on Done falls back to the last accepted value, 300, not to the floor of
        // 100.
        type(width, "");
        assertEquals("300", width.getText().toString());
        type(height, "");
        assertEquals(screenHeight, height.getText().toString());
        width.setText("");
        dialog.onBackPressed();
        assertEquals("300", width.getText().toString());

        // Neither value goes through the Done key, so the Done button must read both fields
        // itself: 42 becomes 100 in the field and in the preferences, and 1200 is kept.
        width.setText("42");
        height.setText("1200");
        dialog.findViewById(R.id.btn_size_done).performClick();
        assertEquals("100", width.getText().toString());
        assertEquals(100, dialog.getSharedPreferences("Data Holder", 0).getInt("ratioWidth", 0));
        assertEquals(1200, dialog.getSharedPreferences("Data Holder", 0).getInt("ratioHeight", 0));
    }

    /**
     * setup() runs create, start, postCreate, resume and makes the activity visible, so its views
     * can be found and clicked.
     */
    private static AlertDialogActivity open(Intent extras) {
        return Robolectric.buildActivity(AlertDialogActivity.class, extras).setup().get();
    }

    /**
     * Opens a button dialog with a message, taps one button and checks that the dialog finishes
     * with the given code; the answer is compared with equals against the object held in the
     * "finish" extra.
     */
    private static void assertAnswer(String layout, int button, int resultCode, Object answer) {
        AlertDialogActivity dialog = open(new Intent().putExtra("layoutName", layout)
                .putExtra("message", "Sure?"));
        dialog.findViewById(button).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(resultCode, shadowOf(dialog).getResultCode());
        assertEquals(answer, shadowOf(dialog).getResultIntent().getExtras().get("finish"));
    }

    /**
     * Opens the ratio chooser for a width x height canvas and checks the three labels in order
     * (small, medium, max), and that the highlighted one is in colorAccent while the others are
     * gray.
     */
    private static void assertRatios(int width, int height, String small, String medium,
                                     String max, int highlighted) {
        AlertDialogActivity dialog = open(new Intent().putExtra("layoutName", "Choose Ratio")
                .putExtra("layoutWidth", width).putExtra("layoutHeight", height));
        int[] ids = {R.id.tv_ratio_small, R.id.tv_ratio_medium, R.id.tv_ratio_max};
        String[] sizes = {small, medium, max};
        for (int i = 0; i < ids.length; i++) {
            TextView size = dialog.findViewById(ids[i]);
            assertEquals(sizes[i], size.getText().toString());
            assertEquals(dialog.getResources().getColor(ids[i] == highlighted
                    ? R.color.colorAccent : R.color.gray), size.getCurrentTextColor());
        }
    }

    /**
     * onEditorAction with IME_ACTION_DONE runs the field's editor action handling, as the
     * keyboard's Done key would.
     */
    private static void type(EditText field, String value) {
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * A whole tap: down, a move and up.
     */
    private static void tap(Activity dialog, int button) {
        // Down, move and up share one timestamp and the point (1, 1) inside the view, with no meta
        // keys, so the view sees one complete gesture.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            dialog.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }
}
