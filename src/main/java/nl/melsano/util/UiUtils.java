/*
 * Static helpers that show or hide the soft keyboard for an EditText, strip accents from text, and
 * post refresh, progress and start/stop events on the default EventBus. Refresh and start/stop
 * events are sticky, so a subscriber that registers later still receives the most recent one.
 * Progress events are plain posts and reach only subscribers registered at that moment.
 */
package nl.melsano.util;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;

import java.text.Normalizer;

import nl.melsano.models.events.ProgressEvent;
import nl.melsano.models.events.RefreshEvent;
import nl.melsano.models.events.StartStopEvent;

@SuppressWarnings("WeakerAccess")
public final class UiUtils {

    // Keyboard helpers
    public static void showKeyboard(Activity activity, EditText value) {
        // Focus is requested first because showSoftInput acts on the currently focused view. A
        // null input method manager is skipped without error.
        value.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(value, InputMethodManager.SHOW_IMPLICIT);
    }
    public static void hideKeyboard(Activity activity, EditText value) {
        value.performClick();
        value.clearFocus();
        InputMethodManager imm = (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the keyboard is hidden for the whole window.
        if (imm != null)
            imm.hideSoftInputFromWindow(value.getWindowToken(), 0);
    }

    // String helpers
    public static String stripAccents(String s) {
        // NFKD splits an accented letter into its base letter and a combining mark, then every
        // non-ASCII character is removed. So "é" becomes "e", while a character with no ASCII
        // decomposition, such as "ß", disappears entirely.
        return Normalizer.normalize(s, Normalizer.Form.NFKD).replaceAll("[^\\p{ASCII}]", "");
    }

    // Command posters
    public static void postRefresh() {
        EventBus.getDefault().postSticky(new RefreshEvent());
    }
    public static void postProgress(String message, int percent) {
        // Takes the message before the percent, while ProgressEvent's constructor takes them in
        // the opposite order.
        EventBus.getDefault().post(new ProgressEvent(percent, message));
    }
    @SuppressWarnings("unused")
    public static void postStart(String message) {
        EventBus.getDefault().postSticky(new StartStopEvent(StartStopEvent.Mode.START, message));
    }
    public static void postStart() {
        EventBus.getDefault().postSticky(new StartStopEvent(StartStopEvent.Mode.START));
    }
    @SuppressWarnings("unused")
    public static void postStop() {
        EventBus.getDefault().postSticky(new StartStopEvent(StartStopEvent.Mode.STOP));
    }
}
