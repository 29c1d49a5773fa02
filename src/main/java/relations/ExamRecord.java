/*
 * Room fills entity from the exam columns and images with every ExamImage whose exam_id equals the
 * exam's id.
 */
package relations;

import androidx.room.Embedded;
import androidx.room.Relation;

import entity.ExamEntity;
import entity.ExamImage;

import java.util.ArrayList;
import java.util.List;

/**
 * An exam with all of its images.
 */
public class ExamRecord {
    @Embedded
    public ExamEntity entity;

    /**
     * Starts as an empty list rather than null.
     */
    @Relation(parentColumn = "id", entityColumn = "exam_id")
    public List<ExamImage> images = new ArrayList<>();
}
