package app.imaging;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ExamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final ExamListAdapter adapter;
    public final TextView nameView;
    public final TextView dateView;
    public final TextView statusView;

    /**
     * The whole row takes clicks; the three text views are looked up once.
     */
    public ExamViewHolder(ExamListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        view.setOnClickListener(this);
        nameView = (TextView) view.findViewById(2131296666);
        dateView = (TextView) view.findViewById(2131296667);
        statusView = (TextView) view.findViewById(2131296668);
    }

    @Override
    public final void onClick(View view) {
        adapter.itemClickListener.onItemClick(getAdapterPosition());
    }
}
