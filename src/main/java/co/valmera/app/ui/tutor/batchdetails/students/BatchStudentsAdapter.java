package co.valmera.app.ui.tutor.batchdetails.students;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.utils.ImageUtils;
import co.valmera.vs.R;

/**
 * Rows of a batch's students. Type 98 lists members (tap opens the profile; the options icon,
 * for those who may manage students, opens the student's options); type 99 lists join requests
 * with accept and decline. Pages are appended; clearing starts over.
 */
public class BatchStudentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_STUDENT = 98;
    public static final int TYPE_REQUEST = 99;

    public interface StudentClickListener {
        void openStudentProfile(StudentBaseModel student);

        void showStudentOptions(StudentBaseModel student);
    }

    public interface ProfileClickListener {
        void onProfileClick(StudentBaseModel studentBaseModel);
    }

    public interface JoinRequestListener {
        void onRequestDeclined(StudentBaseModel studentBaseModel);

        void onRequestAccepted(StudentBaseModel studentBaseModel);
    }

    private final Context context;
    private final ArrayList<StudentBaseModel> students;
    private final int type;
    private boolean isOnlineCourse;
    private boolean canManageStudents;
    private StudentClickListener studentClickListener;
    private ProfileClickListener profileClickListener;
    private JoinRequestListener joinRequestListener;

    public BatchStudentsAdapter(Context context, ArrayList<StudentBaseModel> students, int type) {
        this.context = context;
        this.students = students;
        this.type = type;
    }

    public void setOnlineCourse(boolean onlineCourse) {
        isOnlineCourse = onlineCourse;
        notifyDataSetChanged();
    }

    public void setCanManageStudents(boolean canManageStudents) {
        this.canManageStudents = canManageStudents;
        notifyDataSetChanged();
    }

    public void setStudentClickListener(StudentClickListener studentClickListener) {
        this.studentClickListener = studentClickListener;
    }

    public void setProfileClickListener(ProfileClickListener profileClickListener) {
        this.profileClickListener = profileClickListener;
    }

    public void setJoinRequestListener(JoinRequestListener joinRequestListener) {
        this.joinRequestListener = joinRequestListener;
    }

    /** Appends a page. */
    public void addStudents(List<StudentBaseModel> page) {
        if (page == null || page.isEmpty()) return;
        int start = students.size();
        students.addAll(page);
        notifyItemRangeInserted(start, page.size());
    }

    public void setStudents(List<StudentBaseModel> page) {
        addStudents(page);
    }

    public void clearStudents() {
        students.clear();
        notifyDataSetChanged();
    }

    public void clear() {
        clearStudents();
    }

    @Override
    public int getItemViewType(int position) {
        return type;
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_REQUEST) {
            return new RequestHolder(inflater.inflate(R.layout.item_join_request, parent, false));
        }
        return new StudentHolder(inflater.inflate(R.layout.item_batch_student, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StudentBaseModel student = students.get(position);
        if (holder instanceof RequestHolder) {
            RequestHolder row = (RequestHolder) holder;
            bindPerson(row.avatar, row.name, row.mobile, student);
            row.accept.setOnClickListener(v -> {
                if (joinRequestListener != null) joinRequestListener.onRequestAccepted(student);
            });
            row.decline.setOnClickListener(v -> {
                if (joinRequestListener != null) joinRequestListener.onRequestDeclined(student);
            });
        } else {
            StudentHolder row = (StudentHolder) holder;
            bindPerson(row.avatar, row.name, row.mobile, student);
            row.itemView.setOnClickListener(v -> {
                if (studentClickListener != null) studentClickListener.openStudentProfile(student);
            });
            row.avatar.setOnClickListener(v -> {
                if (profileClickListener != null) profileClickListener.onProfileClick(student);
            });
            boolean showOptions = canManageStudents && !isOnlineCourse;
            row.options.setVisibility(showOptions ? View.VISIBLE : View.GONE);
            row.options.setOnClickListener(v -> {
                if (studentClickListener != null) studentClickListener.showStudentOptions(student);
            });
        }
    }

    private void bindPerson(ImageView avatar, TextView name, TextView mobile, StudentBaseModel student) {
        name.setText(student.getName());
        mobile.setText(student.getMobile());
        mobile.setVisibility(TextUtils.isEmpty(student.getMobile()) ? View.GONE : View.VISIBLE);
        ImageUtils.loadProfileImage(avatar, student.getImageUrl(), student.getName());
    }

    static class StudentHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView mobile;
        final ImageView options;

        StudentHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_student_avatar);
            name = view.findViewById(R.id.tv_student_name);
            mobile = view.findViewById(R.id.tv_student_mobile);
            options = view.findViewById(R.id.iv_student_options);
        }
    }

    static class RequestHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView mobile;
        final TextView accept;
        final TextView decline;

        RequestHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_request_avatar);
            name = view.findViewById(R.id.tv_request_name);
            mobile = view.findViewById(R.id.tv_request_mobile);
            accept = view.findViewById(R.id.tv_accept_request);
            decline = view.findViewById(R.id.tv_decline_request);
        }
    }
}
