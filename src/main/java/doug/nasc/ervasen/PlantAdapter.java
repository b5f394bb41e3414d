/*
 * Turns the activity's plants list into ListView rows, each with the name, a favorite checkbox and
 * click handlers that call back into MainActivity. The box calls toggleFavorite and the row calls
 * showPlantInfo. The box is checked from the activity's database favorites cache, so the database
 * must be open and loadFavorites done before any row draws.
 */
package doug.nasc.ervasen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class PlantAdapter extends BaseAdapter{

	Context context;
	ArrayList<Plant> items;
	MainActivity activity;
	public PlantAdapter(MainActivity activity,Context c,ArrayList<Plant> p) {
		
		context = c;
		items = p;
		this.activity = activity;
	}

	@Override
	public int getCount() {// Retorna o tamanho da lista
		return  items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView goes unused, so each box starts
		// unchecked and is only ever set to checked below.
		View v = inflater.inflate(R.layout.items,null);

		TextView tv = v.findViewById(R.id.name);
		final CheckBox cxFavorite = v.findViewById(R.id.rm_btn);
		final Plant s = items.get(position);

		tv.setText(s.getName());
		
		
		cxFavorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			
				activity.toggleFavorite(s.name,cxFavorite);
		}});

		
		if (activity.database.favorites.contains(s.name)) {
			cxFavorite.setChecked(true);
		}
		
		
		
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				activity.showPlantInfo(s.name);

			}});
		

		return v;
	}
	
	
	
	

}
