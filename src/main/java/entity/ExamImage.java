/*
 * Room entity and Parcelable for one exam image. Every field maps to a column except status, which
 * @Ignore keeps out of the table but which still travels in parcels, so an image passed between
 * screens keeps whether it is new, stored or deleted. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order.
 */
package entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import converters.DateConverter;

import java.util.Date;

/**
 * One image of an exam (images table). side is the eye: 1 right, 2 left; the table stores it
 * through EnumIntConverter in the tag column. status is kept in memory only: 1 new (captured in
 * this session), 2 stored, 3 deleted.
 */
@Entity(tableName = "images")
@TypeConverters(DateConverter.class)
public class ExamImage implements Parcelable {
    /**
     * With autoGenerate, an id of 0 on insert lets SQLite assign one.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    /**
     * The id of the owning exam. The capture constructor leaves it at 0 until the image is
     * attached.
     */
    @ColumnInfo(name = "exam_id")
    public long examId;

    @ColumnInfo(name = "filename")
    public String fileName;

    @ColumnInfo(name = "tag")
    public int side;

    @ColumnInfo(name = "rotation")
    public int rotation;

    @ColumnInfo(name = "date_captured")
    public Date dateCaptured;

    @Ignore
    public int status;

    /**
     * Room uses this constructor and then sets the fields. status stays 0 unless a caller sets it,
     * as getExamRecord does with 2.
     */
    public ExamImage() {
    }

    /**
     * A newly captured image (status 1) that belongs to no exam yet.
     */
    @Ignore
    public ExamImage(String fileName, int side, int rotation, Date dateCaptured) {
        this.fileName = fileName;
        this.side = side;
        this.rotation = rotation;
        this.dateCaptured = dateCaptured;
        this.status = 1;
    }

    @Ignore
    protected ExamImage(Parcel in) {
        this.id = in.readLong();
        this.examId = in.readLong();
        this.fileName = in.readString();
        this.side = in.readInt();
        this.rotation = in.readInt();
        long captured = in.readLong();
        // -1 is the marker writeToParcel writes for a null date.
        this.dateCaptured = captured == -1 ? null : new Date(captured);
        this.status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(examId);
        dest.writeString(fileName);
        dest.writeInt(side);
        dest.writeInt(rotation);
        // Parcel has no nullable long, so -1 stands for a missing date: null is written as -1 and
        // read back as null.
        dest.writeLong(dateCaptured == null ? -1 : dateCaptured.getTime());
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    /**
     * Room ignores static fields. Android's parcelling finds this CREATOR by name to rebuild
     * ExamImages and their arrays.
     */
    public static final Parcelable.Creator<ExamImage> CREATOR = new Parcelable.Creator<ExamImage>() {
        @Override
        public ExamImage createFromParcel(Parcel in) {
            return new ExamImage(in);
        }

        @Override
        public ExamImage[] newArray(int size) {
            return new ExamImage[size];
        }
    };
}
