/*
 * Connects BatchStudentFragment's view fields and click handlers to its layout, then undoes that
 * on unbind. The constructor finds each required view by id, casts it to the field's type and
 * wraps the three click actions in DebouncingOnClickListener callbacks. It keeps those three
 * clickable views so unbind can detach their listeners. unbind nulls the target's fields and may
 * succeed only once.
 */
package co.valmera.app.ui.tutor.batchdetails.students;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import co.valmera.vs.R;

import com.google.android.material.tabs.TabLayout;

import butterknife.internal.Utils;

public class BatchStudentFragment_ViewBinding implements Unbinder {
  public BatchStudentFragment target;

  public View viewLayoutSearch;

  public View viewStudentsType;

  public View viewAddStudents;

  public BatchStudentFragment_ViewBinding(final BatchStudentFragment target, View source) {
    this.target = target;

    View view;
    // layout_search is both a field and a click target, so one lookup serves both, and the view is
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.layout_search, "field 'layout_search' and method 'onSearchClicked'");
    target.layout_search = Utils.castView(view, R.id.layout_search, "field 'layout_search'", LinearLayout.class);
    viewLayoutSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClicked();
      }
    });
    target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tv_search'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.ll_students_type = Utils.findRequiredViewAsType(source, R.id.ll_students_type, "field 'll_students_type'", LinearLayout.class);
    target.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
    target.ll_add_student = Utils.findRequiredViewAsType(source, R.id.ll_add_student, "field 'll_add_student'", LinearLayout.class);
    // tv_students_type and button_add_students have no field; only their click listeners are
    // attached.
    view = Utils.findRequiredView(source, R.id.tv_students_type, "method 'onStudentsTypeClicked'");
    viewStudentsType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStudentsTypeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_add_students, "method 'onAddStudentClicked'");
    viewAddStudents = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddStudentClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BatchStudentFragment target = this.target;
    // A null target means the bindings were already released, so a second call throws
    // IllegalStateException instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_search = null;
    target.search_view = null;
    target.tv_search = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.ll_students_type = null;
    target.ll_help_videos = null;
    target.ll_add_student = null;

    // Detaching the listeners stops the released views from calling back into the fragment's click
    // methods.
    viewLayoutSearch.setOnClickListener(null);
    viewLayoutSearch = null;
    viewStudentsType.setOnClickListener(null);
    viewStudentsType = null;
    viewAddStudents.setOnClickListener(null);
    viewAddStudents = null;
  }
}
