/*
 * A spinner preloaded with a fixed palette of background and text colour pairs. Entry 0 is
 * labelled with the "default colour" string, and setInitialColors overwrites its colours so a
 * custom pair can be shown there. Every other entry shows a sample label numbered from its
 * position, so entry 1 reads "… 2". Both constructors build the palette and attach the adapter, so
 * it is in place before any caller reads from it.
 */
package co.torrafen.fiskal.ui.maticni;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import co.torrafen.fiskal.R;

public class ColorPickerSpinner extends Spinner {
	/**
	 * Holds one colour pair as longs; callers narrow each one to an int ARGB value. The
	 * constructor takes the background first.
	 */
	public static class Boje {
		long textColor;
		long backgroundColor;

		public Boje(long bg, long t) {
			textColor = t;
			backgroundColor = bg;
		}
	}

	public ColorPickerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPalette(context);
	}

	public ColorPickerSpinner(Context context) {
		super(context);
		initPalette(context);
	}

	private Boje[] palette;
	private ArrayAdapter<Boje> adapter;

	/**
	 * Changes palette entry 0 in place and notifies the adapter so the spinner redraws it with the
	 * new pair.
	 */
	public void setInitialColors(long fill, long stroke) {
		palette[0].backgroundColor = fill;
		palette[0].textColor = stroke;
		adapter.notifyDataSetChanged();
	}

	private void initPalette(final Context context) {
		palette = new Boje[] {
				new Boje(-7829368L, -1L),
				new Boje(4288243200L, 4293848814L),
				new Boje(4291598592L, 4293848814L),
				new Boje(4286906443L, 4293848814L),
				new Boje(4288872448L, 4293848814L),
				new Boje(4288217139L, 4293848814L),
				new Boje(4282410520L, 4293848814L),
				new Boje(-15002524L, 4293848814L),
				new Boje(-16755546L, 4293848814L),
				new Boje(-16747978L, 4293848814L),
				new Boje(-6422471L, 4293848814L),
				new Boje(-12171706L, 4293848814L),
				new Boje(-10471149L, 4293848814L),
				new Boje(-13226195L, 4293848814L) };
		adapter = new ArrayAdapter<Boje>(context, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1,
				palette) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row is painted with its own text and background colour, so the list
				// previews every pair.
				View result = super.getView(position, convertView, parent);
				Boje b = getItem(position);
				TextView t = ((TextView) result.findViewById(android.R.id.text1));
				t.setTextColor((int) b.textColor);
				t.setBackgroundColor((int) b.backgroundColor);
				if (position == 0)
					t.setText(context.getString(R.string.ColorPickerSpinner_boja_zadana_text));
				else {
					t.setText(context.getString(R.string.ColorPickerSpinner_nazivArtikla_sample_text) + " " + (position + 1));
				}
				return result;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// The dropdown reuses getView, so open and closed rows look the same.
				return getView(position, convertView, parent);
			}
		};
		this.setAdapter(adapter);
	}
}
