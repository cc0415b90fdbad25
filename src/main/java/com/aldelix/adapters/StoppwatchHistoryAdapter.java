/*
 * Binds a list of stopwatch history entries to list rows, showing each entry's position and value
 * as text and reusing a recycled row view when the list passes one in.
 */
package com.aldelix.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldelix.measure.R;
import com.aldelix.measure.area.measure.StoppWatchHistoryEntry;

import java.util.ArrayList;

/** Shows the history entries of the Stoppwatch **/
public class StoppwatchHistoryAdapter extends ArrayAdapter<StoppWatchHistoryEntry>
{
	public StoppwatchHistoryAdapter ( FragmentActivity context, int resource, ArrayList<StoppWatchHistoryEntry> objects )
	{
		super ( context, resource, objects );
	}
	
	@Override
	@NonNull
	public View getView ( int position, @Nullable View convertView, @NonNull ViewGroup parent )
	{
		// Inflates the row layout only when no recycled view is given; passing a null parent means
		// the list does not supply layout params for the row root.
		if ( convertView == null ) {
			convertView = ( ( LayoutInflater ) getContext ().getSystemService ( Context.LAYOUT_INFLATER_SERVICE ) )
					.inflate ( R.layout.new_stoppwatch_history, null );
		}
		// Update text
		TextView index = ( TextView ) convertView.findViewById ( R.id.new_stoppwatch_history_index );
		// The shown index is the zero-based position, so the first row reads 0.
		index.setText ( String.valueOf ( position ) );
		TextView value = ( TextView ) convertView.findViewById ( R.id.new_stoppwatch_history_value );
		// getItem must return an entry for this position, since getValue is called on it directly.
		value.setText ( String.valueOf ( getItem ( position ).getValue () ) );
		return convertView;
	}
}
