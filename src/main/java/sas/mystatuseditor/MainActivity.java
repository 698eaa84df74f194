/*
 * Lets the user type a status with emoji over a coloured background and cycle its font and colour,
 * then turns it into an image. The edit field's drawing cache is combined with a logo watermark
 * into one bitmap. That bitmap is either saved as a numbered PNG in a public pictures folder and
 * passed to the media scanner, or written to one temp file and sent through an ACTION_SEND intent,
 * either to a named package or through a chooser. A floating button toggles a share menu that
 * locks editing while it is open; back press and the add button close it again. Write permission
 * is requested at startup, and the interstitial ad loaded in onCreate is shown before each share,
 * save or add if it has finished loading.
 */
package sas.mystatuseditor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.ios.IosEmojiProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    int i;
    /**
     * 60dp converted to pixels in onCreate.
     */
    int nom;
    int duration = Toast.LENGTH_SHORT;
    /**
     * 75dp converted to pixels in onCreate.
     */
    int zoom;
    EmojiEditText user;
    TextView mFont;
    ImageView bg;
    TextView logo;
    /**
     * Last combined image built by the save button.
     */
    Bitmap pic1;
    int k = 0;
    Button mColor;
    /**
     * Colour palette read from R.array.colors; colorIndex points into it.
     */
    int[] col;
    View roots;
    Button rate;
    /**
     * Numeric suffix for saved file names. It is kept for the activity's life, so each search in
     * saveImage starts from the last number used.
     */
    int fileIndex = 0;
    Button mEmoji;
    Button mWhatsapp;
    PackageManager pm;
    Button mFb;
    Button mInsta;
    Button mShare;
    Button mSave;
    View menu;
    Button open;
    Button show;
    Button add;
    Button mAdd;
    /**
     * Outcome of the most recent saveImage call, read by the save button's toast right after the
     * call.
     */
    Boolean isSave = false;
    /**
     * Index of the next palette colour the colour button applies.
     */
    int colorIndex;
    Random colorRandom = new Random();
    Random fontRandom = new Random();
    /**
     * Random font number from 0 to 10, used once for the starting typeface.
     */
    int ranFont;
    /**
     * Next font number for tap-to-cycle. It starts at 0 whatever ranFont picked.
     */
    int fontNum;
    private static final int MY_PERMISSIONS_WRITE_EXTERNAL = 1;
    /**
     * Public pictures directory, resolved once when the activity object is built. Both saved
     * images and the temporary share file live under it.
     */
    String root = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath();

    /**
     * Loaded once in onCreate and shown before share, save and add actions when ready.
     */
    InterstitialAd mInterstitialAd;
    AdView mAdView;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Install Emoji Provider For EmojiKeyboardViews

        EmojiManager.install(new IosEmojiProvider());
        setContentView(R.layout.activity_main);

        menu = findViewById(R.id.menu);
        // The menu starts fully transparent so the fab's fade to alpha 1 is visible the first time
        // it opens.
        menu.setAlpha(0f);

        pm = getPackageManager();
        // Create instance of root layout
        roots = findViewById(R.id.rootView);

        //Check Write Permissions
        checkPermissons();

        //Admob
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // applyDimension scales dp by screen density; at density 2.0, 75dp gives 150 px and 60dp
        // gives 120 px.
        zoom = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 75,
                getResources().getDisplayMetrics());

        nom = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        // Colors Array

        col = getResources().getIntArray(R.array.colors);

        //Get Random Colors
        colorIndex = colorRandom.nextInt(col.length);

        //Get Random Fonts
        ranFont = fontRandom.nextInt(11);

        //Instatiates
        mWhatsapp = findViewById(R.id.whatsapp);
        mFb = findViewById(R.id.fb);
        mInsta = findViewById(R.id.insta);
        mShare = findViewById(R.id.share);
        mSave = findViewById(R.id.save);
        mAdd = findViewById(R.id.add);

        //Instantiate Emojitext
        user = findViewById(R.id.texts);
        //Instantiate Textview
        mFont = findViewById(R.id.text);

        mFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace: fontNum 0 loads f0 and becomes 1, and so on until fontNum 10 loads f10
                // and becomes 11; it is then reset to 0. Taps therefore cycle f0 to f10, and the
                // first branch is always taken.
                if (fontNum <= 11) {
                    Typeface myfonts = Typeface.createFromAsset(getAssets(), "fonts/f" + fontNum + ".ttf");
                    mFont.setTypeface(myfonts);
                    user.setTypeface(myfonts);
                    fontNum++;
                }
                if (fontNum == 11) {
                    fontNum = 0;
                }
            }
        });

        //Instantiate Logo
        EmojiPopup emojiPopup = EmojiPopup.Builder.fromRootView(roots).build(user);
        // Drawing caches stay on so the save and share paths can read each view as a bitmap with
        // getDrawingCache.
        user.setDrawingCacheEnabled(true);
        logo = findViewById(R.id.logo);
        logo.setDrawingCacheEnabled(true);
        BitmapFactory.decodeResource(getResources(), R.drawable.share_pic);
        //Emoji Button  Intantiating
        mEmoji = findViewById(R.id.emoji);
        mEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiPopup.toggle(); // Toggles visibility of the Popup.

                // Runs after toggle, so the icon matches the new state: keyboard icon while the
                // popup shows, smiley icon when it is hidden.
                if (emojiPopup.isShowing()) mEmoji.setBackgroundResource(R.drawable.ic_keyboard_white_24dp);
                if (!emojiPopup.isShowing()) mEmoji.setBackgroundResource(R.drawable.ic_sentiment_very_satisfied_white_24dp);
            }
        });
        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the field while the popup is hidden puts the smiley icon back.
                if (!emojiPopup.isShowing()) {
                    mEmoji.setBackgroundResource(R.drawable.ic_sentiment_very_satisfied_white_24dp);
                }
            }
        });

        // Sets the first icon; the popup was only just built, so this normally picks the smiley.
        if (emojiPopup.isShowing()) {
            mEmoji.setBackgroundResource(R.drawable.ic_keyboard_white_24dp);
        }
        if (!emojiPopup.isShowing()) {
            mEmoji.setBackgroundResource(R.drawable.ic_sentiment_very_satisfied_white_24dp);
        }


        //Instantiate Color Button
        mColor = findViewById(R.id.colors);

        mColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current index is applied first, then advanced. When it reaches 13 it goes
                // back to 0, so index 12 is applied, becomes 13 and resets. After the first wrap,
                // taps cycle indices 0 to 12.
                if (colorIndex <= 13) {
                    user.setBackgroundColor(col[colorIndex]);
                    colorIndex++;
                }
                if (colorIndex == 13) {

                    colorIndex = 0;
                }
            }
        });

        //Set Font to Textview

        Typeface myfonts = Typeface.createFromAsset(getAssets(), "fonts/f" + ranFont + ".ttf");
        mFont.setTypeface(myfonts);
        user.setTypeface(myfonts);

        //Set a colour As Bg For edittext

        user.setBackgroundColor(col[colorIndex]);

        // Instatiate FAB button

        FloatingActionButton fab = roots.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty status keeps the menu closed; TempSave uses the same check.
                if (TextUtils.isEmpty(user.getText().toString())) {
                    // code when it is empty.
                    Toast text = Toast.makeText(getApplicationContext(), "Please Write Status", duration);
                    text.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    text.show();
                } else {

                    // Hides the soft keyboard so it does not cover the menu.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(user.getWindowToken(), 0);
                    // Opening fades the menu in over the platform's short animation time and
                    // disables the field and emoji button so the text can't change while sharing.
                    // Closing hides it and resets alpha to 0 so the next open fades in again.
                    if (menu.getVisibility() == View.GONE) {
                        menu.animate()
                                .alpha(1f)
                                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                                .setListener(null);
                        menu.setVisibility(View.VISIBLE);
                        user.setEnabled(false);
                        mEmoji.setEnabled(false);
                    } else {
                        menu.setVisibility(View.GONE);
                        menu.setAlpha(0f);
                        user.setEnabled(true);
                        mEmoji.setEnabled(true);
                        user.setCursorVisible(true);
                        user.refreshDrawableState();
                        logo.refreshDrawableState();
                    }

                }
            }
        });

        // Share to whatsapp From
        mWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share goes ahead whether or not the ad was shown.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                TempSave("com.whatsapp");
            }
        });
        // Share to Facebook
        mFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                TempSave("com.facebook.katana");
            }
        });
        // Share to Instagram
        mInsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                TempSave("com.instagram.android");

            }
        });

        // Share to All App

        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                shareAll();
            }
        });


        // Save Image to Gallery

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

                // Builds the field's and logo's drawing caches, hides the cursor, clears composing
                // text and disables the field. The field stays disabled until the menu is closed,
                // back is pressed or add is tapped.
                user.getDrawingCache();
                user.buildDrawingCache();
                user.setCursorVisible(false);
                user.refreshDrawableState();
                user.clearComposingText();
                user.setEnabled(false);
                logo.getDrawingCache();
                logo.buildDrawingCache();
                logo.refreshDrawableState();

                // Save
                Bitmap txt = user.getDrawingCache();
                Bitmap wmark = logo.getDrawingCache();
                // The combined image is cropped to the screen height and carries the watermark at
                // its bottom right.
                pic1 = Bitmap.createBitmap(combineImg(txt, wmark));
                saveImage(pic1, "My Status");
                // saveImage runs synchronously, so isSave already holds this save's outcome when
                // the toast text is chosen.
                Toast text = Toast.makeText(getApplicationContext(), isSave ? "Image Saved" : "Image Not Saved", duration);
                text.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                //Show Toast
                text.show();


            }
        });


        // Add Another Status

        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                // Starts a new status: a fresh random colour, an empty text, the menu closed and
                // editing re-enabled.
                colorIndex = colorRandom.nextInt(col.length);
                user.setCursorVisible(true);
                user.setEnabled(true);
                user.refreshDrawableState();
                logo.refreshDrawableState();
                user.getText().clear();
                user.setBackgroundColor(col[colorIndex]);
                menu.setVisibility(View.GONE);
                menu.setAlpha(0f);
                user.setEnabled(true);
                mEmoji.setEnabled(true);
            }
        });

    }


    // Combine Images
    public Bitmap combineImg(Bitmap txt, Bitmap wmark) {
        // Builds one image from the text bitmap txt and the watermark bitmap wmark. Both come from view
        // drawing caches.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();

        // 25dp in pixels, taken off the display height. At density 3.0 it is 75 px, so a 1920 px
        // tall display gives a 1845 px tall image; the width is the text bitmap's own width.
        int picS = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 25,
                getResources().getDisplayMetrics());

        Bitmap pic =
                Bitmap.createBitmap(txt.getWidth(), height - picS, Bitmap.Config.ARGB_8888);

        Canvas combo = new Canvas(pic);
        // The watermark sits 2 px in from the right edge and flush with the bottom. With a 1080 px
        // image and a 200 px wide logo, x is 878.
        int wmarkX = (pic.getWidth() - wmark.getWidth()) - 2;
        int wmarkY = (pic.getHeight() - wmark.getHeight());
        // The text bitmap is stretched without filtering to fill the whole canvas. The watermark
        // is drawn after it so it lands on top.
        combo.drawBitmap(Bitmap.createScaledBitmap(txt, pic.getWidth(), pic.getHeight(), false), 0, 0, null);
        combo.drawBitmap(wmark, wmarkX, wmarkY, null);
        return pic;
    }


    // Save Pics to Gallery

    private void saveImage(Bitmap finalBitmap, String image_name) {

        // The folder is created if absent; the result of mkdirs is not checked, and a failed write
        // surfaces as an exception below.
        File myDir = new File(root + "/My Status Editor");
        String fname = image_name + fileIndex + ".png";
        File file = new File(myDir, fname);
        myDir.mkdirs();
        // Probes upward from fileIndex until a name is free. Trace: with My Status0.png and My
        // Status1.png present and fileIndex 0, it writes My Status2.png and leaves fileIndex at 2.
        while (file.exists()) {
            fileIndex++;
            fname = image_name + fileIndex + ".png";
            file = new File(myDir, fname);
        }
        Log.i("LOAD", root + fname);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // Set true only after the stream closes without error; any Exception in this block
            // sets it false.
            isSave = true;
            // KitKat and later scan the single file by a path built from the fixed My Status
            // prefix and fileIndex, which matches the written file when image_name is My Status,
            // as the save button passes. Older versions broadcast a media-mounted intent for the
            // whole folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{root + "/My Status Editor/My Status" + fileIndex + ".png"}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } else {
                getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + root + "/My Status Editor")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSave = false;
        }

    }


    //Share with Other Apps

    private void shareAll() {
        // Same capture steps as the save button, leaving the field disabled.
        user.getDrawingCache();
        user.buildDrawingCache();
        user.setCursorVisible(false);
        user.refreshDrawableState();
        user.clearComposingText();
        user.setEnabled(false);

        logo.getDrawingCache();
        logo.buildDrawingCache();
        logo.refreshDrawableState();

        Bitmap txt = user.getDrawingCache();
        Bitmap wmark = logo.getDrawingCache();
        Bitmap temppic = Bitmap.createBitmap(combineImg(txt, wmark));

        FileOutputStream fos;
        try {
            // Every share overwrites the single file TempImgs/image.png under root. On IOException
            // the method returns and no chooser opens.
            File cachePath = new File(root, "TempImgs");
            cachePath.mkdirs(); // don't forget to make the directory
            fos = new FileOutputStream(cachePath + "/image.png");
            temppic.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        File temp;
        // Rebuilds the same path that was just written.
        temp = new File(this.root + "/TempImgs/image.png");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.setType("image/*");
        // Sends a file Uri with a read grant; the chooser lets the user pick any app that accepts
        // image types.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(temp));
        startActivity(Intent.createChooser(sendIntent, "Share status with..."));

    }

    //Check App is Available  Or not


    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        // Returns the app's enabled flag, so an installed but disabled app counts as not
        // installed. A package that does not exist lands in the catch and returns false.
        boolean found = true;
        try {
            found = packageManager.getApplicationInfo(packagename, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            found = false; //not found
        }
        return found;
    }


    public void TempSave(String packageName) {

        // An empty status stops the share with a toast before any image is built.
        if (TextUtils.isEmpty(user.getText().toString())) {
            // code when it is empty.
            Toast text = Toast.makeText(getApplicationContext(), "Please Write Status", duration);
            text.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            text.show();

        } else {

            // Only builds and writes the image when the target package is present and enabled;
            // otherwise the user gets an install hint.
            if (isPackageInstalled(packageName, pm)) {
                // Same capture and temp-file steps as shareAll, leaving the field disabled.
                user.getDrawingCache();
                user.buildDrawingCache();
                user.setCursorVisible(false);
                user.refreshDrawableState();
                user.clearComposingText();
                user.setEnabled(false);

                logo.getDrawingCache();
                logo.buildDrawingCache();
                logo.refreshDrawableState();

                Bitmap txt = user.getDrawingCache();
                Bitmap wmark = logo.getDrawingCache();
                Bitmap temppic = Bitmap.createBitmap(combineImg(txt, wmark));

                FileOutputStream fos;
                try {
                    File cachePath = new File(root, "TempImgs");
                    cachePath.mkdirs(); // don't forget to make the directory
                    fos = new FileOutputStream(cachePath + "/image.png");
                    temppic.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                File temp;
                temp = new File(this.root + "/TempImgs/image.png");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.setType("image/*");
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(temp));
                // setPackage sends the intent straight to that one app, with no chooser.
                sendIntent.setPackage(packageName);
                startActivity(sendIntent);
            } else {
                Toast info = Toast.makeText(this, "Please Install App First", duration);
                info.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                info.show();
            }

        }


    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    //Check Write Permisssions For Api 23+

    public void checkPermissons() {

        // Runtime permission checks apply only from API 23 on; older versions get the permission
        // at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The request is made only when the system does not ask for a rationale; otherwise
                // nothing is requested here. The answer arrives in onRequestPermissionsResult with
                // request code 1.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With the menu open, back closes it and re-enables editing the same way the fab does;
        // only when the menu is hidden does back leave the activity.
        if (menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
            menu.setAlpha(0f);
            user.setEnabled(true);
            mEmoji.setEnabled(true);
            user.setCursorVisible(true);
            user.refreshDrawableState();
            logo.refreshDrawableState();
        } else {
            super.onBackPressed();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only request code 1, the write-storage request, is handled.
        switch (requestCode) {
            case MY_PERMISSIONS_WRITE_EXTERNAL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {
                    Toast error = Toast.makeText(getApplicationContext(), "You Need To Allow Permissions For App To Work!", Toast.LENGTH_LONG);
                    error.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    error.show();
                    //Permission Denied
                }
                return;
            }
        }
    }

}
