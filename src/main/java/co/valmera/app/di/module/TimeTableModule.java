/*
 * Lets code that asks for MvpPresenter<TimeTableView> receive the TimeTablePresenter that Dagger
 * builds.
 */
package co.valmera.app.di.module;

import dagger.Binds;
import dagger.Module;
import e.a.a.x.h.o.l1.b.MvpPresenter;
import e.a.a.x.h.o.l1.b.TimeTablePresenter;
import e.a.a.x.h.o.l1.b.TimeTableView;

/** The timetable list's presenter. */
@Module
public abstract class TimeTableModule {

    @Binds
    abstract MvpPresenter<TimeTableView> timeTablePresenter(TimeTablePresenter<TimeTableView> presenter);
}
