/*
 * Shows one stored exam image and hands files to other apps for sharing. onCreate reads the
 * image's tag, rotation, exam id, file name, capture date and filter from the arguments.
 * onViewCreated binds the views, observes the VideoViewModel state on the view lifecycle, and
 * posts loadImage so decoding happens after layout. loadImage decodes the file from the exam's
 * image folder at the PhotoView's size and shows a colour-filtered copy, while each path the view
 * model publishes is passed to shareFile, which offers it through a FileProvider chooser.
 */
package app.imaging;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.exam.files.ExamFileHelper;
import app.exams.VideoViewModel;
import tags.ImageTagParser;
import androidx.lifecycle.ViewModelProvider;

import com.github.chrisbanes.photoview.PhotoView;
import com.lanrarex.iexaminerpro.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import androidx.lifecycle.LifecycleOwner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class ImagePreviewFragment extends Fragment {

    public TextView titleView;
    public TextView detailView;
    public PhotoView photoView;

    public long examId;
    public String fileName;
    public Date captureDate;
    public int imageType;
    /**
     * Filter code passed to ExamFileHelper.applyColorFilter; it stays 0 when no arguments are
     * given.
     */
    public int filter = 0;
    public int rotation;


    /**
     * The decoded file as read; editedBitmap is the result of applying filter to it and is the one
     * shown.
     */
    public Bitmap originalBitmap;
    public Bitmap editedBitmap;

    public VideoViewModel viewModel;

    public String subject;
    public String text;

    public ImagePreviewFragment() {
        // Required empty public constructor
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        titleView = view.findViewById(R.id.title);
        detailView = view.findViewById(R.id.detail);
        photoView = view.findViewById(R.id.image);

        viewModel = (VideoViewModel) new ViewModelProvider(this).get(VideoViewModel.class);

        // The view lifecycle owner scopes the observer, so it stops when the view is destroyed and
        // is not stacked up again when the view is recreated.
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwnerLiveData().getValue();
        if (viewLifecycleOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        viewModel.state.observe(
                viewLifecycleOwner,
                state -> {
                    // The state is the path of the watermarked copy just written for sharing, so
                    // it is shared now with the subject and text set before it was written.
                    shareFile((String) state);
                    // subject and text are the fields shareFile puts in the share intent; they are
                    // built from the view model's getEgdId value and the image tag.
                    subject = getResources().getString(
                            R.string.egd_photo_share_subject, viewModel.getEgdId()
                    );

                    text = getResources().getString(
                            R.string.egd_photo_share_desc, ImageTagParser.toTag(
                                    imageType),
                            viewModel.getEgdId()
                    );
                }
        );

        // Load the image once the view is laid out, so the PhotoView has its size
        view.post(this::loadImage);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key leaves the Bundle default, so an absent capture date becomes new Date(0)
        // and an absent filter or rotation becomes 0.
        Bundle g = getArguments();

        if (g != null) {
            // The tag string becomes the numeric imageType, which ImageTagParser.toTag turns back
            // into text for the share description.
            imageType = ImageTagParser.fromTag(g.getString("com.lanrarex.iexaminerpro.IMAGE_TAG"));
            rotation = g.getInt("com.lanrarex.iexaminerpro.IMAGE_ROTATION");
            examId = g.getLong("com.lanrarex.iexaminerpro.EXAM_ID");
            fileName = g.getString("com.lanrarex.iexaminerpro.IMAGE_FILENAME");
            captureDate = new Date(g.getLong("com.lanrarex.iexaminerpro.IMAGE_DATE_CAPTURED"));
            filter = g.getInt("com.lanrarex.iexaminerpro.IMAGE_FILTER");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_image_preview, container, false);
    }

    public final void shareFile(String path) {
        // Nothing happens for a null path or for a file that no longer exists.
        if (path != null) {
            File entryFile = new File(path);

            if (entryFile.exists()) {

                // The file is exposed as a content URI under the app's FileProvider authority
                // rather than as a raw file path.
                Uri uri = FileProvider.getUriForFile(requireActivity(), "com.lanrarex.iexaminerpro.fileprovider", entryFile);
                if (uri != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    shareIntent.setType("*/*");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    // The read grant lets the app picked in the chooser open the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    Intent chooser = Intent.createChooser(shareIntent, getResources().getString(R.string.share_egd_photo));
                    FragmentActivity host = getActivity();
                    // Throws instead of silently dropping the share when no host activity is
                    // attached.
                    if (host == null) {
                        throw new IllegalStateException("Fragment " + this + " not attached to Activity");
                    }
                    host.startActivity(chooser, null);
                }
            }
        }
    }

    public final void loadImage() {
        try {
            // Decoding is sampled to the PhotoView's current size, which is only known after
            // layout; this is why onViewCreated posts this method instead of calling it directly.
            originalBitmap = ExamFileHelper.decodeSampledBitmap(
                    ExamFileHelper.getExamImagesPath(
                            requireActivity(), examId
                    ) + fileName, photoView.getWidth(), photoView.getHeight()
            );

            editedBitmap = ExamFileHelper.applyColorFilter(originalBitmap, filter);

            photoView.setImageBitmap(editedBitmap);

        } catch (IOException e) {
            // A failed read leaves the fields and the view as they were.
            e.printStackTrace();
        }
    }


}
