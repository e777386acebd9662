/*
 * Names the pay SDK's five commands; getCommand maps a command name to its constant.
 */
package cn.uc.paysdk.face;

/**
 * The pay SDK's commands; entry.xml maps each name to the jar entry that serves it.
 */
public enum Commands {
    InitSdk, Pay, ExitSdk, StartService, StopService;

    /**
     * The command of that name, or null.
     */
    public static Commands getCommand(String name) {
        for (Commands command : values()) {
            // Matching is exact and case-sensitive, so an unknown or null name returns null.
            if (command.name().equals(name)) {
                return command;
            }
        }
        return null;
    }
}
