/*
 * Keeps a process-wide, in-memory registry of things. createThingItem builds a ThingItem, prints
 * its name and status to standard output, and then stores it in both a list and a map keyed by its
 * thing field. getItem reads an entry back by list position. Both collections are static and
 * unsynchronized, and nothing in this class removes entries, so every call to createThingItem adds
 * to them.
 */
package com.iot.hng.electricsocket.dummy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThingContent {

    /**
     * A list of items.
     */
    public static final List<ThingItem> ITEMS = new ArrayList<ThingItem>();

    /**
     * A map of items, by thing ID.
     */
    public static final Map<String, ThingItem> ITEM_MAP = new HashMap<String, ThingItem>();


    private static void addItem(ThingItem item) {
        ITEMS.add(item);
        // A duplicate thing ID replaces the earlier map entry, but the list keeps both items, so
        // the list can grow larger than the map.
        ITEM_MAP.put(item.thing, item);
    }
    public static ThingItem getItem(int position)
    {
        // Throws IndexOutOfBoundsException when position is negative or not less than the list
        // size.
        return ITEMS.get(position);
    }

    public static ThingItem createThingItem(String home, String homename, String floor, String floorname, String thing, String pinIdx, int status_ , String thing_name, String schedule, String esp_code, String seq) {
        ThingItem item = new ThingItem(home, homename, floor, floorname, thing, pinIdx, status_, thing_name, schedule, esp_code, seq);
        System.out.println("thing_name, status: " + thing_name + "," + status_);
        addItem(item);
        return item;
    }

    /**
     * An item representing a thing.
     */
    public static class ThingItem {
        public String home;
        public String homename;
        public String floor;
        public String floorname;
        public String thing;
        public String pinIdx;
        public int status;
        public String thing_name;
        public String schedule;
        public String esp_code;
        public String seq;

        public ThingItem(String home, String homename, String floor, String floorname, String thing, String pinIdx, int status, String thing_name, String schedule, String esp_code, String seq) {
            this.home = home;
            this.homename = homename;
            this.floor = floor;
            this.floorname = floorname;
            this.thing = thing;
            this.pinIdx = pinIdx;
            this.status = status;
            this.thing_name = thing_name;
            this.schedule = schedule;
            this.esp_code = esp_code;
            this.seq = seq;
        }

        @Override
        public String toString() {
            // The display text is thing_name alone, so a null name gives a null string.
            return thing_name;
        }
    }
}
