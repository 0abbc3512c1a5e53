/*
 * A single shared entry point over one CommandRouter: dispatch and runCommand pass straight
 * through to it, and sendResult posts a JSON reply string to an Android Handler under the caller's
 * message code.
 */
package com.baidu.components.platform.message;

import android.os.Handler;
import android.os.Message;

import com.baidu.components.platform.message.command.CommandBase;
import com.baidu.components.platform.message.command.CommandRequest;
import com.baidu.components.platform.message.command.CommandResult;

public class MessageBridge {

    private static volatile MessageBridge instance;
    private CommandRouter router;
    private static Object lock = new Object();

    private MessageBridge() {
        router = new CommandRouter();
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the locked second check keeps two threads from both creating one.
     */
    public static MessageBridge getInstance() {
        if(instance == null) {
            synchronized(lock) {
                if(instance == null) {
                    instance = new MessageBridge();
                }
            }
        }
        return instance;
    }


    public CommandResult runCommand(CommandBase command){
        return router.runCommand(command);
    }

    public void sendResult(String json, Handler handler,int messageWhat){
        // Message.obtain(handler) takes a pooled Message with its target already set, so the reply
        // reaches that handler's handleMessage with what and obj filled in.
        Message msg  = Message.obtain(handler);
        msg.what = messageWhat;
        msg.obj = json;
        handler.sendMessage(msg);
    }


    public void dispatch(CommandRequest creater) {
        router.dispatch(creater);
    }

}
