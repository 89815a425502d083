/*
 * Shows who owns the tutor's fees, lists the tutors who look after them, and lets the user add one
 * by mobile number. onCreate attaches the presenter and asks it for the caretakers. Both that
 * fetch and an add answer with a whole CaretakersModel, which onCaretakersLoaded draws into the
 * owner row, the count label and the list adapter. Adding goes from the dialog in addCaretaker to
 * the presenter, and back through onCaretakerAdded.
 */
package co.valmera.app.ui.tutor.feemanagement.settings.caretaker;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;

import javax.inject.Inject;

import butterknife.ButterKnife;
import co.valmera.app.data.model.payments.caretaker.CaretakersModel;
import co.valmera.app.data.model.payments.caretaker.CaretakersModel.FeeCaretaker;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.ImageUtils;
import co.valmera.vs.R;

/** The owner of the tutor's fees, and the tutors of the institute who look after them. */
public class CaretakerSettingsActivity extends BaseActivity implements CaretakerSettingsView {

    /**
     * Views of activity_caretaker_settings, filled by the ButterKnife.bind call in onCreate.
     */
    public Toolbar toolbar;
    public CircularImageView iv_image_owner;
    public TextView tv_name_owner;
    public TextView tv_number_owner;
    public ImageView iv_chevron_right;
    public TextView tv_caretakers;
    public RecyclerView rv_caretakers;
    public TextView tv_add_caretaker;

    @Inject
    public CaretakerSettingsPresenter<CaretakerSettingsView> presenter;

    /**
     * Created with the activity, so it is already attached to the list before the first response.
     */
    private final CaretakersAdapter adapter = new CaretakersAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caretaker_settings);
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        // Attach before fetching, since fetchCaretakers calls getView() straight away.
        presenter.onAttach(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.fee_caretakers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rv_caretakers.setLayoutManager(new LinearLayoutManager(this));
        rv_caretakers.setAdapter(adapter);
        presenter.fetchCaretakers();
    }

    @Override
    public ActivityComponent getViewModel() {
        return null;
    }

    @Override
    public void onCaretakersLoaded(CaretakersModel model) {
        FeeCaretaker owner = model.getOwner();
        // Without an owner, the owner row keeps whatever it last showed.
        if (owner != null) {
            tv_name_owner.setText(owner.getName());
            tv_number_owner.setText(owner.getMobile());
            ImageUtils.loadProfileImage(iv_image_owner, owner.getImageUrl(), owner.getName());
        }
        adapter.setItems(model.getCaretakers());
        // The caretakers list must not be null here. For example, three caretakers give the
        // fee_caretakers_count text with 3, and none gives no_fee_caretakers.
        tv_caretakers.setText(model.getCaretakers().isEmpty() ? getString(R.string.no_fee_caretakers) : getString(R.string.fee_caretakers_count, model.getCaretakers().size()));
    }

    @Override
    public void onCaretakerAdded(CaretakersModel model) {
        // The add answers with the full model, so the screen is redrawn from it without fetching
        // again.
        showMessageRes(R.string.fee_caretaker_added);
        onCaretakersLoaded(model);
    }

    /** Asks for the mobile number of the tutor to add. */
    public void addCaretaker() {
        EditText input = new EditText(this);
        // The phone input type brings up the number keypad.
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setHint(R.string.fee_caretaker_mobile_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_fee_caretaker)
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.add_fee_caretaker_action, (dialog, which) -> {
                    String mobile = input.getText().toString().trim();
                    // An empty entry shows the hint text as a message and sends nothing. The
                    // dialog still closes, so the user must open it again.
                    if (TextUtils.isEmpty(mobile)) showMessageRes(R.string.fee_caretaker_mobile_hint);
                    else presenter.addCaretaker(mobile);
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Detach so that late responses are dropped by the presenter's isViewAttached checks.
        if (presenter != null) presenter.onDetach();
        super.onDestroy();
    }

    /**
     * Plain list of caretakers, showing each one's name and mobile.
     */
    static class CaretakersAdapter extends RecyclerView.Adapter<CaretakersAdapter.Holder> {
        private final ArrayList<FeeCaretaker> items = new ArrayList<>();

        /**
         * Copies the given caretakers into its own list and redraws every row.
         */
        void setItems(ArrayList<FeeCaretaker> caretakers) {
            items.clear();
            items.addAll(caretakers);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fee_caretaker, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.name.setText(items.get(position).getName());
            holder.number.setText(items.get(position).getMobile());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView number;

            /**
             * Looks up the two text views once per row view, so binding only sets text.
             */
            Holder(View view) {
                super(view);
                name = view.findViewById(R.id.tv_caretaker_name);
                number = view.findViewById(R.id.tv_caretaker_number);
            }
        }
    }
}
