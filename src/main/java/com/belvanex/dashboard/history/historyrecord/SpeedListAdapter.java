/*
 * Shows a read-only list of print speed settings in a RecyclerView, one row per key string. The
 * caller supplies the keys through setListData, and getItemCount sizes the list from that array.
 * For each row, onBindViewHolder matches the key against the constants below, sets a localized
 * label, and shows either an empty text box or an unchecked switch, then disables both. Binding
 * reads the Context stored in onCreateViewHolder, so it relies on RecyclerView creating a holder
 * before binding it, which RecyclerView always does.
 */
package com.belvanex.dashboard.history.historyrecord;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.belvanex.dashboard.R;

public class SpeedListAdapter extends RecyclerView.Adapter<SpeedListAdapter.ViewHolder> {

    /**
     * Keys compared against the entries passed to setListData; each key has a string resource of
     * the same name that supplies the row label.
     */
    private static final String Shell_Normal = "Shell_Normal";
    private static final String Shell_Surface = "Shell_Surface";
    private static final String Shell_Small_radius = "Shell_Small_radius";
    private static final String Infill_Normal = "Infill_Normal";
    private static final String Infill_Top_surface = "Infill_Top_surface";
    private static final String Solid_infill = "Solid_infill";
    private static final String Bridge_printing_speed = "Bridge_printing_speed";
    private static final String Non_printing_movement_speed = "Non_printing_movement_speed";
    private static final String Bottom_layer_speed = "Bottom_layer_speed";
    private static final String Retraction_speed = "Retraction_speed";
    private static final String Auto_speed_adjustment_for_small_parts = "Auto_speed_adjustment_for_small_parts";

    /**
     * Array reference set by setListData; null until then, which getItemCount reports as zero
     * rows.
     */
    private String[] listitem;
    /**
     * Overwritten each time a holder is created and later used only for getString lookups while
     * binding.
     */
    private Context mContext;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; attaching here
        // as well would throw once RecyclerView tries to add it.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_parameter_list_adapter, parent, false);
        ViewHolder holder = new ViewHolder(view);
        mContext = parent.getContext();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // compareTo returning 0 is exact, case-sensitive equality, and a null entry throws
        // NullPointerException here. For example, "Retraction_speed" reaches the tenth branch and
        // shows its label above a blank, visible EditText with the switch gone.
        if (Shell_Normal.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Shell_Normal));
            // Holders are recycled, so the text is cleared on every bind and leaves no earlier
            // content in the box.
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Shell_Surface.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Shell_Surface));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Shell_Small_radius.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Shell_Small_radius));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Infill_Normal.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Infill_Normal));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Infill_Top_surface.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Infill_Top_surface));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Solid_infill.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Solid_infill));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Bridge_printing_speed.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Bridge_printing_speed));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Non_printing_movement_speed.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Non_printing_movement_speed));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Bottom_layer_speed.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Bottom_layer_speed));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Retraction_speed.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Retraction_speed));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Auto_speed_adjustment_for_small_parts.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Auto_speed_adjustment_for_small_parts));
            holder.mEditText.setVisibility(View.GONE);
            holder.mSwitch.setVisibility(View.VISIBLE);
            holder.mSwitch.setChecked(false);
        }

        // Runs for every position, including a key that matches no branch; such a row keeps
        // whatever label and visibility its holder had from its last bind.
        holder.mEditText.setEnabled(false);
        holder.mSwitch.setEnabled(false);
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list instead of a NullPointerException.
        return listitem == null ? 0 : listitem.length;
    }

    /**
     * Stores the caller's array without notifying the adapter, so rows already on screen change
     * only after the caller triggers a refresh.
     */
    public void setListData(String[] listitem) {
        this.listitem = listitem;
    }

    /**
     * Looks up the three widgets once per inflated row so that binding does not repeat
     * findViewById; each ID must exist in item_parameter_list_adapter, or the field is null and
     * binding fails.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextParameter;
        public EditText mEditText;
        public Switch mSwitch;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextParameter = itemView.findViewById(R.id.text_title_parameter);
            mEditText = itemView.findViewById(R.id.editText_parameter_number);
            mSwitch = itemView.findViewById(R.id.switch_parameter);
        }
    }
}
