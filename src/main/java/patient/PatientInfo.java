/*
 * Plain holder whose public fields Room maps to the three columns. The empty constructor leaves
 * every field null, and the three-argument one sets them all at once.
 */
package patient;

import androidx.room.ColumnInfo;

import java.util.Date;

/**
 * The patient of an exam, embedded in the exams table as the name, mrn and dob columns.
 */
public class PatientInfo {
    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "mrn")
    public String mrn;

    /**
     * Date of birth; null when it was left empty or did not parse.
     */
    @ColumnInfo(name = "dob")
    public Date dob;

    public PatientInfo() {
    }

    public PatientInfo(String name, String mrn, Date dob) {
        this.name = name;
        this.mrn = mrn;
        this.dob = dob;
    }
}
