/*
 * Holds one exam row's name, date and status views and forwards a click anywhere on the row to the
 * adapter's itemClickListener as the holder's adapter position.
 */
package app.imaging;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrarex.iexaminerpro.R;

public final class ExamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ExamListAdapter adapter;
    public final TextView nameView;
    public final TextView dateView;
    public final TextView statusView;

    public ExamViewHolder(ExamListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        view.setOnClickListener(this);
        nameView = view.findViewById(R.id.text_exam_name);
        dateView = view.findViewById(R.id.text_exam_date);
        statusView = view.findViewById(R.id.text_exam_status);
    }

    @Override
    public final void onClick(View view) {
        // The position can be RecyclerView.NO_POSITION (-1) while the layout is changing; it is
        // passed on unchecked.
        adapter.itemClickListener.onItemClick(getAdapterPosition());
    }
}
