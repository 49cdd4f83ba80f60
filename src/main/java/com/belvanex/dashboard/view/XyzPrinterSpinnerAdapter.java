/*
 * Supplies spinner rows for discovered printers from the caller's list, which is kept as given and
 * not copied. Both row methods inflate a fresh row on every call. An entry whose printerName is
 * the same object as the "set IP" literal gets the add-printer layout, and every other entry gets
 * the name and type filled in. The two methods differ only in the discovery progress view: the
 * closed spinner always hides it, while the drop-down leaves it visible on row 0.
 */
package com.belvanex.dashboard.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvanex.dashboard.R;
import com.belvanex.service.discovery.result.XyzPrinter;

import java.util.ArrayList;
import java.util.List;

public class XyzPrinterSpinnerAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list, so positions index straight
     * into that list.
     */
    private List<XyzPrinter> mXyzPrinterList = new ArrayList<XyzPrinter>();

    public XyzPrinterSpinnerAdapter(Context context, List<XyzPrinter> printerList) {
        mContext = context;
        mXyzPrinterList = printerList;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater.from(mContext).inflate(R.layout.row_printer_list, parent, false);
        }

        View view = null;

        if (mXyzPrinterList.get(position).printerName == "set IP") {
            view = LayoutInflater.from(mContext).inflate(R.layout.row_printer_add, parent, false);
        }
        else {
            view = LayoutInflater.from(mContext).inflate(R.layout.row_printer_list, parent, false);
            ((TextView) view.findViewById(R.id.printer_name)).setText(mXyzPrinterList.get(position).printerName);
            ((TextView) view.findViewById(R.id.printer_type)).setText(mXyzPrinterList.get(position).printerType);

            // The closed spinner row never shows the discovery progress view.
            view.findViewById(R.id.progress_discovery).setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater.from(mContext).inflate(R.layout.row_printer_list, parent, false);
        }

        View view = null;

        if (mXyzPrinterList.get(position).printerName == "set IP") {
            view = LayoutInflater.from(mContext).inflate(R.layout.row_printer_add, parent, false);
        }
        else {
            view = LayoutInflater.from(mContext).inflate(R.layout.row_printer_list, parent, false);
            ((TextView) view.findViewById(R.id.printer_name)).setText(mXyzPrinterList.get(position).printerName);
            ((TextView) view.findViewById(R.id.printer_type)).setText(mXyzPrinterList.get(position).printerType);
            // Only drop-down row 0 keeps the progress view as the layout defines it; every later
            // row hides it.
            if (position != 0) {
                view.findViewById(R.id.progress_discovery).setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    @Override
    public XyzPrinter getItem(int position) {
        return mXyzPrinterList.get(position);
    }

    @Override
    public int getCount() {
        return mXyzPrinterList.size();
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }
}
