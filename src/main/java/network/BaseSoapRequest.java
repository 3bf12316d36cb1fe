/*
 * Calls one SOAP 1.1 method with ksoap2 on a background thread and turns the reply into a
 * callback. It tries a JSON object first, then a JSON array, then plain text. start spawns a
 * RequestThread that builds the envelope from the name-value params, sends it and sorts the body,
 * and cancel closes that thread's connection if one is open. A socket timeout is reported through
 * finish; other exceptions, including a SOAP fault, go through cancel.
 */
package network;

import android.content.Context;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import app.callback2.ActivityCallback;

public class BaseSoapRequest
{
    protected Context context;
    protected String url;
    protected ArrayList<SoapParam> params;
    protected String namespace;
    protected String methodName;
    protected String soapAction;
    final private int connectTimeout = 15000;
    /**
     * Milliseconds handed to HttpTransportSE, 15000 unless setTimeout changes it before start.
     */
    private int timeout = connectTimeout;
    private RequestThread thread;
    private ActivityCallback callback;

    public BaseSoapRequest(Context context, String url, ArrayList<SoapParam> params, String namespace, String methodName, ActivityCallback callback) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.namespace = namespace;
        this.methodName = methodName;
        // The method name is appended directly, so namespace must end with the separator the
        // service expects; for example "urn:svc/" and "GetList" give "urn:svc/GetList".
        this.soapAction = namespace + methodName;
        this.callback = callback;
    }
    public void start() {
        thread = new RequestThread();
        thread.start();
    }
    public void cancel() {
        if (thread != null) {
            // Does nothing before start or after run has ended, since run clears thread in its
            // finally block.
            thread.disconnect();
        }
    }
    public void setTimeout(int timeout) {
        if (timeout < 0) timeout = 0;
        this.timeout = timeout;
    }
    private class RequestThread extends Thread
    {
        HttpTransportSE transport;

        public void disconnect() {
            try {
                if (transport != null) {
                    transport.getServiceConnection().disconnect();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                transport = null;
            }
        }

        private Object call() throws IOException, XmlPullParserException {
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            SoapObject object = new SoapObject(namespace, methodName);
            // Stored on the thread so disconnect, called from another thread, can reach the same
            // connection.
            transport = new HttpTransportSE(url, timeout);
            if (params != null && !params.isEmpty()) {
                for (SoapParam param : params) {
                    object.addProperty(param.getName(), param.getValue());
                }
            }
            // dotNet switches ksoap2 to the request encoding expected by .NET-style services.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(object);
            transport.call(soapAction, soapEnvelope);
            Object response = null;
            // bodyIn is a SoapFault for a fault reply and a SoapObject for a normal one; anything
            // else leaves response null.
            Object body = soapEnvelope.bodyIn;
            if (body instanceof SoapFault) {
                response = body;
            }
            else if (body instanceof SoapObject) {
                response = soapEnvelope.getResponse();
            }
            return response;
        }

        @Override
        public void run() {
            try {
                Object response = call();
                if (response instanceof SoapFault) {
                    AppUtils.logError(response.toString());
                    // The fault is logged and then sent down the general exception path, so the
                    // callback gets cancel.
                    throw new Exception();
                }
                else {
                    // The reply must be a SoapPrimitive. A null response makes toString throw
                    // NullPointerException and a complex object fails the cast, and both end in
                    // callback.cancel.
                    String result = ((SoapPrimitive) response).toString();
                    if (callback != null) {
                        try {
                            // Callbacks run on this background thread. For example, "[1,2]" fails
                            // as an object and reaches onArrayResult, while "OK" fails both parses
                            // and reaches onStringResult.
                            JSONObject object = new JSONObject(result);
                            callback.onObjectResult(object);
                        }
                        catch (JSONException e) {
                            try {
                                JSONArray array = new JSONArray(result);
                                callback.onArrayResult(array);
                            }
                            catch (JSONException ex) {
                                callback.onStringResult(result);
                            }
                        }
                    }
                }
            }
            catch (SocketTimeoutException e) {
                // Caught before the general handler, so a timeout reaches finish rather than
                // cancel.
                e.printStackTrace();
                if (callback != null) callback.finish();
            }
            catch (Exception e) {
                e.printStackTrace();
                if (callback != null) callback.cancel();
            }
            finally {
                thread = null;
            }
        }
    }
}
