/*
 * Shows an exam's captured images in a swipeable pager and lets the user move, delete, share or
 * filter the current one through dialogs whose actions run in listener classes. Images carry a
 * side value of 1 or 2, and the title and starting page treat a side-2 image number as counting on
 * from the side-1 images. onCreate reads the exam and patient details and the image list from the
 * launching Intent and sets the pager's starting page, while onSaveInstanceState keeps the page
 * and filter choice across recreation.
 */
package com.lanrarex.iexaminerpro.ui;

import tags.ImageTagParser;

import entity.ExamImage;

import app.imaging.ImageActionListener;
import app.imaging.ImageResultListener;
import app.imaging.PageChangeDispatcher;
import app.imaging.ViewImagesPagerAdapter;
import app.imaging.DialogButtonListener;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager2.widget.ViewPager2;


import com.lanrarex.iexaminerpro.R;

import java.util.ArrayList;

public class ViewImagesActivity extends AppCompatActivity {

    public static final int DEFAULT_INT = 0;
    public int shareChoice = 0;
    public int imageFilter = 0;

    public ViewPager2 viewPager;
    public ViewImagesPagerAdapter imagePagerAdapter;
    public int currentPosition;
    public String patientName;
    public String patientDob;
    public String patientMrNum;
    public String hxString;
    public long examId;
    public String examDateCreated;

    /**
     * Pager order of the images; onCreate replaces this list with the one passed in the Intent.
     */
    public ArrayList<ExamImage> capturedImages = new ArrayList<>();

    /**
     * Past-the-end indexes give null instead of throwing; callers must still pass a non-negative
     * index.
     */
    public final ExamImage getImageAt(int i) {
        if (i < capturedImages.size()) {
            return capturedImages.get(i);
        } else return null;
    }

    public final int countImagesWithTag(int imageTag) {
        int numImagesWithTag = 0;
        for (ExamImage image : capturedImages) {
            if (image.side == imageTag) {
                ++numImagesWithTag;
            }
        }
        return numImagesWithTag;
    }

    /**
     * Turns a list position into a 1-based number within its side: with three side-1 images at
     * positions 0 to 2, position 3 on side 2 gives 4 minus 3, so 1. This numbers per side only
     * when side-1 images precede side-2 ones.
     */
    public final int getDisplayNumber(int imageTag, int position) {
        int displayNumber = position + 1;

        if (imageTag == 2) {
            displayNumber -= countImagesWithTag(1);
        }

        return displayNumber;
    }

