/*
 * Lets the user pick one topic for a test from two tabs, tutor topics and all topics, each a
 * single-item selector inside a ViewPager. Setup waits until both child selectors report their
 * views created, then wires search and item clicks and either uses topic lists passed in as
 * arguments or asks the presenter to load them for the test's chapter and batch. The done button
 * reads the selection from the tab in front, writes id, name and online test type into the test
 * model, and reports to the host through TopicSelectionListener. Item previews open a web activity
 * with the topic's preview URL.
 */
package co.valmera.app.ui.tutor.createtest.selecttopic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.tests.Topic;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemAdapter;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.vs.R;

import com.google.android.material.tabs.TabLayout;

import shared.app.core.data.analytics.ActionTracker;
import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.utils.adapters.BatchDetailPagerAdapter;
import shared.app.core.ui.tutor.createtest.topic.TopicPresenter;
import shared.app.core.ui.tutor.createtest.topic.TopicView;
import co.valmera.app.utils.CrashLogger;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

public class SelectTopicFragment extends BaseFragment implements TopicView, SelectSingleItemAdapter.ItemClickListener {
    public static final String TAG = SelectTopicFragment.class.getSimpleName();

    @Inject
    public TopicPresenter<TopicView> presenter;

    public ArrayList<Topic> tutorTopics;
    public ArrayList<Topic> allTopics;
    public Selectable selectedTopic;
    public TestBaseModel testModel;

    public SelectSingleItemFragment allTopicsFragment;
    public SelectSingleItemFragment tutorTopicsFragment;

    public TopicSelectionListener listener;

    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;
    @BindView(R.id.tab_layout)
    public TabLayout tab_layout;
    @BindView(R.id.view_pager)
    public ViewPager view_pager;

    public BatchDetailPagerAdapter pagerAdapter;
    /**
     * Tracks the tab in front; set at the end of setupViewPager and on every page change, and read
     * by onDoneClicked.
     */
    public FRAGMENT_TYPE fragmentType;
    /**
     * Label of the tab in which a topic was last confirmed; applyTopicSelection compares it with
     * the enum labels to pick the page to show.
     */
    public String selectionContainer;
    /**
     * Counts view-created callbacks from the two child selectors; initTopicFragments runs only
     * when it reaches exactly 2, and any later callback pushes it past 2 without re-running it.
     */
    public int loadedCount;

    /**
     * The int value doubles as the page index: tutor topics are added to the pager first (0) and
     * all topics second (1). toString returns the localized tab label.
     */
    public enum FRAGMENT_TYPE {
        ALL_TOPICS(1),
        TUTOR_TOPICS(0);
        private int name;

        FRAGMENT_TYPE(int name) {
            this.name = name;
        }

        public int getName() {
            return name;
        }

        @Override
        public String toString() {
            // Any value other than 1 yields the your_topics label.
            return name == 1 ? ValmeraApplication.appContext.getString(R.string.all_topics) : ValmeraApplication.appContext.getString(R.string.your_topics);
        }
    }

    public interface TopicSelectionListener {
        void onTestReady(TestBaseModel testModel);

        void onTopicSelected(Selectable topic);

        void onTutorTopicsUpdated(ArrayList<Topic> tutorTopics);

        void onSelectionTypeSet(String selectionType);

        void onAllTopicsUpdated(ArrayList<Topic> allTopics);
    }

    /**
     * Stores every argument under the keys read in onViewCreated; either topic list may be null,
     * which makes initTopicFragments fetch both from the presenter.
     */
    public static SelectTopicFragment newInstance(TestBaseModel testModel, ArrayList<Topic> tutorTopics, ArrayList<Topic> allTopics, Selectable selectedTopic, String selectionContainingFragment) {
        SelectTopicFragment selectTopicFragment = new SelectTopicFragment();
        Bundle bundle = new Bundle();

        bundle.putParcelable("param_test", testModel);
        bundle.putParcelableArrayList("param_tutor_topics", tutorTopics);
        bundle.putParcelableArrayList("param_all_topics", allTopics);
        bundle.putParcelable("param_selected_topic", selectedTopic);
        bundle.putString("param_selection_containing_fragment", selectionContainingFragment);

        selectTopicFragment.setArguments(bundle);
        return selectTopicFragment;
    }

