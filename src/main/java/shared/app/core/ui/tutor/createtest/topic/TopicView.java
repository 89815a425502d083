package shared.app.core.ui.tutor.createtest.topic;

import java.util.ArrayList;

import app.core.common.ui.mvp.MvpView;
import co.valmera.app.data.model.tests.Topic;

/** The topic step of the create-test wizard. */
public interface TopicView extends MvpView {

    void onTopicsLoaded(ArrayList<Topic> tutorTopics, ArrayList<Topic> allTopics);
}
