/*
 * Stand-in for the SIP stack's Call (liblinphone, not served). A call moves through its states
 * as it is invited, accepted, terminated or refused; each change is reported to the core's
 * listeners from Core.iterate().
 */
package org.linphone.core;

public class Call {
    public enum State {
        Idle(0), IncomingReceived(1), OutgoingInit(2), OutgoingProgress(3), OutgoingRinging(4),
        OutgoingEarlyMedia(5), Connected(6), StreamsRunning(7), Pausing(8), Paused(9), Resuming(10),
        Referred(11), Error(12), End(13), PausedByRemote(14), UpdatedByRemote(15),
        IncomingEarlyMedia(16), Updating(17), Released(18);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        public static State fromInt(int value) {
            for (State s : values()) {
                if (s.value == value) return s;
            }
            throw new IllegalArgumentException("no call state " + value);
        }
    }

    public enum Dir {
        Outgoing, Incoming;

        public int toInt() {
            return ordinal();
        }
    }

    private static int nextId = 1;

    private final Core core;
    private final Address remote;
    private final CallLog log;
    private final CallParams currentParams = new CallParams();
    private final CallParams remoteParams = new CallParams();
    private volatile State state = State.Idle;
    private State target = State.Idle;
    private ErrorInfo errorInfo = new ErrorInfo(Reason.None);
    private float zoomFactor = 1f;

    Call(Core core, Address remote, Dir dir) {
        this.core = core;
        this.remote = remote;
        synchronized (Call.class) {
            // The call id here is a counter, giving call-1, call-2 and so on, whereas the SIP
            // stack's CallLog reports the Call-ID header of the SIP dialog.
            this.log = new CallLog("call-" + (nextId++), dir);
        }
    }

    /** Queues the change for Core.iterate(), which applies it and tells the listeners. */
    void setState(final State newState, final String message) {
        target = newState;
        core.post(new Runnable() {
            @Override
            public void run() {
                state = newState;
                for (CoreListenerStub l : core.listeners()) l.onCallStateChanged(core, Call.this, newState, message);
                if (newState == State.Released) core.removeCall(Call.this);
            }
        });
    }

    void fail(Reason reason) {
        errorInfo = new ErrorInfo(reason);
        setState(State.Error, reason.name());
        setState(State.Released, "Call released");
    }

    boolean isEnded() {
        return state == State.End || state == State.Error || state == State.Released;
    }

    State target() {
        return target;
    }

    boolean isEnding() {
        return target == State.End || target == State.Error || target == State.Released;
    }

    public State getState() {
        return state;
    }

    public Address getRemoteAddress() {
        return remote;
    }

    public Core getCore() {
        return core;
    }

    public CallLog getCallLog() {
        return log;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public CallParams getCurrentParams() {
        return currentParams;
    }

    public CallParams getRemoteParams() {
        return remoteParams;
    }

    public void accept() {
        if (log.getDir() != Dir.Incoming || target == State.Connected || target == State.StreamsRunning || isEnding()) return;
        core.callAnswered();
        setState(State.Connected, "Connected");
        setState(State.StreamsRunning, "Streams running");
    }

    public void acceptEarlyMedia() {
        if (target == State.IncomingReceived) {
            setState(State.IncomingEarlyMedia, "Incoming call early media");
        }
    }

    public void decline(Reason reason) {
        errorInfo = new ErrorInfo(reason);
        terminate();
    }

    public void terminate() {
        if (isEnding()) return;
        setState(State.End, "Call terminated");
        setState(State.Released, "Call released");
    }

    /**
     * Only the factor is stored; the centre point cx, cy is ignored, whereas the SIP stack's Call
     * also moves the zoomed view to that point.
     */
    public void zoom(float factor, float cx, float cy) {
        zoomFactor = factor;
    }

    public float getZoomFactor() {
        return zoomFactor;
    }
}