    public final void updateTitle() {
        ExamImage image = getImageAt(currentPosition);
        // Leaves the title as it is when there is no action bar or currentPosition is out of
        // range.
        if (getSupportActionBar() != null && image != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.title_view_images, getDisplayNumber(image.side, currentPosition)));
        }
    }

    /**
     * Called when the user clicks the Move Image To Other Side button
     */
    public void moveImageToOtherSide(View view) {
        ExamImage image = getImageAt(currentPosition);
        if (image != null) {

            // Side 1 moves to side 2 and any other side moves to side 1.
            int imageTagDest = 1;
            if (image.side == 1) {
                imageTagDest = 2;
            }

            int numImagesDest = countImagesWithTag(imageTagDest);
            // A side holds at most five images, so a full destination shows an error dialog
            // instead of the confirmation.
            if (numImagesDest == 5) {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle(R.string.err_max_images_prefix);
                builder2.setMessage(R.string.err_move_image_images_per_side_max);

                builder2.setPositiveButton(R.string.ok, new DialogButtonListener(6));
                builder2.create().show();
            } else {
                ExamImage currentImage = getImageAt(currentPosition);
                if (currentImage != null) {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                    builder2.setMessage(R.string.msg_move_image_other_tag);
                    builder2.setPositiveButton(R.string.ok, new ImageResultListener(this, currentImage, 1));
                    builder2.setNegativeButton(R.string.cancel, new DialogButtonListener(6));
                    builder2.create().show();
                }
            }
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {

        // viewPager is already set, because onCreate runs before this callback; refreshing the
        // adapter rebinds the pages after restoring.
        ViewPager2 pager = viewPager;
        if (pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_images_layout);
        // -1 marks a missing exam id.
        examId = getIntent().getLongExtra("com.lanrarex.iexaminerpro.EXAM_ID", -1L);
        capturedImages = getIntent().getParcelableArrayListExtra("com.lanrarex.iexaminerpro.IMAGES_PREVIOUSLY_CAPTURED");
        examDateCreated = getIntent().getStringExtra("com.lanrarex.iexaminerpro.EXAM_DATE_CREATED");
        patientName = getIntent().getStringExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_NAME");
        patientDob = getIntent().getStringExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_DOB");
        patientMrNum = getIntent().getStringExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_MRNUM");
        hxString = getIntent().getStringExtra("com.lanrarex.iexaminerpro.HX_STRING");

        int imageTag = ImageTagParser.parseTag(getIntent().getStringExtra("com.lanrarex.iexaminerpro.IMAGE_TAG"));
        // IMAGE_NUM is a per-side number; for side 2 it is shifted past the side-1 images, e.g.
        // IMAGE_NUM 2 with three side-1 images gives 5 and a starting page of 4.
        int numImages = getIntent().getIntExtra("com.lanrarex.iexaminerpro.IMAGE_NUM", 1);
        if (imageTag == 2) {
            numImages += countImagesWithTag(1);
        }

        boolean examExpired = getIntent().getBooleanExtra("com.lanrarex.iexaminerpro.EXAM_EXPIRED", false);
        if (examExpired) {
            ((ImageButton) findViewById(R.id.move_image_to_other_side)).setVisibility(View.GONE);
            ((ImageButton) findViewById(R.id.delete_image)).setVisibility(View.GONE);
        }

        ImageButton shareImageButton = findViewById(R.id.share_image);
        // Sharing needs a patient name or MR number; both extras must be present, since length()
        // is called on each.
        shareImageButton.setEnabled((patientName.length() > 0) || (patientMrNum.length() > 0));

        viewPager = findViewById(R.id.mypager);
        imagePagerAdapter = new ViewImagesPagerAdapter(this, this);
        viewPager.setAdapter(imagePagerAdapter);
        ViewPager2 mypager = viewPager;

        PageChangeDispatcher callback = new PageChangeDispatcher(0, this);
        mypager.registerOnPageChangeCallback(callback);

        if (savedInstanceState != null) {
            // A saved page wins over the Intent's image number when the activity is recreated.
            currentPosition = savedInstanceState.getInt("image_position", numImages - 1);
            imageFilter = savedInstanceState.getInt("image_filter", DEFAULT_INT);
        } else {
            currentPosition = numImages - 1;
        }

        ViewPager2 pagerForIndex = viewPager;
        int key = currentPosition;
        // Mirrors ViewPager2's own rule against changing the page during a fake drag; smooth
        // scrolling is off so the pager jumps straight to the page.
        if (pagerForIndex.isFakeDragging()) {
            throw new IllegalStateException("Cannot change current item when ViewPager2 is fake dragging");
        }

        pagerForIndex.setCurrentItem(key, false);
        updateTitle();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // These keys are the ones onCreate reads back from savedInstanceState.
        outState.putInt("image_position", currentPosition);
        outState.putInt("image_filter", imageFilter);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called when the user clicks the share image button
     */
    public void shareImage(View view) {

        // Each opening resets the choice, so the first share option is preselected; the listener
        // built with 2 receives item picks and the one built with 3 the OK button.
        shareChoice = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setSingleChoiceItems(R.array.share_image_dialog_items, shareChoice, new ImageActionListener(this, 2));
        builder.setPositiveButton(R.string.ok, new ImageActionListener(this, 3));

        builder.create().show();
    }

    /**
     * Called when the user clicks the delete button
     */
    public void showDeleteDialog(View view) {
        ExamImage image = getImageAt(currentPosition);

        // Nothing is shown when currentPosition has no image.
        if (image != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msg_delete_image_form);

            builder.setPositiveButton(R.string.ok, new ImageResultListener(this, image, 0));
            builder.setNegativeButton(R.string.cancel, new DialogButtonListener(6));
            builder.create().show();
        }
    }

    /**
     * Called when the user clicks the filter button
     */
    public void showFilterDialog(View view) {
        // The filter choice resets to the first option on every opening, so the dialog does not
        // preselect a filter saved across recreation.
        imageFilter = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.filter_options_title);

        builder.setSingleChoiceItems(R.array.image_filter_options, imageFilter, new ImageActionListener(this, 0));
        builder.setPositiveButton(R.string.ok, new ImageActionListener(this, 1));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }


}
