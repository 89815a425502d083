/*
 * Binds the preview screen's seven view fields from a source view and clears them again on unbind.
 * The constructor looks up each id with findRequiredViewAsType or findRequiredView, which throw if
 * the view is missing; the typed lookup also throws if the type does not match. unbind nulls the
 * stored target before clearing the fields, so a second call throws instead of running twice.
 */
package co.valmera.app.ui.tutor.batchdetails.announcements.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.vs.R;

public class AnnouncementPreviewActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the binding as cleared.
     */
    public AnnouncementPreviewActivity target;

    public AnnouncementPreviewActivity_ViewBinding(AnnouncementPreviewActivity target, View source) {
        this.target = target;

        target.rv_attachments = Utils.findRequiredViewAsType(source, R.id.rv_attachments, "field 'rv_attachments'", RecyclerView.class);
        target.tv_no_attachments = Utils.findRequiredViewAsType(source, R.id.tv_no_attachments, "field 'tv_no_attachments'", TextView.class);
        target.ll_item_announcement = Utils.findRequiredViewAsType(source, R.id.ll_item_announcement, "field 'll_item_announcement'", LinearLayout.class);
        target.tv_announcement_text = Utils.findRequiredViewAsType(source, R.id.tv_announcement_text, "field 'tv_announcement_text'", TextView.class);
        target.tv_announcement_details = Utils.findRequiredViewAsType(source, R.id.tv_announcement_details, "field 'tv_announcement_details'", TextView.class);
        target.ll_attachment_status = Utils.findRequiredViewAsType(source, R.id.ll_attachment_status, "field 'll_attachment_status'", LinearLayout.class);
        // The footer is bound as a plain View, so no type check is made for it.
        target.common_layout_footer = Utils.findRequiredView(source, R.id.common_layout_footer, "field 'common_layout_footer'");
    }

    @Override
    public void unbind() {
        AnnouncementPreviewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_attachments = null;
        target.tv_no_attachments = null;
        target.ll_item_announcement = null;
        target.tv_announcement_text = null;
        target.tv_announcement_details = null;
        target.ll_attachment_status = null;
        target.common_layout_footer = null;
    }
}
