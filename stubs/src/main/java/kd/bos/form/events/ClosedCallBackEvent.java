// Stand-in for the host platform.
package kd.bos.form.events;

/** Raised on the calling plug-in when a form it opened closes, with what that form returned. */
public class ClosedCallBackEvent {
    private final Object returnData;

    public ClosedCallBackEvent(Object returnData) {
        this.returnData = returnData;
    }

    public Object getReturnData() {
        return returnData;
    }
}
