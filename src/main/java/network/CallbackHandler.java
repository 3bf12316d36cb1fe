/*
 * Adapts a one-shot Listener result into an Android Handler message, using successWhat or
 * errorWhat as the message code and the data or error as its obj.
 */
package network;

import android.os.Handler;
import android.os.Message;

import app.callback2.Listener;

public class CallbackHandler implements Listener
{
    private Handler handler;
    private int successWhat;
    private int errorWhat;

    public CallbackHandler(Handler handler, int successWhat, int errorWhat) {
        this.handler = handler;
        this.successWhat = successWhat;
        this.errorWhat = errorWhat;
    }
    @Override
    public void onSuccess(Object data) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = successWhat;
            msg.obj = data;
            handler.sendMessage(msg);
        }
        // Dropping the handler means only the first outcome is delivered; any later onSuccess or
        // onError does nothing.
        handler = null;
    }
    @Override
    public void onError(Listener.Payload error, Object extra) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = errorWhat;
            msg.obj = error;
            handler.sendMessage(msg);
        }
        handler = null;
    }
}
