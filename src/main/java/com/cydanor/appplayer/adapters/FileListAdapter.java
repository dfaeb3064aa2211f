/*
 * Shows a list of FileItem entries, putting each one's name and size into the row's two text
 * views. getItem is routed through getFile, which reads the same list given to ArrayAdapter. A row
 * passed in for reuse is kept, and a new one is inflated only when none is given.
 */
package com.cydanor.appplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cydanor.appplayer.R;
import com.cydanor.appplayer.support.FileItem;

import java.util.List;

public class FileListAdapter extends ArrayAdapter {

    private Context context;
    private int layoutResource;
    /**
     * Same list passed to the raw ArrayAdapter; its elements must be FileItem or getFile fails
     * with ClassCastException.
     */
    private List<FileItem> files;


    public FileListAdapter(Context context, int layoutResource, List files) {
        super(context, layoutResource, files);

        this.context = context;
        this.layoutResource = layoutResource;
        this.files = files;
    }

    public FileItem getFile(int position){
        return files.get(position);
    }
    @Override
    public Object getItem(int position) {
        return getFile(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means the layout's own root layout params are not
            // applied.
            convertView = inflater.inflate(layoutResource, null);
        }

        FileItem file = files.get(position);

        if(file!=null) {
            TextView tvName = (TextView) convertView.findViewById(R.id.tvFileName);
            TextView tvSize = (TextView) convertView.findViewById(R.id.tvFileSize);

            // The null checks let layouts that lack either id still be used without failing.
            if(tvName!=null) {
                tvName.setText(file.getName());
            }
            if(tvSize!=null) {
                tvSize.setText(file.getSize());
            }
        }

        return convertView;
    }
}
