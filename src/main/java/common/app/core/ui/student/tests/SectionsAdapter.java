/*
 * Binds a list of test sections to rows showing a name and a marks text. A row tap is wired to the
 * listener only when the adapter was built clickable and with a listener.
 */
package common.app.core.ui.student.tests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import co.valmera.app.data.model.tests.TestSections;
import co.valmera.vs.R;

/**
 * A test's sections with the marks scored in each (showMarks) out of its maximum (showMax); a
 * tap on a clickable row goes to the listener.
 */
public class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.SectionViewHolder> {

    /** Hears a tap on a section when the rows are clickable. */
    public interface SectionListener {
        default void onSectionClicked(TestSections section) {
        }
    }

    private final Context context;
    private final ArrayList<TestSections> sections;
    private final boolean clickable;
    private final boolean showMax;
    private final SectionListener listener;

    public SectionsAdapter(Context context, ArrayList<TestSections> sections, boolean clickable, boolean showMax, SectionListener listener) {
        this.context = context;
        this.sections = sections;
        this.clickable = clickable;
        this.showMax = showMax;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SectionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_test_section, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
        TestSections section = sections.get(position);
        holder.name.setText(section.getSectionName());
        // Marks print with two decimals in Locale.US, so the decimal point is a dot on every
        // device. A missing score prints as a dash.
        String scored = section.getScoredMarks() == null ? "-" : String.format(Locale.US, "%.2f", section.getScoredMarks());
        if (showMax && section.getMaxMarks() != null) {
            // With showMax, 12.5 scored out of 20 reads "12.50 /20.00", and a null score out of 20
            // reads "- /20.00". A null maximum adds nothing.
            scored += String.format(Locale.US, " /%.2f", section.getMaxMarks());
        }
        holder.marks.setText(scored);
        if (clickable && listener != null) {
            holder.itemView.setOnClickListener(v -> listener.onSectionClicked(section));
        } else {
            // Cleared so the row has no tap handler when rows are not clickable or there is no
            // listener.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null sections list counts as no rows.
        return sections == null ? 0 : sections.size();
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView marks;

        SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_section_name);
            marks = itemView.findViewById(R.id.tv_section_marks);
        }
    }
}
