/*
 * Tests MainActivity through Robolectric, one test per job: cycling fonts and colours, the emoji
 * popup, the fab that locks the status and shows the menu, saving, sharing to named apps or
 * through a chooser, a new status, and back. start() builds a fresh activity before every test and
 * fills the fields that the helpers share. click() performs the click and then idles the main
 * looper, so that posted work and toasts have finished before the asserts run. The menu tests call
 * openMenu() first so the menu is shown over a written status.
 */
package sas.mystatuseditor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.vanniktech.emoji.EmojiPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each job of MainActivity, launched as the start launches it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Reassigned in start() before every test, so no state carries over between tests.
     */
    private MainActivity activity;
    private ShadowActivity shadow;
    private TextView status;
    private View menu;
    /**
     * The public Pictures directory, where the tests look for both the saved pictures and the
     * shared images.
     */
    private final File pictures =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        shadow.getNextStartedActivity(); // the permission request made at start
        status = activity.findViewById(R.id.texts);
        menu = activity.findViewById(R.id.menu);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper, so toasts and view changes are
        // in place before anything is checked.
        shadowOf(getMainLooper()).idle();
    }

    /** Writes a status and presses the fab with no view focused, so the fab may not rely on focus. */
    private void openMenu() {
        status.setText("Hello");
        click(R.id.fab);
    }

    /**
     * Assumes the status background is a ColorDrawable, otherwise the cast fails the test.
     */
    private int color() {
        return ((ColorDrawable) status.getBackground()).getColor();
    }

    /**
     * Returns the position of the background colour in R.array.colors and fails if it matches no
     * entry, so a bare call asserts that the colour comes from the array.
     */
    private int colorIndex() {
        int[] colors = activity.getResources().getIntArray(R.array.colors);
        int color = color();
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) return i;
        }
        throw new AssertionError("not a colour of the array: " + Integer.toHexString(color));
    }

    /**
     * The tests compare these results with assertSame, so they depend on each call for a path
     * giving back the same Typeface object that the activity set.
     */
    private Typeface font(int n) {
        return Typeface.createFromAsset(activity.getAssets(), "fonts/f" + n + ".ttf");
    }

    /**
     * Locked means the menu is VISIBLE and both the status and the emoji button are disabled.
     * Unlocked means the menu is GONE, both are enabled, and the menu alpha is 0.
     */
    private void assertLocked(boolean locked) {
        assertEquals(locked ? View.VISIBLE : View.GONE, menu.getVisibility());
        assertEquals(!locked, status.isEnabled());
        assertEquals(!locked, activity.findViewById(R.id.emoji).isEnabled());
        if (!locked) assertEquals(0f, menu.getAlpha(), 0f);
    }

    /**
     * Registers a package with the shadow package manager, with its application enabled or
     * disabled, so the share buttons find it or reject it.
     */
    private void install(String packageName, boolean enabled) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = enabled;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static Bitmap decode(File png) throws IOException {
        try (FileInputStream in = new FileInputStream(png)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * The file must decode to a bitmap, which proves the image was written under Pictures/TempImgs
     * before the intent was started.
     */
    private void assertSendsImage(Intent send) throws IOException {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        File image = new File(pictures, "TempImgs/image.png");
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(decode(image) != null);
    }

    @Test
    public void startGivesAColourAndFontHidesTheMenuAndAsksToWrite() {
        assertEquals(13, activity.getResources().getIntArray(R.array.colors).length);
        colorIndex();
        boolean fromAssets = false;
        // Any of f0 to f10 may be picked at start, so the loop ORs identity checks across all
        // eleven.
        for (int n = 0; n <= 10; n++) fromAssets |= font(n) == status.getTypeface();
        assertTrue(fromAssets);
        assertLocked(false);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void deniedPermissionWarnsAndGrantedDoesNot() {
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Granting must not toast, which is checked before the denial that must toast.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, ShadowToast.shownToastCount());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You Need To Allow Permissions For App To Work!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fontLabelCyclesThroughTheElevenFonts() {
        TextView label = activity.findViewById(R.id.text);
        // Twelve taps cover the eleven fonts plus one wrap: tap 0 expects f0, tap 10 expects f10
        // and tap 11 expects f0 again, whatever font was chosen at start.
        for (int tap = 0; tap < 12; tap++) {
            click(R.id.text);
            assertSame(font(tap % 11), label.getTypeface());
            assertSame(font(tap % 11), status.getTypeface());
        }
    }

    @Test
    public void colourButtonStepsThroughTheArrayAndWraps() {
        int first = colorIndex();
        // The first click is expected to keep the starting colour, and each later click moves one
        // step, wrapping after index 12. For example, starting at 12, taps 0 and 1 expect 12 and
        // then 0.
        for (int tap = 0; tap < 14; tap++) {
            click(R.id.colors);
            assertEquals((first + tap) % 13, colorIndex());
        }
    }

    @Test
    public void emojiButtonOpensAndClosesThePopup() throws Exception {
        View button = activity.findViewById(R.id.emoji);
        click(R.id.emoji);
        View.OnClickListener listener = shadowOf(button).getOnClickListener();
        // The anonymous listener holds the popup as a captured local, which can only be reached
        // through its synthetic field val$emojiPopup.
        Field captured = listener.getClass().getDeclaredField("val$emojiPopup");
        captured.setAccessible(true);
        EmojiPopup popup = (EmojiPopup) captured.get(listener);
        // The keyboard's reply is delivered by hand as RESULT_UNCHANGED_SHOWN, after which the
        // popup must be showing.
        popup.onReceiveResult(InputMethodManager.RESULT_UNCHANGED_SHOWN, null);
        assertTrue(popup.isShowing());
        click(R.id.emoji);
        assertFalse(popup.isShowing());
        assertEquals(R.drawable.ic_sentiment_very_satisfied_white_24dp,
                shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void fabAsksForTextThenTogglesTheMenu() {
        // With no text, the fab only toasts and leaves the status unlocked.
        click(R.id.fab);
        assertEquals("Please Write Status", ShadowToast.getTextOfLatestToast());
        assertLocked(false);

        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first so the test can check that opening the menu hides it.
        keyboard.showSoftInput(status, 0);
        openMenu();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertLocked(true);
        click(R.id.fab);
        assertLocked(false);
    }

    @Test
    public void saveWritesNumberedPicturesOfTheStatus() throws IOException {
        File dir = new File(pictures, "My Status Editor");
        // Creating Pictures first lets createNewFile put a plain file where the folder should go.
        pictures.mkdirs();
        assertTrue(dir.createNewFile()); // a file where the folder goes: saving fails
        openMenu();
        click(R.id.save);
        assertEquals("Image Not Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(dir.delete());
        // Once the blocking file is gone, saving works, and the following save must take the next
        // number instead of overwriting, giving My Status0 and My Status1.
        click(R.id.save);
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        click(R.id.save);

        Bitmap saved = decode(new File(dir, "My Status0.png"));
        int screen = activity.getWindowManager().getDefaultDisplay().getHeight();
        // The expected height is the display height less 25 dp in pixels. For example, at density
        // 2.0, 25 dp is 50 px.
        int dp25 = (int) (25 * activity.getResources().getDisplayMetrics().density);
        assertEquals(status.getWidth(), saved.getWidth());
        assertEquals(screen - dp25, saved.getHeight());
        // Pixel (2, 2) lies inside the picture and must have the status background colour.
        assertEquals(color(), saved.getPixel(2, 2));
        assertTrue(new File(dir, "My Status1.png").isFile());
    }

    @Test
    public void shareButtonsSendTheStatusStraightToTheirApp() throws IOException {
        int[] buttons = {R.id.whatsapp, R.id.fb, R.id.insta};
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        openMenu();
        for (int i = 0; i < buttons.length; i++) {
            // Each app is installed enabled just before its button is pressed, and the started
            // intent must name that package.
            install(apps[i], true);
            click(buttons[i]);
            Intent send = shadow.getNextStartedActivity();
            assertEquals(apps[i], send.getPackage());
            assertSendsImage(send);
        }
    }

    @Test
    public void shareToAnAbsentOrDisabledAppOrWithoutTextSendsNothing() {
        openMenu();
        // WhatsApp is absent and Facebook is disabled: each press toasts, giving a count of two,
        // and neither starts an activity.
        install("com.facebook.katana", false);
        click(R.id.whatsapp);
        assertEquals("Please Install App First", ShadowToast.getTextOfLatestToast());
        click(R.id.fb);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadow.getNextStartedActivity());

        install("com.instagram.android", true);
        // Instagram is present now, but the empty text makes the share refuse with the
        // write-status toast.
        status.setText("");
        click(R.id.insta);
        assertEquals("Please Write Status", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void shareToAllOffersAChooser() throws IOException {
        openMenu();
        click(R.id.share);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share status with...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertSendsImage(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }

    @Test
    public void newStatusClearsTheTextAndUnlocks() {
        openMenu();
        // A new status empties the text, keeps a colour from the array and unlocks.
        click(R.id.add);
        assertEquals("", status.getText().toString());
        colorIndex();
        assertLocked(false);
    }

    @Test
    public void backHidesTheMenuFirstThenLeaves() {
        openMenu();
        // The first back only closes the menu; the second one finishes the activity.
        activity.onBackPressed();
        assertLocked(false);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
