/*
 * Holds shared constants for the server requests, plus mutable static state that screens use to
 * hand the selected thing to one another; for example, ItemDetailActivity takes its title from
 * selectedThingName.
 */
package com.iot.hng.electricsocket;

public class Global {
    public static final String TOKEN = "electricsocket";
    public static final String SERVICE_GET_LIST_THINGS = "getListThings";
    public static final String SERVICE_ADD_THING = "addThing";
    public static final String SERVICE_CHANGE_PASS = "changePass";
    public static final int TIMEOUT_MILLISEC = 5000;

    public static boolean firstTime = false;
    public static boolean scheduleLoginFlag = false;
    public static int selectedThingId;
    public static String selectedThingName = "";
}
