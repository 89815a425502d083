package core.lib.app.ui.base;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.ui.base.BaseActivity;

/** A list row that can tell the user something through the screen it is shown on. */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public final Context context;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public void showMessage(int messageRes) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showMessageRes(messageRes);
        } else {
            Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
        }
    }
}