    @Override
    public void onViewCreated(View view) {
        TestBaseModel test = getArguments().getParcelable("param_test");

        try {
            // If clone() throws, the trace is printed and testModel keeps its previous value.
            this.testModel = (TestBaseModel) test.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        this.tutorTopics = getArguments().getParcelableArrayList("param_tutor_topics");
        this.allTopics = getArguments().getParcelableArrayList("param_all_topics");
        this.selectedTopic = getArguments().getParcelable("param_selected_topic");
        this.selectionContainer = getArguments().getString("param_selection_containing_fragment");

        // Both child selectors are assigned inside setupViewPager, so it must run before the
        // listener registrations that follow.
        setupViewPager();
        allTopicsFragment.setOnViewCreatedListener(this::onFragmentLoaded);
        tutorTopicsFragment.setOnViewCreatedListener(this::onFragmentLoadedAgain);
    }

    /**
     * Registered on the all-topics selector in initTopicFragments, so a search there refreshes the
     * tutor-topics list; refreshAllTopics is wired the other way round.
     */
    private void refreshTutorTopics(String s) {
        tutorTopicsFragment.refresh();
    }

    private void refreshAllTopics(String s) {
        allTopicsFragment.refresh();
    }

    public final void setupViewPager() {
        pagerAdapter = new BatchDetailPagerAdapter(getChildFragmentManager());
        // The title is added before the lookup so positionOfTitle can return this tab's index, 0
        // for tutor topics.
        pagerAdapter.addTitle(FRAGMENT_TYPE.TUTOR_TOPICS.toString());
        // Reuses the fragment that findExistingFragment returns for the pager id and this
        // position; a new selector is created only when that lookup gives null.
        tutorTopicsFragment = (SelectSingleItemFragment) BatchDetailPagerAdapter.findExistingFragment(getChildFragmentManager(), view_pager.getId(),
                pagerAdapter.positionOfTitle(FRAGMENT_TYPE.TUTOR_TOPICS.toString()));
        if (tutorTopicsFragment == null) {
            tutorTopicsFragment = SelectSingleItemFragment.createInstance(new ArrayList<>(), true, false, true);
        }
        pagerAdapter.addFragment(tutorTopicsFragment);

        pagerAdapter.addTitle(FRAGMENT_TYPE.ALL_TOPICS.toString());
        allTopicsFragment = (SelectSingleItemFragment) BatchDetailPagerAdapter.findExistingFragment(getChildFragmentManager(), view_pager.getId(),
                pagerAdapter.positionOfTitle(FRAGMENT_TYPE.ALL_TOPICS.toString()));
        if (allTopicsFragment == null) {
            allTopicsFragment = SelectSingleItemFragment.createInstance(new ArrayList<>(), true, false, true);
        }
        pagerAdapter.addFragment(allTopicsFragment);
        view_pager.setAdapter(pagerAdapter);
        // A limit equal to the page count (2) keeps both pages alive, so both children can report
        // their views and neither loses its list when the user swipes.
        view_pager.setOffscreenPageLimit(pagerAdapter.getCount());
        tab_layout.setupWithViewPager(view_pager);

        // Replaces the plain titles with counted ones; before any load both counts read 0.
        pagerAdapter.setTitles(buildTabTitles());

        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 maps to ALL_TOPICS; every other position maps to TUTOR_TOPICS.
                if (position == FRAGMENT_TYPE.ALL_TOPICS.getName()) {
                    fragmentType = FRAGMENT_TYPE.ALL_TOPICS;
                } else {
                    fragmentType = FRAGMENT_TYPE.TUTOR_TOPICS;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // onPageSelected fires only on later page changes, so the starting tab is read directly
        // here.
        if (view_pager.getCurrentItem() == FRAGMENT_TYPE.ALL_TOPICS.getName()) {
            fragmentType = FRAGMENT_TYPE.ALL_TOPICS;
        } else {
            fragmentType = FRAGMENT_TYPE.TUTOR_TOPICS;
        }
    }

    /**
     * Registered for the all-topics child; onFragmentLoadedAgain is the same counter step for the
     * tutor-topics child, so the order of arrival does not matter.
     */
    private void onFragmentLoaded() {
        loadedCount++;
        if (loadedCount == 2) {
            initTopicFragments();
        }
    }

    private void onFragmentLoadedAgain() {
        loadedCount++;
        if (loadedCount == 2) {
            initTopicFragments();
        }
    }

    public final void initTopicFragments() {
        // Search and click wiring happens only now, once both children have views.
        tutorTopicsFragment.setOnSearchListener(s -> refreshAllTopics(s));
        tutorTopicsFragment.setItemClickListener(this);

        allTopicsFragment.setOnSearchListener(s -> refreshTutorTopics(s));
        allTopicsFragment.setItemClickListener(this);

        // Loads only when both lists are null; if either one came in through the arguments, the
        // stored lists are used as they are.
        if (tutorTopics == null && allTopics == null) {
            presenter.loadTopics(testModel.getChapterId(), testModel.getBatchId());
        } else {
            applyTopicSelection();
        }
    }

    public final ArrayList<String> buildTabTitles() {
        ArrayList<String> tabTitles = new ArrayList<>();
        // A null list counts as 0; with 3 tutor topics and no all-topics list, the titles become
        // the your-topics label plus " (3)" and the all-topics label plus " (0)".
        int allTopicsCount = allTopics == null ? 0 : allTopics.size();
        int tutorTopicsCount = tutorTopics == null ? 0 : tutorTopics.size();
        tabTitles.add(FRAGMENT_TYPE.TUTOR_TOPICS.toString().concat(" (").concat(String.valueOf(tutorTopicsCount)).concat(")"));
        tabTitles.add(FRAGMENT_TYPE.ALL_TOPICS.toString().concat(" (").concat(String.valueOf(allTopicsCount)).concat(")"));
        return tabTitles;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_topic_test, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement TopicSelectionListener fails at attach time with a
        // RuntimeException.
        if (context instanceof TopicSelectionListener) {
            listener = (TopicSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before injection happened.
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
        // Views are bound first so progressBar, tab_layout and view_pager exist; then the
        // presenter is injected and attached.
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.attachView(this);
        setupUi((ViewGroup) view);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        showLoading();
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        hideLoading();
    }

    @Override
    public void onTopicsLoaded(ArrayList<Topic> tutorTopics, ArrayList<Topic> allTopics) {
        // The fresh lists replace the stored ones; the host is told about each, the tab counts are
        // rebuilt, and the selectors are refilled.
        this.tutorTopics = tutorTopics;
        this.allTopics = allTopics;
        listener.onTutorTopicsUpdated(tutorTopics);
        listener.onAllTopicsUpdated(allTopics);
        pagerAdapter.setTitles(buildTabTitles());
        applyTopicSelection();
    }

    public final void applyTopicSelection() {
        allTopicsFragment.setItems(allTopics);
        tutorTopicsFragment.setItems(tutorTopics);
        // The same selected item is pushed into both lists, and selectionContainer then decides
        // which tab is shown; with no stored label the current page is left unchanged.
        if (selectedTopic != null) {
            allTopicsFragment.setSelectedItem(selectedTopic);
            tutorTopicsFragment.setSelectedItem(selectedTopic);
            if (selectionContainer != null) {
                if (selectionContainer.equals(FRAGMENT_TYPE.ALL_TOPICS.toString())) {
                    view_pager.setCurrentItem(FRAGMENT_TYPE.ALL_TOPICS.getName());
                } else {
                    view_pager.setCurrentItem(FRAGMENT_TYPE.TUTOR_TOPICS.getName());
                }
            }
        }
    }

    @Override
    public void onTopicPreview(Topic topic) {
        // Events are sent only when the presenter allows it, and any tracking failure is logged
        // without blocking the preview.
        if (presenter.shouldTrackEvents()) {
            try {
                HashMap<String, Object> eventValue = new HashMap<>();
                eventValue.put("topicId", topic.getId());
                eventValue.put("topicName", topic.getName());
                ActionTracker.INSTANCE.trackTopicPreview(requireContext(), eventValue);

                HashMap<String, Object> gaParams = new HashMap<>();
                gaParams.put("ACTION", "Online test preview click");
                gaParams.put("topicName", topic.getName());
                AnalyticsTracker.INSTANCE.logEvent(gaParams, requireContext());
            } catch (Exception e) {
                CrashLogger.logException(e);
            }
        }

        // The preview opens whether or not tracking ran.
        startActivity(new Intent(requireContext(), CMSWebviewActivity.class)
                .putExtra("PARAM_CMS_URL", topic.getPreviewUrl()));
    }

    @OnClick(R.id.b_done)
    public void onDoneClicked() {
        // Only the selector of the tab in front is read, so a selection made on the hidden tab is
        // ignored.
        if (fragmentType == FRAGMENT_TYPE.ALL_TOPICS) {
            if (allTopicsFragment.getSelectedItem() == null) {
                showMessage(getString(R.string.select_topic_snackbar_msg));
            } else {
                selectedTopic = allTopicsFragment.getSelectedItem();
                selectionContainer = FRAGMENT_TYPE.ALL_TOPICS.toString();
                // The id string is parsed to an int (for example "45" becomes 45), and the cast
                // assumes every selectable item here is a Topic.
                testModel.setBatchTestId(Integer.parseInt(selectedTopic.getItemId()));
                testModel.setTestName(selectedTopic.getItemName());
                testModel.setOnlineTestType(((Topic) selectedTopic).getOnlineTestType());

                // The host receives the topic first, then the tab label, then the updated test
                // model.
                listener.onTopicSelected(selectedTopic);
                listener.onSelectionTypeSet(selectionContainer);
                listener.onTestReady(testModel);
            }
        } else {
            if (tutorTopicsFragment.getSelectedItem() == null) {
                showMessage(getString(R.string.select_topic_snackbar_msg));
            } else {
                selectedTopic = tutorTopicsFragment.getSelectedItem();
                selectionContainer = FRAGMENT_TYPE.TUTOR_TOPICS.toString();
                testModel.setBatchTestId(Integer.parseInt(selectedTopic.getItemId()));
                testModel.setTestName(selectedTopic.getItemName());
                testModel.setOnlineTestType(((Topic) selectedTopic).getOnlineTestType());

                listener.onTopicSelected(selectedTopic);
                listener.onSelectionTypeSet(selectionContainer);
                listener.onTestReady(testModel);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result for request code 8324 re-runs the done action with the current tab's
        // selection.
        if (requestCode == 8324 && resultCode == Activity.RESULT_OK) {
            onDoneClicked();
        }
    }
}
