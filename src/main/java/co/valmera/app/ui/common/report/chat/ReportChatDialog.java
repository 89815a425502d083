/*
 * Builds one check box per server reason inside the dialog, each tagged with its reason id. Submit
 * reads the ticked boxes back. If none is ticked it shows a toast; otherwise it hands the ids and
 * the trimmed comment to the listener, then closes.
 */
package co.valmera.app.ui.common.report.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import co.valmera.app.data.model.chatV2.ReportChatModel;
import co.valmera.vs.R;

/**
 * Asks why a conversation is reported: one check box per reason the server offers, and an
 * optional comment. Submitting needs at least one reason.
 */
public class ReportChatDialog extends DialogFragment {

    public interface ReportListener {
        void onReportSubmitted(ArrayList<Integer> reasonids, String comment);
    }

    private ReportChatModel model;
    private ReportListener listener;

    /**
     * The framework uses this constructor when it recreates the dialog. Model and listener are
     * then null, so no boxes are built and submit only shows the toast.
     */
    public ReportChatDialog() {
    }

    public ReportChatDialog(ReportChatModel model, ReportListener listener) {
        this.model = model;
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_report_chat, container, false);
        LinearLayout reasons = view.findViewById(R.id.ll_report_reasons);
        EditText comment = view.findViewById(R.id.et_report_comment);
        if (model != null) {
            for (ReportChatModel.Reason reason : model.getReasons()) {
                CheckBox box = new CheckBox(requireContext());
                box.setText(reason.getReason());
                // The id rides on the box, so submit can read it back without a separate list.
                box.setTag(reason.getId());
                reasons.addView(box);
            }
        }
        view.findViewById(R.id.tv_report_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_report_submit).setOnClickListener(v -> {
            // Ids come out in the order the boxes were added, which is the server's order.
            ArrayList<Integer> picked = new ArrayList<>();
            for (int i = 0; i < reasons.getChildCount(); i++) {
                CheckBox box = (CheckBox) reasons.getChildAt(i);
                if (box.isChecked()) picked.add((Integer) box.getTag());
            }
            if (picked.isEmpty()) {
                Toast.makeText(requireContext(), R.string.select_report_reason, Toast.LENGTH_SHORT).show();
                return;
            }
            // The comment may be an empty string, and the dialog closes even when there is no
            // listener.
            if (listener != null) listener.onReportSubmitted(picked, comment.getText().toString().trim());
            dismiss();
        });
        return view;
    }
}
