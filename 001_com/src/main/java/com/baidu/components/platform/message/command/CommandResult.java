/*
 * Value returned by a command's createResult. It holds one int, object, string or boolean, chosen
 * by the constructor, and the other values keep their defaults. isSuccess is always true here, and
 * FailureResult overrides it.
 */
package com.baidu.components.platform.message.command;

public class CommandResult {

    private boolean boolValue;

    private int intValue;

    private Object objectValue;

    private String stringValue;

    /**
     * Protected, so only subclasses such as FailureResult can create a result with no value.
     */
    protected CommandResult() {

    }

    public CommandResult(int value) {
        this.intValue = value;
    }

    public CommandResult(Object value) {
        this.objectValue = value;
    }

    public CommandResult(String value) {
        this.stringValue = value;
    }

    public CommandResult(boolean value) {
        this.boolValue = value;
    }

    public boolean isSuccess() {
        return true;
    }

    public boolean getBool() {
        return boolValue;
    }

    public int getInt() {
        return intValue;
    }

    public Object getObject() {
        return objectValue;
    }

    public String getString() {
        return stringValue;
    }

}
