/*
 * Maps handler names from request messages to command classes and creates a fresh command for each
 * request by reflection, so no command state carries over between requests. Unknown names get a
 * ResponseCommand rather than an error.
 */
package com.baidu.components.platform.message.command;

import java.util.HashMap;
import java.util.Map;

public class CommandFactory {



    /**
     * Filled once in the static block and only read afterwards; every mapped class needs a
     * no-argument constructor that this package can reach.
     */
    static Map<String, Class<?>> commandClasses = new HashMap<String, Class<?>>();

    static {
        commandClasses.put("getDeviceInfo", RawResultCommand.class);
        commandClasses.put("getMapAppVersion", VersionCommand.class);
        commandClasses.put("getNetType", NetTypeCommand.class);
        commandClasses.put("getLocation", LocationCommand.class);
        commandClasses.put("markPoi", MarkPoiCommand.class);
        commandClasses.put("geoCoder", DeviceIdCommand.class);
        commandClasses.put("reGeoCoder", ReverseGeocodeCommand.class);
        commandClasses.put("lineSearch", SelectCityCommand.class);
        commandClasses.put("busSearch", BusSearchCommand.class);
        commandClasses.put("driveSearch", DriveSearchCommand.class);
        commandClasses.put("walkSearch", WalkSearchCommand.class);
        commandClasses.put("poiDetailSearch", BindUidCommand.class);
        commandClasses.put("openWindow", OpenPageCommand.class);
        commandClasses.put("getCurrentInfo", CurrentInfoCommand.class);
        commandClasses.put("getPageParam", PageParamCommand.class);
        commandClasses.put("poiSearch", PoiSearchCommand.class);

        commandClasses.put("statistics", StatCommand.class); //统计

        commandClasses.put("getComInfo", ComInfoCommand.class);

    }


    public static CommandBase create(String cmdName) {
        try {
            Class<?> cmdClass = commandClasses.get(cmdName);
            // If a class cannot be instantiated, the stack trace is printed and an
            // IllegalArgumentException follows, so the caller gets an exception rather than null.
            return (cmdClass == null) ? new ResponseCommand() : ((CommandBase) cmdClass.newInstance());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        throw new IllegalArgumentException("no command found for name: " + cmdName);
    }

}
