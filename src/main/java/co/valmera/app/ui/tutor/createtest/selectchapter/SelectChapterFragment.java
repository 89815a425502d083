/*
 * Lets the user pick one chapter for a test model. It embeds a single-item selector as a child
 * fragment, and once that child's view exists it asks the presenter to load chapters for the
 * test's subject and batch. The loaded list is pushed into the selector together with any earlier
 * selection. Confirming a chapter writes its id and name into the fragment's test model and
 * reports both to the host, which must implement ChapterSelectionListener. onCreateView runs
 * initViews, which injects and attaches the presenter that later steps rely on.
 */
package co.valmera.app.ui.tutor.createtest.selectchapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.fragment.app.FragmentTransaction;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment;
import co.valmera.vs.R;

import shared.app.core.data.analytics.ActionTracker;
import co.valmera.app.ui.base.BaseFragment;
import shared.app.core.ui.common.utils.selection.SelectionListener;
import shared.app.core.ui.tutor.createtest.chapter.ChapterPresenter;
import shared.app.core.ui.tutor.createtest.chapter.ChapterView;
import co.valmera.app.utils.CrashLogger;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

public class SelectChapterFragment extends BaseFragment
        implements ChapterView {
    public static final String TAG = SelectChapterFragment.class.getSimpleName();

    /**
     * Set only by getActivityComponent().inject in initViews, so it is null until the view has
     * been created.
     */
    @Inject
    public ChapterPresenter<ChapterView> presenter;

    /**
     * Starts from the arguments and is replaced by each onChaptersLoaded result before being
     * handed to the selector.
     */
    public ArrayList<NameId> chapters;
    /**
     * Re-applied to the selector after every load, so a chapter chosen earlier stays marked when
     * the list is refilled.
     */
    public Selectable selectedChapter;
    /**
     * Holds the result of clone() on the argument model; the selection callback sets chapter id
     * and name on it and passes it to onTestUpdated.
     */
    public TestBaseModel testModel;
    public SelectSingleItemFragment chapterSelectFragment;
    /**
     * The host context cast in onAttach; cleared in onDetach and onDestroy, so callbacks arriving
     * after that would find it null.
     */
    public ChapterSelectionListener listener;

    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;

    /**
     * On a confirmed selection, onChapterSelected is called before onTestUpdated;
     * onChaptersUpdated fires after every successful load.
     */
    public interface ChapterSelectionListener {
        void onTestUpdated(TestBaseModel testModel);

        void onChapterSelected(Selectable chapter);

        void onChaptersUpdated(ArrayList<NameId> chapters);
    }

    /**
     * Runs as the child selector's view-created callback, so loaded chapters always have a list
     * view to land in; uses the subject and batch ids of the copied model.
     */
    private void fetchChapters() {
        presenter.loadChapters(testModel.getSubjectId(), testModel.getBatchId());
    }

    /**
     * Packs the arguments under the keys read back in onViewCreated; chapters and selectedChapter
     * may be null, because the chapter list is reloaded anyway and updateSelection skips a null
     * selection.
     */
    public static SelectChapterFragment newInstance(TestBaseModel testModel,
                                                    ArrayList<NameId> chapters,
                                                    Selectable selectedChapter) {
        SelectChapterFragment selectTopicFragment = new SelectChapterFragment();
        Bundle bundle = new Bundle();

        bundle.putParcelable("param_test", testModel);
        bundle.putParcelableArrayList("param_chapters_list", chapters);
        bundle.putParcelable("param_selected_chapter", selectedChapter);

        selectTopicFragment.setArguments(bundle);
        return selectTopicFragment;
    }

    @Override
    public void onViewCreated(View view) {
        TestBaseModel test = getArguments().getParcelable("param_test");

        try {
            // If clone() throws, the stack trace is printed and testModel keeps its previous
            // value.
            this.testModel = (TestBaseModel) test.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        this.chapters = getArguments().getParcelableArrayList("param_chapters_list");
        this.selectedChapter = getArguments().getParcelable("param_selected_chapter");

        // Must come before the next line: setupChildFragment is what assigns
        // chapterSelectFragment, which the listener registration dereferences.
        setupChildFragment();
        chapterSelectFragment.setOnViewCreatedListener(this::fetchChapters);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_chapter_test, container, false);
        // Binding, injection and presenter attachment all happen here, so progressBar and
        // presenter are ready before the view is returned.
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ChapterSelectionListener fails fast at attach time with a
        // RuntimeException.
        if (context instanceof ChapterSelectionListener) {
            listener = (ChapterSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before initViews ever injected the presenter.
        if (presenter != null) presenter.detachView();
        listener = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public final void initViews(View view) {
        // Order matters: views are bound first so progressBar exists, then the presenter is
        // injected and attached so its callbacks reach this view.
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.attachView(this);
        setupUi((ViewGroup) view);
    }

    public final void setupChildFragment() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The selector starts with an empty list; real items arrive through updateSelection once
        // the presenter returns chapters.
        chapterSelectFragment = SelectSingleItemFragment.newInstance(true, new ArrayList<>(), false, true);
        chapterSelectFragment.setSelectionListener(new SelectionListener() {
            @Override
            public void onSelectionDone() {
                // With nothing selected, only a message is shown and neither the model nor the
                // host is touched.
                if (chapterSelectFragment.getSelectedItem() == null) {
                    showMessage(getString(R.string.text_select_chapterr));
                } else {
                    // Tracking is wrapped so that any exception is logged and the selection still
                    // goes through.
                    try {
                        HashMap<String, Object> eventValue = new HashMap<>();
                        eventValue.put("chapterId", chapterSelectFragment.getSelectedItem().getItemId());
                        eventValue.put("chapterName", chapterSelectFragment.getSelectedItem().getItemName());
                        ActionTracker.INSTANCE.trackChapterSelected(requireContext(), eventValue);
                    } catch (Exception e) {
                        CrashLogger.logException(e);
                    }

                    selectedChapter = chapterSelectFragment.getSelectedItem();
                    // Item ids are strings, so for example "12" becomes chapter id 12; a
                    // non-numeric id throws NumberFormatException here.
                    testModel.setChapterId(Integer.parseInt(selectedChapter.getItemId()));
                    testModel.setChapterName(selectedChapter.getItemName());
                    listener.onChapterSelected(selectedChapter);
                    listener.onTestUpdated(testModel);
                }
            }
        });
        // Places the selector in frame_layout, replacing whatever is there, and records the
        // transaction on the back stack under the selector's tag.
        fragmentTransaction.replace(R.id.frame_layout, chapterSelectFragment, SelectSingleItemFragment.TAG).addToBackStack(SelectSingleItemFragment.TAG);
        fragmentTransaction.commit();
    }

    @Override
    public void showProgress() {
        // Shows both this fragment's own bar and the base class loading indicator; hideProgress
        // undoes both.
        progressBar.setVisibility(View.VISIBLE);
        showLoading();
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        hideLoading();
    }

    @Override
    public void onChaptersLoaded(ArrayList<NameId> chapters) {
        // The new list replaces the stored one, the host is told, and then the selector is
        // refilled.
        this.chapters = chapters;
        listener.onChaptersUpdated(chapters);
        updateSelection();
    }

    public final void updateSelection() {
        chapterSelectFragment.setItems(chapters);
        // setItems comes first so the earlier selection is applied to the fresh list rather than
        // to the old one.
        if (selectedChapter != null) chapterSelectFragment.setSelectedItem(selectedChapter);
    }
}
