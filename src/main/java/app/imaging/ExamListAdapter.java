/*
 * Binds exams to list rows that show the patient name with MRN, the creation date and a coloured
 * days-left status, and exposes an ExamSearchFilter over them. The filter reads allExams and
 * publishes its matches into visibleExams. getItemCount, onBindViewHolder and getExamAt all index
 * visibleExams, so row positions refer to the filtered list. Rows are inflated from exam_list_item
 * into ExamViewHolder, which reports clicks to itemClickListener by position.
 */
package app.imaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.ui.ExpiredExamsActivity;

import entity.ExamEntity;
import tags.ImageTagParser;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class ExamListAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Added to the whole-day difference, so it sets how many days after creation an exam counts as
     * expired; 30 means 30 days left on the day of creation.
     */
    public int dayOffset;
    /**
     * Full list the filter searches; an empty query publishes it as is.
     */
    public List allExams;
    /**
     * Rows currently shown; null gives zero rows.
     */
    public List visibleExams;
    public ExamEntity selectedExam;
    public int selectedIndex;
    public final Context context;
    public final LayoutInflater inflater;
    public final ItemClickListener itemClickListener;

    public ExamListAdapter(Context context, ItemClickListener itemClickListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public final int getItemCount() {
        List visibleExams = this.visibleExams;
        if (visibleExams != null) {
            return visibleExams.size();
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExamViewHolder viewHolder = (ExamViewHolder) holder;
        List visibleExams = this.visibleExams;
        TextView dateView = viewHolder.dateView;
        TextView nameView = viewHolder.nameView;
        String empty = "";
        Context context = this.context;
        if (visibleExams != null) {
            ExamEntity exam = (ExamEntity) visibleExams.get(position);
            // An MRN of 12345 becomes (12345) in parentheses; an empty MRN leaves the detail
            // blank.
            String detail = exam.patientInfo.mrn.length() > 0 ? ImageTagParser.appendAndBuild(new StringBuilder("("), exam.patientInfo.mrn, ")") : empty;
            nameView.setText(context.getResources().getString(R.string.patient_name_mrn, exam.patientInfo.name, detail));
            // Style 1 is DateFormat.LONG for both date and time.
            dateView.setText(DateFormat.getDateTimeInstance(1, 1).format(exam.dateCreated));
            // Both days are compared at 23:59:59.999 UTC so the difference counts whole days
            Calendar today = Calendar.getInstance();
            today.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND.
            today.set(11, 23);
            today.set(12, 59);
            today.set(13, 59);
            today.set(14, 999);
            Calendar examDay = Calendar.getInstance();
            // The creation instant is set first and the zone changed after, so the fields are read
            // as that instant's UTC date.
            examDay.setTime(exam.dateCreated);
            examDay.setTimeZone(TimeZone.getTimeZone("UTC"));
            examDay.set(11, 23);
            examDay.set(12, 59);
            examDay.set(13, 59);
            examDay.set(14, 999);
            long difference = examDay.getTimeInMillis() - today.getTimeInMillis();
            // Aligned end-of-day times make the difference a whole number of days: with dayOffset
            // 30, an exam created 28 days ago gives -28 + 30 = 2.
            long daysLeft = TimeUnit.MILLISECONDS.toDays(difference) + dayOffset;
            TextView statusView = viewHolder.statusView;
            // Style 2 is Typeface.ITALIC, applied on top of the current typeface.
            statusView.setTypeface(statusView.getTypeface(), 2);
            String status;
            // Negative, 0, 1 and 2 to 7 days use the urgent colour with their own strings; only
            // more than 7 days uses the normal colour.
            if (daysLeft < 0L) {
                // Inside ExpiredExamsActivity, expired rows hide the status instead of labelling
                // it.
                if (context.getClass() == ExpiredExamsActivity.class) {
                    statusView.setVisibility(8);
                    return;
                }
                statusView.setTextColor(ContextCompat.getColor(context, R.color.status_urgent));
                status = context.getString(R.string.days_left_expired);
            } else if (daysLeft == 0L) {
                statusView.setTextColor(ContextCompat.getColor(context, R.color.status_urgent));
                status = context.getString(R.string.days_left_today);
            } else if (daysLeft != 1L) {
                if (daysLeft >= 2L && daysLeft <= 7L) {
                    statusView.setTextColor(ContextCompat.getColor(context, R.color.status_urgent));
                    status = context.getString(R.string.days_left_n, Long.valueOf(daysLeft));
                } else {
                    statusView.setTextColor(ContextCompat.getColor(context, R.color.status_normal));
                    status = context.getString(R.string.days_left_n, Long.valueOf(daysLeft));
                }
            } else {
                statusView.setTextColor(ContextCompat.getColor(context, R.color.status_urgent));
                status = context.getString(R.string.days_left_one);
            }
            statusView.setText(status);
        } else {
            nameView.setText(context.getResources().getString(R.string.unknown_patient));
            dateView.setText("");
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.exam_list_item, parent, false);
        // The holder keeps the adapter so its click handler can reach itemClickListener.
        return new ExamViewHolder(this, view);
    }

    @Override
    public final Filter getFilter() {
        return new ExamSearchFilter(this);
    }

    /**
     * Indexes visibleExams, the rows shown, so a filtered list gives the exam of that row.
     */
    public final ExamEntity getExamAt(int position) {
        return (ExamEntity) visibleExams.get(position);
    }
}
