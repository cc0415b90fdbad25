/*
 * Builds the list rows for experiment entries. Position 0 is always rendered as a header that
 * shows the main category and, if present, the sub category, with icons tinted from the category
 * color map. Every other position is either a folder row, when its hierarchy level is below 3, or
 * a file row with a download status icon. Both maps are static and shared by all instances. Each
 * new adapter replaces the color map, while the status icon map is built only by the first
 * instance.
 */
package com.aldelix.versucheladen;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelix.database.VersucheladenExperimentsEntity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.area.measure.New_Main_main_panel_experiments;

import java.util.ArrayList;
import java.util.HashMap;

import utils.ResizeViews;

public class ExperimenteAdapter extends ArrayAdapter<New_Main_main_panel_experiments.AddViewInfo>
{
    /**
     * Keeps the same list that is handed to the superclass, so getItem and this field see the same
     * entries.
     */
    private ArrayList<New_Main_main_panel_experiments.AddViewInfo> entries = null;
    private MainApplication app                     = null;
    private ResizeViews resizeViews                 = null;
    /**
     * Because this map is static, constructing a second adapter swaps the colors for any older
     * adapter that is still on screen.
     */
    private static HashMap<String, Integer> catColorMap      = null;
    private static HashMap<String, Drawable> docStatusImgMap  = null;

    public ExperimenteAdapter(@NonNull Context context, int resource, @NonNull ArrayList<New_Main_main_panel_experiments.AddViewInfo> entries, ResizeViews resizeViews, HashMap<String, Integer> catColorMap){
        super(context, resource, entries);
        this.entries = entries;
        this.app = (MainApplication)context.getApplicationContext();
        this.resizeViews = resizeViews;
        ExperimenteAdapter.catColorMap = catColorMap;

        // The map is filled only once per loaded class. The not-installed and update states both
        // map to the same update-available image.
        if (docStatusImgMap == null){
            docStatusImgMap = new HashMap<String, Drawable>();
            docStatusImgMap.put(VersucheladenExperimentsEntity.FILESTATUS_NI, app.getResources().getDrawable(R.drawable.img_status_update_available3x));
            docStatusImgMap.put(VersucheladenExperimentsEntity.FILESTATUS_UPDATE, app.getResources().getDrawable(R.drawable.img_status_update_available3x));
            docStatusImgMap.put(VersucheladenExperimentsEntity.FILESTATUS_INST, app.getResources().getDrawable(R.drawable.img_status_downloaded3x));
            docStatusImgMap.put(VersucheladenExperimentsEntity.FILESTATUS_INSTALLING, app.getResources().getDrawable(R.drawable.img_status_update3x));
        }
    }

    /**
     * No convertView is reused, so each call inflates a new row. Position 0 takes the header
     * layout and every other position takes the experiment layout.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent){

        View rowView;   //holds the final view on list entries

        New_Main_main_panel_experiments.AddViewInfo thisHierarchySearch = getItem(position);

        // Each category abbreviation shown here must have an entry in catColorMap. A missing key
        // returns null, and null cannot be unboxed to the int color that ColorStateList.valueOf
        // expects.
        if (position == 0) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.experimente_list_header, null);

            // Both header text views are handed to resizeViews each time the header row is built.
            resizeViews.addTextViewToResize((TextView)rowView.findViewById(R.id.mainCatDescriptionTextView),2);
            resizeViews.addTextViewToResize((TextView)rowView.findViewById(R.id.subCatDescriptionTextView),2);

            ((TextView)rowView.findViewById(R.id.mainCatDescriptionTextView)).setText(thisHierarchySearch.getMainCatDescription());

            ((ImageView)rowView.findViewById(R.id.mainCatImageView)).setImageTintList(
                    ColorStateList.valueOf(catColorMap.get(thisHierarchySearch.getMainCatAbrev())));

            // Only an empty description hides the sub category. A null description is not equal to
            // "", so it goes to the setText branch.
            if(!"".equals(thisHierarchySearch.getSubCatDescription_filename())){
                ((TextView)rowView.findViewById(R.id.subCatDescriptionTextView)).setText(thisHierarchySearch.getSubCatDescription_filename());
                ((ImageView)rowView.findViewById(R.id.subCatImageView)).setImageTintList(
                        ColorStateList.valueOf(catColorMap.get(thisHierarchySearch.getMainCatAbrev())));
            } else{
                // Hiding the whole linear layout with GONE removes both the sub category text and
                // its icon, and frees their space.
                rowView.findViewById(R.id.subCatLinLay).setVisibility(View.GONE);   //no subcat string so hide subcat views
            }

        } else {


            // Rows below the header show the experiment or folder name, then either a folder icon
            // or a status icon, then the alternating background.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // For levels of 3 and above, the status icon is looked up by file status. A status
            // with no entry in docStatusImgMap gives a null drawable, and the icon is left empty.
            // Only the not-installed status dims the name, to an alpha of 0.4.
            rowView = inflater.inflate(R.layout.experimente_list, null);

            //first we set the name of the Experiment
            ((TextView)rowView.findViewById(R.id.experimentDescriptionTextView)).setText(thisHierarchySearch.getSubCatDescription_filename());

            //if hierarchySearchLevel < 3 we need to use a different view
            if (thisHierarchySearch.getHierarchySearchLevel() < 3){

                // Folder rows have no download status, so the status area is removed and the
                // folder image is tinted with the category color instead.
                rowView.findViewById(R.id.docStatusLayout).setVisibility(View.GONE);

                ((ImageView)rowView.findViewById(R.id.experimentImageView)).setImageDrawable(app.getResources().getDrawable(R.drawable.ordner3x));


                //set the color of the image
                ((ImageView)rowView.findViewById(R.id.experimentImageView)).setImageTintList(
                        ColorStateList.valueOf(catColorMap.get(thisHierarchySearch.getMainCatAbrev())));

            } else{
                //so here we show status and the different text color

                ((ImageView)rowView.findViewById(R.id.ExperimentStatusImageView)).setImageDrawable(docStatusImgMap.get(thisHierarchySearch.getFileStatus()));

                //not installed so adjust text color a little
                if (thisHierarchySearch.getFileStatus().equals(VersucheladenExperimentsEntity.FILESTATUS_NI)){
                    ((TextView)rowView.findViewById(R.id.experimentDescriptionTextView)).setAlpha(0.4f);
                }

            }

            //we set the alternating background color
            thisHierarchySearch.setPos(position);

            // getPos returns the position just stored on the item, so even positions are grey and
            // odd ones white. Since the header takes position 0, the first experiment at position
            // 1 is white and the one at position 2 is grey.
            int colorResourceID =  (getItem(position).getPos() % 2 == 0) ? R.color.lightgrey_alternating_viewcolor : R.color.white;
            rowView.setBackgroundColor(app.getResources().getColor(colorResourceID));
        }

        // The row returned is either the header or the experiment row built above.
        return rowView;
    }
}
