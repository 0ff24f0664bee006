/*
 * Supplies the rows of the term list. Each row shows one Model's name rendered from HTML and a
 * favourite checkbox, and a tap on the row opens that term's definition. The adapter keeps the
 * list reference it was given, so MainActivity's edits to modelList appear after
 * notifyDataSetChanged. Favourite toggling and the definition dialog are delegated back to
 * MainActivity, and each checkbox is preset from main.db.favsList.
 */
package piter.terme.medical;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {
    Context context;
    ArrayList<Model> modelList;
    MainActivity main;

    public CustomAdapter(MainActivity main,Context context, ArrayList<Model> modelList) {
        this.context = context;
        this.modelList = modelList;
        this.main = main;
    }

    @Override
    public int getCount() {
        return modelList.size();
    }

    @Override
    public Object getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same term gets a different id whenever the shown
        // list is filtered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Row views are always inflated fresh, never recycled
        View view = null;

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.items, null);

            TextView tv = view.findViewById(R.id.name);
            final CheckBox rm_btn = view.findViewById(R.id.rm_btn);

            final Model m = modelList.get(position);
            tv.setText(Html.fromHtml(m.getName()));

            rm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MainActivity does the toggle and then sets the box from the value stored in
                    // the database, not from the click state.
                    main.setFav(m.name,rm_btn);
                }
            });

            // Only names present in favsList get ticked. That list is reloaded by db.setFavs, so
            // main.db must be set before rows are drawn.
            if (main.db.favsList.contains(m.name))
                rm_btn.setChecked(true);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    main.showDoenca(m.name);
                }
            });
        }

        return view;
    }
}
