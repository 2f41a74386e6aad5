/*
 * Shows a list of import errors handed over in an intent. start packs the error list into the
 * extra "errors", and onCreate reads it back and gives it to GreskeAdapter for the list view. The
 * adapter renders an error that has a value as a header showing that value. Any other error
 * becomes an item row with its row number and message.
 */
package co.torrafen.fiskal.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.uvoz_izvoz.gd.UvozGD;

import java.util.ArrayList;

public class UvozErrorsActivity extends BazniActivity {

    public static void start(Context context, ArrayList<UvozGD.GdGreska> greske) {
        Intent intent = new Intent(context, UvozErrorsActivity.class);
        // Stored as a Serializable extra, so the list and each GdGreska in it must be serializable
        // when the intent is sent.
        intent.putExtra("errors", greske);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uvoz_errors);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ArrayList<UvozGD.GdGreska> errors = (ArrayList<UvozGD.GdGreska>) getIntent().getExtras().getSerializable("errors");

        ((ListView)findViewById(R.id.errors)).setAdapter(new GreskeAdapter(this, errors));
    }



    public static class GreskeAdapter extends BaseAdapter {

        enum ViewType {
            ITEM,
            HEADER
        }

        private final Context context;
        private final ArrayList<UvozGD.GdGreska> errors;


        public GreskeAdapter(Context context, ArrayList<UvozGD.GdGreska> errors) {
            this.context = context;
            this.errors = errors;
        }

        @Override
        public int getCount() {
            return errors.size();
        }

        @Override
        public Object getItem(int i) {
            return getError(i);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, so the ListView keeps separate recycled views for headers and items.
            return ViewType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            // An error carrying a value is drawn as a header; one without a value is a normal item
            // row.
            return getError(position).hasValue() ? ViewType.HEADER.ordinal() : ViewType.ITEM.ordinal();
        }

        public UvozGD.GdGreska getError(int position) {
            return errors.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewType type = ViewType.values()[getItemViewType(position)];

            // Check if we can reuse a view
            if (convertView == null || (ViewType)convertView.getTag() != type) {

                LayoutInflater inflater = LayoutInflater.from(context);

                if (type == ViewType.HEADER) {
                    convertView = inflater.inflate(R.layout.item_greske_header, null);
                } else {
                    convertView = inflater.inflate(R.layout.item_greske_item, null);
                }
                convertView.setTag(type);
            }

            if (type == ViewType.HEADER) {
                ((TextView)convertView.findViewById(R.id.header)).setText(getError(position).getValue());
            } else {
                // Errors with no row number get an empty id text, which also clears any number
                // left in a recycled view.
                if (getError(position).getRow() != null) {
                    ((TextView)convertView.findViewById(R.id.id)).setText("#" + getError(position).getRow());
                } else {
                    ((TextView) convertView.findViewById(R.id.id)).setText("");
                }
                ((TextView)convertView.findViewById(R.id.description)).setText(getError(position).getMessage());
            }

            return convertView;
        }
    }
}
