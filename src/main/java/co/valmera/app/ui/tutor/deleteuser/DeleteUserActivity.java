/*
 * Loads the registered users into users, a list shared with DeleteUserAdapter, and redraws the
 * count, the empty label and the menu from it. A single delete goes through a confirm dialog and
 * removes the row locally on success. A bulk delete enters selection mode from the menu, collects
 * the ids of ticked users, asks for confirmation, and replaces the whole list with the server's
 * answer. Ticks live on each DeleteUserModel's selected flag, while the title, the menu and the
 * back button follow selectionMode. A 404 on either kind of delete fetches the list again. All
 * requests sit in one CompositeDisposable that is disposed in onDestroy.
 */
package co.valmera.app.ui.tutor.deleteuser;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.user.DeleteUserApiModel;
import co.valmera.app.data.model.user.DeleteUserModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDeleteDialog;
import co.valmera.app.ui.common.utils.listeners.ConfirmDialogListener;
import co.valmera.vs.R;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The org's registered students and parents, which a tutor admin can delete one at a time, or
 * several at once after choosing "Select" and ticking them.
 */
public class DeleteUserActivity extends BaseActivity implements DeleteUserAdapter.OnUserActionListener {

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Passed to the adapter in onCreate; counts and selected ids are read from it after the
     * adapter's clearUsers and addUsers, so both must work on this same list.
     */
    private final ArrayList<DeleteUserModel> users = new ArrayList<>();
    private DeleteUserAdapter adapter;
    private TextView countText;
    private TextView emptyText;
    /**
     * True while rows can be ticked; it drives the title, which menu items show, and what back
     * does.
     */
    private boolean selectionMode;

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_user);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.reg_users);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        countText = findViewById(R.id.tv_users_count);
        emptyText = findViewById(R.id.tv_no_users);
        RecyclerView list = findViewById(R.id.rv_users);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeleteUserAdapter(this, users, this, false);
        list.setAdapter(adapter);
        fetchUsers();
    }

    private void fetchUsers() {
        showProgress();
        disposables.add(userRepository.fetchRegisteredUsers()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showUsers, this::onRequestFailed));
    }

    private void showUsers(DeleteUserApiModel response) {
        hideProgress();
        // Clears before adding, so a refetch or a bulk delete answer replaces the list instead of
        // appending to it.
        adapter.clearUsers();
        DeleteUserApiModel.DeleteUsersData data = response.getDeleteUsersData();
        // A response without data or users leaves the list empty, which shows the empty label and
        // hides Select.
        if (data != null && data.getUsers() != null) {
            adapter.addUsers(data.getUsers());
        }
        updateCount();
    }

    private void updateCount() {
        countText.setText(getString(R.string.registered_users_count, users.size()));
        emptyText.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        // "Select" is offered only while there is someone to select.
        invalidateOptionsMenu();
    }

    // region selection

    private ArrayList<Integer> selectedIds() {
        // Walks the whole list on each call; with 3 of 10 users ticked it returns their 3 ids in
        // list order.
        ArrayList<Integer> ids = new ArrayList<>();
        for (DeleteUserModel user : users) {
            if (user.isSelected()) ids.add(user.getId());
        }
        return ids;
    }

    private void setSelectionMode(boolean on) {
        selectionMode = on;
        // Leaving the mode unticks every user so the next selection starts empty; entering it
        // keeps the flags as they are.
        if (!on) {
            for (DeleteUserModel user : users) user.setSelected(false);
        }
        adapter.setSelectionMode(on);
        updateTitle();
    }

    private void updateTitle() {
        // In selection mode the title counts the ticks, e.g. 2 ticked users give users_selected
        // filled with 2.
        if (selectionMode) getSupportActionBar().setTitle(getString(R.string.users_selected, selectedIds().size()));
        else getSupportActionBar().setTitle(R.string.reg_users);
        // The menu is rebuilt because which items show depends on selectionMode.
        invalidateOptionsMenu();
    }

    private void confirmDeleteSelected() {
        // The ids are captured now, so ticks changed while the dialog is open do not change what
        // gets deleted.
        ArrayList<Integer> ids = selectedIds();
        // With nothing ticked, no dialog opens and nothing is sent.
        if (ids.isEmpty()) {
            showMessage(getString(R.string.select_users_to_delete));
            return;
        }
        ConfirmDeleteDialog dialog = ConfirmDeleteDialog.newInstance(getString(R.string.cancel), getString(R.string.delete_user),
                getString(R.string.delete_selected_users_title, ids.size()), getString(R.string.delete_user_message));
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                deleteUsers(ids);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), ConfirmDeleteDialog.TAG);
    }

    /** The server deletes them all, or none, and answers the users left, which the list then shows. */
    private void deleteUsers(ArrayList<Integer> ids) {
        showProgress();
        disposables.add(userRepository.deleteRegisteredUsers(ids)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    // Selection mode is left before showUsers replaces the list with the server's
                    // answer.
                    setSelectionMode(false);
                    showUsers(response);
                    // ids.size() is the number requested, not a count taken from the response.
                    showMessage(getString(R.string.users_deleted, ids.size()));
                }, throwable -> {
                    // Every failure clears progress and is reported; only a 404 also leaves
                    // selection mode and refetches, so other errors keep the ticks in place.
                    onRequestFailed(throwable);
                    if (RetrofitException.from(throwable).getStatusCode() != 404) return;
                    setSelectionMode(false);
                    fetchUsers();
                }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete_users, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Select shows only outside selection mode and only when there are users; Delete shows
        // only inside selection mode.
        menu.findItem(R.id.action_select_users).setVisible(!selectionMode && !users.isEmpty());
        menu.findItem(R.id.action_delete_selected).setVisible(selectionMode);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // In selection mode back only leaves the mode; a second press closes the screen.
        if (selectionMode) setSelectionMode(false);
        else super.onBackPressed();
    }

    // endregion

    @Override
    public void onDeleteClicked(DeleteUserModel user) {
        ConfirmDeleteDialog dialog = ConfirmDeleteDialog.newInstance(getString(R.string.cancel), getString(R.string.delete_user),
                getString(R.string.delete_user_title, user.getName()), getString(R.string.delete_user_message));
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                deleteUser(user);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), ConfirmDeleteDialog.TAG);
    }

    private void deleteUser(DeleteUserModel user) {
        showProgress();
        disposables.add(userRepository.deleteRegisteredUser(user.getId())
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(response -> {
                    hideProgress();
                    // Removed locally instead of refetching; remove matches the same object the
                    // row was bound to.
                    users.remove(user);
                    // The whole list is redrawn because the removed row's position was not kept.
                    adapter.notifyDataSetChanged();
                    updateCount();
                    showMessage(getString(R.string.user_deleted, user.getName()));
                }, throwable -> {
                    onRequestFailed(throwable);
                    // The user is gone already (404): the list is shown as the server now holds it.
                    if (RetrofitException.from(throwable).getStatusCode() == 404) fetchUsers();
                }));
    }

    /** While selecting, a tap on the picture ticks or unticks the row too. */
    @Override
    public void onUserClicked(DeleteUserModel user) {
        // Outside selection mode a tap on the picture does nothing.
        if (!selectionMode) return;
        user.setSelected(!user.isSelected());
        // indexOf finds the row position through the same object the adapter holds.
        adapter.notifyItemChanged(users.indexOf(user));
        updateTitle();
    }

    @Override
    public void onSelectionChanged(DeleteUserModel user, boolean selected) {
        // Only the title count is refreshed here; the user and selected arguments are not used.
        updateTitle();
    }

    private void onRequestFailed(Throwable throwable) {
        hideProgress();
        // Only a throwable that is already a RetrofitException supplies its message; anything else
        // reaches onError as null.
        onError(throwable instanceof RetrofitException ? ((RetrofitException) throwable).getError() : null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so it too leaves selection mode before closing.
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_select_users) {
            setSelectionMode(true);
            return true;
        } else if (item.getItemId() == R.id.action_delete_selected) {
            confirmDeleteSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
