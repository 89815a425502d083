/*
 * Shows a list of users, each row with photo, name, number and role, and reports taps on a row's
 * photo, delete icon or selection checkbox to an OnUserActionListener. A boolean selection mode
 * switches every row between showing the checkbox area and showing the delete icon. ViewHolder is
 * an inner class, so its click handlers read the adapter's current users list and listener. They
 * find the tapped item by its adapter position at the moment of the click. The selected flag is
 * kept on each DeleteUserModel, so checkbox state survives row recycling.
 */
package co.valmera.app.ui.tutor.deleteuser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.user.DeleteUserModel;
import co.valmera.app.utils.AppConstants;
import co.valmera.vs.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import co.valmera.app.utils.ImageUtils;

import java.util.ArrayList;

public class DeleteUserAdapter extends RecyclerView.Adapter<DeleteUserAdapter.ViewHolder> {
    /**
     * Holds the reference passed to the constructor, not a copy, so addUsers and clearUsers also
     * change the caller's list.
     */
    public ArrayList<DeleteUserModel> users;
    public Context context;
    public LayoutInflater inflater;
    public boolean selectionMode;
    public OnUserActionListener listener;

    public DeleteUserAdapter(Context context, ArrayList<DeleteUserModel> users, OnUserActionListener listener, boolean selectionMode) {
        this.users = users;
        this.context = context;
        this.selectionMode = selectionMode;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * notifyDataSetChanged redraws every row, because no changed range is tracked.
     */
    public void addUsers(ArrayList<DeleteUserModel> data) {
        users.addAll(data);
        notifyDataSetChanged();
    }

    public void clearUsers() {
        users.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(DeleteUserAdapter.ViewHolder holder, int position) {
        DeleteUserModel deleteUserModel = users.get(position);
        ImageUtils.loadProfileImage(holder.imageViewUser, deleteUserModel.getImageUrl(), deleteUserModel.getName());
        holder.tv_name.setText(deleteUserModel.getName());

        if (selectionMode) {
            holder.ll_select.setVisibility(View.VISIBLE);
            holder.iv_delete.setVisibility(View.GONE);
        } else {
            holder.ll_select.setVisibility(View.GONE);
            holder.iv_delete.setVisibility(View.VISIBLE);
        }
        // Rows are recycled, so the checkbox is restored from the model on every bind. When the
        // recycled box's state differs from the model, this fires the check listener set up in
        // ViewHolder.
        holder.cb_select.setChecked(deleteUserModel.isSelected());

        // Show the number without its leading country code
        try {
            // For example, "005551234" shows as "5551234". A null number, or one shorter than two
            // characters, throws and falls to the catch, which shows the raw value.
            holder.tv_number.setText(deleteUserModel.getMobile().substring(2));
        } catch (Exception ex) {
            holder.tv_number.setText(deleteUserModel.getMobile());
            ex.printStackTrace();
        }

        // A type that matches neither role leaves the label with whatever text the recycled row
        // had before.
        if (deleteUserModel.getType() == AppConstants.ROLE_TYPE.STUDENT.getValue())
            holder.tv_user_type.setText(holder.itemView.getContext().getString(R.string.text_student));
        else if (deleteUserModel.getType() == AppConstants.ROLE_TYPE.PARENT.getValue()) {
            holder.tv_user_type.setText(holder.itemView.getContext().getString(R.string.parent));
        }
    }

    @Override
    public DeleteUserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeleteUserAdapter.ViewHolder(inflater.inflate(R.layout.item_registered_users, parent, false));
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imageViewUser)
        public CircularImageView imageViewUser;
        @BindView(R.id.tv_name)
        public TextView tv_name;
        @BindView(R.id.iv_delete)
        public ImageView iv_delete;
        @BindView(R.id.ll_select)
        public View ll_select;
        @BindView(R.id.cb_select)
        public CheckBox cb_select;
        @BindView(R.id.tv_number)
        public TextView tv_number;
        @BindView(R.id.tv_user_type)
        public TextView tv_user_type;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            imageViewUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION while the item is being removed or
                    // its position is pending, so the tap is dropped rather than indexing users
                    // with -1.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onUserClicked(users.get(getAdapterPosition()));
                    }
                }
            });
            iv_delete.setOnClickListener( view1 -> {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onDeleteClicked(users.get(getAdapterPosition()));
                }
            });
            cb_select.setOnCheckedChangeListener((compoundButton, isChecked) -> handleCheckChanged(compoundButton, isChecked));
        }

        /**
         * The new checked state is written into the model before the listener is notified, so the
         * listener sees the updated flag. Without a listener, the model is not updated either.
         */
        private void handleCheckChanged(CompoundButton compoundButton, boolean isChecked) {
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                users.get(getAdapterPosition()).setSelected(isChecked);
                listener.onSelectionChanged(users.get(getAdapterPosition()), isChecked);
            }
        }
    }


    public interface OnUserActionListener {
        void onDeleteClicked(DeleteUserModel user);

        void onUserClicked(DeleteUserModel user);

        void onSelectionChanged(DeleteUserModel user, boolean selected);

    }

}
