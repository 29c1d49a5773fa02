/*
 * Prints an exam report as a PDF through the Android print framework. The caller sets context,
 * images, examInfo and pageCount. onLayout then builds a PrintedPdfDocument for the chosen
 * attributes and derives the page size in points, and onWrite renders the requested pages into it
 * and writes it to the destination. Only page 0 gets drawn content: the report title, patient
 * lines from examInfo and up to five dated thumbnails for each ear side, while later pages are
 * added empty. The document is rebuilt on each layout and closed after each write, with onFinish
 * closing any left over.
 */
package app.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import entity.ExamImage;
import app.exam.files.ExamFileHelper;

import com.lanrarex.iexaminerpro.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class PdfPrintAdapter extends PrintDocumentAdapter {

    public PrintedPdfDocument document;

    /**
     * Page size in PostScript points (1/72 inch), set by onLayout from the media size.
     */
    public int pageWidth;
    public int pageHeight;

    /**
     * Set by the caller; onLayout fails the layout unless it is above zero, and onWrite emits at
     * most this many pages.
     */
    public int pageCount;

    public Context context;
    /**
     * Images to place on page 0: side 2 goes under the left-ear heading and side 1 under the
     * right-ear heading.
     */
    public ArrayList<ExamImage> images;
    public FragmentPageUpdater examInfo;

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        // A new document is built on every layout so the latest media size and margins apply.
        // onWrite closes it and nulls it afterwards; one left by an earlier layout is closed here,
        // and onFinish closes the last one.
        if (document != null) {
            document.close();
        }
        document = new PrintedPdfDocument(context, newAttributes);
        // The document is created before this check, so a layout cancelled here leaves it for the
        // next layout or onFinish to close.
        if (newAttributes.getMediaSize() == null) {
            callback.onLayoutCancelled();
            return;
        }
        // Mils are thousandths of an inch, and integer division drops the fraction before scaling
        // to points, so Letter's 8500 by 11000 mils gives 8*72 = 576 by 11*72 = 792.
        pageHeight =
                (newAttributes.getMediaSize().getHeightMils() / 1000) * 72;
        pageWidth =
                (newAttributes.getMediaSize().getWidthMils() / 1000) * 72;

        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        if (pageCount > 0) {
            // The document name ends with the current time in milliseconds, so each layout gets a
            // distinct name.
            PrintDocumentInfo info = new PrintDocumentInfo
                    .Builder(context.getString(R.string.app_name) + " " + context.getString(R.string.print_document) + " " + (new Date().getTime()))
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pageCount)
                    .build();
            // Passing true tells the framework the content changed, so it asks for onWrite again.
            callback.onLayoutFinished(info, true);
        } else {
            callback.onLayoutFailed("Page count is zero.");
        }
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        // Every page index below pageCount is checked against all requested ranges; pages outside
        // them are not added.
        for (int i = 0; i < pageCount; i++) {
            for (PageRange pageRange : pages) {
                if (i >= pageRange.getStart() && i <= pageRange.getEnd()) {
                    PdfDocument.PageInfo page = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();

                    PdfDocument.Page pdfPage = document.startPage(page);

                    // Cancellation is checked after the page is started; the document is then
                    // closed and dropped, so a new layout is needed before another write.
                    if (cancellationSignal.isCanceled()) {
                        callback.onWriteCancelled();
                        document.close();
                        document = null;
                        return;
                    }

                    if (i == 0) {
                        Canvas canvas = pdfPage.getCanvas();
                        Paint paint = new Paint();
                        paint.setColor(Color.BLACK);
                        paint.setTextSize(24);
                        canvas.drawText(
                                context.getString(R.string.report_title),
                                (float) (0.75 * 72),
                                72,
                                paint
                        );

                        paint.setTextSize(20);
                        canvas.drawText(
                                context.getString(R.string.patient_details),
                                (float) (0.75 * 72),
                                122,
                                paint
                        );

                        paint.setTextSize(14);
                        canvas.drawText(
                                (String) examInfo.patientLine,
                                (float) (0.75 * 72),
                                152,
                                paint
                        );
                        canvas.drawText(
                                (String) examInfo.dateLine,
                                (float) (0.75 * 72),
                                172,
                                paint
                        );

                        canvas.drawText(
                                (String) examInfo.dobLine,
                                (float) (0.75 * 72),
                                192,
                                paint
                        );

                        canvas.drawText(
                                (String) examInfo.viewPagerOrMrnLine,
                                (float) (0.75 * 72),
                                212,
                                paint
                        );

                        canvas.drawText(
                                (String) examInfo.adapterOrHxLine,
                                (float) (0.75 * 72),
                                232,
                                paint
                        );

                        try {
                            // Any IOException, from the folder lookup or a thumbnail decode, stops
                            // the rest of page 0's drawing, but the page is still finished and
                            // written.
                            String rootDir = ExamFileHelper.getExamImagesPath(context, examInfo.id);

                            paint.setTextSize(20);
                            canvas.drawText(
                                    context.getString(R.string.img_left_ear),
                                    (float) (0.75 * 72),
                                    282,
                                    paint
                            );

                            paint.setTextSize(12);
                            // Thumbnails are 90 by 120 points and placed 105 points apart, so x
                            // runs 54, 159, 264, 369, 474 and the fifth ends at 564, inside a
                            // 576-point-wide page.
                            int imgOffset = (int) (0.75 * 72);
                            int count = 0;
                            for (ExamImage ei : images) {
                                // Left is side 2, and status 3 is skipped. Only the first five
                                // matches in list order are drawn.
                                if (count < 5 && ei.side == 2 && ei.status != 3) {
                                    // Decoding is sampled towards 90 by 120, and drawBitmap then
                                    // scales the whole bitmap into the 90 by 120 box whatever its
                                    // aspect ratio.
                                    Bitmap bitmap = ExamFileHelper.decodeSampledBitmap(rootDir + ei.fileName, 90, 120);
                                    canvas.drawBitmap(
                                            bitmap,
                                            new Rect(
                                                    0,
                                                    0,
                                                    bitmap.getWidth(),
                                                    bitmap.getHeight()),
                                            new Rect(imgOffset, 302, imgOffset + 90, 422),
                                            null);

                                    // The capture time is printed in short date and time form, in
                                    // the default locale, 20 points under each thumbnail.
                                    canvas.drawText(
                                            DateFormat.getDateTimeInstance(
                                                    DateFormat.SHORT,
                                                    DateFormat.SHORT
                                            ).format(ei.dateCaptured),
                                            imgOffset, 442, paint
                                    );

                                    imgOffset += 105;
                                    count++;
                                }
                            }

                            paint.setTextSize(20);
                            canvas.drawText(
                                    context.getString(R.string.img_right_ear),
                                    (float) (0.75 * 72),
                                    502,
                                    paint
                            );

                            paint.setTextSize(12);
                            // The offset and count are reset so the right-ear row starts at the
                            // margin and again takes at most five images.
                            imgOffset = (int) (0.75 * 72);
                            count = 0;
                            for (ExamImage ei : images) {
                                // Same layout for side 1 (right), shifted 220 points lower (302 to 522).
                                if (count < 5 && ei.side == 1 && ei.status != 3) {
                                    Bitmap bitmap = ExamFileHelper.decodeSampledBitmap(rootDir + ei.fileName, 90, 120);
                                    canvas.drawBitmap(
                                            bitmap,
                                            new Rect(
                                                    0,
                                                    0,
                                                    bitmap.getWidth(),
                                                    bitmap.getHeight()),
                                            new Rect(imgOffset, 522, imgOffset + 90, 642), null);

                                    canvas.drawText(
                                            DateFormat.getDateTimeInstance(
                                                    DateFormat.SHORT,
                                                    DateFormat.SHORT
                                            ).format(ei.dateCaptured),
                                            imgOffset, 662, paint
                                    );

                                    imgOffset += 105;
                                    count++;
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    document.finishPage(pdfPage);
                    // Stop at the first containing range, so a page listed by two overlapping
                    // ranges is not added twice.
                    break;
                }
            }
        }

        // The finally block closes and drops the document whether writing succeeded or failed, and
        // the early return on failure skips onWriteFinished.
        try (FileOutputStream fos = new FileOutputStream(destination.getFileDescriptor())) {
            document.writeTo(fos);
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            document.close();
            document = null;
        }

        // Reports the requested ranges as written.
        callback.onWriteFinished(pages);
    }

    @Override
    public void onFinish() {
        // Closes a document that no write consumed, such as one from a cancelled layout or a
        // layout that was never written.
        if (document != null) {
            document.close();
            document = null;
        }
    }
}
