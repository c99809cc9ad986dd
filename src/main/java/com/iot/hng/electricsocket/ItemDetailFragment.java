/*
 * Looks the thing up in ThingContent's map by the string argument item_id. It then fills one
 * TextView with the thing's name, home, floor, board, pin, state and schedule.
 */
package com.iot.hng.electricsocket;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iot.hng.electricsocket.dummy.ThingContent;

/**
 * The details of the thing whose id is the argument "item_id".
 */
public class ItemDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.item_detail, container, false);
        ThingContent.ThingItem item = ThingContent.ITEM_MAP.get(getArguments().getString("item_id"));
        // An unknown id leaves the inflated layout's own text unchanged. Status 1 reads On and any
        // other value reads Off. Only the name is trimmed; the other fields are shown as stored.
        if (item != null)
            view.setText(item.thing_name.trim() + "\n\nHome: " + item.homename + "\nFloor: " + item.floorname
                    + "\nESP code: " + item.esp_code + "\nPin: " + item.pinIdx + "\n" + (item.status == 1 ? "On" : "Off")
                    + "\nSchedule: " + (item.schedule.isEmpty() ? "none" : item.schedule));
        return view;
    }
}
