/*
 * Loads contacts from the host activity's user repository on every change to the search, sending
 * the search text and the conversation to exclude, then keeps only tutors when asked. Picks are
 * held in a map keyed by user id that survives each reload, so people picked before a new search
 * stay ticked when they show again. The inner adapter reads the fragment's contact list and picks
 * directly. Done hands a copy of the picks to an activity that implements Listener.
 */
package co.valmera.app.ui.common.selectcontacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import butterknife.ButterKnife;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.ImageUtils;
import co.valmera.vs.R;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Picks people for a chat or a group from the user's contacts on the server, with a name search.
 * Members of the conversation named by ARG_EXCLUDE_CONVERSATION_ID are left out, and with
 * ARG_ONLY_TUTORS only tutors are offered. Done hands the picked people to the host.
 */
public class SelectContactsFragment extends BaseFragment {

    /**
     * The conversation id goes to the server with each search; the tutors flag is applied to the
     * results here.
     */
    public static final String ARG_EXCLUDE_CONVERSATION_ID = "arg_exclude_conversation_id";
    public static final String ARG_ONLY_TUTORS = "arg_only_tutors";

    /** The screen hosting the picker. */
    public interface Listener {
        /** userId -> person, in the order they were picked. */
        void onContactsSelected(HashMap<Integer, ChatUser> selected);
    }

    public SearchView search_view;
    public TextView tv_search;
    public RecyclerView rv_contacts;
    public TextView tv_no_contacts;
    public ProgressBar progress_bar;
    public FloatingActionButton fab_done;

    /**
     * Holds only the contact request, and each new search clears it first.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final List<ChatUser> contacts = new ArrayList<>();
    /**
     * Keyed by user id, in pick order. Callers only ever get copies.
     */
    private final LinkedHashMap<Integer, ChatUser> selected = new LinkedHashMap<>();
    private final ContactsAdapter adapter = new ContactsAdapter();

    public static SelectContactsFragment newInstance(String excludeConversationId, boolean onlyTutors) {
        SelectContactsFragment fragment = new SelectContactsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EXCLUDE_CONVERSATION_ID, excludeConversationId);
        args.putBoolean(ARG_ONLY_TUTORS, onlyTutors);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_contacts, container, false);
        setUnbinder(ButterKnife.bind(this, view));
        return view;
    }

    @Override
    public void initViews(View view) {
        rv_contacts.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_contacts.setAdapter(adapter);
        search_view.setVisibility(View.GONE);
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submitting and typing reload, so each keystroke makes a server request.
                loadContacts(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                loadContacts(newText);
                return true;
            }
        });
        // The first load sends an empty query.
        loadContacts("");
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    /** Shows the search field in place of its label. */
    public void onSearchClicked() {
        tv_search.setVisibility(View.GONE);
        search_view.setVisibility(View.VISIBLE);
        // setIconified(false) opens the field for typing, and requestFocus moves the cursor into
        // it.
        search_view.setIconified(false);
        search_view.requestFocus();
    }

    public void onDoneClicked() {
        // With nothing picked, a message shows and no one is told.
        if (selected.isEmpty()) {
            showMessageRes(R.string.select_at_least_one_contact);
            return;
        }
        // A host that does not implement Listener gets nothing, and the fragment stays open either
        // way.
        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onContactsSelected(new HashMap<>(selected));
        }
    }

    /** Picks these people again (e.g. when the group being made is sent back for changes). */
    public void setSelected(HashMap<Integer, ChatUser> people) {
        selected.clear();
        // A null map just clears the picks. The rebind updates the boxes of the rows on screen.
        if (people != null) selected.putAll(people);
        adapter.notifyDataSetChanged();
    }

    public HashMap<Integer, ChatUser> getSelected() {
        return new HashMap<>(selected);
    }

    private void loadContacts(String query) {
        BaseActivity host = getHostActivity();
        if (host == null) return;
        // Cancelling the previous request keeps a slower, older search from replacing newer
        // results.
        disposables.clear();
        progress_bar.setVisibility(View.VISIBLE);
        String exclude = getArguments() != null ? getArguments().getString(ARG_EXCLUDE_CONVERSATION_ID) : null;
        // Missing arguments mean no conversation is excluded and all user types are kept.
        boolean onlyTutors = getArguments() != null && getArguments().getBoolean(ARG_ONLY_TUTORS);
        disposables.add(host.userRepository.fetchChatContacts(query, exclude)
                .subscribeOn(host.schedulerProvider.io())
                .observeOn(host.schedulerProvider.ui())
                .subscribe(response -> {
                    // A null view field means the views were released, so the result is dropped.
                    if (progress_bar == null) return;
                    progress_bar.setVisibility(View.GONE);
                    // The list is replaced, not merged. Picks are kept, so someone who was picked
                    // and then filtered out of the list is still handed over on done.
                    contacts.clear();
                    if (response.getData() != null && response.getData().getContacts() != null) {
                        for (ChatUser user : response.getData().getContacts()) {
                            // Tutors are filtered after the server replies, so a tutors-only
                            // search can come back empty even when the server found people.
                            if (!onlyTutors || user.getUserType() == AppConstants.ROLE_TYPE.TUTOR.getValue()) {
                                contacts.add(user);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    tv_no_contacts.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
                }, throwable -> {
                    if (progress_bar == null) return;
                    progress_bar.setVisibility(View.GONE);
                    RetrofitException error = RetrofitException.from(throwable);
                    // A network failure shows the no-internet text; any other failure shows the
                    // error's own message.
                    onError(error.getKind() == RetrofitException.Kind.NETWORK ? getString(R.string.no_internet1) : error.getError());
                }));
    }

    /**
     * An inner class, so it reads the fragment's contacts and picks directly.
     */
    private final class ContactsAdapter extends RecyclerView.Adapter<ContactHolder> {

        @NonNull
        @Override
        public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ContactHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
            ChatUser user = contacts.get(position);
            holder.name.setText(user.getName());
            // Tutors and parents get their own labels; every other user type reads as student.
            holder.role.setText(user.getUserType() == AppConstants.ROLE_TYPE.TUTOR.getValue() ? R.string.label_role_tutor
                    : user.getUserType() == AppConstants.ROLE_TYPE.PARENT.getValue() ? R.string.label_role_parent
                    : R.string.label_role_student);
            ImageUtils.loadProfileImage(holder.image, user.getImageUrl(), user.getName());
            // The box follows the pick map, not the row's own state, so recycled rows show the
            // right tick.
            holder.check.setChecked(selected.containsKey(user.getUserId()));
            holder.itemView.setOnClickListener(v -> {
                // remove returns null when the id was not picked, so one call both tests and
                // unpicks. A first tap adds the user, and a second tap removes them.
                if (selected.remove(user.getUserId()) == null) selected.put(user.getUserId(), user);
                // Only the tapped row is rebound, which flips its box.
                notifyItemChanged(holder.getAdapterPosition());
            });
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }
    }

    private static final class ContactHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView role;
        final CheckBox check;

        ContactHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_contact_image);
            name = view.findViewById(R.id.tv_contact_name);
            role = view.findViewById(R.id.tv_contact_role);
            check = view.findViewById(R.id.cb_contact);
        }
    }
}
