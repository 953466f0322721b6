/*
 * Robolectric tests of the form for a new post, opened signed in from the main screen. The form's
 * items layout starts with one text item, and each photo picked through the gallery intent adds
 * one item. The first test picks a category and a photo, toggles preview and edit, types text, and
 * sends. It then finds the post under "My posts" with its joined text, category, waiting status
 * and one photo. The second test walks the form's checks: no category, blank text, then an empty
 * photo file that only the server refuses.
 */
package com.sytatro.usercontent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytatro.VKGroupContent.Application;
import com.sytatro.VKGroupContent.FavoritesScreensTest.Ui;
import com.sytatro.VKGroupContent.R;
import com.sytatro.VKGroupContent.TestServers;
import com.sytatro.VKGroupContent.api.MethodResponse.Post;
import com.sytatro.imagechooser.ImageChooser;
import com.sytatro.usercontent.views.PhotoItem;
import com.sytatro.usercontent.views.TextItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The form for a new post (J13), opened from the main screen's "add content" button, signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Ui.TALL)
public class AddNewContentTest {

    private final Ui ui = new Ui();
    /**
     * setUp fills these before each test; pickPhoto, error and type all work on this form and its
     * items layout.
     */
    private Activity main, form;
    private LinearLayout items;

    @Before
    public void setUp() throws Exception {
        // Signing in before opening the main screen is what lets the form open.
        TestServers.signIn();
        main = ui.main();
        form = ui.open(main, "Add a post");
        // Index 0 of this layout is the initial text item, and each picked photo is appended after
        // it.
        items = (LinearLayout) form.findViewById(R.id.addNewContentItemsLayout);
    }

    @After
    public void tearDown() {
        ui.close();
    }

    /** Taps "add photo" and hands the picker's answer (the file) back to the form. */
    private void pickPhoto(File file) {
        // The child count is taken before the tap so the wait below can look for exactly one new
        // item.
        int before = items.getChildCount();
        Ui.click(form.findViewById(R.id.buttonAddPhoto));
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // A request started from a support-library fragment carries the fragment's index in the
        // upper 16 bits, so only the low 16 bits are compared with the chooser's request code.
        assertEquals(ImageChooser.REQUEST_PICK_PICTURE, picker.requestCode & 0xffff);
        // Answers the pick with RESULT_OK and the file's Uri as data, as a gallery would.
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Ui.waitUntil("photo item", () -> items.getChildCount() == before + 1);
    }

    private String error() {
        View error = form.findViewById(R.id.addNewContentErrorView);
        // Returns null while the error view is hidden, so a null result means no error is shown.
        return error.getVisibility() == View.VISIBLE ? ((TextView) error).getText().toString() : null;
    }

    private void type(int item, String text) {
        ((TextItem) items.getChildAt(item)).getEditText().setText(text);
    }

    @Test
    public void textAndPhotoSentIntoCategoryShowInMyContent() throws Exception {
        File png = new File(form.getCacheDir(), "pie.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a real 40x30 PNG into the cache dir so the picked photo can be decoded and
            // drawn.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Chooses the category by tapping the view whose text is "Desserts".
        Ui.click(Ui.find(form.getWindow().getDecorView(), "Desserts"));
        pickPhoto(png);
        assertTrue(items.getChildAt(1) instanceof PhotoItem);
        // The picked photo's ImageView is the first child of the item's R.id.layout group.
        ImageView photo = (ImageView) ((ViewGroup) items.getChildAt(1).findViewById(R.id.layout)).getChildAt(0);
        Ui.waitUntil("picked photo drawn", () -> photo.getDrawable() != null);

        // Preview leaves out the empty text item and shows the category; editing brings all back.
        Ui.click(form.findViewById(R.id.buttonPreview));
        assertEquals(View.GONE, items.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, items.getChildAt(1).getVisibility());
        assertEquals("Desserts", ((TextView) form.findViewById(R.id.addNewContentSelectedCategoryView)).getText().toString());
        // Preview also hides the add-photo button, and edit brings it back.
        assertEquals(View.GONE, form.findViewById(R.id.buttonAddPhoto).getVisibility());
        Ui.click(form.findViewById(R.id.buttonEdit));
        assertEquals(View.VISIBLE, items.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.buttonAddPhoto).getVisibility());

        // The nanoTime suffix makes the text unique, so waitFor and the checks below find this
        // post and not one sent by an earlier run.
        String text = "Pear pie " + System.nanoTime();
        type(0, text);
        type(1, "Fresh from the oven");
        Ui.click(form.findViewById(R.id.buttonPreview));
        // Send is tapped from preview, which is where the form shows it; the second test shows it
        // stays hidden when preview fails.
        Ui.click(form.findViewById(R.id.buttonSend));
        // After a successful send the form is reset to its single text item.
        Ui.waitUntil("form cleared", () -> items.getChildCount() == 1);
        assertNull(error());

        Activity mine = ui.open(main, "My posts");
        Ui.waitFor(mine, text);
        Object post = null;
        for (int i = 0; !(post instanceof Post); i++) post = Ui.adapter(mine).getItem(i);  // after the app banner
        // The text item and the photo's text are joined with a blank line, for example "Pear pie
        // 42" + "\n\n" + "Fresh from the oven".
        assertEquals(text + "\n\nFresh from the oven", ((Post) post).text);
        // The category tapped as "Desserts" must come back as id 2, and the new post is still
        // waiting.
        assertEquals(2, ((Post) post).category_id);
        assertEquals(Post.STATUS_WAITING, ((Post) post).status);
        assertEquals(1, ((Post) post).getAttachmentPhotosCount());
    }

    @Test
    public void formWithoutCategoryOrContentIsRefused() throws Exception {
        type(0, "No category yet");
        Ui.click(form.findViewById(R.id.buttonPreview));
        assertEquals(form.getString(R.string.fragmentAddNewContent_error_NoCategory), error());
        // With no category chosen, preview shows the NoCategory error and Send stays hidden.
        assertEquals(View.GONE, form.findViewById(R.id.buttonSend).getVisibility());

        Ui.click(Ui.find(form.getWindow().getDecorView(), "Salads"));
        // Whitespace-only text counts as no content once a category is set.
        type(0, "  ");
        Ui.click(form.findViewById(R.id.buttonPreview));
        assertEquals(form.getString(R.string.fragmentAddNewContent_error_NoContent), error());

        // A photo that turns out empty gets past the form; the server refuses it and says why.
        File empty = new File(form.getCacheDir(), "empty.png");
        // createNewFile returns true only when it creates the file, so the picked file is a fresh
        // zero-byte file.
        assertTrue(empty.createNewFile());
        pickPhoto(empty);
        Ui.click(form.findViewById(R.id.buttonPreview));
        // A photo item is present, so preview raises no error.
        assertNull(error());
        Ui.click(form.findViewById(R.id.buttonSend));
        Ui.waitUntil("server's error", () -> error() != null);
        assertEquals("Add a text or a photo", error());
        assertEquals(View.VISIBLE, form.findViewById(R.id.buttonPreview).getVisibility());
        // After the refusal the form is back in edit mode, with preview visible and both the text
        // and the photo item kept.
        assertEquals(2, items.getChildCount());
    }
}
