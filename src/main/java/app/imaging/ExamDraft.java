/*
 * Plain holder bundling an exam id, its images, patient name and MR number.
 */
package app.imaging;

import java.util.ArrayList;

public final class ExamDraft {
    public long examId;
    public ArrayList images;
    public String patientName;
    public String mrNumber;
}
