/*
 * Filters the adapter's allExams by a search string, then publishes the result into visibleExams
 * and refreshes the list. An empty query publishes allExams itself. Otherwise an exam matches if
 * its patient name contains the query ignoring case or its MRN contains it exactly.
 */
package app.imaging;

import android.widget.Filter;

import entity.ExamEntity;

import java.util.ArrayList;
import java.util.List;

public final class ExamSearchFilter extends Filter {
    public final ExamListAdapter adapter;

    public ExamSearchFilter(ExamListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence constraint) {
        String query = constraint.toString();
        boolean empty = query.isEmpty();
        ExamListAdapter adapter = this.adapter;
        List visibleExams;
        if (empty) {
            visibleExams = adapter.allExams;
        } else {
            ArrayList matches = new ArrayList<>();
            for (ExamEntity exam : (List<ExamEntity>) adapter.allExams) {
                // The name test lowercases both sides while the MRN test uses the raw constraint,
                // so letter case matters only for MRNs.
                if (!exam.patientInfo.name.toLowerCase().contains(query.toLowerCase()) && !exam.patientInfo.mrn.contains(constraint)) {
                    continue;
                }
                matches.add(exam);
            }
            visibleExams = matches;
        }
        Filter.FilterResults results = new Filter.FilterResults();
        results.values = visibleExams;
        return results;
    }

    @Override
    public final void publishResults(CharSequence constraint, Filter.FilterResults results) {
        // Because an empty query publishes allExams itself, this cast needs allExams to be an
        // ArrayList.
        ArrayList values = (ArrayList) results.values;
        ExamListAdapter adapter = this.adapter;
        adapter.visibleExams = values;
        adapter.notifyDataSetChanged();
    }
}
