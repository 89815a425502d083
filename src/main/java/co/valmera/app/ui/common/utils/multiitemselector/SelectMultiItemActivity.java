/*
 * The batches from the intent are shown as checkable batch codes in the same order as items, so
 * the check state of row i belongs to items.get(i). Done writes each row's state back into its
 * model and returns that same list. Leaving any other way sets no result here.
 */
package co.valmera.app.ui.common.utils.multiitemselector;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.vs.R;

/**
 * Picks any number of the batches passed in "param_selectable_list" (those already selected start
 * checked); Done returns the whole list, with the choice in isSelected, as "PARAM_ITEMS".
 */
public class SelectMultiItemActivity extends AppCompatActivity {

    public ListView listView;
    private ArrayList<BatchBaseModel> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives an empty list, so the screen opens empty and Done returns an empty
        // list.
        items = getIntent().getParcelableArrayListExtra("param_selectable_list");
        if (items == null) items = new ArrayList<>();
        setTitle(R.string.select_batches);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayList<String> names = new ArrayList<>();
        for (BatchBaseModel item : items) names.add(item.getBatchCode());
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Row i is items.get(i), which is what lets onOptionsItemSelected map the checks back by
        // index.
        for (int i = 0; i < items.size(); i++) listView.setItemChecked(i, items.get(i).isSelected());
        setContentView(listView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the shared one-item menu, with its only item retitled Done.
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        menu.findItem(R.id.option_1).setTitle(R.string.done);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.option_1) {
            // Every item's flag is overwritten, so items the user unticked come back false.
            for (int i = 0; i < items.size(); i++) items.get(i).setIsSelected(listView.isItemChecked(i));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("PARAM_ITEMS", items));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
