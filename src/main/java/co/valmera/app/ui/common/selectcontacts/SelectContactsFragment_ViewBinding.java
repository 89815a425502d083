/*
 * Connects a SelectContactsFragment to its inflated layout. The constructor looks up each required
 * child by id, stores it in the fragment's fields, and sends taps on the done button and the
 * search row to the fragment's handlers. Both clicked views are also kept in this object, so
 * unbind can detach their listeners after the fragment's fields are cleared. unbind may be called
 * once per binding; a second call throws.
 */
package co.valmera.app.ui.common.selectcontacts;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.vs.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SelectContactsFragment_ViewBinding implements Unbinder {
    public SelectContactsFragment target;
    public View viewFabDone;
    public View viewLayoutSearch;

    public SelectContactsFragment_ViewBinding(final SelectContactsFragment selectContactsFragment, View view) {
        this.target = selectContactsFragment;
        selectContactsFragment.search_view = Utils.findRequiredViewAsType(view, R.id.search_view, "field 'search_view'", SearchView.class);
        selectContactsFragment.tv_search = Utils.findRequiredViewAsType(view, R.id.tv_search, "field 'tv_search'", TextView.class);
        selectContactsFragment.rv_contacts = Utils.findRequiredViewAsType(view, R.id.rv_contacts, "field 'rv_contacts'", RecyclerView.class);
        selectContactsFragment.tv_no_contacts = Utils.findRequiredViewAsType(view, R.id.tv_no_contacts, "field 'tv_no_contacts'", TextView.class);
        selectContactsFragment.progress_bar = Utils.findRequiredViewAsType(view, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
        // The done button is fetched as a plain View and then cast, so one reference serves both
        // the typed fragment field and the click listener. If the id is missing, the description
        // string names the field and method in the failure message.
        View doneView = Utils.findRequiredView(view, R.id.fab_done, "field 'fab_done' and method 'onDoneClicked'");
        selectContactsFragment.fab_done = Utils.castView(doneView, R.id.fab_done, "field 'fab_done'", FloatingActionButton.class);
        this.viewFabDone = doneView;
        doneView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                selectContactsFragment.onDoneClicked();
            }
        });
        // The search row is only a click target, so it is held here but never assigned to a
        // fragment field.
        View searchLayoutView = Utils.findRequiredView(view, R.id.layout_search, "method 'onSearchClicked'");
        this.viewLayoutSearch = searchLayoutView;
        searchLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                selectContactsFragment.onSearchClicked();
            }
        });
    }

    @Override
    public void unbind() {
        SelectContactsFragment selectContactsFragment = this.target;
        if (selectContactsFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means a repeated unbind hits the null check above and throws,
        // instead of running twice.
        this.target = null;
        selectContactsFragment.search_view = null;
        selectContactsFragment.tv_search = null;
        selectContactsFragment.rv_contacts = null;
        selectContactsFragment.tv_no_contacts = null;
        selectContactsFragment.progress_bar = null;
        selectContactsFragment.fab_done = null;
        this.viewFabDone.setOnClickListener(null);
        this.viewFabDone = null;
        this.viewLayoutSearch.setOnClickListener(null);
        this.viewLayoutSearch = null;
    }
}
