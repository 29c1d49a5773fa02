/*
 * Room entity for one exam. Room assigns the id on insert, and the dates are stored as millisecond
 * columns through DateConverter. The fields of PatientInfo are flattened by @Embedded into extra
 * columns of the same row, so patient data needs no table of its own.
 */
package entity;

import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import converters.DateConverter;

import java.util.Date;

import patient.PatientInfo;

/**
 * One exam row of the exams table.
 *
 * examStatus holds the exam status as the app's code uses it: 2 active, 3 deleted/expired. The
 * database stores it through EnumIntConverter, as the status ordinal (1 active, 2 deleted), which
 * is the value the queries compare exam_status with.
 */
@Entity(tableName = "exams")
@TypeConverters(DateConverter.class)
public class ExamEntity {
    /**
     * With autoGenerate, an id of 0 on insert lets SQLite assign the next id, which insertExam
     * returns.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    @ColumnInfo(name = "date_created")
    public Date dateCreated;

    @ColumnInfo(name = "date_updated")
    public Date dateUpdated;

    @ColumnInfo(name = "hx")
    public String history;

    @ColumnInfo(name = "exam_status")
    public int examStatus;

    @Embedded
    public PatientInfo patientInfo;

    /**
     * An empty active exam, created now, with an empty patient.
     */
    public ExamEntity() {
        // The two timestamps come from separate Date objects, so created and updated can differ by
        // a millisecond.
        this.dateCreated = new Date();
        this.dateUpdated = new Date();
        this.examStatus = 2;
        this.patientInfo = new PatientInfo();
    }

    /**
     * Unlike the no-argument constructor, the dates are taken as given. A null date is stored as a
     * NULL column.
     */
    public ExamEntity(String name, String mrn, Date dob, Date dateCreated, Date dateUpdated, String history) {
        this.patientInfo = new PatientInfo(name, mrn, dob);
        this.dateCreated = dateCreated;
        this.dateUpdated = dateUpdated;
        this.history = history;
        this.examStatus = 2;
    }
}
